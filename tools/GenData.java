/*
 * Builds every resource in one run of main: a string table, two bitmap fonts, flat pictures, two
 * tile sheets, palettes, sprite pixels, animation poses, four MIDI tunes and seven missions
 * numbered 0 to 6. The static field out is set first, and open writes every binary file through a
 * DataOutputStream into it, so all numbers are big-endian. Each mission is given as room
 * rectangles in tiles plus raw rows. mission() cuts the rooms into a tile map, builds a region
 * table with door exits, and writes six files per mission.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import javax.imageio.ImageIO;

// Writes the game's data files (plain placeholders) into the folder given: java tools/GenData.java src/main/resources
public class GenData {
    /**
     * Set by main before any writer runs; open, font, picture and tiles all resolve file names
     * against it.
     */
    static File out;

    public static void main(String[] args) throws Exception {
        out = new File(args[0]);
        out.mkdirs();
        DataOutputStream d = open("output");
        // The text file needs at least 95 lines or get throws. Only the first 95 are written, each
        // as a length-prefixed modified UTF-8 string.
        List<String> texts = Files.readAllLines(new File("tools/text/output.txt").toPath());
        for (int i = 0; i < 95; i++)
            d.writeUTF(texts.get(i));
        d.close();
        font("f2", new Color(255, 192, 0));
        font("f3", Color.WHITE);
        picture("iglogo", 200, 100, 0x4e0280);
        picture("loaderSkull_big", 40, 60, 0xc0c0c0);
        picture("title", 170, 40, 0x4e0280);
        picture("titlephantom", 240, 320, 0x4e0280);
        picture("hud", 240, 32, 0x303030);
        picture("hudicons", 32, 8, 0xffc000);
        picture("final_cutscene", 200, 120, 0x4e0280);
        tiles("til0.png", 0x707070, 0x203060);
        tiles("til1.png", 0x806040, 0x402010);
        palettes();
        sprites();
        frames();
        for (int t = 0; t < 4; t++)
            midi(t);
        missions();
    }

    static DataOutputStream open(String name) throws Exception {
        return new DataOutputStream(new FileOutputStream(new File(out, name)));
    }

    // 7x12 glyphs, 13 a row, from ' ' to '~'
    static void font(String name, Color c) throws Exception {
        // 91 by 96 pixels fits 13 columns of 7 and 8 rows of 12, enough for the 95 printable
        // characters. 'A' (65) is cell 33, drawn at x 33%13*7 = 49 on baseline 2*12+10 = 34.
        BufferedImage img = new BufferedImage(91, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // Font.createFont throws if this font file is absent. With antialiasing off, each glyph
        // pixel is either the given colour or transparent.
        g.setFont(Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf")).deriveFont(Font.PLAIN, 11f));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setColor(c);
        for (char ch = ' '; ch <= '~'; ch++)
            g.drawString(String.valueOf(ch), (ch - 32) % 13 * 7, (ch - 32) / 13 * 12 + 10);
        ImageIO.write(img, "png", new File(out, name));
    }

    static void picture(String name, int w, int h, int rgb) throws Exception {
        // A solid block of one colour, written as PNG under the bare name given, with no extension
        // added.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        ImageIO.write(img, "png", new File(out, name));
    }

    // 8x8 cells: rows 0-2 hold the walkable tiles (ids under 65), the rest solid ones
    static void tiles(String name, int floor, int wall) throws Exception {
        // A 16 by 16 grid of 8-pixel cells. Each row shares one fill, and drawRect with size 7
        // outlines the full 8-pixel cell in the darker shade.
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int row = 0; row < 16; row++) {
            g.setColor(new Color(row < 3 ? floor : wall));
            g.fillRect(0, row * 8, 128, 8);
            g.setColor(new Color(row < 3 ? floor : wall).darker());
            for (int col = 0; col < 16; col++)
                g.drawRect(col * 8, row * 8, 7, 7);
        }
        ImageIO.write(img, "png", new File(out, name));
    }

    static final int[] COLORS = {0, 0xfff, 0xf00, 0x0c0, 0x44f, 0xff0, 0xf80, 0x888, 0x840, 0x0ff, 0xa0f, 0x060, 0x444};

    static void palettes() throws Exception {
        DataOutputStream d = open("pal");
        // Seven identical palettes of 256 shorts each. The 13 COLORS fill indices 0 to 12, and
        // every later index gets 0x888.
        for (int p = 0; p < 7; p++)
            for (int i = 0; i < 256; i++)
                d.writeShort(i < COLORS.length ? COLORS[i] : 0x888);
        d.close();
    }

    // sprite id: width, height, anchor x, anchor y, colour index
    static final int[][] SPRITES = {
        {0, 16, 40, 8, 40, 4}, {1, 16, 40, 8, 40, 9},
        {175, 20, 20, 0, 0, 9}, {176, 20, 20, 0, 0, 2}, {177, 20, 20, 0, 0, 3}, {178, 20, 20, 0, 0, 5},
        {179, 20, 20, 0, 0, 6}, {180, 20, 20, 0, 0, 10}, {181, 20, 20, 0, 0, 7}, {182, 20, 20, 0, 0, 1},
        {183, 15, 15, 7, 7, 1}, {184, 15, 15, 7, 7, 7}, {185, 15, 15, 7, 7, 5}, {186, 15, 15, 7, 7, 6},
        {187, 15, 15, 7, 7, 2}, {188, 15, 15, 7, 7, 12}, {189, 8, 8, 0, 0, 3}, {190, 8, 8, 0, 0, 3},
        {195, 20, 20, 0, 0, 9}, {199, 8, 8, 4, 4, 4}, {209, 20, 20, 0, 0, 2},
        {200, 8, 32, 4, 16, 8}, {201, 20, 8, 0, 4, 8}, {202, 16, 16, 8, 8, 8}, {203, 20, 8, 0, 4, 12},
        {204, 16, 16, 8, 8, 9}, {205, 14, 14, 0, 7, 7}, {206, 14, 14, 0, 7, 5},
        {210, 16, 40, 8, 40, 3}, {211, 16, 40, 8, 40, 11}, {212, 16, 40, 8, 40, 7},
        {339, 16, 16, 8, 16, 6}, {340, 16, 16, 8, 16, 6}, {341, 16, 16, 8, 16, 6}, {342, 16, 24, 8, 24, 6},
        {343, 16, 16, 8, 16, 6}, {344, 16, 16, 8, 16, 6}, {345, 16, 16, 8, 16, 6}, {346, 16, 16, 8, 16, 6},
        {347, 16, 16, 8, 16, 6}, {348, 16, 16, 8, 16, 6}, {349, 16, 16, 8, 16, 6}, {350, 16, 16, 8, 16, 6},
        {351, 4, 4, 2, 2, 5}, {352, 4, 4, 2, 2, 5}, {353, 4, 4, 2, 2, 5}, {354, 4, 4, 2, 2, 5}, {355, 4, 4, 2, 2, 5},
        {357, 12, 12, 6, 6, 5}, {358, 12, 12, 6, 6, 6}, {359, 12, 12, 6, 6, 2}, {360, 12, 12, 6, 6, 5},
        {361, 12, 12, 6, 6, 6}, {362, 12, 12, 6, 6, 2}, {363, 12, 12, 6, 6, 2},
        {364, 20, 48, 10, 48, 10}, {365, 20, 48, 10, 48, 2},
    };

    static void sprites() throws Exception {
        DataOutputStream d = open("spr");
        // All 490 ids are written in order. An id missing from SPRITES becomes a 1 by 1 sprite of
        // colour index 0, and if an id were listed twice, the scan would keep the last match.
        for (int id = 0; id < 490; id++) {
            int[] s = {id, 1, 1, 0, 0, 0};
            for (int[] t : SPRITES)
                if (t[0] == id)
                    s = t;
            // Each record is a zero byte, then width, height, anchor x and anchor y, then width
            // times height pixel bytes all set to the colour index; id 183 takes 5 + 15*15 = 230
            // bytes.
            d.writeByte(0);
            d.writeByte(s[1]);
            d.writeByte(s[2]);
            d.writeByte(s[3]);
            d.writeByte(s[4]);
            for (int i = 0; i < s[1] * s[2]; i++)
                d.writeByte(s[5]);
        }
        d.close();
    }

    // one part a pose: the player's 0-44, the enemies' 45-91 (sprites from 210), the boss's 92-211 (from 364)
    static void frames() throws Exception {
        DataOutputStream d = open("frames");
        // The leading short is 92, the pose where the boss range begins and the same base
        // mission() writes for kind-5 enemies.
        d.writeShort(212 - 120);
        for (int pose = 0; pose < 212; pose++) {
            d.writeShort(1);
            // Each pose gets one part, with the sprite value chosen by pose range: pose 77 gives
            // 1, 85 gives 2, 120 gives 1 and 150 gives 0.
            if (pose < 45)
                part(d, pose < 35 ? 0 : 1, 23, 14);
            else if (pose < 92)
                part(d, pose >= 80 ? 2 : pose >= 75 ? 1 : 0, 28, 8);
            else
                part(d, pose >= 97 && pose <= 141 ? 1 : 0, 35, 12);
        }
        d.close();
    }

    static void part(DataOutputStream d, int sprite, int dx, int dy) throws Exception {
        // Three shorts per part: sprite, x offset, y offset.
        d.writeShort(sprite);
        d.writeShort(dx);
        d.writeShort(dy);
    }

    // a short tune on one channel
    static void midi(int track) throws Exception {
        // Each note is eight bytes of MIDI track data: delta 0, note-on on the first channel at
        // velocity 80, then after 96 ticks a note-off at velocity 0.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int[] notes = {60, 64, 67, 72};
        for (int i = 0; i < 4; i++) {
            // The four notes are rotated by track and lowered by 2 per track, so track 1 plays 62,
            // 65, 70 and 58.
            int n = notes[(i + track) % 4] - track * 2;
            b.write(new byte[] {0, (byte) 0x90, (byte) n, 80, 96, (byte) 0x80, (byte) n, 0});
        }
        // The end-of-track meta event makes the track chunk 4*8+4 = 36 bytes.
        b.write(new byte[] {0, (byte) 0xff, 0x2f, 0});
        DataOutputStream d = open(track + ".mid");
        // The standard MIDI file header gives chunk length 6, format 0, one track and 96 ticks per
        // quarter note, so each note lasts a quarter.
        d.writeBytes("MThd");
        d.writeInt(6);
        d.writeShort(0);
        d.writeShort(1);
        d.writeShort(96);
        d.writeBytes("MTrk");
        d.writeInt(b.size());
        b.writeTo(d);
        d.close();
    }

    // A mission: rooms {x0, y0, x1, y1, dark, and the region's box x0, y0, x1, y1 around them} in tiles, each a
    // region (1 on), the regions covering the whole map; doors {room, room below or right of it, row or column};
    // objects as the game keeps them; enemies {kind, x, y, state, patrol, direction, health, speed};
    // elements {variant, x, y, state, kind, sprite, event}; events {type, active, x0, y0, x1, y1, reward, element, page, portrait, ...}.
    static void mission(int n, int logW, int logH, int[][] rooms, int[][] doors, int[][] objects, int[][] enemies,
            int[][] elements, int[][] events) throws Exception {
        // Sizes are powers of two: mission 0 passes 7 and 6, giving 128 by 64 tiles, or 8192
        // shorts, all 96 until rooms set their insides to 1.
        int w = 1 << logW, h = 1 << logH;
        short[] map = new short[w * h];
        java.util.Arrays.fill(map, (short) 96);
        // Row 0 is a placeholder, so region numbers match the 1-based room numbers that doors use.
        // Of each row's 15 shorts, 0-3 hold the box in pixels, 4-11 hold four exit points (-1
        // while unused), and 13 holds the light flag.
        short[][] regions = new short[rooms.length + 1][15];
        java.util.Arrays.fill(regions[0], 4, 12, (short) -1);
        for (int r = 0; r < rooms.length; r++) {
            int[] b = rooms[r];
            // The bounds are exclusive, so the edges stay 96; mission 0's first room sets x 31 to
            // 61 and y 5 to 27.
            for (int y = b[1] + 1; y < b[3]; y++)
                for (int x = b[0] + 1; x < b[2]; x++)
                    map[y * w + x] = 1;
            short[] g = regions[r + 1];
            for (int k = 0; k < 4; k++)
                g[k] = (short) (b[b.length > 5 ? k + 5 : k] << 3);
            java.util.Arrays.fill(g, 4, 12, (short) -1);
            // Dark rooms start at -1 and lit ones at 1; mission 0's second room is dark, the slot
            // PlayTest reads as regions[2][13].
            g[13] = (short) (b[4] == 1 ? -1 : 1);
        }
        for (int[] d : doors) {
            int[] a = rooms[d[0] - 1], b = rooms[d[1] - 1];
            // The rooms are side by side when a's region right edge equals b's region left edge;
            // otherwise b is taken as lying below a.
            boolean across = a[a.length - 2] == b[5];
            // Three tiles are opened, centred on the door's row or column, along b's region left
            // or top edge; mission 0's door {1, 2, 14} opens column 62, rows 13 to 15.
            for (int k = d[2] - 1; k <= d[2] + 1; k++)
                map[across ? k * w + b[5] : b[6] * w + k] = 1;
            // The exit point is the middle of the door tile in pixels: for that door, x = 62*8 =
            // 496 and y = 14*8+4 = 116, where mission 0's only object sits.
            int x = across ? b[5] << 3 : (d[2] << 3) + 4, y = across ? (d[2] << 3) + 4 : b[6] << 3;
            // The first room stores the point in its right or bottom pair (8 or 10), the second in
            // its left or top pair (4 or 6). regions[d[0]] needs no -1 because row 0 is the
            // placeholder.
            exit(regions[d[0]], across ? 8 : 10, x, y);
            exit(regions[d[1]], across ? 4 : 6, x, y);
        }
        DataOutputStream d = open("level" + n);
        // The level file holds the two size exponents as bytes, then the map row by row as shorts.
        d.writeByte(logW);
        d.writeByte(logH);
        for (short t : map)
            d.writeShort(t);
        d.close();
        d = open("region" + n);
        // A count byte, then 15 shorts per region, placeholder row included.
        d.writeByte(regions.length);
        for (short[] g : regions)
            for (short v : g)
                d.writeShort(v);
        d.close();
        d = open("objects" + n);
        d.writeByte(objects.length);
        for (int[] o : objects)
            for (int v : o)
                d.writeShort(v);
        d.writeByte(enemies.length);
        for (int[] e : enemies) {
            // Each enemy becomes 15 shorts. Slot 6 gets the pose base from frames(), 92 for kind 5
            // and 45 otherwise, slot 9 gets 20, and the unset slots get 0; mission 0's third enemy
            // carries health 4 into slot 11.
            int[] row = {e[0], e[1], e[2], e[3], e[4], 0, e[0] == 5 ? 92 : 45, 0, e[5], 20, 0, e[6], e[7], 0, 0};
            for (int v : row)
                d.writeShort(v);
        }
        d.close();
        d = open("element" + n);
        d.writeByte(elements.length);
        for (int[] e : elements) {
            // Elements are written as bytes, a length byte and then each value, so -1 is stored as
            // 0xff.
            d.writeByte(e.length);
            for (int v : e)
                d.writeByte(v);
        }
        d.close();
        d = open("mis" + n);
        d.writeByte(events.length);
        for (int[] e : events) {
            // The leading short counts the shorts after it: an 8-value event gets 11 (the 0, its 8
            // values and two -1 pads), and a 16-value one gets 17.
            d.writeShort(e.length > 8 ? e.length + 1 : 11);
            d.writeShort(0);
            for (int v : e)
                d.writeShort(v);
            if (e.length == 8) {
                d.writeShort(-1);
                d.writeShort(-1);
            }
        }
        d.close();
        d = open("dat" + n);
        // One writeUTF per line of tools/text/datN.txt, with no count written first.
        for (String line : Files.readAllLines(new File("tools/text/dat" + n + ".txt").toPath()))
            d.writeUTF(line);
        d.close();
    }

    static void exit(short[] region, int at, int x, int y) {
        region[at] = (short) x;
        region[at + 1] = (short) y;
    }

    /**
     * Shared by many rows: OFF is an 8-value event, so its mis record gets the two -1 pads, and
     * HIDDEN is a 7-value element.
     */
    static final int[] OFF = {1, 1, 0, 0, 0, 0, -1, -1};
    static final int[] HIDDEN = {0, 10, 40, -1, 1, 29, 0};

    static void missions() throws Exception {
        // Mission 0 has three rooms in a row whose region boxes span x 0 to 128 and y 0 to 64,
        // joined by two doors on row 14.
        mission(0, 7, 6, new int[][] {{30, 4, 62, 28, 0, 0, 0, 62, 64}, {62, 4, 84, 28, 1, 62, 0, 84, 64},
                {84, 4, 106, 28, 0, 84, 0, 128, 64}},
            new int[][] {{1, 2, 14}, {2, 3, 14}},
            new int[][] {{2, 496, 116, 0, 1, 25}},
            new int[][] {{0, 103, 23, 1, 32, 0, 4, -1}, {0, 104, 6, 1, 32, 0, 4, -1}, {0, 33, 25, 1, 0, 6, 4, -1}},
            new int[][] {{0, 72, 8, 1, 1, 29, 5}, {0, 88, 8, 1, 1, 29, 4}, {0, 52, 8, 1, 1, 29, 10}},
            new int[][] {{1, -1, 0, 0, 0, 0, -1, -1, 1, 0, 2, 0, 3, 0, 4, 0}, OFF, OFF, OFF,
                {0, 1, 87, 10, 89, 12, 1, 1, 7, 1, 8, 1}, {0, -1, 71, 10, 73, 12, -1, 0, 5, 2, 6, 2},
                {1, -1, 0, 0, 0, 0, -1, -1}, {2, 1, 63, 10, 68, 20, -1, -1, 11, 0, 12, 0},
                {2, -1, 63, 5, 83, 27, -1, -1}, OFF, {0, -1, 51, 10, 53, 12, 3, 2, 9, 3, 10, 3},
                {2, 1, 49, 9, 55, 13, -1, -1, 15, 0}, {3, 1, 0, 0, 0, 0, -1, -1, 13, 0, 14, 0},
                {1, 1, 0, 0, 0, 0, -1, -1, 16, 0}, OFF});
        // Mission 1 is a 4 by 4 grid: room r sits in column r/4 and row r%4, outer region edges
        // stretch to 0 or 128, and r from 11 up is dark. r = 5 gives {30, 52, 62, 68, 0, 30, 52,
        // 62, 68}.
        int[][] rooms2 = new int[16][];
        int[] cols = {2, 30, 62, 94, 126}, rows = {36, 52, 68, 84, 100};
        for (int r = 0; r < 16; r++) {
            int c = r / 4, w2 = r % 4;
            rooms2[r] = new int[] {cols[c], rows[w2], cols[c + 1], rows[w2 + 1], r >= 11 ? 1 : 0,
                c == 0 ? 0 : cols[c], w2 == 0 ? 0 : rows[w2], c == 3 ? 128 : cols[c + 1], w2 == 3 ? 128 : rows[w2 + 1]};
        }
        // {1, 5, 44} joins rooms side by side, since room 1's region right edge 30 equals room 5's
        // left edge; {1, 2, 16} joins two rooms stacked in one column at row 52.
        mission(1, 7, 7, rooms2,
            new int[][] {{1, 5, 44}, {2, 6, 60}, {3, 7, 76}, {4, 8, 92}, {5, 9, 44}, {6, 10, 60}, {12, 16, 92},
                {1, 2, 16}, {2, 3, 16}, {3, 4, 16}, {10, 11, 78}, {11, 12, 78}, {13, 14, 110}, {14, 15, 110}, {15, 16, 110}},
            new int[][] {{4, 604, 670, 0, 1, 26}},
            new int[][] {{0, 56, 39, 1, 0, 2, 4, -1}, {0, 88, 39, 1, 0, 2, 4, -1}, {3, 40, 76, 1, 64, 6, 2, 1},
                {3, 25, 48, 1, 0, 6, 4, -1}, {3, 80, 60, 1, 48, 6, 2, 1}, {3, 70, 76, 1, 48, 6, 2, 1},
                {3, 70, 92, 1, 48, 6, 2, 1}, {3, 40, 92, 1, 48, 6, 2, 1}, {3, 100, 76, 1, 48, 6, 2, 1},
                {3, 20, 76, 1, 0, 6, 2, -1}, {3, 50, 88, 1, 0, 6, 2, -1}, {3, 20, 96, 1, 0, 6, 2, -1},
                {2, 122, 55, 1, 0, 2, 2, -1}},
            new int[][] {{0, 46, 55, 1, 1, 29, 4}, {0, 104, 40, 1, 1, 29, 10}, {0, 10, 40, 1, 1, 29, 9},
                HIDDEN, HIDDEN, HIDDEN, HIDDEN, {0, 101, 45, 1, 3, 4, 10}, {0, 104, 45, 1, 3, 4, 10},
                {0, 107, 45, 1, 3, 4, 10}, {0, 110, 45, 1, 3, 4, 10}},
            new int[][] {{1, -1, 0, 0, 0, 0, -1, -1, 1, 0, 2, 0, 3, 0, 4, 0}, OFF, OFF, OFF,
                {0, -1, 45, 57, 47, 59, 3, 0, 5, 2, 6, 2}, OFF, OFF, {2, 1, 0, 0, 127, 127, -1, -1, 11, 0, 12, 0},
                {4, -1, 76, 80, 80, 83, -1, -1, 13, 0, 14, 0}, {0, -1, 9, 42, 11, 44, 0, 2, 15, 4, 16, 4, 17, 4},
                {0, 1, 103, 42, 105, 44, 2, 1, 7, 5, 8, 5}, {3, 1, 0, 0, 0, 0, -1, -1, 9, 0, 10, 0}, OFF, OFF, OFF});
        mission(2, 7, 6, new int[][] {{2, 26, 40, 44, 0, 0, 0, 40, 64}, {40, 26, 70, 44, 0, 40, 0, 70, 64},
                {70, 26, 100, 44, 0, 70, 0, 100, 64}, {100, 6, 126, 26, 0, 100, 0, 128, 26}, {100, 26, 126, 44, 0, 100, 26, 128, 64}},
            new int[][] {{1, 2, 35}, {2, 3, 35}, {3, 5, 35}, {4, 5, 113}},
            new int[][] {{16, 956, 100, 0, 1, 29}},
            new int[][] {{0, 60, 40, 1, 64, 6, 4, 2}, {0, 80, 30, 1, 64, 6, 4, 2}, {0, 110, 15, 1, 64, 6, 4, 2}},
            new int[][] {{0, 55, 30, 1, 1, 29, 9}, {0, 85, 40, 1, 1, 29, 10}},
            new int[][] {{1, -1, 0, 0, 0, 0, -1, -1, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0}, OFF, OFF, OFF, OFF, OFF, OFF,
                OFF, OFF, {0, -1, 54, 32, 56, 34, 0, 0, 6, 6, 7, 6}, {0, 1, 84, 37, 86, 39, 4, 1, 8, 6, 9, 6},
                {3, 1, 0, 0, 0, 0, -1, -1, 10, 0, 11, 0}, OFF, OFF, OFF, OFF});
        // With no doors, mission 3's two rooms get no opened tiles between them.
        mission(3, 7, 6, new int[][] {{2, 2, 40, 30, 0, 0, 0, 42, 64}, {44, 2, 90, 30, 0, 42, 0, 128, 64}}, new int[0][], new int[0][],
            new int[][] {{0, 10, 25, 1, 0, 6, 4, -1}, {0, 70, 8, 1, 64, 6, 4, 2}},
            new int[][] {{0, 38, 16, 1, 1, 27, 1}, {2, 88, 16, 1, 1, 27, 2}, {0, 27, 16, 1, 1, 29, 3}, {0, 71, 16, 1, 1, 29, 4}},
            new int[][] {{2, -1, 14, 5, 20, 11, -1, -1, 1, 7}, {8, -1, 35, 15, 37, 17, -1, 0}, {7, -1, 85, 15, 87, 17, -1, 1},
                {2, -1, 26, 3, 28, 29, 4, 2}, {2, -1, 70, 3, 72, 29, 4, 3}});
        // Events 4 to 6 take 20 values each: a fixed 8-value head, then one hints row in the even
        // slots 8 to 18 with the odd slots left at 0. Row 0 gives 2, 0, 1, 0, 2, 0, 1, 0, 1, 0, 2,
        // 0.
        int[][] hints = {{2, 1, 2, 1, 1, 2}, {1, 3, 1, 2, 1, 2}, {4, 2, 4, 4, 4, 2}};
        int[][] m5 = new int[12][];
        int[][] doors = {{6, 15, 4, 17, 6}, {7, 26, 15, 28, 17}, {8, 4, 15, 6, 17}, {9, 15, 26, 17, 28}};
        // Events 0 to 3 take their type and box from the doors table and store their own index k
        // last.
        for (int k = 0; k < 4; k++)
            m5[k] = new int[] {doors[k][0], -1, doors[k][1], doors[k][2], doors[k][3], doors[k][4], -1, k};
        for (int v = 0; v < 3; v++) {
            m5[4 + v] = new int[20];
            System.arraycopy(new int[] {0, 1, 15, 18, 17, 20, -1, 4}, 0, m5[4 + v], 0, 8);
            for (int k = 0; k < 6; k++)
                m5[4 + v][8 + k * 2] = hints[v][k];
        }
        m5[7] = new int[] {2, -1, 4, 14, 8, 18, -1, -1, 8, 7, 9, 7};
        for (int k = 8; k < 12; k++)
            m5[k] = OFF;
        // Mission 4 has one room whose region covers the whole 64 by 64 map, with no doors,
        // objects or enemies.
        mission(4, 6, 6, new int[][] {{2, 2, 30, 30, 0, 0, 0, 64, 64}}, new int[0][], new int[0][], new int[0][],
            new int[][] {{1, 16, 3, 1, 1, 27, 0}, {2, 29, 16, 1, 1, 27, 1}, {0, 3, 16, 1, 1, 27, 2}, {3, 16, 29, 1, 1, 27, 3},
                {0, 16, 16, 1, 1, 29, 4}}, m5);
        int[][] rooms6 = new int[6][], doors6 = new int[5][], objects6 = new int[10][], enemies6 = new int[22][];
        int[][] events6 = new int[17][];
        // Mission 5 has six rooms in a line, x 2+20k to 22+20k (the last reaching 126); all but
        // the first are dark, and each region spans the map's full height.
        for (int k = 0; k < 6; k++)
            rooms6[k] = new int[] {2 + k * 20, 26, k == 5 ? 126 : 22 + k * 20, 46, k == 0 ? 0 : 1, k == 0 ? 0 : 2 + k * 20, 0,
                k == 5 ? 128 : 22 + k * 20, 128};
        for (int k = 0; k < 16; k++)
            events6[k] = OFF;
        for (int k = 0; k < 5; k++) {
            // Each door is side by side, because room k's region right edge 22+20k equals room
            // k+1's left one; each door opens column 22+20k, rows 35 to 37.
            doors6[k] = new int[] {k + 1, k + 2, 36};
            // Two objects per door: the first at x (18+20k)*8, which is 144 for k = 0, and the
            // second at (32+20k)*8, which is 256.
            objects6[k] = new int[] {14, (18 + k * 20) << 3, 248, 0, -1, 0};
            objects6[5 + k] = new int[] {12, (32 + k * 20) << 3, 356, 0, 1, 6};
            events6[7 + k] = new int[] {0, -1, 17 + k * 20, 30, 19 + k * 20, 32, -1, k, 5, 2};
        }
        for (int e = 0; e < 22; e++) {
            // Enemies 0 to 5 form group 0, then groups of four follow: e = 10 is group 2, place 0,
            // placed at 60, 29.
            int group = e < 6 ? 0 : (e - 6) / 4 + 1, place = e < 6 ? e : (e - 6) % 4;
            enemies6[e] = new int[] {4, 20 + group * 20, 29 + place * 3, 1, 0, 6, 2, -1};
        }
        // These lines overwrite OFF at 0, 13 and 15 and fill 16, so events 1 to 6, 12 and 14 stay
        // OFF.
        events6[0] = new int[] {1, -1, 0, 0, 0, 0, -1, -1, 1, 2, 2, 2, 3, 2, 4, 2};
        events6[13] = new int[] {0, -1, 118, 30, 124, 42, -1, -1, 6, 2};
        events6[15] = new int[] {3, 1, 0, 0, 0, 0, -1, -1, 7, 0, 8, 0, 9, 0};
        events6[16] = new int[] {2, -1, 110, 27, 112, 45, 4, 1};
        mission(5, 7, 7, rooms6, doors6, objects6, enemies6, new int[][] {HIDDEN, {0, 111, 36, 1, 1, 29, 16}}, events6);
        // Mission 6 lists a kind-5 enemy first, which gets pose base 92, followed by three kind-4
        // enemies.
        mission(6, 6, 6, new int[][] {{2, 2, 40, 36, 0, 0, 0, 64, 64}}, new int[0][], new int[0][],
            new int[][] {{5, 30, 24, 0, 0, 2, 8, 2}, {4, 10, 10, 1, 0, 6, 4, 2}, {4, 20, 30, 1, 0, 6, 4, 2},
                {4, 35, 10, 1, 0, 6, 4, 2}},
            new int[][] {{0, 14, 24, 1, 3, 4, 0}, {0, 36, 5, 1, 1, 29, 2}, {0, 5, 32, 1, 1, 29, 3}},
            new int[][] {{1, -1, 0, 0, 0, 0, -1, -1, 1, 1, 2, 1}, {3, 1, 0, 0, 0, 0, -1, -1, 3, 0},
                {0, -1, 35, 6, 37, 8, 1, 1}, {0, -1, 4, 33, 6, 35, 1, 2}});
    }
}
