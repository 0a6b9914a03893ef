/*
 * Checks with Robolectric that, with no stored account, the splash screen leads to LoginActivity
 * and that its screen text contains "Log in".
 */
package solnevio.com.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import solnevio.com.voice.view.LoginActivity;
import solnevio.com.voice.view.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void withNoAccountTheSplashLeadsToLogin() {
		AppDriver app = new AppDriver().start(SplashScreen.class, null);
		// 3100 ms is just past the splash's 3-second wait, so the next activity has been started
		// when follow() looks.
		app.run(3100);
		assertEquals(LoginActivity.class, app.follow().getClass());
		assertTrue(app.screenText().contains("Log in"));
	}
}
