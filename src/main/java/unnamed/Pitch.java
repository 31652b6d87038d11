package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The pitch picture: the arena, with a border around it for the walls, lamps and benches. The
 * ground is one quarter of the arena, mirrored into the other three. Coordinates are pixels in the
 * picture, whose top left the screen shows after scrollTo.
 */
public final class Pitch
{
	public Image lampImage;

	public Image graffitiImage;

	public Image brokenImage;

	public Image wallImage;

	public Image benchImage;

	public SpriteSheet stainAnim;

	private Image ground;

	private Image cone;

	private Image[] staff;

	private Image[] staffsFaint;

	/** The arena's top left in the picture. */
	private int left;

	private int top;

	private int quarterWidth;

	private int quarterHeight;

	private int lineWidth;

	private int lineHeight;

	private int spotWidth;

	private int spotHeight;

	private int stainColumns;

	private int stainRows;

	private int[] stainX;

	private int[] stainY;

	private int[] stainTime;

	/** The lamp drawn broken, picked again at every refresh. */
	private int brokenLamp;

	private int scrollX;

	private int scrollY;

	private Random random = new Random();

	/**
	 * left and top place the arena in the picture; the stains lie on a grid of stainColumns by
	 * stainRows cells over the arena.
	 */
	public Pitch(int left, int top, int stainColumns, int stainRows)
	{
		this.left = left;
		this.top = top;
		this.stainColumns = stainColumns;
		this.stainRows = stainRows;
	}

	/**
	 * The ground image covers quarterWidth by quarterHeight, a quarter of the arena. The pitch
	 * lines are lineWidth thick across and lineHeight thick down; the centre spot is spotWidth by
	 * spotHeight.
	 */
	public final void setGround(Image ground, int quarterWidth, int quarterHeight, int lineWidth, int lineHeight, int spotWidth, int spotHeight)
	{
		this.ground = ground;
		this.quarterWidth = quarterWidth;
		this.quarterHeight = quarterHeight;
		this.lineWidth = lineWidth;
		this.lineHeight = lineHeight;
		this.spotWidth = spotWidth;
		this.spotHeight = spotHeight;
	}

	/**
	 * staff holds the wall behind the arena and staffsFaint the wall in front of it; only their
	 * first entries are drawn. SoccerCanvas fills no islands.
	 */
	public final void setDecorations(Image cone, Image[] staff, Image[] islands, Image[] staffsFaint)
	{
		this.cone = cone;
		this.staff = staff;
		this.staffsFaint = staffsFaint;
	}

	/**
	 * Scatters one stain in each cell of the stain grid, each at its own frame.
	 */
	public final void prepare()
	{
		int count = stainColumns * stainRows;
		stainX = new int[count];
		stainY = new int[count];
		stainTime = new int[count];
		// nextInt needs a positive bound, so the grid may have at most twice quarterWidth columns
		// and twice quarterHeight rows. For example, a quarter 120 wide with 4 columns gives cells
		// 60 wide.
		int cellWidth = 2 * quarterWidth / stainColumns;
		int cellHeight = 2 * quarterHeight / stainRows;
		for (int i = 0; i < count; i++)
		{
			// i % stainColumns picks the column and i / stainColumns the row.
			stainX[i] = left + cellWidth * (i % stainColumns) + random.nextInt(cellWidth);
			stainY[i] = top + cellHeight * (i / stainColumns) + random.nextInt(cellHeight);
			// Random start times keep the stains from animating in step.
			stainTime[i] = random.nextInt(10000);
		}
	}

	public final void scrollTo(int x, int y)
	{
		scrollX = x;
		scrollY = y;
	}

	/**
	 * The border, the four mirrored quarters of the ground and the pitch lines: the edges, the
	 * halfway line, the centre spot and a penalty area at each end, half the arena wide and a sixth
	 * of it deep.
	 */
	public final void drawBackground(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0x303030);
		g.fillRect(0, 0, 240, 320);

		// The quarter is drawn as is at the top left, mirrored left to right at the top right,
		// flipped top to bottom at the bottom left, and turned half a turn at the bottom right.
		g.drawRegion(ground, 0, 0, quarterWidth, quarterHeight, Sprite.TRANS_NONE, left - scrollX, top - scrollY, Graphics.LEFT | Graphics.TOP);
		g.drawRegion(ground, 0, 0, quarterWidth, quarterHeight, Sprite.TRANS_MIRROR, left + quarterWidth - scrollX, top - scrollY, Graphics.LEFT | Graphics.TOP);
		g.drawRegion(ground, 0, 0, quarterWidth, quarterHeight, Sprite.TRANS_MIRROR_ROT180, left - scrollX, top + quarterHeight - scrollY, Graphics.LEFT | Graphics.TOP);
		g.drawRegion(ground, 0, 0, quarterWidth, quarterHeight, Sprite.TRANS_ROT180, left + quarterWidth - scrollX, top + quarterHeight - scrollY, Graphics.LEFT | Graphics.TOP);

