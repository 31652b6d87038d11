/*
 * Runs a soccer match on a 240 by 320 MIDP canvas: a game thread updates and repaints at roughly
 * 30 ms per frame, while keyPressed and keyReleased keep held-key flags that updateMatch turns
 * into directions for the Arena. The state field selects what paint draws: 1 is the running match
 * with Pitch, Arena, score, clock and event banners, 2 hands drawing to MenuScreen, and 20 shows a
 * phase screen chosen by setPhase. loadStage builds a match in steps keyed to menu.progress, each
 * step relying on objects made by earlier ones. updateClock ends each half by holding the clock
 * and calling setPhase, and releaseResources drops the match objects when a result screen is left.
 */
package unnamed;

import com.lemonquest.street.Midlet;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Główne płótno gry: pętla gry, rysowanie meczu i obsługa klawiszy.
 */
public final class SoccerCanvas
        extends Canvas 
        implements Runnable, GlyphTables, CommandListener
{

    /** Czas początku klatki animacji (chwila wywołania repaint). */
    public long frameTime;

    /** Punkt odniesienia pomiaru czasu klatki. */
    private long startTime;

    /** Liczba klatek między przełączeniami migania komunikatu. */
    private int blinkDelay = 3;

    /** Licznik zliczający odstęp klatkowy. */
    private int blinkCounter;

    /** Czy migający komunikat jest aktualnie widoczny. */
    private boolean blinkOn;

    /** Ekran menu. */
    public MenuScreen menu;

    /** Ładowanie obrazków. */
    public ImageLoader resources;
    /** Odtwarzacz dźwięków. */
    public SoundPlayer sound;

    /** MIDlet aplikacji. */
    public Midlet midlet;
    /** Tło i dekoracje boiska. */
    public Pitch pitch;

    /** Wątek pętli gry. */
    public Thread gameThread;

    /** Czcionka cyfr wyniku meczu. */
    public BitmapFont scoreDigits;

    /** Czcionka cyfr czasu meczu. */
    public BitmapFont timerDigits;

    /** Czcionka wyśrodkowana wewnątrz ramki dialogu. */
    public BitmapFont messageFont;
    /** Stan rozgrywki meczu. */
    public Arena match;

    /** Czy zegar meczu jest zatrzymany. */
    public boolean clockHeld = false;

    /** Czy przerwa po pierwszej połowie już nastąpiła. */
    public boolean secondHalf;

    /** Żółty znacznik okręgu. */
    public Image targetMarker;

    /** Czerwony znacznik okręgu. */
    public Image readyMarker;

    /** Chwila wznowienia zegara meczu. */
    private long resumeTime;

    /** Stan ekranu: 1 – mecz, 2 – menu, 20 – komunikat. */
    public int state;

    /** Czas systemowy bieżącej aktualizacji meczu. */
    private long lastSecondTick;

    /** Czas ostatniego kroku zegara meczu. */
    private long lastClockTick;

    /** Czas systemowy bieżącej aktualizacji meczu. */
    public long now;

    /** Stan wciśnięcia klawisza z cyfrą 1 na klawiaturze. */
    private boolean key1Held;

    /**
     * Held flag for numeric key 3; updateMatch turns it into up plus right, and releasing key 3
     * clears it together with both of those.
     */
    private boolean key3Held;

    /**
     * Held flag for numeric key 7, read by updateMatch as down plus left.
     */
    private boolean key7Held;

    /**
     * Held flag for numeric key 9, read by updateMatch as down plus right.
     */
    private boolean key9Held;

    /**
     * Held flag for numeric key 2; updateMatch treats it as up, and releasing either key 2 or the
     * UP game action clears it.
     */
    private boolean key2Held;

    /**
     * Held flag for numeric key 4; updateMatch treats it as left, and releasing key 4 or the LEFT
     * game action clears it.
     */
    private boolean key4Held;

    /**
     * Held flag for numeric key 6; updateMatch treats it as right, and releasing key 6 or the
     * RIGHT game action clears it.
     */
    private boolean key6Held;

    /**
     * Held flag for numeric key 8; updateMatch treats it as down, and releasing key 8 or the DOWN
     * game action clears it.
     */
    private boolean key8Held;

    /** Prawda, gdy klawisz "lewo" jest wciśnięty. */
    private boolean leftHeld;

    /** Prawda, gdy klawisz "prawo" jest wciśnięty. */
    private boolean rightHeld;

    /** Prawda, gdy klawisz "góra" jest wciśnięty. */
    private boolean upHeld;

    /** Prawda, gdy klawisz "dół" jest wciśnięty. */
    private boolean downHeld;

    /** Prawda, gdy klawisz "strzał" jest wciśnięty. */
    private boolean fireHeld;

    /** Prawda, gdy wyświetlana jest plansza przedmeczowa. */
    private boolean introShowing;

    /** Indeks stroju zawodników. */
    private int kitIndex;

    /** Ustawiana na 1 przy wczytywaniu planszy przedmeczowej. */
    public int introPhase;

    /** Typ murawy boiska. */
    public byte groundType;

    /** Obrazek "vs" na planszy przedmeczowej. */
    private Image versusImage;

    /** Gole gospodarzy. */
    public int homeGoals;

    /** Gole gości. */
    public int awayGoals;

    /** Aktualny czas meczowy w tekście. */
    private String clockText;

    /** Aktualny czas meczowy, sekundy. */
    private int seconds;

    /** Aktualny czas meczowy, minuty. */
    private int minutes;

    /** Animacja wyświetlanego obrazka głowy. */
    public SpriteSheet cabezaAnim;

    /** Koordynat X głowy. */
    private int cabezaX;

    /** Koordynat Y wyświetlanego obrazka głowy. */
    private int cabezaY;

    /** Indeks wyświetlanego komunikatu zdarzenia (15 – brak komunikatu). */
    public byte eventIndex;

    /** Punkty zdobyte w meczu. */
    public int bonusScore;

    /** Cleared when a goalkeeper releases the ball it held. */
    public boolean isBallOwner;

    /** Faza ekranu komunikatu. */
    private int phase;

    /** Obrazki komunikatów zdarzeń. */
    private Image[] eventImages;

    /** Czas wystąpienia oczekującego zdarzenia. */
    private long eventTime;

    /** Czas ostatniego odświeżenia boiska. */
    private long pitchTime;

    /** Obrazek trafienia. */
    private Image shotHitImage;

    /**
     * Image drawn for a false entry of shotFlags in paintPhase; its width also fixes the spacing
     * of every shot marker, hit or miss.
     */
    private Image shotMissImage;

    /** Wyniki kolejnych strzałów. */
    private boolean[] shotFlags;

    /** Liczba strzałów. */
    private int shotCount;

    /** Wynik punktowy. */
    private int penaltyScore;

    /** Archiwum zasobów binarnych. */
    public ResourceArchive archive;

    /** Nazwa obrazka murawy. */
    public String backgroundName;

    /** Rodzaj boiska. */
    public byte teamKind;

    /** Polecenie OK. */
    private Command okCommand;

    /** Polecenie powrotu. */
    private Command backCommand;

    /** Animacja piłki. */
    public SpriteSheet ballAnim;

    public int fieldTop;

    /** Wysokość paska planszy przedmeczowej. */
    public int bannerHeight;

    /** Koordynat Y herbów drużyn na pasku. */
    public int bannerY;

    /** Koordynat Y obrazka "vs" i wyniku. */
    public int versusY;

    /** Nazwa obrazka zależnego od stroju zawodników. */
    public String kitImageName;

    /** Wiążąca flaga, której wyzerowanie zatrzyma bieg programu. */
    public boolean running;
    /**
     * Strings read from /characters.dat by loadCharacters; only entry 0 is used here, as the
     * source of the glyph tables.
     */
    public static String[] charsets;
    /**
     * Sets the field defaults, builds the archive, menu, image loader and sound player, puts the
     * canvas on screen in menu state 2, starts the game thread and finally fills the glyph tables.
     * MenuScreen receives this canvas before resources and sound are assigned.
     */
    public SoccerCanvas(Midlet midlet)
    {
        backgroundName = null;
        groundType = 0;

        teamKind = 0;

        ballAnim = null;
        fieldTop = 0;
        bannerHeight = 0;
        bannerY = 0;
        versusY = 0;

        kitImageName = null;
        running = true;
        // Full-screen mode gives paint the whole screen, which the fixed 240 by 320 clip and
        // coordinates in paint are written for.
        super.setFullScreenMode(true);

        this.archive = new ResourceArchive();
        new Random(System.currentTimeMillis());

        this.midlet = midlet;

        this.menu = new MenuScreen(this);

        this.resources = new ImageLoader(this.midlet);

        this.sound = new SoundPlayer();

        this.bonusScore = 0;

        // In state 2, run only repaints and paint hands drawing to the menu, until something
        // switches to state 1.
        this.state = 2;

        this.menu.changeState(13);
        Display.getDisplay(this.midlet).setCurrent(this);
        // The thread executes run, which loops until running is cleared and then calls
        // notifyDestroyed on the midlet.
        this.gameThread= new Thread(this);
        this.gameThread.start();

        this.fieldTop = 82;
        this.bannerHeight = 30;

        loadCharacters();
    }
    /**
     * Routes the two commands through keyPressed, the OK command as key code -6 and the back
     * command as -7, so commands and keys share one handling path; any other command is ignored.
     */
    public final void commandAction(Command command, Displayable screen)
    {
        if(command.equals(okCommand))
        {
            keyPressed(-6);	
            return;
        }

        if(command.equals(backCommand))
        {
            keyPressed(-7);	
        }
    }
    /**
     * Each pass records frameTime and runs updateMatch only in state 1, because case 1 falls
     * through into default. It then repaints, and serviceRepaints waits until painting has
     * finished before the frame is timed.
     */
    public final void run()
    {
        while (running)
        {
            frameTime = System.currentTimeMillis() - startTime;
            switch (state)
            {    
                case 1:
                    updateMatch();
                default:
                    repaint();
                    serviceRepaints();

                    // Klatka trwa co najmniej 30 ms.
                    long elapsed = System.currentTimeMillis() - startTime;
                    // elapsed minus frameTime is the time this pass spent updating and painting;
                    // 12 ms gives an 18 ms sleep, while a pass of 30 ms or more still sleeps 5 ms
                    // so other threads get time.
                    if ((elapsed - frameTime) < 30) ImageLoader.sleep((30 - ((int)(elapsed - frameTime))));
                    else      ImageLoader.sleep(5);
            }		
        }
        // Reached only after running becomes false, ending the MIDlet from the game thread.
        midlet.notifyDestroyed();
    }
    /**
     * Advances the match one step from the held-key flags, scrolls the pitch to the match view and
     * then runs updateClock; while the pre-match board is up it only scrolls and returns.
     */
    private void updateMatch()
    {
        this.now = System.currentTimeMillis();

        // Plansza przedmeczowa znika po naciśnięciu strzału, gdy minęły 3 sekundy.
        if (this.introShowing)
        {
            if (this.fireHeld && (this.now - this.resumeTime > 3000L))
            {
                this.introShowing = false;
            }
            // Keeping lastSecondTick at now stops the once-per-second work in updateClock from
            // firing at once when the board closes; the match clock does not move meanwhile
            // because updateClock is skipped.
            this.lastSecondTick = this.now;

            // viewX and viewY are shifted right by 8, dropping eight fractional bits, and offset
            // by the 45 and 48 also given to Pitch and Arena; a viewX of 2560 gives x = 45 + 10 =
            // 55.
            pitch.scrollTo(45 + (match.viewX >> 8), 48 + (match.viewY >> 8));

            return;
        }

        // Klawisze numeryczne działają jak strzałki, a 1, 3, 7 i 9 jako skosy.
        if (this.key2Held || this.upHeld)
        {
            this.upHeld = true;
        }
        else if (this.key8Held || this.downHeld)
        {
            this.downHeld = true;
        }
        else if (this.key4Held || this.leftHeld)
        {
            this.leftHeld = true;
        }
        else if (this.key6Held || this.rightHeld)
        {
            this.rightHeld = true;
        }
        else if (this.key1Held)
        {
            this.upHeld = true;

            this.leftHeld = true;
        }
        else if (this.key3Held)
        {
            this.upHeld = true;

            this.rightHeld = true;
        }
        else if (this.key7Held)
        {
            this.downHeld = true;

            this.leftHeld = true;
        }
        else if (this.key9Held)
        {
            this.downHeld = true;

            this.rightHeld = true;
        }

        // When update returns false, fireHeld is cleared, so one fire press is not seen again
        // until the key is pressed anew; the last argument is always true here.
        if (!this.match.update(this.leftHeld, this.rightHeld, this.upHeld, this.downHeld, this.fireHeld, true))
        {
            this.fireHeld = false;
        }

        this.pitch.scrollTo(45 + (this.match.viewX >> 8), 48 + (this.match.viewY >> 8));

        updateClock();
    }
    /**
     * Draws by state: in 1 the pitch layers surround match.draw and the HUD goes on top, 2 goes to
     * the menu, 20 goes to paintPhase, and any other state draws nothing.
     */
    public final void paint(Graphics g)
    {
        switch(this.state)
        {
            case 1:
                this.pitch.drawBackground(g);

                this.pitch.drawDetails(g);
                this.pitch.drawProps(g);

                this.match.draw(g);
                this.pitch.drawOverlay(g);

                // Index 15 means no event; any other index draws only when it falls inside
                // eventImages, which loadStage fills with three images.
                if (this.eventIndex != 15)
                {
                    g.setClip(0, 0, 240, 320);
                    if (this.eventIndex < this.eventImages.length)
                    {
                        if (this.blinkOn)
                        {
                            int imageX;

                            // Subtraction binds before the shift, so this centres the image: a
                            // 100-pixel-wide image gives (240 - 100) >> 1 = 70.
                            imageX = 240 - this.eventImages[this.eventIndex].getWidth() >> 1;
                            int imageY;
                            imageY = 320 - this.eventImages[this.eventIndex].getHeight() >> 1;

                            g.drawImage(this.eventImages[this.eventIndex], imageX, imageY, Graphics.TOP | Graphics.LEFT);
                        }
                        // The counter is tested before it drops, so with blinkDelay 3 it reads 3,
                        // 2, 1, 0 and -1 on five painted frames and the image toggles on the
                        // fifth; blinking follows paint calls, not elapsed time.
                        if (this.blinkCounter-- < 0)
                        {
                            this.blinkCounter = this.blinkDelay;
                            this.blinkOn = !this.blinkOn;
                        }
                    }
                }
                // Reset on every match frame so the head sprite and HUD are clipped only to the
                // screen, whatever clip the pitch and match drawing left.
                g.setClip(0, 0, 240, 320);
                // The head sprite is drawn only while the controlled player holds the ball.
                if (this.match.players[this.match.controlledIndex].isActive)
                {
                    this.cabezaAnim.draw(g, 0, System.currentTimeMillis(), this.cabezaX, this.cabezaY, true);
                }

                // Home goals are on the left and away goals on the right, for example "2:1".
                this.scoreDigits.drawText(g, 5, 5,

                        new StringBuffer().append(Integer.toString(this.homeGoals))
                .append(":").append(Integer.toString(this.awayGoals))
                .toString(), 0);

                this.timerDigits.drawText(g, 200, 5, this.clockText, 0);

                if (this.introShowing)
                {
                    g.setClip(0, 0, 240, 320);

                    g.setColor(0x00FFFFFF);
                    // The white strip is two pixels taller and starts one pixel higher than the
                    // grey one, leaving a one-pixel white line above and below; with bannerHeight
                    // 30 the white covers y 253 to 284 and the grey 254 to 283.
                    g.fillRect(0, 253, 240, this.bannerHeight + 2);
                    g.setColor(0x006E6F73);
                    g.fillRect(0, 254, 240, this.bannerHeight);

                    g.drawImage(this.versusImage, 240 - this.versusImage.getWidth() >> 1, this.versusY, Graphics.TOP | Graphics.LEFT);

                    int leftEmblemX;
                    // Puts the home badge 44 pixels left of the "vs" image; for a 40-pixel-wide
                    // image the image starts at 100 and the badge at 56.
                    leftEmblemX = (240 - this.versusImage.getWidth() >> 1) - (38 - 27) - (76 - 43);
                    this.menu.drawHomeBadge(g, leftEmblemX, this.bannerY, 0);

                    int leftNameBoxX;
                    // The name ends just before the badge: the width of optionValues[2] in
                    // messageFont and two pixels are subtracted, then one pixel is added back.
                    leftNameBoxX = leftEmblemX - (91 - 89) - this.messageFont.textWidth(this.menu.optionValues[2]) + 1;

                    this.menu.smallFont.drawText(g, leftNameBoxX, this.bannerY + 9, this.menu.texts[39], 0);

                    int rightEmblemX;
                    // The away tile starts 11 pixels right of the image's right edge; with a
                    // 40-pixel image that is 140 + 11 = 151, and its name follows 35 pixels
                    // further.
                    rightEmblemX = (240 + this.versusImage.getWidth() >> 1) + (181 - 170);
                    this.menu.drawTile(g, rightEmblemX, this.bannerY, this.menu.itemIndex);

                    this.menu.smallFont.drawText(g, rightEmblemX + (76 - 43) + (107 - 105), this.bannerY + 9,
                            this.menu.optionValues[this.menu.itemIndex], 0);
                }
                // menu.bImage is drawn at (213, 313) after everything else on every match frame,
                // so nothing covers it.
                g.drawImage(this.menu.bImage, 213, 313, Graphics.TOP | Graphics.LEFT);
                return;

            case 2:
                this.menu.paintScreen(g);
                return;

            case 20:
                paintPhase(g);
                break;
        }
    }
    /**
     * Clears held flags in two passes: first by game action, clearing each arrow flag with its
     * numeric twin, then by raw key code, where a diagonal key clears both of its directions.
     * Being synchronized with keyPressed, the two handlers never interleave their flag updates.
     */
    public final synchronized void keyReleased(int eventKeyCode)
    {
        switch(getGameAction(eventKeyCode))
        {
            case Canvas.UP:
                this.upHeld = false;
                this.key2Held = false;
                break;
            case Canvas.LEFT:
                this.leftHeld = false;
                this.key4Held = false;
                break;
            case Canvas.DOWN:
                this.downHeld = false;
                this.key8Held = false;
                break;
            case Canvas.RIGHT:
                this.rightHeld = false;
                this.key6Held = false;
                break;
            // Fire falls through to default with no further effect.
            case Canvas.FIRE:
                this.fireHeld = false;
            default:
                break;
        }
        switch(eventKeyCode)
        {
            case Canvas.KEY_NUM1:
                this.key1Held = false;
                this.upHeld = false;
                this.leftHeld = false;
                return;

            case Canvas.KEY_NUM3:
                this.key3Held = false;
                this.upHeld = false;
                this.rightHeld = false;
                return;

            case Canvas.KEY_NUM7:
                this.key7Held = false;
                this.leftHeld = false;
                this.downHeld = false;
                return;

            case Canvas.KEY_NUM9:
                this.key9Held = false;
                this.rightHeld = false;
                this.downHeld = false;
                return;

            case Canvas.KEY_NUM2:
                this.key2Held = false;
                this.upHeld = false;
                return;

            case Canvas.KEY_NUM4:
                this.key4Held = false;
                this.leftHeld = false;
                return;

            case Canvas.KEY_NUM6:
                this.key6Held = false;
                this.rightHeld = false;
                return;

            case Canvas.KEY_NUM8:
                this.key8Held = false;
                this.downHeld = false;
        }
    }
    /**
     * Sets held flags from the game action and the raw key code, then acts on the state: in 1 only
     * -7 does anything, in 2 the key goes to the menu, and in 20 it may close the phase screen.
     * Key code -7 skips the game-action lookup, so the back command never sets a direction or fire
     * flag.
     */
    public final synchronized void keyPressed(int eventKeyCode)
    {
        if (eventKeyCode != -7)
            switch(getGameAction(eventKeyCode))
        {
            case Canvas.UP:
                this.upHeld = true;
                break;
            case Canvas.LEFT:
                this.leftHeld = true;
                break;
            case Canvas.DOWN:
                this.downHeld = true;
                break;
            case Canvas.RIGHT:
                this.rightHeld = true;
                break;
            case Canvas.FIRE:
                this.fireHeld = true;
            default:
                break;
        }
        switch(eventKeyCode)
        {
            case Canvas.KEY_NUM1:
                this.key1Held = true;
                break;
            case Canvas.KEY_NUM3:
                this.key3Held = true;
                break;
            case Canvas.KEY_NUM7:
                this.key7Held = true;
                break;
            case Canvas.KEY_NUM9:
                this.key9Held = true;
                break;
            case Canvas.KEY_NUM2:
                this.key2Held = true;
                break;
            case Canvas.KEY_NUM4:
                this.key4Held = true;
                break;
            case Canvas.KEY_NUM6:
                this.key6Held = true;
                break;
            case Canvas.KEY_NUM8:
                this.key8Held = true;
            default:
                break;
        }
        switch(this.state)
        {
            case 1:
                // -7, the code commandAction uses for the back command, leaves the match for the
                // menu with menu.state 8, the same switch hideNotify makes.
                if (eventKeyCode == -7)
                {
                    this.state = 2;
                    this.menu.state = 8;
                    repaint();
                }
                return;

            case 2:
                // W menu strzałki zamieniane są na klawisze numeryczne.
                if (eventKeyCode != -7)
                {
                    switch(getGameAction(eventKeyCode))
                    {
                        case Canvas.UP:
                            eventKeyCode = Canvas.KEY_NUM2;
                            break;

                        case Canvas.LEFT:
                            eventKeyCode = Canvas.KEY_NUM4;
                            break;

                        case Canvas.DOWN:
                            eventKeyCode = Canvas.KEY_NUM8;
                            break;

                        case Canvas.RIGHT:
                            eventKeyCode = Canvas.KEY_NUM6;
                            break;

                        case Canvas.FIRE:
                            eventKeyCode = Canvas.KEY_NUM5;
                    }
                }
                this.menu.handleKey(eventKeyCode);
                repaint();
                return;

            case 20:
                // Each phase screen closes on -7, KEY_NUM5 or fire; fireHeld counts here because
                // the first switch above has already set it for this key.
                switch(this.phase)
                {
                    case 9:
                        if ((eventKeyCode == -7) || (this.fireHeld) || (eventKeyCode == Canvas.KEY_NUM5))
                        {
                            // The screen for phase 9, which follows a loss or a draw, discards
                            // bonusScore before returning to the menu, while phases 6 and 7 below
                            // keep it.
                            this.bonusScore = 0;

                            this.state = 2;

                            this.menu.state = 12;

                            // releaseResources needs pitch to be set, which holds once loadStage
                            // has run its first step.
                            releaseResources();

                            this.menu.changeState(9);
                        }

                        break;

                    case 6:
                    case 7:
                        if ((eventKeyCode == -7) || (this.fireHeld) || (eventKeyCode == Canvas.KEY_NUM5))
                        {
                            this.state = 2;

                            this.menu.state = 12;

                            releaseResources();

                            this.menu.changeState(9);
                        }

                        break;

                    case 10:
                        if ((eventKeyCode == -7) || (this.fireHeld) || (eventKeyCode == Canvas.KEY_NUM5))
                        {
                            // At half time a fresh Arena is built for the second half and play
                            // resumes in state 1; clockText, the goal counts and secondHalf are
                            // left as they are.
                            createMatch(false);
                            this.state = 1;
                        }

                        break;
                }
                // Clearing every flag stops the key that closed a screen from acting as a held
                // direction or fire in the next state.
                clearKeys();
        }
    }
    /**
     * Calls pitch.release, drops the match-only objects and runs the garbage collector twice with
     * a 100 ms pause between calls. pitch must not be null on entry; afterwards pitch, match,
     * messageFont, versusImage and cabezaAnim are all null, so loadStage must run again before
     * state 1 paints.
     */
    public final void releaseResources()
    {
        this.pitch.release();
        this.pitch = null;

        this.messageFont = null;

        this.versusImage = null;
        this.match = null;

        Runtime.getRuntime().gc();
        ImageLoader.sleep(100);
        Runtime.getRuntime().gc();

        this.cabezaAnim = null;
    }
    /**
     * Maps teamKind to a ground image and groundType: 0 and 3 give trawaGreen with type 0, 1 and 4
     * trawaBlack with type 1, and 2 and 5 trawaGrey with type 2. Any other value leaves both
     * fields unchanged, so backgroundName stays null on a first call.
     */
    private void chooseBackground()
    {
        switch(this.teamKind)
        {
            case 0:
                this.backgroundName = "trawaGreen.png";

                this.groundType = 0;

                break;
            case 1:
                this.backgroundName = "trawaBlack.png";

                this.groundType = 1;

                break;
            case 2:
                this.backgroundName = "trawaGrey.png";

                this.groundType = 2;

                break;
            case 3:
                this.backgroundName = "trawaGreen.png";

                this.groundType = 0;

                break;
            case 4:
                this.backgroundName = "trawaBlack.png";

                this.groundType = 1;

                break;
            case 5:
                this.backgroundName = "trawaGrey.png";

                this.groundType = 2;
        }
    }
    /**
     * Loads one step per call, chosen by menu.progress, and calls menu.addProgress(10) after each
     * step so loading is spread over several calls. clearKeys and chooseBackground run on every
     * call, and a progress value other than 10 to 90 in steps of ten loads nothing. Step 20 reads
     * pitch from step 10, and step 80 builds the Arena from ballAnim (step 10) and the kit chosen
     * at step 30.
     */
    public final void loadStage()
    {
        clearKeys();
        chooseBackground();
        if (this.menu.progress == 10)
        {
            this.pitch = new Pitch(45, 48, 7, 7);

            this.pitch.setGround(ImageLoader.loadImage(this.backgroundName), 270, 360, 4, 4, 14, 17);

            this.pitch.lampImage = ImageLoader.loadImage("farola.png");

            this.pitch.graffitiImage = ImageLoader.loadImage("grafo.png");
            this.pitch.brokenImage = ImageLoader.loadImage("roto.png");

            // Team kinds 0 to 2 use ladrillo.png for walls and kinds 3 to 5 use bandy/0_t.png;
            // groundType, set by chooseBackground, picks the matching stain animation.
            switch(this.teamKind)
            {
                case 0:
                case 1:
                case 2:
                    this.pitch.wallImage = ImageLoader.loadImage("ladrillo.png");
                    break;


                case 3:
                case 4:
                case 5:
                    this.pitch.wallImage = ImageLoader.loadImage("bandy/0_t.png");
            }
            switch(this.groundType)
            {
                case 0:
                    this.pitch.stainAnim = new SpriteSheet(this.archive.read("manchasGreen.lqa"));

                    break;

                case 1:
                    this.pitch.stainAnim = new SpriteSheet(this.archive.read("manchasBlack.lqa"));

                    break;

                case 2:
                    this.pitch.stainAnim = new SpriteSheet(this.archive.read("manchasGrey.lqa"));
            }
            this.pitch.benchImage = ImageLoader.loadImage("bancos.png");

            this.ballAnim = new SpriteSheet(this.archive.read("ball.lqa"));

            this.pitch.prepare();

            this.menu.addProgress(10);

            return;
        }
        if (this.menu.progress == 20)
        {
            // Entry 0 of staff reuses pitch.wallImage from step 10.
            Image[] staff = new Image[2];
            Image[] islands = new Image[2];
            Image[] staffsFaint = new Image[2];

            for (int i = 0; i < 1; i++)
            {
                staff[i] = this.pitch.wallImage;
                staffsFaint[i] = ImageLoader.loadImage(new StringBuffer().append("bandy/").append(Integer.toString(i)).append("_t.png").toString());
            }

            this.pitch.setDecorations(ImageLoader.loadImage("cone.png"), staff, islands, staffsFaint);

            this.menu.addProgress(10);

            return;
        }
        if (this.menu.progress == 30)
        {
            // The kit must be chosen before step 80, which loads images named from kitIndex and
            // kitImageName.
            chooseKitIndex();
            chooseKitImage();

            this.introPhase = 1;

            this.introShowing = true;

            this.versusImage = ImageLoader.loadImage("vs.png");

            // Centres a 26-pixel-tall row in the banner; with bannerHeight 30 this gives 254 + 2 =
            // 256.
            this.bannerY = 254 + (this.bannerHeight - 26 >> 1);

            this.versusImage.getHeight();
            // Centres the "vs" image the same way; the half-time screen also draws the score at
            // this y.
            this.versusY = 254 + (this.bannerHeight - this.versusImage.getHeight() >> 1);

            this.menu.addProgress(10);

            return;
        }
        if (this.menu.progress == 40)
        {
            this.scoreDigits = new BitmapFont(GlyphTables.digitChars, GlyphTables.bigDigitAdvances, (byte)10, ImageLoader.loadImage("digitsBig.png"));

            this.timerDigits = new BitmapFont(GlyphTables.digitChars, GlyphTables.digitAdvances, (byte)9, ImageLoader.loadImage("digitsSmall.png"));

            Image txtImg = ImageLoader.loadImage("fontBig.png");

            // messageFont is laid out in the 8, 32, 224, 256 rectangle that drawMessageBox fills,
            // and is built here, before setPhase adds text to it.
            this.messageFont = new BitmapFont(8, 32, 224, 256, 0, 0, 0, 0, 0);
            this.messageFont.setFont(GlyphTables.fontChars, GlyphTables.bigAdvances, (byte)11, txtImg);
            this.messageFont.topMargin = 64;
            this.messageFont.build();

            this.menu.addProgress(10);

            return;
        }
        if (this.menu.progress == 50)
        {
            this.cabezaAnim = new SpriteSheet(this.archive.read("cabeza.lqa"));

            // Centres sequence 0 of the head sprite horizontally: a 60-pixel-wide sequence gives x
            // = 90.
            this.cabezaX = 240 - this.cabezaAnim.sequenceWidth(0) >> 1;
            this.cabezaY = 4;

            this.menu.addProgress(10);

            return;
        }
        if (this.menu.progress == 60)
        {
            this.eventImages = new Image[3];
            this.eventImages[0] = ImageLoader.loadImage("t_goal.png");
            this.eventImages[1] = ImageLoader.loadImage("t_foul.png");
            this.eventImages[2] = ImageLoader.loadImage("t_penalty.png");

            // Starts with no event shown.
            this.eventIndex = 15;

            this.menu.addProgress(10);

            return;
        }
        if (this.menu.progress == 70)
        {
            // Resets the goals and the clock, so each stage begins at 0:0 and "00:00" in the first
            // half.
            this.homeGoals = 0;
            this.awayGoals = 0;

            this.minutes = 0;
            this.seconds = 0;

            this.clockText = "00:00";

            this.secondHalf = false;

            this.menu.addProgress(10);

            return;
        }
        if (this.menu.progress == 80)
        {
            ImageLoader.loadImage("strzalki.png");
            this.targetMarker = ImageLoader.loadImage("circle_mark_y.png");
            this.readyMarker = ImageLoader.loadImage("circle_mark_r.png");

            // createMatch needs kitIndex, kitImageName and ballAnim from the earlier steps.
            createMatch(false);

            this.menu.addProgress(10);

            return;
        }
        if (this.menu.progress == 90)
        {
            // resumeClock sets resumeTime, which starts both the three-second lock on closing the
            // pre-match board and the pitch refresh timer.
            resumeClock();

            this.pitchTime = this.resumeTime;

            this.menu.addProgress(10);

            return;
        }
    }
    /**
     * A hide during a match moves to the menu with menu.state 8, so updateMatch stops running
     * while the canvas is out of view; other states are left unchanged.
     */
    public final void hideNotify()
    {
        if (this.state == 1)
        {
            this.state = 2;
            this.menu.state = 8;
            repaint();
        }
    }
    public final void showNotify()
    {
    }
    /**
     * Does the once-per-second work and then, unless clockHeld, steps the match clock one second
     * per tick, rebuilding clockText as zero-padded mm:ss and stopping at half time and full time.
     */
    private void updateClock()
    {
        if (this.now - this.lastSecondTick > 1000L)
        {
            this.lastSecondTick = this.now;
            // A shown event is cleared at the first once-per-second check after 2000 ms, so it
            // stays up between two and about three seconds.
            if ((this.eventIndex != 15) && (this.now - this.eventTime > 2000L))
            {
                showEvent((byte)15);
            }

            // pitch.refresh runs only on a once-per-second check, and only when more than 3000 ms
            // have passed since pitchTime.
            if(this.now - this.pitchTime > 3000L)
            {
                this.pitch.refresh();

                this.pitchTime = this.now;
            }
        }
        if (this.clockHeld) return;

        // Jedna minuta meczu co 55 ms.
        if (this.now - this.lastClockTick > 55L)
        {
            this.lastClockTick = this.now;

            this.seconds += 1;
            if (this.seconds > 59)
            {
                this.minutes += 1;
                this.seconds = 0;
            }
            if (this.minutes < 10)
            {
                // A minute below 10 gets a leading zero, so 5 minutes and 7 seconds become
                // "05:07".
                this.clockText = new StringBuffer().append("0").append(Integer.toString(this.minutes)).toString();
            }
            else
            {
                this.clockText = Integer.toString(this.minutes);
            }
            this.clockText = new StringBuffer().append(this.clockText).append(":").toString();

            if (this.seconds < 10)
            {
                this.clockText = new StringBuffer().append(this.clockText).append("0").append(Integer.toString(this.seconds)).toString();
            }
            else
            {
                this.clockText = new StringBuffer().append(this.clockText).append(Integer.toString(this.seconds)).toString();
            }

            // At 45:01 in the first half the clock is held, set back to 45:00 and the half-time
            // screen, phase 10, opens; phase 10 sets secondHalf, so this branch fires only once.
            if ((!this.secondHalf) && (45== this.minutes) && (0 < this.seconds))
            {
                this.sound.play(2);

                this.clockHeld = true;

                this.minutes = 45;
                this.seconds = 0;

                setPhase(10);
            }
            else if ((90== this.minutes) && (0 < this.seconds))
            {
                this.sound.play(2);

                this.clockHeld = true;

                this.minutes = 90;
                this.seconds = 0;

                setPhase(this.homeGoals > this.awayGoals ? 6 : 9);
            }
        }
    }
    /**
     * Shows event image index and restarts its timer and blink cycle; index 0 also plays sound 3,
     * and index 15 hides the event.
     */
    public final void showEvent(byte index)
    {
        this.eventIndex = index;

        this.eventTime = this.now;

        this.blinkOn = true;

        this.blinkCounter = this.blinkDelay;

        switch(index)
        {
            case 0:
                this.sound.play(3);
                break;
        }
    }
    /**
     * Lets updateClock advance the clock again; resumeTime marks the moment play resumed.
     */
    public final void resumeClock()
    {
        this.resumeTime = System.currentTimeMillis();

        this.clockHeld = false;
    }
    /**
     * Draws the screen for the current phase while in state 20; phases not listed draw nothing.
     */
    private void paintPhase(Graphics g)
    {
        switch(this.phase)
        {
            case 5:
            case 8:
                drawMessageBox(g);

                g.setClip(0, 0, 240, 320);

                for (int i = 0; i < this.shotCount; i++)
                {
                    Image shotImage;
                    shotImage = this.shotFlags[i] ? this.shotHitImage : this.shotMissImage;
                    // Markers run right from x 193, each one the miss image width plus 3 further
                    // on; a 10-pixel miss image puts them at 193, 206 and 219.
                    g.drawImage(shotImage, 193 + i * (this.shotMissImage.getWidth() + 3), 8, Graphics.TOP | Graphics.LEFT);
                }

                // penaltyScore is drawn where the match score sits during play.
                this.scoreDigits.drawText(g, 5, 5, Integer.toString(this.penaltyScore), 0);

                break;

            case 6:
            case 7:
            case 9:
                drawMessageBox(g);

                break;

            // Half time reuses the pre-match banner layout, with the current score centred at
            // versusY in place of the "vs" image; versusImage is still read for the badge
            // positions.
            case 10:
                g.setClip(0, 0, 240, 320);

                g.setColor(0x00FFFFFF);
                g.fillRect(0, 253, 240, this.bannerHeight + 2);
                g.setColor(0x006E6F73);
                g.fillRect(0, 254, 240, this.bannerHeight);

                g.drawImage(this.menu.bImage, 213, 313, Graphics.TOP | Graphics.LEFT);

                this.scoreDigits.drawText(g, 240 - this.scoreDigits.textWidth(new StringBuffer().append(Integer.toString(this.homeGoals)).append(":").append(Integer.toString(this.awayGoals)).toString()) >> 1, this.versusY,

                        new StringBuffer().append(Integer.toString(this.homeGoals)).append(":").append(Integer.toString(this.awayGoals)).toString(), 0);

                int leftEmblemX;
                leftEmblemX = (240 - this.versusImage.getWidth() >> 1) - (38 - 27) - (76 - 43);
                this.menu.drawHomeBadge(g, leftEmblemX, this.bannerY, 0);

                int leftNameBoxX;
                leftNameBoxX = leftEmblemX - (91 - 89) - this.messageFont.textWidth(this.menu.optionValues[2]);

                this.menu.smallFont.drawText(g, leftNameBoxX, this.bannerY + 9, this.menu.texts[39], 0);

                int rightEmblemX;
                rightEmblemX = (240 + this.versusImage.getWidth() >> 1) + (181 - 170);

                this.menu.drawTile(g, rightEmblemX, this.bannerY, this.menu.itemIndex);

                this.menu.smallFont.drawText(g, rightEmblemX + (76 - 43) + (107 - 105), this.bannerY + 9, this.menu.optionValues[this.menu.itemIndex], 0);

                break;

            // The 160 by 40 dialog at (40, 140) is centred on the 240 by 320 screen.
            case 12:
                this.menu.drawDialogBox(g, 40, 140, 160, 40);
        }
    }
    /**
     * For kinds 0 to 5, kitIndex is teamKind modulo 3; any other value leaves it unchanged.
     */
    private void chooseKitIndex()
    {
        switch(this.teamKind)
        {
            case 0:
                this.kitIndex = 0;

                break;
            case 1:
                this.kitIndex = 1;

                break;
            case 2:
                this.kitIndex = 2;

                break;
            case 3:
                this.kitIndex = 0;

                break;
            case 4:
                this.kitIndex = 1;

                break;
            case 5:
                this.kitIndex = 2;
        }
    }
    /**
     * Records the phase, prepares its message text and music, and always switches to state 20, so
     * paint uses paintPhase and keyPressed sends keys to the phase handler.
     */
    private void setPhase(int phase)
    {
        this.phase = phase;
        switch(this.phase)
        {
            case 6:
                // The win score is 3000 plus 500 per home goal minus 300 per away goal, floored at
                // 0; a 3:1 win gives 3000 + 1500 - 300 = 4200, which also becomes bonusScore.
                this.penaltyScore = 3000;

                this.penaltyScore += 500 * this.homeGoals;
                this.penaltyScore += -300 * this.awayGoals;

                if (this.penaltyScore < 0)
                {
                    this.penaltyScore = 0;
                }
                this.bonusScore = this.penaltyScore;

                this.messageFont.addText(new StringBuffer().append(this.menu.texts[20]).append(this.menu.texts[18]).append(" ").append(this.penaltyScore).append(" #").append(this.menu.texts[19]).append(" ").append(this.bonusScore).toString(), 0, 1, 1);

                this.sound.playLoop(6, this.sound.lastIndex);

                break;

            case 7:
                this.messageFont.addText(this.menu.texts[21], 0, 1, 1);

                this.sound.playLoop(6, this.sound.lastIndex);

                break;

            case 9:
                // The text for this phase shows bonusScore as it stands, without adding to it.
                this.messageFont.addText(new StringBuffer().append(this.menu.texts[22]).append(this.menu.texts[19]).append(" ").append(this.bonusScore).toString(), 0, 1, 1);

                this.sound.playLoop(5, this.sound.lastIndex);

                break;

            case 10:
                // Marks the first half as over, so the 45-minute check in updateClock does not
                // fire again.
                this.secondHalf = true;

                break;

            case 12:
                this.menu.prepareConfirmDialog();
        }
        this.state = 20;
    }
    /**
     * Fills and outlines the same rounded rectangle, then draws messageFont on top; the rectangle
     * matches the area messageFont was created with in loadStage.
     */
    private void drawMessageBox(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x006E6F73);
        g.fillRoundRect(8, 32, 224, 256, 20, 20);
        g.setColor(0x00FFFFFF);
        g.drawRoundRect(8, 32, 224, 256, 20, 20);

        this.messageFont.draw(g);
    }
    /**
     * Builds a new Arena for this canvas with the offsets 45 and 48 used for the pitch and the 240
     * by 320 size used as the paint clip, loading its images on every call; "p" plus kitIndex
     * names one of them, so kitIndex 2 loads p2.png.
     */
    private void createMatch(boolean secondRound)
    {
        this.match = new Arena(this, secondRound, true, 7, 540, 720, 45, 48, 232, 318, 240, 320, ImageLoader.loadImage("pilka.png"), ImageLoader.loadImage("p.png"), ImageLoader.loadImage("p" + Integer.toString(this.kitIndex) + ".png"), ImageLoader.loadImage("p3.png"), ImageLoader.loadImage("b1f.png"), ImageLoader.loadImage(this.kitImageName), ImageLoader.loadImage("x.png"), ImageLoader.loadImage("sedzia.png"), this.ballAnim);
    }
    /**
     * kitIndex 0, 1 and 2 select b2f.png, b3f.png and b4f.png; any other value leaves kitImageName
     * unchanged.
     */
    private void chooseKitImage()
    {
        switch(this.kitIndex)
        {
            case 0:
                this.kitImageName = "b2f.png";
                break;
            case 1:
                this.kitImageName = "b3f.png";
                break;
            case 2:
                this.kitImageName = "b4f.png";
        }
    }
    /**
     * Resets all thirteen held-key flags, the four directions, fire and the eight numeric keys, so
     * no key stays pressed across a screen change.
     */
    public final void clearKeys()
    {
        this.key4Held = false;
        this.leftHeld = false;
        this.key6Held = false;
        this.rightHeld = false;
        this.key2Held = false;
        this.upHeld = false;
        this.key8Held = false;
        this.downHeld = false;
        this.fireHeld = false;

        this.key1Held = false;
        this.key3Held = false;
        this.key7Held = false;
        this.key9Held = false;
    }
    /**
     * Entry 0 of characters.dat supplies the font. Its characters 1–55 fill fontChars[0..54], and
     * character 1 also fills all six nameChars.
     */
    private static void loadCharacters()
    {
        // Entry 0 must hold at least 56 characters, because charAt is read up to index 55; a
        // shorter entry throws StringIndexOutOfBoundsException, and its character at index 0 is
        // never read here.
        charsets = LangLoader.readStrings(LangLoader.openResource("/characters.dat"), 1);

        // Pierwszy wpis zawiera znaki czcionki.
        for(int i = 1; i <= 55; i++)
        {
            GlyphTables.fontChars[i - 1] = charsets[0].charAt(i);
        }
        for(int i = 0; i < 6; i++)
        {
            MenuScreen.nameChars[i] = charsets[0].charAt(1);
        }
    }
}
