// Stand-in for Minecraft 1.16.5's DrawableHelper (intermediary class_332). Draws into a java.awt image while the
// stand-in renders a frame (a screenshot); otherwise drawing goes nowhere.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;

public abstract class class_332 {
    /** Stand-in only: the frame being drawn, or null. */
    public static Graphics2D canvas;

    /** Stand-in only: a copy of the canvas with the matrix's scale applied, or null. */
    static Graphics2D scaled(class_4587 matrices, int color) {
        if (canvas == null) return null;
        Graphics2D g = (Graphics2D) canvas.create();
        g.scale(matrices.scale()[0], matrices.scale()[1]);
        g.setColor(new Color(color, true));
        return g;
    }

    public static void method_25294(class_4587 matrices, int x1, int y1, int x2, int y2, int color) {
        Graphics2D g = scaled(matrices, color);
        if (g == null) return;
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.dispose();
    }

    public static void method_27534(class_4587 matrices, class_327 renderer, class_2561 text, int centerX, int y, int color) {
        String string = text.getString();
        renderer.method_1720(matrices, string, centerX - renderer.method_1727(string) / 2, y, color);
    }
}
