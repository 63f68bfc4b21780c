import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game, run by the main loop in Engine.
 */
public interface Screen
{
	void loadAssets();

	void dispose();

	int update();

	void render(Graphics g);
}
