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
    static File out;

    public static void main(String[] args) throws Exception {
        out = new File(args[0]);
        out.mkdirs();
        DataOutputStream d = open("output");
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
    }

    static DataOutputStream open(String name) throws Exception {
        return new DataOutputStream(new FileOutputStream(new File(out, name)));
    }

    // 7x12 glyphs, 13 a row, from ' ' to '~'
    static void font(String name, Color c) throws Exception {
        BufferedImage img = new BufferedImage(91, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setFont(Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf")).deriveFont(Font.PLAIN, 11f));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setColor(c);
        for (char ch = ' '; ch <= '~'; ch++)
            g.drawString(String.valueOf(ch), (ch - 32) % 13 * 7, (ch - 32) / 13 * 12 + 10);
        ImageIO.write(img, "png", new File(out, name));
    }

    static void picture(String name, int w, int h, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        ImageIO.write(img, "png", new File(out, name));
    }

    // 8x8 cells: rows 0-2 hold the walkable tiles (ids under 65), the rest solid ones
    static void tiles(String name, int floor, int wall) throws Exception {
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
        for (int id = 0; id < 490; id++) {
            int[] s = {id, 1, 1, 0, 0, 0};
            for (int[] t : SPRITES)
                if (t[0] == id)
                    s = t;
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
        d.writeShort(212 - 120);
        for (int pose = 0; pose < 212; pose++) {
            d.writeShort(1);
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
        d.writeShort(sprite);
        d.writeShort(dx);
        d.writeShort(dy);
    }

    // a short tune on one channel
    static void midi(int track) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int[] notes = {60, 64, 67, 72};
        for (int i = 0; i < 4; i++) {
            int n = notes[(i + track) % 4] - track * 2;
            b.write(new byte[] {0, (byte) 0x90, (byte) n, 80, 96, (byte) 0x80, (byte) n, 0});
        }
        b.write(new byte[] {0, (byte) 0xff, 0x2f, 0});
        DataOutputStream d = open(track + ".mid");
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
}
