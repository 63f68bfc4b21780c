import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game canvas: screen size, font, image cache and frame table, drawing helpers, fades, soft
 * keys, frame timing, key hand-off to InputState and the main loop that runs the screens.
 * Game, the concrete canvas, makes the screens.
 */
public abstract class Engine extends Canvas implements Runnable
{
	static Engine canvas;
	static int screenWidth;
	static int screenHeight;
	static Font font;
	static int fontHeight;

	/** Cached images; each screen loads its own when it starts. */
	static Image[] images = new Image[40];
	/**
	 * Frame table: frames[sheet][frame] = {x, y, width, height}. Sheet 0 is /if0.png (0-3 the
	 * loading icon, 5-14 the digits, 21-24 the arrows), sheet 1 /if1.png (titles, marks), sheet 2
	 * the soft key labels cut by GameScreen, sheets 6 to 12 the car sprite sheets.
	 */
	static short[][][] frames = new short[13][][];

	static int[] vars = new int[64];
	/** settings[10] is the sound level, 0 for silent. */
	static int[] settings = new int[16];

	static String[] menuLabels = { "故事模式", "计时赛", "挑战赛", "任务模式", "对手赛", "游戏设置", "最佳纪录", "操作说明", "关于游戏", "模式说明", "更多游戏" };
	/** Text pages 2, 3 and 4. */
	static String[] pageTexts = {
		"操作说明|上、下键或2、8键：选择。|左、右键或4、6键：切换。|确定键或5键：确认。|左软键：确定。|右软键：返回。|"
			+ "在最佳纪录中按左、右键换一组纪录，上、下键换一项。|按左软键以短信上传成绩：五关的时间越短，分数越高，只有超过前次的分数才会上传。|"
			+ "在比赛设定中按上、下键换一行，按确定键进入比赛。|在故事模式中按左、右键选择关卡。|在计时赛中先选赛车，再选赛道。|"
			+ "在挑战赛和任务模式中先选关卡，再选赛车。|在对手赛中依次选择赛车、对手和赛道。|按右软键返回菜单。",
		"模式说明|故事模式：依次挑战五关，每关有指定的赛车与对手。|计时赛：选择赛车和赛道，挑战最快纪录。|"
			+ "挑战赛：按指定的条件完成赛道，按成绩得到等级。|任务模式：完成每关给出的任务。|对手赛：选择对手和赛道，一对一比赛，赢过的对手会被标记。",
		"关于游戏|山道赛车|版本 1.0|感谢您的支持！" };

	static int menuState;
	/** The race mode, 0 story, 1 time attack, 2 challenges, 3 missions, 4 rival races. */
	static int gameMode;
	/** The state the main loop runs: 1 menu, 2 race set-up, 3 race, 4. */
	static int screenResult;
	static int nextScreen;
	static int frameCount;
	static int introPending;
	static int introStep;
	static int overlayState;
	static int raceStep;
	static int raceTimer;
	static int raceResult;
	static boolean running;

	static int panelWidth;
	static int panelHeight;
	static int uploadBusy;
	static int uploadPending;
	static boolean uploadEnabled;
	static int[] stageTimes = new int[5];
	/** Time-attack records, six a course, one a car. */
	static int[][] courseRecords = new int[24][1];
	static byte[] challengeRanks = new byte[4];

	static int iconFrame;
	/** How far the race set-up's text block has scrolled. */
	static int textScroll;

	private static int frameInterval = 100;
	private static int frameTime = 100;
	private static int progress = -1;
	private static int softLeft = -1;
	private static int softRight = -1;
	private static int fadeState;
	private static int fadeColor;
	private static int fadeTime;
	private static int fadeElapsed;
	private static int recordRow;
	private static int recordCol;
	private static TextPager page;
	private Screen screen;

	Engine()
	{
		canvas = this;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		fontHeight = font.getHeight();
		frames[0] = grid(25, 5, 16, 16);
		frames[1] = grid(47, 8, 40, 16);
		frames[2] = new short[6][4];
		for (int i = 6; i < frames.length; i++)
			frames[i] = grid(4, 4, 48, 24);
	}

