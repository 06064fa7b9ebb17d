/*
 * Shows the data categories (contacts, SMS, images, videos) available for a transfer, lets the
 * user tick which ones to include, and passes the chosen subset on. updateCategories loads the
 * scan summary, taking the session's first and the content collection's second. It copies only the
 * categories the collection holds into categorySelection, ticks every row and calls
 * refreshCategories. refreshCategories redraws each row through setCategory and adds the estimated
 * time of each ticked row to eta_total. Checkbox changes re-run refreshCategories, and the Next
 * button writes the filtered summary back to the session, which later updateCategories calls read
 * first.
 */
package com.fenvilix.core.datatransfer.ui.shared;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.common.utils.SoundUtils;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.DataTransferSetup;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.dto.ContentStats;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.progress.ProgressUtils;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferMode;
import com.fenvilix.core.datatransfer.lib.ui.events.Payload;
import com.fenvilix.framework.permissions.PermissionHelper;

import java.io.File;

public class TransferSelectionFragment extends BaseFragment {
	/**
	 * Session and collection are resolved from the Ioc container when the fragment object is
	 * constructed.
	 */
	protected Session session = Ioc.getInstance().get(Session.class);
	protected ContentCollection collection = Ioc.getInstance().get(ContentCollection.class);
	/**
	 * Receives stats only for the categories the collection contains; setCategory hides any row
	 * whose stats are null or whose count is 0 or less.
	 */
	protected ScanSummary categorySelection = new ScanSummary();
	/**
	 * Read once at construction, so a later change of mode in the session is not seen by this
	 * fragment.
	 */
	protected TransferMode transferMode = session.getTransferMode();
	protected ProgressUtils progressUtils = new ProgressUtils();
	protected ScanSummary scanSummary;
	/**
	 * Running sum of the estimates of rows that are ticked and permitted; reset to 0 at the start
	 * of each refreshCategories.
	 */
	int eta_total;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// updateCategories needs the inflated view and returns early when it is null.
		updateCategories();

