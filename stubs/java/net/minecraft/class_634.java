// Stand-in for Minecraft 1.16.5's ClientPlayNetworkHandler (intermediary class_634): the player list and the
// handling of the packets the stand-in server sends.
package net.minecraft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class class_634 implements class_2602 {
    private final class_310 client;
    private final class_2535 connection;
    private final Map<UUID, class_640> playerList = new ConcurrentHashMap<>();

    public class_634(class_310 client, class_2535 connection) {
        this.client = client;
        this.connection = connection;
        connection.setPacketListener(this);
    }

    public class_640 method_2871(UUID uuid) {
        return playerList.get(uuid);
    }

    /** Stand-in only: the player-list entry for a player, made when first asked for. */
    public class_640 playerListEntry(UUID uuid) {
        return playerList.computeIfAbsent(uuid, u -> new class_640());
    }

    /** Stand-in only. */
    public class_2535 connection() {
        return connection;
    }

    /** Stand-in only. */
    public void sendPacket(class_2596<?> packet) {
        connection.method_10743(packet);
    }

    @Override
    public void method_11160(class_2616 packet) {
        class_2600.method_11074(packet, this, client);
    }

    @Override
    public void method_11122(class_2749 packet) {
        class_2600.method_11074(packet, this, client);
        client.field_1724.method_6033(packet.method_11833());
    }

    @Override
    public void method_11147(class_2670 packet) {
        sendPacket(new class_2827(packet.id));
    }
}
