/*
 * Tests dialogs of the app under Robolectric. callOptions() shows CallOptionsDialog for a number
 * on the home screen, and its two items lead either to the app's call screen or to a phone-call
 * Intent. A forced update response makes a dialog that cannot be cancelled, and UpdateTextDialog
 * shows the text passed in its Intent.
 */
package solnevio.com.voice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import solnevio.com.voice.AppDriver;
import solnevio.com.voice.R;
import solnevio.com.voice.model.VersionUpToDateResponse;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	static AppDriver callOptions(String number) {
		AppDriver app = AppDriver.startLoggedIn();
		CallOptionsDialog dialog = new CallOptionsDialog();
		dialog.phoneNumber = number;
		dialog.show(((BlaBlaHome) app.current).getSupportFragmentManager(), "callOptions");
		// Runs the looper 50 ms so the dialog fragment's transaction is carried out and the dialog
		// is showing before an item is picked.
		app.run(50);
		return app;
	}

	@Test
	public void callOptionsPlaceAVoipCall() {
		final AppDriver app = callOptions("447700900111");
		// The first item places the call through the app, ending on the InCall screen.
		app.pickDialogItem(0);
		assertTrue(app.waitFor(() -> app.follow() instanceof InCall));
	}

	@Test
	public void callOptionsPlaceAPhoneCall() {
		AppDriver app = callOptions("447700900111");
		app.pickDialogItem(1);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The phone call uses the tel: scheme, with a + put in front of the stored number.
		assertEquals("tel:+447700900111", call.getDataString());
	}

	@Test
	public void aMandatoryUpdateCannotBeDismissed() {
		AppDriver app = AppDriver.startLoggedIn();
		VersionUpToDateResponse update = new VersionUpToDateResponse();
		// forceUpdate is a string, and "1" selects the mandatory case.
		update.forceUpdate = "1";
		((BlaBlaHome) app.current).OnReceiveVersionUpToDateResponse(update);
		// Runs the pending work on the main looper so the dialog exists before it is inspected.
		app.idle();
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
	}

	@Test
	public void theStatusDialogShowsItsText() {
		// The "string" extra is what fills the sendText field.
		AppDriver app = new AppDriver().start(UpdateTextDialog.class,
				new Intent(RuntimeEnvironment.getApplication(), UpdateTextDialog.class).putExtra("string", "Let's BlaBla"));
		assertEquals("Let's BlaBla", ((EditText) app.current.findViewById(R.id.sendText)).getText().toString());
	}
}
