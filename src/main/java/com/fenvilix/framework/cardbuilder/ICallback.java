package com.fenvilix.framework.cardbuilder;

import android.view.View;

public interface ICallback {
    void callback(View view, Card card);
}
