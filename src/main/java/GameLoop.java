/*
 * Runs the game on its own thread as a state machine over GameView.state: sound prompt, staged
 * resource loading, title, menus, level loading, play, results and an end screen, repainting the
 * canvas on every pass. Level data is read from per-level resource streams (map, regions and their
 * zones, objects, enemies, events, elements, texts) into arrays shared with TileMapRenderer and
 * GameView. Each play frame reads input, updates enemies, bullets, objects and elements, picks the
 * player pose, collects sprite records, sorts them by depth, hands them to the renderer, runs
 * event triggers and fades, and lasts at least 40 ms. The player walks by a depth-first route over
 * the region graph plus door waypoints, while enemies steer toward region doors. High scores and
 * settings persist in two record stores.
 */
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * Most state lives in fields because run(), the per-frame helpers, GameView and the renderer read
 * and write it across frames. Throughout the class, -1 stands for "none" in index fields, timers
 * and table entries.
 */
public class GameLoop implements Runnable {
      /**
       * Taken from the view; in the code shown it is used only to quit, after the settings are
       * saved from the quit menu.
       */
      PhantomMIDlet midlet;
      int moveStep;
      boolean pauseRequested;
      boolean gameOver;
      boolean levelCleared;
      boolean missionFailed;
      boolean skipEnemyReload;
      boolean bossActive;
      byte bossPhase;
      short bossHealth;
      /**
       * Set to 0 by the constructor; nothing shown here reads it.
       */
      byte gameState;
      byte menuIndex;
      byte menuItemCount = 11;
      short stateTimer;
      byte selectedItem;
      byte targetDir;
      byte weaponLevel;
      byte lastAction;
      /**
       * Holds the same value as the literal from which the game loop takes a four-bit cursor tile
       * offset, selected by cursorAction.
       */
      final int scoreLimit;
      /**
       * Number of filled rows in spriteRecords. addSpriteRecord stops adding at 100, and the game
       * loop counts it back down to 0 while it passes the rows to the renderer.
       */
      static int spriteRecordCount;
      /**
       * Player point in map pixels. Body frames are drawn above it (their y offsets minus 54), and
       * region, tile, hit and distance tests all use this point.
       */
      short playerX;
      short playerY;
      /**
       * These velocity fields are not read by any of the movement code; walking changes playerX
       * and playerY directly.
       */
      short playerDx;
      short playerDy;
      short playerAngle;
      short targetObject;
      /**
       * Signed number of 8 px camera steps for a scripted pan toward an object, set by checkEvents
       * and spent by slideCamera; -1 before the first pan.
       */
      short scrollStepX;
      short scrollStepY;
      /**
       * Top-left of the view in map pixels. The game loop clamps it to 0..maxPosX and 0..maxPosY
       * every frame before anything is drawn.
       */
      short cameraX;
      short cameraY;
      short health;
      short maxHealth;
      /**
       * Counter that type-2 enemies lower by one for each shot they fire. At -5 or below
       * updateTransition ends the game; in level 1, at 0 or below, elements 7 to 9 change and
       * events 9 to 12 are disabled.
       */
      int ammo;
      short maxAmmo;
      byte playerState;
      short playerTimer;
      /**
       * Index of the enemy whose kill last used up a drop in level 1, or -1. While that enemy is
       * not type 3 and no guard is alerted, the alarm meter drains.
       */
      byte lastDropEnemy;
      /**
       * Drops left in level 1; initLevel sets 4 and hitEnemy spends one per qualifying kill.
       */
      byte dropsRemaining;
      /**
       * Set to 1 when a level starts from the menu or completes, and to 0 by initLevel and when
       * play resumes. On the results screen, 0 sends the score to the table check and then back to
       * the menu.
       */
      byte hudState;
      /**
       * Region count from the header of the region file; it sizes regions, branchCounts, path and
       * regionZones.
       */
      byte regionCount;
      /**
       * Scratch value used while loadRegions sizes each region's zone table.
       */
      byte zoneCount;
      byte currentRegion;
      byte currentZone;
      /**
       * Shared with GameView (the constructor sets view.renderer); holds the map, sprite data,
       * palettes, tile images and the sprite queue.
       */
      TileMapRenderer renderer;
      /**
       * The view whose state, key flags, selection and arrows are read and written here; repaint
       * and serviceRepaints draw each pass.
       */
      GameView canvas;
      short scrollX;
      short screenCols;
      short screenRows;
      short score;
      short mapHeight;
      short viewX;
      short viewY;
      short tileOffsetX;
      short tileOffsetY;
      /**
       * Position in the level 4 switch puzzle: each correct switch moves it on, any wrong one
       * resets it to 0, and 6 solves it.
       */
      byte puzzleStep;
      /**
       * Created when the title ends and used by the enemy AI for waits, shot jitter and placement.
       */
      Random random;
      /**
       * Animation frames, read from /frames: frames[pose][part] is {tile index, x offset, y
       * offset}, and each part becomes one sprite record.
       */
      short[][][] frames;
      /**
       * Level objects, six shorts each: [0] kind, [1] x, [2] y, [3] progress counter, [4] shown
       * state (-1 hidden, 1 or more shown) and [5] tile offset or slide length.
       */
      short[][] objects;
      /**
       * Route search bookkeeping, one row per search depth and one column per exit 0..3: a value
       * of 0 or more means that exit can still be tried, and -1 means none.
       */
      short[][] branchCounts;
      /**
       * Region index at each depth of the player's route, from the start region at 0; unused slots
       * hold -1.
       */
      short[] path;
      /**
       * Five scores, best first, matched by index with highScoreNames and stored in the "scores"
       * record store.
       */
      short[] highScores;
      /**
       * Level events, one row of shorts each; the row layout is described at checkEvents. Entry
       * [2] set to -1 enables an event, and [0] set to 1 marks it fired.
       */
      short[][] events;
      /**
       * Regions, 15 shorts each: [0..3] rectangle; [4..11] four exit points as x,y pairs leading
       * left, up, right and down; [12] 1 = never expanded by the route search; [13] -1 = shut;
       * [14] zone count.
       */
      short[][] regions;
      /**
       * Zones per region, nine shorts each: [0..3] rectangle, [4..7] the top-left, top-right,
       * bottom-right and bottom-left corner entries read by the detour code, and [8] 1 when
       * active. The zones of region 0 apply everywhere.
       */
      short[][][] regionZones;
      /**
       * Enemies, 15 shorts each: [0] type (-1 gone, 4 pending), [1] x, [2] y, [3] AI state, [4]
       * aux counter or patrol length, [5] anim counter, [6] frame, [7] tick, [8] direction, [9]
       * wait, [10] patrol progress, [11] health, [12] speed or flicker count, [13] flag or damage
       * count, [14] misc counter.
       */
      short[][] enemies;
      /**
       * Bullet pool of 16 rows: [0] state (0 free, 1 live), [1] direction, [2],[3] position and
       * [4],[5] velocity in 1/256 px, [6] 1 once inside the map, [7] sprite offset.
       */
      int[][] bullets;
      /**
       * Depth-sortable draw records {depth, x, y, tile, palette, flip}; the 100 rows are allocated
       * once during loading.
       */
      short[][] spriteRecords;
      /**
       * Level elements, one byte row each: [0] placement and flip, [1],[2] tile position
       * (unsigned), [3] state (1 usable, 0 inert, -1 hidden), [4] drawing kind, [5] tile offset,
       * [6] event index.
       */
      byte[][] elements;
      byte[] itemCounts;
      /**
       * Unit steps for the eight directions, with dirDy below: 0 is +y, 2 is -x, 4 is -y and 6 is
       * +x, and the odd values are the diagonals between them. Directions 5 to 7 are drawn
       * mirrored.
       */
      byte[] dirDx;
      byte[] dirDy;
      /**
       * Start index of each menu page's strings inside messages. A page's first string is its
       * title, so its item count is the gap to the next start minus one; the final 95 is the
       * number of strings loaded.
       */
      byte[] menuStarts;
      String[] highScoreNames;
      /**
       * Level texts from /dat + level number; their count comes from the last entry of the view's
       * pageStarts row for the level.
       */
      String[] texts;
      /**
       * Menu strings shared by all pages, indexed through menuStarts.
       */
      String[] messages;
      /**
       * These four hold the same 64-bit values that the pose code writes out literally. That code
       * shifts a constant right by eight bits per direction and keeps the low byte as a frame
       * offset.
       */
      final long keyA;
      final long keyB;
      final long keyC;
      final long keyD;
      /**
       * Player health; it starts at 30 and is restored by reward 1. Enemy attacks take 2 and
       * bullets take 3, and at 0 or below updateTransition starts the game over fade.
       */
      byte playerHealth;
      /**
       * The shot fields in this group are not read by the attack code, which applies hits at once
       * through hitEnemy.
       */
      short shotX;
      short shotY;
      short shotDx;
      short shotDy;
      short shotRange;
      short shotTimer;
      short shotTarget;
      byte shotType;
      short shotDamage;
      boolean shooting;
      boolean reloading;
      boolean active;
      boolean crouching;
      boolean hidden;
      /**
       * Object under the cursor this frame, or -1; the game loop clears it and updateObjects sets
       * it.
       */
      byte cursorObject;
      /**
       * The -1 defaults of alarmEnemy and followEnemy are set in the constructor; nothing shown
       * reads them.
       */
      byte alarmEnemy;
      byte followEnemy;
      /**
       * Index of what the last FIRE order was aimed at, or -1: an enemy when attacking, an object
       * when chasing, an element when using it. checkEvents compares it with an event's element
       * entry.
       */
      byte actorIndex;
      byte enemyCount;
      /**
       * Camera limits computed in loadMap from the map size minus the view size.
       */
      short maxPosX;
      short maxPosY;
      boolean alarmOn;
      byte alarmTimer;
      byte alarmLevel;
      boolean dialogOpen;
      /**
       * Kills and head shots counted by hitEnemy. A head kill counts in both, and both feed the
       * level score on the results screen.
       */
      byte killCount;
      byte headShots;
      byte rescuedCount;
      byte objectiveCount;
      byte objectiveIndex;
      byte speed;
      byte runningAction;
      /**
       * Current level, 0 to 6. Every loader appends it to its resource name, and much of the
       * per-frame logic branches on it.
       */
      byte gameMode;
      /**
       * Level that initLevel loads next; level-end and switch events raise or lower it.
       */
      byte nextStage;
      byte missionState;
      byte textPage;
      /**
       * Player facing, 0 to 7 in the dirDx/dirDy order; 4 by default.
       */
      byte direction;
      /**
       * 1 when music is on. Chosen at the first prompt, toggled in the options and pause menus,
       * and kept in record 1 of the "S" store.
       */
      byte musicOn;
      byte inputKey;
      /**
       * Menu page shown while the canvas is in the menu state and index into menuStarts; 6 is the
       * pause page, 8 and 9 in-game choices and 10 the results text.
       */
      byte stage;
      final byte modeRun;
      final byte modeEnd;
      /**
       * Player movement mode: 0 walking, 1 attacking and 3 standing. The pose selection in the
       * game loop switches on it.
       */
      byte moveMode;
      final byte modeIdle;
      final byte maxLevel;
      /**
       * Aiming mode: 2 for normal aim, AIM_SCOPE for scope aim. Scope aim spends bombs instead of
       * rounds and moves the camera with the cursor.
       */
      byte aimMode;
      final byte AIM_SCOPE = 1;
      /**
       * Axis latched for the final approach in updateMovement: 1 for x, 0 for y, -1 while none is
       * latched.
       */
      byte majorAxis;
      /**
       * Stream shared by the resource loaders; each one closes it and sets it back to null before
       * returning.
       */
      DataInputStream dis;
      /**
       * When true, initLevel reads the map and level texts again. A retry after game over clears
       * it to keep them, and initLevel sets it back.
       */
      private boolean reloadLevel;
      Thread thread;
      int wAxis;
      int frameStep;
      int keyStates;
      int pressedKeys;
      int releasedKeys;
      int lastKey;
      int keyRepeat;
      /**
       * Aiming cursor in map pixels; its position is tested against enemies, objects and elements
       * every frame.
       */
      short cursorX;
      short cursorY;
      int touchTime;
      byte soundId;
      byte cursorEnemy;
      byte volume;
      boolean soundOn;
      int startTime;
      int elapsedTime;
      int frameTime;
      int sleepTime;
      int lastTick;
      int fps;
      int pauseTime;
      int levelTime;
      int bestTime;
      int totalTime;
    /**
     * True during scripted camera pans, fades and alarm scenes; it stops player input, walking and
     * most enemy reactions.
     */
    boolean animating;
    /**
     * Set when FIRE is pressed on a target with no rounds or bombs left; outOfAmmoTicks restarts
     * then.
     */
    boolean outOfAmmo;
    /**
     * When set, the message loop in checkEvents opens the pause menu as if the menu key were
     * pressed; run() clears it when play starts.
     */
    boolean forceStop;
    /**
     * Frame counter during play, wrapping from 9999 to 0. It also gates the title delay and is
     * compared with fixed values during the loading steps.
     */
    short tickCount;
    /** Счётчик мигания игрока: -1 выключено, иначе 0..7. */
    byte blinkTimer;
    /**
     * Tick of the reveal effect in level 5, 0 to 9.
     */
    short revealTick;
    /**
     * Rank position that insertScore opened for the new score.
     */
    short scoreRank;
    /** Число направлений со свободным проходом вокруг игрока. */
    short freeDirections;
    /**
     * Frame index in frames used to draw the player this frame.
     */
    short poseIndex;
    /**
     * Level 1 alarm level, from 0 to 82; at 82 updateEnemies starts the alarm scene.
     */
    byte alarmMeter;
    /**
     * Frames counted while the level 1 alarm runs; the meter rises on every sixth and drains on
     * every third.
     */
    short alarmTicks;
    /**
     * Number of level 1 guards that have engaged, each counted once through enemy entry [13].
     */
    byte alertedGuards;
    byte areaCount;
    /**
     * View size in 8 px tiles, taken from the screen size during loading.
     */
    short viewTilesX;
    short viewTilesY;
    short viewOffset;
    /**
     * Destination of the current walk in map pixels; the player walks while more than 5 px from it
     * on either axis.
     */
    short targetX;
    short targetY;
    short stepCount;
    /**
     * Sprite index of the cursor. Besides being drawn, it is the cursor's box in every
     * spritesOverlap test.
     */
    short cursorTile;
    /**
     * Frame counter on the loading and end screens, set to 0 on entering them; during play it
     * advances every second frame.
     */
    short levelPhase;
    /**
     * Set by FIRE on an enemy so that the next frame shows the first attack pose once.
     */
    boolean attackPending;
    /**
     * True while the player walks to an object chosen with FIRE; arrival raises the object's
     * counter.
     */
    boolean chasing;
    /**
     * Element under the cursor this frame, or -1.
     */
    byte cursorElement;
    /**
     * True while the level 5 reveal effect plays over objectiveIndex.
     */
    boolean revealing;
    /**
     * Items picked up from rewards in this level, worth 20 points each.
     */
    byte itemsCollected;
    /**
     * Pending transition action, 0 to 4, run by updateTransition when the fade is complete; -1
     * when none.
     */
    byte actionKind;
    boolean flipped;
    byte walkStep;
    /**
     * How the cursor spot reacts to FIRE: 0 walk, 1 use object or element, 2 body hit, 3 head hit,
     * 4 blocked. It is rebuilt every frame.
     */
    byte cursorAction;
    /**
     * When 1, the player isn't drawn and event checks are skipped.
     */
    byte overlayMode;
    /**
     * Thread started on the canvas during level loading, and dropped on the first play frame.
     */
    Thread loopThread;
    int revealTile;
    /**
     * Frame count of the running camera script, or -1 when none runs.
     */
    int animTimer;
    /**
     * End index, exclusive, for clearPending's release of pending enemies.
     */
    byte pendingEnd;
    /**
     * Probe offsets last set by offsetXFor and offsetYFor or by the bullet and enemy probes;
     * several helpers pass them to getTileAt.
     */
    byte probeDx;
    byte probeDy;
    /**
     * 4 when the player faces direction 5 to 7 and is drawn mirrored, else 0.
     */
    int flipMode;
    int totalPickups;
    int probeTile;
    int bestScore;
	/**
	 * Region holding the walk target, searched for by updateMovement.
	 */
	short targetRegion;
	/**
	 * Region the route search is currently looking at; at the start, the player's region.
	 */
	short searchRegion;
	short stepZone;
	/**
	 * Next point the player walks to: either a door point on the route or the target itself.
	 */
	short waypointX;
	short waypointY;
	/**
	 * Latched once a route has been found; FIRE with a walk order clears it for a new search.
	 */
	boolean routeFound;
	/**
	 * Current depth of the route search, then the number of legs in the found route.
	 */
	byte routeDepth;
	/**
	 * Index in path of the door the player is heading for.
	 */
	byte routeLeg;
	/**
	 * Number of levels offered in the level menu, 1 at first. Each first completion of levels 0 to
	 * 2 raises it, and it is kept in record 2 of "S".
	 */
	byte selectableCount;
	/**
	 * Stream borrowed by loadFrames and loadScores.
	 */
	DataInputStream frameStream;
	/**
	 * True while the message loop of checkEvents shows a page.
	 */
	boolean showingMessage;
	/**
	 * Unlocks the scope toggle on key 1. Level 1's event 0 sets it, and initLevel clears it for
	 * levels 0 and 1.
	 */
	boolean scopeUnlocked;
	byte bossFrame;
	/**
	 * Ring counters for the free bullet rows: slotsTaken counts spawns and slotsReturned counts
	 * removals, and the difference is the number in use. Both index freeSlots masked with 15.
	 */
	byte slotsTaken;
	byte slotsReturned;
	/**
	 * Live bullets; updateBullets runs only while it is above zero.
	 */
	short activeCount;
	/**
	 * Ring of free row indices into bullets, 16 entries.
	 */
	byte[] freeSlots;
	short levelWidth;
	/**
	 * Row of the puzzle table used for this visit of level 4; it cycles on every load of that
	 * level.
	 */
	byte switchVariant;
	/**
	 * Scratch values shared by updateObjects and drawElements: itemTile is the sprite being drawn,
	 * itemLight the shut flag (entry 13) of the drawn thing's region.
	 */
	int itemTile;
	int itemLight;
	/**
	 * Height of the upper part above the base of a two-part element.
	 */
	int upperOffsetY;
    /**
     * Scope ammunition: one per scope shot. Level 1 and retries give 4, and reward 3 adds 4.
     */
    byte bombCount;
    /**
     * Normal-aim rounds: one per shot. 11 at level start, refilled to startRounds by retries and
     * level ends.
     */
    byte rounds;
    byte modeAnim;
    /**
     * Bits 0x80 and 0x40 are set when entering and leaving the scope; this code never clears them.
     */
    byte flags;
    byte state;
    byte charAlpha;
    short mapWidth;
    byte outOfAmmoTicks;
    boolean canAct;
    /**
     * Step 0..15 of the scope sway cycle.
     */
    byte animStep;
    byte modeTimer;
    /**
     * First shown line of a scrolling text page.
     */
    short textScroll;
    /**
     * Steps made so far on each axis by slideCamera.
     */
    short scrollTickX;
    short scrollTickY;
    /**
     * Refill amount for rounds; reward 4 raises it by 11.
     */
    byte startRounds = 11;
    int progressCode;
    /**
     * True while the last page of a reward-8 event's message is shown.
     */
    boolean finalStep;
    /**
     * Reward of the event that fired, or -1. It is applied in checkEvents and shown through
     * lastReward and rewardTimer.
     */
    byte rewardType;
    byte lastReward;
    /**
     * One bit per reward type received, set when its message closes.
     */
    byte itemFlags;
    short scrollLimit;
    short[][][] mapData;
    short[][] frameData;
    short partnerX;
    short partnerY;
    short frameTick;
    byte menuCursor;
    /**
     * Entry of the current event row being shown as a message page; pages are pairs from entry 9.
     */
    byte messageIndex;
    /**
     * Frames to show the last reward: 44 after a message, 64 without one.
     */
    byte rewardTimer;
    /**
     * Shared animation timer for the summon sequence of type 5 enemies and for camera scene 5.
     */
    int attackTimer;
	/**
	 * Walk animation step shared by all enemies.
	 */
	int walkFrame;
	/**
	 * Update window around the camera, rebuilt every updateEnemies call.
	 */
	int clipTop, clipLeft, clipBottom, clipRight;
	/**
	 * Regions of the player and of the enemy being updated.
	 */
	int playerCell, enemyCell;
	/**
	 * Line of sight from the player to the enemy being tested for a cursor hit.
	 */
	boolean canHit;
	/**
	 * Flip value for the sprite being drawn: 0 or 4 for bodies, 0 to 3 for bullets.
	 */
	int facingFlip;
    boolean fastMode;
    short aheadZone;
    byte[] DX;
    byte[] DY;
    short markX;
    short markY;
    byte subState;
    boolean ready;
    byte mode;
    /**
     * Scratch region indices for pathfindToPlayer. viaRegion is a neighbour shared by the player's
     * and the enemy's regions.
     */
    int playerRegion;
    int enemyRegion;
    int hitBoxX;
    int hitBoxY;
    int viaRegion;
    /**
     * Scratch results of the enemy look-ahead: the map-wide zone, region and zone ahead of the
     * enemy.
     */
    int aheadMapZone;
    int aheadRegion;
    /**
     * Last tile read by a probe helper.
     */
    int activeTile;
    /**
     * Larger free count found by chooseDirection.
     */
    int maxClear;

      /**
       * Sets a default for every field run() reads and wires one TileMapRenderer into both this
       * object and the view. Only then does it start the game thread.
       */
      public GameLoop(GameView view) {
            this.scoreLimit = 344864;
            this.highScores = new short[]{0, 0, 0, 0, 0};
            this.dirDx = new byte[]{0, -1, -1, -1, 0, 1, 1, 1};
            this.dirDy = new byte[]{1, 1, 0, -1, -1, -1, 0, 1};
            // Example: page 2 starts at 12 and page 3 at 15, so page 2 has 15 - 12 - 1 = 2 items
            // after its title. The last value, 95, is how many strings loadMessages reads.
            this.menuStarts = new byte[]{0, 6, 12, 15, 44, 66, 69, 72, 73, 78, 83, 95};
            this.highScoreNames = new String[]{"AAAAA", "BBBBB", "CCCCC", "DDDDD", "EEEEE"};
            this.keyA = 435743158539388416L;
            this.keyB = 435743158539388416L;
            this.keyC = 5717710523392937798L;
            this.keyD = 5934731041907167817L;
            this.playerHealth = 30;
            this.stage = 0;
            this.modeRun = 1;
            this.modeEnd = 2;
            this.moveMode = 3;
            this.modeIdle = 0;
            this.maxLevel = 1;
            this.aimMode = 2;
            // -1: no approach axis is latched yet.
            this.majorAxis = -1;
            this.dis = null;
            this.wAxis = -1;
            this.frameStep = 1;
            this.canvas = view;
            this.renderer = new TileMapRenderer(this);
            this.midlet = view.midlet;
            // The view draws with the same renderer that the game code fills.
            view.renderer = this.renderer;
            this.gameState = 0;
            // The first level load reads its map and texts.
            this.reloadLevel = true;
            this.active = true;
            // -1 marks these selections, targets and timers as empty.
            this.targetObject = -1;
            this.scrollStepX = -1;
            this.scrollStepY = -1;
            this.lastDropEnemy = -1;
            this.cursorObject = -1;
            this.alarmEnemy = -1;
            this.followEnemy = -1;
            this.hudState = 1;
            this.lastAction = -1;
            this.musicOn = 1;
            this.targetDir = -1;
            this.selectedItem = -1;
            this.runningAction = -1;
            this.nextStage = -1;
            this.gameMode = -1;
            this.direction = 4;
            this.speed = 1;
            this.moveStep = 8;
            // Started last so the new thread sees every field already set.
            new Thread(this).start();
      }

      // Stores a sprite draw record while there is room for it
      private void addSpriteRecord(int depth, int x, int y, int tileId, int pal, int flip) {
            // Once 100 rows are used, further records of the frame are dropped without notice.
            // Depth is kept in column 0 for the sort in the game loop.
            if (spriteRecordCount < 100) {
                  short[] rec = spriteRecords[spriteRecordCount++];
                  rec[0] = (short) depth;
                  rec[1] = (short) x;
                  rec[2] = (short) y;
                  rec[3] = (short) tileId;
                  rec[4] = (short) pal;
                  rec[5] = (short) flip;
            }
      }

      // Map size is stored as two powers of two, followed by the tile words
      private void loadMap() {
            // Errors are swallowed by the catch; the renderer keeps whatever was read before the
            // failure.
            try {
                  // The old map is released and the collector runs, with a pause, before the new
                  // array is allocated, so the old one can be reclaimed first.
                  renderer.mapData = null;
                  System.gc();
                  Thread.sleep(200L);
                  dis = new DataInputStream(getClass()
                              .getResourceAsStream(new StringBuffer().append("/level").append(gameMode).toString()));
                  // Sizes are stored as exponents: a byte of 6 gives 64 tiles, which is 512 px.
                  mapWidth = (short) (1 << dis.readUnsignedByte());
                  mapHeight = (short) (1 << dis.readUnsignedByte());
                  renderer.mapStride = mapWidth;
                  renderer.mapPixelW = mapWidth << 3;
                  renderer.mapPixelH = mapHeight << 3;
                  // Camera limits are the map size minus the view. The vertical view leaves out
                  // three tile rows; (screenRows - 3 << 3) means (screenRows - 3) << 3, because -
                  // binds tighter than <<.
                  maxPosX = (short) (renderer.mapPixelW - (screenCols << 3));
                  maxPosY = (short) (renderer.mapPixelH - (screenRows - 3 << 3));
                  renderer.mapData = new short[mapWidth * mapHeight];
                  for (int i = 0; i < renderer.mapData.length; i++) {
                        // Each map word is kept whole; getTileAt uses only its low 12 bits as the
                        // tile index.
                        renderer.mapData[i] = dis.readShort();
                  }
                  dis.close();
                  dis = null;
                  System.gc();
                  Thread.sleep(200L);
            } catch (Exception e) {}
      }

      // Each sprite: flags, width, height, then width * height + 2 bytes starting at index 3
      private void loadSprites() {
            // Fixed count of 490 sprites. Indices 0 to 174 are map tiles, and the higher ones are
            // used for objects, characters and effects.
            try {
                  dis = new DataInputStream(getClass().getResourceAsStream("/spr"));
                  renderer.tileInfo = new byte[490][];
                  for (int i = 0; i < 490; i++) {
                        int flags = dis.readUnsignedByte();
                        int width = dis.readUnsignedByte();
                        int height = dis.readUnsignedByte();
                        renderer.tileInfo[i] = new byte[width * height + 5];
                        // The block read at index 3 begins with two bytes that the overlap and
                        // drawing code use as the x and y anchors; the width * height bytes after
                        // them follow.
                        dis.readFully(renderer.tileInfo[i], 3, width * height + 2);
                        renderer.tileInfo[i][0] = (byte) flags;
                        renderer.tileInfo[i][1] = (byte) width;
                        renderer.tileInfo[i][2] = (byte) height;
                  }
                  dis.close();
                  dis = null;
                  System.gc();
                  Thread.sleep(100L);
            } catch (Exception e) {}
      }

      /**
       * Reads seven palettes of 256 shorts each. A short read leaves that palette null, because
       * readShorts returns null on error.
       */
      private void loadPalettes() {
            try {
                  dis = new DataInputStream(getClass().getResourceAsStream("/pal"));
                  renderer.palettes = new short[7][];
                  for (int i = 0; i < 7; i++) {
                        renderer.palettes[i] = readShorts(dis, 256);
                  }
                  dis.close();
                  dis = null;
                  System.gc();
                  Thread.sleep(100L);
            } catch (Exception e) {}
      }

      /**
       * Reads the level's event rows: a byte count, then for each event a short length and that
       * many shorts.
       */
      private void loadMissions() {
            try {
                  // The previous level's events are dropped first so the collector can take them.
                  events = null;
                  System.gc();
                  Thread.sleep(100L);
                  dis = new DataInputStream(getClass()
                              .getResourceAsStream(new StringBuffer().append("/mis").append(gameMode).toString()));
                  events = new short[dis.readUnsignedByte()][];
                  for (int i = 0; i < events.length; i++) {
                        short length = dis.readShort();
                        events[i] = new short[length];
                        for (int k = 0; k < length; k++) {
                              events[i][k] = dis.readShort();
                        }
                  }
                  dis.close();
                  dis = null;
                  System.gc();
                  Thread.sleep(100L);
            } catch (Exception e) {}
      }

      /**
       * Reads the menu strings shared by every page. The count is menuStarts[11] (95), the end of
       * the last page.
       */
      private void loadMessages() {
            try {
                  dis = new DataInputStream(getClass().getResourceAsStream("/output"));
                  messages = new String[menuStarts[11]];
                  for (int i = 0; i < messages.length; i++) {
                        messages[i] = dis.readUTF();
                  }
                  dis.close();
                  dis = null;
                  System.gc();
                  Thread.sleep(100L);
            } catch (Exception e) {}
      }

