import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The MIDlet, started as MicroEmulator starts it, shows the main menu page of PenaltyStage that
 * its own GameCanvas built.
 */
public class StartTest {

	@Test
	public void startsOnTheMainMenu() throws Exception {
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "PenaltyMIDlet"});
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end
				&& (SaveStore.menu == null || !(SaveStore.menu.state instanceof PenaltyStage)
						|| PenaltyStage.getMenu((PenaltyStage) SaveStore.menu.state) == null)) {
			Thread.sleep(50);
		}
		assertSame(SaveStore.teams[1], SaveStore.menu.state);
		assertEquals(0, PenaltyStage.getMenu((PenaltyStage) SaveStore.menu.state).current_screen_manager);
		assertEquals("CUP", SaveStore.messageList.getString(0).toUpperCase());
	}
}
