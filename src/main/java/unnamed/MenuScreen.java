/*
 * Runs the game's front-end screens as one state machine keyed by the int field state. These
 * screens are the logo and sound-choice splashes, the main and options menus, the scrolling text
 * pages, the high-score table with name entry, the team grid, the in-match confirmation dialog and
 * the loading bar. changeState loads each screen's images and fonts and then sets state,
 * paintScreen draws the current state, and handleKey reacts to keys in it. Menu choices do not
 * switch screens at once: they store nextState and start a scroll-out, and drawMenu calls
 * changeState when that animation ends. Transitions that need heavy loading go through state 11
 * instead, where updateLoading advances one step per frame until it applies nextState.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The unqualified fontChars, advances, bigAdvances and defaultNames used below come from the
 * implemented GlyphTables interface, since no field or import here declares them.
 */
public final class MenuScreen implements GlyphTables
{

	/**
	 * Index into optionNames of the highlighted grid entry; FIRE on the grid copies it into
	 * canvas.teamKind.
	 */
	public int itemIndex;
	
	private int columns;
	
	/**
	 * Cursor cell within the visible part of the grid, kept between 0 and rowCount - 1 by the grid
	 * key handling.
	 */
	private int cursorPos;
	
	/**
	 * Tile offset of the first visible grid cell; drawTile receives the cell index plus this
	 * value.
	 */
	private int scrollRow;
	
	/**
	 * Sheet of 33x26 cells read by drawTile; loaded on entering state 242.
	 */
	private Image tileSheet;
	
	private Image cursorImage;
	
	private Image vsImage;
	
	private Image ronalImage;
	
	/**
	 * Number of visible grid cells, not rows; the row count is rowCount / columns.
	 */
	private int rowCount = 6;
	
	/**
	 * Top of the panel under the grid, recomputed on every grid paint.
	 */
	private int baseY;
	
	/**
	 * Left edge of the grid; changeState(242) recentres it for the chosen column count.
	 */
	public int gridLeft = 7;
	
	public int gridTop;
	
	/**
	 * Six entries filled from texts[40..45]; the grid uses their count as the number of selectable
	 * entries.
	 */
	public static String[] optionNames;
	
	/**
	 * Six entries filled from texts[46..51].
	 */
	public static String[] optionValues;
	
	public SoccerCanvas canvas;
	
	public ImageLoader imageLoader;
	
	/**
	 * Frame countdown for the menu scroll animation. It restarts at 0, so each step of the
	 * animation takes two frames: the first test sees 0 and leaves -1, and the second sees -1 and
	 * performs the step.
	 */
	private int scrollTick;
	
	private Image background;
	
	/**
	 * paintScreen draws nothing while this is false; changeState clears it on entry and sets it
	 * when the new screen's resources are loaded.
	 */
	private boolean initialized;
	
	public int state;
	
	/**
	 * Screen to switch to once the current scroll-out or loading bar completes; changeState also
	 * records its argument here.
	 */
	public int nextState;
	
	private boolean toggleFlag;
	
	/**
	 * Highlighted menu item, kept between firstItem and itemCount - 1 by moveSelection.
	 */
	private int selected;
	
	/**
	 * Highlighted row (0 or 1) on the sound splash, flipped together with yesChosen.
	 */
	private int splashChoice = 0;
	
	private int itemCount;
	
	private int firstItem;
	
	private Image[] menuImages;
	
	private String[] menuLabels;
	
	private String[] splashLabels;
	
	private int labelX[];
	
	private int labelY[];
	
	/**
	 * Highest menu item index drawn. It grows during scroll-in and shrinks during scroll-out, and
	 * at -1 no item is drawn.
	 */
	private int visibleIndex;
	
	// 236 = scroll-in requested, 237 = scrolling in, 238 = scrolling out, 239 = idle
	private int scrollState;
	
	private BitmapFont bigFont;
	
	public BitmapFont smallFont;
	
	private BitmapFont highlightFont;
	
	/**
	 * Loading bar value. It goes past 100 on purpose, because updateLoading keeps adding 10 per
	 * frame and only finishes once the value passes 120.
	 */
	public int progress;
	
	public int logoX;
	
	/**
	 * Logo vertical position; key presses on screens 13 and 241 compare it with logoTargetY.
	 */
	public int logoYPos;
	
	private int logoTargetY;
	
	/**
	 * Time the current timed screen (13, 15 or 241) started; compared against 3000 ms when
	 * painting and 1500 ms in key handling.
	 */
	private long startTime;
	
	private boolean blinkOn;
	
	/**
	 * Frame countdown shared by the grid cursor and the dialog; blinkOn flips each time it drops
	 * below zero.
	 */
	private int blinkCounter;
	
	/**
	 * Yes/no answer shared by the confirmation dialog and the sound splash; true selects the first
	 * label.
	 */
	public boolean yesChosen;
	
	/**
	 * Positions of the two dialog answers; both rows sit at y 180, with the second answer
	 * right-aligned to x 200.
	 */
	private int firstLabelX;
	
	private int secondLabelX;
	
	private int firstLabelY;
	
	private int secondLabelY;
	
	public Image bImage;
	
	private HighScoreTable highScores;
	
	private int pageStart;
	
	private int pageSize;
	
	/**
	 * Row of the high-score page being edited, or -1 when no name is being entered; handleKey only
	 * edits while it is above -1.
	 */
	private int editIndex;
	
	/**
	 * Score being entered into the table, taken from canvas.bonusScore after a match.
	 */
	private int editValue;
	
	/**
	 * Six-character buffer holding the name typed on the high-score screen.
	 */
	public static char[] nameChars;
	
	/**
	 * Position in SoccerCanvas.charsets[0] of the character at charPos; up and down step through
	 * that string.
	 */
	private int charIndex;
	
	private int charPos;
	
	/**
	 * Strings read from /lang.dat. Every label, title and option name is picked from here by
	 * index, up to texts[61].
	 */
	public String[] texts;
	
	/**
	 * Animation drawn over the highlighted main-menu item; its sweep is driven by offsetX,
	 * offsetLimit and scrollDir.
	 */
	public SpriteSheet titleAnimation = null;
	
	/**
	 * Animation drawn in the panel under the team grid.
	 */
	public SpriteSheet secondAnimation = null;
	
	public int offsetX = 0;
	
	public int offsetLimit = 0;
	
	public int scrollDir = 1;
	
	/**
	 * Pattern image tiled every 32 pixels over the bands above and below the grid.
	 */
	public Image tileImage = null;
	
