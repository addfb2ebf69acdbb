/*
 * Exercises the hit rules directly on DalreZa and its HitEvent. It covers reach verdict bands that
 * widen with ping, the additive parts and labels of the threat score, clustering of same-attacker
 * hits within 50 ms, and the hack score that the session summary writes on close. Each session
 * test gets its own subdirectory and class_310, so the combatlogs folder it reads holds only that
 * session's log. Thread.sleep gaps of 60 ms keep hits out of the same cluster.
 */
package com.dalreza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalreza.util.DalreZa;
import com.dalreza.util.DalreZa.HitEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules a logged hit rests on: verdict and threat thresholds, clusters, and the session summary's scores. */
class HitRulesTest {
    @TempDir
    Path dir;

    /**
     * Builds a HitEvent directly without clustering, so clusterCount is whatever the caller
     * passes; attacker, weapon and the other flags stay fixed.
     */
    private static HitEvent hit(double distance, int ping, int cluster, boolean onGround, float damage) {
        return new HitEvent("A", "Fist", distance, damage, false, onGround, cluster, ping, 0.5, true);
    }

    @Test
    void reachVerdictAllowsMoreReachWithPing() {
        // At 100 ms the allowance is 3.5612 blocks.
        assertEquals("CLEAN", hit(3.56, 100, 0, true, 2).getReachVerdict());
        assertEquals("MARGINAL", hit(3.57, 100, 0, true, 2).getReachVerdict());
        // At 100 ms ping the three steps sit about 0.01, 0.51 and 1.51 blocks past the 3.5612
        // allowance.
        assertEquals("SUSPICIOUS", hit(4.07, 100, 0, true, 2).getReachVerdict());
        assertEquals("HACKED", hit(5.07, 100, 0, true, 2).getReachVerdict());
        // At 0 ms the same 3.4 blocks that are CLEAN at 100 ms turn MARGINAL, so without ping the
        // clean limit is below 3.4.
        assertEquals("MARGINAL", hit(3.4, 0, 0, true, 2).getReachVerdict());
        assertEquals("CLEAN", hit(3.4, 100, 0, true, 2).getReachVerdict());
    }

    @Test
    void threatScoreAddsReachClusterAirAndLowDamageParts() {
        assertEquals(0, hit(3.0, 0, 0, true, 2).getThreatScore());
        assertEquals("LOW", hit(3.1, 0, 0, true, 2).getThreatLabel());
        assertEquals(20, hit(3.1, 0, 1, true, 2).getThreatScore());
        assertEquals("MEDIUM", hit(3.0, 0, 0, false, 2).getThreatLabel());
        // Dropping damage from 0.5 to 0.4 at the same 3.6 blocks raises the score from 25 to 40, a
        // low-damage part of 15.
        assertEquals(25, hit(3.6, 0, 0, true, 0.5f).getThreatScore());
        assertEquals(40, hit(3.6, 0, 0, true, 0.4f).getThreatScore());
        assertEquals("HIGH", hit(3.0, 0, 3, false, 2).getThreatLabel());
        assertEquals(70, hit(4.6, 0, 3, true, 2).getThreatScore());
        assertEquals("CRITICAL", hit(4.6, 0, 3, true, 2).getThreatLabel());
        // This is the previous case plus airborne, two more clustered hits and 0.1 damage.
        assertEquals(100, hit(4.6, 0, 5, false, 0.1f).getThreatScore());
    }

    private DalreZa session(String name) throws Exception {
        // Each session gets its own game directory, so the log listing in summary finds only this
        // session's file.
        new class_310(Files.createDirectory(dir.resolve(name)).toFile());
        return new DalreZa();
    }