      // The last entry of the level's info row holds the number of texts
      private void loadLevelTexts() {
            try {
                  texts = null;
                  System.gc();
                  Thread.sleep(100L);
                  dis = new DataInputStream(getClass()
                              .getResourceAsStream(new StringBuffer().append("/dat").append(gameMode).toString()));
                  // The level texts are read as UTF strings in the order the view's page table
                  // expects.
                  int last = canvas.pageStarts[gameMode].length - 1;
                  texts = new String[canvas.pageStarts[gameMode][last]];
                  for (int i = 0; i < texts.length; i++) {
                        texts[i] = dis.readUTF();
                  }
                  dis.close();
                  dis = null;
                  System.gc();
                  Thread.sleep(100L);
            } catch (Exception e) {}
      }

      /**
       * Reads the level's regions (15 shorts each), then each region's zones (9 shorts each, as
       * many as entry 14 says), and resets the route arrays that are sized by the region count.
       */
      private void loadRegions() {
            try {
                  regions = null;
                  branchCounts = null;
                  path = null;
                  System.gc();
                  Thread.sleep(100L);
                  dis = new DataInputStream(getClass()
                              .getResourceAsStream(new StringBuffer().append("/region").append(gameMode).toString()));
                  regionCount = dis.readByte();
                  regions = new short[regionCount][];
                  branchCounts = new short[regionCount][4];
                  path = new short[regionCount];
                  for (int i = 0; i < regions.length; i++) {
                        regions[i] = new short[15];
                        for (int k = 0; k < 15; k++) {
                              regions[i][k] = dis.readShort();
                        }
                  }
                  // Entry 14 of a region holds its zone count
                  regionZones = new short[regionCount][][];
                  // Zones are read region by region, right after all the region rows.
                  for (int i = 0; i < regionCount; i++) {
                        zoneCount = (byte) regions[i][14];
                        regionZones[i] = new short[zoneCount][9];
                        for (int k = 0; k < regionZones[i].length; k++) {
                              for (int n = 0; n < 9; n++) {
                                    regionZones[i][k][n] = dis.readShort();
                              }
                        }
                  }
                  // Every route slot starts empty (-1), as updatePosition also sets them before a
                  // new search.
                  for (int i = 0; i < regionCount; i++) {
                        path[i] = -1;
                        for (int k = 0; k < 4; k++) {
                              branchCounts[i][k] = -1;
                        }
                  }
                  dis.close();
                  dis = null;
                  System.gc();
                  Thread.sleep(100L);
            } catch (Exception e) {}
      }

      // Region 0 is never matched
      private byte findRegion(int x, int y) {
            // Returns the first region whose rectangle holds the point, edges included, or -1 when
            // none does. Overlapping regions resolve to the lower index.
            for (byte region = 1; region < regions.length; region++) {
                  if (x >= regions[region][0] && y >= regions[region][1] && x <= regions[region][2] && y <= regions[region][3]) {
                        return region;
                  }
            }
            return -1;
      }

      // Only zones whose entry 8 equals 1 are matched
      private short findZone(int x, int y, int region) {
            // A negative region has no zones. Region 0 holds the map-wide zones, which callers
            // test by passing 0. Edges count as inside, and the first active zone in table order
            // is returned.
            if (region < 0 || region > 0 && regions.length <= 1) {
                  return -1;
            }
            for (short zone = 0; zone < regionZones[region].length; zone++) {
                  if (x >= regionZones[region][zone][0] && y >= regionZones[region][zone][1] && x <= regionZones[region][zone][2] && y <= regionZones[region][zone][3] && regionZones[region][zone][8] == 1) {
                        return zone;
                  }
            }
            return -1;
      }

      /**
       * Reads the level's elements: a byte count, then for each element a byte length and that
       * many bytes. Levels 3 and 4 then overwrite entry 0 of some elements.
       */
      private void loadElements() {
            try {
                  elements = null;
                  System.gc();
                  Thread.sleep(200L);
                  dis = new DataInputStream(getClass()
                              .getResourceAsStream(new StringBuffer().append("/element").append(gameMode).toString()));
                  elements = new byte[dis.readUnsignedByte()][];
                  for (int i = 0; i < elements.length; i++) {
                        byte length = dis.readByte();
                        elements[i] = new byte[length];
                        for (int k = 0; k < length; k++) {
                              elements[i][k] = dis.readByte();
                        }
                  }
                  // These overrides set the placement and flip value that drawElements reads from
                  // entry 0.
                  if (gameMode == 3) {
                        elements[1][0] = 2;
                  } else if (gameMode == 4) {
                        elements[0][0] = 1;
                        elements[1][0] = 2;
                        elements[3][0] = 3;
                  }
                  dis.close();
                  // The renderer's element table from the last level is dropped.
                  renderer.elementTable = null;
                  dis = null;
                  System.gc();
                  Thread.sleep(100L);
            } catch (Exception e) {}
      }

      /**
       * Reads six shorts per object. Then, unless level 3 is being re-entered with skipEnemyReload
       * set, it reads 15 shorts per enemy.
       */
      private void loadObjects() {
            try {
                  objects = null;
                  System.gc();
                  Thread.sleep(100L);
                  dis = new DataInputStream(getClass()
                              .getResourceAsStream(new StringBuffer().append("/objects").append(gameMode).toString()));
                  objects = new short[dis.readUnsignedByte()][];
                  for (int i = 0; i < objects.length; i++) {
                        objects[i] = new short[6];
                        for (int k = 0; k < objects[i].length; k++) {
                              objects[i][k] = dis.readShort();
                        }
                  }
                  // The enemies of level 3 are kept as they are when this flag is set
                  if (skipEnemyReload && gameMode == 3) {
                        // Re-entering level 3 from level 4 keeps the enemies as they were left, so
                        // the enemy block of the stream is not read.
                        dis.close();
                        dis = null;
                        System.gc();
                        Thread.sleep(50L);
                        return;
                  }
                  this.enemies = null;
                  System.gc();
                  Thread.sleep(200L);
                  this.enemies = new short[dis.readUnsignedByte()][];
                  for (int i = 0; i < this.enemies.length; i++) {
                        this.enemies[i] = new short[15];
                        for (int k = 0; k < this.enemies[i].length; k++) {
                              this.enemies[i][k] = dis.readShort();
                        }
                        // Positions are stored in tiles and converted to pixels
                        this.enemies[i][1] = (short) (this.enemies[i][1] << 3);
                        // Example: a stored y of 25 becomes 200 px.
                        this.enemies[i][2] = (short) (this.enemies[i][2] << 3);
                  }
                  dis.close();
                  dis = null;
                  System.gc();
                  Thread.sleep(100L);
            } catch (Exception e) {}
      }

      // Returns the tile at a pixel position; outside the map it reports the solid tile 130
      private short getTileAt(int offsetX, int offsetY, int x, int y) {
            // Coordinates at 0 or below, or at the map's pixel size or beyond, count as outside.
            // Example: a map 64 tiles wide is 512 px, so x 512 reports 130. Any index error also
            // reports 130. Callers treat tiles 65 and above as blocking.
            try {
                  if (offsetX + x <= 0 || offsetX + x >= mapWidth << 3 || offsetY + y <= 0 || offsetY + y >= mapHeight << 3) {
                        return 130;
                  }
                  // Tile index = (y / 8) * stride + x / 8, with the probe offset added to the
                  // point first.
                  return (short) (renderer.mapData[(offsetY + y) / 8 * renderer.mapStride + (offsetX + x) / 8] & 0xfff);
            } catch (Exception e) {
                  return 130;
            }
      }

      // Bounding box test of two sprites, each shifted by its stored anchor
      private byte spritesOverlap(int x1, int y1, int sprite1, int x2, int y2, int sprite2) {
            // Each box is width x height from tileInfo, with its top-left at the point minus the
            // sprite's anchors (bytes 3 and 4). Touching edges don't overlap. Example: two 16 px
            // sprites with anchor 8 overlap when their points are less than 16 px apart on both
            // axes.
            byte width1 = renderer.tileInfo[sprite1][1];
            byte height1 = renderer.tileInfo[sprite1][2];
            int left1 = x1 - renderer.tileInfo[sprite1][3];
            int top1 = y1 - renderer.tileInfo[sprite1][4];
            byte width2 = renderer.tileInfo[sprite2][1];
            byte height2 = renderer.tileInfo[sprite2][2];
            int left2 = x2 - renderer.tileInfo[sprite2][3];
            int top2 = y2 - renderer.tileInfo[sprite2][4];
            if (left1 + width1 > left2 && left2 + width2 > left1 && top1 + height1 > top2 && top2 + height2 > top1) {
                  return 1;
            }
            return 0;
      }

      // Walks a line between the two points; tiles from 65 up block it, except 207, 234, 235 and 260
      private boolean hasLineOfSight(int x1, int y1, int x2, int y2) {
            // Bresenham walk from the first point to the second. The start pixel is never tested
            // and the end pixel is. Example: from (0,0) to (16,4), x is the major axis and y moves
            // one pixel at x 2, 6, 10 and 14.
            int dy = y2 - y1;
            int dx = x2 - x1;
            int signY;
            if (dy < 0) {
                  dy = -dy;
                  signY = -1;
            } else {
                  signY = 1;
            }
            int signX;
            if (dx < 0) {
                  dx = -dx;
                  signX = -1;
            } else {
                  signX = 1;
            }
            // Doubled deltas keep the error term in integers; the error starts at half a step so
            // the rounding is centred.
            int doubleDy = dy << 1;
            int doubleDx = dx << 1;
            if (doubleDx > doubleDy) {
                  int error = doubleDy - (doubleDx >> 1);
                  while (x1 != x2) {
                        if (error >= 0) {
                              y1 += signY;
                              error -= doubleDx;
                        }
                        x1 += signX;
                        error += doubleDy;
                        short tile = getTileAt(0, 0, x1, y1);
                        // Solid tiles block the line, except the four listed tile numbers, which
                        // let it pass.
                        if (tile >= 65 && tile != 207 && tile != 235 && tile != 260 && tile != 234) {
                              return false;
                        }
                  }
            } else {
                  int error = doubleDx - (doubleDy >> 1);
                  while (y1 != y2) {
                        if (error >= 0) {
                              x1 += signX;
                              error -= doubleDy;
                        }
                        y1 += signY;
                        error += doubleDx;
                        short tile = getTileAt(0, 0, x1, y1);
                        if (tile >= 65 && tile != 207 && tile != 235 && tile != 260 && tile != 234) {
                              return false;
                        }
                  }
            }
            return true;
      }

      // Applies the current attack to the target enemy
      private void hitEnemy(int x, int y) {
            // Head hit (cursorAction 3). A type 5 enemy with health left loses 4 and adds 4 to its
            // damage count [13], flickers (state 10), and dies only when hit at 0 or below. Any
            // other type dies at once and counts a head shot. Example: type 5 at health 8 survives
            // two head shots (to 4, then 0) and dies on the third hit.
            if (cursorAction == 3) {
                  if (enemies[actorIndex][0] == 5) {
                        if (enemies[actorIndex][11] <= 0) {
                              enemies[actorIndex][5] = 0;
                              enemies[actorIndex][3] = 12;
                              killCount++;
                        } else {
                              enemies[actorIndex][3] = 10;
                              enemies[actorIndex][11] -= 4;
                              enemies[actorIndex][13] += 4;
                              enemies[actorIndex][12] = 0;
                        }
                  } else {
                        enemies[actorIndex][3] = 12;
                        enemies[actorIndex][5] = 0;
                        enemies[actorIndex][11] = 0;
                        headShots++;
                        killCount++;
                  }
                  // In level 1, each kill of a non-type-3 enemy uses one drop while any are left
                  // and records that enemy.
                  if (gameMode == 1 && enemies[actorIndex][0] != 3 && dropsRemaining > 0) {
                        lastDropEnemy = actorIndex;
                        dropsRemaining--;
                  }
            } else if (cursorAction == 2) {
                  // Body hit (cursorAction 2): 2 damage, and death (state 12) at 0 or below.
                  // Otherwise the enemy flickers in state 10: type 5 restarts its flicker count
                  // and adds 2 to [13], other types restart [5].
                  enemies[actorIndex][11] -= 2;
                  if (enemies[actorIndex][11] <= 0) {
                        enemies[actorIndex][5] = 0;
                        enemies[actorIndex][3] = 12;
                        killCount++;
                        if (gameMode == 1 && enemies[actorIndex][0] != 3 && dropsRemaining > 0) {
                              lastDropEnemy = actorIndex;
                              dropsRemaining--;
                        }
                  } else {
                        if (enemies[actorIndex][0] == 5) {
                              enemies[actorIndex][12] = 0;
                              enemies[actorIndex][13] += 2;
                        }
                        if (enemies[actorIndex][0] != 5) {
                              enemies[actorIndex][5] = 0;
                        }
                        enemies[actorIndex][3] = 10;
                  }
            }
      }

