/*
 * A tap on login trims the voucher and rejects an empty one with a toast. Otherwise, on a worker
 * thread, it asks the web service for SIP credentials and hands them to the user controller's
 * Login. The outcome returns through the UserViewListener callbacks, which this activity receives
 * only between onStart and onStop. Success opens the home screen flagged as a first login and
 * closes this one, and failure shows a toast. Toasts and navigation go through runOnUiThread
 * because the worker thread calls showMessage too.
 */
package solnevio.com.voice.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import solnevio.com.voice.R;
import solnevio.com.voice.controller.UserController;
import solnevio.com.voice.controller.UserViewListener;
import solnevio.com.voice.model.SipCredentialsResponse;
import solnevio.com.voice.utilities.CrashedHandler;

/**
 * Logs in with a voucher number: the web service gives the SIP credentials for it, and a
 * successful SIP login opens the home screen.
 */
public class LoginActivity extends AbstractFragmentActivity implements OnClickListener, UserViewListener
{
	public static final String MethodTag = "LoginActivity , Method==> ";
	public static final String ExceptionTag = "LoginActivity , Exception==> ";

	EditText voucherText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(BlaBlaApplication.LogTag, MethodTag + "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		voucherText = (EditText) findViewById(R.id.voucherNumber);
		findViewById(R.id.loginButton).setOnClickListener(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		BlaBlaApplication.getUserController().addUserViewListener(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Unregistering here keeps callbacks from a login still in progress from reaching a
		// stopped activity.
		BlaBlaApplication.getUserController().removeUserViewListener(this);
	}

	@Override
	public void onClick(View v)
	{
		final String voucher = voucherText.getText().toString().trim();
		if (voucher.equals(""))
		{
			showMessage(getString(R.string.enter_voucher));
			return;
		}
		// The credentials request runs on the calling thread, so it is kept off the UI thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					SipCredentialsResponse response = BlaBlaApplication.getWebserviceController().getGetSolneVioSIPCredentials(voucher);
					// The reply counts as valid only with id "0" and a value. Anything else,
					// including a null reply, is reported as an unknown voucher.
					if (response == null || !"0".equals(response.id) || response.value == null)
					{
						showMessage(getString(R.string.unknown_voucher));
						return;
					}
					BlaBlaApplication.getUserController().Login(response.value.sip_username, response.value.sip_password, voucher, true);
				}
				catch (Exception e)
				{
					Log.d(BlaBlaApplication.LogTag, ExceptionTag, e);
					// Any exception from the request or from Login goes to the crash handler
					// instead of a toast.
					CrashedHandler.handle(BlaBlaApplication.context);
				}
			}
		}).start();
	}

	private void showMessage(final String message)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onLoginSuccess()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(LoginActivity.this, BlaBlaHome.class);
				intent.putExtra("firstLogin", true);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onloginFailed(int errorCode)
	{
		showMessage(errorCode == UserController.NO_INTERNET_CONNECTION ? getString(R.string.no_internet_connection)
				: getString(R.string.login_failed));
	}

	@Override
	public void onWaiting()
	{
	}

	@Override
	public void onConnecting()
	{
	}
}