	static
	{
		String[] strings = { "SELECCIONE IDIOMA:", "CHOOSE YOUR LANGUAGE:", "W\u00c4HLEN SIE IHRE SPRACHE:", "CHOISIR VOTRE LANGUE:" };
		String[] strings2 = { "ESPA\u00d1OL", "ENGLISH", "DEUTSCH", "FRENCH" };
		
		// Sized six to match the six option labels copied by loadOptionLabels and the
		// six-character name buffer.
		optionNames = new String[6];
		optionValues = new String[6];
		nameChars = new char[6];
	}
	
	/**
	 * Builds the screen object without entering any state: initialized stays false, so nothing is
	 * painted until the first changeState call.
	 */
	public MenuScreen(SoccerCanvas canvas)
	{
		this.canvas = canvas;
		
		this.loadSettings();
		this.imageLoader = new ImageLoader(this.canvas.midlet);
		
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		
		this.labelX = new int[6];
		this.labelY = new int[6];
		
		yesChosen = true;
		
		initialized = false;
		
		// The language strings must be loaded first, because loadOptionLabels and loadDefaultNames
		// both copy entries out of texts.
		this.loadLanguage();
		this.loadOptionLabels();
		this.loadDefaultNames();
	}
	
	/**
	 * Reads the first record of the "streetoptions" store as a UTF string and parses it as an
	 * integer. Returns false only when reading or parsing throws; a missing store returns true.
	 */
	private boolean loadSettings() 
	{
		try 
		{
			DataInputStream dataInputStream = null;

			dataInputStream = readRecord("streetoptions");
			if (dataInputStream != null) 
			{
				String language = dataInputStream.readUTF();

				Integer.parseInt(language);

				dataInputStream.close();
			}
			
			return true;
			
		} 
		catch (Exception e) 
		{
			return false;
		}
	}
	
	/**
	 * Opens an existing record store (it is never created here) and wraps its first enumerated
	 * record in an in-memory stream. The store can be closed before returning because the record
	 * bytes are already copied into the array. Any failure, such as a missing store or an empty
	 * enumeration, closes the store if it was opened and yields null.
	 */
	private static DataInputStream readRecord(String recordStoreName)
    {

        DataInputStream dataInputStream = null;
        RecordStore recordStore = null;

        try
        {
                recordStore = RecordStore.openRecordStore(recordStoreName, false);
                RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
                dataInputStream = new DataInputStream(new ByteArrayInputStream(recordEnumeration.nextRecord()));
                recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
                try { if (recordStore != null) recordStore.closeRecordStore(); } catch (Exception e2) {}
                return null;
        }
       
        return dataInputStream;

    }
	
    private void drawFooter(Graphics g) 
    {
        bigFont.drawText(g, 195, 295, texts[12], 0);
    }
    
