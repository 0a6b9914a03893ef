/*
 * Robolectric tests of the keypad on the home screen. press maps each character to its button by
 * resource name and clicks it, as the user would. The tests cover backspace, a balance that is not
 * a number, deleting stored address-book numbers, the plus sign, rate and name given to a typed
 * number, the SMS button, and picking a contact.
 */
package solnevio.com.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solnevio.com.voice.model.AddressBookContact;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.view.BlaBlaHome;
import solnevio.com.voice.view.ChatFragment;
import solnevio.com.voice.view.ContactPickerActivity;
import solnevio.com.voice.view.KeypadFragment;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

	/** Presses the keypad keys of these characters, as the user would. */
	static void press(AppDriver app, String keys) {
		for (char key : keys.toCharArray()) {
			// '*' maps to buttonstar, '#' to buttonpound, and a digit d to "button" + d, so '7'
			// finds button7; getIdentifier resolves that name at run time.
			String name = key == '*' ? "buttonstar" : key == '#' ? "buttonpound" : "button" + key;
			app.current.findViewById(app.current.getResources().getIdentifier(name, "id", app.current.getPackageName()))
					.performClick();
		}
	}

	@Test
	public void keysAndBackspace() {
		AppDriver app = AppDriver.startLoggedIn();
		press(app, "*#1");
		assertEquals("*#1", app.text(R.id.numberView));
		app.current.findViewById(R.id.backSpaceButton).performClick();
		assertEquals("*#", app.text(R.id.numberView));
		// A long press clears the whole number, where a single press removes only the last
		// character.
		app.current.findViewById(R.id.backSpaceButton).performLongClick();
		assertEquals("", app.text(R.id.numberView));
	}

	@Test
	public void aBalanceThatIsNoNumberShowsDashesAndTheKeysStillWork() {
		AppDriver.storeAccount();
		// The balance is set to a non-number before home starts, and the keys must still work.
		UserProfile.loggedInAccount.balance = "n/a";
		AppDriver app = AppDriver.startLoggedIn();
		press(app, "12");
		assertEquals("12", app.text(R.id.numberView));

		// The balance reply is passed straight to the Keypad fragment; text that is not a number
		// makes the balance show "$--".
		for (Fragment fragment : ((BlaBlaHome) app.current).getSupportFragmentManager().getFragments())
			if (fragment instanceof KeypadFragment.Keypad)
				((KeypadFragment.Keypad) fragment).OnReceiveBalanceResponse("Service unavailable");
		app.idle();
		assertEquals("$--", app.text(R.id.balance));
	}

	@Test
	public void aStoredAddressBookNumberIsDeletedWhateverItsName() {
		AppDriver.storeAccount();
		// Deleting must succeed both with a null name and with a name holding an apostrophe, and
		// the name stays as it was.
		AddressBookContact noName = new AddressBookContact("1", "447700900111", null, false);
		noName.insert();
		assertTrue(noName.delete());
		AddressBookContact apostrophe = new AddressBookContact("2", "4915123456789", "O'Brien", false);
		apostrophe.insert();
		assertTrue(apostrophe.delete());
		assertEquals("O'Brien", apostrophe.contactName);
	}

	@Test
	public void aTypedNumberGetsItsPlusItsRateAndItsName() {
		final AppDriver app = AppDriver.startLoggedIn();
		press(app, "00447700900111");
		// A leading "00" is shown as "+", then the rate is looked up and the name is found by
		// matching the number's digits in the address book.
		assertEquals("+447700900111", app.text(R.id.numberView));
		assertTrue(app.waitFor(() -> app.text(R.id.rateView).equals("$0.12")));
		assertEquals("Alice Example", app.text(R.id.contactName));
		assertEquals("+447700900111", app.text(R.id.contactNumber));
	}

	@Test
	public void theSmsButtonOpensTheChatForTheNumber() {
		AppDriver app = AppDriver.startLoggedIn();
		press(app, "447700900111");
		app.current.findViewById(R.id.smsButton).performClick();
		// The SMS button starts the chat with the digits as its participant, with no plus.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatFragment.class.getName(), chat.getComponent().getClassName());
		assertEquals("447700900111", chat.getStringExtra("participant"));
	}

	@Test
	public void aPickedContactComesBackToTheKeypadWithItsRate() {
		final AppDriver app = AppDriver.startLoggedIn();
		app.current.findViewById(R.id.contactPicker).performClick();
		assertEquals(ContactPickerActivity.class, app.follow().getClass());
		ListView contacts = (ListView) app.current.findViewById(R.id.contactList);
		assertEquals(2, contacts.getCount());
		// Row 1 is the second person; picking it closes the picker, and back on home the number
		// shows with a plus and its rate of $0.04.
		contacts.performItemClick(contacts.getChildAt(1), 1, 1);
		assertTrue(app.current.isFinishing());
		app.back();
		assertEquals("+4915123456789", app.text(R.id.numberView));
		assertTrue(app.waitFor(() -> app.text(R.id.rateView).equals("$0.04")));
	}
}
