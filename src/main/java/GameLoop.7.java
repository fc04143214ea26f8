import java.util.Random;

public class GameLoop implements Runnable {
	Random rnd;
	byte gameMode;
	TileMapRenderer renderer;
	boolean fired, animating;
	int bonus;
	int clipMinX, clipMinY, clipMaxX, clipMaxY;
	byte difficulty2, aiState, stage, lastAction;
	int shotsLeft, playerCell, enemyCell;
	byte musicId, fallTimer;
	short touchX, touchY, boardCols, boardRows, cursor, phaseTimer;
	short altCell, playerX, playerY, activeCount;
	int attackTimer;
	byte attackPhase, difficulty, ammo2, cooldown;

	boolean canHit;
	int facing;
	boolean dying;
	byte[][] blocks;
	byte[] flags;
	short[][][] frames;
	short nodes[][], cellStates[][], enemies[][], objects[][];

	private void updateEnemies() {
		try {
			clipMinX = renderer.cameraY - 110;
			clipMaxX = renderer.cameraY + 220 + 110;
			clipMinY = renderer.cameraX - 88;
			clipMaxY = renderer.cameraX + 176 + 88;

			// Iterate over all enemies
			for (int i = 0; i < enemies.length; i++) {

				// Update only if within camera range
				if (enemies[i][1] >= clipMinY && enemies[i][1] <= clipMaxY && enemies[i][2] >= clipMinX && enemies[i][2] <= clipMaxX) {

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

									boolean near_left = collides(enemies[i][1], enemies[i][2], enemies[i][6], enemies[i][8], 150, 150, 21, 47) > 0;
									boolean near_right = collides(enemies[i][1], enemies[i][2], enemies[i][6], enemies[i][8], enemies[i][12] != -1 ? 70 : 75, enemies[i][12] != -1 ? 50 : 110, 21, 47) > 0;

									// Enemy in the same region as the player...
									if (playerCell == enemyCell && !animating) {
										// Enemy close to player...
										if (near_right) {
											if (isLineClear(enemies[i][1], enemies[i][2], playerX, playerY) && enemies[i][3] <= 3) {
												enemies[i][9] = 0;
												enemies[i][3] = 4;
											} else if (!isLineClear(enemies[i][1], enemies[i][2], playerX, playerY) && enemies[i][3] <= 5) {
												enemies[i][3] = 2;
											}
										// Enemy not close to player...
										} else if ((near_left || isLineClear(enemies[i][1], enemies[i][2], playerX, playerY)) && enemies[i][12] != -1 && enemies[i][3] <= 5) {
											enemies[i][3] = 2;
										}
									// Enemy in another region than the player...
									} else if (playerCell != enemyCell && !animating && nodes[enemyCell][13] != -1) {
										// Enemy close to player...
										if (near_right) {
											if (isLineClear(enemies[i][1], enemies[i][2], playerX, playerY) && enemies[i][3] <= 3) {
												enemies[i][9] = (short) ((rnd.nextInt() & 12) + 12);
												enemies[i][3] = 5;
											} else if (!isLineClear(enemies[i][1], enemies[i][2], playerX, playerY) && enemies[i][3] > 1 && enemies[i][3] < 6 && enemies[i][12] != -1) {
												enemies[i][3] = 3;
											}
										// Enemy not close to player...
										} else if (enemies[i][3] > 1 && enemies[i][3] < 6 && enemies[i][12] != -1) {
											enemies[i][3] = 3;
										// Enemy with line of sight to player...
										} else if (near_left && isLineClear(enemies[i][1], enemies[i][2], playerX, playerY) && enemies[i][12] != -1 && enemies[i][3] <= 5) {
											enemies[i][3] = 3;
										}
									}

									// In game mode 1, count each enemy once when it engages
									if (gameMode == 1 && enemies[i][0] != 3 && enemies[i][13] == 0 && enemies[i][3] >= 3 && enemies[i][3] <= 6) {
										this.enemies[i][13] = 1;
										ammo2++;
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
												enemies[i][8] = (short) 4;
											} else if (enemies[i][8] == 4) {
												enemies[i][8] = (short) 0;
											} else if (enemies[i][8] == 2) {
												enemies[i][8] = (short) 6;
											} else if (enemies[i][8] == 6) {
												enemies[i][8] = (short) 2;
											}

											enemies[i][3] = 1;
										} break;
										case 1: {
											updateIdle(i);
										} break;
										case 2: {
											steerTowardPlayer(i);
										} break;
										case 3: {
											pathfindToPlayer(i);
										} break;
										case 4: {
											updateEffect(i);
										} break;
										case 5: {
											enemies[i][8] = (short) directionOf(playerX - enemies[i][1], playerY - enemies[i][2]);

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

									// Determine facing direction...
									if (enemies[i][8] < 5) {
										facing = 0;
									} else {
										facing = 4;
									}

									// Choose animation for current enemy
									switch (enemies[i][3]) {
										case 1:
										case 2:
										case 3:
										case 6: {
											enemies[i][6] = (short) (45 + (bonus % 6) + ((435743158539388416l >> (enemies[i][8] << 3)) & 255));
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
												if (near_right && enemies[i][7] % 3 == 0) {
													cooldown -= 2;
													lastAction = 0;
												}
											}
										} break;
										case 10: {
											// 'Jiggle' when damaged
											enemies[i][5]++;
											if (enemies[i][5] % 3 == 0) {
												for (int z = 0; z < frames[enemies[i][6]].length; z++) {
													addEntry(enemies[i][2] + z, (1 - (facing >> 1)) * -20 + enemies[i][1] + ((1 - (facing >> 1)) * frames[enemies[i][6]][z][1]) + ((1 - (facing >> 1)) * renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][3]) + ((1 - (facing >> 1)) * -16), enemies[i][2] + frames[enemies[i][6]][z][2] - 48 + renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][4], frames[enemies[i][6]][z][0] + 210, 2, facing);
												}
											}
											if (enemies[i][5] > 5) {
												enemies[i][5] = 0;
												enemies[i][9] = 0;
												enemies[i][3] = 4;
											}
										} break;
										case 14: {
											short tempAnim = -1;
											// Check if player enters line of sight
											if (collides(enemies[i][1], enemies[i][2], enemies[i][6], enemies[i][8], 60, 40, 21, 47) > 0 && enemies[i][14] <= 0 && nodes[enemyCell][13] != -1 && isLineClear(enemies[i][1], enemies[i][2], playerX, playerY)) {
												enemies[i][8] = (short) directionOf(playerX - enemies[i][1], playerY - enemies[i][2]);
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
													tempAnim = (short) (45 + ((435743158539388416l >> (enemies[i][8] << 3)) & 255));
												} else if (enemies[i][5] <= 20) {
													enemies[i][6] = 363;
													tempAnim = (short) (45 + ((435743158539388416l >> (enemies[i][8] << 3)) & 255));
												}
											}

											// Attack after ready...
											if (enemies[i][5] >= 20) {
												enemies[i][6] = (short) (45 + ((435743158539388416l >> (enemies[i][8] << 3)) & 255));
												enemies[i][5] = 0;
												enemies[i][9] = (short) ((rnd.nextInt() & 12) + 8);
												enemies[i][3] = 5;
											}

											// Render the body under the effect
											if (tempAnim != -1) {
												for (int z = 0; z < frames[tempAnim].length; z++) {
													addEntry(enemies[i][2] + z, (1 - (facing >> 1)) * -20 + enemies[i][1] + ((1 - (facing >> 1)) * frames[tempAnim][z][1]) + ((1 - (facing >> 1)) * renderer.tileInfo[frames[tempAnim][z][0] + 210][3]) + ((1 - (facing >> 1)) * -16), enemies[i][2] + frames[tempAnim][z][2] - 48 + renderer.tileInfo[frames[tempAnim][z][0] + 210][4], frames[tempAnim][z][0] + 210, 2, facing);
												}
											}

											if (enemies[i][5] > 0) {
												// Render aimer...
												addEntry(enemies[i][2] + 25, enemies[i][1], enemies[i][2] - 20, (short) enemies[i][6], 5, 0);
											}
										} break;
										default:
											break;
									}

