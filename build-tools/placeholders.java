// Makes the placeholder images and sounds under src/main/res (run from the repo root:
// java build-tools/placeholders.java). Plain shapes, words and tones; no real art.
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;

public class placeholders {
    /**
     * Every png and wav path is this prefix plus a relative name, so the files land under the
     * working directory.
     */
    static final String RES = "src/main/res/";
    static final String[] TAGS = {"aquamarine", "beige", "black", "blue", "bright_green", "brown", "copper",
            "crimson", "gold", "green", "grey", "light_blue", "magenta", "orange", "pink", "purple", "red",
            "yellow", "vailet", "white"};

    public static void main(String[] args) throws Exception {
        // Buttons and icons the layouts and the code show (drawable = mdpi size).
        word("btn_play", 160, 72, 0x43A047, "Play");
        word("btn_shop", 96, 48, 0xFB8C00, "Shop");
        word("btn_rate", 96, 48, 0x1E88E5, "Rate");
        word("btn_plus", 48, 48, 0xD81B60, "+");
        word("btn_back", 72, 40, 0x546E7A, "Back");
        word("btn_close", 40, 40, 0xE53935, "X");
        word("btn_share", 120, 48, 0x8E24AA, "Share");
        word("arrow_left", 24, 40, 0x37474F, "<");
        word("arrow_right", 24, 40, 0x37474F, ">");
        word("main_sound_normal", 48, 48, 0x43A047, "Sound");
        word("main_sound_normal_off", 48, 48, 0x9E9E9E, "Sound");
        word("main_sound_music", 48, 48, 0x8E24AA, "Music");
        word("main_sound_music_off", 48, 48, 0x9E9E9E, "Music");
        word("main_sound_settings", 48, 48, 0x1E88E5, "Audio");
        // Each row holds the file suffix, the label, and the colour as a hex string parsed in base
        // 16.
        String[][] tools = {{"brush", "Brush", "E53935"}, {"paint_bucket", "Fill", "1E88E5"},
                {"zoom", "Zoom", "00897B"}, {"eraser", "Eraser", "EC407A"}};
        for (String[] t : tools) {
            word("tool_" + t[0], 40, 40, Integer.parseInt(t[2], 16), t[1]);
            // Grey twin of the same tool with the same label.
            word("tool_" + t[0] + "_grayscale", 40, 40, 0xBDBDBD, t[1]);
        }
        word("tool_share", 40, 40, 0x8E24AA, "Share");
        word("tool_done", 40, 40, 0x43A047, "Done");
        word("tool_delete", 40, 40, 0x6D4C41, "Delete");
        // A null text gives only the rounded shape, with no word.
        word("background_main_dialog_placeholder", 64, 64, 0xE0E0E0, null);
        word("banner_background", 64, 10, 0xFFF3E0, null);
        word("main_menu_pic_1", 64, 64, 0xFCE4EC, null);
        word("main_menu_pic_2", 64, 64, 0xFFF59D, null);
        // An ARGB of 0 is fully transparent, so the pixels outside the oval stay clear.
        BufferedImage dot = img(48, 48, 0);
        Graphics2D g = dot.createGraphics();
        g.setColor(new Color(0xFFEE58));
        g.fillOval(0, 0, 48, 48);
        png("drawable/background_pencil_size_select", dot);
        String[][] cross = {{"unicorn", "Unicorns", "BA68C8"}, {"animals", "Animals", "8D6E63"},
                {"cars", "Cars", "EF5350"}, {"adult", "Grown-ups", "26A69A"}, {"halloween", "Halloween", "FF7043"}};
        for (String[] c : cross) word("crossm_" + c[0], 150, 150, Integer.parseInt(c[2], 16), c[1]);
        word("main_dialog_cross_animals", 280, 280, 0x8D6E63, "Animals");
        word("main_dialog_cross_cars", 280, 280, 0xEF5350, "Cars");
        word("main_dialog_cross_unicorns", 280, 280, 0xBA68C8, "Unicorns");
        // Hues i / 12 give twelve evenly spaced colours. The alpha byte that HSBtoRGB sets is
        // dropped by new Color(rgb) in word.
        for (int i = 1; i <= 12; i++) word("ic_" + i, 64, 64, Color.HSBtoRGB(i / 12f, 0.6f, 0.85f), "" + i);

        // Full-size art in drawable-nodpi: background, hue strip, outlines and their thumbnails.
        word("drawable-nodpi/bg", 64, 64, 0xFFF8E1, null);
        BufferedImage hue = img(360, 4, 0);
        // The hue falls from left to right and wraps: x = 0 gives 0, x = 1 gives 359/360 and x =
        // 90 gives 270/360.
        for (int x = 0; x < 360; x++)
            for (int y = 0; y < 4; y++) hue.setRGB(x, y, Color.HSBtoRGB((360 - x) % 360 / 360f, 1f, 1f));
        png("drawable-nodpi/hue_bar", hue);
        // Fifty outlines, each with a 150 px thumbnail numbered from 0: picture_1 pairs with
        // small_picture_0.
        for (int k = 1; k <= 50; k++) {
            // Transparent background, so only the black lines are opaque.
            BufferedImage big = img(896, 896, 0);
            outline(big.createGraphics(), k, 1f, 8);
            png("drawable-nodpi/picture_" + k, big);
            // Opaque white, unlike the full-size outline.
            BufferedImage small = img(150, 150, 0xFFFFFFFF);
            g = small.createGraphics();
            // Scaling by 150/896 fits the whole outline into the thumbnail. outline divides the
            // width by the scale, so the stroke stays 2 px wide.
            outline(g, k, 150f / 896, 2);
            // Resets the scale so the number is drawn in thumbnail pixels.
            g.setTransform(new AffineTransform());
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
            g.drawString("" + k, 12, 26);
            png("drawable-nodpi/small_picture_" + (k - 1), small);
        }

        // Sounds: 0.1 s tones of different pitches, and 1 s of looping music.
        String[] fx = {"tap", "pencil", "paint_bucket", "magnifying_glass", "eraser", "share_your_art",
                "thats_pretty", "trash_bin", "select", "sf"};
        // Ten effects, 60 Hz apart: tap at 300 Hz up to sf at 840 Hz.
        for (int i = 0; i < fx.length; i++) wav(fx[i], new double[]{300 + 60 * i}, 0.1);
        // The first tag is 500 Hz and the twentieth is 1260 Hz.
        for (int i = 0; i < TAGS.length; i++) wav("color_" + TAGS[i], new double[]{500 + 40 * i}, 0.1);
        // Four notes of 0.25 s each make the one-second track.
        wav("music", new double[]{262, 330, 392, 330}, 0.25);
    }

