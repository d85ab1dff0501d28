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
		SaveStore.savedIntA = 2;
		SaveStore.flagB = false;
		SaveStore.flagC = false;
		SaveStore.optionF = false;
		SaveStore.optionG = false;
		Pages.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals("EXIT", Pages.highlighted());
		Pages.press(Phone.FIRE);
		Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof PenaltyMIDlet), 5000);

		// What the next start reads, over the values a fresh start begins with.
		SaveStore.savedIntA = 1;
		SaveStore.flagB = true;
		SaveStore.flagC = true;
		SaveStore.optionF = true;
		SaveStore.optionG = true;
		SaveStore.loadSave();
		assertEquals(2, SaveStore.savedIntA);
		assertFalse(SaveStore.flagB);
		assertFalse(SaveStore.flagC);
		assertEquals(true, SaveStore.optionE);
		assertFalse(SaveStore.optionF);
		assertFalse(SaveStore.optionG);
		assertEquals(true, SaveStore.optionH);
	}
}
