/*
 * Draws the combat panel for each HUD frame. The data comes from DalreZaClient's shared instances
 * (recent hits, per-attacker CPS and ping from dalreZa; packet lines from packetSniffer), with
 * layout and colours from CombatConfig.INSTANCE. render pushes a scaled matrix, draws a header
 * with ping and a ping-derived reach figure, then draws one card per hit, faded by the hit's age.
 * It pops the matrix before optionally drawing the packet panel, which pushes its own scale. The
 * threat thresholds 15, 40 and 70 drive colour, colour code and verdict alike, and each push has a
 * matching pop on both return paths.
 */
package com.dalreza.hud;

import com.dalreza.DalreZaClient;
import com.dalreza.config.CombatConfig;
import com.dalreza.network.PacketSniffer;
import com.dalreza.util.DalreZa;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

public class CombatHud extends class_332 {

    /**
     * Sets only how fast cards fade; which hits are shown at all is decided by getRecentHits.
     */
    private static final long HIT_DISPLAY_MS = 6000;
    /**
     * A card is 38 high, and 2 px of spacing separates cards; the header is 26 high, and the reach
     * bar is 100 by 4.
     */
    private static final int  CARD_HEIGHT    = 38;
    private static final int  CARD_SPACING   = 2;
    private static final int  HEADER_HEIGHT  = 26;
    private static final int  BAR_WIDTH      = 100;
    private static final int  BAR_HEIGHT     = 4;

    // ── Palette ──
    private static final int COL_BG_DARK    = 0xFF0D0D12;
    private static final int COL_BG_CARD    = 0xFF151520;
    private static final int COL_ACCENT     = 0xFFE03030;
    private static final int COL_TEXT       = 0xFFE8E8E8;
    private static final int COL_TEXT_DIM   = 0xFF888888;
    private static final int COL_GREEN      = 0xFF55FF55;
    private static final int COL_YELLOW     = 0xFFFFFF55;
    private static final int COL_GOLD       = 0xFFFFAA00;
    private static final int COL_RED        = 0xFFFF5555;
    private static final int COL_AQUA       = 0xFF55FFFF;

