import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Игровой поток: загрузка ресурсов, меню, таблица рекордов и основной игровой цикл.
 * Состояние экрана хранится в GameView.state.
 */
public class GameLoop implements Runnable {
    int ammo;
    boolean animating;
    boolean dying;
    boolean forceStop;
    byte stage;
    short scrollY;
    /** Счётчик мигания игрока: -1 выключено, иначе 0..7. */
    byte blinkTimer;
    /** Число записей в spriteRecords. */
    static int recordCount;
    short direction;
    short pendingEvent;
    short actorIndex;
    short exitX;
    /** Число направлений со свободным проходом вокруг игрока. */
    short exitY;
    short poseIndex;
    byte fallTimer;
    short phaseTimer;
    byte followIndex;
    byte ammo2;
    byte hudState;
    byte areaCount;
    Renderer renderer;
    GameView canvas;
    short score;
    short spriteWidth;
    short boardCols;
    short viewOffset;
    short playerX;
    short playerY;
    short cameraX;
    short cameraY;
    Random random;
    /** Кадры позы игрока: [поза][часть] = {кадр, смещение X, смещение Y}. */
    short[][][] poseParts;
    short[][] objects;
    short[][] cellStates;
    short[][] regionData;
    short[][] enemies;
    int[][] grid;
    /** Очередь спрайтов на отрисовку, сортируется по глубине. */
    short[][] spriteRecords;
    byte[][] triggers;
    byte[] dirDx;
    byte[] dirDy;
    final long createdAt;
    short touchX;
    short touchY;
    short targetX;
    short targetY;
    short stepCount;
    short playerHeight;
    short pendingLoad;
    boolean attackPending;
    boolean useRequested;
    boolean chasing;
    boolean active;
    byte chaseTarget;
    byte musicId;
    byte phase;
    byte targetIndex;
    short maxPosX;
    short maxPosY;
    boolean fired;
    byte killCount;
    byte deathCount;
    byte hitCount;
    byte actionKind;
    byte gameMode;
    byte flipped;
    byte walkStep;
    byte facing;
    byte savedState;
    byte aiState;
    byte moveMode;
    final byte levelCount;
    byte overlayMode;
    Thread loopThread;
    int animTick;
    int focusIndex;
    byte animFrame;
    byte probeDx;
    byte probeDy;
    int flipMode;
    int totalPickups;
    int fallCount;
    int bestScore;

