// Stand-in for Minecraft 1.16.5's PlayerEntity (intermediary class_1657); other players are plain instances.
package net.minecraft;

public class class_1657 extends class_1309 {
    public class_1657(int id, String name, class_1799 mainHand) {
        super(id, name, mainHand);
    }

    /** Only the local player shows chat; for anyone else a message goes nowhere. */
    public void method_7353(class_2561 message, boolean actionBar) {
    }
}
