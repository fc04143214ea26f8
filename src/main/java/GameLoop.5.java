import javax.microedition.lcdui.Image;

public class GameLoop implements Runnable {

    PhantomMIDlet midlet;
    GameView canvas;
    boolean flipped;
    boolean animating;
    byte stage;
    short playerX;
    short playerY;
    private boolean finished;
    short goalX;
    byte actionKind;
    byte difficulty2;
    short touchY;
    short touchX;
    byte frameCounter;
    byte bombCount;
    boolean forceStop;
    short holdTicks;
    short[][] enemies;
    TileMapRenderer renderer;
    short cameraY;
    short cameraX;
    short mapWidth;
    byte gameMode;
    short activeLayer;
    short lastTileY;
    short moveDy;
    short cursor;
    short cursor2;
    short levelPhase;
    byte coinCount;
    short[][] objects;
    short[][][] frames;
    byte energyLeft;
    byte cooldown;
    short boardRows;
    byte savedState;
    byte defaultSaveTimer = 11;
    byte hudState;
    byte menuSize;
    byte areaCount;
    byte[] levelSizes;
    int ammo;
    String[] debugNames;
    short dirY;
    short dirX;
    final byte maxLevel;
    final long seed;
    short[] counters;

    // Handles menu navigation and selection for the current menu stage.
    private void updateState() {
        canvas.itemCount = -1;
        if (stage > 0) {
            canvas.itemCount = levelSizes[(stage + 1)] - levelSizes[stage] - 1;
        } else {
            canvas.itemCount = levelSizes[(stage + 1)] - 1;
        }

        if (canvas.keysDown[1]) {
            if ((stage == 3) || (stage == 4)) {
                if (holdTicks > 0) {
                    holdTicks -= 1;
                    if (holdTicks == 0) {
                        canvas.showLeftMark = false;
                    }
                    canvas.showRightMark = true;
                } else {
                    canvas.showLeftMark = false;
                    canvas.showRightMark = true;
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
                    canvas.selection = menuSize + 1;
                }
            } else if ((stage == 0) || (stage == 2) || (stage == 6) || (stage == 5)) {
                if (canvas.selection > 0) {
                    canvas.selection -= 1;
                } else {
                    canvas.selection = canvas.itemCount;
                }
            }
        } else if (canvas.keysDown[6]) {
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
                if ((holdTicks + 12) <= canvas.itemCount) {
                    holdTicks += 1;
                    canvas.showLeftMark = true;
                    if ((holdTicks + 12) > canvas.itemCount) {
                        canvas.showRightMark = false;
                    }
                } else {
                    canvas.showLeftMark = true;
                    canvas.showRightMark = false;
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
                if (canvas.selection < menuSize + 1) {
                    canvas.selection += 1;
                } else {
                    canvas.selection = 1;
                }
            }
        } else if (canvas.keysDown[8] || canvas.keysDown[19]) {
            if (stage == 0) {
                canvas.stopMusic();
                switch (canvas.selection) {
                    case 0 : {
                        stage = 1;
                        canvas.selection = 1;
                        canvas.showLeftMark = false;
                        canvas.showRightMark = false;
                        canvas.fontSet = 1;
                        canvas.keysDown[19] = false;
                        break;
                    }
                    case 1 : {
                        stage = 3;
                        canvas.selection = 0;
                        canvas.showLeftMark = false;
                        canvas.showRightMark = true;
                        canvas.fontSet = 1;
                        holdTicks = 0;
                        canvas.keysDown[19] = false;
                        break;
                    }
                    case 2 : {
                        stage = 7;
                        canvas.selection = -1;
                        canvas.showLeftMark = false;
                        canvas.showRightMark = false;
                        canvas.fontSet = 1;
                        canvas.keysDown[19] = false;
                        break;
                    }
                    case 3 : {
                        stage = 2;
                        canvas.selection = 0;
                        canvas.showLeftMark = false;
                        canvas.showRightMark = false;
                        canvas.fontSet = 1;
                        canvas.keysDown[19] = false;
                        break;
                    }
                    case 4 : {
                        stage = 4;
                        canvas.selection = 0;
                        canvas.showLeftMark = false;
                        canvas.showRightMark = true;
                        canvas.fontSet = 1;
                        holdTicks = 0;
                        canvas.keysDown[19] = false;
                        break;
                    }
                    case 5 : {
                        stage = 5;
                        canvas.selection = 2;
                        canvas.showLeftMark = false;
                        canvas.showRightMark = false;
                        canvas.fontSet = 1;
                        canvas.keysDown[19] = false;
                        break;
                    }
                }
            } else if (stage == 1) {
                if (canvas.selection == menuSize + 1) {
                    stage = 0;
                    canvas.selection = 0;
                    canvas.showLeftMark = true;
                    canvas.showRightMark = true;
                    canvas.fontSet = 1;
                    canvas.keysDown[19] = false;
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
                    difficulty2 = gameMode;
                    canvas.loadProgress = 8;
                    hudState = 1;
                    canvas.state = 3;
                    System.gc();
                    levelPhase = 0;
                    mapWidth = 0;
                    energyLeft = 11;
                    defaultSaveTimer = energyLeft;
                    canvas.keysDown[8] = false;
                    canvas.keysDown[19] = false;
                    canvas.keysDown[20] = false;
                }
            } else if (stage == 2) {
                switch (canvas.selection) {
                    case 0 : {
                        savedState = (byte)(savedState ^ 1);
                        canvas.keysDown[19] = false;
                        break;
                    }
                    case 1 : {
                        String[] names = new String[5];
                        names[0] = "AAAAA";
                        names[1] = "BBBBB";
                        names[2] = "CCCCC";
                        names[3] = "DDDDD";
                        names[4] = "EEEEE";
                        debugNames = names;
                        short[] scores = new short[5];
                        scores[0] = 0;
                        scores[1] = 0;
                        scores[2] = 0;
                        scores[3] = 0;
                        scores[4] = 0;
                        counters = scores;
                        saveScores();
                        stage = 7;
                        System.gc();
                        canvas.keysDown[19] = false;
                        break;
                    }
                    case 2 : {
                        stage = 0;
                        canvas.selection = 3;
                        canvas.showLeftMark = true;
                        canvas.showRightMark = true;
                        canvas.fontSet = 1;
                        canvas.keysDown[19] = false;
                        break;
                    }
                }
            } else if (stage == 3) {
                stage = 0;
                canvas.selection = 1;
                canvas.showLeftMark = true;
                canvas.showRightMark = true;
                canvas.fontSet = 1;
                canvas.keysDown[19] = false;
            } else if (stage == 4) {
                stage = 0;
                canvas.selection = 4;
                canvas.showLeftMark = true;
                canvas.showRightMark = true;
                canvas.fontSet = 1;
                canvas.keysDown[19] = false;
            } else if (stage == 7) {
                stage = 0;
                canvas.selection = 2;
                canvas.showLeftMark = true;
                canvas.showRightMark = true;
                canvas.fontSet = 1;
                canvas.keysDown[19] = false;
            }
            else if(stage == 5) {
            	switch (canvas.selection) {
                    case 1 : {
                        saveSettings();
                        midlet.quitGame();
                        canvas.keysDown[19] = false;
                        break;
                    }
                    case 2 : {
                        stage = 0;
                        canvas.selection = 5;
                        canvas.showLeftMark = true;
                        canvas.showRightMark = true;
                        canvas.fontSet = 1;
                        canvas.keysDown[19] = false;
                        break;
                    }
                }
            } else if (stage == 6) {
                switch (canvas.selection) {
                    case 0 : {
                        hudState = 0;
                        forceStop = false;
                        canvas.state = 1;
                        canvas.keysDown[8] = false;
                        canvas.keysDown[19] = false;
                        canvas.keysDown[20] = false;
                        break;
                    }
                    case 1 : {
                        savedState = (byte)(savedState ^ 1);
                        canvas.keysDown[19] = false;
                        break;
                    }
                    case 2 : {
                        stage = 8;
                        canvas.selection = 4;
                        canvas.fontSet = 1;
                        System.gc();
                        canvas.keysDown[19] = false;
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
                        canvas.keysDown[19] = false;
                        break;
                    }
                    case 4 : {
                        System.gc();
                        hudState = 0;
                        canvas.state = 1;
                        canvas.keysDown[8] = false;
                        canvas.keysDown[19] = false;
                        break;
                    }
                }
            } else if (stage == 9) {
                flipped = false;
                switch (canvas.selection) {
                    case 3 : {
                        canvas.stopMusic();
                        energyLeft = defaultSaveTimer;
                        bombCount = 4;
                        cooldown = 30;
                        canvas.state = 3;
                        System.gc();
                        levelPhase = 0;
                        canvas.keysDown[8] = false;
                        canvas.keysDown[19] = false;
                        finished = false;
                        break;
                    }
                    case 4 : {
                        canvas.stopMusic();
                        System.gc();
                        canvas.state = 7;
                        stage = 10;
                        canvas.keysDown[19] = false;
                        finished = true;
                        break;
                    }
                }
            }
        }
    }

