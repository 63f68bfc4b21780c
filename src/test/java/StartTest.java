/*
 * Starts the game through Phone and checks the answer to the sound prompt, how the main menu
 * wraps, and how hiding the canvas pauses music and a held key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class StartTest
{
	@Test
	public void yesToSoundPlaysTheMenuMusic()
	{
		Phone.start(Phone.LEFT_SOFT);
		// Setting 10 is 2 after answering yes and 0 after answering no.
		assertEquals(2, Engine.settings[10]);
		assertEquals(0, Sound.track);
		assertEquals(Player.STARTED, Sound.music.getState());
	}

	@Test
	public void noToSoundKeepsTheMenuSilent()
	{
		Phone.start(Phone.RIGHT_SOFT);
		assertEquals(0, Engine.settings[10]);
		assertNotEquals(Player.STARTED, Sound.music.getState());
		// Quits rather than leaving this silent session for the next test.
		Phone.quit();
	}

	@Test
	public void menuStepsThroughItemsWithWrapAround()
	{
		Phone.ensureStarted();
		while (Phone.menuId() != 0)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.UP);
		// Stepping up from item 0 wraps to item 10.
		assertEquals(10, Phone.menuId());
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.menuId());
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.menuId());
	}

	@Test
	public void hidingPausesInputAndMusic()
	{
		Phone.ensureStarted();
		Display display = Display.getDisplay(InitialD.instance);
		DisplayAccess keys = MIDletBridge.getMIDletAccess(InitialD.instance).getDisplayAccess();
		int cursor = (Integer) Phone.field(Phone.screen(), "menuCursor");
		keys.keyPressed(Phone.DOWN);
		// A key held down moves the cursor just once, and the cursor wraps over ten positions.
		Phone.waitFor(() -> Phone.field(Phone.screen(), "menuCursor").equals((cursor + 1) % 10), 2000);
		// Showing another displayable hides the canvas, which pauses the music.
		display.setCurrent(new Form("call"));
		Phone.waitFor(() -> Sound.music.getState() != Player.STARTED, 2000);
		display.setCurrent(Engine.canvas);
		Phone.waitFor(() -> Sound.music.getState() == Player.STARTED, 2000);
		Phone.sleep(400);
		// After the canvas comes back, the key still held down adds no further steps.
		assertEquals((cursor + 1) % 10, Phone.field(Phone.screen(), "menuCursor"));
		keys.keyReleased(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals((cursor + 2) % 10, Phone.field(Phone.screen(), "menuCursor"));
	}
}
