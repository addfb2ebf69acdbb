// Stand-in for Minecraft 1.16.5's PacketListener (intermediary class_2547).
package net.minecraft;

public interface class_2547 {
}
