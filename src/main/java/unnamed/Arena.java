package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One half of a match: the two teams, the ball, the referee and the camera. Positions are 8.8
 * fixed point in the arena, as in Soldier. The player's team (built with isPlayer true) defends
 * the top goal and attacks downwards; the other team defends the bottom goal. The ball rebounds
 * off the arena's edges except through a goal mouth, which spans cameraMinX to cameraMaxX.
 */
public final class Arena
{
	/** One step along each of Soldier's eight directions, 256 long (181 for diagonals). */
	private static final int[] directionX = { -256, -181, -181, 256, 181, 181, 0, 0 };

	/**
	 * 181 is 256 divided by the square root of 2, so a diagonal step is as long as a straight one.
	 */
	private static final int[] directionY = { 0, -181, 181, 0, -181, 181, -256, 256 };

	/**
	 * Start spots of the team defending the top goal, in thousandths of the arena: the keeper, two
	 * defenders, three midfielders and the forward. The other team mirrors them.
	 */
	private static final int[] formationX = { 500, 250, 750, 167, 500, 833, 500 };

	/**
	 * These tables have seven entries, so teamSize may be at most 7. The last entry is the
	 * forward, whom kickoff gives the ball.
	 */
	private static final int[] formationY = { 33, 208, 208, 361, 319, 361, 444 };

	/** Shot speed in 8.8 units a frame; a pass is slower over a short way. */
	private static final int kickSpeed = 2560;

	public SoccerCanvas canvas;

	public int teamSize;

	public int arenaWidth;

	public int arenaHeight;

	public int screenWidth;

	public int screenHeight;

	/** The team built with isPlayer false. */
	public Soldier[] homeTeam;

	/** The team built with isPlayer true. */
	public Soldier[] awayTeam;

	/** The team under the keys. */
	public Soldier[] captain;

	/** The team under the keys, as the canvas reads it. */
	public Soldier[] players;

	/** The index in players of the soldier under the keys. */
	public int controlledIndex;

	/** Who holds or last touched the ball. */
	public Soldier ballOwner;

	/** The carrier's index in its team, -1 while nobody carries the ball. */
	public int activeIndex = -1;

	public int ballVelX;

	public int ballVelY;

	private int ballX;

	private int ballY;

	public boolean inPlay;

	/** 1 stopped for a foul, 2 open play, 3 stopped after a goal. */
	public int phase;

	public int frameCounter;

	/** The point the view follows: the carrier's lead point, or the loose ball. */
	public int cameraX;

	public int cameraY;

	public int cameraMinX;

	public int cameraMaxX;

	/** The screen's top left in the arena. */
	public int viewX;

	public int viewY;

	/** Frames that left, right, up and down have been held, 0 when released. */
	public int leftHold;

	public int rightHold;

	public int leftCooldown;

	public int rightCooldown;

	/** Fire is held. */
	public boolean passAllowed;

	public boolean hurry;

	/** How far beyond its usual place the ball runs ahead of the carrier's feet. */
	public int lungeX;

	/** The side given a foul: 1 the player's team, 2 the other; 0 for none. */
	public int pendingSide;

	/** Where the foul marker stands, in pixels from originX and topY. */
	public int labelX;

	public int labelY;

	public Image markerImage;

	/** The arena's top left in the pitch picture. */
	public int originX;

	public int topY;

	private boolean showMarkers;

	private boolean secondRound;

	/** Both teams, sorted back to front each time they are drawn. */
	private Soldier[] drawOrder;

	private Image ballImage;

	private Image refereeImage;

	private SpriteSheet ballAnim;

	private int refereeX;

	private int refereeY;

	/** Frames left before play restarts after a stop. */
	private int stopFrames;

	/** The team that takes the ball when play restarts. */
	private Soldier[] restartTeam;

	private boolean penalty;

	/** Frames in which the last kicker cannot take the ball back. */
	private int kickFrames;

	private boolean fireUsed;

	private Random random = new Random();

