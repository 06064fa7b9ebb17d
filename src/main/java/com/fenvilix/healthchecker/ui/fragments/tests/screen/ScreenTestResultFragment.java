/*
 * Shows the outcome of the screen-crack test stored in the DiagnosticsSession's ImageInfo,
 * choosing one of three branches: damage (the cracked flag is true and image bytes are present),
 * image error (a non-empty exception list), or no damage. onCreateView inflates the layout and
 * caches its views. start() runs when the page is selected, or resumed while selected, and sets
 * the text, the button states and the retry target, then loads a result bitmap from disk. The
 * image-error count is kept in the player's scratch pad under IMAGE_ERROR_KEY rather than in a
 * field, and it decides whether continue is offered. In debuggable builds the find-out-more link
 * first shows a dialog of the raw ImageInfo values.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.ui.fragments.CheckMirrorFragment;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.PunchOutType;
import com.fenvilix.healthchecker.ui.plays.launchers.PunchOutLauncher;
import com.fenvilix.healthchecker.upload.dto.ImageInfo;
import com.fenvilix.healthchecker.utils.FileUtils;

import java.io.File;

/**
 * Display Screen Test Results.
 */

public class ScreenTestResultFragment extends PlayerBaseFragment implements View.OnClickListener {

    TextView resultTextView;
    ImageView resultImageView;
    TextView resultMoreTextView;
    Button continueButton;
    Button repeatTestButton;

    View view;
    /**
     * Scratch-pad key for how many times the image-error branch of start() has run;
     * getImageErrorCount reads it to decide whether continue may be shown.
     */
    private static final String IMAGE_ERROR_KEY = "IMAGE_ERROR_COUNT";


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle arguments = this.getArguments();

        // A caller can override the layout through the "LAYOUT" argument; otherwise getLayout()
        // supplies the default, which subclasses may replace. getArguments() must be non-null
        // here.
        view = inflater.inflate(arguments.getInt("LAYOUT", getLayout()), container, false);

        resultTextView = (TextView) view.findViewById(R.id.result_textview);
        resultImageView = (ImageView) view.findViewById(R.id.result_imageview);
        resultMoreTextView = (TextView) view.findViewById(R.id.result_findout_more);
        continueButton = (Button) view.findViewById(R.id.result_agree_button);
        repeatTestButton = (Button) view.findViewById(R.id.result_disagree_button);

        // Underlines the whole find-out-more text, span 0 to length, so it reads as a link.
        SpannableString content = new SpannableString(context.getString(R.string.health_checker__find_out_more));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        resultMoreTextView.setText(content);

        // Only the link and continue button use this fragment as listener; the repeat button is
        // wired per result in setShowMirrorCheckScreenOnRetry.
        attachOnClick(view, R.id.result_findout_more);
        attachOnClick(view, R.id.result_agree_button);

