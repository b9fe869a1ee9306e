import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * Host-side build tool: writes every resource the game loads into src/main/resources in its
 * plainest working form (placeholder PNGs, .GT sprite sheets and bitmap fonts, text tables,
 * .menuex screens, the level file and MIDI clips). Run from the repository top:
 * java tools/MakeResources.java
 * Each writer follows its reader: SpriteSheet/BitmapFont, TextTableLoader, ObjectDeserializer and
 * UiControl (.menuex), SceneManager and app.widget (.rd), SoundManager.
 */
public class MakeResources {
    static final File OUT = new File("src/main/resources");
    static final String TTF = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";
    static final int KEY = -1; // the transparent palette entry, written as 0x00FF00FF
    static final int GROUND = 208; // GameConstants.groundY on the 320x240 rotated screen

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        new File(OUT, "sound").mkdirs();
        images();
        sprites();
        texts();
        menus();
        level();
        sounds();
    }

    /** Bytes in either order: .GT and text tables are little-endian, .menuex and .rd big-endian. */
    static class Bytes extends ByteArrayOutputStream {
        final boolean le;
        Bytes(boolean le) { this.le = le; }
        Bytes u8(int v) { write(v); return this; }
        Bytes u16(int v) { return le ? u8(v).u8(v >> 8) : u8(v >> 8).u8(v); }
        Bytes s32(int v) { return le ? u16(v).u16(v >> 16) : u16(v >> 16).u16(v); }
        Bytes bool(boolean b) { return u8(b ? 1 : 0); }
        Bytes str(String s) { byte[] b = s.getBytes(StandardCharsets.UTF_8); u16(b.length); write(b, 0, b.length); return this; }
        Bytes utf16(String s) { for (char c : s.toCharArray()) u16(c); return this; }
        void save(String name) throws IOException { Files.write(new File(OUT, name).toPath(), toByteArray()); }
    }

    // ---------------------------------------------------------------- images

    interface Painter { void paint(Graphics2D g); }

    static void png(String name, int w, int h, Painter p) throws IOException {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        p.paint(g);
        g.dispose();
        ImageIO.write(im, "png", new File(OUT, name + ".png"));
    }

    static void fill(Graphics2D g, int rgb, int x, int y, int w, int h) {
        g.setColor(new Color(rgb));
        g.fillRect(x, y, w, h);
        g.setColor(new Color(rgb).darker());
        g.drawRect(x, y, w - 1, h - 1);
    }

    static void label(Graphics2D g, String s, int w, int h) {
        int size = h * 3 / 5;
        do g.setFont(new Font("DejaVu Sans", Font.BOLD, size--)); while (g.getFontMetrics().stringWidth(s) > w - 4 && size > 6);
        FontMetrics m = g.getFontMetrics();
        g.setColor(Color.WHITE);
        g.drawString(s, (w - m.stringWidth(s)) / 2, (h - m.getHeight()) / 2 + m.getAscent());
    }

    /** A one-colour rectangle with a darker edge and an optional centred label. */
    static void box(String name, int w, int h, int rgb, String text) throws IOException {
        png(name, w, h, g -> { fill(g, rgb, 0, 0, w, h); if (text != null) label(g, text, w, h); });
    }

    /** A frame of thickness t with a clear inside. */
    static void outline(String name, int w, int h, int rgb, int t) throws IOException {
        png(name, w, h, g -> { g.setColor(new Color(rgb)); for (int i = 0; i < t; i++) g.drawRect(i, i, w - 1 - 2 * i, h - 1 - 2 * i); });
    }

    static void disc(String name, int d, int rgb) throws IOException {
        png(name, d, d, g -> { g.setColor(new Color(rgb)); g.fillOval(0, 0, d - 1, d - 1); });
    }

    /** A 36x24 flag of three equal stripes. */
    static void flag(String name, boolean vertical, int... c) throws IOException {
        png(name, 36, 24, g -> { for (int i = 0; i < 3; i++) { g.setColor(new Color(c[i])); if (vertical) g.fillRect(12 * i, 0, 12, 24); else g.fillRect(0, 8 * i, 36, 8); } });
    }

    static void images() throws IOException {
        // GameCanvas's two logo screens (the first is drawn turned by 90 degrees)
        box("appOn-logo", 160, 60, 0x2060C0, "appOn");
        box("softgame", 160, 60, 0x603010, "softgame");
        // type 3 images are scaled from a 360x640 design to the 240x320 device: width*2/3, height/2
        box("splash", 420, 200, 0xFF8C1A, "JETPACK");
        box("bgimage_00", 640, 480, 0x80C8F0, null);                          // sky, drawn at the top
        png("bgimage_01", 640, 100, g -> { for (int i = 0; i < 4; i++) fill(g, 0xF0F8FF, 20 + 160 * i, 16 + 24 * (i % 2), 96, 32); });
        box("bgimage_02", 640, 64, 0x4A8A2A, null);                           // ground strip from groundY down
        box("bgimage_03", 160, 80, 0x8A6A4A, null);                           // overlay standing on the ground
        box("bgimage_10", 640, 480, 0xF0B070, null);
        png("bgimage_11", 640, 80, g -> { for (int i = 0; i < 4; i++) fill(g, 0xFFE0C0, 60 + 160 * i, 12, 72, 24); });
        box("bgimage_12", 640, 64, 0xA07040, null);
        box("bgimage_20", 640, 480, 0x202050, null);
        // HUD, medal grid and results
        box("pause", 20, 20, 0x505050, "II");
        box("levelbox", 44, 44, 0x1E3C78, null);
        box("lock", 20, 24, 0x707070, null);
        disc("unlock", 24, 0xB0B0B0);
        outline("selection", 44, 44, 0xFFE000, 3);
        png("arrow_01", 16, 24, g -> { g.setColor(new Color(0xFFE000)); g.fillPolygon(new int[] { 0, 15, 0 }, new int[] { 0, 12, 23 }, 3); });
        disc("medalbronz", 24, 0xCD7F32);
        disc("medalsilver", 24, 0xC0C0C0);
        disc("medalgold", 24, 0xFFD700);
        // language flags (ResourceCache images 0, 1, 2, 4 = en, fr, de, ru)
        png("en", 36, 24, g -> { fill(g, 0x012169, 0, 0, 36, 24); g.setColor(Color.WHITE); g.fillRect(15, 0, 6, 24); g.fillRect(0, 9, 36, 6); g.setColor(new Color(0xC8102E)); g.fillRect(17, 0, 2, 24); g.fillRect(0, 11, 36, 2); });
        flag("fr", true, 0x0055A4, 0xFFFFFF, 0xEF4135);
        flag("de", false, 0x000000, 0xDD0000, 0xFFCE00);
        flag("ru", false, 0xFFFFFF, 0x0039A6, 0xD52B1E);
        // level items and power-up icons
        box("bike", 30, 20, 0xD03030, "B");
        box("ship", 30, 20, 0x3050D0, "S");
        box("shield", 24, 24, 0x30B0D0, "+");
        box("gravity", 24, 24, 0x9040C0, "G");
        outline("speed", 20, 40, 0xFF8000, 2);  // the charge bar frame: its fill shows through
        box("drum", 22, 30, 0x8A2020, "D");
        box("box", 26, 26, 0x9A6A30, "X");
        box("end", 12, 200, 0xF0F0F0, null);
        // the Facebook prompt: like / cancel, each with its focused image
        box("APPON_Facbook_like", 120, 40, 0x3B5998, "Like");
        box("Fb_like", 120, 40, 0x6D8FD8, "Like");
        box("cancel", 120, 40, 0x707070, "Cancel");
        box("cancel_slection", 120, 40, 0xB0B0B0, "Cancel");
    }

    // ---------------------------------------------------------------- sprite sheets and fonts

    /** A .GT sheet for SpriteSheet.load: 4bpp palettised cells, frames of parts, sequences of steps. */
    static class Sheet {
        final int[][] palettes;
        final List<int[]> sizes = new ArrayList<>();
        final List<byte[]> pixels = new ArrayList<>();
        final List<int[]> frames = new ArrayList<>();
        final List<int[]> seqs = new ArrayList<>();

        Sheet(int[]... palettes) { this.palettes = palettes; }

        int cell(int w, int h, byte[] px) { sizes.add(new int[] { w, h }); pixels.add(px); return sizes.size() - 1; }

        /** A cell of palette colour c with an edge of colour 1; a hollow cell is only the edge, 2 px wide, in c. */
        int cell(int w, int h, int c, boolean hollow) {
            byte[] px = new byte[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    int d = Math.min(Math.min(x, y), Math.min(w - 1 - x, h - 1 - y));
                    px[y * w + x] = (byte) (hollow ? (d < 2 ? c : 0) : (d == 0 ? 1 : c));
                }
            return cell(w, h, px);
        }

        /** A frame of parts given as cell, dx, dy triples. */
        int frame(int... p) { frames.add(p); return frames.size() - 1; }

        /** A sequence showing these frames in turn, each for dur renders. */
        void seq(int dur, int... f) { int[] s = new int[f.length + 1]; s[0] = dur; System.arraycopy(f, 0, s, 1, f.length); seqs.add(s); }

        static int sm(int v) { if (Math.abs(v) > 127) throw new IllegalArgumentException("offset " + v); return v < 0 ? 0x80 | -v : v; }

        void save(String name) throws IOException {
            Bytes b = new Bytes(true);
            b.u8(2).u8(0).u8(3).u8(palettes.length).u8(0);   // version, 4-byte colours, 4bpp, palettes, no bounds
            b.u8(palettes[0].length);
            for (int[] p : palettes) for (int c : p) b.s32(c == KEY ? 0x00FF00FF : c & 0xFFFFFF);
            b.u8(sizes.size());
            for (int[] s : sizes) b.u8(s[0]).u8(s[1]);
            b.u8(frames.size());
            for (int[] f : frames) {
                b.u8(f.length / 3);
                for (int i = 0; i < f.length; i += 3) b.u8(f[i]).u8(sm(f[i + 1])).u8(sm(f[i + 2])).u8(0);
            }
            b.u8(seqs.size());
            for (int[] s : seqs) {
                b.u8(s.length - 1);
                for (int i = 1; i < s.length; i++) b.u8(s[i]).u8(0).u8(0).u8(0).u8(s[0]);
            }
            for (byte[] px : pixels)
                for (int i = 0; i < px.length; i += 2) b.u8(px[i] | (i + 1 < px.length ? px[i + 1] << 4 : 0));
            if (sizes.size() > 255 || frames.size() > 255) throw new IllegalStateException(name);
            b.save(name);
        }
    }

    static int sc(int v) { return v - v * 25 / 100; } // GameUtils.applyPercent(v, percentY = -25)

    // SpikeTrap's hit segments (x1, y1, x2, y2) for types 10..21, before scaling
    static final int[][] SPIKES = { { 7, 6, 7, 48 }, { 7, 10, 7, 60 }, { 7, 3, 7, 85 }, { 9, 5, 50, 5 }, { 7, 5, 68, 5 },
            { 7, 5, 76, 5 }, { 6, 5, 38, 38 }, { 37, 10, 4, 42 }, { 6, 5, 53, 53 }, { 45, 10, 4, 54 }, { 6, 5, 62, 62 }, { 58, 10, 12, 55 } };

    static void sprites() throws Exception {
        // spark: HUD, obstacles and bubbles (sequences 0-17, frames 0-35)
        Sheet s = new Sheet(new int[] { KEY, 0x202020, 0x40D0FF, 0xFFFFFF, 0xE03020, 0xFF9000, 0xA0A0A0, 0xFFE000, 0xD040D0 });
        s.frame(s.cell(14, 14, 2, false), 0, 0);                    // 0: charge-bar icon
        int bubble = s.cell(12, 12, 2, false);
        s.frame(bubble, 0, 0);                                      // 1: flying bubble
        int dot = s.cell(6, 6, 4, false);
        for (int[] l : SPIKES) {                                    // 2-13: the spikes along their hit segments
            int x1 = sc(l[0]), y1 = sc(l[1]), dx = sc(l[2]) - x1, dy = sc(l[3]) - y1, n = Math.max(Math.abs(dx), Math.abs(dy)) / 5 + 2;
            int[] p = new int[3 * n];
            for (int i = 0; i < n; i++) { p[3 * i] = dot; p[3 * i + 1] = x1 + dx * i / (n - 1) - 3; p[3 * i + 2] = y1 + dy * i / (n - 1) - 3; }
            s.frame(p);
        }
        s.frame(bubble, 0, 0);                                      // 14, 15: spawner idle
        s.frame(s.cell(12, 12, 3, false), 0, 0);
        s.frame(s.cell(14, 14, 3, true), -1, -1);                   // 16-18: pop
        s.frame(s.cell(18, 18, 2, true), -3, -3);
        s.frame(s.cell(22, 22, 3, true), -5, -5);
        for (int i = 19; i < 28; i++) s.frame(bubble, 0, 0);        // 19-27: spare
        s.frame(s.cell(16, 16, 6, false), 0, 0);                    // 28, 29: blade
        s.frame(s.cell(16, 16, 3, false), 0, 0);
        s.frame(bubble, 0, 0);                                      // 30: spare
        s.frame(s.cell(30, 12, 5, false), 0, 0);                    // 31: sliding hazard body
        s.frame(s.cell(16, 6, 7, false), 0, 0);                     // 32: its reach
        s.frame(s.cell(10, 56, 8, false), 0, 0);                    // 33: checkpoint gate
        s.frame(s.cell(30, 12, 4, false), 0, 0);                    // 34: body, second look
        s.frame(s.cell(10, 56, 3, false), 0, 0);                    // 35: gate, second look
        for (int i = 0; i < 12; i++) s.seq(1, 2 + i);               // 0-11: spike types 10-21
        s.seq(4, 14, 15);                                           // 12: spawner
        s.seq(2, 16, 17, 18);                                       // 13: pop
        s.seq(2, 28, 29);                                           // 14: blades
        s.seq(3, 31, 34);                                           // 15: sliding hazard
        s.seq(1, 32);                                               // 16: reach
        s.seq(4, 33, 35);                                           // 17: checkpoint
        s.save("spark.GT");

        // soldier: 0 stand, 1 fly (the player's size), 2 run, 3 lying, 4-5 smoke, 6 shadow, 7 hurt, 8 flame, 9 fly+flame
        s = new Sheet(new int[] { KEY, 0x202020, 0x40A040, 0x90E090, 0xC0C0C0, 0xFF9000, 0x404040, 0xE04040 });
        int body = s.cell(20, 30, 2, false), fly = s.cell(20, 30, 3, false), flame = s.cell(8, 8, 5, false);
        s.frame(body, 0, 0);
        s.frame(fly, 0, 0);
        s.frame(body, 0, 0, flame, 6, 30);
        s.frame(s.cell(30, 12, 7, false), 0, -12);
        s.frame(s.cell(4, 4, 4, false), 0, 0);
        s.frame(s.cell(6, 6, 4, false), -1, -1);
        s.frame(s.cell(16, 4, 6, false), 2, 0);
        s.frame(s.cell(20, 30, 7, false), 0, 0);
        s.frame(flame, 6, 28);
        s.frame(fly, 0, 0, flame, 6, 30);
        s.seq(3, 0, 2);        // 0 idle
        s.seq(2, 1, 9);        // 1 take-off
        s.seq(2, 0, 0);        // 2 landing
        s.seq(3, 3, 3, 3, 3);  // 3 dead on the ground: its end opens the results
        s.seq(1, 7);           // 4 falling
        s.seq(2, 5, 4);        // 5 falling smoke
        s.seq(1, 6);           // 6 on the ground
        s.seq(2, 4, 5);        // 7 trail in the air
        s.seq(1, 5);           // 8 trail near the ground
        s.seq(1, 6);           // 9 shadow at groundY
        s.seq(2, 1, 9);        // 10 flying
        s.save("soldier_n.GT");

        // bike: frames 0-5 bike (frame 1 = bike size), 6-11 ship (frame 11 = ship size)
        s = new Sheet(new int[] { KEY, 0x202020, 0xD03030, 0xFF7070, 0x3050D0, 0x70A0FF, 0x40A040 });
        int rider = s.cell(12, 10, 6, false);
        for (int i = 0; i < 6; i++) s.frame(s.cell(32, 14, 2 + i % 2, false), 0, 8, rider, 10, 0);
        for (int i = 0; i < 6; i++) s.frame(s.cell(34, 12, 4 + i % 2, false), 0, 8, rider, 11, 0);
        s.seq(2, 0, 1); s.seq(2, 2, 3); s.seq(2, 0, 2); s.seq(2, 2, 3, 2, 3);      // 0 ride, 1 jump, 2, 3 intro
        s.seq(2, 3, 2, 3, 2); s.seq(2, 10, 11, 10, 11); s.seq(2, 6, 7);            // 4 bike lost, 5 ship lost, 6 ship
        s.seq(1, 8); s.seq(2, 6, 8); s.seq(1, 9); s.seq(2, 1, 0); s.seq(1, 7);                  // 7 intro, 8, 9 flap, 10, 11 landing
        // (7, 9 and 11 last one render each: the ship follows a hop, unchecked by the ground, for three flaps, which bring it
        // back to where it took off)
        s.save("bike.GT");

        // gravity: 0, 1 the player (frame 1 = size), 2-3 sparks
        s = new Sheet(new int[] { KEY, 0x202020, 0x9040C0, 0xC080FF, 0xFFFF80 });
        int g0 = s.frame(s.cell(24, 30, 2, false), 0, 0), g1 = s.frame(s.cell(24, 30, 3, false), 0, 0);
        int sp0 = s.frame(s.cell(6, 6, 4, false), 0, 0), sp1 = s.frame(s.cell(4, 4, 4, false), 1, 1);
        s.seq(2, g0, g1); s.seq(2, g1, g0); s.seq(2, sp0, sp1); s.seq(2, sp1, sp0); s.seq(2, g0, g1);
        s.seq(2, g1, g0); s.seq(2, sp0, sp1); s.seq(2, sp1, sp0); s.seq(2, g0, g1, g0, g1); s.seq(2, g1, g0, g1, g0);
        s.save("gravity.GT");

        // speed: seven frames of one size (width from frame 1, height from frame 6)
        s = new Sheet(new int[] { KEY, 0x202020, 0xFF8000, 0xFFE040, 0xFFFFFF });
        for (int i = 0; i < 7; i++) s.frame(s.cell(44, 26, 2 + i % 3, false), 0, 0);
        s.seq(2, 0, 1); s.seq(2, 2, 3, 2, 3); s.seq(2, 4, 5, 6, 5);                 // 0 boost, 1 end, 2 intro
        s.save("speed.GT");

        // effects: smoke, dust, transition aura, explosion (sequence 3), shield (frame 15 = shield size)
        s = new Sheet(new int[] { KEY, 0x202020, 0xB0B0B0, 0x707070, 0xC0A060, 0xFFFF60, 0xFF6020, 0xFFC040, 0x60E0FF, 0xB0F0FF });
        s.frame(s.cell(8, 8, 2, false), -4, -4);
        s.frame(s.cell(12, 12, 3, false), -6, -6);
        s.frame(s.cell(6, 4, 4, false), 0, -4);
        s.frame(s.cell(40, 40, 5, true), -20, -20);
        s.frame(s.cell(48, 48, 5, true), -24, -24);
        s.frame(s.cell(12, 12, 6, false), 0, 0);
        s.frame(s.cell(16, 16, 7, false), -2, -2);
        for (int i = 7; i < 15; i++) s.frame(0, 0, 0);
        s.frame(s.cell(36, 40, 8, true), -18, -30);
        s.frame(s.cell(36, 40, 9, true), -18, -30);
        s.seq(2, 0, 1); s.seq(1, 2); s.seq(2, 3, 4, 3, 4); s.seq(2, 5, 6, 5, 6);   // 0 smoke, 1 dust, 2 aura, 3 explosion
        s.seq(3, 15, 16); s.seq(1, 15, 16); s.seq(2, 16, 15, 16, 15); s.seq(1, 15, 16, 15, 16); // 4-7 shield
        s.save("effects.GT");

        for (String[] f : FONTS) font(f[0], f[1], Float.parseFloat(f[2]));
    }

    static final String ASCII, DE = "ÄÖÜäöüß", FR = "ÀÂÆÇÉÈÊËÎÏÔŒÙÛÜŸàâæçéèêëîïôœùûüÿ",
            RU = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    static {
        StringBuilder b = new StringBuilder("0123456789");        // cell 0 ('0') sets the space width
        for (char c = '!'; c <= '~'; c++) if (c < '0' || c > '9') b.append(c);
        ASCII = b.toString();
    }

    /** Fonts in the order of /textinitial 4..12: file, character set, pixel size (big ~16 px, small ~12 px cells). */
    static final String[][] FONTS = { { "font18.GT", ASCII + FR + "ÄÖäöß" + RU, "13" },
            { "mainfont.GT", ASCII, "12" }, { "softkeyfont.GT", ASCII, "9" },
            { "font_german_big.GT", ASCII + DE, "12" }, { "font_german_small.GT", ASCII + DE, "9" },
            { "font_french_big.GT", ASCII + FR, "12" }, { "font_french_small.GT", ASCII + FR, "9" },
            { "font_russian_big.GT", ASCII + RU, "12" }, { "font_russian_small.GT", ASCII + RU, "9" } };

    /**
     * A bitmap font for BitmapFont: frame 0 holds one part per character of the set, in order; each glyph
     * is the DejaVu Sans Bold shape (index 1) with a 1-pixel outline (index 2) and a blank right column.
     * Palette 0 is white text, palette 1 yellow text.
     */
    static void font(String file, String set, float size) throws Exception {
        Font f = Font.createFont(Font.TRUETYPE_FONT, new File(TTF)).deriveFont(size);
        int n = set.length(), S = (int) (size * 3), top = S, bottom = 0;
        boolean[][][] ink = new boolean[n][][];
        int[] left = new int[n], right = new int[n];
        for (int i = 0; i < n; i++) {
            BufferedImage im = new BufferedImage(S, S, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = im.createGraphics();
            g.setFont(f);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.BLACK);
            g.drawString(String.valueOf(set.charAt(i)), S / 4, S * 2 / 3);
            ink[i] = new boolean[S][S];
            left[i] = S;
            for (int y = 0; y < S; y++)
                for (int x = 0; x < S; x++)
                    if ((im.getRGB(x, y) >>> 24) >= 100) {
                        ink[i][y][x] = true;
                        left[i] = Math.min(left[i], x); right[i] = Math.max(right[i], x);
                        top = Math.min(top, y); bottom = Math.max(bottom, y);
                    }
        }
        Sheet s = new Sheet(new int[] { KEY, 0xFFFFFF, 0x101010 }, new int[] { KEY, 0xFFD800, 0x402000 });
        int h = bottom - top + 3;
        int[] parts = new int[3 * n];
        for (int i = 0; i < n; i++) {
            int w = right[i] - left[i] + 4;
            byte[] px = new byte[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w - 1; x++) {
                    boolean on = false, near = false;
                    for (int dy = -1; dy <= 1; dy++)
                        for (int dx = -1; dx <= 1; dx++) {
                            int sy = y + top - 1 + dy, sx = x + left[i] - 1 + dx;
                            boolean v = sx >= left[i] && sx <= right[i] && sy >= top && sy <= bottom && ink[i][sy][sx];
                            if (dx == 0 && dy == 0) on = v; else near |= v;
                        }
                    px[y * w + x] = (byte) (on ? 1 : near ? 2 : 0);
                }
            parts[3 * i] = s.cell(w, h, px);
        }
        s.frame(parts);
        s.save(file);
    }

    // ---------------------------------------------------------------- text tables

    /** A TextTableLoader table: little-endian counts and offsets, UTF-16LE names and strings. */
    static void table(String file, String[] names, String[][] texts) throws IOException {
        Bytes b = new Bytes(true);
        b.u8(names.length).u16(texts[0].length);
        for (String s : names) b.u8(2 * s.length());
        for (String s : names) b.utf16(s);
        int offset = 0;
        for (String[] l : texts) { b.s32(offset).s32(0); for (String s : l) offset += 2 * s.length(); }
        for (String[] l : texts) for (String s : l) b.u16(2 * s.length());
        for (String[] l : texts) for (String s : l) b.utf16(s);
        b.save(file);
    }

    // langfilelocalized, '|'-separated indices 0..58 (the ones the code never reads are empty; 3 is the score table)
    static final String[] LANG = {
        "Play|Challenge|Sound: on|Scores|Options|Help|Exit|Game over|Distance| m|Bubbles|Level complete!|Distance"
        + "|Level failed. Try again!|Hold fire or touch the screen to fly up, let go to fall."
        + "|Dodge drums, boxes, mines, spikes and blades. Catch bubbles to charge the speed boost; when the bar is full, press 8 or down,"
        + " or tap the bar, to race ahead untouched. Power-ups: the bike rides along the ground and jumps with fire, the ship hops through"
        + " the air, gravity flips you between the floor and the ceiling, and the shield keeps you safe. While you have a power-up, a hit"
        + " only takes it away. Play is an endless run: go as far as you can, and a new record is kept for the next time. Challenge has"
        + " 31 levels: reach the end of a level to win a bronze, silver or gold medal, by the bubbles you catch, and unlock the next level."
        + " The left soft key or the pause icon pauses the game; from the pause menu you can resume, turn the sound on or off, or go back"
        + " to the main menu."
        + "|Resume|Menu|Tap the bar!|Speed boost ready: press 8 or down.|Speed boost ready: tap the bar.|Speed boost|Back|Select"
        + "|Retry|Next|Retry|Challenge|Help||Press fire to start|New record!||||Bike|Press fire to jump.|Tap to jump.|Ship"
        + "|Press fire to hop.|Tap to hop.|Gravity|Press fire to flip gravity.|Tap to flip gravity.|||Get ready!|Level "
        + "||||||||Sound: off| m|Tap to continue|Press fire to continue",
        "Spielen|Herausforderung|Ton: an|Bestenliste|Optionen|Hilfe|Beenden|Spiel vorbei|Strecke| m|Blasen|Level geschafft!"
        + "|Strecke|Level verloren. Nochmal!|Feuer halten oder den Bildschirm berühren, um zu steigen; loslassen, um zu fallen."
        + "|Weiche Fässern, Kisten, Minen, Stacheln und Klingen aus. Sammle Blasen, um den Turbo aufzuladen; ist der Balken voll, drücke"
        + " 8 oder unten oder tippe auf den Balken, um unverwundbar davonzurasen. Extras: Mit dem Motorrad fährst du am Boden und springst"
        + " mit Feuer, das Schiff hüpft durch die Luft, die Schwerkraft wirft dich zwischen Boden und Decke hin und her, und der Schild"
        + " schützt dich. Solange du ein Extra hast, kostet dich ein Treffer nur das Extra. Spielen ist ein endloser Lauf: Komm so weit"
        + " wie möglich; ein neuer Rekord wird für das nächste Mal gespeichert. Die Herausforderung hat 31 Level: Erreiche das Ende eines"
        + " Levels, um je nach gesammelten Blasen eine Bronze-, Silber- oder Goldmedaille zu gewinnen und das nächste Level freizuschalten."
        + " Die linke Softtaste oder das Pause-Symbol hält das Spiel an; im Pausenmenü kannst du weiterspielen, den Ton ein- oder"
        + " ausschalten oder zum Hauptmenü zurückkehren."
        + "|Weiter|Menü|Tippe auf den Balken!|Turbo bereit: drücke 8 oder unten.|Turbo bereit: tippe auf den Balken.|Turbo|Zurück"
        + "|Wählen|Nochmal|Weiter|Nochmal|Herausforderung|Hilfe||Feuer drücken zum Starten|Neuer Rekord!||||Motorrad"
        + "|Feuer drücken zum Springen.|Tippen zum Springen.|Schiff|Feuer drücken zum Hüpfen.|Tippen zum Hüpfen.|Schwerkraft"
        + "|Feuer drücken, um die Schwerkraft umzukehren.|Tippen, um die Schwerkraft umzukehren.|||Mach dich bereit!|Level "
        + "||||||||Ton: aus| m|Tippen zum Fortfahren|Feuer drücken zum Fortfahren",
        "Jouer|Défi|Son : oui|Scores|Options|Aide|Quitter|Partie terminée|Distance| m|Bulles|Niveau réussi !|Distance"
        + "|Niveau perdu. Réessaie !|Maintiens le tir ou touche l'écran pour monter, relâche pour descendre."
        + "|Évite les bidons, les caisses, les mines, les pointes et les lames. Attrape des bulles pour charger le turbo ; quand la barre"
        + " est pleine, appuie sur 8 ou bas, ou touche la barre, pour filer sans rien craindre. Bonus : la moto roule au sol et saute avec"
        + " le tir, le vaisseau bondit dans les airs, la gravité te fait passer du sol au plafond, et le bouclier te protège. Tant que tu"
        + " as un bonus, un choc ne te coûte que ce bonus. Jouer est une course sans fin : va le plus loin possible ; un nouveau record"
        + " est gardé pour la prochaine fois. Le défi compte 31 niveaux : atteins la fin d'un niveau pour gagner une médaille de bronze,"
        + " d'argent ou d'or, selon les bulles attrapées, et débloquer le niveau suivant. La touche gauche ou l'icône de pause met le jeu"
        + " en pause ; le menu de pause permet de reprendre, de couper ou remettre le son, ou de revenir au menu principal."
        + "|Reprendre|Menu|Touche la barre !|Turbo prêt : appuie sur 8 ou bas.|Turbo prêt : touche la barre.|Turbo|Retour|Choisir"
        + "|Rejouer|Suivant|Rejouer|Défi|Aide||Appuie sur tir pour jouer|Nouveau record !||||Moto|Appuie sur tir pour sauter."
        + "|Touche pour sauter.|Vaisseau|Appuie sur tir pour bondir.|Touche pour bondir.|Gravité"
        + "|Appuie sur tir pour inverser la gravité.|Touche pour inverser la gravité.|||Prépare-toi !|Niveau "
        + "||||||||Son : non| m|Touche pour continuer|Appuie sur tir pour continuer",
        "Играть|Испытания|Звук: вкл|Рекорды|Настройки|Помощь|Выход|Игра окончена|Расстояние| м|Пузыри|Уровень пройден!"
        + "|Расстояние|Уровень провален. Ещё раз!|Держи огонь или касайся экрана, чтобы лететь вверх; отпусти, чтобы падать."
        + "|Уклоняйся от бочек, ящиков, мин, шипов и лезвий. Лови пузыри, чтобы зарядить ускорение; когда полоса заполнится, нажми 8"
        + " или вниз или нажми на полосу, чтобы мчаться вперёд без опаски. Бонусы: на мотоцикле ты едешь по земле и прыгаешь огнём,"
        + " корабль подскакивает в воздухе, гравитация перебрасывает тебя между полом и потолком, а щит защищает тебя. Пока у тебя есть"
        + " бонус, удар отнимает только его. Игра без конца: улетай как можно дальше; новый рекорд сохраняется до следующего раза."
        + " В испытаниях 31 уровень: доберись до конца уровня, чтобы получить бронзовую, серебряную или золотую медаль за пойманные"
        + " пузыри и открыть следующий уровень. Левая софт-клавиша или значок паузы ставят игру на паузу; в меню паузы можно"
        + " продолжить, включить или выключить звук или вернуться в главное меню."
        + "|Продолжить|Меню|Нажми на полосу!|Ускорение готово: нажми 8 или вниз.|Ускорение готово: нажми на полосу.|Ускорение"
        + "|Назад|Выбрать|Заново|Дальше|Заново|Испытания|Помощь||Нажми огонь, чтобы начать|Новый рекорд!||||Мотоцикл"
        + "|Нажми огонь, чтобы прыгнуть.|Коснись, чтобы прыгнуть.|Корабль|Нажми огонь, чтобы подскочить.|Коснись, чтобы подскочить."
        + "|Гравитация|Нажми огонь, чтобы сменить гравитацию.|Коснись, чтобы сменить гравитацию.|||Приготовься!|Уровень "
        + "||||||||Звук: выкл| м|Коснись, чтобы продолжить|Нажми огонь, чтобы продолжить" };

    static void texts() throws IOException {
        String[][] lang = new String[4][];
        for (int l = 0; l < 4; l++) {
            lang[l] = LANG[l].split("\\|", -1);
            if (lang[l].length != 59) throw new IllegalStateException("language " + l + " has " + lang[l].length + " texts");
        }
        table("langfilelocalized", new String[] { "English", "Deutsch", "Francais", "Russian" }, lang);
        // captions of TextControls 4, 7, 10, 13 (buttons 2, 5, 8, 11 = English, French, German, Russian), then the character sets
        String[] initial = new String[13];
        String[] captions = { "English", "Français", "Deutsch", "Русский" };
        System.arraycopy(captions, 0, initial, 0, 4);
        for (int i = 0; i < FONTS.length; i++) initial[4 + i] = FONTS[i][1];
        table("textinitial", new String[] { "English" }, new String[][] { initial });
        // every character a language draws must be in both of its fonts (and the captions in font18)
        for (int l = 0; l < 4; l++) check(String.join("", lang[l]) + "Press 6\\0123456789", FONTS[1 + 2 * l][1], FONTS[2 + 2 * l][1]);
        check(String.join("", captions) + "OK", FONTS[0][1], FONTS[0][1]);
    }

    static void check(String text, String... sets) {
        for (char c : text.toCharArray())
            for (String set : sets)
                if (c != ' ' && set.indexOf(c) < 0) throw new IllegalStateException("no glyph for '" + c + "'");
    }

    // ---------------------------------------------------------------- .menuex screens

    /** A control of the .menuex layout (ObjectDeserializer tag 4 + UiControl's 72-byte block), all movers off. */
    static class Ctl {
        int type, id, x, y, w, h, mode = 2, bg = -1, fbg = -1, border = -1, fborder = -1, bw, img = -1, fimg = -1;
        boolean enabled = true, clickable, autoW, fixedScroll;
        int[] anchors = { -1, -1, -1, -1 }; // used as the LEFT, RIGHT, DOWN, UP targets
        Bytes tail = new Bytes(false);      // the type's own fields
        Ctl[] kids;                         // a container's children

        Ctl(int type, int id, int x, int y, int w, int h) { this.type = type; this.id = id; this.x = x; this.y = y; this.w = w; this.h = h; }

        Ctl anchors(int left, int right, int down, int up) { anchors = new int[] { left, right, down, up }; return this; }

        Ctl colours(int bg, int fbg, int border, int fborder) { this.bg = bg; this.fbg = fbg; this.border = border; this.fborder = fborder; bw = 2; return this; }

        static Ctl text(int id, int x, int y, int w, int h, String s, int hAlign) {
            Ctl c = new Ctl(1000, id, x, y, w, h);
            c.tail.str(s).u8(3).u8(3).u8(0).u8(1).u8(hAlign).u8(1); // font 3 (font18), colours 0/1, vertically centred
            return c;
        }

        static Ctl container(int id, int x, int y, int w, int h, Ctl... kids) {
            Ctl c = new Ctl(1005, id, x, y, w, h);
            c.tail.u8(2).u8(0).u8(2).u8(5).u8(1).u16(-1); // no scrolling, bar colour 0, 2%, 5 frames, follow focus, no restore
            c.kids = kids;
            return c;
        }

        void write(Bytes b) {
            b.u8(4).s32(type).s32(0).u16(id);
            b.u8(0).bool(enabled).bool(true).u8(border).u8(fborder).u16(-1).u8(bw).u8(bg).u8(fbg);
            b.u16(img).bool(false).u16(fimg).bool(false).bool(false);        // images, scale, focused image, centre, autoSize
            b.u16(0).u16(0).u16(0).u16(x).u16(y).u8(mode).u16(w).u16(h);     // layer, extra w/h, position, layout, size
            b.bool(autoW).bool(false).bool(clickable).bool(false).u16(0).u16(0); // scale width, height; clickable; clip; %
            b.u8(0).u8(0).bool(false).u16(0).u16(0).u16(0);                   // reserved, spacing, stateful, -, pressed offset
            for (int a : anchors) b.u16(a);
            b.u16(0).u16(0).u16(0).u16(0).bool(false).u8(-1);                // padding, scaled padding, style
            b.u8(0).u8(0).u8(0).u8(0).u8(0);                                  // no action, listener or movers
            b.write(tail.toByteArray(), 0, tail.size());
            if (kids != null) {
                b.bool(fixedScroll).u8(2).s32(kids.length);
                for (Ctl k : kids) k.write(b);
            }
        }
    }

    static void menus() throws IOException {
        // language screen, laid out for 240x320 inside the top 240 px (widths scale to the 320-wide rotated screen)
        int[] flags = { 0, 1, 2, 4 };           // ResourceCache images set by MenuScreen: en, fr, de, ru
        Ctl[] buttons = new Ctl[4];
        for (int i = 0; i < 4; i++) {
            int id = 2 + 3 * i;
            Ctl flag = new Ctl(1001, id + 1, 8, 6, 0, 0);
            flag.mode = 0;
            flag.enabled = false;
            flag.tail.u8(flags[i]).u8(0).u8(0);
            Ctl caption = Ctl.text(id + 2, 52, 4, 160, 28, "", 0);
            caption.enabled = false;
            caption.autoW = true;
            Ctl b = Ctl.container(id, 0, 42 * i, 220, 36, flag, caption).colours(8, 12, 7, 11);
            b.autoW = b.fixedScroll = true; // focusable although its children are not
            b.anchors(i > 0 ? id - 3 : -1, i < 3 ? id + 3 : -1, i < 3 ? id + 3 : -1, i > 0 ? id - 3 : -1);
            buttons[i] = b;
        }
        Ctl list = Ctl.container(1, 10, 8, 220, 162, buttons).anchors(-1, 17, 17, -1);
        list.autoW = true;
        Ctl ok = Ctl.text(17, 10, 180, 220, 36, "OK", 1).colours(2, 10, 7, 11).anchors(1, -1, -1, 1);
        ok.autoW = ok.clickable = true;
        Ctl root = Ctl.container(0, 0, 0, 240, 320, list, ok);
        root.mode = 1;
        root.bg = 4;
        Bytes b = new Bytes(false);
        root.write(b);
        b.save("languageExport.menuex");

        // Facebook prompt: like (3) above cancel (2); ResourceCache 0/2 = like, focused; 1/3 = cancel, focused
        Ctl like = new Ctl(1003, 3, 10, 60, 220, 48).anchors(2, 2, 2, 2);
        Ctl cancel = new Ctl(1003, 2, 10, 130, 220, 48).anchors(3, 3, 3, 3);
        like.img = 0; like.fimg = 2; cancel.img = 1; cancel.fimg = 3;
        like.clickable = like.autoW = cancel.clickable = cancel.autoW = true;
        root = Ctl.container(1, 0, 0, 240, 320, like, cancel);
        root.mode = 1;
        root.bg = 4;
        b = new Bytes(false);
        root.write(b);
        b.save("facebook.menuex");
    }

    // ---------------------------------------------------------------- level

    // component serials (type codes of ObjectFactory: 1 Bitmap, 2 Group, 3 Rectangle, 4 Circle, 5 Line, 10-27 game objects)
    static final int DRUM = 1, BOX = 2, BIKE = 3, SHIP = 4, GRAVITY = 5, SHIELD = 6, MINE = 7, SPAWNER = 8, ROW = 9,
            ARC = 23, BLADES = 24, MISSILE = 25, GATE = 27, BAR = 30, BEAM = 31, END = 59;

    static int components;

    static void component(Bytes b, int type, int serial, String name, boolean enabled) {
        b.u8(type).u16(serial).u8(0).str(name).bool(enabled);
        components++;
    }

    static void placement(Bytes b, int x, int y, int serial) { b.s32(x).s32(y).u16(serial).u16(0).str(""); }

    static void level() throws IOException {
        Bytes b = new Bytes(false);
        String[] items = { "drum", "box", "bike", "ship", "gravity", "shield" };
        for (int i = 0; i < 6; i++) component(b, 1, DRUM + i, items[i], true);
        component(b, 4, MINE, "airmine", true);
        b.u16(10);
        component(b, 22, SPAWNER, "bubble", true);                   // a game object: BubbleSpawner
        component(b, 2, ROW, "bubbles", true);
        b.u16(5);
        for (int i = 0; i < 5; i++) placement(b, 24 * i, 0, SPAWNER);
        component(b, 2, ARC, "bubbles", true);
        b.u16(5);
        for (int i = 0; i < 5; i++) placement(b, 24 * i, new int[] { 48, 16, 0, 16, 48 }[i], SPAWNER);
        for (int t = 10; t <= 21; t++) component(b, t, t, "spike", true);
        component(b, BLADES, BLADES, "blades", true);
        component(b, MISSILE, MISSILE, "missile", true);
        component(b, GATE, GATE, "checkpoint", true);
        component(b, 3, BAR, "airmine", true);
        b.u16(16).u16(56);
        component(b, 5, BEAM, "airmine", true);
        b.s32(0).s32(40).s32(0).s32(40);                             // x1, x2, y1, y2
        component(b, 1, END, "end", false);                          // not hit-tested; reached when it scrolls in

        Bytes file = new Bytes(false);
        file.u16(components).write(b.toByteArray(), 0, b.size());
        b = file;
        List<byte[]> scenes = new ArrayList<>();
        // scene 0: the top lane stays clear, the ground lane meets a drum; a second bike waits in the air
        scenes.add(scene(new int[] { 400, 184, ROW, 650, 100, ROW, 900, 178, DRUM, 1150, 110, BIKE, 1400, 182, BOX,
                1650, 110, MINE, 1900, 120, SHIP, 2150, spikeY(0, true), 10, 2400, 120, GRAVITY, 2650, 100, ARC,
                2900, 120, SHIELD, 3030, 60, BIKE, 3150, 178, DRUM, 3400, 8, END }));
        for (int n = 1; n < 31; n++) {
            Random r = new Random(n);
            List<Integer> p = new ArrayList<>();
            int x = 400, slots = 10 + n / 3;
            for (int i = 0; i < slots; i++) {
                int kind = i % 4 == 1 ? -1 : i % 5 == 3 ? -2 : r.nextInt(11), serial, y;
                if (kind == -1) { serial = r.nextBoolean() ? ROW : ARC; y = 40 + 48 * r.nextInt(3); }
                else if (kind == -2) { serial = BIKE + (n + i) % 4; y = 50 + 40 * r.nextInt(3); }
                else if (kind == 0) { serial = DRUM; y = 178; }
                else if (kind == 1) { serial = BOX; y = 182; }
                else if (kind == 2) { serial = MINE; y = 30 + r.nextInt(120); }
                else if (kind == 3) { serial = BAR; y = 20 + r.nextInt(100); }
                else if (kind == 4) { serial = BEAM; y = 40 + r.nextInt(100); }
                else if (kind <= 7) { int t = r.nextInt(12); serial = 10 + t; y = t < 3 ? spikeY(t, r.nextBoolean()) : t < 6 ? 40 + r.nextInt(120) : 30 + r.nextInt(90); }
                else if (kind == 8) { serial = GATE; y = 20 + r.nextInt(120); }
                else if (kind == 9) { serial = MISSILE; y = 100; }
                else { serial = BLADES; y = 0; }
                p.add(x); p.add(y); p.add(serial);
                x += Math.max(220, 340 - 4 * n) + r.nextInt(80) + (serial == BLADES ? 320 : 0);
            }
            p.add(x + 100); p.add(8); p.add(END);
            scenes.add(scene(p.stream().mapToInt(Integer::intValue).toArray()));
        }
        b.u16(scenes.size());
        for (byte[] s : scenes) b.s32(s.length);
        for (byte[] s : scenes) b.write(s, 0, s.length);
        b.save("level1.rd");
    }

    /** A vertical spike (types 10-12) standing on the ground or hanging from the top. */
    static int spikeY(int t, boolean ground) { return ground ? GROUND - sc(SPIKES[t][3]) - 3 : 3 - sc(SPIKES[t][1]); }

    /** A scene block: u16 count, then placements (x, y, serial triples, sorted by x). */
    static byte[] scene(int[] p) {
        Bytes b = new Bytes(false);
        b.u16(p.length / 3);
        for (int i = 0; i < p.length; i += 3) placement(b, p[i], p[i + 1], p[i + 2]);
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- sounds

    /** A format-0 Standard MIDI File: one program, notes of equal length (0 = rest), 96 ticks a beat, 120 bpm. */
    static void midi(String name, int program, int ticks, int... notes) throws IOException {
        Bytes t = new Bytes(false);
        t.u8(0).u8(0xFF).u8(0x51).u8(3).u8(0x07).u8(0xA1).u8(0x20).u8(0).u8(0xC0).u8(program);
        int rest = 0;
        for (int n : notes) {
            if (n == 0) { rest += ticks; continue; }
            vlq(t, rest).u8(0x90).u8(n).u8(100);
            vlq(t, ticks).u8(0x80).u8(n).u8(64);
            rest = 0;
        }
        vlq(t, rest).u8(0xFF).u8(0x2F).u8(0);
        Bytes b = new Bytes(false);
        b.write("MThd".getBytes(), 0, 4);
        b.s32(6).u16(0).u16(1).u16(96);
        b.write("MTrk".getBytes(), 0, 4);
        b.s32(t.size()).write(t.toByteArray(), 0, t.size());
        b.save("sound/" + name + ".mid");
    }

    static Bytes vlq(Bytes b, int v) {
        if (v >= 0x80) vlq7(b, v >> 7);
        return b.u8(v & 0x7F);
    }

    static void vlq7(Bytes b, int v) {
        if (v >= 0x80) vlq7(b, v >> 7);
        b.u8(0x80 | (v & 0x7F));
    }

    static void sounds() throws IOException {
        midi("JetGameBGM", 80, 48, 60, 64, 67, 72, 67, 64, 60, 0, 62, 65, 69, 74, 69, 65, 62, 0, 64, 67, 71, 76, 71, 67, 64, 0, 60, 67, 72, 0);
        midi("Blast", 118, 24, 40, 36, 31);
        midi("CollectPower", 11, 24, 72, 76, 79, 84);
        midi("Missile", 81, 24, 84, 79, 74, 69);
        midi("Speed", 81, 12, 60, 64, 67, 72, 76, 79, 84);
        midi("Lose", 0, 96, 67, 63, 60, 55);
        midi("Congratulations", 56, 48, 72, 72, 72, 76, 0, 72, 76, 79);
    }
}
