/*
 * Builds a card whose lock and unlock buttons each post a command string ("LOCK" or "UNLOCK") for
 * the current device's tag code to a remote service, with snackbars for sending, sent and failed.
 * getCard stores the device and registers initCard's callback. That callback wires the buttons,
 * and each click calls executeCommand, which reports progress on the clicked view's root. The
 * device field is read at click time, not when the card is built, so calling getCard again on the
 * same instance with another device changes what buttons already wired will target.
 */
package com.fenvilix.core.multidevice.player.cards;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;

import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.types.Inset;
import com.fenvilix.framework.webservices.core.dto.CommandDTO;
import com.fenvilix.framework.webservices.core.v5.SendDeviceCommandService;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceActions {
    /**
     * Written by getCard and read by the click listeners only when a button is pressed.
     */
    Device device;

    /**
     * The device is stored before the card is built so the init callback's listeners can reach it.
     */
    public ICardView getCard(Context context, Device device) {
        this.device = device;
        return new Card<>(context, R.layout.device_action_card)
                .aspect(ICardView.Aspect.None)
                .singleRow(true)
                .inset(Inset.getDefault(context))
                .theme(Theme.THEME_NONE)
                .addInit(initCard());
    }

    private ICallback initCard() {
        return new ICallback() {
            @Override
            public void callback(final View view, Card card) {
                // Either button may be missing from the layout; a null lookup just leaves that
                // action unwired.
                Button lockButton = (Button) view.findViewById(R.id.lock_button);
                if (lockButton != null) {
                    lockButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The root view is passed so executeCommand can find
                            // android.R.id.content there for its snackbars.
                            executeCommand(v.getRootView(), device.tagCode, "LOCK");
                        }
                    });
                }
                Button unLockButton = (Button) view.findViewById(R.id.unlock_button);
                if (unLockButton != null) {
                    unLockButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            executeCommand(v.getRootView(), device.tagCode, "UNLOCK");
                        }
                    });
                }
            }
        };
    }

    private void executeCommand(View view, String tagCode, String command)
    {
        // The result callbacks run only after the request finishes, when the screen may be gone.
        // The weak reference keeps the view from being held alive, and a cleared reference means
        // no result snackbar is shown.
        final WeakReference<View> weakReference = new WeakReference<View>(view);

        CommandDTO commandDTO = new CommandDTO();
        commandDTO.setCommand(command);

        // Shown before posting so the user sees feedback while the request is in flight.
        SnackBarProvider.showSnackBar(view.findViewById(android.R.id.content), view.getContext().getString(com.fenvilix.R.string.common__command_sending));

        SendDeviceCommandService sendDeviceCommandService = new SendDeviceCommandService(view.getContext());
        sendDeviceCommandService.post(tagCode, commandDTO, new Callback<Response>() {
            @Override
            public void success(Response res, Response response) {
                View view = weakReference.get();
                if (view != null)
                    SnackBarProvider.showSnackBar(view.findViewById(android.R.id.content), view.getContext().getString(com.fenvilix.R.string.common__command_sent));
            }

            @Override
            public void failure(RetrofitError error) {
                View view = weakReference.get();
                if (view != null) {
                    // Unlike the sent message, the failure snackbar is indefinite and stays until
                    // the close action dismisses it.
                    final Snackbar snackBar = SnackBarProvider.createSnackBar(view.findViewById(android.R.id.content), view.getContext().getString(com.fenvilix.R.string.common__command_failed), Snackbar.LENGTH_INDEFINITE);
                    snackBar.setAction(view.getContext().getText(com.fenvilix.R.string.common__close), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackBar.dismiss();
                        }
                    }).show();
                }
            }
        });
    }
}
