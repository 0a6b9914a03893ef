package solnevio.com.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import solnevio.com.voice.controller.UserController;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.view.BlaBlaApplication;
import solnevio.com.voice.view.SplashScreen;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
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
	public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private long lastStep = System.currentTimeMillis();
	private int startId;

	/** The app as it starts with the account of voucher 100200300400 stored by an earlier login. */
	public static AppDriver startLoggedIn() {
		UserProfile account = new UserProfile();
		account.userNumber = "00447700900123";
		account.password = "alpha-secret";
		account.userName = "100200300400";
		account.active = true;
		account.insert();
		((BlaBlaApplication) RuntimeEnvironment.getApplication()).getLastLoginAccount();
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
		return start(AppDriver.<Activity>type(next), next).current;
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
