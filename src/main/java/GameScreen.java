/*
 * Runs the title and main-menu screen as a state machine: update advances it once per frame and
 * render draws it. loadAssets fills Engine image slots and the soft-key strip frames. It then sets
 * sceneIndex and Engine.menuState to 255, so the next update sets up the shared Engine.vars and
 * moves on. sceneIndex can pass through a timed intro (scenes 5 and 15 to 21) of sliding elements
 * kept in Engine.vars, then rests in scene 0. In scene 0, Engine.menuState chooses between the
 * menu carousel, the record grid and the exit dialogs. Leaving the screen is signalled through
 * Engine.nextScreen and Engine.screenResult; update itself always returns 0.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen
  implements Screen
{
  /**
   * Current scene. 255, set again by loadAssets, means not yet set up, and render draws nothing
   * for any value from 240 to 255.
   */
  private int sceneIndex = 255;
  /**
   * Becomes 1 after Sound.prepare runs on the first active frame of scene 0, so the prepare
   * happens once per instance.
   */
  private int subState = 0;
  private int timer = 0;
  private int soundChoice = 0; // selection in the sound prompt, 0 = yes

  /**
   * Item IDs in carousel order. menuCursor indexes this array, and the ID found there, not the
   * index, decides what a selection does.
   */
  private static int[] MENU_NORMAL_ITEMS = GameData.getMenuItems();
  /**
   * menuCursor wraps over MENU_NORMAL_ITEMS; menuRow and menuCol are the record-grid cursor while
   * menuState is 3.
   */
  private int menuCursor;
  private int menuRow;
  private int menuCol;
  /**
   * Highlighted button of the exit dialogs (menu states 100 and 101); false highlights the second
   * button, and each dialog opens with false.
   */
  private boolean dialogYesSelected;

  public final void loadAssets()
  {
	  MENU_NORMAL_ITEMS = GameData.getMenuItems();
    Engine.showProgress(10, 100);
    Engine.showProgress(50, 100);
    System.gc();
    Engine.showProgress(80, 100);
    Engine.images[0] = Engine.loadImage("/if0.png");
	Engine.iconFrame = 0;
    Engine.images[1] = Engine.loadImage("/if1.png");
	Engine.images[2] = Engine.loadImage("/soft.png");
	// soft.png is cut into six equal vertical cells, and frames[2][i] holds x, y, width and height
	// of cell i; a 60-pixel-tall image gives cells 10 high at y = 0, 10, ... 50. TextPager.setText
	// reads the height of cell 0.
	int w = Engine.images[2].getWidth(), hh = Engine.images[2].getHeight()/6;
	for(int i = 0; i < 6; i++) {
		Engine.frames[2][i][0] = 0;
		Engine.frames[2][i][1] = (short)(i*hh);
		Engine.frames[2][i][2] = (short)w;
		Engine.frames[2][i][3] = (short)hh;
	}
    Engine.images[9] = Engine.loadImage("/bg.png");
    Engine.images[12] = Engine.loadImage("/cr.png");
    Engine.images[30] = Engine.loadImage("/st.png");
	Engine.showProgress(95, 100);
    System.gc();
    Engine.showProgress(100, 100);
    sceneIndex = 255;
    Engine.menuState = 255;
	// The last gameMode value is reused as the starting carousel index.
	menuCursor = Engine.gameMode;
  }
  public final void dispose()
  {
  }
  
  /**
   * Set to 1 by cursor moves and to 2 when a selection changes menuState; scene 0 lowers it to -1
   * on frames where menuState is 1.
   */
  private int dirtyFlag;

  public final int update()
  {
	// Counts elements that reached their target this frame. It restarts at zero on every call, so
	// a slide scene advances only when all its elements are settled in the same frame. Scene 255
	// reuses it as a loop index.
	int length = 0;
	// All seven entries are non-zero, so the index list built from this array in scenes 21 and 255
	// is 0 to 6 in order.
	byte[] MENU_NORMAL_VISIBLE = {1, 1, 1, 1, 1, 1, 1};
    int sceneFinished = 0;
    switch (sceneIndex)
    {
    // Once a fade has finished (state 3), vars[8] picks the next screen: 0 gives 1, 1 gives 3, 2
    // gives 4 and 3 gives 5; any other value leaves nextScreen unchanged.
    case 10:
      if (Engine.getFadeState() == 3) {
        switch (Engine.vars[8])
        {
        case 0:
          Engine.nextScreen = 1;
          break;
        case 1:
          Engine.nextScreen = 3;
          break;
        case 2:
          Engine.nextScreen = 4;
          break;
        case 3:
          Engine.nextScreen = 5;
        }
      }
	  break;
    case 5:
		// First intro phase. While no fade runs, frame time adds up in vars[15]; past 1100 ms a
		// 700 ms fade starts and vars[16] becomes 1. When that fade finishes, the slide positions
		// are reset and scene 15 starts.
		if (Engine.vars[16] == 0)
		{
			if (Engine.getFadeState() == 0)
			{
				int localFrames = Engine.getFrameTime();
				Engine.vars[15] += localFrames;
				if (Engine.vars[15] > 1100)
				{
					Engine.startFade(2, 0, 700);
					Engine.vars[15] = 0;
					Engine.vars[16] += 1;
				}
			}
		}
		else if (Engine.getFadeState() == 3)
			{
				Engine.startFade(1, 0, 30);
				sceneIndex = 15;
				// Start positions sit a quarter width past the right edge, e.g. 240 + 60 = 300 on
				// a 240-pixel screen, while vars[30] starts exactly at the edge.
				Engine.vars[15] = Engine.screenWidth + (Engine.screenWidth >> 2);
				for (int i = 0; i < 10; i++)
				{
					Engine.vars[(i + 20)] = (Engine.screenWidth + (Engine.screenWidth >> 2));
				}
				Engine.vars[30] = Engine.screenWidth;
			}
		break;
    case 15:
		int halfway = 0;
    	// Five elements in vars[20..24] slide left, each stopping at 0. The speed argument 380 -
    	// 40*i gives 380, 340, 300, 260 and 220. The >>16 scales the 1.25-width span by
    	// timeFactor's value over 65536.
    	for(int i = 0; i < 5; i++) {
    		int delta = (int)(((long)(Engine.screenWidth + (Engine.screenWidth >> 2)) * Engine.timeFactor(380 - (i << 5) - (i << 3))) >> 0x10);
    		Engine.vars[20+i] -= delta;
    		if (Engine.vars[20+i] < (Engine.screenWidth >> 1)) 
    			halfway = 1;
    		if (Engine.vars[20+i] < 0) {
    			Engine.vars[20+i] = 0;
    			length++;
    		}
    	}
    	// The image position in vars[30] starts moving only after some element has passed
    	// mid-screen. It stops at its width plus 10 pixels from the right edge, so a count of 6
    	// means all five elements and the image are in place.
    	if(halfway == 1) {
    		int x = (int)(((long)(Engine.screenWidth - (Engine.screenWidth - Engine.images[31].getWidth() - 10)) * Engine.timeFactor(220)) >> 0x10);
    		Engine.vars[30] -= x;
    		if (Engine.vars[30] < (Engine.screenWidth - Engine.images[31].getWidth() - 10)) {
    			Engine.vars[30] = (Engine.screenWidth - Engine.images[31].getWidth() - 10);
    			length++;
    		}
    	}
    	if(length == 6) {
    		Engine.vars[31] = 0;
    		sceneIndex++;
    	}
        break;
    case 16: // 此状态加的起的差避免过快进入下一场景。参数1000，表示该状态下需要过的时间。如果要更快速度切换，更改1000参数即可
    	Engine.vars[31] += Engine.getFrameTime();
    	if (Engine.vars[31] > 1000)
    	{
    		sceneIndex += 1;
    	}
    	break;
    case 19: // 此状态加的起的差避免过快进入下一场景。参数800，表示该状态下需要过的时间。如果要更快速度切换，更改800参数即可
    	Engine.vars[31] += Engine.getFrameTime();
    	if (Engine.vars[31] > 800)
    	{
    		sceneIndex += 1;
    	}
    	break;
    case 17:
    	// Everything slides on out to the left. Elements clamp at minus 1.25 widths; the image is
    	// not clamped and counts once it is wholly past the left edge.
    	for(int i = 0; i < 5; i++) {
    		int x = (int)(((long)(Engine.screenWidth + (Engine.screenWidth >> 2)) * Engine.timeFactor(380 - (i << 5) - (i << 3))) >> 0x10);
    		Engine.vars[20+i] -= x;
    		if (Engine.vars[20+i] < -(Engine.screenWidth + (Engine.screenWidth >> 2))) {
    			Engine.vars[20+i] = -(Engine.screenWidth + (Engine.screenWidth >> 2));
    			length++;
    		}
    	}
    	int x = (int)(((long)(Engine.screenWidth - (Engine.screenWidth - Engine.images[31].getWidth() - 10)) * Engine.timeFactor(120)) >> 0x10);
		Engine.vars[30] -= x;
		if (Engine.vars[30] < -(Engine.images[31].getWidth() + 10)) {
			length++;
		}
		if(length == 6) {
			// All ten slots go back to the right-hand start before scene 18. Scene 18 moves only
			// vars[20..26], so vars[27] still holds this value when scene 20 counts it down.
			Engine.vars[30] = Engine.screenWidth;
			for(int i = 0; i < 10; i++) 
	    		Engine.vars[20+i] = Engine.screenWidth + (Engine.screenWidth >> 2);
    		sceneIndex++;
		}
    	break;
    case 18:
    	int halfwayReached = 0;
    	// Same slide with seven elements, so eight counts end it; the speed arguments run from 380
    	// down to 140.
    	for(int i = 0; i < 7; i++) {
    		int delta = (int)(((long)(Engine.screenWidth + (Engine.screenWidth >> 2)) * Engine.timeFactor(380 - (i << 5) - (i << 3))) >> 0x10);
    		Engine.vars[20+i] -= delta;
    		if (Engine.vars[20+i] < (Engine.screenWidth >> 1)) 
    			halfwayReached = 1;
    		if (Engine.vars[20+i] < 0) {
    			Engine.vars[20+i] = 0;
    			length++;
    		}
    	}
    	if(halfwayReached == 1) {
    		// The target (screenWidth - width) >> 1 centres images[32], and the step spans from
    		// the right edge to that spot. With a 240-pixel screen and a 100-pixel image the
    		// target is 70 and the span is 170.
    		x = (int)(((long)(Engine.screenWidth - (Engine.screenWidth - Engine.images[32].getWidth() >> 1)) * Engine.timeFactor(220)) >> 0x10);
			Engine.vars[30] -= x;
    		if (Engine.vars[30] < (Engine.screenWidth - Engine.images[32].getWidth() >> 1)) {
    			Engine.vars[30] = (Engine.screenWidth - Engine.images[32].getWidth() >> 1);
    			length++;
    		}
    	}
    	if(length == 8) {
    		Engine.vars[31] = 0;
    		sceneIndex++;
    	}
    	break;
    case 20:
    	// vars[27] counts down from its scene-17 value by 100 scaled through timeFactor. At zero,
    	// vars[32] is set to 1 and vars[33] to 0 for the reveal, and scene 21 begins.
    	x = (int)(((long)100 * Engine.timeFactor(120)) >> 0x10);
    	Engine.vars[27] -= x;
    	if(Engine.vars[27] < 0) {
    		Engine.vars[27] = 0;
    		Engine.vars[32] = 1;
    		Engine.vars[33] = 0;
    		Engine.vars[34] = Engine.screenWidth;
    		sceneIndex++;
    	}
    	break;
    case 21:
    	// vars[33] grows up to images[10]'s height and vars[32] up to half of images[9]'s height,
    	// at the same rate setting. Each adds one to sceneFinished when it clamps, so the menu
    	// starts only when both clamp in the same frame.
    	Engine.vars[33] += (int)(((long)Engine.images[10].getHeight() * Engine.timeFactor(480 - 160)) >> 0x10);
    	if(Engine.vars[33] >= Engine.images[10].getHeight()) {
    		Engine.vars[33] = Engine.images[10].getHeight();
    		sceneFinished++;
    	}
    	Engine.vars[32] += (int)(((long)(Engine.images[9].getHeight() >> 1) * Engine.timeFactor(480 - 160)) >> 0x10);
    	if(((Engine.images[9].getHeight() >> 1) - Engine.vars[32]) <= 0) {
    		Engine.vars[32] = (Engine.images[9].getHeight() >> 1);
    		sceneFinished++;
    	}
    	if(sceneFinished == 2)
    		sceneFinished++;
    	if(sceneFinished == 3) {
    		Engine.vars[19] = 0;
			// Rebuild the visible-item list in vars[20..], with its count in vars[19], because the
			// slide scenes used those slots for positions.
			for (int i = 0; i < MENU_NORMAL_VISIBLE.length; i++) {
				if (MENU_NORMAL_VISIBLE[i] != 0) {
					Engine.vars[20 + Engine.vars[19]] = i;
					Engine.vars[19]++;
				}
			}
			Engine.setSoftKeys(-1, 4);
			Sound.play(0, 0);
			sceneIndex = 0;
    	}
    	break;
    case 255:
		// First frame after loadAssets: set up the shared Engine.vars and list the visible items.
		// Control then passes to scene 101, which chooses between the intro and the menu.
		Engine.setup(10);
      Engine.vars[0] = 128;
      Engine.vars[7] = 0;
      Engine.vars[10] = 0;
      Engine.vars[11] = 0;
      Engine.vars[12] = 180;
      Engine.vars[19] = 0;
      for (length = 0; length < MENU_NORMAL_VISIBLE.length; length++) {
        if (MENU_NORMAL_VISIBLE[length] != 0)
        {
          Engine.vars[(20 + Engine.vars[19])] = length;
          Engine.vars[19] += 1;
        }
      }
      Engine.introStep = 0;
      sceneIndex = 101;
	  Engine.setSoftKeys(5, -1);
      break;
    case 0:
      // Menu input is ignored while a fade runs or an overlay is up. menuResult stays 1 unless
      // this frame leaves the screen.
      if ((Engine.getFadeState() == 0) && (Engine.overlayState == 0))
      {
        if (subState == 0)
        {
		  Sound.prepare(0, 0);
          subState = 1;
        }
		int menuResult = 1, inputCode = InputState.justPressed;
		if (Engine.menuState == 1)
		{
			int curSelectID = MENU_NORMAL_ITEMS[menuCursor];
			switch (inputCode)
			{
			case 4096:
			// Adding the length before the modulo keeps the left operand non-negative: with 7
			// items, cursor 0 moves to (0 + 7 - 1) % 7 = 6.
			menuCursor = (menuCursor + MENU_NORMAL_ITEMS.length - 1) % MENU_NORMAL_ITEMS.length;
				dirtyFlag = 1;
				break;
			case 32768:
				menuCursor = (menuCursor + MENU_NORMAL_ITEMS.length + 1) % MENU_NORMAL_ITEMS.length;
				dirtyFlag = 1;
				break;
			case 65536:
				int prevState = Engine.menuState;
				// IDs 0 to 4 store the race mode and request state 4, which the switch below turns
				// into screen result 2. ID 6 opens the record grid at its top-left cell.
				switch (curSelectID)
				{
				case 0:
					Engine.gameMode = 0;
					Engine.menuState = 4; 
				    break;
				case 1:
					Engine.gameMode = 1;
					Engine.menuState = 4;
				    break;
				case 2:
					Engine.gameMode = 2;
					Engine.menuState = 4; 
				    break;
				case 3:
					Engine.gameMode = 3;
					Engine.menuState = 4;
				    break;
				case 4:
					Engine.gameMode = 4;
					Engine.menuState = 4;
				    break;
				case 5:
				   Engine.menuState = 8;
				   break; 
				case 6:
				   Engine.menuState = 3; 
				   Engine.setSoftKeys(-1, 0);
				   menuRow = menuCol = 0;
				   Engine.selectRecord(menuRow, menuCol);
				   Engine.vars[40] = 0; 
				   Engine.vars[41] = 0;
				   Engine.vars[42] = 0;
				   break;
				case 7:
					Engine.menuState = 7;
					break;
				case 8:
					Engine.menuState = 9; 
					break; 
				case 9: 
					Engine.menuState = 2;
				    break;
				case 10: 
					Engine.menuState = 101;
					dialogYesSelected = false;
					Engine.setSoftKeys(5, 0);  
					break;
				default:
					break;
				}
				if(prevState != Engine.menuState)
					dirtyFlag = 2;
				break;
			case 262144: // 退出游戏
				Engine.menuState = 100;
				dialogYesSelected = false;
				Engine.setSoftKeys(5, 0);  
				break;
			default:
				break;
			}
		}
		else if (Engine.menuState == 3)
		{
			int prevRow = menuRow, prevCol = menuCol;
			switch (inputCode)
			{
			case 4096:
				menuCol -= 1;
				break;
			case 32768:
				menuCol += 1;
				break;
			case 8192:
				menuRow -= 1;
				break;
			case 16384:
				menuRow += 1;
				break;
			case 131072: // 上传成绩
				// Runs only when no upload is busy or pending and uploads are enabled, the same
				// test render uses to show the hint. Each of the five stage times is subtracted
				// from totalScore, and a time of 0 counts as 24000; 120000 less five times of
				// 20000 leaves 20000. The score is sent only if it beats the stored best, which is
				// saved after a successful send. totalScore then goes back to 120000 whatever the
				// outcome.
				if (Engine.uploadBusy == 0 && Engine.uploadPending == 0 && Engine.uploadEnabled) {
					int[] times = new int[5];
					for(int i = 0; i < 5; i++) {
						if (Engine.stageTimes[i] == 0)
							times[i] = 24000;
						else
							times[i] = Engine.stageTimes[i];
					}
					for(int i = 0; i < 5; i++) 
						GameData.totalScore -= times[i];
					InitialD.bestScore = InitialD.loadBestScore();
					if(InitialD.bestScore < GameData.totalScore) {
						boolean res = ScoreUploader.send(GameData.totalScore);
						if (res) {
							Modal.showing = true;
							MessageBox.show(new String[] { "短信上传成功" }, "", "返回游戏");
						    Modal.showing = false;
							Sound.resume();	
							InitialD.saveBestScore(GameData.totalScore);
						} else {
							Modal.showing = true;
							MessageBox.show(new String[] { "短信上传失败" }, "", "返回游戏");
						    Modal.showing = false;
							Sound.resume();
						}
					}
					else {
						Modal.showing = true;
						MessageBox.show(new String[] { "您此次的分数", "未超过前次，", "上传失败。" }, "", "返回游戏");
					    Modal.showing = false;
						Sound.resume();
					}
					GameData.totalScore = 120000;
				}
				break;
			case 262144: // 退出成绩
				Engine.setSoftKeys(-1, 4);
				Engine.menuState = 1;
				Engine.panelWidth = Engine.panelHeight = 0;
				break;
			default:
				break;
			}
			// Rows wrap from 0 to 5. The column range depends on the row just reached: 0 to 6 on
			// row 0, 0 to 5 on rows 1 to 4, 0 to 3 on row 5. A column past the range of the new
			// row wraps to 0; moving down from row 4, column 5 gives row 5, column 0.
			if (menuRow < 0)
				menuRow = 5;
			if (menuRow > 5)
				menuRow = 0;
			if (menuRow == 0)
			{
				if (menuCol < 0)
					menuCol = 6;
				if (menuCol > 6)
					menuCol = 0;
			}
			if (menuRow > 0 && menuRow < 5)
			{
				if (menuCol < 0)
					menuCol = 5;
				if (menuCol > 5)
					menuCol = 0;
			}
			if (menuRow == 5)
			{
				if (menuCol < 0)
					menuCol = 3;
				if (menuCol > 3)
					menuCol = 0;
			}
			if (menuRow == 0 && menuCol == 6) // 特殊处理
			{
				// Column 6 on row 0 is never kept. Right from column 5 reaches 6 and becomes 0,
				// left from column 0 wraps to 6 and becomes 5, and vertical moves onto it give 5.
				if (inputCode == 4096)
					menuCol = 5;
				else if (inputCode == 32768)
					menuCol = 0;
				else if (inputCode == 8192)
					menuCol = 5;
				else if (inputCode == 16384)
					menuCol = 5;
			}
			if (prevRow != menuRow || prevCol != menuCol)
			{
				Engine.selectRecord(menuRow, menuCol);
			}
		}
		else if (Engine.menuState == 100 || Engine.menuState == 101)
		{ 
			switch (inputCode)
			{
			case 4096:
			case 32768:
				// Masks 4096 and 32768 both toggle the highlight. Confirming the first button
				// stops the game loop, first opening the web link when the dialog is state 101.
				// The second button, or mask 262144, returns to the carousel.
				dialogYesSelected = !dialogYesSelected;
				break;
			case 65536:
			case 131072: 
				if (dialogYesSelected) {
					if(Engine.menuState == 101)
						WebLink.open();
					Engine.running = false;
				} else {
					Engine.menuState = 1;
					Engine.setSoftKeys(-1, 4);
				}
				break;
			case 262144:
				Engine.menuState = 1;
				Engine.setSoftKeys(-1, 4);
				break;
			default:
				break;
			}
		}
		// States 2, 9 and 7 show a text page and fall back to the menu. States 8 and 4 leave this
		// screen as state 4 and 2.
		switch (Engine.menuState)
		{
	    case 2:
			Engine.showTextPage(3); 
		    Engine.menuState = 1;
			Engine.setSoftKeys(-1, 0);
		    break;
	    case 9:
			Engine.showTextPage(4); 
		    Engine.menuState = 1;
			Engine.setSoftKeys(-1, 0);
		    break;
	    case 7:
	    	Engine.showTextPage(2); 
		    Engine.menuState = 1;
		    Engine.setSoftKeys(5, 0);
	        break;
	    case 8:
		    menuResult = 4; 
	        break;
	    case 4:
		    menuResult = 2;
		    Engine.raceStep = 0;
			Engine.raceTimer = 0;
		    Engine.raceResult = -1;
	        break;
		case 1:
			if (dirtyFlag >= 0) // 如果有须要，更新菜单
				dirtyFlag = -1;
			break;
		// menuState 255 comes from loadAssets. The first active menu frame resets frameCount,
		// raceStep and gameMode and enters the carousel.
		case 255:
			Engine.setSoftKeys(-1, 4);
			dirtyFlag = -1; // 选项移动更新菜单 
			Engine.frameCount = 0;
			Engine.raceStep = Engine.gameMode = 0;
			Engine.menuState = 1;
			break;
		}
		// A result other than 1 (2 to start a race, 4 from state 8) sends the engine to screen 1
		// with that result and stops sound 0. Otherwise frameCount advances, which drives the
		// blinking arrows in render.
		if (menuResult != 1)
        {
          Engine.nextScreen = 1;
          Engine.screenResult = menuResult;
          Sound.stop(0, false);
        }
		else {
			Engine.frameCount += 1;
		}
      }
      break;
    case 100:
		// Masks 4096 and 32768 each toggle the choice. Confirming choice 0 sets volume setting 10
		// to level 2 only if it was 0, so a non-zero level is kept; choice 1 sets it to 0. Both go
		// on to scene 101.
		if (InputState.isJustPressed(4096))
			soundChoice = (soundChoice == 0) ? 1 : 0;
		else if (InputState.isJustPressed(32768))
			soundChoice = (soundChoice == 0) ? 1 : 0;
		else if(InputState.isJustPressed(65536) || InputState.isJustPressed(131072)) {
			if(soundChoice == 0) {
				if(Engine.settings[10] == 0)
					Engine.settings[10] = 2;
				Sound.setVolume(Engine.settings[10]);
			} else {
				Engine.settings[10] = 0;
				Sound.setVolume(Engine.settings[10]);
			} 
			sceneIndex = 101; 
		}
	  break;
    case 101:
      // The menu is the default. The intro runs only when introPending is set and images[31] is
      // loaded, since the slide scenes use that image's width. The flag ends up 0 on every path,
      // so the intro plays once.
      sceneIndex = 0;
      if(Engine.images[31] == null)
    	  Engine.introPending = 0;
      if(Engine.introPending != 0) {
    	  sceneIndex = 5; 
    	  Engine.introPending = 0;
    	  Engine.vars[15] = 0;
    	  Engine.vars[16] = 0;
    	  Engine.startFade(1, 0, 700);
      } else {
    	  Engine.setSoftKeys(-1, 4);
    	  Sound.play(0, 0);
    	  Engine.startFade(1, 0, 400);
      }
      break;
    }
	return 0;
  }

  public final void render(Graphics g)
  { 
    // Scenes 240 to 255 draw nothing; for the initial 255, 255 & 0xF0 = 240.
    if ((sceneIndex & 0xF0) == 240)
      return;

    Engine.beginPaint(g);
    Engine.fillBackground(g, 0, 0, Engine.screenWidth, Engine.screenHeight, 6619210);
    // The sound prompt draws only its dialog over the background. Scene 101 lasts one update and
    // draws just the background.
    if (sceneIndex == 100)
    {
    	Engine.drawDialog(g, new String[] { "开启声音?" }, new String[] { "是", "否" }, (soundChoice==0) ? 0 : 1, true);
    	Engine.drawSoftKeys(g, false);
		return ;
    }
    if(sceneIndex == 101)
    	return;
    Engine.fillBackground(g, 0, 0, Engine.screenWidth, Engine.screenHeight, 6619210);
	g.setColor(5263440);
	if (Engine.menuState == 1 || Engine.menuState == 100 || Engine.menuState == 101)
	{
		int curSelectID = MENU_NORMAL_ITEMS[menuCursor];
		// The label is centred in the space below images[9], raised by 14. With a 320-pixel screen
		// and a 120-pixel image, topY = 120 + (200 >> 1) - 14 = 206. The panel behind it is a
		// quarter of the screen tall and centred on the label's middle.
		int topY = Engine.images[9].getHeight() + (Engine.screenHeight - Engine.images[9].getHeight() >> 1) - 14;
		int offset = Engine.screenHeight >> 3;
		Engine.drawPanel(g, 0, topY + (Engine.fontHeight >> 1) - offset, Engine.screenWidth, offset << 1, 0x02);
		g.setColor(0xFFFFFF);
		if (curSelectID == 10)
			g.setColor(0xFF0000);
		g.drawString(Engine.menuLabels[curSelectID], Engine.screenWidth / 2 - Engine.font.stringWidth(Engine.menuLabels[curSelectID]) / 2, topY, Graphics.TOP | Graphics.LEFT);
		if (Engine.overlayState == 0)
		{
			// The arrow frames show on three of every four frames (frameCount & 3 not 0), which
			// makes them blink. They are hidden while an overlay is up.
			if ((Engine.frameCount & 0x03) != 0)
				Engine.drawFrame(g, 0, 23, Engine.screenWidth >> 1, topY - 3, Graphics.BOTTOM | Graphics.HCENTER);
			if ((Engine.frameCount & 0x03) != 0)
				Engine.drawFrame(g, 0, 24, Engine.screenWidth >> 1, topY + Engine.fontHeight + 3, Graphics.TOP | Graphics.HCENTER);
			Engine.drawImage(g, Engine.images[12], Engine.screenWidth - Engine.images[12].getWidth() >> 1, Engine.screenHeight - Engine.images[12].getHeight(), 0);
		}
	}
	if (Engine.images[9] != null)
		Engine.drawImage(g, Engine.images[9], Engine.screenWidth - Engine.images[9].getWidth() >> 1, 0, 0);
	// panelWidth above zero means the record grid is open; leaving the grid in update sets it back
	// to 0.
	if (Engine.panelWidth > 0)
	{
		Engine.drawRecords(g);
		if (Engine.vars[41] == 0)
		{
			int x = Engine.screenWidth - Engine.panelWidth >> 1;
			if ((Engine.frameCount & 0x03) != 0)
			{
				Engine.drawFrame(g, 0, 21, x + 5, Engine.screenHeight >> 1, Graphics.VCENTER | Graphics.RIGHT);
				Engine.drawFrame(g, 0, 22, (x + Engine.panelWidth) - 5, Engine.screenHeight >> 1, Graphics.VCENTER | Graphics.LEFT);
			}
			if ((Engine.frameCount & 0x03) != 0)
			{
				Engine.drawFrame(g, 0, 23, Engine.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
				Engine.drawFrame(g, 0, 24, Engine.screenWidth >> 1, Engine.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
		if(Engine.uploadBusy == 0 && Engine.uploadPending == 0 && Engine.uploadEnabled)
			g.drawImage(InitialD.uploadHint, 0, 160, Graphics.BOTTOM | Graphics.LEFT);
	}
	if (Engine.menuState == 100 || Engine.menuState == 101)
	{
		Engine.drawDialog(g, Engine.menuState == 100 ? new String[] { "结束游戏?" } : new String[] { "退出游戏", "打开网页?" }, new String[] { "是", "否" }, dialogYesSelected ? 0 : 1, true);
	}
    Engine.drawSoftKeys(g, false);
  }
}
