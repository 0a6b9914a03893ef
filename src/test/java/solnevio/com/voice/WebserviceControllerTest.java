package solnevio.com.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import solnevio.com.voice.controller.WebserviceController;
import solnevio.com.voice.controller.WebserviceListener;
import solnevio.com.voice.model.SipCredentialsResponse;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.model.WebservicesResponse;
import solnevio.com.voice.model.XmppMessage;
import solnevio.com.voice.view.BlaBlaApplication;
import solnevio.com.voice.view.BlaBlaHome;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The web-service calls as the app makes them, against the voice-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebserviceControllerTest {

	WebserviceController controller;
	/**
	 * Holds at most 10 callbacks; add() throws IllegalStateException if more arrive before they
	 * are taken.
	 */
	final BlockingQueue<Object[]> replies = new ArrayBlockingQueue<>(10);

	@Before
	public void logInAndListen() {
		controller = BlaBlaApplication.getWebserviceController();
		UserProfile account = new UserProfile();
		account.userNumber = "00447700900123";
		account.password = "alpha-secret";
		// Set in memory only; no account is stored in the database.
		UserProfile.loggedInAccount = account;
		// The proxy answers every WebserviceListener method the same way, so a test sees whatever
		// callback came and reads its arguments by position.
		controller.addWebServiceViewListener((WebserviceListener) Proxy.newProxyInstance(
				WebserviceListener.class.getClassLoader(), new Class<?>[] { WebserviceListener.class },
				(proxy, method, args) -> {
					replies.add(new Object[] { method.getName(), args });
					return null;
				}));
	}

	Object[] reply() throws InterruptedException {
		// Waits up to 10 s; if nothing arrives, poll returns null and the next line throws a
		// NullPointerException.
		Object[] reply = replies.poll(10, TimeUnit.SECONDS);
		return (Object[]) reply[1];
	}

	@Test
	public void credentialsAreGivenForAKnownVoucherOnly() {
		// This call returns its response directly instead of through the listener.
		SipCredentialsResponse known = controller.getGetSolneVioSIPCredentials("100200300400");
		assertEquals("0", known.id);
		assertEquals("00447700900123", known.value.sip_username);
		assertEquals("alpha-secret", known.value.sip_password);
		assertEquals("2", controller.getGetSolneVioSIPCredentials("999").id);
	}

	@Test
	public void theBalanceNeedsTheRightPassword() throws Exception {
		controller.getBalance();
		// The balance also ends up on the logged-in account.
		assertEquals("5.00", reply()[0]);
		assertEquals("5.00", UserProfile.loggedInAccount.balance);
		UserProfile.loggedInAccount.password = "wrong";
		BlaBlaHome.isRunnig = true;
		controller.getBalance();
		assertEquals("Authentication Failed", reply()[0]);
	}

	@Test
	public void theRateIsTheLongestPrefixOrNull() throws Exception {
		controller.getRate("447700900123");
		assertEquals("0.12", reply()[0]);
		// "447700900123" gets 0.12, and "999123", which matches no prefix, gives a null rate.
		controller.getRate("999123");
		assertNull(reply()[0]);
	}

	@Test
	public void aReplyThatDoesNotParseStillReachesTheListeners() throws Exception {
		// onFinish as WebserviceManager calls it, with the SMS (4) and rate (18) request types.
		XmppMessage tag = new XmppMessage("1_1", "447700900123", null, "hello", new Date(), 2, 1, 0, 1, 3, 0);
		// The HTML body does not parse, yet the listener still gets a WebservicesResponse with id
		// "1" and the same tag as second argument.
		controller.onFinish(4, "<html>Bad gateway</html>", tag);
		Object[] sms = reply();
		assertEquals("1", ((WebservicesResponse) sms[0]).id);
		assertEquals(tag, sms[1]);
		// A null reply to a rate request gives a null rate.
		controller.onFinish(18, null, null);
		assertNull(reply()[0]);
	}

	@Test
	public void smsIsChargedUntilTheBalanceRunsOut() throws Exception {
		// The tag is the message SMSController sent, which it marks with the outcome.
		XmppMessage tag = new XmppMessage("1_1", "447700900123", null, "hello", new Date(), 2, 1, 0, 1, 3, 0);
		controller.SendSms("447700900123", "hello", tag);
		Object[] sent = reply();
		assertEquals("0", ((WebservicesResponse) sent[0]).id);
		// One SMS takes the balance from 5.00 to 4.90, and the tag is marked 1.
		assertEquals("4.90", ((WebservicesResponse) sent[0]).balance);
		assertEquals(tag, sent[1]);
		assertEquals(1, tag.deliveryStatus);

		UserProfile.loggedInAccount.userNumber = "00491512345678";
		UserProfile.loggedInAccount.password = "beta-secret";
		// With the second account's number and password, the same send replies with id "5" and
		// marks the tag 3.
		controller.SendSms("447700900123", "hello", tag);
		assertEquals("5", ((WebservicesResponse) reply()[0]).id);
		assertEquals(3, tag.deliveryStatus);
	}
}
