import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit, the main menu's last entry, ends the MIDlet and keeps the settings: what the next start
 * loads is what the user left.
 */
public class ExitTest {

	@Test
	public void exitEndsTheMidletAndKeepsTheSettings() throws Exception {
		Phone.start();
		Pages.waitForPage(0);
		// Set away from a fresh start's values so the saved values can be told apart.
		SaveStore.language = 2;
		SaveStore.soundOn = false;
		SaveStore.vibrationOn = false;
		SaveStore.showKeeperIntro = false;
		SaveStore.showOnlineIntro = false;
		// Six DOWNs reach the last entry.
		Pages.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals("EXIT", Pages.highlighted());
		Pages.press(Phone.FIRE);
		Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof PenaltyMIDlet), 5000);

		// What the next start reads, over the values a fresh start begins with.
		SaveStore.language = 1;
		SaveStore.soundOn = true;
		SaveStore.vibrationOn = true;
		SaveStore.showKeeperIntro = true;
		SaveStore.showOnlineIntro = true;
		SaveStore.loadSave();
		assertEquals(2, SaveStore.language);
		assertFalse(SaveStore.soundOn);
		assertFalse(SaveStore.vibrationOn);
		// Not changed in this test, so these intro flags load as true.
		assertEquals(true, SaveStore.showTargetIntro);
		assertFalse(SaveStore.showKeeperIntro);
		assertFalse(SaveStore.showOnlineIntro);
		assertEquals(true, SaveStore.showCupIntro);
	}
}
