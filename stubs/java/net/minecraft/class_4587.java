// Stand-in for Minecraft 1.16.5's MatrixStack (intermediary class_4587): only scaling, which the mod uses.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new float[]{1.0f, 1.0f});
    }

    public void method_22903() {
        float[] top = stack.peek();
        stack.push(new float[]{top[0], top[1]});
    }

    public void method_22905(float x, float y, float z) {
        stack.peek()[0] *= x;
        stack.peek()[1] *= y;
    }

    public void method_22909() {
        stack.pop();
    }

    /** Stand-in only: the current scale as {x, y}. */
    public float[] scale() {
        return stack.peek();
    }
}
