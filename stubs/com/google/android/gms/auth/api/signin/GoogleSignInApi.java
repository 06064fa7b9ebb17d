// Stand-in for the Google Play services API (Play services are served by no registry here): sign-in is not rebuilt; the account comes back as extras of the result intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public class GoogleSignInApi {
    /** Action of the sign-in intent; whoever answers it returns the extras below. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Fails when the intent is missing or carries none of the account extras. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) return new GoogleSignInResult(null);
        String email = data.getStringExtra(EXTRA_EMAIL);
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        String serverAuthCode = data.getStringExtra(EXTRA_SERVER_AUTH_CODE);
        if (email == null && idToken == null && serverAuthCode == null) return new GoogleSignInResult(null);
        return new GoogleSignInResult(new GoogleSignInAccount(email, idToken, serverAuthCode));
    }

    /** No account is remembered, so a silent sign-in always fails. */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(null));
    }
}
