package com.dalreza.mixin;

import com.dalreza.DalreZaClient;
import com.dalreza.util.DalreZa;
import com.dalreza.util.PositionTracker;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2616;
import net.minecraft.class_2749;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks into the client play network handler to intercept:
 * - Entity animation packets (records swing times)
 * - Health update packets (detects damage and logs hits)
 */
@Mixin(class_634.class)
public class ClientPlayNetworkHandlerMixin {

    /**
     * Track entity animations (swings) on the client side.
     * Type 0 = SWING_MAIN_ARM
     */
    @Inject(
        method = "onEntityAnimation",
        at = @At("HEAD")
    )
    private void onEntityAnimation(class_2616 packet, CallbackInfo ci) {
        // Only animation type 0 is stored as a swing, so other animation types never count toward
        // the recent-swing pass below.
        if (packet.method_11267() == 0) {
            DalreZa.recordSwing(packet.method_11269());
        }
    }

    /**
     * When health decreases, detect the attacker and compute precise reach.
     *
     * - Ignores health drops below 0.1
     * - Feeds every visible living entity into PositionTracker on each health drop
     * - Uses latency rewinding for precise reach calculation
     * - Estimates timing uncertainty and passes it to DalreZa
     */
    @Inject(
        method = "onHealthUpdate",
        at = @At("HEAD")
    )
    private void onHealthUpdate(class_2749 packet, CallbackInfo ci) {
        // Injected at HEAD, so this runs before the handler body and the player's health read
        // below is still the value from before this packet. The handler first runs on the network
        // thread and then again on the client thread; only the client-thread run goes on.
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1687 == null || !client.method_18854()) return;

        float newHealth = packet.method_11833();
        float currentHealth = client.field_1724.method_6032();

        // Only care about damage (health decrease)
        if (newHealth >= currentHealth) return;

        float damageAmount = currentHealth - newHealth;
        // Drops under 0.1 are ignored. A fall from 20.0 to 19.95 logs nothing.
        if (damageAmount < 0.1f) return; // Filter out negligible damage

        class_746 player = client.field_1724;
        long now = System.currentTimeMillis();

        // Record positions for all nearby entities FIRST
        for (class_1297 entity : client.field_1687.method_18112()) {
            // Positions are sampled before any interpolation, so the rewind below can use a sample
            // from this moment. The local player is excluded, so this loop adds no samples for the
            // victim's own rewind.
            if (entity instanceof class_1309 && entity != player) {
                // Track vertical position for airborne detection
                DalreZa.trackPosition(entity.method_5628(), entity.method_23318());
                // Position history for the rewind
                PositionTracker.recordPositionIfNew(entity.method_5628(),
                    entity.method_23317(), entity.method_23318(), entity.method_23321());
            }
        }

        // Get player's estimated ping
        int ping = 0;
        // If the lookup fails or finds no entry, ping stays 0. The rewind time is then "now" and
        // the no-rewind uncertainty sits at its 0.5 floor.
        try {
            if (client.method_1562() != null) {
                class_640 entry = client
                    .method_1562()
                    .method_2871(player.method_5667());
                if (entry != null) {
                    ping = entry.method_2959();
                    DalreZaClient.dalreZa.setPlayerPing(ping);
                }
            }
        } catch (Exception ignored) {}

        // Find the most likely attacker
        class_1309 attacker = null;
        double bestDist = Double.MAX_VALUE;

