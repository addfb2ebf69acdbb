/*
 * Builds a settings screen whose widgets write straight into the shared CombatConfig.INSTANCE,
 * which CombatHud reads on each render. Each anonymous class_357 is seeded with a value scaled
 * down from its setting: method_25344 scales field_22753 back into the setting and method_25346
 * rebuilds the label from the setting. The hack-detection toggle and Reset also copy the flag into
 * PacketSniffer.hackDetectionEnabled, since CombatHud requires both flags before it draws the
 * packet panel. Settings are written to disk only when Done calls CombatConfig.save().
 */
package com.dalreza.config;

import com.dalreza.network.PacketSniffer;

import net.minecraft.class_2585;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

public class CombatConfigScreen extends class_437 {

    /**
     * Screen that Done switches back to; DalreZaClient opens this screen with null, so Done passes
     * null to method_1507 in that case.
     */
    private final class_437 parent;

    public CombatConfigScreen(class_437 parent) {
        super(new class_2585("Combat Logger Configuration"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Every widget is 200 wide at cx - 100, so the column is centred; rows are sp = 22 apart,
        // starting from y = 40.
        int cx = this.field_22789 / 2;
        int y = 40;
        int sp = 22;

        // Position
        this.method_25411(new class_4185(cx - 100, y - 4, 200, 12,
                new class_2585("\u00a7e\u00a7l--- Position ---"), b -> {}));

        // HUD X is seeded as hudX / 1000.0 and written back as (int)(value * 1000), so it spans 0
        // to 1000, truncated; for example 0.5 gives 500 and the default 8 seeds 0.008.
        this.method_25411(new class_357(cx - 100, y + sp, 200, 20,
                new class_2585("HUD X: " + CombatConfig.INSTANCE.hudX),
                CombatConfig.INSTANCE.hudX / 1000.0) {
            @Override protected void method_25346() {
                this.method_25355(new class_2585("HUD X: " + CombatConfig.INSTANCE.hudX));
            }
            @Override protected void method_25344() {
                CombatConfig.INSTANCE.hudX = (int)(this.field_22753 * 1000);
            }
        });

        // HUD Y goes through normalizeY/denormalizeY so that the value -1, meaning automatic
        // placement, fits on the same scale as explicit positions.
        this.method_25411(new class_357(cx - 100, y + sp*2, 200, 20,
                new class_2585("HUD Y: " + CombatConfig.INSTANCE.hudY),
                normalizeY(CombatConfig.INSTANCE.hudY)) {
            @Override protected void method_25346() {
                String v = CombatConfig.INSTANCE.hudY == -1 ? "Auto" : String.valueOf(CombatConfig.INSTANCE.hudY);
                this.method_25355(new class_2585("HUD Y: " + v));
            }
            @Override protected void method_25344() {
                CombatConfig.INSTANCE.hudY = denormalizeY(this.field_22753);
            }
        });

        // Appearance
        y += sp*3 + 8;
        this.method_25411(new class_4185(cx - 100, y - 4, 200, 12,
                new class_2585("\u00a7e\u00a7l--- Appearance ---"), b -> {}));

        // Scale maps value * 2.0, giving 0.1 to 2.0 after the floor below; CombatHud still clamps
        // what it draws to 0.5 to 3.0, so a stored 0.1 renders at 0.5.
        this.method_25411(new class_357(cx - 100, y + sp, 200, 20,
                new class_2585("Scale: " + String.format("%.1f", CombatConfig.INSTANCE.hudScale)),
                CombatConfig.INSTANCE.hudScale / 2.0) {
            @Override protected void method_25346() {
                this.method_25355(new class_2585("Scale: " + String.format("%.1f", CombatConfig.INSTANCE.hudScale)));
            }
            @Override protected void method_25344() {
                CombatConfig.INSTANCE.hudScale = (float)(this.field_22753 * 2.0);
                if (CombatConfig.INSTANCE.hudScale < 0.1f) CombatConfig.INSTANCE.hudScale = 0.1f;
            }
        });

        // Opacity covers 0 to 255 and becomes the alpha byte of the HUD backgrounds.
        this.method_25411(new class_357(cx - 100, y + sp*2, 200, 20,
                new class_2585("Opacity: " + CombatConfig.INSTANCE.backgroundOpacity),
                CombatConfig.INSTANCE.backgroundOpacity / 255.0) {
            @Override protected void method_25346() {
                this.method_25355(new class_2585("Opacity: " + CombatConfig.INSTANCE.backgroundOpacity));
            }
            @Override protected void method_25344() {
                CombatConfig.INSTANCE.backgroundOpacity = (int)(this.field_22753 * 255);
            }
        });

        // Width maps value * 300 + 200, so 200 to 500; the default 310 seeds (310 - 200) / 300 ≈
        // 0.367. CombatHud clamps the drawn width to 260 to 460.
        this.method_25411(new class_357(cx - 100, y + sp*3, 200, 20,
                new class_2585("Panel Width: " + CombatConfig.INSTANCE.hudWidth),
                (CombatConfig.INSTANCE.hudWidth - 200) / 300.0) {
            @Override protected void method_25346() {
                this.method_25355(new class_2585("Panel Width: " + CombatConfig.INSTANCE.hudWidth));
            }
            @Override protected void method_25344() {
                CombatConfig.INSTANCE.hudWidth = (int)(this.field_22753 * 300) + 200;
            }
        });

        // The three text channels each span 0 to 255, and CombatHud packs them into the
        // attacker-name colour.
        this.method_25411(new class_357(cx - 100, y + sp*4, 200, 20,
                new class_2585("Text R: " + CombatConfig.INSTANCE.textColorR),
                CombatConfig.INSTANCE.textColorR / 255.0) {
            @Override protected void method_25346() {
                this.method_25355(new class_2585("Text R: " + CombatConfig.INSTANCE.textColorR));
            }
            @Override protected void method_25344() {
                CombatConfig.INSTANCE.textColorR = (int)(this.field_22753 * 255);
            }
        });

        this.method_25411(new class_357(cx - 100, y + sp*5, 200, 20,
                new class_2585("Text G: " + CombatConfig.INSTANCE.textColorG),
                CombatConfig.INSTANCE.textColorG / 255.0) {
            @Override protected void method_25346() {
                this.method_25355(new class_2585("Text G: " + CombatConfig.INSTANCE.textColorG));
            }
            @Override protected void method_25344() {
                CombatConfig.INSTANCE.textColorG = (int)(this.field_22753 * 255);
            }
        });

        this.method_25411(new class_357(cx - 100, y + sp*6, 200, 20,
                new class_2585("Text B: " + CombatConfig.INSTANCE.textColorB),
                CombatConfig.INSTANCE.textColorB / 255.0) {
            @Override protected void method_25346() {
                this.method_25355(new class_2585("Text B: " + CombatConfig.INSTANCE.textColorB));
            }
            @Override protected void method_25344() {
                CombatConfig.INSTANCE.textColorB = (int)(this.field_22753 * 255);
            }
        });

        // Toggle buttons flip the flag, then relabel the button they came from, b, so the label
        // matches the new state.
        this.method_25411(new class_4185(cx - 100, y + sp*7, 200, 20,
                new class_2585("Weapon Indicator: " + (CombatConfig.INSTANCE.showWeaponType ? "ON" : "OFF")), b -> {
            CombatConfig.INSTANCE.showWeaponType = !CombatConfig.INSTANCE.showWeaponType;
            b.method_25355(new class_2585("Weapon Indicator: " + (CombatConfig.INSTANCE.showWeaponType ? "ON" : "OFF")));
        }));

        // Detection
        y += sp*8 + 8;
        this.method_25411(new class_4185(cx - 100, y - 4, 200, 12,
                new class_2585("\u00a7e\u00a7l--- Detection ---"), b -> {}));

        this.method_25411(new class_4185(cx - 100, y + sp, 200, 20,
                new class_2585("Hack Detection: " + (CombatConfig.INSTANCE.showHackDetection ? "ON" : "OFF")), b -> {
            CombatConfig.INSTANCE.showHackDetection = !CombatConfig.INSTANCE.showHackDetection;
            b.method_25355(new class_2585("Hack Detection: " + (CombatConfig.INSTANCE.showHackDetection ? "ON" : "OFF")));
            // Mirrors the flag into PacketSniffer, because CombatHud draws the packet panel only
            // when both flags are true.
            PacketSniffer.hackDetectionEnabled = CombatConfig.INSTANCE.showHackDetection;
        }));

        // Reset
        this.method_25411(new class_4185(cx - 100, y + sp*2, 200, 20,
                new class_2585("\u00a7cReset Defaults"), b -> {
            CombatConfig c = CombatConfig.INSTANCE;
            // Default values; the hack flag is copied to PacketSniffer just as the toggle does.
            c.hudX=8; c.hudY=-1; c.hudScale=1.0f; c.showHackDetection=true;
            c.backgroundOpacity=170; c.hudWidth=310;
            c.textColorR=255; c.textColorG=255; c.textColorB=255; c.showWeaponType=true;
            PacketSniffer.hackDetectionEnabled = c.showHackDetection;
            // Both collections are emptied before method_25426 runs again, so the widgets are
            // rebuilt with the default values seeded into them.
            this.field_22791.clear();
            this.method_25396().clear();
            this.method_25426();
        }));

        // Done
        this.method_25411(new class_4185(cx - 100, this.field_22790 - 30, 200, 20,
                new class_2585("\u00a7aDone"), b -> {
            // The only save point on this screen; edits made here live only in
            // CombatConfig.INSTANCE until Done is pressed.
            CombatConfig.save();
            this.field_22787.method_1507(this.parent);
        }));
    }

    /**
     * -1 (Auto) maps to 0.0; otherwise y runs from -500 to 500 onto 0 to 1, so y = 100 gives 0.6.
     */
    private double normalizeY(int y) {
        if (y == -1) return 0.0;
        return (y + 500) / 1000.0;
    }

    /**
     * Inverse of normalizeY, but any result below -100 becomes -1 (Auto): 0.3 gives -200, which
     * becomes Auto, while 0.45 gives -50. Auto round-trips: 0.0 gives -500, which maps back to -1.
     */
    private int denormalizeY(double v) {
        int raw = (int)(v * 1000) - 500;
        if (raw < -100) return -1;
        return raw;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        // Background first, then the title at y 10 and the hint at y 22, both centred; super draws
        // the widgets last so they sit on top.
        this.method_25420(matrices);
        method_27534(matrices, this.field_22793, this.field_22785,
                this.field_22789 / 2, 10, 0xFFFFFF);
        method_27534(matrices, this.field_22793,
                new class_2585("\u00a77Press Right Shift in-game to open this menu"),
                this.field_22789 / 2, 22, 0x888888);
        super.method_25394(matrices, mouseX, mouseY, delta);
    }
}
