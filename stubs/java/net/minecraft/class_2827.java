// Stand-in for Minecraft 1.16.5's KeepAliveC2SPacket (intermediary class_2827). The stand-in server only notes its arrival.
package net.minecraft;

public class class_2827 implements class_2596<class_2547> {
    final long id;

    public class_2827(long id) {
        this.id = id;
    }

    @Override
    public void method_11054(class_2547 listener) {
    }
}
