// Stand-in for Minecraft 1.16.5's Screen (intermediary class_437): title, size, widgets, and drawing them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 extends class_332 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    protected final List<class_339> field_22791 = new ArrayList<>();
    protected final List<Object> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Stand-in only: what openScreen does with a new screen, laying out its widgets anew. */
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        this.field_22791.clear();
        this.children.clear();
        this.method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_25411(T button) {
        field_22791.add(button);
        children.add(button);
        return button;
    }

    public List<?> method_25396() {
        return children;
    }

    /** Stand-in only: the widgets, as the player sees them. */
    public List<class_339> buttons() {
        return new ArrayList<>(field_22791);
    }

    public void method_25420(class_4587 matrices) {
        method_25294(matrices, 0, 0, field_22789, field_22790, 0xC0101010);
    }

    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        for (class_339 button : field_22791) button.method_25394(matrices, mouseX, mouseY, delta);
    }
}
