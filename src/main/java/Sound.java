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
			VolumeControl volume = (VolumeControl) p.getControl("VolumeControl");
			if (volume != null)
				volume.setLevel(Engine.settings[10] * 20);
			if (fromMs >= 0)
				p.setMediaTime(fromMs * 1000L);
			p.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Loads music track t, ready to play from fromMs. */
	static void prepare(int t, int fromMs)
	{
		if (t == track && music != null)
			return;
		stop(track, true);
		music = create("/music" + t + ".mid");
		if (music != null)
		{
			music.setLoopCount(-1);
			track = t;
		}
	}

	static void play(int t, int fromMs)
	{
		prepare(t, fromMs);
		if (music != null && Engine.settings[10] > 0)
			start(music, fromMs);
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

	/** Starts the held music track again where it stopped, if sound is on. */
	static void resume()
	{
		if (music != null && Engine.settings[10] > 0 && music.getState() != Player.STARTED)
			start(music, -1);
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
