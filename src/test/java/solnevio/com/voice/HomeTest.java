/*
 * Robolectric tests of the home screen BlaBlaHome: logging in again from the stored account, going
 * to login when no account is stored, and the side menu with the status and balance it shows.
 * Other tests keep the tabs, the pager and the title in step, refresh the balance from
 * VoiceService, and log the account out when the service no longer accepts its SIP password.
 */
package solnevio.com.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import solnevio.com.voice.model.Contact;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.stubs.ShadowSipManager;
import solnevio.com.voice.stubs.VoiceService;
import solnevio.com.voice.view.BlaBlaHome;
import solnevio.com.voice.view.LoginActivity;
import solnevio.com.voice.view.moreTabFragment;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void theStoredAccountLogsInAgainAtHomeStart() {
		AppDriver app = AppDriver.startLoggedIn();
		assertEquals(BlaBlaHome.class, app.current.getClass());
		// Starting with the stored account registers that user with the SIP stack and shows the
		// balance of 5.00.
		assertEquals("00447700900123", ShadowSipManager.get().registeredUser);
		assertEquals("$5.00", app.text(R.id.balance));
		// The roster table exists from the first start on.
		assertFalse(Contact.getIfMutedContactsFound());
	}

	@Test
	public void withNoAccountHomeGoesToLoginAndCloses() {
		// No account is stored here, so home starts LoginActivity and finishes itself.
		AppDriver app = new AppDriver().start(BlaBlaHome.class, null);
		assertTrue(app.current.isFinishing());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The rest of the lifecycle runs with no further activity started, which shows nothing
		// failed on the way.
		app.controller.pause().stop().destroy();
		// Nothing failed on the way: no crash report is offered.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aSideMenuMadeWhileTheBalanceIsUnknownShowsZero() {
		AppDriver app = AppDriver.startLoggedIn();
		// The balance is cleared after start, so the new side-menu fragment meets a null balance
		// and must show " $0.00" with its leading space.
		UserProfile.loggedInAccount.balance = null;
		// The side menu as the home start makes it.
		FragmentManager fragments = ((BlaBlaHome) app.current).getSupportFragmentManager();
		fragments.beginTransaction().replace(R.id.menu_frame, new moreTabFragment.moreFragment()).commit();
		fragments.executePendingTransactions();
		assertEquals(" $0.00", app.text(R.id.balanceValue));
	}

	@Test
	public void tabsSwipesAndTitleStayInStep() {
		BlaBlaHome home = (BlaBlaHome) AppDriver.startLoggedIn().current;
		// Each direction is checked: picking a tab moves the pager and sets the title, and moving
		// the pager selects the tab and sets the title.
		home.getSupportActionBar().setSelectedNavigationItem(BlaBlaHome.LOG_INDEX);
		assertEquals(BlaBlaHome.LOG_INDEX, home.mViewPager.getCurrentItem());
		assertEquals("Log", ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.ActionBarName)).getText());
		home.mViewPager.setCurrentItem(BlaBlaHome.RECENT_INDEX);
		assertEquals(BlaBlaHome.RECENT_INDEX, home.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals("Messages", ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.ActionBarName)).getText());
	}

	@Test
	public void theHomeButtonOpensTheSideMenuWithStatusAndAFreshBalance() {
		final AppDriver app = AppDriver.startLoggedIn();
		BlaBlaHome home = (BlaBlaHome) app.current;
		// The service balance changes first, so the menu can only show 3.25 after it fetches the
		// balance again; a second press of home closes the menu.
		VoiceService.account("100200300400").balance = new BigDecimal("3.25");
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertTrue(home.getSlidingMenu().isMenuShowing());
		assertEquals("Connected", app.text(R.id.contactMsg));
		assertTrue(app.waitFor(() -> app.text(R.id.balanceValue).equals(" $3.25")));
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertFalse(home.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void aRejectedPasswordLogsTheAccountOut() {
		final AppDriver app = AppDriver.startLoggedIn();
		// After the service's SIP password changes, selecting the dialer page must end at
		// LoginActivity, with the stored account marked inactive.
		VoiceService.account("100200300400").sipPassword = "changed";
		((BlaBlaHome) app.current).onPageSelected(BlaBlaHome.DIALER_INDEX);
		assertTrue(app.waitFor(() -> app.follow() instanceof LoginActivity));
		assertFalse(UserProfile.getLastLogedInAccount("00447700900123", true).active);
	}
}
