/*
 * Intercepts chat messages at the start of class_746's sendChatMessage and handles a fixed set of
 * "/cl" commands locally, cancelling the call so the original method body never runs for them.
 * Commands are tried in order: exact, case-insensitive matches for hack, log, config, reach and
 * help, and a prefix match for "/cl hud ". Each handler fetches the client through
 * class_310.method_1551 and only replies when that client and its field_1724 are non-null, but it
 * cancels either way. The handlers read and change static state on DalreZaClient.packetSniffer,
 * DalreZaClient.dalreZa, PacketSniffer.hackDetectionEnabled and CombatConfig.INSTANCE.
 */
package com.dalreza.mixin;

import com.dalreza.DalreZaClient;
import com.dalreza.config.CombatConfig;
import com.dalreza.config.CombatConfigScreen;
import com.dalreza.network.PacketSniffer;
import com.dalreza.util.DalreZa;

import java.util.List;

import net.minecraft.class_2585;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_746.class)
public class ChatCommandMixin {

    @Inject(method = "sendChatMessage", at = @At("HEAD"), cancellable = true)
    private void onSendChat(String message, CallbackInfo ci) {
        if (message.equalsIgnoreCase("/cl hack")) {
            // The toggle runs before the null check, so the sniffer state changes even when no
            // reply can be shown. The flag is read only afterwards, so the reply shows the state
            // the toggle left behind.
            DalreZaClient.packetSniffer.toggle();
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1724 != null) {
                boolean on = PacketSniffer.hackDetectionEnabled;
                mc.field_1724.method_7353(new class_2585(
                    "\u00A7b[DalreZa] \u00A7fHack Detection: " + (on ? "\u00A7aON" : "\u00A7cOFF")), false);
            }
            // The cancel sits outside the null check, so the command text never reaches the
            // original method, even when nothing was displayed.
            ci.cancel();
        } else if (message.equalsIgnoreCase("/cl log")) {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1724 != null) {
                mc.field_1724.method_7353(new class_2585(
                    "\u00A7b[DalreZa] \u00A7fLog: \u00A77" + DalreZaClient.dalreZa.getLogFilePath()), false);
            }
            ci.cancel();
        } else if (message.toLowerCase().startsWith("/cl hud ")) {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1724 != null) {
                try {
                    // The message is split on single spaces, so "/cl hud x -20" gives four parts
                    // and a value of -20. A doubled space adds an empty part, which fails the
                    // length check and shows the usage line.
                    String[] parts = message.split(" ");
                    if (parts.length == 4) {
                        String axis = parts[2].toLowerCase();
                        // A non-integer such as 1.5 throws here and goes to the catch below,
                        // leaving the config unchanged.
                        int val = Integer.parseInt(parts[3]);
                        if (axis.equals("x")) {
                            CombatConfig.INSTANCE.hudX = val;
                            // The config is saved right after each change, so the new offset
                            // persists without opening the config screen.
                            CombatConfig.save();
                            mc.field_1724.method_7353(new class_2585(
                                "\u00A7b[DalreZa] \u00A7fHUD X offset set to: \u00A7a" + val), false);
                        } else if (axis.equals("y")) {
                            CombatConfig.INSTANCE.hudY = val;
                            CombatConfig.save();
                            mc.field_1724.method_7353(new class_2585(
                                "\u00A7b[DalreZa] \u00A7fHUD Y offset set to: \u00A7a" + val), false);
                        } else {
                            mc.field_1724.method_7353(new class_2585("\u00A7cUsage: /cl hud <x/y> <value>"), false);
                        }
                    } else {
                        mc.field_1724.method_7353(new class_2585("\u00A7cUsage: /cl hud <x/y> <value>"), false);
                    }
                } catch (NumberFormatException e) {
                    mc.field_1724.method_7353(new class_2585("\u00A7cInvalid number!"), false);
                }
            }
            ci.cancel();
        } else if (message.equalsIgnoreCase("/cl config")) {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1724 != null) {
                // Opening the screen is passed as a Runnable to method_18858 rather than run
                // inline, and field_1755 is handed to the CombatConfigScreen constructor.
                mc.method_18858(() -> mc.method_1507(new CombatConfigScreen(mc.field_1755)));
            }
            ci.cancel();
        } else if (message.equalsIgnoreCase("/cl reach")) {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1724 != null) {
                List<DalreZa.HitEvent> hits = DalreZaClient.dalreZa.getRecentHits();
                if (hits.isEmpty()) {
                    mc.field_1724.method_7353(new class_2585("\u00A7b[DalreZa] \u00A7fNo recent hits recorded."), false);
                } else {
                    // The entry at index 0 is reported as the last hit, so this relies on
                    // getRecentHits keeping the newest entry first.
                    DalreZa.HitEvent last = hits.get(0);
                    mc.field_1724.method_7353(new class_2585("\u00A7b[DalreZa] \u00A7fLast hit reach info:"), false);
                    // Both values are rounded to two decimals, so 3.456 and 0.1 print as "3.46m
                    // +/-0.10m".
                    mc.field_1724.method_7353(new class_2585("\u00A77  Estimated reach: \u00A7f" + String.format("%.2f", last.distance) + "m \u00A77+/-" + String.format("%.2f", last.uncertainty) + "m"), false);
                    mc.field_1724.method_7353(new class_2585("\u00A77  Verdict: \u00A7f" + last.getReachVerdict()), false);
                    mc.field_1724.method_7353(new class_2585("\u00A77  Ping: \u00A7f" + last.pingMs + "ms | Rewind: " + (last.rewindUsed ? "\u00A7aYES" : "\u00A7cNO")), false);
                    mc.field_1724.method_7353(new class_2585("\u00A77  Attacker: \u00A7f" + last.attackerName + " \u00A77Weapon: \u00A7f" + last.weaponName), false);
                }
            }
            ci.cancel();
        } else if (message.equalsIgnoreCase("/cl help")) {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1724 != null) {
                mc.field_1724.method_7353(new class_2585("\u00A7b[DalreZa] \u00A7fCommands:"), false);
                mc.field_1724.method_7353(new class_2585("\u00A77/cl hack \u00A7f- Toggle hack detection + packet sniffer"), false);
                mc.field_1724.method_7353(new class_2585("\u00A77/cl reach \u00A7f- Show last hit reach estimation"), false);
                mc.field_1724.method_7353(new class_2585("\u00A77/cl log  \u00A7f- Show current log file path"), false);
                mc.field_1724.method_7353(new class_2585("\u00A77/cl config \u00A7f- Open config GUI"), false);
                mc.field_1724.method_7353(new class_2585("\u00A77/cl hud <x/y> <value> \u00A7f- Move HUD"), false);
            }
            ci.cancel();
        }
    }
}
