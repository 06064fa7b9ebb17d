/*
 * Scans a pairing QR code with the camera. A code of the form tag:x:y has its parts stored in the
 * player's scratch pad, and a START command is then sent to the remote device. The camera starts
 * only while the fragment is selected and camera permission is held; otherwise a permission
 * snackbar is shown. Permission outcomes arrive through onRequestPermissionsResult or
 * onActivityResult, and both funnel into checkPermissionGranted. The camera is stopped on pause
 * and on unSelected.
 */
package com.fenvilix.healthchecker.ui.fragments.buddy;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.PunchOutType;
import com.fenvilix.healthchecker.ui.plays.launchers.PunchOutLauncher;
import com.fenvilix.healthchecker.ui.plays.remote.RemoteControlPlugin;
import com.fenvilix.healthchecker.ui.plays.remote.dto.CommandDTO;
import com.fenvilix.healthchecker.ui.plays.remote.enums.Command;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class QRReaderFragment extends PlayerBaseFragment implements View.OnClickListener, ZBarScannerView.ResultHandler {

    View view;
    private ZBarScannerView scannerView;
    /**
     * Kept so that unSelected can dismiss a permission snackbar that is still showing.
     */
    private Snackbar snackbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(getArguments().getInt("LAYOUT", getLayout()), container, false);
        scannerView = (ZBarScannerView) view.findViewById(R.id.zbar_scanner_view);
        return view;
    }

    protected int getLayout() {
        return R.layout.buddy_fragment_qrreader;
    }

    @Override
    public void handleResult(Result result) {
        success(result.getContents());
    }

    /**
     * Process the code we got back
     *
     * @param code The code obtained
     */
    public void success(String code) {

        if (!TextUtils.isEmpty(code)) {
            // Example: "ABC:1.80000:3.20000" gives tag "ABC", width 1.8 and height 3.2. Fields
            // after the third are ignored. A code with fewer fields, or with a non-numeric value
            // such as "ABC:x:3", falls through to the error toast.
            String[] values = code.split(":");
            if (values.length >= 3) {
                Float width = null;
                Float height = null;
                try {
                    width = Float.valueOf(values[1]);
                    height = Float.valueOf(values[2]);
                } catch (NumberFormatException e) {
                    // not one of our codes, handled below as a failure
                }
                // values[0] is stored as both the tag code and the remote session key.
                if (width != null && height != null) {
                    // valid code, store it and tell the other side to start
                    getPlayer().getScratchPad().putItem("QR_CODE", code)
                            .putItem("TAG_CODE_KEY", values[0])
                            .putItem("REMOTE_SESSION_KEY", values[0])
                            .putItem("BUDDY_WIDTH_KEY", width)
                            .putItem("BUDDY_HEIGHT_KEY", height);

                    CommandDTO commandDTO = new CommandDTO(Command.START);
                    RemoteControlPlugin.send(context, commandDTO);

                    // Returning here skips the error path, so the camera is not restarted after a
                    // good scan.
                    return;
                }
            }
        }

        // we have failed, show the error and start the camera again
        Toast.makeText(getActivity(), R.string.common__dt_qrreader_err, Toast.LENGTH_SHORT).show();
        startCamera();
    }

    public void startCamera() {
        // The result handler is attached before the camera starts, so scans reach handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void selected() {
        super.selected();
        setPunchOut();
        // Calls onResume directly to reuse its permission check and camera start. Because onResume
        // tests isSelected, a lifecycle resume while the fragment is not selected leaves the
        // camera off.
        onResume();
    }

    @Override
    public void unSelected() {
        super.unSelected();
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // Stops the preview before releasing the camera.
        scannerView.stopCameraPreview();
        scannerView.stopCamera();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isSelected()) {

            // check we have permissions to run, and if we can't then show a permission message snackbar
            if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
                snackbar = PermissionHelper.permissionSnackBar(getActivity(), context.getString(R.string.common__permission_camera), UserPermission.builder().add(UserPermission.CAMERA).build());
            } else {

                // permission granted, start the camera
                startCamera();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on every pause, whether or not the fragment is selected.
        scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkPermissionGranted();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only LAUNCH_PERMISSION_REQUEST_CODE triggers a recheck of the camera permission; other
        // results are ignored.
        switch (requestCode) {
            // Only LAUNCH_PERMISSION_REQUEST_CODE leads to a permission recheck.
            case PermissionHelper.LAUNCH_PERMISSION_REQUEST_CODE: {
                checkPermissionGranted();
                break;
            }
        }
    }

    private void checkPermissionGranted() {
        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            // Detaching and re-attaching rebuilds this fragment's view after a grant.
            // commitAllowingStateLoss lets the transaction commit even after state has been saved.
            getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
            startCamera();
        } else {
            snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.CAMERA);
            // If the helper returns no snackbar, the player is shut down.
            if (snackbar == null) {
                getPlayer().nav().shutDown();
            }
        }
    }

    private void setPunchOut() {
        // setup the button
        TextView button = (TextView) view.findViewById(R.id.punch_out);
        if (button != null) {
            SpannableString content = new SpannableString(context.getString(R.string.health_checker__tell_me_more));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            button.setText(content);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.punch_out: {
                try {
                    // Opens the BUDDY_HOW_TO punch-out; if it is not available, the click does
                    // nothing.
                    PlayBuilder builder = new PlayBuilder().play(PunchOutLauncher.getPunchout(context, PunchOutType.BUDDY_HOW_TO));
                    PlayerActivity.run(context, builder.build());
                } catch (NotAvailableException ex) {

                }
            }
            break;

            default:
                break;
        }
    }
}
