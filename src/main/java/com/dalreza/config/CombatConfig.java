/*
 * Holds one shared settings object, INSTANCE, whose public fields the rest of the mod reads and
 * writes directly. load replaces it with the object Gson parses from the JSON file, and save
 * writes the current INSTANCE back pretty-printed. Both resolve the path through file() on each
 * call, so the client's run directory must exist before either is called.
 */
package com.dalreza.config;

import com.dalreza.DalreZaMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.class_310;

/**
 * The HUD and detection settings, kept in config/dalreza.json under the game's run directory.
 * The defaults here are the ones the config screen's Reset Defaults button sets.
 */
public class CombatConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static CombatConfig INSTANCE = new CombatConfig();

    public int hudX = 8;
    /**
     * -1 is the Auto position: the config screen's HUD Y slider turns anything below -100 into it.
     */
    public int hudY = -1;
    public float hudScale = 1.0f;
    public boolean showHackDetection = true;
    public int backgroundOpacity = 170;
    public int hudWidth = 310;
    public int textColorR = 255;
    public int textColorG = 255;
    public int textColorB = 255;
    public boolean showWeaponType = true;

    private static File file() {
        return new File(class_310.method_1551().field_1697, "config/dalreza.json");
    }

    /** A missing or unreadable file leaves the defaults. */
    public static void load() {
        File file = file();
        // A missing file returns before any read, so INSTANCE keeps whatever it already held,
        // which is not necessarily a fresh default object.
        if (!file.isFile()) return;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            // Gson starts from the no-argument constructor and fills only the keys present, so a
            // file holding just hudX still ends with backgroundOpacity 170.
            CombatConfig loaded = GSON.fromJson(reader, CombatConfig.class);
            // fromJson gives null for an empty file, and INSTANCE is then left as it was.
            if (loaded != null) INSTANCE = loaded;
        } catch (Exception e) {
            // A malformed file such as {"hudX": oops is logged here and leaves INSTANCE untouched.
            DalreZaMod.LOGGER.error("Failed to read config, using defaults", e);
        }
    }

    public static void save() {
        File file = file();
        // mkdirs creates config/ on the first save; its result is ignored, and a failure shows up
        // as the write's exception, which is logged below.
        file.getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(INSTANCE, writer);
        } catch (Exception e) {
            DalreZaMod.LOGGER.error("Failed to save config", e);
        }
    }
}