    @Test
    void hitsWithin50MsOfTheSameAttackerCluster() throws Exception {
        DalreZa d = session("cluster");
        d.recordHit("A", "Fist", 3, 1, false, true, 0, 0.5, true);
        d.recordHit("A", "Fist", 3, 1, false, true, 0, 0.5, true);
        d.recordHit("B", "Fist", 3, 1, false, true, 0, 0.5, true);
        Thread.sleep(60);
        d.recordHit("A", "Fist", 3, 1, false, true, 0, 0.5, true);
        for (int i = 0; i < 3; i++) d.recordHit("C", "Fist", 3, 1, false, true, 0, 0.5, true);
        // The 7 recorded hits are cut to the 5 newest, newest first: C, C, C, A, B. Each C counts
        // the earlier C hits within 50 ms (2, 1, 0). The A after the 60 ms sleep counts none,
        // because its earlier A hits are too old.
        List<HitEvent> hits = d.getRecentHits();
        assertEquals(5, hits.size());
        assertEquals(Arrays.asList(2, 1, 0, 0, 0), Arrays.asList(hits.get(0).clusterCount, hits.get(1).clusterCount,
                hits.get(2).clusterCount, hits.get(3).clusterCount, hits.get(4).clusterCount));
        assertEquals("B", hits.get(4).attackerName);
    }

    /**
     * Records each distance for attacker X, sleeping 60 ms first when spaced is set so that no
     * hits cluster. The first airborne hits have onGround false. It then sets the ping, closes the
     * session so the summary is written, and returns the log's lines.
     */
    private List<String> summary(String name, int ping, double[] distances, boolean spaced, int airborne) throws Exception {
        DalreZa d = session(name);
        for (int i = 0; i < distances.length; i++) {
            if (spaced) Thread.sleep(60);
            d.recordHit("X", "Fist", distances[i], 1, false, i >= airborne, 0, 0.5, true);
        }
        // The ping is set after the hits, and the lag cases show the summary uses the value
        // current at close.
        d.setPlayerPing(ping);
        d.close();
        Path log = Files.list(dir.resolve(name).resolve("combatlogs")).findFirst().get();
        return Files.readAllLines(log);
    }

    @Test
    void summaryHackScoreWeighsViolationsClustersAirConsistencyAndPing() throws Exception {
        double[] hacked = {5, 5, 5, 5, 5};
        // 5 hacked hits: 40, impossibly consistent: +15.
        List<String> consistent = summary("consistent", 0, hacked, true, 0);
        assertTrue(consistent.contains("    Hack Score:    55/100 => SUSPICIOUS"), String.join("\n", consistent));
        assertTrue(consistent.contains("    Reach Stdev:   0.000 => IMPOSSIBLY CONSISTENT (auto-distance?)"));
        // The same five hits score 55 at 0 ms, 46 at 120 ms and 38 at 200 ms, where the label
        // shifts to UNCERTAIN (lag?).
        assertTrue(summary("lag", 120, hacked, true, 0).contains("    Hack Score:    46/100 => SUSPICIOUS"));
        assertTrue(summary("bad lag", 200, hacked, true, 0).contains("    Hack Score:    38/100 => UNCERTAIN (lag?)"));
        // Four clustered hits add at most 25.
        List<String> c = summary("clustered", 0, hacked, false, 0);
        assertTrue(c.contains("    Hack Score:    80/100 => *** HACKER ***"), String.join("\n", c));
        // Two suspicious hits (20), two of three airborne (+10), fewer than 5 hits for the consistency part.
        List<String> air = summary("air", 0, new double[]{3.6, 3.7, 2.0}, true, 2);
        assertTrue(air.contains("    Hack Score:    30/100 => UNCERTAIN (lag?)"), String.join("\n", air));
        assertTrue(air.contains("    Reach Stdev:   0.779 => high variance (legit)"));
        // One airborne hit out of three short ones adds nothing, while two out of three added 10
        // above.
        assertTrue(summary("one up", 0, new double[]{2.0, 2.5, 2.0}, true, 1).contains("    Hack Score:    0/100 => CLEAN"));
        // With only two hits the standard deviation is reported as -1.
        assertEquals(-1, DalreZa.getReachStdDev("X", Arrays.asList(hit(3, 0, 0, true, 1), hit(3, 0, 0, true, 1))));
    }
}
