/*
 * Runs at the start of every living entity's setHealth. For the client's own player losing at
 * least 0.1 health, it picks the attacker from DalreZa's swing record and logs the hit through
 * DalreZaClient.dalreZa.recordHit. The nearest living entity that swung within 600 ms and is under
 * 8 blocks away is taken first; failing that, the nearest that swung within DalreZa.SWING_KEEP_MS
 * and is under 12 blocks. Reach is then measured from the attacker's eye to the nearest point of
 * the player's box, at positions PositionTracker interpolates to half the ping ago when it can,
 * else at current positions, and estimateUncertainty adds an error margin.
 */
package com.dalreza.mixin;

import com.dalreza.DalreZaClient;
import com.dalreza.util.DalreZa;
import com.dalreza.util.PositionTracker;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts LivingEntity.setHealth when the local player's health decreases.
 * Works alongside ClientPlayNetworkHandlerMixin as a second detection hook.
 *
 * - Ignores health drops below 0.1
 * - Tracks vertical positions of all nearby entities
 * - Uses PositionTracker's interpolated rewind positions for precise reach calculation
 * - Estimates and logs uncertainty
 */
@Mixin(class_1309.class)
public abstract class PlayerDamageMixin {

    /**
     * Because the hook runs at HEAD, this still returns the health from before the write, so
     * comparing it with the incoming value gives the damage.
     */
    @Shadow
    public abstract float method_6032();

