/*
 * Runs the pre-race selection screen: for each Game.gameMode the player moves between up to three
 * rows (cursorRow 0 to 2) to pick a car column, a stage and a second index, then confirms, and the
 * choice is written into Game's selected and saved fields. loadAssets must run first; it loads
 * shared images and sets mState and Game.menuState to 255, so the next update resets race
 * parameters and starts music. Inside mState 0, update then steps menuState through 255 (wait for
 * the fade, seed the cursor), 1 (browse), 2 (confirm delay), 3 (stage title) and 4 (result 1), and
 * reports the outcome through Game.screenResult and Game.transition. handleKey moves the cursor,
 * wraps it per mode and sets arrowFlags. render reads the same fields and the shown* caches to lay
 * out three horizontal bands.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Most state lives in Game statics; the instance keeps only the cursor, timers, the music handle
 * and caches of what is on screen.
 */
public final class RaceScreen implements Screen {
    /**
     * Screen step driven by update: 255 until the first update, 0 for the selection menu, 20 waits
     * for key 65536 and moves to 10, and 10 reacts once the fade reaches state 3. render draws
     * nothing while (mState & 240) == 240, which holds for 255 but not for 0, 10 or 20.
     */
    private int mState = 255;
    /**
     * Sound handle passed to Sound.play and Sound.stop; it is -1 before the reset step starts
     * music and again after the music is stopped on result 3 or 1.
     */
    private int mMusicHandler = -1;
    /**
     * Set to 1 when the jingle plays in menuState 255 and back to 0 by the mState 255 reset, so
     * the jingle plays at most once between resets.
     */
    private int mIntroPlayed = 0;
    /**
     * Set to -6 or 6 by a left or right move in handleKey and to 0 by a vertical move; update
     * moves it one step toward 0 on every call.
     */
    private int slideOffset;
    /**
     * Counts down from 6 to 0, one step per update; render squares it to push the two title frames
     * apart, so they close in over six updates.
     */
    private int flashTimer;
    /**
     * Confirmation countdown: set to 3 when fire confirms, and menuState 2 acts once the
     * pre-decrement drops it below -5, which is the ninth update (3 down to -6).
     */
    private int exitDelay;
    /**
     * Set to 10 on entering menuState 3; it only counts on updates where the fade state is not 1,
     * and the next step runs after 21 such updates (10 down to -11).
     */
    private int delayTimer;
    /**
     * Row with focus, 0 to 2. Mode 0 pins it to 1, mode 1 uses rows 0 and 1, modes 2 and 3 use
     * rows 1 and 2, and mode 4 uses all three.
     */
    private int cursorRow;
    /**
     * Car column chosen on row 0 and wrapped to 0..5 in modes 1 and 4; mode 0 copies it from the
     * story stage instead, and render uses it to pick the driver name and the course record.
     */
    private int cursorCol;
    /**
     * Row 1 value: the stage index in modes 0 to 3 and the rivalStages entry in mode 4. handleKey
     * sets its range per mode, for example 0..4 in mode 0 and 0..3 in mode 1.
     */
    private int selectedIndex;
    /**
     * Row 2 value: the car in modes 2 and 3 (0..5) and the course stage in mode 4 (0..3).
     */
    private int secondIndex;
    // bit 1: left, bit 2: right, bit 4: up, bit 8: down
    private int arrowFlags;
    /**
     * shownCar, shownRival, shownTrack and shownStage describe what is on screen; -1 means
     * nothing. menuState 1 compares shownCar and shownRival with Game.carIds to decide whether
     * images must be reloaded.
     */
    private int shownCar = -1;
    private int shownRival = -1;
    private int shownTrack = -1;
    private int shownStage = -1;
    /**
     * Picture number trackInfo[track][0] * 2 + trackInfo[track][1] for the shown track, kept so
     * Game.images[18] is reloaded only when the number changes; render also uses it to index
     * Game.cityNames.
     */
    private int cityImage = -1;
    /**
     * Static, so the value is shared by all instances. loadAssets sets it to 5.
     */
    private static int unlockedStages;

    /**
     * Loads the menu images into fixed Game.images slots, reporting progress between loads, and
     * resets both state machines to 255 so the next update starts from the reset step.
     */
    public final void loadAssets() {
        // A selectedIndex above this value cannot be confirmed, and render draws the overlay for
        // it.
        unlockedStages = 5;
        Game.showProgress(10, 100);
        Game.images[0] = Game.loadImage("/if0.png");
        Game.iconFrame = 0;
        Game.images[1] = Game.loadImage("/if1.png");
        Game.showProgress(50, 100);
        Game.images[2] = Game.loadImage("/soft.png");
        Game.showProgress(80, 100);
        Game.images[7] = Game.loadImage("/bg.png");
        // Slot 24 holds the portrait drawn beside the info panel in modes 2 and 3; in other modes
        // this method leaves the slot as it was.
        if (Game.gameMode == 2) {
            Game.images[24] = Game.loadImage("/f0.png");
        }
        if (Game.gameMode == 3) {
            Game.images[24] = Game.loadImage("/f7.png");
        }
        Game.images[25] = Game.loadImage("/f7.png");
        Game.showProgress(90, 100);
        // Requests a collection after the loads and before progress reaches 100.
        System.gc();
        Game.showProgress(100, 100);
        // Setting both fields to 255 makes the next update run the mState reset step, after which
        // the menuState 255 setup waits for the fade before seeding the cursor.
        Game.menuState = 255;
        mState = 255;
    }

    /**
     * Releases nothing; the Game.images slots filled by loadAssets are left as they are.
     */
    public final void dispose() {
    }

