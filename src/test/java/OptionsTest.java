/*
 * Drives the emulated phone's menu with key presses and checks the highlighted label and the
 * SaveStore settings after each step. Phone starts the MIDlet only once, so the settings and
 * language one test leaves carry into the next. The last test checks text loading directly on its
 * own LangLoader.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The options page (2): the sound and vibration entries flip their setting and their label
 * follows it; the language page (4) switches every text at once.
 */
public class OptionsTest {

	@Before
	public void onTheMainMenu() throws Exception {
		Phone.start();
		Pages.waitForPage(0);
	}

	private static void openOptions() throws InterruptedException {
		// From the main menu, three DOWNs then FIRE lead to the options page.
		Pages.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Pages.waitForPage(2);
	}

	private static String text(int id) {
		// Labels are compared in upper case, as the highlighted text is.
		return SaveStore.texts.getString(id).toUpperCase();
	}

	@Test
	public void soundAndVibrationEntriesFlipTheirSettingAndLabel() throws Exception {
		openOptions();
		assertTrue(SaveStore.soundOn);
		assertEquals(text(8), Pages.highlighted());
		Pages.press(Phone.FIRE);
		// Waits for the flag to flip and for page 2 to take keys again before reading the label.
		Phone.waitFor(() -> !SaveStore.soundOn, 5000);
		Pages.waitForPage(2);
		assertEquals(text(9), Pages.highlighted());
		Pages.press(Phone.DOWN);
		assertEquals(text(11), Pages.highlighted());
		Pages.press(Phone.FIRE);
		Phone.waitFor(() -> !SaveStore.vibrationOn, 5000);
		Pages.waitForPage(2);
		Pages.press(Phone.DOWN);
		assertEquals(text(12), Pages.highlighted());
		// UP returns to the sound entry and FIRE turns sound back on, while vibration stays off.
		Pages.press(Phone.UP, Phone.FIRE);
		Phone.waitFor(() -> SaveStore.soundOn, 5000);
		Pages.waitForPage(2);
		assertEquals(text(8), Pages.highlighted());
		assertFalse(SaveStore.vibrationOn);
		Pages.press(Phone.SOFT_LEFT);
		Pages.waitForPage(0);
	}

	@Test
	public void languageEntrySwitchesEveryText() throws Exception {
		openOptions();
		Pages.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Pages.waitForPage(4);
		// DOWN past the last entry stays on it.
		Pages.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals("DEUTSCH", Pages.highlighted());
		Pages.press(Phone.FIRE);
		Pages.waitForPage(2);
		assertEquals(5, SaveStore.language);
		// The page title is drawn from the same texts each frame.
		assertEquals("Optionen", SaveStore.texts.getString(3));
		// Sound may be on or off here, depending on what an earlier test left.
		assertEquals(SaveStore.soundOn ? "TON: AN" : "TON: AUS", Pages.highlighted());
		Pages.press(Phone.SOFT_LEFT);
		Pages.waitForPage(0);
		Pages.press(Phone.DOWN);
		assertEquals("POKAL", Pages.highlighted());
		Pages.press(Phone.UP);
	}

	@Test
	public void anUnknownLanguageShowsTheErrorTextUntilAKnownOneLoads() {
		LangLoader texts = new LangLoader();
		// Language 6 has no texts, so any id, such as 0 or 91, gives the error text until language
		// 1 loads.
		texts.loadLanguage(6);
		assertEquals("<ERROR|LANG>", texts.getString(0));
		assertEquals("<ERROR|LANG>", texts.getString(91));
		texts.loadLanguage(1);
		assertEquals("Cup", texts.getString(0));
		texts.loadLanguage(SaveStore.language);
	}
}
