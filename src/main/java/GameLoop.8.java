import java.util.Random;

public class GameLoop
implements Runnable {
    boolean bossActive;
    boolean fastMode;
    byte phase;
    byte lastKey;
    short t_mid;
    byte effectPoolPtr;
    TileMapRenderer tileMapRenderer;
    short maxColumn;
    short maxLine;
    short playerX;
    short playerY;
    short scrollX;
    short scrollY;
    short spriteCount;
    Random random;
    short[][][] spriteFrameTable;
    short[][] nodeTable;
    short[][] enemyTable;
    int[][] bulletTable;
    byte[][] blocks;
    byte[] effectIndexPool;
    byte[] DX;
    byte[] DY;
    byte gapX;
    short touchX;
    short touchY;
    short markX;
    short markY;
    byte subState;
    boolean ready;
    byte gameState;
    byte mode;
    int animTimer;
    int attackTimer;
    byte probeX;
    byte probeY;
    int playerRegion;
    int enemyRegion;
    int facingFlip;
    int hitBoxX;
    int hitBoxY;
    int path_finalA;
    int t_cur;
    int t_len;
    int activeTile;
    int maxClear;

    private void updateBullets() {
        for (int i = 0; i < this.bulletTable.length; ++i) {
            this.facingFlip = 0;
            if (this.spriteCount <= 0 || this.bulletTable[i][0] == 0) continue;
            switch (this.bulletTable[i][1]) {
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
            int tempX = this.bulletTable[i][2];
            int tempY = this.bulletTable[i][3];
            boolean outOfBounds = false;
            if (!(tempX >> 8 > 0 && tempX >> 8 <= this.maxColumn << 3 && tempY >> 8 > 0 && tempY >> 8 <= this.maxLine << 3)) {
                outOfBounds = true;
            }
            boolean inObsta = false;
            this.activeTile = this.getTile(this.probeX = (byte)(this.bulletTable[i][1] >= 1 && this.bulletTable[i][1] <= 3 ? -8 : (this.bulletTable[i][1] >= 5 && this.bulletTable[i][1] <= 7 ? 8 : 0)), this.probeY = 25, tempX >> 8, tempY >> 8);
            if (this.activeTile >= 65) {
                inObsta = true;
            }
            boolean canHit = false;
            if (this.nearPlayer(tempX >> 8, tempY >> 8) > 0) {
                canHit = true;
            }
            if (outOfBounds && this.bulletTable[i][6] == 1 || canHit || inObsta) {
                if (canHit && this.bulletTable[i][0] == 1) {
                    this.gapX -= 3;
                    this.lastKey = 0;
                }
                this.bulletTable[i][0] = 0;
                // hand the bullet slot back to the free-index ring
                this.effectIndexPool[this.effectPoolPtr++ & 0xF] = (byte)i;
                --this.spriteCount;
                continue;
            }
            if (!outOfBounds) {
                this.bulletTable[i][6] = 1;
            }
            this.bulletTable[i][2] = this.bulletTable[i][2] + this.bulletTable[i][4];
            this.bulletTable[i][3] = this.bulletTable[i][3] + this.bulletTable[i][5];
            int spawnX = this.bulletTable[i][2] >> 8;
            int spawnY = this.bulletTable[i][3] >> 8;
            if (this.bulletTable[i][0] != 1) continue;
            this.addEntry(spawnY + 25, spawnX, spawnY, (this.bulletTable[i][1] % 2 == 0 ? 352 : 354) + this.bulletTable[i][7], 4, this.facingFlip);
        }
    }

    private byte collides(int helibase, int p2, int helicopter, int dir2, int top, int down, int left, int right) {
        this.hitBoxX = this.playerX;
        this.hitBoxY = this.playerY;
        this.hitBoxX -= left / 2;
        this.hitBoxY -= right;
        int boxX = helibase - (dir2 < 4 ? left : 0);
        int boxY = p2 - right;
        if (this.hitBoxX + left > boxX - top && boxX + left + top > this.hitBoxX && this.hitBoxY + right > boxY - down && boxY + right + down > this.hitBoxY) {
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
            for (int j = 0; j < this.enemyTable.length; ++j) {
                if (j == i || this.enemyTable[j][3] == 6 || this.enemyTable[j][3] != 4 && this.enemyTable[j][3] != 5 && this.enemyTable[j][3] != 10 || Math.abs(this.enemyTable[i][1] - this.enemyTable[j][1]) >= 25 || Math.abs(this.enemyTable[i][2] - this.enemyTable[j][2]) >= 24) continue;
                return 1;
            }
            return 0;
        }
        catch (Exception ok) {
            return 0;
        }
    }

    private void updateIdle(int i) {
        if (this.enemyTable[i][0] != 0 && this.enemyTable[i][0] != 2) {
            return;
        }
        if (this.enemyTable[i][10] >= this.enemyTable[i][4] && (this.enemyTable[i][8] == 6 || this.enemyTable[i][8] == 0) || this.enemyTable[i][10] <= 0 && (this.enemyTable[i][8] == 2 || this.enemyTable[i][8] == 4)) {
            this.enemyTable[i][3] = 0;
            this.enemyTable[i][9] = (short)((10 + (this.random.nextInt() & 0xC)));
            if (this.enemyTable[i][10] >= this.enemyTable[i][4]) {
                this.enemyTable[i][10] = (short)(this.enemyTable[i][4] - 1);
            } else if (this.enemyTable[i][10] <= 0) {
                this.enemyTable[i][10] = 1;
            }
        } else if (this.enemyTable[i][8] == 0) {
            this.enemyTable[i][10] = (short)(this.enemyTable[i][10] + 2);
            this.enemyTable[i][2] += 2;
        } else if (this.enemyTable[i][8] == 4) {
            this.enemyTable[i][10] = (short)(this.enemyTable[i][10] - 2);
            this.enemyTable[i][2] -= 2;
        } else if (this.enemyTable[i][8] == 2) {
            this.enemyTable[i][10] = (short)(this.enemyTable[i][10] - 2);
            this.enemyTable[i][1] -= 2;
        } else if (this.enemyTable[i][8] == 6) {
            this.enemyTable[i][10] = (short)(this.enemyTable[i][10] + 2);
            this.enemyTable[i][1] += 2;
        }
    }

    private void updateEffect(int i) {
        switch (this.enemyTable[i][0]) {
            case 5: {
                int origX = 0;
                int origY = 0;
                int DX = this.DX[this.enemyTable[i][8]] << 16;
                int DY = this.DY[this.enemyTable[i][8]] << 16;
                switch (this.enemyTable[i][8]) {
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
                int rawX = this.enemyTable[i][1] + origX << 8;
                int rawY = this.enemyTable[i][2] + origY << 8;
                if (this.enemyTable[i][5] == 21) {
                    ++this.enemyTable[i][5];
                    // three shots: left, centre and right of the facing direction
                    for (int jrgidx = -220; jrgidx <= 220; jrgidx += 220) {
                        int jrg = jrgidx == -220 ? -1 : (jrgidx == 220 ? 1 : 0);
                        this.enqueueSprite(1, this.enemyTable[i][8], rawX, rawY, (DX * 225 >> 14) + this.DY[this.enemyTable[i][8]] * jrgidx + (this.random.nextInt() & 0x7F) - 64, (DY * 225 >> 14) - this.DX[this.enemyTable[i][8]] * jrgidx + (this.random.nextInt() & 0x7F) - 64, 0, jrg);
                    }
                }
                if (this.enemyTable[i][5] > 35) {
                    this.enemyTable[i][9] = (short)((this.random.nextInt() & 0xC) + 12);
                    this.enemyTable[i][3] = 5;
                }
                return;
            }
            case 3: 
            case 0: 
            case 2: {
                this.enemyTable[i][8] = (short)this.aimDirection(this.playerX - this.enemyTable[i][1], this.playerY - this.enemyTable[i][2]);
                if (this.enemyTable[i][9] != 0) return;
                this.enemyTable[i][9] = (short)(this.enemyTable[i][0] == 2 ? this.random.nextInt() & 8 : this.random.nextInt() & 0xC);
                this.enemyTable[i][3] = 5;
                return;
            }
        }
    }

    private void steerTowardPlayer(int i) {
        int lookahead_x = -1;
        int lookahead_y = -1;
        if (this.enemyTable[i][0] != 0 && this.enemyTable[i][0] != 3) {
            return;
        }
        this.enemyTable[i][8] = (short)this.directionOf2(this.playerX - this.enemyTable[i][1], this.playerY - this.enemyTable[i][2]);
        if (this.enemyTable[i][8] % 2 == 0) {
            lookahead_x = this.enemyTable[i][1] + this.DX[this.enemyTable[i][8]] * 4;
            lookahead_y = this.enemyTable[i][2] + this.DY[this.enemyTable[i][8]] * 4;
        } else {
            lookahead_x = this.enemyTable[i][1] + this.DX[this.enemyTable[i][8]] * 2;
            lookahead_y = this.enemyTable[i][2] + this.DY[this.enemyTable[i][8]] * 2;
        }
        this.t_cur = this.findArea(lookahead_x, lookahead_y, 0);
        this.t_len = this.findRegion(lookahead_x, lookahead_y);
        this.t_mid = this.findArea(lookahead_x, lookahead_y, this.t_len);
        if (this.t_cur != -1) {
            this.enemyTable[i][8] = (short)this.zoneTargetDirection(0, this.t_cur, lookahead_x, lookahead_y);
        }
        if (this.t_mid != -1) {
            this.enemyTable[i][8] = (short)this.zoneTargetDirection(this.t_len, this.t_mid, lookahead_x, lookahead_y);
        }
        if (this.isCrowded(i) > 0 && this.enemyTable[i][3] != 6) {
            this.chooseDirection(i);
        } else {
            this.enemyTable[i][1] += this.DX[this.enemyTable[i][8]] * this.enemyTable[i][12];
            this.enemyTable[i][2] += this.DY[this.enemyTable[i][8]] * this.enemyTable[i][12];
        }
    }

    private void pathfindToPlayer(int i) {
        int lookahead_x = -1;
        int lookahead_y = -1;
        byte[] maxA = new byte[]{-1, -1, -1, -1};
        byte[] maxB = new byte[]{-1, -1, -1, -1};
        if (this.enemyTable[i][0] != 0 && this.enemyTable[i][0] != 3) {
            return;
        }
        try {
            this.playerRegion = this.findRegion(this.playerX, this.playerY);
            this.enemyRegion = this.findRegion(this.enemyTable[i][1], this.enemyTable[i][2]);
            if (this.playerRegion == this.enemyRegion || this.playerRegion == -1 || this.enemyRegion == -1) {
                return;
            }
            int path_maxA = this.findRouteX(this.playerRegion, this.enemyRegion);
            int path_maxB = this.findRouteY(this.playerRegion, this.enemyRegion);
            if (path_maxA == -1 && path_maxB == -1) {
                // no direct exit: look for a region that both regions connect to
                for (int j = 0; j < 4; ++j) {
                    if (this.nodeTable[this.enemyRegion][4] != -1 || this.nodeTable[this.playerRegion][4] != -1) {
                        lookahead_x = this.nodeTable[this.enemyRegion][4] - 8;
                        lookahead_y = this.nodeTable[this.enemyRegion][5];
                        maxA[0] = this.findRegion(this.nodeTable[this.playerRegion][4] - 8, this.nodeTable[this.playerRegion][5]);
                        maxB[0] = this.findRegion(lookahead_x, lookahead_y);
                    }
                    if (this.nodeTable[this.enemyRegion][6] != -1 || this.nodeTable[this.playerRegion][6] != -1) {
                        lookahead_x = this.nodeTable[this.enemyRegion][6];
                        lookahead_y = this.nodeTable[this.enemyRegion][7] - 8;
                        maxA[1] = this.findRegion(this.nodeTable[this.playerRegion][6], this.nodeTable[this.playerRegion][7] - 8);
                        maxB[1] = this.findRegion(lookahead_x, lookahead_y);
                    }
                    if (this.nodeTable[this.enemyRegion][8] != -1 || this.nodeTable[this.playerRegion][8] != -1) {
                        lookahead_x = this.nodeTable[this.enemyRegion][8] + 8;
                        lookahead_y = this.nodeTable[this.enemyRegion][9];
                        maxA[2] = this.findRegion(this.nodeTable[this.playerRegion][8] + 8, this.nodeTable[this.playerRegion][9]);
                        maxB[2] = this.findRegion(lookahead_x, lookahead_y);
                    }
                    if (this.nodeTable[this.enemyRegion][10] == -1 && this.nodeTable[this.playerRegion][10] == -1) continue;
                    lookahead_x = this.nodeTable[this.enemyRegion][10];
                    lookahead_y = this.nodeTable[this.enemyRegion][11] + 8;
                    maxA[3] = this.findRegion(this.nodeTable[this.playerRegion][10], this.nodeTable[this.playerRegion][11] + 8);
                    maxB[3] = this.findRegion(lookahead_x, lookahead_y);
                }
                for (int q = 0; q < 4; ++q) {
                    for (int p = 0; p < 4; ++p) {
                        if (maxA[q] == -1 && maxB[p] == -1 || maxA[q] != maxB[p]) continue;
                        this.path_finalA = maxB[p];
                        break;
                    }
                }
                if (this.path_finalA == -1) {
                    this.enemyTable[i][9] = (short)((this.random.nextInt() & 0xC) + 30);
                    this.enemyTable[i][3] = 8;
                    return;
                }
                path_maxA = this.findRouteX(this.playerRegion, this.path_finalA);
                path_maxB = this.findRouteY(this.playerRegion, this.path_finalA);
            }
            this.enemyTable[i][8] = (short)this.directionOf2(path_maxA - this.enemyTable[i][1], path_maxB - this.enemyTable[i][2]);
            if (this.enemyTable[i][8] % 2 == 0) {
                lookahead_x = this.enemyTable[i][1] + this.DX[this.enemyTable[i][8]] * 4;
                lookahead_y = this.enemyTable[i][2] + this.DY[this.enemyTable[i][8]] * 4;
            } else if (this.enemyTable[i][8] % 2 == 1) {
                lookahead_x = this.enemyTable[i][1] + this.DX[this.enemyTable[i][8]] * 2;
                lookahead_y = this.enemyTable[i][2] + this.DY[this.enemyTable[i][8]] * 2;
            }
            this.t_cur = this.findArea(lookahead_x, lookahead_y, 0);
            this.t_len = this.findRegion(lookahead_x, lookahead_y);
            this.t_mid = this.findArea(lookahead_x, lookahead_y, this.t_len);
            if (this.t_cur != -1) {
                this.enemyTable[i][8] = (short)this.zoneExitDirection(0, this.t_cur, lookahead_x, lookahead_y, path_maxA, path_maxB);
            }
            if (this.t_mid != -1) {
                this.enemyTable[i][8] = (short)this.zoneExitDirection(this.t_len, this.t_mid, lookahead_x, lookahead_y, path_maxA, path_maxB);
            }
            if (this.isCrowded(i) > 0 && this.enemyTable[i][3] != 6) {
                this.chooseDirection(i);
            } else {
                this.enemyTable[i][1] += this.DX[this.enemyTable[i][8]] * this.enemyTable[i][12];
                this.enemyTable[i][2] += this.DY[this.enemyTable[i][8]] * this.enemyTable[i][12];
            }
        }
        catch (Exception ok) {
            return;
        }
    }

    private void drawEnemy(int i) {
        if (this.enemyTable[i][0] >= 0 && this.enemyTable[i][0] <= 3) {
            switch (this.enemyTable[i][8]) {
                case 1: 
                case 7: 
                case 0: {
                    if (!this.canMove(this.enemyTable[i][1], this.enemyTable[i][2], this.enemyTable[i][8])) {
                        this.enemyTable[i][1] += this.DX[this.enemyTable[i][8]] * 2 * -1;
                        this.enemyTable[i][2] += this.DY[this.enemyTable[i][8]] * 2 * -1;
                    }
                    if (this.enemyTable[i][5] <= 3) {
                        this.enemyTable[i][6] = 80;
                        break;
                    }
                    if (this.enemyTable[i][5] <= 6) {
                        this.enemyTable[i][6] = 81;
                        break;
                    }
                    if (this.enemyTable[i][5] <= 9) {
                        this.enemyTable[i][6] = 82;
                        break;
                    }
                    if (this.enemyTable[i][5] <= 14) {
                        this.enemyTable[i][6] = 83;
                        break;
                    }
                    if (this.enemyTable[i][5] <= 20) {
                        this.enemyTable[i][6] = 83;
                    }
                    break;
                }
                case 3: 
                case 4: 
                case 5: {
                    if (!this.canMove(this.enemyTable[i][1], this.enemyTable[i][2], this.enemyTable[i][8])) {
                        this.enemyTable[i][1] += this.DX[this.enemyTable[i][8]] * 2 * -1;
                        this.enemyTable[i][2] += this.DY[this.enemyTable[i][8]] * 2 * -1;
                    }
                    if (this.enemyTable[i][5] <= 3) {
                        this.enemyTable[i][6] = 88;
                        break;
                    }
                    if (this.enemyTable[i][5] <= 6) {
                        this.enemyTable[i][6] = 89;
                        break;
                    }
                    if (this.enemyTable[i][5] <= 9) {
                        this.enemyTable[i][6] = 90;
                        break;
                    }
                    if (this.enemyTable[i][5] <= 14) {
                        this.enemyTable[i][6] = 91;
                        break;
                    }
                    if (this.enemyTable[i][5] <= 20) {
                        this.enemyTable[i][6] = 91;
                    }
                    break;
                }
                case 2: 
                case 6: {
                    if (!this.canMove(this.enemyTable[i][1], this.enemyTable[i][2], this.enemyTable[i][8])) {
                        this.enemyTable[i][1] += this.DX[this.enemyTable[i][8]] * 2 * -1;
                        this.enemyTable[i][2] += this.DY[this.enemyTable[i][8]] * 2 * -1;
                    }
                    if (this.enemyTable[i][5] <= 3) {
                        this.enemyTable[i][6] = 84;
                        break;
                    }
                    if (this.enemyTable[i][5] <= 6) {
                        this.enemyTable[i][6] = 85;
                        break;
                    }
                    if (this.enemyTable[i][5] <= 9) {
                        this.enemyTable[i][6] = 86;
                        break;
                    }
                    if (this.enemyTable[i][5] <= 14) {
                        this.enemyTable[i][6] = 87;
                        break;
                    }
                    if (this.enemyTable[i][5] <= 20) {
                        this.enemyTable[i][6] = 87;
                    }
                    break;
                }
            }
            this.facingFlip = this.enemyTable[i][8] < 5 ? 0 : 4;
            for (int j = 0; j < this.spriteFrameTable[this.enemyTable[i][6]].length; ++j) {
                this.addEntry(this.enemyTable[i][2] + j, this.enemyTable[i][1] + (1 - (this.facingFlip >> 1)) * -26 + (1 - (this.facingFlip >> 1)) * this.spriteFrameTable[this.enemyTable[i][6]][j][1] + (1 - (this.facingFlip >> 1)) * this.tileMapRenderer.tileInfo[this.spriteFrameTable[this.enemyTable[i][6]][j][0] + 210][3] + (1 - (this.facingFlip >> 1)) * -16, this.enemyTable[i][2] + this.spriteFrameTable[this.enemyTable[i][6]][j][2] - 44 + this.tileMapRenderer.tileInfo[this.spriteFrameTable[this.enemyTable[i][6]][j][0] + 210][4], this.spriteFrameTable[this.enemyTable[i][6]][j][0] + 210, 2, this.facingFlip);
            }
        }
        if (this.enemyTable[i][5] >= 20) {
            if (this.enemyTable[i][0] == 3 && this.gameState == 1 || this.gameState == 6) {
                this.enemyTable[i][4] = 0;
                this.enemyTable[i][5] = 2;
                this.enemyTable[i][0] = 4;
                this.enemyTable[i][11] = 4;
            } else {
                this.enemyTable[i][0] = -1;
            }
            this.enemyTable[i][5] = 0;
        }
        this.enemyTable[i][5] = (short)(this.enemyTable[i][5] + 1);
    }

    private boolean canMove(int atx, int aty, int dirx) {
        this.probeX = (byte)(this.stepX(dirx) * -1);
        this.probeY = (byte)(this.stepY(dirx) * -1);
        this.activeTile = this.getTile(this.probeX, this.probeY, atx, aty);
        if (this.activeTile >= 65) {
            return true;
        }
        return false;
    }

    private boolean isClearAt(int atx, int aty, int dirx) {
        this.probeX = (byte)this.stepX(dirx);
        this.probeY = (byte)this.stepY(dirx);
        this.activeTile = this.getTile(this.probeX, this.probeY, atx, aty);
        if (this.activeTile >= 65) {
            return true;
        }
        return false;
    }

    private void chooseDirection(int i) {
        try {
            if (this.enemyTable[i][0] != 0 && this.enemyTable[i][0] != 3) {
                return;
            }
            byte leftcount = -1;
            byte rightcount = -1;
            byte sp3_dir = (byte)(this.enemyTable[i][8] - 1 < 0 ? (byte)7 : this.enemyTable[i][8] - 1);
            byte sp4_dir = (byte)(this.enemyTable[i][8] + 1 > 7 ? 0 : this.enemyTable[i][8] + 1);
            this.probeX = this.stepX(sp3_dir);
            this.probeY = this.stepX(sp4_dir);
            // count free tiles along both neighbouring directions
            for (int j = 0; j < 48; j += 8) {
                int i_t2 = this.enemyTable[i][1] + this.DX[sp3_dir] * j;
                int j2 = this.enemyTable[i][2] + this.DY[sp3_dir] * j;
                this.activeTile = this.getTile(this.probeX, this.probeY, i_t2, j2);
                i_t2 = this.enemyTable[i][1] + this.DX[sp4_dir] * j;
                j2 = this.enemyTable[i][2] + this.DY[sp4_dir] * j;
                short sx = this.getTile(this.probeX, this.probeY, i_t2, j2);
                if (this.activeTile < 65) {
                    ++leftcount;
                }
                if (sx < 65) {
                    ++rightcount;
                }
            }
            this.maxClear = Math.max(leftcount, rightcount);
            this.enemyTable[i][8] = (short)(leftcount >= rightcount ? sp3_dir : sp4_dir);
            this.enemyTable[i][3] = 6;
            this.enemyTable[i][14] = (short)(this.maxClear * 3);
        }
        catch (Exception dontcare) {
            return;
        }
    }

    private void moveOrRetreat(int i) {
        if (this.enemyTable[i][0] != 0 && this.enemyTable[i][0] != 3) {
            return;
        }
        try {
            int t_len = 0;
            int maxA = -1;
            int finalB = -1;
            boolean t_mid = this.isClearAt(this.enemyTable[i][1] + this.DX[this.enemyTable[i][8]] * this.enemyTable[i][12], this.enemyTable[i][2] + this.DY[this.enemyTable[i][8]] * this.enemyTable[i][12], this.enemyTable[i][8]);
            if (this.enemyTable[i][14] > 0 && !t_mid) {
                this.enemyTable[i][1] += this.DX[this.enemyTable[i][8]] * this.enemyTable[i][12];
                this.enemyTable[i][2] += this.DY[this.enemyTable[i][8]] * this.enemyTable[i][12];
            } else if (this.collides(this.enemyTable[i][1], this.enemyTable[i][2], this.enemyTable[i][6], this.enemyTable[i][8], 70, 70, 21, 47) > 0 && this.enemyTable[i][3] != 5 && this.enemyTable[i][3] != 4) {
                this.enemyTable[i][9] = 0;
                this.enemyTable[i][3] = 4;
            } else {
                this.enemyTable[i][9] = (short)((this.random.nextInt() & 0xC) + 30);
                this.enemyTable[i][3] = 8;
            }
            this.enemyTable[i][14] = (short)(this.enemyTable[i][14] - 1);
        }
        catch (Exception dontcare) {
            return;
        }
    }

    private int findRouteX(int i, int j2) {
        int a_x = -1;
        if (this.nodeTable[j2][4] != -1 && this.findRegion(this.nodeTable[j2][4] - 8, this.nodeTable[j2][5]) == i) {
            a_x = this.nodeTable[j2][4] - 16;
        }
        if (this.nodeTable[j2][6] != -1 && this.findRegion(this.nodeTable[j2][6], this.nodeTable[j2][7] - 8) == i) {
            a_x = this.nodeTable[j2][6];
        }
        if (this.nodeTable[j2][8] != -1 && this.findRegion(this.nodeTable[j2][8] + 8, this.nodeTable[j2][9]) == i) {
            a_x = this.nodeTable[j2][8] + 16;
        }
        if (this.nodeTable[j2][10] != -1 && this.findRegion(this.nodeTable[j2][10], this.nodeTable[j2][11] + 8) == i) {
            a_x = this.nodeTable[j2][10];
        }
        return a_x;
    }

    private int findRouteY(int i, int j) {
        int a_y = -1;
        if (this.nodeTable[j][4] != -1 && this.findRegion(this.nodeTable[j][4] - 8, this.nodeTable[j][5]) == i) {
            a_y = this.nodeTable[j][5];
        }
        if (this.nodeTable[j][6] != -1 && this.findRegion(this.nodeTable[j][6], this.nodeTable[j][7] - 8) == i) {
            a_y = this.nodeTable[j][7] - 16;
        }
        if (this.nodeTable[j][8] != -1 && this.findRegion(this.nodeTable[j][8] + 8, this.nodeTable[j][9]) == i) {
            a_y = this.nodeTable[j][9];
        }
        if (this.nodeTable[j][10] != -1 && this.findRegion(this.nodeTable[j][10], this.nodeTable[j][11] + 8) == i) {
            a_y = this.nodeTable[j][11] + 16;
        }
        return a_y;
    }

    private void updateBossMove(int jk, short boss_x, short boss_y) {
        short boss2_x = boss_x;
        short boss2_y = boss_y;
        if (jk < 2) {
            this.scrollX = boss2_x;
            this.scrollY = boss2_y;
        }
        switch (jk) {
            case 0: {
                ++this.animTimer;
                this.tileMapRenderer.scrollCamera(this.scrollX, this.scrollY);
                if (this.animTimer <= 40) {
                    this.scrollX = (short)(this.scrollX + 6);
                    break;
                }
                if (this.animTimer <= 50) {
                    break;
                }
                if (this.animTimer <= 90) {
                    this.scrollX = (short)(this.scrollX - 6);
                    break;
                }
                this.bossActive = false;
                this.animTimer = -1;
                this.scrollX = boss2_x;
                this.scrollY = boss2_y;
                break;
            }
            case 1: {
                ++this.animTimer;
                this.tileMapRenderer.scrollCamera(this.scrollX, this.scrollY);
                if (this.animTimer <= 30) {
                    this.scrollY = (short)(this.scrollY + 6);
                    break;
                }
                if (this.animTimer <= 45) {
                    this.scrollX = (short)(this.scrollX - 6);
                    break;
                }
                if (this.animTimer <= 70) {
                    break;
                }
                if (this.animTimer <= 100) {
                    this.scrollX = (short)(this.scrollX + 6);
                    break;
                }
                if (this.animTimer <= 125) {
                    this.scrollY = (short)(this.scrollY - 6);
                    break;
                }
                this.bossActive = false;
                this.animTimer = -1;
                this.scrollX = boss2_x;
                this.scrollY = boss2_y;
                break;
            }
            case 2: {
                ++this.animTimer;
                this.tileMapRenderer.scrollCamera(this.scrollX, this.scrollY);
                if (this.scrollX <= boss_x - 8) {
                    this.scrollX = (short)(this.scrollX + 6);
                } else if (this.scrollX >= boss_x + 8) {
                    this.scrollX = (short)(this.scrollX - 6);
                }
                if (this.scrollY <= boss_y) {
                    this.scrollY = (short)(this.scrollY + 6);
                    break;
                }
                if (this.enemyTable[12][3] == 7) break;
                this.enemyTable[12][8] = 3;
                this.enemyTable[12][5] = 0;
                this.enemyTable[12][3] = 7;
                break;
            }
            case 5: {
                int offset = 0;
                ++this.animTimer;
                this.tileMapRenderer.scrollCamera(this.scrollX, this.scrollY);
                if (this.animTimer <= 30) {
                    ++this.attackTimer;
                    if (this.attackTimer <= 3) {
                        offset = 136;
                    } else if (this.attackTimer <= 6) {
                        offset = 137;
                    } else if (this.attackTimer <= 10) {
                        offset = 138;
                    } else if (this.attackTimer <= 14) {
                        offset = 139;
                    } else if (this.attackTimer <= 18) {
                        offset = 140;
                    } else if (this.attackTimer <= 24) {
                        offset = 141;
                    }
                    if (this.attackTimer <= 24) {
                        for (int k = 0; k < this.spriteFrameTable[offset].length; ++k) {
                            this.addEntry(192 + k, 246 + 1 * this.spriteFrameTable[offset][k][1] + 1 * this.tileMapRenderer.tileInfo[this.spriteFrameTable[offset][k][0] + 364][3] + -19, 192 + this.spriteFrameTable[offset][k][2] - 60 + this.tileMapRenderer.tileInfo[this.spriteFrameTable[offset][k][0] + 364][4], this.spriteFrameTable[offset][k][0] + 364, 6, 0);
                        }
                    }
                    break;
                }
                if (this.animTimer <= 60) {
                    this.attackTimer = 0;
                    this.scrollX = (short)(this.scrollX - 4);
                    this.touchX = (short)(this.touchX - 2);
                    this.touchY = (short)(this.touchY + 1);
                    break;
                }
                if (this.animTimer <= 110) {
                    if (this.attackTimer <= 23) {
                        ++this.attackTimer;
                    }
                    if (this.attackTimer <= 5) {
                        offset = 141;
                    } else if (this.attackTimer <= 10) {
                        offset = 140;
                    } else if (this.attackTimer <= 13) {
                        offset = 139;
                    } else if (this.attackTimer <= 16) {
                        offset = 138;
                    } else if (this.attackTimer <= 19) {
                        offset = 137;
                    } else if (this.attackTimer <= 23) {
                        offset = 136;
                    }
                    if (this.attackTimer == 24) {
                        offset = 96;
                    }
                    if (this.attackTimer <= 24) {
                        for (int k = 0; k < this.spriteFrameTable[offset].length; ++k) {
                            this.addEntry(192 + k, 86 + 1 * this.spriteFrameTable[offset][k][1] + 1 * this.tileMapRenderer.tileInfo[this.spriteFrameTable[offset][k][0] + 364][3] + -19, 192 + this.spriteFrameTable[offset][k][2] - 60 + this.tileMapRenderer.tileInfo[this.spriteFrameTable[offset][k][0] + 364][4], this.spriteFrameTable[offset][k][0] + 364, 6, 0);
                        }
                    }
                    break;
                }
                this.enemyTable[0][1] = 112;
                this.enemyTable[0][2] = 192;
                this.bossActive = false;
                this.animTimer = -1;
                this.scrollX = boss2_x;
                this.scrollY = boss2_y;
                this.blocks[0][3] = -1;
            }
        }
    }
}