    /**
     * Matches the HudRenderCallback signature that DalreZaClient registers through
     * combatHud::render.
     */
    public void render(class_4587 matrices, float tickDelta) {
        class_310 client = class_310.method_1551();
        // Nothing is drawn before the player exists, and nothing while field_1866 in field_1690 is
        // set.
        if (client == null || client.field_1724 == null) return;
        if (client.field_1690.field_1866) return; // hide in debug screen

        CombatConfig config = CombatConfig.INSTANCE;
        class_327 font = client.field_1772;
        int screenW = client.method_22683().method_4486();
        int screenH = client.method_22683().method_4502();
        int ping = DalreZaClient.dalreZa.getPlayerPing();

        // Calculate scaled position
        matrices.method_22903();
        // Scale is clamped to 0.5 to 3.0 regardless of config; for example, a stored 0.1 draws at
        // 0.5.
        float safeScale = Math.max(0.5f, Math.min(config.hudScale, 3.0f));
        matrices.method_22905(safeScale, safeScale, 1.0f);

        int x = config.hudX;
        // When hudY is -1 the panel starts 80 units above the vertical centre, in scaled units:
        // screenH 480 at scale 1 gives 160, and at scale 2 it gives 40.
        int y = config.hudY == -1
                ? (int)(screenH / safeScale / 2 - 80)
                : config.hudY;

        // Width is clamped to 260 to 460, narrower than the 200 to 500 the config screen allows.
        int panelW = Math.max(260, Math.min(config.hudWidth, 460));

        // ── Draw combat cards ──
        List<DalreZa.HitEvent> hits = DalreZaClient.dalreZa.getRecentHits();
        // The scaled matrix must be popped before this early return to keep the stack balanced;
        // renderPacketPanel pushes its own.
        if (hits.isEmpty()) {
            matrices.method_22909();
            // Still draw packet panel if applicable
            if (config.showHackDetection && PacketSniffer.hackDetectionEnabled) {
                List<String> packetLog = DalreZaClient.packetSniffer.getRecentPackets();
                if (packetLog != null && !packetLog.isEmpty()) {
                    renderPacketPanel(matrices, font, screenW, screenH, config, packetLog, safeScale);
                }
            }
            return;
        }

        // Compute background opacity
        int bgAlpha = Math.min(255, Math.max(0, config.backgroundOpacity));

        // Compute worst threat level for border color
        int maxThreat = 0;
        for (DalreZa.HitEvent h : hits) {
            maxThreat = Math.max(maxThreat, h.getThreatScore());
        }

        // Total panel height
        int totalH = HEADER_HEIGHT;
        if (!hits.isEmpty()) {
            // Height is the header plus 40 per card plus 4 padding: 3 hits give 26 + 120 + 4 =
            // 150.
            totalH += hits.size() * (CARD_HEIGHT + CARD_SPACING) + 4;
        }

        // Panel background with border
        int bgCol = (bgAlpha << 24) | 0x0D0D12;
        // The background takes its alpha from the clamped opacity and extends 2 px beyond the
        // panel on every side.
        method_25294(matrices, x - 2, y - 2, x + panelW + 2, y + totalH + 2, bgCol);

        // Accent line color based on threat
        int accentCol = maxThreat >= 40 ? COL_RED : (maxThreat >= 15 ? COL_GOLD : 0xFF444444);
        // A 2 px top strip shows the worst threat among the hits: 40 or more is red, 15 or more is
        // gold, otherwise grey.
        method_25294(matrices, x - 2, y - 2, x + panelW + 2, y, accentCol);

        // Header
        int headerBg = (bgAlpha << 24) | 0x111118;
        method_25294(matrices, x - 2, y, x + panelW + 2, y + HEADER_HEIGHT, headerBg);

        drawText(matrices, font, "\u00a7c\u00a7lCOMBAT", x, y + 3, 0xFFFF4444);
        // The second word is placed after the measured width of the first word plus a space,
        // pulled back 2 px.
        drawText(matrices, font, "\u00a77\u00a7lLOG", x + font.method_1727("\u00a7c\u00a7lCOMBAT ") - 2, y + 3, 0xFFAAAAAA);

        String pingColor;
        int pingCol;
        // Ping below 60 is green, below 120 yellow, otherwise red; the formatting prefix and the
        // ARGB colour are chosen together.
        if (ping < 60)       { pingColor = "\u00a7a"; pingCol = COL_GREEN; }
        else if (ping < 120) { pingColor = "\u00a7e"; pingCol = COL_YELLOW; }
        else                 { pingColor = "\u00a7c"; pingCol = COL_RED; }

        String pingText = pingColor + ping + "ms";
        int pingW = font.method_1727(pingText);
        // Right-aligned by subtracting the measured text width from the panel's right edge.
        drawText(matrices, font, pingText, x + panelW - pingW, y + 3, pingCol);

        // Max reach info
        double maxReach = 3.0 + (ping / 1000.0) * 5.612;
        // Reach allowance is 3 + ping / 1000 × 5.612 blocks: 100 ms gives 3.56, shown as "3.6m".
        String maxText = "\u00a77" + String.format("%.1fm", maxReach);
        int maxW = font.method_1727(maxText);
        drawText(matrices, font, maxText, x + panelW - maxW, y + 14, COL_TEXT_DIM);

        // Cards start directly beneath the header.
        y += HEADER_HEIGHT;

        // ── Each hit card ──
        long now = System.currentTimeMillis();
        int cardIndex = 0;
        for (DalreZa.HitEvent hit : hits) {
            // CPS is looked up by attacker name, so the cards of one attacker show the same
            // figure.
            double cps = DalreZaClient.dalreZa.getCps(hit.attackerName);
            int threatScore = hit.getThreatScore();

            // fade = 1 − age / 6000, floored at 0.35: age 1500 ms gives 0.75, alpha 191; from 3900
            // ms on it stays at 0.35, alpha 89.
            long age = now - hit.timestamp;
            float fade = 1.0f - (float)age / HIT_DISPLAY_MS;
            fade = Math.max(0.35f, Math.min(1.0f, fade));
            int alpha = (int)(fade * 255);

            // Card background
            int cardBg = (alpha << 24) | 0x151520;
            int cardY = y;
            method_25294(matrices, x, cardY, x + panelW, cardY + CARD_HEIGHT, cardBg);

            // Left accent stripe
            int accentSide = getThreatColor(threatScore, alpha);
            // The stripe fades with the card, while the dot below always uses alpha 255 so it
            // stays fully visible.
            method_25294(matrices, x, cardY, x + 2, cardY + CARD_HEIGHT, accentSide);

            // Row 1: Name + weapon
            int row1Y = cardY + 3;
            // Threat dot
            int dotCol = getThreatColor(threatScore, 255);
            method_25294(matrices, x + 6, row1Y + 2, x + 10, row1Y + 6, dotCol);

            // Name colour packs the config channels as 0xRRGGBB; the config screen keeps each
            // channel within 0 to 255.
            drawText(matrices, font, hit.attackerName, x + 14, row1Y,
                    applyAlpha((config.textColorR << 16) | (config.textColorG << 8) | config.textColorB, alpha));
            if (config.showWeaponType) {
                String weaponText = "\u00a77" + hit.weaponName;
                int weaponW = font.method_1727(weaponText);
                drawText(matrices, font, weaponText, x + panelW - weaponW - 4, row1Y,
                        applyAlpha(COL_TEXT_DIM, alpha));
            }

            // Row 2: Damage + CPS + reach
            int row2Y = cardY + 14;
            String dmgText = "\u00a7c-" + String.format("%.1f", hit.damage) + "hp";
            drawText(matrices, font, dmgText, x + 6, row2Y,
                    applyAlpha(COL_RED, alpha));

            String cpsText = "\u00a7a" + String.format("%.0f", cps) + " CPS";
            drawText(matrices, font, cpsText, x + 60, row2Y,
                    applyAlpha(COL_GREEN, alpha));

            // Reach + uncertainty (right-aligned)
            String reachNum = "\u00a7" + getReachColorCode(threatScore)
                    + String.format("%.2f", hit.distance)
                    + "\u00a77\u00a7o +/-" + String.format("%.2f", hit.uncertainty);
            // The colour code, the distance and the ± uncertainty are one string, right-aligned
            // with a 4 px margin.
            int reachNumW = font.method_1727(reachNum);
            drawText(matrices, font, reachNum, x + panelW - reachNumW - 4, row2Y,
                    applyAlpha(getThreatColor(threatScore, 255), alpha));

            // Row 3: Reach distance bar + threat label
            int row3Y = cardY + 25;
            // Background bar
            int barX = x + 6;
            int barY = row3Y + 1;
            method_25294(matrices, barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT,
                    applyAlpha(0xFF222222, alpha));

            // Fill bar based on reach %
            double maxR = 3.0 + (ping / 1000.0) * 5.612;
            // Same reach allowance as the header; the bar is full at max(allowance × 1.2, 5). Ping
            // 100 gives 4.27, so the divisor is 5, and distance 3.5 fills 70 of 100 px.
            double barRatio = Math.min(hit.distance / Math.max(maxR * 1.2, 5.0), 1.0);
            int barFillW = (int)(BAR_WIDTH * barRatio);
            int barCol = getThreatColor(threatScore, alpha);
            // A zero-width fill is skipped.
            if (barFillW > 0) {
                method_25294(matrices, barX, barY, barX + barFillW, barY + BAR_HEIGHT, barCol);
            }

            // Threat verdict
            String verdict = getVerdictText(threatScore);
            int verdictCol = getThreatColor(threatScore, alpha);
            int badgeX = barX + BAR_WIDTH + 6;
            // The badge is 6 px wider than its text, leaving 3 px either side, and a 1 px left
            // border in the verdict colour.
            int badgeW = font.method_1727(verdict) + 6;
            // Badge background
            int badgeBg = (alpha << 24) | 0x222222;
            method_25294(matrices, badgeX, row3Y - 1, badgeX + badgeW, row3Y + 9, badgeBg);
            // Badge border
            method_25294(matrices, badgeX, row3Y - 1, badgeX + 1, row3Y + 9, verdictCol);
            drawText(matrices, font, verdict, badgeX + 3, row3Y, verdictCol);

            int flagX = badgeX + badgeW + 6;
            // The cluster count is shown as count + 1, so clusterCount 1 shows "x2".
            if (hit.clusterCount > 0) {
                String clusterText = "\u00a7cx" + (hit.clusterCount + 1);
                drawText(matrices, font, clusterText, flagX, row3Y, applyAlpha(COL_RED, alpha));
                flagX += font.method_1727(clusterText) + 4;
            }
            // The remaining flags follow left to right, and each advances flagX by a fixed width.
            if (!hit.onGround) {
                drawText(matrices, font, "\u00a7b\u2708", flagX, row3Y, applyAlpha(COL_AQUA, alpha));
                flagX += 8;
            }
            if (hit.sprinting) {
                drawText(matrices, font, "\u00a7e\u2191", flagX, row3Y, applyAlpha(COL_YELLOW, alpha));
                flagX += 6;
            }
            if (hit.rewindUsed) {
                drawText(matrices, font, "\u00a79\u21bb", flagX, row3Y, applyAlpha(COL_AQUA, alpha));
                flagX += 6;
            }

            // Separator and spacing are added only between cards, not after the last one.
            y += CARD_HEIGHT;

            // Thin separator between cards
            if (cardIndex < hits.size() - 1) {
                int sepCol = (alpha << 24) | 0x2A2A35;
                method_25294(matrices, x + 8, y, x + panelW - 8, y + 1, sepCol);
                y += CARD_SPACING;
            }

            cardIndex++;
        }

        // Bottom padding
        y += 4;

        // Popped before the packet panel, which applies its own scaling.
        matrices.method_22909();

        // ── Packet panel (top right of the screen) ──
        if (config.showHackDetection && PacketSniffer.hackDetectionEnabled) {
            List<String> packetLog = DalreZaClient.packetSniffer.getRecentPackets();
            if (packetLog != null && !packetLog.isEmpty()) {
                renderPacketPanel(matrices, font, screenW, screenH, config, packetLog, safeScale);
            }
        }
    }

