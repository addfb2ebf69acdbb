/*
 * Unit tests on the static tracking state in DalreZa and PositionTracker. They cover fly detection
 * from Y samples over time, straight-line interpolation between recorded positions with clamping
 * outside the recorded span, and the rules that skip or replace samples. Each test uses its own
 * entity ids (101-107, 200, 300) because that state is static and shared by every test in the JVM.
 */
package com.dalreza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalreza.util.DalreZa;
import com.dalreza.util.PositionTracker;
import com.dalreza.util.PositionTracker.InterpolationResult;

import org.junit.jupiter.api.Test;

/** The rules the attacker's motion rests on: fly detection and position interpolation with its edges. */
class MotionRulesTest {

    @Test
    void flyDetectionFlagsRisingAndHoveringOverAtLeast200Ms() throws Exception {
        double[][] ys = {
                {64.0, 64.2, 64.4},     // 101 rising about 1.8 blocks/s
                {64.0, 63.99, 63.98},   // 102 slow descent, hover
                {64.0, 64.0, 64.0},     // 103 standing
                {64.0, 63.0, 62.0},     // 104 falling
        };
        // Three rounds 110 ms apart give ids 101-104 three samples spanning about 220 ms. Id 105
        // gets only steps 0 and 2, two points.
        for (int step = 0; step < 3; step++) {
            for (int i = 0; i < ys.length; i++) DalreZa.trackPosition(101 + i, ys[i][step]);
            if (step != 1) DalreZa.trackPosition(105, 64.0 + step);  // only two points
            if (step < 2) Thread.sleep(110);
        }
        // Three samples a few ms apart span far less than 200 ms, so 106 is not flagged; 107 was
        // never tracked.
        for (int i = 0; i < 3; i++) DalreZa.trackPosition(106, 64.0 + i);  // three points within a few ms
        assertTrue(DalreZa.isLikelyFlying(101));
        assertTrue(DalreZa.isLikelyFlying(102));
        assertFalse(DalreZa.isLikelyFlying(103));
        assertFalse(DalreZa.isLikelyFlying(104));
        assertFalse(DalreZa.isLikelyFlying(105));
        assertFalse(DalreZa.isLikelyFlying(106));
        assertFalse(DalreZa.isLikelyFlying(107));
    }

    @Test
    void interpolationBlendsBetweenSamplesAndClampsAtTheEdges() throws Exception {
        // Nothing has been recorded for id 200 yet, so interpolate returns null.
        assertNull(PositionTracker.interpolate(200, System.currentTimeMillis()));
        PositionTracker.recordPosition(200, 0, 64, 0);
        long t1 = PositionTracker.getLatest(200).timestamp;
        // With a single sample, any time returns that sample, marked as not interpolated.
        InterpolationResult single = PositionTracker.interpolate(200, t1 + 5000);
        assertEquals(0, single.x);
        assertFalse(single.interpolated);

        Thread.sleep(40);
        PositionTracker.recordPosition(200, 10, 66, -4);
        long t2 = PositionTracker.getLatest(200).timestamp;
        long mid = t1 + (t2 - t1) / 2;
        // alpha is the fraction of the way from t1 to t2, about 0.5, and the expected coordinates
        // blend 0→10, 64→66 and 0→-4 by it.
        double alpha = (mid - t1) / (double) (t2 - t1);
        InterpolationResult between = PositionTracker.interpolate(200, mid);
        assertTrue(between.interpolated);
        assertEquals(10 * alpha, between.x, 1e-9);
        assertEquals(64 + 2 * alpha, between.y, 1e-9);
        assertEquals(-4 * alpha, between.z, 1e-9);

        // Times before t1 or after t2 clamp to the nearest sample rather than extrapolating.
        InterpolationResult before = PositionTracker.interpolate(200, t1 - 100);
        assertEquals(0, before.x);
        assertFalse(before.interpolated);
        InterpolationResult after = PositionTracker.interpolate(200, t2 + 100);
        assertEquals(10, after.x);
        assertFalse(after.interpolated);
        // Interpolating adds nothing to the history.
        assertEquals(2, PositionTracker.getHistorySize(200));
    }

    @Test
    void recordingSkipsRepeatsAndReplacesSamplesUnder5MsApart() throws Exception {
        PositionTracker.recordPosition(300, 1, 64, 1);
        Thread.sleep(10);
        // The coordinates equal the latest sample's, so this is skipped even 10 ms later.
        PositionTracker.recordPositionIfNew(300, 1, 64, 1);
        assertEquals(1, PositionTracker.getHistorySize(300));
        PositionTracker.recordPositionIfNew(300, 2, 64, 1);
        // This sample comes within 5 ms of the previous one and replaces it, so the size stays 2
        // and the latest x is 3.
        PositionTracker.recordPosition(300, 3, 64, 1);
        assertEquals(2, PositionTracker.getHistorySize(300));
        assertEquals(3, PositionTracker.getLatest(300).x);
    }
}