    static BufferedImage img(int w, int h, int argb) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) im.setRGB(x, y, argb);
        return im;
    }

    // One solid rounded shape of the colour, with an optional word centred on it.
    static void word(String name, int w, int h, int rgb, String text) throws IOException {
        BufferedImage im = img(w, h, 0);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(rgb));
        // The corner size is a quarter of the shorter side, so 160 x 72 gives 18.
        int r = Math.min(w, h) / 4;
        g.fillRoundRect(0, 0, w, h, r, r);
        if (text != null) {
            // Starts at 3/5 of the height (72 gives 43) and shrinks by one until the word fits
            // within w - 4. size-- builds the font before decrementing, so the loop stops at 7 at
            // the smallest.
            int size = h * 3 / 5;
            Font f;
            do f = new Font(Font.SANS_SERIF, Font.BOLD, size--);
            while (g.getFontMetrics(f).stringWidth(text) > w - 4 && size > 6);
            g.setFont(f);
            FontMetrics m = g.getFontMetrics();
            Color c = new Color(rgb);
            // Weighted brightness, with a maximum of 2550. 0xFB8C00 gives 753 + 840 + 0 = 1593, so
            // its text is white. 0xBDBDBD gives 1890, so its text is black.
            g.setColor(c.getRed() * 3 + c.getGreen() * 6 + c.getBlue() > 1600 ? Color.BLACK : Color.WHITE);
            // The x value centres the text width. The y value centres the font's line height and
            // then moves down to the baseline.
            g.drawString(text, (w - m.stringWidth(text)) / 2, (h - m.getHeight()) / 2 + m.getAscent());
        }
        // Names with a slash choose their own folder, as drawable-nodpi/bg does. Other names go
        // into drawable.
        png(name.contains("/") ? name : "drawable/" + name, im);
    }

    // Frame around the border, a simple shape inside (kind, size and place vary with k), and a
    // dividing line below it for even k: every part is a closed region.
    static void outline(Graphics2D g, int k, float s, int line) {
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(line));
        g.scale(s, s);
        // For thumbnails the width is divided by the scale, 2 / (150/896) ≈ 11.9 units, so it
        // scales back to 2 px. At s = 1 the stroke set above stays.
        if (s < 1) g.setStroke(new BasicStroke(line / s));
        // The frame sits 24 units in from each edge of the 896 art.
        g.drawRect(24, 24, 848, 848);
        // Each modulo gives 0..120, so cx lies in 388..508, cy in 340..460 and r in 160..280. For
        // k = 1: cx 425, cy 393, r 189.
        double cx = 448 + (k * 37 % 121) - 60, cy = 400 + (k * 53 % 121) - 60, r = 160 + (k * 29 % 121);
        Shape shape;
        // The shapes cycle every five pictures: circle, rectangle, triangle, diamond, then a
        // flattened ellipse.
        switch ((k - 1) % 5) {
            case 0: shape = new Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r); break;
            case 1: shape = new Rectangle2D.Double(cx - r, cy - r * 0.8, 2 * r, 1.6 * r); break;
            case 2: shape = new Polygon(new int[]{(int) cx, (int) (cx + r), (int) (cx - r)},
                    new int[]{(int) (cy - r), (int) (cy + r), (int) (cy + r)}, 3); break;
            case 3: shape = new Polygon(new int[]{(int) cx, (int) (cx + r), (int) cx, (int) (cx - r)},
                    new int[]{(int) (cy - r), (int) cy, (int) (cy + r), (int) cy}, 4); break;
            default: shape = new Ellipse2D.Double(cx - r, cy - r * 0.6, 2 * r, 1.2 * r);
        }
        g.draw(shape);
        // Every shape ends at cy + r ≤ 740 at most, so the line at 780 always lies below the shape
        // and splits the frame's bottom strip.
        if (k % 2 == 0) g.drawLine(24, 780, 872, 780);
    }

    static void png(String path, BufferedImage im) throws IOException {
        File f = new File(RES + path + ".png");
        // Creates the output folder if it does not exist yet.
        f.getParentFile().mkdirs();
        ImageIO.write(im, "png", f);
    }

    // 8 kHz mono 16-bit PCM WAV of the given notes, each `sec` long.
    static void wav(String name, double[] notes, double sec) throws IOException {
        // There are n samples per note: 0.1 s gives 800. The data length is samples × notes × 2
        // bytes, so the music track is 2000 × 4 × 2 = 16000.
        int n = (int) (8000 * sec), len = n * notes.length * 2;
        File f = new File(RES + "raw/" + name + ".wav");
        f.getParentFile().mkdirs();
        try (DataOutputStream o = new DataOutputStream(new FileOutputStream(f))) {
            // WAV fields are little-endian and DataOutputStream writes big-endian, hence
            // reverseBytes. The RIFF size, 36 + len, counts everything after the first 8 bytes.
            o.writeBytes("RIFF"); o.writeInt(Integer.reverseBytes(36 + len)); o.writeBytes("WAVEfmt ");
            // The fmt chunk is 16 bytes and format 1 is uncompressed PCM.
            o.writeInt(Integer.reverseBytes(16)); o.writeShort(Short.reverseBytes((short) 1));
            // One channel at 8000 samples per second.
            o.writeShort(Short.reverseBytes((short) 1)); o.writeInt(Integer.reverseBytes(8000));
            // The byte rate is 8000 × 2 and each frame takes 2 bytes.
            o.writeInt(Integer.reverseBytes(16000)); o.writeShort(Short.reverseBytes((short) 2));
            // 16 bits per sample, then the data chunk header with its byte count.
            o.writeShort(Short.reverseBytes((short) 16)); o.writeBytes("data"); o.writeInt(Integer.reverseBytes(len));
            for (double hz : notes)
                for (int i = 0; i < n; i++) {
                    // A linear ramp over the first and last 80 samples (10 ms) starts and ends
                    // each note at zero. For example, i = 40 gives 0.5.
                    double env = Math.min(1, Math.min(i, n - i) / 80.0);
                    // The peak amplitude is 8000, well inside the 16-bit range.
                    o.writeShort(Short.reverseBytes((short) (8000 * env * Math.sin(2 * Math.PI * hz * i / 8000))));
                }
        }
    }
}
