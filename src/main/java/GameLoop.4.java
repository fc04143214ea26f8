public class GameLoop implements Runnable {
    boolean active2;
    byte bombCount;
    byte stage;
    byte energyLeft;
    byte modeAnim;
    byte flags;
    short heroX;
    short cameraTile;
    byte state;
    byte entryCount;
    byte charAlpha;
    TileMapRenderer renderer;
    GameView canvas;
    short spriteWidth;
    short boardCols;
    short boardRows;
    short boardHeight;
    short playerX;
    short playerY;
    short cameraX;
    short cameraY;
    short[][][] frames;
    short[][] objects;
    short[][] branchCounts;
    short[] path;
    short[][] cellStates;
    short[][] enemies;
    byte[][] blocks;
    byte[] freeSlots;
    byte[] dirDx;
    byte[] dirDy;
    short touchX;
    short touchY;
    short goalX;
    short cursor;
    short bossHp;
    short cursor2;
    byte waitTimer;
    boolean dead;
    boolean chasing;
    boolean dying;
    boolean canAct;
    byte chaseTarget;
    byte musicId;
    byte phase;
    byte actorIndex;
    byte animStep;
    short maxPosX;
    short maxPosY;
    boolean needRedraw;
    byte jumpCounter;
    byte coinCount;
    byte cursorIndex;
    byte difficulty;
    byte direction;
    byte modeTimer;
    byte aiState;
    byte facingDir;
    byte attackPhase;

    private void updatePosition() {
        if (canvas.keysDown[8]) {
            chasing = false;
            actorIndex = -1;
            if (musicId == -1) {
                cameraTile = (short) findRegion(playerX, playerY);
                needRedraw = false;
                jumpCounter = 0;
                for (int index = 0; index < entryCount; index++) {
                    path[index] = -1;
                    for (int slot = 0; slot < 4; slot++) {
                        branchCounts[index][slot] = -1;
                    }
                }
            }
            if (aiState == 0 && attackPhase != 1) {
                goalX = touchX;
                cursor = touchY;
                heroX = (short) findRegion(goalX, cursor);
            } else if ((attackPhase != 1 && energyLeft > 0 && (aiState == 3 || aiState == 2)) || (
                bombCount > 0 && attackPhase == 1 && musicId != -1)) {
                dying = false;
                actorIndex = musicId;
                facingDir = 1;
                goalX = playerX;
                cursor = playerY;
                bossHp = touchX;
                cursor2 = touchY;
                dead = true;
                int dx = 0;
                int dy = 0;
                if (actorIndex != -1) {
                    dx = enemies[actorIndex][1] - playerX;
                    dy = enemies[actorIndex][2] - playerY;
                } else if (musicId != -1) {
                    dx = enemies[musicId][1] - playerX;
                    dy = enemies[musicId][2] - playerY;
                }
                direction = directionOf(dx, dy);
                updateElementState(bossHp, cursor2);
                if (attackPhase == 1) {
                    bombCount--;
                } else if (attackPhase == 2) {
                    energyLeft--;
                }
            } else if ((attackPhase != 1 && energyLeft <= 0 && (aiState == 3 || aiState == 2)) || (
                bombCount <= 0 && attackPhase == 1 && musicId != -1)) {
                dying = true;
                waitTimer = 0;
            } else if (attackPhase != 1 && (chaseTarget != -1 && aiState == 1)) {
                actorIndex = chaseTarget;
                chasing = true;
                if (objects[actorIndex][0] == 4) {
                    goalX = objects[actorIndex][1];
                    cursor = (short) (objects[actorIndex][2] - 40);
                } else if (objects[actorIndex][0] == 5) {
                    goalX = (short) (objects[actorIndex][1] + 10);
                    cursor = (short) (objects[actorIndex][2] + 40);
                } else if (objects[actorIndex][0] == 2) {
                    goalX = (short) (objects[actorIndex][1] - 24);
                    cursor = (short) (objects[actorIndex][2] + 20);
                } else if (objects[actorIndex][0] == 3) {
                    goalX = (short) (objects[actorIndex][1] + 24);
                    cursor = (short) (objects[actorIndex][2] + 20);
                } else if (objects[actorIndex][0] == 8 || objects[actorIndex][0] == 9) {
                    goalX = 624;
                    cursor = 64;
                } else if (objects[actorIndex][0] == 14) {
                    goalX = objects[actorIndex][1];
                    cursor = objects[actorIndex][2];
                } else if (objects[actorIndex][0] == 16) {
                    goalX = 943;
                    cursor = 106;
                }
                heroX = (short) findRegion(goalX, cursor);
            } else if (attackPhase != 1 && (phase != -1 && aiState == 1)) {
                actorIndex = phase;
                if (cursorIndex == 0) {
                    if (cellStates[4][2] == -1) {
                        cellStates[13][0] = 1;
                    } else if (cellStates[2][0] == 1 && cellStates[4][2] == 1) {
                        cellStates[13][2] = -1;
                        cellStates[13][0] = 0;
                    }
                    if (cellStates[4][0] == 1) {
                        cellStates[14][2] = -1;
                        cellStates[14][0] = 0;
                    }
                } else if (cursorIndex == 1) {
                    if (cellStates[0][0] == 1) {
                        cellStates[12][2] = -1;
                        cellStates[12][0] = 0;
                    }
                    if (cellStates[10][2] == -1) {
                        cellStates[13][0] = 1;
                    } else if (cellStates[9][0] == 1 && cellStates[10][2] == 1) {
                        cellStates[13][2] = -1;
                        cellStates[13][0] = 0;
                    }
                    if (cellStates[10][0] == 1) {
                        cellStates[14][2] = -1;
                        cellStates[14][0] = 0;
                    }
                } else if (cursorIndex == 2) {
                    if (cellStates[9][0] == 1) {
                        cellStates[10][2] = -1;
                        cellStates[10][0] = 0;
                    }
                    if (cellStates[10][0] == 1) {
                        cellStates[10][0] = 0;
                    }
                } else if (cursorIndex == 3) {
                    if (cellStates[1][0] == 1) {
                        cellStates[1][0] = 0;
                    }
                } else if (cursorIndex == 4) {
                    cellStates[4 + coinCount][0] = 0;
                    cellStates[0][0] = 0;
                    cellStates[1][0] = 0;
                    cellStates[2][0] = 0;
                    cellStates[3][0] = 0;
                }
                canAct = true;
                byte tile = blocks[actorIndex][6];
                // target the centre of the cell's rectangle (cell units of 8 pixels)
                goalX = (short) ((cellStates[tile][3] << 3) + (cellStates[tile][5] << 3) >> 1);
                cursor = (short) ((cellStates[tile][4] << 3) + (cellStates[tile][6] << 3) >> 1);
                heroX = (short) findRegion(goalX, cursor);
            }
            chaseTarget = -1;
            musicId = -1;
            phase = -1;
        } else if (canvas.keysDown[1]) {
            if (attackPhase == 1) {
                if (touchY > playerY - (boardCols - 3 << 4)) {
                    if (musicId != -1) {
                        if (touchY >= 8) {
                            if (touchY <= maxPosY + (boardCols - 3 << 2)) {
                                touchY -= 4;
                                cameraY = (short) (touchY - (boardCols - 3 << 2));
                            } else {
                                touchY -= 4;
                            }
                        }
                    } else if (touchY >= 8) {
                        if (touchY <= maxPosY + (boardCols - 3 << 2)) {
                            touchY -= 8;
                            cameraY = (short) (touchY - (boardCols - 3 << 2));
                        } else {
                            touchY -= 8;
                        }
                    }
                }
            } else if (attackPhase == 2) {
                if (aiState == 3 || aiState == 2) {
                    if (touchY - cameraY >= 8) {
                        touchY -= 4;
                    } else if (playerY - cameraY < (boardCols - 3 << 3) && touchY >= 8) {
                        cameraY -= 4;
                        touchY -= 4;
                    }
                } else {
                    if (touchY - cameraY >= 8) {
                        touchY -= 8;
                    } else if (playerY - cameraY < (boardCols - 3 << 3) && touchY >= 8) {
                        cameraY -= 8;
                        touchY -= 8;
                    }
                }
            }

            try {
                Thread.sleep(20);
            } catch (Exception ex) {
            }
        } else if (canvas.keysDown[5]) {
            if (attackPhase == 1) {
                if (touchX < playerX + (spriteWidth << 4)) {
                    if (musicId != -1) {
                        if (touchX <= (boardRows << 3) - 8) {
                            if (touchX >= spriteWidth << 2) {
                                touchX += 4;
                                cameraX = (short) (touchX - (spriteWidth << 2));
                            } else {
                                touchX += 4;
                            }
                        }
                    } else if (touchX <= (boardRows << 3) - 8) {
                        if (touchX >= spriteWidth << 2) {
                            touchX += 8;
                            cameraX = (short) (touchX - (spriteWidth << 2));
                        } else {
                            touchX += 8;
                        }
                    }
                }
            } else if (attackPhase == 2) {
                if (aiState == 3 || aiState == 2) {
                    if (touchX - cameraX <= (spriteWidth << 3) - 8) {
                        touchX += 4;
                    } else if (playerX - cameraX > 12 && touchX < (boardRows << 3) - 8) {
                        cameraX += 4;
                        touchX += 4;
                    }
                } else {
                    if (touchX - cameraX <= (spriteWidth << 3) - 8) {
                        touchX += 8;
                    } else if (playerX - cameraX > 12 && touchX < (boardRows << 3) - 8) {
                        cameraX += 8;
                        touchX += 8;
                    }
                }
            }

            try {
                Thread.sleep(20);
            } catch (Exception ex) {
            }
        } else if (canvas.keysDown[6]) {
            if (attackPhase == 1) {
                if (touchY < playerY + (boardCols - 3 << 4)) {
                    if (musicId != -1) {
                        if (touchY <= (boardHeight << 3) - 8) {
                            if (touchY >= boardCols - 3 << 2) {
                                touchY += 4;
                                cameraY = (short) (touchY - (boardCols - 3 << 2));
                            } else {
                                touchY += 4;
                            }
                        }
                    } else if (touchY <= (boardHeight << 3) - 8) {
                        if (touchY >= boardCols - 3 << 2) {
                            touchY += 8;
                            cameraY = (short) (touchY - (boardCols - 3 << 2));
                        } else {
                            touchY += 8;
                        }
                    }
                }
            } else if (attackPhase == 2) {
                if (aiState == 3 || aiState == 2) {
                    if (touchY - cameraY <= (boardCols - 3 << 3) - 12) {
                        touchY += 4;
                    } else if (playerY - cameraY > 46 && touchY < (boardHeight << 3) - 8) {
                        cameraY += 4;
                        touchY += 4;
                    }
                } else {
                    if (touchY - cameraY <= (boardCols - 3 << 3) - 12) {
                        touchY += 8;
                    } else if (playerY - cameraY > 46 && touchY < (boardHeight << 3) - 8) {
                        cameraY += 8;
                        touchY += 8;
                    }
                }
            }

            try {
                Thread.sleep(20);
            } catch (Exception ex) {
            }
        } else if (canvas.keysDown[2]) {
            if (attackPhase == 1) {
                if (touchX > playerX - (spriteWidth << 4)) {
                    if (musicId != -1) {
                        if (touchX >= 8) {
                            if (touchX <= maxPosX + (spriteWidth << 2)) {
                                touchX -= 4;
                                cameraX = (short) (touchX - (spriteWidth << 2));
                            } else {
                                touchX -= 4;
                            }
                        }
                    } else if (touchX >= 8) {
                        if (touchX <= maxPosX + (spriteWidth << 2)) {
                            touchX -= 8;
                            cameraX = (short) (touchX - (spriteWidth << 2));
                        } else {
                            touchX -= 8;
                        }
                    }
                }
            } else if (attackPhase == 2) {
                if (aiState == 3 || aiState == 2) {
                    if (touchX - cameraX >= 8) {
                        touchX -= 4;
                    } else if (playerX - cameraX < (spriteWidth << 3) - 12 && touchX >= 8) {
                        cameraX -= 4;
                        touchX -= 4;
                    }
                } else {
                    if (touchX - cameraX >= 8) {
                        touchX -= 8;
                    } else if (playerX - cameraX < (spriteWidth << 3) - 12 && touchX >= 8) {
                        cameraX -= 8;
                        touchX -= 8;
                    }
                }
            }

            try {
                Thread.sleep(20);
            } catch (Exception ex) {
            }
        } else {
            if (active2) {
                // toggle between the two aiming modes
                if (cursorIndex >= 1 && canvas.keysDown[14]) {
                    if (attackPhase == 2) {
                        attackPhase = 1;
                        flags |= 0x80;
                        modeAnim = 7;
                        modeTimer = 0x40;
                        facingDir = (byte) 3;
                        goalX = playerX;
                        cursor = playerY;
                        cameraX = (short) (touchX - (spriteWidth << 2));
                        cameraY = (short) (touchY - ((boardCols - 2) << 2));
                    } else if (attackPhase == 1) {
                        attackPhase = 2;
                        flags |= 0x40;
                        modeAnim = 6;
                        modeTimer = 0x40;
                        byte dir = directionOf(touchX - playerX, touchY - playerY);
                        touchX = (short) (playerX + dirDx[dir] * 2);
                        touchY = (short) (playerY + dirDy[dir] * 2);
                        goalX = playerX;
                        cursor = playerY;
                        cameraX = (short) (touchX - (spriteWidth << 2));
                        cameraY = (short) (touchY - ((boardCols - 2) << 2));
                    }
                    return;
                }
            }
            // lock onto the nearest visible enemy in range
            if (attackPhase == 2 && (canvas.keysDown[16] || canvas.keysDown[17])) {
                chaseTarget = -1;
                musicId = -1;
                phase = -1;
                int bestDist = -1;
                int bestY = -1;
                int bestX = -1;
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
                        if (enemies[idx][3] != 14 && enemies[idx][1] - playerX < 150 && enemies[idx][1] - playerX > -150 && enemies[idx][2] - playerY < 160 && enemies[idx][2] - playerY > -160 && isLineClear(playerX, playerY, enemies[idx][1], enemies[idx][2])) {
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
                    touchX = enemies[bestIndex][1];
                    if (enemies[bestIndex][0] == 1) {
                        touchY = (short) (enemies[bestIndex][2] - 21 - 7);
                    } else if (enemies[bestIndex][0] == 5) {
                        touchY = (short) (enemies[bestIndex][2] - 23 - (enemies[bestIndex][3] == 16 ? 10 : 0));
                    } else {
                        touchY = (short) (enemies[bestIndex][2] - (22));
                    }
                    facingDir = 1;
                    direction = directionOf(dx, dy);
                }
                return;
            }
            if (attackPhase == 1) {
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
}
