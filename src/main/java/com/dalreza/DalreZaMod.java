package com.dalreza;

import net.fabricmc.api.ModInitializer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Common initializer. It only logs; all HUD, key and tracking setup is in DalreZaClient.
 */
public class DalreZaMod implements ModInitializer {

    public static final String MOD_ID = "dalreza";
    /**
     * The logger is named by MOD_ID, so its output is tagged "dalreza".
     */
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("[DalreZa] Mod initialized.");
    }
}
