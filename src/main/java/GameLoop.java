import java.io.DataInputStream;
import java.util.Random;

public class GameLoop implements Runnable {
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
      byte gameState;
      byte menuIndex;
      byte menuItemCount = 11;
      short stateTimer;
      byte selectedItem;
      byte targetDir;
      byte weaponLevel;
      byte lastAction;
      final int scoreLimit;
      static int spriteRecordCount;
      short playerX;
      short playerY;
      short playerDx;
      short playerDy;
      short playerAngle;
      short targetX;
      short dirX;
      short dirY;
      short cameraX;
      short cameraY;
      short health;
      short maxHealth;
      short ammo;
      short maxAmmo;
      byte playerState;
      short playerTimer;
      byte lastDropEnemy;
      byte dropsRemaining;
      byte hudState;
      byte regionCount;
      byte zoneCount;
      byte currentRegion;
      byte currentZone;
      TileMapRenderer renderer;
      GameView gv;
      short scrollX;
      short screenCols;
      short screenRows;
      short mapWidth;
      short mapHeight;
      short viewX;
      short viewY;
      short tileOffsetX;
      short tileOffsetY;
      short frameCounter;
      Random random;
      short[][][] paths;
      short[][] objects;
      short[][] regionSlots;
      short[] regionTargets;
      short[] counters;
      short[][] missions;
      short[][] regions;
      short[][][] regionZones;
      short[][] enemies;
      int[][] spawnPoints;
      short[][] spriteRecords;
      byte[][] elements;
      byte[] itemCounts;
      byte[] dirDx;
      byte[] dirDy;
      byte[] levelSizes;
      String[] debugNames;
      String[] levelTexts;
      String[] messages;
      final long keyA;
      final long keyB;
      final long keyC;
      final long keyD;
      byte cooldown;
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
      byte chaseTarget;
      byte alarmEnemy;
      byte followEnemy;
      byte targetEnemy;
      byte enemyCount;
      short maxScrollX;
      short maxScrollY;
      boolean alarmOn;
      byte alarmTimer;
      byte alarmLevel;
      boolean dialogOpen;
      byte killCount;
      byte destroyedCount;
      byte rescuedCount;
      byte objectiveCount;
      byte objectiveIndex;
      byte speed;
      byte runningAction;
      byte gameMode;
      byte difficulty2;
      byte missionState;
      byte textPage;
      byte direction;
      byte savedState;
      byte inputKey;
      byte stage;
      final byte modeRun;
      final byte modeEnd;
      byte facingDir;
      final byte modeIdle;
      final byte maxLevel;
      byte attackPhase;
      byte majorAxis;
      DataInputStream dis;
      private boolean finished;
      Thread thread;
      int wAxis;
      int frameStep;
      int keyStates;
      int pressedKeys;
      int releasedKeys;
      int lastKey;
      int keyRepeat;
      int touchX;
      int touchY;
      int touchTime;
      byte soundId;
      byte musicId;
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

      public GameLoop(GameView view) {
            this.scoreLimit = 344864;
            this.counters = new short[]{0, 0, 0, 0, 0};
            this.dirDx = new byte[]{0, -1, -1, -1, 0, 1, 1, 1};
            this.dirDy = new byte[]{1, 1, 0, -1, -1, -1, 0, 1};
            this.levelSizes = new byte[]{0, 6, 12, 15, 44, 66, 69, 72, 73, 78, 83, 95};
            this.debugNames = new String[]{"AAAAA", "BBBBB", "CCCCC", "DDDDD", "EEEEE"};
            this.keyA = 435743158539388416L;
            this.keyB = 435743158539388416L;
            this.keyC = 5717710523392937798L;
            this.keyD = 5934731041907167817L;
            this.cooldown = 30;
            this.stage = 0;
            this.modeRun = 1;
            this.modeEnd = 2;
            this.facingDir = 3;
            this.modeIdle = 0;
            this.maxLevel = 1;
            this.attackPhase = 2;
            this.majorAxis = -1;
            this.dis = null;
            this.wAxis = -1;
            this.frameStep = 1;
            this.gv = view;
            this.renderer = new TileMapRenderer(this);
            new Thread(this).start();
            this.midlet = view.midlet;
            view.renderer = this.renderer;
            this.gameState = 0;
            this.finished = true;
            this.active = true;
            this.targetX = -1;
            this.dirX = -1;
            this.dirY = -1;
            this.lastDropEnemy = -1;
            this.chaseTarget = -1;
            this.alarmEnemy = -1;
            this.followEnemy = -1;
            this.hudState = 1;
            this.lastAction = -1;
            this.savedState = 1;
            this.targetDir = -1;
            this.selectedItem = -1;
            this.runningAction = -1;
            this.difficulty2 = -1;
            this.gameMode = -1;
            this.direction = 4;
            this.speed = 1;
            this.moveStep = 8;
      }

