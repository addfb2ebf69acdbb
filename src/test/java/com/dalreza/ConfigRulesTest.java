/*
 * Checks two config rules in-process: how the HUD Y slider maps its 0..1 position to hudY, and how
 * load treats a valid, a missing and a malformed file. Each test builds a class_310 over the temp
 * directory so that CombatConfig.file() resolves inside it, and resets INSTANCE first because it
 * is shared static state.
 */
package com.dalreza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalreza.config.CombatConfig;
import com.dalreza.config.CombatConfigScreen;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_357;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading the config file, and the HUD Y slider: 0..1 maps to -500..500, anything under -100 is Auto (-1). */
class ConfigRulesTest {
    @TempDir
    Path dir;

    @Test
    void hudYSliderMapsToOffsetsAndAuto() {
        class_310 client = new class_310(dir.toFile());
        CombatConfig.INSTANCE = new CombatConfig();
        CombatConfigScreen screen = new CombatConfigScreen(null);
        client.method_1507(screen);
        class_357 slider = null;
        for (class_339 widget : screen.buttons()) {
            // The slider is found by its label prefix; if nothing matches, slider stays null and
            // the first setValue throws a NullPointerException.
            if (widget.getMessage().getString().startsWith("HUD Y")) slider = (class_357) widget;
        }
        // Worked mapping: -500 + 0.45 * 1000 = -50; 0.4 gives -100, which is still an offset; 0.39
        // gives -110, which falls below -100 and becomes Auto (-1).
        slider.setValue(0.45);
        assertEquals(-50, CombatConfig.INSTANCE.hudY);
        slider.setValue(0.4);
        assertEquals(-100, CombatConfig.INSTANCE.hudY);
        slider.setValue(0.39);
        assertEquals(-1, CombatConfig.INSTANCE.hudY);
        assertEquals("HUD Y: Auto", slider.getMessage().getString());
        slider.setValue(1.0);
        assertEquals(500, CombatConfig.INSTANCE.hudY);
        assertEquals("HUD Y: 500", slider.getMessage().getString());
    }

    @Test
    void loadTakesTheSavedFileAndKeepsDefaultsWhenItIsMissingOrUnreadable() throws Exception {
        new class_310(dir.toFile());
        CombatConfig.INSTANCE = new CombatConfig();
        // No file exists yet, so hudX stays at 8.
        CombatConfig.load();
        assertEquals(8, CombatConfig.INSTANCE.hudX);
        Path file = Files.createDirectories(dir.resolve("config")).resolve("dalreza.json");
        Files.write(file, "{\"hudX\": 42, \"showHackDetection\": false}".getBytes("UTF-8"));
        CombatConfig.load();
        assertEquals(42, CombatConfig.INSTANCE.hudX);
        // backgroundOpacity is absent from the file and keeps its default of 170.
        assertEquals(170, CombatConfig.INSTANCE.backgroundOpacity);
        // Resets INSTANCE so the next check can show whether the malformed load changed anything.
        CombatConfig.INSTANCE = new CombatConfig();
        Files.write(file, "{\"hudX\": oops".getBytes("UTF-8"));
        CombatConfig.load();
        assertEquals(8, CombatConfig.INSTANCE.hudX);
        assertTrue(CombatConfig.INSTANCE.showHackDetection);
    }
}