    /** Главный цикл игры: обрабатывает экраны по очереди, пока GameView работает. */
    public void run() {
        // Any exception inside the loop reaches this try and ends the game thread.
        try {
            // Prepares the bullet pool and loads the saved music and unlock settings before the
            // first screen.
            initGame();
            this.canvas.state = this.canvas.stateMusic;
            this.stage = 13;
            this.canvas.selection = 3;
            // Each inner while owns one canvas.state value and spins until something changes it.
            // Blocks whose state doesn't match are skipped, so one pass of the outer loop can
            // visit several screens in order.
            while (this.canvas.running) {
                while (this.canvas.state == this.canvas.stateMusic) {
                    // ---- Выбор пункта 3 или 4 и переход к загрузке. ----
                    this.canvas.repaint();
                    // Sound prompt: item 3 stores musicOn 1 and item 4 stores 0; both go to the
                    // logo state.
                    this.canvas.serviceRepaints();
                    Thread.sleep(10L);
                    // UP and DOWN wrap between the two items 3 and 4.
                    if (this.canvas.keysDown[GameView.UP]) {
                        if (this.canvas.selection > 3)
                            this.canvas.selection--;
                        else
                            this.canvas.selection = 4;
                    } else if (this.canvas.keysDown[GameView.DOWN]) {
                        if (this.canvas.selection < 4)
                            this.canvas.selection++;
                        else
                            this.canvas.selection = 3;
                    } else if (this.canvas.keysDown[GameView.FIRE] || this.canvas.keysDown[this.canvas.keySoftIndex]) {
                        switch (this.canvas.selection) {
                            case 3:
                                this.musicOn = 1;
                                this.canvas.state = this.canvas.stateLogo;
                                break;
                            case 4:
                                this.musicOn = 0;
                                this.canvas.state = this.canvas.stateLogo;
                                break;
                            default:
                                break;
                        }
                    }
                    // Clearing the four keys after every pass makes each press act once instead of
                    // repeating while held.
                    this.canvas.keysDown[GameView.UP] = this.canvas.keysDown[GameView.DOWN] = this.canvas.keysDown[GameView.FIRE] = this.canvas.keysDown[this.canvas.keySoftIndex] = false;
                }
                while (this.canvas.state == this.canvas.stateLogo) {
                    // ---- Загрузка ресурсов по шагам счётчика. ----
                    this.canvas.repaint();
                    // Each loading step runs when tickCount equals one fixed value, so the heavy
                    // loads fall on separate repaints. This loop doesn't change tickCount itself.
                    this.canvas.serviceRepaints();
                    Thread.sleep(10L);
                    if (this.tickCount == 80) {
                        // View size in 8 px tiles. It drives the view clamps and cursor limits,
                        // and the renderer size set after the title.
                        this.viewTilesX = (short) (this.canvas.screenWidth >> 3);
                        this.viewTilesY = (short) (this.canvas.screenHeight >> 3);
                    } else if (this.tickCount == 90) {
                        this.canvas.backImage = Image.createImage("/title");
                        this.canvas.titleImage = Image.createImage("/titlephantom");
                        // Sprites load before the frame table and the first game frame, because
                        // drawing and overlap tests read their anchors.
                        loadSprites();
                    } else if (this.tickCount == 110) {
                        loadPalettes();
                        loadScores();
                        this.renderer.allocBuffers();
                    } else if (this.tickCount == 130) {
                        initTiles();
                        loadMessages();
                        // Cursor tile = 183 + parity of levelPhase + a four-bit value taken from
                        // the literal by cursorAction. The game loop recomputes it every frame
                        // without the parity term.
                        this.cursorTile = (short) (this.levelPhase % 2 + 175 + 8 + (344864 >> (this.cursorAction << 2) & 0xf));
                        // The record table is allocated once, with 100 rows to match the cap in
                        // addSpriteRecord.
                        this.spriteRecords = new short[100][6];
                        spriteRecordCount = 0;
                        loadFrames();
                    } else if (this.tickCount == 140) {
                        // Both arrows shown and stage 0: the main menu is ready on item 0.
                        this.canvas.showUpArrow = true;
                        this.canvas.showDownArrow = true;
                        this.canvas.selection = 0;
                        this.stage = 0;
                    }
                }
                if (this.canvas.state == this.canvas.stateTitle) {
                    // Entering the title resets tickCount so the delay below starts from zero.
                    this.tickCount = 0;
                    this.canvas.playTrack(0);
                }
                while (this.canvas.state == this.canvas.stateTitle) {
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                    // After 16 repaints (tickCount passes 15) the title ends. The renderer gets
                    // the view width in tiles and three tiles less than the view height, the
                    // Random is made and the menu starts.
                    if (this.tickCount++ > 15) {
                        this.renderer.resize(this.viewTilesX, this.viewTilesY - 3);
                        this.tickCount = 0;
                        this.random = new Random();
                        this.canvas.state = this.canvas.stateMenu;
                        // A FIRE press held during the title is dropped so it doesn't pick the
                        // first menu item.
                        this.canvas.keysDown[GameView.FIRE] = false;
                        this.canvas.logoImage = null;
                        // The title's images are released before the menu.
                        this.canvas.skullImage = null;
                        System.gc();
                        Thread.sleep(50L);
                    }
                }
                while (this.canvas.state == this.canvas.stateMenu) {
                    // ---- Меню: обработка ввода и сброс нажатых клавиш. ----
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                    // updateState acts on the keys, and the loop then clears them so each press
                    // moves or selects once.
                    updateState();
                    this.canvas.keysDown[GameView.FIRE] = false;
                    // On text page 3 UP and DOWN stay set, so holding them keeps the text
                    // scrolling.
                    if (this.stage != 3) {
                        this.canvas.keysDown[GameView.UP] = false;
                        this.canvas.keysDown[GameView.DOWN] = false;
                    }
                    this.canvas.keysDown[GameView.LEFT] = false;
                    this.canvas.keysDown[GameView.RIGHT] = false;
                    this.canvas.keysDown[this.canvas.key1Index] = false;
                }

                while (this.canvas.state == 7) {
                    // ---- Итоги уровня: по нажатию начисляет очки и проверяет рекорд. ----
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                    // Until FIRE or the soft key is down, the loop only repaints.
                    if (!this.canvas.keysDown[GameView.FIRE] && !this.canvas.keysDown[this.canvas.keySoftIndex]) {
                        continue;
                    }
                    this.canvas.stopMusic();
                    this.canvas.state = this.canvas.stateLoading;
                    System.gc();
                    this.levelPhase = 0;
                    this.canvas.keysDown[GameView.FIRE] = false;
                    this.canvas.keysDown[this.canvas.keySoftIndex] = false;
                    // Level score: 50 per kill, 100 more per head shot (a head shot is also a
                    // kill), 20 per item. Example: 3 kills with 1 head shot and 2 items give 150 +
                    // 100 + 40 = 290.
                    this.score += 50 * this.killCount + 100 * this.headShots + 20 * this.itemsCollected;
                    // hudState 0 means the level was left without completing it (from pause or
                    // game over). A ranking score goes to state 6, otherwise the main menu opens.
                    if (this.hudState == 0) {
                        if (insertScore() == 1) {
                            this.canvas.state = 6;
                        } else {
                            this.stage = 0;
                            this.canvas.selection = 0;
                            this.canvas.showUpArrow = true;
                            this.canvas.showDownArrow = true;
                            this.canvas.fontSet = this.canvas.fontNormal;
                            this.canvas.state = this.canvas.stateMenu;
                        }
                    } else if (this.gameMode == 6 && this.events[1][0] == 1) {
                        if (insertScore() == 1) {
                            this.canvas.state = 6;
                        }
                    }
                    // The kill, head shot and item counters restart for the next level.
                    this.killCount = this.headShots = this.itemsCollected = 0;
                }
                while (this.canvas.state == this.canvas.stateLoading) {
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();

                    // On the second loading pass a thread is started running the canvas. It starts
                    // only once because loopThread stays set until the first play frame clears it.
                    if (this.levelPhase == 1 && this.loopThread == null) {
                        this.loopThread = new Thread(this.canvas);
                        this.loopThread.start();
                    }
                    // levelPhase counts loading passes from the 0 set on entry.
                    this.levelPhase++;
                }
                this.forceStop = false;
                while (this.canvas.state == this.canvas.stateGame) {
                    // The first play frame drops the loading thread reference and gives the
                    // collector a moment.
                    if (this.loopThread != null) {
                        this.loopThread = null;
                        System.gc();
                        Thread.sleep(50L);
                    }
                    // The renderer's sprite queue is emptied first; everything visible is queued
                    // again this frame.
                    this.renderer.clearQueue();
                    // Input is ignored while a scripted camera move or a fade has set animating.
                    if (!this.animating)
                        updatePosition();
                    // With the menu key up the frame runs in full; holding it skips to the pause
                    // code after this block.
                    if (!this.canvas.keysDown[this.canvas.keyMenuIndex]) {
                        // Action keys are cleared after updatePosition has read them, so each
                        // press acts once.
                        this.canvas.keysDown[GameView.FIRE] = false;
                        this.canvas.keysDown[this.canvas.key1Index] = false;
                        this.canvas.keysDown[this.canvas.key0Index] = false;
                        this.canvas.keysDown[this.canvas.key7Index] = false;
                        this.canvas.keysDown[this.canvas.key9Index] = false;
                        // Level 1: while the last drop enemy still isn't type 3 and no guard is
                        // alerted, the alarm meter drops by one on every third alarm tick.
                        if (this.gameMode == 1 && this.lastDropEnemy != -1 && this.enemies[this.lastDropEnemy][0] != 3
                                && this.alertedGuards <= 0 && this.alarmTicks % 3 == 0 && this.alarmMeter > 0) {
                            this.alarmMeter--;
                        }
                        if (this.gameMode == 5 && this.actionKind == -1) {
                            // Объект срабатывает, когда все враги его группы выбыли.
                            if (!this.revealing && this.objects[0][4] == -1 && this.enemies[0][0] == -1 && this.enemies[1][0] == -1
                                    && this.enemies[2][0] == -1 && this.enemies[3][0] == -1 && this.enemies[4][0] == -1
                                    && this.enemies[5][0] == -1) {
                                // Level 5, with no transition running: an object still hidden ([4]
                                // == -1) is revealed once every enemy of its group has type -1.
                                // The groups are enemies 0-5, 6-9, 10-13, 14-17 and 18-21 for
                                // objects 0 to 4, and the first match wins.
                                this.revealing = true;
                                this.objectiveIndex = 0;
                                this.revealTick = 0;
                            } else if (!this.revealing && this.objects[1][4] == -1 && this.enemies[6][0] == -1
                                    && this.enemies[7][0] == -1 && this.enemies[8][0] == -1 && this.enemies[9][0] == -1) {
                                this.revealing = true;
                                this.objectiveIndex = 1;
                                this.revealTick = 0;
                            } else if (!this.revealing && this.objects[2][4] == -1 && this.enemies[10][0] == -1
                                    && this.enemies[11][0] == -1 && this.enemies[12][0] == -1 && this.enemies[13][0] == -1) {
                                this.revealing = true;
                                this.objectiveIndex = 2;
                                this.revealTick = 0;
                            } else if (!this.revealing && this.objects[3][4] == -1 && this.enemies[14][0] == -1
                                    && this.enemies[15][0] == -1 && this.enemies[16][0] == -1 && this.enemies[17][0] == -1) {
                                this.revealing = true;
                                this.objectiveIndex = 3;
                                this.revealTick = 0;
                            } else if (!this.revealing && this.objects[4][4] == -1 && this.enemies[18][0] == -1
                                    && this.enemies[19][0] == -1 && this.enemies[20][0] == -1 && this.enemies[21][0] == -1) {
                                this.revealing = true;
                                this.objectiveIndex = 4;
                                this.revealTick = 0;
                            }
                        }
                        if (this.revealing) {
                            // Трёхкадровая анимация по три тика на кадр.
                            if (this.revealTick < 3) {
                                // The effect is drawn 10 px above the object, with depth equal to
                                // the object's y minus 10.
                                this.revealTile = 357;
                            } else if (this.revealTick < 6) {
                                this.revealTile = 358;
                            } else if (this.revealTick < 9) {
                                this.revealTile = 359;
                            }
                            addSpriteRecord(this.objects[this.objectiveIndex][2] - 10, this.objects[this.objectiveIndex][1] + 8,
                                    this.objects[this.objectiveIndex][2] - 10, this.revealTile, 5, 0);
                            this.revealTick++;
                            // After nine ticks (0 to 8) the object becomes visible and revealing
                            // is cleared, so another group can start.
                            if (this.revealTick == 9) {
                                this.objects[this.objectiveIndex][4] = 1;
                                this.revealing = false;
                            }
                        }
                        // The camera is clamped after input and before drawing, so every sprite of
                        // the frame uses a view inside the map.
                        if (this.cameraX < 0) {
                            this.cameraX = 0;
                        } else if (this.cameraX > this.maxPosX) {
                            this.cameraX = this.maxPosX;
                        }
                        if (this.cameraY < 0) {
                            this.cameraY = 0;
                        } else if (this.cameraY > this.maxPosY) {
                            this.cameraY = this.maxPosY;
                        }
                        // Default cursor class for this frame. It is 0 (walkable) only when the
                        // cursor's tile is below 65, its region isn't shut and no zone lies at the
                        // cursor or 12 px around it; otherwise it is 4. Enemy, object and element
                        // checks later may overwrite it.
                        byte cursorRegion = -1;
                        try {
                            cursorRegion = findRegion(this.cursorX, this.cursorY);
                            short areaLeft = findZone(this.cursorX - 12, this.cursorY, cursorRegion);
                            short areaUp = findZone(this.cursorX, this.cursorY - 12, cursorRegion);
                            short areaRight = findZone(this.cursorX + 12, this.cursorY, cursorRegion);
                            short areaDown = findZone(this.cursorX, this.cursorY + 12, cursorRegion);
                            // Zones of region 0 are looked up directly because findRegion never
                            // returns 0.
                            short areaHere = findZone(this.cursorX, this.cursorY, 0);
                            if (getTileAt(0, 0, this.cursorX, this.cursorY) < 65 && this.regions[cursorRegion][13] != -1
                                    && areaLeft == -1 && areaUp == -1 && areaRight == -1 && areaDown == -1
                                    && areaHere == -1) {
                                // The cursor selections are cleared every frame and filled again
                                // by the checks that follow.
                                this.cursorObject = -1;
                                this.cursorEnemy = -1;
                                this.cursorElement = -1;
                                this.cursorAction = 0;
                            } else {
                                this.cursorObject = -1;
                                this.cursorEnemy = -1;
                                this.cursorElement = -1;
                                this.cursorAction = 4;
                            }
                        } catch (Exception exception) {
                        }
                        // Enemies are checked before objects and elements, so a usable object or
                        // element under the cursor wins over an enemy hit class.
                        updateEnemies();
                        // Level 1: with ammo at or below 0, elements 7 to 9 get tile offset 8 and
                        // state 0, and events 9 to 12 are disabled ([2] = 1). With ammo left,
                        // their states return to 2, 2 and 1.
                        if (this.gameMode == 1 && this.ammo <= 0) {
                            this.elements[7][5] = 8;
                            this.elements[8][5] = 8;
                            this.elements[9][5] = 8;
                            this.elements[7][0] = 1;
                            this.elements[8][0] = 1;
                            this.elements[7][3] = 0;
                            this.elements[8][3] = 0;
                            this.elements[9][3] = 0;
                            this.events[9][2] = 1;
                            this.events[10][2] = 1;
                            this.events[11][2] = 1;
                            this.events[12][2] = 1;
                        } else if (this.gameMode == 1 && this.ammo > 0) {
                            this.elements[7][3] = 2;
                            this.elements[8][3] = 2;
                            this.elements[9][3] = 1;
                        }
                        // slideCamera runs while an object is being shown by a scripted pan
                        // (targetObject 0 or more).
                        if (this.targetObject >= 0) {
                            slideCamera();
                        }
                        updateObjects();
                        // A camera script runs only while animTimer isn't -1 and the level's
                        // trigger has fired: event 7 in level 0 (scene 0), event 8 in level 1
                        // (scene 1), event 0 in level 6 (scene 5).
                        if (this.gameMode == 0 && this.animTimer != -1 && this.events[7][0] == 1) {
                            updateBossMove(0, this.cameraX, this.cameraY);
                        } else if (this.gameMode == 1 && this.events[8][0] == 1 && this.animTimer != -1) {
                            updateBossMove(1, this.cameraX, this.cameraY);
                        } else if (this.gameMode == 6 && this.animTimer != -1 && this.events[0][0] == 1) {
                            updateBossMove(5, this.cameraX, this.cameraY);
                        }
                        drawElements();
                        int dx = 0;
                        int dy = 0;
                        // Except during an attack on a head or body target, the player walks
                        // toward the target, finishes an approach or stands facing the cursor.
                        // During an attack the player only turns to the enemy.
                        if (this.cursorAction != 2 && this.cursorAction != 3 || this.moveMode != 1) {
                            // A 5 px margin on each axis is the arrival test; checkEvents uses the
                            // same one for use actions.
                            if (!this.animating && (this.playerX > this.targetX + 5 || this.playerX < this.targetX - 5
                                    || this.playerY > this.targetY + 5 || this.playerY < this.targetY - 5)) {
                                this.moveMode = 0;
                                updateMovement();
                            } else if (this.actorIndex >= 0 && this.chasing) {
                                this.moveMode = 0;
                                if (this.objects[this.actorIndex][0] != 16) {
                                    this.objects[this.actorIndex][3]++;
                                } else {
                                    this.objects[this.actorIndex][4]++;
                                }
                                this.cursorObject = -1;
                                this.chasing = false;
                                this.walkStep = 0;
                            } else {
                                // Standing: the player turns to the cursor. moveMode 1 is left
                                // alone so an attack pose isn't replaced.
                                this.direction = directionOf(this.cursorX - this.playerX, this.cursorY - this.playerY);
                                if (this.moveMode != 1) {
                                    this.moveMode = 3;
                                    this.walkStep = 0;
                                }
                            }
                        } else {
                            // During an attack the player faces the enemy under the cursor, else
                            // the attacked enemy. With neither, dx and dy stay 0 and directionOf
                            // gives 4.
                            if (this.cursorEnemy != -1) {
                                dx = this.enemies[this.cursorEnemy][1] - this.playerX;
                                dy = this.enemies[this.cursorEnemy][2] - this.playerY;
                            } else if (this.actorIndex != -1) {
                                dx = this.enemies[this.actorIndex][1] - this.playerX;
                                dy = this.enemies[this.actorIndex][2] - this.playerY;
                            }
                            this.direction = directionOf(dx, dy);
                        }
                        // Направления правее 4 рисуются зеркально.
                        this.flipMode = this.direction > 4 ? 4 : 0;
                        // Walking poses add walkStep mod 6 to a per-direction byte taken from the
                        // constant (shifted by 8 bits per direction). Attack and standing poses
                        // use fixed indices 35 to 44 and 30 to 34, shared by mirrored direction
                        // pairs.
                        this.poseIndex = 0;
                        if (this.moveMode == 0) {
                            this.poseIndex = (short) (this.walkStep % 6 + ((int) (435743158539388416L >> (this.direction << 3)) & 0xff));
                        } else if (this.moveMode == 1) {
                            // The first frame after a hit uses the even poses 36 to 44 once.
                            // attackPending is then cleared, and later frames use 35 to 43.
                            if (this.attackPending && this.actorIndex != -1) {
                                this.direction = directionOf(this.enemies[this.actorIndex][1] - this.playerX,
                                        this.enemies[this.actorIndex][2] - this.playerY);
                                if (this.direction == 0) {
                                    this.poseIndex = 36;
                                } else if (this.direction == 1 || this.direction == 7) {
                                    this.poseIndex = 38;
                                } else if (this.direction == 2 || this.direction == 6) {
                                    this.poseIndex = 40;
                                } else if (this.direction == 3 || this.direction == 5) {
                                    this.poseIndex = 42;
                                } else if (this.direction == 4) {
                                    this.poseIndex = 44;
                                }
                                this.attackPending = false;
                            } else if (this.direction == 0) {
                                this.poseIndex = 35;
                            } else if (this.direction == 1 || this.direction == 7) {
                                this.poseIndex = 37;
                            } else if (this.direction == 2 || this.direction == 6) {
                                this.poseIndex = 39;
                            } else if (this.direction == 3 || this.direction == 5) {
                                this.poseIndex = 41;
                            } else if (this.direction == 4) {
                                this.poseIndex = 43;
                            }
                        } else if (this.moveMode == 3) {
                            if (this.direction == 0) {
                                this.poseIndex = 30;
                            } else if (this.direction == 1 || this.direction == 7) {
                                this.poseIndex = 31;
                            } else if (this.direction == 2 || this.direction == 6) {
                                this.poseIndex = 32;
                            } else if (this.direction == 3 || this.direction == 5) {
                                this.poseIndex = 33;
                            } else if (this.direction == 4) {
                                this.poseIndex = 34;
                            }
                        }
                        // The player is hidden while overlayMode is 1. While blinking, only every
                        // third blink tick draws it.
                        if (this.overlayMode != 1 && (this.blinkTimer == -1 || this.blinkTimer % 3 == 0)) {
                            // One record per frame part. The factor (1 - flipMode/2) is 1
                            // unflipped and -1 flipped, so all x offsets mirror about playerX:
                            // with part dx 10 and anchor 3, x is playerX - 18 unflipped and
                            // playerX + 18 flipped. Depth playerY + part keeps the parts in order.
                            for (int part = 0; part < this.frames[this.poseIndex].length; part++) {
                                addSpriteRecord(this.playerY + part,
                                        (1 - (this.flipMode >> 1)) * -26 + this.playerX
                                        + (1 - (this.flipMode >> 1)) * this.frames[this.poseIndex][part][1]
                                        + (1 - (this.flipMode >> 1)) * this.renderer.tileInfo[this.frames[this.poseIndex][part][0]][3]
                                        + (1 - (this.flipMode >> 1)) * -5,
                                        this.playerY + this.frames[this.poseIndex][part][2] - 54
                                        + this.renderer.tileInfo[this.frames[this.poseIndex][part][0]][4],
                                        this.frames[this.poseIndex][part][0], 0, this.flipMode);
                            }
                        }
                        if (this.blinkTimer >= 0 && this.blinkTimer < 7) {
                            this.blinkTimer++;
                        } else {
                            this.blinkTimer = -1;
                        }
                        // In levels other than 3, 4 and 6, a cursor inside a shut region (entry 13
                        // of -1) is always blocked.
                        if (this.gameMode != 3 && this.gameMode != 4 && this.gameMode != 6
                                && this.regions[cursorRegion][13] == -1) {
                            this.cursorAction = 4;
                        }
                        // The cursor tile comes from this frame's final cursorAction and is the
                        // cursor's box in next frame's overlap tests.
                        this.cursorTile = (short) (183 + (344864 >> (this.cursorAction << 2) & 0xf));
                        // During play levelPhase advances every second frame.
                        if (this.tickCount % 2 == 0) {
                            this.levelPhase++;
                        }
                        // tickCount wraps from 9999 to 0 so it stays inside a short.
                        if (this.tickCount < 9999) {
                            this.tickCount++;
                        } else {
                            this.tickCount = 0;
                        }
                        // Сортировка очереди спрайтов по убыванию глубины, затем вывод с конца.
                        for (int last = spriteRecordCount - 1; last > 0; last--) {
                            // Bubble sort by descending depth: after each outer pass the smallest
                            // depth among the first last+1 rows is at index last. Popping from the
                            // end then hands rows over in ascending depth, so records at -1024 go
                            // first and higher y go later.
                            for (int k = 0; k < last; k++) {
                                short[] current = this.spriteRecords[k];
                                short[] next = this.spriteRecords[k + 1];
                                if (current[0] < next[0]) {
                                    this.spriteRecords[k] = next;
                                    this.spriteRecords[k + 1] = current;
                                }
                            }
                        }
                        while (spriteRecordCount > 0) {
                            short[] record = this.spriteRecords[--spriteRecordCount];
                            this.renderer.enqueueSprite(record[1], record[2], record[3], record[4], record[5]);
                        }
                        // The renderer gets the clamped camera after all sprites are queued.
                        this.renderer.scrollCamera(this.cameraX, this.cameraY);
                        long currentTimeMillis = System.currentTimeMillis();
                        // Events aren't checked while the player is hidden or a fade is still
                        // visible (loadProgress above 0).
                        if (this.overlayMode != 1 && this.canvas.loadProgress <= 0) {
                            checkEvents();
                        }
                        updateTransition();
                        this.canvas.repaint();
                        this.canvas.serviceRepaints();
                        // Кадр не короче 40 мс.
                        while (System.currentTimeMillis() - currentTimeMillis < 40L) {
                            // Yielding lets the canvas and other threads run while the 40 ms frame
                            // time is filled.
                            Thread.yield();
                        }
                        continue;
                    }
                    // Пауза: возврат в меню.
                    this.stage = 6;
                    // Pausing opens menu page 6 on item 0. The action and FIRE keys are cleared so
                    // no waiting press selects an item there.
                    this.canvas.selection = 0;
                    this.canvas.state = this.canvas.stateMenu;
                    this.canvas.keysDown[this.canvas.keyActionIndex] = false;
                    this.canvas.keysDown[GameView.FIRE] = false;
                    break;
                }
                // State 6 only repaints here until canvas.state changes.
                while (this.canvas.state == 6) {
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                }
                while (this.canvas.state == 14) {
                    // ---- Переходный экран: через 60 кадров переводит в состояние 7. ----
                    this.canvas.repaint();
                    // End screen: after 60 passes it hands over to the results screen.
                    this.canvas.serviceRepaints();
                    if (this.levelPhase > 60) {
                        this.canvas.state = 7;
                        this.stage = 10;
                        // Track 1 plays on the results screen, as in the level-complete path.
                        this.canvas.playTrack(1);
                    }
                    this.levelPhase++;
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Runs once when the thread starts: the bullet pool, one offered level, no reward, then the
     * saved settings, which may overwrite musicOn and selectableCount.
     */
    private void initGame() {
        allocateBullets();
        selectableCount = 1;
        rewardType = -1;
        loadSettings();
    }

    /**
     * Releases pending enemies (type 4 becomes 0) from index upward while they are pending and
     * below pendingEnd. Callers set pendingEnd first: level 5 starts with 0 to 5, and each opened
     * object releases the next four, e.g. start 6 with end 10 releases 6 to 9. The catch ends the
     * walk at the end of the array.
     */
    private void clearPending(int index) {
        try {
            for (; this.enemies[index][0] == 4 && index < this.pendingEnd; ++index) {
                this.enemies[index][0] = 0;
            }
            return;
        } catch (Exception exception) {
        }
    }

    /** Расставляет ожидающих врагов 1–3 веером вокруг направления dir от врага leader. */
    private void spreadEnemies(int leader, byte dir) {
        // Neighbouring directions wrap: dir 0 gives 7 and 1, dir 7 gives 6 and 0.
        byte leftDir = (byte) (dir - 1 < 0 ? 7 : dir - 1);
        byte rightDir = (byte) (dir + 1 > 7 ? 0 : dir + 1);

        for (int slot = 1; slot < 4; ++slot) {
            // Only pending slots 1 to 3 are placed: slot 1 on the left neighbour, slot 2 on dir
            // itself, slot 3 on the right neighbour.
            if (this.enemies[slot][0] == 4 && slot < 4) {
                this.enemies[slot][8] = slot == 2 ? dir : slot == 1 ? leftDir : rightDir;
                // The spot 7 tiles (56 px) out from the leader is probed with the leader's own
                // direction offsets. If it isn't blocked, the slot is put 6 tiles (48 px) out,
                // because shiftX and shiftY with a non-zero factor move along the direction.
                if (!this.isBlockedAt(shiftX(this.enemies[leader][1], this.enemies[slot][8], 7, 2),
                        shiftY(this.enemies[leader][2], this.enemies[slot][8], 7, 2), this.enemies[leader][8])) {
                    this.enemies[slot][0] = 0;
                    this.enemies[slot][1] = shiftX(this.enemies[leader][1], this.enemies[slot][8], 6, 2);
                    this.enemies[slot][2] = shiftY(this.enemies[leader][2], this.enemies[slot][8], 6, 2);
                    // Placed slots start in state 14, the triggered effect in updateEnemies, with
                    // 4 health.
                    this.enemies[slot][3] = 14;
                    this.enemies[slot][11] = 4;
                    this.enemies[slot][5] = 0;
                }
            }
        }
    }

    /** Размещает недавно возникший враг в свободный слот возле игрока. */
    private void placeEnemy(int index) {
        // Counts, per direction, how many probe samples are free.
        byte[] freeSteps = {0, 0, 0, 0, 0, 0, 0, 0};
        this.freeDirections = 0;
        // Each of the eight directions is sampled 11 times, every 8 px from 0 to 80 px out from
        // the player, using the side offsets of offsetXFor and offsetYFor. A direction counts as
        // open when more than 8 samples are below tile 65.
        for (int i = 0; i < 8; i++) {
            this.probeDx = offsetXFor(i);
            this.probeDy = offsetYFor(i);
            for (int step = 0; step < 88; step += 8) {
                short checkX = (short) (this.playerX + this.dirDx[i] * step);
                short checkY = (short) (this.playerY + this.dirDy[i] * step);
                this.probeTile = getTileAt(this.probeDx, this.probeDy, checkX, checkY);
                if (this.probeTile < 65)
                    freeSteps[i]++;
            }
            if (freeSteps[i] > 8)
                this.freeDirections++;
        }
        byte[] openDirs = new byte[this.freeDirections];
        byte count = 0;
        for (byte i = 0; i < freeSteps.length; i++) {
            if (freeSteps[i] > 8) {
                openDirs[count] = i;
                count++;
            }
        }
        // A random open direction is picked; Math.abs keeps the remainder of a negative nextInt
        // non-negative.
        byte pick = (byte) Math.abs(this.random.nextInt() % this.freeDirections);
        this.enemies[index][8] = openDirs[pick];
        // The enemy lands freeSteps tiles out along that direction (factor 1 moves along
        // dirDx/dirDy). With 10 free samples in direction 6 it is placed 80 px right of the
        // player.
        this.enemies[index][1] = shiftX(this.playerX, openDirs[pick], freeSteps[this.enemies[index][8]], 1);
        this.enemies[index][2] = shiftY(this.playerY, openDirs[pick], freeSteps[this.enemies[index][8]], 1);
        // State 17 waits [9] ticks (0, 4, 8 or 12, from nextInt & 0xc) before the enemy turns to
        // the player and appears.
        this.enemies[index][3] = 17;
        this.enemies[index][9] = (short) (this.random.nextInt() & 0xc);
    }

    /**
     * Horizontal probe offset: 0 for directions 0 and 4, -16 for 1 to 3, 16 for 5 to 7. The value
     * is also stored in probeDx, which some callers pass straight to getTileAt; other values keep
     * the previous probeDx.
     */
    private byte offsetXFor(int dir) {
        switch (dir) {
            case 0:
            case 4:
                this.probeDx = 0;
                break;
            case 1:
            case 2:
            case 3:
                this.probeDx = -16;
                break;
            case 5:
            case 6:
            case 7:
                this.probeDx = 16;
                break;
        }
        return this.probeDx;
    }

    /**
     * Vertical probe offset: 24 for directions 0, 1 and 7, 0 for 2 and 6, -32 for 3 to 5. It is
     * stored in probeDy as well, so probes reach 24 px below a point but 32 px above it.
     */
    private byte offsetYFor(int dir) {
        switch (dir) {
            case 0:
            case 1:
            case 7:
                this.probeDy = 24;
                break;
            case 2:
            case 6:
                this.probeDy = 0;
                break;
            case 3:
            case 4:
            case 5:
                this.probeDy = -32;
                break;
        }
        return this.probeDy;
    }

    /**
     * Moves xPos by dist tiles (8 px each) along the x part of dir. Factor 0 moves against the
     * direction, any other factor along it: dir 2 with dist 3 gives xPos + 24 for factor 0 and
     * xPos - 24 for factor 1. Directions 0 and 4 return xPos, and a dir outside 0..7 returns -1.
     */
    private short shiftX(short xPos, int dir, int dist, int factor) {
        short shifted = -1;
        switch (dir) {
            case 0:
                shifted = xPos;
                break;
            case 1:
            case 2:
            case 3:
                shifted = (short) ((xPos + (factor == 0 ? dist * 8 : -(dist * 8))));
                break;
            case 4:
                shifted = xPos;
                break;
            case 5:
            case 6:
            case 7:
                shifted = (short) ((xPos - (factor == 0 ? dist * 8 : -(dist * 8))));
                break;
        }
        return shifted;
    }

    /**
     * Same as shiftX for y: dir 0 with dist 2 gives yPos - 16 for factor 0 and yPos + 16
     * otherwise. Directions 2 and 6 return yPos, and a dir outside 0..7 returns -1.
     */
    private short shiftY(short yPos, int dir, int dist, int factor) {
        short shifted = -1;
        switch (dir) {
            case 0:
            case 1:
            case 7:
                shifted = (short) ((yPos - (factor == 0 ? dist * 8 : -(dist * 8))));
                break;
            case 2:
                shifted = yPos;
                break;
            case 3:
            case 4:
            case 5:
                shifted = (short) ((yPos + (factor == 0 ? dist * 8 : -(dist * 8))));
                break;
            case 6:
                shifted = yPos;
                break;
        }
        return shifted;
    }

	/**
	 * One walking step toward targetX/targetY, called by the game loop while the player is more
	 * than 5 px away. When the target lies in another region, a route over the region graph is
	 * searched once and the player follows door waypoints; otherwise the waypoint is the target.
	 * Then a direction is picked, zones are sidestepped, enemies block the step, and the player,
	 * camera, cursor and walk animation are updated.
	 */
	private void updateMovement() {
		searchRegion = findRegion(playerX, playerY);
		// Outside every region the player doesn't move.
		if (searchRegion == -1)
			return;

		// The whole search runs inside this call; routeFound skips it on later frames until FIRE
		// resets the search.
		if (targetRegion != searchRegion) {

			/*
			 * Depth-first search over the region graph, from the player's region
			 * to the target's region. branchCounts[level][turn] >= 0 means that
			 * exit of the region on that level is still to be explored.
			 */
			search: while (!routeFound) {
				// Depth 0 seeds the path with the player's region and gives counter 1 to each of
				// its four exits that exist (entry 4 + 2 * turn isn't -1).
				if (routeDepth == 0) {
					path[routeDepth] = searchRegion;
					for (int pendingTurn = 0; pendingTurn <4; pendingTurn ++) {
						if (regions[searchRegion][pendingTurn * 2 + 4] != -1)
							branchCounts[routeDepth][pendingTurn] = 1;
					}
					routeDepth++;
					continue;
				}

				// Deeper levels take the first exit of the deepest region whose counter is still 0
				// or more, and lower that counter.
				for (int pendingTurn = 0; pendingTurn <4; pendingTurn ++) {
					if (branchCounts[routeDepth - 1][pendingTurn] >= 0) {
						branchCounts[routeDepth - 1][pendingTurn] --;

						// The neighbour is looked up 8 px beyond the exit point: exit 0 at x - 8,
						// exit 1 at y - 8, exit 2 at x + 8, exit 3 at y + 8.
						searchRegion = findRegion(regions[path[routeDepth - 1]][pendingTurn * 2 +4] + (pendingTurn%2 !=0? 0: (pendingTurn>0 ? 8 : -8)),
								regions[path[routeDepth - 1]][pendingTurn * 2 +5] + (pendingTurn%2 ==0? 0: (pendingTurn>1 ? 8 : -8)));

						// visited scans path[0..routeDepth-1]; getting to routeDepth without a
						// match means the region isn't on the path yet.
						int visited = 0;
						while (true) {
							if (visited >= routeDepth) {
								path[routeDepth] = searchRegion;
								// Reaching the target region ends the search. Following starts at
								// leg 0 with the waypoint on the player, so the door handover
								// below runs at once.
								if (searchRegion == targetRegion) {
									routeFound = true;
									routeLeg = 0;
									waypointX = playerX;
									waypointY = playerY;
									continue search;
								}
								// A region with entry 12 set to 1 can end a route but is never
								// expanded; its exit counter is lowered again and the search goes
								// on.
								if(regions[searchRegion][12] ==1 ){branchCounts[routeDepth - 1][pendingTurn]--; continue search;}

								for (int turn = 0; turn < 4; ++turn) {
									if (regions[searchRegion][turn * 2 +4] != -1)
										branchCounts[routeDepth][turn] = 1;
								}

								routeDepth++; // one level deeper
								continue search;
							}
							// A region already on the path is skipped the same way, so no path
							// visits a region twice.
							if (searchRegion == path[visited]) {
								branchCounts[routeDepth - 1][pendingTurn]--;
								break;
							}
							visited++;
						}
					}else if (pendingTurn == 3) {
						// dead end: pop up one level
						path[routeDepth--] = -1;
						// Popping back to depth 0 means the start region's exits are all spent.
						if (routeDepth == 0) {
							// no way leads to the target's region: stay
							targetX = playerX;
							targetY = playerY;
							return;
						}
					}
				}
			}

			// Door handover: within 3 px of the current waypoint, the next waypoint is set at the
			// door from path[routeLeg] into path[routeLeg+1]. The door is found by matching edges:
			// the next region's right edge equal to this one's left edge means exit 0, and
			// likewise for exits 2, 1 and 3.
			if (Math.abs(waypointX - playerX) <= 3 && Math.abs(waypointY - playerY) <= 3) {
				byte nextRegion = 0;
				boolean freeBefore;
				boolean freeAfter;
				if(regions[path[routeLeg]][0] == regions[path[routeLeg+1]][2]){
					nextRegion = findRegion(regions[path[routeLeg]][4] - 8,regions[path[routeLeg]][5]);
					// freeBefore and freeAfter test the spots 32 px above and below the door for
					// an open tile and no zone. The waypoint's y becomes that spot when the player
					// is more than 16 px to that side and the spot is free, else the door's y; its
					// x is 8 px past the door, inside the next region.
					if (getTileAt(0,0,regions[path[routeLeg]][4],regions[path[routeLeg]][5] - 32) < 65 && findZone(regions[path[routeLeg]][4],regions[path[routeLeg]][5] - 32,nextRegion) == -1 && findZone(regions[path[routeLeg]][4],regions[path[routeLeg]][5] - 32,0) == -1) {
						freeBefore = true;
					}else{
						freeBefore = false;
					}
					if (getTileAt(0,0,regions[path[routeLeg]][4],regions[path[routeLeg]][5] + 32) < 65 &&  findZone(regions[path[routeLeg]][4],regions[path[routeLeg]][5] + 32,nextRegion) == -1 && findZone(regions[path[routeLeg]][4],regions[path[routeLeg]][5] + 32,0) == -1) {
						freeAfter = true;
					}else{
						freeAfter = false;
					}
					if(freeBefore && playerY < regions[path[routeLeg]][5] -16){
						waypointY = (short) (regions[path[routeLeg]][5] - 32);
					}else{
						if(freeAfter && playerY > regions[path[routeLeg]][5] + 16){
							waypointY = (short) (regions[path[routeLeg]][5] + 32); 
						}else{
							waypointY = regions[path[routeLeg]][5];
						}
					}
					waypointX = (short) (regions[path[routeLeg]][4] - 8);
				}else{
					// Exit 2, to the right: same tests, with the waypoint 8 px right of the door.
					if(regions[path[routeLeg]][2] == regions[path[routeLeg+1]][0]){
						nextRegion = findRegion(regions[path[routeLeg]][8] + 8,regions[path[routeLeg]][9]);
						if (getTileAt(0,0,regions[path[routeLeg]][8],regions[path[routeLeg]][9] - 32) < 65 && findZone(regions[path[routeLeg]][8],regions[path[routeLeg]][9] - 32,nextRegion) == -1 && findZone(regions[path[routeLeg]][8],regions[path[routeLeg]][9] - 32,0) == -1) {
							freeBefore = true;
						}else{
							freeBefore = false;
						}
						if (getTileAt(0,0,regions[path[routeLeg]][8],regions[path[routeLeg]][9] + 32) < 65 && findZone(regions[path[routeLeg]][8],regions[path[routeLeg]][9] + 32,nextRegion) == -1 && findZone(regions[path[routeLeg]][8],regions[path[routeLeg]][9] + 32,0) == -1) {
							freeAfter = true;
						}else{
							freeAfter = false;
						} 
						if(freeBefore && playerY < regions[path[routeLeg]][9] -16){
							waypointY = (short) (regions[path[routeLeg]][9] - 32);
						}else{
							if(freeAfter && playerY > regions[path[routeLeg]][9] + 16){
								waypointY = (short) (regions[path[routeLeg]][9] + 32); 
							}else{
								waypointY = regions[path[routeLeg]][9];
							}
						}
						waypointX = (short) (regions[path[routeLeg]][8] + 8);

					}else{
						// Exit 1, upward: the free tests move to 32 px left and right of the door,
						// and the waypoint is 8 px above it.
						if(regions[path[routeLeg]][1] == regions[path[routeLeg+1]][3]){
							nextRegion = findRegion(regions[path[routeLeg]][6],regions[path[routeLeg]][7] - 8);
							if (getTileAt(0,0,regions[path[routeLeg]][6] - 32,regions[path[routeLeg]][7]) < 65 && findZone(regions[path[routeLeg]][6] - 32,regions[path[routeLeg]][7],nextRegion) == -1 && findZone(regions[path[routeLeg]][6] - 32,regions[path[routeLeg]][7],0) == -1) {
								freeBefore = true;
							}else{
								freeBefore = false;
							}
							if (getTileAt(0,0,regions[path[routeLeg]][6] + 32,regions[path[routeLeg]][7]) < 65 && findZone(regions[path[routeLeg]][6] + 32,regions[path[routeLeg]][7],nextRegion) == -1 && findZone(regions[path[routeLeg]][6] + 32,regions[path[routeLeg]][7],0) == -1) {
								freeAfter = true;
							}else{
								freeAfter = false;
							}
							if(freeBefore && playerX < regions[path[routeLeg]][6] -16){
								waypointX = (short)(regions[path[routeLeg]][6] - 32);
							}else{
								if(freeAfter && playerX > regions[path[routeLeg]][6] + 16){
								waypointX = (short)(regions[path[routeLeg]][6] + 32); 
								}else{
									waypointX = regions[path[routeLeg]][6];
								}
							}
							waypointY = (short)(regions[path[routeLeg]][7] - 8);
						}else{
							// Exit 3, downward: as exit 1, with the waypoint 8 px below the door.
							if(regions[path[routeLeg]][3] == regions[path[routeLeg+1]][1]){
								nextRegion = findRegion(regions[path[routeLeg]][10],regions[path[routeLeg]][11] + 8);
					   			if (getTileAt(0,0,regions[path[routeLeg]][10] - 32,regions[path[routeLeg]][11]) < 65 && findZone(regions[path[routeLeg]][10] - 32,regions[path[routeLeg]][11],nextRegion) == -1 && findZone(regions[path[routeLeg]][10] - 32,regions[path[routeLeg]][11],0) == -1) {
									freeBefore = true;
								}else{
									freeBefore = false;
								}
								if (getTileAt(0,0,regions[path[routeLeg]][10] + 32,regions[path[routeLeg]][11]) < 65 && findZone(regions[path[routeLeg]][10] + 32,regions[path[routeLeg]][11],nextRegion) == -1 && findZone(regions[path[routeLeg]][10] + 32,regions[path[routeLeg]][11],0) == -1) {
									freeAfter = true;
								}else{
									freeAfter = false;
								}
								if(freeBefore && playerX < regions[path[routeLeg]][10] -16){
									waypointX = (short)(regions[path[routeLeg]][10] - 32);
								}else{
									if(freeAfter && playerX > regions[path[routeLeg]][10] + 16){
									waypointX = (short)(regions[path[routeLeg]][10] + 32); 
									}else{
										waypointX = regions[path[routeLeg]][10];
									}
								}
								waypointY = (short)(regions[path[routeLeg]][11] + 8);			
							}
						}
					}
				}
				// routeLeg advances one leg per door reached, stopping at routeDepth.
				if(routeLeg < routeDepth){
					routeLeg += 1;
				}
				
			}
			
		}
		else{
			
			// Same region as the target: walk straight at it.
			waypointX = targetX;
			waypointY = targetY;

		}
		short dx = (short)(waypointX - playerX);
		short dy = (short)(waypointY - playerY);

		// A zero offset means the waypoint is reached, so nothing moves this frame.
		if(dx != 0 || dy != 0){
			// Far away (more than 16 px on an axis): the quadrant gives a straight direction when
			// the other axis is within 16 px, else a diagonal, and majorAxis is unlatched.
			// Example: dx 30, dy -5 gives 6; dx 20, dy -20 gives 5.
			if(Math.abs(dx) > 16 || Math.abs(dy) > 16){
				if(dx >= 0 && dy <= 0){
					majorAxis = -1;
					if(Math.abs(dy) <= 16 && dx > 16){
						direction =  6;
					}else{
						if(dx <= 16 && Math.abs(dy) > 16){
							direction = 4;
						}else{
							direction = 5;
						}
					}
				}else{
					if(dx >= 0 && dy >= 0){
						majorAxis = -1;
						if(dy <= 16 && dx > 16){
							direction =  6;
						}else{
							if(dx <= 16 && dy > 16){
								direction = 0;
							}else{
								direction = 7;
							}
						}
					}else{
						if(dx <= 0 && dy >= 0){
							majorAxis = -1;
							if(dy <= 16 && Math.abs(dx) > 16){
								direction =  2;
							}else{
								if(Math.abs(dx) <= 16 && dy > 16){
									direction = 0;
								}else{
									direction = 1;
								}
							}
						}else{
							if(dx <= 0 && dy <= 0){
								majorAxis = -1;
								if(Math.abs(dy) <= 16 && Math.abs(dx) > 16){
									direction =  2;
								}else{
									if(Math.abs(dx) <= 16 && Math.abs(dy) > 16){
										direction = 4;
									}else{
										direction = 3;
									}
								}
							}
						}
					}
				}
			}else{
				// Close in: the axis with the larger offset is latched on the first close frame (1
				// for x, 0 for y) and kept until the next far frame, so the approach doesn't flip
				// between axes.
				if(majorAxis == -1){
					if(Math.abs(dx) > Math.abs(dy)){
						majorAxis = 1;
					}else{
						majorAxis = 0;
					}
				}
				if(majorAxis == 1){
					// Along the latched axis, offsets within 2 px of each other give the diagonal.
					// Otherwise the straight move along the axis is used while its offset exceeds
					// 4 px, then the other axis. Example with x latched: dx 10, dy 3 gives 6; dx
					// 3, dy 2 gives 7. With one offset 0 in the diagonal case, direction keeps its
					// previous value.
					if(Math.abs(dx) - Math.abs(dy) <= 2){
						if(dx > 0 && dy < 0){
							direction =  5;
						}else{
							if(dx > 0 && dy > 0){
								direction = 7;
							}else{
								if(dx < 0 && dy > 0){
									direction = 1;
								}else{
									if(dx < 0 && dy < 0){
										direction = 3;
									}
								}
							}
						}
					}else{
						if(dx > 4){
							direction =  6;
						}else{
							if(dx < -4){
								direction = 2;
							}else{
								if(dy > 4){
									direction = 0;
								}else{
									if(dy < -4){
										direction = 4;
									}
								}
							}
						}
					}
				}else{
					if(majorAxis == 0){
						if(Math.abs(dy) - Math.abs(dx) <= 2){
							if(dx > 0 && dy < 0){
								direction =  5;
							}else{
								if(dx > 0 && dy > 0){
									direction = 7;
								}else{
									if(dx < 0 && dy > 0){
										direction = 1;
									}else{
										if(dx < 0 && dy < 0){
											direction = 3;
										}
									}
								}
							}
						}else{
							if(dy > 4){
								direction =  0;
							}else{
								if(dy < -4){
									direction = 4;
								}else{
									if(dx > 4){
										direction = 6;
									}else{
										if(dx < -4){
											direction = 2;
										}
									}
								}
							}
						}
					}else{
						if(majorAxis == -1){
							if(dx > 0 && dy < 0){
								direction =  5;
							}else{
								if(dx > 0 && dy > 0){
									direction = 7;
								}else{
									if(dx < 0 && dy > 0){
										direction = 1;
									}else{
										if(dx < 0 && dy < 0){
											direction = 3;
										}
									}
								}
							}
						}
					}
				}
			}
			short nextY = -1;
			short nextX =-1;

			// straight steps move 3 pixels, diagonal steps 2
			if(direction % 2 == 0){
					// dx * 2 + dx makes the 3 px straight step; diagonal steps are 2 px on each
					// axis.
					nextX = (short) (playerX + (dirDx[direction] << 1) + dirDx[direction]);
					nextY = (short) (playerY + (dirDy[direction] << 1) + dirDy[direction]); 
			}else{
				nextX = (short) (playerX + (dirDx[direction] << 1));
				nextY = (short) (playerY + (dirDy[direction] << 1));
			}

			short ei;
			
			// The step point is tested against the map-wide zones of region 0 and then the zones
			// of its own region. In a zone's edge strip the direction becomes detourToWaypoint's
			// sidestep, and the move below uses it without testing the new point again.
			short mapZone = findZone(nextX,nextY,0);
			if(mapZone != -1){
				direction = detourToWaypoint(0,mapZone,nextX,nextY);
			}

			short stepRegion = findRegion(nextX,nextY);
			stepZone = findZone(nextX,nextY,stepRegion);
			
			if(stepZone!=-1){
				direction = detourToWaypoint(stepRegion,stepZone,nextX,nextY);
			}

			// An enemy within 12 px on both axes of the step point (unless in state 12 or 19)
			// stops the walk. The target becomes the step point, under 5 px away, so the game loop
			// stops walking from the next frame.
			for(ei = 0; ei < enemies.length; ++ei){
				if(enemies[ei][3] !=12 && enemies[ei][3] !=19){
					if((nextX > enemies[ei][1]-12 && nextX< enemies[ei][1] + 12) && (nextY > enemies[ei][2]-12 && nextY< enemies[ei][2] + 12)){
						moveMode = 3;
						targetX = nextX;
						targetY = nextY;
						return;
					}
				}
			}
			
			// The camera moves only when the player walks away from the view centre. With
			// viewTilesY 20 half the view is 80 px, so walking down while playerY - cameraY is
			// below 80 moves only the player, and beyond that the camera moves by the same step.
			if(direction % 2 == 0){
				if(((dirDy[direction] > 0) && (playerY -cameraY) < (viewTilesY << 2)) || ((dirDy[direction] < 0) && (playerY - cameraY) > (viewTilesY << 2))){
					playerY += dirDy[direction] << 1;
					playerY += dirDy[direction];
				}else{
					playerY += dirDy[direction] << 1;
					cameraY += dirDy[direction] << 1;
					playerY += dirDy[direction];
					cameraY += dirDy[direction];
				}
				if(((dirDx[direction] > 0) && (playerX -cameraX) < (viewTilesX << 2)) || ((dirDx[direction] < 0) && (playerX - cameraX) > (viewTilesX << 2))){
					playerX += dirDx[direction] << 1;
					playerX += dirDx[direction];
				}else{
					playerX += dirDx[direction] << 1;
					cameraX += dirDx[direction] << 1;
					playerX += dirDx[direction];
					cameraX += dirDx[direction];
				}
			}else{
				// Diagonal steps follow the same rule with 2 px per axis.
				if(direction % 2 == 1){
					if(((dirDy[direction] > 0) && (playerY -cameraY) < (viewTilesY << 2)) || ((dirDy[direction] < 0) && (playerY - cameraY) > (viewTilesY << 2))){
						playerY += dirDy[direction] << 1;
					}else{
						playerY += dirDy[direction] << 1;
						cameraY += dirDy[direction] << 1;
					}
					if(((dirDx[direction] > 0) && (playerX -cameraX) < (viewTilesX << 2)) || ((dirDx[direction] < 0) && (playerX - cameraX) > (viewTilesX << 2))){
						playerX += dirDx[direction] << 1;
					}else{
						playerX += dirDx[direction] << 1;
						cameraX += dirDx[direction] << 1;
					}
				}
			}
			// The cursor is kept in view: x from cameraX to cameraX + 8 * viewTilesX, y from
			// cameraY to cameraY + 8 * (viewTilesY - 4).
			if(cursorX < cameraX ){
				cursorX = cameraX;
			}else{
				if(cursorX - cameraX > viewTilesX << 3){
					cursorX = (short)(cameraX + (viewTilesX << 3));
				}
			}
			if(cursorY < cameraY ){
				cursorY = cameraY;
			}else{
				if(cursorY - cameraY > ((viewTilesY - 4) << 3)){
					cursorY = (short)(cameraY + ((viewTilesY - 4) << 3));
				}
			}
			// walkStep cycles 0 to 6 on even ticks. The pose takes it mod 6, so step 6 shows the
			// same frame as step 0.
			if( tickCount % 2 == 0){
				if(walkStep < 6){
					++walkStep;
				}else{
					walkStep = 0;
				}
			}
		}

	}

	/**
	 * Picks a sidestep around a zone for a point in one of its 3 px edge strips, heading for
	 * targetX/targetY. Left strip with the target to the right, or right strip with the target to
	 * the left, gives 4 (toward smaller y) or 0 (larger y); top or bottom strips give 2 (smaller
	 * x) or 6 (larger x). A side with only one corner entry set takes that corner; with both or
	 * neither, the half of the zone the target is in decides. No strip match returns 0.
	 */
	private byte detourDirection(int region,int zone,int x,int y,int targetX,int targetY){
		byte b = 0;
		if((x >= regionZones[region][zone][0] && x <= regionZones[region][zone][0]+3) && (y >= regionZones[region][zone][1]-3 && y <= regionZones[region][zone][3]+3) && targetX > regionZones[region][zone][0] ){
			if(regionZones[region][zone][4] != -1 && regionZones[region][zone][7] == -1){
				b = 4;
			}else if(regionZones[region][zone][4] == -1 && regionZones[region][zone][7] != -1){
				b = 0;
			}else{
				// Example: left strip, both corners -1, zone y 100 to 140, target y 130: 30 is
				// more than half the height (20), so 0.
				if(targetY - regionZones[region][zone][1] >= 0 && (targetY - regionZones[region][zone][1]) > (regionZones[region][zone][3] - regionZones[region][zone][1] >> 1)){
					b = 0;
				}else{
					b = 4;	
				}
			}
		}else{
			if((x >= regionZones[region][zone][2]-3 && x <= regionZones[region][zone][2]) && (y >= regionZones[region][zone][1]-3 && y <= regionZones[region][zone][3]+3) && targetX < regionZones[region][zone][2]){
				if(regionZones[region][zone][5] != -1 && regionZones[region][zone][6] == -1){
					b = 4;
				}else if(regionZones[region][zone][5] == -1 && regionZones[region][zone][6] != -1){
					b = 0;
				}else{
					if(targetY - regionZones[region][zone][1] >= 0 && (targetY - regionZones[region][zone][1]) > (regionZones[region][zone][3] - regionZones[region][zone][1] >> 1)){
						b = 0;
					}else{
						b = 4;	
					}
				}
			}else{
				if((x >= regionZones[region][zone][0]-3 && x <= regionZones[region][zone][2]+3) && (y >= regionZones[region][zone][1] && y <= regionZones[region][zone][1]+3) && targetY > regionZones[region][zone][1]){
					if(regionZones[region][zone][4] != -1 && regionZones[region][zone][5] == -1){
						b = 2;
					}else if(regionZones[region][zone][4] == -1 && regionZones[region][zone][5] != -1){
						b = 6;
					}else{
						if(targetX - regionZones[region][zone][0] >= 0 && (targetX - regionZones[region][zone][0]) > (regionZones[region][zone][2] - regionZones[region][zone][0] >> 1)){
							b = 6;
						}else{
							b = 2;	
						}
					}
				}else{
					if((x >= regionZones[region][zone][0]-3 && x <= regionZones[region][zone][2]+3) && (y >= regionZones[region][zone][3]-3 && y <= regionZones[region][zone][3]) && targetY < regionZones[region][zone][3]){
						if(regionZones[region][zone][6] != -1 && regionZones[region][zone][7] == -1){
							b = 6;
						}else if(regionZones[region][zone][6] == -1 && regionZones[region][zone][7] != -1){
							b = 2;
						}else{
							if(targetX - regionZones[region][zone][0] >= 0 && (targetX - regionZones[region][zone][0]) > (regionZones[region][zone][2] - regionZones[region][zone][0] >> 1)){
								b = 6;
							}else{
								b = 2;	
							}
						}
					}
				}
			}
		}
		return(b);
	}

	// Maps an offset to one of the eight directions, with an 8 pixel dead zone per axis.
	private byte directionFromDelta(int dx,int dy){
		// Quadrants overlap on the axes and the first match wins. Example: dx 20, dy -5 gives 6;
		// dx 5, dy -20 gives 4; dx 10, dy -10 gives 5.
		byte b = 0;
		if(dx >= 0 && dy <= 0){
			if(Math.abs(dy) <= 8 && dx >= 8){
				b = 6;
			}else if(dx <= 8 && Math.abs(dy) >= 8){
				b = 4;
			}else{
				b = 5;
			}
		}else if(dx >= 0 && dy >= 0){
			if(dy <= 8 && dx >= 8){
				b = 6;
			}else if(dx <= 8 && dy >= 8){
				b = 0;
			}else{
				b = 7;
			}
		}else if(dx <= 0 && dy >= 0){
			if(dy <= 8 && Math.abs(dx) >= 8){
				b = 2;
			}else if(Math.abs(dx) <= 8 && dy >= 8){
				b = 0;
			}else{
				b = 1;
			}
		}else if(dx <= 0 && dy <= 0){
			if(Math.abs(dy) <= 8 && Math.abs(dx) >= 8){
				b = 2;
			}else if(Math.abs(dx) <= 8 && Math.abs(dy) >= 8){
				b = 4;
			}else{
				b = 3;
			}
		}
		return(b);
	}

	
		
	/**
	 * Same choice as detourDirection, but aimed at the shared waypointX/waypointY fields.
	 * steerTowardPlayer calls it too, so the waypoint it tests there is the player's current one.
	 */
	private byte detourToWaypoint(int region,int zone,int x,int y){
		byte b = 0;
		if((x >= regionZones[region][zone][0] && x <= regionZones[region][zone][0]+3) && (y >= regionZones[region][zone][1]-3 && y <= regionZones[region][zone][3]+3) && waypointX > regionZones[region][zone][0] ){
			if(regionZones[region][zone][4] != -1 && regionZones[region][zone][7] == -1){
				b = 4;
			}else if(regionZones[region][zone][4] == -1 && regionZones[region][zone][7] != -1){
				b = 0;
			}else{
				if(waypointY - regionZones[region][zone][1] >= 0 && (waypointY - regionZones[region][zone][1]) > (regionZones[region][zone][3] - regionZones[region][zone][1] >> 1)){
					b = 0;
				}else{
					b = 4;	
				}
			}
		}else{
			if((x >= regionZones[region][zone][2]-3 && x <= regionZones[region][zone][2]) && (y >= regionZones[region][zone][1]-3 && y <= regionZones[region][zone][3]+3) && waypointX < regionZones[region][zone][2]){
				if(regionZones[region][zone][5] != -1 && regionZones[region][zone][6] == -1){
					b = 4;
				}else if(regionZones[region][zone][5] == -1 && regionZones[region][zone][6] != -1){
					b = 0;
				}else{
					if(waypointY - regionZones[region][zone][1] >= 0 && (waypointY - regionZones[region][zone][1]) > (regionZones[region][zone][3] - regionZones[region][zone][1] >> 1)){
						b = 0;
					}else{
						b = 4;	
					}
				}
			}else{
				if((x >= regionZones[region][zone][0]-3 && x <= regionZones[region][zone][2]+3) && (y >= regionZones[region][zone][1] && y <= regionZones[region][zone][1]+3) && waypointY > regionZones[region][zone][1]){
					if(regionZones[region][zone][4] != -1 && regionZones[region][zone][5] == -1){
						b = 2;
					}else if(regionZones[region][zone][4] == -1 && regionZones[region][zone][5] != -1){
						b = 6;
					}else{
						if(waypointX - regionZones[region][zone][0] >= 0 && (waypointX - regionZones[region][zone][0]) > (regionZones[region][zone][2] - regionZones[region][zone][0] >> 1)){
							b = 6;
						}else{
							b = 2;	
						}
					}
				}else{
					if((x >= regionZones[region][zone][0]-3 && x <= regionZones[region][zone][2]+3) && (y >= regionZones[region][zone][3]-3 && y <= regionZones[region][zone][3]) && waypointY < regionZones[region][zone][3]){
						if(regionZones[region][zone][6] != -1 && regionZones[region][zone][7] == -1){
							b = 6;
						}else if(regionZones[region][zone][6] == -1 && regionZones[region][zone][7] != -1){
							b = 2;
						}else{
							if(waypointX - regionZones[region][zone][0] >= 0 && (waypointX - regionZones[region][zone][0]) > (regionZones[region][zone][2] - regionZones[region][zone][0] >> 1)){
								b = 6;
							}else{
								b = 2;	
							}
						}
					}
				}
			}
		}
		return(b);
	}

	/**
	 * Finds the first of the five ranks holding a score strictly below the level score, shifts the
	 * entries from there one place down (the fifth drops out) and stores the rank in scoreRank.
	 * Returns 1 when ranked, 0 for a zero score or a table with no lower entry. Example: table
	 * 500, 300, 200, 0, 0 with score 250 gives rank 2, and 200 moves to rank 3.
	 */
	private byte insertScore() {
		if (score == 0)
			return 0;
		for (byte rank = 0; rank < 5; ++rank) {
			if (highScores[rank] < score && score != 0) {
				for (short j = 4; j > rank; --j) {
					highScores[j] = highScores[j - 1];
					highScoreNames[j] = highScoreNames[j - 1];
				}
				scoreRank = rank;
				return 1;
			}
		}
		return 0;
	}

	private void loadScores() {
		ByteArrayInputStream buffer = null;
		try {
			RecordStore record = RecordStore.openRecordStore("scores", true);
			if (record.getNumRecords() > 0) {
				byte[] data = record.getRecord(1);
				if (data != null) {
					buffer = new ByteArrayInputStream(data);
					frameStream = new DataInputStream(buffer);
					for (int i = 0; i < 5; i++) {
						highScoreNames[i] = frameStream.readUTF();
						highScores[i] = frameStream.readShort();
					}
				}
				frameStream.close();
				buffer.close();
			}
			record.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public void saveScores() {
		ByteArrayOutputStream byteStream = null;
		DataOutputStream dataStream = null;
		try {
			byteStream = new ByteArrayOutputStream();
			dataStream = new DataOutputStream(byteStream);
			for (int i = 0; i < 5; i++) {
				dataStream.writeUTF(highScoreNames[i]);
				dataStream.writeShort(highScores[i]);
			}
			byte[] data = byteStream.toByteArray();
			RecordStore record = RecordStore.openRecordStore("scores", true);
			if (record.getNumRecords() == 0) {
				record.addRecord(data, 0, data.length);
			} else {
				record.setRecord(1, data, 0, data.length);
			}
			record.closeRecordStore();
			dataStream.close();
			byteStream.close();
		} catch (Exception e) {
		}
	}

	
	private void loadSettings() {
		try {
			RecordStore record = RecordStore.openRecordStore("S", true);
			if (record.getNumRecords() >= 2) {
				byte[] musicBytes = record.getRecord(1);
				byte[] unlockBytes = record.getRecord(2);
				musicOn = musicBytes[0];
				selectableCount = unlockBytes[0];
			}
			record.closeRecordStore();
		} catch (Exception e) {
		}
	}

	
	public void saveSettings(){
		try {
			RecordStore record = RecordStore.openRecordStore("S", true);
			byte[] musicBytes = {musicOn};
			byte[] unlockBytes = {selectableCount};
			if (record.getNumRecords()  == 0) {
				record.addRecord(musicBytes, 0, musicBytes.length);
				record.addRecord(unlockBytes, 0, unlockBytes.length);
			} else {
				record.setRecord(1, musicBytes, 0, musicBytes.length);
				record.setRecord(2, unlockBytes, 0, unlockBytes.length);
			}
			record.closeRecordStore();
		} catch (Exception e) {
		}
	}	

	private static short[] readShorts(DataInputStream stream, int count) {
		try {
			short[] values = new short[count];
			int n = 0;
			while (n < count) {
				values[n] = stream.readShort();
				++n;
			}
			return values;
		}
		catch (Exception ex) {
			return null;
		}
	}

	private void loadFrames() {
		try {
			frameStream = new DataInputStream(getClass().getResourceAsStream("/frames"));
			short frameCount = (short)(frameStream.readShort() + 120);
			frames = new short[frameCount][][];
			int n = 0;
			while (n < frameCount) {
				short partCount = frameStream.readShort();
				frames[n] = new short[partCount][];
				int b = 0;
				while (b < partCount) {
					frames[n][b] = new short[3];
					int n2 = 0;
					while (n2 < 3) {
						frames[n][b][n2] = frameStream.readShort();
						++n2;
					}
					++b;
				}
				++n;
			}
			frameStream.close();
			frameStream = null;
			System.gc();
			Thread.sleep(50L);
		}
		catch (Exception exception) {
		}
	}

	private void clearBullets() {
		int n = 0;
		bullets = new int[16][8];
		n = 0;
		while (n < 16) {
			freeSlots[n] = (byte)n;
			++n;
		}
		slotsTaken = 0;
		slotsReturned = 0;
		activeCount = 0;
	}

	private void allocateBullets() {
		int n = 0;
		bullets = new int[16][8];
		freeSlots = new byte[16];
		slotsTaken = 0;
		slotsReturned = 0;
		n = 0;
		while (n < 16) {
			freeSlots[n] = (byte)n;
			++n;
		}
	}

	// Adds an entry to the 16-slot ring queue; odd directions advance along index 3, the others along index 2.
	private void spawnBullet(int state, int dir, int x, int y, int vx, int vy, int onMap, int spriteOffset) {
		if (slotsTaken < slotsReturned + 16) {
			int[] bullet = bullets[freeSlots[slotsTaken++ & 15]];
			bullet[0] = state;
			bullet[1] = dir;
			bullet[2] = x;
			bullet[3] = y;
			if (dir == 1 || dir == 3 || dir == 5 || dir == 7) {
				bullet[3] = bullet[3] + 2 * vy;
			} else {
				bullet[2] = bullet[2] + 2 * vx;
			}
			bullet[4] = vx;
			bullet[5] = vy;
			bullet[6] = onMap;
			bullet[7] = spriteOffset;
			++activeCount;
		}
	}

	// Maps a delta to one of eight direction indices.
	private byte directionOf(int dx, int dy) {
		int b = 0;
		if (dx == 0) {
			b = dy > 0 ? 0 : 4;
		} else if (dy == 0) {
			b = dx > 0 ? 6 : 2;
		} else if (dx > 0 && dy < 0) {
			if (Math.abs(dy) >= 2 * dx) {
				b = 4;
			} else if (dx >= 2 * Math.abs(dy)) {
				b = 6;
			} else {
				b = 5;
			}
		} else if (dx > 0 && dy > 0) {
			if (dy >= 2 * dx) {
				b = 0;
			} else if (dx >= 2 * dy) {
				b = 6;
			} else {
				b = 7;
			}
		} else if (dx < 0 && dy > 0) {
			if (dy >= 2 * Math.abs(dx)) {
				b = 0;
			} else if (Math.abs(dx) >= 2 * dy) {
				b = 2;
			} else {
				b = 1;
			}
		} else if (dx < 0 && dy < 0) {
			if (Math.abs(dy) >= 2 * Math.abs(dx)) {
				b = 4;
			} else if (Math.abs(dx) >= 2 * Math.abs(dy)) {
				b = 2;
			} else {
				b = 3;
			}
		}
		return (byte)b;
	}

	void initLevel() {
		try {
			int n;
			System.gc();
			Thread.sleep(100L);
			gameMode = nextStage;
			if (reloadLevel) {
				loadMap();
				loadLevelTexts();
			}
			loadRegions();
			loadObjects();
			loadMissions();
			loadElements();
			System.gc();
			Thread.sleep(50L);
			if (reloadLevel) {
				renderer.tileSheet = null;
			}
			System.gc();
			Thread.sleep(50L);
			if (gameMode >= 0 && gameMode <= 1 && renderer.tileSheet == null) {
				renderer.tileSheet = Image.createImage("/til0.png");
			} else if (gameMode >= 2 && gameMode <= 6 && renderer.tileSheet == null) {
				renderer.tileSheet = Image.createImage("/til1.png");
			}
			System.gc();
			n = 339;
			while (n < 490) {
				if (n <= 350) {
					renderer.tileImages[3][n] = null;
				} else if (n <= 355) {
					renderer.tileImages[4][n] = null;
				} else if (n <= 361) {
					renderer.tileImages[5][n] = null;
				} else if (n <= 486) {
					renderer.tileImages[6][n] = null;
				}
				++n;
			}
			System.gc();
			Thread.sleep(50L);
			if (gameMode == 0) {
				cameraX = 328;
				cameraY = 0;
				playerX = 387;
				playerY = 117;
				cursorX = (short)(playerX - 1);
				targetX = playerX;
				cursorY = playerY;
				targetY = playerY;
				levelPhase = 0;
			} else if (gameMode == 1) {
				renderer.tileImages[3][339] = null;
				renderer.tileImages[3][340] = null;
				System.gc();
				Thread.sleep(100L);
				cameraX = 72;
				cameraY = 320;
				playerX = 168;
				playerY = 456;
				cursorX = playerX;
				targetX = playerX;
				cursorY = playerY;
				targetY = playerY;
				dropsRemaining = 4;
				ammo = 8;
			} else if (gameMode == 2) {
				renderer.tileImages[3][342] = null;
				renderer.tileImages[3][343] = null;
				renderer.tileImages[3][344] = null;
				renderer.tileImages[3][345] = null;
				renderer.tileImages[3][346] = null;
				renderer.tileImages[3][347] = null;
				System.gc();
				Thread.sleep(100L);
				cameraX = 136;
				cameraY = 160;
				playerX = 216;
				playerY = 272;
				cursorX = playerX;
				targetX = playerX;
				cursorY = playerY;
				targetY = playerY;
			} else if (gameMode == 3) {
				renderer.tileImages[3][348] = null;
				System.gc();
				Thread.sleep(100L);
				cameraX = 40;
				cameraY = 0;
				playerX = 136;
				playerY = 64;
				cursorX = (short)(playerX + 2);
				targetX = playerX;
				cursorY = playerY;
				targetY = playerY;
			} else if (gameMode == 4) {
				renderer.tileImages[3][349] = null;
				System.gc();
				Thread.sleep(100L);
				cursorX = playerX;
				targetX = playerX;
				cursorY = playerY;
				targetY = playerY;
				if (switchVariant < 2 && switchVariant >= 0) {
					++switchVariant;
				} else {
					switchVariant = 0;
				}
				puzzleStep = 0;
				elements[4][6] = 4;
				events[4][2] = 1;
				events[5][2] = 1;
				events[6][2] = 1;
				events[4 + switchVariant][2] = -1;
				elements[4][6] += switchVariant;
			} else if (gameMode == 5) {
				cameraX = 0;
				cameraY = 208;
				playerX = 40;
				playerY = 288;
				cursorX = (short)(playerX + 2);
				targetX = playerX;
				cursorY = playerY;
				targetY = playerY;
				pendingEnd = 6;
				clearPending(0);
			} else if (gameMode == 6) {
				renderer.tileImages[1][175] = null;
				renderer.tileImages[1][176] = null;
				renderer.tileImages[1][177] = null;
				renderer.tileImages[1][178] = null;
				renderer.tileImages[1][179] = null;
				renderer.tileImages[1][180] = null;
				renderer.tileImages[1][181] = null;
				renderer.tileImages[1][182] = null;
				renderer.tileImages[1][201] = null;
				renderer.tileImages[1][202] = null;
				renderer.tileImages[1][203] = null;
				renderer.tileImages[1][205] = null;
				renderer.tileImages[1][206] = null;
				renderer.tileImages[1][207] = null;
				renderer.tileImages[1][208] = null;
				System.gc();
				Thread.sleep(100L);
				allocateBullets();
				cameraX = 152;
				cameraY = 0;
				playerX = 192;
				playerY = 88;
				cursorX = playerX;
				targetX = playerX;
				cursorY = (short)(playerY + 16);
				targetY = playerY;
				this.clearBullets();
			}
			animTimer = -1;
			playerHealth = 30;
			alarmMeter = 0;
			alertedGuards = 0;
			searchRegion = this.findRegion(playerX, playerY);
			renderer.setCamera(cameraX, cameraY);
			moveMode = 3;
			aimMode = 2;
			lastAction = -1;
			animating = false;
			actorIndex = -1;
			showingMessage = false;
			if (gameMode <= 1) {
				scopeUnlocked = false;
			}
			hudState = 0;
			reloadLevel = true;
			canvas.logoImage = null;
			canvas.skullImage = null;
			System.gc();
			Thread.sleep(50L);
			if (canvas.logoImage == null) {
				canvas.logoImage = Image.createImage("/hud");
				canvas.skullImage = Image.createImage("/hudicons");
			}
			System.gc();
			Thread.sleep(50L);
			canvas.state = canvas.stateGame;
			bossFrame = 0;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			System.out.println("init Level " + exception);
		}
	}

	private void updateObjects() {
		int n = 0;
		while (n < objects.length) {
			itemLight = regions[this.findRegion(objects[n][1], objects[n][2])][13];
			if (objects[n][4] >= 1) {
				switch (objects[n][0]) {
					case 2: 
					case 3: {
						itemTile = 175 + objects[n][5];
						if (objects[n][3] == 1) {
							if (objects[n][0] == 2) {
								regions[this.findRegion(objects[n][1] + 20, objects[n][2])][13] = 1;
							} else if (objects[n][0] == 3) {
								regions[this.findRegion(objects[n][1] - 20, objects[n][2])][13] = 1;
							}
							objects[n][3]++;
						} else if (objects[n][3] == 2) {
							if (gameMode == 0) {
								if (animTimer != -1 && events[7][0] == 1) {
									this.updateBossMove(0, cameraX, cameraY);
								}
								events[7][2] = -1;
							}
							objects[n][4] = -1;
						}
						if (objects[n][0] == 2 && objects[n][3] < 2) {
							this.addSpriteRecord(-1024, objects[n][1], objects[n][2], itemTile, 1, 0);
							break;
						}
						if (objects[n][3] >= 2) break;
						this.addSpriteRecord(-1024, objects[n][1], objects[n][2], itemTile, 1, 4);
						break;
					}
					case 4: 
					case 5: {
						itemTile = 175 + objects[n][5];
						if (objects[n][3] == 1) {
							if (objects[n][0] == 4) {
								regions[this.findRegion(objects[n][1], objects[n][2] + 50)][13] = 1;
							} else if (objects[n][0] == 5) {
								regions[this.findRegion(objects[n][1], objects[n][2] - 50)][13] = 1;
							}
							if (gameMode == 1 && regions[12][13] == 1) {
								regions[13][13] = 1;
								regions[14][13] = 1;
								regions[15][13] = 1;
								regions[16][13] = 1;
							}
							objects[n][4] = -1;
						}
						this.addSpriteRecord(-1024, objects[n][1], objects[n][2], itemTile, 1, 0);
						this.addSpriteRecord(-1024, objects[n][1] + 20, objects[n][2], itemTile, 1, 4);
						if (itemLight == -1 || this.spritesOverlap(cursorX, cursorY, cursorTile, objects[n][1] + 20, objects[n][2], itemTile) != 1 || objects[n][3] != 0) break;
						cursorObject = (byte)n;
						cursorAction = 1;
						break;
					}
					case 12: 
					case 13: {
						if (objects[n][3] >= 1 && objects[n][3] < objects[n][5]) {
							objects[n][1] += 4;
							objects[n][3]++;
							if (objects[n][3] == objects[n][5]) {
								if (objects[n][0] == 12) {
									regions[this.findRegion(objects[n][1], objects[n][2] - 50)][13] = 1;
								} else if (objects[n][0] == 13) {
									regions[this.findRegion(objects[n][1], objects[n][2] + 50)][13] = 1;
								}
							}
						}
						itemTile = 203;
						this.addSpriteRecord(-1024, objects[n][1], objects[n][2], itemTile, 1, 0);
						this.addSpriteRecord(-1024, objects[n][1] + 20, objects[n][2], itemTile, 1, 4);
						if (this.spritesOverlap(cursorX, cursorY, cursorTile, objects[n][1] + 20, objects[n][2], itemTile) != 1 || objects[n][3] != 0) break;
						cursorAction = 4;
						break;
					}
					case 14: {
						if (playerX > objects[n][1] - 7 && playerX < objects[n][1] + 21 && playerY > objects[n][2] - 12 && playerY < objects[n][2] + 12) {
							itemTile = 206;
						} else {
							itemTile = 205;
						}
						this.addSpriteRecord(-1024, objects[n][1], objects[n][2], itemTile, 1, 0);
						this.addSpriteRecord(-1024, objects[n][1] + 14, objects[n][2], itemTile, 1, 4);
						break;
					}
					case 16: {
						itemTile = objects[n][5] + 175;
						this.addSpriteRecord(-1024, objects[n][1], objects[n][2], itemTile, 1, objects[n][3]);
						if (objects[n][4] > 1) {
							events[11][2] = -1;
						}
						break;
					}
				}
				if (gameMode == 2 && objects[n][0] == 16 || objects[n][0] != 0 && objects[n][0] != 12 && objects[n][0] != 13 && objects[n][0] != 16) {
					if (objects[n][0] == 14 && itemLight != -1 && cursorX > objects[n][1] - 7 && cursorX < objects[n][1] + 21 && cursorY > objects[n][2] - 12 && cursorY < objects[n][2] + 12) {
						cursorObject = (byte)n;
						cursorAction = 1;
					} else if (objects[n][0] == 16 && itemLight != -1 && this.spritesOverlap(cursorX, cursorY, cursorTile, objects[n][1], objects[n][2], itemTile) == 1) {
						cursorObject = (byte)n;
						cursorAction = 1;
					} else if (itemLight != -1 && this.spritesOverlap(cursorX, cursorY, cursorTile, objects[n][1], objects[n][2], itemTile) == 1 && objects[n][3] == 0) {
						cursorObject = (byte)n;
						cursorAction = 1;
					}
				} else if (this.spritesOverlap(cursorX, cursorY, cursorTile, objects[n][1], objects[n][2], itemTile) == 1 && objects[n][0] != 15) {
					cursorAction = 4;
				}
			}
			++n;
		}
	}

	private void drawElements() {
		int n = 0;
		while (n < elements.length) {
			int x = (elements[n][1] & 255) << 3;
			int y = (elements[n][2] & 255) << 3;
			itemLight = regions[this.findRegion(x, y)][13];
			if (elements[n][4] == 1 && elements[n][3] == 1) {
				itemTile = elements[n][5] + 175;
				if (elements[n][5] == 27) {
					if (elements[n][0] == 1) {
						renderer.enqueueSprite(x - 14, y - 6, itemTile, elements[n][4], elements[n][0]);
					} else if (elements[n][0] == 2) {
						renderer.enqueueSprite(x - 30, y - 10, itemTile, elements[n][4], elements[n][0]);
					} else if (elements[n][0] == 3) {
						renderer.enqueueSprite(x - 4, y - 6, itemTile, elements[n][4], elements[n][0]);
					} else {
						renderer.enqueueSprite(x, y, itemTile, elements[n][4], elements[n][0]);
					}
					if (itemLight != -1 && cursorX - x >= -16 && cursorX - x <= 16 && cursorY - y >= -16 && cursorY - y <= 16) {
						cursorAction = 1;
						cursorElement = (byte)n;
					}
				} else {
					renderer.enqueueSprite(x, y, itemTile, elements[n][4], 0);
					if (elements[n][5] == 26) {
						renderer.enqueueSprite(x + 16, y, itemTile, elements[n][4], 4);
						if (itemLight != -1 && this.spritesOverlap(cursorX, cursorY, cursorTile, x + 16, y, itemTile) == 1) {
							cursorAction = 1;
							cursorElement = (byte)n;
						}
					}
					if (itemLight != -1 && this.spritesOverlap(cursorX, cursorY, cursorTile, x, y, itemTile) == 1) {
						cursorAction = 1;
						cursorElement = (byte)n;
					}
				}
			} else if (elements[n][4] == 3) {
				if (elements[n][5] == 5 || elements[n][5] == 6 || elements[n][5] == 7) {
					if (elements[n][5] == 5) {
						itemTile = 342;
						upperOffsetY = 23;
					} else if (elements[n][5] == 6) {
						if (elements[n][0] == 0) {
							itemTile = 343;
							upperOffsetY = 15;
						} else {
							itemTile = 342;
							upperOffsetY = 22;
						}
					} else if (elements[n][5] == 7) {
						if (elements[n][0] == 0) {
							itemTile = 343;
							upperOffsetY = 15;
						} else {
							itemTile = 342;
							upperOffsetY = 23;
						}
					}
					if (elements[n][3] != -1) {
						this.addSpriteRecord(y, x, y, itemTile, elements[n][4], 0);
						this.addSpriteRecord(y, x, y - upperOffsetY, elements[n][5] + 339, elements[n][4], 0);
					}
					if (itemLight != -1 && (this.spritesOverlap(cursorX, cursorY, cursorTile, x, y, itemTile) == 1 || this.spritesOverlap(cursorX, cursorY, cursorTile, x, y - upperOffsetY, elements[n][5] + 339) == 1)) {
						if (elements[n][3] == 1) {
							cursorAction = 1;
							cursorElement = (byte)n;
						} else {
							cursorAction = 4;
							cursorElement = -1;
						}
					}
				} else if (elements[n][3] != -1) {
					itemTile = elements[n][5] + 339;
					if (elements[n][5] == 9) {
						x += 4;
					}
					this.addSpriteRecord(y, x, y, itemTile, elements[n][4], elements[n][0] == 0 ? 4 : 0);
					if (itemLight != -1 && this.spritesOverlap(cursorX, cursorY, cursorTile, x, y, itemTile) == 1) {
						if (elements[n][3] == 1) {
							cursorAction = 1;
							cursorElement = (byte)n;
						} else {
							cursorAction = 4;
						}
					}
				}
			}
			++n;
		}
	}

    private void updatePosition() {
        if (canvas.keysDown[GameView.FIRE]) {
            chasing = false;
            actorIndex = -1;
            if (cursorEnemy == -1) {
                searchRegion = findRegion(playerX, playerY);
                routeFound = false;
                routeDepth = 0;
                for (int index = 0; index < regionCount; index++) {
                    path[index] = -1;
                    for (int slot = 0; slot < 4; slot++) {
                        branchCounts[index][slot] = -1;
                    }
                }
            }
            if (cursorAction == 0 && aimMode != AIM_SCOPE) {
                targetX = cursorX;
                targetY = cursorY;
                targetRegion = findRegion(targetX, targetY);
            } else if ((aimMode != AIM_SCOPE && rounds > 0 && (cursorAction == 3 || cursorAction == 2)) || (
                bombCount > 0 && aimMode == AIM_SCOPE && cursorEnemy != -1)) {
                outOfAmmo = false;
                actorIndex = cursorEnemy;
                moveMode = 1;
                targetX = playerX;
                targetY = playerY;
                attackPending = true;
                int dx = 0;
                int dy = 0;
                if (actorIndex != -1) {
                    dx = enemies[actorIndex][1] - playerX;
                    dy = enemies[actorIndex][2] - playerY;
                } else if (cursorEnemy != -1) {
                    dx = enemies[cursorEnemy][1] - playerX;
                    dy = enemies[cursorEnemy][2] - playerY;
                }
                direction = directionOf(dx, dy);
                hitEnemy(cursorX, cursorY);
                if (aimMode == AIM_SCOPE) {
                    bombCount--;
                } else if (aimMode == 2) {
                    rounds--;
                }
            } else if ((aimMode != AIM_SCOPE && rounds <= 0 && (cursorAction == 3 || cursorAction == 2)) || (
                bombCount <= 0 && aimMode == AIM_SCOPE && cursorEnemy != -1)) {
                outOfAmmo = true;
                outOfAmmoTicks = 0;
            } else if (aimMode != AIM_SCOPE && (cursorObject != -1 && cursorAction == 1)) {
                actorIndex = cursorObject;
                chasing = true;
                if (objects[actorIndex][0] == 4) {
                    targetX = objects[actorIndex][1];
                    targetY = (short) (objects[actorIndex][2] - 40);
                } else if (objects[actorIndex][0] == 5) {
                    targetX = (short) (objects[actorIndex][1] + 10);
                    targetY = (short) (objects[actorIndex][2] + 40);
                } else if (objects[actorIndex][0] == 2) {
                    targetX = (short) (objects[actorIndex][1] - 24);
                    targetY = (short) (objects[actorIndex][2] + 20);
                } else if (objects[actorIndex][0] == 3) {
                    targetX = (short) (objects[actorIndex][1] + 24);
                    targetY = (short) (objects[actorIndex][2] + 20);
                } else if (objects[actorIndex][0] == 8 || objects[actorIndex][0] == 9) {
                    targetX = 624;
                    targetY = 64;
                } else if (objects[actorIndex][0] == 14) {
                    targetX = objects[actorIndex][1];
                    targetY = objects[actorIndex][2];
                } else if (objects[actorIndex][0] == 16) {
                    targetX = 943;
                    targetY = 106;
                }
                targetRegion = findRegion(targetX, targetY);
            } else if (aimMode != AIM_SCOPE && (cursorElement != -1 && cursorAction == 1)) {
                actorIndex = cursorElement;
                if (gameMode == 0) {
                    if (events[4][2] == -1) {
                        events[13][0] = 1;
                    } else if (events[2][0] == 1 && events[4][2] == 1) {
                        events[13][2] = -1;
                        events[13][0] = 0;
                    }
                    if (events[4][0] == 1) {
                        events[14][2] = -1;
                        events[14][0] = 0;
                    }
                } else if (gameMode == 1) {
                    if (events[0][0] == 1) {
                        events[12][2] = -1;
                        events[12][0] = 0;
                    }
                    if (events[10][2] == -1) {
                        events[13][0] = 1;
                    } else if (events[9][0] == 1 && events[10][2] == 1) {
                        events[13][2] = -1;
                        events[13][0] = 0;
                    }
                    if (events[10][0] == 1) {
                        events[14][2] = -1;
                        events[14][0] = 0;
                    }
                } else if (gameMode == 2) {
                    if (events[9][0] == 1) {
                        events[10][2] = -1;
                        events[10][0] = 0;
                    }
                    if (events[10][0] == 1) {
                        events[10][0] = 0;
                    }
                } else if (gameMode == 3) {
                    if (events[1][0] == 1) {
                        events[1][0] = 0;
                    }
                } else if (gameMode == 4) {
                    events[4 + switchVariant][0] = 0;
                    events[0][0] = 0;
                    events[1][0] = 0;
                    events[2][0] = 0;
                    events[3][0] = 0;
                }
                canAct = true;
                byte eventIndex = elements[actorIndex][6];
                // target the centre of the cell's rectangle (cell units of 8 pixels)
                targetX = (short) ((events[eventIndex][3] << 3) + (events[eventIndex][5] << 3) >> 1);
                targetY = (short) ((events[eventIndex][4] << 3) + (events[eventIndex][6] << 3) >> 1);
                targetRegion = findRegion(targetX, targetY);
            }
            cursorObject = -1;
            cursorEnemy = -1;
            cursorElement = -1;
        } else if (canvas.keysDown[GameView.UP]) {
            if (aimMode == AIM_SCOPE) {
                if (cursorY > playerY - (viewTilesY - 3 << 4)) {
                    if (cursorEnemy != -1) {
                        if (cursorY >= 8) {
                            if (cursorY <= maxPosY + (viewTilesY - 3 << 2)) {
                                cursorY -= 4;
                                cameraY = (short) (cursorY - (viewTilesY - 3 << 2));
                            } else {
                                cursorY -= 4;
                            }
                        }
                    } else if (cursorY >= 8) {
                        if (cursorY <= maxPosY + (viewTilesY - 3 << 2)) {
                            cursorY -= 8;
                            cameraY = (short) (cursorY - (viewTilesY - 3 << 2));
                        } else {
                            cursorY -= 8;
                        }
                    }
                }
            } else if (aimMode == 2) {
                if (cursorAction == 3 || cursorAction == 2) {
                    if (cursorY - cameraY >= 8) {
                        cursorY -= 4;
                    } else if (playerY - cameraY < (viewTilesY - 3 << 3) && cursorY >= 8) {
                        cameraY -= 4;
                        cursorY -= 4;
                    }
                } else {
                    if (cursorY - cameraY >= 8) {
                        cursorY -= 8;
                    } else if (playerY - cameraY < (viewTilesY - 3 << 3) && cursorY >= 8) {
                        cameraY -= 8;
                        cursorY -= 8;
                    }
                }
            }

            try {
                Thread.sleep(20);
            } catch (Exception ex) {
            }
        } else if (canvas.keysDown[GameView.RIGHT]) {
            if (aimMode == AIM_SCOPE) {
                if (cursorX < playerX + (viewTilesX << 4)) {
                    if (cursorEnemy != -1) {
                        if (cursorX <= (mapWidth << 3) - 8) {
                            if (cursorX >= viewTilesX << 2) {
                                cursorX += 4;
                                cameraX = (short) (cursorX - (viewTilesX << 2));
                            } else {
                                cursorX += 4;
                            }
                        }
                    } else if (cursorX <= (mapWidth << 3) - 8) {
                        if (cursorX >= viewTilesX << 2) {
                            cursorX += 8;
                            cameraX = (short) (cursorX - (viewTilesX << 2));
                        } else {
                            cursorX += 8;
                        }
                    }
                }
            } else if (aimMode == 2) {
                if (cursorAction == 3 || cursorAction == 2) {
                    if (cursorX - cameraX <= (viewTilesX << 3) - 8) {
                        cursorX += 4;
                    } else if (playerX - cameraX > 12 && cursorX < (mapWidth << 3) - 8) {
                        cameraX += 4;
                        cursorX += 4;
                    }
                } else {
                    if (cursorX - cameraX <= (viewTilesX << 3) - 8) {
                        cursorX += 8;
                    } else if (playerX - cameraX > 12 && cursorX < (mapWidth << 3) - 8) {
                        cameraX += 8;
                        cursorX += 8;
                    }
                }
            }

            try {
                Thread.sleep(20);
            } catch (Exception ex) {
            }
        } else if (canvas.keysDown[GameView.DOWN]) {
            if (aimMode == AIM_SCOPE) {
                if (cursorY < playerY + (viewTilesY - 3 << 4)) {
                    if (cursorEnemy != -1) {
                        if (cursorY <= (mapHeight << 3) - 8) {
                            if (cursorY >= viewTilesY - 3 << 2) {
                                cursorY += 4;
                                cameraY = (short) (cursorY - (viewTilesY - 3 << 2));
                            } else {
                                cursorY += 4;
                            }
                        }
                    } else if (cursorY <= (mapHeight << 3) - 8) {
                        if (cursorY >= viewTilesY - 3 << 2) {
                            cursorY += 8;
                            cameraY = (short) (cursorY - (viewTilesY - 3 << 2));
                        } else {
                            cursorY += 8;
                        }
                    }
                }
            } else if (aimMode == 2) {
                if (cursorAction == 3 || cursorAction == 2) {
                    if (cursorY - cameraY <= (viewTilesY - 3 << 3) - 12) {
                        cursorY += 4;
                    } else if (playerY - cameraY > 46 && cursorY < (mapHeight << 3) - 8) {
                        cameraY += 4;
                        cursorY += 4;
                    }
                } else {
                    if (cursorY - cameraY <= (viewTilesY - 3 << 3) - 12) {
                        cursorY += 8;
                    } else if (playerY - cameraY > 46 && cursorY < (mapHeight << 3) - 8) {
                        cameraY += 8;
                        cursorY += 8;
                    }
                }
            }

            try {
                Thread.sleep(20);
            } catch (Exception ex) {
            }
        } else if (canvas.keysDown[GameView.LEFT]) {
            if (aimMode == AIM_SCOPE) {
                if (cursorX > playerX - (viewTilesX << 4)) {
                    if (cursorEnemy != -1) {
                        if (cursorX >= 8) {
                            if (cursorX <= maxPosX + (viewTilesX << 2)) {
                                cursorX -= 4;
                                cameraX = (short) (cursorX - (viewTilesX << 2));
                            } else {
                                cursorX -= 4;
                            }
                        }
                    } else if (cursorX >= 8) {
                        if (cursorX <= maxPosX + (viewTilesX << 2)) {
                            cursorX -= 8;
                            cameraX = (short) (cursorX - (viewTilesX << 2));
                        } else {
                            cursorX -= 8;
                        }
                    }
                }
            } else if (aimMode == 2) {
                if (cursorAction == 3 || cursorAction == 2) {
                    if (cursorX - cameraX >= 8) {
                        cursorX -= 4;
                    } else if (playerX - cameraX < (viewTilesX << 3) - 12 && cursorX >= 8) {
                        cameraX -= 4;
                        cursorX -= 4;
                    }
                } else {
                    if (cursorX - cameraX >= 8) {
                        cursorX -= 8;
                    } else if (playerX - cameraX < (viewTilesX << 3) - 12 && cursorX >= 8) {
                        cameraX -= 8;
                        cursorX -= 8;
                    }
                }
            }

            try {
                Thread.sleep(20);
            } catch (Exception ex) {
            }
        } else {
            if (scopeUnlocked) {
                // toggle between the two aiming modes
                if (gameMode >= 1 && canvas.keysDown[canvas.key1Index]) {
                    if (aimMode == 2) {
                        aimMode = AIM_SCOPE;
                        flags |= 0x80;
                        modeAnim = 7;
                        modeTimer = 0x40;
                        moveMode = 3;
                        targetX = playerX;
                        targetY = playerY;
                        cameraX = (short) (cursorX - (viewTilesX << 2));
                        cameraY = (short) (cursorY - ((viewTilesY - 2) << 2));
                    } else if (aimMode == AIM_SCOPE) {
                        aimMode = 2;
                        flags |= 0x40;
                        modeAnim = 6;
                        modeTimer = 0x40;
                        byte dir = directionOf(cursorX - playerX, cursorY - playerY);
                        cursorX = (short) (playerX + dirDx[dir] * 2);
                        cursorY = (short) (playerY + dirDy[dir] * 2);
                        targetX = playerX;
                        targetY = playerY;
                        cameraX = (short) (cursorX - (viewTilesX << 2));
                        cameraY = (short) (cursorY - ((viewTilesY - 2) << 2));
                    }
                    return;
                }
            }
            // lock onto the nearest visible enemy in range
            if (aimMode == 2 && (canvas.keysDown[canvas.key7Index] || canvas.keysDown[canvas.key9Index])) {
                cursorObject = -1;
                cursorEnemy = -1;
                cursorElement = -1;
                int bestDist = -1;
                int bestIndex = -1;
                for (int idx = 0; idx < enemies.length; idx++) {
                    if (enemies[idx][0] == -1) {
                        continue;
                    }
                    if (enemies[idx][0] == 4) {
                        continue;
                    }
                    if (enemies[idx][11] <= 0) {
                        continue;
                    }
                    if (enemies[idx][3] < 10 || enemies[idx][3] == 16) {
                        if (enemies[idx][3] != 14 && enemies[idx][1] - playerX < 150 && enemies[idx][1] - playerX > -150 && enemies[idx][2] - playerY < 160 && enemies[idx][2] - playerY > -160 && hasLineOfSight(playerX, playerY, enemies[idx][1], enemies[idx][2])) {
                            if (enemies[idx][3] == 14) {
                                continue;
                            }
                            int dx = enemies[idx][1] - playerX;
                            int dy = enemies[idx][2] - playerY;
                            if (bestDist == -1) {
                                bestDist = dx * dx + dy * dy;
                                bestIndex = idx;
                            } else if (bestDist > dx * dx + dy * dy) {
                                bestDist = dx * dx + dy * dy;
                                bestIndex = idx;
                            }
                        }
                    }
                }
                if (bestIndex != -1) {
                    int dx = enemies[bestIndex][1] - playerX;
                    int dy = enemies[bestIndex][2] - playerY;
                    if (dx >= 0 && dy >= 0) {
                        cameraX = (short) (playerX - 20);
                        cameraY = (short) (enemies[bestIndex][2] - 180);
                    } else if (dx >= 0 && dy <= 0) {
                        cameraX = (short) (playerX - 20);
                        cameraY = (short) (playerY - 180);
                    } else if (dx <= 0 && dy >= 0) {
                        cameraX = (short) (enemies[bestIndex][1] - 20);
                        cameraY = (short) (enemies[bestIndex][2] - 180);
                    } else if (dx <= 0 && dy <= 0) {
                        cameraX = (short) (enemies[bestIndex][1] - 20);
                        cameraY = (short) (playerY - 180);
                    }
                    cursorX = enemies[bestIndex][1];
                    if (enemies[bestIndex][0] == 1) {
                        cursorY = (short) (enemies[bestIndex][2] - 21 - 7);
                    } else if (enemies[bestIndex][0] == 5) {
                        cursorY = (short) (enemies[bestIndex][2] - 23 - (enemies[bestIndex][3] == 16 ? 10 : 0));
                    } else {
                        cursorY = (short) (enemies[bestIndex][2] - (22));
                    }
                    moveMode = 1;
                    direction = directionOf(dx, dy);
                }
                return;
            }
            if (aimMode == AIM_SCOPE) {
                if (animStep <= 3) {
                    renderer.shakeX--;
                } else if (animStep <= 7) {
                    renderer.shakeY--;
                } else if (animStep <= 11) {
                    renderer.shakeX++;
                } else if (animStep <= 15) {
                    renderer.shakeY++;
                }
                if (animStep < 15) {
                    animStep++;
                } else {
                    animStep = 0;
                }
            }
        }
    }

    // Handles menu navigation and selection for the current menu stage.
    private void updateState() {
        canvas.itemCount = -1;
        if (stage > 0) {
            canvas.itemCount = menuStarts[(stage + 1)] - menuStarts[stage] - 1;
        } else {
            canvas.itemCount = menuStarts[(stage + 1)] - 1;
        }

        if (canvas.keysDown[GameView.UP]) {
            if ((stage == 3) || (stage == 4)) {
                if (textScroll > 0) {
                    textScroll -= 1;
                    if (textScroll == 0) {
                        canvas.showUpArrow = false;
                    }
                    canvas.showDownArrow = true;
                } else {
                    canvas.showUpArrow = false;
                    canvas.showDownArrow = true;
                }
            } else if (stage == 5) {
                if (canvas.selection > 1) {
                    canvas.selection -= 1;
                } else {
                    canvas.selection = canvas.itemCount;
                }
            } else if (stage == 9) {
                if (canvas.selection > 3) {
                    canvas.selection -= 1;
                } else {
                    canvas.selection = canvas.itemCount;
                }
            } else if (stage == 8) {
                if (canvas.selection > 3) {
                    canvas.selection -= 1;
                } else {
                    canvas.selection = canvas.itemCount;
                }
            } else if (stage == 1) {
                if (canvas.selection > 1) {
                    canvas.selection -= 1;
                } else {
                    canvas.selection = selectableCount + 1;
                }
            } else if ((stage == 0) || (stage == 2) || (stage == 6) || (stage == 5)) {
                if (canvas.selection > 0) {
                    canvas.selection -= 1;
                } else {
                    canvas.selection = canvas.itemCount;
                }
            }
        } else if (canvas.keysDown[GameView.DOWN]) {
            if (stage == 8) {
                if (canvas.selection < canvas.itemCount) {
                    canvas.selection += 1;
                } else {
                    canvas.selection = 3;
                }
            } else if (stage == 9) {
                if (canvas.selection < canvas.itemCount) {
                    canvas.selection += 1;
                } else {
                    canvas.selection = 3;
                }
            } else if ((stage == 3) || (stage == 4)) {
                if ((textScroll + 12) <= canvas.itemCount) {
                    textScroll += 1;
                    canvas.showUpArrow = true;
                    if ((textScroll + 12) > canvas.itemCount) {
                        canvas.showDownArrow = false;
                    }
                } else {
                    canvas.showUpArrow = true;
                    canvas.showDownArrow = false;
                }
            } else if ((stage == 0) || (stage == 2) || (stage == 6) || (stage == 5)) {
                if (canvas.selection < canvas.itemCount) {
                    canvas.selection += 1;
                } else {
                    if (stage == 5) {
                        canvas.selection = 1;
                    }
                    else if (stage == 8) {
                        canvas.selection = 3;
                    }
                    else {
                        canvas.selection = 0;
                    }
                }
            } else if (stage == 1) {
                if (canvas.selection < selectableCount + 1) {
                    canvas.selection += 1;
                } else {
                    canvas.selection = 1;
                }
            }
        } else if (canvas.keysDown[GameView.FIRE] || canvas.keysDown[canvas.keySoftIndex]) {
            if (stage == 0) {
                canvas.stopMusic();
                switch (canvas.selection) {
                    case 0 : {
                        stage = 1;
                        canvas.selection = 1;
                        canvas.showUpArrow = false;
                        canvas.showDownArrow = false;
                        canvas.fontSet = canvas.fontNormal;
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        break;
                    }
                    case 1 : {
                        stage = 3;
                        canvas.selection = 0;
                        canvas.showUpArrow = false;
                        canvas.showDownArrow = true;
                        canvas.fontSet = canvas.fontNormal;
                        textScroll = 0;
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        break;
                    }
                    case 2 : {
                        stage = 7;
                        canvas.selection = -1;
                        canvas.showUpArrow = false;
                        canvas.showDownArrow = false;
                        canvas.fontSet = canvas.fontNormal;
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        break;
                    }
                    case 3 : {
                        stage = 2;
                        canvas.selection = 0;
                        canvas.showUpArrow = false;
                        canvas.showDownArrow = false;
                        canvas.fontSet = canvas.fontNormal;
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        break;
                    }
                    case 4 : {
                        stage = 4;
                        canvas.selection = 0;
                        canvas.showUpArrow = false;
                        canvas.showDownArrow = true;
                        canvas.fontSet = canvas.fontNormal;
                        textScroll = 0;
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        break;
                    }
                    case 5 : {
                        stage = 5;
                        canvas.selection = 2;
                        canvas.showUpArrow = false;
                        canvas.showDownArrow = false;
                        canvas.fontSet = canvas.fontNormal;
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        break;
                    }
                }
            } else if (stage == 1) {
                if (canvas.selection == selectableCount + 1) {
                    stage = 0;
                    canvas.selection = 0;
                    canvas.showUpArrow = true;
                    canvas.showDownArrow = true;
                    canvas.fontSet = canvas.fontNormal;
                    canvas.keysDown[canvas.keySoftIndex] = false;
                } else {
                    switch (canvas.selection) {
                        case 1 : {
                            gameMode = 0;
                            break;
                        }
                        case 2 : {
                            gameMode = 1;
                            bombCount = 4;
                            break;
                        }
                        case 3 : {
                            gameMode = 2;
                            break;
                        }
                        case 4 : {
                            gameMode = 3;
                            break;
                        }
                    }
                    flipped = false;
                    actionKind = -1;
                    nextStage = gameMode;
                    canvas.loadProgress = canvas.loadTarget;
                    hudState = 1;
                    canvas.state = canvas.stateLoading;
                    System.gc();
                    levelPhase = 0;
                    score = 0;
                    rounds = 11;
                    startRounds = rounds;
                    canvas.keysDown[GameView.FIRE] = false;
                    canvas.keysDown[canvas.keySoftIndex] = false;
                    canvas.keysDown[canvas.keyMenuIndex] = false;
                }
            } else if (stage == 2) {
                switch (canvas.selection) {
                    case 0 : {
                        musicOn = (byte)(musicOn ^ 1);
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        break;
                    }
                    case 1 : {
                        highScoreNames = new String[]{"AAAAA", "BBBBB", "CCCCC", "DDDDD", "EEEEE"};
                        highScores = new short[]{0, 0, 0, 0, 0};
                        saveScores();
                        stage = 7;
                        System.gc();
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        break;
                    }
                    case 2 : {
                        stage = 0;
                        canvas.selection = 3;
                        canvas.showUpArrow = true;
                        canvas.showDownArrow = true;
                        canvas.fontSet = canvas.fontNormal;
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        break;
                    }
                }
            } else if (stage == 3) {
                stage = 0;
                canvas.selection = 1;
                canvas.showUpArrow = true;
                canvas.showDownArrow = true;
                canvas.fontSet = canvas.fontNormal;
                canvas.keysDown[canvas.keySoftIndex] = false;
            } else if (stage == 4) {
                stage = 0;
                canvas.selection = 4;
                canvas.showUpArrow = true;
                canvas.showDownArrow = true;
                canvas.fontSet = canvas.fontNormal;
                canvas.keysDown[canvas.keySoftIndex] = false;
            } else if (stage == 7) {
                stage = 0;
                canvas.selection = 2;
                canvas.showUpArrow = true;
                canvas.showDownArrow = true;
                canvas.fontSet = canvas.fontNormal;
                canvas.keysDown[canvas.keySoftIndex] = false;
            }
            else if(stage == 5) {
            	switch (canvas.selection) {
                    case 1 : {
                        saveSettings();
                        midlet.quitGame();
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        break;
                    }
                    case 2 : {
                        stage = 0;
                        canvas.selection = 5;
                        canvas.showUpArrow = true;
                        canvas.showDownArrow = true;
                        canvas.fontSet = canvas.fontNormal;
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        break;
                    }
                }
            } else if (stage == 6) {
                switch (canvas.selection) {
                    case 0 : {
                        hudState = 0;
                        forceStop = false;
                        canvas.state = canvas.stateGame;
                        canvas.keysDown[GameView.FIRE] = false;
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        canvas.keysDown[canvas.keyMenuIndex] = false;
                        break;
                    }
                    case 1 : {
                        musicOn = (byte)(musicOn ^ 1);
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        break;
                    }
                    case 2 : {
                        stage = 8;
                        canvas.selection = 4;
                        canvas.fontSet = canvas.fontNormal;
                        System.gc();
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        break;
                    }
                }
            } else if (stage == 8) {
                flipped = false;
                switch (canvas.selection) {
                    case 3 : {
                        System.gc();
                        canvas.state = 7;
                        stage = 10;
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        break;
                    }
                    case 4 : {
                        System.gc();
                        hudState = 0;
                        canvas.state = canvas.stateGame;
                        canvas.keysDown[GameView.FIRE] = false;
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        break;
                    }
                }
            } else if (stage == 9) {
                flipped = false;
                switch (canvas.selection) {
                    case 3 : {
                        canvas.stopMusic();
                        rounds = startRounds;
                        bombCount = 4;
                        playerHealth = 30;
                        canvas.state = canvas.stateLoading;
                        System.gc();
                        levelPhase = 0;
                        canvas.keysDown[GameView.FIRE] = false;
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        reloadLevel = false;
                        break;
                    }
                    case 4 : {
                        canvas.stopMusic();
                        System.gc();
                        canvas.state = 7;
                        stage = 10;
                        canvas.keysDown[canvas.keySoftIndex] = false;
                        reloadLevel = true;
                        break;
                    }
                }
            }
        }
    }

    private void slideCamera() {
        animating = true;
        if (objects[targetObject][3] == 0) {
            if ((scrollTickX < Math.abs(scrollStepX)) && (scrollTickY < Math.abs(scrollStepY))) {
                cameraX = (short)(cameraX + ((scrollStepX / Math.abs(scrollStepX)) * 8));
                cameraY = (short)(cameraY + ((scrollStepY / Math.abs(scrollStepY)) * 8));
                scrollTickX = (short)(scrollTickX + 1);
                scrollTickY = (short)(scrollTickY + 1);
            } else if ((scrollTickX < Math.abs(scrollStepX)) && (scrollTickY >= Math.abs(scrollStepY))) {
                cameraX = (short)(cameraX + ((scrollStepX / Math.abs(scrollStepX)) * 8));
                scrollTickX = (short)(scrollTickX + 1);
            } else if ((scrollTickX >= Math.abs(scrollStepX)) && (scrollTickY < Math.abs(scrollStepY))) {
                cameraY = (short)(cameraY + ((scrollStepY / Math.abs(scrollStepY)) * 8));
                scrollTickY = (short)(scrollTickY + 1);
            } else {
                objects[targetObject][3] = 1;
            }
        } else if (objects[targetObject][3] == objects[targetObject][5]) {
            if ((scrollTickX < (Math.abs(scrollStepX) * 2)) && (scrollTickY < (Math.abs(scrollStepY) * 2))) {
                cameraX = (short)(cameraX + ((scrollStepX / Math.abs(scrollStepX)) * -8));
                cameraY = (short)(cameraY + ((scrollStepY / Math.abs(scrollStepY)) * -8));
                scrollTickX = (short)(scrollTickX + 1);
                scrollTickY = (short)(scrollTickY + 1);
            } else if ((scrollTickX < (Math.abs(scrollStepX) * 2)) && (scrollTickY >= (Math.abs(scrollStepY) * 2))) {
                cameraX = (short)(cameraX + ((scrollStepX / Math.abs(scrollStepX)) * -8));
                scrollTickX = (short)(scrollTickX + 1);
            } else if ((scrollTickX >= (Math.abs(scrollStepX) * 2)) && (scrollTickY < (Math.abs(scrollStepY) * 2))) {
                cameraY = (short)(cameraY + ((scrollStepY / Math.abs(scrollStepY)) * -8));
                scrollTickY = (short)(scrollTickY + 1);
            } else if ((scrollTickX >= (Math.abs(scrollStepX) * 2)) && (scrollTickY >= (Math.abs(scrollStepY) * 2))) {
                targetObject = -1;
                animating = false;
            }
        }
    }

    private void initTiles() {
        for (int i = 0; i < 175; ++i) {
            renderer.buildTileImage(i, 0);
        }
        renderer.buildTileImage(183, 1);
        renderer.buildTileImage(184, 1);
        renderer.buildTileImage(185, 1);
        renderer.buildTileImage(186, 1);
        renderer.buildTileImage(187, 1);
        renderer.buildTileImage(188, 1);
        renderer.buildTileImage(191, 1);
        renderer.buildTileImage(192, 1);
        renderer.buildTileImage(193, 1);
        renderer.buildTileImage(194, 1);
        renderer.buildTileImage(195, 1);
        renderer.buildTileImage(196, 1);
        renderer.buildTileImage(197, 1);
        renderer.buildTileImage(198, 1);
        renderer.buildTileImage(199, 1);
        renderer.buildTileImage(209, 1);
        for (int i = 210; i < 339; ++i) {
            renderer.buildTileImage(i, 2);
        }
    }

    // Runs the fade between areas, or the game-over fade when the player is out of time or lives.
    private void updateTransition() {
        if (playerHealth <= 0 || ammo <= -5 || (gameMode == 1 && ammo <= 0 && enemies[12][3] == 12)) {
            if (canvas.loadProgress >= canvas.loadTarget) {
                stage = 9;
                canvas.playTrack(2);
                canvas.selection = 3;
                canvas.showUpArrow = false;
                canvas.showDownArrow = false;
                canvas.fontSet = canvas.fontNormal;
                canvas.state = canvas.stateMenu;
                canvas.keysDown[GameView.UP] = false;
                canvas.keysDown[GameView.DOWN] = false;
                canvas.keysDown[GameView.FIRE] = false;
                reloadLevel = false;
                return;
            }
            canvas.loadProgress++;
        } else {
            if (actionKind >= 0) {
                animating = true;
                if (canvas.loadProgress < canvas.loadTarget) {
                    canvas.loadProgress++;
                } else {
                    switch (actionKind) {
                        case 0 : {
                            if (gameMode < 6) {
                                System.gc();
                                canvas.state = 7;
                                stage = 10;
                                canvas.playTrack(1);
                                hudState = 1;
                            } else {
                                if (gameMode >= 6) {
                                    canvas.state = 14;
                                    try {
                                        canvas.logoImage = null;
                                        System.gc();
                                        Thread.sleep(50);
                                        canvas.logoImage = Image.createImage("/final_cutscene");
                                    } catch (Exception ignored) {
                                    }
                                    canvas.playTrack(3);
                                    levelPhase = 0;
                                }
                            }
                            actionKind = -1;
                            animating = false;
                            break;
                        }
                        case 1 : {
                            if (gameMode == 4) {
                                playerX = 128;
                                playerY = 208;
                                cameraX = 48;
                                cameraY = 128;
                                cursorX = playerX;
                                targetX = playerX;
                                cursorY = playerY;
                                targetY = playerY;
                            }
                            actionKind = -1;
                            animating = false;
                            break;
                        }
                        case 2 : {
                            if ((gameMode == 3 && puzzleStep == 0) || puzzleStep == 6)
                            {
                                initLevel();
                            }
                            if (gameMode == 4) {
                                playerX = 48;
                                playerY = 128;
                                cameraX = 0;
                                cameraY = 48;
                                cursorX = (short)(playerX + 24);
                                targetX = playerX;
                                cursorY = playerY;
                                targetY = playerY;
                            }
                            actionKind = -1;
                            animating = false;
                            break;
                        }
                        case 3 : {
                            if (puzzleStep == 0) {
                                initLevel();
                            }
                            if (gameMode == 4) {
                                playerX = 208;
                                playerY = 128;
                                cameraX = 128;
                                cameraY = 48;
                                cursorX = (short)(playerX - 2);
                                targetX = playerX;
                                cursorY = playerY;
                                targetY = playerY;
                            } else if (gameMode == 3) {
                                playerX = 480;
                                playerY = 128;
                                cameraX = 400;
                                cameraY = 48;
                                cursorX = (short)(playerX - 2);
                                targetX = playerX;
                                cursorY = playerY;
                                targetY = playerY;
                            }
                            actionKind = -1;
                            animating = false;
                            break;
                        }
                        case 4 : {
                            if (gameMode == 4) {
                                playerX = 128;
                                playerY = 48;
                                cameraX = 48;
                                cameraY = 0;
                                cursorX = playerX;
                                targetX = playerX;
                                cursorY = (short)(playerY + 2);
                                targetY = playerY;
                            }
                            actionKind = -1;
                            animating = false;
                            break;
                        }
                    }
                }
            } else {
                if (canvas.loadProgress > 0) {
                    canvas.loadProgress--;
                }
            }
        }
    }

    /*
     * Checks every active event and runs the ones whose trigger is met.
     * Event row layout: [0] triggered, [1] trigger type, [2] -1 when active,
     * [3..6] trigger area in tiles, [7] reward type, [8] element, [9..] message pairs.
     */
    private void checkEvents() {
        byte[][] solutions = {{1, 0, 1, 0, 0, 1}, {0, 2, 0, 1, 0, 1}, {3, 1, 3, 3, 3, 1}};
        for (int i = 0; i < events.length; i++) {
            int left = (events[i][3] & 0xff) << 3;
            int top = (events[i][4] & 0xff) << 3;
            int right = (events[i][5] & 0xff) << 3;
            int bottom = (events[i][6] & 0xff) << 3;
            if (events[i][2] == -1 && events[i][0] == 0) {
                switch (events[i][1]) {
                    case 0:
                        if (actorIndex == events[i][8] && targetX >= left && targetY >= top && targetX <= right && targetY <= bottom && playerX <= targetX + 5 && playerX >= targetX - 5
                                && playerY <= targetY + 5 && playerY >= targetY - 5) {
                            events[i][0] = 1;
                            rewardType = (byte) events[i][7];
                            if (gameMode == 0) {
                                if (events[5][0] == 1) {
                                    events[2][0] = 1;
                                    events[3][0] = 1;
                                    events[4][2] = -1;
                                }
                                if (events[2][0] == 1) {
                                    events[3][2] = -1;
                                }
                                if (events[4][0] == 1) {
                                    elements[2][5] = 1;
                                    if (events[10][0] == 0) {
                                        events[11][2] = -1;
                                    }
                                }
                                if (events[10][0] == 1) {
                                    events[11][0] = 1;
                                }
                                if (events[10][0] == 1 && events[4][0] == 1) {
                                    events[12][2] = -1;
                                }
                                break;
                            }
                            if (gameMode == 1) {
                                if (i == 9) {
                                    elements[9][0] = 1;
                                    progressCode = 8;
                                }
                                if (events[10][0] == 1) {
                                    elements[7][0] = 1;
                                    elements[8][0] = 1;
                                    elements[9][0] = 1;
                                    progressCode = 8;
                                }
                                if (events[4][0] == 1) {
                                    if (events[9][0] != 1) {
                                        events[9][2] = 1;
                                    }
                                    events[10][2] = -1;
                                }
                                if (events[0][0] == 1) {
                                    events[7][2] = -1;
                                    scopeUnlocked = true;
                                }
                                if (events[10][0] == 1) {
                                    events[11][2] = -1;
                                }
                                break;
                            }
                            if (gameMode == 5) {
                                // scroll the view towards the object that the event opened
                                if (events[7][0] == 1 && objects[5][3] == 0) {
                                    scrollStepX = (short) (objects[5][1] - 88 - cameraX >> 3);
                                    scrollStepY = (short) (objects[5][2] - 96 - cameraY >> 3);
                                    pendingEnd = 10;
                                    clearPending(6);
                                    scrollTickX = 0;
                                    scrollTickY = 0;
                                    targetObject = 5;
                                }
                                if (events[8][0] == 1 && objects[6][3] == 0) {
                                    scrollStepX = (short) (objects[6][1] - 88 - cameraX >> 3);
                                    scrollStepY = (short) (objects[6][2] - 96 - cameraY >> 3);
                                    pendingEnd = 14;
                                    clearPending(10);
                                    scrollTickX = 0;
                                    scrollTickY = 0;
                                    targetObject = 6;
                                }
                                if (events[9][0] == 1 && objects[7][3] == 0) {
                                    scrollStepX = (short) (objects[7][1] - 88 - cameraX >> 3);
                                    scrollStepY = (short) (objects[7][2] - 96 - cameraY >> 3);
                                    pendingEnd = 18;
                                    clearPending(14);
                                    scrollTickX = 0;
                                    scrollTickY = 0;
                                    targetObject = 7;
                                }
                                if (events[10][0] == 1 && objects[8][3] == 0) {
                                    scrollStepX = (short) (objects[8][1] - 88 - cameraX >> 3);
                                    scrollStepY = (short) (objects[8][2] - 96 - cameraY >> 3);
                                    pendingEnd = 22;
                                    clearPending(18);
                                    scrollTickX = 0;
                                    scrollTickY = 0;
                                    targetObject = 8;
                                }
                                if (events[11][0] == 1 && objects[9][3] == 0) {
                                    scrollStepX = (short) (objects[9][1] - 88 - cameraX >> 3);
                                    scrollStepY = (short) (objects[9][2] - 96 - cameraY >> 3);
                                    scrollTickX = 0;
                                    scrollTickY = 0;
                                    targetObject = 9;
                                }
                                if (events[13][0] == 1) {
                                    events[15][2] = -1;
                                }
                            }
                        }
                        break;
                    case 1:
                        events[i][0] = 1;
                        if (gameMode == 2 && events[15][0] == 1) {
                            events[14][2] = -1;
                            break;
                        }
                        if (gameMode == 6 && i == 0) {
                            attackTimer = 0;
                            animTimer = 0;
                            bossActive = true;
                        }
                        break;
                    case 2:
                        if (playerX >= left && playerY >= top && playerX <= right && playerY <= bottom) {
                            events[i][0] = 1;
                            rewardType = (byte) events[i][7];
                            if (gameMode == 0 && i == 7) {
                                animTimer = 0;
                                bossActive = true;
                                break;
                            }
                            if (gameMode == 4 && i == 11) {
                                animTimer = 0;
                                bossActive = true;
                            }
                        }
                        break;
                    case 3:
                        actionKind = 0;
                        if (gameMode < 6) {
                            events[i][0] = 1;
                            if (gameMode <= 2 || gameMode == 5) {
                                nextStage++;
                            }
                            rounds = startRounds;
                            if (gameMode <= 2 && selectableCount <= gameMode + 1) {
                                selectableCount++;
                            }
                            endMission();
                            break;
                        }
                        if (gameMode >= 6) {
                            events[i][0] = 1;
                        }
                        break;
                    case 4:
                        if (partnerX >= left && partnerY >= top && partnerX <= right && partnerY <= bottom
                                || playerX >= left - 50 && playerY >= top - 50 && playerX <= right + 50 && playerY <= bottom + 50) {
                            events[i][0] = 1;
                            if (events[8][0] == 1) {
                                events[9][0] = 1;
                            }
                            if (events[9][0] == 1) {
                                events[8][0] = 1;
                            }
                            if (gameMode == 1 && i == 8) {
                                animTimer = 0;
                                bossActive = true;
                            }
                        }
                        break;
                    case 6:
                        if (actorIndex == events[i][8] && targetX >= left && targetY >= top && targetX <= right && targetY <= bottom && canAct && playerX <= targetX + 5
                                && playerX >= targetX - 5 && playerY <= targetY + 5 && playerY >= targetY - 5) {
                            actionKind = 1;
                            events[i][0] = 1;
                            if (gameMode == 4) {
                                if (solutions[switchVariant][puzzleStep] == 0) {
                                    puzzleStep++;
                                } else {
                                    puzzleStep = 0;
                                }
                            }
                            canAct = false;
                        }
                        break;
                    case 7:
                        if (actorIndex == events[i][8] && targetX >= left && targetY >= top && targetX <= right && targetY <= bottom && canAct && playerX <= targetX + 5
                                && playerX >= targetX - 5 && playerY <= targetY + 5 && playerY >= targetY - 5) {
                            actionKind = 2;
                            events[i][0] = 1;
                            if (gameMode == 4) {
                                if (solutions[switchVariant][puzzleStep] == 1) {
                                    puzzleStep++;
                                } else {
                                    puzzleStep = 0;
                                }
                                if (puzzleStep == 6) {
                                    nextStage++;
                                    rounds = startRounds;
                                    break;
                                }
                            } else if (gameMode == 3) {
                                nextStage++;
                                skipEnemyReload = false;
                            }
                            canAct = false;
                        }
                        break;
                    case 8:
                        if (actorIndex == events[i][8] && targetX >= left && targetY >= top && targetX <= right && targetY <= bottom && canAct && playerX <= targetX + 5
                                && playerX >= targetX - 5 && playerY <= targetY + 5 && playerY >= targetY - 5) {
                            actionKind = 3;
                            events[i][0] = 1;
                            if (gameMode == 4) {
                                if (puzzleStep == 0) {
                                    nextStage--;
                                    skipEnemyReload = true;
                                    break;
                                }
                                if (solutions[switchVariant][puzzleStep] == 2) {
                                    puzzleStep++;
                                } else {
                                    puzzleStep = 0;
                                }
                            }
                            canAct = false;
                        }
                        break;
                    case 9:
                        if (actorIndex == events[i][8] && targetX >= left && targetY >= top && targetX <= right && targetY <= bottom && canAct && playerX <= targetX + 5
                                && playerX >= targetX - 5 && playerY <= targetY + 5 && playerY >= targetY - 5) {
                            actionKind = 4;
                            events[i][0] = 1;
                            if (gameMode == 4) {
                                if (solutions[switchVariant][puzzleStep] == 3) {
                                    puzzleStep++;
                                } else {
                                    puzzleStep = 0;
                                }
                            }
                            canAct = false;
                        }
                        break;
                    default:
                        break;
                }
                switch (rewardType) {
                    case 0:
                        elements[events[i][8]][3] = 0;
                        itemsCollected++;
                        break;
                    case 1:
                        elements[events[i][8]][3] = 0;
                        playerHealth = 30;
                        itemsCollected++;
                        break;
                    case 2:
                        elements[events[i][8]][3] = 0;
                        itemsCollected++;
                        break;
                    case 3:
                        elements[events[i][8]][3] = 0;
                        bombCount += 4;
                        itemsCollected++;
                        break;
                    case 4:
                        elements[events[i][8]][3] = 0;
                        startRounds += 11;
                        itemsCollected++;
                        break;
                    case 5:
                        elements[events[i][8]][3] = 0;
                        itemsCollected++;
                        break;
                    default:
                        break;
                }
                if (events[i][0] == 1) {
                    if (events[i][10] != -1) {
                        if (gameMode != 4) {
                            messageIndex = 9;
                        } else {
                            messageIndex = (byte) (9 + puzzleStep * 2);
                        }
                        if (messageIndex < events[i].length) {
                            this.canvas.keysDown[GameView.RIGHT] = false;
                            this.canvas.keysDown[GameView.FIRE] = false;
                        }
                        showingMessage = false;
                        // page through the event's messages until the player leaves them
                        while (messageIndex < events[i].length) {
                            if (this.canvas.keysDown[this.canvas.keyMenuIndex] || forceStop) {
                                showingMessage = false;
                                stage = 6;
                                this.canvas.selection = 0;
                                this.canvas.state = this.canvas.stateMenu;
                                this.canvas.keysDown[GameView.FIRE] = false;
                                while (this.canvas.state == this.canvas.stateMenu && stage == 6) {
                                    updateState();
                                    this.canvas.repaint();
                                }
                                this.canvas.keysDown[this.canvas.keyActionIndex] = false;
                                this.canvas.keysDown[GameView.FIRE] = false;
                                if (stage != 6 && this.canvas.state != this.canvas.stateGame) {
                                    break;
                                }
                            }
                            this.canvas.fontSet = this.canvas.fontHighlight;
                            showingMessage = true;
                            int savedFirstItem = canvas.firstItem;
                            boolean backPressed = this.canvas.keysDown[GameView.LEFT];
                            int advance = !this.canvas.keysDown[GameView.RIGHT] && !this.canvas.keysDown[GameView.FIRE] ? 0 : 1;
                            this.canvas.keysDown[GameView.LEFT] = false;
                            this.canvas.keysDown[GameView.RIGHT] = false;
                            this.canvas.keysDown[GameView.FIRE] = false;
                            if (gameMode == 4 && i == 7 || gameMode != 4) {
                                if (backPressed && messageIndex > 9) {
                                    messageIndex -= 2;
                                }
                                if (advance != 0) {
                                    messageIndex += 2;
                                }
                            } else if (advance != 0 || backPressed) {
                                break;
                            }
                            if (messageIndex <= events[i].length - 2) {
                                canvas.pageIndex = events[i][messageIndex];
                                this.renderer.dialogFrame = events[i][messageIndex + 1];
                                if (messageIndex == events[i].length - 2 && rewardType == 8) {
                                    finalStep = true;
                                } else {
                                    finalStep = false;
                                }
                            } else {
                                finalStep = false;
                            }
                            this.canvas.repaint();
                            this.canvas.serviceRepaints();
                            canvas.firstItem = savedFirstItem;
                        }
                        if (stage != 6 && this.canvas.state != this.canvas.stateGame) {
                            showingMessage = false;
                            return;
                        }
                        showingMessage = false;
                        this.canvas.fontSet = this.canvas.fontNormal;
                        if (rewardType >= 0 && rewardType != 8) {
                            itemFlags |= 1 << rewardType;
                            lastReward = rewardType;
                            rewardTimer = 44;
                        }
                        canvas.pageIndex = 0;
                        rewardType = -1;
                        continue;
                    }
                    if (rewardType >= 0 && rewardType != 8) {
                        itemFlags |= 1 << rewardType;
                        lastReward = rewardType;
                        rewardTimer = 64;
                        rewardType = -1;
                    }
                }
            }
        }
    }

    private void endMission() {
        actionKind = 0;
    }

	private void updateEnemies() {
		try {
			clipTop = renderer.cameraY - 110;
			clipBottom = renderer.cameraY + 220 + 110;
			clipLeft = renderer.cameraX - 88;
			clipRight = renderer.cameraX + 176 + 88;

			// Iterate over all enemies
			for (int i = 0; i < enemies.length; i++) {

				// Update only if within camera range
				if (enemies[i][1] >= clipLeft && enemies[i][1] <= clipRight && enemies[i][2] >= clipTop && enemies[i][2] <= clipBottom) {

					// Update only if NOT dead
					if (enemies[i][0] != -1 && enemies[i][0] != -1 && enemies[i][0] != 4) {

						// Handle an enemy whose health has run out
						if (enemies[i][11] <= 0 && enemies[i][3] == 12) {
							if (enemies[i][0] == 5) {
								enemies[i][5] = 0;
								enemies[i][3] = 19;
							} else {
								drawEnemy(i);
							}
						} else {

							playerCell = findRegion(playerX, playerY);
							enemyCell = findRegion(enemies[i][1], enemies[i][2]);

							switch (enemies[i][0]) {
								case 0:
								case 3: {

									boolean inSightRange = collides(enemies[i][1], enemies[i][2], enemies[i][6], enemies[i][8], 150, 150, 21, 47) > 0;
									boolean inAttackRange = collides(enemies[i][1], enemies[i][2], enemies[i][6], enemies[i][8], enemies[i][12] != -1 ? 70 : 75, enemies[i][12] != -1 ? 50 : 110, 21, 47) > 0;

									// Enemy in the same region as the player...
									if (playerCell == enemyCell && !animating) {
										// Enemy close to player...
										if (inAttackRange) {
											if (hasLineOfSight(enemies[i][1], enemies[i][2], playerX, playerY) && enemies[i][3] <= 3) {
												enemies[i][9] = 0;
												enemies[i][3] = 4;
											} else if (!hasLineOfSight(enemies[i][1], enemies[i][2], playerX, playerY) && enemies[i][3] <= 5) {
												enemies[i][3] = 2;
											}
										// Enemy not close to player...
										} else if ((inSightRange || hasLineOfSight(enemies[i][1], enemies[i][2], playerX, playerY)) && enemies[i][12] != -1 && enemies[i][3] <= 5) {
											enemies[i][3] = 2;
										}
									// Enemy in another region than the player...
									} else if (playerCell != enemyCell && !animating && regions[enemyCell][13] != -1) {
										// Enemy close to player...
										if (inAttackRange) {
											if (hasLineOfSight(enemies[i][1], enemies[i][2], playerX, playerY) && enemies[i][3] <= 3) {
												enemies[i][9] = (short) ((random.nextInt() & 12) + 12);
												enemies[i][3] = 5;
											} else if (!hasLineOfSight(enemies[i][1], enemies[i][2], playerX, playerY) && enemies[i][3] > 1 && enemies[i][3] < 6 && enemies[i][12] != -1) {
												enemies[i][3] = 3;
											}
										// Enemy not close to player...
										} else if (enemies[i][3] > 1 && enemies[i][3] < 6 && enemies[i][12] != -1) {
											enemies[i][3] = 3;
										// Enemy with line of sight to player...
										} else if (inSightRange && hasLineOfSight(enemies[i][1], enemies[i][2], playerX, playerY) && enemies[i][12] != -1 && enemies[i][3] <= 5) {
											enemies[i][3] = 3;
										}
									}

									// In game mode 1, count each enemy once when it engages
									if (gameMode == 1 && enemies[i][0] != 3 && enemies[i][13] == 0 && enemies[i][3] >= 3 && enemies[i][3] <= 6) {
										this.enemies[i][13] = 1;
										alertedGuards++;
									}

									switch (enemies[i][3]) {
										case 0: {
											// Wait before turning around
											if (enemies[i][9] > 0) {
												enemies[i][9]--;
												break;
											}

											// Turn to the opposite direction
											if (enemies[i][8] == 0) {
												enemies[i][8] = 4;
											} else if (enemies[i][8] == 4) {
												enemies[i][8] = 0;
											} else if (enemies[i][8] == 2) {
												enemies[i][8] = 6;
											} else if (enemies[i][8] == 6) {
												enemies[i][8] = 2;
											}

											enemies[i][3] = 1;
										} break;
										case 1: {
											updatePatrol(i);
										} break;
										case 2: {
											steerTowardPlayer(i);
										} break;
										case 3: {
											pathfindToPlayer(i);
										} break;
										case 4: {
											updateAttack(i);
										} break;
										case 5: {
											enemies[i][8] = directionOf(playerX - enemies[i][1], playerY - enemies[i][2]);

											if (enemies[i][9] > 0) {
												enemies[i][9]--;
											} else {
												enemies[i][5] = 0;
												enemies[i][3] = 4;
											}
										} break;
										case 6: {
											moveOrRetreat(i);
										} break;
										case 8: {
											if (enemies[i][9] > 0) {
												enemies[i][9]--;
												break;
											}

											// Set state
											if (playerCell == enemyCell) {
												enemies[i][3] = 2;
											}
											if (playerCell != enemyCell) {
												enemies[i][3] = 3;
											}
										} break;
										default:
											break;
									}

									// Determine facingFlip direction...
									if (enemies[i][8] < 5) {
										facingFlip = 0;
									} else {
										facingFlip = 4;
									}

									// Choose animation for current enemy
									switch (enemies[i][3]) {
										case 1:
										case 2:
										case 3:
										case 6: {
											enemies[i][6] = (short) (45 + (walkFrame % 6) + ((435743158539388416l >> (enemies[i][8] << 3)) & 255));
										} break;
										case 0:
										case 5:
										case 8: {
											enemies[i][6] = (short) (45 + ((435743158539388416l >> (enemies[i][8] << 3)) & 255));
										} break;
										case 4: {
											// Change animation according to direction
											if (!animating) {
												if (enemies[i][8] == 0) {
													enemies[i][6] = 49 + 26;
												} else if (enemies[i][8] == 1 || enemies[i][8] == 7) {
													enemies[i][6] = 49 + 27;
												} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
													enemies[i][6] = 49 + 28;
												} else if (enemies[i][8] == 3 || enemies[i][8] == 5) {
													enemies[i][6] = 49 + 29;
												} else if (enemies[i][8] == 4) {
													enemies[i][6] = 49 + 30;
												}

												// Hurt the player every third tick while close
												if (inAttackRange && enemies[i][7] % 3 == 0) {
													playerHealth -= 2;
													lastAction = 0;
												}
											}
										} break;
										case 10: {
											// 'Jiggle' when damaged
											enemies[i][5]++;
											if (enemies[i][5] % 3 == 0) {
												for (int z = 0; z < frames[enemies[i][6]].length; z++) {
													addSpriteRecord(enemies[i][2] + z, (1 - (facingFlip >> 1)) * -20 + enemies[i][1] + ((1 - (facingFlip >> 1)) * frames[enemies[i][6]][z][1]) + ((1 - (facingFlip >> 1)) * renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][3]) + ((1 - (facingFlip >> 1)) * -16), enemies[i][2] + frames[enemies[i][6]][z][2] - 48 + renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][4], frames[enemies[i][6]][z][0] + 210, 2, facingFlip);
												}
											}
											if (enemies[i][5] > 5) {
												enemies[i][5] = 0;
												enemies[i][9] = 0;
												enemies[i][3] = 4;
											}
										} break;
										case 14: {
											short bodyFrame = -1;
											// Check if player enters line of sight
											if (collides(enemies[i][1], enemies[i][2], enemies[i][6], enemies[i][8], 60, 40, 21, 47) > 0 && enemies[i][14] <= 0 && regions[enemyCell][13] != -1 && hasLineOfSight(enemies[i][1], enemies[i][2], playerX, playerY)) {
												enemies[i][8] = directionOf(playerX - enemies[i][1], playerY - enemies[i][2]);
												enemies[i][14]++;
											}

											// Advance the animation once triggered
											if (enemies[i][14] > 0) {
												enemies[i][5]++;
											}

											if (enemies[i][5] > 0) {
												if (enemies[i][5] <= 2) {
													enemies[i][6] = 357;
												} else if (enemies[i][5] <= 5) {
													enemies[i][6] = 358;
												} else if (enemies[i][5] <= 8) {
													enemies[i][6] = 359;
												} else if (enemies[i][5] <= 11) {
													enemies[i][6] = 360;
												} else if (enemies[i][5] <= 14) {
													enemies[i][6] = 361;
												} else if (enemies[i][5] <= 17) {
													enemies[i][6] = 362;
													bodyFrame = (short) (45 + ((435743158539388416l >> (enemies[i][8] << 3)) & 255));
												} else if (enemies[i][5] <= 20) {
													enemies[i][6] = 363;
													bodyFrame = (short) (45 + ((435743158539388416l >> (enemies[i][8] << 3)) & 255));
												}
											}

											// Attack after ready...
											if (enemies[i][5] >= 20) {
												enemies[i][6] = (short) (45 + ((435743158539388416l >> (enemies[i][8] << 3)) & 255));
												enemies[i][5] = 0;
												enemies[i][9] = (short) ((random.nextInt() & 12) + 8);
												enemies[i][3] = 5;
											}

											// Render the body under the effect
											if (bodyFrame != -1) {
												for (int z = 0; z < frames[bodyFrame].length; z++) {
													addSpriteRecord(enemies[i][2] + z, (1 - (facingFlip >> 1)) * -20 + enemies[i][1] + ((1 - (facingFlip >> 1)) * frames[bodyFrame][z][1]) + ((1 - (facingFlip >> 1)) * renderer.tileInfo[frames[bodyFrame][z][0] + 210][3]) + ((1 - (facingFlip >> 1)) * -16), enemies[i][2] + frames[bodyFrame][z][2] - 48 + renderer.tileInfo[frames[bodyFrame][z][0] + 210][4], frames[bodyFrame][z][0] + 210, 2, facingFlip);
												}
											}

											if (enemies[i][5] > 0) {
												// Render aimer...
												addSpriteRecord(enemies[i][2] + 25, enemies[i][1], enemies[i][2] - 20, enemies[i][6], 5, 0);
											}
										} break;
										default:
											break;
									}

									// Draw animation as needed
									if (enemies[i][3] != 14 && enemies[i][3] != 10) {
										for (int z = 0; z < frames[enemies[i][6]].length; z++) {
											addSpriteRecord(enemies[i][2] + z, (1 - (facingFlip >> 1)) * -20 + enemies[i][1] + ((1 - (facingFlip >> 1)) * frames[enemies[i][6]][z][1]) + ((1 - (facingFlip >> 1)) * renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][3]) + ((1 - (facingFlip >> 1)) * -16), enemies[i][2] + frames[enemies[i][6]][z][2] - 48 + renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][4], frames[enemies[i][6]][z][0] + 210, 2, facingFlip);
										}
									}

								} break;
								case 2: {
									if (playerCell == enemyCell) {
										if (hasLineOfSight(enemies[i][1], enemies[i][2], playerX, playerY) && enemies[i][3] != 4 && enemies[i][3] != 5 && enemies[i][3] != 10) {
											enemies[i][8] = 3;
											enemies[i][5] = 0;
											enemies[i][3] = 7;
										} else if (!hasLineOfSight(enemies[i][1], enemies[i][2], playerX, playerY) && (enemies[i][3] == 4 || enemies[i][3] == 5)) {
											enemies[i][8] = 3;
											enemies[i][5] = 0;
											enemies[i][3] = 7;
										}
									} else if (playerCell != enemyCell) {
										if (hasLineOfSight(enemies[i][1], enemies[i][2], playerX, playerY) && enemies[i][3] != 4 && enemies[i][3] != 5 && enemies[i][3] != 10) {
											enemies[i][8] = 3;
											enemies[i][5] = 0;
											enemies[i][3] = 7;
										} else if (!hasLineOfSight(enemies[i][1], enemies[i][2], playerX, playerY) && (enemies[i][3] == 4 || enemies[i][3] == 5)) {
											enemies[i][8] = 3;
											enemies[i][5] = 0;
											enemies[i][3] = 7;
										}
									}

									switch (enemies[i][3]) {
										case 0: {
											// Wait before turning around
											if (enemies[i][9] > 0) {
												enemies[i][9]--;
												break;
											}

											// Turn to the opposite direction
											if (enemies[i][8] == 0) {
												enemies[i][8] = 4;
											} else if (enemies[i][8] == 4) {
												enemies[i][8] = 0;
											} else if (enemies[i][8] == 2) {
												enemies[i][8] = 6;
											} else if (enemies[i][8] == 6) {
												enemies[i][8] = 2;
											}

											enemies[i][3] = 1;
										} break;
										case 1: {
											updatePatrol(i);
										} break;
										case 4: {
											updateAttack(i);
										} break;
										case 5: {
											enemies[i][8] = directionOf(playerX - enemies[i][1], playerY - enemies[i][2]);

											if (enemies[i][9] > 0) {
												enemies[i][9]--;
											} else {
												enemies[i][5] = 0;
												enemies[i][3] = 4;
											}
										} break;
										default:
											break;
									}

									// Determine facingFlip direction...
									if (enemies[i][8] < 5) {
										facingFlip = 0;
									} else {
										facingFlip = 4;
									}

									// Choose animation for current enemy
									switch (enemies[i][3]) {
										case 0:
										case 5: {
											enemies[i][6] = (short) (45 + ((435743158539388416l >> (enemies[i][8] << 3)) & 255));
										} break;
										case 1: {
											enemies[i][6] = (short) (45 + (walkFrame % 6) + ((435743158539388416l >> (enemies[i][8] << 3)) & 255));
										} break;
										case 4: {
											// Change animation according to direction
											if (!animating) {
												if (enemies[i][8] == 0) {
													enemies[i][6] = 49 + 26;
												} else if (enemies[i][8] == 1 || enemies[i][8] == 7) {
													enemies[i][6] = 49 + 27;
												} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
													enemies[i][6] = 49 + 28;
												} else if (enemies[i][8] == 3 || enemies[i][8] == 5) {
													enemies[i][6] = 49 + 29;
												} else if (enemies[i][8] == 4) {
													enemies[i][6] = 49 + 30;
												}
												playerHealth -= 2;
												lastAction = 0;
											}
										} break;
										case 7: {
											// Wait between shots
											if (enemies[i][9] > 0) {
												enemies[i][6] = (short) (45 + ((435743158539388416l >> (enemies[i][8] << 3)) & 255));
												enemies[i][9]--;
												break;
											}
											enemies[i][9] = (short) (random.nextInt() & 11);
											if (ammo >= 0) {
												if (enemies[i][8] == 0) {
													enemies[i][6] = 49 + 26;
												} else if (enemies[i][8] == 1 || enemies[i][8] == 7) {
													enemies[i][6] = 49 + 27;
												} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
													enemies[i][6] = 49 + 28;
												} else if (enemies[i][8] == 3 || enemies[i][8] == 5) {
													enemies[i][6] = 49 + 29;
												} else if (enemies[i][8] == 4) {
													enemies[i][6] = 49 + 30;
												}
											}
											ammo--;
											int blockIndex = (random.nextInt() & 3) + 7;
											if (ammo > 0) {
												elements[blockIndex][3] = -1;
											}
										} break;
										case 10: {
											// 'Jiggle' when damaged
											enemies[i][5]++;
											if (enemies[i][5] % 3 == 0) {
												for (int z = 0; z < frames[enemies[i][6]].length; z++) {
													addSpriteRecord(enemies[i][2] + z, (1 - (facingFlip >> 1)) * -20 + enemies[i][1] + ((1 - (facingFlip >> 1)) * frames[enemies[i][6]][z][1]) + ((1 - (facingFlip >> 1)) * renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][3]) + ((1 - (facingFlip >> 1)) * -16), enemies[i][2] + frames[enemies[i][6]][z][2] - 48 + renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][4], frames[enemies[i][6]][z][0] + 210, 2, facingFlip);
												}
											}
											if (enemies[i][5] > 5) {
												enemies[i][5] = 0;
												enemies[i][9] = 0;
												enemies[i][3] = 4;
											}
										} break;
										default:
											break;
									}

									// Draw animation
									for (int z = 0; z < frames[enemies[i][6]].length; z++) {
										addSpriteRecord(enemies[i][2] + z, (1 - (facingFlip >> 1)) * -20 + enemies[i][1] + ((1 - (facingFlip >> 1)) * frames[enemies[i][6]][z][1]) + ((1 - (facingFlip >> 1)) * renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][3]) + ((1 - (facingFlip >> 1)) * -16), enemies[i][2] + frames[enemies[i][6]][z][2] - 48 + renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][4], frames[enemies[i][6]][z][0] + 210, 2, facingFlip);
									}
								} break;
								case 5: {
									byte inAttackRange = collides(enemies[i][1], enemies[i][2], enemies[i][6], enemies[i][8], 100, 90, 21, 47);

									// Attack sequence...
									if (enemies[i][11] > 18 && !animating) {
										// If in attack range of player...
										if (inAttackRange > 0 && enemies[i][3] < 10 && enemies[i][3] != 4) {
											enemies[i][9] = 0;
											enemies[i][5] = 0;
											enemies[i][3] = 4;
											enemies[i][14] = 4;
										} else if (inAttackRange == 0 && enemies[i][3] != 15) {
											attackTimer = 0;
											enemies[i][3] = 15;
										}

									// Regain distance sequence...
									} else if (enemies[i][11] <= 18 && enemies[i][11] > 6 && !animating) {
										if (enemies[i][14] != 16 && enemies[i][3] != 4 && enemies[i][3] != 5) {
											enemies[i][4] = 0;
											enemies[i][5] = 0;
											enemies[i][14] = 16;
											enemies[i][3] = 16;
										}

									// Low health sequence...
									} else if (!animating) {
										// If in attack range of player...
										if (inAttackRange > 0 && enemies[i][3] != 4 && enemies[i][3] < 10) {
											enemies[i][9] = 0;
											enemies[i][5] = 0;
											enemies[i][3] = 4;
											enemies[i][14] = 4;
										} else if (inAttackRange == 0 && enemies[i][3] != 15 && enemies[i][3] < 10) {
											attackTimer = 0;
											enemies[i][3] = 15;
										}
									}

									// Movement state machine
									switch (enemies[i][3]) {
										case 0: {
											if (enemies[i][9] > 0) {
												enemies[i][9]--;
												break;
											}

											if (inAttackRange > 0 && enemies[i][3] < 10 && enemies[i][14] == 4) {
												enemies[i][5] = 0;
												enemies[i][3] = 4;
												enemies[i][14] = 4;
												break;
											}

											if (!animating) {
												enemies[i][4] = 0;
												enemies[i][5] = 0;
												enemies[i][14] = 16;
												enemies[i][3] = 16;
											}
										} break;
										case 4: {
											if (!animating) {
												if (inAttackRange == 0 && enemies[i][3] != 15) {
													attackTimer = 0;
													enemies[i][3] = 15;
													break;
												}

												enemies[i][8] = directionOf(playerX - enemies[i][1], playerY - enemies[i][2]);

												updateAttack(i);
											}
										} break;
										case 5: {
											enemies[i][8] = directionOf(playerX - enemies[i][1], playerY - enemies[i][2]);

											if (enemies[i][9] > 0) {
												enemies[i][9]--;
												break;
											}

											enemies[i][5] = 0;
											enemies[i][3] = 4;
										} break;
										case 17: {
											if (enemies[i][9] > 0) {
												enemies[i][9]--;
												break;
											}

											enemies[i][8] = directionOf(playerX - enemies[i][1], playerY - enemies[i][2]);
											enemies[i][5] = 0;
											enemies[i][3] = 14;
										} break;
										case 18: {
											// Count dead enemies in slots 1 to 3
											int deadCount = 0;
											for (int n = 1; n < 4; n++) {
												if (enemies[n][0] == 4) {
													deadCount++;
												}
											}
											if (deadCount >= 3) {
												enemies[i][14] = 16;
												enemies[i][5] = 0;
												enemies[i][3] = 4;
											}
										} break;
										default:
											break;
									}

									// Determine facingFlip direction...
									if (enemies[i][8] < 5) {
										facingFlip = 0;
									} else {
										facingFlip = 4;
									}

									// Choose animation for current enemy
									switch (enemies[i][3]) {
										case 0:
										case 5: {
											if (enemies[i][8] == 0) {
												enemies[i][6] = 92;
											} else if (enemies[i][8] == 1 || enemies[i][8] == 7) {
												enemies[i][6] = 93;
											} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
												enemies[i][6] = 94;
											} else if (enemies[i][8] == 3 || enemies[i][8] == 5) {
												enemies[i][6] = 95;
											} else if (enemies[i][8] == 4) {
												enemies[i][6] = 96;
											}
										} break;
										case 4: {
											enemies[i][5]++;

											if (enemies[i][5] <= 3) {
												if (enemies[i][8] == 0) {
													enemies[i][6] = 97;
												} else if (enemies[i][8] == 1 || enemies[i][8] == 7) {
													enemies[i][6] = 104;
												} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
													enemies[i][6] = 111;
												} else if (enemies[i][8] == 3 || enemies[i][8] == 5) {
													enemies[i][6] = 118;
												} else if (enemies[i][8] == 4) {
													enemies[i][6] = 125;
												}
											} else if (enemies[i][5] <= 6) {
												if (enemies[i][8] == 0) {
													enemies[i][6] = 98;
												} else if (enemies[i][8] == 1 || enemies[i][8] == 7) {
													enemies[i][6] = 105;
												} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
													enemies[i][6] = 112;
												} else if (enemies[i][8] == 3 || enemies[i][8] == 5) {
													enemies[i][6] = 119;
												} else if (enemies[i][8] == 4) {
													enemies[i][6] = 126;
												}
											} else if (enemies[i][5] <= 11) {
												if (enemies[i][8] == 0) {
													enemies[i][6] = 99;
												} else if (enemies[i][8] == 1 || enemies[i][8] == 7) {
													enemies[i][6] = 106;
												} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
													enemies[i][6] = 113;
												} else if (enemies[i][8] == 3 || enemies[i][8] == 5) {
													enemies[i][6] = 120;
												} else if (enemies[i][8] == 4) {
													enemies[i][6] = 127;
												}
											} else if (enemies[i][5] <= 14) {
												if (enemies[i][8] == 0) {
													enemies[i][6] = 100;
												} else if (enemies[i][8] == 1 || enemies[i][8] == 7) {
													enemies[i][6] = 107;
												} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
													enemies[i][6] = 114;
												} else if (enemies[i][8] == 3 || enemies[i][8] == 5) {
													enemies[i][6] = 121;
												} else if (enemies[i][8] == 4) {
													enemies[i][6] = 128;
												}
											} else if (enemies[i][5] <= 21) {
												if (enemies[i][8] == 0) {
													enemies[i][6] = 101;
												} else if (enemies[i][8] == 1 || enemies[i][8] == 7) {
													enemies[i][6] = 108;
												} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
													enemies[i][6] = 115;
												} else if (enemies[i][8] == 3 || enemies[i][8] == 5) {
													enemies[i][6] = 122;
												} else if (enemies[i][8] == 4) {
													enemies[i][6] = 129;
												}
											} else if (enemies[i][5] <= 30) {
												if (enemies[i][8] == 0) {
													enemies[i][6] = 102;
												} else if (enemies[i][8] == 1 || enemies[i][8] == 7) {
													enemies[i][6] = 109;
												} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
													enemies[i][6] = 116;
												} else if (enemies[i][8] == 3 || enemies[i][8] == 5) {
													enemies[i][6] = 123;
												} else if (enemies[i][8] == 4) {
													enemies[i][6] = 130;
												}
											} else if (enemies[i][5] <= 35) {
												if (enemies[i][8] == 0) {
													enemies[i][6] = 103;
												} else if (enemies[i][8] == 1 || enemies[i][8] == 7) {
													enemies[i][6] = 110;
												} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
													enemies[i][6] = 117;
												} else if (enemies[i][8] == 3 || enemies[i][8] == 5) {
													enemies[i][6] = 124;
												} else if (enemies[i][8] == 4) {
													enemies[i][6] = 131;
												}
											}
										} break;
										case 10: {
											enemies[i][12]++;
											if (enemies[i][12] % 3 == 0) {
												for (int z = 0; z < frames[enemies[i][6]].length; z++) {
													addSpriteRecord(enemies[i][2] + z, (1 - (facingFlip >> 1)) * -26 + enemies[i][1] + ((1 - (facingFlip >> 1)) * frames[enemies[i][6]][z][1]) + ((1 - (facingFlip >> 1)) * renderer.tileInfo[frames[enemies[i][6]][z][0] + 364][3]) + ((1 - (facingFlip >> 1)) * -19), enemies[i][2] + frames[enemies[i][6]][z][2] - 60 + renderer.tileInfo[frames[enemies[i][6]][z][0] + 364][4], frames[enemies[i][6]][z][0] + 364, 6, facingFlip);
												}
											}
											if (enemies[i][12] > 6) {
												if (enemies[i][13] % 4 == 0 && enemies[i][13] > 0 && enemies[i][3] != 15) {
													attackTimer = 0;
													enemies[i][3] = 15;
													break;
												}

												enemies[i][5] = 0;
												enemies[i][3] = 4;
											}
										} break;
										case 14: {
											enemies[i][5]++;
											if (enemies[i][5] <= 5) {
												enemies[i][6] = 141;
											} else if (enemies[i][5] <= 10) {
												enemies[i][6] = 140;
											} else if (enemies[i][5] <= 13) {
												enemies[i][6] = 139;
											} else if (enemies[i][5] <= 16) {
												enemies[i][6] = 138;
											} else if (enemies[i][5] <= 19) {
												if (enemies[i][8] == 0 || enemies[i][8] == 1 || enemies[i][8] == 7) {
													enemies[i][6] = 133;
												} else if (enemies[i][8] >= 3 && enemies[i][8] <= 5) {
													enemies[i][6] = 137;
												} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
													enemies[i][6] = 135;
												}
											} else if (enemies[i][5] <= 23) {
												if (enemies[i][8] == 0 || enemies[i][8] == 1 || enemies[i][8] == 7) {
													enemies[i][6] = 132;
												} else if (enemies[i][8] >= 3 && enemies[i][8] <= 5) {
													enemies[i][6] = 136;
												} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
													enemies[i][6] = 134;
												}
											}
											if (enemies[i][5] == 23) {
												enemies[i][9] = (short) (random.nextInt() & 12);
												enemies[i][3] = 0;
											}
										} break;
										case 15: {
											// Play animation, then attack
											attackTimer++;

											if (attackTimer <= 3) {
												if (enemies[i][8] == 0 || enemies[i][8] == 1 || enemies[i][8] == 7) {
													enemies[i][6] = 132;
												} else if (enemies[i][8] >= 3 && enemies[i][8] <= 5) {
													enemies[i][6] = 136;
												} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
													enemies[i][6] = 134;
												}
											} else if (attackTimer <= 6) {
												if (enemies[i][8] == 0 || enemies[i][8] == 1 || enemies[i][8] == 7) {
													enemies[i][6] = 133;
												} else if (enemies[i][8] >= 3 && enemies[i][8] <= 5) {
													enemies[i][6] = 137;
												} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
													enemies[i][6] = 135;
												}
											} else if (attackTimer <= 10) {
												enemies[i][6] = 138;
											} else if (attackTimer <= 14) {
												enemies[i][6] = 139;
											} else if (attackTimer <= 18) {
												enemies[i][6] = 140;
											} else if (attackTimer <= 24) {
												enemies[i][6] = 141;
											}

											// Fire attack patterns at this point
											if (attackTimer == 25) {
												placeEnemy(i);
											}

											// Render the animation
											for (int z = 0; z < frames[enemies[i][6]].length; z++) {
												addSpriteRecord(enemies[i][2] + z, (1 - (facingFlip >> 1)) * -26 + enemies[i][1] + ((1 - (facingFlip >> 1)) * frames[enemies[i][6]][z][1]) + ((1 - (facingFlip >> 1)) * renderer.tileInfo[frames[enemies[i][6]][z][0] + 364][3]) + ((1 - (facingFlip >> 1)) * -19), enemies[i][2] + frames[enemies[i][6]][z][2] - 60 + renderer.tileInfo[frames[enemies[i][6]][z][0] + 364][4], frames[enemies[i][6]][z][0] + 364, 6, facingFlip);
											}
										} break;
										case 16: {
											// Turn towards player
											enemies[i][8] = directionOf(playerX - enemies[i][1], playerY - enemies[i][2]);
											enemies[i][6] = (short) (92 + ((5717710523392937798l >> (enemies[i][8] << 3)) & 255) + (enemies[i][4] % 11));

											enemies[i][5]++;
											if (enemies[i][5] % 3 == 0 && enemies[i][5] > 0) {
												enemies[i][4]++;
											}

											if (enemies[i][5] > 28) {
												enemies[i][5] = 0;
												enemies[i][4] = 0;
												spreadEnemies(i, (byte) enemies[i][8]);
												enemies[i][3] = 18;
											}
										} break;
										case 18: {
											enemies[i][6] = (short) (92 + ((5934731041907167817l >> (enemies[i][8] << 3)) & 255) + (enemies[i][4] % 2));
											enemies[i][5]++;
											if ((enemies[i][5] & 5) == 0 && enemies[i][5] > 0) {
												enemies[i][4]++;
											}
										} break;
										case 19: {
											enemies[i][5]++;
											if (enemies[i][5] <= 11) {
												if (enemies[i][8] == 0) {
													enemies[i][6] = 92;
												} else if (enemies[i][8] == 1 || enemies[i][8] == 7) {
													enemies[i][6] = 93;
												} else if (enemies[i][8] == 2 || enemies[i][8] == 6) {
													enemies[i][6] = 94;
												} else if (enemies[i][8] == 3 || enemies[i][8] == 5) {
													enemies[i][6] = 95;
												} else if (enemies[i][8] == 4) {
													enemies[i][6] = 96;
												}
											}
											if (enemies[i][5] >= 12) {
												events[1][2] = -1;
											}
										} break;
										default:
											break;
									}

									// Draw animation as needed
									if (enemies[i][3] != 17 && enemies[i][3] != 10 && !animating) {
										for (int z = 0; z < frames[enemies[i][6]].length; z++) {
											addSpriteRecord(enemies[i][2] + z, (1 - (facingFlip >> 1)) * -26 + enemies[i][1] + ((1 - (facingFlip >> 1)) * frames[enemies[i][6]][z][1]) + ((1 - (facingFlip >> 1)) * renderer.tileInfo[frames[enemies[i][6]][z][0] + 364][3]) + ((1 - (facingFlip >> 1)) * -19), enemies[i][2] + frames[enemies[i][6]][z][2] - 60 + renderer.tileInfo[frames[enemies[i][6]][z][0] + 364][4], frames[enemies[i][6]][z][0] + 364, 6, facingFlip);
										}
									}
								} break;
								default:
									break;
							}

							// Advance the shared walk frame counter
							if (enemies[i][7] % 6 == 0) {
								walkFrame++;
							}

							// Increment timer
							if (enemies[i][7] < 9999) {
								enemies[i][7]++;
							} else {
								enemies[i][7] = 1;
							}

							if (enemies[i][3] < 10) {
								// Determine if player can hit enemy...
								canHit = hasLineOfSight(playerX, playerY, enemies[i][1], enemies[i][2]);

								// Check whether the touch point lies on the enemy
								int bodyWidth, bodyHeight, headWidth, headHeight, headInset, raise;
								if (regions[findRegion(enemies[i][1], enemies[i][2])][13] != -1) {
									if (enemies[i][0] == 5) {
										bodyWidth = 12;
										bodyHeight = 36;
										headWidth = 10;
										headHeight = 10;
										headInset = 0;
										if (enemies[i][3] == 16) {
											raise = 10;
										} else {
											raise = 0;
										}
									} else {
										bodyWidth = 20;
										bodyHeight = 38;
										headWidth = 8;
										headHeight = 12;
										headInset = 4;
										raise = 0;
									}
									if (cursorX - enemies[i][1] <= headWidth / 2 && cursorX - enemies[i][1] >= -headWidth / 2 && cursorY - (enemies[i][2] - raise - headHeight - (bodyHeight - headInset)) >= 0 && cursorY - (enemies[i][2] - raise - (bodyHeight - headInset)) <= 0) {
										if (canHit) {
											cursorAction = 3;
											cursorEnemy = (byte) i;
										} else {
											cursorAction = 4;
										}
									} else if (cursorX - enemies[i][1] <= bodyWidth / 2 && cursorX - enemies[i][1] >= -bodyWidth / 2 && cursorY - (enemies[i][2] - raise - bodyHeight) >= 0 && cursorY - (enemies[i][2] - raise) <= 0) {
										if (canHit) {
											cursorAction = 2;
											cursorEnemy = (byte) i;
										} else {
											cursorAction = 4;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {}

		// Finish updating projectiles
		if (activeCount > 0) {
			updateBullets();
		}

		// Game mode 1 countdown
		if (gameMode == 1 && enemies[12][3] != 12) {
			alarmTicks++;
			if (alarmMeter < 82) {
				if (alarmTicks % 6 == 0 && alertedGuards > 0) {
					alarmMeter++;
				}
			} else {
				animating = true;
				if (aimMode == AIM_SCOPE) {
					aimMode = 2;
				}
				regions[12][13] = 1;
				regions[13][13] = 1;
				regions[14][13] = 1;
				regions[15][13] = 1;
				regions[16][13] = 1;
				updateBossMove(2, (short) 776, (short) 288);
			}
		}
	}

    private void updateBullets() {
        for (int i = 0; i < this.bullets.length; ++i) {
            this.facingFlip = 0;
            if (this.activeCount <= 0 || this.bullets[i][0] == 0) continue;
            switch (this.bullets[i][1]) {
                case 1: 
                case 2: {
                    this.facingFlip = 0;
                    break;
                }
                case 3: 
                case 4: {
                    this.facingFlip = 1;
                    break;
                }
                case 5: 
                case 6: {
                    this.facingFlip = 2;
                    break;
                }
                case 0: 
                case 7: {
                    this.facingFlip = 3;
                }
            }
            int bulletX = this.bullets[i][2];
            int bulletY = this.bullets[i][3];
            boolean outOfBounds = false;
            if (!(bulletX >> 8 > 0 && bulletX >> 8 <= this.mapWidth << 3 && bulletY >> 8 > 0 && bulletY >> 8 <= this.mapHeight << 3)) {
                outOfBounds = true;
            }
            boolean hitWall = false;
            this.activeTile = this.getTileAt(this.probeDx = (byte)(this.bullets[i][1] >= 1 && this.bullets[i][1] <= 3 ? -8 : (this.bullets[i][1] >= 5 && this.bullets[i][1] <= 7 ? 8 : 0)), this.probeDy = 25, bulletX >> 8, bulletY >> 8);
            if (this.activeTile >= 65) {
                hitWall = true;
            }
            boolean hitPlayer = false;
            if (this.nearPlayer(bulletX >> 8, bulletY >> 8) > 0) {
                hitPlayer = true;
            }
            if (outOfBounds && this.bullets[i][6] == 1 || hitPlayer || hitWall) {
                if (hitPlayer && this.bullets[i][0] == 1) {
                    this.playerHealth -= 3;
                    this.lastAction = 0;
                }
                this.bullets[i][0] = 0;
                // hand the bullet slot back to the free-index ring
                this.freeSlots[this.slotsReturned++ & 0xF] = (byte)i;
                --this.activeCount;
                continue;
            }
            if (!outOfBounds) {
                this.bullets[i][6] = 1;
            }
            this.bullets[i][2] = this.bullets[i][2] + this.bullets[i][4];
            this.bullets[i][3] = this.bullets[i][3] + this.bullets[i][5];
            int drawX = this.bullets[i][2] >> 8;
            int drawY = this.bullets[i][3] >> 8;
            if (this.bullets[i][0] != 1) continue;
            this.addSpriteRecord(drawY + 25, drawX, drawY, (this.bullets[i][1] % 2 == 0 ? 352 : 354) + this.bullets[i][7], 4, this.facingFlip);
        }
    }

    private byte collides(int x, int y, int frame, int dir, int reachX, int reachY, int width, int height) {
        this.hitBoxX = this.playerX;
        this.hitBoxY = this.playerY;
        this.hitBoxX -= width / 2;
        this.hitBoxY -= height;
        int boxX = x - (dir < 4 ? width : 0);
        int boxY = y - height;
        if (this.hitBoxX + width > boxX - reachX && boxX + width + reachX > this.hitBoxX && this.hitBoxY + height > boxY - reachY && boxY + height + reachY > this.hitBoxY) {
            return 1;
        }
        return 0;
    }

    private int nearPlayer(int locationx, int locationy) {
        if (Math.abs(locationx - this.playerX) < 16 && Math.abs(locationy - (this.playerY - 20)) < 20) {
            return 1;
        }
        return 0;
    }

    private int isCrowded(int i) {
        try {
            for (int j = 0; j < this.enemies.length; ++j) {
                if (j == i || this.enemies[j][3] == 6 || this.enemies[j][3] != 4 && this.enemies[j][3] != 5 && this.enemies[j][3] != 10 || Math.abs(this.enemies[i][1] - this.enemies[j][1]) >= 25 || Math.abs(this.enemies[i][2] - this.enemies[j][2]) >= 24) continue;
                return 1;
            }
            return 0;
        }
        catch (Exception ok) {
            return 0;
        }
    }

    private void updatePatrol(int i) {
        if (this.enemies[i][0] != 0 && this.enemies[i][0] != 2) {
            return;
        }
        if (this.enemies[i][10] >= this.enemies[i][4] && (this.enemies[i][8] == 6 || this.enemies[i][8] == 0) || this.enemies[i][10] <= 0 && (this.enemies[i][8] == 2 || this.enemies[i][8] == 4)) {
            this.enemies[i][3] = 0;
            this.enemies[i][9] = (short)((10 + (this.random.nextInt() & 0xC)));
            if (this.enemies[i][10] >= this.enemies[i][4]) {
                this.enemies[i][10] = (short)(this.enemies[i][4] - 1);
            } else if (this.enemies[i][10] <= 0) {
                this.enemies[i][10] = 1;
            }
        } else if (this.enemies[i][8] == 0) {
            this.enemies[i][10] = (short)(this.enemies[i][10] + 2);
            this.enemies[i][2] += 2;
        } else if (this.enemies[i][8] == 4) {
            this.enemies[i][10] = (short)(this.enemies[i][10] - 2);
            this.enemies[i][2] -= 2;
        } else if (this.enemies[i][8] == 2) {
            this.enemies[i][10] = (short)(this.enemies[i][10] - 2);
            this.enemies[i][1] -= 2;
        } else if (this.enemies[i][8] == 6) {
            this.enemies[i][10] = (short)(this.enemies[i][10] + 2);
            this.enemies[i][1] += 2;
        }
    }

    private void updateAttack(int i) {
        switch (this.enemies[i][0]) {
            case 5: {
                int origX = 0;
                int origY = 0;
                int forwardX = this.dirDx[this.enemies[i][8]] << 16;
                int forwardY = this.dirDy[this.enemies[i][8]] << 16;
                switch (this.enemies[i][8]) {
                    case 0: {
                        origX = -4;
                        origY = -10;
                        break;
                    }
                    case 1: {
                        origX = -3;
                        origY = -18;
                        break;
                    }
                    case 2: {
                        origX = -12;
                        origY = -24;
                        break;
                    }
                    case 3: {
                        origX = 0;
                        origY = -14;
                        break;
                    }
                    case 4: {
                        origX = 2;
                        origY = -20;
                        break;
                    }
                    case 5: {
                        origX = 0;
                        origY = -18;
                        break;
                    }
                    case 6: {
                        origX = 5;
                        origY = -18;
                        break;
                    }
                    case 7: {
                        origX = 3;
                        origY = -24;
                    }
                }
                int rawX = this.enemies[i][1] + origX << 8;
                int rawY = this.enemies[i][2] + origY << 8;
                if (this.enemies[i][5] == 21) {
                    ++this.enemies[i][5];
                    // three shots: left, centre and right of the facing direction
                    for (int spread = -220; spread <= 220; spread += 220) {
                        int side = spread == -220 ? -1 : (spread == 220 ? 1 : 0);
                        this.spawnBullet(1, this.enemies[i][8], rawX, rawY, (forwardX * 225 >> 14) + this.dirDy[this.enemies[i][8]] * spread + (this.random.nextInt() & 0x7F) - 64, (forwardY * 225 >> 14) - this.dirDx[this.enemies[i][8]] * spread + (this.random.nextInt() & 0x7F) - 64, 0, side);
                    }
                }
                if (this.enemies[i][5] > 35) {
                    this.enemies[i][9] = (short)((this.random.nextInt() & 0xC) + 12);
                    this.enemies[i][3] = 5;
                }
                return;
            }
            case 3: 
            case 0: 
            case 2: {
                this.enemies[i][8] = this.directionOf(this.playerX - this.enemies[i][1], this.playerY - this.enemies[i][2]);
                if (this.enemies[i][9] != 0) return;
                this.enemies[i][9] = (short)(this.enemies[i][0] == 2 ? this.random.nextInt() & 8 : this.random.nextInt() & 0xC);
                this.enemies[i][3] = 5;
                return;
            }
        }
    }

    private void steerTowardPlayer(int i) {
        int lookahead_x = -1;
        int lookahead_y = -1;
        if (this.enemies[i][0] != 0 && this.enemies[i][0] != 3) {
            return;
        }
        this.enemies[i][8] = this.directionFromDelta(this.playerX - this.enemies[i][1], this.playerY - this.enemies[i][2]);
        if (this.enemies[i][8] % 2 == 0) {
            lookahead_x = this.enemies[i][1] + this.dirDx[this.enemies[i][8]] * 4;
            lookahead_y = this.enemies[i][2] + this.dirDy[this.enemies[i][8]] * 4;
        } else {
            lookahead_x = this.enemies[i][1] + this.dirDx[this.enemies[i][8]] * 2;
            lookahead_y = this.enemies[i][2] + this.dirDy[this.enemies[i][8]] * 2;
        }
        this.aheadMapZone = this.findZone(lookahead_x, lookahead_y, 0);
        this.aheadRegion = this.findRegion(lookahead_x, lookahead_y);
        this.aheadZone = this.findZone(lookahead_x, lookahead_y, this.aheadRegion);
        if (this.aheadMapZone != -1) {
            this.enemies[i][8] = this.detourToWaypoint(0, this.aheadMapZone, lookahead_x, lookahead_y);
        }
        if (this.aheadZone != -1) {
            this.enemies[i][8] = this.detourToWaypoint(this.aheadRegion, this.aheadZone, lookahead_x, lookahead_y);
        }
        if (this.isCrowded(i) > 0 && this.enemies[i][3] != 6) {
            this.chooseDirection(i);
        } else {
            this.enemies[i][1] += this.dirDx[this.enemies[i][8]] * this.enemies[i][12];
            this.enemies[i][2] += this.dirDy[this.enemies[i][8]] * this.enemies[i][12];
        }
    }

    private void pathfindToPlayer(int i) {
        int lookahead_x = -1;
        int lookahead_y = -1;
        byte[] playerNeighbours = new byte[]{-1, -1, -1, -1};
        byte[] enemyNeighbours = new byte[]{-1, -1, -1, -1};
        if (this.enemies[i][0] != 0 && this.enemies[i][0] != 3) {
            return;
        }
        try {
            this.playerRegion = this.findRegion(this.playerX, this.playerY);
            this.enemyRegion = this.findRegion(this.enemies[i][1], this.enemies[i][2]);
            if (this.playerRegion == this.enemyRegion || this.playerRegion == -1 || this.enemyRegion == -1) {
                return;
            }
            int doorX = this.findRouteX(this.playerRegion, this.enemyRegion);
            int doorY = this.findRouteY(this.playerRegion, this.enemyRegion);
            if (doorX == -1 && doorY == -1) {
                // no direct exit: look for a region that both regions connect to
                for (int j = 0; j < 4; ++j) {
                    if (this.regions[this.enemyRegion][4] != -1 || this.regions[this.playerRegion][4] != -1) {
                        lookahead_x = this.regions[this.enemyRegion][4] - 8;
                        lookahead_y = this.regions[this.enemyRegion][5];
                        playerNeighbours[0] = this.findRegion(this.regions[this.playerRegion][4] - 8, this.regions[this.playerRegion][5]);
                        enemyNeighbours[0] = this.findRegion(lookahead_x, lookahead_y);
                    }
                    if (this.regions[this.enemyRegion][6] != -1 || this.regions[this.playerRegion][6] != -1) {
                        lookahead_x = this.regions[this.enemyRegion][6];
                        lookahead_y = this.regions[this.enemyRegion][7] - 8;
                        playerNeighbours[1] = this.findRegion(this.regions[this.playerRegion][6], this.regions[this.playerRegion][7] - 8);
                        enemyNeighbours[1] = this.findRegion(lookahead_x, lookahead_y);
                    }
                    if (this.regions[this.enemyRegion][8] != -1 || this.regions[this.playerRegion][8] != -1) {
                        lookahead_x = this.regions[this.enemyRegion][8] + 8;
                        lookahead_y = this.regions[this.enemyRegion][9];
                        playerNeighbours[2] = this.findRegion(this.regions[this.playerRegion][8] + 8, this.regions[this.playerRegion][9]);
                        enemyNeighbours[2] = this.findRegion(lookahead_x, lookahead_y);
                    }
                    if (this.regions[this.enemyRegion][10] == -1 && this.regions[this.playerRegion][10] == -1) continue;
                    lookahead_x = this.regions[this.enemyRegion][10];
                    lookahead_y = this.regions[this.enemyRegion][11] + 8;
                    playerNeighbours[3] = this.findRegion(this.regions[this.playerRegion][10], this.regions[this.playerRegion][11] + 8);
                    enemyNeighbours[3] = this.findRegion(lookahead_x, lookahead_y);
                }
                for (int q = 0; q < 4; ++q) {
                    for (int p = 0; p < 4; ++p) {
                        if (playerNeighbours[q] == -1 && enemyNeighbours[p] == -1 || playerNeighbours[q] != enemyNeighbours[p]) continue;
                        this.viaRegion = enemyNeighbours[p];
                        break;
                    }
                }
                if (this.viaRegion == -1) {
                    this.enemies[i][9] = (short)((this.random.nextInt() & 0xC) + 30);
                    this.enemies[i][3] = 8;
                    return;
                }
                doorX = this.findRouteX(this.playerRegion, this.viaRegion);
                doorY = this.findRouteY(this.playerRegion, this.viaRegion);
            }
            this.enemies[i][8] = this.directionFromDelta(doorX - this.enemies[i][1], doorY - this.enemies[i][2]);
            if (this.enemies[i][8] % 2 == 0) {
                lookahead_x = this.enemies[i][1] + this.dirDx[this.enemies[i][8]] * 4;
                lookahead_y = this.enemies[i][2] + this.dirDy[this.enemies[i][8]] * 4;
            } else if (this.enemies[i][8] % 2 == 1) {
                lookahead_x = this.enemies[i][1] + this.dirDx[this.enemies[i][8]] * 2;
                lookahead_y = this.enemies[i][2] + this.dirDy[this.enemies[i][8]] * 2;
            }
            this.aheadMapZone = this.findZone(lookahead_x, lookahead_y, 0);
            this.aheadRegion = this.findRegion(lookahead_x, lookahead_y);
            this.aheadZone = this.findZone(lookahead_x, lookahead_y, this.aheadRegion);
            if (this.aheadMapZone != -1) {
                this.enemies[i][8] = this.detourDirection(0, this.aheadMapZone, lookahead_x, lookahead_y, doorX, doorY);
            }
            if (this.aheadZone != -1) {
                this.enemies[i][8] = this.detourDirection(this.aheadRegion, this.aheadZone, lookahead_x, lookahead_y, doorX, doorY);
            }
            if (this.isCrowded(i) > 0 && this.enemies[i][3] != 6) {
                this.chooseDirection(i);
            } else {
                this.enemies[i][1] += this.dirDx[this.enemies[i][8]] * this.enemies[i][12];
                this.enemies[i][2] += this.dirDy[this.enemies[i][8]] * this.enemies[i][12];
            }
        }
        catch (Exception ok) {
            return;
        }
    }

    private void drawEnemy(int i) {
        if (this.enemies[i][0] >= 0 && this.enemies[i][0] <= 3) {
            switch (this.enemies[i][8]) {
                case 1: 
                case 7: 
                case 0: {
                    if (!this.isBlockedBehind(this.enemies[i][1], this.enemies[i][2], this.enemies[i][8])) {
                        this.enemies[i][1] += this.dirDx[this.enemies[i][8]] * 2 * -1;
                        this.enemies[i][2] += this.dirDy[this.enemies[i][8]] * 2 * -1;
                    }
                    if (this.enemies[i][5] <= 3) {
                        this.enemies[i][6] = 80;
                        break;
                    }
                    if (this.enemies[i][5] <= 6) {
                        this.enemies[i][6] = 81;
                        break;
                    }
                    if (this.enemies[i][5] <= 9) {
                        this.enemies[i][6] = 82;
                        break;
                    }
                    if (this.enemies[i][5] <= 14) {
                        this.enemies[i][6] = 83;
                        break;
                    }
                    if (this.enemies[i][5] <= 20) {
                        this.enemies[i][6] = 83;
                    }
                    break;
                }
                case 3: 
                case 4: 
                case 5: {
                    if (!this.isBlockedBehind(this.enemies[i][1], this.enemies[i][2], this.enemies[i][8])) {
                        this.enemies[i][1] += this.dirDx[this.enemies[i][8]] * 2 * -1;
                        this.enemies[i][2] += this.dirDy[this.enemies[i][8]] * 2 * -1;
                    }
                    if (this.enemies[i][5] <= 3) {
                        this.enemies[i][6] = 88;
                        break;
                    }
                    if (this.enemies[i][5] <= 6) {
                        this.enemies[i][6] = 89;
                        break;
                    }
                    if (this.enemies[i][5] <= 9) {
                        this.enemies[i][6] = 90;
                        break;
                    }
                    if (this.enemies[i][5] <= 14) {
                        this.enemies[i][6] = 91;
                        break;
                    }
                    if (this.enemies[i][5] <= 20) {
                        this.enemies[i][6] = 91;
                    }
                    break;
                }
                case 2: 
                case 6: {
                    if (!this.isBlockedBehind(this.enemies[i][1], this.enemies[i][2], this.enemies[i][8])) {
                        this.enemies[i][1] += this.dirDx[this.enemies[i][8]] * 2 * -1;
                        this.enemies[i][2] += this.dirDy[this.enemies[i][8]] * 2 * -1;
                    }
                    if (this.enemies[i][5] <= 3) {
                        this.enemies[i][6] = 84;
                        break;
                    }
                    if (this.enemies[i][5] <= 6) {
                        this.enemies[i][6] = 85;
                        break;
                    }
                    if (this.enemies[i][5] <= 9) {
                        this.enemies[i][6] = 86;
                        break;
                    }
                    if (this.enemies[i][5] <= 14) {
                        this.enemies[i][6] = 87;
                        break;
                    }
                    if (this.enemies[i][5] <= 20) {
                        this.enemies[i][6] = 87;
                    }
                    break;
                }
            }
            this.facingFlip = this.enemies[i][8] < 5 ? 0 : 4;
            for (int j = 0; j < this.frames[this.enemies[i][6]].length; ++j) {
                this.addSpriteRecord(this.enemies[i][2] + j, this.enemies[i][1] + (1 - (this.facingFlip >> 1)) * -26 + (1 - (this.facingFlip >> 1)) * this.frames[this.enemies[i][6]][j][1] + (1 - (this.facingFlip >> 1)) * this.renderer.tileInfo[this.frames[this.enemies[i][6]][j][0] + 210][3] + (1 - (this.facingFlip >> 1)) * -16, this.enemies[i][2] + this.frames[this.enemies[i][6]][j][2] - 44 + this.renderer.tileInfo[this.frames[this.enemies[i][6]][j][0] + 210][4], this.frames[this.enemies[i][6]][j][0] + 210, 2, this.facingFlip);
            }
        }
        if (this.enemies[i][5] >= 20) {
            if (this.enemies[i][0] == 3 && this.gameMode == 1 || this.gameMode == 6) {
                this.enemies[i][4] = 0;
                this.enemies[i][5] = 2;
                this.enemies[i][0] = 4;
                this.enemies[i][11] = 4;
            } else {
                this.enemies[i][0] = -1;
            }
            this.enemies[i][5] = 0;
        }
        this.enemies[i][5] = (short)(this.enemies[i][5] + 1);
    }

    private boolean isBlockedBehind(int x, int y, int dir) {
        this.probeDx = (byte)(this.offsetXFor(dir) * -1);
        this.probeDy = (byte)(this.offsetYFor(dir) * -1);
        this.activeTile = this.getTileAt(this.probeDx, this.probeDy, x, y);
        if (this.activeTile >= 65) {
            return true;
        }
        return false;
    }

    private boolean isBlockedAt(int x, int y, int dir) {
        this.probeDx = this.offsetXFor(dir);
        this.probeDy = this.offsetYFor(dir);
        this.activeTile = this.getTileAt(this.probeDx, this.probeDy, x, y);
        if (this.activeTile >= 65) {
            return true;
        }
        return false;
    }

    private void chooseDirection(int i) {
        try {
            if (this.enemies[i][0] != 0 && this.enemies[i][0] != 3) {
                return;
            }
            byte leftcount = -1;
            byte rightcount = -1;
            byte leftDir = (byte)(this.enemies[i][8] - 1 < 0 ? 7 : this.enemies[i][8] - 1);
            byte rightDir = (byte)(this.enemies[i][8] + 1 > 7 ? 0 : this.enemies[i][8] + 1);
            this.probeDx = this.offsetXFor(leftDir);
            this.probeDy = this.offsetYFor(rightDir);
            // count free tiles along both neighbouring directions
            for (int j = 0; j < 48; j += 8) {
                int probeX = this.enemies[i][1] + this.dirDx[leftDir] * j;
                int probeY = this.enemies[i][2] + this.dirDy[leftDir] * j;
                this.activeTile = this.getTileAt(this.probeDx, this.probeDy, probeX, probeY);
                probeX = this.enemies[i][1] + this.dirDx[rightDir] * j;
                probeY = this.enemies[i][2] + this.dirDy[rightDir] * j;
                short rightTile = this.getTileAt(this.probeDx, this.probeDy, probeX, probeY);
                if (this.activeTile < 65) {
                    ++leftcount;
                }
                if (rightTile < 65) {
                    ++rightcount;
                }
            }
            this.maxClear = Math.max(leftcount, rightcount);
            this.enemies[i][8] = leftcount >= rightcount ? leftDir : rightDir;
            this.enemies[i][3] = 6;
            this.enemies[i][14] = (short)(this.maxClear * 3);
        }
        catch (Exception dontcare) {
            return;
        }
    }

    private void moveOrRetreat(int i) {
        if (this.enemies[i][0] != 0 && this.enemies[i][0] != 3) {
            return;
        }
        try {
            boolean blockedAhead = this.isBlockedAt(this.enemies[i][1] + this.dirDx[this.enemies[i][8]] * this.enemies[i][12], this.enemies[i][2] + this.dirDy[this.enemies[i][8]] * this.enemies[i][12], this.enemies[i][8]);
            if (this.enemies[i][14] > 0 && !blockedAhead) {
                this.enemies[i][1] += this.dirDx[this.enemies[i][8]] * this.enemies[i][12];
                this.enemies[i][2] += this.dirDy[this.enemies[i][8]] * this.enemies[i][12];
            } else if (this.collides(this.enemies[i][1], this.enemies[i][2], this.enemies[i][6], this.enemies[i][8], 70, 70, 21, 47) > 0 && this.enemies[i][3] != 5 && this.enemies[i][3] != 4) {
                this.enemies[i][9] = 0;
                this.enemies[i][3] = 4;
            } else {
                this.enemies[i][9] = (short)((this.random.nextInt() & 0xC) + 30);
                this.enemies[i][3] = 8;
            }
            this.enemies[i][14] = (short)(this.enemies[i][14] - 1);
        }
        catch (Exception dontcare) {
            return;
        }
    }

    private int findRouteX(int toRegion, int fromRegion) {
        int doorX = -1;
        if (this.regions[fromRegion][4] != -1 && this.findRegion(this.regions[fromRegion][4] - 8, this.regions[fromRegion][5]) == toRegion) {
            doorX = this.regions[fromRegion][4] - 16;
        }
        if (this.regions[fromRegion][6] != -1 && this.findRegion(this.regions[fromRegion][6], this.regions[fromRegion][7] - 8) == toRegion) {
            doorX = this.regions[fromRegion][6];
        }
        if (this.regions[fromRegion][8] != -1 && this.findRegion(this.regions[fromRegion][8] + 8, this.regions[fromRegion][9]) == toRegion) {
            doorX = this.regions[fromRegion][8] + 16;
        }
        if (this.regions[fromRegion][10] != -1 && this.findRegion(this.regions[fromRegion][10], this.regions[fromRegion][11] + 8) == toRegion) {
            doorX = this.regions[fromRegion][10];
        }
        return doorX;
    }

    private int findRouteY(int toRegion, int fromRegion) {
        int doorY = -1;
        if (this.regions[fromRegion][4] != -1 && this.findRegion(this.regions[fromRegion][4] - 8, this.regions[fromRegion][5]) == toRegion) {
            doorY = this.regions[fromRegion][5];
        }
        if (this.regions[fromRegion][6] != -1 && this.findRegion(this.regions[fromRegion][6], this.regions[fromRegion][7] - 8) == toRegion) {
            doorY = this.regions[fromRegion][7] - 16;
        }
        if (this.regions[fromRegion][8] != -1 && this.findRegion(this.regions[fromRegion][8] + 8, this.regions[fromRegion][9]) == toRegion) {
            doorY = this.regions[fromRegion][9];
        }
        if (this.regions[fromRegion][10] != -1 && this.findRegion(this.regions[fromRegion][10], this.regions[fromRegion][11] + 8) == toRegion) {
            doorY = this.regions[fromRegion][11] + 16;
        }
        return doorY;
    }

    private void updateBossMove(int scene, short panX, short panY) {
        if (scene < 2) {
            this.cameraX = panX;
            this.cameraY = panY;
        }
        switch (scene) {
            case 0: {
                ++this.animTimer;
                this.renderer.scrollCamera(this.cameraX, this.cameraY);
                if (this.animTimer <= 40) {
                    this.cameraX = (short)(this.cameraX + 6);
                    break;
                }
                if (this.animTimer <= 50) {
                    break;
                }
                if (this.animTimer <= 90) {
                    this.cameraX = (short)(this.cameraX - 6);
                    break;
                }
                this.bossActive = false;
                this.animTimer = -1;
                this.cameraX = panX;
                this.cameraY = panY;
                break;
            }
            case 1: {
                ++this.animTimer;
                this.renderer.scrollCamera(this.cameraX, this.cameraY);
                if (this.animTimer <= 30) {
                    this.cameraY = (short)(this.cameraY + 6);
                    break;
                }
                if (this.animTimer <= 45) {
                    this.cameraX = (short)(this.cameraX - 6);
                    break;
                }
                if (this.animTimer <= 70) {
                    break;
                }
                if (this.animTimer <= 100) {
                    this.cameraX = (short)(this.cameraX + 6);
                    break;
                }
                if (this.animTimer <= 125) {
                    this.cameraY = (short)(this.cameraY - 6);
                    break;
                }
                this.bossActive = false;
                this.animTimer = -1;
                this.cameraX = panX;
                this.cameraY = panY;
                break;
            }
            case 2: {
                ++this.animTimer;
                this.renderer.scrollCamera(this.cameraX, this.cameraY);
                if (this.cameraX <= panX - 8) {
                    this.cameraX = (short)(this.cameraX + 6);
                } else if (this.cameraX >= panX + 8) {
                    this.cameraX = (short)(this.cameraX - 6);
                }
                if (this.cameraY <= panY) {
                    this.cameraY = (short)(this.cameraY + 6);
                    break;
                }
                if (this.enemies[12][3] == 7) break;
                this.enemies[12][8] = 3;
                this.enemies[12][5] = 0;
                this.enemies[12][3] = 7;
                break;
            }
            case 5: {
                int frame = 0;
                ++this.animTimer;
                this.renderer.scrollCamera(this.cameraX, this.cameraY);
                if (this.animTimer <= 30) {
                    ++this.attackTimer;
                    if (this.attackTimer <= 3) {
                        frame = 136;
                    } else if (this.attackTimer <= 6) {
                        frame = 137;
                    } else if (this.attackTimer <= 10) {
                        frame = 138;
                    } else if (this.attackTimer <= 14) {
                        frame = 139;
                    } else if (this.attackTimer <= 18) {
                        frame = 140;
                    } else if (this.attackTimer <= 24) {
                        frame = 141;
                    }
                    if (this.attackTimer <= 24) {
                        for (int k = 0; k < this.frames[frame].length; ++k) {
                            this.addSpriteRecord(192 + k, 246 + 1 * this.frames[frame][k][1] + 1 * this.renderer.tileInfo[this.frames[frame][k][0] + 364][3] + -19, 192 + this.frames[frame][k][2] - 60 + this.renderer.tileInfo[this.frames[frame][k][0] + 364][4], this.frames[frame][k][0] + 364, 6, 0);
                        }
                    }
                    break;
                }
                if (this.animTimer <= 60) {
                    this.attackTimer = 0;
                    this.cameraX = (short)(this.cameraX - 4);
                    this.cursorX = (short)(this.cursorX - 2);
                    this.cursorY = (short)(this.cursorY + 1);
                    break;
                }
                if (this.animTimer <= 110) {
                    if (this.attackTimer <= 23) {
                        ++this.attackTimer;
                    }
                    if (this.attackTimer <= 5) {
                        frame = 141;
                    } else if (this.attackTimer <= 10) {
                        frame = 140;
                    } else if (this.attackTimer <= 13) {
                        frame = 139;
                    } else if (this.attackTimer <= 16) {
                        frame = 138;
                    } else if (this.attackTimer <= 19) {
                        frame = 137;
                    } else if (this.attackTimer <= 23) {
                        frame = 136;
                    }
                    if (this.attackTimer == 24) {
                        frame = 96;
                    }
                    if (this.attackTimer <= 24) {
                        for (int k = 0; k < this.frames[frame].length; ++k) {
                            this.addSpriteRecord(192 + k, 86 + 1 * this.frames[frame][k][1] + 1 * this.renderer.tileInfo[this.frames[frame][k][0] + 364][3] + -19, 192 + this.frames[frame][k][2] - 60 + this.renderer.tileInfo[this.frames[frame][k][0] + 364][4], this.frames[frame][k][0] + 364, 6, 0);
                        }
                    }
                    break;
                }
                this.enemies[0][1] = 112;
                this.enemies[0][2] = 192;
                this.bossActive = false;
                this.animTimer = -1;
                this.cameraX = panX;
                this.cameraY = panY;
                this.elements[0][3] = -1;
            }
        }
    }
}
