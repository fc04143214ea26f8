/*
 * Draws every screen of the game on a full-screen canvas and turns key events into a flag array.
 * The state field picks what paint draws: the sound prompt, the logo animation, the title, menus,
 * a score summary, ending text, loading, or the in-game view with its HUD; menu screens branch
 * further on engine.stage. Key handlers write keysDown for the engine to read, while paint and the
 * MIDlet read and change engine fields directly, so engine must be set before any screen that uses
 * it is painted. Music goes through one Player, which loadMusic replaces and playTrack starts.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameView extends Canvas implements Runnable
{
	/**
	 * Current screen, compared against the state constants below and against the unnamed values 6,
	 * 7 and 14 that paint also handles.
	 */
	int state;
	/**
	 * Highlighted row. In the sound prompt, 3 means YES and 4 means NO. In menus it is the row
	 * offset from firstItem, and -1 highlights nothing.
	 */
	int selection;
	boolean showUpArrow;
	boolean showDownArrow;
	GameLoop engine;
	PhantomMIDlet midlet;
	TileMapRenderer renderer;
	final int stateGame = 1;
	final int stateMenu = 2;
	final int stateLoading = 3;
	final int stateLogo = 5;
	final int stateTitle = 4;
	final int stateMusic = 13;
	/**
	 * Indices below 13 are Canvas game-action codes stored as they are, and 13 and up are extra
	 * slots. keyActionIndex and keyConfirmIndex share slot 13.
	 */
	final int keyActionIndex = 13;
	final int keyConfirmIndex = 13;
	final int key1Index = 14;
	final int key3Index = 15;
	final int key7Index = 16;
	final int key9Index = 17;
	final int key0Index = 18;
	final int keySoftIndex = 19;
	final int keyMenuIndex = 20;
	boolean[] keysDown;
	boolean running;
	short screenWidth;
	short screenHeight;
	short pageIndex;
	/**
	 * Width of the black loading curtain in the game view; at loadTarget the two halves meet and
	 * cover the screen.
	 */
	byte loadProgress;
	final byte loadTarget = 8;
	final int fontHighlight = 0;
	final int fontNormal = 1;
	/**
	 * One row per engine.gameMode, each entry an index into engine.texts where a message page
	 * starts; drawMenu shows page p as the texts from entry p-1 up to, but not including, entry p.
	 */
	final byte[][] pageStarts =
	{
		{
			0, 3, 8, 11, 13, 16, 18, 19, 24, 26, 28, 31, 34, 37, 43, 46,
			47
		}, {
			0, 1, 2, 9, 13, 16, 19, 22, 23, 26, 27, 28, 36, 37, 39, 41,
			43, 46
		}, {
			0, 1, 3, 7, 8, 15, 16, 19, 22, 26, 30, 32
		}, {
			0, 3
		}, {
			0, 1, 2, 3, 4, 5, 6, 7, 11, 15
		}, {
			0, 3, 5, 7, 14, 17, 23, 24, 31, 32
		}, {
			0, 2, 7, 8
		}
	};
	/**
	 * Two bitmap fonts indexed by fontHighlight and fontNormal; fontSet chooses which one drawText
	 * uses.
	 */
	Image[] fontImages;
	Image backImage;
	Image titleImage;
	Image logoImage;
	Image skullImage;
	Player player;
	/**
	 * Stays -1 until playTrack runs with music enabled.
	 */
	int currentTrack;
	int frameCounter;
	int gameAction;
	/**
	 * firstItem, lastItem and itemCount are scratch values shared by paint, drawMenu and
	 * drawInfoScreen; each method sets them before reading.
	 */
	int firstItem;
	int lastItem;
	int itemCount;
	/**
	 * Holds fontSet while a method switches fonts for a moment, so it can be restored afterwards.
	 */
	int savedFontIndex;
	int fontSet;
	char[] charBuffer;

	public GameView(PhantomMIDlet midlet)
	{
		setFullScreenMode(true);
		this.midlet = midlet;
		screenWidth = 240;
		screenHeight = 320;
		running = true;
		keysDown = new boolean[21];
		// Starting at loadTarget keeps the curtain in the game view fully closed until
		// loadProgress is lowered.
		loadProgress = loadTarget;
		// The first screen shown is the sound prompt.
		state = stateMusic;
		currentTrack = -1;
		fontSet = fontNormal;
		// Any failure is swallowed, so every image after the one that failed stays null.
		try {
			logoImage = Image.createImage("/iglogo");
			skullImage = Image.createImage("/loaderSkull_big");
			fontImages = new Image[2];
			fontImages[fontHighlight] = Image.createImage("/f2");
			fontImages[fontNormal] = Image.createImage("/f3");
			// Track 0 is prepared here, and playTrack starts this player on its first call.
			loadMusic(0);
		} catch(Exception e) {
		}
	}

	void loadMusic(int track)
	{
		try {
			// The resource name is the number plus .mid, so track 2 opens 2.mid, resolved relative
			// to this class.
			player = Manager.createPlayer(getClass().getResourceAsStream(track + ".mid"), "audio/midi");
			player.realize();
			// Plays once per start rather than looping.
			player.setLoopCount(1);
		} catch(Exception e) {
		}
	}

	private void setKeyState(int keyCode, boolean keyDown)
	{
		// While loading, every key flag is cleared and the event is dropped, so no held key
		// carries into the next state.
		if(state == stateLoading) {
			for(int keyIndex = 0; keyIndex < 21; keyIndex++)
				keysDown[keyIndex] = false;

			return;
		}
		// In menus, key code -6 is handled exactly like -5.
		if(state == stateMenu && keyCode == -6)
			keyCode = -5;
		try {
			switch(keyCode) {
			case KEY_NUM0:
				keysDown[key0Index] = keyDown;
				break;

			case KEY_NUM1:
				keysDown[key1Index] = keyDown;
				break;

			case KEY_NUM3:
				keysDown[key3Index] = keyDown;
				break;

			case KEY_NUM7:
				keysDown[key7Index] = keyDown;
				break;

			case KEY_NUM9:
				keysDown[key9Index] = keyDown;
				break;

			// These codes also set FIRE and slot 13 besides their own slot, so they act as confirm
			// on every screen.
			case -5:
			case -6:
				keysDown[keySoftIndex] = keyDown;
				keysDown[FIRE] = keyDown;
				keysDown[keyConfirmIndex] = keyDown;
				break;

			case -7:
				keysDown[keyMenuIndex] = keyDown;
				keysDown[FIRE] = keyDown;
				keysDown[keyConfirmIndex] = keyDown;
				break;

			default:
				// getGameAction returns 0 for a key with no action, so such keys toggle slot 0; an
				// invalid code throws, and the catch drops it. Values of 13 or more are not
				// stored, which keeps the extra slots intact.
				gameAction = getGameAction(keyCode);
				if(gameAction >= 13)
					break;
				keysDown[gameAction] = keyDown;
				break;
			}
		} catch(Exception e) {
		}
		return;
	}

	protected void keyPressed(int keyCode)
	{
		// Outside the game the digit keys 1 to 9 are ignored, since KEY_NUM1 to KEY_NUM9 are the
		// consecutive codes '1' to '9'; KEY_NUM0 still passes.
		if(state != stateGame && keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9)
			return;
		// Presses during the logo and loading are dropped, and -7 is also dropped in the menu and
		// the sound prompt.
		if(state != stateLogo && state != stateLoading) {
			if((state == stateMenu && keyCode == -7 || state == stateMusic && keyCode == -7 || state == stateLoading && keyCode == -7))
				return;
			setKeyState(keyCode, true);
		}
	}

	protected void keyReleased(int keyCode)
	{
		// Releases are always forwarded, so a flag set before a state change is still cleared.
		setKeyState(keyCode, false);
	}

	protected void hideNotify()
	{
		stopMusic();
		// Leaving the screen during play while the curtain is not fully closed stops the engine
		// and drops to menu stage 6. It also clears the held action keys so they do not fire on
		// return; pauseApp does the same.
		if(state == stateGame && loadProgress < loadTarget) {
			engine.forceStop = true;
			engine.stage = 6;
			selection = 0;
			state = stateMenu;
			keysDown[keyActionIndex] = false;
			keysDown[FIRE] = false;
		}
	}

	protected void paint(Graphics g)
	{
		// Before drawing, collects garbage until at least 51200 bytes are free, giving up after
		// 101 tries.
		int tries = 0;
		while(Runtime.getRuntime().freeMemory() < 51200L) {
			System.gc();
			if(++tries > 100)
				break;
		}
		if(running) {
			// Every screen except the game starts from black, because the game fills its own
			// background.
			if(state != stateGame) {
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
			}
			switch(state) {
			case stateMusic:
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				fontSet = fontNormal;
				g.drawString("Do you want to", screenWidth / 2, 77 - 2, Graphics.HCENTER | Graphics.TOP);
				g.drawString("enable sound ?", screenWidth / 2, 97 - 2, Graphics.HCENTER | Graphics.TOP);
				// A row is drawn in the highlight colour when selection matches it: 3 for YES, 4
				// for NO.
				if(selection == 3)
					g.setColor(0x4e0280);
				else
					g.setColor(0xffffff);
				g.drawString("YES", screenWidth / 2, 120, Graphics.HCENTER | Graphics.TOP);
				if(selection == 4)
					g.setColor(0x4e0280);
				else
					g.setColor(0xffffff);
				g.drawString("NO", screenWidth / 2, 140, Graphics.HCENTER | Graphics.TOP);
				g.setColor(0xffffff);
				g.drawString("Select", 4, screenHeight - 21, Graphics.LEFT | Graphics.TOP);
				break;

			case stateTitle:
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(titleImage, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
				break;

			case stateLogo:
				// Repaints drive the logo animation. Each paint advances engine.tickCount up to
				// 145, and frameCounter counts the frames past tick 60, so at tick 95 frameCounter
				// is 35.
				if(engine.tickCount < 145) {
					engine.tickCount++;
					if(engine.tickCount > 60)
						frameCounter++;
					g.drawImage(logoImage, getWidth() / 2, getWidth() / 2 - 30, Graphics.HCENTER | Graphics.VCENTER);
					g.setColor(0xff0000);
					if(engine.tickCount < 95) {
						// Until tick 95, two 90-pixel red lines slide along y 250; at tick 0 the
						// first spans x 240 to 330, just off the right edge.
						g.drawLine(240 - engine.tickCount, 250, 330 - engine.tickCount, 250);
						g.drawLine(0 + engine.tickCount, 250, -90 - engine.tickCount, 250);
					} else {
						// Next, a red box grows upward behind the skull inside the clip x 103 to
						// 142, y 191 to 250. At frameCounter 35 its top is at y 232.
						g.setClip(103, 191, 40, 60);
						g.fillRect(103, 267 - frameCounter, 39, 0 + frameCounter);
						// The clip then narrows to x 35 to 210 for the skull and the shrinking
						// lines.
						g.setClip(35, 0, 176, 260);
						g.drawImage(skullImage, 103, 191, Graphics.TOP | Graphics.LEFT);
						g.drawLine(129, 250, 212 - frameCounter, 250);
						g.drawLine(0 + frameCounter + 35, 250, 117, 250);
					}
				} else {
					// When the animation ends the title screen follows, and frameCounter is reset
					// so the game view can reuse it.
					state = stateTitle;
					frameCounter = 0;
				}
				break;

			case stateMenu:
				if(engine.stage == 2) {
					fontSet = fontNormal;
					drawText("Settings", screenWidth / 2, 20, 17, g);
				} else if(engine.stage == 7) {
					fontSet = fontNormal;
					drawText("High Scores", screenWidth / 2, 20, 17, g);
				}
				// Stage 0 repaints black and draws the back image before its text, so the text
				// lands on top.
				if(engine.stage == 0) {
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.drawImage(backImage, 35, screenHeight - backImage.getHeight() - 50, Graphics.TOP | Graphics.LEFT);
					// drawText adds 35 to x, so -30 places the label at x 5.
					drawText("select", -30, 300, 30, g);
				}
				// Stages 3 and 4 show scrolling text, and every other stage lists items.
				if(engine.stage == 3 || engine.stage == 4) {
					drawInfoScreen(g, 7, 35);
				} else {
					drawMenu(g, 25, 100);
				}
				if(engine.stage == 5 || engine.stage == 2 || engine.stage == 7 || engine.stage == 3 || engine.stage == 1 || engine.stage == 4)
					g.drawImage(backImage, 35, screenHeight - backImage.getHeight() - 50, Graphics.TOP | Graphics.LEFT);
				if(engine.stage == 0)
					;
				break;

			// Score summary. The row offset indexes score, where -1 means the row shows no value;
			// with 3 kills, row 3 reads " : 150". Row 11 totals 50 per kill, 100 per headshot and
			// 20 per item.
			case 7:
				g.setColor(184, 163, 107);
				g.drawRect(10, 25, 211, 145);
				firstItem = engine.menuStarts[engine.stage];
				lastItem = engine.menuStarts[engine.stage + 1];
				itemCount = lastItem - firstItem;
				fontSet = fontNormal;
				drawText(engine.messages[firstItem], 10, 10, 17, g);
				fontSet = fontNormal;
				int[] score = {
					-1, -1, engine.killCount, 50 * engine.killCount, -1, engine.headShots, 100 * engine.headShots, -1, engine.itemsCollected, 20 * engine.itemsCollected, -1, (50 * engine.killCount + 100 * engine.headShots + 20 * engine.itemsCollected)
				};
				// Row 0 is the title drawn above, so rows start at 1 and are spaced 10 pixels
				// apart.
				for(int mesId = 1; mesId < itemCount; mesId++) {
					if(score[mesId] != -1)
						drawText(" : " + score[mesId], 105, 25 + mesId * 10, 30, g);
					drawText(engine.messages[mesId + firstItem], 19, 25 + mesId * 10, 30, g);
				}

				fontSet = fontNormal;
				drawText("OK", -30, 300, 30, g);
				break;

			// Opens the high-score name form from inside paint; the MIDlet then moves the display
			// off this canvas.
			case 6:
				midlet.showNameEntry();
				break;

			case stateLoading:
				fontSet = fontNormal;
				drawText("LOADING", 88, 144, 17, g);
				break;

			// Ending screen; the second caption appears once engine.levelPhase passes 30.
			case 14:
				g.drawImage(logoImage, 120, 104, Graphics.HCENTER | Graphics.VCENTER);
				fontSet = fontNormal;
				g.drawImage(engine.renderer.tileImages[1][209], 5, 5, Graphics.TOP | Graphics.LEFT);
				drawText("I raised the dead,", 30, 5, 4 | 0x10, g);
				drawText("but even they could", 5, 23, 4 | 0x10, g);
				drawText("not kill him...", 5, 41, 4 | 0x10, g);
				if(engine.levelPhase > 30) {
					g.drawImage(engine.renderer.tileImages[1][195], 5, 150, Graphics.TOP | Graphics.LEFT);
					drawText("No one can kill the", 30, 150, 4 | 0x10, g);
					drawText("Ghost Who Walks!", 5, 168, 4 | 0x10, g);
				}
				break;

			case stateGame:
				g.setColor(0, 16, 88);
				g.fillRect(0, 0, screenWidth, screenHeight);
				renderer.paint(g, 0, 0);
				fontSet = fontHighlight;
				// The message shows while outOfAmmoTicks is 0, 1 or 2, which is three frames, and
				// then the flag is cleared.
				if(engine.outOfAmmo && engine.outOfAmmoTicks < 3) {
					drawText("Out of ammo!", (screenWidth >> 3) * 2, ((screenHeight >> 3) - 10) * 8, 16 | 4, g);
					engine.outOfAmmoTicks++;
				} else {
					engine.outOfAmmoTicks = 0;
					engine.outOfAmmo = false;
				}
				// 16 | 4 equals anchor 20, so drawText centres this text and does not use the x
				// given.
				if(!engine.canHit && engine.cursorAction == 4 && engine.aimMode == engine.AIM_SCOPE)
					drawText("Sight blocked!", ((screenWidth >> 3) * 4) - 70, (((screenHeight >> 3) - 5) * 4) + 70, 16 | 4, g);
				if(engine.showingMessage)
					drawMenu(g, -1, 54);
				g.drawImage(logoImage, 0, screenHeight - 32, Graphics.TOP | Graphics.LEFT);
				// While finalStep holds, each paint bumps levelPhase, so the frame colour
				// alternates every frame.
				if(engine.finalStep) {
					if(engine.levelPhase % 2 == 0)
						g.setColor(0, 255, 255);
					else
						g.setColor(0, 0, 255);
					g.drawRect(92, 297, 45, 17);
					engine.levelPhase++;
				}
				// The clip exposes only part of skullImage as the weapon icon, then is widened to
				// 300 by 340, past the screen edge.
				if(engine.aimMode == engine.AIM_SCOPE) {
					g.setClip(11, 304, 13, 7);
					g.drawImage(skullImage, 0, 304, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, 300, 340);
				} else {
					g.setClip(15, 305, 11, 5);
					g.drawImage(skullImage, 15, 305, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, 300, 340);
				}
				g.setColor(255, 197, 0);
				// The health bar scales 30 health to 36 pixels inside the frame, so 15 health
				// fills 18 pixels. At 10 or less it blinks, drawn only when frameCounter is a
				// multiple of 3.
				g.drawRect(152, 301, 38 + 1, 7 + 1);
				g.setColor(254, 0, 0);
				if(engine.playerHealth > 10)
					g.fillRect(154, 303, (engine.playerHealth * 36) / 30, 5);
				else if(frameCounter % 3 == 0)
					g.fillRect(154, 303, (engine.playerHealth * 36) / 30, 5);
				if(engine.playerHealth <= 10)
					frameCounter++;
				savedFontIndex = fontSet;
				fontSet = fontHighlight;
				// Shows bombCount in scope mode and rounds otherwise, in the highlight font; the
				// previous font is restored afterwards.
				if(engine.aimMode == engine.AIM_SCOPE)
					drawText((new StringBuffer()).append("").append(engine.bombCount).toString(), 18, 306, 30, g);
				else
					drawText((new StringBuffer()).append("").append(engine.rounds).toString(), 16, 306, 30, g);
				fontSet = savedFontIndex;
				// The alarm meter stacks one 21-pixel line per threshold passed, each a pixel
				// higher and further left. Past 59, the upper lines appear only on even values, so
				// they flicker.
				if(engine.alarmMeter > 5) {
					g.setColor(25, 149, 0);
					g.drawLine(111, 315, 131, 315);
				}
				if(engine.alarmMeter > 11) {
					g.setColor(53, 162, 0);
					g.drawLine(110, 314, 130, 314);
				}
				if(engine.alarmMeter > 18) {
					g.setColor(94, 181, 0);
					g.drawLine(109, 313, 129, 313);
				}
				if(engine.alarmMeter > 23) {
					g.setColor(135, 200, 0);
					g.drawLine(108, 312, 128, 312);
				}
				if(engine.alarmMeter > 29) {
					g.setColor(176, 219, 0);
					g.drawLine(107, 311, 127, 311);
				}
				if(engine.alarmMeter > 35) {
					g.setColor(203, 231, 0);
					g.drawLine(106, 310, 126, 310);
				}
				if(engine.alarmMeter > 41) {
					g.setColor(245, 250, 0);
					g.drawLine(105, 309, 125, 309);
				}
				if(engine.alarmMeter > 47) {
					g.setColor(255, 237, 0);
					g.drawLine(104, 308, 124, 308);
				}
				if(engine.alarmMeter > 53) {
					g.setColor(255, 204, 0);
					g.drawLine(103, 307, 123, 307);
				}
				if(engine.alarmMeter > 59 && engine.alarmMeter % 2 == 0) {
					g.setColor(255, 177, 0);
					g.drawLine(102, 306, 122, 306);
				}
				if(engine.alarmMeter > 65 && engine.alarmMeter % 2 == 0) {
					g.setColor(255, 148, 0);
					g.drawLine(101, 305, 121, 305);
				}
				if(engine.alarmMeter > 71 && engine.alarmMeter % 2 == 0) {
					g.setColor(255, 102, 0);
					g.drawLine(100, 304, 120, 304);
				}
				if(engine.alarmMeter > 77 && engine.alarmMeter % 2 == 0) {
					g.setColor(255, 59, 0);
					g.drawLine(99, 303, 119, 303);
				}
				// In game mode 4 the puzzle step is shown counting from 1, once the curtain is
				// fully open.
				if(engine.gameMode == 4 && loadProgress <= 0)
					drawText((new StringBuffer()).append("").append(engine.puzzleStep+1).toString(), 72, 307, 4 | 0x10, g);
				// Drawn twice on frames where alarmMeter is a multiple of 4. 16 | 1 is anchor 17,
				// so drawText centres both copies at the same x.
				if(engine.alertedGuards > 0 && engine.gameMode == 1 && engine.alarmMeter % 4 == 0) {
					fontSet = fontHighlight;
					drawText("INTRUDER ALERT!", ((engine.cameraX - renderer.cameraX) + 88), ((engine.cameraY - renderer.cameraY) + 5), 16 | 1, g);
					drawText("INTRUDER ALERT!", ((engine.cameraX - renderer.cameraX) + 1) + 88, (engine.cameraY - renderer.cameraY + 6), 16 | 1, g);
				}
				// Two black panels close in from both sides, each (screenWidth/8 * loadProgress)/2
				// wide. At width 240 and loadProgress 4 each panel is 60 pixels wide, and at 8
				// they meet at 120.
				if(loadProgress > 0) {
					g.setColor(0);
					g.fillRect(0, 0, ((screenWidth >> 3) * loadProgress) >> 1, (screenHeight >> 3) * 8);
					g.fillRect(0 + (screenWidth >> 3) * 8 - (((screenWidth >> 3) * loadProgress) >> 1), 0, ((screenWidth >> 3) * loadProgress) >> 1, (screenHeight >> 3) * 8);
					if(loadProgress >= loadTarget && engine.actionKind != 0)
						drawText("LOADING", 88, 124, 16 | 1, g);
				}
				break;
			}
			// Scroll arrows are 6-line triangles. In stage 0 they move to x 93, shifted a further
			// 35, and turn orange.
			if(state == stateGame || state == stateMenu) {
				int xp = screenWidth >> 1;
				int yp = screenHeight - 25;
				g.setColor(122, 3, 201);
				if(engine.stage == 0) {
					g.setColor(255, 174, 0);
					xp = 93;
					yp = 39;
				}
				if(showUpArrow) {
					// Line width grows as y grows, so the up arrow points upward. The down arrow
					// subtracts offset from y, so its widest line is on top and it points
					// downward.
					for(int offset = 5; offset >= 0; offset--) {
						if(engine.stage == 0)
							g.drawLine((xp - offset - 5) + 35, yp + offset - 6, (xp + offset - 5) + 35, yp + offset - 6);
						else
							g.drawLine(xp - offset - 5, yp + offset - 6, xp + offset - 5, yp + offset - 6);
					}

				}
				if(engine.stage == 0) {
					xp = 93;
					yp = 53;
				}
				if(showDownArrow) {
					for(int offset = 5; offset >= 0; offset--) {
						if(engine.stage == 0)
							g.drawLine((xp - offset + 5 - 10) + 35, (yp - offset + 5) + 3, (xp + offset + 5 - 10) + 35, (yp - offset + 5) + 3);
						else
							g.drawLine(xp - offset + 5 - 10, (yp - offset + 5) + 3, xp + offset + 5 - 10, (yp - offset + 5) + 3);
					}

				}
			}
		} else {
			// Once destroyApp or quitGame clears running, only black is drawn.
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
	}

	void drawInfoScreen(Graphics g, int x, int y)
	{
		// Shows at most 12 lines starting at engine.textScroll, 11 pixels apart, and never past
		// the stage's last message.
		itemCount = engine.menuStarts[engine.stage + 1] - engine.menuStarts[engine.stage];
		if(engine.stage == 4 || engine.stage == 3)
			for(int mesId = engine.textScroll; mesId < itemCount && mesId - engine.textScroll < 12; mesId++)
				drawText(engine.messages[engine.menuStarts[engine.stage] + mesId], x, y + 11 * (mesId - engine.textScroll), 4 | 0x10, g);

		savedFontIndex = fontSet;
		fontSet = fontNormal;
		if(engine.stage == 3)
			drawText("Help", screenWidth / 2, 10, 17, g);
		else if(engine.stage == 4)
			drawText("About", screenWidth / 2, 10, 17, g);
		// With drawText's offset of 35, x -30 places Back at x 5.
		drawText("Back", -30, screenHeight - 15, 30, g);
		fontSet = savedFontIndex;
	}

	void drawMenu(Graphics g, int x, int y)
	{

		// Normal menus take their rows from engine.menuStarts. While a message is showing, the
		// page comes from pageStarts, so pageIndex must be at least 1 and below the row length;
		// for example, gameMode 3 with pageIndex 1 shows texts 0 to 2.
		if(engine.stage != 0) {
			if(!engine.showingMessage) {
				firstItem = engine.menuStarts[engine.stage];
				lastItem = engine.menuStarts[engine.stage + 1];
			} else {
				firstItem = pageStarts[engine.gameMode][pageIndex - 1];
				lastItem = pageStarts[engine.gameMode][pageIndex];
			}
			// Stage 1 in the menu lists only the heading plus engine.selectableCount items.
			if(state == stateMenu && engine.stage == 1)
				lastItem = engine.selectableCount + 1 + firstItem;
			for(int mesId = firstItem; mesId < lastItem; mesId++) {
				if(state == stateMenu && engine.stage != 4 && engine.stage != 3 && engine.stage != 7)
					if(selection == mesId - firstItem)
						fontSet = fontHighlight;
					else
						fontSet = fontNormal;
				if(engine.stage != 7) {
					if(engine.showingMessage)
						drawText(engine.texts[mesId], x + 5, y + 12 * (mesId - firstItem) + 15, 4 | 0x10, g);
					else if(state == stateMenu && engine.stage == 1) {
						// The stage 1 heading is drawn in the highlight font 70 pixels above y,
						// and the items 50 above. Once the absolute index 0 has been drawn, y
						// grows by 10.
						if(mesId == firstItem) {
							fontSet = fontHighlight;
							drawText(engine.messages[mesId], x, y + 12 * (mesId - firstItem) - 70, 17, g);
						} else {
							drawText(engine.messages[mesId], x, y + 12 * (mesId - firstItem) - 50, 17, g);
						}
					} else {
						drawText(engine.messages[mesId], x, y + 12 * (mesId - firstItem) - 20, 17, g);
					}
					// After the last stage 1 item comes a Back row, which is selected when
					// selection is one past that item.
					if(state == stateMenu && engine.stage == 1 && mesId + 1 == lastItem) {
						if(selection == mesId - firstItem + 1)
							fontSet = fontHighlight;
						else
							fontSet = fontNormal;
						drawText("Back", x, y + 12 * ((mesId - firstItem) + 1) - 50, 17, g);
					}
				} else {
					fontSet = fontHighlight;
					drawText("NAME       SCORE", 35, 50, 30, g);
					fontSet = fontNormal;
					for(int i1 = 0; i1 < 5; i1++) {
						drawText(engine.highScoreNames[i1], 35, 70 + i1 * 15, 30, g);
						drawText((new StringBuffer()).append("").append(engine.highScores[i1]).toString(), 115, 70 + i1 * 15, 30, g);
					}

				}
				if(engine.stage == 1 && mesId == 0 && state == stateMenu)
					y += 10;
			}

		} else {
			// Stage 0 shows a single entry, the one at offset selection.
			firstItem = engine.menuStarts[engine.stage];
			drawText(engine.messages[firstItem + selection], 9, 45, 17, g);
		}
		if(state == stateMenu && engine.stage != 0) {
			g.setColor(0, 255, 0);
			savedFontIndex = fontSet;
			fontSet = fontNormal;
			if(engine.stage == 7 || engine.stage == 4 || engine.stage == 3)
				drawText("Back", -30, screenHeight - 18, 30, g);
			else
				drawText("Select", -30, screenHeight - 18, 30, g);
			fontSet = savedFontIndex;
		}
	}

	// Bitmap font: 7x12 glyphs, 13 per row in the font image, starting at ' '.
	// Anchors 17 and 20 centre the text; only 17, 20, 30 and 99 are drawn.
	void drawText(String text, int xPos, int yPos, int anchor, Graphics g)
	{
		// In stages 2 and 6 the label Music is replaced by its state: musicOn 1 reads On, and any
		// other value reads Off.
		if((engine.stage == 2 || engine.stage == 6) && text.compareTo("Music") == 0)
			if(engine.musicOn == 1)
				text = "Music On";
			else
				text = "Music Off";
		int length = text.length();

		charBuffer = text.toCharArray();
		byte charWidth = 7;
		byte charHeight = 12;
		// Text is drawn 2 pixels above yPos.
		yPos -= 2;
		// Centred anchors compute x from the length and ignore xPos. "OK" is 14 pixels wide, so
		// xPos becomes 81 and, with the 35 offset, the text spans x 116 to 129. Calls passing 4 |
		// 0x10 or 16 | 4 (both 20) or 16 | 1 (17) are centred too.
		if(anchor == 17 || anchor == 20)
			xPos = 88 - (charWidth * length >> 1);
		if(anchor == 17 || anchor == 99)
			for(byte charIndex = 0; charIndex < length; charIndex++) {
				char charIn = Character.toUpperCase(charBuffer[charIndex]);
				// Each glyph is clipped to its 7x12 cell, and the whole font image is shifted so
				// that the glyph lands in the cell; 'A' (65) is glyph 33, at row 2, column 7.
				// Characters below space are skipped but still use up a cell.
				if(charIn >= '\u0020') {
					g.setClip(xPos + charIndex * charWidth + 35, yPos, charWidth, charHeight);
					int glyphRow = (charIn - 32) / 13;
					if(anchor == 99)
						g.drawImage(fontImages[fontSet], (xPos + charIndex * charWidth) - ((charIn - 32) % 13) * charWidth + 35, yPos - glyphRow * charHeight, Graphics.TOP | Graphics.LEFT);
					else
						g.drawImage(fontImages[fontSet], (xPos + charIndex * charWidth) - ((charIn - 32) % 13) * charWidth + 35, yPos - glyphRow * charHeight, Graphics.TOP | Graphics.LEFT);
				}
			}

		else if(anchor == 20 || anchor == 30)
			for(byte charIndex = 0; charIndex < length; charIndex++) {
				char charIn = Character.toUpperCase(charBuffer[charIndex]);
				if(charIn >= '\u0020') {
					g.setClip(xPos + charIndex * charWidth + 35, yPos, charWidth, charHeight);
					int glyphRow = (charIn - 32) / 13;
					g.drawImage(fontImages[fontSet], (xPos + charIndex * charWidth) - ((charIn - 32) % 13) * charWidth + 35, yPos - glyphRow * charHeight, Graphics.TOP | Graphics.LEFT);
				}
			}

		// Restores a full-screen clip so later drawing is not cut off.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public void run()
	{
		// Meant to run on its own thread: frees memory, waits 50 ms, then builds the level through
		// engine.initLevel, and any exception ends the thread silently.
		try {
			System.gc();
			Thread.sleep(50L);
			engine.initLevel();
		} catch(Exception exception) {
		}
	}

	void stopMusic()
	{
		try {
			// Stops only once a track has been started. deallocate runs every time, and errors,
			// including a null player, are swallowed.
			if(currentTrack >= 0 && player.getState() == Player.STARTED)
				player.stop();
			player.deallocate();
		} catch(Exception e) {
		}
	}

	void playTrack(int track)
	{
		if(engine.musicOn == 0)
			return;
		try {
			// The first call starts the player prepared in the constructor (track 0) and only
			// records track. Later calls close the old player and load the requested track.
			if(currentTrack != -1) {
				stopMusic();
				player.close();
				loadMusic(track);
			}
			// musicOn values other than 0 and 1 record the track without starting it.
			if(engine.musicOn == 1)
				player.start();
			currentTrack = track;
		} catch(Exception e) {
		}
	}
}
