package solnevio.com.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import solnevio.com.voice.controller.UserController;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.view.BlaBlaApplication;
import solnevio.com.voice.view.SplashScreen;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs the app as Android would: starts an activity, lets the main looper and the app's threads
 * run, and follows each activity that the one on screen starts.
 */
public class AppDriver {

	public Activity current;
	public ActivityController<? extends Activity> controller;
	private final ArrayDeque<ActivityController<? extends Activity>> backStack = new ArrayDeque<>();
	public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private long lastStep = System.currentTimeMillis();
	private int startId;

	/** The account of voucher 100200300400, as an earlier login stored it and the app start read it. */
	public static void storeAccount() {
		UserProfile account = new UserProfile();
		account.userNumber = "00447700900123";
		account.password = "alpha-secret";
		account.userName = "100200300400";
		account.active = true;
		account.insert();
		((BlaBlaApplication) RuntimeEnvironment.getApplication()).getLastLoginAccount();
	}

	/** The app as it starts with the stored account, on the home screen once logged in. */
	public static AppDriver startLoggedIn() {
		if (UserProfile.loggedInAccount == null)
			storeAccount();
		AppDriver app = new AppDriver().start(SplashScreen.class, null);
		app.follow();
		app.waitFor(() -> UserController.sipConnected && UserProfile.loggedInAccount.balance.equals("5.00"));
		return app;
	}

	public AppDriver start(Class<? extends Activity> activity, Intent intent) {
		controller = intent == null ? Robolectric.buildActivity(activity) : Robolectric.buildActivity(activity, intent);
		current = controller.setup().get();
		step();
		return this;
	}

	/** Lets the main looper and the app's own threads run for about this long. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
		idle();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs until the condition holds, for ten seconds at most. */
	public boolean waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			step();
			try {
				if (condition.call())
					return true;
			} catch (Exception ignored) {
				// not yet
			}
		}
		return false;
	}

	/**
	 * Starts the activity that the app started first and has not been followed yet, as Android
	 * would: the one on screen stops (and goes if it is finishing), or gets the intent itself when
	 * it is of the same class. Returns the activity now on screen, or null when none was started.
	 */
	public Activity follow() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null)
			return null;
		if (next.getComponent().getClassName().equals(current.getClass().getName())) {
			controller.newIntent(next);
			step();
			return current;
		}
		controller.pause().stop();
		if (current.isFinishing())
			controller.destroy();
		else
			backStack.push(controller);
		return start(AppDriver.<Activity>type(next), next).current;
	}

	/** The activity on screen goes, and the one below it comes back, as after it finishes. */
	public Activity back() {
		controller.pause().stop().destroy();
		controller = backStack.pop();
		current = controller.get();
		controller.restart().resume();
		step();
		return current;
	}

	/** Presses a button of the dialog on screen and lets its action run. */
	public void pressDialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		run(50);
	}

	/** Picks an item of the list dialog on screen. */
	public void pickDialogItem(int position) {
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(items.getChildAt(position), position, position);
		run(50);
	}

	/** A context-menu item for the row at this position, as a long press gives it. */
	public static MenuItem contextItem(int group, int id, final int position) {
		RoboMenuItem item = new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
		item.setGroupId(group);
		return item;
	}

	/** The text of the TextView with this id on screen. */
	public String text(int id) {
		return ((TextView) current.findViewById(id)).getText().toString();
	}

	/** Writes a PNG of the current window to target/screenshots/NAME.png. */
	public File screenshot(String name) throws IOException {
		View window = current.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File file = new File("target/screenshots", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The text of every visible TextView of the current window. */
	public String screenText() {
		StringBuilder text = new StringBuilder();
		collect(current.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}

	/** Real time for the app's threads, and as much of the main looper's clock. */
	private void step() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastStep));
		lastStep = now;
		runServices();
	}

	/** Creates, starts and destroys the app's services as the app asks, as Android would. */
	private void runServices() {
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent intent; (intent = application.getNextStoppedService()) != null;) {
			ServiceController<? extends Service> service = services.remove(type(intent));
			if (service != null)
				service.destroy();
		}
		for (Intent intent; (intent = application.getNextStartedService()) != null;) {
			Class<? extends Service> type = type(intent);
			if (!services.containsKey(type))
				services.put(type, Robolectric.buildService(type, intent).create());
			services.get(type).withIntent(intent).startCommand(0, ++startId);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<? extends T> type(Intent intent) {
		try {
			return (Class<? extends T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