    /** Главный цикл игры: обрабатывает экраны по очереди, пока GameView работает. */
    public void run() {
        try {
            initGame();
            this.canvas.state = 13;
            this.stage = 13;
            this.canvas.selection = 3;
            while (this.canvas.running) {
                while (this.canvas.state == 13) {
                    // ---- Выбор пункта 3 или 4 и переход к загрузке. ----
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                    Thread.sleep(10L);
                    if (this.canvas.keysDown[1]) {
                        if (this.canvas.selection > 3)
                            this.canvas.selection--;
                        else
                            this.canvas.selection = 4;
                    } else if (this.canvas.keysDown[6]) {
                        if (this.canvas.selection < 4)
                            this.canvas.selection++;
                        else
                            this.canvas.selection = 3;
                    } else if (this.canvas.keysDown[8] || this.canvas.keysDown[19]) {
                        switch (this.canvas.selection) {
                            case 3:
                                this.savedState = 1;
                                this.canvas.state = 5;
                                break;
                            case 4:
                                this.savedState = 0;
                                this.canvas.state = 5;
                                break;
                            default:
                                break;
                        }
                    }
                    this.canvas.keysDown[1] = this.canvas.keysDown[6] = this.canvas.keysDown[8] = this.canvas.keysDown[19] = false;
                }
                while (this.canvas.state == 5) {
                    // ---- Загрузка ресурсов по шагам счётчика. ----
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                    Thread.sleep(10L);
                    if (this.scrollY == 80) {
                        this.spriteWidth = (short) (this.canvas.screenWidth >> 3);
                        this.boardCols = (short) (this.canvas.screenHeight >> 3);
                    } else if (this.scrollY == 90) {
                        this.canvas.backImage = Image.createImage("/title");
                        this.canvas.titleImage = Image.createImage("/titlephantom");
                        loadSprites();
                    } else if (this.scrollY == 110) {
                        loadPalettes();
                        loadScores();
                        this.renderer.allocBuffers();
                    } else if (this.scrollY == 130) {
                        initTiles();
                        loadMessages();
                        this.playerHeight = (short) (this.pendingLoad % 2 + 175 + 8 + (344864 >> (this.aiState << 2) & 0xf));
                        this.spriteRecords = new short[100][6];
                        recordCount = 0;
                        loadFrames();
                    } else if (this.scrollY == 140) {
                        this.canvas.showLeftMark = true;
                        this.canvas.showRightMark = true;
                        this.canvas.selection = 0;
                        this.stage = 0;
                    }
                }
                if (this.canvas.state == 4) {
                    this.scrollY = 0;
                    this.canvas.playTrack(0);
                }
                while (this.canvas.state == 4) {
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                    if (this.scrollY++ > 15) {
                        this.renderer.resize(this.spriteWidth, this.boardCols - 3);
                        this.scrollY = 0;
                        this.random = new Random();
                        this.canvas.state = 2;
                        this.canvas.keysDown[8] = false;
                        this.canvas.logoImage = null;
                        this.canvas.skullImage = null;
                        System.gc();
                        Thread.sleep(50L);
                    }
                }
                while (this.canvas.state == 2) {
                    // ---- Меню: обработка ввода и сброс нажатых клавиш. ----
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                    updateState();
                    this.canvas.keysDown[8] = false;
                    if (this.stage != 3) {
                        this.canvas.keysDown[1] = false;
                        this.canvas.keysDown[6] = false;
                    }
                    this.canvas.keysDown[2] = false;
                    this.canvas.keysDown[5] = false;
                    this.canvas.keysDown[14] = false;
                }

                while (this.canvas.state == 7) {
                    // ---- Итоги уровня: по нажатию начисляет очки и проверяет рекорд. ----
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                    if (!this.canvas.keysDown[8] && !this.canvas.keysDown[19]) {
                        continue;
                    }
                    this.canvas.stopMusic();
                    this.canvas.state = 3;
                    System.gc();
                    this.pendingLoad = 0;
                    this.canvas.keysDown[8] = false;
                    this.canvas.keysDown[19] = false;
                    this.score += 50 * this.killCount + 100 * this.deathCount + 20 * this.hitCount;
                    if (this.hudState == 0) {
                        if (insertScore() == 1) {
                            this.canvas.state = 6;
                        } else {
                            this.stage = 0;
                            this.canvas.selection = 0;
                            this.canvas.showLeftMark = true;
                            this.canvas.showRightMark = true;
                            this.canvas.activeMark = 1;
                            this.canvas.state = 2;
                        }
                    } else if (this.gameMode == 6 && this.cellStates[1][0] == 1) {
                        if (insertScore() == 1) {
                            this.canvas.state = 6;
                        }
                    }
                    this.killCount = this.deathCount = this.hitCount = 0;
                }
                while (this.canvas.state == 3) {
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();

                    if (this.pendingLoad == 1 && this.loopThread == null) {
                        this.loopThread = new Thread(this.canvas);
                        this.loopThread.start();
                    }
                    this.pendingLoad++;
                }
                this.forceStop = false;
                while (this.canvas.state == 1) {
                    if (this.loopThread != null) {
                        this.loopThread = null;
                        System.gc();
                        Thread.sleep(50L);
                    }
                    this.renderer.clearQueue();
                    if (!this.animating)
                        updatePosition();
                    if (!this.canvas.keysDown[20]) {
                        this.canvas.keysDown[8] = false;
                        this.canvas.keysDown[14] = false;
                        this.canvas.keysDown[18] = false;
                        this.canvas.keysDown[16] = false;
                        this.canvas.keysDown[17] = false;
                        if (this.gameMode == 1 && this.followIndex != -1 && this.enemies[this.followIndex][0] != 3
                                && this.ammo2 <= 0 && this.phaseTimer % 3 == 0 && this.fallTimer > 0) {
                            this.fallTimer--;
                        }
                        if (this.gameMode == 5 && this.actionKind == -1) {
                            // Объект срабатывает, когда все враги его группы выбыли.
                            if (!this.fired && this.objects[0][4] == -1 && this.enemies[0][0] == -1 && this.enemies[1][0] == -1
                                    && this.enemies[2][0] == -1 && this.enemies[3][0] == -1 && this.enemies[4][0] == -1
                                    && this.enemies[5][0] == -1) {
                                this.fired = true;
                                this.actorIndex = 0;
                                this.exitX = 0;
                            } else if (!this.fired && this.objects[1][4] == -1 && this.enemies[6][0] == -1
                                    && this.enemies[7][0] == -1 && this.enemies[8][0] == -1 && this.enemies[9][0] == -1) {
                                this.fired = true;
                                this.actorIndex = 1;
                                this.exitX = 0;
                            } else if (!this.fired && this.objects[2][4] == -1 && this.enemies[10][0] == -1
                                    && this.enemies[11][0] == -1 && this.enemies[12][0] == -1 && this.enemies[13][0] == -1) {
                                this.fired = true;
                                this.actorIndex = 2;
                                this.exitX = 0;
                            } else if (!this.fired && this.objects[3][4] == -1 && this.enemies[14][0] == -1
                                    && this.enemies[15][0] == -1 && this.enemies[16][0] == -1 && this.enemies[17][0] == -1) {
                                this.fired = true;
                                this.actorIndex = 3;
                                this.exitX = 0;
                            } else if (!this.fired && this.objects[4][4] == -1 && this.enemies[18][0] == -1
                                    && this.enemies[19][0] == -1 && this.enemies[20][0] == -1 && this.enemies[21][0] == -1) {
                                this.fired = true;
                                this.actorIndex = 4;
                                this.exitX = 0;
                            }
                        }
                        if (this.fired) {
                            // Трёхкадровая анимация по три тика на кадр.
                            if (this.exitX < 3) {
                                this.animTick = 357;
                            } else if (this.exitX < 6) {
                                this.animTick = 358;
                            } else if (this.exitX < 9) {
                                this.animTick = 359;
                            }
                            queueSprite(this.objects[this.actorIndex][2] - 10, this.objects[this.actorIndex][1] + 8,
                                    this.objects[this.actorIndex][2] - 10, this.animTick, 5, 0);
                            this.exitX++;
                            if (this.exitX == 9) {
                                this.objects[this.actorIndex][4] = 1;
                                this.fired = false;
                            }
                        }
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
                        byte playerRegion = -1;
                        int codeUp = -1;
                        int codeUpEx = -1;
                        int codeUpEx2 = -1;
                        int nx0y1 = -1;
                        try {
                            playerRegion = findRegion(this.touchX, this.touchY);
                            short areaLeft = findArea(this.touchX - 12, this.touchY, playerRegion);
                            short areaUp = findArea(this.touchX, this.touchY - 12, playerRegion);
                            short areaRight = findArea(this.touchX + 12, this.touchY, playerRegion);
                            short areaDown = findArea(this.touchX, this.touchY + 12, playerRegion);
                            short areaHere = findArea(this.touchX, this.touchY, 0);
                            if (getTile(0, 0, this.touchX, this.touchY) < 65 && this.regionData[playerRegion][13] != -1
                                    && areaLeft == -1 && areaUp == -1 && areaRight == -1 && areaDown == -1
                                    && areaHere == -1) {
                                this.chaseTarget = -1;
                                this.musicId = -1;
                                this.phase = -1;
                                this.aiState = 0;
                            } else {
                                this.chaseTarget = -1;
                                this.musicId = -1;
                                this.phase = -1;
                                this.aiState = 4;
                            }
                        } catch (Exception exception) {
                        }
                        updateActors();
                        if (this.gameMode == 1 && this.ammo <= 0) {
                            this.triggers[7][5] = 8;
                            this.triggers[8][5] = 8;
                            this.triggers[9][5] = 8;
                            this.triggers[7][0] = 1;
                            this.triggers[8][0] = 1;
                            this.triggers[7][3] = 0;
                            this.triggers[8][3] = 0;
                            this.triggers[9][3] = 0;
                            this.cellStates[9][2] = 1;
                            this.cellStates[10][2] = 1;
                            this.cellStates[11][2] = 1;
                            this.cellStates[12][2] = 1;
                        } else if (this.gameMode == 1 && this.ammo > 0) {
                            this.triggers[7][3] = 2;
                            this.triggers[8][3] = 2;
                            this.triggers[9][3] = 1;
                        }
                        if (this.pendingEvent >= 0) {
                            processEvent();
                        }
                        updateTimers();
                        if (this.gameMode == 0 && this.focusIndex != -1 && this.cellStates[7][0] == 1) {
                            isClearAt(0, this.cameraX, this.cameraY);
                        } else if (this.gameMode == 1 && this.cellStates[8][0] == 1 && this.focusIndex != -1) {
                            isClearAt(1, this.cameraX, this.cameraY);
                        } else if (this.gameMode == 6 && this.focusIndex != -1 && this.cellStates[0][0] == 1) {
                            isClearAt(5, this.cameraX, this.cameraY);
                        }
                        updateEffects();
                        int dx = 0;
                        int dy = 0;
                        if (this.aiState != 2 && this.aiState != 3 || this.moveMode != 1) {
                            if (!this.animating && (this.playerX > this.targetX + 5 || this.playerX < this.targetX - 5
                                    || this.playerY > this.targetY + 5 || this.playerY < this.targetY - 5)) {
                                this.moveMode = 0;
                                walkToTarget();
                            } else if (this.targetIndex >= 0 && this.useRequested) {
                                this.moveMode = 0;
                                if (this.objects[this.targetIndex][0] != 16) {
                                    this.objects[this.targetIndex][3]++;
                                } else {
                                    this.objects[this.targetIndex][4]++;
                                }
                                this.chaseTarget = -1;
                                this.useRequested = false;
                                this.walkStep = 0;
                            } else {
                                this.facing = directionTo(this.touchX - this.playerX, this.touchY - this.playerY);
                                if (this.moveMode != 1) {
                                    this.moveMode = 3;
                                    this.walkStep = 0;
                                }
                            }
                        } else {
                            if (this.musicId != -1) {
                                dx = this.enemies[this.musicId][1] - this.playerX;
                                dy = this.enemies[this.musicId][2] - this.playerY;
                            } else if (this.targetIndex != -1) {
                                dx = this.enemies[this.targetIndex][1] - this.playerX;
                                dy = this.enemies[this.targetIndex][2] - this.playerY;
                            }
                            this.facing = directionTo(dx, dy);
                        }
                        // Направления правее 4 рисуются зеркально.
                        this.flipMode = this.facing > 4 ? 4 : 0;
                        this.poseIndex = 0;
                        if (this.moveMode == 0) {
                            this.poseIndex = (short) (this.walkStep % 6 + ((int) (435743158539388416L >> (this.facing << 3)) & 0xff));
                        } else if (this.moveMode == 1) {
                            if (this.attackPending && this.targetIndex != -1) {
                                this.facing = directionTo(this.enemies[this.targetIndex][1] - this.playerX,
                                        this.enemies[this.targetIndex][2] - this.playerY);
                                if (this.facing == 0) {
                                    this.poseIndex = 36;
                                } else if (this.facing == 1 || this.facing == 7) {
                                    this.poseIndex = 38;
                                } else if (this.facing == 2 || this.facing == 6) {
                                    this.poseIndex = 40;
                                } else if (this.facing == 3 || this.facing == 5) {
                                    this.poseIndex = 42;
                                } else if (this.facing == 4) {
                                    this.poseIndex = 44;
                                }
                                this.attackPending = false;
                            } else if (this.facing == 0) {
                                this.poseIndex = 35;
                            } else if (this.facing == 1 || this.facing == 7) {
                                this.poseIndex = 37;
                            } else if (this.facing == 2 || this.facing == 6) {
                                this.poseIndex = 39;
                            } else if (this.facing == 3 || this.facing == 5) {
                                this.poseIndex = 41;
                            } else if (this.facing == 4) {
                                this.poseIndex = 43;
                            }
                        } else if (this.moveMode == 3) {
                            if (this.facing == 0) {
                                this.poseIndex = 30;
                            } else if (this.facing == 1 || this.facing == 7) {
                                this.poseIndex = 31;
                            } else if (this.facing == 2 || this.facing == 6) {
                                this.poseIndex = 32;
                            } else if (this.facing == 3 || this.facing == 5) {
                                this.poseIndex = 33;
                            } else if (this.facing == 4) {
                                this.poseIndex = 34;
                            }
                        }
                        if (this.overlayMode != 1 && (this.blinkTimer == -1 || this.blinkTimer % 3 == 0)) {
                            for (int part = 0; part < this.poseParts[this.poseIndex].length; part++) {
                                queueSprite(this.playerY + part,
                                        (1 - (this.flipMode >> 1)) * -26 + this.playerX
                                        + (1 - (this.flipMode >> 1)) * this.poseParts[this.poseIndex][part][1]
                                        + (1 - (this.flipMode >> 1)) * this.renderer.frameInfo[this.poseParts[this.poseIndex][part][0]][3]
                                        + (1 - (this.flipMode >> 1)) * -5,
                                        this.playerY + this.poseParts[this.poseIndex][part][2] - 54
                                        + this.renderer.frameInfo[this.poseParts[this.poseIndex][part][0]][4],
                                        this.poseParts[this.poseIndex][part][0], 0, this.flipMode);
                            }
                        }
                        if (this.blinkTimer >= 0 && this.blinkTimer < 7) {
                            this.blinkTimer++;
                        } else {
                            this.blinkTimer = -1;
                        }
                        if (this.gameMode != 3 && this.gameMode != 4 && this.gameMode != 6
                                && this.regionData[playerRegion][13] == -1) {
                            this.aiState = 4;
                        }
                        this.playerHeight = (short) (183 + (344864 >> (this.aiState << 2) & 0xf));
                        if (this.scrollY % 2 == 0) {
                            this.pendingLoad++;
                        }
                        if (this.scrollY < 9999) {
                            this.scrollY++;
                        } else {
                            this.scrollY = 0;
                        }
                        // Сортировка очереди спрайтов по убыванию глубины, затем вывод с конца.
                        for (int last = recordCount - 1; last > 0; last--) {
                            for (int k = 0; k < last; k++) {
                                short[] current = this.spriteRecords[k];
                                short[] next = this.spriteRecords[k + 1];
                                if (current[0] < next[0]) {
                                    this.spriteRecords[k] = next;
                                    this.spriteRecords[k + 1] = current;
                                }
                            }
                        }
                        while (recordCount > 0) {
                            short[] record = this.spriteRecords[--recordCount];
                            this.renderer.drawSprite(record[1], record[2], record[3], record[4], record[5]);
                        }
                        this.renderer.scrollTo(this.cameraX, this.cameraY);
                        long currentTimeMillis = System.currentTimeMillis();
                        if (this.overlayMode != 1 && this.canvas.messageTimer <= 0) {
                            processInput();
                        }
                        updateHud();
                        this.canvas.repaint();
                        this.canvas.serviceRepaints();
                        // Кадр не короче 40 мс.
                        while (System.currentTimeMillis() - currentTimeMillis < 40L) {
                            Thread.yield();
                        }
                        continue;
                    }
                    // Пауза: возврат в меню.
                    this.stage = 6;
                    this.canvas.selection = 0;
                    this.canvas.state = 2;
                    this.canvas.keysDown[13] = false;
                    this.canvas.keysDown[8] = false;
                    break;
                }
                while (this.canvas.state == 6) {
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                }
                while (this.canvas.state == 14) {
                    // ---- Переходный экран: через 60 кадров переводит в состояние 7. ----
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                    if (this.pendingLoad > 60) {
                        this.canvas.state = 7;
                        this.stage = 10;
                        this.canvas.playTrack(1);
                    }
                    this.pendingLoad++;
                }
            }
        } catch (Exception exception) {
        }
    }

