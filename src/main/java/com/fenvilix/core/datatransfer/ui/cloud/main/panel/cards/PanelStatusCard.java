/*
 * Builds the single-row status card at the top of the cloud panel. Its subtitle and command button
 * show one of three states: cloud authorisation needed, backup on, or backup off. updateView picks
 * the texts and runs both at init and from the card task's refresh, so the card follows settings
 * changed by other cards. The click handler checks the same conditions in the same order, so the
 * action matches the label: authorise, retry uploads, turn all categories off, or enable every
 * category whose permission is held and request the rest.
 */
package com.fenvilix.core.datatransfer.ui.cloud.main.panel.cards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.CloudTransferFeature;
import com.fenvilix.core.datatransfer.lib.cloudapi.CloudAuth;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudUploadService;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.ICardTask;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;

public class PanelStatusCard
{
	public PanelStatusCard()
	{
	}
	
	public Card getCard(final Context context)
	{
		return new Card(context, R.layout.card_cloud_panel_status)
				.aspect(ICardView.Aspect.None)
				.singleRow(true)
				.addInit(new ICallback()
				{
					@Override
					public void callback(final View view, final Card card)
					{
						updateView(card.getContext(), view);
					}
				})
				.addClickEvent(R.id.command_button, new ICallback()
				{
					@Override
					public void callback(final View view, final Card card)
					{
						CtxSettingsAdapter ctxSettings = new CtxSettingsAdapter(card.getContext());
						AppCompatActivity activity = (AppCompatActivity)card.getPlayer();

						// Authorisation is checked first both here and in updateView. While a code
						// is needed, the button only opens the SYNC_AUTH scene of the cloud
						// transfer feature, whatever the backup settings are.
						if (CloudAuth.needsAuthCode(context))
						{
							PlayerActivity.run(context, Hub.getInstance(context).getScene(CloudTransferFeature.ID, "SYNC_AUTH"));
							return;
						}
						else if (ctxSettings.isBackupOn())
						{
							// Full storage with Wi-Fi is the same case in which updateView labels
							// the button Retry. If backup is on but storage is not full or there
							// is no Wi-Fi, the button reads turn off all backups, and the else
							// branch below does that.
							if (ctxSettings.isCloudStorageFull() && PermissionHelper.isWifiAvailable(context))
							{
	                            CloudUploadService.startAllUploads(context);

                                final ProgressDialog dlg = ProgressDialog.show(((Activity)card.getPlayer()), "", context.getString(R.string.common__please_wait), true);
                                
                                // The progress dialog is only a short acknowledgement: it is
                                // cancelled after 1000 ms, whatever the state of the uploads
                                // started above.
                                view.postDelayed(new Runnable() 
                                { 
                                    public void run() 
                                    { 
                                        dlg.cancel(); 
                                    } 
                                }, 1000); 
                                return;
							}
							else
							{
								ContentCollection contents = Ioc.getInstance().get(ContentCollection.class);

								// Disable all
								for (IContent content : contents.getContents().values())
		                        {
									ctxSettings.setCloudCategoryEnabled(content.getContentType(), false);
		                        }
							}
						}
						else if (activity != null)
                        {
                            // Enables each content type whose permission is already granted and
                            // collects the permissions of the rest. For example, with three types
                            // and one granted, one category is enabled and two permissions are
                            // requested.
                            UserPermission.Builder permission = UserPermission.builder();
                            ContentCollection contents = Ioc.getInstance().get(ContentCollection.class);
                            
                            for (IContent content : contents.getContents().values())
                            {
                                if (PermissionHelper.hasPermission(activity, content.getContentType().getPermission()))
                                {
                                    ctxSettings.setCloudCategoryEnabled(content.getContentType(), true);
                                }
                                else
                                {
                                    permission.add(content.getContentType().getPermission());
                                }
                            }
                        
                            // Need to ask for some of the permissions
                            UserPermission[] permissions = permission.build();
                            // Returning here skips the direct onRequestPermissionsResult call
                            // below, so that call is made only when no permission was missing.
                            if (permissions != null && permissions.length > 0)
                            {
                                PermissionHelper.requestPermissions(activity, permission.build());
                                return;
                            }
                        }
                        
						// If the activity passes this on to PermissionPlugin, request code 0 with
						// empty arrays matches no permission and changes no setting. Only the
						// plugin's recycler view refresh then has an effect.
						if (activity != null)
						{
							// Run the permission result handling directly so the cards get refreshed
						    activity.onRequestPermissionsResult(0, new String[0], new int[0]);
						}						
					}
				})
				.task(new ICardTask<Void>()
				{
					@Override
					public Void compute(Context context)
					{
						return null;
					}
					
					@Override
					public void refresh(Context context, View view, Void data)
					{
						updateView(context, view);
					}
				}, 500);
	}


	private void updateView(final Context context, final View view)
	{
		CtxSettingsAdapter ctxSettings = new CtxSettingsAdapter(context);
		// commandButton is assigned only inside the subtitle block, so a layout without
		// card_subtitle leaves it null and hides the command frame. When the subtitle view exists,
		// every branch sets a label and the frame is shown.
		String commandButton = null;
		String subtitle = null;
		TextView v;

		v = (TextView)view.findViewById(R.id.card_subtitle);
		if (v != null)
		{
			if (CloudAuth.needsAuthCode(context))
			{
				subtitle = context.getString(R.string.ctx__prompt_cloud_authorise);
				commandButton = context.getString(R.string.common__authenticate_now);
            }
			else if (ctxSettings.isBackupOn())
            {
                commandButton = context.getString(R.string.ctx__turn_off_all_backups);
				
				if (PermissionHelper.isWifiAvailable(context))
				{
					if (ctxSettings.isCloudStorageFull())
					{
						// The subtitle is HTML, so once fromHtml renders it the two line breaks
						// separate the space figure from the help text.
						subtitle = ctxSettings.getCloudSpaceString() + "<br/><br/>" + context.getString(R.string.ctx__cloud_insufficient_space_help);
						commandButton = context.getString(R.string.common__retry);
					}
					else
					{
						subtitle = context.getString(R.string.ctx__backup_working);
					}
				}
				else
				{
					subtitle = context.getString(R.string.ctx__backup_no_wifi);
				}
            }
			else
			{
				subtitle = context.getString(R.string.ctx__prompt_cloud_backup_start_droid);
				commandButton = context.getString(R.string.ctx__backup_all);
			}

			v.setText(HtmlUtils.fromHtml(context, subtitle));
		}

		FrameLayout commandFrame = (FrameLayout)view.findViewById(R.id.command_frame);
		if (commandFrame != null)
		{
			Button button = (Button)view.findViewById(R.id.command_button);
			
			if (button != null)
				button.setText(commandButton);
				
			commandFrame.setVisibility(commandButton != null ? View.VISIBLE : View.GONE);
		}
	}
}
