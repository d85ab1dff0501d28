import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * The online screen as the phone reaches it: main menu, register through the form (no frame for
 * the screen while it is open), the online menu, the highscore table PenaltyClient.start shows as
 * page 3.
 */
public class OnlineScreenTest {

	@Test
	public void registersThroughTheFormAndShowsItsRowInTheHighscoreTable() throws Exception {
		Online.start();
		Thread.sleep(500);
		// main menu: training, cup, online; the first visit shows the online info page first
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> PenaltyStage.getMenu((PenaltyStage) SaveStore.teams[1]).current_screen_manager == 15, 5000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> SaveStore.menu.state == SaveStore.teams[3], 5000);
		PenaltyGameScreen screen = (PenaltyGameScreen) SaveStore.teams[3];
		Online.point(screen.matchEngine);

		// log in, register: the second item opens the form for a new account
		Thread.sleep(300);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> SaveStore.menu.midlet.display.getCurrent() instanceof SettingsForm, 5000);
		Form form = (Form) SaveStore.menu.midlet.display.getCurrent();
		// while the box is open the screen under it gets no frame: a latched soft key stays untaken
		screen.softKeys = 0x4000;
		Thread.sleep(300);
		assertEquals(0x4000, screen.softKeys);
		screen.softKeys = 0;
		((TextField) form.get(1)).setString("kim");
		((TextField) form.get(2)).setString("pw1");
		// the headless host has no soft buttons: the form's OK command, handed to its listener
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector list = (Vector) commands.invoke(form);
		for (int i = list.size() - 1; i >= 0; i--) {
			Command command = (Command) list.elementAt(i);
			if (command.getCommandType() == Command.OK) {
				((SettingsForm) form).commandAction(command, form);
			}
		}
		Phone.waitFor(() -> screen.matchEngine.isActive() && !screen.matchEngine.hasPending(), 10000);
		assertEquals("kim", screen.matchEngine.currentAddress);

		// the online menu: account, highscores
		Thread.sleep(500);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> screen.matchEngine.uiCallback != null && screen.matchEngine.uiCallback.current_screen_manager == 3, 10000);
		assertEquals("kim", screen.matchEngine.entries[screen.matchEngine.matchedIndex].valueText);
		assertSame(screen, SaveStore.menu.state);
	}
}