	private void drawBackground(Graphics g)
	{
		g.drawImage(this.background, 0, 0, Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * Cases 5 and 9 break out of the switch so the scrolling menu is drawn over their background;
	 * every other state returns after drawing itself.
	 */
	public final void paintScreen(Graphics g)
	{
		
		if (!initialized)
		{
			return;
		}
		
		switch (state)
		{
			case 3:
				
				drawBackground(g);
				
				drawFooter(g);
				
				// Titles are centred on the 240-pixel screen as (240 - width) >> 1; a 100-pixel
				// title starts at x 70.
				bigFont.drawText(g, (240 - bigFont.textWidth(texts[5])) >> 1, 69, texts[5], 0);
				smallFont.draw(g);
				return;
			
			case 4:
				
				drawBackground(g);

				drawFooter(g);
				
				bigFont.drawText(g, (240 - bigFont.textWidth(texts[6])) >> 1, 69, texts[6], 0);
				smallFont.drawBackdrop(g);
				return;
			
			case 5:
				
				drawBackground(g);
				
				drawFooter(g);
				
				// Places the options title 22 pixels above the first menu label, whose y comes
				// from layoutMenu.
				bigFont.drawText(g, (240 - bigFont.textWidth(texts[4])) >> 1, labelY[0] - 8 - 14, texts[4], 0);
				
				break;
			
			// high score table, with the name being edited
			case 6:
			{
				drawBackground(g);				
																		
				String name;
				String score;
				int charX;
				
				// The table is reloaded on every frame, so an insert made from handleKey shows on
				// the next paint.
				highScores.load();
				bigFont.drawText(g, (240 - bigFont.textWidth(texts[3])) >> 1, 69, texts[3], 0);
								
				for (int line = 0; line < pageSize; line++) 
				{
					int row = pageStart + line;

					name = highScores.nameAt(row);
					score = Integer.toString(highScores.scoreAt(row));

					if (line == editIndex) 
					{
						// Rank numbers are right-aligned to the width of one digit: for ranks 1 to
						// 9 the shift is zero, and for rank 10 the x moves left by the extra width
						// of its second digit.
						smallFont.drawText(g, 20 + (smallFont.textWidth("2") - smallFont.textWidth(Integer.toString(row + 1))), 100 + 12 * line, Integer.toString(row + 1) + ". " + String.valueOf(nameChars), 0);
						
						smallFont.drawText(g, 240 - smallFont.textWidth(Integer.toString(editValue)) - 20, 100 + 12 * line, Integer.toString(editValue), 0);
						
						// charX adds up the rank prefix and the widths of the characters before
						// charPos, so the highlighted glyph lands exactly on top of the one drawn
						// in the small font.
						charX = 20 + (smallFont.textWidth("2") - smallFont.textWidth(Integer.toString(row + 1))) 
							 + smallFont.textWidth(Integer.toString(row + 1)) + smallFont.textWidth(". ");
						
						for (int i = 0; i < charPos; i++) 
						{
							charX += smallFont.textWidth(String.valueOf(nameChars[i]));
						}
						
						// the character under edit is drawn in the highlight font
						highlightFont.drawText(g, charX, 100 + 12 * line, String.valueOf(nameChars[charPos]), 0);
					} 
					else 
					{
						smallFont.drawText(g, 20 + (smallFont.textWidth("2") - smallFont.textWidth(Integer.toString(row + 1))), 100 + 12 * line, Integer.toString(row + 1) + ". " + name, 0);
						
						smallFont.drawText(g, 240 - smallFont.textWidth(score) - 20, 100 + 12 * line, score, 0);
					}
				}
				
				drawFooter(g);
				
				return;
			}
			
			case 7:
				return;
			
			// confirmation dialog
			case 8:
				
				// The black rounded rectangle at (32, 132, 176, 64) is the same frame
				// drawDialogBox computes for a box at (40, 140, 160, 40).
				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRoundRect(32, 132, 176, 64, 20, 20);
				
				drawDialogBox(g, 40, 140, 160, 40);
				
				return;
				
			// main menu
			case 9:
				g.setClip(0, 0, 240, 320);
				drawBackground(g);
				
				break;
				
			// loading bar
			case 11:
				g.setClip(0, 300, 240, 16);
				g.setColor(0);
				g.fillRect(0, 300, 240, 16);
				g.setColor(0xFFFFFF);
				g.fillRect(0, 301, 240, 14);
				g.setColor(0);
				g.fillRect(0, 302, 240, 12);
				g.setColor(0xFF0000);
				// The fill grows with progress: at 50 it is 120 pixels wide. Values above 100
				// overflow the screen and are cut off by the clip set above.
				g.fillRect(0, 303, 240 * progress / 100, 10);
				
				// Loading is driven from painting: each paint runs one loading step and then asks
				// for another repaint, so the bar advances one step per frame.
				updateLoading();
				canvas.repaint();
				return;
				
			case 13:
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, 240, 320);
				g.drawImage(this.background, 120, 0, Graphics.TOP | Graphics.HCENTER);
				// After three seconds the logo screen hands over to the sound-choice splash.
				if (System.currentTimeMillis() - this.startTime > 3000L)
				{
					this.changeState(14);
					return;
				}
				return;
			
			// sound choice splash
			case 14:
				g.setClip(0, 0, 240, 320);
				
				drawBackground(g);
				
				drawSplash(g);
				
				canvas.repaint();
				return;
				
			case 15:
				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				drawBackground(g);
				if (System.currentTimeMillis() - this.startTime > 3000L)
				{
					this.changeState(9);
				}
				canvas.repaint();
				return;
				
			case 241:
				g.setClip(0, 0, 240, 320);
				
				g.drawImage(this.background, 0, 0, Graphics.LEFT | Graphics.TOP);
				if (System.currentTimeMillis() - this.startTime > 3000L)
				{
					this.changeState(14);
				}
				canvas.repaint();
				return;
			
			// team selection grid
			case 242:
			{
				// Centres the grid vertically in the space above the status area
				// (canvas.fieldTop). Example: rowCount 6 and columns 3 give 2 rows. The block is
				// 2*28+4 = 60 tall, so with fieldTop 0 gridTop = (320-60-2)/2+26 = 155.
				gridTop = (320 - (rowCount / columns * 28 + 4) - canvas.fieldTop - 2) / 2 + 26;
				
				drawBackground(g);
				
				bigFont.centerColorText(g, 240 / 2, gridTop - 26 + 5, texts[37], 0);
				
				g.setClip(0, 0, 240, 320);
				g.setColor(0xFFFFFF);
				g.fillRect(0, gridTop - 2 - 1, 240, rowCount / columns * 28 + 2 + 2);
				g.setColor(0x6E6F73);
				tileRegion(g, 0, gridTop - 2, 240, rowCount / columns * 28 + 2, tileImage, 32);
				
				g.setClip(0, 0, 240, 320);
				g.setColor(0xFFFFFF);
				g.fillRect(0, gridTop + (rowCount / columns * 28 + 4), 240, canvas.fieldTop + 2);
				g.setColor(0x6E6F73);
				tileRegion(g, 0, gridTop + (rowCount / columns * 28 + 4) + 1, 240, canvas.fieldTop, tileImage, 32);
				
				baseY = gridTop + (rowCount / columns * 28 + 4) + 1 + 2;
				
				// x of the animation column, 11 pixels plus one 33-pixel cell left of the centred
				// vs image; labels sit 35 pixels to its right.
				int xx = ((240 - vsImage.getWidth()) >> 1) - 11 - 33;
				
				secondAnimation.draw(g, 0, System.currentTimeMillis(), xx, baseY, true);
				
				xx = xx + 33 + 2;
				bigFont.drawTextAt(g, xx, baseY + 13, texts[38], 0);
				
				xx = xx - 33 - 2;
				
				g.setClip(0, 0, 240, 320);
				g.drawImage(vsImage, (240 - vsImage.getWidth()) >> 1, baseY + 26 + 13, Graphics.LEFT | Graphics.VCENTER);
				
				// The lower animation gets itemIndex + 1, so it changes with the highlighted
				// entry, and the entry's name is printed beside it.
				secondAnimation.draw(g, itemIndex + 1, System.currentTimeMillis(), xx, baseY + 52, true);
				
				bigFont.drawTextAt(g, xx + 33 + 2, baseY + 52 + 13, optionNames[itemIndex], 0);
				
				drawFooter(g);
				
				// Cell i sits at column i % columns and row i / columns on a 35x28 pitch. With
				// three columns, cell 4 is drawn at (gridLeft + 35, gridTop + 28) using tile 4 +
				// scrollRow.
				for (int i = 0; i < rowCount; i++) 
				{
					drawTile(g, gridLeft + 35 * (i % columns), gridTop + 28 * (i / columns), i + scrollRow);
				}
				
				int x1 = gridLeft + 35 * (cursorPos % columns);
				int y1 = gridTop + 28 * (cursorPos / columns);
				
				if (blinkOn) 
				{
					g.setClip(x1 - 1, y1 - 1, cursorImage.getWidth(), cursorImage.getHeight());
					g.drawImage(cursorImage, x1 - 1, y1 - 1, Graphics.LEFT | Graphics.TOP);
				}
				// Starting from 2, the counter reaches -1 on the fourth frame, so the cursor flips
				// between shown and hidden every four frames.
				if (blinkCounter-- < 0)
	    		{
					blinkCounter = 2;
	    			blinkOn = !blinkOn;
	    		}
				
				canvas.repaint();
				return;
			}
				
			default:
				return;
		}
		
		drawMenu(g);
	}
	
    /**
     * Sets the clip to the region and tiles the image from its top-left corner, one extra tile
     * past each edge, and the clip trims the overdraw. The horizontal bound is width + tile rather
     * than x0 + width + tile, which matches only because every call here passes x0 = 0.
     */
    private static void tileRegion(Graphics g, int x0, int y0, int width, int height,
            Image image, int tile) {
        g.setClip(x0, y0, width, height);
        for (int y = y0; y <= y0 + height + tile; y += tile) {
            for (int x = x0; x < width + tile; x += tile) {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
           }
        }
    }
	
	/**
	 * Drops the old table and asks for a collection before reading, so two copies of the strings
	 * are not held at once. It reads 20*3+3 = 63 entries, which covers the highest index used,
	 * texts[61].
	 */
	private void loadLanguage()
	{
		this.texts = null;
		
		System.gc();
		
		this.texts = LangLoader.readStrings(LangLoader.openResource("/lang.dat"), 20 * 3 + 3); 
	}
	
	/**
	 * Key code -7 goes back on the text pages, options, high scores and grid, while the number
	 * keys and the directional game keys are treated alike.
	 */
	public final void handleKey(int keyCode)
	{
		switch (state)
		{
			case 3:
				
				if (keyCode == -7)
				{
					this.changeState(5);
					return;
				}
				
				if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP)
				{
					smallFont.scrollUp();
					canvas.repaint();
					return;
				}
				else if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN)
				{
					smallFont.scrollDown();
					canvas.repaint();
					return;
				}
				break;
				
			case 4:
				
				if (keyCode == -7)
				{
					this.changeState(9);
					return;
				}
				
				if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP)
				{
					smallFont.scrollUp();
					canvas.repaint();
					return;
				}
				else if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN)
				{
					smallFont.scrollDown();
					canvas.repaint();
					return;
				}
				break;
			
			case 5:
			{				
				// Selection moves before FIRE is checked, so a single key never both moves and
				// activates.
				this.moveSelection(keyCode);
				
				if (keyCode == -7)
				{
					this.changeState(9);
					return;
				}
				
				if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE)
				{
					switch (selected)
					{
						// Choices only set nextState and start the scroll-out; drawMenu performs
						// the switch when the animation finishes.
						case 0:	
							
							this.nextState = 3;
							this.resetScrollState();
							return;
						
						case 1:

							// Switches sound and its label in step. When enabling, it resumes the
							// loop at the last index the sound object tracked.
							if (!canvas.sound.enabled)
							{
								canvas.sound.enabled = true;
								menuLabels[1] = texts[8];
								canvas.sound.playLoop(0, canvas.sound.lastIndex);
							}
							else	
							{
								menuLabels[1] = texts[9];
								canvas.sound.stop(0);
								canvas.sound.enabled = false;
							}
							
							break;

						case 2:

							toggleFlag = !toggleFlag;
							menuLabels[2] = toggleFlag ? texts[10] : texts[11];
							
							break;

						case 3:

							this.nextState = 9;
							this.resetScrollState();
							return;
							
						default:
							return;
					}					
				}
				
				break;
			}
			
			// high score name entry
			case 6:
				
				if (keyCode == -7)
				{
					this.changeState(9);
					return;
				}
				
				if (editIndex > -1)
				{
					if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP)
					{
						// Index 0 of the character set is never reached by stepping: going up from
						// 1 gives 0, which wraps to the last index, and going down past the end
						// wraps to 1.
						charIndex--;
						if (charIndex <= 0)
						{
							charIndex = SoccerCanvas.charsets[0].length() - 1;
						}
						nameChars[charPos] = SoccerCanvas.charsets[0].charAt(charIndex);
						return;
					}
					
					if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN)
					{
						charIndex++;
						if (charIndex >= SoccerCanvas.charsets[0].length())
						{
							charIndex = 1;
						}
						nameChars[charPos] = SoccerCanvas.charsets[0].charAt(charIndex);
						return;
					}
					
					if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT)
					{
						charPos--;
						if (charPos < 0)
						{
							charPos = 0;
						}
						// Moving the caret resyncs charIndex to the character now under it, so the
						// next up or down steps from that character.
						charIndex = SoccerCanvas.charsets[0].indexOf(nameChars[charPos]);
						return;
					}
					
					if (keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT)
					{
						charPos++;
						if (charPos >= nameChars.length)
						{
							charPos = nameChars.length - 1;
						}
						charIndex = SoccerCanvas.charsets[0].indexOf(nameChars[charPos]);
						return;
					}
					
					if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE)
					{
						// Confirming stores the typed name with the pending score and leaves edit
						// mode, so later arrow keys no longer change the buffer.
						highScores.insert(String.valueOf(nameChars), editValue);
						editIndex = -1;
						editValue = 0;
					}
					return;
				}
				break;
				
			case 7:
				return;
				
			// confirmation dialog
			case 8:
				
				if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT)
				{
	    			yesChosen = !yesChosen;
	    			canvas.repaint();
	    			return;
				}
				
				if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE)
				{
					// Yes leaves the match and goes back to the menu through the loading screen.
					// No resumes play.
					if (yesChosen)
					{		
						// Setting state to 12 before changeState(9) makes changeState take its
						// loading branch. The game therefore returns to the menu through the
						// loading bar, with nextState 9 rebuilding the menu assets freed for the
						// match.
						initialized = false;
						canvas.releaseResources();
						canvas.state = 2;
						
						this.state = 12;
						canvas.bonusScore = 0;
						changeState(9);
						
						return;
					}
					
					// Answering no hands control back to the game, clearing held keys and
					// restarting its clock.
					canvas.state = 1;
					canvas.clearKeys();
					canvas.resumeClock();
					return;
				}
				break;
				
			// main menu
			case 9:
				
				this.moveSelection(keyCode);
				
				if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE)
				{
					switch (selected)
					{
						case 0:
							
							nextState = 242;
							// The grid's background is swapped in straight away, so the menu
							// scroll-out plays over it.
							background = ImageLoader.loadImage("menu2.png");
							this.resetScrollState();
							return;

						case 1:

							nextState = 5;
							this.resetScrollState();
							return;
						
						case 2:

							nextState = 6;
							this.resetScrollState();
							return;
							
						case 3:

							nextState = 4;
							this.resetScrollState();
							return;
							
						case 4:

							// Exit only clears the canvas running flag; no screen change is made
							// here.
							canvas.running = false;
							break;
							
						default:
							break;
					}		
				}
				
				break;
				
			case 11:
				return;
				
			case 13:
				
				// Once the logo has reached its target, a key press moves the target to 320, the
				// screen height.
				if (logoYPos >= logoTargetY)
				{
					this.logoTargetY = 320;
					return;
				}
				
				break;
				
			// sound choice splash
			case 14:				
				
				if (keyCode == Canvas.DOWN || keyCode == Canvas.UP || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM2)
	    		{
					// The splash choice and yesChosen are flipped together so they stay in
					// step. Index 0 lines up with yesChosen being true.
					splashChoice = splashChoice == 0 ? 1 : 0;
	    			yesChosen = !yesChosen;
	    			canvas.repaint();
	    			return;
	    		}
				
				if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE)
				{
					canvas.sound.enabled = yesChosen;
					this.changeState(15);
					return;
				}
				
				break;
				
			case 15:
				
				if (System.currentTimeMillis() - this.startTime > 1500L)
				{
					this.changeState(9);
					return;
				}
				
				break;
				
			case 241:
				
				if (logoYPos >= logoTargetY)
				{
					this.logoTargetY = 320;
					return;
				}
				
				break;
				
			// team selection grid
			case 242:
				
    			if ((keyCode == Canvas.UP || keyCode == Canvas.KEY_NUM2))
    			{
    				// Up moves a whole row. Index 8 is skipped, and a result above the top is
    				// undone.
    				itemIndex -= columns;
    				if (itemIndex == 8) itemIndex += columns;
    				itemIndex = itemIndex < 0 ? itemIndex + columns : itemIndex;
    				
    				// When the cursor leaves the top of the visible window, the window scrolls up
    				// one row instead. Example with three columns: cursorPos 1, scrollRow 3 gives
    				// cursorPos -2, then scrollRow 0 and cursorPos 1.
    				cursorPos -= columns;
    				if (cursorPos == 8) cursorPos += columns;
    				
    				if (cursorPos < 0) {
						scrollRow -= columns;
						cursorPos += columns;
						scrollRow = scrollRow < 0 ? scrollRow + columns : scrollRow;
    				}
    			}
    			else if ((keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM4))
    			{
    				itemIndex--;
    				if (itemIndex == 8) itemIndex--;
    				itemIndex = itemIndex < 0 ? 0 : itemIndex;
    				cursorPos--;
    				if (cursorPos == 8) cursorPos--;
    				if (cursorPos < 0) {
						// Stepping left off cell 0 scrolls up one row and pulls itemIndex back by
						// columns - 1. Example: itemIndex 3, scrollRow 3 gives itemIndex 2, then
						// 0, with scrollRow 0 and the cursor at 0.
						scrollRow -= columns;
						itemIndex -= columns - 1;
						itemIndex = itemIndex < 0 ? 0 : itemIndex;
						scrollRow = scrollRow < 0 ? 0 : scrollRow;
						cursorPos = 0;
    				}
    			}
    			else if ((keyCode == Canvas.DOWN || keyCode == Canvas.KEY_NUM8))
    			{
    				itemIndex += columns;
    				if (itemIndex == 8) itemIndex -= columns;
    				// A move below the last entry is undone. Example with six names: itemIndex 4 +
    				// 3 = 7 exceeds 5, so it returns to 4.
    				itemIndex = itemIndex > optionNames.length - 1 ? itemIndex - columns : itemIndex;
    				
    				cursorPos += columns;
    				if (cursorPos == 8) cursorPos -= columns;
    				if (cursorPos > rowCount - 1) 
    				{
    					cursorPos -= columns;
    					scrollRow += columns;
    					// Scrolling is capped at optionNames.length - rowCount; with six names and
    					// six visible cells that cap is 0, so the window never scrolls down.
    					scrollRow = scrollRow > optionNames.length - rowCount ? scrollRow - columns : scrollRow;
    				}
    			}
    			else if ((keyCode == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6))
    			{   				
    				itemIndex++;
    				if (itemIndex == 8) itemIndex++;
    				itemIndex = itemIndex > optionNames.length - 1 ? optionNames.length - 1 : itemIndex;
    				
    				cursorPos++;
    				if (cursorPos == 8) cursorPos++;	
    				
    				if (cursorPos > rowCount - 1) 
    				{
    					scrollRow += columns;
    					itemIndex += columns - 1;
    					itemIndex = itemIndex > optionNames.length - 1 ? optionNames.length - 1 : itemIndex;
    					scrollRow = scrollRow > optionNames.length - rowCount ? optionNames.length - rowCount : scrollRow;
    					cursorPos = rowCount - 1;
    				}	    				
    			}
    			else if ((keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM5))
    			{
    				System.out.println("SELECTED");
    				// The chosen entry is handed to the canvas and changeState(12) starts the
    				// match loading bar.
    				canvas.teamKind = (byte) itemIndex;
    				changeState(12);
    			}
    			else if (keyCode == -7)
    			{	
    				this.background = ImageLoader.loadImage("menu.png");
    				changeState(9);
    			}
				
				break;
				
			case 243:
				changeState(14);
				return;
				
			default:
				break;
	    }
	}
	
	/**
	 * Drops references to the menu images, fonts and title animation and runs two collections 100
	 * ms apart so that memory can be reclaimed before the match loads. tileImage and
	 * secondAnimation are cleared only after those passes.
	 */
	private void releaseResources() {
		
		this.background = null;
		this.cursorImage = null;
		this.vsImage = null;
		this.bigFont = null;
		this.highlightFont = null;
		this.titleAnimation = null;
		
		Runtime runtime = Runtime.getRuntime();
		runtime.gc();
		ImageLoader.sleep(100);
		runtime.gc();
		
		this.tileImage = null;
		this.secondAnimation = null;
	}
	
	private void drawMenu(Graphics g)
	{
		int offsetY;
		
		// Centres the highlight image on an 11-pixel text line; a 21-pixel image gives offsetY 5.
		offsetY = (menuImages[0].getHeight() - 11) >> 1;
		
		for (int p = 0; p <= this.visibleIndex; p++) 
		{
			g.setClip(0, 0, 240, 320);

			if (p == this.selected) 
			{
				g.drawImage(this.menuImages[0], (240 - menuImages[0].getWidth()) >> 1, this.labelY[p] - offsetY,
						Graphics.LEFT | Graphics.TOP);
				
				titleAnimation.draw(g, scrollDir, System.currentTimeMillis(), offsetX, this.labelY[p] - offsetY - 1, true);

				// the highlight animation sweeps back and forth across the selected item
				if (scrollDir == 1) 
				{
					// The animation moves right one pixel per frame until it passes offsetLimit,
					// then back left until it reaches the left edge of the highlight image.
					if (offsetX <= offsetLimit) 
					{
						offsetX++;
					} 
					else
					{
						scrollDir = 0;
					}
				} 
				else 
				{
					if (offsetX >= (240 - menuImages[0].getWidth()) >> 1) 
					{
						offsetX--;
					} 
					else 
					{
						scrollDir = 1;
					}
				}
			}

			bigFont.drawText(g, this.labelX[p], this.labelY[p], menuLabels[p], 0);
		}

		// Scroll-in reveals one more item every second frame until all itemCount items are
		// visible, then goes idle (239).
		if (this.scrollState == 237) 
		{
			if (this.scrollTick-- < 0) {

				this.scrollTick = 0;
				this.visibleIndex++;

				if (this.visibleIndex >= this.itemCount) {
					this.visibleIndex = this.itemCount - 1;
					this.scrollState = 239;
				}
			}
		}
		else if (this.scrollState == 238 && this.scrollTick-- < 0) 
		{
			this.scrollTick = 0;
			this.visibleIndex--;

			if (this.visibleIndex < this.firstItem - 1) {
				this.visibleIndex = this.firstItem - 1;
				this.scrollState = 239;
				changeState(this.nextState);
			}
		}
		
		canvas.repaint();
	}
	
	/**
	 * Draws the two sound-choice rows 22 pixels apart from y 160, with the highlight image behind
	 * splashChoice, and runs the same scroll bookkeeping as drawMenu.
	 */
	private void drawSplash(Graphics g)
	{
		int offsetY;
		
		// Centres the highlight image on an 8-pixel small-font line.
		offsetY = (menuImages[0].getHeight() - 8) >> 1;
		
		int y = 160;
			
		smallFont.centerColorText(g, 120, 106, texts[28], 0);
		
		for (int p = 0; p < 2; p++) 
		{
			g.setClip(0, 0, 240, 320);

			if (p == this.splashChoice) 
			{
				g.drawImage(this.menuImages[0], (240 - menuImages[0].getWidth()) >> 1, y - offsetY, Graphics.LEFT | Graphics.TOP);
			}

			smallFont.centerColorText(g, 120, y, splashLabels[p], 0);
			
			y += 22;
		}

		if (this.scrollState == 237) 
		{
			if (this.scrollTick-- < 0) {

				this.scrollTick = 0;
				this.visibleIndex++;

				if (this.visibleIndex >= this.itemCount) {
					this.visibleIndex = this.itemCount - 1;
					this.scrollState = 239;
				}
			}
		}
		else if (this.scrollState == 238 && this.scrollTick-- < 0) 
		{
			this.scrollTick = 0;
			this.visibleIndex--;

			if (this.visibleIndex < this.firstItem - 1) {
				this.visibleIndex = this.firstItem - 1;
				this.scrollState = 239;
				changeState(this.nextState);
			}
		}
		
		canvas.repaint();
	}
	
	/**
	 * Acts only when a scroll-in was requested (236). It starts the reveal from firstItem and
	 * centres each label, 17 pixels apart from y 199; item 2 lands at y 233.
	 */
	private void layoutMenu() {

		if (this.scrollState != 236) {
			return;
		}
		
		this.visibleIndex = this.firstItem;

		this.scrollState = 237;

		this.scrollTick = 0;

		int i = 0;
		while (i < itemCount) {

			labelY[i] = 199 + 17 * i;
			labelX[i] = (240 - bigFont.textWidth(menuLabels[i])) >> 1;
			
			i++;
		}
	}
	
	/**
	 * Starts a scroll-out only from the idle state, so a choice made while the menu is still
	 * moving does not restart the animation.
	 */
	private void resetScrollState() {
		
		if (this.scrollState != 239) {
			return;
		}
		this.visibleIndex = this.itemCount - 1;
		this.scrollState = 238;
		this.scrollTick = 0;
	}
	
	/**
	 * Clamps instead of wrapping: up stops at firstItem and down stops at itemCount - 1.
	 */
	private void moveSelection(int keyCode) 
	{
		if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP) 
		{
			this.selected--;
			
			if (this.selected < firstItem) {
				this.selected = firstItem; 
			}
			
			return;
		}
		
		if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) 
		{
			this.selected++;
			
			if (this.selected >= itemCount) {
				this.selected = itemCount - 1;
			}
		}
	}
	
	public final void changeState(int state) 
	{
		// Clearing initialized first keeps paintScreen from drawing a screen whose fonts or images
		// are half loaded.
		initialized = false;
		this.nextState = state;
		
		switch (state)
		{
			case 3:
			{
				smallFont = null;
				Image image = ImageLoader.loadImage("fontSmall.png");
				// Text pages build a small-font box holding one language string: texts[24] for
				// state 3 and texts[23] for state 4.
				smallFont = new BitmapFont(12, 106, 216, 176, 0, 0, 0, 0, 0);
				smallFont.setFont(fontChars, advances, (byte) 8, image);
				smallFont.addText(texts[24], 0, 1, 10);
				smallFont.build();
				smallFont.finish();
				
				scrollState = 236;
				this.state = state;
				background = ImageLoader.loadImage("menu2.png");
				break;
			}
			
			case 4:
			{
				smallFont = null;
				Image image = ImageLoader.loadImage("fontSmall.png");
				smallFont = new BitmapFont(12, 106, 216, 176, 0, 0, 0, 0, 0);
				smallFont.setFont(fontChars, advances, (byte) 8, image);
				smallFont.addText(texts[23], 0, 2, 1);
				smallFont.build();
				smallFont.finish();
				
				scrollState = 236;
				this.state = state;
				background = ImageLoader.loadImage("menu2.png");
				break;
			}
			
			case 5:
				
				selected = 0;
				firstItem = 0;
				scrollState = 236;
				// The options menu has two items: the text page and the sound toggle, whose label
				// reflects the current sound setting.
				itemCount = 2;
				
				this.menuLabels = new String[itemCount];
				this.menuLabels[0] = texts[5];
				this.menuLabels[1] = canvas.sound.enabled ? texts[8] : texts[9];
				
				this.state = state;
				
				background = ImageLoader.loadImage("menu.png");
				
				layoutMenu();
				break;
				
			// high scores
			case 6:
				
				bigFont = null;
				bigFont = new BitmapFont(fontChars, bigAdvances, (byte) 11, ImageLoader.loadImage("fontBig.png"));
				smallFont = null;
				smallFont = new BitmapFont(fontChars, advances, (byte) 8, ImageLoader.loadImage("fontSmall.png"));
				highlightFont = null;
				highlightFont = new BitmapFont(fontChars, advances, (byte) 8, ImageLoader.loadImage("fontSmall_r.png"));
				
				highScores = new HighScoreTable("hs", defaultNames.length);
				highScores.load();
				pageSize = 10;
				pageStart = 0;
				// The row the pending score ranks at becomes the edited row; handleKey treats any
				// value above -1 as a name being entered.
				editIndex = highScores.rankOf(editValue);
				
				scrollState = 236;
				this.state = state;
				background = ImageLoader.loadImage("menu2.png");
				break;

			// main menu
			case 9:
				
				// Arriving from the match loader (12) or the splashes (14, 15) goes through the
				// loading bar with nextState 9; otherwise the menu items are built directly.
				if (this.state != 12 && this.state != 14 && this.state != 15)
				{
					loadMenuItems();
					
					this.state = 9;
				}
				else
				{
					startLoading();
				}
				
				bigFont = new BitmapFont(fontChars, bigAdvances, (byte) 11, ImageLoader.loadImage("fontBig.png"));
				
				smallFont = new BitmapFont(fontChars, advances, (byte) 8, ImageLoader.loadImage("fontSmall.png"));
				
    			background = ImageLoader.loadImage("menu.png");
				
				break;
				
			case 12:
				
				startLoading();
				break;
				
			case 13:
				
				bImage = ImageLoader.loadImage("b.png");
				background = ImageLoader.loadImage("0.png");
				// Centres the image horizontally and vertically on 240x320 and starts the
				// three-second timer.
				logoX = (240 - background.getWidth()) >> 1;
				logoTargetY = (320 - background.getHeight()) >> 1;
				logoYPos = logoTargetY;
				this.startTime = System.currentTimeMillis();
				this.state = 13;
				break;
				
			// sound choice splash
			case 14:
			{
				smallFont = null;
				
				Image image = ImageLoader.loadImage("fontSmall.png");
				
				menuImages = new Image[1];
				menuImages[0] = ImageLoader.loadImage("menuitem1.png");
				
				smallFont = new BitmapFont(40, 140, 160, 40, 0, 0, 0, 0, 0);
				smallFont.setFont(fontChars, advances, (byte) 8, image);
				smallFont.build();
				smallFont.addText(texts[28], 0, 1, 1);
				
				highlightFont = null; 
				highlightFont = new BitmapFont(fontChars, advances, (byte) 8, ImageLoader.loadImage("fontSmall_r.png"));
			
				this.state = state;
				secondLabelY = 180;
				firstLabelY = 180;
				
				firstLabelX = 40;
				secondLabelX = 200 - highlightFont.textWidth(texts[30]);
				
				this.state = state;
				
    			background = ImageLoader.loadImage("splashSound.png");
    			
    			splashLabels = new String[2];
    			splashLabels[0] = texts[29];
    			splashLabels[1] = texts[30];
				
    			break;
			}
				
			case 15:
				
    			background = ImageLoader.loadImage("t.png");
    			logoX = (240 - background.getWidth()) >> 1;
    			logoYPos = (320 - background.getHeight()) >> 1;

    			this.startTime = System.currentTimeMillis();
    			
    			// The splash answer takes effect here: music starts looping if sound was enabled
    			// and is stopped otherwise.
    			if (canvas.sound.enabled)
		    		canvas.sound.playLoop(0, canvas.sound.lastIndex);
		    	else
		    		canvas.sound.stop(0);
    			
    			this.state = 15;
    			break;
    			
			case 241:
				
				background = ImageLoader.loadImage("t.png");
				logoX = (240 - background.getWidth()) >> 1;
				logoTargetY = (320 - background.getHeight()) >> 1;
				logoYPos = logoTargetY;
				this.startTime = System.currentTimeMillis();
				this.state = 241;
				break;
				
			// team selection grid
			case 242:
				
				scrollRow = 0;
				columns = 3;
				// With three columns at a 35-pixel pitch, the grid is 105 wide, so gridLeft = (240
				// - 105) >> 1 = 67.
				gridLeft = (240 - 35 * columns) >> 1;
				blinkCounter = 0;
				vsImage = ImageLoader.loadImage("vs.png");
				ronalImage = ImageLoader.loadImage("b_ronal.png");
				vsImage.getHeight();
				tileSheet = ImageLoader.loadImage("f.png");
				cursorImage = ImageLoader.loadImage("fr.png");
				this.state = 242;
				break;
				
			case 243:
			{
				menuImages = new Image[1];
				menuImages[0] = ImageLoader.loadImage("menuitem1.png");
				
				Image image = ImageLoader.loadImage("fontSmall.png");
				smallFont = new BitmapFont(40, 50, 160, 22, 0, 0, 0, 0, 0);
				smallFont.setFont(fontChars, advances, (byte) 8, image);
				this.state = 243;
				break;
			}
	
			default:
				break;
		}
		
		initialized = true;
	}
	
	/**
	 * Leaves nextState as set by changeState, which is what updateLoading switches to when the bar
	 * completes.
	 */
	private void startLoading()
	{
		progress = 0;
		canvas.state = 2;
		this.state = 11;
	}
	
	public final void addProgress(int amount)
	{
		this.progress += amount;
		System.out.println("addProgress: " + this.progress);
	}
	
	// advances the loading screen one step per frame
	private void updateLoading()
    {
		if (progress > 120)	
		{
			background = ImageLoader.loadImage("menu.png");
						
			this.state = this.nextState;
			
			switch (nextState)
			{
				case 12:
					
					canvas.state = 1;
					
					break;

				default:

					canvas.state = 2;
					
					if (canvas.bonusScore > 0)
					{
						editValue = canvas.bonusScore;
						canvas.bonusScore = 0;
						changeState(6);
					}
					
					break;
			}
		}	
		
		ImageLoader.sleep(10);
			
		// From 100 the bar only counts on, 100, 110, 120, 130, and the switch happens on the frame
		// after 130 is reached.
		if (progress >= 100)
		{
			this.addProgress(10);
			return;
		}
		
		switch (nextState)
		{
			// Menu loading runs in fixed steps: 0 to 20 loads the images and animations, 20 to 40
			// the highlight image, 40 to 60 the big font, then 60, 80 and 90 to 100, where the
			// menu items are built.
			case 9:
				
				if (progress < 10)
				{
					this.background = ImageLoader.loadImage("t.png");
					this.tileImage = ImageLoader.loadImage("tile.png");
					
					titleAnimation = new SpriteSheet(canvas.archive.read("menu.lqa"));
					secondAnimation = new SpriteSheet(canvas.archive.read("wee.lqa"));

					this.addProgress(20);
					return;
				}
				
				if (progress == 20)
				{	    					
					menuImages = new Image[1];
					menuImages[0] = ImageLoader.loadImage("menuitem1.png");
					
					offsetX = (240 - menuImages[0].getWidth()) >> 1;
					
					offsetLimit = (240 - menuImages[0].getWidth()) >> 1;
					
					// Sets the right end of the sweep so the animation's right edge stops level
					// with the highlight image's right edge.
					offsetLimit += menuImages[0].getWidth() - titleAnimation.sequenceWidth(1);
					
					this.addProgress(20);
					return;
				}
				
				if (progress == 40)
				{
					bigFont = new BitmapFont(fontChars, bigAdvances, (byte) 11, ImageLoader.loadImage("fontBig.png"));
					this.addProgress(20);
					return;
				}
				
				if (progress == 60)
				{
					this.addProgress(20);
					return;
				}
				
				if (progress == 80)
				{
					this.addProgress(10);
					return;
				}
				
				if (progress == 90)
				{
					this.loadMenuItems();
					this.addProgress(10);
					return;
				}
				
				break;
			
			case 12:
				
				// The first match-loading step stops the music, frees the menu assets and prepares
				// the dialog fonts, raising progress to 10.
				if (progress < 10)
				{
					this.canvas.sound.stop(0);
				 
					this.releaseResources();
							
					smallFont = null;
					
					smallFont = new BitmapFont(40, 140, 160, 40, 0, 0, 0, 0, 0);
					
					Image image = ImageLoader.loadImage("fontSmall.png");
					
					smallFont.setFont(fontChars, advances, (byte) 8, image);
					smallFont.addText(texts[26], 0, 1, 1);
					smallFont.build();
					
					highlightFont = null;
					
					highlightFont = new BitmapFont(fontChars, advances, (byte) 8, ImageLoader.loadImage("fontSmall_r.png"));
					
					secondLabelY = 180;
					firstLabelY = 180;
					
					firstLabelX = 40;
					secondLabelX = 200 - highlightFont.textWidth(texts[30]);

					this.addProgress(10);
					return;
				}
				
				// From 10 to 99 each frame calls canvas.loadStage(); this method adds nothing in
				// that range, so progress moves only through the public addProgress.
				this.canvas.loadStage();
				return;
				
			default:
				break;
		}
    }
	
	/**
	 * Builds the five main-menu labels in the order handleKey's case 9 expects: grid, options,
	 * high scores, state 4 page, and exit. It also lays them out for scroll-in and starts the
	 * music loop.
	 */
	private void loadMenuItems()
	{
		selected = 0;
		firstItem = 0;
		itemCount = 5;
		scrollState = 236;
		
		this.menuLabels = new String[itemCount];
		this.menuLabels[0] = texts[1];
		this.menuLabels[1] = texts[4];
		this.menuLabels[2] = texts[3];
		this.menuLabels[3] = texts[6];
		this.menuLabels[4] = texts[7];
		
		ImageLoader.sleep(100);
		
		layoutMenu();
		
		canvas.sound.playLoop(0, canvas.sound.lastIndex);
	}
	
	/**
	 * Draws a frame 16 pixels wider and 24 taller than the text box, then both answers in the
	 * small font. The chosen answer is overdrawn in the highlight font on alternate blink phases,
	 * which flip every sixth call.
	 */
	public final void drawDialogBox(Graphics g, int x, int y, int width, int height)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0x6E6F73);
		g.fillRoundRect(x - 8, y - 8, width + 16, height + 24, 20, 20);
		g.setColor(0xFFFFFF);
		g.drawRoundRect(x - 8, y - 8, width + 16, height + 24, 20, 20);
		
		smallFont.drawBackdrop(g);
		smallFont.drawText(g, firstLabelX, firstLabelY, texts[29], 0);
		smallFont.drawText(g, secondLabelX, secondLabelY, texts[30], 0);
		
		if (blinkCounter-- < 0)
		{
			blinkCounter = 4;
			blinkOn = !blinkOn;
		}
		
		// the chosen answer blinks in the highlight font
		if (yesChosen)
		{
			if (!blinkOn)
			{
				return;
			}
			highlightFont.drawText(g, firstLabelX, firstLabelY, texts[29], 0);
		}
		else
		{
			if (!blinkOn)
			{
				return;
			}
			highlightFont.drawText(g, secondLabelX, secondLabelY, texts[30], 0);
		}
	}
	
	/**
	 * Builds the confirmation dialog's fonts around texts[25] and positions the answers; it is
	 * public so the dialog can be prepared before state 8 is shown.
	 */
	public final void prepareConfirmDialog()
	{
		smallFont = null;
		Image image = ImageLoader.loadImage("fontSmall.png");
		smallFont = new BitmapFont(40, 140, 160, 40, 0, 0, 0, 0, 0);
		smallFont.setFont(fontChars, advances, (byte) 8, image);
		smallFont.build();
		smallFont.addText(texts[25], 0, 1, 1);
		
		highlightFont = null;
		highlightFont = new BitmapFont(fontChars, advances, (byte) 8, ImageLoader.loadImage("fontSmall_r.png"));
		
		secondLabelY = 180;
		firstLabelY = 180;
		firstLabelX = 40;
		secondLabelX = 200 - highlightFont.textWidth(texts[30]);
	}
	
	/**
	 * Cells are 33x26 and the sheet holds width / 33 of them per row. Example: a 99-pixel-wide
	 * sheet has 3 per row, so tile 4 is at column 1, row 1, offset (33, 26). The image is drawn
	 * shifted by that offset and the clip shows only that cell.
	 */
	public final void drawTile(Graphics graphics, int x, int y, int tile) {
		int imageX = (tile % (tileSheet.getWidth() / 33)) * 33;
		int imageY = (tile / (tileSheet.getWidth() / 33)) * 26;

		graphics.setClip(x, y, 33, 26);

		graphics.drawImage(this.tileSheet, x - imageX, y - imageY, Graphics.LEFT | Graphics.TOP);
	}
	
    /**
     * Uses the same cell arithmetic, based on tileSheet's width, but draws from ronalImage, so
     * that image is cut on tileSheet's grid.
     */
    public final void drawHomeBadge(Graphics graphics, int x, int y, int tile)
    {
    	int imageX = (tile % (tileSheet.getWidth() / 33)) * 33;
		int imageY = (tile / (tileSheet.getWidth() / 33)) * 26;
    	
		graphics.setClip(x, y, 33, 26);
		
		graphics.drawImage(this.ronalImage, x - imageX, y - imageY, Graphics.LEFT | Graphics.TOP);
    }
	
	/**
	 * Copies texts[40..45] into optionNames and texts[46..51] into optionValues.
	 */
	private void loadOptionLabels()
	{
		int index = 40;
		for (int i = 0; i < 6; i++)
		{
			optionNames[i] = texts[index];
			optionValues[i] = texts[index + 6];
			index++;
		}
	}
	
	/**
	 * Copies texts[52..61] into defaultNames, which must therefore hold at least ten entries.
	 */
	private void loadDefaultNames()
	{
		int index = 52;
		for (int i = 0; i < 10; i++)
		{
			defaultNames[i] = texts[index];
			index++;
		}
	}

}
