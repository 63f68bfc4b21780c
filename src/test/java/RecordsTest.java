import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecordsTest
{
	private static final int[] TIMES = { 3000, 3100, 3200, 3300, 3400 };

	/** Saves the stage times in the record store, loads the records as at start, clears the best score. */
	private static void seed() throws Exception
	{
		Phone.ensureStarted();
		// The record is 106 bytes long; only the first ten carry the five times, and the rest stay
		// zero.
		byte[] data = new byte[106];
		for (int i = 0; i < 5; i++)
		{
			// Each time is stored high byte first: 3000 is 0x0BB8, giving 0x0B and then 0xB8.
			data[i * 2] = (byte) (TIMES[i] >> 8);
			data[i * 2 + 1] = (byte) TIMES[i];
		}
		RecordStore store = RecordStore.openRecordStore("records", true);
		// An existing record 1 is overwritten; a new store gets its first record through
		// addRecord.
		if (store.getNumRecords() > 0)
			store.setRecord(1, data, 0, data.length);
		else
			store.addRecord(data, 0, data.length);
		store.closeRecordStore();
		Game.loadRecords();
		try
		{
			// The exception is ignored because the store may not exist yet.
			RecordStore.deleteRecordStore("best");
		}
		catch (Exception e)
		{
		}
		Phone.choose(6);
		assertEquals(3, Engine.menuState);
	}

	/** Uploads with the left soft key; returns the message shown, closed with the right soft key. */
	private static String[] upload()
	{
		Display display = Display.getDisplay(InitialD.instance);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> display.getCurrent() instanceof MessageBox, 5000);
		String[] lines = (String[]) Phone.field(display.getCurrent(), "lines");
		Phone.press(Phone.RIGHT_SOFT);
		// The upload is complete only once the canvas is current again after the message box
		// closes.
		Phone.waitFor(() -> display.getCurrent() == Engine.canvas, 5000);
		return lines;
	}

	private static void close()
	{
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, Engine.menuState);
		// Leaving the records screen returns to menu state 1 with a panel width of 0.
		assertEquals(0, Engine.panelWidth);
	}

	@Test
	public void uploadSendsHigherScoreOnceAndStoresIt() throws Exception
	{
		File outbox = File.createTempFile("outbox", ".txt");
		System.setProperty("sms.outbox", outbox.getPath());
		seed();
		assertArrayEquals(TIMES, Engine.stageTimes);
		assertArrayEquals(new String[] { "短信上传成功" }, upload());
		assertEquals("10661234 SCORE 104000", new String(Files.readAllBytes(outbox.toPath()), "UTF-8").trim());
		assertEquals(104000, InitialD.loadBestScore());
		assertEquals(120000, GameData.totalScore);

		assertEquals("未超过前次，", upload()[1]);
		// The second upload did not beat the stored score, so the outbox still holds only the
		// first line.
		assertEquals(1, Files.readAllLines(outbox.toPath()).size());
		close();
	}

	@Test
	public void failedSendKeepsTheBestScore() throws Exception
	{
		// A directory cannot be opened as a FileWriter target, so send throws an IOException.
		System.setProperty("sms.outbox", System.getProperty("java.io.tmpdir"));
		seed();
		assertArrayEquals(new String[] { "短信上传失败" }, upload());
		assertEquals(0, InitialD.loadBestScore());
		close();
	}

	private static void step(int key, int row, int col)
	{
		Phone.press(key);
		assertEquals(row, Phone.field(Phone.screen(), "menuRow"));
		assertEquals(col, Phone.field(Phone.screen(), "menuCol"));
		// The screen's cursor and the canvas's record cursor must agree after each press.
		assertEquals(row, Phone.field(Engine.canvas, "recordRow"));
		assertEquals(col, Phone.field(Engine.canvas, "recordCol"));
	}

	@Test
	public void recordsNavigationWraps()
	{
		Phone.ensureStarted();
		Phone.choose(6);
		// Row 0 wraps its columns over 0 to 5, row 5 over 0 to 3, and rows wrap over 0 to 5;
		// entering row 5 keeps column 3 but turns column 5 into 0.
		step(Phone.UP, 0, 5);
		step(Phone.DOWN, 0, 0);
		step(Phone.LEFT, 5, 0);
		step(Phone.UP, 5, 3);
		step(Phone.RIGHT, 0, 3);
		step(Phone.LEFT, 5, 3);
		step(Phone.LEFT, 4, 3);
		step(Phone.DOWN, 4, 4);
		step(Phone.DOWN, 4, 5);
		step(Phone.DOWN, 4, 0);
		step(Phone.UP, 4, 5);
		step(Phone.RIGHT, 5, 0);
		close();
	}
}
