/*
 * Drives PacketSniffer.logPacket in-process and reads alerts back from getRecentPackets, treating
 * entries that start with the red formatting code as alerts. hackDetectionEnabled is static, so it
 * is set before and cleared after every test. Rates count only packets from the last second.
 */
package com.dalreza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalreza.network.PacketSniffer;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_310;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The alert rules: over 20 attacks or 40 outgoing positions a second, one alert per 3 s for both kinds. */
class PacketSnifferRulesTest {
    @TempDir
    Path dir;

    private final PacketSniffer sniffer = new PacketSniffer();

    @BeforeEach
    void enable() {
        // One class_310 per JVM is enough, and later tests reuse it.
        if (class_310.method_1551() == null) new class_310(dir.toFile());
        PacketSniffer.hackDetectionEnabled = true;
    }

    @AfterEach
    void disable() {
        PacketSniffer.hackDetectionEnabled = false;
    }

    private void send(int times, String direction, String name) {
        for (int i = 0; i < times; i++) sniffer.logPacket(direction, name, "");
    }

    private List<String> alerts() {
        return sniffer.getRecentPackets().stream().filter(e -> e.startsWith("\u00a7c")).collect(Collectors.toList());
    }

    @Test
    void attackAlertPastTwentyAndOneCooldownForBothKinds() {
        send(20, "[C->S]", "Interact Entity");
        assertTrue(alerts().isEmpty());
        send(1, "[C->S]", "Interact Entity");
        assertEquals("\u00a7c[!] SUSPICIOUS: Interact Entity rate=21/s", alerts().get(0));
        send(10, "[C->S]", "Interact Entity");
        // Ten more attacks past the threshold raise no second alert while the cooldown holds.
        assertEquals(1, alerts().size());
        // A position alert at the 41st would stand among the newest 15 entries the HUD gets.
        send(45, "[C->S]", "Position");
        // After 55 more entries the earlier alert has scrolled out of the recent list, so an empty
        // result means the positions raised no new alert.
        assertTrue(alerts().isEmpty());
    }

    @Test
    void positionAlertOnlyForOutgoingPastForty() {
        // Incoming positions do not count toward the outgoing rate.
        send(45, "[S->C]", "Position");
        send(40, "[C->S]", "Position");
        assertTrue(alerts().isEmpty());
        send(1, "[C->S]", "Position");
        assertEquals("\u00a7c[!] SPEED/FLY: Position rate=41/s", alerts().get(0));
    }

    @Test
    void ratesCountOnlyTheLastSecondAndNothingWhileOff() throws Exception {
        send(15, "[C->S]", "Interact Entity");
        // 1100 ms lets the first 15 packets age out, so the second 15 stay under 20.
        Thread.sleep(1100);
        send(15, "[C->S]", "Interact Entity");
        assertTrue(alerts().isEmpty());
        PacketSniffer.hackDetectionEnabled = false;
        PacketSniffer off = new PacketSniffer();
        for (int i = 0; i < 30; i++) off.logPacket("[C->S]", "Interact Entity", "");
        // With detection off, packets are not even added to the recent list.
        assertTrue(off.getRecentPackets().isEmpty());
    }
}