	/**
	 * borderX and borderY are the border around the arena in the pitch picture; goalLeft and
	 * goalRight bound the goal mouths. secondRound is handed on to every soldier, and showMarkers
	 * turns the rings under the soldiers on.
	 */
	public Arena(SoccerCanvas canvas, boolean secondRound, boolean showMarkers, int teamSize, int arenaWidth, int arenaHeight, int borderX, int borderY, int goalLeft, int goalRight, int screenWidth, int screenHeight, Image ballImage, Image playerSheet, Image opponentSheet, Image keeperSheet, Image playerAttackSheet, Image opponentAttackSheet, Image markerImage, Image refereeImage, SpriteSheet ballAnim)
	{
		this.canvas = canvas;
		this.secondRound = secondRound;
		this.showMarkers = showMarkers;
		this.teamSize = teamSize;
		this.arenaWidth = arenaWidth;
		this.arenaHeight = arenaHeight;
		// Shifting by 8 turns pixels into 8.8 units; the goal mouth bounds become 8.8 as well.
		this.originX = borderX << 8;
		this.topY = borderY << 8;
		this.cameraMinX = goalLeft << 8;
		this.cameraMaxX = goalRight << 8;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.ballImage = ballImage;
		this.markerImage = markerImage;
		this.refereeImage = refereeImage;
		this.ballAnim = ballAnim;

		awayTeam = buildTeam(true, playerSheet, keeperSheet, playerAttackSheet);
		homeTeam = buildTeam(false, opponentSheet, keeperSheet, opponentAttackSheet);
		captain = awayTeam;
		players = awayTeam;

		// Both teams must be in drawOrder before kickoff, because kickoff resets every soldier
		// through it.
		drawOrder = new Soldier[teamSize << 1];
		for (int i = 0; i < teamSize; i++)
		{
			drawOrder[i] = awayTeam[i];
			drawOrder[teamSize + i] = homeTeam[i];
		}

		// kickoff sets ballX and cameraX, so the referee and the view can only be placed after it.
		kickoff(awayTeam);
		refereeX = ballX + (64 << 8);
		refereeY = ballY;
		// screenWidth << 7 is half the screen in 8.8 units, so the view starts centred on the
		// camera point.
		viewX = cameraX - (screenWidth << 7);
		viewY = cameraY - (screenHeight << 7);
	}

	/**
	 * The keeper is type 0, the outfield players type 1.
	 */
	private Soldier[] buildTeam(boolean isPlayer, Image sheet, Image keeperSheet, Image attackSheet)
	{
		Soldier[] team = new Soldier[teamSize];
		for (int i = 0; i < teamSize; i++)
		{
			// Integer thousandths: in an arena 240 wide, 167 gives 240 * 167 / 1000 = 40 pixels.
			int x = arenaWidth * formationX[i] / 1000;
			int y = arenaHeight * formationY[i] / 1000;
			if (!isPlayer)
			{
				// Mirroring top to bottom puts the other team's keeper near the bottom goal.
				y = arenaHeight - y;
			}
			boolean keeper = i == 0;
			team[i] = new Soldier(this, team, x << 8, y << 8, keeper ? 384 : 512, null, 0, keeper ? 128 : 60, 30, 20, 15, 80, keeper ? 0 : 1, isPlayer, keeper ? keeperSheet : sheet, attackSheet, secondRound);
		}
		return team;
	}

	public final int nextRandom(int n)
	{
		return random.nextInt(n);
	}

	/**
	 * Everyone back on their start spots and the ball in the centre, at the feet of the kicking
	 * team's forward. Play and the clock start again.
	 */
	private void kickoff(Soldier[] team)
	{
		for (int i = 0; i < drawOrder.length; i++)
		{
			drawOrder[i].reset();
		}
		ballOwner = null;
		activeIndex = -1;
		ballVelX = 0;
		ballVelY = 0;
		pendingSide = 0;
		phase = 2;
		inPlay = true;

		// teamSize - 1 is the forward, who takes the kickoff.
		controlledIndex = teamSize - 1;
		players[controlledIndex].setMode(10);
		// arenaWidth << 7 is half the width in 8.8 units, the centre spot.
		ballX = arenaWidth << 7;
		ballY = arenaHeight << 7;
		takeRestart(team[teamSize - 1]);
		canvas.sound.play(1);
	}

	/**
	 * Puts s behind the ball, facing the other team's goal, gives it the ball and restarts the
	 * clock.
	 */
	private void takeRestart(Soldier s)
	{
		s.action = s.isPlayer ? 7 : 6;
		s.xTarget = ballX;
		// directionY is 256 for action 7 and -256 for action 6, so the soldier stands 8 pixels
		// behind the ball, which is where moveBall puts a carried ball with lungeX 0.
		s.yTarget = ballY - directionY[s.action] * 8;
		claimBall(s);
		// Only the team under the keys gets mode 10; the other team's taker gets mode 7.
		s.setMode(s.soldierArray == captain ? 10 : 7);
		cameraX = ballX;
		cameraY = ballY;
		canvas.resumeClock();
	}

