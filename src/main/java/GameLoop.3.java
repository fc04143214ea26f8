import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class GameLoop
implements Runnable {
	int ammo;
	boolean animating;
	boolean animating2;
	boolean active2;
	byte coinCount;
	byte stage;
	byte animFrame2;
	byte lastAction;
	short cameraTile;
	short cursor2;
	byte fallTimer;
	byte ammo2;
	byte bossFrame;
	byte animFrame3;
	byte difficulty;
	TileMapRenderer renderer;
	GameView canvas;
	short mapWidth;
	short mapHeight;
	short playerX;
	short playerY;
	short cameraX;
	short cameraY;
	short activeCount;
	short[][][] frames;
	short[][] objects;
	short[][] cellStates;
	short[][] nodes;
	short[][] enemies;
	int[][] bullets;
	byte[][] blocks;
	byte[] freeSlots;
	byte cooldown;
	short touchX;
	short touchY;
	short goalX;
	short cursor;
	short levelWidth;
	short playerHeight;
	short levelPhase;
	boolean fired;
	byte chaseTarget;
	byte phase;
	byte actorIndex;
	boolean dying;
	byte switchVariant;
	byte frameCounter;
	byte gameMode;
	byte difficulty2;
	byte hudState;
	byte aiState;
	byte facingDir;
	byte attackPhase;
	DataInputStream frameStream;
	private boolean finished;
	Thread loopThread;
	int pendingLoad;
	int loadStep;
	int hitCount2;
	int animTick;
	byte animFrame;

	private static short[] readShorts(DataInputStream stream, int i) {
		try {
			short[] nArray = new short[i];
			int n = 0;
			while (n < i) {
				nArray[n] = stream.readShort();
				++n;
			}
			return nArray;
		}
		catch (Exception ex) {
			return null;
		}
	}

	private void loadFrames() {
		try {
			frameStream = new DataInputStream(getClass().getResourceAsStream("/frames"));
			short s = (short)(frameStream.readShort() + 120);
			frames = new short[s][][];
			int n = 0;
			while (n < s) {
				short s2 = frameStream.readShort();
				frames[n] = new short[s2][];
				int b = 0;
				while (b < s2) {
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
			// empty catch block
		}
	}

	private void clearQueue() {
		int n = 0;
		bullets = new int[16][8];
		n = 0;
		while (n < 16) {
			freeSlots[n] = (byte)n;
			++n;
		}
		animFrame3 = 0;
		difficulty = 0;
		activeCount = 0;
	}

	private void allocateQueue() {
		int n = 0;
		bullets = new int[16][8];
		freeSlots = new byte[16];
		animFrame3 = 0;
		difficulty = 0;
		n = 0;
		while (n < 16) {
			freeSlots[n] = (byte)n;
			++n;
		}
	}

	// Adds an entry to the 16-slot ring queue; odd directions advance along index 3, the others along index 2.
	private void enqueueSprite(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
		if (animFrame3 < difficulty + 16) {
			int[] nArray = bullets[freeSlots[animFrame3++ & 15]];
			nArray[0] = n;
			nArray[1] = n2;
			nArray[2] = n3;
			nArray[3] = n4;
			if (n2 == 1 || n2 == 3 || n2 == 5 || n2 == 7) {
				nArray[3] = nArray[3] + 2 * n6;
			} else {
				nArray[2] = nArray[2] + 2 * n5;
			}
			nArray[4] = n5;
			nArray[5] = n6;
			nArray[6] = n7;
			nArray[7] = n8;
			++activeCount;
		}
	}

	// Maps a delta to one of eight direction indices.
	private byte directionOf(int n, int n2) {
		int b = 0;
		if (n == 0) {
			b = n2 > 0 ? 0 : 4;
		} else if (n2 == 0) {
			b = n > 0 ? 6 : 2;
		} else if (n > 0 && n2 < 0) {
			if (Math.abs(n2) >= 2 * n) {
				b = 4;
			} else if (n >= 2 * Math.abs(n2)) {
				b = 6;
			} else {
				b = 5;
			}
		} else if (n > 0 && n2 > 0) {
			if (n2 >= 2 * n) {
				b = 0;
			} else if (n >= 2 * n2) {
				b = 6;
			} else {
				b = 7;
			}
		} else if (n < 0 && n2 > 0) {
			if (n2 >= 2 * Math.abs(n)) {
				b = 0;
			} else if (Math.abs(n) >= 2 * n2) {
				b = 2;
			} else {
				b = 1;
			}
		} else if (n < 0 && n2 < 0) {
			if (Math.abs(n2) >= 2 * Math.abs(n)) {
				b = 4;
			} else if (Math.abs(n) >= 2 * Math.abs(n2)) {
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
			gameMode = difficulty2;
			if (finished) {
				loadLevel();
				loadTexts();
			}
			loadRegions();
			loadObjects();
			loadMissions();
			loadElements();
			System.gc();
			Thread.sleep(50L);
			if (finished) {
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
				touchX = (short)(playerX - 1);
				goalX = playerX;
				touchY = playerY;
				cursor = playerY;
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
				touchX = playerX;
				goalX = playerX;
				touchY = playerY;
				cursor = playerY;
				coinCount = 4;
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
				touchX = playerX;
				goalX = playerX;
				touchY = playerY;
				cursor = playerY;
			} else if (gameMode == 3) {
				renderer.tileImages[3][348] = null;
				System.gc();
				Thread.sleep(100L);
				cameraX = 40;
				cameraY = 0;
				playerX = 136;
				playerY = 64;
				touchX = (short)(playerX + 2);
				goalX = playerX;
				touchY = playerY;
				cursor = playerY;
			} else if (gameMode == 4) {
				renderer.tileImages[3][349] = null;
				System.gc();
				Thread.sleep(100L);
				touchX = playerX;
				goalX = playerX;
				touchY = playerY;
				cursor = playerY;
				if (switchVariant < 2 && switchVariant >= 0) {
					++switchVariant;
				} else {
					switchVariant = 0;
				}
				frameCounter = 0;
				blocks[4][6] = 4;
				cellStates[4][2] = 1;
				cellStates[5][2] = 1;
				cellStates[6][2] = 1;
				cellStates[4 + switchVariant][2] = -1;
				blocks[4][6] += switchVariant;
			} else if (gameMode == 5) {
				cameraX = 0;
				cameraY = 208;
				playerX = 40;
				playerY = 288;
				touchX = (short)(playerX + 2);
				goalX = playerX;
				touchY = playerY;
				cursor = playerY;
				animFrame = 6;
				startLevel(0);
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
				allocateQueue();
				cameraX = 152;
				cameraY = 0;
				playerX = 192;
				playerY = 88;
				touchX = playerX;
				goalX = playerX;
				touchY = (short)(playerY + 16);
				cursor = playerY;
				this.clearQueue();
			}
			animTick = -1;
			cooldown = 30;
			fallTimer = 0;
			ammo2 = 0;
			cameraTile = (short)this.findRegion(playerX, playerY);
			renderer.setCamera(cameraX, cameraY);
			facingDir = 3;
			attackPhase = 2;
			lastAction = -1;
			animating = false;
			actorIndex = -1;
			animating2 = false;
			if (gameMode <= 1) {
				active2 = false;
			}
			hudState = 0;
			finished = true;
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
			canvas.state = 1;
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
			loadStep = nodes[this.findRegion(objects[n][1], objects[n][2])][13];
			if (objects[n][4] >= 1) {
				switch (objects[n][0]) {
					case 2: 
					case 3: {
						pendingLoad = 175 + objects[n][5];
						if (objects[n][3] == 1) {
							if (objects[n][0] == 2) {
								nodes[this.findRegion(objects[n][1] + 20, objects[n][2])][13] = 1;
							} else if (objects[n][0] == 3) {
								nodes[this.findRegion(objects[n][1] - 20, objects[n][2])][13] = 1;
							}
							int n2 = 3;
							objects[n][n2] = (short)(objects[n][n2] + 1);
						} else if (objects[n][3] == 2) {
							if (gameMode == 0) {
								if (animTick != -1 && cellStates[7][0] == 1) {
									this.isClearAt(0, cameraX, cameraY);
								}
								cellStates[7][2] = -1;
							}
							objects[n][4] = -1;
						}
						if (objects[n][0] == 2 && objects[n][3] < 2) {
							this.addEntry(-1024, objects[n][1], objects[n][2], pendingLoad, 1, 0);
							break;
						}
						if (objects[n][3] >= 2) break;
						this.addEntry(-1024, objects[n][1], objects[n][2], pendingLoad, 1, 4);
						break;
					}
					case 4: 
					case 5: {
						pendingLoad = 175 + objects[n][5];
						if (objects[n][3] == 1) {
							if (objects[n][0] == 4) {
								nodes[this.findRegion(objects[n][1], objects[n][2] + 50)][13] = 1;
							} else if (objects[n][0] == 5) {
								nodes[this.findRegion(objects[n][1], objects[n][2] - 50)][13] = 1;
							}
							if (gameMode == 1 && nodes[12][13] == 1) {
								nodes[13][13] = 1;
								nodes[14][13] = 1;
								nodes[15][13] = 1;
								nodes[16][13] = 1;
							}
							objects[n][4] = -1;
						}
						this.addEntry(-1024, objects[n][1], objects[n][2], pendingLoad, 1, 0);
						this.addEntry(-1024, objects[n][1] + 20, objects[n][2], pendingLoad, 1, 4);
						if (loadStep == -1 || this.checkSpriteOverlap(touchX, touchY, playerHeight, objects[n][1] + 20, objects[n][2], pendingLoad) != 1 || objects[n][3] != 0) break;
						chaseTarget = (byte)n;
						aiState = 1;
						break;
					}
					case 12: 
					case 13: {
						if (objects[n][3] >= 1 && objects[n][3] < objects[n][5]) {
							int n3 = 1;
							objects[n][n3] = (short)(objects[n][n3] + 4);
							n3 = 3;
							objects[n][n3] = (short)(objects[n][n3] + 1);
							if (objects[n][3] == objects[n][5]) {
								if (objects[n][0] == 12) {
									nodes[this.findRegion(objects[n][1], objects[n][2] - 50)][13] = 1;
								} else if (objects[n][0] == 13) {
									nodes[this.findRegion(objects[n][1], objects[n][2] + 50)][13] = 1;
								}
							}
						}
						pendingLoad = 203;
						this.addEntry(-1024, objects[n][1], objects[n][2], pendingLoad, 1, 0);
						this.addEntry(-1024, objects[n][1] + 20, objects[n][2], pendingLoad, 1, 4);
						if (this.checkSpriteOverlap(touchX, touchY, playerHeight, objects[n][1] + 20, objects[n][2], pendingLoad) != 1 || objects[n][3] != 0) break;
						aiState = 4;
						break;
					}
					case 14: {
						if (playerX > objects[n][1] - 7 && playerX < objects[n][1] + 21 && playerY > objects[n][2] - 12 && playerY < objects[n][2] + 12) {
							pendingLoad = 206;
						} else {
							pendingLoad = 205;
						}
						this.addEntry(-1024, objects[n][1], objects[n][2], pendingLoad, 1, 0);
						this.addEntry(-1024, objects[n][1] + 14, objects[n][2], pendingLoad, 1, 4);
						break;
					}
					case 16: {
						pendingLoad = objects[n][5] + 175;
						this.addEntry(-1024, objects[n][1], objects[n][2], pendingLoad, 1, objects[n][3]);
						if (objects[n][4] > 1) {
							cellStates[11][2] = -1;
						}
						break;
					}
				}
				if (gameMode == 2 && objects[n][0] == 16 || objects[n][0] != 0 && objects[n][0] != 12 && objects[n][0] != 13 && objects[n][0] != 16) {
					if (objects[n][0] == 14 && loadStep != -1 && touchX > objects[n][1] - 7 && touchX < objects[n][1] + 21 && touchY > objects[n][2] - 12 && touchY < objects[n][2] + 12) {
						chaseTarget = (byte)n;
						aiState = 1;
					} else if (objects[n][0] == 16 && loadStep != -1 && this.checkSpriteOverlap(touchX, touchY, playerHeight, objects[n][1], objects[n][2], pendingLoad) == 1) {
						chaseTarget = (byte)n;
						aiState = 1;
					} else if (loadStep != -1 && this.checkSpriteOverlap(touchX, touchY, playerHeight, objects[n][1], objects[n][2], pendingLoad) == 1 && objects[n][3] == 0) {
						chaseTarget = (byte)n;
						aiState = 1;
					}
				} else if (this.checkSpriteOverlap(touchX, touchY, playerHeight, objects[n][1], objects[n][2], pendingLoad) == 1 && objects[n][0] != 15) {
					aiState = 4;
				}
			}
			++n;
		}
	}

	private void drawBlocks() {
		int n = 0;
		while (n < blocks.length) {
			int n2 = (blocks[n][1] & 255) << 3;
			int n3 = (blocks[n][2] & 255) << 3;
			loadStep = nodes[this.findRegion(n2, n3)][13];
			if (blocks[n][4] == 1 && blocks[n][3] == 1) {
				pendingLoad = blocks[n][5] + 175;
				if (blocks[n][5] == 27) {
					if (blocks[n][0] == 1) {
						renderer.enqueueSprite(n2 - 14, n3 - 6, pendingLoad, blocks[n][4], blocks[n][0]);
					} else if (blocks[n][0] == 2) {
						renderer.enqueueSprite(n2 - 30, n3 - 10, pendingLoad, blocks[n][4], blocks[n][0]);
					} else if (blocks[n][0] == 3) {
						renderer.enqueueSprite(n2 - 4, n3 - 6, pendingLoad, blocks[n][4], blocks[n][0]);
					} else {
						renderer.enqueueSprite(n2, n3, pendingLoad, blocks[n][4], blocks[n][0]);
					}
					if (loadStep != -1 && touchX - n2 >= -16 && touchX - n2 <= 16 && touchY - n3 >= -16 && touchY - n3 <= 16) {
						aiState = 1;
						phase = (byte)n;
					}
				} else {
					renderer.enqueueSprite(n2, n3, pendingLoad, blocks[n][4], 0);
					if (blocks[n][5] == 26) {
						renderer.enqueueSprite(n2 + 16, n3, pendingLoad, blocks[n][4], 4);
						if (loadStep != -1 && this.checkSpriteOverlap(touchX, touchY, playerHeight, n2 + 16, n3, pendingLoad) == 1) {
							aiState = 1;
							phase = (byte)n;
						}
					}
					if (loadStep != -1 && this.checkSpriteOverlap(touchX, touchY, playerHeight, n2, n3, pendingLoad) == 1) {
						aiState = 1;
						phase = (byte)n;
					}
				}
			} else if (blocks[n][4] == 3) {
				if (blocks[n][5] == 5 || blocks[n][5] == 6 || blocks[n][5] == 7) {
					if (blocks[n][5] == 5) {
						pendingLoad = 342;
						hitCount2 = 23;
					} else if (blocks[n][5] == 6) {
						if (blocks[n][0] == 0) {
							pendingLoad = 343;
							hitCount2 = 15;
						} else {
							pendingLoad = 342;
							hitCount2 = 22;
						}
					} else if (blocks[n][5] == 7) {
						if (blocks[n][0] == 0) {
							pendingLoad = 343;
							hitCount2 = 15;
						} else {
							pendingLoad = 342;
							hitCount2 = 23;
						}
					}
					if (blocks[n][3] != -1) {
						this.addEntry(n3, n2, n3, pendingLoad, blocks[n][4], 0);
						this.addEntry(n3, n2, n3 - hitCount2, blocks[n][5] + 339, blocks[n][4], 0);
					}
					if (loadStep != -1 && (this.checkSpriteOverlap(touchX, touchY, playerHeight, n2, n3, pendingLoad) == 1 || this.checkSpriteOverlap(touchX, touchY, playerHeight, n2, n3 - hitCount2, blocks[n][5] + 339) == 1)) {
						if (blocks[n][3] == 1) {
							aiState = 1;
							phase = (byte)n;
						} else {
							aiState = 4;
							phase = -1;
						}
					}
				} else if (blocks[n][3] != -1) {
					pendingLoad = blocks[n][5] + 339;
					if (blocks[n][5] == 9) {
						n2 += 4;
					}
					this.addEntry(n3, n2, n3, pendingLoad, blocks[n][4], blocks[n][0] == 0 ? 4 : 0);
					if (loadStep != -1 && this.checkSpriteOverlap(touchX, touchY, playerHeight, n2, n3, pendingLoad) == 1) {
						if (blocks[n][3] == 1) {
							aiState = 1;
							phase = (byte)n;
						} else {
							aiState = 4;
						}
					}
				}
			}
			++n;
		}
	}

}
