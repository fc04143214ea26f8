import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

public class GameLoop implements Runnable {

	boolean flipped;
	byte stage;
	short scrollY;
	short heroX;
	short cameraTile;
	short altCell;
	short camY;
	short mapOffsetX;
	short exitY;
	short mapWidth;
	short spriteWidth;
	short boardCols;
	short playerX;
	short playerY;
	short cameraX;
	short cameraY;

	short[][][] frames;
	short[][] branchCounts;
	short[] path;
	short[] counters;
	short[][] nodes;
	short[][][] areaTable;
	short[][] enemies;
	int[][] bullets;
	byte[] dirDx;
	byte[] dirDy;
	String[] debugNames;
	short touchX;
	short touchY;
	short goalX;
	short cursor;
	short stepCount;

	boolean chasing;
	boolean dying;
	byte phase;
	boolean needRedraw;
	byte jumpCounter;
	byte aimDir;
	byte savedFlag;
	byte animFrame2;
	byte direction;
	byte savedState;
	byte facingDir;
	final byte maxLevel;
	byte majorAxis;

	DataInputStream frameStream;

	private void updateMovement() {
		cameraTile = (short) findRegion(playerX, playerY);
		if (cameraTile == -1)
			return;

		if (heroX != cameraTile) {

			/*
			 * Depth-first search over the region graph, from the player's region
			 * to the hero's region. branchCounts[level][turn] >= 0 means that
			 * exit of the region on that level is still to be explored.
			 */
			newVector: while (!needRedraw) {
				if (jumpCounter == 0) {
					path[jumpCounter] = cameraTile;
					for (int pendingTurn = 0; pendingTurn <4; pendingTurn ++) {
						if (nodes[cameraTile][pendingTurn * 2 + 4] != -1)
							branchCounts[jumpCounter][pendingTurn] = 1;
					}
					jumpCounter++;
					continue;
				}

				for (int pendingTurn = 0; pendingTurn <4; pendingTurn ++) {
					if (branchCounts[jumpCounter - 1][pendingTurn] >= 0) {
						branchCounts[jumpCounter - 1][pendingTurn] --;

						cameraTile = (short) findRegion(nodes[path[jumpCounter - 1]][pendingTurn * 2 +4] + (pendingTurn%2 !=0? 0: (pendingTurn>0 ? 8 : -8)),
								nodes[path[jumpCounter - 1]][pendingTurn * 2 +5] + (pendingTurn%2 ==0? 0: (pendingTurn>1 ? 8 : -8)));

						int visited = 0;
						while (true) {
							if (visited >= jumpCounter) {
								path[jumpCounter] = cameraTile;
								if (cameraTile == heroX) {
									needRedraw = true;
									aimDir = 0;
									camY = playerX;
									mapOffsetX = playerY;
									continue newVector;
								}
								if(nodes[cameraTile][12] ==1 ){branchCounts[jumpCounter - 1][pendingTurn]--; continue newVector;}

								for (int cameraAxis = 0; cameraAxis < 4; ++cameraAxis) {
									if (nodes[cameraTile][cameraAxis * 2 +4] != -1)
										branchCounts[jumpCounter][cameraAxis] = 1;
								}

								jumpCounter++; // one level deeper
								continue newVector;
							}
							if (cameraTile == path[visited]) {
								branchCounts[jumpCounter - 1][pendingTurn]--;
								break;
							}
							visited++;
						}
					}else if (pendingTurn == 3) {
						// dead end: pop up one level
						path[jumpCounter--] = -1;
					}
				}
			}

			if (Math.abs(camY - playerX) <= 3 && Math.abs(mapOffsetX - playerY) <= 3) {
				byte legX = 0;
				boolean onEwAxis;
				boolean areaOcc;
				if(nodes[path[aimDir]][0] == nodes[path[aimDir+1]][2]){
					legX = findRegion(nodes[path[aimDir]][4] - 8,nodes[path[aimDir]][5]);
					if (getTile(0,0,nodes[path[aimDir]][4],nodes[path[aimDir]][5] - 32) < 65 && findArea(nodes[path[aimDir]][4],nodes[path[aimDir]][5] - 32,legX) == -1 && findArea(nodes[path[aimDir]][4],nodes[path[aimDir]][5] - 32,0) == -1) {
						onEwAxis = true;
					}else{
						onEwAxis = false;
					}
					if (getTile(0,0,nodes[path[aimDir]][4],nodes[path[aimDir]][5] + 32) < 65 &&  findArea(nodes[path[aimDir]][4],nodes[path[aimDir]][5] + 32,legX) == -1 && findArea(nodes[path[aimDir]][4],nodes[path[aimDir]][5] + 32,0) == -1) {
						areaOcc = true;
					}else{
						areaOcc = false;
					}
					if(onEwAxis && playerY < nodes[path[aimDir]][5] -16){
						mapOffsetX = (short) (nodes[path[aimDir]][5] - 32);
					}else{
						if(areaOcc && playerY > nodes[path[aimDir]][5] + 16){
							mapOffsetX = (short) (nodes[path[aimDir]][5] + 32); 
						}else{
							mapOffsetX = nodes[path[aimDir]][5];
						}
					}
					camY = (short) (nodes[path[aimDir]][4] - 8);
				}else{
					if(nodes[path[aimDir]][2] == nodes[path[aimDir+1]][0]){
						legX = findRegion(nodes[path[aimDir]][8] + 8,nodes[path[aimDir]][9]);
						if (getTile(0,0,nodes[path[aimDir]][8],nodes[path[aimDir]][9] - 32) < 65 && findArea(nodes[path[aimDir]][8],nodes[path[aimDir]][9] - 32,legX) == -1 && findArea(nodes[path[aimDir]][8],nodes[path[aimDir]][9] - 32,0) == -1) {
							onEwAxis = true;
						}else{
							onEwAxis = false;
						}
						if (getTile(0,0,nodes[path[aimDir]][8],nodes[path[aimDir]][9] + 32) < 65 && findArea(nodes[path[aimDir]][8],nodes[path[aimDir]][9] + 32,legX) == -1 && findArea(nodes[path[aimDir]][8],nodes[path[aimDir]][9] + 32,0) == -1) {
							areaOcc = true;
						}else{
							areaOcc = false;
						} 
						if(onEwAxis && playerY < nodes[path[aimDir]][9] -16){
							mapOffsetX = (short) (nodes[path[aimDir]][9] - 32);
						}else{
							if(areaOcc && playerY > nodes[path[aimDir]][9] + 16){
								mapOffsetX = (short) (nodes[path[aimDir]][9] + 32); 
							}else{
								mapOffsetX = nodes[path[aimDir]][9];
							}
						}
						camY = (short) (nodes[path[aimDir]][8] + 8);

					}else{
						if(nodes[path[aimDir]][1] == nodes[path[aimDir+1]][3]){
							legX = findRegion(nodes[path[aimDir]][6],nodes[path[aimDir]][7] - 8);
							if (getTile(0,0,nodes[path[aimDir]][6] - 32,nodes[path[aimDir]][7]) < 65 && findArea(nodes[path[aimDir]][6] - 32,nodes[path[aimDir]][7],legX) == -1 && findArea(nodes[path[aimDir]][6] - 32,nodes[path[aimDir]][7],0) == -1) {
								onEwAxis = true;
							}else{
								onEwAxis = false;
							}
							if (getTile(0,0,nodes[path[aimDir]][6] + 32,nodes[path[aimDir]][7]) < 65 && findArea(nodes[path[aimDir]][6] + 32,nodes[path[aimDir]][7],legX) == -1 && findArea(nodes[path[aimDir]][6] + 32,nodes[path[aimDir]][7],0) == -1) {
								areaOcc = true;
							}else{
								areaOcc = false;
							}
							if(onEwAxis && playerX < nodes[path[aimDir]][6] -16){
								camY = (short)(nodes[path[aimDir]][6] - 32);
							}else{
								if(areaOcc && playerX > nodes[path[aimDir]][6] + 16){
								camY = (short)(nodes[path[aimDir]][6] + 32); 
								}else{
									camY = nodes[path[aimDir]][6];
								}
							}
							mapOffsetX = (short)(nodes[path[aimDir]][7] - 8);
						}else{
							if(nodes[path[aimDir]][3] == nodes[path[aimDir+1]][1]){
								legX = findRegion(nodes[path[aimDir]][10],nodes[path[aimDir]][11] + 8);
					   			if (getTile(0,0,nodes[path[aimDir]][10] - 32,nodes[path[aimDir]][11]) < 65 && findArea(nodes[path[aimDir]][10] - 32,nodes[path[aimDir]][11],legX) == -1 && findArea(nodes[path[aimDir]][10] - 32,nodes[path[aimDir]][11],0) == -1) {
									onEwAxis = true;
								}else{
									onEwAxis = false;
								}
								if (getTile(0,0,nodes[path[aimDir]][10] + 32,nodes[path[aimDir]][11]) < 65 && findArea(nodes[path[aimDir]][10] + 32,nodes[path[aimDir]][11],legX) == -1 && findArea(nodes[path[aimDir]][10] + 32,nodes[path[aimDir]][11],0) == -1) {
									areaOcc = true;
								}else{
									areaOcc = false;
								}
								if(onEwAxis && playerX < nodes[path[aimDir]][10] -16){
									camY = (short)(nodes[path[aimDir]][10] - 32);
								}else{
									if(areaOcc && playerX > nodes[path[aimDir]][10] + 16){
									camY = (short)(nodes[path[aimDir]][10] + 32); 
									}else{
										camY = nodes[path[aimDir]][10];
									}
								}
								mapOffsetX = (short)(nodes[path[aimDir]][11] + 8);			
							}
						}
					}
				}
				if(aimDir < jumpCounter){
					aimDir += 1;
				}
				
			}
			
		}
		else{
			
			camY = goalX;
			mapOffsetX = cursor;

		}
		short dx = (short)(camY - playerX);
		short dy = (short)(mapOffsetX - playerY);

		if(dx != 0 || dy != 0){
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
				if(majorAxis == -1){
					if(Math.abs(dx) > Math.abs(dy)){
						majorAxis = 1;
					}else{
						majorAxis = 0;
					}
				}
				if(majorAxis == 1){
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
			short radiusY = -1;
			short radiusX =-1;

			// straight steps move 3 pixels, diagonal steps 2
			if(direction % 2 == 0){
					radiusX = (short) (playerX + (dirDx[direction] << 1) + dirDx[direction]);
					radiusY = (short) (playerY + (dirDy[direction] << 1) + dirDy[direction]); 
			}else{
				radiusX = (short) (playerX + (dirDx[direction] << 1));
				radiusY = (short) (playerY + (dirDy[direction] << 1));
			}

			short ei;
			
			short findArea = findArea(radiusX,radiusY,0);
			if(findArea != -1){
				direction = directionOf2(0,findArea,radiusX,radiusY);
			}

			short tile1 = (short) findRegion(radiusX,radiusY);
			altCell = findArea(radiusX,radiusY,tile1);
			
			if(altCell!=-1){
				direction = directionOf2(tile1,altCell,radiusX,radiusY);
			}

			for(ei = 0; ei < enemies.length; ++ei){
				if(enemies[ei][3] !=12 && enemies[ei][3] !=19){
					if((radiusX > enemies[ei][1]-12 && radiusX< enemies[ei][1] + 12) && (radiusY > enemies[ei][2]-12 && radiusY< enemies[ei][2] + 12)){
						facingDir = 3;
						goalX = radiusX;
						cursor = radiusY;
						return;
					}
				}
			}
			
			if(direction % 2 == 0){
				if(((dirDy[direction] > 0) && (playerY -cameraY) < (boardCols << 2)) || ((dirDy[direction] < 0) && (playerY - cameraY) > (boardCols << 2))){
					playerY += dirDy[direction] << 1;
					playerY += dirDy[direction];
				}else{
					playerY += dirDy[direction] << 1;
					cameraY += dirDy[direction] << 1;
					playerY += dirDy[direction];
					cameraY += dirDy[direction];
				}
				if(((dirDx[direction] > 0) && (playerX -cameraX) < (spriteWidth << 2)) || ((dirDx[direction] < 0) && (playerX - cameraX) > (spriteWidth << 2))){
					playerX += dirDx[direction] << 1;
					playerX += dirDx[direction];
				}else{
					playerX += dirDx[direction] << 1;
					cameraX += dirDx[direction] << 1;
					playerX += dirDx[direction];
					cameraX += dirDx[direction];
				}
			}else{
				if(direction % 2 == 1){
					if(((dirDy[direction] > 0) && (playerY -cameraY) < (boardCols << 2)) || ((dirDy[direction] < 0) && (playerY - cameraY) > (boardCols << 2))){
						playerY += dirDy[direction] << 1;
					}else{
						playerY += dirDy[direction] << 1;
						cameraY += dirDy[direction] << 1;
					}
					if(((dirDx[direction] > 0) && (playerX -cameraX) < (spriteWidth << 2)) || ((dirDx[direction] < 0) && (playerX - cameraX) > (spriteWidth << 2))){
						playerX += dirDx[direction] << 1;
					}else{
						playerX += dirDx[direction] << 1;
						cameraX += dirDx[direction] << 1;
					}
				}
			}
			if(touchX < cameraX ){
				touchX = cameraX;
			}else{
				if(touchX - cameraX > spriteWidth << 3){
					touchX = (short)(cameraX + (spriteWidth << 3));
				}
			}
			if(touchY < cameraY ){
				touchY = cameraY;
			}else{
				if(touchY - cameraY > ((boardCols - 4) << 3)){
					touchY = (short)(cameraY + ((boardCols - 4) << 3));
				}
			}
			if( scrollY % 2 == 0){
				if(animFrame2 < 6){
					++animFrame2;
				}else{
					animFrame2 = 0;
				}
			}
		}

	}

	private byte directionOf(int i,int j,int x,int y,int targetX,int targetY){
		byte b = 0;
		if((x >= areaTable[i][j][0] && x <= areaTable[i][j][0]+3) && (y >= areaTable[i][j][1]-3 && y <= areaTable[i][j][3]+3) && targetX > areaTable[i][j][0] ){
			if(areaTable[i][j][4] != -1 && areaTable[i][j][7] == -1){
				b = 4;
			}else if(areaTable[i][j][4] == -1 && areaTable[i][j][7] != -1){
				b = 0;
			}else{
				if(targetY - areaTable[i][j][1] >= 0 && (targetY - areaTable[i][j][1]) > (areaTable[i][j][3] - areaTable[i][j][1] >> 1)){
					b = 0;
				}else{
					b = 4;	
				}
			}
		}else{
			if((x >= areaTable[i][j][2]-3 && x <= areaTable[i][j][2]) && (y >= areaTable[i][j][1]-3 && y <= areaTable[i][j][3]+3) && targetX < areaTable[i][j][2]){
				if(areaTable[i][j][5] != -1 && areaTable[i][j][6] == -1){
					b = 4;
				}else if(areaTable[i][j][5] == -1 && areaTable[i][j][6] != -1){
					b = 0;
				}else{
					if(targetY - areaTable[i][j][1] >= 0 && (targetY - areaTable[i][j][1]) > (areaTable[i][j][3] - areaTable[i][j][1] >> 1)){
						b = 0;
					}else{
						b = 4;	
					}
				}
			}else{
				if((x >= areaTable[i][j][0]-3 && x <= areaTable[i][j][2]+3) && (y >= areaTable[i][j][1] && y <= areaTable[i][j][1]+3) && targetY > areaTable[i][j][1]){
					if(areaTable[i][j][4] != -1 && areaTable[i][j][5] == -1){
						b = 2;
					}else if(areaTable[i][j][4] == -1 && areaTable[i][j][5] != -1){
						b = 6;
					}else{
						if(targetX - areaTable[i][j][0] >= 0 && (targetX - areaTable[i][j][0]) > (areaTable[i][j][2] - areaTable[i][j][0] >> 1)){
							b = 6;
						}else{
							b = 2;	
						}
					}
				}else{
					if((x >= areaTable[i][j][0]-3 && x <= areaTable[i][j][2]+3) && (y >= areaTable[i][j][3]-3 && y <= areaTable[i][j][3]) && targetY < areaTable[i][j][3]){
						if(areaTable[i][j][6] != -1 && areaTable[i][j][7] == -1){
							b = 6;
						}else if(areaTable[i][j][6] == -1 && areaTable[i][j][7] != -1){
							b = 2;
						}else{
							if(targetX - areaTable[i][j][0] >= 0 && (targetX - areaTable[i][j][0]) > (areaTable[i][j][2] - areaTable[i][j][0] >> 1)){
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
	
		
	private byte directionOf2(int i,int j,int x,int y){
		byte b = 0;
		if((x >= areaTable[i][j][0] && x <= areaTable[i][j][0]+3) && (y >= areaTable[i][j][1]-3 && y <= areaTable[i][j][3]+3) && camY > areaTable[i][j][0] ){
			if(areaTable[i][j][4] != -1 && areaTable[i][j][7] == -1){
				b = 4;
			}else if(areaTable[i][j][4] == -1 && areaTable[i][j][7] != -1){
				b = 0;
			}else{
				if(mapOffsetX - areaTable[i][j][1] >= 0 && (mapOffsetX - areaTable[i][j][1]) > (areaTable[i][j][3] - areaTable[i][j][1] >> 1)){
					b = 0;
				}else{
					b = 4;	
				}
			}
		}else{
			if((x >= areaTable[i][j][2]-3 && x <= areaTable[i][j][2]) && (y >= areaTable[i][j][1]-3 && y <= areaTable[i][j][3]+3) && camY < areaTable[i][j][2]){
				if(areaTable[i][j][5] != -1 && areaTable[i][j][6] == -1){
					b = 4;
				}else if(areaTable[i][j][5] == -1 && areaTable[i][j][6] != -1){
					b = 0;
				}else{
					if(mapOffsetX - areaTable[i][j][1] >= 0 && (mapOffsetX - areaTable[i][j][1]) > (areaTable[i][j][3] - areaTable[i][j][1] >> 1)){
						b = 0;
					}else{
						b = 4;	
					}
				}
			}else{
				if((x >= areaTable[i][j][0]-3 && x <= areaTable[i][j][2]+3) && (y >= areaTable[i][j][1] && y <= areaTable[i][j][1]+3) && mapOffsetX > areaTable[i][j][1]){
					if(areaTable[i][j][4] != -1 && areaTable[i][j][5] == -1){
						b = 2;
					}else if(areaTable[i][j][4] == -1 && areaTable[i][j][5] != -1){
						b = 6;
					}else{
						if(camY - areaTable[i][j][0] >= 0 && (camY - areaTable[i][j][0]) > (areaTable[i][j][2] - areaTable[i][j][0] >> 1)){
							b = 6;
						}else{
							b = 2;	
						}
					}
				}else{
					if((x >= areaTable[i][j][0]-3 && x <= areaTable[i][j][2]+3) && (y >= areaTable[i][j][3]-3 && y <= areaTable[i][j][3]) && mapOffsetX < areaTable[i][j][3]){
						if(areaTable[i][j][6] != -1 && areaTable[i][j][7] == -1){
							b = 6;
						}else if(areaTable[i][j][6] == -1 && areaTable[i][j][7] != -1){
							b = 2;
						}else{
							if(camY - areaTable[i][j][0] >= 0 && (camY - areaTable[i][j][0]) > (areaTable[i][j][2] - areaTable[i][j][0] >> 1)){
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

	private byte insertScore() {
		if (mapWidth == 0)
			return 0;
		for (byte score = 0; score < 5; ++score) {
			if (counters[score] < mapWidth && mapWidth != 0) {
				for (short j = 4; j > score; --j) {
					counters[j] = counters[j - 1];
					debugNames[j] = debugNames[j - 1];
				}
				exitY = (short)score;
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
				byte[] startY = record.getRecord(1);
				if (startY != null) {
					buffer = new ByteArrayInputStream(startY);
					frameStream = new DataInputStream(buffer);
					for (int stepX = 0; stepX < 5; stepX++) {
						debugNames[stepX] = frameStream.readUTF();
						counters[stepX] = frameStream.readShort();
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
			for (int stepX = 0; stepX < 5; stepX++) {
				dataStream.writeUTF(debugNames[stepX]);
				dataStream.writeShort(counters[stepX]);
			}
			byte[] dirRange = byteStream.toByteArray();
			RecordStore record = RecordStore.openRecordStore("scores", true);
			if (record.getNumRecords() == 0) {
				record.addRecord(dirRange, 0, dirRange.length);
			} else {
				record.setRecord(1, dirRange, 0, dirRange.length);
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
				byte[] sign = record.getRecord(1);
				byte[] speedBytes = record.getRecord(2);
				record.closeRecordStore();
				savedState = sign[0];
				savedFlag = speedBytes[0];
			}
		} catch (Exception e) {
		}
	}
	
	public void saveSettings(){
		try {
			RecordStore record = RecordStore.openRecordStore("S", true);
			byte[] sign = {savedState};
			byte[] speedBytes = {savedFlag};
			if (record.getNumRecords()  == 0) {
				record.addRecord(sign, 0, sign.length);
				record.addRecord(speedBytes, 0, speedBytes.length);
			} else {
				record.setRecord(1, sign, 0, sign.length);
				record.setRecord(2, speedBytes, 0, speedBytes.length);
			}
			record.closeRecordStore();
		} catch (Exception e) {
		}
	}	

}
