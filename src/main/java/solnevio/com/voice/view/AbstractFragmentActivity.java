/*
 * Base activity that ties each screen's lifecycle to shared controllers and reacts to the server's
 * version check. onStart cancels the user controller's close-app task and registers the activity
 * as a web-service listener, onStop unregisters it, and onPause starts the close-app task again
 * and then hides the keyboard shortly after. Most listener callbacks are empty defaults; the
 * version callback shows either a mandatory update dialog whose buttons both call closeNow, or an
 * optional prompt limited to Saturdays.
 */
package solnevio.com.voice.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import solnevio.com.voice.controller.WebserviceListener;
import solnevio.com.voice.model.Country;
import solnevio.com.voice.model.Operator;
import solnevio.com.voice.model.Product;
import solnevio.com.voice.model.ProfileInfoResponse;
import solnevio.com.voice.model.VersionUpToDateResponse;
import solnevio.com.voice.model.WebservicesResponse;
import solnevio.com.voice.utilities.CrashedHandler;
import solnevio.com.voice.utilities.Utils;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AbstractFragmentActivity extends SherlockFragmentActivity implements WebserviceListener
{
	String ExceptionTag = "AbstractFragmentActivity  Exception==>";

	/**
	 * Made in onCreate on the thread running it; onPause posts the delayed keyboard-hiding task
	 * here.
	 */
	Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// requestFeature is only allowed before content is set, so subclasses must call
		// super.onCreate before setContentView.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		getSupportActionBar().show();
		
		mHandler = new Handler();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// A close-app task started by an earlier onPause is cancelled here when the screen is
		// shown again.
		BlaBlaApplication.getUserController().cancelCloseAppTask();
		// Paired with removeWebServiceViewListener in onStop.
		BlaBlaApplication.getWebserviceController().addWebServiceViewListener(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		BlaBlaApplication.getWebserviceController().removeWebServiceViewListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		BlaBlaApplication.getUserController().startCloseAppTask();
		// Hides the soft keyboard 100 ms later, through the decor view's window token with no
		// flags, so it runs after onPause has returned.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
		}, 100);
	}

	@Override
	public void onBackPressed()
	{

		super.onBackPressed();
	}

	/**
	 * This and the callbacks after it, except OnReceiveVersionUpToDateResponse, are empty defaults
	 * so subclasses override only what they use.
	 */
	@Override
	public void OnReceiveFullNameResponse(String FullName)
	{

	}

	@Override
	public void OnReceiveAccountInfoResponse(ProfileInfoResponse accountInfo)
	{

	}

	@Override
	public void OnReceiveUpdateInfoResponse(Boolean status)
	{

	}

	@Override
	public void OnReceiveBalanceResponse(String balance)
	{

	}

	@Override
	public void OnReceiveRateResponse(String rate)
	{

	}

	@Override
	public void OnReceiveSmsMessageResponse(WebservicesResponse webservicesResponse, Object extraFields)
	{

	}

	@Override
	public void OnReceiveCountriesResponse(ArrayList<Country> countries)
	{

	}

	@Override
	public void OnReceiveOperatorsResponse(ArrayList<Operator> countries)
	{

	}

	@Override
	public void OnReceiveProductsResponse(ArrayList<Product> products)
	{

	}

	@Override
	public void OnReceiveTopupResponse(WebservicesResponse webservicesResponse, Object extraFields)
	{

	}

	@Override
	public void OnReceivevoucherRechargeResponse(WebservicesResponse webservicesResponse, Object extraFields)
	{

	}

	@Override
	public void OnReceiveBlaBlaTopupResponse(WebservicesResponse webservicesResponse, Object extraFields)
	{

	}

	@Override
	public void OnReceiveAliasResponse(String alias)
	{

	}

	@Override
	public void OnReceiveVersionUpToDateResponse(final VersionUpToDateResponse versionWebservicesResponse)
	{

        // A null response is ignored; a null forceUpdate throws and reaches the outer catch, which
        // logs it and calls CrashedHandler.
        if(versionWebservicesResponse == null)
		  return;
        try
        {
			if(versionWebservicesResponse.forceUpdate.equals("1"))
			{
				// A main-looper Handler makes the dialog code run on the UI thread whatever thread
				// delivers this callback.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable()
				{
					public void run()
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(AbstractFragmentActivity.this);
						builder.setTitle("Check for update");
						builder.setMessage("A new mandatory update is available on the Play Store. Would you like to update BlaBla Connect?");
						// Back and outside touches do not close it; only its buttons do.
						builder.setCancelable(false);
						builder.setPositiveButton("Download", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// Opens the store page with an ACTION_VIEW intent, then calls
								// closeNow; Cancel calls closeNow too, so both buttons of this
								// dialog end there.
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=solnevio.com.voice"));
								AbstractFragmentActivity.this.startActivity(browserIntent);
								BlaBlaApplication.getUserController().closeNow();
								dialog.cancel();
							}
						});

						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								BlaBlaApplication.getUserController().closeNow();
								dialog.cancel();
							}
						});
						builder.show();
					}
				});
			}
			else
			{
				try
				{
                    // A null current version skips the optional prompt.
                    String versionCode = Utils.getCurrentVersionCode();
					if(versionCode!=null)
					{
						// Versions are compared as integers with dots removed: a current "1.2.3"
						// becomes 123 and a latest "1.3.0" becomes 130, which counts as newer.
						versionCode = versionCode.replace(".", "");
						GregorianCalendar calendar = new GregorianCalendar();
						// Day of week of the current time; only Calendar.SATURDAY passes the check
						// below.
						int day = calendar.get(Calendar.DAY_OF_WEEK);

                        Calendar current = Calendar.getInstance();
						long thatDay = BlaBlaApplication.getBlaBlaPreferences().getLastweek();
						// Whole days since the stored time, truncated by long division:
						// 302,400,000 ms (3.5 days) gives 84 hours and then 3 days, passing the >
						// 2 test, while 2.9 days gives 2 and fails.
						int difDays = Math.round(((current.getTimeInMillis() - thatDay) / 60 / 60 / 1000 / 24));

                        // A latestVersion that is null or not numeric without its dots throws here
                        // and lands in the inner catch.
                        int latestVersionCode = Integer.parseInt(versionWebservicesResponse.latestVersion.replace(".", ""));
                        // Optional update prompt: only on Saturdays and not again within two days
                        if(latestVersionCode > Integer.parseInt(versionCode) && day == Calendar.SATURDAY && difDays > 2)
						{
							// The time is stored before the dialog is posted, so it is recorded
							// whatever the user chooses.
							BlaBlaApplication.getBlaBlaPreferences().setCurrentweek(current.getTimeInMillis());

							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new Runnable()
							{
								public void run()
								{
									// Unlike the mandatory dialog, this one stays cancelable and
									// neither button calls closeNow.
									AlertDialog.Builder builder = new AlertDialog.Builder(AbstractFragmentActivity.this);
									builder.setTitle("Check for update");
									builder.setMessage("A new update is available on the Play Store. Would you like to update BlaBla Connect?");
									if(versionWebservicesResponse!=null)
									{


										builder.setPositiveButton("Download", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int whichButton)
											{
												Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=solnevio.com.voice"));
												AbstractFragmentActivity.this.startActivity(browserIntent);
												dialog.cancel();
											}
										});

										builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.cancel();
											}
										});
										builder.show();
									}
								}
							});

						}
					}

				}
				catch(Exception exc)
				{
					// Errors in the optional check are logged and passed to CrashedHandler without
					// rethrowing.
					Log.d(BlaBlaApplication.ApplicationTag, ExceptionTag, exc);
					CrashedHandler.handle(BlaBlaApplication.context);
				}
			}
		}
        catch(Exception exc)
        {
        	Log.d(BlaBlaApplication.ApplicationTag, ExceptionTag, exc);
        	CrashedHandler.handle(BlaBlaApplication.context);
        }
	}

	@Override
	public void onLocationImageDownloaded()
	{
		
	}

}
