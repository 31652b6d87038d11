/*
 * Drives the screens behind the main menu through key presses on the one shared canvas, which
 * Game.toMainMenu brings to the idle main menu once for the class. Each test opens a screen with
 * Game.choose or by setting states, checks fields read by reflection, then presses the back key
 * (-7) and waits for menu state 9 again. Tests run in name order because c checks the default high
 * score table and d then saves a new row into it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The screens behind the main menu. Each test starts and ends on the idle main menu; the high
 * scores are checked before a name is saved.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	private static SoccerCanvas canvas;

	@BeforeClass
	public static void start()
	{
		canvas = Game.toMainMenu();
	}

	@Test
	public void a_optionsShowScrollingHelpAndToggleTheSound()
	{
		Game.choose(1);
		Game.waitForMenu(5);
		Game.press(Canvas.KEY_NUM5);
		// Item 1 opens menu state 5, and fire on its first item opens the help in state 3.
		Game.waitFor("the help", () -> canvas.menu.state == 3);
		BitmapFont help = canvas.menu.smallFont;
		Game.press(Canvas.KEY_NUM2);
		assertEquals("the help cannot scroll above its first line", 0, Game.get(help, "firstLine"));
		Game.press(Canvas.KEY_NUM8);
		Game.press(Canvas.KEY_NUM8);
		assertEquals(2, Game.get(help, "firstLine"));
		for (int i = 0; i < 100; i++)
		{
			Game.press(Canvas.KEY_NUM8);
		}
		String[] lines = (String[]) Game.get(help, "lines");
		int last = (Integer) Game.get(help, "firstLine");
		assertTrue("the help is taller than its box", last > 2);
		assertTrue("its last line shows", last < lines.length);
		Game.press(Canvas.KEY_NUM2);
		assertEquals(last - 1, Game.get(help, "firstLine"));
		Game.press(-7);
		Game.waitForMenu(5);

		// Down selects the second options item, the sound toggle. Each fire flips sound.enabled
		// and swaps label 1 between texts 8 and 9, so the second fire restores the setting that
		// later tests start with.
		boolean enabled = canvas.sound.enabled;
		Game.press(Canvas.KEY_NUM8);
		Game.press(Canvas.KEY_NUM5);
		assertEquals(!enabled, canvas.sound.enabled);
		assertEquals(canvas.menu.texts[enabled ? 9 : 8], ((String[]) Game.get(canvas.menu, "menuLabels"))[1]);
		Game.press(Canvas.KEY_NUM5);
		assertEquals(enabled, canvas.sound.enabled);
		assertEquals(canvas.menu.texts[enabled ? 8 : 9], ((String[]) Game.get(canvas.menu, "menuLabels"))[1]);

		Game.press(-7);
		Game.waitForMenu(9);
	}

	@Test
	public void b_aboutScrollsAndGoesBack()
	{
		Game.choose(3);
		Game.waitFor("the about text", () -> canvas.menu.state == 4);
		String[] lines = (String[]) Game.get(canvas.menu.smallFont, "lines");
		assertTrue(lines.length > 5);
		Game.press(Canvas.KEY_NUM8);
		assertEquals(1, Game.get(canvas.menu.smallFont, "firstLine"));
		Game.press(-7);
		Game.waitForMenu(9);
	}

	@Test
	public void c_highScoresShowTheDefaultTable()
	{
		Game.choose(2);
		Game.waitFor("the high scores", () -> canvas.menu.state == 6);
		HighScoreTable table = (HighScoreTable) Game.get(canvas.menu, "highScores");
		// An editIndex of -1 means no row is open for a name.
		assertEquals(-1, Game.get(canvas.menu, "editIndex"));
		// The untouched table holds names texts[52] to texts[61] beside GlyphTables.defaultScores.
		for (int row = 0; row < 10; row++)
		{
			assertEquals(canvas.menu.texts[52 + row], table.nameAt(row));
			assertEquals(GlyphTables.defaultScores[row], table.scoreAt(row));
		}
		Game.press(Canvas.KEY_NUM5);
		assertEquals("fire edits nothing outside a match", 6, canvas.menu.state);
		Game.press(-7);
		Game.waitForMenu(9);
	}

	@Test
	public void d_aWonMatchEditsANameThatIsSaved()
	{
		// The way SoccerCanvas leaves a won match: the points stay in bonusScore.
		canvas.bonusScore = 11200;
		// With menu state 12 left behind, changeState(9) moves the menu to the name entry. It
		// takes bonusScore into the table and zeroes it.
		canvas.state = 2;
		canvas.menu.state = 12;
		canvas.menu.changeState(9);
		Game.waitFor("the name entry", () -> canvas.menu.state == 6);
		assertEquals("11200 ranks third", 2, Game.get(canvas.menu, "editIndex"));
		assertEquals(0, canvas.bonusScore);

		// Trace from "AAAAAA": 8 makes the first character B, 6 moves right, 8 and 8 make C. Then
		// 4 and 4 go back to the first character with no wrap, and 8 makes it C, giving "CCAAAA".
		Game.press(Canvas.KEY_NUM2);
		assertEquals("up from the first letter wraps to the last character", '+', MenuScreen.nameChars[0]);
		Game.press(Canvas.KEY_NUM8);
		assertEquals("down from the last character wraps to the first letter", 'A', MenuScreen.nameChars[0]);
		Game.press(Canvas.KEY_NUM8);
		Game.press(Canvas.KEY_NUM6);
		Game.press(Canvas.KEY_NUM8);
		Game.press(Canvas.KEY_NUM8);
		Game.press(Canvas.KEY_NUM4);
		Game.press(Canvas.KEY_NUM4);
		Game.press(Canvas.KEY_NUM8);
		assertEquals("CCAAAA", String.valueOf(MenuScreen.nameChars));
		Game.press(Canvas.KEY_NUM5);
		assertEquals(-1, Game.get(canvas.menu, "editIndex"));

		// A fresh table on the same "hs" store, with 10 rows, shows what fire saved. Row 1 keeps
		// texts[53], the old row 2 name texts[54] moves to row 3, and texts[60] now ends the
		// table.
		HighScoreTable saved = new HighScoreTable("hs", 10);
		saved.load();
		assertEquals("CCAAAA", saved.nameAt(2));
		assertEquals(11200, saved.scoreAt(2));
		assertEquals(canvas.menu.texts[53], saved.nameAt(1));
		assertEquals(canvas.menu.texts[54], saved.nameAt(3));
		assertEquals("the last row drops out", canvas.menu.texts[60], saved.nameAt(9));
		Game.press(-7);
		Game.waitForMenu(9);
	}

	@Test
	public void e_teamChoiceMovesTheCursorAndGoesBack()
	{
		Game.choose(0);
		Game.waitFor("the team choice", () -> canvas.menu.state == 242);
		// The team choice is a grid three wide and two high that stops at every edge. Left from 0
		// stays at 0, down adds 3, right from 5 stays at 5, and up from 5 gives 2.
		Game.press(Canvas.KEY_NUM4);
		assertEquals(0, canvas.menu.itemIndex);
		Game.press(Canvas.KEY_NUM6);
		Game.press(Canvas.KEY_NUM8);
		assertEquals(4, canvas.menu.itemIndex);
		Game.press(Canvas.KEY_NUM8);
		assertEquals("the grid has two rows", 4, canvas.menu.itemIndex);
		Game.press(Canvas.KEY_NUM6);
		Game.press(Canvas.KEY_NUM6);
		assertEquals(5, canvas.menu.itemIndex);
		Game.press(Canvas.KEY_NUM2);
		assertEquals(2, canvas.menu.itemIndex);
		Game.press(-7);
		Game.waitForMenu(9);
		assertNotEquals(1, canvas.state);
		assertFalse(canvas.menu.state == 242);
	}
}
