/*
 * Splash screen that routes the user on launch. An active logged-in account goes straight to
 * BlaBlaHome with firstLogin set to false. Anyone else sees the splash layout for three seconds
 * and then moves to LoginActivity. In both cases the splash finishes itself, and onDestroy cancels
 * any pending delayed move.
 */
package solnevio.com.voice.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import solnevio.com.voice.R;
import solnevio.com.voice.model.DataBaseCreator;
import solnevio.com.voice.model.UserProfile;

import com.actionbarsherlock.app.SherlockActivity;

public class SplashScreen extends SherlockActivity
{
	MyHandler					mHandler			= new MyHandler();
	DataBaseCreator				db					= BlaBlaApplication.getDataBaseCreator();
	public final static String	MethodTag			= "SplashScreen , Method==> ";
	public final static String	ExceptionTag		= "SplashScreen , Exception==> ";
	/**
	 * Set in onCreate and cleared in onDestroy, so it refers to the current splash only while it
	 * exists.
	 */
	static Context				context;
	
	private void animateLogo ()
	{
		Animation rotation = AnimationUtils.loadAnimation(this,
		            R.anim.clockwise_refresh);
	}
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		Log.d(BlaBlaApplication.LogTag, MethodTag + "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		context = this;
		final Intent intent;
		try
		{
			// An account that exists but is not active is sent through the delayed login path.
			if (UserProfile.loggedInAccount != null && UserProfile.loggedInAccount.active)
			{
				intent = new Intent(SplashScreen.this, BlaBlaHome.class);
				intent.putExtra("firstLogin", false);
				startActivity(intent);
				finish();
			}
			else
			{
				// The move to login waits 3000 ms; the runnable removed in onDestroy never fires
				// if the splash closes first.
				mHandler.postDelayed( new Runnable()
				{
					public void run ()
					{

						startActivity( new Intent(SplashScreen.this, LoginActivity.class) );
						finish();
					}
				}, 3000 );
			}
		}
		catch (Exception e)
		{
			Log.d(BlaBlaApplication.LogTag, ExceptionTag, e);
		}
	}

	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
		// Leaving the splash early cancels the pending move to login, and the static field lets
		// the finished screen go.
		mHandler.removeCallbacksAndMessages(null);
		context = null;
	}

	public static class MyHandler extends Handler
	{
	}
}
