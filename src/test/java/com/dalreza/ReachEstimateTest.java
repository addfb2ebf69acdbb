/*
 * Checks the +/- uncertainty in hit lines as ping and sample count vary. Each hurt logs twice, so
 * hits 0, 2, 4 and 6 belong to separate hurts.
 */
package com.dalreza;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The uncertainty estimate: 0.28 for timing, 0.15 per side with under 3 samples, 0.1/0.2/0.4 by ping. */
class ReachEstimateTest {
    @TempDir
    Path dir;

    @Test
    void uncertaintyGrowsWithPingStepsAndSparseHistory() throws Exception {
        // Two moves after the spawn give Steve three samples, while Alex, spawned once, has one.
        Session s = Session.play(dir, "spawn 1 Steve 3 64 0", "wait 10", "move 1 3.1 64 0", "wait 10", "move 1 3.2 64 0",
                "spawn 2 Alex 0 64 3", "latency 100", "swing 1", "hurt 18", "latency 101", "hurt 16",
                "latency 201", "hurt 14", "swing 2", "hurt 12");
        List<String> hits = s.hits();
        String all = String.join("\n", hits);
        // 0.28 for timing, plus 0.15 for one sparse side, plus 0.1 at 100 ms gives 0.53. At 101 ms
        // the ping part steps to 0.2 (0.63), and at 201 ms to 0.4 (0.83). Alex's sparse history
        // adds another 0.15, giving 0.98.
        assertTrue(hits.get(0).contains("HIT by Steve") && hits.get(0).contains("+/-0.53m"), all);
        assertTrue(hits.get(2).contains("+/-0.63m"), all);
        assertTrue(hits.get(4).contains("+/-0.83m"), all);
        assertTrue(hits.get(6).contains("HIT by Alex") && hits.get(6).contains("+/-0.98m"), all);
    }
}
