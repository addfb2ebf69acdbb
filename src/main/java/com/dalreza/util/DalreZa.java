/*
 * Logs hits taken from other players and scores each one for reach, clustering and airborne state
 * against a reach limit that grows with ping. Each recordHit call feeds three places: a short
 * newest-first HUD list, an unbounded session list, and a timestamped log file opened by the
 * constructor under a combatlogs folder. Static maps shared by every instance keep per-entity
 * swing times and recent Y positions for a fly heuristic. Ping comes from method_2959 when that
 * value is positive, otherwise from half the keep-alive round trip. close writes a per-attacker
 * summary built from the session list, then closes the writer.
 */
package com.dalreza.util;

import com.dalreza.DalreZaMod;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_310;
import net.minecraft.class_640;

public class DalreZa {
    
    /**
     * Snapshot of one hit; the timestamp is taken at construction, and the verdict, threat score
     * and label are recomputed from the stored fields on every call.
     */
    public static class HitEvent {
        public final String attackerName;
        public final String weaponName;
        public final double distance;
        public final long timestamp;
        public final float damage;
        public final boolean sprinting;
        public final boolean onGround;
        public final int clusterCount;
        public final int pingMs;
        public final double uncertainty;
        public final boolean rewindUsed;

        public HitEvent(String atk, String weapon, double dist, float dmg, boolean sprint, boolean ground, int cluster, int ping, double uncertainty, boolean rewindUsed) {
            this.attackerName = atk;
            this.weaponName = weapon;
            this.distance = dist;
            this.damage = dmg;
            this.timestamp = System.currentTimeMillis();
            this.sprinting = sprint;
            this.onGround = ground;
            this.clusterCount = cluster;
            this.pingMs = ping;
            this.uncertainty = uncertainty;
            this.rewindUsed = rewindUsed;
        }

        /** Max reach allowed: base 3.0 + ping bonus (5.612 blocks per second of ping) */
        private double getMaxReach() {
            // Example: ping 100 gives 3.0 + 0.1 * 5.612 = 3.5612 blocks; ping 0 gives exactly 3.0.
            return 3.0 + (pingMs / 1000.0) * 5.612;
        }

        /** Reach verdict accounting for ping */
        public String getReachVerdict() {
            double maxAllowed = getMaxReach();
            // All thresholds are strict: at ping 100, a distance of 5.2 gives excess 1.64
            // (HACKED), 4.2 gives 0.64 (SUSPICIOUS), and 3.5612 exactly gives 0 (CLEAN).
            double excess = distance - maxAllowed;
            if (excess > 1.5) return "HACKED";
            if (excess > 0.5) return "SUSPICIOUS";
            if (excess > 0.0) return "MARGINAL";
            return "CLEAN";
        }

        /** Threat score: 0-100 (higher = more suspicious) */
        public int getThreatScore() {
            int score = 0;
            // Example: distance 4.2 at ping 100, clusterCount 2, airborne, damage 0.3 scores 25 +
            // 20 + 15 + 15 = 75, labelled CRITICAL.
            double excess = distance - getMaxReach();
            if (excess > 1.5) score += 40; else if (excess > 0.5) score += 25; else if (excess > 0.0) score += 10;
            if (clusterCount >= 3) score += 30; else if (clusterCount >= 2) score += 20; else if (clusterCount >= 1) score += 10;
            if (!onGround) score += 15;
            // This extra 15 applies only past the SUSPICIOUS line, when the hit also did under
            // half a point of damage.
            if (excess > 0.5 && damage < 0.5F) score += 15;
            return Math.min(score, 100);
        }

        public String getThreatLabel() {
            int t = getThreatScore();
            if (t >= 70) return "CRITICAL";
            if (t >= 40) return "HIGH";
            if (t >= 15) return "MEDIUM";
            return "LOW";
        }

        public String formatReach() {
            return String.format("%.2f", distance) + "m +/-" + String.format("%.2f", uncertainty) + "m";
        }

        public String formatReadable() {
            String time = new SimpleDateFormat("HH:mm:ss").format(new Date(timestamp));
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(time).append("] ");
            sb.append(attackerName).append(" -> ").append(weaponName);
            sb.append(" | ").append(formatReach());
            sb.append(" | -").append(String.format("%.1f", damage)).append("hp");
            sb.append(" | ").append(getReachVerdict());
            if (rewindUsed) sb.append(" | REWIND");
            // clusterCount counts earlier hits only, so the +1 includes this hit: clusterCount 1
            // prints CLUSTERx2.
            if (clusterCount > 0) sb.append(" | CLUSTERx").append(clusterCount + 1);
            if (!onGround) sb.append(" | FLYING");
            if (sprinting) sb.append(" | SPRINTING");
            sb.append(" | Ping:").append(pingMs).append("ms");
            return sb.toString();
        }
    }

