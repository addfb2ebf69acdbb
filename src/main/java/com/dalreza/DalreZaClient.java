package com.dalreza;

import com.dalreza.config.CombatConfig;
import com.dalreza.config.CombatConfigScreen;
import com.dalreza.hud.CombatHud;
import com.dalreza.network.PacketSniffer;
import com.dalreza.util.DalreZa;
import com.dalreza.util.PositionTracker;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Client entry point. The three static instances are shared with CombatHud, which reads
 * dalreZa and packetSniffer through this class.
 */
public class DalreZaClient implements ClientModInitializer {

    public static final DalreZa dalreZa = new DalreZa();
    public static final CombatHud    combatHud    = new CombatHud();
    public static final PacketSniffer packetSniffer = new PacketSniffer();

    private static class_304 openConfigKey;

    @Override
    public void onInitializeClient() {
        // Load config
        CombatConfig.load();

        // Register HUD render callback via Fabric API
        HudRenderCallback.EVENT.register(combatHud::render);

        // Write the session summary and close the combat log when the client stops
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> dalreZa.close());

        // Register config key (Right Shift by default)
        openConfigKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.dalreza.openconfig",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_RIGHT_SHIFT,
                "category.dalreza"
        ));

        // Handle key press each tick
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // This is polled once per tick, so the screen opens only when no other screen is
            // showing (field_1755 is null).
            if (openConfigKey.method_1436()) {
                class_310 mc = class_310.method_1551();
                if (mc.field_1755 == null) {
                    // The screen is created with a null parent, so Done hands null back to
                    // method_1507.
                    mc.method_18858(() -> mc.method_1507(new CombatConfigScreen(null)));
                }
            }

            // Track positions of all other entities
            if (client != null && client.field_1687 != null && client.field_1724 != null) {
                // Every entity except client.field_1724 is recorded each tick. recordPositionIfNew
                // is keyed by the method_5628 value.
                for (class_1297 entity : client.field_1687.method_18112()) {
                    if (entity != client.field_1724) {
                        PositionTracker.recordPositionIfNew(
                                entity.method_5628(), entity.method_23317(), entity.method_23318(), entity.method_23321());
                    }
                }
            }

            // cleanup stale data every tick
            PositionTracker.cleanup();
        });

        DalreZaMod.LOGGER.info("[DalreZa] Client initialized.");
    }
}