    private void clearPending(int index) {
        try {
            for (; this.enemies[index][0] == 4 && index < this.animFrame; ++index) {
                this.enemies[index][0] = 0;
            }
            return;
        } catch (Exception exception) {
        }
    }

    /** Расставляет ожидающих врагов 1–3 веером вокруг направления dir от врага leader. */
    private void spreadEnemies(int leader, byte dir) {
        int spawnX = -1;
        int spawnY = -1;
        byte leftDir = (byte) (dir - 1 < 0 ? 7 : dir - 1);
        byte centerDir = dir;
        byte rightDir = (byte) (dir + 1 > 7 ? 0 : dir + 1);

        for (int slot = 1; slot < 4; ++slot) {
            if (this.enemies[slot][0] == 4 && slot < 4) {
                this.enemies[slot][8] = slot == 2 ? (short) centerDir : slot == 1 ? (short) leftDir : (short) rightDir;
                if (!this.isClearAt((int) shiftX(this.enemies[leader][1], this.enemies[slot][8], 7, 2),
                        (int) shiftY(this.enemies[leader][2], this.enemies[slot][8], 7, 2), (int) this.enemies[leader][8])) {
                    this.enemies[slot][0] = 0;
                    this.enemies[slot][1] = shiftX(this.enemies[leader][1], this.enemies[slot][8], 6, 2);
                    this.enemies[slot][2] = shiftY(this.enemies[leader][2], this.enemies[slot][8], 6, 2);
                    this.enemies[slot][3] = 14;
                    this.enemies[slot][11] = 4;
                    this.enemies[slot][5] = 0;
                }
            }
        }
    }

