/*
 * Drives the race set-up screens of four modes: two tests press keys through the emulator via
 * Phone and check the choices written into Game and restored on reopening, and one builds
 * RaceScreen objects directly and calls their private handleKey by reflection. Each test reads and
 * writes shared statics in Engine and Game, so the last test saves Engine.gameMode and restores it
 * in its finally block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.media.Player;

import org.junit.Test;

public class RaceTest
{
	private static void openMode(int mode)
	{
		Phone.ensureStarted();
		Phone.choose(mode);
		// The mode counts as open once the main loop reports screen result 2 with menu state 1,
		// after any fade.
		Phone.waitFor(() -> Engine.screenResult == 2 && Engine.menuState == 1, 5000);
	}

	@Test
	public void storyCommitShowsTitleCardAndKeepsChoice()
	{
		openMode(0);
		int stage = 4;
		// The loop stops on index 4 however the stage row wraps, so it does not depend on where
		// the cursor starts.
		while (!Phone.field(Phone.screen(), "selectedIndex").equals(stage))
			Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		// Menu state 3 must appear before the menu returns; this is the title card the test name
		// refers to.
		Phone.waitFor(() -> Engine.menuState == 3, 5000);
		Phone.waitAtMenu();
		assertEquals(stage, Game.selectedStage);
		// Columns 0, 1 and 2 of a storyStages row give the track, car and rival.
		assertEquals(Game.storyStages[stage][0], Game.selectedTrack);
		assertEquals(Game.storyStages[stage][1], Game.selectedCar);
		assertEquals(Game.storyStages[stage][2], Game.selectedRival);
		assertEquals(0, Game.savedMode);
		assertEquals(Game.selectedCar, Game.carIds[0]);
		openMode(0);
		assertEquals(stage, Phone.field(Phone.screen(), "selectedIndex"));
		// While the set-up screen is open, music track 1 plays.
		assertEquals(1, Sound.track);
		assertEquals(Player.STARTED, Sound.music.getState());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitAtMenu();
		// time attack has four courses: the fifth story stage restores to the first
		openMode(1);
		assertEquals(0, Phone.field(Phone.screen(), "selectedIndex"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitAtMenu();
		// the menu comes back on the chosen mode
		assertEquals(1, Phone.menuId());
	}

	@Test
	public void rivalRaceTakesRivalAndCourseFromTheirRows()
	{
		openMode(4);
		Object screen = Phone.screen();
		// The car column is read before any press, because the presses below move only the rival
		// and course rows.
		int car = (Integer) Phone.field(screen, "cursorCol");
		// Each row is expected to move one step right, wrapping over six rivals and four courses;
		// with a selectedIndex of 5, rivalRow becomes 0.
		int rivalRow = ((Integer) Phone.field(screen, "selectedIndex") + 1) % 6;
		int course = ((Integer) Phone.field(screen, "secondIndex") + 1) % 4;
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitAtMenu();
		// The menu comes back on the rival race item, id 4.
		assertEquals(4, Phone.menuId());
		assertEquals(Game.rivalStages[rivalRow][2], Game.selectedRival);
		// selectedStage holds the course index, and the track comes from that course's row.
		assertEquals(course, Game.selectedStage);
		assertEquals(Game.courseStages[course][0], Game.selectedTrack);
		assertEquals(car, Game.selectedCar);
		assertEquals(4, Game.savedMode);
		openMode(4);
		assertEquals(rivalRow, Phone.field(Phone.screen(), "selectedIndex"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitAtMenu();
	}

	/** Presses direction on a fresh set-up screen of mode at row; returns whether it moved. */
	private static boolean key(RaceScreen screen, int direction) throws Exception
	{
		// handleKey is private, so it is reached by reflection; its boolean result tells whether
		// the key changed the screen.
		Method handleKey = RaceScreen.class.getDeclaredMethod("handleKey", int.class);
		handleKey.setAccessible(true);
		return (Boolean) handleKey.invoke(screen, direction);
	}

	private static RaceScreen screen(int mode, int row, int col, int index, int second) throws Exception
	{
		Engine.gameMode = mode;
		RaceScreen screen = new RaceScreen();
		set(screen, "cursorRow", row);
		set(screen, "cursorCol", col);
		set(screen, "selectedIndex", index);
		set(screen, "secondIndex", second);
		// handleKey runs once with 0 before the screen is returned, so the asserts start from the
		// state left after a call.
		key(screen, 0);
		return screen;
	}

	private static void set(Object screen, String name, int value) throws Exception
	{
		java.lang.reflect.Field f = RaceScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(screen, value);
	}

	private static int get(Object screen, String name)
	{
		return (Integer) Phone.field(screen, name);
	}

	@Test
	public void handleKeyRowsAndWrapPerMode() throws Exception
	{
		int mode = Engine.gameMode;
		try
		{
			// story: one row of five stages
			RaceScreen s = screen(0, 1, 0, 0, 0);
			// On the story row, key 1 wraps index 0 back to 4 and key 2 wraps it forward to 0,
			// while keys 4 and 8 are refused because there is no other row.
			assertTrue(key(s, 1));
			assertEquals(4, get(s, "selectedIndex"));
			assertTrue(key(s, 2));
			assertEquals(0, get(s, "selectedIndex"));
			assertFalse(key(s, 4));
			assertFalse(key(s, 8));

			// time attack: car row 0..5, then course row 0..3
			s = screen(1, 0, 5, 3, 0);
			// Key 4 is refused on the car row, and 8 moves to the course row, where 2 wraps index
			// 3 to 0 and a further 8 is refused.
			assertFalse(key(s, 4));
			assertTrue(key(s, 2));
			assertEquals(0, get(s, "cursorCol"));
			assertTrue(key(s, 1));
			assertEquals(5, get(s, "cursorCol"));
			assertTrue(key(s, 8));
			assertTrue(key(s, 2));
			assertEquals(0, get(s, "selectedIndex"));
			assertFalse(key(s, 8));

			// challenges: stage row over the table, then car row 0..5
			s = screen(2, 1, 0, 0, 5);
			// Here cursorRow 1 already refuses key 4, so for this mode row 1 is the first row.
			assertFalse(key(s, 4));
			assertTrue(key(s, 1));
			assertEquals(Game.challengeStages.length - 1, get(s, "selectedIndex"));
			assertTrue(key(s, 8));
			assertTrue(key(s, 2));
			assertEquals(0, get(s, "secondIndex"));
			assertFalse(key(s, 8));

			// rival races: car, rival 0..5, course 0..3
			s = screen(4, 0, 0, 5, 3);
			// Key 1 wraps the car column from 0 to 5; two presses of 8 pass the rival and course
			// rows, and at the last row 8 is refused while 4 steps back to row 1.
			assertTrue(key(s, 1));
			assertEquals(5, get(s, "cursorCol"));
			assertTrue(key(s, 8));
			assertTrue(key(s, 2));
			assertEquals(0, get(s, "selectedIndex"));
			assertTrue(key(s, 8));
			assertTrue(key(s, 2));
			assertEquals(0, get(s, "secondIndex"));
			assertFalse(key(s, 8));
			assertTrue(key(s, 4));
			assertEquals(1, get(s, "cursorRow"));
		}
		finally
		{
			// Engine.gameMode is shared with the running game, so it is put back even when an
			// assert fails.
			Engine.gameMode = mode;
		}
	}
}
