/*
 * Hosts the app's main screen: three pages (keypad, messages, log) in a ViewPager, kept in step
 * with an action bar tab strip, plus a sliding side menu. On creation it sends the user to the
 * login screen when no usable account is stored; otherwise it asks for the balance and, unless
 * arriving straight from login, logs in again with the stored credentials. Incoming intents
 * (share, sendto, dial, view) leave their payload in static fields and post a switch to the page
 * that handles it. The activity, not TabsAdapter, ends up as the pager's page listener, so its
 * onPageSelected drives tab selection, the menu touch mode and the bar title. Static flags record
 * whether an instance exists and is running.
 */
package solnevio.com.voice.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import solnevio.com.voice.R;
import solnevio.com.voice.controller.ActivityStatus;
import solnevio.com.voice.controller.UserViewListener;
import solnevio.com.voice.model.Call;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.utilities.CrashedHandler;
import solnevio.com.voice.utilities.ImageManager;
import solnevio.com.voice.utilities.Utils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Timer;

public class BlaBlaHome extends MainActivities implements UserViewListener,
		ViewPager.OnPageChangeListener, ActivityStatus {
	/**
	 * Prefixes for log messages, so entries show which method or exception path wrote them.
	 */
	public static final String MethodTag = "BlaBlaHome , Method==> ";
	public static final String ExceptionTag = "BlaBlaHome , Exception==> ";
	TextView barContactName;
	View popUpView;
	Context context;
	/**
	 * Number taken from a dial or view intent with its first four characters dropped; reset to
	 * null on every creation.
	 */
	static String ExraNumber;
	/**
	 * Shared content from send intents is kept in static fields, so it outlives this instance
	 * until overwritten.
	 */
	public static Uri extraImage;
	public static String extraMessage;
	public static Uri extraVideo;
	public ViewPager mViewPager;
	/**
	 * One-shot flag from the launching intent; while true, onCreate skips the repeat login, and
	 * pause or back clears it.
	 */
	public boolean firstLogin = false;
	public TabsAdapter mTabsAdapter;
	public CloseAppTimer closeAppTimer = new CloseAppTimer();

	/**
	 * These indices must match the order in which onCreate adds the tabs: keypad, messages, then
	 * log.
	 */
	public static final int DIALER_INDEX = 0;
	public static final int RECENT_INDEX = 1;
	public static final int LOG_INDEX = 2;
	private static ImageManager imageManager;
	/**
	 * Cache of dp to pixel results; a stored 0 reads as "not cached yet".
	 */
	public static SparseIntArray dpToPxHashMap = new SparseIntArray();

	public static boolean isRunnig = false;
	public static boolean created = false;

	public Handler mHandler;

	/**
	 * Any exception during setup is logged and passed to CrashedHandler instead of escaping
	 * onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			Log.d("com.solneVio", MethodTag + "onCreate()");
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_blabla_home);
			setBehindContentView(R.layout.menu_frame);
			ExraNumber = null;
			PackageManager packageManager = getPackageManager();
			packageManager.getPackageInfo(getPackageName(), 0);
			isRunnig = true;

			context = this;
			created = true;

			mHandler = new Handler();

			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar()
					.setIcon(
							new ColorDrawable(getResources().getColor(
									android.R.color.transparent)));

			if (getIntent().hasExtra("finish")) {
				finish();
			}

			// The stored number is compared with the text "null" as well as checking that the
			// account object exists.
			if (UserProfile.loggedInAccount != null
					&& !UserProfile.loggedInAccount.userNumber
							.equals("null")) {
				BlaBlaApplication.getWebserviceController().getBalance();
			} else {

				// Without an account the activity opens login and returns at once, so no later
				// step dereferences the missing account.
				Intent mainIntent = new Intent(this, LoginActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mainIntent);
				finish();
				return;
			}
			if (getIntent().hasExtra("firstLogin")) {
				firstLogin = getIntent().getBooleanExtra("firstLogin",
						false);
			}
			// When coming straight from login the session is assumed fresh, so only other starts
			// trigger a login with the saved number, password and name.
			if (!firstLogin) {
				BlaBlaApplication.getUserController().connecting = false;
				BlaBlaApplication.getUserController().Login(
						UserProfile.loggedInAccount.userNumber,
						UserProfile.loggedInAccount.password,
						UserProfile.loggedInAccount.userName, false);
			}
			BlaBlaApplication.startigFromPush = false;
			final ActionBar actionBar = getSupportActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			mViewPager = (ViewPager) findViewById(R.id.pager);

			// A limit of 5 exceeds the three pages, so every page stays alive while swiping.
			mViewPager.setOffscreenPageLimit(5);

			mTabsAdapter = new TabsAdapter(this, actionBar, mViewPager);

			BlaBlaApplication.getUserController().addMainActivities(this);
			// Each tab's string tag is swapped for a TabInfo inside addTab; the order of these
			// calls sets the page indices.
			mTabsAdapter.addTab(
					actionBar.newTab()
							.setCustomView(getTabView("Keypad",
									R.drawable.keypads))
							.setTag("keypad"),
					KeypadFragment.Keypad.class, null);

			mTabsAdapter.addTab(
					actionBar.newTab()
							.setCustomView(getTabView("Messages",
									R.drawable.chats))
							.setTag("recentChat"),
					RcentChatFragment.RecentChatListFragment.class, null);
			mTabsAdapter.addTab(
					actionBar.newTab()
							.setCustomView(getTabView("Log", R.drawable.log_tab))
							.setTag("log"),
					RecentFragment.RecentListFragment.class, null);
			mViewPager.setOnPageChangeListener(this);
			// Runs after all tabs exist, so the page switches it posts can select a real tab.
			processIntentData(getIntent());

			// set the Behind View
			if (savedInstanceState == null) {
				FragmentTransaction t = this.getSupportFragmentManager()
						.beginTransaction();
				SherlockFragment mFrag = new moreTabFragment.moreFragment();
				t.replace(R.id.menu_frame, mFrag);
				t.commit();
			} else {
				@SuppressWarnings("unused")
				SherlockFragment fragment = (SherlockFragment) this
						.getSupportFragmentManager().findFragmentById(
								R.id.menu_frame);
			}

			// customize the SlidingMenu
			SlidingMenu sm = getSlidingMenu();
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setShadowDrawable(R.drawable.shadow);

			// Converts 30 dp to pixels with rounding, e.g. density 2.0 gives 30 * 2 + 0.5 = 60.5,
			// cast to 60.
			final float scale = getResources().getDisplayMetrics().density;
			final int pixels = (int) (30 * scale + 0.5f); // 30 is the
			// margin i want
			// for the
			// SlidingMenu.

			sm.setTouchmodeMarginThreshold(pixels); // Set
			// TouchmodeMarginThreshold
			// in pixels.
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			sm.setFadeDegree(0.35f);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			// Each time the menu opens the balance is requested again, so the menu can show a
			// current figure.
			sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
				// Catching the onOpen Listener when SlidingMenu is opened
				// then calling method.
				public void onOpen() {
					BlaBlaApplication.getWebserviceController().getBalance();
				}
			});

			popUpView = LayoutInflater.from(this).inflate(
					R.layout.home_action_bar, null);
			barContactName = (TextView) popUpView
					.findViewById(R.id.ActionBarName);
			// Left padding of 80 dp, converted through dpToPx.
			barContactName.setPadding(dpToPx(80), 0, 0, 0);
			getSupportActionBar().setCustomView(popUpView);

			// A missed call notification opens the activity directly on the log page.
			if (getIntent().hasExtra("missedCall")) {
				onPageSelected(LOG_INDEX);
			}

		} catch (Exception e) {
			Log.d("com.solneVio", ExceptionTag, e);
			CrashedHandler.handle(BlaBlaApplication.context);
		}
	}

	/**
	 * Created lazily on first call with the application context, then shared by every caller.
	 */
	public static ImageManager getImageManager() {
		if (imageManager == null) {
			imageManager = new ImageManager(BlaBlaApplication.context);
		}
		return imageManager;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Uses a 32-bit window format instead of the platform default.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The home icon opens or closes the sliding menu.
		case android.R.id.home:
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and removed in onStop, so the listener is active only while the activity
		// is visible.
		BlaBlaApplication.getUserController().addUserViewListener(this);
	}

	@Override
	protected void onResume() {

		try {
			super.onResume();
			isRunnig = true;
			Log.d("com.solneVio", MethodTag + "onResume()");
			// Requests the background service on every resume; if it already runs, it just gets
			// another start request.
			Intent intent = new Intent(this, BlaBlaService.class);
			startService(intent);
			// Hides the soft keyboard one second later, after the window has settled.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(), 0);
				}
			}, 1000);
		} catch (Exception e) {
			e.printStackTrace();
			CrashedHandler.handle(BlaBlaApplication.context);
		}

	}

	@Override
	protected void onDestroy() {
		Log.d("com.solneVio", MethodTag + "onDestroy()");
		super.onDestroy();
		// Clears the static flags so other code sees no live home screen.
		created = false;
		isRunnig = false;
		// The pager drops its reference to this activity. It is not there when onCreate went to
		// login instead.
		if (mViewPager != null)
			mViewPager.setOnPageChangeListener(null);
	}

	@Override
	public void onBackPressed() {
		Log.d("com.solneVio", MethodTag + "onBackPressed()");
		// Flags are cleared and the open chat is closed before the default back handling finishes
		// the activity.
		isRunnig = false;
		firstLogin = false;
		created = false;
		BlaBlaApplication.getUserController().closeInchatNow();
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		Log.d("com.solneVio", MethodTag + "onStop()");
		super.onStop();
		BlaBlaApplication.getUserController().removeUserViewListener(this);
	}

	@Override
	protected void onPause() {
		Log.d("com.solneVio", MethodTag + "onPause()");
		super.onPause();
		if (firstLogin) {
			firstLogin = false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("com.solneVio", MethodTag + "onNewIntent()");
		if (intent.hasExtra("finish")) {
			finish();
		}

		// The switch is posted, so it runs after onNewIntent returns rather than inside it.
		if (intent.hasExtra("missedCall")) {
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					onPageSelected(LOG_INDEX);
				}
			});
		} else if (intent.hasExtra("messageNotification")) {
			onPageSelected(RECENT_INDEX);
		}
		processIntentData(intent);
	}

	/**
	 * Chooses a page from the intent action: SENDTO opens a chat, SEND stores shared text, image
	 * or video, and DIAL or VIEW stores a number or an SMS body; page switches are posted to run
	 * after the current message.
	 */
	private void processIntentData(Intent intent) {
		Log.d("com.solneVio", MethodTag + "processIntentData()");
		if (intent != null) {
			final String action = intent.getAction();
			final String type = intent.getType();
			if (Intent.ACTION_SENDTO.equals(action)) {
				String destionationNumber = intent.getDataString();
				// Decodes the URI text and strips every non-digit, e.g. "smsto:%2B12 34" decodes
				// to "smsto:+12 34" and becomes "1234".
				destionationNumber = URLDecoder.decode(destionationNumber)
						.replaceAll("\\D+", "").replace("smsto:", "")
						.replace("sms:", "");
				destionationNumber = Utils.adjustNumber(destionationNumber);
				Intent inChatIntent = new Intent(this, ChatFragment.class);
				inChatIntent.putExtra("participant", destionationNumber);
				if (inChatIntent != null) {
					startActivity(inChatIntent);
				}
			} else if (Intent.ACTION_SEND.equals(action)) {
				// Shared plain text goes to extraMessage and the messages page is shown.
				if ("text/plain".equals(type)) {
					extraMessage = intent.getStringExtra(Intent.EXTRA_TEXT);
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							onPageSelected(RECENT_INDEX);
						}
					});
				} else if (type.startsWith("image/")) {
					handleImageIntent(intent);
					Handler handler = new Handler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							onPageSelected(RECENT_INDEX);
						}
					});
				} else if (type.startsWith("video/")) {
					handleViedoIntent(intent);
					Handler handler = new Handler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							onPageSelected(RECENT_INDEX);
						}
					});
				}
			} else if (Intent.ACTION_DIAL.equals(action)
					|| Intent.ACTION_VIEW.equals(action)) {
				// An sms_body extra marks a message to compose; without one, the URI is treated as
				// a number for the dialer.
				Uri extraUri = intent.getData();
				Bundle param = intent.getExtras();
				Object exMessage = null;
				if (param != null) {
					exMessage = param.get("sms_body");
				}
				if ((extraUri != null) && (exMessage == null)) {
					ExraNumber = extraUri.toString();
					// Drops the first four characters, e.g. "tel:5551234" becomes "5551234".
					ExraNumber = ExraNumber.substring(4);
					Handler handler = new Handler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							onPageSelected(DIALER_INDEX);
						}
					});
				} else if (exMessage != null) {
					extraMessage = exMessage.toString();
					Handler handler = new Handler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							onPageSelected(RECENT_INDEX);
						}
					});
				}
			}
		}
	}

	/**
	 * Only replaces extraImage when the intent carries a stream URI; otherwise the earlier value
	 * stays.
	 */
	void handleImageIntent(Intent intent) {
		Uri extraUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (extraUri != null) {
			extraImage = extraUri;
		}
	}

	/**
	 * Same rule as for images: a missing stream URI leaves extraVideo unchanged.
	 */
	void handleViedoIntent(Intent intent) {
		Uri extraUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (extraUri != null) {
			extraVideo = extraUri;
		}
	}

	/**
	 * Links action bar tabs and pager pages by index: each tab holds its TabInfo, and the list
	 * position of that TabInfo is its page number.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter implements
			ViewPager.OnPageChangeListener, ActionBar.TabListener {
		/**
		 * Weak references, so the adapter does not keep the activity alive on its own.
		 */
		private final WeakReference<FragmentActivity> mActivity;
		private final WeakReference<BlaBlaHome> blablaHome;
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		private final ViewPager mViewPager;
		private final ActionBar mActionBar;

		static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		public TabsAdapter(BlaBlaHome activity, ActionBar actionBar,
				ViewPager pager) {
			super(activity.getSupportFragmentManager());
			blablaHome = new WeakReference<BlaBlaHome>(activity);
			mActivity = new WeakReference<FragmentActivity>(activity);
			mActionBar = actionBar;
			mViewPager = pager;
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		/**
		 * Replaces the tab's string tag with its TabInfo, whose object identity onTabSelected
		 * later uses to find the page index.
		 */
		public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
			String tagString = (String) tab.getTag();
			TabInfo info = new TabInfo(tagString, clss, args);
			tab.setTag(info);
			tab.setTabListener(this);
			mTabs.add(info);
			mActionBar.addTab(tab);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		/**
		 * The fragment manager calls this only when it has no fragment for the position yet; the
		 * fragment is built from the stored class name and arguments.
		 */
		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			return Fragment.instantiate(blablaHome.get(), info.clss.getName(),
					info.args);
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			mActionBar.setSelectedNavigationItem(position);
		}

		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * Pops the back stack, then finds the index of the tab's TabInfo by identity and moves the
		 * pager only if it is not already there, which stops tab and pager from calling each other
		 * without end.
		 */
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			try {
				mActivity.get().getSupportFragmentManager().popBackStack();
				Object tag = tab.getTag();
				for (int i = 0, size = mTabs.size(); i < size; i++) {
					if (mTabs.get(i) == tag) {
						if (mViewPager.getCurrentItem() != i) {
							mViewPager.setCurrentItem(i);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				CrashedHandler.handle(BlaBlaApplication.context);
			}
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

	}

	/**
	 * Falls back to an empty View if inflating the tab layout fails, so a tab can still be added.
	 */
	private View getTabView(String pName, int pResourceID) {
		View mView;
		try {
			mView = LayoutInflater.from(this).inflate(R.layout.contact_view,
					null);
			ImageView mIcon = (ImageView) mView.findViewById(R.id.ic_tab_view);

			mIcon.setImageResource(pResourceID);
		} catch (Exception e) {
			e.printStackTrace();
			CrashedHandler.handle(BlaBlaApplication.context);
			mView = new View(this);
		}
		return mView;
	}

	private static class CloseAppTimer extends Timer {

	}

	@Override
	public void onLoginSuccess() {
	}

	@Override
	public void onloginFailed(int mStatus) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Selecting the navigation item fires onTabSelected, which moves the pager; then the page sets
	 * the menu touch mode and title, with full-screen swipe only on the dialer and edge-only swipe
	 * on the other pages.
	 */
	@Override
	public void onPageSelected(int position) {
		getSupportActionBar().setSelectedNavigationItem(position);

		switch (position) {
		case DIALER_INDEX:
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			BlaBlaApplication.getWebserviceController().getBalance();
			barContactName.setText("Dialer");
			break;
		case RECENT_INDEX:
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			barContactName.setText("Messages");
			break;
		case LOG_INDEX:
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			// Marks calls as seen on a separate thread, away from the UI thread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Call.makeCallsSeen();
				}
			});
			thread.start();
			barContactName.setText("Log");
			break;
		default:
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}

	}

	/**
	 * finish() is posted to the main looper, so it runs on the UI thread whatever thread calls
	 * this.
	 */
	@Override
	public void onAppClosed() {
		Log.d("com.solneVio", "11111111111122222222222222222");
		Handler h = new Handler(getMainLooper());
		h.post(new Runnable() {
			public void run() {
				Log.d("com.solneVio", "33333333333344444444444444444");
				finish();
			}
		});
	}

	/**
	 * Scales by xdpi over the 160 dpi baseline and caches the result, e.g. xdpi 320 and dp 80 give
	 * 80 * 2 = 160; a result of 0 is never treated as cached, so it is recomputed on each call.
	 */
	public static int dpToPx(final int dp) {
		int result = dpToPxHashMap.get(dp);
		if (result == 0) {
			result = Math.round(dp * (BlaBlaApplication.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
			dpToPxHashMap.put(dp, result);
		}
		return dpToPxHashMap.get(dp);
	}

	@Override
	public void onWaiting() {

	}

	@Override
	public void onConnecting() {
	}

}
