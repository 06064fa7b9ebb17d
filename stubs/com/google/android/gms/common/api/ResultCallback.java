// Stand-in for the Google Play services interface (Play services are served by no registry here): receives a pending result.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
