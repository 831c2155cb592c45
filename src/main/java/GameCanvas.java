/*
 * Runs one level of a paddle-and-ball game, either on a block board (mode 0, worked through
 * BallManager and Board) or against a mirrored enemy formation (mode 1, worked through Arena).
 * Callers first build assets and level data through numbered loadStep calls. startLevel then lays
 * out bodies and resets the round, and tick advances the game once per frame: paddle input,
 * power-up timers, fixed 13 ms physics passes, loss of balls and lives, the end-of-level menu
 * phase, the camera and the falling power-up slots. Caught power-ups go through applyPowerup,
 * which mostly sets millisecond timers that tick counts down; freeze and boost rewrite Board
 * states and keep the originals in savedStates. Positions, sizes and velocities are fixed point
 * with 12 fraction bits, and unloadResources releases what loadStep built so it can be built
 * again.
 */
import javax.microedition.lcdui.Graphics;

public final class GameCanvas {
    /**
     * Held-key bits as tick reads them: bit 1 steers left and bit 2 steers right. Bit 0x10 is
     * cleared at the end of every tick.
     */
    public int keyFlags;
    /**
     * Presses of the current frame; only bit 0x10 (fire) is read here. It launches the ball,
     * throws caught balls, fires the blast and skips menu waits, and tick clears it at the end of
     * each frame so one press acts once.
     */
    public int pressFlags;
    /**
     * Last key code, -1 when none. tick returns 1 at once when it is 9, and the menu phase reacts
     * to 14, 38 and Menu.LEAVE.
     */
    public int lastKey = -1;
    /**
     * 0 for the block board, 1 for the enemy arena; it picks which half of startLevel and tick
     * runs.
     */
    int mode;
    /**
     * Real milliseconds gathered since the last tick that did work; tick does nothing until this
     * reaches 16.
     */
    private int frameAccum;
    /**
     * Physics time not yet spent. tick adds the possibly slowed step and runs one 13 ms pass while
     * more than 13 remain.
     */
    public int frameTick;
    /**
     * Five falling power-up slots: slotActive marks a slot in use, slotKind holds the power-up
     * kind, and slotPos and slotVel hold a fixed-point position and a velocity per second.
     */
    boolean[] slotActive;
    int[] slotKind;
    Vec[] slotPos;
    private Vec[] slotVel;
    Sprite[] cellSprites;
    /**
     * Set when the paddle touches a slot; the power-up is then applied on the following tick.
     */
    private boolean[] slotHit;
    /**
     * Indexed by power-up kind, 21 entries. applyPowerup sets an entry and resetRound clears them
     * all; entry 0 arms the one-shot blast in updateCatch.
     */
    boolean[] effectFlags;
    Sprite hud;
    /**
     * Milliseconds of laser left. laserTick cycles inside it to choose a target and to strike
     * every 500 ms.
     */
    int laserTimer;
    private int laserTick;
    /**
     * Milliseconds of piercing left; while positive, balls test blocks with hitBlocks mode 2
     * instead of 0.
     */
    int piercingTimer;
    /**
     * While positive, throws and homing use speed 220 instead of 139. When it runs out, every ball
     * in play is rescaled to 139.
     */
    private int fastTimer;
    /**
     * While positive, the paddle's base speed drops from 280 to 100 and its braking becomes a flat
     * step.
     */
    private int slowPaddleTimer;
    /**
     * Counted down here only; power-up 16 sets it to 2200 and a game over zeroes it.
     */
    int magnetTimer;
    /**
     * While positive, the left and right keys are ignored, though a power-up 14 scroll still moves
     * the paddle.
     */
    int paddleLockTimer;
    /**
     * Copy of every Board state taken when a freeze or boost begins; restoreStates and undoBoost
     * write back from it. Both power-ups share this array, so each one undoes the other before
     * copying.
     */
    public int[][] savedStates;
    /**
     * Forces the main ball to count as lost in the next physics pass. Power-up 17 sets it, and so
     * does a deadly hit while ghostTimer runs.
     */
    private boolean ballLost;
    /**
     * Milliseconds of freeze (power-up 7) left; restoreStates runs when it reaches zero.
     */
    public int freezeSaveTimer;
    /**
     * Milliseconds of boost (power-up 18) left; undoBoost runs when it reaches zero.
     */
    private int boostSaveTimer;
    /**
     * While positive, game time runs at a quarter of real time; the timer itself counts real time.
     */
    private int slowMotionTimer;
    /**
     * -1 or 1 while power-up 14 drives the paddle toward one wall at high speed. It returns to 0
     * when the paddle reaches that wall.
     */
    private int scrollDir;
    /**
     * Real milliseconds since the last trail effect while scrolling.
     */
    private int trailTimer;
    /**
     * While positive, each physics pass steers every ball in play through gravityTrajectory, which
     * resetRound sets up from the paddle position.
     */
    int gravityTimer;
    private Trajectory gravityTrajectory;
    /**
     * While positive, each physics pass steers free balls through homingTrajectory, which
     * resetRound sets up from targetPos.
     */
    private int homingTimer;
    private Trajectory homingTrajectory;
    /**
     * Top-left corner of the nearest breakable block found for homing. needTarget asks tick to
     * search again; it is set when homing starts and after any block is hit.
     */
    private Vec targetPos;
    private boolean needTarget;
    /**
     * While positive, a deadly block hit makes the main ball count as lost.
     */
    int ghostTimer;
    /**
     * Counted down here only; power-up 10 sets it to 15000.
     */
    int bonusTimer;
    Sprite overlay;
    /**
     * Next of the three effect slots that spawnEffect overwrites, cycling 0, 1, 2.
     */
    private int effectIndex;
    /**
     * Three short visual effects, each with a sprite kind, position, velocity per second and age
     * in ms. An effect ends once its age passes its sprite's duration.
     */
    boolean[] effectActive;
    int[] effectKind;
    Vec[] effectPos;
    private Vec[] effectVel;
    int[] effectAge;
    Sprite[] effectSprites;
    /**
     * tick skips the frame while paused and pauseState is not negative.
     */
    boolean paused;
    Sprite menuSprite;
    /**
     * Set by applyPowerup: 0 for kinds below 11 and 1 for the rest.
     */
    int sceneState;
    public boolean levelLoaded;
    Profile profile;
    private Input input;
    /**
     * The same Board the BallManager was built with; tick reads its states, pickups, gates and
     * layer count.
     */
    Board board;
    public BallManager ballManager;
    public Arena arena;
    /**
     * The main ball. Losing it costs a life unless an extra ball takes over.
     */
    PhysicsBody playerBody;
    /**
     * Catcher holding the main ball, -1 when free. ballCatchers holds the same per extra ball, and
     * ballHeld is set once any of them is caught.
     */
    private int catcherIndex;
    private boolean ballHeld;
    private int[] ballCatchers;
    /**
     * Paddle body whose position is its centre: the laser and catch tests use that position plus
     * or minus half its size.
     */
    PhysicsBody paddle;
    Sprite[] scoreSprites;
    /**
     * Set to 50 ms when a launched ball bounces off the paddle, and counted down each tick.
     */
    int hitFlashTimer;
    Sprite[][] levelSprites;
    Sprite[] iconSprites;
    Sprite gameOverSprite;
    Sprite timeBar;
    /**
     * True while the game-over animation plays after a lost ball; no physics passes run until it
     * ends.
     */
    boolean ending;
    /**
     * Index into powerupSprites of the paddle-size icon now playing, -1 when none. Power-ups 9 and
     * 19 set it.
     */
    int selectedIcon;
    Sprite[] powerupSprites;
    /**
     * Index 0 to 4 into levelSprites[0], whose current frame size becomes the paddle size. Every
     * round starts at 2.
     */
    int paddleSize;
    /**
     * True before launch: the ball rides on the paddle, and fire launches it at an angle set by
     * aimTimer.
     */
    private boolean introMode;
    /**
     * While positive, the camera target jitters by up to 7 pixels on each axis.
     */
    int shakeTimer;
    /**
     * Ten extra balls beside playerBody; ballActive marks the ones in play.
     */
    PhysicsBody[] ballBodies;
    boolean[] ballActive;
    int score;
    /**
     * Ranges from -300 to 300 ms. It grows while the paddle moves right, shrinks while it moves
     * left, decays toward 0 at rest, and sets the launch angle.
     */
    private int aimTimer;
    /**
     * Milliseconds since the level finished without an end screen; after 1000 the menu phase
     * begins.
     */
    private int idleTimer;
    /**
     * World size in fixed point. In mode 0 the height adds eleven layer-0 tile heights below the
     * board.
     */
    public int worldWidth;
    public int worldHeight;
    /**
     * Top-left of the view in fixed point, eased toward a target each tick.
     */
    public int cameraX;
    public int cameraY;
    String scoreTemplate;
    String statusText;
    String winTemplate;
    String[] powerupLabels;
    KeyHandler boldFont;
    KeyHandler plainFont;
    KeyHandler helpFont;
    String message;
    /**
     * Milliseconds the current message stays up; showMessage sets 1500.
     */
    private int messageTimer;
    /**
     * settings[0], copied at level start. Modes 4 and 7 are timed, and mode 7 never loses a ball.
     */
    int gameMode;
    /**
     * Milliseconds left in modes 4 and 7, counted in real time after launch.
     */
    int timeLimit;
    /**
     * Counts up from 0 to 600 ms after each power-up is applied; resetRound sets it straight to
     * 600.
     */
    int startTimer;
    /**
     * finished ends play for this level. gameEnded means an end screen with endReason runs,
     * menuPhase means the score and collection screens run, and menuDone means the collection menu
     * is showing.
     */
    boolean finished;
    boolean menuPhase;
    boolean menuDone;
    /**
     * menuTimer counts 2000 ms down, then menuFade counts up to 1000; key 14 or fire skips either.
     */
    int menuTimer;
    int menuFade;
    int[] cellScratch;
    int[] cellScratch2;
    int spareValue;
    int spareCount;
    boolean frameDone;
    String[] hintTexts;
    Sprite[] menuSprites;
    String[] collectibleNames;
    Menu collectionMenu;
    /**
     * Collectible this level awards, taken from settings[4]; 0 when there is none or it is already
     * collected.
     */
    int awardedCollectible;
    /**
     * Milliseconds left before the level's hints are offered.
     */
    private int introTimer;
    Sprite[] endSprites;
    /**
     * Scratch vectors for the camera target and its look-ahead, reused every tick.
     */
    private Vec cameraTarget;
    private Vec cameraVel;
    String[][] helpTexts;
    /**
     * Milliseconds an end screen for a loss or a timeout waits before tick returns 2.
     */
    private int endTimer;
    boolean gameEnded;
    /**
     * Why the end screen runs: 0 is a lost challenge, 2 or 5 another loss (2 when the level's
     * levelData entry starts with 2), 1 the mode 4 time limit, and 3 or 4 a completed run after
     * the score menu. Reasons 3 and 4 wait for a key; the rest time out.
     */
    int endReason;
    /**
     * True while a challenge title is up. When it expires, tick shows statusText in its place.
     */
    private boolean messageShown;
    int pauseState;
    /**
     * Set to 2000 when blocks left first fall to the target, and counted down each tick outside
     * challenge mode and modes 3, 4 and 7.
     */
    int warningTimer;
    /**
     * blocksLeft as it was on the previous frame, used to detect the first crossing of
     * targetBlocks.
     */
    private int previousRemaining;
    /**
     * Circle body used only to test the blast of effect flag 0 against blocks or enemies.
     */
    private PhysicsBody blastBody;

    /**
     * Builds the Board, BallManager and Arena with this profile and preallocates the ten extra
     * ball bodies and every vector reused per frame. Sprites, slots and effect arrays come later
     * from loadStep, and startLevel and resetRound need them.
     */
    public GameCanvas(Profile profile, Input input, KeyHandler plainFont, KeyHandler boldFont) {
        this.profile = profile;
        this.input = input;
        board = new Board(this.profile);
        this.boldFont = boldFont;
        this.plainFont = plainFont;
        System.out.println("Init");
        ballManager = new BallManager(this.profile, board, this);
        arena = new Arena(this.profile, this);
        ballBodies = new PhysicsBody[10];
        for (int i = 0; i < ballBodies.length; i++) {
            ballBodies[i] = new PhysicsBody();
        }
        blastBody = new PhysicsBody();
        cameraTarget = new Vec();
        cameraVel = new Vec();
        gravityTrajectory = new Trajectory();
        targetPos = new Vec();
        homingTrajectory = new Trajectory();
        playerBody = new PhysicsBody();
        paddle = new PhysicsBody();
        // The paddle gets its own size vector, which setPaddleSize and resetRound overwrite in
        // place.
        paddle.size = new Vec();
        ballActive = new boolean[10];
        ballCatchers = new int[10];
    }

    /**
     * Returns 0 once a level is loaded. Otherwise it returns 20 in challenge or bonus mode with
     * settings[0] equal to 3, and 30 in every other case. If steps are run from 0 up to this
     * count, 30 reaches steps 20 to 26, where the board is read, and 20 still reaches step 10,
     * where the arena is set up.
     */
    public final int getLoadStepCount() {
        if (levelLoaded) {
            return 0;
        }
        if (!profile.challengeMode && !profile.bonusMode || profile.getSettings()[0] != 3) {
            return 30;
        }
        return 20;
    }

