// Stand-in for Minecraft 1.16.5's TextRenderer (intermediary class_327): a plain fixed-width font, 6 pixels a
// character, formatting codes stripped, drawn with a shadow in the colour given.
package net.minecraft;

import java.awt.Font;
import java.awt.Graphics2D;

public class class_327 {
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 9);

    /** Stand-in only: the text without its formatting codes. */
    public static String strip(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    public int method_1720(class_4587 matrices, String text, float x, float y, int color) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        String plain = strip(text);
        int shadow = (color & 0xFF000000) | (color & 0xFCFCFC) >> 2;
        draw(matrices, plain, x + 1, y + 1, shadow);
        draw(matrices, plain, x, y, color);
        return (int) x + method_1727(text) + 1;
    }

    private void draw(class_4587 matrices, String plain, float x, float y, int color) {
        Graphics2D g = class_332.scaled(matrices, color);
        if (g == null) return;
        g.setFont(FONT);
        g.drawString(plain, x, y + 7);
        g.dispose();
    }

    public int method_1727(String text) {
        return strip(text).length() * 6;
    }
}
