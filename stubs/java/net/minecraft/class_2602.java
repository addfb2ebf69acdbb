// Stand-in for Minecraft 1.16.5's ClientPlayPacketListener (intermediary class_2602): the packets the stand-in server sends.
package net.minecraft;

public interface class_2602 extends class_2547 {
    void method_11160(class_2616 packet);

    void method_11122(class_2749 packet);

    void method_11147(class_2670 packet);
}
