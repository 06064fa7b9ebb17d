// Stand-in for the Google Play services interface (Play services are served by no registry here): a result with its status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