      // Stores a sprite draw record while there is room for it
      private void addSpriteRecord(int col, int row, int effect, int type, int frameIdx, int count) {
            if (spriteRecordCount < 100) {
                  short[] rec = spriteRecords[spriteRecordCount++];
                  rec[0] = (short) col;
                  rec[1] = (short) row;
                  rec[2] = (short) effect;
                  rec[3] = (short) type;
                  rec[4] = (short) frameIdx;
                  rec[5] = (short) count;
            }
      }

      // Map size is stored as two powers of two, followed by the tile words
      private void loadMap() {
            try {
                  renderer.mapData = null;
                  System.gc();
                  Thread.sleep(200L);
                  dis = new DataInputStream(getClass()
                              .getResourceAsStream(new StringBuffer().append("/level").append(gameMode).toString()));
                  mapWidth = (short) (1 << dis.readUnsignedByte());
                  mapHeight = (short) (1 << dis.readUnsignedByte());
                  renderer.tileCols = mapWidth;
                  renderer.tileRows = mapHeight;
                  renderer.widthPx = mapWidth << 3;
                  renderer.heightPx = mapHeight << 3;
                  maxScrollX = (short) (renderer.widthPx - (screenCols << 3));
                  maxScrollY = (short) (renderer.heightPx - (screenRows - 3 << 3));
                  renderer.mapData = new short[mapWidth * mapHeight];
                  for (int i = 0; i < renderer.mapData.length; i++) {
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
            try {
                  dis = new DataInputStream(getClass().getResourceAsStream("/spr"));
                  renderer.sprites = new byte[490][];
                  for (int i = 0; i < 490; i++) {
                        int flags = dis.readUnsignedByte();
                        int width = dis.readUnsignedByte();
                        int height = dis.readUnsignedByte();
                        renderer.sprites[i] = new byte[width * height + 5];
                        dis.readFully(renderer.sprites[i], 3, width * height + 2);
                        renderer.sprites[i][0] = (byte) flags;
                        renderer.sprites[i][1] = (byte) width;
                        renderer.sprites[i][2] = (byte) height;
                  }
                  dis.close();
                  dis = null;
                  System.gc();
                  Thread.sleep(100L);
            } catch (Exception e) {}
      }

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

      private void loadMissions() {
            try {
                  missions = (short[][]) null;
                  System.gc();
                  Thread.sleep(100L);
                  int count = 0;
                  dis = new DataInputStream(getClass()
                              .getResourceAsStream(new StringBuffer().append("/mis").append(gameMode).toString()));
                  missions = new short[dis.readUnsignedByte()][];
                  for (int i = 0; i < missions.length; i++) {
                        short length = dis.readShort();
                        missions[i] = new short[length];
                        for (int k = 0; k < length; k++) {
                              missions[i][k] = dis.readShort();
                        }
                  }
                  dis.close();
                  dis = null;
                  System.gc();
                  Thread.sleep(100L);
            } catch (Exception e) {}
      }

      private void loadMessages() {
            try {
                  dis = new DataInputStream(getClass().getResourceAsStream("/output"));
                  messages = new String[levelSizes[11]];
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
                  levelTexts = null;
                  System.gc();
                  Thread.sleep(100L);
                  dis = new DataInputStream(getClass()
                              .getResourceAsStream(new StringBuffer().append("/dat").append(gameMode).toString()));
                  int last = gv.levelInfo[gameMode].length - 1;
                  levelTexts = new String[gv.levelInfo[gameMode][last]];
                  for (int i = 0; i < levelTexts.length; i++) {
                        levelTexts[i] = dis.readUTF();
                  }
                  dis.close();
                  dis = null;
                  System.gc();
                  Thread.sleep(100L);
            } catch (Exception e) {}
      }

      private void loadRegions() {
            try {
                  regions = (short[][]) null;
                  regionSlots = (short[][]) null;
                  regionTargets = null;
                  System.gc();
                  Thread.sleep(100L);
                  dis = new DataInputStream(getClass()
                              .getResourceAsStream(new StringBuffer().append("/region").append(gameMode).toString()));
                  regionCount = dis.readByte();
                  regions = new short[regionCount][];
                  regionSlots = new short[regionCount][4];
                  regionTargets = new short[regionCount];
                  for (int i = 0; i < regions.length; i++) {
                        regions[i] = new short[15];
                        for (int k = 0; k < 15; k++) {
                              regions[i][k] = dis.readShort();
                        }
                  }
                  // Entry 14 of a region holds its zone count
                  regionZones = new short[regionCount][][];
                  for (int i = 0; i < regionCount; i++) {
                        zoneCount = (byte) regions[i][14];
                        regionZones[i] = new short[zoneCount][9];
                        for (int k = 0; k < regionZones[i].length; k++) {
                              for (int n = 0; n < 9; n++) {
                                    regionZones[i][k][n] = dis.readShort();
                              }
                        }
                  }
                  for (int i = 0; i < regionCount; i++) {
                        regionTargets[i] = -1;
                        for (int k = 0; k < 4; k++) {
                              regionSlots[i][k] = -1;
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
            for (byte region = 1; region < regions.length; region++) {
                  if (x >= regions[region][0] && y >= regions[region][1] && x <= regions[region][2] && y <= regions[region][3]) {
                        return region;
                  }
            }
            return -1;
      }

      // Only zones whose entry 8 equals 1 are matched
      private short findZone(int x, int y, int region) {
            if (region > 0 && regions.length <= 1) {
                  return -1;
            }
            for (short zone = 0; zone < regionZones[region].length; zone++) {
                  if (x >= regionZones[region][zone][0] && y >= regionZones[region][zone][1] && x <= regionZones[region][zone][2] && y <= regionZones[region][zone][3] && regionZones[region][zone][8] == 1) {
                        return zone;
                  }
            }
            return -1;
      }

      private void loadElements() {
            try {
                  elements = (byte[][]) null;
                  System.gc();
                  Thread.sleep(200L);
                  dis = new DataInputStream(getClass()
                              .getResourceAsStream(new StringBuffer().append("/element").append(gameMode).toString()));
                  int count = 0;
                  elements = new byte[dis.readUnsignedByte()][];
                  for (int i = 0; i < elements.length; i++) {
                        byte length = dis.readByte();
                        elements[i] = new byte[length];
                        for (int k = 0; k < length; k++) {
                              elements[i][k] = dis.readByte();
                        }
                  }
                  if (gameMode == 3) {
                        elements[1][0] = 2;
                  } else if (gameMode == 4) {
                        elements[0][0] = 1;
                        elements[1][0] = 2;
                        elements[3][0] = 3;
                  }
                  dis.close();
                  renderer.elementTable = null;
                  dis = null;
                  System.gc();
                  Thread.sleep(100L);
            } catch (Exception e) {}
      }

      private void loadObjects() {
            try {
                  objects = (short[][]) null;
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
                        dis.close();
                        dis = null;
                        System.gc();
                        Thread.sleep(50L);
                        return;
                  }
                  this.enemies = (short[][]) null;
                  System.gc();
                  Thread.sleep(200L);
                  this.enemies = new short[dis.readUnsignedByte()][];
                  for (int i = 0; i < this.enemies.length; i++) {
                        this.enemies[i] = new short[15];
                        for (int k = 0; k < this.enemies[i].length; k++) {
                              this.enemies[i][k] = dis.readShort();
                        }
                        // Positions are stored in tiles and converted to pixels
                        short pixelX = (short) (this.enemies[i][1] << 3);
                        short pixelY = (short) (this.enemies[i][2] << 3);
                        this.enemies[i][1] = pixelX;
                        this.enemies[i][2] = pixelY;
                  }
                  dis.close();
                  dis = null;
                  System.gc();
                  Thread.sleep(100L);
            } catch (Exception e) {}
      }

      // Returns the tile at a pixel position; outside the map it reports the solid tile 130
      private short getTileAt(int x, int y, int offsetX, int offsetY) {
            try {
                  if (x + offsetX <= 0 || x + offsetX >= mapWidth << 3 || y + offsetY <= 0 || y + offsetY >= mapHeight << 3) {
                        return 130;
                  }
                  return (short) (renderer.mapData[(y + offsetY) / 8 * renderer.tileCols + (x + offsetX) / 8] & 0xfff);
            } catch (Exception e) {
                  return 130;
            }
      }

      // Bounding box test of two sprites, each shifted by its stored anchor
      private byte spritesOverlap(int x1, int y1, int sprite1, int x2, int y2, int sprite2) {
            int firstOffsetX = 0;
            int firstOffsetY = 0;
            byte width1 = renderer.sprites[sprite1][1];
            byte height1 = renderer.sprites[sprite1][2];
            int left1 = x1 - renderer.sprites[sprite1][3];
            int top1 = y1 - renderer.sprites[sprite1][4];
            int secondOffsetX = 0;
            int secondOffsetY = 0;
            byte width2 = renderer.sprites[sprite2][1];
            byte height2 = renderer.sprites[sprite2][2];
            int left2 = x2 - renderer.sprites[sprite2][3];
            int top2 = y2 - renderer.sprites[sprite2][4];
            if (left1 + width1 > left2 && left2 + width2 > left1 && top1 + height1 > top2 && top2 + height2 > top1) {
                  return 1;
            }
            return 0;
      }

      // Walks a line between the two points; tiles from 65 up block it, except 207, 234, 235 and 260
      private boolean hasLineOfSight(int x1, int y1, int x2, int y2) {
            int dy = y2 - y1;
            int dx = x2 - x1;
            int startX = x1;
            int stepsX = 0;
            int stepsY = 0;
            int lastX = 0;
            int lastY = 0;
            int stepY;
            if (dy < 0) {
                  dy = -dy;
                  stepY = -1;
            } else {
                  stepY = 1;
            }
            int stepX;
            if (dx < 0) {
                  dx = -dx;
                  stepX = -1;
            } else {
                  stepX = 1;
            }
            int doubleDy = dy << 1;
            int doubleDx = dx << 1;
            if (doubleDx > doubleDy) {
                  int error = doubleDy - (doubleDx >> 1);
                  while (x1 != x2) {
                        if (error >= 0) {
                              y1 += stepY;
                              error -= doubleDx;
                        }
                        x1 += stepX;
                        error += doubleDy;
                        short tile = getTileAt(0, 0, x1, y1);
                        if (tile >= 65 && tile != 207 && tile != 235 && tile != 260 && tile != 234) {
                              return false;
                        }
                  }
            } else {
                  int error = doubleDx - (doubleDy >> 1);
                  while (y1 != y2) {
                        if (error >= 0) {
                              x1 += stepX;
                              error -= doubleDy;
                        }
                        y1 += stepY;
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
            if (stage == 3) {
                  if (enemies[targetEnemy][0] == 5) {
                        if (enemies[targetEnemy][11] <= 0) {
                              enemies[targetEnemy][5] = 0;
                              enemies[targetEnemy][3] = 12;
                              killCount++;
                        } else {
                              enemies[targetEnemy][3] = 10;
                              enemies[targetEnemy][11] -= 4;
                              enemies[targetEnemy][13] += 4;
                              enemies[targetEnemy][12] = 0;
                        }
                  } else {
                        enemies[targetEnemy][3] = 12;
                        enemies[targetEnemy][5] = 0;
                        enemies[targetEnemy][11] = 0;
                        destroyedCount++;
                        killCount++;
                  }
                  if (gameMode == 1 && enemies[targetEnemy][0] != 3 && dropsRemaining > 0) {
                        lastDropEnemy = targetEnemy;
                        dropsRemaining--;
                  }
            } else if (stage == 2) {
                  enemies[targetEnemy][11] -= 2;
                  if (enemies[targetEnemy][11] <= 0) {
                        enemies[targetEnemy][5] = 0;
                        enemies[targetEnemy][3] = 12;
                        killCount++;
                        if (gameMode == 1 && enemies[targetEnemy][0] != 3 && dropsRemaining > 0) {
                              lastDropEnemy = targetEnemy;
                              dropsRemaining--;
                        }
                  } else {
                        if (enemies[targetEnemy][0] == 5) {
                              enemies[targetEnemy][12] = 0;
                              enemies[targetEnemy][13] += 2;
                        }
                        if (enemies[targetEnemy][0] != 5) {
                              enemies[targetEnemy][5] = 0;
                        }
                        enemies[targetEnemy][3] = 10;
                  }
            }
      }
}
