// Stand-in for Minecraft 1.16.5's GameOptions (intermediary class_315).
package net.minecraft;

public class class_315 {
    /** debugEnabled: the F3 screen is showing. */
    public boolean field_1866;
}
