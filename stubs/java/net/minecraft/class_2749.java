// Stand-in for Minecraft 1.16.5's HealthUpdateS2CPacket (intermediary class_2749): the player's new health.
package net.minecraft;

public class class_2749 implements class_2596<class_2602> {
    private final float health;

    public class_2749(float health) {
        this.health = health;
    }

    public float method_11833() { return health; }

    @Override
    public void method_11054(class_2602 listener) {
        listener.method_11122(this);
    }
}