    /** Размещает недавно возникший враг в свободный слот возле игрока. */
    private void placeEnemy(int index) {
        byte[] freeSlots = {0, 0, 0, 0, 0, 0, 0, 0};
        int direction = -1;
        int moveDir = -1;
        for (int i = 0; i < 8; i++) {
            this.probeDx = offsetXFor(i);
            this.probeDy = offsetYFor(i);
            for (int step = 0; step < 88; step += 8) {
                short checkX = (short) (this.playerX + this.dirDx[i] * step);
                short checkY = (short) (this.playerY + this.dirDy[i] * step);
                this.fallCount = getTile((int) this.probeDx, (int) this.probeDy, (int) checkX, (int) checkY);
                if (this.fallCount < 65)
                    freeSlots[i]++;
            }
            if (freeSlots[i] > 8)
                this.exitY++;
        }
        byte[] availableSlots = new byte[this.exitY];
        byte count = 0;
        for (byte i = 0; i < freeSlots.length; i++) {
            if (freeSlots[i] > 8) {
                availableSlots[count] = i;
                count++;
            }
        }
        int randomIdx = -1;
        byte pick = (byte) Math.abs(this.random.nextInt() % this.exitY);
        this.enemies[index][8] = (short) availableSlots[pick];
        this.enemies[index][1] = shiftX(this.playerX, availableSlots[pick], freeSlots[this.enemies[index][8]], 1);
        this.enemies[index][2] = shiftY(this.playerY, availableSlots[pick], freeSlots[this.enemies[index][8]], 1);
        this.enemies[index][3] = 17;
        this.enemies[index][9] = (short) (this.random.nextInt() & 0xc);
    }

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

    private byte offsetYFor(int direction_) {
        switch (direction_) {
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

    private short shiftY(short yPos, int dir, int dist, int factor) {
        short sh = -1;
        switch (dir) {
            case 0:
            case 1:
            case 7:
                sh = (short) ((yPos - (factor == 0 ? dist * 8 : -(dist * 8))));
                break;
            case 2:
                sh = yPos;
                break;
            case 3:
            case 4:
            case 5:
                sh = (short) ((yPos + (factor == 0 ? dist * 8 : -(dist * 8))));
                break;
            case 6:
                sh = yPos;
                break;
        }
        return sh;
    }
}
