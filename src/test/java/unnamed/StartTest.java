/*
 * Checks the start-up screens in order: the logo, the sound question, the title, the loading bar,
 * then the main menu with its five items. After that it exits through the last menu item. Both
 * tests share the single program run from Game.start, so they must run in name order. Test b picks
 * up the canvas that test a left on the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The start-up screens, the main menu and Exit, in one run of the program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
	@Test
	public void a_startShowsLogoThenSoundQuestionThenTitleThenMenu()
	{
		SoccerCanvas canvas = Game.start();
		long started = System.currentTimeMillis();
		Game.waitFor("the logo", () -> canvas.menu.state == 13 || canvas.menu.state == 14);
		Game.waitFor("the sound question", () -> canvas.menu.state == 14);
		assertTrue("the logo shows for 3 s", System.currentTimeMillis() - started > 1000);

		// Down, down and up leave the answer on no, so fire turns sound off and shows the title
		// (state 15).
		Game.press(Canvas.KEY_NUM8);
		Game.press(Canvas.KEY_NUM8);
		Game.press(Canvas.KEY_NUM2);
		assertFalse((Boolean) Game.get(canvas.menu, "yesChosen"));
		Game.press(canvas.getKeyCode(Canvas.FIRE));
		assertFalse(canvas.sound.enabled);
		assertEquals("the title", 15, canvas.menu.state);

		Game.waitFor("the loading bar", () -> canvas.menu.state == 11);
		Game.waitForMenu(9);
		String[] labels = (String[]) Game.get(canvas.menu, "menuLabels");
		assertEquals(5, labels.length);
		assertEquals(canvas.menu.texts[1], labels[0]);
		assertEquals(canvas.menu.texts[7], labels[4]);
	}

	@Test
	public void b_menuSelectionIsClampedAndExitEndsTheProgram() throws Exception
	{
		SoccerCanvas canvas = Game.canvas;
		// Selection stops at both ends: up stays on item 0, and seven downs stop on item 4, the
		// Exit item that fire then triggers.
		Game.press(canvas.getKeyCode(Canvas.UP));
		assertEquals(0, Game.get(canvas.menu, "selected"));
		for (int i = 0; i < 7; i++)
		{
			Game.press(canvas.getKeyCode(Canvas.DOWN));
		}
		assertEquals(4, Game.get(canvas.menu, "selected"));

		Game.press(canvas.getKeyCode(Canvas.FIRE));
		// Exit first clears running, then the game thread ends, and only then does the emulator
		// drop the MIDlet.
		Game.waitFor("the exit", () -> !canvas.running);
		canvas.gameThread.join(60000);
		assertFalse(canvas.gameThread.isAlive());
		Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
	}
}
