/*
 * Signs the user in to Google with Drive file scope as a player step, then checks cloud
 * authorization on a background thread. When the step is selected it tries a silent sign-in with a
 * 5-second timeout. If that fails, it starts the interactive sign-in activity, whose result
 * returns through onActivityResult. Both routes end in success, which stores the server auth code,
 * cancels the cloud-auth notification and syncs. A good sync starts all cloud syncs and advances
 * the player. A failed sync shows a retry snackbar, and a cancelled interactive sign-in goes back.
 */
package com.fenvilix.core.datatransfer.ui.cloud.auth.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.cloudapi.CloudAuth;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudNotification;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudSyncService;
import com.fenvilix.core.datatransfer.ui.shared.TransferWaitFragment;

import java.util.concurrent.TimeUnit;

public class GoogleAuthFragment extends TransferWaitFragment implements ResultCallback<GoogleSignInResult> {

    public static final String TAG = "GoogleAuth";

    protected static final int RC_SIGN_IN = 1;
    /**
     * Created lazily by getGoogleClient and kept for the fragment's life.
     */
    GoogleApiClient googleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps googleApiClient across configuration changes, so it is not
        // rebuilt and reconnected.
        setRetainInstance(true);
    }

    @Override
    public void selected() {
        super.selected();
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(getGoogleClient());
        // The silent attempt reports to onResult; if it fails or does not finish within 5 seconds,
        // onResult receives an unsuccessful result.
        opr.setResultCallback(this, 5, TimeUnit.SECONDS);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_google_auth;
    }

    /**
     * Builds and connects the client only on the first call; later calls return the same instance.
     * The method is synchronized so that two callers cannot build two clients.
     */
    private synchronized GoogleApiClient getGoogleClient() {
        if (googleApiClient != null) return googleApiClient;

        CtxSettingsAdapter settings = new CtxSettingsAdapter(context);

        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // A server auth code is only requested while none has been sent yet. The true argument
        // forces a code that can be exchanged for a refresh token.
        if (!settings.isCloudAuthCodeSent()) {
            builder.requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", true);
        }
        GoogleSignInOptions gso = builder.requestScopes(new Scope("https://www.googleapis.com/auth/drive.file")).build();

        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        googleApiClient.connect();

        return googleApiClient;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                success(result);
            } else {
                // A failed or cancelled interactive sign-in leaves this step through the player.
                getPlayer().goBack();
            }
        }
    }

    @Override
    public void onResult(GoogleSignInResult result) {
        // The interactive sign-in is only started while the fragment is attached to an activity;
        // otherwise the failed result is dropped.
        if (!result.isSuccess()) {
            if (getActivity() != null) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(getGoogleClient());
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        } else {
            success(result);
        }
    }

    private void success(GoogleSignInResult result){
        // The server auth code is stored only when an account is present; with no code requested
        // it may be null.
        if (result.getSignInAccount() != null) {
            CtxSettingsAdapter cs = new CtxSettingsAdapter(context);
            cs.setCloudServerAuthCode(result.getSignInAccount().getServerAuthCode());
        }

        CloudNotification.cancelNotification(context, CloudNotification.CLOUD_AUTH_NOTIFICATION_ID);
        syncWithServer();

    }

    /**
     * Google auth successful, sync with server
     */
    private void syncWithServer() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs the cloud authorization check off the main thread; its boolean result
                // decides onPostExecute.
                return CloudAuth.checkCloudAuth(context, false);
            }

            @Override
            protected void onPostExecute(Boolean synced) {
                if (synced){
                    // start the cloud sync service
                    CloudSyncService.startAllSync(context);
                    // The step is kept out of the back stack before advancing, so going back does
                    // not return to sign-in.
                    getPlayer().backStack(false);
                    getPlayer().goNext();
                } else {

                    String errorMsg = context.getString(R.string.ctx__cloud_auth_sync_failed);
                    Snackbar snackbar = SnackBarProvider.createSnackBar(view, errorMsg, Snackbar.LENGTH_INDEFINITE);
                    if (snackbar != null) {
                        // The OK action calls syncWithServer again, so the user can retry as many
                        // times as needed.
                        snackbar.setAction(R.string.common__ok_upper, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                syncWithServer();
                            }
                        })
                                .show();
                    }
                }
            }

        }.execute();
    }

    @Override
    public boolean goBack() {
        // disable back button
        return true;
    }
}
