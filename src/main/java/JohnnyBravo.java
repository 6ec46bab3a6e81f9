/*
 * Runs the game as a MIDlet. The constructor loads configuration, saved data and language strings,
 * then builds a GameScreen canvas whose own thread updates and repaints about every 100 ms. Key
 * events from the UI thread go into a static ring buffer and are drained one per frame into a
 * bitmask of held keys. That bitmask drives either the menu controller (phase 0) or the level
 * board (phase 1). Menu results are handled by current menu id in handleCommand, and static
 * helpers post timed messages through the single instance.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class JohnnyBravo
        extends MIDlet
        implements CommandListener, Runnable {

    // ring buffer of pending key events, shared by the game screen
    static int noKey = 0;
    /**
     * The size must stay a power of two because indices wrap with queueMask: with 32 the mask is
     * 31, so an index of 32 becomes 0.
     */
    static int queueSize = 32;
    static int queueMask = queueSize - 1;
    static int[] keyQueue = new int[queueSize];
    /**
     * queueHead is the next slot to read and queueTail the next to write; equal values mean the
     * queue is empty.
     */
    static int queueHead = 0;
    static int queueTail = 0;
    /**
     * Persistent store, loaded in the constructor and saved after settings or progress change and
     * again in destroyApp.
     */
    RecordStorage world;
    GameScreen gameScreen;
    /**
     * Set in the constructor; until then the static message helpers do nothing.
     */
    private static JohnnyBravo instance = null;
    /**
     * Both texts are built once by the GameScreen constructor from the loaded language and shown
     * in the help and about forms.
     */
    public static String helpText;
    public static String aboutText;



    /**
     * Order matters here. The configured default language is stored before world.load runs, and
     * Score.mask is assigned after it so the configured value is the one in effect. GameScreen is
     * created last because its constructor reads language strings.
     */
    public JohnnyBravo() {
        world = RecordStorage.getInstance();
        showScreen(new LoadingScreen(false));
        Config.loadAppProperties(this);
        Score.language = Language.parseIntOrZero(Config.defaultLang);
        instance = this;
        world.load();
        Score.mask = Config.levelMask;
        SoundManager.setSoundEnabled(Score.soundOn);
        Language.loadLanguage(Score.language);
        gameScreen = new GameScreen(false, this);
    }

    public static void showTip() {
        showMessageId(38, 2000);
    }

    /**
     * For example, 150 points gives "+150 " followed by string 47, shown for 2000 ms.
     */
    public static void showPoints(int points) {
        showMessage("+" + points + " " + Language.getString(47), 2000);
    }

    public static void showWarning() {
        showMessageId(45, 2000);
    }

    public static void showAlert() {
        showMessageId(46, 2000);
    }

    public static void showBonus() {
        showMessageId(52, 2000);
    }

    public static void showLevelUp() {
        showMessageId(51, 2000);
    }

    /**
     * Posts a language string to the game screen. value is the display time in ms, and 0 keeps the
     * message until it is replaced or cleared. Calls made before the constructor sets instance are
     * dropped.
     */
    public static void showMessageId(int id, int value) {
        if (instance != null) {
            instance.gameScreen.showTextId(id, value);
        }
    }

    public static void showMessage(String text, int value) {
        if (instance != null) {
            instance.gameScreen.setMessage(text, value);
        }
    }

    /**
     * Called on start and after a pause; resume starts the loop thread on its first call only.
     */
    public void startApp() {
        showScreen(gameScreen);
        gameScreen.resume();
    }

    public void pauseApp() {
        gameScreen.pause();
    }

    /**
     * Shows a fresh loading screen, saves progress and stops sound. It then waits 3 s with that
     * screen up before notifyDestroyed ends the MIDlet. quit in GameScreen also comes through
     * here.
     */
    public void destroyApp(boolean unconditional) {
        showScreen(new LoadingScreen(false));
        if (world != null) {
            world.save();
        }
        SoundManager.stopCurrent();
        try {
            Thread.sleep(3000);
        } catch (Exception e) {
        }

        notifyDestroyed();
    }


    public final void showScreen(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }



    /**
     * Shows a one-item form with a BACK command; this MIDlet is its listener, so the button leads
     * to commandAction.
     */
    public final void showForm(String title, String message, String buttonTxt) {
        StringItem item = new StringItem(title + ": ", message);
        Form form = new Form(title);
        form.append(item);
        form.addCommand(new Command(buttonTxt, Command.BACK, 1));
        form.setCommandListener(this);
        showScreen(form);
    }

    /**
     * Any command returns to the game canvas. Showing the form hid the canvas, so hideNotify has
     * set stopped and the canvas shows its continue prompt until the left soft key is pressed.
     */
    public void commandAction(Command c, Displayable d) {
        showScreen(gameScreen);
    }



    public void run() {
        return;
    }

    /**
     * The game canvas: its own thread runs update and repaint, while keyPressed and keyReleased on
     * the UI thread feed the shared key queue.
     */
    public final class GameScreen extends SoftKeyCanvas
            implements Runnable {

        private final JohnnyBravo owner;
        int width;
        int height;
        /**
         * Bitmask of held logical keys as returned by mapKeyCode: 2 up, 4 down, 8 left, 16 right,
         * 32 fire or select, 64 right soft key, 256 the 0 key, 1 any other key.
         */
        int keyState = 0;
        LevelScreen board;
        Menu controller;
        MenuScreen menuScreen;
        Thread thread;
        /**
         * 0 shows menus and 1 is play. 2, 3 and 4 are timed end states after a won level, a
         * finished final level and a game over. 5 waits after the board reports player state 1.
         */
        int phase = 0;
        /**
         * Milliseconds spent in the current phase, reset by setPhase and read by the 3 s and 4 s
         * waits in updatePhase.
         */
        long elapsed;
        int level;
        String message;
        /**
         * While true, update skips updatePhase, so the board and message timer freeze behind the
         * menu opened by beginFinish.
         */
        boolean transitioning = false;
        boolean paused = false;
        /**
         * Set by pause and cleared only by the left soft key in keyPressed; while set, resume
         * returns at once and paint shows only the continue prompt.
         */
        boolean stopped = false;
        Painter backdrop;
        Font font;
        /**
         * messageTimer counts ms since the message was set; a messageDuration of 0 means no
         * timeout.
         */
        int messageTimer;
        int messageDuration;

        public GameScreen(boolean cont, MIDlet midlet) {
            super(cont);
            owner = JohnnyBravo.this;
            width = getWidth();
            // The height is fixed at 208 pixels rather than taken from the canvas.
            height = 208;
            if (height == 0) height = getHeight();

            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // aboutText becomes string 71, a space and the configured version.
            helpText = Language.getString(72) + " ";
            StringBuffer sb = new StringBuffer(Language.getString(71));
            sb.append(" ");
            sb.append(Config.version);
            aboutText = sb.toString();
            menuScreen = new MenuScreen(width, height);
            controller = new Menu(menuScreen, world);
            // Menu 1 is opened as the first menu, and enterMenu then puts the loop in phase 0.
            controller.openMenu(1);

            enterMenu();
            backdrop = new Painter();
            backdrop.setViewSize(width, height);

            // This board is level 0 with the last flag true. paint and updatePhase use it in phase
            // 0 as well, so it is drawn and updated behind the menus.
            board = LevelScreen.create(backdrop, 0, width, height, true);
        }

        /**
         * Does nothing while stopped, so after a pause play restarts only through the left soft
         * key, which clears stopped first. The first call starts the loop thread, and thread is
         * never reset afterwards. Later calls reset the sound tracks and re-apply the sound
         * setting before the current sound resumes.
         */
        public final void resume() {
            if (stopped) return;
            paused = false;
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            } else {
                SoundManager.releaseTracks();
                SoundManager.setSoundEnabled(Score.soundOn);
            }
            SoundManager.resumeCurrent();
        }

        /**
         * Sets stopped as well as paused, so the canvas switches to its continue prompt. Outside
         * the menu phase, beginFinish also opens menu 5 and stops board updates.
         */
        public final void pause() {
            if (paused) return;
            paused = true;
            stopped = true;
            SoundManager.pauseCurrent();
            if (phase != 0) beginFinish();
        }

        /**
         * Visibility drives resume and pause; because resume ignores a stopped screen, coming back
         * into view still shows the prompt.
         */
        public final void showNotify() {
            resume();
        }

        public final void hideNotify() {
            pause();
        }

        private void quit() {
            owner.destroyApp(false);
        }

        /**
         * Clears held key bits only when the phase really changes, but restarts elapsed even when
         * the same phase is set again.
         */
        private void setPhase(int value) {
            if (value != phase) {
                resetTimer();
            }
            phase = value;
            elapsed = 0L;
        }

        private void enterMenu() {
            setPhase(0);
        }

        private void enterPlay() {
            setPhase(1);
        }

        private void resetTimer() {
            keyState = 0;
        }

        /**
         * Opens the given menu and returns to phase 0; does nothing when controller is null.
         */
        private void sendCommand(int value) {
            if (controller != null) {
                controller.openMenu(value);
                enterMenu();
            }

        }

        /**
         * transitioning freezes the board first. In menu 5, value 0 goes back to play, 2 shows
         * help and 3 resets to the start board.
         */
        private void beginFinish() {
            transitioning = true;
            sendCommand(5);
        }

        /**
         * Continues the current board. It unfreezes it, plays track slot/5 + 1 (slot 7 gives track
         * 2) and opens menu 0xfe. Play is entered only after that, because sendCommand sets phase
         * 0.
         */
        private void nextLevel() {
            transitioning = false;
            SoundManager.playTrackIfOn((Score.slot / 5) + 1);
            sendCommand(0xfe);
            enterPlay();
        }

        /**
         * Frame loop with no exit: each pass updates with the last frame time capped at 100 ms,
         * paints synchronously, then sleeps so a frame lasts about 100 ms. If update and paint
         * take 30 ms the sleep is 70 ms; if they take 98 ms it is held at the 5 ms floor.
         */
        public final void run() {
            int delta = 1;
            while (true) {
                long start = System.currentTimeMillis();
                update(Math.min(delta, 100));
                repaint();
                serviceRepaints();
                Thread.currentThread();
                /* A thread might ask to relinquish its use of a processor
                * by calling the Thread.yield method. This is a static method.
                * Its effect is to cause the currently executing thread to yield
                * to any other threads that are of the same priority that are
                * ready to be executed.
                */
                Thread.yield();
                long end = System.currentTimeMillis();
                int rate = (int) (end - start);

                try {
                    Thread.sleep(100 - rate < 5 ? 5 : 100 - rate);
                } catch (Exception ex) {
                }
                // delta covers work and sleep, so it is normally near 100 and only exceeds it when
                // a frame ran long, which the cap at the top of the loop limits.
                delta = (int) (System.currentTimeMillis() - start);
            }
        }

        /**
         * Called every menu frame with the current menu id and the controller's pending result.
         * Most cases treat -1 as nothing chosen, and each case returns rather than falling
         * through.
         */
        private void handleCommand(int command, int value) {
            switch (command) {
                case 0x28: // 40
                    return;
                case 0x5: // 5
                case 0x6: // 6
                    // Value 3 abandons the game: it rebuilds the level 0 board, clears lives and
                    // counters and returns to menu 3.
                    if (value == 0) {
                        nextLevel();
                    } else if (value == 2) {
                        owner.showForm(Language.getString(0), helpText, Language.getString(33));
                    } else if (value == 3) {
                        transitioning = false;
                        sendCommand(3);
                        board = LevelScreen.create(backdrop, 0, width, height, true);
                        Score.lives = 0;
                        Score.resetCounters();
                        SoundManager.playMainTheme();
                    }
                    return;
                case 0x3: // 3
                case 0x4: // 4
                    // Menus 3 and 4: 0 goes to menu 11, 4 shows help and 5 shows the about text.
                    if (value == 0) {
                        controller.openMenu(11);
                        controller.returnToMenu();
                    } else if (value == 4) {
                        owner.showForm(Language.getString(0), helpText, Language.getString(33));
                    } else if (value == 5) {
                        owner.showForm(Language.getString(1), aboutText, Language.getString(33));
                    }
                    return;
                case 0x14: // 20
                    if (value == -1) {
                        return;
                    }
                    // value is the chosen language index; strings are reloaded and saved only when
                    // it differs from the current one.
                    if (Score.language != value) {
                        Score.language = value;
                        Language.loadLanguage(Score.language);
                        if (owner.world != null) {
                            owner.world.save();
                        }
                    }
                    // On the first visit the language menu leads to the sound menu 0x45, which
                    // then opens menu 3; later visits go straight to menu 3.
                    if (Score.languageMenuVisits == 1) {
                        controller.openMenu(0x45);
                    } else {
                        controller.openMenu(3);
                    }
                    return;
                case 0x2d: // 45
                case 0x2e: // 46
                    // Any choice in menus 45 and 46 wipes all score data, saves and returns to
                    // menu 3.
                    if (value != -1) {
                        Score.resetAll();
                        if (owner.world != null) {
                            owner.world.save();
                        }
                        sendCommand(3);
                    }
                    return;
                case 0xb: // 11
                    if (value != -1) {
                        // In menu 11, 0 opens menu 0x33 and any other value starts the level with
                        // that number.
                        if (value == 0) {
                            sendCommand(0x33);
                        } else {
                            startLevel(value);
                        }
                    }
                    return;
                case 0x8: // 8
                case 0x9: // 9
                case 0xa: // 10
                    // Menus 8, 9 and 10 are rows 0, 1 and 2 of five levels each, so choosing 3 in
                    // menu 9 starts level 5 * 1 + 3 = 8.
                    int row = command != 8 ? command != 9 ? 2 : 1 : 0;
                    if (value != -1) {
                        startLevel(5 * row + value);
                    }
                    return;
                // Starts level 0 as soon as this menu is current; startLevel switches the menu, so
                // this runs once.
                case 0x41: // 65
                    startLevel(0);
                    return;
                case 0x48: // 72
                    // Replays the level recorded by the last startLevel.
                    if (value != -1) {
                        startLevel(Score.startedLevel);
                    }
                    return;
                case 0x1e: // 30
                    if (value != -1) {
                        controller.openMenu(11);
                        controller.returnToMenu();
                    }
                    return;
                case 0x42: // 66
                case 0x43: // 67
                    if (value != -1) {
                        // Pending keys are dropped before going back so a queued press does not
                        // act on the previous menu.
                        clearKeys();
                        controller.openPrevious();
                    }
                    return;
                case 0x30: // 48
                    if (value == 0) {
                        controller.openPrevious();
                    } else if (value == 1) {
                        // Quitting keeps lives and counters only when the menu before this one was
                        // 3.
                        if (controller.getPreviousMenu() != 3) {
                            Score.lives = 0;
                            Score.resetCounters();
                        }
                        quit();
                    }
                    return;
                case 0x2f: // 47
                    // With a board, the ending is shown and menu 0x50 opens only when the store
                    // exists. Without a board, progress is saved and menu 0x2e opens.
                    if (value != -1) {
                        if (board != null) {
                            board.showEnding();
                            if (owner.world != null) {
                                owner.world.save();
                                sendCommand(0x50);
                            }
                        } else {
                            if (owner.world != null) {
                                owner.world.save();
                            }
                            sendCommand(0x2e);
                        }
                    }
                    return;
                case 0x45: // 69
                    if (value != -1) {
                        // 0 turns sound on and any other value turns it off. Level music is
                        // switched off in both cases, then the music is updated, the choice saved
                        // and menu 3 opened.
                        if (value == 0) {
                            Score.soundOn = true;
                            Score.levelMusic = false;
                        } else {
                            Score.soundOn = false;
                            Score.levelMusic = false;
                        }

                        SoundManager.updateMusic(Score.soundOn, Score.levelMusic, true);
                        if (owner.world != null) {
                            owner.world.save();
                        }
                        controller.openMenu(3);
                    }
                    return;
                default:
                    return;
            }
        }

        /**
         * Clears queued keys and held bits, builds a fresh board for the level and opens menu
         * 0xfe. With level music off a clip player is loaded; otherwise track value/5 + 1 plays,
         * so level 12 gets track 3. enterPlay comes last because sendCommand has just set phase 0.
         */
        private void startLevel(int value) {
            System.gc();
            level = value;
            Score.startedLevel = value;
            Score.levelCompleted = false;
            Score.setSlot(value);
            clearKeys();
            board = LevelScreen.create(backdrop, value, width, height, false);
            sendCommand(0xfe);
            SoundManager.stopCurrent();
            if (!Score.levelMusic) {
                SoundManager.loadClipPlayer();
            } else {
                SoundManager.playTrackIfOn((value / 5) + 1);
            }
            enterPlay();
        }

        /**
         * Consumes at most one queued event per frame, then each if-else chain acts on only the
         * highest-priority held bit. The 3 key's code 18 (16 | 2) therefore jumps first, and
         * running right starts on the next frame once bit 2 is cleared.
         */
        private void update(int delta) {
            elapsed += delta;
            if (phase == 0) {
                consumeKeyBits();
                if ((keyState & 0x40) != 0) { // 64
                    // Clearing all bits makes one press of the right soft key activate a single
                    // item; other held bits keep acting every frame.
                    keyState = 0;
                    controller.activateItem();
                } else if ((keyState & 8) != 0) { // 8
                    controller.navigatePrevious();
                } else if ((keyState & 0x10) != 0) { // 16
                    controller.navigateNext();
                } else if ((keyState & 2) != 0) { // 2
                    controller.stepBack();
                } else if ((keyState & 4) != 0) { // 4
                    controller.stepForward();
                } else if ((keyState & 0x20) != 0) { // 32
                    controller.updateSelection();
                } else {
                    controller.resetInput();
                }
                // Timers advance and the result is read on every menu frame, so handleCommand runs
                // each frame with whatever value is pending.
                controller.updateTimers(delta);
                int value = controller.takePendingResult();
                handleCommand(controller.getCurrentMenu(), value);
            } else if (phase == 1) {
                consumeKeyBits();
                if ((keyState & 0x40) != 0) { // 64
                    keyState = 0;
                    if (phase == 1) {
                        beginFinish();
                    } else {
                        controller.activateItem();
                    }
                } else if ((keyState & 0x20) != 0) { // 32
                    if (board != null) {
                        board.throwGel();
                    }
                } else if ((keyState & 2) != 0) { // 2
                    if (board != null) {
                        board.jump();
                    }
                    // Only bit 2 is cleared, so one press gives one jump while the other held
                    // directions act from the next frame.
                    keyState &= ~2;
                } else if ((keyState & 0x10) != 0) { // 16
                    if (board != null) {
                        board.runRight();
                    }
                } else if ((keyState & 8) != 0) { // 8
                    if (board != null) {
                        board.runLeft();
                    }
                } else if ((keyState & 4) != 0) { // 4
                    if (board != null) {
                        board.lookUp();
                    }
                } else if ((keyState & 0x100) != 0) { // 256
                    if (board != null) {
                        board.lookDown();
                    }
                } else if (board != null) {
                    board.clearMode();
                }
            }
            if (!transitioning) {
                if (board != null) {
                    updatePhase(delta);
                }
            }
        }

        /**
         * Advances the board and message timer, then acts on phase. The end states leave through
         * setPhase or sendCommand, which reset elapsed, so each wait fires once.
         */
        private void updatePhase(int delta) {
            board.update(delta);
            tickMessage(delta);
            int state = board.getPlayerState();
            switch (phase) {
                case 1:
                    if (board.isLevelEnded()) {
                        Score.recordBest();
                        // Shows string 57, the 1-based level number and string 50, so finishing
                        // level 4 shows 5. level then becomes the slot from nextSlot, which is
                        // passed to setSlot and setFlag.
                        showTextLine(Language.getString(57) + " " + (level + 1) + " " + Language.getString(50));
                        level = Score.nextSlot();
                        Score.setSlot(level);
                        Score.setFlag(level);
                        Score.levelCompleted = true;
                        // Finishing from level 14 with all flags set leads to phase 3 and string
                        // 54; either way the board is activated and the win sound plays.
                        if (Score.startedLevel == 14 && Score.allFlagsSet()) {
                            showTextLine(Language.getString(54));
                            setPhase(3);
                        } else {
                            setPhase(2);
                        }
                        board.activate();
                        SoundManager.playWin();
                        break;
                    }

                    if (state == 1) {
                        showText(48);
                        setPhase(5);
                    }
                    break;
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                    // After 4 s any end state clears keys and message, opens menu 0x44, plays the
                    // main theme and saves.
                    if (elapsed > 4000L) {
                        clearKeys();
                        clearMessage();
                        sendCommand(0x44);
                        SoundManager.playMainTheme();
                        owner.world.save();
                    }
                    break;
                case 5: // '\005'
                    // After 3 s the player continues in phase 1, or with no lives left gets string
                    // 49 and phase 4, which ends through the 4 s wait above.
                    if (elapsed > 3000L) {
                        clearMessage();
                        clearKeys();
                        if (Score.lives == 0) {
                            showText(49);
                            board.activate();
                            setPhase(4);
                            SoundManager.playLose();
                        } else {
                            setPhase(1);
                        }
                    }
                    break;
                case 0: // '\0'
                default:
                    break;
            }
        }

        /**
         * Centres the message horizontally and 12 px above the vertical centre, with black copies
         * 1 and 2 px up and left forming a shadow under the white text. With width 176 and a 60 px
         * string, x is 58.
         */
        private void drawMessage(Graphics g) {
            if (message == null) {
                return;
            }
            g.setFont(font);
            int width_ = font.stringWidth(message);
            int x = (width - width_) / 2;
            int y = (height - font.getHeight()) / 2 - 12;
            g.setColor(0);
            g.drawString(message, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(message, x - 2, y - 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffffff);
            g.drawString(message, x, y, Graphics.TOP | Graphics.LEFT);
        }

        private void showText(int key) {
            showTextLine(Language.getString(key));
        }

        /**
         * Used by the static helpers in JohnnyBravo; value is the timeout in ms.
         */
        public final void showTextId(int id, int value) {
            setMessage(Language.getString(id), value);
        }

        /**
         * Duration 0 keeps the line up until clearMessage or another message replaces it.
         */
        private void showTextLine(String text) {
            setMessage(text, 0);
        }

        public final void setMessage(String text, int value) {
            message = text;
            messageDuration = value;
            messageTimer = 0;
        }

        private void clearMessage() {
            showTextLine((String) null);
        }

        /**
         * Runs only from updatePhase, so messages stop ageing while transitioning. A 2000 ms
         * message with 100 ms frames is cleared when the timer reaches 2100, since the test is
         * strictly greater.
         */
        private void tickMessage(int delta) {
            if (message != null) {
                messageTimer += delta;
                if (messageDuration != 0 && messageTimer > messageDuration) {
                    clearMessage();
                }
            }
        }

        /**
         * While stopped, only the prompt is drawn: string 10 with a question mark centred and
         * string 33 at the bottom left. Otherwise board, message and menu overlay are drawn in
         * that order, so menus sit on top.
         */
        public final void paint(Graphics g) {
            if (stopped) {
                g.setColor(0x000000);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0xffffff);
                g.drawString(Language.getString(10) + "?",
                        getWidth() >> 1, getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
                g.drawString(Language.getString(33), 1, getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
                return;
            }
            if (board != null) {
                board.render(g);
            }
            drawMessage(g);
            menuScreen.paint(g, controller);
        }

        /**
         * Runs on the loop thread while pushKey runs on the UI thread, and both synchronize on
         * this canvas. Returns noKey when head meets tail.
         */
        private synchronized int pollKey() {
            if (queueHead == queueTail) {
                return noKey;
            }
            int i = keyQueue[queueHead++];
            queueHead &= queueMask;
            return i;
        }

        /**
         * Moving head to tail discards every pending event at once.
         */
        private synchronized void clearKeys() {
            queueHead = queueTail;
            keyState = 0;
        }

        /**
         * queuefree holds the number of pending entries, and new events are dropped once 30 are
         * waiting, so tail cannot wrap onto head. With head 5 and tail 3 the count is (3 - 5) & 31
         * = 30 and the key is lost.
         */
        private synchronized void pushKey(int key) {
            int head = queueHead & queueMask;
            int queuefree = (queueTail - head) & queueMask;
            if (queuefree < queueSize - 2) {
                keyQueue[queueTail++] = key;
                queueTail &= queueMask;
            }
        }

        /**
         * Repeats are ignored; a held key keeps its bit until its release event is consumed.
         */
        public final void keyRepeated(int i) {
        }

        // values above 511 are key releases and clear the matching bits
        private void consumeKeyBits() {
            int i;
            // 0 is noKey, meaning the queue was empty.
            if ((i = pollKey()) == 0) {
                return;
            }
            if (i > 511) {
                // Subtracting 511 recovers the key bits: releasing right is queued as 527 and
                // clears bit 16, and releasing code 18 clears both of its bits.
                keyState = (keyState & ~((i - 511) & ~0));
                return;
            }
            keyState |= i;
        }

        public final void keyReleased(int keyCode) {
            int i = mapKeyCode(keyCode);
            // Mapped values start at 1, so release codes are always above 511 while press codes
            // stay at or below 256.
            pushKey(i + 512 - 1);
        }

        public final void keyPressed(int keyCode) {
            // While the prompt is up, the left soft key alone clears stopped and resumes; codes
            // are compared by absolute value.
            if (stopped && (Math.abs(keyCode) == Math.abs(super.leftSoftKey))) {
                stopped = false;
                resume();
                return;
            }
            if (stopped) return; // the "Continue?" screen waits for the left soft key alone
            int i = mapKeyCode(keyCode);
            pushKey(i);
        }

        /**
         * Checks the right soft key, then number keys by code, then game actions, then the left
         * soft key. 3 and 1 give the combined codes 18 (right and up) and 10 (left and up), and
         * unmatched keys give 1.
         */
        private int mapKeyCode(int keyCode) {
            if (Math.abs(keyCode) == Math.abs(super.rightSoftKey)) {
                return 64;
            }
            switch (keyCode) {
                case KEY_NUM3:
                    return 18;
                case KEY_NUM6:
                    return 16;
                case KEY_NUM2:
                    return 2;
                case KEY_NUM8:
                    return 4;
                case KEY_NUM4:
                    return 8;
                case KEY_NUM1:
                    return 10;
                case KEY_NUM0:
                    return 256;
                case KEY_NUM5:
                    return 32;
            }
            int action = getGameAction(keyCode);
            switch (action) {
                case DOWN:
                    return 4;
                case FIRE:
                    return 32;
                case LEFT:
                    return 8;
                case RIGHT:
                    return 16;
                case UP:
                    return 2;
            }
            if (keyCode == super.leftSoftKey) {
                return 32;
            }
            return 1;
        }
    }

    /**
     * A loading canvas that starts its own thread and animates dots under a loading label for 50
     * frames of about 100 ms, then stops. A new one is built in the constructor and in destroyApp.
     */
    public final class LoadingScreen extends SoftKeyCanvas
            implements Runnable {

        int count;
        int cx;
        int cy;
        int timer = 100;
        String[] dots = {".", "..", "...", "...."};

        public LoadingScreen(boolean cont) {
            super(cont);
            cx = getWidth() / 2;
            cy = getHeight() / 2;
            count = 0;
            Thread thread = new Thread(this);
            thread.start();
        }

        public final void run() {
            // The thread ends once count reaches 50, leaving dots[50 % 4], "...", on screen.
            while (count < 50) {
                long start = System.currentTimeMillis();
                count++;
                repaint();
                serviceRepaints();
                long end = System.currentTimeMillis();
                int wait = (int) (end - start);

                try {
                    // Sleeps whatever is left of the 100 ms frame, or 8 ms when the frame already
                    // ran over.
                    Thread.sleep(timer - wait < 0 ? 8 : timer - wait);
                } catch (Exception ex) {
                }
                System.currentTimeMillis();

            }
        }

        public final void paint(Graphics g) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0x000000);
            int i = count % dots.length;
            g.drawString(dots[i], cx, cy, Graphics.TOP | Graphics.HCENTER);
            // The label sits one font height plus 1 px above the dots.
            g.drawString("loading", cx, cy - g.getFont().getHeight() - 1, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
