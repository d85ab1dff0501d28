import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Team and player select (page 5): LEFT/RIGHT cycle the 16 teams, UP/DOWN toggle the gender and
 * rebuild the player in the team's colours, the play key starts the cup (after its info page the
 * first time).
 */
public class TeamTest {

	private static Object cloth() {
		return ((Object[]) Pages.field(SaveStore.screens[1], "playerTextures"))[1];
	}

	@Test
	public void teamsCycleGenderTogglesAndPlayStartsTheCup() throws Exception {
		Phone.start();
		Pages.waitForPage(0);
		Pages.press(Phone.DOWN, Phone.FIRE);
		Pages.waitForPage(5);
		assertEquals(0, SaveStore.playerTeam);
		assertEquals(0, SaveStore.playerGender);
		Object brazil = cloth();
		// The teams wrap both ways: LEFT from team 0 gives 15, and RIGHT from 15 gives 0.
		Pages.press(Phone.LEFT);
		assertEquals(15, SaveStore.playerTeam);
		Pages.press(Phone.RIGHT);
		assertEquals(0, SaveStore.playerTeam);
		Pages.press(Phone.RIGHT);
		// One RIGHT past team 0 selects team 1, which is checked by its country code.
		assertEquals("CZE", PlayerStats.countryCodes[SaveStore.playerTeam]);
		// The placeholder cloth is grey, so every team's recolouring gives the same bytes; the
		// texture is rebuilt for the new team.
		assertNotSame(brazil, cloth());
		Object figure = Pages.field(SaveStore.screens[1], "playerFigure");
		// the player turning on the page is the one rebuilt for the team
		assertSame(figure, Shootout.field(Pages.field(SaveStore.screens[1], "playerAnimator"), "figure"));
		Pages.press(Phone.DOWN);
		assertEquals(1, SaveStore.playerGender);
		assertNotSame(figure, Pages.field(SaveStore.screens[1], "playerFigure"));
		// UP then DOWN toggles the gender twice, so it is back at 1 and the page is still 5.
		Pages.press(Phone.UP, Phone.DOWN);
		assertEquals(1, SaveStore.playerGender);
		assertEquals(5, Pages.page());
		Pages.press(Phone.SOFT_RIGHT);
		Pages.waitForPage(18);
		// Reaching the info page clears the flag, so later starts skip it.
		assertFalse(SaveStore.showCupIntro);
		Pages.press(Phone.FIRE);
		// Waits up to 5 seconds for the cup to replace the team page.
		Phone.waitFor(() -> SaveStore.menu.screen != SaveStore.screens[1], 5000);
		assertSame(SaveStore.screens[0], SaveStore.menu.screen);
		assertEquals(1, SaveStore.gameMode);
		// The cup keeps the team chosen on this page.
		assertEquals(1, SaveStore.playerTeam);
	}

	@Test(timeout = 10000)
	public void aClothWithABlackPaletteStaysBlack() {
		// palette entries from byte 54, all black
		byte[] bmp = new byte[54 + 256 * 4];
		assertArrayEquals(new byte[bmp.length], new PaletteTexture(bmp).getBytes());
	}
}
