import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The online screen as the phone reaches it: main menu, register through the form (no frame for
 * the screen while it is open), the online menu, the highscore table PenaltyClient.start shows as
 * page 3.
 */
public class OnlineScreenTest {

	@Test
	public void registersThroughTheFormAndShowsItsRowInTheHighscoreTable() throws Exception {
		PenaltyGameScreen screen = Online.enter();

		// log in, register: the second item opens the form for a new account, FIRE held as a person
		// holds it, longer than the page takes to choose the item
		Thread.sleep(300);
		Phone.press(Phone.DOWN);
		Phone.hold(Phone.FIRE, 300);
		Phone.waitFor(() -> SaveStore.menu.midlet.display.getCurrent() instanceof SettingsForm, 5000);
		// while the box is open the screen under it gets no frame: a latched soft key stays untaken
		screen.softKeys = 0x4000;
		Thread.sleep(300);
		assertEquals(0x4000, screen.softKeys);
		screen.softKeys = 0;
		Online.submit("kim", "pw1");
		Phone.waitFor(() -> screen.client.isLoggedIn() && !screen.client.hasPending(), 10000);
		assertEquals("kim", screen.client.userName);
		// the box does not come back
		Thread.sleep(300);
		assertFalse(SaveStore.menu.midlet.display.getCurrent() instanceof SettingsForm);

		// the online menu: account, highscores
		Thread.sleep(500);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// pages stays null until the table is shown.
		Phone.waitFor(() -> screen.client.pages != null && screen.client.pages.currentPage == 3, 10000);
		assertEquals("kim", screen.client.tableRows[screen.client.ownRow].valueText);
		assertSame(screen, SaveStore.menu.screen);
	}
}