    private void renderPacketPanel(class_4587 matrices, class_327 font,
                                   int screenW, int screenH,
                                   CombatConfig config, List<String> packetLog,
                                   float safeScale) {
        matrices.method_22903();
        matrices.method_22905(safeScale, safeScale, 1.0f);
        // Anchored 200 scaled units from the right edge, with a panel 198 px wide.
        int px = (int)(screenW / safeScale) - 200;
        int py = 6;

        // At most 8 lines: panelH = entries × 10 + 18, so 8 entries give 98.
        int entries = Math.min(packetLog.size(), 8);
        // Alpha is taken from backgroundOpacity shifted into the top byte.
        int bgAlpha = config.backgroundOpacity << 24;
        int panelH = entries * 10 + 18;

        method_25294(matrices, px - 2, py - 2, px + 196, py + panelH, bgAlpha | 0x0D0D18);
        method_25294(matrices, px - 2, py - 2, px + 196, py, 0xFF3355AA);

        drawText(matrices, font, "\u00a79\u00a7lPACKETS", px, py + 2, 0xFF5588FF);
        py += 14;
        int count = 0;
        for (String entry : packetLog) {
            if (count >= entries) break;
            // Entry colour depends on the second character ('C' is green, anything else magenta),
            // so each entry needs at least two characters or charAt throws.
            int color = entry.charAt(1) == 'C' ? COL_GREEN : 0xFFFF55FF;
            drawText(matrices, font, entry, px, py, color);
            py += 10;
            count++;
        }
        matrices.method_22909();
    }