	/**
	 * True when s takes the ball; the previous carrier lets it go. The last kicker cannot take it
	 * back at once, and nobody takes it while play is stopped.
	 */
	public final boolean claimBall(Soldier s)
	{
		// ballOwner stays the kicker after a kick, so this refuses the kicker for the 10 frames
		// kickFrames lasts.
		if (phase != 2 || (s == ballOwner && kickFrames > 0))
		{
			return false;
		}
		if (ballOwner != null && ballOwner != s)
		{
			letGo(ballOwner);
		}
		ballOwner = s;
		s.isActive = true;
		// A soldier that got up keeps action 8 or 9, which has no direction: with the ball it
		// faces the goal it attacks, as at a restart.
		if (s.action > 7)
		{
			s.action = s.isPlayer ? 7 : 6;
		}
		activeIndex = indexOf(s);
		ballVelX = 0;
		ballVelY = 0;
		// Taking the ball moves the keys to the new carrier on the player's team.
		if (s.soldierArray == captain && activeIndex != controlledIndex)
		{
			handKeysTo(activeIndex);
		}
		return true;
	}

	/**
	 * The keys pass to players[index]; the soldier that had them goes back to its own play.
	 */
	private void handKeysTo(int index)
	{
		Soldier controlled = players[controlledIndex];
		// Only a soldier still in mode 10 is sent back to mode 0; any other mode it is in stays.
		if (controlled.actionMode == 10)
		{
			controlled.setMode(0);
		}
		controlledIndex = index;
	}

	/**
	 * A carrier that no longer has the ball stops carrying; an AI carrier goes back to its place.
	 */
	private void letGo(Soldier s)
	{
		s.isActive = false;
		if (s.actionMode == 7)
		{
			s.setMode(0);
		}
	}