    /**
     * Advances one frame of the state machine and always returns 0; the outcome leaves through
     * Game.screenResult and Game.transition instead.
     */
    public final int update() {
        switch (mState) {
            case 0: {
                // Result reported this frame: 2 unless the menu commits a selection (3) or
                // menuState 4 is reached (1).
                int nextMode = 2;
                // Keys are only read while menuState is 1, so they are ignored during setup, the
                // confirm delay and the stage title.
                int key = InputState.justPressed;
                if (Game.menuState == 1) {
                    keys:
                    switch (key) {
                        // Key codes map to handleKey directions: 4096 to up (4), 8192 to left (1),
                        // 16384 to right (2) and 32768 to down (8).
                        case 4096:
                            handleKey(4);
                            break;
                        case 8192:
                            handleKey(1);
                            break;
                        case 16384:
                            handleKey(2);
                            break;
                        case 32768:
                            handleKey(8);
                            break;
                        case 65536:
                        case 131072:
                            // fire moves the cursor down while it can, otherwise confirms the selection
                            if (selectedIndex <= unlockedStages && !handleKey(8)) {
                                // The inner switch decides whether the current row may confirm: a
                                // plain break leaves only this switch and confirms, while break
                                // keys leaves the key switch without confirming. Mode 0 always
                                // confirms, modes 2, 3 and 4 only on row 2, any other mode only on
                                // row 1. In mode 2, fire on row 1 moves down because bit 8 is set
                                // there; on row 2 bit 8 is cleared, handleKey returns false and
                                // the selection is confirmed.
                                switch (Game.gameMode) {
                                    case 0:
                                        break;
                                    case 2:
                                    case 3:
                                        if (cursorRow != 2) {
                                            break keys;
                                        }
                                        break;
                                    case 4:
                                        if (cursorRow != 2) {
                                            break keys;
                                        }
                                        break;
                                    default:
                                        if (cursorRow == 1) {
                                            break;
                                        }
                                        break keys;
                                }
                                // Confirming blanks the soft keys and starts the exitDelay
                                // countdown that menuState 2 runs.
                                Game.menuState = 2;
                                exitDelay = 3;
                                Game.setSoftKeys(-1, -1);
                            }
                            break;
                        // Key 262144 switches to menuState 4, which reports result 1 and stops the
                        // music on the same update.
                        case 262144:
                            Game.menuState = 4;
                            break;
                        default:
                            break;
                    }
                }
                switch (Game.menuState) {
                    case 1: {
                        // menuState 1 re-derives what the highlighted choice shows on every
                        // update. Each mode reads its own stage table, where column 0 is the track
                        // and, in the story and rival tables, column 2 is the rival; in the story
                        // table column 1 is the car.
                        int cityPicture = 0;
                        switch (Game.gameMode) {
                            case 0:
                                shownStage = selectedIndex;
                                shownTrack = Game.storyStages[shownStage][0];
                                shownRival = Game.storyStages[shownStage][2];
                                shownCar = Game.storyStages[shownStage][1];
                                // Picture number from the track's two trackInfo entries: values 1
                                // and 0 give (1 << 1) + 0 = 2.
                                cityPicture = (Game.trackInfo[shownTrack][0] << 1) + Game.trackInfo[shownTrack][1];
                                // Mode 0 has no car row, so cursorCol follows the stage's car and
                                // render's driver name lookup stays in step with it.
                                cursorCol = Game.storyStages[selectedIndex][1];
                                break;
                            case 1:
                                shownStage = selectedIndex;
                                shownTrack = Game.courseStages[shownStage][0];
                                shownRival = -1;
                                shownCar = cursorCol;
                                cityPicture = (Game.trackInfo[shownTrack][0] << 1) + Game.trackInfo[shownTrack][1];
                                break;
                            case 2:
                                shownStage = selectedIndex;
                                shownTrack = Game.challengeStages[shownStage][0];
                                shownRival = -1;
                                shownCar = secondIndex;
                                cityPicture = (Game.trackInfo[shownTrack][0] << 1) + Game.trackInfo[shownTrack][1];
                                break;
                            case 3:
                                shownStage = selectedIndex;
                                shownTrack = Game.missionStages[shownStage][0];
                                shownRival = -1;
                                shownCar = secondIndex;
                                cityPicture = (Game.trackInfo[shownTrack][0] << 1) + Game.trackInfo[shownTrack][1];
                                break;
                            case 4:
                                shownStage = secondIndex;
                                shownTrack = Game.courseStages[secondIndex][0];
                                shownRival = Game.rivalStages[selectedIndex][2];
                                shownCar = cursorCol;
                                cityPicture = (Game.trackInfo[shownTrack][0] << 1) + Game.trackInfo[shownTrack][1];
                                break;
                            default:
                                break;
                        }
                        // The car body (slot 8) and face (slot 9, "/f" plus the id) are reloaded
                        // only when the car changes or slot 8 is empty; carIds[0] is written
                        // first, so the face path uses the new id.
                        if (shownCar != Game.carIds[0] || Game.images[8] == null) {
                            Game.carIds[0] = (byte) shownCar;
                            Game.images[8] = Game.loadImage("/car" + shownCar + ".png");
                            Game.images[9] = Game.loadImage("/f" + Game.carIds[0] + ".png");
                        }
                        // A rival of -1 skips this block. Rival id 6 takes its body image from car
                        // 0 but keeps its own face file, because the face path uses shownRival and
                        // the body path uses rivalCar.
                        if (shownRival >= 0 && (shownRival != Game.carIds[1] || Game.images[11] == null)) {
                            Game.carIds[1] = (byte) shownRival;
                            byte rivalCar = Game.carIds[1];
                            if (rivalCar == 6) {
                                rivalCar = 0;
                            }
                            Game.images[11] = Game.loadImage("/f" + shownRival + ".png");
                            Game.images[10] = Game.loadImage("/car" + rivalCar + ".png");
                        }
                        // Keeps the city image when the picture number is unchanged and the image
                        // is present; the break ends menuState 1 handling for this update.
                        if (cityPicture == cityImage && Game.images[18] != null) {
                            break;
                        }
                        // The old reference is cleared and a collection requested before the load,
                        // so the previous image can be reclaimed before the new one is allocated.
                        Game.images[18] = null;
                        System.gc();
                        // Picture numbers 0 and 1 use ci0.png; any other number uses ci2.png.
                        if (cityPicture != 0 && cityPicture != 1) {
                            Game.images[18] = Game.loadImage("/ci2.png");
                        } else {
                            Game.images[18] = Game.loadImage("/ci0.png");
                        }
                        cityImage = cityPicture;
                        Game.cityIndex = (byte) cityImage;
                        break;
                    }
                    case 2:
                        // Pre-decrement: starting from 3, the condition first holds on the ninth
                        // update. In modes other than 0 menuState stays 2 afterwards, so this
                        // block runs again on later updates with the same selection.
                        if (--exitDelay < -5) {
                            // Commits into the Game.selected fields the same per-mode mapping that
                            // menuState 1 used for display.
                            switch (Game.gameMode) {
                                case 0:
                                    Game.selectedStage = selectedIndex;
                                    Game.selectedTrack = Game.storyStages[Game.selectedStage][0];
                                    Game.selectedRival = Game.storyStages[Game.selectedStage][2];
                                    Game.selectedCar = Game.storyStages[Game.selectedStage][1];
                                    break;
                                case 1:
                                    Game.selectedStage = selectedIndex;
                                    Game.selectedTrack = Game.courseStages[Game.selectedStage][0];
                                    Game.selectedRival = -1;
                                    Game.selectedCar = cursorCol;
                                    break;
                                case 2:
                                    Game.selectedStage = selectedIndex;
                                    Game.selectedTrack = Game.challengeStages[Game.selectedStage][0];
                                    Game.selectedRival = -1;
                                    Game.selectedCar = secondIndex;
                                    break;
                                case 3:
                                    Game.selectedStage = selectedIndex;
                                    Game.selectedTrack = Game.missionStages[Game.selectedStage][0];
                                    Game.selectedRival = -1;
                                    Game.selectedCar = secondIndex;
                                    break;
                                case 4:
                                    Game.selectedStage = secondIndex;
                                    Game.selectedTrack = Game.courseStages[secondIndex][0];
                                    Game.selectedRival = Game.rivalStages[selectedIndex][2];
                                    Game.selectedCar = cursorCol;
                                    break;
                                default:
                                    break;
                            }
                            // Mode 0 first shows the stage title screen (menuState 3) behind a
                            // fade; other modes report result 3 at once.
                            if (Game.gameMode == 0) {
                                Game.menuState = 3;
                                Game.setSoftKeys(-1, -1);
                                delayTimer = 10;
                                Game.startFade(1, 0, 700);
                            } else {
                                nextMode = 3;
                            }
                            // Saves the selection in byte fields; the casts keep the low 8 bits,
                            // so a rival of -1 is stored as -1.
                            Game.savedMode = (byte) Game.gameMode;
                            Game.cityIndex = (byte) cityImage;
                            Game.savedStage = (byte) Game.selectedStage;
                            Game.carIds[0] = (byte) Game.selectedCar;
                            Game.carIds[1] = (byte) Game.selectedRival;
                        }
                        break;
                    case 3:
                        // The && short-circuits, so delayTimer only counts down on updates where
                        // the fade state is not 1. Once it passes -10, fade state 0 starts fade 2,
                        // and fade state 3 reports result 3 and starts fade 0 with zero duration.
                        if (Game.getFadeState() != 1 && --delayTimer < -10) {
                            if (Game.getFadeState() == 0) {
                                Game.startFade(2, 0, 700);
                                break;
                            }
                            if (Game.getFadeState() == 3) {
                                nextMode = 3;
                                Game.startFade(0, 0, 0);
                            }
                        }
                        break;
                    case 4:
                        // Result 1 is produced on every update while menuState stays 4.
                        nextMode = 1;
                        break;
                    case 255:
                        // Setup waits until the fade reports state 0 and then runs once, because
                        // it ends by setting menuState to 1.
                        if (Game.getFadeState() == 0) {
                            if (mIntroPlayed == 0) {
                                Sound.playJingle(1, 0);
                                mIntroPlayed = 1;
                            }
                            // Per-race counters are zeroed each time the menu opens.
                            Game.lapCount = 0;
                            Game.raceTime = 0;
                            Game.raceScore = 0;
                            Game.recordValue = Game.readRecord(Game.records, 62);
                            // Seeds the cursor from the last selection in Game, so the menu opens
                            // on it. In modes 1 and 4 the stage is taken modulo
                            // courseStages.length so it falls inside the course table; with four
                            // courses, stage 6 gives 2.
                            switch (Game.gameMode) {
                                case 0:
                                    cursorRow = 1;
                                    selectedIndex = Game.selectedStage;
                                    cursorCol = Game.storyStages[Game.selectedStage][1];
                                    break;
                                case 1:
                                    cursorRow = 0;
                                    cursorCol = Game.selectedCar;
                                    selectedIndex = Game.selectedStage % Game.courseStages.length;
                                    break;
                                case 2:
                                    cursorRow = 1;
                                    cursorCol = 0;
                                    selectedIndex = Game.selectedStage;
                                    secondIndex = Game.selectedCar;
                                    break;
                                case 3:
                                    cursorRow = 1;
                                    cursorCol = 0;
                                    selectedIndex = Game.selectedStage;
                                    secondIndex = Game.selectedCar;
                                    break;
                                case 4:
                                    cursorRow = 0;
                                    cursorCol = Game.selectedCar;
                                    selectedIndex = 1;
                                    secondIndex = Game.selectedStage % Game.courseStages.length;
                                    // Mode 4 looks for the rivalStages entry whose rival matches
                                    // Game.selectedRival; if none matches, selectedIndex stays 1.
                                    for (int i = 0; i < Game.rivalStages.length; i++) {
                                        if (Game.rivalStages[i][2] == Game.selectedRival) {
                                            selectedIndex = i;
                                            break;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Direction 0 moves nothing but makes handleKey wrap the seeded values
                            // into range and compute arrowFlags.
                            handleKey(0);
                            // frameCount restarts at 0 and is incremented on each update; render's
                            // arrow blink reads its two low bits.
                            Game.frameCount = 0;
                            slideOffset = 0;
                            flashTimer = 6;
                            Game.setSoftKeys(5, 0);
                            // From here on, keys are read and menuState 1 refreshes the display on
                            // every update.
                            Game.menuState = 1;
                            // Same per-mode mapping as menuState 1, but it writes cityImage
                            // directly, so the next menuState 1 pass finds cityPicture equal to
                            // cityImage and loads images[18] only if that slot is null.
                            switch (Game.gameMode) {
                                case 0:
                                    shownStage = selectedIndex;
                                    shownTrack = Game.storyStages[shownStage][0];
                                    shownRival = Game.storyStages[shownStage][2];
                                    shownCar = Game.storyStages[shownStage][1];
                                    cityImage = (Game.trackInfo[shownTrack][0] << 1) + Game.trackInfo[shownTrack][1];
                                    break;
                                case 1:
                                    shownStage = selectedIndex;
                                    shownTrack = Game.courseStages[shownStage][0];
                                    shownRival = -1;
                                    shownCar = cursorCol;
                                    cityImage = (Game.trackInfo[shownTrack][0] << 1) + Game.trackInfo[shownTrack][1];
                                    break;
                                case 2:
                                    shownStage = selectedIndex;
                                    shownTrack = Game.challengeStages[shownStage][0];
                                    shownRival = -1;
                                    shownCar = secondIndex;
                                    cityImage = (Game.trackInfo[shownTrack][0] << 1) + Game.trackInfo[shownTrack][1];
                                    break;
                                case 3:
                                    shownStage = selectedIndex;
                                    shownTrack = Game.missionStages[shownStage][0];
                                    shownRival = -1;
                                    shownCar = secondIndex;
                                    cityImage = (Game.trackInfo[shownTrack][0] << 1) + Game.trackInfo[shownTrack][1];
                                    break;
                                case 4:
                                    shownStage = secondIndex;
                                    shownTrack = Game.courseStages[secondIndex][0];
                                    shownRival = Game.rivalStages[selectedIndex][2];
                                    shownCar = cursorCol;
                                    cityImage = (Game.trackInfo[shownTrack][0] << 1) + Game.trackInfo[shownTrack][1];
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // These run on every update of mState 0, whatever the menuState. flashTimer goes
                // from 6 to 0 and drives the title slide in render. slideOffset decays to 0 by one
                // step per update.
                Game.frameCount++;
                if (slideOffset > 0) {
                    slideOffset--;
                }
                if (slideOffset < 0) {
                    slideOffset++;
                }
                if (flashTimer > 0) {
                    flashTimer--;
                }
                // Result 3 or 1 stops the menu music; mMusicHandler is then set to -1, so later
                // stops pass -1.
                if (nextMode == 3 || nextMode == 1) {
                    Sound.stop(mMusicHandler, false);
                    mMusicHandler = -1;
                }
                // screenResult and transition are written only when the result changes; result 3
                // uses transition 2 and any other result uses 0.
                if (nextMode != Game.screenResult) {
                    if (nextMode == 3) {
                        Game.transition = 2;
                    } else {
                        Game.transition = 0;
                    }
                    Game.screenResult = nextMode;
                }
                break;
            }
            case 10:
                // Waits for fade state 3, then sets transition 2 when raceParams[2] is 0 and
                // transition 0 otherwise.
                if (Game.getFadeState() == 3) {
                    if (Game.raceParams[2] == 0) {
                        Game.transition = 2;
                        break;
                    }
                    Game.transition = 0;
                }
                break;
            case 20:
                // Key 65536 blanks the soft keys, starts fade 2 and moves on to mState 10.
                if (InputState.isJustPressed(65536)) {
                    mState = 10;
                    Game.setSoftKeys(-1, -1);
                    Game.startFade(2, 0, 700);
                }
                break;
            case 255:
                // Reset step, run on the first update after loadAssets: it clears the race
                // parameters, carries pendingStage into savedStage when one is set, starts the
                // fade and the music, and switches to mState 0.
                mMusicHandler = -1;
                Game.savedStage = 0;
                // pendingStage -1 means none; otherwise its value is used here and then cleared.
                if (Game.pendingStage != -1) {
                    Game.savedStage = Game.pendingStage;
                }
                Game.pendingStage = -1;
                Game.raceParams[2] = 0;
                Game.raceParams[3] = 0;
                Game.raceParams[4] = 0;
                Game.raceParams[5] = 65536;
                Game.raceParams[6] = 8000;
                Game.raceParams[7] = 0;
                Game.raceParams[8] = 0;
                Game.raceParams[9] = 0;
                Game.raceParams[10] = Game.screenWidth >> 1;
                Game.raceParams[30] = 0;
                Game.resultFlag = 0;
                mState = 0;
                Game.startFade(1, 0, 700);
                // The handle is set before Sound.play, so the stop in mState 0 receives the same
                // value.
                mMusicHandler = 1;
                Sound.play(mMusicHandler, 0);
                mIntroPlayed = 0;
                Game.raceParams[31] = 0;
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Draws either the stage title (menuState 3) or the three-band selection layout, then the soft
     * keys, and finally an overlay when selectedIndex exceeds unlockedStages. The local copies
     * row, col, stage and second let modes 2 and 3 redirect the highlight and driver name without
     * touching the fields.
     */
    public final void render(Graphics gVar) {
        // mState 255, or any value with bits 4 to 7 all set, draws nothing, not even the
        // background.
        if ((mState & 240) == 240) {
            return;
        }
        Game.beginPaint(gVar);
        try {
            int row = cursorRow;
            int col = cursorCol;
            int stage = selectedIndex;
            int second = secondIndex;
            // Title step: the stage name comes from Game.stageNames at the selected stage, over a
            // band across the middle and below a numbered label.
            if (Game.menuState == 3) {
                String str = Game.stageNames[Game.selectedStage];
                Game.fillBackground(gVar, 0, 0, Game.screenWidth, Game.screenHeight, 6619210);
                // The band is a quarter of the screen height and centred: a height of 208 gives a
                // 52-pixel band at y 78.
                int bandH = Game.screenHeight >> 2;
                Game.drawBand(gVar, 0, (Game.screenHeight >> 1) - (bandH >> 1), Game.screenWidth, bandH, 2);
                // The label number is shownStage + 1, so stage index 0 shows 1.
                String label = "\u5173\u5361 " + (shownStage + 1);
                drawOutlinedString(gVar, label,
                        (Game.screenWidth - Game.font.stringWidth(label)) >> 1, (Game.screenHeight >> 1) - Game.fontHeight - 2, 0, 16711680, 16777215);
                // Names wider than screenWidth - 5 are drawn on two lines; the second part begins
                // with the space at the split.
                if (Game.font.stringWidth(str) > Game.screenWidth - 5) {
                    // break the name into two lines at the last space that fits
                    int split = str.lastIndexOf(' ');
                    // Each pass moves split to the space before the previous one, until the first
                    // part fits. If no space qualifies, lastIndexOf returns -1 and substring
                    // throws. The catch below then ends the frame without drawSoftKeys.
                    while (Game.font.stringWidth(str.substring(0, split)) > Game.screenWidth - 5) {
                        split = str.lastIndexOf(' ', split - 1);
                    }
                    drawOutlinedString(gVar, str.substring(0, split), (Game.screenWidth - Game.font.stringWidth(str.substring(0, split))) >> 1,
                            (Game.screenHeight >> 1) + 2, 0, 16711680, 16777215);
                    drawOutlinedString(gVar, str.substring(split), (Game.screenWidth - Game.font.stringWidth(str.substring(split))) >> 1,
                            (Game.screenHeight >> 1) + 2 + Game.font.getHeight() + 2, 0, 16711680, 16777215);
                } else {
                    drawOutlinedString(gVar, str, (Game.screenWidth - Game.font.stringWidth(str)) >> 1, (Game.screenHeight >> 1) + 2, 0, 16711680, 16777215);
                }
            } else {
                Game.fillBackground(gVar, 0, 0, Game.screenWidth, Game.screenHeight, 6619210);
                if (Game.images[18] != null) {
                    // Band height is the city image height plus a text line plus 2, and becomes 45
                    // when that is below 32. An image of 20 with fontHeight 12 gives 34.
                    int rowH = Game.images[18].getHeight() + Game.fontHeight + 2;
                    int[] lineTopYs = new int[3];
                    int[] lineBottomYs = new int[3];
                    int[] lineMidYs = new int[3];
                    if (rowH < 32) {
                        rowH = 45;
                    }
                    // The middle gap is three quarters of the band height by shifts: 34 gives 17 +
                    // 8 = 25.
                    int gap = (rowH >> 1) + (rowH >> 2);
                    // On a 208-pixel screen with rowH 34 and gap 25, the middle line is at 104 and
                    // the bands span 58..92, 92..116 and 116..150, with midpoints 75, 104 and 133.
                    lineMidYs[1] = Game.screenHeight >> 1;
                    // Screens under 160 pixels tall size the gap from the height of frame 0 in set
                    // 1 plus 6, and centre the middle line in the height left after frame 0 of set
                    // 2.
                    if (Game.screenHeight < 160) {
                        gap = Game.frames[1][0][3] + 6;
                        lineMidYs[1] = (Game.screenHeight - Game.frames[2][0][3]) >> 1;
                    }
                    lineTopYs[1] = lineMidYs[1] - (gap >> 1);
                    lineBottomYs[1] = lineMidYs[1] + (gap >> 1);
                    lineTopYs[0] = lineTopYs[1] - rowH;
                    lineBottomYs[0] = lineTopYs[1];
                    lineMidYs[0] = lineTopYs[0] + (rowH >> 1);
                    lineTopYs[2] = lineBottomYs[1];
                    lineBottomYs[2] = lineTopYs[2] + rowH;
                    lineMidYs[2] = lineTopYs[2] + (rowH >> 1);
                    // Slot variables pick which band (0 top, 1 middle, 2 bottom) each element
                    // uses; -1 hides that element.
                    int carSlot = 0;
                    int rivalSlot = 1;
                    int citySlot = 2;
                    int infoSlot = -1;
                    switch (Game.gameMode) {
                        case 0:
                            carSlot = 0;
                            rivalSlot = 2;
                            citySlot = -1;
                            break;
                        case 1:
                            carSlot = 0;
                            rivalSlot = -1;
                            citySlot = 2;
                            break;
                        case 2:
                            // On row 1 the text panel takes the top band and the city the bottom
                            // one. On row 2 the car moves to the bottom band and the city to the
                            // top, the local row becomes 1 so the highlight and arrows land on the
                            // bottom band, and col becomes secondIndex so the driver name follows
                            // the car being chosen.
                            if (cursorRow == 1) {
                                carSlot = -1;
                                rivalSlot = -1;
                                citySlot = 2;
                                infoSlot = 0;
                                break;
                            }
                            carSlot = 2;
                            rivalSlot = -1;
                            citySlot = 0;
                            infoSlot = -1;
                            row = 1;
                            col = secondIndex;
                            break;
                        case 3:
                            if (cursorRow == 1) {
                                carSlot = -1;
                                rivalSlot = -1;
                                citySlot = 2;
                                infoSlot = 0;
                                break;
                            }
                            carSlot = 2;
                            rivalSlot = -1;
                            citySlot = 0;
                            infoSlot = -1;
                            row = 1;
                            col = secondIndex;
                            break;
                        case 4:
                            // Rows 0 and 1 show the car on top and the rival below; row 2 shows
                            // the rival on top and the city below, with the highlight on the
                            // bottom band.
                            if (cursorRow < 2) {
                                carSlot = 0;
                                rivalSlot = 2;
                                citySlot = -1;
                                break;
                            }
                            row = 1;
                            carSlot = -1;
                            rivalSlot = 0;
                            citySlot = 2;
                            break;
                        default:
                            break;
                    }
                    gVar.setColor(0);
                    // Modes 2 and 3 skip the black fill of the top band, whose area holds the
                    // panel or the city.
                    if (Game.gameMode != 2 && Game.gameMode != 3) {
                        gVar.fillRect(0, lineTopYs[0], Game.screenWidth, rowH);
                    }
                    gVar.fillRect(0, lineTopYs[2], Game.screenWidth, rowH);
                    // Local row 0 frames the top band with two 2-pixel lines and row 1 frames the
                    // bottom band; row 2, the middle, gets arrows but no frame.
                    if (row == 0) {
                        gVar.setColor(Game.blinkColor(16711680));
                        gVar.fillRect(0, lineTopYs[0] - 2, Game.screenWidth, 2);
                        gVar.fillRect(0, lineBottomYs[0], Game.screenWidth, 2);
                    }
                    if (row == 1) {
                        gVar.setColor(Game.blinkColor(16711680));
                        gVar.fillRect(0, lineTopYs[2] - 2, Game.screenWidth, 2);
                        gVar.fillRect(0, lineBottomYs[2], Game.screenWidth, 2);
                    }
                    // City band: black fill, city image centred at the top of the band, then text
                    // and badges that depend on the mode.
                    if (citySlot != -1 && shownTrack != -1) {
                        int cityY = lineTopYs[citySlot];
                        gVar.setColor(0);
                        gVar.fillRect(0, cityY, Game.screenWidth, rowH);
                        Game.drawImage(gVar, Game.images[18], Game.screenWidth >> 1, cityY, Graphics.TOP | Graphics.HCENTER);
                        if (Game.gameMode == 1) {
                            String str2 = Game.cityNames[cityImage][0];
                            int textY = lineBottomYs[citySlot] - Game.fontHeight;
                            gVar.setColor(16777215);
                            gVar.drawString(str2, Game.screenWidth >> 1, textY - 2, Graphics.TOP | Graphics.HCENTER);
                            // courseRecords has six entries per stage, one per car column: stage 2
                            // with col 3 reads entry 15.
                            int record = Game.courseRecords[stage * 6 + col][0];
                            int recordY = lineTopYs[citySlot] + 2;
                            Game.drawImageNumber(gVar, Game.images[0], 3, recordY, record, -1879048193);
                        }
                        if (Game.gameMode == 2) {
                            String str2 = Game.challengeTexts[stage][0];
                            int textY = lineBottomYs[citySlot] - Game.fontHeight;
                            gVar.setColor(16777215);
                            gVar.drawString(str2, Game.screenWidth >> 1, textY - 2, Graphics.TOP | Graphics.HCENTER);
                            // Ranks map to frames in set 1: 1 and 2 to 26, 3 to 25, 4 to 6 to 24,
                            // 7 to 23, and any other rank to 0. Rank 6 appends two frame-37 icons
                            // after the badge and rank 5 appends one, each placed after the widths
                            // drawn before it.
                            byte rank = Game.challengeRanks[stage];
                            int rankY = lineTopYs[citySlot];
                            if (rank > 0) {
                                int frame = 0;
                                switch (rank) {
                                    case 1:
                                    case 2:
                                        frame = 26;
                                        break;
                                    case 3:
                                        frame = 25;
                                        break;
                                    case 4:
                                        frame = 24;
                                        break;
                                    case 5:
                                        frame = 24;
                                        break;
                                    case 6:
                                        frame = 24;
                                        break;
                                    case 7:
                                        frame = 23;
                                        break;
                                    default:
                                        break;
                                }
                                Game.drawFrame(gVar, 1, frame, 3, rankY, Graphics.TOP | Graphics.LEFT);
                                if (rank == 6) {
                                    short frameW = Game.frames[1][frame][2];
                                    Game.drawFrame(gVar, 1, 37, frameW + 3, rankY, Graphics.TOP | Graphics.LEFT);
                                    Game.drawFrame(gVar, 1, 37, frameW + Game.frames[1][37][2] + 3, rankY, Graphics.TOP | Graphics.LEFT);
                                }
                                if (rank == 5) {
                                    Game.drawFrame(gVar, 1, 37, Game.frames[1][frame][2] + 3, rankY, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }
                        if (Game.gameMode == 3) {
                            String str2 = Game.missionTexts[stage][0];
                            int textY = lineBottomYs[citySlot] - Game.fontHeight;
                            gVar.setColor(16777215);
                            gVar.drawString(str2, Game.screenWidth >> 1, textY - 2, Graphics.TOP | Graphics.HCENTER);
                            // The rank is the top byte of the mission result, in 0..255 because of
                            // the unsigned shift; the same frame mapping as for challenges
                            // follows.
                            int rank = Game.missionResults[stage] >>> 24;
                            int rankY = lineTopYs[citySlot];
                            if (rank > 0) {
                                int frame = 0;
                                switch (rank) {
                                    case 1:
                                    case 2:
                                        frame = 26;
                                        break;
                                    case 3:
                                        frame = 25;
                                        break;
                                    case 4:
                                        frame = 24;
                                        break;
                                    case 5:
                                        frame = 24;
                                        break;
                                    case 6:
                                        frame = 24;
                                        break;
                                    case 7:
                                        frame = 23;
                                        break;
                                    default:
                                        break;
                                }
                                Game.drawFrame(gVar, 1, frame, 3, rankY, Graphics.TOP | Graphics.LEFT);
                                if (rank == 6) {
                                    short frameW = Game.frames[1][frame][2];
                                    Game.drawFrame(gVar, 1, 37, frameW + 3, rankY, Graphics.TOP | Graphics.LEFT);
                                    Game.drawFrame(gVar, 1, 37, frameW + Game.frames[1][37][2] + 3, rankY, Graphics.TOP | Graphics.LEFT);
                                }
                                if (rank == 5) {
                                    Game.drawFrame(gVar, 1, 37, Game.frames[1][frame][2] + 3, rankY, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }
                        // Mode 4 also requires cityImage to be set, because it indexes cityNames.
                        if (Game.gameMode == 4 && cityImage != -1) {
                            String str3 = Game.cityNames[cityImage][0];
                            int textY = lineBottomYs[citySlot] - Game.fontHeight;
                            if (Game.images[18] != null) {
                                gVar.setColor(16777215);
                                gVar.drawString(str3, Game.screenWidth >> 1, textY - 2, Graphics.TOP | Graphics.HCENTER);
                                short rival = Game.rivalStages[stage][2];
                                int bits = Game.unlockBits[col];
                                int flagY = lineTopYs[citySlot];
                                // Precedence makes this 1 << (rival * courseStages.length +
                                // second): with four courses, rival 2 and course 1 it tests bit 9
                                // of the car column's unlock mask, and when the bit is set marker
                                // frame 27 is drawn at the band's right edge.
                                if ((bits & 1 << rival * Game.courseStages.length + second) != 0) {
                                    Game.drawFrame(gVar, 1, 27, Game.screenWidth - 3, flagY, Graphics.TOP | Graphics.RIGHT);
                                }
                            }
                        }
                    }
                    // Title pair: each mode has a left and a right frame index in set 1, and
                    // startX is where the left half ends when the pair is centred.
                    int leftIndex = 0;
                    int rightIndex = 1;
                    if (Game.gameMode == 1) {
                        leftIndex = 2;
                        rightIndex = 3;
                    } else if (Game.gameMode == 2) {
                        leftIndex = 4;
                        rightIndex = 6;
                    } else if (Game.gameMode == 3) {
                        leftIndex = 46;
                        rightIndex = 6;
                    } else if (Game.gameMode == 4) {
                        leftIndex = 5;
                        rightIndex = 6;
                    }
                    short lw = Game.frames[1][leftIndex][2];
                    short lh = Game.frames[1][leftIndex][3];
                    int totalW = lw + Game.frames[1][rightIndex][2];
                    int startX = ((Game.screenWidth - totalW) >> 1) + lw;
                    // the two title halves slide in from the sides while flashTimer runs down
                    int slide = flashTimer * flashTimer * Game.screenWidth / 72 + 1;
                    // slide is flashTimer squared times width over 72, plus 1. With width 176,
                    // flashTimer 6 gives 89 and 0 gives 1, so each half starts about half a screen
                    // out and ends one pixel from the centre.
                    int leftX = startX - lw - slide;
                    int y = lineMidYs[1] - (lh >> 1);
                    Game.drawFrame(gVar, 1, leftIndex, leftX, y, Graphics.TOP | Graphics.LEFT);
                    Game.drawFrame(gVar, 1, rightIndex, startX + slide, y, Graphics.TOP | Graphics.LEFT);
                    // Mode 0 draws the stage number after frame 7 at the bottom of the middle
                    // band.
                    if (Game.gameMode == 0) {
                        y = lineBottomYs[1] - 2 - (Game.frames[1][7][3] >> 1);
                        Game.drawFrame(gVar, 1, 7, 0, y, Graphics.VCENTER | Graphics.LEFT);
                        Game.drawNumber(gVar, 0, 5, Game.frames[1][7][2] + 1, y, Graphics.VCENTER | Graphics.LEFT, shownStage + 1);
                    }
                    // The margin is width / 32 computed by shifting: (4 * 176) >> 7 gives 5.
                    int margin = 4 * Game.screenWidth >> 7;
                    // Car band: frames[car + 6][3] holds the sprite rectangle (x, y, w, h) inside
                    // the car image. The car sits at the right margin, the face at the left margin
                    // and the driver name after the face; the name is looked up by col, not by
                    // carIds.
                    if (carSlot != -1 && shownCar != -1 && Game.images[8] != null) {
                        byte car = Game.carIds[0];
                        short spriteW = Game.frames[car + 6][3][2];
                        short spriteH = Game.frames[car + 6][3][3];
                        Game.drawBand(gVar, 0, lineTopYs[carSlot], Game.screenWidth, rowH, 0);
                        int spriteY = lineBottomYs[carSlot] - spriteH - Game.fontHeight - 4;
                        Game.drawRegion(gVar, Game.images[8], Game.screenWidth - spriteW - margin, spriteY, Game.frames[car + 6][3][0], Game.frames[car + 6][3][1],
                                Game.frames[car + 6][3][2], Game.frames[car + 6][3][3], 0);
                        int faceW = Game.images[9].getWidth();
                        int faceH = Game.images[9].getHeight();
                        Game.drawRegion(gVar, Game.images[9], margin, lineBottomYs[carSlot] - 3 - faceH, 0, 0, Game.images[9].getWidth(), Game.images[9].getHeight(),
                                0);
                        String name = Game.driverNames[col][1];
                        y = lineBottomYs[carSlot] - Game.fontHeight - 2;
                        gVar.setColor(16777215);
                        gVar.drawString(name, margin + faceW, y, Graphics.TOP | Graphics.LEFT);
                    }
                    // Info panel for modes 2 and 3: the slot 24 portrait sits at the bottom of the
                    // top band, and the text entries after the first (the first is the city band
                    // caption) fill a panel from y down to the middle band. Screens taller than
                    // 240 start the panel 34 pixels lower.
                    if (infoSlot != -1) {
                        if (Game.gameMode == 2) {
                            int faceH = Game.images[24].getHeight();
                            Game.drawRegion(gVar, Game.images[24], 0, lineBottomYs[infoSlot] - 3 - faceH, 0, 0, Game.images[24].getWidth(),
                                    Game.images[24].getHeight(), 0);
                            y = 2;
                            if (Game.screenHeight > 240) {
                                y += 34;
                            }
                            // The copy is one entry shorter than the source, so a one-entry text
                            // gives no panel lines.
                            String[] lines = new String[Game.challengeTexts[stage].length - 1];
                            for (int i = 0; i < lines.length; i++) {
                                lines[i] = Game.challengeTexts[stage][i + 1];
                            }
                            Game.drawPanel(gVar, -2, y, Game.screenWidth, lineTopYs[1] - y, 9371718);
                            gVar.setColor(16777215);
                            Game.drawTextBlock(gVar, lines, -2, y, Game.screenWidth, lineTopYs[1] - y);
                        } else if (Game.gameMode == 3) {
                            int faceH = Game.images[24].getHeight();
                            Game.drawRegion(gVar, Game.images[24], 0, lineBottomYs[infoSlot] - 3 - faceH, 0, 0, Game.images[24].getWidth(),
                                    Game.images[24].getHeight(), 0);
                            y = 2;
                            if (Game.screenHeight > 240) {
                                y += 34;
                            }
                            String[] lines = new String[Game.missionTexts[stage].length - 1];
                            for (int i = 0; i < lines.length; i++) {
                                lines[i] = Game.missionTexts[stage][i + 1];
                            }
                            Game.drawPanel(gVar, -2, y, Game.screenWidth, lineTopYs[1] - y, 9371718);
                            gVar.setColor(16777215);
                            Game.drawTextBlock(gVar, lines, -2, y, Game.screenWidth, lineTopYs[1] - y);
                        }
                    }
                    // The rival band mirrors the car band: the car at the left margin drawn with
                    // transform 1, the face at the right, and the name right-aligned before the
                    // face.
                    if (rivalSlot != -1 && shownRival != -1 && Game.images[10] != null) {
                        byte rival = Game.carIds[1];
                        short spriteH = Game.frames[rival + 6][3][3];
                        Game.drawBand(gVar, 0, lineTopYs[rivalSlot], Game.screenWidth, rowH, 1);
                        int spriteY = lineBottomYs[rivalSlot] - spriteH - Game.fontHeight - 4;
                        Game.drawRegion(gVar, Game.images[10], margin, spriteY, Game.frames[rival + 6][3][0], Game.frames[rival + 6][3][1], Game.frames[rival + 6][3][2],
                                Game.frames[rival + 6][3][3], 1);
                        int faceW = Game.images[11].getWidth();
                        int faceH = Game.images[11].getHeight();
                        Game.drawRegion(gVar, Game.images[11], Game.screenWidth - faceW - margin, lineBottomYs[rivalSlot] - 3 - faceH, 0, 0, Game.images[11].getWidth(),
                                Game.images[11].getHeight(), 0);
                        String partnerName = Game.driverNames[shownRival][1];
                        y = lineBottomYs[rivalSlot] - Game.fontHeight - 2;
                        gVar.setColor(16777215);
                        gVar.drawString(partnerName, Game.screenWidth - faceW - margin - 4, y, Graphics.TOP | Graphics.RIGHT);
                    }
                    // Arrow height follows the highlight: local row 0 uses the top band, 2 the
                    // middle and 1 the bottom.
                    if (row == 0) {
                        y = lineMidYs[0];
                    }
                    if (row == 2) {
                        y = lineMidYs[1];
                    }
                    if (row == 1) {
                        y = lineMidYs[2];
                    }
                    // blinking arrows around the selected row
                    if ((Game.frameCount & 3) != 0) {
                        // The arrows are hidden on one update in four, when frameCount's two low
                        // bits are 0; the up and down arrows sit half a band above and below y.
                        if ((arrowFlags & 2) != 0) {
                            Game.drawFrame(gVar, 0, 22, Game.screenWidth - 2, y, Graphics.VCENTER | Graphics.RIGHT);
                        }
                        if ((arrowFlags & 1) != 0) {
                            Game.drawFrame(gVar, 0, 21, 2, y, Graphics.VCENTER | Graphics.LEFT);
                        }
                        if ((arrowFlags & 4) != 0) {
                            Game.drawFrame(gVar, 0, 23, Game.screenWidth >> 1, y - (rowH >> 1) - 2, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        if ((arrowFlags & 8) != 0) {
                            Game.drawFrame(gVar, 0, 24, Game.screenWidth >> 1, y + (rowH >> 1) + 2, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                }
            }
            Game.drawSoftKeys(gVar, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Drawn after drawSoftKeys and outside the try, at absolute coordinates that do not follow
        // Game.screenWidth.
        if (selectedIndex > unlockedStages) {
            // Striped backdrop: one line every 2 pixels, as many lines as the font height,
            // starting one font height above y 80; a height of 12 draws lines at 68, 70 and so on
            // up to 90.
            gVar.setColor(255);
            int height = gVar.getFont().getHeight();
            int startY = 80 - height;
            for (int i = 0; i < height; i++) {
                gVar.drawLine(0, startY, 128, startY);
                startY += 2;
            }
            // The text is drawn at the eight offsets around (124, 80 - height / 2) in one colour,
            // then once at the centre in another colour, giving an outline.
            gVar.setColor(16711680);
            gVar.drawString("-\u672a\u5f00\u542f-", 123, 79 - (height / 2), Graphics.TOP | Graphics.RIGHT);
            gVar.drawString("-\u672a\u5f00\u542f-", 123, 80 - (height / 2), Graphics.TOP | Graphics.RIGHT);
            gVar.drawString("-\u672a\u5f00\u542f-", 123, 81 - (height / 2), Graphics.TOP | Graphics.RIGHT);
            gVar.drawString("-\u672a\u5f00\u542f-", 124, 79 - (height / 2), Graphics.TOP | Graphics.RIGHT);
            gVar.drawString("-\u672a\u5f00\u542f-", 124, 81 - (height / 2), Graphics.TOP | Graphics.RIGHT);
            gVar.drawString("-\u672a\u5f00\u542f-", 125, 79 - (height / 2), Graphics.TOP | Graphics.RIGHT);
            gVar.drawString("-\u672a\u5f00\u542f-", 125, 80 - (height / 2), Graphics.TOP | Graphics.RIGHT);
            gVar.drawString("-\u672a\u5f00\u542f-", 125, 81 - (height / 2), Graphics.TOP | Graphics.RIGHT);
            gVar.setColor(16777215);
            gVar.drawString("-\u672a\u5f00\u542f-", 124, 80 - (height / 2), Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Draws str in outlineColor at the four one-pixel offsets, then in color on top. MIDP treats
     * anchor 0 as TOP|LEFT, so (x, y) is the top-left corner.
     */
    private static void drawOutlinedString(Graphics gVar, String str, int x, int y, int anchor, int outlineColor, int color) {
        gVar.setColor(outlineColor);
        gVar.drawString(str, x, y - 1, 0);
        gVar.drawString(str, x, y + 1, 0);
        gVar.drawString(str, x - 1, y, 0);
        gVar.drawString(str, x + 1, y, 0);
        gVar.setColor(color);
        gVar.drawString(str, x, y, 0);
    }

    /**
     * Applies one direction (1 left, 2 right, 4 up, 8 down, 0 none) if its arrow flag allows it,
     * then wraps the values for the current mode and row and recomputes arrowFlags. It returns
     * true only when a nonzero direction was accepted, which update's fire handler uses to choose
     * between moving down and confirming.
     */
    private boolean handleKey(int direction) {
        // Direction 0 always passes, so a call with 0 clamps the values and refreshes the flags
        // without moving.
        if (direction == 0 || (this.arrowFlags & direction) != 0) {
            switch (direction) {
                // Left and right change the value owned by the current row: cursorCol on row 0,
                // selectedIndex on row 1 and secondIndex on row 2.
                case 1:
                    switch (this.cursorRow) {
                        case 0:
                            this.slideOffset = -6;
                            this.cursorCol--;
                            break;
                        case 1:
                            this.slideOffset = -6;
                            this.selectedIndex--;
                            break;
                        case 2:
                            this.slideOffset = -6;
                            this.secondIndex--;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (this.cursorRow) {
                        case 0:
                            this.slideOffset = 6;
                            this.cursorCol++;
                            break;
                        case 1:
                            this.slideOffset = 6;
                            this.selectedIndex++;
                            break;
                        case 2:
                            this.slideOffset = 6;
                            this.secondIndex++;
                            break;
                        default:
                            break;
                    }
                    break;
                // Up and down change the row; the mode branch below may still override it.
                case 4:
                    this.slideOffset = 0;
                    this.cursorRow--;
                    break;
                case 8:
                    this.slideOffset = 0;
                    this.cursorRow++;
                    break;
                default:
                    break;
            }
            // Bit 1 is cleared when the current row's value is 0. Each mode branch below ORs bit 1
            // back in for the rows it handles, so this result only stands for rows that a branch
            // leaves unchanged.
            if ((this.cursorRow == 0 && this.cursorCol == 0) || ((this.cursorRow == 1 && this.selectedIndex == 0) || (this.cursorRow == 2 && this.secondIndex == 0))) {
                this.arrowFlags &= ~1;
            } else {
                this.arrowFlags |= 1;
            }
            switch (Game.gameMode) {
                // Mode 0 has a single row: cursorRow is forced to 1, the vertical arrows are
                // cleared, and selectedIndex wraps within 0..4, so 5 becomes 0 and -1 becomes 4.
                case 0:
                    this.arrowFlags &= ~4;
                    this.arrowFlags &= ~8;
                    this.arrowFlags |= 2;
                    this.arrowFlags |= 1;
                    this.cursorRow = 1;
                    if (this.selectedIndex + 1 > 5) {
                        this.selectedIndex = 0;
                    }
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 4;
                    }
                    break;
                case 1:
                    // Row 0 wraps cursorCol in 0..5 with only down enabled, and row 1 wraps
                    // selectedIndex in 0..3 with only up enabled; any other row is pulled back to
                    // 1.
                    switch (this.cursorRow) {
                        case 0:
                            this.arrowFlags &= ~4;
                            this.arrowFlags |= 8;
                            this.arrowFlags |= 2;
                            this.arrowFlags |= 1;
                            if (this.cursorCol + 1 > 6) {
                                this.cursorCol = 0;
                            }
                            if (this.cursorCol < 0) {
                                this.cursorCol = 5;
                            }
                            break;
                        case 1:
                            this.arrowFlags &= ~8;
                            this.arrowFlags |= 4;
                            this.arrowFlags |= 2;
                            this.arrowFlags |= 1;
                            if (this.selectedIndex + 1 > 4) {
                                this.selectedIndex = 0;
                            }
                            if (this.selectedIndex < 0) {
                                this.selectedIndex = 3;
                            }
                            break;
                        default:
                            this.cursorRow = 1;
                            break;
                    }
                    break;
                case 2:
                    // Row 1 wraps selectedIndex over the whole stage table and allows down; row 2
                    // wraps secondIndex in 0..5 and allows up. Game.textScroll is set to 0 on
                    // every call in this mode and in mode 3.
                    if (this.cursorRow == 1) {
                        this.arrowFlags |= 8;
                        this.arrowFlags &= ~4;
                        this.arrowFlags |= 2;
                        this.arrowFlags |= 1;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = Game.challengeStages.length - 1;
                        }
                        if (this.selectedIndex > Game.challengeStages.length - 1) {
                            this.selectedIndex = 0;
                        }
                        Game.textScroll = 0;
                    } else if (this.cursorRow == 2) {
                        this.arrowFlags &= ~8;
                        this.arrowFlags |= 4;
                        this.arrowFlags |= 2;
                        this.arrowFlags |= 1;
                        if (this.secondIndex + 1 > 6) {
                            this.secondIndex = 0;
                        }
                        if (this.secondIndex < 0) {
                            this.secondIndex = 5;
                        }
                    }
                    Game.textScroll = 0;
                    break;
                case 3:
                    if (this.cursorRow == 1) {
                        this.arrowFlags &= ~4;
                        this.arrowFlags |= 8;
                        this.arrowFlags |= 2;
                        this.arrowFlags |= 1;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = Game.missionStages.length - 1;
                        }
                        if (this.selectedIndex > Game.missionStages.length - 1) {
                            this.selectedIndex = 0;
                        }
                    } else if (this.cursorRow == 2) {
                        this.arrowFlags |= 4;
                        this.arrowFlags &= ~8;
                        this.arrowFlags |= 2;
                        this.arrowFlags |= 1;
                        if (this.secondIndex + 1 > 6) {
                            this.secondIndex = 0;
                        }
                        if (this.secondIndex < 0) {
                            this.secondIndex = 5;
                        }
                    }
                    Game.textScroll = 0;
                    break;
                case 4:
                    // Row 0 keeps cursorCol in 0..5 with down, row 1 keeps selectedIndex in 0..5
                    // with up and down, and row 2 keeps secondIndex in 0..3 with up. Any value
                    // past the top becomes 0 and any negative value becomes the top, so 6 becomes
                    // 0 and -1 becomes 5.
                    switch (this.cursorRow) {
                        case 0:
                            this.arrowFlags &= ~4;
                            this.arrowFlags |= 8;
                            this.arrowFlags |= 2;
                            this.arrowFlags |= 1;
                            if (this.cursorCol < 0) {
                                this.cursorCol = 5;
                            }
                            if (this.cursorCol > 5) {
                                this.cursorCol = 0;
                            }
                            break;
                        case 1:
                            this.arrowFlags |= 8;
                            this.arrowFlags |= 4;
                            this.arrowFlags |= 2;
                            this.arrowFlags |= 1;
                            if (this.selectedIndex + 1 > 6) {
                                this.selectedIndex = 0;
                            }
                            if (this.selectedIndex < 0) {
                                this.selectedIndex = 5;
                            }
                            break;
                        case 2:
                            this.arrowFlags &= ~8;
                            this.arrowFlags |= 4;
                            this.arrowFlags |= 2;
                            this.arrowFlags |= 1;
                            if (this.secondIndex + 1 > 4) {
                                this.secondIndex = 0;
                            }
                            if (this.secondIndex < 0) {
                                this.secondIndex = 3;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Returns false for direction 0 even though the clamping and flag updates above ran.
            return direction != 0;
        }
        return false;
    }
}
