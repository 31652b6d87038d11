package unnamed;

import com.lemonquest.street.Midlet;

import javax.microedition.lcdui.Image;

/**
 * Loads the images from the MIDlet's resources and paces the game with short sleeps.
 */
public final class ImageLoader
{
	/** The MIDlet whose class resolves the resource names. */
	private static Midlet owner;

	public ImageLoader(Midlet midlet)
	{
		// The field is static: until an ImageLoader is built, owner is null and every load fails
		// and returns null.
		owner = midlet;
	}

	/**
	 * Returns the image of the resource "/" + name, for example "menu.png" or "bandy/0_t.png", or
	 * null when it cannot be read.
	 */
	public static Image loadImage(String name)
	{
		try
		{
			return Image.createImage(owner.getClass().getResourceAsStream("/" + name));
		}
		catch (Exception e)
		{
			System.out.println("loadImage: ERROR: " + name);
			return null;
		}
	}

	public static void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}
}
