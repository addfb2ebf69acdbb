package com.dalreza.network;

import com.dalreza.DalreZaClient;
import com.dalreza.DalreZaMod;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Watches packet rates for suspicious patterns during combat.
 * 
 * HOW TO USE:
 *   1. Enable with toggle() (call again to disable)
 *   2. Fight other players
 *   3. Watch the HUD for [!] SUSPICIOUS or [!] SPEED/FLY alerts
 */
public class PacketSniffer {

    // Global toggle for hack detection
    // volatile: may be read and flipped from different threads
    public static volatile boolean hackDetectionEnabled = false;

    // How many alerts to keep and show
    private static final int MAX_PACKETS = 30;
    /**
     * HUD_DISPLAY must stay at or below MAX_PACKETS, since the HUD copies at most this many of the
     * newest entries.
     */
    private static final int HUD_DISPLAY = 15;
    // Min ms between alerts
    private static final long ALERT_COOLDOWN_MS = 3000;

    /**
     * Newest entries are at the head. Every read and write holds this list's own monitor, and
     * alert lines share it with packet lines.
     */
    private final LinkedList<String> recentPackets = new LinkedList<>();
    private long lastAlertTime = 0;
    /**
     * SimpleDateFormat keeps state between calls, so this instance belongs to this object and is
     * only used inside logPacket.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");

    // Rate tracking: last timestamps when a packet type appeared
    // Key = "[C->S]:Interact Entity", Value = timestamps of recent occurrences
    private final Map<String, Deque<Long>> packetTimings = new HashMap<>();

    // Cache the snapshot for HUD so it doesn't recompute every frame
    private volatile List<String> cachedSnapshot = Collections.emptyList();
    /**
     * Written outside the lock, so it only decides when the next copy is made. It never guards the
     * list contents.
     */
    private long lastSnapshotTime = 0;

    // =========================================================
    // MAIN ENTRY POINT
    // Records a packet and runs hack detection on it.
    // =========================================================
    public void logPacket(String direction, String humanName, String details) {
        // While detection is off, nothing is recorded and no timings build up, so rates start from
        // zero after re-enabling.
        if (!hackDetectionEnabled) return;
        String timestamp = sdf.format(new Date());

        // Build display string (only done once per packet!)
        String entry;
        // details must be non-null; an empty string leaves out the trailing space and field.
        if (details.isEmpty()) {
            entry = String.format("%s %s", direction, humanName);
        } else {
            entry = String.format("%s %s %s", direction, humanName, details);
        }

        // Setting cachedSnapshot to null forces the next getRecentPackets call to copy again,
        // whatever its 100ms timer says.
        synchronized (recentPackets) {
            recentPackets.addFirst(entry);
            if (recentPackets.size() > MAX_PACKETS) recentPackets.removeLast();
            // Invalidate cache so HUD picks up the new packet
            cachedSnapshot = null;
        }

        // Hack detection analysis
        analyzeForHacks(direction, humanName, timestamp);
    }

    // =========================================================
    // HACK DETECTION
    // Watches for suspicious packet patterns:
    //   - Attack/Interact packets:  rate > 20/s  → KillAura/Reach
    //   - [C->S] Position:          rate > 40/s  → Speed/Flight
    // =========================================================
    private void analyzeForHacks(String direction, String packetName, String timestamp) {
        long now = System.currentTimeMillis();
        // Direction is part of the key, so the same packet name sent and received is counted
        // separately.
        String key = direction + ":" + packetName;

        // Add timestamp to this packet type's timing list
        Deque<Long> times = packetTimings.computeIfAbsent(key, k -> new ArrayDeque<>());
        times.addLast(now);

        // Remove timestamps older than 1 second
        while (!times.isEmpty() && now - times.peekFirst() > 1000) {
            // Drops timestamps more than 1000ms old. The count below covers the last second,
            // including this packet.
            times.pollFirst();
        }

        // For example, the 21st Interact packet inside one second gives rate=21 and passes the >
        // 20 check.
        int rate = times.size();

        // ALERT 1: Rapid entity attacks (KillAura, Reach, AutoClicker)
        // Above 20 per second is treated as suspicious.
        if (rate > 20 && (packetName.contains("Attack") || packetName.contains("Interact"))) {
            // Both alert kinds share lastAlertTime, so an alert of either kind mutes both for 3
            // seconds.
            if (now - lastAlertTime > ALERT_COOLDOWN_MS) {
                lastAlertTime = now;
                String alert = String.format("[!] SUSPICIOUS: %s rate=%d/s", packetName, rate);
                DalreZaClient.dalreZa.writeLine("[HACK_ALERT] " + alert);
                synchronized (recentPackets) {
                    // §c is the game's formatting code for red text, so alerts stand out among
                    // packet lines on the HUD.
                    recentPackets.addFirst("§c" + alert);
                    if (recentPackets.size() > MAX_PACKETS) recentPackets.removeLast();
                    cachedSnapshot = null;
                }
            }
        }

        // ALERT 2: Rapid position packets (SpeedHack, Flight)
        // Normal: ~20 position packets/sec (50ms tick). Above 40 is suspicious.
        if (rate > 40 && packetName.contains("Position") && direction.equals("[C->S]")) {
            if (now - lastAlertTime > ALERT_COOLDOWN_MS) {
                lastAlertTime = now;
                String alert = String.format("[!] SPEED/FLY: Position rate=%d/s", rate);
                DalreZaClient.dalreZa.writeLine("[HACK_ALERT] " + alert);
                synchronized (recentPackets) {
                    recentPackets.addFirst("§c" + alert);
                    if (recentPackets.size() > MAX_PACKETS) recentPackets.removeLast();
                    cachedSnapshot = null;
                }
            }
        }
    }

    // =========================================================
    // HUD OVERLAY
    // Returns a snapshot of recent packets for rendering on screen.
    // Cached to avoid re-allocating every frame (60fps = 60 copies/sec).
    // =========================================================
    public List<String> getRecentPackets() {
        long now = System.currentTimeMillis();
        // Cache snapshot for up to 100ms to reduce object allocation
        List<String> snap = cachedSnapshot;
        // A copy is reused for up to 100ms. At 60fps that is about one copy every 6 frames, unless
        // new entries cleared it.
        if (snap == null || now - lastSnapshotTime > 100) {
            synchronized (recentPackets) {
                // Copies the newest HUD_DISPLAY entries into a new list, so callers never see
                // later changes to recentPackets.
                snap = new ArrayList<>(recentPackets.subList(0, Math.min(recentPackets.size(), HUD_DISPLAY)));
                cachedSnapshot = snap;
            }
            lastSnapshotTime = now;
        }
        return snap;
    }

    // =========================================================
    // TOGGLE
    // Enables/disables hack detection and logs the new state
    // =========================================================
    public void toggle() {
        // Logs the new state both when enabling and when disabling.
        hackDetectionEnabled = !hackDetectionEnabled;
        String state = hackDetectionEnabled ? "ENABLED" : "DISABLED";
        DalreZaClient.dalreZa.writeLine("[SYSTEM] Hack detection " + state);
        DalreZaMod.LOGGER.info("[DalreZa] Hack detection " + state);
    }
}
