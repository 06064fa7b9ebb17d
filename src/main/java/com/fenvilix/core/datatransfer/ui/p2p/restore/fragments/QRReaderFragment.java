/*
 * Scans a QR code with the camera and uses its text to set up a peer-to-peer session, then moves
 * the player to the next step. Camera permission is checked when the fragment is selected. A grant
 * rebuilds the fragment so onResume can start the camera; a denial either shows a snackbar or
 * stops the player. Scanning runs between onResume and onPause. Each decoded code goes through
 * handleResult and then success, which either advances or restarts the camera for another try.
 */
package com.fenvilix.core.datatransfer.ui.p2p.restore.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.common.utils.SoundUtils;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session.P2pSessionSetup;
import com.fenvilix.core.datatransfer.lib.ui.TransferBaseFragment;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class QRReaderFragment extends TransferBaseFragment implements ZBarScannerView.ResultHandler
{
    /**
     * Vibration length in milliseconds, passed to Vibrator.vibrate.
     */
    private static final long VIBRATE_DURATION = 200L;
    private ZBarScannerView scannerView;
    /**
     * Permission snackbar, if one was shown, kept so unSelected can dismiss it; it is set only
     * when the camera permission is missing.
     */
    private Snackbar snackbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // The scanner is looked up in the view that the base call has just set up, so the super
        // call must come first.
        scannerView = (ZBarScannerView) view.findViewById(R.id.zbar_scanner_view);
        return view;
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_datatransfer_qrreader;
    }

    @Override
    protected void wireEvents()
    {
        View cancelButton = view.findViewById(R.id.cancel_btn);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Unlike the shared cancel wiring in BaseFragment, this calls the player
                    // directly instead of going through this fragment's goBack override.
                    getPlayer().goBack();
                }
            });
        }
    }

    @Override
    public void handleResult(Result result)
    {
        // The beep and vibration come before the decoded text is checked, so they happen for
        // rejected codes too.
        SoundUtils.playSound(context, R.raw.beep);
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
        success(result.getContents());
    }

    public void success(String resultString)
    {
        // The empty check runs first, so an empty or null scan never reaches the session setup. A
        // string that applyConnectionString rejects is handled the same way.
        if (!TextUtils.isEmpty(resultString) && new P2pSessionSetup().applyConnectionString(resultString)) {
            getPlayer().goNext();
        } else {
            Toast.makeText(getActivity(), R.string.common__dt_qrreader_err, Toast.LENGTH_SHORT).show();
            // Restarting re-registers the handler and starts the camera again, so the user can
            // scan another code.
            startCamera();
        }
    }

    public void startCamera()
    {
        // The handler is set before starting, so every decoded result is routed to handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void selected()
    {
        super.selected();
        getPlayer().getConfig()
            .setActionBarColor(R.color.transparent)
            .setIconColor(R.color.white);
        // Without camera permission a snackbar asks for it. The grant or denial comes back through
        // onRequestPermissionsResult or onActivityResult.
        if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            snackbar = PermissionHelper
                .permissionSnackBar(getActivity(), context.getString(
                    R.string.common__permission_camera), UserPermission.builder()
                    .add(UserPermission.CAMERA)
                    .build());
        }
    }

    @Override
    public void unSelected()
    {
        super.unSelected();
        // Restores the action bar colors that selected had switched to transparent and white.
        getPlayer().getConfig()
            .setActionBarColor(R.color.action_bar_background)
            .setIconColor(R.color.action_bar_icon_color);
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkPermissionGranted();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Re-check the camera permission when returning with this request code
        if (PermissionHelper.LAUNCH_PERMISSION_REQUEST_CODE == requestCode) {
            checkPermissionGranted();
        }
    }

    private void checkPermissionGranted()
    {
        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            // Detaching and reattaching rebuilds the view once permission is granted; onResume
            // starts the camera on the new view.
            // commitAllowingStateLoss does not throw if the activity state has already been saved.
            getFragmentManager()
                .beginTransaction()
                .detach(this)
                .attach(this)
                .commitAllowingStateLoss();
        } else {
            snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.CAMERA);
            if (snackbar == null) {
                // When no always-denied snackbar is returned, the player is stopped, because this
                // screen cannot scan without the camera.
                getPlayer().stop();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            startCamera();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Releases the camera whenever the fragment leaves the foreground; onResume starts it
        // again.
        scannerView.stopCamera();
    }

    @Override
    public boolean goBack()
    {
        // Backing out of the scanner closes the shared session before returning true.
        Ioc.getInstance().get(Session.class).close(context);
        return true;
    }
}
