/*
 * Builds the cloud panel card for a single content type. On init the card's switch is set from the
 * stored per-category cloud setting and wired to write changes back, but only once cloud selection
 * is available and the type's permission is held. Tapping the frame button opens the viewer scene
 * for the type. Tapping the image asks for the missing permission, with the content type id as
 * request code so the result can be mapped back to that one type.
 */
package com.fenvilix.core.datatransfer.ui.cloud.main.panel.cards;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.ui.cloud.main.panel.tasks.ContentTask;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.CloudViewer;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;

public class PanelContentCard
{
	public PanelContentCard()
	{
	}
	
	public Card getCard(final Context context, final ContentType contentType, int layout)
	{
		return new Card(context, layout)
				.aspect(ICardView.Aspect.None)
				.addInit(new ICallback()
				{
					@Override
					public void callback(final View view, final Card card)
					{
						init(card, contentType);
					}
				})
				.addClickEvent(R.id.frameButton, new ICallback()
				{
					@Override
					public void callback(final View view, final Card card)
					{
						PlayerActivity.run(card.getContext(), CloudViewer.get(contentType).getPlay(card.getContext()));
					}
				})
				.addClickEvent(R.id.card_image, new ICallback()
				{
					@Override
					public void callback(final View view, final Card card)
					{
						// The request is made only when the permission is missing; if it is
						// already granted the tap does nothing.
						if (!PermissionHelper.hasPermission(card.getContext(), contentType.getPermission()))
						{
							PermissionHelper.requestPermissions((Activity)card.getPlayer(), UserPermission.builder().add(contentType.getPermission()).build(), contentType.getId());
						}
					}
				})
				.task(new ContentTask(contentType), 500);
	}


	private void init(final Card card, final ContentType contentType)
	{
		final Context context = card.getContext();
		final View view = card.view();
		
		// On/off switch
        SwitchCompat enabled = (SwitchCompat)view.findViewById(R.id.enabled);
        if (enabled != null)
        {
            CtxSettingsAdapter ctxSettings = new CtxSettingsAdapter(context);

            // Detaching the listener first stops setChecked from firing it with the stored value.
            // Otherwise rebinding the view would write the setting back or raise a permission
            // request.
            enabled.setOnCheckedChangeListener(null);
            enabled.setChecked(ctxSettings.isCloudCategoryEnabled(contentType));
            enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked)
                {
                	CtxSettingsAdapter ctxSettings = new CtxSettingsAdapter(context);
                	
                	// Turning the switch back off runs this listener again with isChecked false.
                	// That pass skips both checks and reaches the else branch, so a refused enable
                	// is also stored as disabled.
                	if (isChecked && !ctxSettings.isCloudSelectionAvailable())
                	{
                	    button.setChecked(false);
                	}
                	else if (isChecked && !PermissionHelper.hasPermission(context, contentType.getPermission()))
                    {
                        button.setChecked(false);
                        PermissionHelper.requestPermissions((Activity)card.getPlayer(), UserPermission.builder().add(contentType.getPermission()).build(), contentType.getId());
                    }
                    else
                    {
                    	ctxSettings.setCloudCategoryEnabled(contentType, isChecked);
                    }
                }
            });
        }

		// Title
		TextView title = (TextView)view.findViewById(R.id.card_title);
		if (title != null)
			title.setText(contentType.getFriendlyName(context));
	}
}
