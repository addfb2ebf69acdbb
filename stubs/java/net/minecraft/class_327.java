// Stand-in for Minecraft 1.16.5's TextRenderer (intermediary class_327): a plain fixed-width font, 6 pixels a
// character, drawn with a shadow in the colour given or the one a colour code sets.
package net.minecraft;

import java.awt.Font;
import java.awt.Graphics2D;

public class class_327 {
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 9);
    private static final int[] COLORS = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00,
            0xAAAAAA, 0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    /** Stand-in only: the text without its formatting codes. */
    public static String strip(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    public int method_1720(class_4587 matrices, String text, float x, float y, int color) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        draw(matrices, text, x + 1, y + 1, color, true);
        draw(matrices, text, x, y, color, false);
        return (int) x + method_1727(text) + 1;
    }

    /** A colour code (0-9, a-f) sets the colour of the text after it, r sets it back; other codes are dropped. */
    private void draw(class_4587 matrices, String text, float x, float y, int color, boolean shadow) {
        int current = color;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                int code = "0123456789abcdef".indexOf(Character.toLowerCase(text.charAt(++i)));
                if (code >= 0) current = (color & 0xFF000000) | COLORS[code];
                else if (Character.toLowerCase(text.charAt(i)) == 'r') current = color;
                continue;
            }
            int drawn = shadow ? (current & 0xFF000000) | (current & 0xFCFCFC) >> 2 : current;
            Graphics2D g = class_332.scaled(matrices, drawn);
            if (g == null) return;
            g.setFont(FONT);
            g.drawString(String.valueOf(c), x, y + 7);
            g.dispose();
            x += 6;
        }
    }

    public int method_1727(String text) {
        return strip(text).length() * 6;
    }
}