		g.setColor(0xFFFFFF);
		int width = 2 * quarterWidth;
		int height = 2 * quarterHeight;
		drawBox(g, 0, 0, width, height);
		// The halfway line is centred on the middle of the arena.
		fillLine(g, 0, quarterHeight - (lineHeight >> 1), width, lineHeight);
		g.fillArc(left + quarterWidth - (spotWidth >> 1) - scrollX, top + quarterHeight - (spotHeight >> 1) - scrollY, spotWidth, spotHeight, 0, 360);
		// The boxes start a quarter of the arena's width in and are half the arena wide. They are
		// quarterHeight / 3 deep, a sixth of the arena, matching the penalty test in Arena.
		drawBox(g, quarterWidth >> 1, 0, quarterWidth, quarterHeight / 3);
		drawBox(g, quarterWidth >> 1, height - quarterHeight / 3, quarterWidth, quarterHeight / 3);
	}

	/**
	 * The outline of a box given in arena pixels.
	 */
	private void drawBox(Graphics g, int x, int y, int width, int height)
	{
		fillLine(g, x, y, width, lineHeight);
		fillLine(g, x, y + height - lineHeight, width, lineHeight);
		fillLine(g, x, y, lineWidth, height);
		fillLine(g, x + width - lineWidth, y, lineWidth, height);
	}

	private void fillLine(Graphics g, int x, int y, int width, int height)
	{
		g.fillRect(left + x - scrollX, top + y - scrollY, width, height);
	}

	/**
	 * The stains on the ground, those near the screen only.
	 */
	public final void drawDetails(Graphics g)
	{
		for (int i = 0; i < stainX.length; i++)
		{
			int x = stainX[i] - scrollX;
			int y = stainY[i] - scrollY;
			// A stain whose top left lies up to 64 pixels above or left of the screen is still
			// drawn, since it can reach into view.
			if (x > -64 && x < 240 && y > -64 && y < 320)
			{
				stainAnim.draw(g, 0, stainTime[i], x, y, true);
			}
		}
	}

	/**
	 * What stands behind the players: the wall along the top of the arena with its graffiti, the
	 * cones at the arena's corners, four lamps down each side, one of them broken, and the bench.
	 */
	public final void drawProps(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		// The wall's bottom edge sits on the arena's top edge.
		drawWall(g, staff[0], top - staff[0].getHeight());
		g.drawImage(graffitiImage, left + (quarterWidth >> 1) - scrollX, top - graffitiImage.getHeight() - scrollY, Graphics.LEFT | Graphics.TOP);

		for (int i = 0; i < 4; i++)
		{
			// Bit 0 of i picks the left or right side and bit 1 the top or bottom. Each cone is
			// centred on its corner with its bottom on it.
			int x = left + 2 * quarterWidth * (i & 1) - (cone.getWidth() >> 1) - scrollX;
			int y = top + 2 * quarterHeight * (i >> 1) - cone.getHeight() - scrollY;
			g.drawImage(cone, x, y, Graphics.LEFT | Graphics.TOP);
		}

		for (int i = 0; i < 8; i++)
		{
			Image lamp = i == brokenLamp ? brokenImage : lampImage;
			// Lamps are centred in the side borders, and the right border is taken to be as wide
			// as the left.
			int x = (i & 1) == 0 ? (left - lamp.getWidth()) >> 1 : left + 2 * quarterWidth + ((left - lamp.getWidth()) >> 1);
			// i >> 1 runs 0 to 3, so the lamp bottoms sit at 1/4, 3/4, 5/4 and 7/4 of
			// quarterHeight: 50, 150, 250 and 350 when it is 200.
			int y = top + quarterHeight * (i >> 1) / 2 + (quarterHeight >> 2) - lamp.getHeight();
			g.drawImage(lamp, x - scrollX, y - scrollY, Graphics.LEFT | Graphics.TOP);
		}

		// The bench is centred in the left border, straddling the halfway line.
		g.drawImage(benchImage, ((left - benchImage.getWidth()) >> 1) - scrollX, top + quarterHeight - (benchImage.getHeight() >> 1) - scrollY, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * The wall along the bottom of the arena, drawn over the players in its faint form.
	 */
	public final void drawOverlay(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		drawWall(g, staffsFaint[0], top + 2 * quarterHeight);
	}

	/**
	 * Tiles a wall image across the whole picture at y.
	 */
	private void drawWall(Graphics g, Image wall, int y)
	{
		// 2 * (left + quarterWidth) is the picture's width, with the right border as wide as the
		// left.
		for (int x = 0; x < 2 * (left + quarterWidth); x += wall.getWidth())
		{
			// Only tiles that overlap the 240 pixel wide screen are drawn.
			if (x - scrollX > -wall.getWidth() && x - scrollX < 240)
			{
				g.drawImage(wall, x - scrollX, y - scrollY, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * Another lamp flickers out.
	 */
	public final void refresh()
	{
		brokenLamp = random.nextInt(8);
	}

	public final void release()
	{
		ground = null;
		cone = null;
		staff = null;
		staffsFaint = null;
		lampImage = null;
		graffitiImage = null;
		brokenImage = null;
		wallImage = null;
		benchImage = null;
		stainAnim = null;
	}
}