    @Inject(
        method = "setHealth",
        at = @At("HEAD")
    )
    private void onSetHealth(float health, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // The hook sits on every living entity, so it runs for mobs and other players too; the
        // identity check below is what keeps just the local player.
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;

        // The double cast through Object is needed because the mixin class is not a class_1309 to
        // the compiler; at runtime this is the entity.
        class_1309 self = (class_1309)(Object) this;

        // Only care about the local player taking damage
        if (self != client.field_1724) return;

        float currentHealth = this.method_6032();
        if (health >= currentHealth) return; // Not taking damage
        float damageAmount = currentHealth - health;
        // Example: health 20.0 going to 19.95 is a 0.05 drop and is ignored, while 20.0 to 14.0
        // records 6.0 damage.
        if (damageAmount < 0.1f) return; // Filter negligible damage

        long now = System.currentTimeMillis();

        // ── Record vertical positions of ALL nearby entities ──
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity instanceof class_1309 && entity != self) {
                // This loop feeds only DalreZa's vertical track, not PositionTracker, so the
                // rewind below relies on whatever history PositionTracker already holds.
                DalreZa.trackPosition(entity.method_5628(), entity.method_23318());
            }
        }

        // Get player ping
        int ping = 0;
        // Ping is read from the player list entry for the player's own UUID; any failure leaves it
        // at 0, which makes the rewind target time equal to now.
        try {
            if (client.method_1562() != null) {
                class_640 entry = client.method_1562().method_2871(self.method_5667());
                if (entry != null) {
                    ping = entry.method_2959();
                    DalreZaClient.dalreZa.setPlayerPing(ping);
                }
            }
        } catch (Exception ignored) {}

        // Find attacker — check recently swinging entities first
        class_1309 attacker = null;
        double bestDist = Double.MAX_VALUE;

        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity instanceof class_1309 && entity != self) {
                long swingTime = DalreZa.getSwingTime(entity.method_5628());
                // Example: a swing recorded 450 ms ago qualifies here, while one 700 ms ago can
                // only be picked by the fallback pass.
                if (now - swingTime < 600) { // 600ms window
                    try {
                        // If the distance call throws, that entity is skipped and the search
                        // carries on with the rest.
                        double dist = self.method_5739(entity);
                        if (dist < 8.0 && dist < bestDist) { // 8 blocks max
                            bestDist = dist;
                            attacker = (class_1309) entity;
                        }
                    } catch (Exception ignored) {}
                }
            }
        }

        // Fallback: find the closest entity that swung within the 2 seconds swings are kept
        if (attacker == null) {
            bestDist = Double.MAX_VALUE;
            // The fallback takes the nearest living entity under 12 blocks that swung in that
            // time, so a fall, fire or poison with nobody swinging names no attacker.
            for (class_1297 entity : client.field_1687.method_18112()) {
                if (entity instanceof class_1309 && entity != self
                        && now - DalreZa.getSwingTime(entity.method_5628()) < DalreZa.SWING_KEEP_MS) {
                    try {
                        double dist = self.method_5739(entity);
                        if (dist < 12.0 && dist < bestDist) {
                            bestDist = dist;
                            attacker = (class_1309) entity;
                        }
                    } catch (Exception ignored) {}
                }
            }
        }

        // With nobody in range who swung, no hit is recorded.
        if (attacker == null) return;

        // ═══════════════════════════════════════════════════════════════════
        // COMPUTE PRECISE REACH using interpolated rewind positions.
        // ═══════════════════════════════════════════════════════════════════
        double preciseReach = bestDist;
        double uncertainty = 0.0;
        boolean rewindUsed = false;

        try {
            double oneWayPingMs = ping / 2.0;
            // Example: now 10000 ms and ping 80 give a one-way delay of 40 ms, so both entities
            // are rewound to 9960.
            long serverProcessTime = (long)(now - oneWayPingMs);

            PositionTracker.InterpolationResult attackerRewound =
                PositionTracker.interpolate(attacker.method_5628(), serverProcessTime);
            PositionTracker.InterpolationResult victimRewound =
                PositionTracker.interpolate(self.method_5628(), serverProcessTime);

            // With both positions rewound, both are used; with only the attacker's, the victim
            // stays at its current position; otherwise the branch below uses current positions for
            // both and no rewind is flagged.
            if (attackerRewound != null && victimRewound != null) {
                preciseReach = calcRewindReach(
                    attackerRewound.x, attackerRewound.y, attackerRewound.z, attacker,
                    victimRewound.x, victimRewound.y, victimRewound.z, self
                );
                rewindUsed = true;
                uncertainty = estimateUncertainty(ping,
                    attacker.method_5628(), self.method_5628());
            } else if (attackerRewound != null) {
                preciseReach = calcRewindReach(
                    attackerRewound.x, attackerRewound.y, attackerRewound.z, attacker,
                    self.method_23317(), self.method_23318(), self.method_23321(),
                    self
                );
                rewindUsed = true;
                uncertainty = estimateUncertainty(ping,
                    attacker.method_5628(), self.method_5628());
            } else {
                preciseReach = calcReach(attacker, self);
                // Example: ping 150 gives 0.3, raised to the 0.5 floor; ping 400 gives 0.8.
                uncertainty = Math.max(0.5, ping / 1000.0 * 2.0);
            }
        } catch (Exception e) {
            // Any exception during the rewind falls back to current positions and the same
            // ping-based margin.
            preciseReach = calcReach(attacker, self);
            uncertainty = Math.max(0.5, ping / 1000.0 * 2.0);
        }

        boolean sprinting = false;
        boolean onGround = true;
        // The attacker counts as on the ground only when the entity reports ground contact and
        // DalreZa does not judge it likely flying from its tracked heights.
        try {
            sprinting = attacker.method_5624();
            // Ground check: account for recent airtime
            onGround = attacker.method_24828() &&
                !DalreZa.isLikelyFlying(attacker.method_5628());
        } catch (Exception ignored) {}

        String attackerName = "Unknown";
        try {
            if (attacker.method_5476() != null) {
                attackerName = attacker.method_5476().getString();
                // A null name keeps "Unknown"; an empty one falls back to the Java class's simple
                // name.
                if (attackerName.isEmpty()) attackerName = attacker.getClass().getSimpleName();
            }
        } catch (Exception ignored) {}

        String weaponName = "Fist";
        try {
            class_1799 weapon = attacker.method_6047();
            // A null or empty held stack keeps the name "Fist".
            if (weapon != null && !weapon.method_7960()) {
                weaponName = weapon.method_7964().getString();
            }
        } catch (Exception ignored) {}

        DalreZaClient.dalreZa.recordHit(
            attackerName, weaponName, preciseReach, damageAmount,
            sprinting, onGround, ping,
            uncertainty,
            rewindUsed
        );
    }

    // ═══════════════════════════════════════════════════════════════════════
    // REACH CALCULATIONS
    // ═══════════════════════════════════════════════════════════════════════

    @Unique
    private double calcReach(class_1297 attacker, class_1309 target) {
        // Measures from the attacker's eye (feet y plus eye height) to the closest point of the
        // target's box; it is 0 when the eye is inside the box. A null position or box falls back
        // to method_5739.
        class_243 attackerPos = attacker.method_19538();
        if (attackerPos == null) return target.method_5739(attacker);

        double eyeY = attackerPos.field_1351 + attacker.method_5751();
        class_243 eyePos = new class_243(attackerPos.field_1352, eyeY, attackerPos.field_1350);

        class_238 targetBox = target.method_5829();
        if (targetBox == null) return target.method_5739(attacker);

        // Clamping each eye coordinate into the box range gives the nearest box point; for
        // example, eye x 5.0 against a box spanning -0.3 to 0.3 clamps to 0.3.
        double closestX = class_3532.method_15350(eyePos.field_1352, targetBox.field_1323, targetBox.field_1320);
        double closestY = class_3532.method_15350(eyePos.field_1351, targetBox.field_1322, targetBox.field_1325);
        double closestZ = class_3532.method_15350(eyePos.field_1350, targetBox.field_1321, targetBox.field_1324);

        return eyePos.method_1022(new class_243(closestX, closestY, closestZ));
    }

    @Unique
    private static double calcRewindReach(double atkX, double atkY, double atkZ, class_1297 attacker,
                                          double vicX, double vicY, double vicZ, class_1309 victim) {
        double eyeHeight = attacker.method_5751();
        class_243 eyePos = new class_243(atkX, atkY + eyeHeight, atkZ);

        class_238 victimBox = victim.method_5829();
        // The box is rebuilt around the rewound position with the victim's current width, depth
        // and height, centred on x and z with its bottom at vicY; a width of 0.6 gives halfW 0.3.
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

    @Unique
    private static double estimateUncertainty(int ping, int attackerId, int victimId) {
        // The timing part does not depend on ping: 25 + 25 = 50 ms times 0.005612 blocks per ms is
        // 0.2806 blocks.
        double jitterMs = 25.0;
        double totalTimingUncertaintyMs = jitterMs + jitterMs;
        double speedBlocksPerMs = 0.005612;
        double timingUncertaintyBlocks = totalTimingUncertaintyMs * speedBlocksPerMs;

        int atkHistory = PositionTracker.getHistorySize(attackerId);
        int vicHistory = PositionTracker.getHistorySize(victimId);
        double interpolationError = 0.0;
        // Each side with fewer than 3 recorded positions adds 0.15, so both sparse add 0.3.
        if (atkHistory < 3) interpolationError += 0.15;
        if (vicHistory < 3) interpolationError += 0.15;

        double pingStability = 0.1;
        // Example: ping 150 sets 0.2, and ping 250 passes both checks and ends at 0.4.
        if (ping > 100) pingStability = 0.2;
        if (ping > 200) pingStability = 0.4;

        // Example: full histories and ping 50 give 0.2806 + 0 + 0.1 = 0.3806, shown as 0.38; both
        // sparse and ping 250 give 0.9806, shown as 0.98.
        return Math.round((timingUncertaintyBlocks + interpolationError + pingStability) * 100.0) / 100.0;
    }
}