    /**
     * Per-attacker hit times in ms, used for hits-per-second; each name gets a plain ArrayList
     * that is pruned to the last 1000 ms whenever it is touched.
     */
    private final Map<String, List<Long>> cpsMap = new ConcurrentHashMap<>();
    /**
     * Newest hit at index 0, capped at MAX_HUD_HITS by recordHit and aged out after HIT_DISPLAY_MS
     * by getRecentHits.
     */
    private final List<HitEvent> recentHits = new CopyOnWriteArrayList<>();
    // Every hit of the session, for the summary
    private final List<HitEvent> sessionHits = new CopyOnWriteArrayList<>();
    private static final int MAX_HUD_HITS = 5;
    private static final long HIT_DISPLAY_MS = 6000;

    // Last swing time per entity, kept for 2 seconds
    public static final long SWING_KEEP_MS = 2000;
    /**
     * Static, so the map is shared by every DalreZa instance.
     */
    private static final Map<Integer, Long> recentSwings = new ConcurrentHashMap<>();
    // Y-tracking for fly detection - stores recent Y positions per entity
    private static final Map<Integer, LinkedList<double[]>> yTracking = new ConcurrentHashMap<>();
    private static final long FLY_WINDOW_MS = 500;
    
    public static void recordSwing(int entityId) {
        long now = System.currentTimeMillis();
        recentSwings.put(entityId, now);
        // Pruning runs on every record, so only entities whose last swing is within 2 s of the
        // newest swing remain.
        recentSwings.entrySet().removeIf(e -> now - e.getValue() > SWING_KEEP_MS);
    }

    public static long getSwingTime(int entityId) {
        // Returns 0 for an entity never seen or already pruned.
        return recentSwings.getOrDefault(entityId, 0L);
    }

    /** Track entity Y-position for fly detection */
    public static void trackPosition(int entityId, double y) {
        long now = System.currentTimeMillis();
        yTracking.computeIfAbsent(entityId, k -> new LinkedList<>());
        LinkedList<double[]> list = yTracking.get(entityId);
        // Each point is {y, time}; the ms time is stored as a double and cast back to long when
        // read.
        list.add(new double[]{y, now});
        // Only the last 500 ms of points stay, so isLikelyFlying sees at most that window.
        list.removeIf(p -> (now - (long)p[1]) > FLY_WINDOW_MS);
    }

    /** True if entity appears to be flying (Y-velocity anomaly) */
    public static boolean isLikelyFlying(int entityId) {
        LinkedList<double[]> pts = yTracking.get(entityId);
        // Needs at least three points, and below that the answer is false.
        if (pts == null || pts.size() < 3) return false;
        double firstY = pts.getFirst()[0];
        long firstT = (long)pts.getFirst()[1];
        double lastY = pts.getLast()[0];
        long lastT = (long)pts.getLast()[1];
        long windowMs = lastT - firstT;
        // A span under 200 ms between first and last point is too short to judge, so it returns
        // false.
        if (windowMs < 200) return false;
        double yDelta = lastY - firstY;
        double seconds = windowMs / 1000.0;
        // Example: y 64.0 to 64.3 over 400 ms is 0.75 blocks/s, which counts as flying; 64.0 to
        // 63.97 over 400 ms is -0.075, inside the slow-descent band; standing still (0) or falling
        // at -0.5 returns false.
        double ySpeed = yDelta / seconds;
        // Rising faster than 0.5 blocks/s = flying
        if (ySpeed > 0.5) return true;
        // Detect hover/slow-fall: a very slow descent over the window
        // This catches flight that maintains altitude or slow descent
        if (ySpeed > -0.15 && ySpeed < -0.02) return true;
        return false;
    }

    // === PING TRACKING ===
    private volatile long lastKeepAliveSendTime = 0;
    private volatile long lastKeepAliveRecvTime = 0;
    /**
     * Fallback ping in ms, set from keep-alive timing or setPlayerPing.
     */
    private int cachedPing = 0;

    public void onKeepAliveSent() {
        lastKeepAliveSendTime = System.currentTimeMillis();
    }

