package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of play. The game loop is parked on an empty message screen, so the test steps each
 * half that the canvas builds itself, one frame at a time.
 */
public class ArenaTest
{
	/**
	 * Shared by every test here, since the emulator and its canvas are started once per JVM.
	 */
	private static SoccerCanvas canvas;

	private Arena arena;

	@BeforeClass
	public static void start()
	{
		Game.toMainMenu();
		canvas = Game.startMatch();
		// State 20 is the message screen, so only step() moves the arena and no frame runs between
		// the test's own steps.
		canvas.state = 20;
	}

	@Before
	public void newHalf()
	{
		// Each test starts from a fresh half, and the goal counts are cleared because the goal
		// tests check exact scores.
		Game.call(canvas, "createMatch", false);
		arena = canvas.match;
		canvas.homeGoals = 0;
		canvas.awayGoals = 0;
	}

	private void step(int frames)
	{
		for (int i = 0; i < frames; i++)
		{
			// Fire is never pressed here, so stepping alone never kicks the ball.
			arena.update(false, false, false, false, false, true);
		}
	}

	/** The ball rolls free from x, y (pixels) at vx, vy (8.8 a frame). */
	private void looseBall(int x, int y, int vx, int vy)
	{
		// With no active owner and activeIndex at -1 the ball belongs to nobody until someone
		// claims it.
		arena.ballOwner.isActive = false;
		arena.activeIndex = -1;
		// Positions are 8.8 fixed point: 270 pixels is stored as 270 << 8 = 69120.
		Game.set(arena, "ballX", x << 8);
		Game.set(arena, "ballY", y << 8);
		arena.ballVelX = vx;
		arena.ballVelY = vy;
	}

	private int ballX()
	{
		return (Integer) Game.get(arena, "ballX") >> 8;
	}

	private int ballY()
	{
		return (Integer) Game.get(arena, "ballY") >> 8;
	}

	@Test
	public void kickoffPutsBothTeamsInTheirHalvesAndTheBallInTheCentre()
	{
		assertEquals(7, arena.players.length);
		assertSame(arena.awayTeam, arena.players);
		for (int i = 0; i < 7; i++)
		{
			// The pitch is 720 pixels tall, so 360 << 8 is the halfway line; the player's team
			// starts above it.
			assertTrue(arena.awayTeam[i].isPlayer && arena.awayTeam[i].yTarget < 360 << 8);
			assertTrue(!arena.homeTeam[i].isPlayer && arena.homeTeam[i].yTarget > 360 << 8);
		}
		assertEquals(0, arena.awayTeam[0].soldierType);
		assertEquals(270, ballX());
		assertEquals(360, ballY());
		assertSame(arena.players[arena.controlledIndex], arena.ballOwner);
		assertTrue(arena.ballOwner.isActive);
		assertFalse(canvas.clockHeld);
	}

	@Test
	public void fireWithTheBallKicksItAndIsUsedUp()
	{
		Soldier carrier = arena.ballOwner;
		assertTrue(arena.update(false, false, false, false, false, true));
		assertFalse(arena.update(false, false, false, false, true, true));
		assertEquals(-1, arena.activeIndex);
		assertFalse(carrier.isActive);
		assertTrue("the ball leaves downfield", arena.ballVelY > 0);
		step(1);
		assertFalse("the kicker cannot take it straight back", carrier.isActive);
	}

	@Test
	public void theBallSlowsAndReboundsOffTheWallsButNotThroughTheGoalMouth()
	{
		// -2560 is 10 pixels a frame leftwards, so from x 4 the ball hits the wall on the first
		// step and must come back slower.
		looseBall(4, 300, -2560, 0);
		step(2);
		assertTrue(arena.ballVelX > 0 && arena.ballVelX < 2560);
		assertTrue(ballX() >= 0);

		// At x 100 the top wall is outside the goal mouth, so the ball rebounds, play stays in
		// phase 2 and nothing is scored.
		looseBall(100, 4, 0, -2560);
		step(2);
		assertTrue(arena.ballVelY > 0);
		assertEquals(2, arena.phase);
		assertEquals(0, canvas.awayGoals);

		// 40 is under a sixth of a pixel a frame, which friction must bring to 0 within 12 frames.
		looseBall(20, 300, 40, 0);
		step(12);
		assertEquals("a rolling ball comes to rest", 0, arena.ballVelX);
	}

	@Test
	public void aGoalCountsForTheRightSideAndPlayRestartsFromTheCentre()
	{
		// homeTeam[0] is moved to x 60, off the ball's line at x 300; from y 716 at 10 pixels a
		// frame the ball crosses 720 in one step.
		arena.homeTeam[0].xTarget = 60 << 8;
		looseBall(300, 716, 0, 2560);
		step(1);
		assertEquals(1, canvas.homeGoals);
		assertEquals(0, canvas.awayGoals);
		assertEquals(0, canvas.eventIndex);
		assertEquals(3, arena.phase);
		assertTrue(canvas.clockHeld);
		assertFalse(arena.inPlay);

		// Bounded at 100 frames, so a restart that never comes fails the assert below instead of
		// hanging.
		for (int i = 0; i < 100 && arena.phase != 2; i++)
		{
			step(1);
		}
		assertEquals(2, arena.phase);
		assertSame("the side that let the goal in kicks off", arena.homeTeam, arena.ballOwner.soldierArray);
		assertEquals(270, ballX());
		assertEquals(360, ballY());
		assertFalse(canvas.clockHeld);

		arena.awayTeam[0].xTarget = 480 << 8;
		looseBall(240, 4, 0, -2560);
		step(1);
		assertEquals(1, canvas.awayGoals);
	}

