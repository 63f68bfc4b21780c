import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless device, in this JVM, and presses the phone's keys
 * through the emulator's display as its keypad does.
 */
final class Phone
{
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/** Starts the game, answering yes to sound, unless it runs. */
	static void ensureStarted()
	{
		if (InitialD.instance == null || !Engine.running)
			start(LEFT_SOFT);
		waitAtMenu();
	}

	/** Starts the MIDlet and answers the splash's sound prompt with key; returns at the menu. */
	static void start(int key)
	{
		if (InitialD.instance != null && Engine.running)
			quit();
		InitialD previous = InitialD.instance;
		Headless.main(new String[] { "--appclassloader", "system", "InitialD" });
		waitFor(() -> InitialD.instance != previous && GameScreenBase.STATE_INSTANCE != null, 10000);
		waitFor(() -> field(GameScreenBase.STATE_INSTANCE, "titleStage").equals(2), 10000);
		press(key);
		waitAtMenu();
	}

	static void waitAtMenu()
	{
		waitFor(() -> Engine.screenResult == 1 && Engine.menuState == 1 && Engine.getFadeState() == 0, 60000);
	}

	/** Leaves through the exit dialog and the closing page's right soft key. */
	static void quit()
	{
		waitAtMenu();
		press(RIGHT_SOFT);
		press(UP);
		press(FIRE);
		waitFor(() -> GameScreenBase.STATE_INSTANCE.state == 3, 5000);
		press(RIGHT_SOFT);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != InitialD.instance, 5000);
	}

	/** Steps the menu down to id and chooses it. */
	static void choose(int id)
	{
		while (menuId() != id)
			press(DOWN);
		press(FIRE);
	}

	static int menuId()
	{
		return ((int[]) field(screen(), "MENU_NORMAL_ITEMS"))[(Integer) field(screen(), "menuCursor")];
	}

	/** The screen the main loop runs. */
	static Object screen()
	{
		return field(Engine.canvas, "screen");
	}

	static void press(int key)
	{
		hold(key, 250);
	}

	static void hold(int key, int ms)
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess(InitialD.instance).getDisplayAccess();
		display.keyPressed(key);
		sleep(ms);
		display.keyReleased(key);
		sleep(250);
	}

	static void waitFor(BooleanSupplier condition, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			sleep(20);
		}
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	static Object field(Object owner, String name)
	{
		for (Class c = owner.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			}
			catch (NoSuchFieldException e)
			{
			}
			catch (IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
		}
		throw new RuntimeException(name);
	}
}
