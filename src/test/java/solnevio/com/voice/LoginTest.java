package solnevio.com.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import solnevio.com.voice.controller.UserController;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.stubs.ShadowSipManager;
import solnevio.com.voice.view.BlaBlaHome;
import solnevio.com.voice.view.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Returns straight after the tap, before any reply, so the callers wait for the outcome
	 * themselves.
	 */
	static AppDriver loginWith(String voucher) {
		AppDriver app = new AppDriver().start(LoginActivity.class, null);
		((EditText) app.current.findViewById(R.id.voucherNumber)).setText(voucher);
		app.current.findViewById(R.id.loginButton).performClick();
		return app;
	}

	@Test
	public void aKnownVoucherLogsInAndOpensHome() {
		final AppDriver app = loginWith("100200300400");
		// Both conditions must hold: the SIP connection flag is set and the login screen is
		// finishing.
		assertTrue(app.waitFor(() -> UserController.sipConnected && app.current.isFinishing()));
		BlaBlaHome home = (BlaBlaHome) app.follow();
		assertTrue(home.getIntent().getBooleanExtra("firstLogin", false));
		// The stored account and the SIP registration both use the number in its 00 form.
		assertEquals("00447700900123", UserProfile.getLastLogedInAccount(null, false).userNumber);
		assertEquals("00447700900123", ShadowSipManager.get().registeredUser);
	}

	@Test
	public void anUnknownVoucherOrNoneShowsAMessageAndStays() {
		AppDriver app = loginWith("999");
		assertTrue(app.waitFor(() -> "Invalid voucher number".equals(ShadowToast.getTextOfLatestToast())));
		// A second tap with the bad voucher still typed, then an empty field, ends with the
		// empty-field message as the latest toast, and the login screen neither closes nor
		// connects.
		app.current.findViewById(R.id.loginButton).performClick();
		((EditText) app.current.findViewById(R.id.voucherNumber)).setText("");
		app.current.findViewById(R.id.loginButton).performClick();
		assertEquals("Please enter your voucher number", ShadowToast.getTextOfLatestToast());
		assertFalse(app.current.isFinishing());
		assertFalse(UserController.sipConnected);
	}
}
