/*
 * Checks that a held key on the text page of menu item 7 steps once, repeats after a delay up to
 * the last page, and that leaving clears the page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextPageTest
{
	private static int pageIndex(Object pager)
	{
		return (Integer) Phone.field(pager, "pageIndex");
	}

	@Test
	public void heldKeyStepsAfterTheDelayAndStopsAtTheEnd()
	{
		Phone.ensureStarted();
		Phone.choose(7);
		Phone.waitFor(() -> Phone.field(Engine.canvas, "page") != null, 5000);
		Object pager = Phone.field(Engine.canvas, "page");
		// last is the highest pageIndex: the line count minus the visible rows.
		int last = ((String[]) Phone.field(pager, "lines")).length - (Integer) Phone.field(pager, "rows");
		assertTrue(last > 1);
		Phone.hold(Phone.DOWN, 250);
		assertEquals(1, pageIndex(pager));
		// A three-second hold repeats until it stops at last.
		Phone.hold(Phone.DOWN, 3000);
		assertEquals(last, pageIndex(pager));
		Phone.hold(Phone.UP, 250);
		assertEquals(last - 1, pageIndex(pager));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitAtMenu();
		assertNull(Phone.field(Engine.canvas, "page"));
	}
}
