import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A modal message over the game: show returns when the player presses the soft key under one of
 * its labels.
 */
final class MessageBox extends Canvas
{
	private final String[] lines;
	private final String leftLabel;
	private final String rightLabel;
	private boolean closed;

	private MessageBox(String[] lines, String leftLabel, String rightLabel)
	{
		this.lines = lines;
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		setFullScreenMode(true);
	}

	static void show(String[] lines, String leftLabel, String rightLabel)
	{
		MessageBox box = new MessageBox(lines, leftLabel, rightLabel);
		Display display = Display.getDisplay(InitialD.instance);
		Displayable previous = display.getCurrent();
		display.setCurrent(box);
		synchronized (box)
		{
			while (!box.closed)
			{
				try
				{
					box.wait();
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		display.setCurrent(previous);
		// keys pressed or let go while the box was up are not taken as the game's
		InputState.suspend();
	}

	protected void keyPressed(int keyCode)
	{
		if ((keyCode == -6 && leftLabel.length() > 0) || (keyCode == -7 && rightLabel.length() > 0))
		{
			synchronized (this)
			{
				closed = true;
				notifyAll();
			}
		}
	}

	protected void paint(Graphics g)
	{
		int w = getWidth(), h = getHeight(), lineHeight = g.getFont().getHeight();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		g.setColor(0xFFFFFF);
		int y = h - lines.length * lineHeight >> 1;
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], w >> 1, y + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
		g.drawString(leftLabel, 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(rightLabel, w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
