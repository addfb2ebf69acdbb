// Stand-in for Minecraft 1.16.5's SliderWidget (intermediary class_357): a 0..1 value that a drag sets.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    /** Stand-in only: what dragging the handle does. */
    public void setValue(double value) {
        double old = field_22753;
        field_22753 = class_3532.method_15350(value, 0.0, 1.0);
        if (old != field_22753) method_25344();
        method_25346();
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        super.method_25394(matrices, mouseX, mouseY, delta);
        int handleX = x + (int) (field_22753 * (width - 8));
        method_25294(matrices, handleX, y, handleX + 8, y + height, 0x80C0C0C0);
    }
}