    /**
     * Builds one group of resources per step number. Steps 1 to 9 fill this object's sprites,
     * slots, labels, texts and menus. From step 10 on, settings[0] decides: when it is not 3, step
     * - 10 drives BallManager sprite stages and step - 20 drives Board stages; when it is 3, step
     * 10 sets up the Arena. The sprite and text groups are built only while their first field is
     * null, so repeating such a step does nothing. Steps 3, 6, 9 and the item sprites are skipped
     * in lite mode unless challenge mode is on.
     */
    public final void loadStep(int step) {
        if (step != 0) {
            // Sprites every mode needs: resetRound reads scoreSprites[0] and levelSprites, and
            // tick plays gameOverSprite, timeBar and powerupSprites.
            if (step == 1 && menuSprite == null) {
                menuSprite = new Sprite(Trig.loadImage(1179656), false);
                scoreSprites = new Sprite[3];
                scoreSprites[0] = new Sprite(Trig.loadImage(983065), true);
                scoreSprites[1] = new Sprite(Trig.loadImage(983062), true);
                scoreSprites[2] = new Sprite(Trig.loadImage(1441793), true);
                // In this class only entries 0 to 4 of levelSprites[0] are read, as the paddle
                // sizes chosen by paddleSize.
                levelSprites = new Sprite[1][10];
                levelSprites[0][0] = new Sprite(Trig.loadImage(1048594), true);
                levelSprites[0][1] = new Sprite(Trig.loadImage(1179659), true);
                levelSprites[0][2] = new Sprite(Trig.loadImage(1179677), true);
                levelSprites[0][3] = new Sprite(Trig.loadImage(1114143), true);
                levelSprites[0][4] = new Sprite(Trig.loadImage(1310731), true);
                levelSprites[0][5] = new Sprite(Trig.loadImage(1114148), true);
                levelSprites[0][6] = new Sprite(Trig.loadImage(983060), true);
                levelSprites[0][7] = new Sprite(Trig.loadImage(1245195), true);
                levelSprites[0][8] = new Sprite(Trig.loadImage(1245192), true);
                levelSprites[0][9] = new Sprite(Trig.loadImage(983076), true);
                powerupSprites = new Sprite[8];
                powerupSprites[0] = new Sprite(Trig.loadImage(1179676), false);
                powerupSprites[1] = new Sprite(Trig.loadImage(983085), false);
                powerupSprites[2] = new Sprite(Trig.loadImage(1048577), false);
                powerupSprites[3] = new Sprite(Trig.loadImage(1245203), false);
                powerupSprites[4] = new Sprite(Trig.loadImage(1245214), false);
                powerupSprites[5] = new Sprite(Trig.loadImage(1245221), false);
                powerupSprites[6] = new Sprite(Trig.loadImage(1048588), false);
                powerupSprites[7] = new Sprite(Trig.loadImage(1114139), false);
                iconSprites = new Sprite[3];
                iconSprites[0] = new Sprite(Trig.loadImage(1114117), true);
                iconSprites[1] = new Sprite(Trig.loadImage(1048584), true);
                iconSprites[2] = new Sprite(Trig.loadImage(1245210), true);
                gameOverSprite = new Sprite(Trig.loadImage(1376294), false);
                timeBar = new Sprite(Trig.loadImage(1441792), true);
                // Indexed by effect kind. Struck blocks and destroyed enemies spawn kind 0, blasts
                // spawn kind 1 and the scroll trail spawns kind 2.
                effectSprites = new Sprite[3];
                effectSprites[0] = new Sprite(Trig.loadImage(983057), false);
                effectSprites[1] = new Sprite(Trig.loadImage(1441800), false);
                effectSprites[2] = new Sprite(Trig.loadImage(983081), false);
                overlay = new Sprite(Trig.loadImage(1441794), false);
            } else if (step == 3 && cellSprites == null && (profile.challengeMode || !profile.liteMode)) {
                // Twenty-one sprites that tick animates while play runs; hud is animated only
                // while the laser is on.
                cellSprites = new Sprite[21];
                cellSprites[0] = new Sprite(Trig.loadImage(1114113), true);
                cellSprites[1] = new Sprite(Trig.loadImage(1179666), true);
                cellSprites[2] = new Sprite(Trig.loadImage(1179655), true);
                cellSprites[3] = new Sprite(Trig.loadImage(1114134), true);
                cellSprites[4] = new Sprite(Trig.loadImage(1114145), true);
                cellSprites[5] = new Sprite(Trig.loadImage(1376264), true);
                cellSprites[6] = new Sprite(Trig.loadImage(1310759), true);
                cellSprites[7] = new Sprite(Trig.loadImage(1376256), true);
                cellSprites[8] = new Sprite(Trig.loadImage(1310736), true);
                cellSprites[9] = new Sprite(Trig.loadImage(983077), true);
                cellSprites[10] = new Sprite(Trig.loadImage(1441799), true);
                cellSprites[11] = new Sprite(Trig.loadImage(1048578), true);
                cellSprites[12] = new Sprite(Trig.loadImage(1376257), true);
                cellSprites[13] = new Sprite(Trig.loadImage(1310760), true);
                cellSprites[14] = new Sprite(Trig.loadImage(1376267), true);
                cellSprites[15] = new Sprite(Trig.loadImage(1245198), true);
                cellSprites[16] = new Sprite(Trig.loadImage(1376276), true);
                cellSprites[17] = new Sprite(Trig.loadImage(1376266), true);
                cellSprites[18] = new Sprite(Trig.loadImage(1310757), true);
                cellSprites[19] = new Sprite(Trig.loadImage(1179682), true);
                cellSprites[20] = new Sprite(Trig.loadImage(1376259), true);
                hud = new Sprite(Trig.loadImage(1179686), true);
            } else if (step == 4 && slotActive == null) {
                // Five power-up slots and three effect slots. resetRound writes into them, so this
                // step must come before startLevel.
                slotActive = new boolean[5];
                slotKind = new int[5];
                slotPos = new Vec[5];
                slotVel = new Vec[5];
                slotHit = new boolean[5];
                effectFlags = new boolean[21];
                for (int i = 0; i < 5; i++) {
                    slotPos[i] = new Vec();
                    slotVel[i] = new Vec();
                }
                effectActive = new boolean[3];
                effectKind = new int[3];
                effectPos = new Vec[3];
                effectVel = new Vec[3];
                effectAge = new int[3];
                for (int i = 0; i < 3; i++) {
                    effectPos[i] = new Vec();
                    effectVel[i] = new Vec();
                }
            } else if (step == 6 && powerupLabels == null && (profile.challengeMode || !profile.liteMode)) {
                // Labels indexed by power-up kind, shown by applyPowerup. When lite mode skips
                // this step, no label is shown.
                powerupLabels = new String[21];
                powerupLabels[0] = Text.get(61);
                powerupLabels[1] = Text.get(62);
                powerupLabels[2] = Text.get(63);
                powerupLabels[3] = Text.get(64);
                powerupLabels[4] = Text.get(65);
                powerupLabels[5] = Text.get(68);
                powerupLabels[6] = Text.get(69);
                powerupLabels[7] = Text.get(67);
                powerupLabels[8] = Text.get(66);
                powerupLabels[9] = Text.get(70);
                powerupLabels[10] = Text.get(81);
                powerupLabels[11] = Text.get(71);
                powerupLabels[12] = Text.get(73);
                powerupLabels[13] = Text.get(74);
                powerupLabels[14] = Text.get(75);
                powerupLabels[15] = Text.get(72);
                powerupLabels[16] = Text.get(79);
                powerupLabels[17] = Text.get(80);
                powerupLabels[18] = Text.get(76);
                powerupLabels[19] = Text.get(78);
                powerupLabels[20] = Text.get(77);
            } else if (step == 7 && hintTexts == null) {
                // Hint texts plus the two templates: scoreTemplate is formatted with the lives
                // count, winTemplate with the challenge number.
                hintTexts = new String[5];
                hintTexts[0] = Text.get(327685);
                hintTexts[1] = Text.get(327681);
                hintTexts[2] = Text.get(327682);
                hintTexts[3] = Text.get(327683);
                hintTexts[4] = Text.get(327684);
                scoreTemplate = Text.get(54);
                winTemplate = Text.get(55);
            } else if (step == 8 && menuSprites == null) {
                // menuSprites[2] is copied as the icon of each collectible page in startLevel.
                menuSprites = new Sprite[8];
                menuSprites[0] = new Sprite(Trig.loadImage(1310723), true);
                menuSprites[1] = new Sprite(Trig.loadImage(1179680), true);
                menuSprites[2] = new Sprite(Trig.loadImage(1048597), true);
                menuSprites[3] = new Sprite(Trig.loadImage(1114131), true);
                menuSprites[4] = new Sprite(Trig.loadImage(1245207), true);
                menuSprites[5] = new Sprite(Trig.loadImage(1245194), true);
                menuSprites[6] = new Sprite(Trig.loadImage(1048585), true);
                menuSprites[7] = new Sprite(Trig.loadImage(1310727), true);
                endSprites = new Sprite[2];
                endSprites[0] = new Sprite(Trig.loadImage(1441796), true);
                endSprites[1] = new Sprite(Trig.loadImage(1441797), true);
            } else if (step == 9 && collectionMenu == null && (profile.challengeMode || !profile.liteMode)) {
                // Grid menu with one entry per collectible. Entry 0 is never named or given a
                // page; startLevel disables or fills the rest.
                collectionMenu = new Menu();
                collectionMenu.setGrid(3, Data.collectibles.length, 3);
                collectibleNames = new String[Data.collectibles.length];
                for (int i = 1; i < Data.collectibles.length; i++) {
                    collectibleNames[i] = Text.get(Data.collectibles[i]);
                }
                // Help texts are wrapped to the screen width less a 10 pixel margin.
                int textWidth = Text.getScreenWidth() - 10;
                helpFont = boldFont;
                helpTexts = new String[6][];
                helpTexts[0] = Menu.wrapText(Text.get(56), boldFont, textWidth);
                helpTexts[1] = Menu.wrapText(Text.get(60), boldFont, textWidth);
                helpTexts[2] = Menu.wrapText(Text.get(57), helpFont, textWidth);
                helpTexts[3] = Menu.wrapText(Text.get(58), helpFont, textWidth);
                helpTexts[4] = Menu.wrapText(Text.get(59), helpFont, textWidth);
                helpTexts[5] = Menu.wrapText(Text.get(196623), helpFont, textWidth);
            }
        }
        if (step >= 10) {
            if (profile.getSettings()[0] != 3) {
                BallManager manager = ballManager;
                // BallManager sprite stages are steps 11, 13 and 14; its Board stages start at
                // step 20.
                int managerStep = step - 10;
                if (managerStep == 1 && manager.blockSprites == null) {
                    manager.blockSprites = new Sprite[Data.blockImages.length][];
                    for (int i = 0; i < manager.blockSprites.length; i++) {
                        manager.blockSprites[i] = new Sprite[Data.blockImages[i].length];
                        for (int j = 0; j < manager.blockSprites[i].length; j++) {
                            manager.blockSprites[i][j] = new Sprite(Trig.loadSharedImage(Data.blockImages[i][j], true), true);
                        }
                    }
                } else if (managerStep == 3 && manager.itemSprites == null
                        && (manager.profile.challengeMode || !manager.profile.liteMode)) {
                    manager.itemSprites = new Sprite[7];
                    manager.itemSprites[0] = new Sprite(Trig.loadSharedImage(1114114, true), true);
                    manager.itemSprites[1] = new Sprite(Trig.loadSharedImage(1245187, true), true);
                    manager.itemSprites[2] = new Sprite(Trig.loadSharedImage(1114126, true), true);
                    manager.itemSprites[3] = new Sprite(Trig.loadSharedImage(983063, true), false);
                    manager.itemSprites[4] = new Sprite(Trig.loadSharedImage(1048587, true), true);
                    manager.itemSprites[5] = new Sprite(Trig.loadSharedImage(983074, true), true);
                    manager.itemSprites[6] = new Sprite(Trig.loadSharedImage(1507352, true), true);
                } else if (managerStep == 4 && manager.effectSprites == null) {
                    manager.effectSprites = new Sprite[3][4];
                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j < 4; j++) {
                            manager.effectSprites[i][j] = new Sprite(Trig.loadSharedImage(Data.effectImages[i][j], true), false);
                        }
                    }
                }
                if (managerStep >= 10) {
                    Board levelBoard = manager.board;
                    int boardStep = managerStep - 10;
                    // Board stages must run in order: a DataStore loader, an archive read through
                    // it, then the Level built from both with settings[2], then an Unpacker, after
                    // which the loader and archive are dropped. Running stage 3 before 2 would
                    // leave the Level without its sources.
                    if (boardStep == 0) {
                        levelBoard.loader = new DataStore();
                        return;
                    }
                    if (boardStep == 1) {
                        levelBoard.archive = new Archive(8978445, levelBoard.loader);
                        return;
                    }
                    if (boardStep == 2) {
                        levelBoard.level = new Level(levelBoard.profile.getSettings()[2], levelBoard.loader, levelBoard.archive);
                        return;
                    }
                    if (boardStep == 3) {
                        new Unpacker(8454147, levelBoard.loader);
                        levelBoard.loader = null;
                        levelBoard.archive = null;
                        return;
                    }
                    if (boardStep == 4) {
                        // Stage 4 chooses which level layers load. With no saved selection every
                        // layer is enabled; otherwise only the listed indexes are. layerCount
                        // counts enabled layers that are not object layers (type 4). For example,
                        // layers of types 2, 3, 4, 2 all enabled give 3, and in modes 4 or 7 the
                        // type 3 layer is dropped, leaving 2.
                        int gameMode = levelBoard.profile.getSettings()[0];
                        int[] selection = levelBoard.profile.getLayerSelection();
                        LevelLayer[] layers = levelBoard.level.layers;
                        levelBoard.layerEnabled = new boolean[layers.length];
                        if (selection == null) {
                            for (int i = 0; i < levelBoard.layerEnabled.length; i++) {
                                levelBoard.layerEnabled[i] = true;
                            }
                        } else {
                            for (int i = 0; i < selection.length; i++) {
                                levelBoard.layerEnabled[selection[i]] = true;
                            }
                        }
                        levelBoard.layerCount = 0;
                        for (int i = 0; i < levelBoard.layerEnabled.length; i++) {
                            if (levelBoard.layerEnabled[i] && layers[i].type != 4) {
                                levelBoard.layerCount++;
                            }
                        }
                        // Modes 4 and 7 drop type 3 layers even when they were selected. The count
                        // is decremented once per enabled layer that is dropped, so it stays equal
                        // to the number of enabled cell layers.
                        if (gameMode == 4 || gameMode == 7) {
                            for (int i = 0; i < levelBoard.layerEnabled.length; i++) {
                                if (layers[i].type == 3 && levelBoard.layerEnabled[i]) {
                                    levelBoard.layerEnabled[i] = false;
                                    levelBoard.layerCount--;
                                }
                            }
                        }
                        return;
                    }
                    if (boardStep == 5) {
                        // Stage 5 fills per-layer data in load order. layerIndex advances only for
                        // loaded cell layers, so it lines up with arrays of size layerCount.
                        levelBoard.layerInfo = new int[levelBoard.layerCount][2];
                        levelBoard.cellPositions = new int[levelBoard.layerCount][][];
                        levelBoard.states = new int[levelBoard.layerCount][];
                        levelBoard.keyBlockCount = 0;
                        levelBoard.blockCount = 0;
                        LevelLayer[] layers = levelBoard.level.layers;
                        int layerIndex = 0;
                        for (int i = 0; i < layers.length; i++) {
                            LevelLayer layer;
                            if (levelBoard.layerEnabled[i] && (layer = layers[i]).type != 4) {
                                if (layer.type == 2) {
                                    TileLayer data = (TileLayer) layer.data;
                                    levelBoard.layerInfo[layerIndex][0] = 2;
                                    levelBoard.layerInfo[layerIndex][1] = data.style;
                                    levelBoard.setupLayer(layerIndex, data.cells, data.columns, data.rows);
                                    levelBoard.registerCells(layerIndex, data.cells);
                                    // Board and cell size come from each tile layer in turn, so
                                    // the last loaded layer of type 0, 1 or 2 sets them. Type 3
                                    // layers never set them.
                                    levelBoard.cellWidth = data.tileWidth;
                                    levelBoard.cellHeight = data.tileHeight;
                                    levelBoard.width = data.columns * data.tileWidth;
                                    levelBoard.height = data.rows * data.tileHeight;
                                } else if (layer.type == 3) {
                                    OverlayLayer data = (OverlayLayer) layer.data;
                                    levelBoard.layerInfo[layerIndex][0] = 3;
                                    levelBoard.layerInfo[layerIndex][1] = data.style;
                                    levelBoard.setupLayer(layerIndex, data.cells, data.columns, data.rows);
                                    levelBoard.registerCells(layerIndex, data.cells);
                                } else if (layer.type == 1) {
                                    TallTileLayer data = (TallTileLayer) layer.data;
                                    levelBoard.layerInfo[layerIndex][0] = 1;
                                    levelBoard.layerInfo[layerIndex][1] = data.style;
                                    levelBoard.setupLayer(layerIndex, data.cells, data.columns, data.rows);
                                    levelBoard.registerCells(layerIndex, data.cells);
                                    levelBoard.cellWidth = data.tileWidth;
                                    // Type 1 cells are twice as tall as their tiles, and type 0
                                    // cells are twice as wide and tall; board size still uses the
                                    // plain tile size.
                                    levelBoard.cellHeight = data.tileHeight << 1;
                                    levelBoard.width = data.columns * data.tileWidth;
                                    levelBoard.height = data.rows * data.tileHeight;
                                } else if (layer.type == 0) {
                                    LargeTileLayer data = (LargeTileLayer) layer.data;
                                    levelBoard.layerInfo[layerIndex][0] = 0;
                                    levelBoard.layerInfo[layerIndex][1] = data.style;
                                    levelBoard.setupLayer(layerIndex, data.cells, data.columns, data.rows);
                                    levelBoard.registerCells(layerIndex, data.cells);
                                    levelBoard.cellWidth = data.tileWidth << 1;
                                    levelBoard.cellHeight = data.tileHeight << 1;
                                    levelBoard.width = data.columns * data.tileWidth;
                                    levelBoard.height = data.rows * data.tileHeight;
                                }
                                layerIndex++;
                            }
                        }
                        // Objects are counted by type in one pass and copied in a second, so each
                        // array is exactly sized. Objects of any other type are skipped in both
                        // passes.
                        int pickupCount = 0;
                        int turretCount = 0;
                        int moverCount = 0;
                        int triggerCount = 0;
                        int gateCount = 0;
                        LevelLayer[] objectLayers = levelBoard.level.layers;
                        for (int i = 0; i < objectLayers.length; i++) {
                            if (levelBoard.layerEnabled[i]) {
                                LevelLayer layer = objectLayers[i];
                                if (layer.type == 4) {
                                    LevelObject[] objects = ((ObjectLayer) layer.data).objects;
                                    for (int j = 0; j < objects.length; j++) {
                                        int type;
                                        if ((type = objects[j].type) == 0) {
                                            pickupCount++;
                                        } else if (type == 1) {
                                            turretCount++;
                                        } else if (type == 2) {
                                            moverCount++;
                                        } else if (type == 3) {
                                            triggerCount++;
                                        } else if (type == 4) {
                                            gateCount++;
                                        }
                                    }
                                }
                            }
                        }
                        levelBoard.pickups = new Pickup[pickupCount];
                        levelBoard.turrets = new Turret[turretCount];
                        levelBoard.movers = new Mover[moverCount];
                        levelBoard.triggers = new Trigger[triggerCount];
                        levelBoard.gates = new Gate[gateCount];
                        int pickupIndex = 0;
                        int turretIndex = 0;
                        int moverIndex = 0;
                        int triggerIndex = 0;
                        int gateIndex = 0;
                        for (int i = 0; i < objectLayers.length; i++) {
                            if (levelBoard.layerEnabled[i]) {
                                LevelLayer layer = objectLayers[i];
                                if (layer.type == 4) {
                                    LevelObject[] objects = ((ObjectLayer) layer.data).objects;
                                    for (int j = 0; j < objects.length; j++) {
                                        int type;
                                        if ((type = objects[j].type) == 0) {
                                            levelBoard.pickups[pickupIndex++] = (Pickup) objects[j].data;
                                        } else if (type == 1) {
                                            levelBoard.turrets[turretIndex++] = (Turret) objects[j].data;
                                        } else if (type == 2) {
                                            levelBoard.movers[moverIndex++] = (Mover) objects[j].data;
                                        } else if (type == 3) {
                                            levelBoard.triggers[triggerIndex++] = (Trigger) objects[j].data;
                                        } else if (type == 4) {
                                            levelBoard.gates[gateIndex++] = (Gate) objects[j].data;
                                        }
                                    }
                                }
                            }
                        }
                        // Only gates on a loaded layer become active; an inactive gate keeps its
                        // original layer number.
                        levelBoard.gateActive = new boolean[levelBoard.gates.length];
                        LevelLayer[] allLayers = levelBoard.level.layers;
                        for (int i = 0; i < levelBoard.gates.length; i++) {
                            // For example, with layers of types 2 (loaded), 4, 3 (not loaded) and
                            // 2 (loaded), a gate on layer 3 loses one for layer 1 and one for
                            // layer 2 and becomes 1, its index among the loaded cell layers.
                            byte gateLayer = levelBoard.gates[i].layer;
                            if (levelBoard.layerEnabled[gateLayer]) {
                                levelBoard.gateActive[i] = true;
                                // Re-map the gate's layer to its index among the loaded layers
                                for (int j = 0; j < levelBoard.gates[i].layer; j++) {
                                    LevelLayer layer = allLayers[j];
                                    if (!levelBoard.layerEnabled[j] || layer.type == 4) {
                                        gateLayer--;
                                    }
                                }
                                levelBoard.gates[i].layer = gateLayer;
                            }
                        }
                        return;
                    }
                    if (boardStep == 6) {
                        // Stage 6 copies the level's twenty-one settings into levelSettings.
                        levelBoard.levelSettings[0] = levelBoard.level.setting0;
                        levelBoard.levelSettings[1] = levelBoard.level.setting1;
                        levelBoard.levelSettings[2] = levelBoard.level.setting2;
                        levelBoard.levelSettings[3] = levelBoard.level.setting3;
                        levelBoard.levelSettings[4] = levelBoard.level.setting4;
                        levelBoard.levelSettings[5] = levelBoard.level.setting5;
                        levelBoard.levelSettings[6] = levelBoard.level.setting6;
                        levelBoard.levelSettings[7] = levelBoard.level.setting7;
                        levelBoard.levelSettings[8] = levelBoard.level.setting8;
                        levelBoard.levelSettings[9] = levelBoard.level.setting9;
                        levelBoard.levelSettings[10] = levelBoard.level.setting10;
                        levelBoard.levelSettings[11] = levelBoard.level.setting11;
                        levelBoard.levelSettings[12] = levelBoard.level.setting12;
                        levelBoard.levelSettings[13] = levelBoard.level.setting13;
                        levelBoard.levelSettings[14] = levelBoard.level.setting14;
                        levelBoard.levelSettings[15] = levelBoard.level.setting15;
                        levelBoard.levelSettings[16] = levelBoard.level.setting16;
                        levelBoard.levelSettings[17] = levelBoard.level.setting17;
                        levelBoard.levelSettings[18] = levelBoard.level.setting18;
                        levelBoard.levelSettings[19] = levelBoard.level.setting19;
                        levelBoard.levelSettings[20] = levelBoard.level.setting20;
                    }
                }
                // Block-board loading ends here, so for these settings the arena setup below never
                // runs.
                return;
            }
            // With settings[0] equal to 3, only step 10 does work: it sets up the arena's enemy
            // table and sprites.
            Arena field = arena;
            int arenaStep = step - 10;
            if (arenaStep == 0) {
                // Each enemy row holds kind, column, row, state and a drop timer in ms. A state
                // above 0 is in play, 0 means destroyed this frame and -1 means removed. Fifty
                // rows cap the formation size.
                field.enemies = new int[50][5];
                field.enemyCount = field.profile.getSettings()[2];
                // One sprite per enemy, plus one more that startLevel sets to animation 12.
                field.enemySprites = new Sprite[field.enemyCount + 1];
                int[] frames = {1441814, 1441814, 1441807, 983082, 1441812, 1441809, 1441805, 1245184, 1441811, 1441810,
                        1441813, 1179663, -1};
                for (int i = 0; i < field.enemyCount + 1; i++) {
                    field.enemySprites[i] = new Sprite(Trig.loadImageSet(frames), true);
                }
                // Cell size is measured on animation 7 of the first sprite, and its previous
                // animation is then put back.
                int animation = field.enemySprites[0].getAnimation();
                field.enemySprites[0].setAnimation(7, -2, true);
                field.cellWidth = field.enemySprites[0].getWidth() << 12;
                field.cellHeight = field.enemySprites[0].getHeight() << 12;
                field.enemySprites[0].setAnimation(animation, -2, true);
            }
        }
    }

    /**
     * Sets up a round for the given mode the first time it runs for a level; later calls, with
     * levelLoaded still true, only set the mode, clear keys and reset the engine clock. loadStep
     * must have run first, because this reads Board layers, BallManager and Arena data and the
     * sprites resetRound uses. Mode 0 builds block, gate and pickup bodies and trajectories, and
     * mode 1 builds the enemy formation. Then the round and score are reset, the time limits of
     * modes 4 and 7 are set, and the collection menu is prepared.
     */
    public final void startLevel(int mode) {
        this.mode = mode;
        if (!levelLoaded) {
            gameMode = profile.getSettings()[0];
            if (this.mode == 0) {
                BallManager manager = ballManager;
                int layerCount = manager.board.layerCount;
                // One block body per cell of each loaded layer, placed at its grid position times
                // that layer's tile size. Block timers start at 0.
                manager.blockBodies = new PhysicsBody[layerCount][];
                manager.blockTimers = new int[layerCount][];
                for (int layer = 0; layer < layerCount; layer++) {
                    int length = manager.board.states[layer].length;
                    manager.blockBodies[layer] = new PhysicsBody[length];
                    manager.blockTimers[layer] = new int[length];
                    int[][] positions = manager.board.cellPositions[layer];
                    int type = manager.board.getLayerType(layer);
                    int tileWidth = manager.board.getTileWidth(type);
                    int tileHeight = manager.board.getTileHeight(type);
                    for (int cell = 0; cell < length; cell++) {
                        manager.blockBodies[layer][cell] = new PhysicsBody(
                                new Vec(positions[cell][0] * tileWidth << 12, positions[cell][1] * tileHeight << 12),
                                new Vec(0, 0), new Vec(tileWidth << 12, tileHeight << 12));
                    }
                }
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 4; j++) {
                        manager.effectSprites[i][j].setFrame(0);
                    }
                }
                // targetBlocks is the number of blocks left at which tick shows the warning and at
                // which key blocks start giving way to the laser. For example, 80 blocks with a
                // clear percent of 75 give 60.
                manager.blocksLeft = manager.board.blockCount;
                manager.keysLeft = manager.board.keyBlockCount;
                manager.targetBlocks = manager.blocksLeft * manager.profile.getClearPercent() / 100;
                Pickup[] pickups = manager.board.pickups;
                Turret[] turrets = manager.board.turrets;
                Mover[] movers = manager.board.movers;
                Gate[] gates = manager.board.gates;
                // Turrets take the first trajectories with kind 0, and movers take the rest with
                // kind 1. Positions, ranges and speeds use layer 0's tile size and are turned into
                // fixed point.
                manager.trajectories = new Trajectory[turrets.length + movers.length];
                int index = 0;
                for (int i = 0; i < turrets.length; i++) {
                    byte[] position = turrets[i].position;
                    int x = position[0] * manager.board.getTileWidth(0) << 12;
                    int y = position[1] * manager.board.getTileHeight(0) << 12;
                    int range = turrets[i].width * manager.board.getTileWidth(0) << 12;
                    short speed = turrets[i].speed;
                    manager.trajectories[index] = new Trajectory(new Vec(x, y), range, speed << 12, 0);
                    index++;
                }
                for (int i = 0; i < movers.length; i++) {
                    byte[] position = movers[i].position;
                    int x = position[0] * manager.board.getTileWidth(0) << 12;
                    int y = position[1] * manager.board.getTileHeight(0) << 12;
                    int range = movers[i].width * manager.board.getTileWidth(0) << 12;
                    short speed = movers[i].speed;
                    manager.trajectories[index] = new Trajectory(new Vec(x, y), range, speed << 12, 1);
                    index++;
                }
                // Only active gates get bodies, sized from itemSprites[2]; inactive entries stay
                // null.
                manager.gateBodies = new PhysicsBody[gates.length];
                int tileWidth = manager.board.getTileWidth(0);
                int tileHeight = manager.board.getTileHeight(0);
                boolean[] gateActive = manager.board.gateActive;
                for (int i = 0; i < manager.gateBodies.length; i++) {
                    if (gateActive[i]) {
                        byte[] position = gates[i].position;
                        manager.gateBodies[i] = new PhysicsBody(
                                new Vec(position[0] * tileWidth << 12, position[1] * tileHeight << 12), new Vec(0, 0),
                                new Vec(manager.itemSprites[2].getWidth() << 12, manager.itemSprites[2].getHeight() << 12));
                    }
                }
                // All layers start visible, then each active gate's layer takes the gate's open
                // flag, so a layer behind a closed gate starts hidden.
                manager.layerVisible = new boolean[layerCount];
                for (int i = 0; i < manager.layerVisible.length; i++) {
                    manager.layerVisible[i] = true;
                }
                for (int i = 0; i < gates.length; i++) {
                    if (gateActive[i]) {
                        manager.layerVisible[gates[i].layer] = gates[i].open;
                    }
                }
                // -1 marks that no item animation is playing and no layer is fading.
                manager.itemAnimIndex = -1;
                manager.fadeLayer = -1;
                manager.pickupPositions = new Vec[pickups.length];
                manager.pickupActive = new boolean[pickups.length];
                manager.pickupTimers = new int[pickups.length];
                manager.pickupStates = new int[pickups.length];
                for (int i = 0; i < pickups.length; i++) {
                    byte[] position = pickups[i].position;
                    int x = position[0] * manager.board.getTileWidth(0) << 12;
                    int y = position[1] * manager.board.getTileHeight(0) << 12;
                    manager.pickupPositions[i] = new Vec(x, y);
                    manager.pickupActive[i] = false;
                    manager.pickupTimers[i] = 0;
                    manager.pickupStates[i] = 0;
                }
                manager.idleTime = 0;
                worldWidth = ballManager.board.width << 12;
                // The world extends eleven layer-0 tile heights below the board, and resetRound
                // places the paddle in that space near the bottom.
                worldHeight = ballManager.board.height + 11 * ballManager.board.getTileHeight(0) << 12;
            } else if (this.mode == 1) {
                Arena field = arena;
                // Enemy 0 is kind 0 at the centre with state 2. The arena is cleared when this
                // enemy is destroyed.
                field.cleared = false;
                field.enemyCount = field.profile.getSettings()[2];
                field.lastDestroyed = -1;
                field.enemies[0][0] = 0;
                field.enemies[0][3] = 2;
                for (int i = 0; i < field.enemyCount; i++) {
                    field.enemies[i][1] = 0;
                    field.enemies[i][2] = 0;
                }
                field.minColumn = 0;
                field.maxColumn = 0;
                field.minRow = 0;
                field.maxRow = 0;
                // others counts the enemies besides the centre one. When it is odd, enemy 1 (kind
                // 2) sits right below the centre so that the rest split evenly into a left half
                // and its mirror. For example, 12 enemies give others 11, enemy 1 below the
                // centre, and 5 enemies on each side.
                int others = field.enemyCount - 1;
                boolean odd = others % 2 != 0;
                int next = 1;
                if (odd) {
                    field.enemies[1][0] = 2;
                    field.enemies[1][3] = 4;
                    field.enemies[1][1] = 0;
                    field.enemies[1][2] = 1;
                    field.maxRow = 1;
                    next++;
                }
                int half = others / 2;
                // firstMirrored is the first enemy of the left half. The walk starts one column
                // left of centre, because enemies 0 and 1 both sit in column 0.
                int firstMirrored = next;
                int source = Profile.random(next);
                int column = field.enemies[source][1] - 1;
                int row = field.enemies[source][2];
                int strongCount = 0;
                int difficultyIndex = field.profile.getDifficultyIndex();
                // Of each half, strongLimit enemies may be kind 2 and weakLimit may be kind 1, in
                // the ratio of Data.enemyRatios for the difficulty. For example, ratios 2 and 3
                // with a half of 5 give 5 * 2 / 5 = 2 of kind 2 and 3 of kind 1.
                int strongLimit = half * Data.enemyRatios[difficultyIndex][0]
                        / (Data.enemyRatios[difficultyIndex][0] + Data.enemyRatios[difficultyIndex][1]);
                int weakLimit = half - strongLimit;
                int placed = 0;
                // Build one half of the formation next to already placed enemies; it is mirrored below
                placement: while (placed < half) {
                    // Kind 1 has a 70% chance unless one quota is full, in which case the other
                    // kind is forced.
                    int kind = Profile.random(100) < 70 ? 1 : 2;
                    if (strongCount == strongLimit) {
                        kind = 1;
                    } else if (placed - strongCount >= weakLimit) {
                        kind = 2;
                    }
                    if (kind == 2) {
                        strongCount++;
                    }
                    // The enemy goes at the position chosen by the previous search. The loop below
                    // then searches for the next free position next to a random enemy already
                    // placed.
                    field.enemies[next][0] = kind;
                    field.enemies[next][3] = 4;
                    field.enemies[next][1] = column;
                    field.enemies[next][2] = row;
                    next++;
                    while (true) {
                        int neighbour = Profile.random(next);
                        int baseColumn = field.enemies[neighbour][1];
                        int baseRow = field.enemies[neighbour][2];
                        // The step is one column left when random(100) is at most 60, and none
                        // otherwise. A vertical step of one row up or down, drawn two times in
                        // three, cancels the column step. Because every start is column 0 or left
                        // of it, the new columns stay negative.
                        int columnStep = Profile.random(100) > 60 ? 0 : 1;
                        int rowStep;
                        if ((rowStep = Profile.random(3) - 1) != 0) {
                            columnStep = 0;
                        }
                        int newColumn = baseColumn - columnStep;
                        int newRow = baseRow - rowStep;
                        // Column 0 is the mirror axis and is kept for enemies 0 and 1. A candidate
                        // there, on an occupied cell, or outside the rows once they already span
                        // three is rejected, and the search retries.
                        if (newColumn != 0) {
                            field.enemyCount = field.profile.getSettings()[2];
                            int i = 0;
                            while (true) {
                                boolean occupied;
                                if (i < field.enemyCount) {
                                    if (newColumn != field.enemies[i][1] || newRow != field.enemies[i][2]) {
                                        i++;
                                        continue;
                                    }
                                    occupied = true;
                                } else {
                                    occupied = false;
                                }
                                if (!occupied && (field.maxRow - field.minRow != 2
                                        || newRow <= field.maxRow && newRow >= field.minRow)) {
                                    column = newColumn;
                                    row = newRow;
                                    if (newRow < field.minRow) {
                                        field.minRow = row;
                                    }
                                    if (row > field.maxRow) {
                                        field.maxRow = row;
                                    }
                                    placed++;
                                    continue placement;
                                }
                                break;
                            }
                        }
                    }
                }
                // The left half is copied to the right with columns negated, from index next up to
                // enemyCount. That range holds exactly half enemies in both the odd and the even
                // case.
                int mirrorSource = firstMirrored;
                for (int i = next; i < field.enemyCount; i++) {
                    field.enemies[i][0] = field.enemies[mirrorSource][0];
                    field.enemies[i][3] = field.enemies[mirrorSource][3];
                    field.enemies[i][1] = -field.enemies[mirrorSource][1];
                    field.enemies[i][2] = field.enemies[mirrorSource][2];
                    mirrorSource++;
                }
                // Every enemy except the centre gets a drop timer of 7000 to 13999 ms; tick drops
                // a power-up when the timer passes 14000. The column and row spans are measured,
                // and each sprite shows the last frame of animation kind * 4 + state - 1.
                for (int i = 1; i < field.enemyCount; i++) {
                    field.enemies[i][4] = 7000 + Profile.random(7000);
                    int enemyColumn = field.enemies[i][1];
                    int enemyRow = field.enemies[i][2];
                    if (enemyColumn < field.minColumn) {
                        field.minColumn = enemyColumn;
                    } else if (enemyColumn > field.maxColumn) {
                        field.maxColumn = enemyColumn;
                    }
                    if (enemyRow < field.minRow) {
                        field.minRow = enemyRow;
                    } else if (enemyRow > field.maxRow) {
                        field.maxRow = enemyRow;
                    }
                    field.enemySprites[i].setAnimation((field.enemies[i][0] << 2) + field.enemies[i][3] - 1, -2, true);
                    field.enemySprites[i].setFrame(field.enemySprites[i].getFrameCount() - 1);
                }
                field.enemySprites[field.enemyCount].setAnimation(12, -2, true);
                // Width covers the column span plus one empty cell on each side, and is at least 4
                // cells; columns -3 to 3 give 9 cells. Height is at least the screen height or 5
                // cells.
                field.width = Math.max(4, field.maxColumn - field.minColumn + 1 + 2) * field.cellWidth;
                field.height = Math.max(Text.getScreenHeight() << 12, 5 * field.cellHeight);
                int centerX = field.width >> 1;
                // top places row minRow one and a half cells below the arena's top edge, and
                // centerX puts column 0 in the middle.
                int top = (-field.minRow + 1) * field.cellHeight + (field.cellHeight >> 1);
                int angle;
                // A random direction scaled by the cell size gives the drift that every enemy
                // starts with.
                int driftX = Trig.cos(angle = Profile.random(65280)) * (field.cellWidth >> 12);
                int driftY = Trig.sin(angle) * (field.cellHeight >> 12);
                Vec drift = new Vec(driftX, driftY);
                field.bodies = new PhysicsBody[field.enemyCount];
                for (int i = 0; i < field.enemyCount; i++) {
                    int width = field.enemySprites[i].getWidth() << 12;
                    int height = field.enemySprites[i].getHeight() << 12;
                    // Each body is centred on its cell, for example x = centerX + column *
                    // cellWidth - width / 2.
                    int x = centerX + field.enemies[i][1] * field.cellWidth - (width >> 1);
                    int y = top + field.enemies[i][2] * field.cellHeight - (height >> 1);
                    field.bodies[i] = new PhysicsBody(new Vec(x, y), drift, new Vec(width, height));
                }
                worldWidth = arena.width;
                worldHeight = arena.height;
            }
            resetRound();
            score = 0;
            levelLoaded = true;
            finished = false;
            menuPhase = false;
            gameEnded = false;
            menuDone = false;
            ending = false;
            warningTimer = 0;
            // Modes 4 and 7 are timed, with 60 s and 30 s. Mode 7 also sets a one-hour piercing timer,
            // which in effect keeps the ball piercing for the whole run.
            if (gameMode == 4) {
                timeLimit = 60000;
            } else if (gameMode == 7) {
                timeLimit = 30000;
                piercingTimer = 3600000;
            }
            int collectible;
            // When settings[4] names a collectible that has not yet been collected, the collection menu
            // is set up to show it. The count includes the one about to be won. For example, with
            // 2 already collected out of 9 it shows "(3/9)".
            if ((collectible = profile.getSettings()[4]) > 0 && !profile.collected[collectible]) {
                awardedCollectible = collectible;
                int count = 0;
                for (int i = 1; i < Data.collectibles.length; i++) {
                    if (profile.collected[i] || i == awardedCollectible) {
                        count++;
                    }
                }
                String title = new StringBuffer().append(Text.get(262150)).append(" (").append(count).append("/")
                        .append(Data.collectibles.length - 1).append(")").toString();
                // Uncollected entries other than the awarded one are disabled. Each other entry
                // gets a one-item page with the collectible's name and a copy of menuSprites[2] as
                // its icon, paused on animation 0 for ones already owned and left running for the
                // new one.
                for (int i = 1; i < Data.collectibles.length; i++) {
                    if (!profile.collected[i] && i != awardedCollectible) {
                        collectionMenu.disableItem(i);
                    } else {
                        Menu page;
                        (page = new Menu()).setGrid(1, 1, 3);
                        page.setStyle(6);
                        page.setFonts(boldFont, plainFont, null, null);
                        page.itemStates[0] = 1;
                        Sprite icon = menuSprites[2].copy();
                        if (i != awardedCollectible) {
                            icon.setAnimation(0, 1, true);
                            icon.pause();
                        }
                        page.setTitle(title, icon, 1);
                        page.setItem(0, 1, collectibleNames[i], null, 0);
                        if (collectionMenu.pageTypes[i] != -1) {
                            collectionMenu.disableItem(i);
                        }
                        collectionMenu.pageTypes[i] = 7;
                        collectionMenu.subMenus[i] = page;
                    }
                }
                // The menu opens on the new collectible and fills the screen between a 4 pixel top
                // gap and the soft-key bar.
                collectionMenu.select(awardedCollectible);
                int screenWidth = Text.getScreenWidth();
                int screenHeight = Text.getScreenHeight();
                collectionMenu.setBounds(0, 4, screenWidth, screenHeight - Text.getBarHeight() - 4);
            } else {
                awardedCollectible = 0;
            }
            // Hints are offered once 1000 ms of play have passed.
            introTimer = 1000;
        }
        // These two lines run on every call, including a resume of a loaded level, so no key state
        // from before the call carries into play.
        clearKeys();
        Engine.instance.resetClock();
    }

    /**
     * Sets paddleSize and resizes the paddle body to the current frame of levelSprites[0][size],
     * in fixed point.
     */
    private void setPaddleSize(int size) {
        paddleSize = size;
        int width = levelSprites[0][paddleSize].getFrame().frameWidth;
        int height = levelSprites[0][paddleSize].getFrame().frameHeight;
        paddle.size.set(width << 12, height << 12);
    }

    /**
     * Puts everything back for a new attempt at the level: paddle size 2 near the bottom, the ball
     * resting on it in intro mode, every extra ball, slot and effect off, power-ups cleared and
     * the camera placed. startLevel calls it, and so does tick after each lost life that is not
     * the last. It needs the loadStep arrays and sprites, and the worldWidth and worldHeight that
     * startLevel sets just before.
     */
    private void resetRound() {
        paddleSize = 2;
        int width = levelSprites[0][paddleSize].getFrame().frameWidth;
        int height = levelSprites[0][paddleSize].getFrame().frameHeight;
        int x = worldWidth >> 1;
        // The paddle centre sits 20 - height / 2 pixels above the world bottom; with a paddle 8
        // pixels tall, that is 16 pixels up.
        int y = worldHeight - (20 - (height >> 1) << 12);
        paddle.shape = 3;
        paddle.position.set(x, y);
        paddle.origin.set(x, y);
        paddle.velocity.set(0, 0);
        paddle.size.set(width << 12, height << 12);
        paddle.radius = 53 << 12;
        paddle.reset();
        // Both trajectories are set up here: the gravity one from the paddle position over five
        // tile heights, and the homing one from targetPos over thirty. tick only calls steer on
        // them.
        gravityTrajectory.init(paddle.position, board.getTileHeight(0) * 5 << 12, 5000 << 12, 1);
        targetPos.set(0, 0);
        homingTrajectory.init(targetPos, board.getTileHeight(0) * 30 << 12, 5000 << 12, 0);
        // Ball radius is half the height of scoreSprites[0]. The ball starts touching the top edge
        // of the paddle.
        int ballRadius = scoreSprites[0].getHeight() >> 1 << 12;
        playerBody.launch(paddle.position.x, paddle.position.y - paddle.size.y / 2 - ballRadius, 0, 0, ballRadius);
        playerBody.avoidStall = true;
        introMode = true;
        catcherIndex = -1;
        // -1 means a ball is not held by any catcher.
        for (int i = 0; i < ballCatchers.length; i++) {
            ballCatchers[i] = -1;
        }
        ballHeld = false;
        for (int i = 0; i < 10; i++) {
            ballActive[i] = false;
        }
        for (int i = 0; i < 3; i++) {
            effectActive[i] = false;
            effectKind[i] = 0;
            effectAge[i] = 0;
        }
        effectIndex = 0;
        idleTimer = 0;
        // The camera maps the ball's share of the world onto the scrollable range. With a 480
        // pixel world, a 240 pixel screen and the ball at x 240, cameraX becomes 240 * 240 / 480 =
        // 120 pixels.
        int scrollWidth = worldWidth - (Text.getScreenWidth() << 12);
        int scrollHeight = worldHeight - (Text.getScreenHeight() << 12);
        cameraX = FixedMath.div(FixedMath.mul(scrollWidth, playerBody.position.x), worldWidth);
        cameraY = FixedMath.div(FixedMath.mul(scrollHeight, playerBody.position.y), worldHeight);
        for (int i = 0; i < 21; i++) {
            effectFlags[i] = false;
        }
        for (int i = 0; i < 5; i++) {
            slotHit[i] = false;
            slotActive[i] = false;
        }
        // clearPowerups undoes any freeze or boost on the board before the timers are zeroed.
        clearPowerups();
        startTimer = 600;
        statusText = Text.format(scoreTemplate, new String[]{Integer.toString(profile.getLives())});
        // In challenge mode the challenge number shows first, and messageShown makes tick swap in
        // statusText once it expires. After a lost life tick calls this while ending is still set,
        // so only statusText shows.
        if (profile.challengeMode && !ending) {
            showMessage(Text.format(winTemplate, new String[]{Integer.toString(profile.challengeIndex + 1)}));
            messageShown = true;
        } else {
            showMessage(statusText);
            messageShown = false;
        }
        // frameTick is zeroed so no physics time carries into the new round.
        frameTick = 0;
        cameraTarget.set(0, 0);
        cameraVel.set(0, 0);
    }

    /**
     * Stops every timed power-up. Freeze and boost are undone first through restoreStates and
     * undoBoost, because zeroing their timers alone would leave the board in its changed states.
     */
    private void clearPowerups() {
        slowMotionTimer = 0;
        laserTimer = 0;
        laserTick = 0;
        if (freezeSaveTimer > 0) {
            restoreStates();
        }
        freezeSaveTimer = 0;
        if (boostSaveTimer > 0) {
            undoBoost();
        }
        boostSaveTimer = 0;
        piercingTimer = 0;
        fastTimer = 0;
        slowPaddleTimer = 0;
        magnetTimer = 0;
        paddleLockTimer = 0;
        ballLost = false;
        scrollDir = 0;
        gravityTimer = 0;
        homingTimer = 0;
        ghostTimer = 0;
        bonusTimer = 0;
        hitFlashTimer = 0;
        selectedIcon = -1;
    }

    /**
     * Ends the freeze. Each cell saved as 0, 1, 2 or 4, the states freeze turned into 3, gets its
     * saved state back unless it was destroyed (-1) in the meantime. Every other cell keeps its
     * current state. savedStates must hold the copy taken when the freeze began.
     */
    private void restoreStates() {
        freezeSaveTimer = 0;
        int layerCount = board.layerCount;
        for (int layer = 0; layer < layerCount; layer++) {
            int[] states = board.states[layer];
            for (int cell = 0; cell < states.length; cell++) {
                if ((savedStates[layer][cell] == 4 || savedStates[layer][cell] == 2 || savedStates[layer][cell] == 1
                        || savedStates[layer][cell] == 0) && states[cell] != -1) {
                    states[cell] = savedStates[layer][cell];
                }
            }
        }
    }

    /**
     * Ends the boost. Each cell saved as 0, 1, 2, 3 or 5, the states boost turned into 4, gets its
     * saved state back unless it was destroyed in the meantime.
     */
    private void undoBoost() {
        boostSaveTimer = 0;
        int layerCount = board.layerCount;
        for (int layer = 0; layer < layerCount; layer++) {
            int[] states = board.states[layer];
            for (int cell = 0; cell < states.length; cell++) {
                if ((savedStates[layer][cell] == 3 || savedStates[layer][cell] == 2 || savedStates[layer][cell] == 1
                        || savedStates[layer][cell] == 0 || savedStates[layer][cell] == 5) && states[cell] != -1) {
                    states[cell] = savedStates[layer][cell];
                }
            }
        }
    }

    /**
     * Lets a catcher found by the ball manager hold balls, and on the fire key (0x10) throws every
     * held ball back out. Throw speed is 220 while fast is active and 139 otherwise. The blast
     * of power-up 0 is also fired here.
     */
    private void updateCatch(int elapsed) {
        // In mode 0 every body in play is moved by BallManager and tested against gates, and a
        // free ball is checked for a catcher. Once caught, a ball keeps its catcher until fire is
        // pressed.
        if (mode == 0) {
            ballManager.moveBody(playerBody, elapsed);
            ballManager.collideGates(playerBody);
            for (int i = 0; i < 10; i++) {
                if (ballActive[i]) {
                    ballManager.moveBody(ballBodies[i], elapsed);
                    ballManager.collideGates(ballBodies[i]);
                    if (ballCatchers[i] == -1) {
                        ballCatchers[i] = ballManager.findCatcher(ballBodies[i]);
                        if (ballCatchers[i] != -1) {
                            ballHeld = true;
                        }
                    }
                }
            }
            if (catcherIndex == -1) {
                catcherIndex = ballManager.findCatcher(playerBody);
                if (catcherIndex != -1) {
                    ballHeld = true;
                }
            }
        }
        // While anything is held, BallManager's idle clock stays at 0, so the idle laser drop in
        // tick cannot fire.
        if (ballHeld) {
            ballManager.idleTime = 0;
            if ((pressFlags & 0x10) != 0) {
                if (mode == 0) {
                    if (catcherIndex > -1) {
                        ballManager.releaseBody(playerBody, catcherIndex);
                        // The release direction is kept, and only the speed is set.
                        playerBody.velocity.normalize();
                        if (fastTimer > 0) {
                            playerBody.velocity.scale(220 << 12);
                        } else {
                            playerBody.velocity.scale(139 << 12);
                        }
                    }
                    for (int i = 0; i < 10; i++) {
                        if (ballActive[i] && ballCatchers[i] > -1) {
                            ballManager.releaseBody(ballBodies[i], ballCatchers[i]);
                            ballBodies[i].velocity.normalize();
                            if (fastTimer > 0) {
                                ballBodies[i].velocity.scale(220 << 12);
                            } else {
                                ballBodies[i].velocity.scale(139 << 12);
                            }
                        }
                    }
                }
                catcherIndex = -1;
                ballHeld = false;
                for (int i = 0; i < 10; i++) {
                    ballCatchers[i] = -1;
                }
            }
        }
        // Effect flag 0 is set by applying power-up 0, which has no other case. The blast never
        // fires before launch.
        if (effectFlags[0] && !introMode && (pressFlags & 0x10) != 0) {
            spawnEffect(1, playerBody.position.x, playerBody.position.y, 0, 0);
            // The blast's radius is six tile widths, centred on the ball. It is one
            // shot: effect flag 0 is cleared after use.
            blastBody.launch(playerBody.position.x, playerBody.position.y, 0, 0, board.getTileWidth(0) * 6 << 12);
            if (mode == 0) {
                // Blocks are tested with hitBlocks mode 1 for the blast; in the arena, enemies are
                // tested instead.
                ballManager.hitBlocks(blastBody, 1);
            } else if (mode == 1) {
                arena.collide(blastBody);
            }
            effectFlags[0] = false;
        }
    }

    /**
     * Advances the level by one frame and tells the caller what comes next. It returns 0 to keep
     * going, 1 when lastKey is 9 or the collection menu returns something other than leave, 2 when
     * the level is left, and 3 when a completed run ends with endReason 3 outside challenge mode.
     * Game time, step, is a quarter of real time, delta, during slow motion. Physics, power-up
     * timers and enemies use step, while the paddle, animations, the time limit and end timers use
     * delta.
     */
    public final int tick(int frame) {
        int elapsed = Engine.instance.getFrameTime();
        frameDone = false;
        if (lastKey == 9) {
            return 1;
        }
        // Short frames are gathered and long ones are cut. For example, two frames of 10 ms run
        // once with delta 20, and a 400 ms stall runs with delta 250.
        frameAccum += elapsed;
        if (frameAccum < 16) {
            frameDone = true;
            return 0;
        }
        int delta;
        if ((delta = frameAccum) > 250) {
            delta = 250;
        }
        frameAccum = 0;
        // The gathered time is spent even while paused, so leaving a pause does not replay it as
        // one long frame.
        if (paused && pauseState >= 0) {
            frameDone = true;
            return 0;
        }
        boolean hintShown = false;
        // Before launch, BallManager's idle clock is held at 0.
        if (introMode) {
            ballManager.idleTime = 0;
        }
        // When the intro delay runs out, the level's hints are offered: one for the mode, then
        // extra ones when the board has pickups, gates, or turrets and movers. hintShown keeps the
        // result of the last call made.
        if (introTimer > 0) {
            introTimer -= delta;
            if (introTimer <= 0) {
                if (mode == 0) {
                    if (profile.challengeMode) {
                        hintShown = input.showHint(12);
                    } else if (gameMode == 7) {
                        hintShown = input.showHint(6);
                    } else {
                        hintShown = input.showHint(0);
                    }
                    if (board.pickups.length > 0) {
                        if (profile.challengeMode) {
                            hintShown = input.showHint(13);
                        } else {
                            hintShown = input.showHint(1);
                        }
                    }
                    if (board.gates.length > 0) {
                        if (profile.challengeMode) {
                            hintShown = input.showHint(15);
                        } else {
                            hintShown = input.showHint(3);
                        }
                    }
                    if (board.turrets.length > 0 || board.movers.length > 0) {
                        if (profile.challengeMode) {
                            hintShown = input.showHint(14);
                        } else {
                            hintShown = input.showHint(2);
                        }
                    }
                }
                if (mode == 1) {
                    if (profile.challengeMode) {
                        hintShown = input.showHint(16);
                    } else {
                        hintShown = input.showHint(5);
                    }
                }
            }
        }
        // Outside challenge mode and modes 3, 4 and 7, hint 4 and a 2000 ms warning fire on the
        // frame when blocks left first reach the target. With a target of 60, going from 61 to 59
        // fires once, and later frames at 59 do not fire.
        if (!profile.challengeMode && gameMode != 3 && gameMode != 7 && gameMode != 4) {
            if (previousRemaining > ballManager.targetBlocks && ballManager.blocksLeft <= ballManager.targetBlocks) {
                hintShown = input.showHint(4);
                warningTimer = 2000;
            }
            previousRemaining = ballManager.blocksLeft;
            warningTimer -= delta;
        }
        // When a hint was shown, the paddle stops and keys are dropped, so nothing pressed before
        // the hint acts after it.
        if (hintShown) {
            paddle.velocity.x = 0;
            clearKeys();
        }
        int step = delta;
        if (!finished) {
            if (mode == 0) {
                BallManager manager = ballManager;
                int gameMode = manager.profile.getSettings()[0];
                boolean cleared;
                // Normal levels are cleared when no key blocks remain. Challenge levels and modes
                // 4 and 7 need every block gone and no active gate left.
                if (!manager.profile.challengeMode && gameMode != 4 && gameMode != 7) {
                    cleared = manager.keysLeft == 0;
                } else {
                    boolean gateOpen = false;
                    boolean[] gateActive = manager.board.gateActive;
                    for (int i = 0; i < gateActive.length; i++) {
                        if (gateActive[i]) {
                            gateOpen = true;
                        }
                    }
                    cleared = manager.blocksLeft == 0 && !gateOpen;
                }
                finished = cleared;
            } else if (mode == 1) {
                finished = arena.cleared;
            }
            // Slow motion makes the game run at quarter speed through step, while the timer itself
            // counts down in real time.
            if (slowMotionTimer > 0) {
                step /= 4;
                slowMotionTimer -= delta;
            }
            hitFlashTimer -= step;
            // Left or right sets a base speed of 280, 100 with a slow paddle, or 1500 while
            // power-up 14 scrolls; times 176 / 240, these become 205, 73 and 1100. Turning first
            // zeroes the opposite velocity. Each frame adds maxSpeed * delta / 10, so at delta 16
            // with 205 the step is 328 and the cap is reached at once.
            if ((keyFlags & 1) != 0 && paddleLockTimer <= 0 || scrollDir == -1) {
                int speed = scrollDir == -1 ? 1500 : slowPaddleTimer > 0 ? 100 : 280;
                int maxSpeed = speed * 176 / 240;
                if (paddle.velocity.x > 0) {
                    paddle.velocity.x = 0;
                }
                paddle.velocity.x -= FixedMath.div(maxSpeed * delta << 12, 10 << 12);
                if (paddle.velocity.x < -(maxSpeed << 12)) {
                    paddle.velocity.x = -(maxSpeed << 12);
                }
            } else if ((keyFlags & 2) != 0 && paddleLockTimer <= 0 || scrollDir == 1) {
                int speed = scrollDir == 1 ? 1500 : slowPaddleTimer > 0 ? 100 : 280;
                int maxSpeed = speed * 176 / 240;
                if (paddle.velocity.x < 0) {
                    paddle.velocity.x = 0;
                }
                paddle.velocity.x += FixedMath.div(maxSpeed * delta << 12, 10 << 12);
                if (paddle.velocity.x > maxSpeed << 12) {
                    paddle.velocity.x = maxSpeed << 12;
                }
            } else {
                if (paddle.velocity.x < 0) {
                    // With a slow paddle, braking is a flat 100 each frame. Otherwise it scales with
                    // delta, and it stops at zero rather than overshooting.
                    int braking = slowPaddleTimer > 0 ? 100 : delta * 280;
                    paddle.velocity.x += FixedMath.div(braking << 12, 10 << 12);
                    if (paddle.velocity.x > 0) {
                        paddle.velocity.x = 0;
                    }
                }
                if (paddle.velocity.x > 0) {
                    int braking = slowPaddleTimer > 0 ? 100 : delta * 280;
                    paddle.velocity.x -= FixedMath.div(braking << 12, 10 << 12);
                    if (paddle.velocity.x < 0) {
                        paddle.velocity.x = 0;
                    }
                }
            }
            // A paddle-size icon plays once, then is rewound and cleared.
            if (selectedIcon > -1) {
                powerupSprites[selectedIcon].update(delta);
                if (powerupSprites[selectedIcon].isFinished()) {
                    powerupSprites[selectedIcon].setTime(0);
                    selectedIcon = -1;
                }
            }
            // While scrolling, a trail effect spawns whenever more than 5 ms have gathered, which
            // in practice is once per frame.
            if (scrollDir == -1 || scrollDir == 1) {
                trailTimer += delta;
                if (trailTimer > 5) {
                    trailTimer = 0;
                    spawnEffect(2, paddle.position.x, paddle.position.y, 0, 0);
                }
            }
            // Fire ends intro mode and launches the main ball. aimTimer moves the angle away from
            // 49152 by up to 7680 either way; aimTimer 150 gives 49152 + 3840 = 52992. The factor
            // 190 * 176 / 240 comes to about 139.3.
            if ((pressFlags & 0x10) != 0 && introMode) {
                introMode = false;
                int angle = 49152 + 7680 * aimTimer / 300;
                playerBody.velocity.x = Trig.cos(angle) * 190 * 176 / 240;
                playerBody.velocity.y = Trig.sin(angle) * 190 * 176 / 240;
            }
            // Both laser counters run on step, so slow motion also slows the laser.
            if (laserTimer > 0) {
                laserTimer -= step;
                if (hud != null) {
                    hud.update(step);
                }
                laserTick += step;
                // While the laser runs, the target block is picked during the second half of each 160
                // ms cycle. It is struck every 500 ms.
                if (mode == 0 && laserTick % 160 > 80) {
                    // Pick the lowest block above the paddle
                    BallManager manager = ballManager;
                    int left = paddle.position.x - (paddle.size.x >> 1);
                    int right = paddle.position.x + (paddle.size.x >> 1);
                    manager.hasTarget = false;
                    manager.targetLayer = 0;
                    manager.targetCell = 0;
                    int layerCount = manager.board.layerCount;
                    for (int layer = 0; layer < layerCount; layer++) {
                        if (manager.layerVisible[layer]) {
                            int[] states = manager.board.states[layer];
                            for (int cell = 0; cell < states.length; cell++) {
                                // States -1 and 4 are never targeted, and neither are blocks on
                                // hidden layers. A block's x must lie strictly between the
                                // paddle's edges.
                                if (states[cell] != -1 && states[cell] != 4
                                        && manager.blockBodies[layer][cell].position.x > left
                                        && manager.blockBodies[layer][cell].position.x < right) {
                                    if (!manager.hasTarget) {
                                        manager.targetLayer = layer;
                                        manager.targetCell = cell;
                                        manager.hasTarget = true;
                                    } else if (manager.blockBodies[manager.targetLayer][manager.targetCell].position.y
                                            < manager.blockBodies[layer][cell].position.y) {
                                        manager.targetLayer = layer;
                                        manager.targetCell = cell;
                                    }
                                }
                            }
                        }
                    }
                }
                // A strike lowers a block by one step: 0 to 1, 1 to 2, 2 to 3 and 3 to -1, each
                // worth 100. The checks run from 3 down to 0, so a block changed by one check is
                // never matched by a later one in the same strike.
                if (laserTick > 500) {
                    laserTick = 0;
                    if (mode == 0) {
                        BallManager manager = ballManager;
                        if (manager.hasTarget) {
                            int[] states = manager.board.states[manager.targetLayer];
                            int type = manager.board.getLayerType(manager.targetLayer);
                            int layer = manager.targetLayer;
                            int cell = manager.targetCell;
                            if (states[cell] != 4 && states[cell] != 5) {
                                manager.game.spawnEffect(0, manager.blockBodies[layer][cell].position.x,
                                        manager.blockBodies[layer][cell].position.y, 0, 0);
                            }
                            if (states[cell] == 3) {
                                states[cell] = -1;
                                manager.game.addScore(100);
                                manager.spawnDebris(manager.blockBodies[layer][cell].position);
                                // A block that was 4 before a freeze adds one back here, so the
                                // decrement below leaves blocksLeft unchanged and such blocks do
                                // not count toward it.
                                if (manager.game.freezeSaveTimer != 0 && manager.game.savedStates[layer][cell] == 4) {
                                    manager.blocksLeft++;
                                }
                            }
                            if (states[cell] == 2) {
                                states[cell] = 3;
                                manager.game.addScore(100);
                                manager.spawnDebris(manager.blockBodies[layer][cell].position);
                            }
                            if (states[cell] == 1) {
                                states[cell] = 2;
                                manager.game.addScore(100);
                                manager.spawnDebris(manager.blockBodies[layer][cell].position);
                            }
                            if (states[cell] == 0) {
                                states[cell] = 1;
                                manager.game.addScore(100);
                                manager.spawnDebris(manager.blockBodies[layer][cell].position);
                            }
                            // A destroyed block lowers blocksLeft and starts its break timer at
                            // the duration of its layer type's break effect.
                            if (states[cell] == -1) {
                                manager.blocksLeft--;
                                manager.blockTimers[layer][cell] = manager.effectSprites[type][3].getDuration();
                            }
                            // State 6 blocks give way only once blocksLeft is at or below
                            // targetBlocks, and destroying the last one calls openExit.
                            if (states[cell] == 6 && manager.blocksLeft <= manager.targetBlocks) {
                                manager.game.addScore(100);
                                states[cell] = -1;
                                manager.keysLeft--;
                                if (manager.keysLeft == 0) {
                                    manager.openExit();
                                }
                            }
                            // A state 5 block explodes: its blast radius is 1.5 block widths,
                            // tested with hitBlocks mode 1, and it scores 20.
                            if (states[cell] == 5) {
                                manager.game.spawnEffect(1, manager.blockBodies[layer][cell].position.x,
                                        manager.blockBodies[layer][cell].position.y, 0, 0);
                                states[cell] = -1;
                                manager.blocksLeft--;
                                manager.blastBody.launch(manager.blockBodies[layer][cell].position.x,
                                        manager.blockBodies[layer][cell].position.y, 0, 0,
                                        FixedMath.mul(manager.blockBodies[layer][cell].size.x, FixedMath.fraction(3, 2)));
                                manager.hitBlocks(manager.blastBody, 1);
                                manager.game.addScore(20);
                            }
                        }
                    } else if (mode == 1) {
                        // In the arena, the laser hits the in-play enemy that overlaps the
                        // paddle's span and has the greatest y. On a tie in y, a later enemy
                        // replaces the pick when the current one starts inside the paddle's left
                        // half, or starts left of the paddle and reaches past its middle.
                        Arena field = arena;
                        int left = paddle.position.x - (paddle.size.x >> 1);
                        int right = paddle.position.x + (paddle.size.x >> 1);
                        int target = -1;
                        for (int i = 0; i < field.enemyCount; i++) {
                            if (field.enemies[i][3] > 0 && field.bodies[i].position.x <= right
                                    && field.bodies[i].position.x + field.bodies[i].size.x >= left && (target == -1
                                    || field.bodies[i].position.y > field.bodies[target].position.y
                                    || field.bodies[i].position.y == field.bodies[target].position.y
                                    && (field.bodies[target].position.x > left
                                    && field.bodies[target].position.x < left + (right - left >> 1)
                                    || field.bodies[target].position.x < left && field.bodies[target].position.x
                                    + field.bodies[target].size.x > left + (right - left >> 1)))) {
                                target = i;
                            }
                        }
                        if (target != -1) {
                            field.hitEnemy(target, null);
                        }
                    }
                }
            }
            // After more than ten seconds without a catch or a launch, a laser power-up (kind 1)
            // drops at the paddle's x from the camera top at 91 pixels per second. Mode 7 gets no
            // such drop.
            if (!finished) {
                BallManager manager = ballManager;
                boolean idle;
                if (manager.idleTime > 10000) {
                    manager.idleTime = 0;
                    idle = true;
                } else {
                    idle = false;
                }
                if (idle && gameMode != 7) {
                    spawnPowerup(1, paddle.position.x, cameraY, 0, 91 << 12);
                    System.out.println("LASER!");
                }
            }
            // Power-up timers run on step, so slow motion stretches them.
            if (piercingTimer > 0) {
                piercingTimer -= step;
            }
            // When fast ends, every ball in play is set back to speed 139.
            if (fastTimer > 0) {
                fastTimer -= step;
                if (fastTimer <= 0) {
                    playerBody.velocity.normalize();
                    playerBody.velocity.scale(139 << 12);
                    for (int i = 0; i < ballActive.length; i++) {
                        if (ballActive[i]) {
                            ballBodies[i].velocity.normalize();
                            ballBodies[i].velocity.scale(139 << 12);
                        }
                    }
                }
            }
            if (slowPaddleTimer > 0) {
                slowPaddleTimer -= step;
            }
            if (magnetTimer > 0) {
                magnetTimer -= step;
            }
            if (paddleLockTimer > 0) {
                paddleLockTimer -= step;
            }
            // Freeze and boost undo their board changes on the frame they run out.
            if (freezeSaveTimer > 0) {
                freezeSaveTimer -= step;
                if (freezeSaveTimer <= 0) {
                    restoreStates();
                }
            }
            if (boostSaveTimer > 0) {
                boostSaveTimer -= step;
                if (boostSaveTimer <= 0) {
                    undoBoost();
                }
            }
            if (gravityTimer > 0) {
                gravityTimer -= step;
            }
            if (homingTimer > 0) {
                homingTimer -= step;
                if (needTarget) {
                    // Aim at the nearest breakable block
                    needTarget = false;
                    // Distances are squared pixel distances from the ball to each block's top-left
                    // corner, for states 0 to 3. The start value is the distance to the point
                    // (-1000, -1000), so only nearer blocks count. If no block is found, homing
                    // stops at once.
                    targetPos.set(0, 0);
                    int ballX = playerBody.position.x >> 12;
                    int ballY = playerBody.position.y >> 12;
                    int nearest = (ballX + 1000) * (ballX + 1000) + (ballY + 1000) * (ballY + 1000);
                    int layerCount = board.layerCount;
                    boolean found = false;
                    for (int layer = 0; layer < layerCount; layer++) {
                        int[] states = board.states[layer];
                        int[][] positions = board.cellPositions[layer];
                        int type = board.getLayerType(layer);
                        int tileWidth = board.getTileWidth(type);
                        int tileHeight = board.getTileHeight(type);
                        for (int cell = 0; cell < states.length; cell++) {
                            if (states[cell] == 3 || states[cell] == 2 || states[cell] == 1 || states[cell] == 0) {
                                int blockX = positions[cell][0] * tileWidth;
                                int blockY = positions[cell][1] * tileHeight;
                                int distanceSquared;
                                if ((distanceSquared = (ballX - blockX) * (ballX - blockX)
                                        + (ballY - blockY) * (ballY - blockY)) < nearest) {
                                    targetPos.set(blockX << 12, blockY << 12);
                                    nearest = distanceSquared;
                                    found = true;
                                }
                            }
                        }
                    }
                    if (!found) {
                        homingTimer = 0;
                    }
                }
                // When homing ends, the main ball goes back to speed 139.
                if (homingTimer <= 0) {
                    playerBody.velocity.normalize();
                    playerBody.velocity.scale(139 << 12);
                }
            }
            if (ghostTimer > 0) {
                ghostTimer -= step;
            }
            if (bonusTimer > 0) {
                bonusTimer -= step;
            }
            // For example, frameTick 30 gives two 13 ms passes and keeps 4. A frameTick of 26
            // gives one pass and keeps 13, because the loop needs more than 13.
            frameTick += step;
            // No physics passes run while the game-over animation plays.
            if (!ending) {
                boolean blockHit = false;
                // Fixed 13 ms physics steps
                while (frameTick > 13) {
                    if (mode == 0) {
                        boolean hit = false;
                        // In ghost mode hitDeadly is cleared at the start of each pass, so only a
                        // deadly hit in that pass counts.
                        if (ghostTimer > 0) {
                            ballManager.hitDeadly = false;
                        }
                        PhysicsBody ball = playerBody;
                        int index = 0;
                        boolean active = true;
                        // The first pass tests the main ball. Each later pass tests
                        // ballBodies[index - 1], because ball and active are loaded at the end of
                        // the previous pass, so the last pass tests the tenth extra ball.
                        do {
                            if (active) {
                                if (piercingTimer > 0) {
                                    hit |= ballManager.hitBlocks(ball, 2);
                                } else {
                                    hit |= ballManager.hitBlocks(ball, 0);
                                }
                                if (ghostTimer > 0 && ballManager.hitDeadly) {
                                    ballLost = true;
                                }
                            }
                            if (index < ballActive.length) {
                                ball = ballBodies[index];
                                active = ballActive[index];
                            }
                            index++;
                        } while (index <= ballActive.length);
                        // blockHit remembers a hit in any pass of this frame; with homing on, it
                        // asks for a new target.
                        if (hit) {
                            blockHit = true;
                        }
                    }
                    // The main ball moves 13 ms and bounces off the paddle. No flash is set before
                    // launch, while the ball rests on the paddle.
                    playerBody.update(13);
                    if (playerBody.bounceOff(paddle) && !introMode) {
                        hitFlashTimer = 50;
                    }
                    for (int i = 0; i < 10; i++) {
                        if (ballActive[i]) {
                            ballBodies[i].update(13);
                            // An extra ball that leaves through the bottom (checkBounds result 4)
                            // drops out of play.
                            if (ballBodies[i].checkBounds(0, worldWidth, worldHeight) == 4) {
                                ballActive[i] = false;
                                ballBodies[i].reset();
                            }
                            if (ballBodies[i].bounceOff(paddle)) {
                                hitFlashTimer = 50;
                            }
                        }
                    }
                    // Homing steers each free ball, then caps its speed at 220 during fast or 139
                    // otherwise. A ball left with no velocity is sent down at 139 so it cannot
                    // stop.
                    if (homingTimer > 0) {
                        if (catcherIndex == -1) {
                            int speed = playerBody.velocity.length();
                            Vec steered = homingTrajectory.steer(playerBody.position, playerBody.velocity, speed, 13);
                            playerBody.velocity.set(steered.x, steered.y);
                            int maxSpeed;
                            if (fastTimer > 0) {
                                maxSpeed = 220 << 12;
                            } else {
                                maxSpeed = 139 << 12;
                            }
                            if (playerBody.velocity.length() > maxSpeed) {
                                playerBody.velocity.normalize();
                                playerBody.velocity.scale(maxSpeed);
                            }
                            if (playerBody.velocity.x == 0 && playerBody.velocity.y == 0) {
                                playerBody.velocity.y = 139 << 12;
                                System.out.println("HOMING BALL SPEED IS ZERO !");
                            }
                        }
                        for (int i = 0; i < ballActive.length; i++) {
                            if (ballActive[i] && ballCatchers[i] == -1) {
                                int speed = ballBodies[i].velocity.length();
                                Vec steered = homingTrajectory.steer(ballBodies[i].position, ballBodies[i].velocity, speed, 13);
                                ballBodies[i].velocity.set(steered.x, steered.y);
                                int maxSpeed;
                                if (fastTimer > 0) {
                                    maxSpeed = 220 << 12;
                                } else {
                                    maxSpeed = 139 << 12;
                                }
                                if (ballBodies[i].velocity.length() > maxSpeed) {
                                    ballBodies[i].velocity.normalize();
                                    ballBodies[i].velocity.scale(maxSpeed);
                                }
                                if (ballBodies[i].velocity.x == 0 && ballBodies[i].velocity.y == 0) {
                                    ballBodies[i].velocity.y = 139 << 12;
                                }
                            }
                        }
                    }
                    // Gravity steers every ball in play and keeps its current speed as the
                    // steering speed.
                    if (gravityTimer > 0) {
                        Vec steered = gravityTrajectory.steer(playerBody.position, playerBody.velocity,
                                playerBody.velocity.length(), 13);
                        playerBody.velocity.set(steered.x, steered.y);
                        for (int i = 0; i < 10; i++) {
                            if (ballActive[i]) {
                                Vec ballSteered = gravityTrajectory.steer(ballBodies[i].position, ballBodies[i].velocity,
                                        ballBodies[i].velocity.length(), 13);
                                ballBodies[i].velocity.set(ballSteered.x, ballSteered.y);
                            }
                        }
                    }
                    boolean lost = false;
                    // Mode 7 never loses a ball here; that mode ends only through its time
                    // limit.
                    if ((playerBody.checkBounds(0, worldWidth, worldHeight) == 4 || ballLost) && !ending
                            && gameMode != 7) {
                        lost = true;
                        // An extra ball takes over from the lost main ball
                        for (int i = 0; i < 10; i++) {
                            // The first extra ball found takes the main ball's place with its
                            // position, velocity and radius, and the other extra balls stay in
                            // play. If ballLost is set, the replacement still happens but the
                            // attempt ends anyway.
                            if (ballActive[i] && lost) {
                                playerBody.reset();
                                playerBody.launch(ballBodies[i].position.x, ballBodies[i].position.y,
                                        ballBodies[i].velocity.x, ballBodies[i].velocity.y, ballBodies[i].radius);
                                ballActive[i] = false;
                                lost = false;
                            }
                        }
                        if (ballLost) {
                            lost = true;
                        }
                        // On the last life, the status line already shows 0 lives, because
                        // loseLife runs only after the animation ends.
                        if (lost) {
                            ending = true;
                            gameOverSprite.setTime(0);
                            if (profile.getLives() == 1 && gameMode != 7) {
                                statusText = Text.format(scoreTemplate, new String[]{"0"});
                                showMessage(statusText);
                            }
                        }
                    }
                    // After a loss no further passes run this frame, and the unspent time stays in
                    // frameTick.
                    if (lost) {
                        break;
                    }
                    if (homingTimer > 0 && blockHit) {
                        needTarget = true;
                    }
                    frameTick -= 13;
                }
            }
            // When the game-over animation ends, freeze and boost are undone. Mode 7 then simply
            // finishes; otherwise loseLife chooses between game over, with an 8 second end screen,
            // and a new round. ending is cleared only after resetRound, which is why resetRound
            // skips the challenge title then.
            if (ending) {
                gameOverSprite.update(delta);
                if (gameOverSprite.isFinished()) {
                    if (freezeSaveTimer > 0) {
                        restoreStates();
                    }
                    if (boostSaveTimer > 0) {
                        undoBoost();
                    }
                    if (gameMode == 7) {
                        finished = true;
                    } else if (profile.loseLife()) {
                        finished = true;
                        gameEnded = true;
                        magnetTimer = 0;
                        endTimer = 8000;
                        if (profile.challengeMode) {
                            endReason = 0;
                        } else if (profile.levelData[profile.worldIndex][profile.levelIndex][0] == 2) {
                            endReason = 2;
                        } else {
                            endReason = 5;
                        }
                        updateSoftKeys();
                    } else {
                        resetRound();
                    }
                    ending = false;
                }
            }
            // The paddle moves in real time. Its centre is kept between margin and worldWidth -
            // margin, where margin is a quarter of the paddle width before launch and 0 after.
            // Reaching a wall ends a power-up 14 scroll.
            paddle.update(delta);
            int margin = 0;
            if (introMode) {
                margin = paddle.size.x / 4;
            }
            if (paddle.position.x < margin) {
                paddle.position.x = margin;
                if (scrollDir == -1) {
                    scrollDir = 0;
                    paddle.velocity.x = 0;
                }
            } else if (paddle.position.x > worldWidth - margin) {
                paddle.position.x = worldWidth - margin;
                if (scrollDir == 1) {
                    scrollDir = 0;
                    paddle.velocity.x = 0;
                }
            }
            // Before launch, moving left drives aimTimer toward -300 and moving right toward 300,
            // restarting from 0 when the direction changes. At rest, or at the edge limit,
            // aimTimer decays back to 0 by delta. The ball follows the paddle's x.
            if (introMode) {
                if (paddle.velocity.x < 0 && paddle.position.x > paddle.size.x >> 1) {
                    if (aimTimer > 0) {
                        aimTimer = 0;
                    }
                    aimTimer = Math.max(-300, aimTimer - delta);
                } else if (paddle.velocity.x > 0 && paddle.position.x < worldWidth - (paddle.size.x >> 1)) {
                    if (aimTimer < 0) {
                        aimTimer = 0;
                    }
                    aimTimer = Math.min(300, aimTimer + delta);
                } else if (aimTimer < 0) {
                    aimTimer += delta;
                    if (aimTimer > 0) {
                        aimTimer = 0;
                    }
                } else if (aimTimer > 0) {
                    aimTimer -= delta;
                    if (aimTimer < 0) {
                        aimTimer = 0;
                    }
                }
                playerBody.position.x = paddle.position.x;
            }
            // Once finished, falling power-ups vanish and every power-up timer stops.
            if (finished) {
                for (int i = 0; i < 5; i++) {
                    slotActive[i] = false;
                    slotHit[i] = false;
                }
                clearPowerups();
            }
        } else if (gameEnded) {
            // End screens for losses and for the timeout count 8 seconds down and then return 2,
            // recording a loss for reasons 2 and 5. Reasons 3 and 4 wait for leave or fire, and
            // return 3 only for reason 3 outside challenge mode.
            if (endReason != 3 && endReason != 4) {
                endTimer -= delta;
                if (endTimer < 0) {
                    if (endReason == 2 || endReason == 5) {
                        profile.recordLoss();
                    }
                    return 2;
                }
            } else if (lastKey == Menu.LEAVE || (pressFlags & 0x10) != 0) {
                profile.finishLevel();
                if (!profile.challengeMode && endReason == 3) {
                    return 3;
                }
                return 2;
            }
        } else if (menuPhase) {
            // Menu phase: first menuTimer's 2 seconds, then menuFade up to 1000 ms outside
            // challenge mode, then a key to continue. Key 14 or fire skips each wait, and
            // updateSoftKeys runs at each change so the soft keys match.
            for (int i = 0; i < menuSprites.length; i++) {
                menuSprites[i].update(delta);
            }
            if (menuDone) {
                int[] result;
                if ((result = collectionMenu.update(delta)) != null && result[0] == 0) {
                    if (result[1] == Menu.LEAVE) {
                        profile.finishLevel();
                        return 2;
                    }
                    return 1;
                }
            } else if (menuTimer > 0) {
                menuTimer -= delta;
                if (lastKey == 14 || (pressFlags & 0x10) != 0) {
                    menuTimer = 0;
                    menuFade = 1000;
                }
                if (menuTimer <= 0) {
                    menuTimer = 0;
                    updateSoftKeys();
                }
            } else if (!profile.challengeMode && menuFade < 1000) {
                menuFade += delta;
                if (lastKey == 14 || (pressFlags & 0x10) != 0) {
                    menuFade = 1000;
                }
                if (menuFade >= 1000) {
                    menuFade = 1000;
                    updateSoftKeys();
                }
            } else if (lastKey == 38 || lastKey == Menu.LEAVE || (pressFlags & 0x10) != 0) {
                // On continue, the score is banked. Without a collectible the level finishes and
                // returns 2, except after the last challenge level, or outside challenge mode once
                // the story is complete and the game is not lite. Those cases show a final end
                // screen, with reason 4 when storyStage is not 3 and reason 3 otherwise. With a
                // collectible, the collection menu comes next.
                profile.addScore(score);
                if (awardedCollectible <= 0) {
                    if ((!profile.challengeMode || profile.challengeIndex != Data.challengeLevels.length - 1)
                            && (profile.challengeMode || !profile.storyComplete || profile.liteMode)) {
                        profile.finishLevel();
                        return 2;
                    }
                    finished = true;
                    gameEnded = true;
                    menuPhase = false;
                    if (!profile.challengeMode && profile.storyComplete && !profile.liteMode && profile.storyStage != 3) {
                        endReason = 4;
                    } else {
                        endReason = 3;
                    }
                    updateSoftKeys();
                } else {
                    menuDone = true;
                    updateSoftKeys();
                }
            }
        } else {
            // The level is finished but no end screen runs. After one second the menu phase
            // starts; with a score above 0 the 2 second timer and the fade run, otherwise both are
            // skipped.
            idleTimer += delta;
            if (idleTimer > 1000) {
                menuPhase = true;
                if (score > 0) {
                    menuTimer = 2000;
                    menuFade = 0;
                } else {
                    menuTimer = 0;
                    menuFade = 1000;
                }
                updateSoftKeys();
            }
        }
        // Board animations and block timers run in real time, and only until an end screen starts.
        if (mode == 0) {
            if (!gameEnded) {
                BallManager manager = ballManager;
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 4; j++) {
                        manager.effectSprites[i][j].update(delta);
                    }
                }
                for (int i = 0; i < manager.blockSprites.length; i++) {
                    for (int j = 0; j < manager.blockSprites[i].length; j++) {
                        manager.blockSprites[i][j].update(delta);
                    }
                }
                // Pickup timers grow while a pickup is active and shrink back while it is inactive
                // and above 0.
                for (int i = 0; i < manager.pickupActive.length; i++) {
                    if (manager.pickupActive[i]) {
                        manager.pickupTimers[i] += delta;
                    } else if (manager.pickupTimers[i] > 0) {
                        manager.pickupTimers[i] -= delta;
                    }
                }
                if (manager.itemSprites != null) {
                    for (int i = 0; i < manager.itemSprites.length; i++) {
                        manager.itemSprites[i].update(delta);
                    }
                    if (manager.itemSprites[3].isFinished()) {
                        manager.itemAnimIndex = -1;
                    }
                }
                int layerCount = manager.board.layerCount;
                for (int layer = 0; layer < layerCount; layer++) {
                    if (manager.layerVisible[layer]) {
                        int length = manager.board.states[layer].length;
                        for (int cell = 0; cell < length; cell++) {
                            manager.blockTimers[layer][cell] -= delta;
                        }
                    }
                }
                // A fading layer counts fadeTime up while visible, until it passes the duration of
                // effectSprites[0][0], or down while hidden, until it drops below 0. Either end
                // clears fadeLayer.
                if (manager.fadeLayer >= 0) {
                    if (manager.layerVisible[manager.fadeLayer]) {
                        manager.fadeTime += delta;
                        if (manager.fadeTime > manager.effectSprites[0][0].getDuration()) {
                            manager.fadeLayer = -1;
                        }
                    } else {
                        manager.fadeTime -= delta;
                        if (manager.fadeTime < 0) {
                            manager.fadeLayer = -1;
                        }
                    }
                }
                manager.idleTime += delta;
            }
            // Catching uses step. The time limit of modes 4 and 7 uses real time and runs only
            // after launch and outside the ending. Running out finishes the level; mode 4 then
            // gets an end screen with reason 1, while mode 7 goes through the score menu.
            if (!finished) {
                updateCatch(step);
                if (!introMode && !ending && (gameMode == 4 || gameMode == 7)) {
                    timeLimit -= delta;
                    if (timeLimit < 0) {
                        finished = true;
                        clearPowerups();
                        if (gameMode != 7) {
                            gameEnded = true;
                            endTimer = 8000;
                            endReason = 1;
                            updateSoftKeys();
                        }
                    }
                }
            }
        } else if (mode == 1 && !finished) {
            // In the arena, balls are tested against enemies and enemies drift with step. If any
            // in-play enemy leaves the field, less two rows at the bottom, every enemy gets one
            // new random drift.
            arena.collide(playerBody);
            for (int i = 0; i < ballActive.length; i++) {
                if (ballActive[i]) {
                    arena.collide(ballBodies[i]);
                }
            }
            Arena field = arena;
            boolean outOfBounds = false;
            for (int i = 0; i < field.enemyCount; i++) {
                field.bodies[i].update(step);
                if (field.enemies[i][3] > 0) {
                    if (field.bodies[i].checkBounds(0, field.width, field.height - 2 * field.cellHeight) != 0) {
                        outOfBounds = true;
                    }
                    // Kinds 0 and 2 drop a power-up when their timer passes 14000 ms, then restart
                    // at 7000 to 13999. A timer starting at 10000 drops after 4000 ms more of game
                    // time.
                    field.enemies[i][4] += step;
                    if ((field.enemies[i][0] == 2 || field.enemies[i][0] == 0) && field.enemies[i][4] > 14000) {
                        // Weighted random drop, skipping power-ups already in play
                        int totalWeight = 0;
                        // Types already falling or running get weight 0, and so does type 20 while
                        // no enemy waits to be revived. For example, weights 5, 3 and 2 with the
                        // middle one excluded total 7: rolls 0 to 4 pick the first and 5 or 6 the
                        // third. With every weight 0, the roll is 0 and the first type is used.
                        for (int j = 0; j < Data.dropWeights.length; j++) {
                            if (!field.game.hasPowerup(Data.dropTypes[j])
                                    && (Data.dropTypes[j] != 20 || field.lastDestroyed != -1)) {
                                field.dropChances[j] = Data.dropWeights[j];
                            } else {
                                field.dropChances[j] = 0;
                            }
                            totalWeight += field.dropChances[j];
                        }
                        int roll = 0;
                        if (totalWeight > 0) {
                            roll = Profile.random(totalWeight);
                        }
                        int sum = 0;
                        int j = 0;
                        int dropType;
                        while (true) {
                            if (j >= field.dropChances.length) {
                                dropType = Data.dropTypes[0];
                                break;
                            }
                            if ((sum += field.dropChances[j]) > roll) {
                                dropType = Data.dropTypes[j];
                                break;
                            }
                            j++;
                        }
                        field.game.spawnPowerup(dropType, (field.bodies[i].size.x >> 1) + field.bodies[i].position.x,
                                (field.bodies[i].size.y >> 1) + field.bodies[i].position.y, field.dropVelocity.x,
                                field.dropVelocity.y);
                        field.enemies[i][4] = 7000 + Profile.random(7000);
                    }
                }
            }
            if (outOfBounds) {
                int angle;
                int driftX = Trig.cos(angle = Profile.random(65280)) * (field.cellWidth >> 12);
                int driftY = Trig.sin(angle) * (field.cellHeight >> 12);
                for (int i = 0; i < field.enemyCount; i++) {
                    field.bodies[i].velocity.x = driftX;
                    field.bodies[i].velocity.y = driftY;
                }
            }
            for (int i = 0; i < field.enemySprites.length; i++) {
                field.enemySprites[i].update(step);
            }
            // Destroying the centre enemy (kind 0, state 0) clears the arena, and every enemy
            // still in play is removed with an explosion. The centre enemy is set to -1 itself, so
            // the check below neither explodes it again nor makes it revivable.
            for (int i = 0; i < field.enemyCount; i++) {
                if (field.enemies[i][3] == 0 && field.enemies[i][0] == 0) {
                    field.cleared = true;
                    for (int j = 0; j < field.enemyCount; j++) {
                        if (field.enemies[j][3] > 0) {
                            field.enemies[j][3] = -1;
                            int halfWidth = field.enemySprites[j].getWidth() >> 1 << 12;
                            int halfHeight = field.enemySprites[j].getHeight() >> 1 << 12;
                            field.game.spawnEffect(0, field.bodies[j].position.x + halfWidth,
                                    field.bodies[j].position.y + halfHeight, field.bodies[j].velocity.x,
                                    field.bodies[j].velocity.y);
                        }
                    }
                    field.enemies[i][3] = -1;
                }
                // Any other enemy destroyed this frame explodes. Unless it is kind 0, it drops a
                // reward picked by weight from Data.rewardWeights, skipping types already in play,
                // and it becomes the enemy power-up 20 revives.
                if (field.enemies[i][3] == 0) {
                    int halfWidth = field.enemySprites[i].getWidth() >> 1 << 12;
                    int halfHeight = field.enemySprites[i].getHeight() >> 1 << 12;
                    field.game.spawnEffect(0, field.bodies[i].position.x + halfWidth,
                            field.bodies[i].position.y + halfHeight, field.bodies[i].velocity.x,
                            field.bodies[i].velocity.y);
                    if (field.enemies[i][0] != 0) {
                        int totalWeight = 0;
                        for (int j = 0; j < Data.rewardWeights.length; j++) {
                            if (field.game.hasPowerup(Data.rewardTypes[j])) {
                                field.rewardChances[j] = 0;
                            } else {
                                field.rewardChances[j] = Data.rewardWeights[j];
                            }
                            totalWeight += field.rewardChances[j];
                        }
                        int roll = Profile.random(totalWeight);
                        int sum = 0;
                        int j = 0;
                        while (true) {
                            int rewardType;
                            if (j < field.rewardChances.length) {
                                if ((sum += field.rewardChances[j]) <= roll) {
                                    j++;
                                    continue;
                                }
                                rewardType = Data.rewardTypes[j];
                            } else {
                                rewardType = Data.rewardTypes[0];
                            }
                            field.game.spawnPowerup(rewardType, field.bodies[i].position.x, field.bodies[i].position.y,
                                    field.dropVelocity.x, field.dropVelocity.y);
                            break;
                        }
                    }
                    field.lastDestroyed = i;
                    field.enemies[i][3] = -1;
                }
            }
            // The arena's catch and blast step uses real time.
            updateCatch(delta);
        }
        scoreSprites[0].update(delta);
        scoreSprites[1].update(delta);
        scoreSprites[2].update(delta);
        timeBar.update(delta);
        if (startTimer < 600) {
            startTimer += delta;
        }
        // A message disappears 1500 ms after showMessage; a challenge title is then replaced by
        // statusText.
        if (message != null) {
            messageTimer -= delta;
            if (messageTimer < 0) {
                message = null;
                if (messageShown) {
                    showMessage(statusText);
                    messageShown = false;
                }
            }
        }
        // Camera follows the lowest ball, or the paddle while several balls are in play
        int screenWidth = Text.getScreenWidth() << 12;
        int screenHeight = Text.getScreenHeight() << 12;
        int scrollWidth = worldWidth - screenWidth;
        int scrollHeight;
        if ((scrollHeight = worldHeight - screenHeight) < 0) {
            scrollHeight = 0;
        }
        // focus is the ball with the greatest y, the lowest one. With a single ball the target
        // leads it by a quarter of its velocity, and the target is then clamped to the world.
        boolean multiBall = false;
        PhysicsBody focus = playerBody;
        for (int i = 0; i < ballActive.length; i++) {
            if (ballActive[i]) {
                multiBall = true;
                if (focus.position.y < ballBodies[i].position.y) {
                    focus = ballBodies[i];
                }
            }
        }
        if (multiBall) {
            cameraTarget.copy(paddle.position);
        } else {
            cameraTarget.copy(focus.position);
            cameraVel.copy(focus.velocity);
            cameraVel.scale(FixedMath.fraction(1, 4));
            cameraTarget.add(cameraVel);
        }
        cameraTarget.x = cameraTarget.x > worldWidth ? worldWidth : cameraTarget.x;
        cameraTarget.y = cameraTarget.y > worldHeight ? worldHeight : cameraTarget.y;
        cameraTarget.x = cameraTarget.x < 0 ? 0 : cameraTarget.x;
        cameraTarget.y = cameraTarget.y < 0 ? 0 : cameraTarget.y;
        // The horizontal target maps the target's share of world width onto the scroll range, as
        // in resetRound.
        int targetX = FixedMath.div(FixedMath.mul(scrollWidth, cameraTarget.x), worldWidth);
        int targetY;
        // Once the level is finished without a loss or timeout screen, the view centres
        // horizontally and sits 1.5 screens above the world bottom. Otherwise it stays at the top
        // while the focus is within two thirds of a screen of the top, keeps the focus a third of
        // a screen down in the middle, and stops at the bottom of the scroll range.
        if (finished && (!gameEnded || endReason == 3 || endReason == 4)) {
            targetX = worldWidth - screenWidth >> 1;
            targetY = worldHeight - screenHeight * 12 / 8;
        } else if (focus.position.y < (screenHeight << 1) / 3) {
            targetY = 0;
        } else if (focus.position.y < worldHeight - (screenHeight << 1) / 3) {
            targetY = focus.position.y - screenHeight / 3;
        } else {
            targetY = scrollHeight;
        }
        if (shakeTimer > 0) {
            shakeTimer -= step;
            targetX = targetX + (Profile.random(15) - 7 << 12);
            targetY = targetY + (Profile.random(15) - 7 << 12);
        }
        // The camera moves at most one screen size per 1500 ms of game time; with a 240 pixel
        // screen and step 15, that is 2.4 pixels. cameraX moves only when the world is wider than
        // the screen.
        int dx = targetX - cameraX;
        int dy = targetY - cameraY;
        int maxX = FixedMath.div(FixedMath.mul(screenWidth, step << 12), 1500 << 12);
        int maxY = FixedMath.div(FixedMath.mul(screenHeight, step << 12), 1500 << 12);
        int moveX = dx > 0 ? dx > maxX ? maxX : dx : dx < -maxX ? -maxX : dx;
        int moveY = dy > 0 ? dy > maxY ? maxY : dy : dy < -maxY ? -maxY : dy;
        if (worldWidth > screenWidth) {
            cameraX += moveX;
        }
        cameraY += moveY;
        // Effects move by their velocity per second and end once older than their sprite's
        // duration.
        for (int i = 0; i < 3; i++) {
            if (effectActive[i]) {
                effectPos[i].offset(effectVel[i].x * step / 1000, effectVel[i].y * step / 1000);
                effectAge[i] += step;
                if (effectAge[i] > effectSprites[effectKind[i]].getDuration()) {
                    effectActive[i] = false;
                }
            }
        }
        // A slot caught on the previous tick is applied now. A falling slot moves by its velocity
        // per second and is caught when its 30 by 30 pixel box overlaps the paddle, except during
        // the ending. It vanishes once its top passes the world bottom.
        if (!finished) {
            for (int i = 0; i < 5; i++) {
                if (slotHit[i]) {
                    applyPowerup(slotKind[i]);
                    slotActive[i] = false;
                    slotHit[i] = false;
                } else if (slotActive[i]) {
                    slotPos[i].offset(slotVel[i].x * step / 1000, slotVel[i].y * step / 1000);
                    if (slotPos[i].x + (15 << 12) > paddle.position.x - (paddle.size.x >> 1)
                            && slotPos[i].x - (15 << 12) < paddle.position.x + (paddle.size.x >> 1)
                            && slotPos[i].y + (15 << 12) > paddle.position.y - (paddle.size.y >> 1)
                            && slotPos[i].y - (15 << 12) < paddle.position.y + (paddle.size.y >> 1) && !ending) {
                        slotHit[i] = true;
                    }
                    if (slotPos[i].y - (15 << 12) > worldHeight) {
                        slotActive[i] = false;
                    }
                }
            }
            if (cellSprites != null) {
                for (int i = 0; i < cellSprites.length; i++) {
                    if (cellSprites[i] != null) {
                        cellSprites[i].update(step);
                    }
                }
            }
        }
        // Only lastKey and the fire bit are cleared, so held directions persist and each fire
        // press acts in one tick only.
        lastKey = -1;
        keyFlags &= ~0x10;
        pressFlags &= ~0x10;
        frameDone = true;
        return 0;
    }

    /**
     * Drops every key state, held or pressed.
     */
    private void clearKeys() {
        lastKey = -1;
        keyFlags = 0;
        pressFlags = 0;
    }

    /**
     * Sets the soft keys for the current phase in modes 0 and 1. During the menu wait it shows key
     * 14; after it, 38 to reveal a collectible, the collection menu's own keys, or leave. A final
     * end screen gets leave, loss and timeout screens get none, and otherwise key 9 is shown,
     * which tick treats as returning 1.
     */
    public final void updateSoftKeys() {
        Text.clearSoftKeys();
        switch (mode) {
            case 0:
            case 1:
                if (menuPhase) {
                    if (menuTimer <= 0 && (profile.challengeMode || menuFade >= 1000)) {
                        if (!menuDone && awardedCollectible > 0) {
                            Text.setSoftKey(38, 0);
                            return;
                        }
                        if (menuDone) {
                            collectionMenu.refreshSoftKeys();
                            return;
                        }
                        Text.setSoftKey(Menu.LEAVE, 0);
                        return;
                    }
                    Text.setSoftKey(14, 0);
                    return;
                }
                if (gameEnded && (endReason == 3 || endReason == 4)) {
                    Text.setSoftKey(Menu.LEAVE, 0);
                    return;
                }
                if (gameEnded && (endReason == 0 || endReason == 2 || endReason == 5 || endReason == 1)) {
                    break;
                }
                Text.setSoftKey(9, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Draws value with frames 0 to 9 of digits, one frame per decimal digit. For example, value
     * 305 with digit width 6 and x 100 gives three digits and a start at 94 + 9 = 103, so 5 is
     * drawn at 103, 0 at 97 and 3 at 91.
     */
    public final void drawNumber(Graphics graphics, Sprite digits, int value, int x, int y, int flags) {
        digits.setFrame(0);
        int digitWidth = digits.getFrame().frameWidth;
        int left = x - digitWidth;
        int remaining = value;
        int digitCount;
        if (value == 0) {
            digitCount = 1;
        } else {
            int count = 0;
            while (remaining > 0) {
                remaining /= 10;
                count++;
            }
            digitCount = count;
        }
        // Digits are drawn right to left, centred on x
        int drawX = left + (digitCount * digitWidth >> 1);
        do {
            digits.setFrame(value % 10);
            digits.draw(graphics, drawX, y);
            drawX -= digitWidth;
        } while ((value /= 10) != 0);
    }

    /**
     * Starts an effect in the next of the three slots in turn, overwriting whatever played there,
     * so a fourth effect replaces the first.
     */
    public final void spawnEffect(int kind, int x, int y, int velocityX, int velocityY) {
        effectKind[effectIndex] = kind;
        effectPos[effectIndex].set(x, y);
        effectVel[effectIndex].set(velocityX, velocityY);
        effectAge[effectIndex] = 0;
        effectActive[effectIndex] = true;
        effectIndex++;
        if (effectIndex >= 3) {
            effectIndex = 0;
        }
    }

    /**
     * Puts a falling power-up into the first free slot of five; when all five are busy, the drop
     * is lost. Velocity is in fixed-point units per second.
     */
    public final void spawnPowerup(int kind, int x, int y, int velocityX, int velocityY) {
        int free = -1;
        for (int i = 0; i < 5; i++) {
            if (!slotActive[i]) {
                free = i;
                break;
            }
        }
        if (free != -1) {
            slotKind[free] = kind;
            slotPos[free].set(x, y);
            slotVel[free].set(velocityX, velocityY);
            slotActive[free] = true;
        }
    }

    /**
     * Tells whether a power-up kind is already falling or running, so drops can skip it. Kinds 12
     * and 2 count each other's falling slots; kind 12 also counts while piercingTimer runs, and
     * kind 2 while ghostTimer runs. Kind 7 counts while a freeze runs or when no cell is in state
     * 0, 1, 2 or 4, and kind 18 counts while a boost runs. Any other kind counts only while
     * falling.
     */
    public final boolean hasPowerup(int kind) {
        for (int i = 0; i < 5; i++) {
            if (slotActive[i] && slotKind[i] == kind) {
                return true;
            }
        }
        if (kind == 12) {
            if (piercingTimer > 0) {
                return true;
            }
            for (int i = 0; i < 5; i++) {
                if (slotActive[i] && (slotKind[i] == kind || slotKind[i] == 2)) {
                    return true;
                }
            }
            return false;
        }
        if (kind == 2) {
            if (ghostTimer > 0) {
                return true;
            }
            for (int i = 0; i < 5; i++) {
                if (slotActive[i] && (slotKind[i] == kind || slotKind[i] == 12)) {
                    return true;
                }
            }
            return false;
        }
        if (kind == 7) {
            if (freezeSaveTimer != 0) {
                return true;
            }
            int layerCount = board.layerCount;
            for (int layer = 0; layer < layerCount; layer++) {
                int[] states = board.states[layer];
                for (int cell = 0; cell < states.length; cell++) {
                    if (states[cell] == 4 || states[cell] == 2 || states[cell] == 1 || states[cell] == 0) {
                        return false;
                    }
                }
            }
            return true;
        }
        if (kind == 18 && boostSaveTimer != 0) {
            return true;
        }
        return false;
    }

    /**
     * Carries out a caught power-up. Most kinds start or restart a millisecond timer that tick
     * counts down. Kind 3 adds balls, 8 a life, 9 and 19 change paddle size, 7 and 18 rewrite
     * board states, 14 starts a scroll, 17 loses the ball and 20 revives an enemy. kind must be
     * below 21, the length of effectFlags.
     */
    final void applyPowerup(int kind) {
        switch (kind) {
            case 1:
                laserTimer = 5000;
                break;
            case 2:
                piercingTimer = 7000;
                break;
            case 3:
                {
                    // Up to two inactive extra balls start at the main ball with its radius and
                    // speed (139 if it is still), each in one of 256 random directions.
                    int added = 0;
                    for (int i = 0; i < 10; i++) {
                        if (!ballActive[i] && added < 2) {
                            added++;
                            ballActive[i] = true;
                            int speed;
                            if ((speed = playerBody.velocity.length()) == 0) {
                                speed = 139 << 12;
                            }
                            ballBodies[i].position.copy(playerBody.position);
                            ballBodies[i].radius = playerBody.radius;
                            ballBodies[i].avoidStall = true;
                            int angle = Profile.random(256) << 8;
                            ballBodies[i].velocity.x = FixedMath.mul(Trig.cos(angle), speed);
                            ballBodies[i].velocity.y = FixedMath.mul(Trig.sin(angle), speed);
                        }
                    }
                    break;
                }
            case 4:
                slowMotionTimer = 12000;
                break;
            case 5:
                gravityTimer = 15000;
                break;
            case 6:
                homingTimer = 5000;
                needTarget = true;
                // Homing also ends intro mode.
                if (introMode) {
                    introMode = false;
                }
                break;
            case 7:
                {
                    // A new freeze undoes a running boost first, since both use savedStates. It
                    // then saves every state and turns states 0, 1, 2 and 4 into 3, and if no cell
                    // changed it is undone at once. A freeze that is already running only gets its
                    // 12 seconds back.
                    if (freezeSaveTimer <= 0) {
                        freezeSaveTimer = 12000;
                        if (boostSaveTimer > 0) {
                            undoBoost();
                        }
                        int layerCount = board.layerCount;
                        savedStates = new int[layerCount][];
                        boolean nothingFrozen = true;
                        for (int layer = 0; layer < layerCount; layer++) {
                            int[] states = board.states[layer];
                            savedStates[layer] = new int[states.length];
                            for (int cell = 0; cell < states.length; cell++) {
                                savedStates[layer][cell] = states[cell];
                                if (states[cell] == 4 || states[cell] == 2 || states[cell] == 1 || states[cell] == 0) {
                                    nothingFrozen = false;
                                    states[cell] = 3;
                                }
                            }
                        }
                        if (nothingFrozen) {
                            freezeSaveTimer = 0;
                            restoreStates();
                        }
                        break;
                    }
                    freezeSaveTimer = 12000;
                    break;
                }
            case 8:
                profile.addLife();
                statusText = Text.format(scoreTemplate, new String[]{Integer.toString(profile.getLives())});
                showMessage(statusText);
                break;
            case 9:
                // Shrinking stops at size 0; reaching sizes 0 to 3 plays icons 7 down to 4.
                // Already at size 0, no icon plays.
                paddleSize--;
                if (paddleSize < 0) {
                    paddleSize = 0;
                } else if (paddleSize == 0) {
                    selectedIcon = 7;
                } else if (paddleSize == 1) {
                    selectedIcon = 6;
                } else if (paddleSize == 2) {
                    selectedIcon = 5;
                } else if (paddleSize == 3) {
                    selectedIcon = 4;
                }
                setPaddleSize(paddleSize);
                break;
            case 10:
                bonusTimer = 15000;
                break;
            case 11:
                fastTimer = 5000;
                playerBody.velocity.normalize();
                playerBody.velocity.scale(220 << 12);
                for (int i = 0; i < ballActive.length; i++) {
                    if (ballActive[i]) {
                        ballBodies[i].velocity.normalize();
                        ballBodies[i].velocity.scale(220 << 12);
                    }
                }
                break;
            case 12:
                ghostTimer = 8000;
                break;
            case 13:
                paddleLockTimer = 2500;
                break;
            case 14:
                // The paddle scrolls toward the farther wall: a paddle right of centre goes left.
                if (paddle.position.x > worldWidth >> 1) {
                    scrollDir = -1;
                    break;
                }
                scrollDir = 1;
                break;
            case 15:
                slowPaddleTimer = 5000;
                break;
            case 16:
                magnetTimer = 2200;
                break;
            case 17:
                // The main ball counts as lost on the next physics pass, except in mode 7.
                ballLost = true;
                break;
            case 18:
                {
                    // A new boost undoes a running freeze first, saves every state, and turns
                    // states 0, 1, 2, 3 and 5 into 4. A boost that is already running only gets
                    // its 10 seconds back.
                    if (boostSaveTimer <= 0) {
                        boostSaveTimer = 10000;
                        if (freezeSaveTimer > 0) {
                            restoreStates();
                        }
                        int layerCount = board.layerCount;
                        savedStates = new int[layerCount][];
                        for (int layer = 0; layer < layerCount; layer++) {
                            int[] states = board.states[layer];
                            savedStates[layer] = new int[states.length];
                            for (int cell = 0; cell < states.length; cell++) {
                                savedStates[layer][cell] = states[cell];
                                if (states[cell] == 3 || states[cell] == 2 || states[cell] == 1 || states[cell] == 0
                                        || states[cell] == 5) {
                                    states[cell] = 4;
                                }
                            }
                        }
                        break;
                    }
                    boostSaveTimer = 10000;
                    break;
                }
            case 19:
                // Growing stops at size 4; reaching sizes 1 to 4 plays icons 0 to 3. Already at
                // size 4, no icon plays.
                paddleSize++;
                if (paddleSize > 4) {
                    paddleSize = 4;
                } else if (paddleSize == 1) {
                    selectedIcon = 0;
                } else if (paddleSize == 2) {
                    selectedIcon = 1;
                } else if (paddleSize == 3) {
                    selectedIcon = 2;
                } else if (paddleSize == 4) {
                    selectedIcon = 3;
                }
                setPaddleSize(paddleSize);
                break;
            case 20:
                {
                    // Revives the last destroyed enemy with state 4. It then takes the
                    // highest-index removed enemy among all 50 rows as the next one to revive, or
                    // -1 if there is none.
                    Arena field = arena;
                    if (field.lastDestroyed != -1) {
                        field.enemies[field.lastDestroyed][3] = 4;
                        field.enemySprites[field.lastDestroyed].setAnimation(
                                (field.enemies[field.lastDestroyed][0] << 2) + field.enemies[field.lastDestroyed][3] - 1, -2, true);
                        field.lastDestroyed = -1;
                        for (int i = 0; i < field.enemies.length; i++) {
                            if (field.enemies[i][3] == -1) {
                                field.lastDestroyed = i;
                            }
                        }
                    }
                    break;
                }
            default:
                break;
        }
        // Every power-up sets its effect flag and shows its label, where labels are loaded (not in
        // lite mode). Kinds 11 and up switch sceneState to 1.
        effectFlags[kind] = true;
        // startTimer restarts its 600 ms count.
        startTimer = 0;
        showMessage(powerupLabels != null ? powerupLabels[kind] : null);
        if (kind < 11) {
            sceneState = 0;
            return;
        }
        sceneState = 1;
    }

    public final void addScore(int points) {
        score += points;
    }

    /**
     * Null is ignored and the current message stays; any other text shows for 1500 ms.
     */
    private void showMessage(String text) {
        if (text != null) {
            this.message = text;
            messageTimer = 1500;
        }
    }

    // Blends two RGB colours; progress runs from 0 (source) to 600 (target).
    public static int blendColor(int target, int source, int progress, int unused) {
        // Each channel moves linearly. Red going from 0 toward 255 at progress 300 gives 0 + 255 *
        // 300 / 600 = 127.
        int red = source >> 16 & 0xff;
        int green = source >> 8 & 0xff;
        int blue = source & 0xff;
        return red + ((target >> 16 & 0xff) - red) * progress / 600 << 16 | green + ((target >> 8 & 0xff) - green) * progress / 600 << 8
                | blue + ((target & 0xff) - blue) * progress / 600;
    }

    /**
     * Releases what loadStep built, group by group, each group guarded by a field from its loading
     * step. It can therefore run more than once, and loadStep can rebuild the groups after it.
     */
    public final void unloadResources() {
        if (menuSprite != null) {
            menuSprite.release();
            menuSprite = null;
            for (int i = 0; i < scoreSprites.length; i++) {
                scoreSprites[i].release();
                scoreSprites[i] = null;
            }
            scoreSprites = null;
            for (int i = 0; i < levelSprites.length; i++) {
                for (int j = 0; j < levelSprites[i].length; j++) {
                    levelSprites[i][j].release();
                    levelSprites[i][j] = null;
                }
            }
            for (int i = 0; i < powerupSprites.length; i++) {
                powerupSprites[i].release();
            }
            powerupSprites = null;
            for (int i = 0; i < iconSprites.length; i++) {
                iconSprites[i].release();
            }
            iconSprites = null;
            gameOverSprite.release();
            gameOverSprite = null;
            timeBar.release();
            timeBar = null;
            for (int i = 0; i < effectSprites.length; i++) {
                effectSprites[i].release();
                effectSprites[i] = null;
            }
            effectSprites = null;
            overlay.release();
            overlay = null;
        }
        if (cellSprites != null) {
            for (int i = 0; i < cellSprites.length; i++) {
                cellSprites[i].release();
                cellSprites[i] = null;
            }
            cellSprites = null;
        }
        if (slotActive != null) {
            slotActive = null;
            slotKind = null;
            slotPos = null;
            slotVel = null;
            slotHit = null;
            effectFlags = null;
            effectActive = null;
            effectKind = null;
            effectPos = null;
            effectVel = null;
            effectAge = null;
        }
        if (powerupLabels != null) {
            powerupLabels = null;
            hud.release();
            hud = null;
        }
        // The text fields are dropped without a guard.
        hintTexts = null;
        scoreTemplate = null;
        statusText = null;
        winTemplate = null;
        if (menuSprites != null) {
            for (int i = 0; i < menuSprites.length; i++) {
                menuSprites[i].release();
                menuSprites[i] = null;
            }
            menuSprites = null;
            for (int i = 0; i < endSprites.length; i++) {
                endSprites[i].release();
                endSprites[i] = null;
            }
            endSprites = null;
        }
        if (collectionMenu != null) {
            collectionMenu.release();
            collectionMenu = null;
            collectibleNames = null;
            helpTexts = null;
        }
    }
}
