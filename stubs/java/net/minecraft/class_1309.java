// Stand-in for Minecraft 1.16.5's LivingEntity (intermediary class_1309): health and main-hand item.
package net.minecraft;

public class class_1309 extends class_1297 {
    private float health = 20.0f;
    private final class_1799 mainHand;

    public class_1309(int id, String name, class_1799 mainHand) {
        super(id, name);
        this.mainHand = mainHand;
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = (float) class_3532.method_15350(health, 0.0, 20.0);
    }

    public class_1799 method_6047() {
        return mainHand;
    }
}
