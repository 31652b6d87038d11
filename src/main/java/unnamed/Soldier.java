/*
 * Simulates one team member: each update rebuilds a formation anchor (xPos, yPos) from the start
 * position, random jitter and the ball position, then runs a state machine keyed by actionMode
 * that waits, chases, walks home, tackles, dives, carries the ball or lies down, and moves the
 * live position (xTarget, yTarget) through move(). All positions are 8.8 fixed point, so 256 units
 * make one pixel. The soldier works on shared Arena state: it claims the ball with claimBall,
 * marks pass targets from findTarget, knocks team members down with knockBack, and while isActive
 * writes arena.cameraX, cameraY and lungeX. Mode changes go through setMode, which clears the
 * per-mode counters and sets each mode's starting frame; writing actionMode directly would skip
 * that. draw then picks one sprite-sheet cell from action and animationFrame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Soldier implements Actor
{
    /**
     * Taken from arena.canvas at construction; draw reads its marker images and mode 7 clears its
     * isBallOwner flag.
     */
    public SoccerCanvas canvas;

    /**
     * Shared match state: random numbers, arena size, ball owner and velocity, camera point, and
     * the helpers claimBall, findTarget and knockBack.
     */
    private Arena arena;
    
    /**
     * Main sheet, read in cells 25 px apart and 40 px tall, one row per action value.
     */
    private Image spriteImage;

    /**
     * Sheet for animation frames 10 and 11, read in 45 by 37 px cells.
     */
    private Image attackSpriteImage;

    /**
     * Facing and sprite row: 0 to 7 are the eight directions of directionOf and move, while 8 and
     * 9 are extra rows that move ignores.
     */
    public int action;

    /**
     * Sprite column: 0 to 2 cycle while walking, 3 and 4 are wider cells, and 10 and 11 select the
     * first two columns of attackSpriteImage.
     */
    public int animationFrame;

    /**
     * Frames since the last setMode, raised once per update; modes 0 to 2 also zero it on their
     * decision frames to act every second frame.
     */
    private int counter;

    public boolean drawFlip;

    public int goalsScored;

    /**
     * Used twice: as a chance out of 255 in setMode(4), and as a side margin in pixels when mode 7
     * releases the ball.
     */
    private int attackInterval;

    /**
     * Chance out of 255, then out of 143 on a second roll, that a ball carrier in mode 7
     * re-decides its facing or releases.
     */
    private int passChance;

    /**
     * Number of counted frames near the ball before a tackle or claim is tried; type 0 skips this
     * wait when claiming.
     */
    private int tackleDelay;

    /**
     * Cleared by setMode; it can rise by two in one frame when both the tackle and the claim tests
     * pass, and by nine in mode 1 against a standing mode-10 owner.
     */
    private int tackleCounter;

    /**
     * Chance out of 255 that going down in setMode(3) calls a foul.
     */
    private int foulChance;

    /**
     * State of update's switch: 0 wait, 1 chase, 2 walk to anchor, 3 down, 4 dive, 5 lunge, 7
     * carry the ball, 10 move by the arena hold and cooldown fields, 11 lunge from mode 10; 12 is
     * set by setMode but has no update case.
     */
    public int actionMode;
    
    /**
     * Frames left before a new jitter offset is drawn; used only for types other than 0.
     */
    private int jitterCounter;
    
    /**
     * Random offset of roughly 25 px each way, in 8.8, added to the rebuilt anchor.
     */
    private int jitterX;
    
    private int jitterY;
    
    /**
     * Widens the k1 roll in mode 7, and is added twice near the soldier's end edge, which makes a
     * release more likely there.
     */
    private int randomCounter;
    
    /**
     * The array of this soldier's side; compared by reference with arena.captain and with the ball
     * owner's array to tell sides apart, and indexed by findTarget's result.
     */
    public Soldier[] soldierArray;
    
    /**
     * Anchor x in 8.8, rebuilt from startXPos every update; the drawn and moved position is
     * xTarget.
     */
    public int xPos;
    
    public int yPos;
    
    public int startYPos;
    
    public int startXPos;
    
    /**
     * Countdown in move() to the next random redraw of stepLength.
     */
    private int aiCounter;
    
    /**
     * Live x in 8.8: moved by move() and by mode 4, drawn by draw, and measured against the ball
     * and team members.
     */
    public int xTarget;
    
    public int yTarget;
    
    /**
     * The chase box: offsets in 8.8 from the start position, compared with the anchor-to-ball
     * offset; set once by the constructor.
     */
    private int minXLimit;
    
    private int maxXLimit;
    
    private int maxYLimit;
    
    private int minYLimit;
    
    // minXRange and maxXRange are only read; they keep their default of 0.
    private int minXRange;
    
    private int maxXRange;
    
    /**
     * The y range in which a waiting soldier in mode 0 stays put instead of walking home.
     */
    private int minYRange;
    
    private int maxYRange;
    
    /**
     * Base step per move in 8.8.
     */
    private int speed;
    
    /**
     * Current step, redrawn now and then as speed plus up to a quarter more.
     */
    private int stepLength;
    
    /**
     * Type 0 gets a narrow clamped area, a wider claim reach, no jitter or anchor shift, the dive
     * check and its own carrying timing; every other value behaves alike.
     */
    public int soldierType;
    
    /**
     * Decides in mode 5 whether nearby team members are knocked down.
     */
    private boolean isKicking;
    
    /**
     * Side flag: isPlayer soldiers keep their type 0 near the top edge, the others near the
     * bottom, and most side-specific tests mirror on it.
     */
    public boolean isPlayer;
    
    /**
     * Needed, except by type 0, before modes 0 and 2 switch to chasing; draw also uses it for the
     * ready marker.
     */
    public boolean isReady;
    
    /**
     * Set when findTarget picks this soldier as a pass target; draw shows the target marker for it
     * on the isPlayer side.
     */
    public boolean isSelected;
    
    /**
     * While true, this soldier writes the arena camera point and lungeX, marks pass targets in
     * mode 10, and has its swing restarted by move's clamps.
     */
    public boolean isActive;

    /**
     * Swing phase from 0 to 12 that drives lungeX and the camera push.
     */
    private int swingCounter;

    private boolean isSwingDecreasing;

    /**
     * Frames counted while active in mode 7, cleared by setMode.
     */
    private int holdCounter;

    /**
     * Read by mode 10 to shorten the walk-frame delay; move() sets it for the captain's side in a
     * hurry.
     */
    private boolean isSprinting;
    
    /**
     * The box limits are offsets from the start position, in 8.8 units. Type 0 gets a narrow
     * middle band in x and a band near its own end in y. Other types get one of three y bands,
     * picked by which third of the height they start in.
     */
    public Soldier(Arena arena, Soldier[] soldierArray, int startXPos, int startYPos, int speed, String unused, int goalsScored, int attackInterval, int passChance, int randomCounter, int tackleDelay, int foulChance, int soldierType, boolean isPlayer, Image spriteImage, Image attackSpriteImage, boolean unusedFlag)
    {
        this.canvas = arena.canvas;
        this.arena = arena;
        this.soldierArray = soldierArray;
        this.goalsScored = goalsScored;
        this.attackInterval = attackInterval;
        this.passChance = passChance;
        this.randomCounter = randomCounter;
        this.tackleDelay = tackleDelay;
        this.foulChance = foulChance;
        this.spriteImage = spriteImage;
        this.attackSpriteImage = attackSpriteImage;
        this.soldierType = soldierType;
        this.isPlayer = isPlayer;
        this.startXPos = startXPos;
        this.startYPos = startYPos;
        this.xPos = startXPos;
        this.yPos = startYPos;
        this.jitterCounter = 0;
        this.jitterX = 0;
        this.jitterY = 0;
        this.speed = speed;
        // The random part staggers the frame at which each soldier first redraws its step length
        // in move().
        this.aiCounter = 50 + this.arena.nextRandom(50);
        this.stepLength = this.speed;
        this.xTarget = this.xPos;
        this.yTarget = this.yPos;
        // By default the x box spans the whole width: with width 240 px and a start x of 60 px the
        // offsets run from -60 px to +180 px, in 8.8.
        this.minXLimit = -this.xTarget;
        this.maxXLimit = (this.arena.arenaWidth << 8) - this.xTarget;
        if(this.soldierType == 0)
        {
            // Type 0 is boxed to the middle 30 to 70 percent of the width, and to the tenth of the
            // height at whichever half it starts in.
            this.minXLimit = (3 * this.arena.arenaWidth / 10 << 8) - this.xTarget;
            this.maxXLimit = (7 * this.arena.arenaWidth / 10 << 8) - this.xTarget;
            if(this.yTarget < this.arena.arenaHeight / 2 << 8)
            {
                this.minYLimit = -this.yTarget;
                this.maxYLimit = (1 * this.arena.arenaHeight / 10 << 8) - this.yTarget;
            } else
            {
                this.minYLimit = (9 * this.arena.arenaHeight / 10 << 8) - this.yTarget;
                this.maxYLimit = (this.arena.arenaHeight << 8) - this.yTarget;
            }
            this.minYRange = this.minYLimit;
            this.maxYRange = this.maxYLimit;
        } else
        {
            // Example with height 320 px: a start y of 100 px is below 106 px, the first third, so
            // the box runs from 0 to 128 px, giving offsets -25600 and 7168.
            if(this.yTarget < this.arena.arenaHeight / 3 << 8)
            {
                this.minYLimit = -this.yTarget;
                this.maxYLimit = (4 * this.arena.arenaHeight / 10 << 8) - this.yTarget;
            } else
            if(this.yTarget < 2 * this.arena.arenaHeight / 3 << 8)
            {
                this.minYLimit = (2 * this.arena.arenaHeight / 10 << 8) - this.yTarget;
                this.maxYLimit = (8 * this.arena.arenaHeight / 10 << 8) - this.yTarget;
            } else
            {
                this.minYLimit = (5 * this.arena.arenaHeight / 10 << 8) - this.yTarget;
                this.maxYLimit = (this.arena.arenaHeight << 8) - this.yTarget;
            }
            // For other types the stay-put y range of mode 0 is twice the chase box.
            this.minYRange = this.minYLimit << 1;
            this.maxYRange = this.maxYLimit << 1;
        }
        // reset also sets action and mode 0, so a new soldier starts waiting at its start
        // position.
        reset();
    }
    
    public final void stop()
    {
        // Unlike reset, position, action and isReady are kept; only control is dropped and the
        // mode cleared.
        this.isActive = false;
        setMode(0);
    }
    
    public final void reset()
    {
        this.isActive = false;
        this.isReady = false;
        // Action 6 faces up and 7 faces down in the numbering of directionOf.
        this.action = this.isPlayer ? 6 : 7;
        this.animationFrame = 0;
        this.xPos = this.startXPos;
        this.yPos = this.startYPos;
        this.jitterX = 0;
        this.jitterY = 0;
        // The live position is snapped to the start as well, so nothing walks back after a reset.
        this.xTarget = this.xPos;
        this.yTarget = this.yPos;
        setMode(0);
    }
    
    public final void recalcTargets()
    {
        // Type 0 keeps its current anchor and live position.
        if(this.soldierType != 0)
        {
            this.xPos = this.startXPos;
            this.yPos = this.startYPos;
            // k runs from -128 to 128 as cameraY goes from the top to the bottom edge. Example
            // with height 320 px and cameraY at 80 px: k is (40960 / 320 - 256) >> 1 = -64, so
            // yPos drops by startYPos / 8, from 100 px to 87.5 px.
            int k = (this.arena.cameraY << 1) / this.arena.arenaHeight;
            k -= 256;
            k >>= 1;
            if(k < 0)
            {
                this.yPos += k * this.startYPos >> 9;
                // 4096 is 16 px, the same margin kept from the far edge in the other branch.
                if(this.yPos < 4096)
                    this.yPos = 4096;
            } else
            {
                // Here the gap to the far edge shrinks by k/512 of itself, at most a quarter.
                int l = (this.arena.arenaHeight << 8) - this.startYPos;
                l -= k * l >> 9;
                this.yPos = (this.arena.arenaHeight << 8) - l;
                if(this.yPos > (this.arena.arenaHeight - 16 << 8))
                    this.yPos = this.arena.arenaHeight - 16 << 8;
            }
            k = (this.arena.cameraX << 1) / this.arena.arenaWidth;
            k -= 256;
            k >>= 1;
            if(k < 0)
            {
                this.xPos += k * this.startXPos >> 9;
                if(this.xPos < 4096)
                    this.xPos = 4096;
            } else
            {
                int i1 = (this.arena.arenaWidth << 8) - this.startXPos;
                i1 -= k * i1 >> 9;
                this.xPos = (this.arena.arenaWidth << 8) - i1;
                if(this.xPos > (this.arena.arenaWidth - 16 << 8))
                    this.xPos = this.arena.arenaWidth - 16 << 8;
            }
            // The live position is scattered by about 25 px on each axis around the new anchor.
            this.xTarget = this.xPos + ((25 - this.arena.nextRandom(50) << 8));
            this.yTarget = this.yPos + ((25 - this.arena.nextRandom(50) << 8));
        }
    }
    
    public final void setMode(int mode)
    {
        // Every mode change clears these; callers that need another counter start set it after the
        // call, as mode 0 does when it enters mode 1.
        actionMode = mode;
        animationFrame = 0;
        counter = 0;
        tackleCounter = 0;
        isSprinting = false;
        holdCounter = 0;
        switch(actionMode)
        {
        default:
            break;

        case 0:
            break;

        case 11:
            animationFrame = 4;
            break;

        case 1:
            break;

        // update has no case for mode 12, so the soldier stays still in row 9 until another
        // setMode.
        case 12:
            action = 9;
            animationFrame = 0;
            break;

        // Modes 10 and 7 restart the swing that drives lungeX and the camera push.
        case 10:
            swingCounter = 0;
            isSwingDecreasing = false;
            break;

        case 7:
            swingCounter = 0;
            isSwingDecreasing = false;
            break;

        // Mode 4 slides sideways: animationFrame 10 slides right and 11 slides left in update. One
        // roll against attackInterval decides whether the slide follows the ball's x direction; if
        // the ball's x speed is under 200 in size, mode 0 is set instead. The roll is drawn before
        // the speed test, so it always uses up one random number.
        case 4:
            action = 0;
            if(arena.ballVelX < 0)
            {
                if(attackInterval > arena.nextRandom(255))
                {
                    if(arena.ballVelX > -200)
                    {
                        setMode(0);
                        return;
                    } else
                    {
                        animationFrame = 11;
                        return;
                    }
                }
                if(arena.ballVelX > -200)
                {
                    setMode(0);
                    return;
                } else
                {
                    animationFrame = 10;
                    return;
                }
            }
            if(attackInterval > arena.nextRandom(255))
            {
                if(arena.ballVelX < 200)
                {
                    setMode(0);
                    return;
                } else
                {
                    animationFrame = 10;
                    return;
                }
            }
            if(arena.ballVelX < 200)
            {
                setMode(0);
                return;
            } else
            {
                animationFrame = 11;
                return;
            }

        case 5:
            animationFrame = 4;
            // About 96 in 255 lunges also knock down nearby team members in update.
            isKicking = arena.nextRandom(255) < 96;
            break;

        case 3:
            action = 9;
            animationFrame = 0;
            // Going down ends this soldier's control, and clearing arena.activeIndex to -1 turns
            // off the tackle tests and knockBack calls in update.
            if(isActive)
            {
                isActive = false;
                arena.activeIndex = -1;
            }
            // A foul is called with probability foulChance/255. The pending side goes to the other
            // team, and a marker is placed beside the fouled player. The marker is clamped to
            // 10..width-30 in x and 30..height-10 in y so it stays inside the arena.
            if(arena.nextRandom(255) < foulChance)
            {
                arena.pendingSide = isPlayer ? 1 : 2;
                // The marker sits its own height above the fouled soldier and 20 px to its right,
                // relative to arena.topY and arena.originX.
                int markerY = (yTarget - arena.topY >> 8) - arena.markerImage.getHeight();
                if(markerY < 30)
                    markerY = 30;
                if(markerY > arena.arenaHeight - 10)
                    markerY = arena.arenaHeight - 10;
                arena.labelY = markerY;
                int markerX = (xTarget - arena.originX >> 8) + 20;
                if(markerX < 10)
                    markerX = 10;
                if(markerX > arena.arenaWidth - 30)
                    markerX = arena.arenaWidth - 30;
                arena.labelX = markerX;
            }
            break;
        }
    }
    
    /**
     * Per-frame step. ballX and ballY are the ball position in 8.8 units. The anchorToBall offsets
     * are measured from the anchor before it is rebuilt, and the toBall offsets are measured from
     * the live position.
     */
    public final void update(int ballX, int ballY)
    {
        // Set by modes 7 and 10; acted on at the end only when isActive.
        boolean releaseBall = false;
        // Both pairs are read before the anchor is rebuilt below, so the anchor offsets use last
        // frame's anchor.
        int anchorToBallX = ballX - xPos;
        int anchorToBallY = ballY - yPos;
        int toBallX = ballX - xTarget;
        int toBallY = ballY - yTarget;
        // The anchor is rebuilt from scratch each frame; type 0 keeps its start position as
        // anchor.
        xPos = startXPos;
        yPos = startYPos;
        if(soldierType != 0)
        {
            // When the countdown passes zero, a new jitter is drawn and the countdown restarts at
            // 10 plus nextRandom(50).
            jitterCounter--;
            if(jitterCounter < 0)
            {
                jitterCounter = 10 + arena.nextRandom(50);
                jitterX = 25 - arena.nextRandom(50) << 8;
                jitterY = 25 - arena.nextRandom(50) << 8;
            }
            xPos += jitterX;
            yPos += jitterY;
            // The same shift as recalcTargets, but driven by the ball and scaled by 3/2, so k
            // spans -384 to 384 and the anchor moves up to three quarters of the way. Example: a
            // ball at the top edge gives k = -384 and yPos loses 3/4 of startYPos, clamped at 16
            // px.
            int k = (ballY << 1) / arena.arenaHeight;
            k -= 256;
            k = k * 3 >> 1;
            if(k < 0)
            {
                yPos += k * startYPos >> 9;
                if(yPos < 4096)
                    yPos = 4096;
            } else
            {
                int y = (arena.arenaHeight << 8) - startYPos;
                y -= k * y >> 9;
                yPos = (arena.arenaHeight << 8) - y;
                if(yPos > (arena.arenaHeight - 16 << 8))
                    yPos = arena.arenaHeight - 16 << 8;
            }
            k = (ballX << 1) / arena.arenaWidth;
            k -= 256;
            k = k * 3 >> 1;
            if(k < 0)
            {
                xPos += k * startXPos >> 9;
                if(xPos < 4096)
                    xPos = 4096;
            } else
            {
                int x = (arena.arenaWidth << 8) - startXPos;
                x -= k * x >> 9;
                xPos = (arena.arenaWidth << 8) - x;
                if(xPos > (arena.arenaWidth - 16 << 8))
                    xPos = arena.arenaWidth - 16 << 8;
            }
            // Outside play the ball shift is dropped and the anchor is the jittered start.
            if(!arena.inPlay)
            {
                xPos = startXPos + jitterX;
                yPos = startYPos + jitterY;
                // The side that is not arena.captain is pulled halfway toward its own edge, the
                // top for isPlayer and the bottom otherwise: with height 320 px, a non-player
                // anchor at 200 px becomes 260 px and a player anchor at 100 px becomes 50 px.
                if(soldierArray != arena.captain)
                    yPos = isPlayer ? yPos >> 1 : (arena.arenaHeight << 8) - ((arena.arenaHeight << 8) - yPos >> 1);
            }
        }
        counter++;
        switch(actionMode)
        {
        // Mode 0 waits: it tries a tackle or a claim, and on every second frame decides between
        // chasing, staying or walking home.
        case 0:
        {
            // The tackle test covers 20 px (5120) around the live position, only while some
            // soldier is active and the ball belongs to the other side; passing tackleDelay starts
            // a lunge in mode 5.
            if(toBallX >= -5120 && toBallY >= -5120 && toBallX <= 5120 && toBallY <= 5120 && arena.activeIndex != -1 && arena.ballOwner != null && arena.ballOwner.soldierArray != soldierArray)
            {
                tackleCounter++;
                if(tackleCounter > tackleDelay)
                {
                    setMode(5);
                    break;
                }
            }
            // Claim reach is 20 px, or 30 px for type 0. This test also adds to tackleCounter and
            // runs second. Example with tackleDelay 3: frame one counts 1 and 2; frame two counts
            // 3, too few for a lunge, then 4, so claimBall is tried before a lunge could start.
            int range = 5120;
            if(soldierType == 0)
                range += 2560;
            if(toBallX >= -range && toBallY >= -range && toBallX <= range && toBallY <= range)
            {
                // With no active soldier the ball is claimed at once, without the tackle wait.
                if(arena.activeIndex != -1)
                {
                    if(arena.ballOwner != null)
                    {
                        if(arena.ballOwner.soldierArray != soldierArray)
                        {
                            tackleCounter++;
                            // Type 0 tries at once; on success the captain's side enters mode 10
                            // and the other side mode 7.
                            if((tackleCounter > tackleDelay || soldierType == 0) && arena.claimBall(this))
                            {
                                if(soldierArray == arena.captain)
                                    setMode(10);
                                else
                                    setMode(7);
                                break;
                            }
                        }
                    } else
                    {
                        tackleCounter++;
                        if((tackleCounter > tackleDelay || soldierType == 0) && arena.claimBall(this))
                        {
                            if(soldierArray == arena.captain)
                                setMode(10);
                            else
                                setMode(7);
                            break;
                        }
                    }
                } else
                if(arena.claimBall(this))
                {
                    if(soldierArray == arena.captain)
                        setMode(10);
                    else
                        setMode(7);
                    break;
                }
            }
            // shouldRetreat may itself switch type 0 into mode 4, and a true result skips the rest
            // of this mode; otherwise the decisions below run only every second frame.
            if((soldierType == 0 && shouldRetreat()) || counter < 2)
                break;
            counter = 0;
            if(soldierType == 0)
            {
                // Halving the offsets doubles type 0's chase box around its anchor.
                anchorToBallX >>= 1;
                anchorToBallY >>= 1;
            }
            // Chasing needs play running and the ball strictly inside the box; types other than 0
            // also need isReady.
            if(arena.inPlay && minXLimit < anchorToBallX && maxXLimit > anchorToBallX && minYLimit < anchorToBallY && maxYLimit > anchorToBallY && (isReady || soldierType == 0))
            {
                setMode(1);
                action = directionOf(toBallX, toBallY);
                // Set after setMode cleared it, so mode 1's decision step runs on its very first
                // frame.
                counter = 10;
                break;
            }
            action = directionOf(toBallX, toBallY);
            // With minXRange and maxXRange at 0, this holds only when anchorToBallX is exactly 0.
            // Otherwise the player heads home in mode 2.
            if(arena.inPlay && minXRange <= anchorToBallX && maxXRange >= anchorToBallX && minYRange <= anchorToBallY && maxYRange >= anchorToBallY)
                break;
            // Mode 2 walks back toward the anchor.
            setMode(2);
            break;
        }

        // Mode 1 chases: the same tackle and claim tests, a box re-check every second frame, and a
        // step toward the ball every frame.
        case 1:
        {
            if(toBallX >= -5120 && toBallY >= -5120 && toBallX <= 5120 && toBallY <= 5120 && arena.activeIndex != -1 && arena.ballOwner != null && arena.ballOwner.soldierArray != soldierArray)
            {
                tackleCounter++;
                if(tackleCounter > tackleDelay)
                {
                    setMode(5);
                    break;
                }
            }
            int range = 5120;
            // Type 0 reaches only 25 px here, against 30 px in mode 0.
            if(soldierType == 0)
                range += 1280;
            if(toBallX >= -range && toBallY >= -range && toBallX <= range && toBallY <= range)
            {
                if(arena.activeIndex != -1)
                {
                    if(arena.ballOwner != null)
                    {
                        if(arena.ballOwner.soldierArray != soldierArray)
                        {
                            // An owner in mode 10 with all four arena hold and cooldown fields at
                            // zero is standing still, and the counter jumps by 9 in that frame.
                            if(arena.ballOwner.actionMode == 10 && arena.leftCooldown == 0 && arena.rightCooldown == 0 && arena.leftHold == 0 && arena.rightHold == 0)
                                tackleCounter += 8;
                            tackleCounter++;
                            if((tackleCounter > tackleDelay || soldierType == 0) && arena.claimBall(this))
                            {
                                if(soldierArray == arena.captain)
                                    setMode(10);
                                else
                                    setMode(7);
                                break;
                            }
                        }
                    } else
                    {
                        tackleCounter++;
                        if(tackleCounter > tackleDelay && (arena.claimBall(this) || soldierType == 0))
                        {
                            if(soldierArray == arena.captain)
                                setMode(10);
                            else
                                setMode(7);
                            break;
                        }
                    }
                } else
                if(arena.claimBall(this))
                {
                    if(soldierArray == arena.captain)
                        setMode(10);
                    else
                        setMode(7);
                    break;
                }
            }
            if(soldierType == 0 && shouldRetreat())
                break;
            if(counter >= 2)
            {
                counter = 0;
                // Leaving the box, play stopping or lacking isReady (except for type 0) drops back
                // to mode 0; counter 2 lets mode 0 decide on its next frame. A ball exactly on a
                // box edge keeps mode 1 going but would not start it from mode 0.
                if(!arena.inPlay || minXLimit > anchorToBallX || maxXLimit < anchorToBallX || minYLimit > anchorToBallY || maxYLimit < anchorToBallY || (!isReady && soldierType != 0))
                {
                    setMode(0);
                    counter = 2;
                    break;
                }
                animationFrame++;
                if(animationFrame > 2)
                    animationFrame = 0;
                action = directionOf(toBallX, toBallY);
            }
            // The step is taken every frame, facing the direction set on the last decision frame.
            move();
            break;
        }

        // Mode 2 walks home with the same tackle and claim tests as mode 1.
        case 2:
        {
            if(toBallX >= -5120 && toBallY >= -5120 && toBallX <= 5120 && toBallY <= 5120 && arena.activeIndex != -1 && arena.ballOwner != null && arena.ballOwner.soldierArray != soldierArray)
            {
                tackleCounter++;
                if(tackleCounter > tackleDelay)
                {
                    setMode(5);
                    break;
                }
            }
            int range = 5120;
            if(soldierType == 0)
                range += 1280;
            if(toBallX >= -range && toBallY >= -range && toBallX <= range && toBallY <= range)
            {
                if(arena.activeIndex != -1)
                {
                    if(arena.ballOwner != null)
                    {
                        if(arena.ballOwner.soldierArray != soldierArray)
                        {
                            tackleCounter++;
                            if((tackleCounter > tackleDelay || soldierType == 0) && arena.claimBall(this))
                            {
                                if(soldierArray == arena.captain)
                                    setMode(10);
                                else
                                    setMode(7);
                                break;
                            }
                        }
                    } else
                    {
                        tackleCounter++;
                        if((tackleCounter > tackleDelay || soldierType == 0) && arena.claimBall(this))
                        {
                            if(soldierArray == arena.captain)
                                setMode(10);
                            else
                                setMode(7);
                            break;
                        }
                    }
                } else
                if(arena.claimBall(this))
                {
                    if(soldierArray == arena.captain)
                        setMode(10);
                    else
                        setMode(7);
                    break;
                }
            }
            if((soldierType == 0 && shouldRetreat()) || counter < 2)
                break;
            counter = 0;
            if(arena.inPlay && minXLimit < anchorToBallX && maxXLimit > anchorToBallX && minYLimit < anchorToBallY && maxYLimit > anchorToBallY && (isReady || soldierType == 0))
            {
                setMode(1);
                action = directionOf(toBallX, toBallY);
                break;
            }
            // Arrival test: both axis gaps within two steps. Example: stepLength 512 (2 px) stops
            // within 4 px of the anchor on each axis.
            int dx = xTarget - xPos;
            int dy = yTarget - yPos;
            if(dx < 0)
                dx = -dx;
            if(dy < 0)
                dy = -dy;
            if(dx <= stepLength << 1 && dy <= stepLength << 1)
            {
                setMode(0);
                break;
            }
            // The offset is anchor minus live position, so the soldier faces its anchor.
            action = directionOf(xPos - xTarget, yPos - yTarget);
            move();
            animationFrame++;
            if(animationFrame > 2)
                animationFrame = 0;
            break;
        }

        // Down for 21 frames, then back to mode 0.
        case 3:
            if(counter > 20)
                setMode(0);
            break;

        // action 0 is the slide phase; after 10 frames action 1 holds still for 11 more before
        // mode 0.
        case 4:
            if(action == 0)
            {
                if(toBallX < 0)
                    toBallX = -toBallX;
                // A ball within 12 px across that moves up and is less than 12 px below
                // (isPlayer), or moves down and is less than 12 px above (other side), is turned
                // back: x speed halved, y speed reversed and halved.
                if(toBallX < 3072 && (isPlayer ? arena.ballVelY < 0 && toBallY < 3072 : arena.ballVelY > 0 && toBallY > -3072))
                {
                    arena.ballVelX >>= 1;
                    arena.ballVelY = -arena.ballVelY >> 1;
                }
                // Frame 10 slides right and 11 left, one step per frame, without move's clamping.
                if(animationFrame == 10)
                    xTarget += stepLength;
                else
                    xTarget -= stepLength;
                if(counter > 10)
                {
                    action = 1;
                    counter = 0;
                }
                break;
            }
            if(counter > 10)
                setMode(0);
            break;

        // Mode 5 lunges along the current facing every frame, for up to 10 frames.
        case 5:
        {
            move();
            int teamCount = arena.teamSize;
            // isPlayer picks homeTeam, otherwise awayTeam, and the first arena.teamSize entries
            // are scanned.
            Soldier[] teamMembers = isPlayer ? arena.homeTeam : arena.awayTeam;
            if(isKicking)
            {
                for(int l1 = 0; l1 < teamCount; l1++)
                {
                    // Example of the knockBack target: a team member 10 px to the right is sent to
                    // a point six offsets back from it, 50 px to this soldier's left.
                    int toX = teamMembers[l1].xTarget - xTarget;
                    int toY = teamMembers[l1].yTarget - yTarget;
                    if(toX >= -2560 && toY >= -2560 && toX <= 2560 && toY <= 2560)
                    {
                        if(arena.activeIndex != -1)
                            arena.knockBack(teamMembers[l1], teamMembers[l1].xTarget - toX * 6, teamMembers[l1].yTarget - toY * 6);
                        // Members within 10 px go down in mode 3 even when activeIndex is -1 and
                        // no knockBack happens.
                        teamMembers[l1].setMode(3);
                    }
                }

            }
            // Within 10 px the ball is claimed and the rest of this frame is skipped; if claimBall
            // refuses, the lunge goes on next frame.
            if(toBallX >= -2560 && toBallY >= -2560 && toBallX <= 2560 && toBallY <= 2560)
            {
                if(arena.claimBall(this))
                    if(soldierArray == arena.captain)
                        setMode(10);
                    else
                        setMode(7);
                break;
            }
            if(counter > 10)
                setMode(0);
            break;
        }

        // Mode 7 carries the ball under the soldier's own decisions.
        case 7:
        {
            if(soldierType == 0 && shouldRetreat())
                break;
            // findTarget gets the facing and its two neighbours, so a pass target is sought in a
            // cone ahead; for action 0 (left) they are 1 and 2, up-left and down-left.
            int prevaction = action;
            int j1 = -1;
            if(action == 0)
                j1 = arena.findTarget(soldierArray, this, 1, 0, 2);
            else
            if(action == 1)
                j1 = arena.findTarget(soldierArray, this, 6, 1, 0);
            else
            if(action == 2)
                j1 = arena.findTarget(soldierArray, this, 0, 2, 7);
            else
            if(action == 3)
                j1 = arena.findTarget(soldierArray, this, 5, 3, 4);
            else
            if(action == 4)
                j1 = arena.findTarget(soldierArray, this, 3, 4, 6);
            else
            if(action == 5)
                j1 = arena.findTarget(soldierArray, this, 7, 5, 3);
            else
            if(action == 6)
                j1 = arena.findTarget(soldierArray, this, 4, 6, 1);
            else
            if(action == 7)
                j1 = arena.findTarget(soldierArray, this, 2, 7, 5);
            // The chosen index is marked for draw's target marker.
            if(j1 != -1)
                soldierArray[j1].isSelected = true;
            // Type 0 faces away from its end edge, stands still for 60 frames, walks from then on,
            // and lets the ball go after 70, clearing canvas.isBallOwner.
            if(soldierType == 0)
            {
                action = isPlayer ? 7 : 6;
                if(counter < 60)
                    break;
                animationFrame++;
                if(animationFrame > 2)
                    animationFrame = 0;
                if(counter > 70)
                {
                    releaseBall = true;
                    canvas.isBallOwner = false;
                }
            } else
            if(counter >= 2)
            {
                // On every second frame one k1 draw feeds both branches below.
                int k1 = arena.nextRandom(92 + randomCounter);
                // With chance passChance in 255 the soldier may turn: small k1 picks straight
                // ahead or one of two forward diagonals, and larger k1 releases the ball.
                if(arena.nextRandom(255) < passChance)
                {
                    if(!isPlayer)
                    {
                        // Within 150 px of the bottom edge k1 grows by twice randomCounter, and
                        // within 50 px by 1000 more, which forces the release branch.
                        if(yTarget > (arena.arenaHeight - 150 << 8))
                            k1 += randomCounter << 1;
                        if(yTarget > (arena.arenaHeight - 50 << 8))
                            k1 += 1000;
                        // Facing down (7) always turns up (6); k1 under 60 gives up-left and under
                        // 90 up-right.
                        if(k1 < 30 || action == 7)
                            action = 6;
                        else
                        if(k1 < 60)
                            action = 1;
                        else
                        if(k1 < 90)
                            action = 4;
                        else
                        {
                            // A release while heading toward a side edge within attackInterval px
                            // of it first turns the facing down, so the ball leaves toward the
                            // bottom.
                            if(((action == 3 || action == 4 || action == 5) && xTarget > (arena.arenaWidth - attackInterval << 8)) || ((action == 0 || action == 1 || action == 2) && xTarget < attackInterval << 8))
                                action = 7;
                            releaseBall = true;
                        }
                    } else
                    {
                        // Mirror for isPlayer: 38400 and 12800 are 150 px and 50 px from the top
                        // edge, and up and down swap.
                        if(yTarget < 38400)
                            k1 += randomCounter << 1;
                        if(yTarget < 12800)
                            k1 += 1000;
                        if(k1 < 30 || action == 6)
                            action = 7;
                        else
                        if(k1 < 60)
                            action = 2;
                        else
                        if(k1 < 90)
                            action = 5;
                        else
                        {
                            if(((action == 3 || action == 4 || action == 5) && xTarget > (arena.arenaWidth - attackInterval << 8)) || ((action == 0 || action == 1 || action == 2) && xTarget < attackInterval << 8))
                                action = 6;
                            releaseBall = true;
                        }
                    }
                } else
                if(arena.nextRandom(143) < passChance)
                    if(!isPlayer)
                    {
                        if(yTarget > (arena.arenaHeight - 150 << 8))
                            k1 += randomCounter << 1;
                        if(yTarget > (arena.arenaHeight - 50 << 8))
                            k1 += 1000;
                        // In this second-roll branch the facing is kept and only a k1 above 90
                        // releases.
                        if(k1 > 90)
                            releaseBall = true;
                    } else
                    {
                        if(yTarget < 38400)
                            k1 += randomCounter << 1;
                        if(yTarget < 12800)
                            k1 += 1000;
                        if(k1 > 90)
                            releaseBall = true;
                    }
                counter = 0;
                animationFrame++;
                if(animationFrame > 2)
                    animationFrame = 0;
            }
            // Within 20 px of the left edge leftward facings turn right or vertical, and within 52
            // px of the right edge rightward ones turn left or vertical.
            if(xTarget < 5120)
            {
                if(action == 0)
                    action = 3;
                if(action == 1)
                    action = 6;
                if(action == 2)
                    action = 7;
            } else
            if(xTarget > (arena.arenaWidth - 52 << 8))
            {
                if(action == 3)
                    action = 0;
                if(action == 4)
                    action = 6;
                if(action == 5)
                    action = 7;
            }
            // A new facing restarts the swing.
            if(prevaction != action)
                swingCounter = 0;
            if(isActive)
            {
                isSprinting = holdCounter++ > 20;
                // The swing climbs by 2 to 12, then falls by 1 to 0, and repeats. lungeX follows
                // it as 256, 512 and 256 for swing 2, 4 and 6, then 0 from 8 upward and all the
                // way down.
                if(!isSwingDecreasing)
                {
                    swingCounter += 2;
                    if(swingCounter > 12)
                    {
                        swingCounter = 12;
                        isSwingDecreasing = true;
                    }
                    if(swingCounter <= 4)
                    {
                        arena.lungeX = swingCounter << 7;
                    } else
                    {
                        arena.lungeX = 8 - swingCounter << 7;
                        if(arena.lungeX < 0)
                            arena.lungeX = 0;
                    }
                } else
                {
                    swingCounter--;
                    if(swingCounter <= 0)
                    {
                        swingCounter = 0;
                        isSwingDecreasing = false;
                    }
                    arena.lungeX = 0;
                }
            } else
            {
                isSprinting = false;
            }
            // The carrier steps every frame, type 0 only in its walking phase.
            move();
            break;
        }

        // Mode 10 moves by the arena fields: leftHold gives left and rightHold right, with
        // leftCooldown turning that to the upper diagonal and rightCooldown to the lower; either
        // cooldown alone gives up or down.
        case 10:
        {
            boolean moving = false;
            int prevaction = action;
            if(arena.leftHold > 0)
            {
                action = arena.leftCooldown > 0 ? 1 : arena.rightCooldown > 0 ? 2 : 0;
                moving = true;
            } else
            if(arena.rightHold > 0)
            {
                action = arena.leftCooldown > 0 ? 4 : arena.rightCooldown > 0 ? 5 : 3;
                moving = true;
            } else
            if(arena.leftCooldown > 0)
            {
                action = 6;
                moving = true;
            } else
            if(arena.rightCooldown > 0)
            {
                action = 7;
                moving = true;
            }
            if(prevaction != action)
                swingCounter = 0;
            // Outside play, while the other side owns the ball, the soldier is made to walk up for
            // isPlayer or down otherwise.
            if(!arena.inPlay && arena.activeIndex != -1 && arena.ballOwner != null && arena.ballOwner.soldierArray != soldierArray)
            {
                action = isPlayer ? 6 : 7;
                moving = true;
            }
            if(soldierType == 0 && shouldRetreat())
                break;
            // An inactive soldier claims a ball in play within 10 px, or, when arena.passAllowed,
            // lunges in mode 11 at an opposing owner within 40 px.
            if(!isActive)
            {
                if(arena.inPlay && toBallX >= -2560 && toBallY >= -2560 && toBallX <= 2560 && toBallY <= 2560)
                {
                    if(arena.claimBall(this))
                        if(soldierArray == arena.captain)
                            setMode(10);
                        else
                            setMode(7);
                } else
                if(arena.passAllowed && soldierType != 0 && toBallX >= -10240 && toBallY >= -10240 && toBallX <= 10240 && toBallY <= 10240 && arena.activeIndex != -1 && arena.ballOwner != null && arena.ballOwner.soldierArray != soldierArray)
                {
                    setMode(11);
                    break;
                }
            } else
            {
                // The active soldier marks a pass target in the cone ahead, as in mode 7.
                int j1 = -1;
                if(action == 0)
                    j1 = arena.findTarget(soldierArray, this, 1, 0, 2);
                else
                if(action == 1)
                    j1 = arena.findTarget(soldierArray, this, 6, 1, 0);
                else
                if(action == 2)
                    j1 = arena.findTarget(soldierArray, this, 0, 2, 7);
                else
                if(action == 3)
                    j1 = arena.findTarget(soldierArray, this, 5, 3, 4);
                else
                if(action == 4)
                    j1 = arena.findTarget(soldierArray, this, 3, 4, 6);
                else
                if(action == 5)
                    j1 = arena.findTarget(soldierArray, this, 7, 5, 3);
                else
                if(action == 6)
                    j1 = arena.findTarget(soldierArray, this, 4, 6, 1);
                else
                if(action == 7)
                    j1 = arena.findTarget(soldierArray, this, 2, 7, 5);
                if(j1 != -1)
                    soldierArray[j1].isSelected = true;
            }
            if(moving)
            {
                // Walk frames advance every 3 frames, or every 2 while isSprinting.
                int frameDelay = 3;
                if(isSprinting)
                    frameDelay = 2;
                if(counter >= frameDelay)
                {
                    counter = 0;
                    animationFrame++;
                    if(animationFrame > 2)
                        animationFrame = 0;
                }
                if(isActive)
                {
                    if(!isSwingDecreasing)
                    {
                        swingCounter += 2;
                        if(swingCounter > 12)
                        {
                            swingCounter = 12;
                            isSwingDecreasing = true;
                        }
                        if(swingCounter <= 4)
                        {
                            arena.lungeX = swingCounter << 7;
                        } else
                        {
                            arena.lungeX = 8 - swingCounter << 7;
                            if(arena.lungeX < 0)
                                arena.lungeX = 0;
                        }
                    } else
                    {
                        swingCounter--;
                        if(swingCounter <= 0)
                        {
                            swingCounter = 0;
                            isSwingDecreasing = false;
                        }
                        arena.lungeX = 0;
                    }
                }
                move();
            } else
            {
                // Standing still drops the swing, so the next move starts it from zero.
                swingCounter = 0;
                isSwingDecreasing = false;
            }
            // passAllowed turns every mode-10 frame into a release request, acted on only when
            // isActive.
            if(arena.passAllowed)
                releaseBall = true;
            break;
        }

        // Mode 11 is mode 5 with the knock-down always on, returning to mode 10 after 10 frames
        // instead of mode 0.
        case 11:
        {
            move();
            int teamCount = arena.teamSize;
            Soldier[] teamMembers = isPlayer ? arena.homeTeam : arena.awayTeam;
            for(int i2 = 0; i2 < teamCount; i2++)
            {
                int toX = teamMembers[i2].xTarget - xTarget;
                int toY = teamMembers[i2].yTarget - yTarget;
                if(toX >= -2560 && toY >= -2560 && toX <= 2560 && toY <= 2560)
                {
                    if(arena.activeIndex != -1)
                        arena.knockBack(teamMembers[i2], teamMembers[i2].xTarget - toX * 6, teamMembers[i2].yTarget - toY * 6);
                    teamMembers[i2].setMode(3);
                }
            }

            if(toBallX >= -2560 && toBallY >= -2560 && toBallX <= 2560 && toBallY <= 2560)
            {
                if(arena.claimBall(this))
                    if(soldierArray == arena.captain)
                        setMode(10);
                    else
                        setMode(7);
                break;
            }
            if(counter > 10)
                setMode(10);
            break;
        }

        default:
            break;
        }
        // The active soldier places arena.cameraX and cameraY ahead of its live position along its
        // facing, pushed further by the swing: the full lunge on straight facings, 80 percent of
        // it on diagonals.
        if(isActive)
        {
            // Example, facing 3 with swing 4: lunge is 1024, so cameraX ends 1536 + 1024 - 512 =
            // 2048 (8 px) right of the soldier and cameraY 1024 above it.
            int lunge = swingCounter << 8;
            int xModPos = 8 * lunge / 10;
            switch(action)
            {
            case 1:
                arena.cameraX = (xTarget - 1280) - xModPos;
                arena.cameraY = (yTarget - 1280) - xModPos;
                break;

            case 4:
                arena.cameraX = (xTarget + 1280) + xModPos;
                arena.cameraY = (yTarget - 1280) - xModPos;
                break;

            case 0:
                arena.cameraX = (xTarget - 1536) - lunge;
                arena.cameraY = yTarget - 512;
                break;

            case 3:
                arena.cameraX = (xTarget + 1536) + lunge;
                arena.cameraY = yTarget - 512;
                break;

            case 7:
                arena.cameraX = xTarget;
                arena.cameraY = yTarget + 512 + lunge;
                break;

            case 2:
                arena.cameraX = (xTarget - 1024) - xModPos;
                arena.cameraY = (yTarget + 512) + xModPos;
                break;

            case 5:
                arena.cameraX = (xTarget + 1024) + xModPos;
                arena.cameraY = (yTarget + 512) + xModPos;
                break;

            case 6:
                arena.cameraX = xTarget;
                arena.cameraY = (yTarget - 2048) - lunge;
                break;
            }
            // Both axes are shifted back 2 px for every facing.
            arena.cameraX -= 512;
            arena.cameraY -= 512;
            // A pending release is handed on through moveCamera with this soldier.
            if(releaseBall)
                arena.moveCamera(this, true);
        }
    }
    
    /**
     * Decides, for type 0, whether to dive into mode 4; true means mode 4 has just been set and
     * the caller should stop for this frame.
     */
    private boolean shouldRetreat()
    {
        boolean flag = false;
        // Checked only on every fourth arena frame and only in arena.phase 2.
        if((arena.frameCounter & 3) != 0)
            return false;
        if(arena.phase != 2)
            return false;
        // cameraY must be within 96 px of this side's end edge, the top for isPlayer, and cameraX
        // no more than 32 px outside cameraMinX to cameraMaxX.
        if(isPlayer)
        {
            if(arena.cameraY > 24576)
                return false;
        } else
        if(arena.cameraY < arena.arenaHeight - 96 << 8)
            return false;
        if(arena.cameraX < arena.cameraMinX - 8192)
            return false;
        if(arena.cameraX > arena.cameraMaxX + 8192)
            return false;
        // No dive while some soldier is active.
        if(arena.activeIndex != -1)
            return false;
        // It dives when the ball moves toward this side's end edge and is loose or owned by the
        // other side; a ball held by its own side never sets it off.
        if(arena.ballOwner != null)
        {
            if(arena.ballOwner.soldierArray != soldierArray)
                flag = isPlayer ? arena.ballVelY < 0 : arena.ballVelY > 0;
        } else
        {
            flag = isPlayer ? arena.ballVelY < 0 : arena.ballVelY > 0;
        }
        if(flag)
            setMode(4);
        return flag;
    }
    
    /**
     * Steps the live position one step along action; actions 8 and 9 do not move.
     */
    private void move()
    {
        // The step is read before a possible redraw, so a new stepLength takes effect on the next
        // call.
        int step = stepLength;
        aiCounter--;
        if(aiCounter <= 0)
        {
            aiCounter = 20 + arena.nextRandom(20);
            // Example with speed 512: the new stepLength is 512 plus nextRandom(128).
            stepLength = speed + arena.nextRandom(speed >> 2);
        }
        isSprinting = false;
        // The captain's side sprints in modes 7 and 10 while arena.hurry, at 11/8 of the step, so
        // 512 becomes 704.
        if((actionMode == 10 || actionMode == 7) && soldierArray == arena.captain && arena.hurry)
        {
            isSprinting = true;
            step = step * 11 >> 3;
        }
        // Diagonals move 7/10 of the step on each axis, close to the straight step length; 512
        // gives 358.
        int diagonal = 7 * step / 10;
        switch(action)
        {
        case 7:
            yTarget += step;
            break;

        case 6:
            yTarget -= step;
            break;

        case 0:
            xTarget -= step;
            break;

        case 2:
            xTarget -= diagonal;
            yTarget += diagonal;
            break;

        case 3:
            xTarget += step;
            break;

        case 5:
            xTarget += diagonal;
            yTarget += diagonal;
            break;

        case 1:
            xTarget -= diagonal;
            yTarget -= diagonal;
            break;

        case 4:
            xTarget += diagonal;
            yTarget -= diagonal;
            break;
        }
        // Only type 0 is clamped, and hitting any edge of its area restarts an active soldier's
        // swing.
        if(soldierType != 0)
            return;
        if(isPlayer)
        {
            // isPlayer keeps y between 9 and 112 px; 2304 and 28672 are those in 8.8.
            if(yTarget < 2304)
            {
                yTarget = 2304;
                if(isActive)
                    swingCounter = 0;
            } else
            if(yTarget > 28672)
            {
                yTarget = 28672;
                if(isActive)
                    swingCounter = 0;
            }
            // x stays within 128 px either side of the middle, since arenaWidth << 7 is half the
            // width in 8.8.
            if(xTarget > (arena.arenaWidth << 7) + 32768)
            {
                xTarget = (arena.arenaWidth << 7) + 32768;
                if(isActive)
                    swingCounter = 0;
            } else
            if(xTarget < (arena.arenaWidth << 7) - 32768)
            {
                xTarget = (arena.arenaWidth << 7) - 32768;
                if(isActive)
                    swingCounter = 0;
            }
        } else
        {
            // The other side mirrors the y band, 9 to 112 px above the bottom edge.
            if(yTarget > (arena.arenaHeight << 8) - 2304)
            {
                yTarget = (arena.arenaHeight << 8) - 2304;
                if(isActive)
                    swingCounter = 0;
            } else
            if(yTarget < (arena.arenaHeight << 8) - 28672)
            {
                yTarget = (arena.arenaHeight << 8) - 28672;
                if(isActive)
                    swingCounter = 0;
            }
            if(xTarget > (arena.arenaWidth << 7) + 32768)
            {
                xTarget = (arena.arenaWidth << 7) + 32768;
                if(isActive)
                    swingCounter = 0;
            } else
            if(xTarget < (arena.arenaWidth << 7) - 32768)
            {
                xTarget = (arena.arenaWidth << 7) - 32768;
                if(isActive)
                    swingCounter = 0;
            }
        }
    }
    
    // Maps an offset to one of the eight directions (0-2 left, 3-5 right, 6 up, 7 down).
    public static int directionOf(int dx, int dy)
    {
        // A facing is straight when one component is at least twice the other, and diagonal
        // otherwise. Example: (10, 3) gives 3, (3, 10) gives 7, (5, 4) gives 5 and (0, 0) gives 3.
        // The up-left quadrant uses strict tests, so (-10, -5) gives 1 while (10, -5) gives 3.
        int dx2 = dx * 2;
        int dy2 = dy * 2;
        if(dx >= 0)
        {
            if(dy >= 0)
            {
                if(dx >= dy2)
                    return 3;
                if(dy >= dx2)
                    return 7;
                return 5;
            }
            if(dx >= -dy2)
                return 3;
            if(-dy >= dx2)
                return 6;
            return 4;
        }
        if(dy >= 0)
        {
            if(-dx >= dy2)
                return 0;
            if(dy >= -dx2)
                return 7;
            return 2;
        }
        if(dx < dy2)
            return 0;
        if(dy < dx2)
            return 6;
        return 1;
    }
    
    /**
     * Takes a point in pixels and returns the squared pixel distance to the live position, with
     * the fraction dropped by the shift. Example: live at (100, 50) px and point (103, 54) gives
     * 25.
     */
    public final int distanceSqTo(int x, int y)
    {
        int dx = x - (xTarget >> 8);
        int dy = y - (yTarget >> 8);
        return dx * dx + dy * dy;
    }
    
    /**
     * True when a 25 by 40 px box with its top-left corner at (x, y) overlaps the screen.
     */
    private boolean isOnScreen(int x, int y)
    {
        if(x + 25 <= 0 || x >= arena.screenWidth)
            return false;
        return y + 40 > 0 && y < arena.screenHeight;
    }
    
    /**
     * offsetX and offsetY are the screen offset in pixels, and showMarkers enables the markers.
     * Sheets are indexed by the column frame and the row action, so the clip rectangle shows one
     * cell.
     */
    public final void draw(Graphics g, int offsetX, int offsetY, boolean showMarkers, boolean secondRound)
    {
        // The live position is the sprite's foot point: cells are drawn 12 px left of it and 40 px
        // above it.
        int x = xTarget >> 8;
        int y = yTarget >> 8;
        // Only the isPlayer side shows the pass-target marker, centred over a 25 px width and 5 px
        // above the foot row.
        if(isPlayer && isSelected)
        {
            int markerX = (x - 12) - 2 + offsetX;
            int markerY = (y - 3) + offsetY;
            if(showMarkers)
            {
                g.setClip(markerX - (canvas.targetMarker.getWidth() - 25) / 2, markerY - 5, canvas.targetMarker.getWidth(), canvas.targetMarker.getHeight());
                g.drawImage(canvas.targetMarker, markerX - (canvas.targetMarker.getWidth() - 25) / 2, markerY - 5, Graphics.TOP | Graphics.LEFT);
            }
        }
        if(isReady && showMarkers)
        {
            int readyX = (x - 12) + offsetX;
            int readyY = (y + offsetY) - 7;
            // The ready marker appears only in modes 10 and above.
            if(actionMode >= 10)
            {
                g.setClip(readyX - (canvas.readyMarker.getWidth() - 25) / 2, readyY, canvas.readyMarker.getWidth(), canvas.readyMarker.getHeight());
                g.drawImage(canvas.readyMarker, readyX - (canvas.readyMarker.getWidth() - 25) / 2, readyY, Graphics.TOP | Graphics.LEFT);
            }
        }
        int spriteX = (x + offsetX) - 12;
        int spriteY = (y + offsetY) - 40;
        // Each branch clips to one cell and shifts the sheet so that column animationFrame and row
        // action land in it. Example: action 3 with frame 2 draws the sheet 50 px left and 120 px
        // up.
        if(isOnScreen(spriteX, spriteY))
            if(animationFrame >= 10)
            {
                // Attack cells are 45 by 37 px, using column animationFrame - 10; facing 1 is
                // drawn 12 px lower.
                if(action == 1)
                {
                    g.setClip(spriteX, spriteY + 12, 45, 37);
                    g.drawImage(attackSpriteImage, spriteX - 45 * (animationFrame - 10), (spriteY + 12) - 37 * action, Graphics.TOP | Graphics.LEFT);
                } else
                {
                    g.setClip(spriteX, spriteY, 45, 37);
                    g.drawImage(attackSpriteImage, spriteX - 45 * (animationFrame - 10), spriteY - 37 * action, Graphics.TOP | Graphics.LEFT);
                }
            } else
            if(animationFrame == 3)
            {
                // Frame 3 shows a 23 px wide cut of its 25 px column.
                if(!drawFlip)
                {
                    g.setClip(spriteX, spriteY, 23, 40);
                    g.drawImage(spriteImage, spriteX - 25 * animationFrame, spriteY - 40 * action, Graphics.TOP | Graphics.LEFT);
                } else
                {
                    g.setClip(spriteX, spriteY, 23, 40);
                    g.drawImage(spriteImage, spriteX - 25 * animationFrame, spriteY - 40 * action, Graphics.TOP | Graphics.LEFT);
                }
            } else
            if(animationFrame == 4)
            {
                if(!drawFlip)
                {
                    // Frame 4 clips 31 px wide at the 25 px column step, 3 px lower.
                    g.setClip(spriteX, spriteY + 3, 31, 40);
                    g.drawImage(spriteImage, spriteX - 25 * animationFrame, (spriteY + 3) - 40 * action, Graphics.TOP | Graphics.LEFT);
                } else
                {
                    g.setClip(spriteX, spriteY + 3, 31, 40);
                    g.drawImage(spriteImage, spriteX - 25 * animationFrame, (spriteY + 3) - 40 * action, Graphics.TOP | Graphics.LEFT);
                }
            } else
            if(action == 9 || action == 8)
            {
                // Rows 8 and 9 are read with 31 px columns.
                g.setClip(spriteX, spriteY, 31, 40);
                g.drawImage(spriteImage, spriteX - 31 * animationFrame, spriteY - 40 * action, Graphics.TOP | Graphics.LEFT);
            } else
            if(!drawFlip)
            {
                g.setClip(spriteX, spriteY, 25, 40);
                g.drawImage(spriteImage, spriteX - 25 * animationFrame, spriteY - 40 * action, Graphics.TOP | Graphics.LEFT);
            } else
            {
                g.setClip(spriteX, spriteY, 25, 40);
                g.drawImage(spriteImage, spriteX - 25 * animationFrame, spriteY - 40 * action, Graphics.TOP | Graphics.LEFT);
            }
    }
    
}
