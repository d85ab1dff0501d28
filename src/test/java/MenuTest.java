/*
 * Each test starts the phone on the main menu, then drives the menu with key presses and checks
 * the highlighted entry's label, the shown page number and the flags and game mode the pages set.
 * The last test needs no phone keys: it builds a page by hand, ticks it frame by frame, and checks
 * that a disabled first entry still lets the page fade out and run its action.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The menu screen as a user drives it: UP/DOWN move the highlight, FIRE opens the highlighted
 * entry's page, the soft keys go back or play, text pages scroll; the first-time info pages.
 */
public class MenuTest {

	@Before
	public void onTheMainMenu() throws Exception {
		// Every key sequence below counts from the first entry of page 0, so each test needs this
		// fresh start.
		Phone.start();
		Pages.waitForPage(0);
	}

	@Test
	public void keysMoveTheHighlightOpenPagesScrollAndGoBack() throws Exception {
		assertEquals("TRAINING", Pages.highlighted());
		Pages.press(Phone.UP);
		// UP on the first entry leaves the highlight there; the list does not wrap round to the
		// last entry.
		assertEquals("TRAINING", Pages.highlighted());
		Pages.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals("HELP", Pages.highlighted());
		Pages.press(Phone.FIRE);
		Pages.waitForPage(3);
		// The right soft key does nothing on a page without a play key.
		Pages.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN);
		// Neither the right soft key nor the two DOWN presses change the page; the presses only
		// move the highlight.
		assertEquals(3, Pages.page());
		assertEquals("ONLINE", Pages.highlighted());
		Pages.press(Phone.FIRE);
		Pages.waitForPage(16);
		ListItem text = Pages.shown().scrollingText;
		String[] lines = (String[]) Pages.field(text, "lines");
		assertEquals("Online", lines[0]);
		Pages.press(Phone.DOWN, Phone.DOWN);
		// Each DOWN moves the text one line, so two presses give offset 2; three UP presses stop
		// at 0 rather than going negative.
		assertEquals(2, Pages.field(text, "scrollOffset"));
		Pages.press(Phone.UP, Phone.UP, Phone.UP);
		assertEquals(0, Pages.field(text, "scrollOffset"));
		Pages.press(Phone.SOFT_LEFT);
		Pages.waitForPage(3);
		Pages.press(Phone.SOFT_LEFT);
		Pages.waitForPage(0);
	}

	@Test
	public void targetClockShowsItsInfoPageOnlyTheFirstTime() throws Exception {
		Pages.press(Phone.FIRE);
		Pages.waitForPage(1);
		assertEquals("TARGET CLOCK", Pages.highlighted());
		Pages.press(Phone.FIRE);
		Pages.waitForPage(13);
		// The flag is cleared as soon as the info page opens, which is why the second visit skips
		// page 13.
		assertFalse(SaveStore.showTargetIntro);
		Pages.press(Phone.FIRE);
		Pages.backFromMatch();
		assertEquals(5, SaveStore.gameMode);
		// Resetting the mode lets the check after the second visit show that the mode was set
		// again.
		SaveStore.gameMode = 0;
		Pages.press(Phone.FIRE);
		Pages.waitForPage(1);
		Pages.press(Phone.FIRE);
		Phone.waitFor(() -> SaveStore.menu.screen != SaveStore.screens[1], 5000);
		assertSame(SaveStore.screens[0], SaveStore.menu.screen);
		assertEquals(5, SaveStore.gameMode);
		Pages.backFromMatch();
	}

	@Test
	public void aHiddenLastEntryLetsThePageFadeOutAndAct() {
		Graphics graphics = Image.createImage(176, 220).getGraphics();
		final boolean[] acted = new boolean[1];
		GameContext action = new GameContext() {
			public void step() {
				acted[0] = true;
			}

			public boolean isFinished() {
				return true;
			}
		};
		MenuButton list = new MenuButton(176, 60, 0, 80, graphics, 89, 134, 36, 48, 73, 20);
		LocalizedLabel hidden = new LocalizedLabel("HIDDEN", graphics, action);
		hidden.enabled = false;
		list.add(hidden);
		list.add(new LocalizedLabel("SHOWN", graphics, action));
		LayoutContext page = new LayoutContext();
		page.add(list);
		page.reset();
		// Activation at tick 10 starts the fade; the loop ends early once the page reports
		// finished, and 40 ticks bound it.
		for (int i = 0; i < 40 && !page.finished; i++) {
			page.tick();
			if (i == 10) {
				page.activateSelected();
			}
		}
		assertTrue(page.finished);
		assertTrue(acted[0]);
	}
}
