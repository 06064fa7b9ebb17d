/*
 * Shows a pairing QR code for another device to scan, along with a tip line that carries a camera
 * icon and an underlined punch-out link. On selection it keeps the screen on and subscribes to
 * RemoteControlPlugin connection events. Each connected event regenerates the code and shows it,
 * and each disconnected event hides it. unSelected removes the subscription and the keep-on flag.
 * The code text is the Hub tag code followed by two colon-separated screen scale factors, which is
 * the layout QRReaderFragment splits on ":".
 */
package com.fenvilix.healthchecker.ui.fragments.buddy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.fenvilix.framework.fonts.FontAwesome;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.PunchOutType;
import com.fenvilix.healthchecker.ui.plays.launchers.PunchOutLauncher;
import com.fenvilix.healthchecker.ui.plays.remote.RemoteControlPlugin;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.Locale;

/**
 * Acts as its own click listener, and only the punch-out link is handled.
 */
public class QRCodeFragment extends PlayerBaseFragment implements View.OnClickListener {

    ImageView qrCodeImg;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(getArguments().getInt("LAYOUT", getLayout()), container, false);
        qrCodeImg = (ImageView) view.findViewById(R.id.qrcode);

        TextView qrTip = (TextView) view.findViewById(R.id.qrcode_tip);
        if (qrTip != null) {

            final String cameraKey = "{camera}";
            // The {camera} placeholder becomes a single "@" so the icon span can cover exactly one
            // character. If the text has no "@", the tip keeps its layout text.
            String text = context.getString(R.string.health_checker__buddy_qr_code_title).replace(cameraKey, "@");
            final int keyPos = text.indexOf("@"); // temp code for 'camera' image
            if (keyPos > -1) {
                IconicsDrawable iconicsDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_camera).sizeDp(24).paddingDp(4);
                SpannableString builder = new SpannableString(text);
                ImageSpan span = new ImageSpan(iconicsDrawable, ImageSpan.ALIGN_BOTTOM);
                // The span covers only the "@" character, from keyPos to keyPos + 1, which the
                // image then draws over.
                builder.setSpan(span, keyPos, keyPos + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                qrTip.setText(builder);
            }

        }


        return view;
    }

    /**
     * Get the basic layout we use for this fragment, this can be overrode in an extended class
     *
     * @return LAYOUT
     */
    protected int getLayout() {
        return R.layout.buddy_fragment_qrcode;
    }

    @Override
    public void selected() {
        super.selected();
        // The screen stays on while the code is shown so that it remains scannable; unSelected
        // clears the flag.
        getPlayer().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        RemoteControlPlugin.subscribe(context, new RemoteControlPlugin.IConnected() {
            @Override
            public void onEvent(Context context, Boolean connected) {
                if (connected) {
                    generateQRCode();
                }
                // INVISIBLE rather than GONE keeps the image's space in the layout while the
                // devices are disconnected.
                qrCodeImg.setVisibility(connected ? View.VISIBLE : View.INVISIBLE);
            }
        });
        setPunchOut();
    }

    @Override
    public void unSelected() {
        super.unSelected();
        // Unsubscribes by listener type, since the anonymous listener instance is not kept.
        RemoteControlPlugin.unSubscribe(context, RemoteControlPlugin.IConnected.class);
        getPlayer().getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void generateQRCode() {
        String tagCode = Hub.getSettings(context).getTagCode();

        // work out the screen scaling factors
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division runs before the multiply, so h is about 60% of the width, rounded down
        // to a multiple of 60 pixels. For a 1080×1920 display: 1080/100 = 10, then 10 × 60 = 600,
        // so xScale = 1.8 and yScale = 3.2.
        float h = (displayMetrics.widthPixels / 100) * 60;
        float xScale = displayMetrics.widthPixels / h;
        float yScale = displayMetrics.heightPixels / h;

        // add the scale factors to the code
        String code = tagCode + String.format(Locale.ENGLISH, ":%.5f", xScale);
        code = code + String.format(Locale.ENGLISH, ":%.5f", yScale);

        // generate the new image
        try {
            // If encoding fails, the stack trace is printed and the image keeps its previous
            // bitmap.
            Bitmap bitmap = generalQRCodeImage(code, 350, 350);
            qrCodeImg.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the ZXing bit matrix into a row-major ARGB pixel array, black for set modules and
     * white otherwise. The bitmap takes the matrix's own dimensions.
     */
    private Bitmap generalQRCodeImage(String code, int Width, int Height) throws WriterException {
        BitMatrix bitMatrix = new MultiFormatWriter().encode(
                code,
                BarcodeFormat.QR_CODE, Width, Height);
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    private void setPunchOut() {
        // setup the button
        TextView button = (TextView) view.findViewById(R.id.punch_out);
        if (button != null) {
            SpannableString content = new SpannableString(context.getString(R.string.health_checker__buddy_install_punchout));
            // Underlines the whole link text.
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
                    // If this punch-out is not available, the exception is ignored and the click
                    // does nothing.
                    PlayBuilder builder = new PlayBuilder().play(PunchOutLauncher.getPunchout(context, PunchOutType.BUDDY_INSTALL));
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
