package solnevio.com.voice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import solnevio.com.voice.view.SplashScreen;

/**
 * Starts the app: `mvn -q test -Dtest=StartApp`. The voice-service stand-in starts with the app;
 * the splash runs its 3 seconds, each activity it leads to is followed, and the screen reached is
 * printed and drawn to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver().start(SplashScreen.class, null);
		app.run(3100);
		while (app.follow() != null)
			app.run(500);
		System.out.println("Screen: " + app.current.getClass().getSimpleName());
		System.out.print(app.screenText());
		System.out.println("Picture: " + app.screenshot("start"));
	}
}
