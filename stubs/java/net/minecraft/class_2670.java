// Stand-in for Minecraft 1.16.5's KeepAliveS2CPacket (intermediary class_2670).
package net.minecraft;

public class class_2670 implements class_2596<class_2602> {
    final long id;

    public class_2670(long id) {
        this.id = id;
    }

    @Override
    public void method_11054(class_2602 listener) {
        listener.method_11147(this);
    }
}
