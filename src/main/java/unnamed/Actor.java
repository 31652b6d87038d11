package unnamed;

/**
 * Anything on the pitch that Arena steps once a frame.
 */
public interface Actor
{
	/**
	 * One frame; ballX and ballY are the ball's position in 8.8 units.
	 */
	public void update(int ballX, int ballY);
}
