/*
 * Runs the mod end to end in a separate JVM through Session.play, driven by a script of game
 * actions. It then checks the console output, the newest combat log, screenshots and the saved
 * config. Script order matters: the hit-log check shows that a hit is credited to an attacker only
 * after that entity swings. The pixel checks rely on the HUD layout, with the Auto-Y panel at row
 * 160, hit cards on the left and the packet panel near the right edge.
 */
package com.dalreza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, each through the stand-in loader with the mixins woven and a session script in. */
class ModJobsTest {
    /**
     * Colour of a pixel where nothing was drawn, used to prove a part of the HUD is absent.
     */
    private static final int SKY = 0x6B8CBF;

    @TempDir
    Path dir;

    private static int rgb(BufferedImage image, int x, int y) {
        // Masks off the alpha byte so comparisons use plain 0xRRGGBB values.
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    void loadingRunsBothEntrypointsAndAppliesTheFourMixins() throws Exception {
        // mixin.debug.export makes Mixin write the woven classes under .mixin.out, which the loop
        // below reads back.
        Session s = Session.play(dir, new String[]{"-Dmixin.debug.export=true"}, "quit");
        assertTrue(s.out.contains("[DalreZa] Mod initialized."), s.out);
        assertTrue(s.out.contains("[DalreZa] Client initialized."), s.out);
        String[][] woven = {{"class_746", "onSendChat"}, {"class_2535", "onSendPacket"}, {"class_2535", "onReceivePacket"},
                {"class_634", "onEntityAnimation"}, {"class_634", "onHealthUpdate"}, {"class_1309", "onSetHealth"}};
        for (String[] target : woven) {
            Path exported = dir.resolve(".mixin.out/class/net/minecraft/" + target[0] + ".class");
            // ISO-8859-1 maps each byte to exactly one char, so a plain substring search runs over
            // the raw class file; the test expects each handler name after a '$'.
            String bytes = new String(Files.readAllBytes(exported), StandardCharsets.ISO_8859_1);
            assertTrue(bytes.contains("$" + target[1]), target[0] + " lacks " + target[1]);
        }
    }

    @Test
    void aHitIsLoggedWithReachFromThePositions() throws Exception {
        // Health going from 19 to 16 after Steve's swing gives the logged Damage -3.0.
        Session s = Session.play(dir, "spawn 1 Steve 3 64 0 Diamond Sword", "tick 2", "hurt 19", "swing 1",
                "hurt 16", "say /cl reach");
        List<String> hits = s.hits();
        // The network handler hook (on the client thread, not the network thread too) and the setHealth hook each
        // log the hit; the fall before it, with nobody swinging, names no attacker.
        assertEquals(2, hits.size(), String.join("\n", s.log()));
        assertTrue(hits.get(0).contains("HIT by Steve | Weapon: Diamond Sword | Reach: 2.70m +/-0.68m | Damage: -3.0"), hits.get(0));
        assertTrue(hits.get(0).contains("Verdict: CLEAN | Threat: LOW(0)"), hits.get(0));
        // The second log line for the same hurt comes within 50 ms of the first, so it carries
        // CLUSTERx2.
        assertTrue(hits.get(1).contains("| CLUSTERx2"), hits.get(1));
        assertTrue(s.chat().contains("  Ping: 0ms | Rewind: YES"), s.out);
    }

    @Test
    void theHudDrawsHitCardsAndThePacketPanelWhenDetectionIsOn() throws Exception {
        // The first /cl hack turns detection on and the second turns it off. The attack between
        // them gives the packet panel content, and one screenshot is taken in each state.
        Session s = Session.play(dir, "spawn 1 Steve 3 64 0", "swing 1", "hurt 17", "say /cl hack", "attack 1",
                "screenshot on.png", "say /cl hack", "screenshot off.png");
        BufferedImage on = ImageIO.read(dir.resolve("on.png").toFile());
        BufferedImage off = ImageIO.read(dir.resolve("off.png").toFile());
        // Auto Y puts the panel at 160; the first card's threat dot is at 14..18 x 191..195, green for CLEAN.
        assertEquals(0x55FF55, rgb(on, 15, 192), s.out);
        assertEquals(0x55FF55, rgb(on, 15, 232));
        // Row 159, one above the panel's top at 160, is expected to be 0x444444.
        assertEquals(0x444444, rgb(on, 100, 159));
        // The PACKETS panel's top line, 200 pixels from the right edge.
        assertEquals(0x3355AA, rgb(on, 700, 5));
        // With detection off the packet panel is gone and sky shows there, while the hit card
        // stays.
        assertEquals(SKY, rgb(off, 700, 5));
        assertEquals(0x55FF55, rgb(off, 15, 192));
    }

    @Test
    void theConfigScreenChangesResetsSavesAndTheNextStartLoads() throws Exception {
        // key 344 opens the config screen. Reset Defaults undoes the opacity and X changes, so
        // opacity saves as 170. A HUD X slider position of 0.1 saves as 100, and Text G at 0 with
        // red and blue left at 255 gives magenta.
        Session.play(dir, "key 344", "slide Opacity 0.2", "slide HUD X 0.5", "click Reset Defaults",
                "slide HUD X 0.1", "click Hack Detection", "click Weapon Indicator", "slide Text G 0", "click Done");
        String saved = new String(Files.readAllBytes(dir.resolve("config/dalreza.json")), StandardCharsets.UTF_8);
        assertTrue(saved.contains("\"hudX\": 100"), saved);
        assertTrue(saved.contains("\"showHackDetection\": false"), saved);
        assertTrue(saved.contains("\"backgroundOpacity\": 170"), saved);

        Session s = Session.play(dir, "spawn 1 Steve 3 64 0", "swing 1", "hurt 17", "screenshot hud.png");
        BufferedImage hud = ImageIO.read(dir.resolve("hud.png").toFile());
        // With hudX 100 the threat dot moves from x 15 to x 107, and x 15 now shows sky.
        assertEquals(0x55FF55, rgb(hud, 107, 192), s.out);
        assertEquals(SKY, rgb(hud, 15, 192));
        // The name (from x 114) is drawn in the saved magenta; the weapon's place at the row's right end stays bare.
        boolean magenta = false;
        for (int x = 114; x < 144; x++) {
            for (int y = 189; y < 198; y++) {
                int c = rgb(hud, x, y);
                // Counts as magenta when red and blue are above 0xE0 and green is below 0x20.
                magenta |= c >> 16 > 0xE0 && (c >> 8 & 0xFF) < 0x20 && (c & 0xFF) > 0xE0;
                // Each pixel 262 to the right, where a weapon name would sit, must match the bare
                // pixel at (300, 189), because Weapon Indicator was switched off.
                assertEquals(rgb(hud, 300, 189), rgb(hud, x + 262, y), "weapon text at " + (x + 262) + "," + y);
            }
        }
        assertTrue(magenta);
    }

    @Test
    void theClCommandsAnswerAndOtherChatGoesToTheServer() throws Exception {
        // Each /cl command answers in chat in script order. "/cl config" opens the screen that
        // "click Done" closes, and only "say hello" is meant to reach the server.
        Session s = Session.play(dir, "say /cl help", "say /cl log", "say /cl reach", "say /cl hud x 10",
                "say /cl hud x", "say /cl hud y ten", "say /cl hack", "say /cl config", "click Done",
                "spawn 1 Steve 3 64 0 Stick", "swing 1", "hurt 18", "say /cl reach", "say hello");
        List<String> chat = s.chat();
        assertEquals("[DalreZa] Commands:", chat.get(0));
        assertEquals("/cl hud <x/y> <value> - Move HUD", chat.get(5));
        // Index 6 follows the header and the five help lines, which end at index 5.
        assertTrue(chat.get(6).startsWith("[DalreZa] Log: " + dir.resolve("combatlogs").toRealPath()), chat.get(6));
        assertEquals("[DalreZa] No recent hits recorded.", chat.get(7));
        assertEquals("[DalreZa] HUD X offset set to: 10", chat.get(8));
        assertEquals("Usage: /cl hud <x/y> <value>", chat.get(9));
        assertEquals("Invalid number!", chat.get(10));
        assertEquals("[DalreZa] Hack Detection: ON", chat.get(11));
        assertEquals("[DalreZa] Last hit reach info:", chat.get(12));
        assertEquals("  Attacker: Steve Weapon: Stick", chat.get(16));
        assertFalse(s.out.contains("[SESSION]"), s.out);
        // The hud x command also saved the config, so the file already holds the new value.
        assertTrue(s.config().contains("\"hudX\": 10,"), s.config());
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the exact
        // count of outgoing chat packets: one, from "say hello".
        assertEquals(1, s.out.split("\\[SERVER\\] <- class_2797", -1).length - 1, s.out);
    }

    @Test
    void thePacketSnifferRaisesBothAlertsOnlyWhenOn() throws Exception {
        // The first attacks and walk happen while detection is off and count for nothing. After
        // /cl hack, 25 attacks pass 20 a second. wait 3100 outlasts the 3 s cooldown, so the final
        // walk's positions can raise a second alert.
        Session s = Session.play(dir, "attack 1 25", "walk 5 64 0 45", "say /cl hack", "attack 1 25", "wait 3100",
                "walk 0 64 0 45");
        List<String> alerts = s.log().stream().filter(l -> l.startsWith("[HACK_ALERT]"))
                .collect(java.util.stream.Collectors.toList());
        assertEquals(2, alerts.size(), String.join("\n", s.log()));
        assertEquals("[HACK_ALERT] [!] SUSPICIOUS: Interact Entity rate=21/s", alerts.get(0));
        assertEquals("[HACK_ALERT] [!] SPEED/FLY: Position rate=41/s", alerts.get(1));
    }

    @Test
    void pingComesFromThePlayerListOrTheKeepAliveEstimate() throws Exception {
        // Ping 120 from the player list is used for the hit. With latency 0 the ping falls back to
        // the keep-alive estimate, and two keepalives 400 ms apart give a half round trip between
        // 200 and 400.
        Session s = Session.play(dir, "latency 120", "spawn 1 Steve 3 64 0", "swing 1", "hurt 17",
                "latency 0", "keepalive", "wait 400", "keepalive");
        // At 120 ms the allowed reach grows to 3.67 m.
        assertTrue(s.hits().get(0).contains("| Ping: 120ms | MaxReach: 3.67m |"), s.hits().get(0));
        Matcher ping = Pattern.compile("Your Ping: +(\\d+)ms").matcher(String.join("\n", s.log()));
        assertTrue(ping.find());
        int estimate = Integer.parseInt(ping.group(1));
        assertTrue(estimate >= 200 && estimate < 400, "half the keep-alive round trip: " + estimate);
    }

    @Test
    void theSessionSummaryIsWrittenOnQuit() throws Exception {
        // Each hurt logs twice, so three hurts make six hits: four from Steve and two from Alex.
        // "say never played" comes after quit, so no chat packet is ever sent.
        Session s = Session.play(dir, "spawn 1 Steve 3 64 0", "spawn 2 Alex 0 64 -5", "swing 1", "hurt 17",
                "wait 900", "swing 2", "hurt 14", "swing 1", "hurt 11", "quit", "say never played");
        List<String> log = s.log();
        assertTrue(log.contains("           COMBAT SESSION SUMMARY"), String.join("\n", log));
        // All six hits of the session, not only the five the HUD keeps.
        assertTrue(log.contains("  Total Hits:      6"), String.join("\n", log));
        assertTrue(log.contains("  Steve (4 hits)"));
        assertTrue(log.contains("  Alex (2 hits)"));
        assertTrue(log.get(log.size() - 1).startsWith("=== Session Ended: "));
        assertFalse(s.out.contains("class_2797"));

        Path empty = Files.createDirectory(dir.resolve("empty"));
        // An empty script still ends the session and writes a summary that records no hits.
        List<String> none = Session.play(empty).log();
        assertEquals("[SESSION] No hits recorded.", none.get(none.size() - 2));
        assertTrue(none.get(none.size() - 1).startsWith("=== Session Ended: "));
    }
}
