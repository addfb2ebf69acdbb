// Stand-in for Minecraft 1.16.5's OffThreadException (intermediary class_2987).
package net.minecraft;

public final class class_2987 extends RuntimeException {
}