    // ── Utility ──

    private int getThreatColor(int score, int alpha) {
        // Score bands: 70 and above red, 40 and above orange, 15 and above yellow, else green;
        // getReachColorCode and getVerdictText use the same cut-offs.
        int r, g, b;
        if (score >= 70)      { r = 255; g = 85;  b = 85; }    // Red
        else if (score >= 40)  { r = 255; g = 170; b = 0;  }    // Orange
        else if (score >= 15)  { r = 255; g = 255; b = 85; }    // Yellow
        else                   { r = 85;  g = 255; b = 85; }    // Green
        return (alpha << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * The letter is appended after the section-sign prefix in the reach string, following the same
     * bands as getThreatColor.
     */
    private String getReachColorCode(int score) {
        if (score >= 70) return "c";
        if (score >= 40) return "6";
        if (score >= 15) return "e";
        return "a";
    }

    /**
     * Verdict label for the same score bands.
     */
    private String getVerdictText(int score) {
        if (score >= 70) return "HACKED";
        if (score >= 40) return "SUSPICIOUS";
        if (score >= 15) return "MARGINAL";
        return "CLEAN";
    }

    private int applyAlpha(int color, int alpha) {
        // Replaces the alpha byte and keeps the RGB: applyAlpha(0xFFFF5555, 128) gives 0x80FF5555.
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    private void drawText(class_4587 matrices, class_327 font, String text,
                           int x, int y, int color) {
        // A single wrapper so every draw in this class goes through method_1720.
        font.method_1720(matrices, text, x, y, color);
    }
}