    public void onKeepAliveReceived() {
        // A receive with no pending send is ignored, and clearing the send time stops a second
        // receive from being measured against the same send.
        if (lastKeepAliveSendTime > 0) {
            long rtt = System.currentTimeMillis() - lastKeepAliveSendTime;
            // One-way estimate: a 120 ms round trip gives 60.
            cachedPing = (int)(rtt / 2);
            lastKeepAliveSendTime = 0;
        }
    }

    /** Get your current ping in ms */
    public int getPlayerPing() {
        class_310 client = class_310.method_1551();
        // The method_2959 value is preferred only when positive; a null lookup or any exception
        // falls through to cachedPing.
        if (client != null && client.field_1724 != null && client.method_1562() != null) {
            try {
                class_640 entry =
                    client.method_1562().method_2871(client.field_1724.method_5667());
                if (entry != null) {
                    int listPing = entry.method_2959();
                    if (listPing > 0) return listPing;
                }
            } catch (Exception ignored) {}
        }
        return cachedPing;
    }

    /**
     * Overwrites cachedPing until the next measured keep-alive replaces it.
     */
    public void setPlayerPing(int ping) { this.cachedPing = ping; }

    private BufferedWriter logWriter;
    private File logFile;

    /**
     * If opening fails, logWriter stays null and every writeLine call does nothing.
     */
    public DalreZa() {
        openLogFile();
    }

    private void openLogFile() {
        try {
            // Uses the absolute path of field_1697 when method_1551 returns non-null, otherwise a
            // combatlogs folder relative to the working directory.
            File logDir = new File(class_310.method_1551() != null 
                ? class_310.method_1551().field_1697.getAbsolutePath() + "/combatlogs" 
                : "combatlogs");
            logDir.mkdirs();
            String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            logFile = new File(logDir, "combat_" + timestamp + ".log");
            // The file name carries the start time to the second, and the writer is opened in
            // append mode.
            logWriter = new BufferedWriter(new FileWriter(logFile, true));
            writeLine("=== DalreZa Session Started: " + new Date() + " ===");
        } catch (IOException e) {
            DalreZaMod.LOGGER.error("Failed to open log file", e);
        }
    }

    /**
     * Flushing after every line hands each entry to the file before returning, rather than holding
     * it in the buffer until close.
     */
    public void writeLine(String line) {
        try {
            if (logWriter != null) {
                logWriter.write(line);
                logWriter.newLine();
                logWriter.flush();
            }
        } catch (IOException e) {
            DalreZaMod.LOGGER.error("Log write error", e);
        }
    }

