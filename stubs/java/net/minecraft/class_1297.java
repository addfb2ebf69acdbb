// Stand-in for Minecraft 1.16.5's Entity (intermediary class_1297): id, UUID, position, eye height,
// a 0.6 x 1.8 bounding box, display name, sprinting and on-ground.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_1297 {
    private final int id;
    private final UUID uuid;
    private final String name;
    private double x, y, z;
    private boolean sprinting;
    private boolean onGround = true;

    public class_1297(int id, String name) {
        this.id = id;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public class_2561 method_5476() { return new class_2585(name); }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public float method_5751() { return 1.62f; }
    public boolean method_5624() { return sprinting; }
    public boolean method_24828() { return onGround; }

    public class_238 method_5829() {
        return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public float method_5739(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Stand-in only: where the server's movement puts the entity. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Stand-in only. */
    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }
}
