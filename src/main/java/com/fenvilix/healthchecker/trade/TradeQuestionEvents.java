package com.fenvilix.healthchecker.trade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvilix.framework.hub.events.category.IEvent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens that show trade-in answers that the condition questions were answered. The
 * listeners are called on the main thread.
 */
public class TradeQuestionEvents {
    private static volatile TradeQuestionEvents instance;

    private final Context context;
    private final CopyOnWriteArrayList<IAnswerUpdatedEvent> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface IAnswerUpdatedEvent extends IEvent {
    }

    private TradeQuestionEvents(Context context) {
        this.context = context;
    }

    public static synchronized TradeQuestionEvents getInstance(Context context) {
        if (instance == null) {
            instance = new TradeQuestionEvents(context.getApplicationContext());
        }
        return instance;
    }

    public void subscribe(IAnswerUpdatedEvent listener) {
        listeners.addIfAbsent(listener);
    }

    /**
     * Removes every listener that is an instance of the given type.
     */
    public void unsubscribe(Class<? extends IAnswerUpdatedEvent> type) {
        for (IAnswerUpdatedEvent listener : listeners) {
            if (type.isInstance(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public void questionsCompleted() {
        for (final IAnswerUpdatedEvent listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEvent(context);
                }
            });
        }
    }
}
