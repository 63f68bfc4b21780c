import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: it creates the game canvas, then on its own thread runs the operator splash, the
 * main loop and the closing page.
 */
public final class InitialD extends MIDlet implements Runnable
{
	static InitialD instance;
	/** The best score uploaded so far. */
	static int bestScore;
	/** The records panel's hint that the left soft key uploads the score. */
	static Image uploadHint;
	private Game game;

	protected void startApp()
	{
		if (game != null)
		{
			Sound.resume();
			return;
		}
		instance = this;
		game = new Game();
		uploadHint = Engine.loadImage("/upload.png");
		new Thread(this).start();
	}

	protected void pauseApp()
	{
		Sound.stop(Sound.track, false);
	}

	protected void destroyApp(boolean unconditional)
	{
		Sound.stop(Sound.track, true);
	}

	public void run()
	{
		SplashScreen.launch(this, game, -6, -7, -5, false, false, 80);
		// The splash's answer sets the sound level as the menu's own sound prompt does.
		if (GameScreenBase.STATE_INSTANCE.answer == 1)
		{
			if (Engine.settings[10] == 0)
				Engine.settings[10] = 2;
		}
		else
			Engine.settings[10] = 0;
		Sound.setVolume(Engine.settings[10]);
		game.run();
		GameScreenBase.STATE_INSTANCE.runLoop();
		destroyApp(true);
		notifyDestroyed();
	}

	/** The best score in the record store, 0 when none is stored. */
	static int loadBestScore()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("best", true);
			int score = store.getNumRecords() > 0 ? Game.readRecord(store.getRecord(1), 0) : 0;
			store.closeRecordStore();
			return score;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	static void saveBestScore(int score)
	{
		byte[] data = { (byte) (score >> 24), (byte) (score >> 16), (byte) (score >> 8), (byte) score };
		try
		{
			RecordStore store = RecordStore.openRecordStore("best", true);
			if (store.getNumRecords() > 0)
				store.setRecord(1, data, 0, 4);
			else
				store.addRecord(data, 0, 4);
			store.closeRecordStore();
			bestScore = score;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