	private int indexOf(Soldier s)
	{
		for (int i = 0; i < teamSize; i++)
		{
			if (s.soldierArray[i] == s)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * The index of the teammate of s nearest to it that lies in direction d1, d2 or d3 from it,
	 * -1 if none does.
	 */
	public final int findTarget(Soldier[] team, Soldier s, int d1, int d2, int d3)
	{
		int best = -1;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < teamSize; i++)
		{
			Soldier mate = team[i];
			// Mode 3 soldiers are never chosen, as in markNearest.
			if (mate == s || mate.actionMode == 3)
			{
				continue;
			}
			// Directions and distances use the soldiers' targets; distanceSqTo gets whole pixels.
			int direction = Soldier.directionOf(mate.xTarget - s.xTarget, mate.yTarget - s.yTarget);
			int distance = s.distanceSqTo(mate.xTarget >> 8, mate.yTarget >> 8);
			if ((direction == d1 || direction == d2 || direction == d3) && distance < bestDistance)
			{
				best = i;
				bestDistance = distance;
			}
		}
		return best;
	}

	/**
	 * Pushes s a third of the way towards x, y; a carrier loses the ball.
	 */
	public final void knockBack(Soldier s, int x, int y)
	{
		if (s.isActive)
		{
			s.isActive = false;
			activeIndex = -1;
		}
		// Integer division rounds towards zero, so a gap under 3 units does not move s.
		s.xTarget += (x - s.xTarget) / 3;
		s.yTarget += (y - s.yTarget) / 3;
	}

	/**
	 * The carrier s releases the ball: it leaves along s's facing at shot speed, or towards the
	 * selected teammate fast enough to roll to it. The camera then follows the ball; kick plays
	 * the kick sound.
	 */
	public final void moveCamera(Soldier s, boolean kick)
	{
		// If several teammates are selected, the last one in the team wins.
		int target = -1;
		for (int i = 0; i < teamSize; i++)
		{
			if (s.soldierArray[i].isSelected)
			{
				target = i;
			}
		}
		if (target != -1)
		{
			// The shift binds after the subtraction, so dx and dy are whole pixels.
			int dx = s.soldierArray[target].xTarget - ballX >> 8;
			int dy = s.soldierArray[target].yTarget - ballY >> 8;
			// At least 1, so a teammate standing on the ball does not cause a division by zero.
			int distance = Math.max(1, (int) Math.sqrt(dx * dx + dy * dy));
			// The ball loses 1/32 of its speed a frame, so it rolls about 32 times its speed.
			int speed = Math.min(kickSpeed, (distance + 32) << 3);
			ballVelX = dx * speed / distance;
			ballVelY = dy * speed / distance;
		}
		else
		{
			// A straight shot moves 2560 units a frame and a diagonal one 181 * 2560 >> 8 = 1810
			// per axis.
			ballVelX = directionX[s.action] * kickSpeed >> 8;
			ballVelY = directionY[s.action] * kickSpeed >> 8;
		}
		if (s.actionMode == 10)
		{
			fireUsed = true;
		}
		letGo(s);
		// With no carrier the ball rolls freely in moveBall. ballOwner stays s so that claimBall
		// refuses s while kickFrames lasts.
		activeIndex = -1;
		ballOwner = s;
		kickFrames = 10;
		cameraX = ballX;
		cameraY = ballY;
		if (kick)
		{
			canvas.sound.play(4);
		}
	}

	/**
	 * One frame of play. The keys steer the soldier under them; hurry makes the player's team run.
	 * Returns false once the fire press has been used by a kick or a tackle.
	 */
	public final boolean update(boolean left, boolean right, boolean up, boolean down, boolean fire, boolean hurry)
	{
		frameCounter++;
		leftHold = left ? leftHold + 1 : 0;
		rightHold = right ? rightHold + 1 : 0;
		// leftCooldown and rightCooldown count the frames up and down are held.
		leftCooldown = up ? leftCooldown + 1 : 0;
		rightCooldown = down ? rightCooldown + 1 : 0;
		passAllowed = fire;
		this.hurry = hurry;
		// Cleared each frame, so the return value only reports a fire use in this frame.
		fireUsed = false;
		if (kickFrames > 0)
		{
			kickFrames--;
		}

		if (phase == 2)
		{
			chooseReady();
		}
		for (int i = 0; i < drawOrder.length; i++)
		{
			// Selections are cleared before the soldiers update, so moveCamera sees only those
			// made in this frame.
			drawOrder[i].isSelected = false;
		}
		// Read before the updates, so a slide that starts in this frame counts as using the fire
		// press.
		boolean sliding = players[controlledIndex].actionMode == 11;
		for (int i = 0; i < drawOrder.length; i++)
		{
			Actor actor = drawOrder[i];
			actor.update(ballX, ballY);
		}
		if (fire && !sliding && players[controlledIndex].actionMode == 11)
		{
			fireUsed = true;
		}
		// The walls keep everyone inside the arena.
		for (int i = 0; i < drawOrder.length; i++)
		{
			Soldier s = drawOrder[i];
			// The shift binds after the subtraction: soldiers keep 8 pixels from the sides and 4
			// from the ends.
			s.xTarget = Math.max(8 << 8, Math.min(s.xTarget, arenaWidth - 8 << 8));
			s.yTarget = Math.max(4 << 8, Math.min(s.yTarget, arenaHeight - 4 << 8));
		}

		moveBall();

		if (phase == 2 && pendingSide != 0)
		{
			callFoul();
		}
		else if (phase != 2 && --stopFrames < 0)
		{
			if (phase == 3)
			{
				kickoff(restartTeam);
			}
			else
			{
				restartFoul();
			}
		}

		// The referee trails 64 pixels right of the ball, held inside the arena, and 32 pixels
		// above it. He moves at most 384 units, 1.5 pixels, per axis a frame.
		refereeX = approach(refereeX, Math.max(0, Math.min(ballX + (64 << 8), arenaWidth << 8)), 384);
		refereeY = approach(refereeY, ballY - (32 << 8), 384);

		if (activeIndex == -1)
		{
			cameraX = ballX;
			cameraY = ballY;
		}
		// The view closes an eighth of the gap each frame: a gap of 800 units moves it 100.
		viewX += (cameraX - (screenWidth << 7) - viewX) >> 3;
		viewY += (cameraY - (screenHeight << 7) - viewY) >> 3;
		// The clamp lets the view show the border around the arena but no further.
		viewX = Math.max(-originX, Math.min(viewX, (arenaWidth - screenWidth << 8) + originX));
		viewY = Math.max(-topY, Math.min(viewY, (arenaHeight - screenHeight << 8) + topY));

		return !fireUsed;
	}

	private static int approach(int from, int to, int step)
	{
		return from + Math.max(-step, Math.min(to - from, step));
	}

	/**
	 * In each team the outfield soldier nearest the ball is ready to chase it. When the player's
	 * team does not have the ball, its nearest soldier takes the keys.
	 */
	private void chooseReady()
	{
		markNearest(homeTeam);
		int ours = markNearest(players);
		if (activeIndex != -1 && ballOwner.soldierArray == players)
		{
			return;
		}
		Soldier controlled = players[controlledIndex];
		boolean busy = controlled.actionMode == 3 || controlled.actionMode == 11;
		// The keys do not move while the controlled soldier is in mode 3 or 11. They also stay put
		// when the nearest soldier already has them in mode 10.
		if (ours != -1 && !busy && (ours != controlledIndex || controlled.actionMode != 10))
		{
			handKeysTo(ours);
			players[ours].setMode(10);
		}
	}

	private int markNearest(Soldier[] team)
	{
		int nearest = -1;
		int nearestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < teamSize; i++)
		{
			Soldier s = team[i];
			int distance = s.distanceSqTo(ballX >> 8, ballY >> 8);
			// The keeper (type 0) and soldiers in modes 3 and 4 are never ready. If no soldier
			// qualifies, -1 is returned and nobody is ready.
			if (s.soldierType != 0 && s.actionMode != 3 && s.actionMode != 4 && distance < nearestDistance)
			{
				nearest = i;
				nearestDistance = distance;
			}
		}
		for (int i = 0; i < teamSize; i++)
		{
			team[i].isReady = i == nearest;
		}
		return nearest;
	}

