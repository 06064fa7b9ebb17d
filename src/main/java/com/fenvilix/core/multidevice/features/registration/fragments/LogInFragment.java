/*
 * A login screen that accepts either an email and password or a Google sign-in, and forwards both
 * as events to AccountController. onCreate builds a GoogleApiClient that asks for the email and an
 * ID token. The Google button starts the sign-in intent, and onActivityResult handles its result.
 * submit can be reached from the button or the Enter key on the password field. It validates the
 * fields, then raises IProgressEvent followed by AuthenticateUser. The forgot-password link opens
 * a web view play.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.AccountController;
import com.fenvilix.core.multidevice.features.registration.services.events.account.AuthenticateUser;
import com.fenvilix.core.multidevice.features.registration.services.events.account.LoginWithGoogle;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.user.GoogleAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;

public class LogInFragment extends PlayerBaseFragment implements IPlayFragment
{
	View loginView;
    private GoogleApiClient googleApiClient;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Retaining the instance keeps googleApiClient across configuration changes.
		setRetainInstance(true);

        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(context.getString(R.string.hub__server_client_id))
                .build();

        googleApiClient = new GoogleApiClient
                .Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		loginView = inflater.inflate(R.layout.proto_account_login_fragment, container, false);

		wireView();

		return loginView;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // The request code is shared with CreateAccountFragment, so it must match the code
            // passed to startActivityForResult below.
            case CreateAccountFragment.GOOGLE_SIGN_IN:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                if (result != null && result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    
                    // A successful result without an account raises nothing.
                    if (acct != null) {
                        // Initialize the DTO to be sent to the service
                        GoogleAccessDTO googleUser = new GoogleAccessDTO();
                        googleUser.setIdToken(acct.getIdToken());

                        // Store the email address the user picked to authenticate
                        ISettings settings = Hub.getSettings(context);
                        // The email is saved before the event is raised, so handlers of
                        // LoginWithGoogle can read it from settings.
                        settings.setEmail(acct.getEmail());

                        // Raise the callback event
                        AccountController.events(context).raiseEvent(LoginWithGoogle.class, googleUser);
                    }
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    AccountController.events(context).raiseEvent(IFailEvent.class, context.getString(com.fenvilix.R.string.registration__google_login_failed));
                }
                break;
            default:
                break;
        }
    }

	private void wireView()
	{

        SignInButton googleButton = (SignInButton) loginView.findViewById(R.id.sign_in_google_button);
        if (googleButton != null)
        {
            setGoogleButtonText(googleButton, context.getString(com.fenvilix.R.string.registration__google_login));
            googleButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    startActivityForResult(signInIntent, CreateAccountFragment.GOOGLE_SIGN_IN);
                }
            });
        }

		Button submitButton = (Button) loginView.findViewById(R.id.submit_button);
		if (submitButton != null)
		{
			submitButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					submit();
				}
			});
		}

		TextView forgotPasswordLink = (TextView) loginView.findViewById(R.id.forgot_password_link);
		if (forgotPasswordLink != null)
		{
			// OR-ing in the underline flag keeps the link's existing paint flags.
			forgotPasswordLink.setPaintFlags(forgotPasswordLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

			forgotPasswordLink.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					ISettings settings = Hub.getSettings(context);
					AboutContent about = new AboutContent(context);

					// The url comes from AboutContent.getTranslation, given the settings'
					// forgot-password base URL and the common__forgot_password_url string.
					String url = about.getTranslation(settings.getForgotPasswordBaseUrl(), context.getString(com.fenvilix.R.string.common__forgot_password_url));

					PlayerActivity.run(context,  WebView.getPlay(context.getString(com.fenvilix.R.string.registration__forgot_password), url));
				}
			});
		}

		EditText passwordTextbox = (EditText) loginView.findViewById(R.id.password);
		// The IME action only labels the keyboard key; the Enter key press itself is handled by
		// the key listener below.
		passwordTextbox.setImeOptions(EditorInfo.IME_ACTION_SEND);
		passwordTextbox.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean ret = false;

				// Reacting only to ACTION_DOWN submits once per press instead of on both down and
				// up. Returning true consumes the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
				{
                    submit();
                    ret = true;
                }

				return ret;
			}
		});
	}

	private void submit()
	{
		// The email is trimmed but the password is not, so spaces in a password are kept.
		String emailAddress = ((EditText) loginView.findViewById(R.id.email_address)).getText().toString().trim();
		String password = ((EditText) loginView.findViewById(R.id.password)).getText().toString();

		if (validateFields(emailAddress, password))
		{
			// Submit the authentication request
			UserDTO user = new UserDTO();
			user.setEmail(emailAddress);
			user.setPassword(password);

			// Progress is raised before authentication so the progress state is shown while the
			// request runs.
			AccountController.events(context).raiseEvent(IProgressEvent.class)
								.raiseEvent(AuthenticateUser.class, user);
		}
	}

	/**
	 * The fields are checked in order and only the first problem is reported. For example, with
	 * both fields empty, only the must-enter-email alert appears and false is returned.
	 */
	private boolean validateFields(String emailAddress, String password)
	{
		boolean valid = false;

		if (TextUtils.isEmpty(emailAddress))
		{
			Alerts.alertDialog(getActivity(), null, context.getString(com.fenvilix.R.string.common__must_enter_email));
		}
		else if (TextUtils.isEmpty(password))
		{
			Alerts.alertDialog(getActivity(), null, context.getString(com.fenvilix.R.string.common__must_enter_password));
		}
     	else
		{
			valid = true;
		}

		return valid;
	}

    /**
     * Walks the button's direct children and sets the text of the first TextView found. If there
     * is none, the button text stays unchanged.
     */
    protected void setGoogleButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }
}
