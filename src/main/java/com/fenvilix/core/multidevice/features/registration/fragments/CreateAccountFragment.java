package com.fenvilix.core.multidevice.features.registration.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.AccountController;
import com.fenvilix.core.multidevice.features.registration.services.events.account.CreateGoogleUser;
import com.fenvilix.core.multidevice.features.registration.services.events.account.CreateUser;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.user.GoogleAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;

/**
 * Creates an account from an email and password, or from a Google account. Both paths raise their
 * event on AccountController.
 */
public class CreateAccountFragment extends PlayerBaseFragment implements IPlayFragment
{
	static final int GOOGLE_SIGN_IN = 232;

	View view;
	private GoogleApiClient googleApiClient;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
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
		view = inflater.inflate(R.layout.proto_account_create_fragment, container, false);

		SignInButton googleButton = (SignInButton) view.findViewById(R.id.sign_in_google_button);
		googleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), GOOGLE_SIGN_IN);
			}
		});

		view.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submit();
			}
		});

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == GOOGLE_SIGN_IN)
		{
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result != null && result.isSuccess() && result.getSignInAccount() != null)
			{
				GoogleSignInAccount account = result.getSignInAccount();
				GoogleAccessDTO googleUser = new GoogleAccessDTO();
				googleUser.setIdToken(account.getIdToken());

				// CreateGoogleUser reads the account's email back from settings.
				Hub.getSettings(context).setEmail(account.getEmail());

				AccountController.events(context).raiseEvent(IProgressEvent.class)
						.raiseEvent(CreateGoogleUser.class, googleUser);
			}
			else if (resultCode != Activity.RESULT_CANCELED)
			{
				AccountController.events(context).raiseEvent(IFailEvent.class, context.getString(com.fenvilix.R.string.registration__google_login_failed));
			}
		}
	}

	private void submit()
	{
		String emailAddress = ((EditText) view.findViewById(R.id.email_address)).getText().toString().trim();
		String password = ((EditText) view.findViewById(R.id.password)).getText().toString();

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
			UserDTO user = new UserDTO();
			user.setEmail(emailAddress);
			user.setPassword(password);

			AccountController.events(context).raiseEvent(IProgressEvent.class)
					.raiseEvent(CreateUser.class, user);
		}
	}
}