	/**
	 * The carried ball sits ahead of the carrier's feet; a loose ball rolls, slows and rebounds off
	 * the edges. Past an end inside the goal mouth it is a goal.
	 */
	private void moveBall()
	{
		if (activeIndex != -1)
		{
			// The ball sits 8 pixels plus lungeX ahead of the carrier's feet.
			int reach = (8 << 8) + lungeX;
			ballX = ballOwner.xTarget + (directionX[ballOwner.action] * reach >> 8);
			ballY = ballOwner.yTarget + (directionY[ballOwner.action] * reach >> 8);
		}
		else
		{
			ballX += ballVelX;
			ballY += ballVelY;
			// For a positive speed under 32 the shift gives 0, so the speed would never fall. The
			// cut-off below stops the ball instead.
			ballVelX -= ballVelX >> 5;
			ballVelY -= ballVelY >> 5;
			if (Math.abs(ballVelX) + Math.abs(ballVelY) < 32)
			{
				ballVelX = 0;
				ballVelY = 0;
			}
		}
		if (ballX < 0 || ballX > arenaWidth << 8)
		{
			// The ball is mirrored back inside: arenaWidth << 9 is twice the width in 8.8 units,
			// so a ball 3 units past the right edge ends 3 units inside it.
			ballX = ballX < 0 ? -ballX : (arenaWidth << 9) - ballX;
			ballVelX = -ballVelX;
		}
		// The ends only count in open play; a stopped ball is left where it is.
		if (phase == 2 && (ballY < 0 || ballY > arenaHeight << 8))
		{
			if (ballX >= cameraMinX && ballX <= cameraMaxX)
			{
				scoreGoal(ballY < 0);
			}
			else
			{
				ballY = ballY < 0 ? -ballY : (arenaHeight << 9) - ballY;
				ballVelY = -ballVelY;
			}
		}
	}

	/**
	 * The top goal is the player's own; the team that lets a goal in kicks off.
	 */
	private void scoreGoal(boolean topGoal)
	{
		if (topGoal)
		{
			canvas.awayGoals++;
		}
		else
		{
			canvas.homeGoals++;
		}
		canvas.showEvent((byte) 0);
		stopPlay(3, 60);
		restartTeam = topGoal ? awayTeam : homeTeam;
	}

	/**
	 * A whistle: everyone stops, the ball with them, and the clock is held for frames frames.
	 */
	private void stopPlay(int phase, int frames)
	{
		for (int i = 0; i < drawOrder.length; i++)
		{
			drawOrder[i].stop();
		}
		activeIndex = -1;
		ballVelX = 0;
		ballVelY = 0;
		inPlay = false;
		this.phase = phase;
		stopFrames = frames;
		canvas.clockHeld = true;
	}

