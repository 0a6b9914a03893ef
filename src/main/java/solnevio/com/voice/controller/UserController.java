/*
 * Drives SIP login and logout, keeps the logged-in account in sync, reads stored transactions and
 * schedules app shutdown. Login starts one connection thread that checks the network and calls
 * sipConnect, which registers with the native SIP manager on yet another thread. The result comes
 * back through the LoginListener callbacks: onLoginSuccess stores the account before
 * fireOnLoginSuccess notifies every UserViewListener. Static flags such as sipConnected and
 * CONNECTION_STATUS hold connection state shared by all instances, and failure paths reset them
 * through fireOnLoginFailed. Timers deliver CloseAppTask to registered ActivityStatus objects
 * after a delay.
 */
package solnevio.com.voice.controller;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import solnevio.com.voice.model.DataBaseCreator;
import solnevio.com.voice.model.Transactions;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.utilities.ConnectionDetector;
import solnevio.com.voice.utilities.Utils;
import solnevio.com.voice.view.BlaBlaApplication;
import solnevio.com.voice.view.BlaBlaService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserController implements  LoginListener{


	Context context;

	public static final String SIPSERVER = "sip.telco.example";
	
	public static final String ExceptionTag = "UserController"+ " , Exception==> ";
	public static final String MethodTag = "UserController"+ " , Method==> ";
	/**
	 * Value returned by sipLogin; copied into the stored profile on login success.
	 */
	public  int sipAccountId;
	public final static int SIP_LOGIN=2;

	String password;
	String userName;
	String voucherNumber;


	public static final int CONNECTION_STATUS_DISCONNECTED = 0;
	public static final int CONNECTION_STATUS_CONNECTING = 1;
	public static final int CONNECTION_STATUS_WAITING = 2;
	public static final int CONNECTION_STATUS_CONNECTED = 3;
	public static final int SUCCESS = 200;
	public static final int UnAUTHORIZED = 401;
	public static final int NO_INTERNET_CONNECTION = 0;
	public static final int ALREADY_CONNECTED = 201;
	public static boolean sipConnected = false;
	public static boolean xmppConnected = false;

	/**
	 * Set to CONNECTED only in fireOnLoginSuccess, to CONNECTING in onConnecting, and back to
	 * DISCONNECTED in fireOnLoginFailed.
	 */
	public static int CONNECTION_STATUS = CONNECTION_STATUS_DISCONNECTED;

	public String lastPresence = null;

	public boolean connecting = false;

	/**
	 * Copy-on-write, so a listener added or removed while callbacks run on a worker thread
	 * changes only later callbacks.
	 */
	List<UserViewListener> userListerners;

	Timer timer = new Timer();

	List<ActivityStatus> activities;
	/**
	 * While true, Login ignores further calls; fireOnLoginFailed and the account update path in
	 * onLoginSuccess clear it.
	 */
	public boolean firstLogin = false;

	/**
	 * Kept so that a second Login call does not start another thread while this one is still
	 * running.
	 */
	Thread connectionThread;
	DataBaseCreator db;

	final String senderId = "YOUR_GCM_SENDER_ID";
	Thread xmppConnectThread;
	public UserController(Context context)
	{
		userListerners = new CopyOnWriteArrayList<UserViewListener>();
		activities = new CopyOnWriteArrayList<ActivityStatus>();
		this.context = context;
		db = BlaBlaApplication.getDataBaseCreator();
	}

	public void addMainActivities(ActivityStatus status)
	{
		activities.add(status);
	}

	public void removeMainActivities(ActivityStatus status)
	{
		activities.remove(status);
	}

	public void addUserViewListener(UserViewListener listener)
	{
		userListerners.add(listener);
	}

	public void removeUserViewListener(UserViewListener listener)
	{
		userListerners.remove(listener);
	}

	public void fireOnLoginSuccess()
	{
		CONNECTION_STATUS = CONNECTION_STATUS_CONNECTED;

		for (UserViewListener listener : userListerners) {
			listener.onLoginSuccess();
		}
	}

	public void fireOnLoginFailed(int errorCode)
	{
		// Clearing firstLogin here lets the next Login call go through after a failure.
		firstLogin = false;
		connecting = false;
		sipConnected = false;
		CONNECTION_STATUS = CONNECTION_STATUS_DISCONNECTED;
		for (UserViewListener listener : userListerners) {
			listener.onloginFailed(errorCode);
		}

	}

	public void Login(final String userName,final String password,String voucherNumber,final boolean isFirstLogin)
	{
		if(!firstLogin)
		{
			this.userName = userName;
			this.password = password;
			this.voucherNumber = voucherNumber;
			if(isFirstLogin)
				firstLogin = true;

			if(connectionThread!= null && connectionThread.isAlive())
				Log.d("com.solneVio","Connection Thread started already !");

			else
			{
				connectionThread = new Thread(new Runnable() {

					@Override
					public void run() {

						try{

							// With no network the failure is reported as NO_INTERNET_CONNECTION,
							// which is 0.
							if(!ConnectionDetector.checkNetworkAvailability())
							{
								fireOnLoginFailed(NO_INTERNET_CONNECTION);

								return;
							}

							/**
							 * Do not login if there is already a session
							 */
							else if(!sipConnected || BlaBlaService.ipChanged)
								sipConnect(userName, password,isFirstLogin);

						}
						catch(Exception ex)
						{
							Log.d("com.solneVio",ExceptionTag,ex);
							fireOnLoginFailed(UnAUTHORIZED);
						}

					}
				});

				connectionThread.start();
			}
		}

	}


	public void sipConnect(final String userNumber, final String password, final boolean isFirstLogin)
	{
		Thread sipConnectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{

					String sImei = null;
					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

					if (telephonyManager != null)
						sImei = telephonyManager.getDeviceId();

					if(sImei == null || sImei.length() == 0)
						sImei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

					sipAccountId = BlaBlaApplication.getSipManager().sipLogin("sip:"+userNumber+ "@" + SIPSERVER + ";transport=tls", "sip:"+SIPSERVER + ":5070;transport=tls", "" , userNumber, password, "", true);



				}
				catch(Exception ex)
				{
					Log.d("com.solneVio",ExceptionTag,ex);
					fireOnLoginFailed(UnAUTHORIZED);
				}

			}
		});

		sipConnectThread.start();


	}

	public void sipLogOut()
	{
		connecting = false;
		BlaBlaApplication.getSipManager().sipLogOut();
		// Logging out is reported to listeners as a failure with UnAUTHORIZED, which also resets
		// the connection flags.
		fireOnLoginFailed(UnAUTHORIZED);
	}

	/**
	 * Finds the last account for this user number or creates one, makes it
	 * UserProfile.loggedInAccount and returns its id. In both branches the voucher number given to
	 * Login is written to the userName field and the current sipAccountId is copied over.
	 */
	private int updateAccountOrAddIfNotFound(String userName,String password) {

		UserProfile account = UserProfile.getLastLogedInAccount(userName,true);

		if(account == null)
		{
			account = new UserProfile();
			account.userNumber = userName;

			account.userName = voucherNumber;

			account.password = password;
			account.active = true;
			account.readContact = 0;
			account.statusMessage = "Let's BlaBla";
			account.sipAccountId = sipAccountId;
			// The row id returned by insert becomes the account id; onLoginSuccess treats -1 as a
			// failed login.
			account.id = (int)account.insert();
			UserProfile.loggedInAccount = account;
		}
		else
		{
			firstLogin = false;
			account.password = password;
			account.sipAccountId = sipAccountId;
			account.userName = voucherNumber;
			account.active = true;
			UserProfile.loggedInAccount = account;
			account.updateUserProfile();
		}

		return account.id;
	}

	@Override
	public synchronized void onLoginSuccess() {

		Log.e("alex", "in onLoginSuccess");
		// The work runs on a new thread, so the synchronized lock covers only starting it, not the
		// profile updates.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("com.solneVio", MethodTag+"onLoginSuccess()");
				connecting = false;

				// An account is created or refreshed only when none is logged in or its userNumber
				// is the text "null"; otherwise the existing profile just gets the new
				// sipAccountId.
				if(UserProfile.loggedInAccount == null || UserProfile.loggedInAccount.userNumber.equals("null"))
				{
					firstLogin = false;
					 int accountID = updateAccountOrAddIfNotFound(userName,password);

					if(accountID == -1)
					{

						fireOnLoginFailed(UnAUTHORIZED);
						return;
					}
					// Enables the application's component once an account exists, leaving the
					// running process alive.
					context.getPackageManager().setComponentEnabledSetting(BlaBlaApplication.component,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				}
				
				   sipConnected = true;
				   UserProfile.loggedInAccount.sipAccountId = sipAccountId;
				   UserProfile.loggedInAccount.updateUserProfile();
			       
				   fireOnLoginSuccess();

			}
		});
		thread.start();
	}



	/**
	 * Converts each cursor row into a Transactions object through ContentValues. An empty table
	 * gives an empty list and any exception gives null; the cursor is closed in every case.
	 */
	public ArrayList<Transactions> getTransactions() {
		Cursor cursor = Transactions.get();

		ArrayList<Transactions> items;
		try{

			items = new ArrayList<Transactions>();
			if (cursor.moveToFirst()) {
				ContentValues cv;
				do {
					cv = new ContentValues();

					DatabaseUtils.cursorRowToContentValues(cursor, cv);

					Transactions transaction = new Transactions(cv);
					items.add(transaction);

				} while (cursor.moveToNext());
			}

			return items;

		}
		catch(Exception ex)
		{
			Log.d("com.solneVio",ExceptionTag,ex);
			return null;
		}
		finally
		{
			cursor.close();
		}
	}

	@Override
	public void onLoginFailed(int errorCode) {

		Log.d("com.solneVio", MethodTag+"onloginFailed("+errorCode+")");
		fireOnLoginFailed(errorCode);

	}

	public ArrayList<Transactions> getTransactions(long date) {
		Cursor cursor = Transactions.get();

		ArrayList<Transactions> items;
		try{

			items = new ArrayList<Transactions>();
			// Only the transactions of the given day are kept.
			Date day = Utils.getZeroTimeDate(new Date(date));
			if (cursor.moveToFirst()) {
				ContentValues cv;
				do {
					cv = new ContentValues();

					DatabaseUtils.cursorRowToContentValues(cursor, cv);

					Transactions transaction = new Transactions(cv);
					// The target and each row's date both go through getZeroTimeDate, so a date of
					// 15:30 matches a row stored at 09:00 on the same day.
					if (Utils.getZeroTimeDate(new Date(transaction.date)).equals(day))
						items.add(transaction);

				} while (cursor.moveToNext());
			}

			return items;

		}
		catch(Exception ex)
		{
			Log.d("com.solneVio",ExceptionTag,ex);
			return null;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Restarts the timer and schedules going offline after 2 minutes.
	 */
	public void startCloseAppTask(){

		// A cancelled Timer cannot schedule again, so the old one is cancelled and a new one
		// created each time.
		if(timer != null)
			timer.cancel();

		timer = new Timer();
		timer.schedule(new GoOffline(), 120000L);

	}

	public void cancelCloseAppTask() {
		if (timer != null)
			timer.cancel();
	}

	public void closeInchatNow() {
		if(timer != null)
			timer.cancel();

		timer = new Timer();

		// Both tasks run on the same timer after 120000 ms, which is two minutes.
		timer.schedule(new GoOffline(), 2*60*1000);
		timer.schedule(new CloseAppTask(), 2*60*1000);
	}


	private class GoOffline extends TimerTask {
		@Override
		public void run() {

		}
	}

	/**
	 * close the application
	 */
	public class CloseAppTask extends TimerTask {
		@Override
		public void run() {

			// Each registered activity is told once and the list is then cleared, so a later run
			// notifies nobody until activities register again.
			if(activities != null && !activities.isEmpty()){
				for (ActivityStatus activity: activities){
					activity.onAppClosed();
				}
				activities.clear();
			}

		}
	}

	public void closeNow() {

		if(timer != null)
			timer.cancel();

		timer = new Timer();

		// Same as closeInchatNow but with a 100 ms delay.
		timer.schedule(new GoOffline(), 100);
		timer.schedule(new CloseAppTask(), 100);
	}

	@Override
	public void onWaiting() {

		Log.e("com.solneVio", "onWaiting in user controller");
		// Only forwards the event; unlike onConnecting, it leaves CONNECTION_STATUS unchanged.
		for (UserViewListener listener : userListerners) {
			listener.onWaiting();
		}
	}



	@Override
	public void onConnecting() {

		Log.e("com.solneVio", "onConnecting in user controller");
		CONNECTION_STATUS = CONNECTION_STATUS_CONNECTING;

		for (UserViewListener listener : userListerners) {
			listener.onConnecting();
		}

	}

}
