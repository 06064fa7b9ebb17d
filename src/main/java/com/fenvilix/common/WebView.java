package com.fenvilix.common;

import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;

/**
 * A play of one web page part, shown under the given title.
 */
public class WebView {

    public static Play getPlay(String title, String url) {
        return PlayBuilder.Builder()
                .title(title)
                .addPart(PartBuilder.Builder().add(WebViewFragment.class)
                        .title(title)
                        .param("URL", url)
                        .actionBarClose(true)
                        .transition(PagerTransition.None)
                        .build())
                .build();
    }
}
