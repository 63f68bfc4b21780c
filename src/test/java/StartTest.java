import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest
{
	@Test
	public void splashAnswerSetsSoundAndMenuRuns()
	{
		Phone.start(Phone.LEFT_SOFT);
		assertEquals(2, Engine.settings[10]);
		assertEquals(0, Sound.track);
		assertEquals(Player.STARTED, Sound.music.getState());
	}
}