	/** Frames of equal size, row by row, cols to a row. */
	private static short[][] grid(int count, int cols, int w, int h)
	{
		short[][] f = new short[count][];
		for (int i = 0; i < count; i++)
			f[i] = new short[] { (short) (i % cols * w), (short) (i / cols * h), (short) w, (short) h };
		return f;
	}

	/** Makes the screen for a state: 1 the menu, 2 the race set-up. */
	abstract Screen createScreen(int state);

	/**
	 * The main loop, from state 1 until running turns false. The race (state 3) and state 4 are
	 * not part of this code, so for them the loop goes back to the menu.
	 */
	public void run()
	{
		running = true;
		screenResult = 1;
		int state = 0;
		while (running)
		{
			long start = System.currentTimeMillis();
			InputState.poll();
			if (screenResult != state)
			{
				if (screen != null)
					screen.dispose();
				screen = null;
				if (screenResult != 2)
					screenResult = 1;
				state = screenResult;
				for (int i = 0; i < images.length; i++)
					images[i] = null;
				Screen next = createScreen(state);
				progress = 0;
				next.loadAssets();
				progress = -1;
				screen = next;
			}
			screen.update();
			if ((fadeState == 1 || fadeState == 2) && (fadeElapsed += frameTime) >= fadeTime)
				fadeState = fadeState == 1 ? 0 : 3;
			repaint();
			serviceRepaints();
			long used = System.currentTimeMillis() - start;
			if (used < frameInterval)
			{
				try
				{
					Thread.sleep(frameInterval - used);
				}
				catch (InterruptedException e)
				{
				}
			}
			frameTime = (int) (System.currentTimeMillis() - start);
		}
		screen.dispose();
	}

	/** Sets the frame rate. */
	static void setup(int framesPerSecond)
	{
		frameInterval = 1000 / framesPerSecond;
	}

	static int getFrameTime()
	{
		return frameTime;
	}

	/** The share of ms that the last frame took, as a 16.16 fixed-point factor. */
	static int timeFactor(int ms)
	{
		return (frameTime << 16) / ms;
	}

	/** Type 1 fades in from color (state 1, then 0), 2 fades out to it (2, then 3), 0 clears. */
	static void startFade(int type, int color, int ms)
	{
		fadeState = type;
		fadeColor = color;
		fadeTime = ms;
		fadeElapsed = 0;
	}

	static int getFadeState()
	{
		return fadeState;
	}

	static Image loadImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/** Shows the loading screen at done of total. */
	static void showProgress(int done, int total)
	{
		progress = done * 100 / total;
		canvas.repaint();
		canvas.serviceRepaints();
	}

	static void setSoftKeys(int left, int right)
	{
		softLeft = left;
		softRight = right;
	}

	protected void paint(Graphics g)
	{
		beginPaint(g);
		if (progress >= 0)
		{
			fillBackground(g, 0, 0, screenWidth, screenHeight, 0);
			int w = screenWidth * 3 / 4, x = screenWidth - w >> 1, y = screenHeight * 2 / 3;
			g.setColor(0xFFFFFF);
			g.drawRect(x, y, w, 6);
			g.fillRect(x, y, w * progress / 100, 6);
			if (images[0] != null)
			{
				drawFrame(g, 0, iconFrame, screenWidth >> 1, y - 4, Graphics.BOTTOM | Graphics.HCENTER);
				iconFrame = (iconFrame + 1) & 3;
			}
			return;
		}
		if (page != null)
		{
			fillBackground(g, 0, 0, screenWidth, screenHeight, 0);
			g.setColor(0xFFFFFF);
			page.draw(g, 4, 4);
			drawSoftKeys(g, false);
			return;
		}
		if (screen != null)
			screen.render(g);
		if (fadeState != 0)
		{
			int a = fadeState == 3 || fadeTime == 0 ? 255 : 255 * Math.min(fadeElapsed, fadeTime) / fadeTime;
			fillAlpha(g, 0, 0, screenWidth, screenHeight, (fadeState == 1 ? 255 - a : a) << 24 | fadeColor);
		}
	}

