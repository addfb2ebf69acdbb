// Stand-in for Minecraft 1.16.5's EntityAnimationS2CPacket (intermediary class_2616).
package net.minecraft;

public class class_2616 implements class_2596<class_2602> {
    private final int id;
    private final int animationId;

    public class_2616(int id, int animationId) {
        this.id = id;
        this.animationId = animationId;
    }

    public int method_11269() { return id; }
    public int method_11267() { return animationId; }

    @Override
    public void method_11054(class_2602 listener) {
        listener.method_11160(this);
    }
}
