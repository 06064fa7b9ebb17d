/*
 * Holds one feature step's result: a SUCCESS or FAIL state, a time, and a map of extra values.
 * Keys are upper-cased on both write and read, so lookups ignore case.
 */
package com.fenvilix.features.metrics.database.model;

import com.google.gson.internal.LinkedTreeMap;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class Outcome {
    public enum State implements Serializable {
        SUCCESS,
        FAIL
    }

    public long id;
    public State state;
    public String feature;
    public String step;
    public Date datetime = new Date();
    public HashMap<String, Object> data = new HashMap<String, Object>();

    public <T> T getValue(String key) {
        return getValue(key, null);
    }

    public <T> T getValue(String key, Class<T> type) {
        T result = null;

        key = key.toUpperCase();
        if (data.containsKey(key)) {
            try {
                // A value that Gson parsed into a LinkedTreeMap is converted to type by a JSON
                // round trip through OutcomeDao's Gson. Otherwise the value is cast as stored. A
                // missing key or a failed conversion gives null.
                result = type != null && LinkedTreeMap.class.isAssignableFrom(data.get(key).getClass()) ? OutcomeDao.getGson().fromJson(OutcomeDao.getGson().toJson(data.get(key)), type) : (T) data.get(key);
            } catch (Exception e) {
            }
        }

        return result;
    }

    public <T> void setValue(String key, T value) {
        data.put(key.toUpperCase(), value);
    }
}
