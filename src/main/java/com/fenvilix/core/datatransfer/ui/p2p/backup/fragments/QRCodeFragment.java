/*
 * Displays a QR code so another device can reach this device's transfer session. On each refresh
 * it reads the shared Session and, once a port is set, encodes the IP address, port and password
 * joined by colons into a 350x350 bitmap. The cancel button goes back through the player, and
 * goBack closes the session before returning true.
 */
package com.fenvilix.core.datatransfer.ui.p2p.backup.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.ui.TransferBaseFragment;
import com.fenvilix.core.datatransfer.ui.p2p.restore.fragments.QRReaderFragment;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

public class QRCodeFragment extends TransferBaseFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_datatransfer_qrcode;
    }

    @Override
    protected void wireEvents() {
        View viewBtnCancel = this.view.findViewById(R.id.cancel_btn);
        if (viewBtnCancel != null) {
            viewBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayer().goBack();
                }
            });
        }
    }

    private void generateQRCode() {

        Session session = Ioc.getInstance().get(Session.class);
        // A port of -1 is treated as no session yet, so nothing is drawn and any previous image
        // stays.
        if (session.getPort() != -1) {

            // Display the QR Code.
            final String dataToEncode = session.getIpAddress() + ":" + session.getPort() + ":" + session.getPassword();
            final ImageView qrCodeView = (ImageView) this.view.findViewById(R.id.qrcode);
            try {
                Bitmap bitmap = generalQRCodeImage(dataToEncode, 350, 350);
                qrCodeView.setImageBitmap(bitmap);
            } catch (WriterException e) {
                // An encoding failure is reported to analytics under QRReaderFragment's class
                // name, and the view keeps whatever image it had.
                CtxSettingsAdapter settingsAdapter = new CtxSettingsAdapter(view.getContext());
                AnalyticsTracker.sendException(view.getContext(), QRReaderFragment.class.getSimpleName(), settingsAdapter.getCtxIdentifier(), e);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void refresh() {
        generateQRCode();
    }

    @Override
    public boolean goBack() {
        Session session = Ioc.getInstance().get(Session.class);
        // Backing out of this screen closes the shared session, ending the connection it
        // advertised.
        session.close(this.context);
        return true;
    }

    /**
     * Converts ZXing's bit matrix into ARGB pixels row by row, set bits black and the rest white.
     * The bitmap takes the matrix's own width and height, which come from the encoder and can
     * differ from the requested size.
     */
    private Bitmap generalQRCodeImage(String url, int dimX, int dimY) throws WriterException {

        BitMatrix bitMatrix = (new MultiFormatWriter()).encode(url, BarcodeFormat.QR_CODE, dimX, dimY);
        int matrixWidth = bitMatrix.getWidth();
        int matrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];

        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                if (bitMatrix.get(x, y)) {
                    // Pixels are stored row-major, so (x, y) sits at y*width+x; for example, (3,
                    // 2) in a 350-wide matrix is index 703.
                    pixels[(y * matrixWidth) + x] = Color.BLACK;
                } else {
                    pixels[(y * matrixWidth) + x] = Color.WHITE;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