									// Draw animation as needed
									if (enemies[i][3] != 14 && enemies[i][3] != 10) {
										for (int z = 0; z < frames[enemies[i][6]].length; z++) {
											addEntry(enemies[i][2] + z, (1 - (facing >> 1)) * -20 + enemies[i][1] + ((1 - (facing >> 1)) * frames[enemies[i][6]][z][1]) + ((1 - (facing >> 1)) * renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][3]) + ((1 - (facing >> 1)) * -16), enemies[i][2] + frames[enemies[i][6]][z][2] - 48 + renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][4], frames[enemies[i][6]][z][0] + 210, 2, facing);
										}
									}

								} break;
								case 2: {
									if (playerCell == enemyCell) {
										if (isLineClear(enemies[i][1], enemies[i][2], playerX, playerY) && enemies[i][3] != 4 && enemies[i][3] != 5 && enemies[i][3] != 10) {
											enemies[i][8] = 3;
											enemies[i][5] = 0;
											enemies[i][3] = 7;
										} else if (!isLineClear(enemies[i][1], enemies[i][2], playerX, playerY) && (enemies[i][3] == 4 || enemies[i][3] == 5)) {
											enemies[i][8] = 3;
											enemies[i][5] = 0;
											enemies[i][3] = 7;
										}
									} else if (playerCell != enemyCell) {
										if (isLineClear(enemies[i][1], enemies[i][2], playerX, playerY) && enemies[i][3] != 4 && enemies[i][3] != 5 && enemies[i][3] != 10) {
											enemies[i][8] = 3;
											enemies[i][5] = 0;
											enemies[i][3] = 7;
										} else if (!isLineClear(enemies[i][1], enemies[i][2], playerX, playerY) && (enemies[i][3] == 4 || enemies[i][3] == 5)) {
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
												enemies[i][8] = (short) 4;
											} else if (enemies[i][8] == 4) {
												enemies[i][8] = (short) 0;
											} else if (enemies[i][8] == 2) {
												enemies[i][8] = (short) 6;
											} else if (enemies[i][8] == 6) {
												enemies[i][8] = (short) 2;
											}

											enemies[i][3] = 1;
										} break;
										case 1: {
											updateIdle(i);
										} break;
										case 4: {
											updateEffect(i);
										} break;
										case 5: {
											enemies[i][8] = (short) directionOf(playerX - enemies[i][1], playerY - enemies[i][2]);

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

									// Determine facing direction...
									if (enemies[i][8] < 5) {
										facing = 0;
									} else {
										facing = 4;
									}

									// Choose animation for current enemy
									switch (enemies[i][3]) {
										case 0:
										case 5: {
											enemies[i][6] = (short) (45 + ((435743158539388416l >> (enemies[i][8] << 3)) & 255));
										} break;
										case 1: {
											enemies[i][6] = (short) (45 + (bonus % 6) + ((435743158539388416l >> (enemies[i][8] << 3)) & 255));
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
												cooldown -= 2;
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
											enemies[i][9] = (short) (rnd.nextInt() & 11);
											if (shotsLeft >= 0) {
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
											shotsLeft--;
											int blockIndex = (rnd.nextInt() & 3) + 7;
											if (shotsLeft > 0) {
												blocks[blockIndex][3] = -1;
											}
										} break;
										case 10: {
											// 'Jiggle' when damaged
											enemies[i][5]++;
											if (enemies[i][5] % 3 == 0) {
												for (int z = 0; z < frames[enemies[i][6]].length; z++) {
													addEntry(enemies[i][2] + z, (1 - (facing >> 1)) * -20 + enemies[i][1] + ((1 - (facing >> 1)) * frames[enemies[i][6]][z][1]) + ((1 - (facing >> 1)) * renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][3]) + ((1 - (facing >> 1)) * -16), enemies[i][2] + frames[enemies[i][6]][z][2] - 48 + renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][4], frames[enemies[i][6]][z][0] + 210, 2, facing);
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
										addEntry(enemies[i][2] + z, (1 - (facing >> 1)) * -20 + enemies[i][1] + ((1 - (facing >> 1)) * frames[enemies[i][6]][z][1]) + ((1 - (facing >> 1)) * renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][3]) + ((1 - (facing >> 1)) * -16), enemies[i][2] + frames[enemies[i][6]][z][2] - 48 + renderer.tileInfo[frames[enemies[i][6]][z][0] + 210][4], frames[enemies[i][6]][z][0] + 210, 2, facing);
									}
								} break;
								case 5: {
									byte coll5 = collides(enemies[i][1], enemies[i][2], enemies[i][6], enemies[i][8], 100, 90, 21, 47);

									// Attack sequence...
									if (enemies[i][11] > 18 && !animating) {
										// If in attack range of player...
										if (coll5 > 0 && enemies[i][3] < 10 && enemies[i][3] != 4) {
											enemies[i][9] = 0;
											enemies[i][5] = 0;
											enemies[i][3] = 4;
											enemies[i][14] = 4;
										} else if (coll5 == 0 && enemies[i][3] != 15) {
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
										if (coll5 > 0 && enemies[i][3] != 4 && enemies[i][3] < 10) {
											enemies[i][9] = 0;
											enemies[i][5] = 0;
											enemies[i][3] = 4;
											enemies[i][14] = 4;
										} else if (coll5 == 0 && enemies[i][3] != 15 && enemies[i][3] < 10) {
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

											if (coll5 > 0 && enemies[i][3] < 10 && enemies[i][14] == 4) {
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
												if (coll5 == 0 && enemies[i][3] != 15) {
													attackTimer = 0;
													enemies[i][3] = 15;
													break;
												}

												enemies[i][8] = (short) directionOf(playerX - enemies[i][1], playerY - enemies[i][2]);

												updateEffect(i);
											}
										} break;
										case 5: {
											enemies[i][8] = (short) directionOf(playerX - enemies[i][1], playerY - enemies[i][2]);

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

											enemies[i][8] = (short) directionOf(playerX - enemies[i][1], playerY - enemies[i][2]);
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

									// Determine facing direction...
									if (enemies[i][8] < 5) {
										facing = 0;
									} else {
										facing = 4;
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
													addEntry(enemies[i][2] + z, (1 - (facing >> 1)) * -26 + enemies[i][1] + ((1 - (facing >> 1)) * frames[enemies[i][6]][z][1]) + ((1 - (facing >> 1)) * renderer.tileInfo[frames[enemies[i][6]][z][0] + 364][3]) + ((1 - (facing >> 1)) * -19), enemies[i][2] + frames[enemies[i][6]][z][2] - 60 + renderer.tileInfo[frames[enemies[i][6]][z][0] + 364][4], frames[enemies[i][6]][z][0] + 364, 6, facing);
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
												enemies[i][9] = (short) (rnd.nextInt() & 12);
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
												beginAttack(i);
											}

											// Render the animation
											for (int z = 0; z < frames[enemies[i][6]].length; z++) {
												addEntry(enemies[i][2] + z, (1 - (facing >> 1)) * -26 + enemies[i][1] + ((1 - (facing >> 1)) * frames[enemies[i][6]][z][1]) + ((1 - (facing >> 1)) * renderer.tileInfo[frames[enemies[i][6]][z][0] + 364][3]) + ((1 - (facing >> 1)) * -19), enemies[i][2] + frames[enemies[i][6]][z][2] - 60 + renderer.tileInfo[frames[enemies[i][6]][z][0] + 364][4], frames[enemies[i][6]][z][0] + 364, 6, facing);
											}
										} break;
										case 16: {
											// Turn towards player
											enemies[i][8] = (short) directionOf(playerX - enemies[i][1], playerY - enemies[i][2]);
											enemies[i][6] = (short) (92 + ((5717710523392937798l >> (enemies[i][8] << 3)) & 255) + (enemies[i][4] % 11));

											enemies[i][5]++;
											if (enemies[i][5] % 3 == 0 && enemies[i][5] > 0) {
												enemies[i][4]++;
											}

											if (enemies[i][5] > 28) {
												enemies[i][5] = 0;
												enemies[i][4] = 0;
												startCharge(i, (byte) enemies[i][8]);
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
												cellStates[1][2] = -1;
											}
										} break;
										default:
											break;
									}

									// Draw animation as needed
									if (enemies[i][3] != 17 && enemies[i][3] != 10 && !animating) {
										for (int z = 0; z < frames[enemies[i][6]].length; z++) {
											addEntry(enemies[i][2] + z, (1 - (facing >> 1)) * -26 + enemies[i][1] + ((1 - (facing >> 1)) * frames[enemies[i][6]][z][1]) + ((1 - (facing >> 1)) * renderer.tileInfo[frames[enemies[i][6]][z][0] + 364][3]) + ((1 - (facing >> 1)) * -19), enemies[i][2] + frames[enemies[i][6]][z][2] - 60 + renderer.tileInfo[frames[enemies[i][6]][z][0] + 364][4], frames[enemies[i][6]][z][0] + 364, 6, facing);
										}
									}
								} break;
								default:
									break;
							}

							// Advance the shared walk frame counter
							if (enemies[i][7] % 6 == 0) {
								bonus++;
							}

							// Increment timer
							if (enemies[i][7] < 9999) {
								enemies[i][7]++;
							} else {
								enemies[i][7] = 1;
							}

							if (enemies[i][3] < 10) {
								// Determine if player can hit enemy...
								canHit = isLineClear(playerX, playerY, enemies[i][1], enemies[i][2]);

								// Check whether the touch point lies on the enemy
								int bodyWidth, bodyHeight, headWidth, headHeight, headInset, raise;
								if (nodes[findRegion(enemies[i][1], enemies[i][2])][13] != -1) {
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
									if (touchX - enemies[i][1] <= headWidth / 2 && touchX - enemies[i][1] >= -headWidth / 2 && touchY - (enemies[i][2] - raise - headHeight - (bodyHeight - headInset)) >= 0 && touchY - (enemies[i][2] - raise - (bodyHeight - headInset)) <= 0) {
										if (canHit) {
											attackPhase = 3;
											musicId = (byte) i;
										} else {
											attackPhase = 4;
										}
									} else if (touchX - enemies[i][1] <= bodyWidth / 2 && touchX - enemies[i][1] >= -bodyWidth / 2 && touchY - (enemies[i][2] - raise - bodyHeight) >= 0 && touchY - (enemies[i][2] - raise) <= 0) {
										if (canHit) {
											attackPhase = 2;
											musicId = (byte) i;
										} else {
											attackPhase = 4;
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
			phaseTimer++;
			if (fallTimer < 82) {
				if (phaseTimer % 6 == 0 && ammo2 > 0) {
					fallTimer++;
				}
			} else {
				animating = true;
				if (stage == 1) {
					stage = 2;
				}
				nodes[12][13] = 1;
				nodes[13][13] = 1;
				nodes[14][13] = 1;
				nodes[15][13] = 1;
				nodes[16][13] = 1;
				placeEnemy(2, (short) 776, (short) 288);
			}
		}
	}

}
