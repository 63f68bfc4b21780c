import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The operator screen's canvas: it shows the splash, runs its update and repaint loop until the
 * splash is finished, then hands the display back to the game. The closing page runs on the same
 * instance later (state 3).
 */
public abstract class GameScreenBase extends Canvas
{
	static GameScreenBase STATE_INSTANCE;
	static String[] IMAGE_PATH_LIST;

	protected MIDlet midlet;
	protected int SCR_WIDTH;
	protected int SCR_HEIGHT;
	protected int volume;
	protected int state;
	/** The splash's answer: 1 when the player asked for sound, 2 when not. */
	protected int answer;
	protected boolean finished;
	protected boolean redirect;
	protected boolean paused;
	protected boolean forwardKey;
	protected boolean backKey;
	protected boolean fireKey;
	private int forwardCode;
	private int backCode;
	private int fireCode;

	protected abstract int update();

	protected abstract void render(Graphics g);

	protected abstract void renderTransition(Graphics g);

	protected abstract void requestRedirect();

	protected abstract void runLoop();

	/**
	 * Runs the splash full screen on the calling thread. keepDisplay leaves the splash on the
	 * display when it is done; ignorePause keeps it running while it is hidden.
	 */
	final void initialize(MIDlet midlet, Displayable parent, int forwardCode, int backCode, int fireCode, boolean keepDisplay, boolean ignorePause, int volume)
	{
		this.midlet = midlet;
		this.forwardCode = forwardCode;
		this.backCode = backCode;
		this.fireCode = fireCode;
		this.volume = volume;
		setFullScreenMode(true);
		SCR_WIDTH = getWidth();
		SCR_HEIGHT = getHeight();
		Display display = Display.getDisplay(midlet);
		display.setCurrent(this);
		while (!finished)
		{
			if (!paused || ignorePause)
			{
				int result = update();
				if (result != 0)
					answer = result;
				repaint();
				serviceRepaints();
			}
			try
			{
				Thread.sleep(62);
			}
			catch (InterruptedException e)
			{
			}
		}
		finished = false;
		if (!keepDisplay)
			display.setCurrent(parent);
	}

	protected void paint(Graphics g)
	{
		if (state == 3)
			renderTransition(g);
		else
			render(g);
	}

	protected void keyPressed(int keyCode)
	{
		setKey(keyCode, true);
	}

	protected void keyReleased(int keyCode)
	{
		setKey(keyCode, false);
	}

	private void setKey(int keyCode, boolean down)
	{
		if (keyCode == forwardCode)
			forwardKey = down;
		if (keyCode == backCode)
			backKey = down;
		if (keyCode == fireCode)
			fireKey = down;
	}

	protected void hideNotify()
	{
		paused = true;
	}

	protected void showNotify()
	{
		paused = false;
	}
}
