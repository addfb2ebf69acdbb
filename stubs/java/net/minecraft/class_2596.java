// Stand-in for Minecraft 1.16.5's Packet (intermediary class_2596).
package net.minecraft;

public interface class_2596<T extends class_2547> {
    /** apply: hands the packet to its listener. */
    void method_11054(T listener);
}
