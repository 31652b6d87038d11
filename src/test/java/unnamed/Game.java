package unnamed;

import static org.junit.Assert.fail;

import com.lemonquest.street.Midlet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless runner, once per test JVM, and drives it through
 * the canvas's key handlers.
 */
final class Game
{
	/**
	 * Null until start() has run; once set, every later test class reuses the same running game.
	 */
	static Midlet midlet;

	static SoccerCanvas canvas;

	static SoccerCanvas start()
	{
		if (canvas == null)
		{
			// Headless.main runs on its own thread so this one can poll for the canvas; record
			// stores live in memory and the screen is 240 by 320.
			new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", Midlet.class.getName() })).start();
			waitFor("the canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof Midlet
					&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof SoccerCanvas);
			midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
			canvas = (SoccerCanvas) Display.getDisplay(midlet).getCurrent();
		}
		return canvas;
	}

	/** Starts the game and answers the sound question, then waits for the idle main menu. */
	static SoccerCanvas toMainMenu()
	{
		start();
		// State 14 is the sound question, which fire answers.
		waitFor("the sound question", () -> canvas.menu.state == 14);
		press(canvas.getKeyCode(Canvas.FIRE));
		waitForMenu(9);
		return canvas;
	}

	/** Waits for menu state, with its items all shown. */
	static void waitForMenu(int state)
	{
		// A scrollState of 239 means the items have finished sliding in; keys pressed earlier
		// could be lost.
		waitFor("menu state " + state, () -> canvas.state == 2 && canvas.menu.state == state && (Integer) get(canvas.menu, "scrollState") == 239);
	}

	/** From the main menu, moves to item and fires it. */
	static void choose(int item)
	{
		waitForMenu(9);
		// Five ups reach the first item from anywhere, since the selection stops at the top.
		for (int i = 0; i < 5; i++)
		{
			press(Canvas.KEY_NUM2);
		}
		for (int i = 0; i < item; i++)
		{
			press(Canvas.KEY_NUM8);
		}
		press(Canvas.KEY_NUM5);
	}

	/** From the main menu, picks the first rival and waits for the kickoff banner. */
	static SoccerCanvas startMatch()
	{
		choose(0);
		waitFor("the team choice", () -> canvas.menu.state == 242);
		press(Canvas.KEY_NUM5);
		waitFor("the match", () -> canvas.state == 1 && canvas.match != null);
		return canvas;
	}

	static void press(int key)
	{
		// Pressed and released at once, so the canvas sees a single press, not a held key.
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	static void waitFor(String what, BooleanSupplier condition)
	{
		// A 60 second deadline; fail() throws, which ends the loop.
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > deadline)
			{
				fail("timed out waiting for " + what);
			}
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	static Object call(Object target, String name, boolean argument)
	{
		try
		{
			// Only methods declared on the target's own class with one boolean parameter are
			// found, never inherited ones.
			Method method = target.getClass().getDeclaredMethod(name, boolean.class);
			method.setAccessible(true);
			return method.invoke(target, argument);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	static Object get(Object target, String name)
	{
		try
		{
			// Like call(), only fields declared on the target's own class are found.
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	static void set(Object target, String name, Object value)
	{
		try
		{
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}
}