    /**
     * Updates the attacker's hit rate, counts near-simultaneous earlier hits, stores the event in
     * both lists and writes one log line.
     */
    public void recordHit(String attackerName, String weaponName, double distance, float damage, boolean sprinting, boolean onGround, int pingMs, double uncertainty, boolean rewindUsed) {
        long now = System.currentTimeMillis();

        cpsMap.computeIfAbsent(attackerName, k -> new ArrayList<>());
        List<Long> times = cpsMap.get(attackerName);
        times.add(now);
        times.removeIf(t -> now - t > 1000);
        // Counts this attacker's hits in the last 1000 ms, this one included.
        double cps = times.size();

        // Detect hit clusters (multiple hits within 50ms = impossible for legit players)
        int clusterCount = 0;
        // Runs before the new event is added, so it counts only earlier hits from the same name
        // within 50 ms; since recentHits holds at most five, the count is at most five.
        for (HitEvent h : recentHits) {
            if (h.attackerName.equals(attackerName) && (now - h.timestamp) <= 50) {
                clusterCount++;
            }
        }

        HitEvent event = new HitEvent(attackerName, weaponName, distance, damage, sprinting, onGround, clusterCount, pingMs, uncertainty, rewindUsed);
        // Inserting at the front and trimming the tail keeps the five newest hits.
        recentHits.add(0, event);
        // The session list is never trimmed, so the summary sees every hit of the session.
        sessionHits.add(event);
        if (recentHits.size() > MAX_HUD_HITS) recentHits.remove(recentHits.size() - 1);

        String logLine = String.format("[%s] HIT by %s | Weapon: %s | Reach: %s | Damage: -%.1f | CPS: %.0f | Ping: %dms | MaxReach: %.2fm | Verdict: %s | Threat: %s(%d)%s%s%s",
            new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(now)),
            attackerName, weaponName, event.formatReach(),
            damage, cps, pingMs, event.getMaxReach(),
            event.getReachVerdict(), event.getThreatLabel(), event.getThreatScore(),
            clusterCount > 0 ? " | CLUSTERx" + (clusterCount+1) : "",
            !onGround ? " | FLYING" : "",
            sprinting ? " | SPRINTING" : ""
        );
        writeLine(logLine);
    }

    public List<HitEvent> getRecentHits() {
        long now = System.currentTimeMillis();
        // Hits older than 6 s are dropped here rather than on insert, so the HUD list can hold
        // stale entries until this is called.
        recentHits.removeIf(h -> now - h.timestamp > HIT_DISPLAY_MS);
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(recentHits);
    }

    public double getCps(String attackerName) {
        long now = System.currentTimeMillis();
        // An unknown attacker gets an empty list and a rate of 0.
        List<Long> times = cpsMap.getOrDefault(attackerName, Collections.emptyList());
        times.removeIf(t -> now - t > 1000);
        return times.size();
    }

    /**
     * The summary and end marker must be written before the writer closes; if the log never
     * opened, nothing is written.
     */
    public void close() {
        try {
            if (logWriter != null) {
                writeSessionSummary();
                writeLine("=== Session Ended: " + new Date() + " ===");
                logWriter.close();
            }
        } catch (IOException e) {
            DalreZaMod.LOGGER.error("Failed to close log", e);
        }
    }

    private void writeSessionSummary() {
        // Covers every hit of the session, not only the few still held for the HUD.
        List<HitEvent> all = new ArrayList<>(sessionHits);
        // An empty session writes a single line and skips the tables.
        if (all.isEmpty()) { writeLine("[SESSION] No hits recorded."); return; }

        int totalHits = all.size();
        float totalDamage = 0;
        Map<String, Integer> attackerCounts = new HashMap<>();
        Map<String, Integer> attackerMaxThreat = new HashMap<>();
        int cleanHits = 0, marginalHits = 0, suspiciousHits = 0, hackedHits = 0;
        int clusterHits = 0, flyHits = 0, rewindHits = 0;

        for (HitEvent e : all) {
            totalDamage += e.damage;
            attackerCounts.merge(e.attackerName, 1, Integer::sum);
            attackerMaxThreat.merge(e.attackerName, e.getThreatScore(), Math::max);
            String v = e.getReachVerdict();
            // Anything that is not CLEAN, MARGINAL or SUSPICIOUS is HACKED, the only remaining
            // verdict.
            if (v.equals("CLEAN")) cleanHits++;
            else if (v.equals("MARGINAL")) marginalHits++;
            else if (v.equals("SUSPICIOUS")) suspiciousHits++;
            else hackedHits++;
            if (e.clusterCount > 0) clusterHits++;
            if (!e.onGround) flyHits++;
            if (e.rewindUsed) rewindHits++;
        }

        String topAttacker = "Unknown";
        int topCount = 0;
        for (Map.Entry<String, Integer> e : attackerCounts.entrySet()) {
            // Only a strictly higher count wins, so on a tie the first name in HashMap iteration
            // order is kept.
            if (e.getValue() > topCount) { topCount = e.getValue(); topAttacker = e.getKey(); }
        }

        // Ping is read once at close time and used to scale every attacker's score.
        int ping = getPlayerPing();

        writeLine("");
        writeLine("==========================================");
        writeLine("           COMBAT SESSION SUMMARY");
        writeLine("==========================================");
        writeLine("");
        writeLine("  Your Ping:       " + ping + "ms");
        writeLine("  Total Hits:      " + totalHits);
        writeLine("  Total Damage:    " + String.format("%.1f", totalDamage));
        writeLine("  Top Attacker:    " + topAttacker);
        writeLine("  Rewind Hits:     " + rewindHits + "/" + totalHits + " (position-rewind estimation)");
        writeLine("");
        writeLine("--- Reach Analysis ---");
        writeLine("  CLEAN:           " + cleanHits + " hits");
        writeLine("  MARGINAL:        " + marginalHits + " hits (within ping tolerance)");
        writeLine("  SUSPICIOUS:      " + suspiciousHits + " hits (past ping-adjusted limit)");
        writeLine("  HACKED:          " + hackedHits + " hits (way past limit)");
        writeLine("  Clusters (<50ms):" + clusterHits);
        writeLine("  Airborne:        " + flyHits);
        writeLine("");
        writeLine("--- Per Attacker ---");

        // Each attacker rescans the full hit list for its own counts.
        for (String attacker : attackerCounts.keySet()) {
            int hits = attackerCounts.get(attacker);
            int maxThreat = attackerMaxThreat.getOrDefault(attacker, 0);

            int atkHacked = 0, atkSuspicious = 0, atkCluster = 0, atkFly = 0;
            for (HitEvent e : all) {
                if (!e.attackerName.equals(attacker)) continue;
                String vr = e.getReachVerdict();
                if (vr.equals("HACKED")) atkHacked++;
                else if (vr.equals("SUSPICIOUS")) atkSuspicious++;
                if (e.clusterCount > 0) atkCluster++;
                if (!e.onGround) atkFly++;
            }

            // Weighted hack score
            int score = 0;
            // Example: 1 hacked, 3 suspicious and 2 cluster hits give 20 + 20 + 25 = 65 before the
            // airborne and consistency bonuses.
            score += Math.min(atkHacked * 20, 40);      // Each hacked = +20pts, max 40
            score += Math.min(atkSuspicious * 10, 20);   // Each suspicious = +10pts, max 20
            score += Math.min(atkCluster * 15, 25);      // Each cluster = +15pts, max 25
            // Integer division: with 7 hits, hits / 3 is 2, so 3 airborne hits are needed.
            if (atkFly > hits / 3) score += 10;           // >33% airborne = +10
            
            // Check variance for consistency analysis
            double stdDev = getReachStdDev(attacker, all);
            // The consistency bonus needs a real deviation (fewer than 3 hits give -1) and at
            // least 5 hits.
            if (stdDev >= 0 && stdDev < 0.1 && hits >= 5) score += 15; // Impossibly consistent
            
            // The cap is applied before the ping reduction, so the reduction scales the capped
            // value.
            score = Math.min(score, 100);

            // If player is lagging, reduce threat (lag spikes look like rapid hits + reach violations)
            if (ping > 150) score = (int)(score * 0.7);
            else if (ping > 100) score = (int)(score * 0.85);

            String verdict;
            if (score >= 70) verdict = "*** HACKER ***";
            else if (score >= 40) verdict = "SUSPICIOUS";
            else if (score >= 20) verdict = "UNCERTAIN (lag?)";
            else verdict = "CLEAN";

            writeLine("");
            writeLine("  " + attacker + " (" + hits + " hits)");
            writeLine("    Hack Score:    " + score + "/100 => " + verdict);
            writeLine("    Violations:    " + atkHacked + " hacked, " + atkSuspicious + " suspicious");
            writeLine("    Clusters:      " + atkCluster + " | Airborne: " + atkFly);
            // A deviation of -1 means fewer than 3 hits, so the consistency line is left out.
            if (stdDev >= 0) {
                String consistency = stdDev < 0.1 ? "IMPOSSIBLY CONSISTENT (auto-distance?)" :
                                     stdDev < 0.3 ? "very consistent" :
                                     stdDev < 0.6 ? "normal" : "high variance (legit)";
                writeLine("    Reach Stdev:   " + String.format("%.3f", stdDev) + " => " + consistency);
            }

            // uncCount is at least 1 here because each attacker key came from the same hit list.
            double avgUncertainty = 0;
            int uncCount = 0;
            for (HitEvent e : all) {
                if (e.attackerName.equals(attacker)) { avgUncertainty += e.uncertainty; uncCount++; }
            }
            if (uncCount > 0) {
                avgUncertainty /= uncCount;
                writeLine("    Avg Uncertainty: +/-" + String.format("%.2f", avgUncertainty) + "m");
            }
        }

        writeLine("");
        writeLine("==========================================");
    }

    /** Get standard deviation of reach distances for an attacker (low = auto-distance/cheat) */
    public static double getReachStdDev(String attackerName, List<HitEvent> hits) {
        List<Double> distances = new ArrayList<>();
        for (HitEvent h : hits) {
            if (h.attackerName.equals(attackerName)) distances.add(h.distance);
        }
        if (distances.size() < 3) return -1; // Not enough data
        double mean = distances.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        double variance = distances.stream().mapToDouble(d -> (d - mean) * (d - mean)).average().orElse(0);
        return Math.sqrt(variance);
    }

    public String getLogFilePath() {
        // Returns a path even when the writer failed to open, because logFile is set before the
        // writer is created.
        return logFile != null ? logFile.getAbsolutePath() : "N/A";
    }
}
