package com.fenvilix.framework.cardbuilder;

import android.content.Context;
import android.view.View;

/** Work for a card: compute runs on a background pool, refresh on the UI thread with its result. */
public interface ICardTask<T> {
    T compute(Context context);

    void refresh(Context context, View view, T result);
}
