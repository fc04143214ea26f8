/*
 * Renders a map of 8-pixel tiles through a wrapping back buffer, then draws queued sprites and
 * game overlays on top. setCamera fills the whole buffer once. scrollCamera moves the camera in
 * steps that never cross an 8-pixel cell and uses drawTiles to redraw only the slice of one buffer
 * column or row that the step uncovers. Buffer column b always holds a map column congruent to b
 * modulo tileCols, and rows work the same way, so paint can blit the buffer at offsets taken
 * modulo its size. Sprites are packed into drawQueue and become cached RGB images on first use.
 * tileInfo and palettes must be loaded before allocBuffers, and resize must run before any camera
 * call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TileMapRenderer {
    Image buffer;
    Graphics bufferGraphics;
    /**
     * tileCols and tileRows are the buffer size in tiles, two more than the size passed to resize;
     * pixelW and pixelH are the same sizes in pixels.
     */
    int tileCols, tileRows, pixelW, pixelH;
    /**
     * scrollX/scrollY is the world pixel at the buffer's logical origin and cameraX/cameraY the
     * top-left of the view; away from the map edges the camera sits 8 pixels past the scroll
     * origin.
     */
    int scrollX, scrollY, cameraX, cameraY;
    Image tileSheet;
    /**
     * Per tile: [1] width, [2] height, [3] and [4] anchor offsets applied per flip mode, then
     * width*height palette indices from [5] on, where index 0 is transparent.
     */
    byte[][] tileInfo;
    /**
     * Entries are 12-bit colours, one nibble per channel, expanded by buildTileImage.
     */
    short[][] palettes;
    /**
     * Indexed as column + row * mapStride; bits 0-3 pick the tile sheet column, bits 5-8 the sheet
     * row, and bit 15 mirrors the tile.
     */
    short[] mapData;
    int mapStride, mapCols, mapPixelW, mapPixelH;
    /**
     * Cache indexed [palette][tile]; entries stay null until buildTileImage fills them.
     */
    Image[][] tileImages;
    /**
     * Each sprite takes five shorts (x, y, tile, palette, flip), so 800 shorts hold 160 sprites;
     * queueCount counts shorts, not sprites.
     */
    short[] drawQueue;
    int queueCount;
    GameLoop game;
    int dialogFrame = 0;
    byte[][] elementTable;

    /**
     * Scratch values for drawTiles and scrollCamera, kept as instance fields and overwritten on
     * every call.
     */
    int wrapTileX, wrapTileY, wrapSubX, wrapSubY;
    int tileOffsetX, tileOffsetY, runLeft, spanW, spanH;
    int dstTileX, dstTileY, mapIndex, tileValue;

    int stepDelta, stepAmount, rowStartTmp, rowEndTmp, oldScrollX, oldScrollY;
    /**
     * Added to every coordinate of the scope overlay in paint.
     */
    int shakeX, shakeY;
    int transform, flipMode, spriteX, spriteY, tileIndex, paletteIndex;
    int queueReadIndex;

    public TileMapRenderer(GameLoop game) {
        this.game = game;
    }

    public void allocBuffers() {
        // Sized from palettes.length and tileInfo.length, so both arrays must be loaded before
        // this runs.
        tileImages = new Image[palettes.length][tileInfo.length];
        drawQueue = new short[800];
    }

    public void resize(int cols, int rows) {
        // One extra tile on each side forms the margin around the visible area; cols 30 and rows
        // 20 give a 32x22-tile, 256x176-pixel buffer whose view in paint is 240x160.
        tileCols = cols + 2;
        tileRows = rows + 2;
        pixelW = tileCols << 3;
        pixelH = tileRows << 3;
        // Drops the old image first so it is no longer referenced when the new one is allocated.
        releaseBuffer();
        buffer = Image.createImage(pixelW, pixelH);
        bufferGraphics = buffer.getGraphics();
    }

    public void releaseBuffer() {
        buffer = null;
        bufferGraphics = null;
    }

    // Redraws a region of the wrapping back buffer; a nonzero deltaRow skips tiles equal to the one at that map offset.
    private void drawTiles(int bufferX, int bufferY, int dirtyW, int dirtyH, int deltaRow) {
        // wrapTileX is the buffer column holding map column scrollX>>3. Buffer columns left of it
        // already hold the next period (+tileCols). So do the rows above wrapSubX inside that
        // column, because a horizontal scroll replaces (scrollX&7)*tileRows/8 rows of it per
        // pixel. Example: scrollX 20, tileCols 32, tileRows 22 gives wrapTileX 2, wrapSubX 11 and
        // tileOffsetX 0. Buffer column 1 then shows map column 33, and column 2 shows map column
        // 34 in tile rows 0-10 and map column 2 below that.
        wrapTileX = (scrollX >> 3) % tileCols;
        wrapTileY = (scrollY >> 3) % tileRows;
        wrapSubX = ((scrollX & 7) * tileRows) >> 3;
        wrapSubY = ((scrollY & 7) * tileCols) >> 3;
        // A multiple of tileCols: the map column shown by buffer column 0 before the period
        // correction.
        tileOffsetX = (scrollX >> 3) - wrapTileX;
        tileOffsetY = (scrollY >> 3) - wrapTileY;

        int currentY = bufferY;
        int startX;
        // Walks the dirty rectangle in spans that never cross a tile edge, so each drawRegion
        // reads from a single sheet tile. Example: currentY 13 with dirtyH 20 gives spans of 3, 8,
        // 8 and 1.
        while (dirtyH > 0) {
            spanH = 8 - (currentY & 7);
            if (spanH > dirtyH)
                spanH = dirtyH;

            startX = bufferX;
            runLeft = dirtyW;
            while (runLeft > 0) {
                spanW = 8 - (startX & 7);
                if (spanW > runLeft)
                    spanW = runLeft;

                dstTileX = tileOffsetX + (startX >> 3);
                dstTileY = tileOffsetY + (currentY >> 3);

                if ((startX >> 3) < wrapTileX || (startX >> 3) == wrapTileX && (currentY >> 3) < wrapSubX)
                    dstTileX += tileCols;
                if ((currentY >> 3) < wrapTileY || (currentY >> 3) == wrapTileY && (startX >> 3) < wrapSubY)
                    dstTileY += tileRows;

                mapIndex = dstTileX + dstTileY * mapStride;
                tileValue = mapData[mapIndex];

                // With a nonzero deltaRow, mapIndex + deltaRow is the map cell this buffer cell
                // showed before the scroll step; when that cell holds the same value, the pixels
                // are already right and drawing is skipped.
                if (deltaRow == 0 || tileValue != mapData[mapIndex + deltaRow]) {
                    bufferGraphics.setClip(startX, currentY, spanW, spanH);
                    if ((tileValue & 32768) == 0) {
                        // Source x is sheet column * 8 plus the offset inside the tile; masking
                        // bits 5-8 and shifting right by 2 gives sheet row * 8. Example: tile
                        // value 0x43 reads from (24 + sx, 16 + sy).
                        bufferGraphics.drawRegion(tileSheet,
                                ((tileValue & 15) << 3) + (startX & 7),
                                ((tileValue & 480) >> 2) + (currentY & 7),
                                spanW,
                                spanH,
                                Sprite.TRANS_NONE,
                                startX,
                                currentY,
                                Graphics.TOP | Graphics.LEFT);
                    } else {
                        // Mirrored tiles read the slice counted from the tile's right edge.
                        // Example: offset 2 and width 3 read tile pixels 3-5, which the mirror
                        // places at 2-4 as pixels 5, 4, 3.
                        bufferGraphics.drawRegion(tileSheet,
                                ((tileValue & 15) << 3) + 8 - (startX & 7) - spanW,
                                ((tileValue & 480) >> 2) + (currentY & 7),
                                spanW,
                                spanH,
                                Sprite.TRANS_MIRROR,
                                startX,
                                currentY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }

                startX += spanW;
                // Wraps to the buffer's left edge so a strip crossing the edge continues at x 0;
                // the same applies to y below.
                if (startX >= pixelW)
                    startX -= pixelW;
                runLeft -= spanW;
            }

            currentY += spanH;
            if (currentY >= pixelH)
                currentY -= pixelH;
            dirtyH -= spanH;
        }
    }

    /**
     * low is tested first, so when high < low every value at or above low returns high; clamp(5,
     * 0, -10) gives -10, which happens when the map is smaller than the buffer.
     */
    private int clamp(int val, int low, int high) {
        if (val < low)
            return low;
        if (val > high)
            return high;
        return val;
    }

    public void setCamera(int pixelX, int pixelY) {
        try {
            // The view, pixelW-16 wide, stays on the map, while the buffer origin sits 8 pixels up
            // and left and stays fully on the map; pixelX 100 gives cameraX 100 and scrollX 92.
            // The short casts keep the low 16 bits.
            cameraX = (short) clamp(pixelX, 0, mapPixelW - (pixelW - 16));
            cameraY = (short) clamp(pixelY, 0, mapPixelH - (pixelH - 16));
            scrollX = (short) clamp(pixelX - 8, 0, mapPixelW - pixelW);
            scrollY = (short) clamp(pixelY - 8, 0, mapPixelH - pixelH);
            // Full redraw: a deltaRow of 0 disables the unchanged-tile skip.
            drawTiles(0, 0, pixelW, pixelH, 0);
        } catch (Exception e) {
            System.out.println("check 2222222222222" + e);
        }
    }

    public void scrollCamera(int newPixelX, int newPixelY) {
        try {
            int targetX = clamp(newPixelX, 0, mapPixelW - (pixelW - 16));

            // Each left step stops at the previous multiple of 8 (cameraX 21 steps 5, cameraX 16
            // steps 8). Because scrollX moves with cameraX, the sub-tile offset plus the step
            // stays within 8, so the redrawn rows lie in one column.
            while (cameraX > targetX) {
                stepDelta = cameraX - (cameraX - 1 & -8);
                if (stepDelta > cameraX - targetX)
                    stepDelta = cameraX - targetX;

                cameraX -= stepDelta;
                // Outside this band the buffer stays pinned at its clamp and only cameraX moves;
                // paint still follows cameraX.
                if (cameraX >= 8 && cameraX < mapPixelW - (pixelW - 8)) {
                    scrollX -= stepDelta;
                    // The new offset and the offset plus the step, each scaled by tileRows and
                    // floored to 8, follow the wrapSubX rule. Example: tileRows 22 with an offset
                    // of 3 after a 1-pixel step redraws pixel rows 64-87, the tile rows that go
                    // back to the previous period.
                    rowStartTmp = ((scrollX & 7) * tileRows) & -8;
                    rowEndTmp = (((scrollX & 7) + stepDelta) * tileRows & -8);
                    // deltaRow tileCols compares each cell with the column one period to the
                    // right, which those rows showed before the step.
                    drawTiles((scrollX & -8) % pixelW, rowStartTmp, 8, rowEndTmp - rowStartTmp, tileCols);
                }
            }

            while (cameraX < targetX) {
                // Each right step stops at the next multiple of 8: cameraX 21 steps 3, cameraX 16
                // steps 8.
                stepAmount = (cameraX + 8 & -8) - cameraX;
                if (stepAmount > targetX - cameraX)
                    stepAmount = targetX - cameraX;

                cameraX += stepAmount;
                if (cameraX > 8 && cameraX <= mapPixelW - (pixelW - 8)) {
                    // Rows come from the offset before the step, and the column at the old scrollX
                    // is redrawn; drawTiles runs after the increment, so its wrapSubX already
                    // counts these rows. When offset plus step reaches 8, rowEndTmp equals pixelH
                    // and the whole column moves to the next period.
                    rowStartTmp = ((scrollX & 7) * tileRows) & -8;
                    rowEndTmp = ((((scrollX & 7) + stepAmount) * tileRows) & -8);
                    oldScrollX = scrollX;
                    scrollX += stepAmount;
                    drawTiles((oldScrollX & -8) % pixelW, rowStartTmp, 8, rowEndTmp - rowStartTmp, -tileCols);
                }
            }

            // Vertical movement repeats the scheme with axes swapped: a range of columns in one
            // buffer row, scaled by tileCols, and a deltaRow of a whole period of rows,
            // mapStride*tileRows.
            int targetY = clamp(newPixelY, 0, mapPixelH - (pixelH - 16));

            while (cameraY > targetY) {
                stepDelta = cameraY - (cameraY - 1 & -8);
                if (stepDelta > cameraY - targetY)
                    stepDelta = cameraY - targetY;

                cameraY -= stepDelta;
                if (cameraY >= 8 && cameraY < mapPixelH - (pixelH - 8)) {
                    scrollY -= stepDelta;
                    rowStartTmp = ((scrollY & 7) * tileCols & -8);
                    rowEndTmp = (((scrollY & 7) + stepDelta) * tileCols & -8);
                    drawTiles(rowStartTmp, (scrollY & -8) % pixelH, rowEndTmp - rowStartTmp, 8, mapStride * tileRows);
                }
            }

            while (cameraY < targetY) {
                stepAmount = (cameraY + 8 & -8) - cameraY;
                if (stepAmount > targetY - cameraY)
                    stepAmount = targetY - cameraY;

                cameraY += stepAmount;
                if (cameraY > 8 && cameraY <= mapPixelH - (pixelH - 8)) {
                    rowStartTmp = ((scrollY & 7) * tileCols) & -8;
                    rowEndTmp = ((((scrollY & 7) + stepAmount) * tileCols) & -8);
                    oldScrollY = scrollY;
                    scrollY += stepAmount;
                    drawTiles(rowStartTmp, (oldScrollY & -8) % pixelH, rowEndTmp - rowStartTmp, 8, -mapStride * tileRows);
                }
            }
        } catch (Exception e) {
            System.out.println("check 1111111111111" + e);
        }
    }

    public boolean buildTileImage(int tileId, int pal) {
        // Only width*height bytes from index 5 on are read.
        int pixCount = tileInfo[tileId][1] * tileInfo[tileId][2];
        int[] rgba = new int[pixCount];

        for (int i = 0; i < pixCount; i++) {
            byte colorIdx = tileInfo[tileId][i + 5];
            // Index 0 becomes fully transparent, and other indices are read as unsigned through &
            // 255.
            if (colorIdx == 0) {
                rgba[i] = 0;
            } else {
                short c = palettes[pal][colorIdx & 255];
                // Each 4-bit channel moves to the high nibble of its byte under an opaque alpha;
                // colour 0xF80 becomes 0xFFF08000.
                rgba[i] = -16777216 | c << 12 & 15728640 | c << 8 & 61440 | c << 4 & 240;
            }
        }

        // Caches the image under [pal][tileId]; the method returns true in every case.
        tileImages[pal][tileId] = Image.createRGBImage(
                rgba,
                tileInfo[tileId][1],
                tileInfo[tileId][2],
                true);
        return true;
    }

    public synchronized void enqueueSprite(int x, int y, int tileId, int pal, int flip) {
        // Values are truncated to short and appended in the order paint reads them.
        drawQueue[queueCount++] = (short) x;
        drawQueue[queueCount++] = (short) y;
        drawQueue[queueCount++] = (short) tileId;
        drawQueue[queueCount++] = (short) pal;
        drawQueue[queueCount++] = (short) flip;
    }

    public synchronized void clearQueue() {
        // Only the count is reset; old entries are overwritten by later enqueues.
        queueCount = 0;
    }

    /**
     * Synchronized with enqueueSprite and clearQueue on the same object, so the queue cannot
     * change while it is replayed.
     */
    public synchronized void paint(Graphics g, int viewX, int viewY) {
        int row;
        // World pixels sit in the buffer modulo its size, so it is blitted at -cameraY mod pixelH
        // and again one buffer size later to cover the view. Example: cameraX 300 and pixelW 256
        // give columns -44 and 212.
        for (row = -cameraY % pixelH; row < pixelH - 16; row += pixelH) {
            for (int col = -cameraX % this.pixelW; col < this.pixelW - 16; col += this.pixelW) {
                g.drawImage(buffer, viewX + col, viewY + row, Graphics.TOP | Graphics.LEFT);
            }
        }

        // These overlays use camera-relative screen positions and ignore viewX and viewY; element
        // coordinates are multiplied by 8, and levelPhase parity alternates the outline colour.
        if (game.canvas.state == game.canvas.stateGame) {
            if (game.gameMode == 0) {
                if (game.events[1][0] == 1 && game.events[2][0] != 1) {
                    if (game.levelPhase % 2 == 0)
                        g.setColor(0, 255, 255);
                    else
                        g.setColor(0, 0, 255);
                    g.drawRect(game.elements[2][1] * 8 - 20 - cameraX, game.elements[2][2] * 8 - 18 - cameraY, 40, 40);
                }

                if ((game.events[8][0] == 1 || game.events[9][0] == 1) && game.events[5][0] != 1 && game.events[10][0] != 1 && game.levelPhase % 2 == 0) {
                    if (game.levelPhase % 4 == 0)
                        g.setColor(0, 255, 255);
                    else
                        g.setColor(0, 0, 255);
                    g.drawRect(game.elements[1][1] * 8 - 14 - cameraX, game.elements[1][2] * 8 - 15 - cameraY, 25, 25);
                    g.drawRect(game.elements[0][1] * 8 - 14 - cameraX, game.elements[0][2] * 8 - 13 - cameraY, 25, 25);
                }

                if (game.events[6][0] == 1 && game.objects[0][3] == 0 && game.levelPhase % 2 == 0) {
                    if (game.levelPhase % 4 == 0)
                        g.setColor(0, 255, 255);
                    else
                        g.setColor(0, 0, 255);
                    g.drawRect(game.objects[0][1] - 9 - cameraX, game.objects[0][2] - 40 - cameraY, 15, 80);
                }
            } else if (game.gameMode == 1) {
                g.setColor(255, 197, 0);
                g.fillRect(808 - cameraX, 344 - cameraY, 32, 4);
                g.setColor(254, 0, 0);
                // The red part is 4 pixels per unit of ammo, so 8 fills the 32-pixel bar.
                g.fillRect(808 - cameraX, 344 - cameraY, game.ammo * 32 / 8, 4);
            }
        }

        // Masks the screen in black outside a square around the cursor, draws a green crosshair
        // and a circle, and adds a red inner circle when cursorEnemy is not -1; the eight frame
        // pieces queued at the end are drawn by the queue loop of this same call.
        if (game.aimMode == game.AIM_SCOPE) {
            if (game.animStep / 4 == 1 || game.animStep / 4 == 3) {
                System.out.println("check 666666666666666");
            }
            // Reads the cache entry directly, with no on-demand build.
            g.drawImage(this.tileImages[1][199], game.playerX - this.cameraX, game.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);

            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, game.cursorY - cameraY - 38 + shakeY + 12);
            g.fillRect(0, game.cursorY - cameraY - 38 + shakeY, game.cursorX - cameraX - 38 + shakeX + 11, game.cursorY - cameraY + 82 + shakeY);
            g.fillRect(0, game.cursorY - cameraY + 38 + shakeY - 12, 240, 220 - (game.cursorY - cameraY) - 38 + shakeY + 90);
            g.fillRect(game.cursorX - cameraX + 38 + shakeX - 11, game.cursorY - cameraY - 38 + shakeY, 240 - (game.cursorX - cameraX) - 38 + 24, game.cursorY - cameraY + 82 + shakeY + 90);
            g.setColor(0, 255, 0);
            g.drawLine(game.cursorX - cameraX + shakeX, game.cursorY - cameraY - 38 + shakeY + 10, game.cursorX - cameraX + shakeX, game.cursorY - cameraY + 38 + 4 + shakeY - 15);
            g.drawLine(game.cursorX - cameraX - 38 + shakeX + 10, game.cursorY - cameraY + shakeY, game.cursorX - cameraX + 38 + shakeX - 10, game.cursorY - cameraY + shakeY);
            g.drawArc(game.cursorX - cameraX - 10 + shakeX + 3, game.cursorY - cameraY - 10 + shakeY + 2, 15, 15, 0, 360);
            if (game.cursorEnemy != -1) {
                g.setColor(255, 0, 0);
                g.drawArc(game.cursorX - cameraX - 5 + shakeX + 1, game.cursorY - cameraY - 5 + shakeY, 9, 9, 0, 360);
            }

            this.enqueueSprite(game.cursorX - 31 - 25 + shakeX + 24, game.cursorY - 43 + shakeY + 34, 190, 1, 0);
            this.enqueueSprite(game.cursorX - 31 + shakeX + 22, game.cursorY - 43 - 47 + 25 + shakeY + 41, 189, 1, 0);
            this.enqueueSprite(game.cursorX - 31 - 25 + shakeX + 24, game.cursorY - 43 + shakeY + 20, 190, 1, 5);
            this.enqueueSprite(game.cursorX - 31 + shakeX + 22, game.cursorY - 43 + 25 + shakeY + 12, 189, 1, 5);
            this.enqueueSprite(game.cursorX + 31 + 25 + shakeX - 30, game.cursorY - 43 + shakeY + 34, 190, 1, 4);
            this.enqueueSprite(game.cursorX + 31 + shakeX - 20, game.cursorY - 43 - 47 + 25 + shakeY + 41, 189, 1, 4);
            this.enqueueSprite(game.cursorX + 30 + 25 + shakeX - 39, game.cursorY + 43 + shakeY - 66, 190, 1, 2);
            this.enqueueSprite(game.cursorX + 31 + shakeX - 42, game.cursorY + 43 + 47 - 25 + shakeY - 71, 189, 1, 2);
        }

        // Each pass consumes one five-short entry in the order enqueueSprite wrote it.
        for (queueReadIndex = 0; queueReadIndex < queueCount; ) {
            spriteX = drawQueue[queueReadIndex++];
            spriteY = drawQueue[queueReadIndex++];
            tileIndex = drawQueue[queueReadIndex++];
            paletteIndex = drawQueue[queueReadIndex++];
            flipMode = drawQueue[queueReadIndex++];

            if (tileImages[paletteIndex][tileIndex] == null) {
                buildTileImage(tileIndex, paletteIndex);
            }

            transform = Sprite.TRANS_NONE;

            // Maps the flip code to a Sprite transform and shifts the position by the anchor
            // offsets; the 90 and 270 degree variants use the offsets on swapped axes because
            // width and height swap. Codes outside 0-7 draw untransformed with no anchor shift.
            switch (flipMode) {
                case 0:
                    spriteX -= tileInfo[tileIndex][3];
                    spriteY -= tileInfo[tileIndex][4];
                    transform = Sprite.TRANS_NONE;
                    break;

                case 1:
                    spriteX += tileInfo[tileIndex][4] - 1;
                    spriteY -= tileInfo[tileIndex][3];
                    transform = Sprite.TRANS_ROT90;
                    break;

                case 2:
                    spriteX += tileInfo[tileIndex][3] - 1;
                    spriteY += tileInfo[tileIndex][4] - 1;
                    transform = Sprite.TRANS_ROT180;
                    break;

                case 3:
                    spriteX -= tileInfo[tileIndex][4];
                    spriteY += tileInfo[tileIndex][3] - 1;
                    transform = Sprite.TRANS_ROT270;
                    break;

                case 4:
                    spriteX -= tileInfo[tileIndex][3] - 1;
                    spriteY -= tileInfo[tileIndex][4];
                    transform = Sprite.TRANS_MIRROR;
                    break;

                case 5:
                    spriteX -= tileInfo[tileIndex][3];
                    spriteY += tileInfo[tileIndex][4] - 1;
                    transform = Sprite.TRANS_MIRROR_ROT180;
                    break;

                case 6:
                    spriteX -= tileInfo[tileIndex][4];
                    spriteY -= tileInfo[tileIndex][3];
                    transform = Sprite.TRANS_MIRROR_ROT270;
                    break;

                case 7:
                    spriteX += tileInfo[tileIndex][4] - 1;
                    spriteY += tileInfo[tileIndex][3] - 1;
                    transform = Sprite.TRANS_MIRROR_ROT90;
                    break;
            }

            // Draws the whole cached image, moved by the view origin and the camera.
            g.drawRegion(tileImages[paletteIndex][tileIndex],
                    0,
                    0,
                    tileInfo[tileIndex][1],
                    tileInfo[tileIndex][2],
                    transform,
                    viewX + spriteX - cameraX,
                    viewY + spriteY - cameraY,
                    Graphics.TOP | Graphics.LEFT);
        }

        if (game.canvas.state == game.canvas.stateGame) {
            short[] cornerX = new short[4];
            short[] cornerY = new short[4];

            // Regions whose column 13 is -1 are filled black from corner (0,1) to corner (2,3),
            // both in world pixels.
            for (int i = 0; i < game.regions.length; i++) {
                if (game.regions[i][13] == -1) {
                    cornerX[0] = (short) (game.regions[i][0] - this.cameraX);
                    cornerY[0] = (short) (game.regions[i][1] - this.cameraY);
                    cornerX[1] = (short) (game.regions[i][2] - this.cameraX);
                    cornerY[1] = (short) (game.regions[i][1] - this.cameraY);
                    cornerX[2] = (short) (game.regions[i][2] - this.cameraX);
                    cornerY[2] = (short) (game.regions[i][3] - this.cameraY);
                    cornerX[3] = (short) (game.regions[i][0] - this.cameraX);
                    cornerY[3] = (short) (game.regions[i][3] - this.cameraY);
                    g.setColor(0);
                    g.fillRect(cornerX[0], cornerY[0], cornerX[2] - cornerX[0], cornerY[3] - cornerY[1]);
                }
            }
        }

        // Drawn again after the sprites so the mask and crosshair cover them; these enqueues come
        // after the queue loop, so this call does not draw them.
        if (game.aimMode == game.AIM_SCOPE) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, game.cursorY - cameraY - 38 + shakeY + 12);
            g.fillRect(0, game.cursorY - cameraY - 38 + shakeY, game.cursorX - cameraX - 38 + shakeX + 11, game.cursorY - cameraY + 82 + shakeY);
            g.fillRect(0, game.cursorY - cameraY + 38 + shakeY - 12, 240, 208 - (game.cursorY - cameraY) - 38 + shakeY + 110);
            g.fillRect(game.cursorX - cameraX + 38 + shakeX - 11, game.cursorY - cameraY - 38 + shakeY, 240 - (game.cursorX - cameraX) - 38 + 24, game.cursorY - cameraY + 82 + shakeY + 110);
            g.setColor(0, 255, 0);
            g.drawLine(game.cursorX - cameraX + shakeX, game.cursorY - cameraY - 38 + shakeY + 10, game.cursorX - cameraX + shakeX, game.cursorY - cameraY + 38 + 4 + shakeY - 15);
            g.drawLine(game.cursorX - cameraX - 38 + shakeX + 10, game.cursorY - cameraY + shakeY, game.cursorX - cameraX + 38 + shakeX - 10, game.cursorY - cameraY + shakeY);
            g.drawArc(game.cursorX - cameraX - 10 + shakeX + 3, game.cursorY - cameraY - 10 + shakeY + 2, 15, 15, 0, 360);
            if (game.cursorEnemy != -1) {
                g.setColor(255, 0, 0);
                g.drawArc(game.cursorX - cameraX - 5 + shakeX + 1, game.cursorY - cameraY - 5 + shakeY, 9, 9, 0, 360);
            }

            enqueueSprite(game.cursorX - 31 - 25 + shakeX + 24, game.cursorY - 43 + shakeY + 34, 190, 1, 0);
            enqueueSprite(game.cursorX - 31 + shakeX + 22, game.cursorY - 43 - 47 + 25 + shakeY + 41, 189, 1, 0);
            enqueueSprite(game.cursorX - 31 - 25 + shakeX + 24, game.cursorY - 43 + shakeY + 20, 190, 1, 5);
            enqueueSprite(game.cursorX - 31 + shakeX + 22, game.cursorY - 43 + 25 + shakeY + 12, 189, 1, 5);
            enqueueSprite(game.cursorX + 31 + 25 + shakeX - 30, game.cursorY - 43 + shakeY + 34, 190, 1, 4);
            enqueueSprite(game.cursorX + 31 + shakeX - 20, game.cursorY - 43 - 47 + 25 + shakeY + 41, 189, 1, 4);
            enqueueSprite(game.cursorX + 30 + 25 + shakeX - 39, game.cursorY + 43 + shakeY - 66, 190, 1, 2);
            enqueueSprite(game.cursorX + 31 + shakeX - 42, game.cursorY + 43 + 47 - 25 + shakeY - 71, 189, 1, 2);
        } else if (game.aimMode != game.AIM_SCOPE) {
            // The cursor tile uses palette 1 and is read from the cache without an on-demand
            // build.
            g.drawImage(this.tileImages[1][game.cursorTile], game.cursorX - this.cameraX, game.cursorY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);

            if (game.actorIndex == -1 && game.moveMode == 0) {
                // The marker alternates between tiles 183 and 184 with levelPhase parity and shows
                // only when actorIndex is -1 and moveMode is 0.
                g.drawImage(this.tileImages[1][183 + game.levelPhase % 2], game.targetX - this.cameraX, game.targetY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        if (game.showingMessage) {
            // Two 1-pixel borders, a black body and a header band, with dialog image 175 +
            // dialogFrame built on demand and centred at x 120, the middle of the 240-pixel width
            // the scope mask uses.
            g.setColor(199, 183, 145);
            g.drawRect(39, 26, 162, 143);
            g.drawRect(40, 27, 160, 141);
            g.setColor(0, 0, 0);
            g.fillRect(41, 28, 160, 140);
            g.setColor(199, 183, 145);
            g.fillRect(49, 33, 148, 25);
            if (tileImages[1][175 + dialogFrame] == null)
                buildTileImage(175 + dialogFrame, 1);
            g.drawImage(tileImages[1][175 + dialogFrame], 120, 38, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