	/** Fills a rectangle with an ARGB color. */
	private static void fillAlpha(Graphics g, int x, int y, int w, int h, int argb)
	{
		int[] line = new int[w];
		for (int i = 0; i < w; i++)
			line[i] = argb;
		Image row = Image.createRGBImage(line, w, 1, true);
		for (int i = 0; i < h; i++)
			g.drawImage(row, x, y + i, Graphics.TOP | Graphics.LEFT);
	}

	static void beginPaint(Graphics g)
	{
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setFont(font);
	}

	static void fillBackground(Graphics g, int x, int y, int w, int h, int color)
	{
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	static void drawImage(Graphics g, Image img, int x, int y, int anchor)
	{
		if (img != null)
			g.drawImage(img, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	/** Draws frame of sheet, cut from images[sheet]. */
	static void drawFrame(Graphics g, int sheet, int frame, int x, int y, int anchor)
	{
		short[] f = frames[sheet][frame];
		if (images[sheet] != null && f[2] > 0)
			g.drawRegion(images[sheet], f[0], f[1], f[2], f[3], Sprite.TRANS_NONE, x, y, anchor);
	}

	/** Draws part of img; flip 1 mirrors it. */
	static void drawRegion(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h, int flip)
	{
		g.drawRegion(img, srcX, srcY, w, h, flip == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws value with the digit frames firstDigit to firstDigit + 9 of sheet. */
	static void drawNumber(Graphics g, int sheet, int firstDigit, int x, int y, int anchor, int value)
	{
		String digits = String.valueOf(value);
		for (int i = 0; i < digits.length(); i++)
		{
			int frame = firstDigit + digits.charAt(i) - '0';
			drawFrame(g, sheet, frame, x, y, anchor);
			x += frames[sheet][frame][2];
		}
	}

	/** Draws value with the digits of img (cut as sheet 0) on a plate of the ARGB color plate. */
	static void drawImageNumber(Graphics g, Image img, int x, int y, int value, int plate)
	{
		String digits = String.valueOf(value);
		short[][] f = frames[0];
		fillAlpha(g, x, y, digits.length() * f[5][2], f[5][3], plate);
		for (int i = 0; i < digits.length(); i++)
		{
			short[] d = f[5 + digits.charAt(i) - '0'];
			g.drawRegion(img, d[0], d[1], d[2], d[3], Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			x += d[2];
		}
	}

	/** A framed box: style 0 the player's band, 1 the rival's, 2 the title card's. */
	static void drawBand(Graphics g, int x, int y, int w, int h, int style)
	{
		int[] colors = { 0x103070, 0x701010, 0x404040 };
		fillBackground(g, x, y, w, h, colors[style]);
		g.setColor(0xFFFFFF);
		g.drawLine(x, y, x + w - 1, y);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
	}

	static void drawPanel(Graphics g, int x, int y, int w, int h, int color)
	{
		fillBackground(g, x, y, w, h, color);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/** Scrolls lines up through the box, a pixel a frame, when they are taller than it. */
	static void drawTextBlock(Graphics g, String[] lines, int x, int y, int w, int h)
	{
		int height = lines.length * fontHeight;
		if (height > h)
			textScroll = (textScroll + 1) % (height + h);
		else
			textScroll = 0;
		g.setClip(x, y, w, h);
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], x + 6, y + 2 + i * fontHeight - (height > h ? textScroll - h : 0), Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/** Red on three frames of four, white on the fourth. */
	static int blinkColor(int color)
	{
		return (frameCount & 3) == 0 ? 0xFFFFFF : color;
	}

	static void drawSoftKeys(Graphics g, boolean bar)
	{
		int h = frames[2][0][3];
		if (bar)
			fillBackground(g, 0, screenHeight - h, screenWidth, h, 0);
		if (softLeft >= 0)
			drawFrame(g, 2, softLeft, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		if (softRight >= 0)
			drawFrame(g, 2, softRight, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/** A box with lines and the options side by side, selected one in red; shade dims the rest. */
	static void drawDialog(Graphics g, String[] lines, String[] options, int selected, boolean shade)
	{
		if (shade)
			fillAlpha(g, 0, 0, screenWidth, screenHeight, 0x80000000);
		int h = (lines.length + 2) * fontHeight, y = screenHeight - h >> 1;
		drawPanel(g, 8, y, screenWidth - 16, h, 0x202020);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], screenWidth >> 1, y + (i * fontHeight) + (fontHeight >> 1), Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < options.length; i++)
		{
			g.setColor(i == selected ? 0xFF0000 : 0xFFFFFF);
			g.drawString(options[i], screenWidth * (i + 1) / (options.length + 1), y + h - (fontHeight * 3 >> 1), Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** Picks the record shown in the records panel and opens the panel. */
	static void selectRecord(int row, int col)
	{
		recordRow = row;
		recordCol = col;
		panelWidth = screenWidth - 24;
		panelHeight = fontHeight * 4;
	}

	/**
	 * Row 0 the story stage times and the total score, rows 1 to 4 the time-attack records of one
	 * course by car, row 5 the challenge ranks.
	 */
	static void drawRecords(Graphics g)
	{
		int x = screenWidth - panelWidth >> 1, y = screenHeight - panelHeight >> 1;
		String title, name, value;
		if (recordRow == 0)
		{
			title = menuLabels[0];
			name = recordCol < 5 ? Game.stageNames[recordCol] : "总分";
			int total = GameData.totalScore;
			for (int i = 0; i < 5; i++)
				total -= stageTimes[i] == 0 ? 24000 : stageTimes[i];
			value = recordCol < 5 ? formatTime(stageTimes[recordCol]) : String.valueOf(total);
		}
		else if (recordRow < 5)
		{
			title = menuLabels[1] + " " + Game.cityNames[recordRow - 1][0];
			name = Game.driverNames[recordCol][0];
			value = formatTime(courseRecords[(recordRow - 1) * 6 + recordCol][0]);
		}
		else
		{
			title = menuLabels[2];
			name = Game.challengeTexts[recordCol][0];
			value = challengeRanks[recordCol] > 0 ? "等级 " + challengeRanks[recordCol] : "未记录";
		}
		drawPanel(g, x, y, panelWidth, panelHeight, 0x203060);
		g.setColor(0xFFFFFF);
		g.drawString(title, screenWidth >> 1, y + (fontHeight >> 1), Graphics.TOP | Graphics.HCENTER);
		g.drawString(name, screenWidth >> 1, y + (fontHeight * 3 >> 1), Graphics.TOP | Graphics.HCENTER);
		g.drawString(value, screenWidth >> 1, y + (fontHeight * 5 >> 1), Graphics.TOP | Graphics.HCENTER);
	}

	/** A time in hundredths of a second as m'ss"cc; 0 is a record never set. */
	private static String formatTime(int t)
	{
		if (t <= 0)
			return "未记录";
		return t / 6000 + "'" + (t / 1000 % 6) + (t / 100 % 10) + "\"" + (t / 10 % 10) + (t % 10);
	}

	/**
	 * Shows text page 2, 3 or 4 until the player goes back with the right soft key. Up and down
	 * step through the lines.
	 */
	static void showTextPage(int number)
	{
		TextPager pager = new TextPager();
		pager.setText(pageTexts[number - 2]);
		setSoftKeys(-1, 0);
		page = pager;
		do
		{
			InputState.poll();
			pager.scroll(InputState.isHeld(32768), InputState.isHeld(4096));
			canvas.repaint();
			canvas.serviceRepaints();
			try
			{
				Thread.sleep(frameInterval);
			}
			catch (InterruptedException e)
			{
			}
		}
		while (!InputState.isJustPressed(262144));
		page = null;
	}

	protected void keyPressed(int keyCode)
	{
		InputState.setKey(keyCode, true);
	}

	protected void keyReleased(int keyCode)
	{
		InputState.setKey(keyCode, false);
	}

	protected void hideNotify()
	{
		if (Modal.showing)
			return;
		InputState.suspend();
		Sound.stop(Sound.track, false);
	}

	protected void showNotify()
	{
		if (!Modal.showing)
			Sound.resume();
	}
}