	/**
	 * A foul for side on a player whose feet are at x, y, as Soldier reports it: the marker stands
	 * 20 pixels right of the feet, measured from the arena's place in the pitch picture.
	 */
	private void foul(int side, int x, int y)
	{
		arena.pendingSide = side;
		// Undoes what Soldier adds, for example feet at 200, 400 give labelX 175 and labelY 352
		// less the marker's height.
		arena.labelX = x - 45 + 20;
		arena.labelY = y - 48 - arena.markerImage.getHeight();
		step(1);
	}

	@Test
	public void aFoulGivesTheBallToTheFouledSideAtTheSpotOrThePenaltySpot()
	{
		foul(1, 200, 400);
		assertEquals(1, canvas.eventIndex);
		assertEquals(1, arena.phase);
		assertTrue(canvas.clockHeld);
		assertEquals(200, ballX());
		assertEquals(400, ballY());
		// After 46 frames the free kick is taken and play returns to phase 2.
		step(46);
		assertEquals(2, arena.phase);
		assertEquals(0, arena.pendingSide);
		assertSame(arena.players[arena.controlledIndex], arena.ballOwner);
		assertTrue(arena.ballOwner.isActive);
		assertFalse(canvas.clockHeld);

		newHalf();
		foul(1, 250, 690);
		assertEquals("in the area the player's team attacks", 2, canvas.eventIndex);
		// The penalty spot: x 275 and 72 pixels above the bottom line, 720 - 72 = 648.
		assertEquals(275, ballX());
		assertEquals(720 - 72, ballY());

		newHalf();
		// The same spot for side 2 gives only a free kick.
		foul(2, 250, 690);
		assertEquals("a foul on the defending side's own area", 1, canvas.eventIndex);
		step(46);
		assertSame(arena.homeTeam, arena.ballOwner.soldierArray);
	}

	@Test
	public void claimingTheBallFollowsItsRules()
	{
		Soldier carrier = arena.ballOwner;
		Soldier opponent = arena.homeTeam[3];
		assertTrue(arena.claimBall(opponent));
		assertFalse(carrier.isActive);
		assertTrue(opponent.isActive);
		assertEquals(3, arena.activeIndex);

		Soldier mate = arena.players[2];
		assertTrue(arena.claimBall(mate));
		assertEquals("the keys go to the player's new carrier", 2, arena.controlledIndex);

		// Phase 1 is the stop after a foul.
		arena.phase = 1;
		assertFalse("nobody takes the ball while play is stopped", arena.claimBall(opponent));
	}

	@Test
	public void aSoldierThatGotUpTakesTheBallAndKicksIt()
	{
		Soldier s = arena.players[3];
		// Knocked down, then up again: the soldier keeps action 9 until it next moves.
		s.action = 9;
		assertTrue(arena.claimBall(s));
		s.setMode(10);
		step(1);
		assertFalse(arena.update(false, false, false, false, true, true));
		assertTrue("the ball leaves towards the goal it attacks", arena.ballVelY > 0);
	}

	@Test
	public void aTackleTakesTheBallOnlyWhenTheBallIsWithinReach()
	{
		// The player's sliding tackle on a ball at its feet, with the last opponent far away.
		Soldier slider = arena.players[arena.controlledIndex];
		looseBall(slider.xTarget >> 8, slider.yTarget >> 8, 0, 0);
		slider.setMode(11);
		step(1);
		assertTrue(slider.isActive);
		assertSame(slider, arena.ballOwner);

		// An opponent's kicking tackle beside the player's last soldier, with the ball far away.
		Soldier last = arena.players[6];
		Soldier kicker = arena.homeTeam[3];
		// No foul is called, which would stop play and stand everyone up again.
		Game.set(last, "foulChance", 0);
		looseBall(60, 650, 0, 0);
		kicker.xTarget = last.xTarget;
		kicker.yTarget = last.yTarget;
		kicker.setMode(5);
		// Set directly, since a tackle only counts while the kicker is mid-kick.
		Game.set(kicker, "isKicking", true);
		step(1);
		assertEquals(3, last.actionMode);
		assertFalse(kicker.isActive);
		assertEquals(-1, arena.activeIndex);
	}

	@Test
	public void keysGoToThePlayersSoldierNearestTheLooseBall()
	{
		// At 90, 290 the ball lies nearest players[3], which is put in run mode 10 and marked
		// ready.
		looseBall(90, 290, 0, 0);
		step(1);
		assertEquals(3, arena.controlledIndex);
		assertEquals(10, arena.players[3].actionMode);
		assertTrue(arena.players[3].isReady);
		assertFalse(arena.players[6].isReady);
	}

	@Test
	public void passTargetsAndTacklesActOnTheRightPlayers()
	{
		Soldier[] team = arena.players;
		Soldier back = team[1];
		// From the left back (135, 150): the midfielders below it, the forward further down.
		assertEquals(3, arena.findTarget(team, back, 2, 7, 5));
		assertEquals("the nearer of the right back and the centre midfielder", 4, arena.findTarget(team, back, 4, 3, 5));
		assertEquals(0, arena.findTarget(team, back, 6, 1, 4));
		assertEquals(-1, arena.findTarget(team, team[0], 6, 6, 6));

		Soldier carrier = arena.ballOwner;
		int x = carrier.xTarget;
		// Knocked from a point 30 pixels to its right, the carrier loses the ball and ends 10
		// pixels right of where it stood.
		arena.knockBack(carrier, x + (30 << 8), carrier.yTarget);
		assertFalse(carrier.isActive);
		assertEquals(-1, arena.activeIndex);
		assertEquals(x + (10 << 8), carrier.xTarget);
	}
}
