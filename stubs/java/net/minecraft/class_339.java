// Stand-in for Minecraft 1.16.5's AbstractButtonWidget (intermediary class_339): a box with a message.
package net.minecraft;

public abstract class class_339 extends class_332 {
    public int x, y;
    protected int width, height;
    private class_2561 message;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /** Stand-in only. */
    public class_2561 getMessage() {
        return message;
    }

    /** Stand-in only: a click on the widget; plain widgets do nothing. */
    public void press() {
    }

    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        method_25294(matrices, x, y, x + width, y + height, 0xFF555555);
        method_25294(matrices, x + 1, y + 1, x + width - 1, y + height - 1, 0xFF2A2A2A);
        method_27534(matrices, class_310.method_1551().field_1772, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }
}
