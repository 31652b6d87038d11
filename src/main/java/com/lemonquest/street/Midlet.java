package com.lemonquest.street;

import javax.microedition.midlet.MIDlet;

import unnamed.SoccerCanvas;

/**
 * The MIDlet that starts the game. The canvas sets itself as the current display and runs the game
 * loop on its own thread; the loop calls notifyDestroyed once Exit clears its running flag.
 */
public final class Midlet extends MIDlet
{
	public SoccerCanvas canvas;

	/**
	 * startApp runs again after a pause, so the canvas is created only the first time.
	 */
	protected void startApp()
	{
		if (canvas == null)
		{
			canvas = new SoccerCanvas(this);
		}
	}

	/**
	 * The phone takes the speaker back while the game is paused, so the sound that plays stops.
	 */
	protected void pauseApp()
	{
		// Only a sound that is playing is stopped; -1 marks that none plays, and stop must not get
		// that index.
		if (canvas != null && canvas.sound.playingIndex != -1)
		{
			canvas.sound.stop(canvas.sound.playingIndex);
		}
	}

	/**
	 * Stops the game loop, which then ends its thread.
	 */
	protected void destroyApp(boolean unconditional)
	{
		if (canvas != null)
		{
			// Clearing the flag is all that happens here, so the game loop ends on its next check.
			canvas.running = false;
		}
	}
}
