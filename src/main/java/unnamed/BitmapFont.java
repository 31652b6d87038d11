package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text drawn from a strip image. Glyph i shows character chars[i]; it is advances[i] pixels wide
 * and height pixels tall, and the glyphs stand side by side in the strip in table order. A
 * character with no glyph, such as a space, leaves a gap of half the height.
 * 
 * A font can also be a text box: a rectangle that wraps its text at its width, shows as many lines
 * as fit and scrolls through the rest a line at a time.
 */
public final class BitmapFont
{
	private int[] chars;

	private int[] advances;

	private int height;

	private Image strip;

	/** x of each glyph in the strip, the sum of the advances before it. */
	private int[] glyphX;

	private int boxX;

	private int boxY;

	private int boxWidth;

	private int boxHeight;

	private int leftMargin;

	/** Inset of the first line below the top of the box. */
	public int topMargin;

	private int rightMargin;

	private int bottomMargin;

	private int backdropColor;

	/** The text before it is wrapped; finish() drops it once the lines are made. */
	private String text;

	private String[] lines = new String[0];

	private boolean centered;

	private int lineSpacing;

	private int firstLine;

	public BitmapFont(int[] chars, int[] advances, byte height, Image strip)
	{
		setFont(chars, advances, height, strip);
	}

	/**
	 * A text box on the rectangle x, y, width, height. The margins inset the text from its edges,
	 * and drawBackdrop fills the rectangle with backdropColor first.
	 */
	public BitmapFont(int x, int y, int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int backdropColor)
	{
		this.boxX = x;
		this.boxY = y;
		this.boxWidth = width;
		this.boxHeight = height;
		this.leftMargin = leftMargin;
		this.topMargin = topMargin;
		this.rightMargin = rightMargin;
		this.bottomMargin = bottomMargin;
		this.backdropColor = backdropColor;
	}

	public final void setFont(int[] chars, int[] advances, byte height, Image strip)
	{
		this.chars = chars;
		this.advances = advances;
		this.height = height;
		this.strip = strip;

		glyphX = new int[chars.length];
		for (int i = 1; i < chars.length; i++)
		{
			// Each glyph's x is the sum of the advances before it: advances 5, 7 and 6 give 0, 5
			// and 12.
			glyphX[i] = glyphX[i - 1] + advances[i - 1];
		}
	}

	/**
	 * Gives the box its text, wrapped at the box's inner width; '\n' or '#' breaks a line. The text
	 * shows from line firstLine, centred when align is 1 and from the left otherwise, with
	 * lineSpacing pixels between lines.
	 */
	public final void addText(String text, int firstLine, int align, int lineSpacing)
	{
		// Either '#' or '\n' breaks a line.
		this.text = text.replace('#', '\n');
		this.firstLine = firstLine;
		this.centered = align == 1;
		this.lineSpacing = lineSpacing;
		build();
	}

	/**
	 * Wraps the text again for the current margins, keeping the first line in the scroll range.
	 */
	public final void build()
	{
		if (text == null)
		{
			return;
		}
		Vector wrapped = new Vector();
		int width = boxWidth - leftMargin - rightMargin;
		int start = 0;
		// The condition is <=, so a trailing break yields an empty last line, and empty text
		// yields one empty line.
		while (start <= text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0)
			{
				end = text.length();
			}
			wrapParagraph(text.substring(start, end), width, wrapped);
			start = end + 1;
		}
		lines = new String[wrapped.size()];
		wrapped.copyInto(lines);
		scrollBy(0);
	}

	/**
	 * Drops the unwrapped text once the box is laid out; the lines stay.
	 */
	public final void finish()
	{
		text = null;
	}

	private void wrapParagraph(String paragraph, int width, Vector wrapped)
	{
		String line = "";
		int start = 0;
		while (start < paragraph.length())
		{
			// Two spaces in a row produce an empty word, which keeps an extra space in the line.
			int end = paragraph.indexOf(' ', start);
			if (end < 0)
			{
				end = paragraph.length();
			}
			String word = paragraph.substring(start, end);
			String joined = line.length() == 0 ? word : line + " " + word;
			// A word wider than the box is still placed alone on its line, so it is never dropped.
			if (textWidth(joined) <= width || line.length() == 0)
			{
				line = joined;
			}
			else
			{
				wrapped.addElement(line);
				line = word;
			}
			start = end + 1;
		}
		wrapped.addElement(line);
	}

	private int visibleLines()
	{
		// n lines take n * height + (n - 1) * spacing. For example, an inner height of 100 with
		// height 10 and spacing 2 gives 102 / 12 = 8 lines. There is always at least 1.
		return Math.max(1, (boxHeight - topMargin - bottomMargin + lineSpacing) / (height + lineSpacing));
	}

	private void scrollBy(int step)
	{
		// When every line fits, the upper bound is negative and firstLine stays 0.
		firstLine = Math.max(0, Math.min(firstLine + step, lines.length - visibleLines()));
	}

	public final void scrollUp()
	{
		scrollBy(-1);
	}

	public final void scrollDown()
	{
		scrollBy(1);
	}

	/**
	 * Draws the lines of the box that fit in it, from the first scrolled line.
	 */
	public final void draw(Graphics g)
	{
		int left = boxX + leftMargin;
		int width = boxWidth - leftMargin - rightMargin;
		int y = boxY + topMargin;
		int last = Math.min(lines.length, firstLine + visibleLines());
		for (int i = firstLine; i < last; i++)
		{
			int x = centered ? left + ((width - textWidth(lines[i])) >> 1) : left;
			drawText(g, x, y, lines[i], 0);
			y += height + lineSpacing;
		}
	}

	/**
	 * Fills the box with its backdrop colour, then draws its text.
	 */
	public final void drawBackdrop(Graphics g)
	{
		// The clip is set to a fixed 240 by 320 screen.
		g.setClip(0, 0, 240, 320);
		g.setColor(backdropColor);
		g.fillRect(boxX, boxY, boxWidth, boxHeight);
		draw(g);
	}

	/**
	 * Draws one line with its top left at x, y; spacing adds pixels after every character. The clip
	 * is left on the whole screen.
	 */
	public final void drawText(Graphics g, int x, int y, String s, int spacing)
	{
		for (int i = 0; i < s.length(); i++)
		{
			int glyph = glyphOf(s.charAt(i));
			if (glyph >= 0)
			{
				// The clip shows only this glyph's slice of the strip, which is drawn shifted left
				// by the glyph's x.
				g.setClip(x, y, advances[glyph], height);
				g.drawImage(strip, x - glyphX[glyph], y, Graphics.LEFT | Graphics.TOP);
			}
			x += advanceOf(glyph) + spacing;
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws one line with its left edge at x and its middle at y.
	 */
	public final void drawTextAt(Graphics g, int x, int y, String s, int spacing)
	{
		drawText(g, x, y - (height >> 1), s, spacing);
	}

	/**
	 * Draws one line centred on cx, with its top at y.
	 */
	public final void centerColorText(Graphics g, int cx, int y, String s, int spacing)
	{
		drawText(g, cx - (textWidth(s) >> 1), y, s, spacing);
	}

	public final int textWidth(String s)
	{
		int width = 0;
		for (int i = 0; i < s.length(); i++)
		{
			width += advanceOf(glyphOf(s.charAt(i)));
		}
		return width;
	}

	private int advanceOf(int glyph)
	{
		// A character with no glyph advances half the height: 6 pixels in a 12 pixel font.
		return glyph < 0 ? height >> 1 : advances[glyph];
	}

	private int glyphOf(char c)
	{
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] == c)
			{
				return i;
			}
		}
		return -1;
	}
}