	/**
	 * Soldier set pendingSide and placed the marker 20 pixels right of the fouled soldier's feet.
	 * The ball goes there, or to the penalty spot when the foul was inside the penalty area that
	 * the fouled side attacks: half the arena wide and a sixth of it deep.
	 */
	private void callFoul()
	{
		restartTeam = pendingSide == 1 ? awayTeam : homeTeam;
		// The marker stands 20 pixels right of the fouled soldier's feet with its bottom at them,
		// so this recovers the feet.
		int x = labelX - 20 + (originX >> 8);
		int y = labelY + markerImage.getHeight() + (topY >> 8);
		boolean attackingDown = pendingSide == 1;
		// For example, in an arena 240 by 600 the foul is a penalty when x is within 60 of 120 and
		// y is at least 500 (attacking down) or at most 100.
		penalty = Math.abs(x - (arenaWidth >> 1)) <= arenaWidth >> 2 && (attackingDown ? y >= arenaHeight - arenaHeight / 6 : y <= arenaHeight / 6);
		if (penalty)
		{
			// The centre of the goal mouth in pixels: the shift of 9 halves the sum and drops the
			// 8 fraction bits.
			x = cameraMinX + cameraMaxX >> 9;
			// The penalty spot lies 72 pixels from the goal line.
			y = attackingDown ? arenaHeight - 72 : 72;
		}
		canvas.showEvent((byte) (penalty ? 2 : 1));
		stopPlay(1, 45);
		ballX = x << 8;
		ballY = y << 8;
	}

	/**
	 * Everyone takes up their places around the ball, and the fouled side's soldier nearest the
	 * ball takes it; a penalty sends the defending keeper back to his line.
	 */
	private void restartFoul()
	{
		cameraX = ballX;
		cameraY = ballY;
		for (int i = 0; i < drawOrder.length; i++)
		{
			drawOrder[i].recalcTargets();
		}
		if (penalty)
		{
			(restartTeam == homeTeam ? awayTeam : homeTeam)[0].reset();
		}
		phase = 2;
		inPlay = true;
		pendingSide = 0;
		takeRestart(restartTeam[markNearest(restartTeam)]);
	}

	/**
	 * The foul marker on the ground, then the soldiers, the referee and the ball from back to
	 * front.
	 */
	public final void draw(Graphics g)
	{
		int offsetX = -(viewX >> 8);
		int offsetY = -(viewY >> 8);
		g.setClip(0, 0, screenWidth, screenHeight);
		if (phase == 1)
		{
			g.drawImage(markerImage, labelX + (originX >> 8) + offsetX, labelY + (topY >> 8) + offsetY, Graphics.LEFT | Graphics.TOP);
		}

		// This is an insertion sort by feet y. The order changes little between frames, so each
		// pass is close to linear.
		for (int i = 1; i < drawOrder.length; i++)
		{
			Soldier s = drawOrder[i];
			int j = i;
			for (; j > 0 && drawOrder[j - 1].yTarget > s.yTarget; j--)
			{
				drawOrder[j] = drawOrder[j - 1];
			}
			drawOrder[j] = s;
		}

		boolean refereeDrawn = false;
		boolean ballDrawn = false;
		// The loop runs one step past the soldiers, with y at Integer.MAX_VALUE, so that a referee
		// or ball in front of everyone is still drawn.
		for (int i = 0; i <= drawOrder.length; i++)
		{
			int y = i < drawOrder.length ? drawOrder[i].yTarget : Integer.MAX_VALUE;
			// On equal y the referee and the ball are drawn before the soldier, so they appear
			// behind it.
			if (!refereeDrawn && refereeY <= y)
			{
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(refereeImage, (refereeX >> 8) - 12 + offsetX, (refereeY >> 8) - 40 + offsetY, Graphics.LEFT | Graphics.TOP);
				refereeDrawn = true;
			}
			if (!ballDrawn && ballY <= y)
			{
				drawBall(g, (ballX >> 8) - 4 + offsetX, (ballY >> 8) - 8 + offsetY);
				ballDrawn = true;
			}
			if (i < drawOrder.length)
			{
				drawOrder[i].draw(g, offsetX, offsetY, showMarkers, secondRound);
			}
		}
	}

	/**
	 * A rolling or carried ball spins; a still one is drawn plain.
	 */
	private void drawBall(Graphics g, int x, int y)
	{
		g.setClip(0, 0, screenWidth, screenHeight);
		if (activeIndex != -1 || ballVelX != 0 || ballVelY != 0)
		{
			// The sheet is given a time of 40 per frame.
			ballAnim.draw(g, 0, frameCounter * 40L, x, y, true);
		}
		else
		{
			g.drawImage(ballImage, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}
}