        return view;
    }

    private void attachOnClick(View view, int resId) {
        View button = view.findViewById(resId);
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    @Override
    public void selected() {
        super.selected();
        // Logs completion on every selection, then fills the view from the session.
        AnalyticsTracker.sendAnalyticsEvent(context, HealthAnalyticsEvent.MIRROR_TEST_COMPLETE, "");
        start();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh only when this is the selected page; note each start() in the image-error branch
        // adds one to the error count, so resuming counts again.
        if (isSelected()) {
            start();
        }
    }

    /**
     * Always makes the repeat button visible; true makes it relaunch the mirror-check screen as a
     * new play, false makes it go back one page.
     */
    private void setShowMirrorCheckScreenOnRetry(boolean visible) {
        if(repeatTestButton != null) {
            repeatTestButton.setVisibility(View.VISIBLE);

            if(visible) {
                repeatTestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a one-part play holding only the mirror-check screen, with a back
                        // action in the action bar, and launches it through the player's
                        // navigator.
                        PlayBuilder builder = new PlayBuilder();
                        builder.addPart(PartBuilder.Builder()
                                        .fragment(CheckMirrorFragment.class, "DeviceHealth/CheckYourMirrorScreen")
                                        .title(context.getString(R.string.health_checker__screen_damage_title))
                                        .actionBarBack(true)
                                        .build()
                        );

                        getPlayer().nav().launch(builder.build());
                    }
                });

            }
            else{
                repeatTestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                          getPlayer().nav().goBack();
                    }
                });
            }
        }
    }

    /**
     * The branches are tried in priority order: a cracked result with bytes wins over exceptions,
     * which win over the no-damage default.
     */
    private void start() {

        File bitmapFile = null;

        if (screenDamagePath()) {

            resultTextView.setText(getString(R.string.health_checker__screen_damage_detected));
            resultMoreTextView.setVisibility(View.INVISIBLE);
            // The server bytes are written to the server result file here, so the decode at the
            // end reads what was just stored.
            bitmapFile = FileUtils.getServerResultFile(context);
            FileUtils.storeServerResult(context, DiagnosticsSession.get(context).getImageInfo().getBytesImage());

            // Damage found: both continue and repeat are shown, and repeat restarts the mirror
            // check.
            hideContinueButton(false);
            setShowMirrorCheckScreenOnRetry(true);
        }
        else if (imageErrorPath()) {

            resultTextView.setText(getString(R.string.health_checker__screen_image_error));
            resultMoreTextView.setText(context.getString(R.string.health_checker__obstruction_detected));
            resultMoreTextView.setVisibility(View.VISIBLE);
            // Prefer the cropped capture and fall back to the full screen-test capture when no
            // crop exists.
            bitmapFile = FileUtils.getCroppedFile(context);
            if (!bitmapFile.exists()) {
                bitmapFile = FileUtils.getScreenTestFile(context);
            }
            // Counting before reading means the first error sees 1. Example: errors 1 and 2 hide
            // continue and leave only retry; error 3 shows continue. With no scratch pad the count
            // reads -1, which also shows continue.
            incrementErrorCount();

            int errorCount = getImageErrorCount();
            if (errorCount > -1 && errorCount<=2 ) {
                hideContinueButton(true);
            }
            else {
                hideContinueButton(false);
            }

            setShowMirrorCheckScreenOnRetry(true);
        }
        else {
            resultTextView.setText(getString(R.string.health_checker__no_screen_damage_detected));
            resultMoreTextView.setVisibility(View.INVISIBLE);

            // In debuggable builds the frame stays visible so the debug dialog can be reached, and
            // only the don't-agree view is removed; otherwise the whole frame is hidden.
            View frameView = view.findViewById(R.id.findout_more_frame);
            if( frameView != null ) {
                if( !showVize() ) {
                    frameView.setVisibility(View.INVISIBLE);
                }
                else {
                    View doNotAgreeView = view.findViewById(R.id.result_dont_agree);
                    if( doNotAgreeView != null) {
                        doNotAgreeView.setVisibility(View.GONE);
                    }
                }
            }

            hideContinueButton(false);
            // No damage: retry simply goes back one page instead of relaunching the mirror check.
            setShowMirrorCheckScreenOnRetry(false);

            bitmapFile = FileUtils.getCroppedFile(context);
            if (!bitmapFile.exists()) {
                bitmapFile = FileUtils.getScreenTestFile(context);
            }
        }

        // Decoded on the calling thread with default options; if no file exists, the image view
        // keeps whatever it showed before.
        if (bitmapFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
            resultImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * true shows only the repeat button, styled positive; false shows both buttons, with repeat
     * styled neutral. The null checks let a layout omit either button.
     */
    private void hideContinueButton(boolean hide) {

        if (!hide) {

            if(repeatTestButton != null) {
                repeatTestButton.setBackgroundResource(R.drawable.theme_neutral_button_states);
                repeatTestButton.setVisibility(View.VISIBLE);
            }

            if (continueButton != null) {
                continueButton.setVisibility(View.VISIBLE);
            }
        } else {

            if(repeatTestButton != null) {
                repeatTestButton.setBackgroundResource(R.drawable.theme_positive_button_states);
                repeatTestButton.setVisibility(View.VISIBLE);
            }

            if (continueButton != null) {
                continueButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores 1 on first use, otherwise adds one to the stored value; with no scratch pad it does
     * nothing and the count stays unreadable.
     */
    private void incrementErrorCount(){

        if( getScratchPad() != null ) {
            if(getScratchPad().containsKey(IMAGE_ERROR_KEY)){
                int val = (int) getScratchPad().get(IMAGE_ERROR_KEY);
                val = val + 1;
                getScratchPad().put(IMAGE_ERROR_KEY, val);
            }
            else{
                getScratchPad().put(IMAGE_ERROR_KEY, 1);
            }
        }
    }

    /**
     * Returns -1 when there is no scratch pad or no count has been stored yet.
     */
    private int getImageErrorCount(){

        int IMAGE_NOT_FOUND = -1;

        if( getScratchPad() != null && getScratchPad().containsKey(IMAGE_ERROR_KEY)) {
            return  (int) getScratchPad().get(IMAGE_ERROR_KEY);
        }

        return  IMAGE_NOT_FOUND;
    }

    protected int getLayout() {
        return R.layout.fragment_screen_test_result;
    }

    /**
     * Routes clicks by view id. In debuggable builds find-out-more first shows a dialog of the
     * ImageInfo fields and opens the external page only after OK.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.result_findout_more) {
            if( !showVize()) {
                findOutMore();
            }
            else {
                final ImageInfo imageInfo = DiagnosticsSession.get(context).getImageInfo();
                new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                        .setCancelable(false)
                        .setTitle("Screen Test Result")
                        .setMessage("Cracked: " + imageInfo.getCracked() +
                            "\nVize: " + imageInfo.getVize() +
                            "\nPercentageCracked: " + imageInfo.getCrackPercentage() +
                            "\nPercentageOther: " + imageInfo.getOtherPercentage())
                        .setPositiveButton(getString(R.string.common__ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A null cracked flag is treated like cracked, so find-out-more
                                // still opens when the result is unknown.
                                if( (imageInfo.isCracked() == null) || imageInfo.isCracked() ) {
                                    findOutMore();
                                }
                            }
                        })
                        .show();
            }
        }
        else if (id == R.id.result_disagree_button) {
            getPlayer().nav().goBack();
        }
        else if (id == R.id.result_agree_button) {
            getPlayer().nav().goNext();
        }
    }

    /**
     * If the punch-out is not available, the exception is only logged and the user stays on this
     * page.
     */
    private void findOutMore() {

        try {
            PunchOutLauncher.launch(context, PunchOutType.RESULTS_FIND_OUT_MORE);
        }
        catch (final NotAvailableException e) {
            Log.e("ScreenResult", e.toString());
        }
    }

    /**
     * Debug-only display depends on the FLAG_DEBUGGABLE bit of the installed application, checked
     * at runtime.
     */
    private boolean showVize() {
        return isDebugBuild();
    }

    private boolean isDebugBuild() {
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    private boolean isHockey(Context context) {
        boolean isHockey = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String[] parts = packageInfo.toString().split("\\.");
            isHockey = parts[parts.length - 1].contains("hockey");
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isHockey;
    }

    /**
     * Re-reads the session on each call; all four conditions must hold, and the bytes check
     * matters because start() writes those bytes to disk.
     */
    private boolean screenDamagePath() {
        return DiagnosticsSession.get(context).getImageInfo() != null
                && DiagnosticsSession.get(context).getImageInfo().isCracked() != null
                && DiagnosticsSession.get(context).getImageInfo().isCracked()
                && DiagnosticsSession.get(context).getImageInfo().getBytesImage() != null;
    }

    /**
     * Any non-empty exception list counts, but only after screenDamagePath has failed, since
     * start() checks damage first.
     */
    private boolean imageErrorPath() {
        return DiagnosticsSession.get(context).getImageInfo() != null
                && DiagnosticsSession.get(context).getImageInfo().getExceptions() != null
                && DiagnosticsSession.get(context).getImageInfo().getExceptions().size() > 0;
    }
}
