import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music (/musicN.mid, looped) and jingles (/jingleN.mid) through MMAPI players. Nothing starts
 * while the sound level Engine.settings[10] is 0.
 */
final class Sound
{
	/** The music track the player holds, -1 for none. */
	static int track = -1;
	static Player music;
	private static Player jingle;
	/** Where the held track starts, -1 where it stopped. */
	private static int startAt = -1;

	private static Player create(String path)
	{
		try
		{
			Player p = Manager.createPlayer(Sound.class.getResourceAsStream(path), "audio/midi");
			p.prefetch();
			return p;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private static void start(Player p, int fromMs)
	{
		try
		{
			if (fromMs >= 0)
				p.setMediaTime(fromMs * 1000L);
			VolumeControl volume = (VolumeControl) p.getControl("VolumeControl");
			if (volume != null)
				volume.setLevel(Engine.settings[10] * 20);
			p.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Loads music track t; a track that is not playing yet starts from fromMs. */
	static void prepare(int t, int fromMs)
	{
		if (t != track || music == null)
		{
			stop(track, true);
			music = create("/music" + t + ".mid");
			if (music == null)
				return;
			music.setLoopCount(-1);
			track = t;
			startAt = fromMs;
		}
		else if (music.getState() != Player.STARTED)
			startAt = fromMs;
	}

	/** Plays music track t, going on if it already plays. */
	static void play(int t, int fromMs)
	{
		prepare(t, fromMs);
		resume();
	}

	/** Stops music track t; close also lets the player go. */
	static void stop(int t, boolean close)
	{
		if (t != track || music == null)
			return;
		try
		{
			music.stop();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (close)
		{
			music.close();
			music = null;
			track = -1;
		}
	}

	/** Starts the held music track, if sound is on. */
	static void resume()
	{
		if (music != null && Engine.settings[10] > 0 && music.getState() != Player.STARTED)
		{
			start(music, startAt);
			startAt = -1;
		}
	}

	static void setVolume(int level)
	{
		if (level == 0)
			stop(track, false);
		else if (music != null && music.getState() == Player.STARTED)
			((VolumeControl) music.getControl("VolumeControl")).setLevel(level * 20);
		else
			resume();
	}

	static void playJingle(int n, int fromMs)
	{
		if (Engine.settings[10] == 0)
			return;
		if (jingle != null)
			jingle.close();
		jingle = create("/jingle" + n + ".mid");
		if (jingle != null)
			start(jingle, fromMs);
	}
}
