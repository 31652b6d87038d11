package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Matches played through the keys, in one run of the program. The clock is moved on by hand so
 * that no test waits out the match minutes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest
{
	/**
	 * The tests run in name order and each picks up the match where the last one left it.
	 */
	private static SoccerCanvas canvas;

	@BeforeClass
	public static void start()
	{
		canvas = Game.toMainMenu();
	}

	/**
	 * At 44:59 or 89:59 the clock reaches half or full time within about a second.
	 */
	private static void setClock(int minutes, int seconds)
	{
		Game.set(canvas, "seconds", seconds);
		Game.set(canvas, "minutes", minutes);
	}

	@Test
	public void a_theBannerWaitsThreeSecondsThenFireKicksOff()
	{
		Game.startMatch();
		assertTrue((Boolean) Game.get(canvas, "introShowing"));
		assertEquals(7, canvas.match.homeTeam.length);
		kickOff();
		// The kick may come only after the banner's 3 seconds.
		assertTrue(System.currentTimeMillis() - (Long) Game.get(canvas, "resumeTime") >= 3000);
		// Either the ball moves or the other side already holds it.
		assertTrue(canvas.match.ballVelX != 0 || canvas.match.ballVelY != 0 || canvas.match.ballOwner.soldierArray != canvas.match.players);
	}

	/**
	 * Holds fire until the banner closes. The forward that kicks off has the ball, so the held
	 * fire kicks it and is used up.
	 */
	private static void kickOff()
	{
		int fire = canvas.getKeyCode(Canvas.FIRE);
		canvas.keyPressed(fire);
		Game.waitFor("the end of the banner", () -> !(Boolean) Game.get(canvas, "introShowing"));
		// fireHeld clears once the kick uses the press, and only then is the key released.
		Game.waitFor("the kick", () -> !(Boolean) Game.get(canvas, "fireHeld"));
		canvas.keyReleased(fire);
	}

	@Test
	public void ab_theBackIconShowsDuringPlay()
	{
		Image screen = Image.createImage(240, 320);
		boolean[] painted = new boolean[1];
		// Run beside the game's own paints, never at the same time.
		Display.getDisplay(Game.midlet).callSerially(() -> {
			canvas.paint(screen.getGraphics());
			painted[0] = true;
		});
		Game.waitFor("a paint", () -> painted[0]);
		int[] pixels = new int[2];
		// Compares the screen pixel at 214, 314 with pixel 1, 1 of bImage.
		screen.getRGB(pixels, 0, 1, 214, 314, 1, 1);
		canvas.menu.bImage.getRGB(pixels, 1, 1, 1, 1, 1, 1);
		assertEquals(pixels[1], pixels[0]);
	}

	/** Holds key until the soldier under the keys has moved dx, dy pixels, whichever it is. */
	private static void holdUntilMoved(int key, int dx, int dy)
	{
		// start[0] holds controlledIndex + 1, so 0 means no start point is recorded yet.
		int[] start = new int[3];
		canvas.keyPressed(key);
		Game.waitFor("a move of " + dx + ", " + dy, () -> {
			Arena match = canvas.match;
			Soldier s = match.players[match.controlledIndex];
			// The start point is taken again when the keys move to another soldier or it is not
			// running in mode 10.
			if (start[0] != match.controlledIndex + 1 || s.actionMode != 10)
			{
				start[0] = match.controlledIndex + 1;
				start[1] = s.xTarget >> 8;
				start[2] = s.yTarget >> 8;
				return false;
			}
			int mx = (s.xTarget >> 8) - start[1];
			int my = (s.yTarget >> 8) - start[2];
			// The idle axis may drift under 4 pixels; mx * dx >= dx * dx asks for at least |dx| in
			// dx's direction, for example dx -20 and mx -25 give 500 >= 400.
			return (dx == 0 ? Math.abs(mx) < 4 : mx * dx >= dx * dx) && (dy == 0 ? Math.abs(my) < 4 : my * dy >= dy * dy);
		});
		canvas.keyReleased(key);
	}

	@Test
	public void b_theKeysMoveThePlayerInEightDirectionsAndTheViewFollows()
	{
		holdUntilMoved(canvas.getKeyCode(Canvas.RIGHT), 30, 0);
		// The view centres on the camera point, the ball or its carrier's lead, within the border.
		Game.waitFor("the view", () -> {
			Arena match = canvas.match;
			// The view's left edge is kept between -45 and 345 pixels, that is 540 - 240 + 45,
			// with 40 pixels allowed for the view still catching up.
			int x = Math.max(-45 << 8, Math.min(match.cameraX - (120 << 8), (540 - 240 + 45) << 8));
			int y = Math.max(-48 << 8, Math.min(match.cameraY - (160 << 8), (720 - 320 + 48) << 8));
			return Math.abs(match.viewX - x) < 40 << 8 && Math.abs(match.viewY - y) < 40 << 8;
		});
		holdUntilMoved(Canvas.KEY_NUM1, -20, -20);
		holdUntilMoved(canvas.getKeyCode(Canvas.DOWN), 0, 20);
		holdUntilMoved(Canvas.KEY_NUM9, 20, 20);
		Soldier s = canvas.match.players[canvas.match.controlledIndex];
		assertTrue("the red ring is under the soldier on the keys", s.isReady);
	}

	@Test
	public void c_fireNearAnOpponentCarrierTackles()
	{
		int fire = canvas.getKeyCode(Canvas.FIRE);
		Game.waitFor("a slide tackle", () -> {
			Arena match = canvas.match;
			Soldier s = match.players[match.controlledIndex];
			if (s.actionMode == 11)
			{
				return true;
			}
			Soldier owner = match.ballOwner;
			if (match.activeIndex != -1 && owner != null && owner.soldierArray == match.homeTeam)
			{
				// Near enough to slide in, too far to take the ball by running into it.
				s.xTarget = (Integer) Game.get(match, "ballX") + (25 << 8);
				s.yTarget = (Integer) Game.get(match, "ballY");
				// Fire is read once a frame; a kick with the ball uses it up.
				if (!(Boolean) Game.get(canvas, "fireHeld"))
				{
					canvas.keyPressed(fire);
				}
			}
			return false;
		});
		canvas.keyReleased(fire);
	}

	@Test
	public void d_backPausesAndNoResumesPlay()
	{
		// -7 is the key code the canvas takes as back, opening the pause dialog in menu state 8.
		Game.press(-7);
		assertEquals(2, canvas.state);
		assertEquals(8, canvas.menu.state);
		// The dialog keeps its answer, yes or no, in yesChosen.
		boolean yes = (Boolean) Game.get(canvas.menu, "yesChosen");
		// Left flips the answer; the right press that may follow makes the dialog always end on
		// no.
		Game.press(canvas.getKeyCode(Canvas.LEFT));
		assertEquals(!yes, Game.get(canvas.menu, "yesChosen"));
		if (!yes)
		{
			Game.press(canvas.getKeyCode(Canvas.RIGHT));
		}
		Arena match = canvas.match;
		Game.press(canvas.getKeyCode(Canvas.FIRE));
		assertEquals(1, canvas.state);
		assertFalse(canvas.clockHeld);
		assertTrue(match == canvas.match);
	}

	@Test
	public void e_halfTimeThenASecondHalfThenAWinGoesToTheNameEntry()
	{
		setClock(44, 59);
		Game.waitFor("half time", () -> canvas.state == 20 && (Integer) Game.get(canvas, "phase") == 10);
		assertTrue(canvas.clockHeld);
		Arena firstHalf = canvas.match;
		// A 12 to 0 win, worth 3000 + 12 * 500 = 9000 bonus points.
		canvas.homeGoals = 12;
		canvas.awayGoals = 0;
		Game.press(canvas.getKeyCode(Canvas.FIRE));
		assertEquals(1, canvas.state);
		assertNotSame(firstHalf, canvas.match);
		assertFalse("the clock runs again", canvas.clockHeld);
		assertEquals(12, canvas.homeGoals);

		setClock(89, 59);
		Game.waitFor("full time", () -> canvas.state == 20 && (Integer) Game.get(canvas, "phase") == 6);
		assertEquals(3000 + 12 * 500, canvas.bonusScore);
		String[] lines = (String[]) Game.get(canvas.messageFont, "lines");
		assertEquals("the total on a line of its own", canvas.menu.texts[19] + " 9000", lines[lines.length - 1]);
		Game.press(canvas.getKeyCode(Canvas.FIRE));
		Game.waitFor("the name entry", () -> canvas.menu.state == 6);
		// Row 9 is the last of the ten rows.
		assertEquals("9000 ranks last", 9, Game.get(canvas.menu, "editIndex"));
		Game.press(-7);
		Game.waitForMenu(9);
	}

	@Test
	public void f_aLossShowsItsMessageAndReturnsToTheMenu()
	{
		Game.startMatch();
		kickOff();
		// Behind 0 to 1 at full time, the match ends in loss phase 9.
		canvas.awayGoals = 1;
		setClock(89, 59);
		Game.waitFor("full time", () -> canvas.state == 20 && (Integer) Game.get(canvas, "phase") == 9);
		Game.press(canvas.getKeyCode(Canvas.FIRE));
		Game.waitForMenu(9);
		assertEquals(0, canvas.bonusScore);
		assertNull(canvas.match);
	}

	@Test
	public void g_yesInThePauseDialogLeavesTheMatch()
	{
		Game.startMatch();
		Game.press(-7);
		// Unlike d_, this ends on yes, which leaves the match.
		Game.press(canvas.getKeyCode(Canvas.LEFT));
		if (!(Boolean) Game.get(canvas.menu, "yesChosen"))
		{
			Game.press(canvas.getKeyCode(Canvas.RIGHT));
		}
		Game.press(canvas.getKeyCode(Canvas.FIRE));
		Game.waitForMenu(9);
		assertNull(canvas.match);
	}
}
