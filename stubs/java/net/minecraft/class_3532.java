// Stand-in for Minecraft 1.16.5's MathHelper (intermediary class_3532).
package net.minecraft;

public class class_3532 {
    public static double method_15350(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }
}
