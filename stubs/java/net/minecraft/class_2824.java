// Stand-in for Minecraft 1.16.5's PlayerInteractEntityC2SPacket (intermediary class_2824). The stand-in server only notes its arrival.
package net.minecraft;

public class class_2824 implements class_2596<class_2547> {
    final int entityId;

    public class_2824(int entityId) {
        this.entityId = entityId;
    }

    @Override
    public void method_11054(class_2547 listener) {
    }
}
