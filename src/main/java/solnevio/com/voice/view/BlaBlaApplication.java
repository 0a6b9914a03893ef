/*
 * Keeps app-wide objects in static fields: the context, display metrics, an opened database
 * creator, controllers and preferences. onCreate sets the context first, then opens the database,
 * restores the last logged-in account, loads address book contacts and builds the controllers
 * through init. Each getter builds missing objects on demand, and init fills every field still
 * null, so the first request for any one controller creates them all.
 */
package solnevio.com.voice.view;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import solnevio.com.voice.controller.AddressBookController;
import solnevio.com.voice.controller.CallController;
import solnevio.com.voice.controller.ConnectionChangingListener;
import solnevio.com.voice.controller.RecentController;
import solnevio.com.voice.controller.SMSController;
import solnevio.com.voice.controller.SipManager;
import solnevio.com.voice.controller.TransactionsController;
import solnevio.com.voice.controller.UserController;
import solnevio.com.voice.controller.WebserviceController;
import solnevio.com.voice.model.DataBaseCreator;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.utilities.BlaBlaPreferences;
import solnevio.com.voice.utilities.CrashedHandler;

public class BlaBlaApplication extends Application
{
	public  static final String ApplicationTag = "com.solneVio";
	public  static final String LogTag = ApplicationTag;

	public static final String MethodTag = "BlaBlaConnectApplication , Method==> ";
	public static final String ExceptionTag = "BlaBlaConnectApplication , Exception==> ";

	private static CallController callController;
	private static SipManager sipManager;

	private static BlaBlaPreferences blablaPreferences;
	private static UserController userController;
	private static AddressBookController addressBookController;
	private static RecentController recentController;
	private static SMSController smsController;
	private static WebserviceController webserviceController;
	private static TransactionsController transactionsController;
	private static DataBaseCreator dataBaseCreator;

	/**
	 * Set at the start of onCreate setup; init and getDataBaseCreator pass it to constructors, so
	 * they depend on onCreate having run.
	 */
	public static Context context;
	public static DisplayMetrics displayMetrics;
	
	public static boolean startigFromPush;
	public static long lastNotificationArrived = 0;
	public static ComponentName component;
	

	@Override
	public void onCreate()
	{
		try
		{

			// Applies to the calling main thread; -20 is the highest priority Process accepts.
			android.os.Process.setThreadPriority(-20);
			Log.e(ApplicationTag,MethodTag + "*********************Staaart Application now ()=> ");

			super.onCreate();
			
			displayMetrics = getResources().getDisplayMetrics();



			context = this;

			getDataBaseCreator();
			getLastLoginAccount();

			// Runs before init, so it happens before addressBookController is created.
			AddressBookController.getAllAddressBookContacts();


			init();
			component = new ComponentName(context, ConnectionChangingListener.class);

		}
		catch(Exception exc)
		{
			// Any startup failure is logged and passed to CrashedHandler, and the remaining steps
			// in the try are skipped.
			Log.d(ApplicationTag, ExceptionTag, exc);
			CrashedHandler.handle(context);
		}

	}

	public static DataBaseCreator getDataBaseCreator()
	{
		// Creates and opens the database creator once; later calls return the same instance
		// without reopening.
		if(dataBaseCreator != null)
			return dataBaseCreator;
		dataBaseCreator = new DataBaseCreator(context);
		dataBaseCreator.open();
		return dataBaseCreator;
	}
	
	public static CallController getCallController()
	{
		// The getters all call init instead of building one field, so the first call to any of
		// them creates every missing controller and the preferences.
		if(null == callController)
		{
			init();
		}
		return callController;
	}
	
	public static SipManager getSipManager()
	{
		if(null == sipManager)
		{
			init();
		}
		return sipManager;
	}
	
	public static UserController getUserController()
	{
		if(null == userController)
		{
			init();
		}
		return userController;
	}
	
	public static RecentController getRecentController()
	{
		if(null == recentController)
		{
			init();
		}
		return recentController;
	}
	
	public static SMSController getSMSController()
	{
		if(null == smsController)
		{
			init();
		}
		return smsController;
	}	
	
	public static WebserviceController getWebserviceController()
	{
		if(null == webserviceController)
		{
			init();
		}
		return webserviceController;
	}	
	
	public static TransactionsController getTransactionsController()
	{
		if(null == transactionsController)
		{
			init();
		}
		return transactionsController;
	}	
	
	public static BlaBlaPreferences getBlaBlaPreferences()
	{
		if(null == blablaPreferences)
		{
			init();
		}
		return blablaPreferences;
	}	
	
	private static void init()
	{
		// Null checks keep existing objects; userController and callController are built before
		// sipManager, which takes both, and addressBookController has no getter and is built only
		// here.
		if(null == webserviceController)
		{
			webserviceController =new WebserviceController();
		}
		if(null == callController)
		{
			callController =new CallController();
		}
		if(null == transactionsController)
		{
			transactionsController =new TransactionsController();
		}
		if(null == userController)
		{
			userController = new UserController(context);
		}
		if(null == sipManager)
		{
			sipManager = new SipManager(userController, callController);
		}
		if(null == addressBookController)
		{
			addressBookController = new AddressBookController(context);
		}
		
		if(null == recentController)
		{
			recentController = new RecentController(context);
		}
		
		if(null == smsController)
		{
			smsController = new SMSController(context);
		}
		if(null == blablaPreferences)
		{
			blablaPreferences = new BlaBlaPreferences(context);
		}
	}

	public void getLastLoginAccount()
	{
		try {
		
			// Reloads the stored account only when none is loaded or the loaded one is inactive.
			if(UserProfile.loggedInAccount == null || !UserProfile.loggedInAccount.active )
			{
				UserProfile.loggedInAccount = UserProfile.getLastLogedInAccount(null,false);
			}
		}
		catch(Exception exc)
		{
			Log.d(ApplicationTag, ExceptionTag, exc);
			CrashedHandler.handle(context);
		}
	}

	public void Login()
	{
		// Needs UserProfile.loggedInAccount set; its number, password and name go to
		// UserController.Login.
		getUserController().Login(UserProfile.loggedInAccount.userNumber, UserProfile.loggedInAccount.password, UserProfile.loggedInAccount.userName,false);
	}


}
