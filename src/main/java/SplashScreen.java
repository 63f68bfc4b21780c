/*
 * Runs a startup splash sequence and a closing help page on a shared screen base. update moves
 * through its stages: it loads images, then loads the frame images one per call, then shows a
 * sound prompt that starts or skips MIDI music, then plays timed logo frames, and returns a code
 * when the frames end. render draws whatever the current stage shows. runLoop makes this screen
 * current and keeps calling updateTransition and repainting until a key ends the help page, then
 * may ask the platform to open a page. Both paths share the image fields, the bar cell pair read
 * by drawBottomBar, and the base key, finished and redirect flags.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class SplashScreen extends GameScreenBase {
    /**
     * Counter span given to each logo frame; with 24000 as the end, counter / 8000 yields frame
     * slots 0, 1 and 2.
     */
    private static final int LOGO_STAR_DURATION = 8000;
    /**
     * Codes returned by update: CONFIRM when music was started, BACK when it was skipped, IDLE
     * while the sequence is still running.
     */
    private static final int CONFIRM = 1;
    private static final int BACK = 2;
    private static final int IDLE = 0;
    private static final int TITLE_LOADING = 0;
    private static final int IMAGE_LOADING = 1;
    private static final int TITLE_ACTIVE = 2;
    private static final int LOGO_ACTIVE = 4;
    /**
     * Added to counter on each logo-stage update, so the 24000 end is passed on the 388th call
     * (387 × 62 = 23994, 388 × 62 = 24056).
     */
    private static final int FRAME_DURATION = 62;
    /**
     * Maps a frame slot to an IMAGE_FRAME index; here the order is unchanged.
     */
    private static final int[] FT_ORDER = {0, 1, 2};

    private static final int HELP_LOAD = 0;
    private static final int HELP_READY = 1;

    /**
     * The path list must be set before update runs, because TITLE_LOADING sizes the frame array
     * from it and IMAGE_LOADING reads one path per call.
     */
    public static void launch(MIDlet midlet, Displayable parent, int forwardCode, int backCode, int fireCode, boolean keepDisplay, boolean ignorePause, int volume) {
        STATE_INSTANCE = new SplashScreen();
        IMAGE_PATH_LIST = new String[] {"/standard/cmcc.png", "/standard/sp.png", "/standard/cp.png"};

        STATE_INSTANCE.initialize(midlet, parent, forwardCode, backCode, fireCode, keepDisplay, ignorePause, volume);
    }

    /**
     * If redirect is set before runLoop, runLoop skips the help page and goes straight to the
     * platform request.
     */
    protected final void requestRedirect() {
        super.redirect = true;
    }

    // whether the closing page offers the link that opens the browser
    private boolean showLink = true;
    private Image IMAGE_BAR;
    private Image IMAGE_HELP;
    /**
     * Index 0 is the left cell and index 1 the right; cell n shows rows (n - 1) × 17 to n × 17 - 1
     * of the bar image, and 0 puts the image top at the bottom edge, so nothing shows.
     */
    private int[] barCells = new int[2];

    private void setBarOffsets(int leftCell, int rightCell) {
        barCells[0] = leftCell;
        barCells[1] = rightCell;
    }

    private void drawBottomBar(Graphics g) {
        if (IMAGE_BAR != null) {
            // Clips to the bottom 17-pixel strip so only one cell of the bar image shows. With n =
            // 2 the image top sits at SCR_HEIGHT - 34, so rows 17 to 33 show.
            g.setClip(0, SCR_HEIGHT - 17, SCR_WIDTH, 17);
            g.drawImage(IMAGE_BAR, 0, SCR_HEIGHT - barCells[0] * 17, Graphics.TOP | Graphics.LEFT);
            // The right cell is anchored at the right edge, so both cells come from the same image
            // column range.
            g.drawImage(IMAGE_BAR, SCR_WIDTH, SCR_HEIGHT - barCells[1] * 17, Graphics.TOP | Graphics.RIGHT);
            g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
        }
    }

    private Image IMAGE_LOGO;
    private Image IMAGE_STAR;
    private Image IMAGE_SOUND;
    private Image[] IMAGE_FRAME;
    private int i_frame;
    private int counter;
    private Player player;
    /**
     * Records whether music was started; update returns CONFIRM or BACK from it.
     */
    private boolean flag_music_started;
    private int[] frameOrder = FT_ORDER;


    private int titleStage = TITLE_LOADING;
    private int helpStage = HELP_LOAD;

    protected final int update() {
        switch (titleStage) {
            case TITLE_LOADING: {
                IMAGE_FRAME = new Image[IMAGE_PATH_LIST.length];
                try {
                    IMAGE_STAR = Image.createImage("/standard/star.png");
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
                // One try covers all three images, so a failure leaves the later ones null; render
                // prints a text prompt for a null logo, and drawBottomBar skips a null bar.
                try {
                    IMAGE_BAR = Image.createImage("/standard/soft.png");
                    IMAGE_SOUND = Image.createImage("/standard/sound.png");
                    IMAGE_LOGO = Image.createImage("/logo/gamelogo.png");
                } catch (Exception exception) {
                }

                i_frame = 0;
                counter = 0;
                titleStage = IMAGE_LOADING;
            }
            break;

            case IMAGE_LOADING: {
                // Loads one frame per call so the loading is spread across repaints; a failed load
                // leaves that slot null.
                if (i_frame < IMAGE_FRAME.length) {
                    try {
                        IMAGE_FRAME[i_frame] = Image.createImage(IMAGE_PATH_LIST[i_frame]);
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                    i_frame++;
                } else {
                    try {
                        // realize and prefetch run here so that start on the key press has
                        // resources ready; if creation fails, player stays null and every music
                        // step is skipped.
                        player = Manager.createPlayer(Runtime.getRuntime().getClass().getResourceAsStream("/standard/sound.mid"), "audio/midi");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    if (player != null) {
                        try {
                            player.realize();
                        } catch (MediaException mediaException) {
                            mediaException.printStackTrace();
                        }
                        try {
                            player.prefetch();
                        } catch (MediaException mediaException) {
                            mediaException.printStackTrace();
                        }
                    }

                    titleStage = TITLE_ACTIVE;

                    // During the sound prompt the bar shows cell 1 on the left and cell 2 on the
                    // right.
                    setBarOffsets(1, 2);
                }
            }
            break;

            case TITLE_ACTIVE: {
                // Forward or fire is checked before back, so music starts if both are held.
                if (super.forwardKey || super.fireKey) {
                    flag_music_started = true;
                    if (player != null) {
                        ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
                        try {
                            player.start();
                        } catch (MediaException mediaException) {
                            mediaException.printStackTrace();
                        }
                    }

                    titleStage = LOGO_ACTIVE;

                    // Zero offsets hide both bar cells while the logo frames play.
                    setBarOffsets(0, 0);
                } else if (super.backKey) {
                    flag_music_started = false;

                    titleStage = LOGO_ACTIVE;

                    setBarOffsets(0, 0);
                }
            }
            break;

            case LOGO_ACTIVE: {
                counter += FRAME_DURATION;

                if (counter > 24000) {
                    // Drops every image and closes the player. It also resets the stage, so a
                    // later call would load everything again.
                    IMAGE_BAR = null;
                    IMAGE_LOGO = null;
                    IMAGE_SOUND = null;
                    IMAGE_STAR = null;
                    for (int i = 0; i < IMAGE_FRAME.length; ++i) {
                        IMAGE_FRAME[i] = null;
                    }
                    IMAGE_FRAME = null;
                    IMAGE_PATH_LIST = null;

                    if (player != null) {
                        player.close();
                    }
                    player = null;

                    titleStage = TITLE_LOADING;
                    System.gc();

                    // finished tells the owning loop that the splash is over.
                    super.finished = true;

                    if (flag_music_started) return CONFIRM;
                    else return BACK;
                }
            }
            break;
        }
        return IDLE;
    }

    //************************* flash logo *****************************

    protected final void render(Graphics g) {
        int centerX = SCR_WIDTH >> 1;
        int centerY = SCR_HEIGHT >> 1;

        g.setColor(0x000000);
        g.fillRect(0, 0, SCR_WIDTH, SCR_HEIGHT);

        switch (titleStage) {
            case TITLE_ACTIVE:
                // No break: the sound prompt case goes on to draw the logo and star as well.
                g.drawImage(IMAGE_SOUND, centerX, SCR_HEIGHT - 17, Graphics.BOTTOM | Graphics.HCENTER);
                // falls through: the logo stays visible under the sound prompt

            case IMAGE_LOADING: {
                if (IMAGE_LOGO == null) {
                    g.setColor(0xffffff);
                    // When the logo image is missing, draws a two-line text prompt naming
                    // gamelogo.png in its place.
                    g.drawString("请在/logo/目录下添加", centerX, centerY - 40, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawString("gamelogo.png", centerX, centerY - 40 + 22, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    g.drawImage(IMAGE_LOGO, centerX, centerY - 10, Graphics.BOTTOM | Graphics.HCENTER);
                }
                g.drawImage(IMAGE_STAR, centerX, centerY, Graphics.TOP | Graphics.HCENTER);
            }
            break;

            case LOGO_ACTIVE: {
                if ((IMAGE_FRAME != null) && (counter < 24000)) {
                    // Counter values 8000 to 15999 give slot 1, which gets a white background; for
                    // example 9000 / 8000 = 1.
                    if (counter / LOGO_STAR_DURATION == 1) {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, SCR_WIDTH, SCR_HEIGHT);
                    }
                    // The counter < 24000 guard keeps the slot within 0 to 2 for frameOrder.
                    g.drawImage(IMAGE_FRAME[frameOrder[counter / LOGO_STAR_DURATION]], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            break;
        }
        // The bar is drawn last, over every stage, including the loading stage where zero offsets
        // hide it.
        drawBottomBar(g);
    }

    //************************* game loop **************************************

    protected final void runLoop() {
        if (!super.redirect) {
            Display disp = Display.getDisplay(midlet);
            disp.setCurrent(this);

            // state holds 3 while the help loop runs and -1 after it.
            state = 3;
            // Clears the keys so that a press left over from the splash does not end the help page
            // at once.
            super.backKey = super.forwardKey = super.fireKey = false;
            while (!super.finished) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }

                // While paused, nothing is stepped or repainted, but the loop keeps checking
                // finished.
                if (!paused) {
                    updateTransition();
                    repaint();
                    serviceRepaints();
                }
            }

            // Resets the flags and the title stage so that a later run starts over.
            super.finished = false;
            counter = 0;
            state = -1;
            titleStage = TITLE_LOADING;
        }

        // redirect is set either by requestRedirect or by forward on the help page.
        if (super.redirect) {
            try {
                // platformRequest can throw when the request cannot be handled; the exception is
                // only printed.
                midlet.platformRequest("http://portal.example/cms/go/more");
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /************************************************************************/
    private int updateTransition() {
        // Returns 1 when the link is chosen, 0 on back, and 2 otherwise.
        switch(helpStage) {
            case HELP_LOAD:
                try {
                    IMAGE_BAR = Image.createImage("/standard/soft.png");
                    IMAGE_HELP = Image.createImage("/standard/last.png");
                } catch (IOException e) { e.printStackTrace(); }
                helpStage = HELP_READY;
                // With the link shown, left cell 3 offers it; without the link, the left cell is
                // hidden and only cell 4 shows on the right.
                if (showLink) {
                    setBarOffsets(3, 4);
                } else {
                    setBarOffsets(0, 4);
                }
                break;
            case HELP_READY:
                // Forward counts only when the link is shown, and it is checked before back.
                if (showLink && super.forwardKey) {
                    super.redirect = true;
                    IMAGE_BAR = null;
                    IMAGE_HELP = null;
                    super.finished = true;
                    return 1;
                }
                if (super.backKey) {
                    IMAGE_BAR = null;
                    IMAGE_HELP = null;
                    super.finished = true;
                    return 0;
                }
                break;
            default:
                break;
        }
        return 2;
    }

    protected final void renderTransition(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, SCR_WIDTH, SCR_HEIGHT);
        // The help image is drawn only after HELP_READY and a successful load; until then the page
        // stays plain black.
        if (IMAGE_HELP != null) {
            switch(helpStage) {
                case HELP_READY:
                    g.drawImage(IMAGE_HELP, SCR_WIDTH >> 1, 0, Graphics.TOP | Graphics.HCENTER);
                    drawBottomBar(g);
                    break;
                default:
                    break;
            }
        }
    }
}
