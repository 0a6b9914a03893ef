package solnevio.com.voice.view;

import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Timer;

import solnevio.com.voice.Contacts;
import solnevio.com.voice.controller.CallController;
import solnevio.com.voice.controller.UserController;
import solnevio.com.voice.model.DataBaseCreator;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.stubs.VoiceService;

/**
 * The app as a new process starts it: Robolectric keeps static fields from one test to the next,
 * so the app-wide state is cleared first; the voice-service stand-in is started with its data, and
 * the phone's address book is there.
 */
public class TestBlaBlaApplication extends BlaBlaApplication {

	@Override
	public void onCreate() {
		try {
			VoiceService.start();
			Field database = BlaBlaApplication.class.getDeclaredField("dataBaseCreator");
			database.setAccessible(true);
			if (database.get(null) != null)
				((DataBaseCreator) database.get(null)).db.close();
			// The timers of the last run's controllers end with it, as with a process.
			for (String name : new String[] { "callController", "userController" }) {
				Field controller = BlaBlaApplication.class.getDeclaredField(name);
				controller.setAccessible(true);
				if (controller.get(null) != null) {
					Field timer = controller.getType().getDeclaredField("timer");
					timer.setAccessible(true);
					((Timer) timer.get(controller.get(null))).cancel();
				}
			}
			for (String name : new String[] { "callController", "sipManager", "blablaPreferences", "userController",
					"addressBookController", "recentController", "smsController", "webserviceController",
					"transactionsController", "dataBaseCreator" })
				clear(BlaBlaApplication.class, name);
			clear(DataBaseCreator.class, "databaseHelper");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		UserProfile.loggedInAccount = null;
		UserController.sipConnected = false;
		UserController.CONNECTION_STATUS = UserController.CONNECTION_STATUS_DISCONNECTED;
		CallController.currentCall = null;
		BlaBlaService.ipChanged = false;
		BlaBlaService.oldIpAddress = null;
		BlaBlaHome.isRunnig = false;
		BlaBlaHome.extraMessage = null;
		BlaBlaHome.ExraNumber = null;
		KeypadFragment.selectedNumber = null;
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		super.onCreate();
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