    private void slideCamera() {
        animating = true;
        if (objects[activeLayer][3] == 0) {
            if ((lastTileY < Math.abs(dirX)) && (moveDy < Math.abs(dirY))) {
                cameraX = (short)(cameraX + ((dirX / Math.abs(dirX)) * 8));
                cameraY = (short)(cameraY + ((dirY / Math.abs(dirY)) * 8));
                lastTileY = (short)(lastTileY + 1);
                moveDy = (short)(moveDy + 1);
            } else if ((lastTileY < Math.abs(dirX)) && (moveDy >= Math.abs(dirY))) {
                cameraX = (short)(cameraX + ((dirX / Math.abs(dirX)) * 8));
                lastTileY = (short)(lastTileY + 1);
            } else if ((lastTileY >= Math.abs(dirX)) && (moveDy < Math.abs(dirY))) {
                cameraY = (short)(cameraY + ((dirY / Math.abs(dirY)) * 8));
                moveDy = (short)(moveDy + 1);
            } else {
                objects[activeLayer][3] = 1;
            }
        } else if (objects[activeLayer][3] == objects[activeLayer][5]) {
            if ((lastTileY < (Math.abs(dirX) * 2)) && (moveDy < (Math.abs(dirY) * 2))) {
                cameraX = (short)(cameraX + ((dirX / Math.abs(dirX)) * -8));
                cameraY = (short)(cameraY + ((dirY / Math.abs(dirY)) * -8));
                lastTileY = (short)(lastTileY + 1);
                moveDy = (short)(moveDy + 1);
            } else if ((lastTileY < (Math.abs(dirX) * 2)) && (moveDy >= (Math.abs(dirY) * 2))) {
                cameraX = (short)(cameraX + ((dirX / Math.abs(dirX)) * -8));
                lastTileY = (short)(lastTileY + 1);
            } else if ((lastTileY >= (Math.abs(dirX) * 2)) && (moveDy < (Math.abs(dirY) * 2))) {
                cameraY = (short)(cameraY + ((dirY / Math.abs(dirY)) * -8));
                moveDy = (short)(moveDy + 1);
            } else if ((lastTileY >= (Math.abs(dirX) * 2)) && (moveDy >= (Math.abs(dirY) * 2))) {
                activeLayer = -1;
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
        if (cooldown <= 0 || ammo <= -5 || (gameMode == 1 && ammo <= 0 && enemies[12][3] == 12)) {
            if (canvas.loadProgress >= 8) {
                stage = 9;
                canvas.playTrack(2);
                canvas.selection = 3;
                canvas.showLeftMark = false;
                canvas.showRightMark = false;
                canvas.fontSet = 1;
                canvas.state = 2;
                canvas.keysDown[1] = false;
                canvas.keysDown[6] = false;
                canvas.keysDown[8] = false;
                finished = false;
                return;
            }
            canvas.loadProgress++;
        } else {
            if (actionKind >= 0) {
                animating = true;
                if (canvas.loadProgress < 8) {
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
                                touchX = playerX;
                                goalX = playerX;
                                touchY = playerY;
                                cursor = playerY;
                            }
                            actionKind = -1;
                            animating = false;
                            break;
                        }
                        case 2 : {
                            if ((gameMode == 3 && frameCounter == 0) || frameCounter == 6)
                            {
                                loadLevel2();
                            }
                            if (gameMode == 4) {
                                playerX = 48;
                                playerY = 128;
                                cameraX = 0;
                                cameraY = 48;
                                touchX = (short)(playerX + 24);
                                goalX = playerX;
                                touchY = playerY;
                                cursor = playerY;
                            }
                            actionKind = -1;
                            animating = false;
                            break;
                        }
                        case 3 : {
                            if (frameCounter == 0) {
                                loadLevel2();
                            }
                            if (gameMode == 4) {
                                playerX = 208;
                                playerY = 128;
                                cameraX = 128;
                                cameraY = 48;
                                touchX = (short)(playerX - 2);
                                goalX = playerX;
                                touchY = playerY;
                                cursor = playerY;
                            } else if (gameMode == 3) {
                                playerX = 480;
                                playerY = 128;
                                cameraX = 400;
                                cameraY = 48;
                                touchX = (short)(playerX - 2);
                                goalX = playerX;
                                touchY = playerY;
                                cursor = playerY;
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
                                touchX = playerX;
                                goalX = playerX;
                                touchY = (short)(playerY + 2);
                                cursor = playerY;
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
}
