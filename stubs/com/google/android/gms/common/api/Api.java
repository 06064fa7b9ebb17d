// Stand-in for the Google Play services class (Play services are served by no registry here): names an API a client is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
