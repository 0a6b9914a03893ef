/*
 * Unit tests for the utility code run under Robolectric: relative day names around midnight, the
 * stored number form, emoji removal, SHA-1 hex output, and preferences read back through a new
 * BlaBlaPreferences instance.
 */
package solnevio.com.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solnevio.com.voice.utilities.BlaBlaPreferences;
import solnevio.com.voice.utilities.EmojiUtils;
import solnevio.com.voice.utilities.Utils;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void daysAreNamedRelativeToToday() throws Exception {
		Date midnight = Utils.getZeroTimeDate(new Date());
		// One second after midnight is "Today" and one second before is "Yesterday"; one second
		// before the day before gives the empty string.
		assertEquals("Today", Utils.compareWithCurrentDate(new Date(midnight.getTime() + 1000)));
		assertEquals("Yesterday", Utils.compareWithCurrentDate(new Date(midnight.getTime() - 1000)));
		// Callers compare the result with == "".
		assertSame("", Utils.compareWithCurrentDate(new Date(midnight.getTime() - DAY - 1000)));
	}

	@Test
	public void numbersTakeTheStoredForm() {
		// A leading +, inner spaces and a leading 00 are all dropped, and a number already in
		// stored form is left as it is.
		assertEquals("447700900123", Utils.adjustNumber("+44 7700 900123"));
		assertEquals("447700900123", Utils.adjustNumber("00447700900123"));
		assertEquals("447700900123", Utils.adjustNumber("447700900123"));
	}

	@Test
	public void removingEmojiKeepsTheText() {
		EmojiUtils emoji = new EmojiUtils(RuntimeEnvironment.getApplication());
		// Only the emoji goes: both spaces around it stay, giving two spaces, while the trailing
		// space before the symbol in the next case is gone as well.
		assertEquals("See you  soon", emoji.removeEmojiFromString("See you \ud83d\ude00 soon"));
		assertEquals("Thanks", emoji.removeEmojiFromString("Thanks \u263a"));
	}

	@Test
	public void sha1IsLowerCaseHex() throws Exception {
		// The standard SHA-1 digest of "abc", written as lowercase hex.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Utils.sha1("abc"));
	}

	@Test
	public void preferencesOutliveTheirInstance() {
		new BlaBlaPreferences(RuntimeEnvironment.getApplication()).setCurrentweek(1234567L);
		// A value written with setCurrentweek through one instance comes back from getLastweek
		// through a new one, so it lives in stored preferences rather than in the object.
		assertEquals(1234567L, new BlaBlaPreferences(RuntimeEnvironment.getApplication()).getLastweek());
	}
}