		return view;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_datatransfer_selection;
	}

	@Override
	protected void wireEvents() {
		super.wireEvents();

		((Button) view.findViewById(R.id.next_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Filter out category data that wasn't selected.
				ScanSummary filteredSummary = new ScanSummary();

				if (categorySelected(R.id.contact_category)) {
					filteredSummary.setContacts(categorySelection.getContacts());
				}

				if (categorySelected(R.id.sms_category)) {
					filteredSummary.setSms(categorySelection.getSms());
				}

				if (categorySelected(R.id.image_category)) {
					filteredSummary.setImages(categorySelection.getImages());
				}

				if (categorySelected(R.id.video_category)) {
					filteredSummary.setVideos(categorySelection.getVideos());
				}

				// An empty selection, such as every box unticked or every row hidden, keeps the
				// user on this screen with a toast. Otherwise the filtered summary replaces the
				// session's summary, so later updateCategories calls start from this narrower
				// summary.
				if (filteredSummary.getTotalNumFiles() > 0) {
					session.setScanSummary(filteredSummary);
					Payload.raiseEvent(context, Payload.Command.Next);
				} else {
					Toast.makeText(context, context.getString(R.string.ctx__dt_no_data_selected), Toast.LENGTH_LONG).show();
				}
			}
		});

		WireCategoryTickBox(R.id.contact_category);
		WireCategoryTickBox(R.id.sms_category);
		WireCategoryTickBox(R.id.image_category);
		WireCategoryTickBox(R.id.video_category);
	}

	private void WireCategoryTickBox(int categoryId) {
		// Every row holds a checkbox with the same id, dt_category_cb, so the lookup is scoped to
		// the row's ViewGroup.
		CheckBox checkbox = (CheckBox) ((ViewGroup) view.findViewById(categoryId)).findViewById(R.id.dt_category_cb);

		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Any tick or untick recomputes the per-row estimates and the total.
				refreshCategories();
			}
		});
	}

	private void updateCategories() {
		if (view == null) {
			return;
		}

		// Try to get scan summary from session first.
		scanSummary = session.getScanSummary();

		// If that fails, get it from the content collection.
		if (scanSummary == null) {
			scanSummary = collection.getScanSummary();
			// Caches the collection's summary in the session, so the next call takes the session
			// branch.
			session.setScanSummary(scanSummary);
		}

		// categorySelection is a field, so values copied by an earlier call remain even if the
		// collection no longer holds that type.
		if (scanSummary != null) {
			if (collection.getContents().containsKey(ContentType.Contacts)) {
				categorySelection.setContacts(scanSummary.getContacts());
			}

			if (collection.getContents().containsKey(ContentType.Sms)) {
				categorySelection.setSms(scanSummary.getSms());
			}

			if (collection.getContents().containsKey(ContentType.Images)) {
				categorySelection.setImages(scanSummary.getImages());
			}

			if (collection.getContents().containsKey(ContentType.Videos)) {
				categorySelection.setVideos(scanSummary.getVideos());
			}
		}

		ViewGroup categoryContainer = (ViewGroup) view.findViewById(R.id.dt_categories);

		// Ticks every row, including hidden ones. If the listeners are already attached, each
		// change of state here also runs refreshCategories before the explicit call below.
		for (int i = 0; i < categoryContainer.getChildCount(); i++) {
			ViewGroup categoryRow = (ViewGroup) categoryContainer.getChildAt(i);
			CheckBox categoryCheckbox = (CheckBox) categoryRow.findViewById(R.id.dt_category_cb);
			// set checkbox initially available data categories to default checked
			categoryCheckbox.setChecked(true);
		}

		refreshCategories();
	}

	private void refreshCategories() {
		eta_total = 0;

		TextView etaTextView;

		// Update each category row
		setCategory(R.id.contact_category, context.getString(R.string.ctx__dt_content_type_contacts), categorySelection.getContacts());
		setCategory(R.id.sms_category, context.getString(R.string.ctx__dt_content_type_sms), categorySelection.getSms());
		setCategory(R.id.image_category, context.getString(R.string.ctx__dt_content_type_images), categorySelection.getImages());
		setCategory(R.id.video_category, context.getString(R.string.ctx__dt_content_type_videos), categorySelection.getVideos());

		// Set total estimated time
		etaTextView = (TextView) view.findViewById(R.id.dt_estimated_total);
		// Produces "<total label>: <formatted eta_total>", covering only the ticked, permitted and
		// visible rows.
		etaTextView.setText(String.format("%s: %s", context.getString(R.string.ctx__total_estimated_time), progressUtils.getFormattedEta(eta_total)));
	}

	/**
	 * Checks whether the category checkbox was checked or not
	 *
	 * @return boolean
	 */
	private boolean categorySelected(int categoryId) {
		ViewGroup categoryView = (ViewGroup) view.findViewById(categoryId);
		boolean isChecked = false;

		// A hidden row counts as unselected whatever its checkbox state, so categories without
		// data never reach the filtered summary.
		if (categoryView.getVisibility() == View.VISIBLE) {
			CheckBox checkbox = (CheckBox) categoryView.findViewById(R.id.dt_category_cb);
			isChecked = checkbox.isChecked();
		}

		return isChecked;
	}

	/**
	 * Toggles the visibility of a category based on the content's data.
	 */
	private void setCategory(int categoryId, String categoryName, ContentStats content) {
		ViewGroup categoryContainer = (ViewGroup) view.findViewById(categoryId);
		TextView titleLabel = (TextView) categoryContainer.findViewById(R.id.dt_category_item);

		// Null stats or a count of 0 or less hide the row, which then adds nothing to eta_total.
		if (content == null || content.getCount() <= 0) {
			categoryContainer.setVisibility(View.GONE);
			return;
		}

		titleLabel.setText(categoryName);

		int eta = 0;

		if (checkPermission(content.getType())) {
			// Permission may have been granted since an earlier refresh hid the checkbox.
			((CheckBox) categoryContainer.findViewById(R.id.dt_category_cb)).setVisibility(View.VISIBLE);
			eta = progressUtils.calcEta(content.getCount(), content.getSize());

			// The row is made visible only at the end of this method, so a row that was GONE
			// before this call is not counted on this pass.
			if (categorySelected(categoryId)) {
				eta_total += eta;
			}

			TextView etaTextView;
			etaTextView = (TextView) categoryContainer.findViewById(R.id.dt_category_detail);
			// For example, a count of 42 shows as "42 (<estimated time label>: <formatted eta>)".
			etaTextView.setText(String.format("%d (%s: %s)", content.getCount(), context.getString(R.string.ctx__estimated_time), progressUtils.getFormattedEta(eta)));
		} else {
			TextView etaTextView;

			etaTextView = (TextView) categoryContainer.findViewById(R.id.dt_category_detail);
			// Without permission the row stays visible with only its count and a no-permission
			// note, and it adds nothing to eta_total.
			etaTextView.setText(String.format("%d (%s)", content.getCount(), context.getString(R.string.ctx__no_permission)));

			CheckBox categoryCheckbox = (CheckBox) categoryContainer.findViewById(R.id.dt_category_cb);
			// without permission the category can't be selected
			categoryCheckbox.setChecked(false);
			// INVISIBLE, unlike GONE, keeps the checkbox's space, so the row layout does not
			// shift.
			categoryCheckbox.setVisibility(View.INVISIBLE);
		}

		categoryContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void selected(){
		super.selected();

		updateCategories();

		// Only restore mode checks for an empty data set and plays the selection sound.
		if (transferMode == TransferMode.Restore) {
			CtxSettingsAdapter settings = new CtxSettingsAdapter(context);

			// checkForEmptyDataSet runs first and shows the no-data dialog as a side effect; the
			// sound plays only when data exists and voice is enabled.
			if (!checkForEmptyDataSet() && settings.isVoiceEnabled()) {
				File soundFile = new File(context.getExternalFilesDir(null), DataTransferSetup.selectionSound);
				SoundUtils.playSound(context, soundFile);
			}
		}
	}

	private boolean checkForEmptyDataSet(){
		// Judges emptiness on scanSummary as last loaded by updateCategories. With no attached
		// activity, the dialog is skipped but the method still reports empty.
		if (scanSummary == null || scanSummary.getTotalNumFiles() <= 0) {
			if(getActivity() != null) {
				DialogFragment dialog = new NoDataDialogFragment();
				dialog.show(getActivity().getSupportFragmentManager(), "NO_DATA");
			}
			return true;
		}
		return false;
	}

	private boolean checkPermission(ContentType contentType) {
		boolean hasPermission;

		// SMS follows its own rule; every other type checks the permission that its content type
		// declares.
		if (contentType.equals(ContentType.Sms)) {
			hasPermission = smsPermission();
		} else {
			hasPermission = PermissionHelper.hasPermission(context, contentType.getPermission());
		}

		return hasPermission;
	}

	private boolean smsPermission() {
		boolean hasPermission = true;

		// Returns false only on KitKat or later, when the mode is not Backup and this app is not
		// the default SMS app.
		if (PermissionHelper.kitKatAndBeyond()) {
			if (transferMode == TransferMode.Backup) {
				// Backup doesn't require being the default sms app.
				hasPermission = true;
			} else if (PermissionHelper.kitKatAndBeyond() && PermissionHelper.isDefaultSmsApp(context)) {
				// Otherwise the app must currently be the default sms provider.
				hasPermission = true;
			} else {
				// Not the default sms app, NO permission.
				hasPermission = false;
			}
		} else {
			// Below API 19, no need to worry about default sms provider.
			hasPermission = true;
		}

		return hasPermission;
	}

	/**
	 * Static nested class, so the fragment manager can recreate it from its class alone. The
	 * dialog can't be cancelled, so OK is the only way out: it cancels and closes the session and
	 * finishes the hosting activity.
	 */
	public static class NoDataDialogFragment extends DialogFragment{

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState){
			setRetainInstance(true);
			setCancelable(false);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
			builder.setMessage(getResources().getString(R.string.ctx__dt_dialog_nodata))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.common__ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The session is looked up again because a static nested class has no
							// outer fragment instance to read it from.
							Session session = Ioc.getInstance().get(Session.class);
							session.setState(Session.State.Cancelled);
							session.close(getActivity());
							getActivity().finish();
						}
					});

			return builder.create();
		}
	}
}
