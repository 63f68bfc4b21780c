/*
 * Drives the running game through key presses to check the ways it ends. Leaving from the menu
 * shows the closing page and sends no link request. The "more games" item sends a link request and
 * ends without the closing page. Message texts are collected as the record of link requests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class ExitTest
{
	/**
	 * The listener adds to this while tests read it, so it is a thread-safe list. Each test clears
	 * it first.
	 */
	private static final List<String> requests = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void listen()
	{
		Message.addListener((level, title, text, error) -> requests.add(text));
	}

	@Test
	public void exitShowsClosingPageThenEndsWithoutLink()
	{
		Phone.ensureStarted();
		requests.clear();
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(100, Engine.menuState);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> GameScreenBase.STATE_INSTANCE.state == 3, 5000);
		Phone.press(Phone.RIGHT_SOFT);
		// The half-second wait gives a late link request time to arrive before the empty check.
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != InitialD.instance, 5000);
		Phone.sleep(500);
		assertTrue(requests.isEmpty());
	}

	@Test
	public void moreGamesOpensTheLinkAndEnds()
	{
		Phone.ensureStarted();
		requests.clear();
		Phone.choose(10);
		assertEquals(101, Engine.menuState);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != InitialD.instance, 5000);
		Phone.waitFor(() -> !requests.isEmpty(), 2000);
		assertTrue(requests.get(0).endsWith("http://portal.example/cms/go/more"));
		assertTrue(GameScreenBase.STATE_INSTANCE.state != 3);
	}

	@Test
	public void cancelInEitherDialogReturnsToMenu()
	{
		Phone.ensureStarted();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.RIGHT_SOFT);
		// Two right soft key presses open and then cancel the exit dialog.
		assertEquals(1, Engine.menuState);
		Phone.choose(10);
		Phone.press(Phone.FIRE);
		assertEquals(1, Engine.menuState);
		assertTrue(Engine.running);
	}
}