        // Pass 1: entities that recently swung
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity instanceof class_1309 && entity != player) {
                long swingTime = DalreZa.getSwingTime(entity.method_5628());
                // An entity that swung within the last 800 ms is preferred. Among those, the
                // closest one under 8 blocks wins.
                if (now - swingTime < 800) {
                    try {
                        double dist = player.method_5739(entity);
                        if (dist < 8.0 && dist < bestDist) { // Allow up to 8 blocks
                            bestDist = dist;
                            attacker = (class_1309) entity;
                        }
                    } catch (Exception ignored) {}
                }
            }
        }

        // Pass 2: if no recent swinger, find the closest entity that swung a little earlier
        if (attacker == null) {
            bestDist = Double.MAX_VALUE;
            // This pass widens the swing window to the 2 seconds swings are kept and accepts
            // anything under 12 blocks. Damage with no swing in that time (a fall, fire, poison)
            // names no attacker.
            for (class_1297 entity : client.field_1687.method_18112()) {
                if (entity instanceof class_1309 && entity != player
                        && now - DalreZa.getSwingTime(entity.method_5628()) < DalreZa.SWING_KEEP_MS) {
                    try {
                        double dist = player.method_5739(entity);
                        if (dist < 12.0 && dist < bestDist) { // Wider range for safety
                            bestDist = dist;
                            attacker = (class_1309) entity;
                        }
                    } catch (Exception ignored) {}
                }
            }
        }

        // With no living entity in range that swung, the hit is not logged at all.
        if (attacker == null) return;

        // ═══════════════════════════════════════════════════════════════════
        // COMPUTE PRECISE REACH using interpolated positions at estimated
        // server hit time.
        // ═══════════════════════════════════════════════════════════════════
        double preciseReach = bestDist;
        double uncertainty = 0.0;
        boolean rewindUsed = false;

        try {
            // Estimate when the server processed this hit (one-way latency in the past)
            double oneWayPingMs = ping / 2.0;
            // The rewind point is half the ping in the past. At 120 ms ping that is now minus 60
            // ms, with any fractional millisecond truncated by the cast.
            long serverProcessTime = (long)(now - oneWayPingMs);

            PositionTracker.InterpolationResult attackerRewound =
                PositionTracker.interpolate(attacker.method_5628(), serverProcessTime);
            PositionTracker.InterpolationResult victimRewound =
                PositionTracker.interpolate(player.method_5628(), serverProcessTime);

            // The victim is rewound only when the attacker also is. If only the victim has
            // history, the code falls to the current-position branch.
            if (attackerRewound != null && victimRewound != null) {
                // Full rewind: compute reach closest approach at the hit time
                preciseReach = calcRewindReach(
                    attackerRewound.x, attackerRewound.y, attackerRewound.z, attacker,
                    victimRewound.x, victimRewound.y, victimRewound.z, player
                );
                rewindUsed = true;

                // Estimate uncertainty based on ping jitter and interpolation quality
                uncertainty = estimateUncertainty(ping,
                    attacker.method_5628(), player.method_5628());
            } else if (attackerRewound != null) {
                // Partial rewind: attacker was rewound, victim is current
                preciseReach = calcRewindReach(
                    attackerRewound.x, attackerRewound.y, attackerRewound.z, attacker,
                    player.method_23317(), player.method_23318(), player.method_23321(),
                    player
                );
                rewindUsed = true;
                uncertainty = estimateUncertainty(ping,
                    attacker.method_5628(), player.method_5628());
            } else {
                // No rewind data, use current positions with ping-based uncertainty
                preciseReach = calcReach(attacker, player);
                // Without rewind, uncertainty is 2 blocks per second of ping with a 0.5 floor. 300
                // ms gives 0.6, and 200 ms gives 0.4, raised to 0.5.
                uncertainty = Math.max(0.5, ping / 1000.0 * 2.0);
            }
        } catch (Exception e) {
            // Any failure during the rewind falls back to current positions and the ping-based
            // uncertainty.
            preciseReach = calcReach(attacker, player);
            uncertainty = Math.max(0.5, ping / 1000.0 * 2.0);
        }

        // Get other context
        boolean sprinting = false;
        boolean onGround = true;
        try {
            // If reading the sprint state throws, both flags keep their defaults: not sprinting
            // and on ground. Recent airtime overrides a grounded flag.
            sprinting = attacker.method_5624();
            // Ground check: back-dated if attacker was airborne recently
            onGround = attacker.method_24828() &&
                !DalreZa.isLikelyFlying(attacker.method_5628());
        } catch (Exception ignored) {}

        // "Unknown" stays when the display name is null or reading it throws. An empty name falls
        // back to the entity's class simple name.
        String attackerName = "Unknown";
        try {
            if (attacker.method_5476() != null) {
                attackerName = attacker.method_5476().getString();
                if (attackerName.isEmpty()) {
                    attackerName = attacker.getClass().getSimpleName();
                }
            }
        } catch (Exception ignored) {}

        // A null or empty held stack, or a failed read, is logged as "Fist".
        String weaponName = "Fist";
        try {
            class_1799 weapon = attacker.method_6047();
            if (weapon != null && !weapon.method_7960()) {
                weaponName = weapon.method_7964().getString();
            }
        } catch (Exception ignored) {}

        // Log the hit with all computed data
        DalreZaClient.dalreZa.recordHit(
            attackerName, weaponName,
            preciseReach, damageAmount,
            sprinting, onGround,
            ping,
            uncertainty,
            rewindUsed
        );
    }

    // ═══════════════════════════════════════════════════════════════════════
    // REACH CALCULATIONS
    // ═══════════════════════════════════════════════════════════════════════

    @Unique
    private static double calcReach(class_1297 attacker, class_1309 target) {
        // Reach is measured from eye height to the nearest point of the target's box. Eye (0,
        // 1.62, 0) against box x 2.7..3.3, y 0..1.8, z -0.3..0.3 gives (2.7, 1.62, 0), so the
        // reach is 2.7. An eye inside the box gives 0.
        class_243 attackerPos = attacker.method_19538();
        // Without a position or a box, this falls back to the plain entity distance, which is not
        // an eye-to-box value.
        if (attackerPos == null) return target.method_5739(attacker);

        // Attacker eye position
        double eyeY = attackerPos.field_1351 + attacker.method_5751();
        class_243 eyePos = new class_243(attackerPos.field_1352, eyeY, attackerPos.field_1350);

        // Calculate closest point on target's bounding box
        class_238 targetBox = target.method_5829();
        if (targetBox == null) return target.method_5739(attacker);

        double closestX = class_3532.method_15350(eyePos.field_1352, targetBox.field_1323, targetBox.field_1320);
        double closestY = class_3532.method_15350(eyePos.field_1351, targetBox.field_1322, targetBox.field_1325);
        double closestZ = class_3532.method_15350(eyePos.field_1350, targetBox.field_1321, targetBox.field_1324);

        return eyePos.method_1022(new class_243(closestX, closestY, closestZ));
    }

    /**
     * Calculate reach using rewound (interpolated) positions.
     */
    @Unique
    private static double calcRewindReach(double atkX, double atkY, double atkZ, class_1297 attacker,
                                          double vicX, double vicY, double vicZ, class_1309 victim) {
        // The victim's current box size is rebuilt around the rewound point. That point is taken
        // as the bottom centre, since y is the box floor and x/z are centred.
        double eyeHeight = attacker.method_5751();
        class_243 eyePos = new class_243(atkX, atkY + eyeHeight, atkZ);

        class_238 victimBox = victim.method_5829();
        // A box 0.6 wide and 1.8 tall at rewound (10, 64, 5) becomes x 9.7..10.3, y 64..65.8, z
        // 4.7..5.3.
        double halfW = (victimBox.field_1320 - victimBox.field_1323) / 2.0;
        double halfD = (victimBox.field_1324 - victimBox.field_1321) / 2.0;
        double height = victimBox.field_1325 - victimBox.field_1322;

        class_238 rewindBox = new class_238(
            vicX - halfW, vicY, vicZ - halfD,
            vicX + halfW, vicY + height, vicZ + halfD
        );

        double closestX = class_3532.method_15350(eyePos.field_1352, rewindBox.field_1323, rewindBox.field_1320);
        double closestY = class_3532.method_15350(eyePos.field_1351, rewindBox.field_1322, rewindBox.field_1325);
        double closestZ = class_3532.method_15350(eyePos.field_1350, rewindBox.field_1321, rewindBox.field_1324);

        return eyePos.method_1022(new class_243(closestX, closestY, closestZ));
    }

    /**
     * Estimate timing uncertainty in the computed reach value.
     * Factors: ping jitter, position history quality, ping level.
     */
    @Unique
    private static double estimateUncertainty(int ping, int attackerId, int victimId) {
        // Base uncertainty from ping jitter
        double jitterMs = 25.0;

        // Total timing uncertainty in MS
        double totalTimingUncertaintyMs = jitterMs + jitterMs;

        // Assumed movement speed in blocks per ms
        double speedBlocksPerMs = 0.005612;

        // Position uncertainty from timing jitter
        double timingUncertaintyBlocks = totalTimingUncertaintyMs * speedBlocksPerMs;

        // Additional uncertainty if position history is sparse
        int atkHistory = PositionTracker.getHistorySize(attackerId);
        int vicHistory = PositionTracker.getHistorySize(victimId);
        double interpolationError = 0.0;
        // Each side with fewer than 3 history samples adds 0.15, so the total is at most 0.3.
        if (atkHistory < 3) interpolationError += 0.15;
        if (vicHistory < 3) interpolationError += 0.15;

        // Extra uncertainty for high pings
        double pingStability = 0.1;
        // Up to 100 ms gives 0.1, 101 to 200 ms gives 0.2, and above 200 ms gives 0.4. The second
        // check overrides the first.
        if (ping > 100) pingStability = 0.2;
        if (ping > 200) pingStability = 0.4;

        // The timing term is fixed at 50 ms × 0.005612 = 0.2806 whatever the ping. With ping 150,
        // a 2-sample attacker and a 5-sample victim, the total is 0.2806 + 0.15 + 0.2 = 0.6306,
        // rounded to 0.63.
        double totalUncertainty = timingUncertaintyBlocks + interpolationError + pingStability;

        // Round to 2 decimal places
        return Math.round(totalUncertainty * 100.0) / 100.0;
    }
}
