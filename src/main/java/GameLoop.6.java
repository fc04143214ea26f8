public class GameLoop implements Runnable {
    int progressCode;
    boolean lastMessageShown;
    boolean cutsceneStarted;
    boolean showingMessage;
    boolean eventUnlocked;
    boolean regressed;
    boolean skipMessages;
    byte bonusPower;
    byte gameState;
    byte maxLife;
    byte life = 11;
    byte rewardType;
    byte lastReward;
    byte itemFlags;
    short targetObject;
    short scrollStepX;
    short scrollStepY;
    short scrollTickX;
    short scrollTickY;
    MessageBox messageBox;
    GameCanvas canvas;
    short scrollLimit;
    short playerX;
    short playerY;
    short cameraX;
    short cameraY;
    short[][][] mapData;
    short[][] objects;
    short[][] events;
    short[][] frameData;
    byte[][] roomFlags;
    final long startTime;
    byte flashTimer;
    short partnerX;
    short partnerY;
    short targetX;
    short targetY;
    short frameTick;
    boolean actionPressed;
    byte menuCursor;
    byte roomId;
    byte itemsCollected;
    byte puzzleIndex;
    byte puzzleStep;
    byte stagesCleared;
    byte lastSwitch;
    byte stage;
    byte nextStage;
    byte messageIndex;
    byte rewardTimer;
    final byte maxStage;
    int cutsceneTimer;
    int cutsceneStep;
    byte spriteEnd;

    /*
     * Checks every active event and runs the ones whose trigger is met.
     * Event row layout: [0] triggered, [1] trigger type, [2] -1 when active,
     * [3..6] trigger area in tiles, [7] reward type, [8] room, [9..] message pairs.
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
                        if (roomId == events[i][8] && targetX >= left && targetY >= top && targetX <= right && targetY <= bottom && playerX <= targetX + 5 && playerX >= targetX - 5
                                && playerY <= targetY + 5 && playerY >= targetY - 5) {
                            events[i][0] = 1;
                            rewardType = (byte) events[i][7];
                            if (stage == 0) {
                                if (events[5][0] == 1) {
                                    events[2][0] = 1;
                                    events[3][0] = 1;
                                    events[4][2] = -1;
                                }
                                if (events[2][0] == 1) {
                                    events[3][2] = -1;
                                }
                                if (events[4][0] == 1) {
                                    roomFlags[2][5] = 1;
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
                            if (stage == 1) {
                                if (i == 9) {
                                    roomFlags[9][0] = 1;
                                    progressCode = 8;
                                }
                                if (events[10][0] == 1) {
                                    roomFlags[7][0] = 1;
                                    roomFlags[8][0] = 1;
                                    roomFlags[9][0] = 1;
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
                                    eventUnlocked = true;
                                }
                                if (events[10][0] == 1) {
                                    events[11][2] = -1;
                                }
                                break;
                            }
                            if (stage == 5) {
                                // scroll the view towards the object that the event opened
                                if (events[7][0] == 1 && objects[5][3] == 0) {
                                    scrollStepX = (short) (objects[5][1] - 88 - cameraX >> 3);
                                    scrollStepY = (short) (objects[5][2] - 96 - cameraY >> 3);
                                    spriteEnd = 10;
                                    loadSprites(6);
                                    scrollTickX = 0;
                                    scrollTickY = 0;
                                    targetObject = 5;
                                }
                                if (events[8][0] == 1 && objects[6][3] == 0) {
                                    scrollStepX = (short) (objects[6][1] - 88 - cameraX >> 3);
                                    scrollStepY = (short) (objects[6][2] - 96 - cameraY >> 3);
                                    spriteEnd = 14;
                                    loadSprites(10);
                                    scrollTickX = 0;
                                    scrollTickY = 0;
                                    targetObject = 6;
                                }
                                if (events[9][0] == 1 && objects[7][3] == 0) {
                                    scrollStepX = (short) (objects[7][1] - 88 - cameraX >> 3);
                                    scrollStepY = (short) (objects[7][2] - 96 - cameraY >> 3);
                                    spriteEnd = 18;
                                    loadSprites(14);
                                    scrollTickX = 0;
                                    scrollTickY = 0;
                                    targetObject = 7;
                                }
                                if (events[10][0] == 1 && objects[8][3] == 0) {
                                    scrollStepX = (short) (objects[8][1] - 88 - cameraX >> 3);
                                    scrollStepY = (short) (objects[8][2] - 96 - cameraY >> 3);
                                    spriteEnd = 22;
                                    loadSprites(18);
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
                        if (stage == 2 && events[15][0] == 1) {
                            events[14][2] = -1;
                            break;
                        }
                        if (stage == 6 && i == 0) {
                            cutsceneStep = 0;
                            cutsceneTimer = 0;
                            cutsceneStarted = true;
                        }
                        break;
                    case 2:
                        if (playerX >= left && playerY >= top && playerX <= right && playerY <= bottom) {
                            events[i][0] = 1;
                            rewardType = (byte) events[i][7];
                            if (stage == 0 && i == 7) {
                                cutsceneTimer = 0;
                                cutsceneStarted = true;
                                break;
                            }
                            if (stage == 4 && i == 11) {
                                cutsceneTimer = 0;
                                cutsceneStarted = true;
                            }
                        }
                        break;
                    case 3:
                        lastSwitch = 0;
                        if (stage < 6) {
                            events[i][0] = 1;
                            if (stage <= 2 || stage == 5) {
                                nextStage++;
                            }
                            life = maxLife;
                            if (stage <= 2 && stagesCleared <= stage + 1) {
                                stagesCleared++;
                            }
                            startStage();
                            break;
                        }
                        if (stage >= 6) {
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
                            if (stage == 1 && i == 8) {
                                cutsceneTimer = 0;
                                cutsceneStarted = true;
                            }
                        }
                        break;
                    case 6:
                        if (roomId == events[i][8] && targetX >= left && targetY >= top && targetX <= right && targetY <= bottom && actionPressed && playerX <= targetX + 5
                                && playerX >= targetX - 5 && playerY <= targetY + 5 && playerY >= targetY - 5) {
                            lastSwitch = 1;
                            events[i][0] = 1;
                            if (stage == 4) {
                                if (solutions[puzzleIndex][puzzleStep] == 0) {
                                    puzzleStep++;
                                } else {
                                    puzzleStep = 0;
                                }
                            }
                            actionPressed = false;
                        }
                        break;
                    case 7:
                        if (roomId == events[i][8] && targetX >= left && targetY >= top && targetX <= right && targetY <= bottom && actionPressed && playerX <= targetX + 5
                                && playerX >= targetX - 5 && playerY <= targetY + 5 && playerY >= targetY - 5) {
                            lastSwitch = 2;
                            events[i][0] = 1;
                            if (stage == 4) {
                                if (solutions[puzzleIndex][puzzleStep] == 1) {
                                    puzzleStep++;
                                } else {
                                    puzzleStep = 0;
                                }
                                if (puzzleStep == 6) {
                                    nextStage++;
                                    life = maxLife;
                                    break;
                                }
                            } else if (stage == 3) {
                                nextStage++;
                                regressed = false;
                            }
                            actionPressed = false;
                        }
                        break;
                    case 8:
                        if (roomId == events[i][8] && targetX >= left && targetY >= top && targetX <= right && targetY <= bottom && actionPressed && playerX <= targetX + 5
                                && playerX >= targetX - 5 && playerY <= targetY + 5 && playerY >= targetY - 5) {
                            lastSwitch = 3;
                            events[i][0] = 1;
                            if (stage == 4) {
                                if (puzzleStep == 0) {
                                    nextStage--;
                                    regressed = true;
                                    break;
                                }
                                if (solutions[puzzleIndex][puzzleStep] == 2) {
                                    puzzleStep++;
                                } else {
                                    puzzleStep = 0;
                                }
                            }
                            actionPressed = false;
                        }
                        break;
                    case 9:
                        if (roomId == events[i][8] && targetX >= left && targetY >= top && targetX <= right && targetY <= bottom && actionPressed && playerX <= targetX + 5
                                && playerX >= targetX - 5 && playerY <= targetY + 5 && playerY >= targetY - 5) {
                            lastSwitch = 4;
                            events[i][0] = 1;
                            if (stage == 4) {
                                if (solutions[puzzleIndex][puzzleStep] == 3) {
                                    puzzleStep++;
                                } else {
                                    puzzleStep = 0;
                                }
                            }
                            actionPressed = false;
                        }
                        break;
                    default:
                        break;
                }
                switch (rewardType) {
                    case 0:
                        roomFlags[events[i][8]][3] = 0;
                        itemsCollected++;
                        break;
                    case 1:
                        roomFlags[events[i][8]][3] = 0;
                        flashTimer = 30;
                        itemsCollected++;
                        break;
                    case 2:
                        roomFlags[events[i][8]][3] = 0;
                        itemsCollected++;
                        break;
                    case 3:
                        roomFlags[events[i][8]][3] = 0;
                        bonusPower += 4;
                        itemsCollected++;
                        break;
                    case 4:
                        roomFlags[events[i][8]][3] = 0;
                        maxLife += 11;
                        itemsCollected++;
                        break;
                    case 5:
                        roomFlags[events[i][8]][3] = 0;
                        itemsCollected++;
                        break;
                    default:
                        break;
                }
                if (events[i][0] == 1) {
                    if (events[i][10] != -1) {
                        if (stage != 4) {
                            messageIndex = 9;
                        } else {
                            messageIndex = (byte) (9 + puzzleStep * 2);
                        }
                        if (messageIndex < events[i].length) {
                            this.canvas.keys[5] = false;
                            this.canvas.keys[8] = false;
                        }
                        showingMessage = false;
                        // page through the event's messages until the player leaves them
                        while (messageIndex < events[i].length) {
                            boolean[] keys = this.canvas.keys;
                            if (keys[20] || skipMessages) {
                                showingMessage = false;
                                gameState = 6;
                                this.canvas.cursor = 0;
                                this.canvas.menuState = 2;
                                while (this.canvas.menuState == 2 && gameState == 6) {
                                    updateMenu();
                                    this.canvas.repaint();
                                }
                                boolean[] keys1 = this.canvas.keys;
                                keys1[13] = false;
                                boolean[] keys2 = this.canvas.keys;
                                keys2[8] = false;
                                if (gameState != 6 && this.canvas.menuState != 1) {
                                    break;
                                }
                            }
                            this.canvas.messageMode = 0;
                            showingMessage = true;
                            int savedX = messageBox.x;
                            boolean backPressed = this.canvas.keys[2];
                            int advance = !this.canvas.keys[5] && !this.canvas.keys[8] ? 0 : 1;
                            this.canvas.keys[2] = false;
                            this.canvas.keys[5] = false;
                            this.canvas.keys[8] = false;
                            if (stage == 4 && i == 7 || stage != 4) {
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
                                messageBox.messageId = events[i][messageIndex];
                                this.canvas.messageParam = events[i][messageIndex + 1];
                                if (messageIndex == events[i].length - 2 && rewardType == 8) {
                                    lastMessageShown = true;
                                } else {
                                    lastMessageShown = false;
                                }
                            } else {
                                lastMessageShown = false;
                            }
                            this.canvas.repaint();
                            this.canvas.serviceRepaints();
                            messageBox.x = savedX;
                        }
                        if (gameState != 6 && this.canvas.menuState != 1) {
                            showingMessage = false;
                            return;
                        }
                        showingMessage = false;
                        this.canvas.messageMode = 1;
                        if (rewardType >= 0 && rewardType != 8) {
                            itemFlags |= 1 << rewardType;
                            lastReward = rewardType;
                            rewardTimer = 44;
                        }
                        messageBox.messageId = 0;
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
}
