package unnamed;

import java.io.DataInputStream;

/**
 * Opens the binary resources, such as the .lqa sprite files that SpriteSheet reads.
 */
public final class ResourceArchive
{
	/**
	 * Returns a stream over the resource "/" + name.
	 */
	public DataInputStream read(String name)
	{
		// The leading slash makes the name absolute, from the classpath root.
		return new DataInputStream(getClass().getResourceAsStream("/" + name));
	}
}
