import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The MIDlet, started as MicroEmulator starts it, shows the main menu page of PenaltyStage that
 * its own GameCanvas built, and takes the phone's keys.
 */
public class StartTest {

	@Test
	public void startsOnTheMainMenu() throws Exception {
		Phone.start();
		// The menu screen is screens[1], and it is the screen shown at start.
		assertSame(SaveStore.screens[1], SaveStore.menu.screen);
		ScreenManager pages = PenaltyStage.getMenu((PenaltyStage) SaveStore.menu.screen);
		assertEquals(0, pages.currentPage);
		assertEquals("CUP", SaveStore.texts.getString(0).toUpperCase());
		// The menu needs its fade-in before FIRE is taken.
		Thread.sleep(500);
		Phone.press(Phone.FIRE);
		// FIRE on the first entry opens page 1.
		Phone.waitFor(() -> pages.currentPage == 1, 5000);
	}
}
