/*
 * Fills a banner view from the Banner and port held in the session. setBanner picks one of two
 * layouts. It shows a trade-in banner when the banner has both a source price and a currency code:
 * the price gets the currency symbol in front, and the text depends on whether this is the source
 * device. Otherwise it shows a pairing banner that fades in, with the port in bold, an image and a
 * background color. Image and color are chosen by index into fixed tables, and an index outside a
 * table leaves the view unchanged. hideBanner hides both layouts and the parent.
 */
package com.fenvilix.core.datatransfer.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.dto.Banner;
import com.fenvilix.core.datatransfer.lib.state.session.Session;

import java.util.Currency;

public class BannerUI {

    /**
     * Six colors, valid indexes 0 to 5, used both for banner backgrounds and for the price text.
     */
    private static int[] bannerColor = new int[] { Color.rgb(55, 92, 166), Color.rgb(55, 166, 60), Color.rgb(228, 216, 24), Color.rgb(99, 30, 30), Color.rgb(166, 55, 144), Color.rgb(39, 206, 206) };
    /**
     * Three images, valid indexes 0 to 2.
     */
    private static int[] bannerImage = new int[] { R.drawable.devicematch_one, R.drawable.devicematch_two, R.drawable.devicematch_three };

    public static void setBanner(Context context, ViewGroup parent) {

        Session session = Ioc.getInstance().get(Session.class);

        Banner banner = session.getBanner();
        Integer port = session.getPort();

        // Returns without showing anything until a banner is stored, which the connect task does
        // after reading it from the socket, or when the port is -1.
        if (parent == null || banner == null || port.intValue() == -1) {
            return;
        }

        parent.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(banner.getSourcePrice()) && !TextUtils.isEmpty(banner.getSourceCurrencyCode())) {

            parent.findViewById(R.id.dt_banner).setVisibility(View.GONE);

            ViewGroup tradeBanner = (ViewGroup) parent.findViewById(R.id.trade_banner);

            tradeBanner.setVisibility(View.VISIBLE);

            TextView priceTextView = (TextView) tradeBanner.findViewById(R.id.trade_banner_price);
            TextView bannerTextView = (TextView) tradeBanner.findViewById(R.id.trade_banner_text);
            TextView transferTextView = (TextView) tradeBanner.findViewById(R.id.trade_banner_transfer_id);

            // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO
            // 4217 code. For code "USD" and price "450" the label is the locale's dollar symbol
            // followed by 450, such as "$450".
            Currency currency = Currency.getInstance(banner.getSourceCurrencyCode());
            String priceLabel = currency.getSymbol() + banner.getSourcePrice();
            priceTextView.setText(priceLabel);
            setTextColor(priceTextView, banner.getColor());
            String deviceName = banner.getOldDeviceName();

            if (banner.isSourceDevice()) {
                bannerTextView.setText(String.format(context.getString(R.string.ctx__tradein_this_device), deviceName, priceLabel));
            }
            else {
                bannerTextView.setText(String.format(context.getString(R.string.ctx__tradein_your_old_device), deviceName, priceLabel));
            }

            // The trade-in banner also shows the port, formatted into the pairing string.
            transferTextView.setText(String.format(context.getString(R.string.ctx__dt_pair_device), port));


            LinearLayout tradeBannerParent = (LinearLayout) tradeBanner.findViewById(R.id.trade_banner_background);

            setBannerColor(tradeBannerParent, banner.getColor());

        } else {

            parent.findViewById(R.id.trade_banner).setVisibility(View.GONE);

            ViewGroup dtBanner = (ViewGroup) parent.findViewById(R.id.dt_banner);

            dtBanner.setVisibility(View.VISIBLE);

            // The grandparent is asked to lay out again because the two layouts have just swapped
            // visibility.
            parent.getParent().requestLayout();

            Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.crossfade);

            dtBanner.startAnimation(fadeInAnimation);

            ((TextView) parent.findViewById(R.id.banner_text)).setText(HtmlUtils.fromHtml(context, String.format(context.getString(R.string.ctx__dt_pair_device), "<b>" + port + "</b>")));

            setBannerImage(dtBanner, banner.getImage());

            setBannerColor(dtBanner, banner.getColor());
        }
    }

    public static void hideBanner(ViewGroup parent) {

        parent.findViewById(R.id.trade_banner).setVisibility(View.GONE);
        parent.findViewById(R.id.dt_banner).setVisibility(View.GONE);

        parent.setVisibility(View.GONE);
    }


    private static void setBannerImage(ViewGroup dtBanner, int index) {

        // For example, index 3 is out of range for the three images, so the view keeps whatever
        // image it already had.
        if (index >= 0 && index < bannerImage.length) {
            ImageView imageView = (ImageView) dtBanner.findViewById(R.id.banner_image);
            imageView.setImageResource(bannerImage[index]);
        }
    }

    private static void setBannerColor(ViewGroup dtBanner, int index) {

        if (index >= 0 && index < bannerColor.length) {
            dtBanner.setBackgroundColor(bannerColor[index]);
        }
    }

    /**
     * Uses the same color table as the background, so the price text takes on the banner's color.
     */
    private static void setTextColor(TextView view, int index) {
        if (index >= 0 && index < bannerColor.length) {
            view.setTextColor(bannerColor[index]);
        }
    }

}
