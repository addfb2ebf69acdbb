// Stand-in for Minecraft 1.16.5's PlayerMoveC2SPacket (intermediary class_2828) and its PositionOnly
// (class_2829). The stand-in server only notes their arrival.
package net.minecraft;

public class class_2828 implements class_2596<class_2547> {
    final double x, y, z;

    public class_2828(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public void method_11054(class_2547 listener) {
    }

    public static class class_2829 extends class_2828 {
        public class_2829(double x, double y, double z) {
            super(x, y, z);
        }
    }
}
