package com.fenvilix.features.metrics.events;

import android.content.Context;

import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;

/**
 * Keeps one outcome per feature: a new outcome replaces the stored one.
 */
public class OutcomeEvent {
    public static void storeOutcome(Context context, Outcome outcome) {
        OutcomeDao dao = new OutcomeDao(context);
        synchronized (OutcomeEvent.class) {
            dao.delete(outcome.feature);
            outcome.id = dao.insert(outcome);
        }
    }
}
