/*
 * A Forge config screen with two columns of controls bound directly to RuinsConfig values: on/off
 * buttons for boolean options, integer sliders that snap to steps, and percentage sliders for
 * probabilities. Each control writes its value into the config spec as soon as it changes. Closing
 * the screen saves the spec and returns to the screen that opened it. Rendering draws the headings
 * and captions, then the widgets.
 */
package com.ralveza.ancientpeaks;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * A small settings window for the Ancient Peaks tunables, opened from the
 * mods screen. Plain buttons and sliders edit {@link RuinsConfig} live, and
 * the config is saved to disk when you press Done.
 */
public class RuinsSettingsScreen extends Screen {
    /**
     * Screen restored when this one closes; supplied by the factory in register.
     */
    private final Screen parent;

    public RuinsSettingsScreen(Screen parent) {
        super(Component.m_237113_("Ruins of Logres"));
        this.parent = parent;
    }

    /** Registers this screen as the mod's config screen. */
    static void register() {
        // The factory ignores the Minecraft instance and builds a fresh screen over whichever
        // screen opened it.
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new RuinsSettingsScreen(parent)));
    }

    @Override
    protected void m_7856_() {
        int w = 170, gap = 10;
        // Columns sit gap/2 either side of centre; with a 400-pixel-wide window, left = 200 - 170
        // - 5 = 25 and right = 205.
        int left = f_96543_ / 2 - w - gap / 2;
        int right = f_96543_ / 2 + gap / 2;
        int y = 46;
        int row = 24;

        // Left column: the island map trade.
        m_142416_(toggle(left, y, w, "Wandering trader", RuinsConfig.TRADER));
        y += row;
        m_142416_(new Percent(left, y, w, "Chance", RuinsConfig.TRADER_CHANCE));
        y += row;
        m_142416_(new Slider(left, y, w, "Price", RuinsConfig.TRADER_PRICE, 1, 64, 1, " emeralds"));
        // Six extra pixels separate the trade groups.
        y += row + 6;
        m_142416_(toggle(left, y, w, "Cartographer", RuinsConfig.CARTOGRAPHER));
        y += row;
        m_142416_(new Percent(left, y, w, "Chance", RuinsConfig.CARTOGRAPHER_CHANCE));
        y += row;
        m_142416_(new Slider(left, y, w, "Price", RuinsConfig.CARTOGRAPHER_PRICE, 1, 64, 1, " emeralds"));
        y += row + 6;
        m_142416_(new Slider(left, y, w, "Maps each", RuinsConfig.USES, 1, 12, 1, ""));

        // The world knobs.
        y = 46;
        m_142416_(toggle(right, y, w, "Highland Gateways", RuinsConfig.GATEWAYS));
        // The extra 14 pixels leave room for the grey distance caption that the render method
        // draws at y 80, so this slider starts at 46 + 44 = 90.
        y += row + 6 + 14;
        m_142416_(new Slider(right, y, w, "Nearest", RuinsConfig.DISTANCE_MIN, 2000, 29000, 500, " blocks"));
        y += row;
        m_142416_(new Slider(right, y, w, "Farthest", RuinsConfig.DISTANCE_MAX, 3000, 30000, 500, " blocks"));

        // Centred 28 pixels above the bottom edge; pressing it runs the close handler, so the save
        // happens there.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 100, f_96544_ - 28, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0xFFFFFF);
        int w = 170;
        // Must match the column positions in the init method (width 170, half of the 10-pixel gap)
        // or the headings drift off their columns.
        int left = f_96543_ / 2 - w - 5;
        int right = f_96543_ / 2 + 5;
        g.m_280488_(f_96547_, "Island map trade", left, 32, 0xE0C060);
        g.m_280488_(f_96547_, "World", right, 32, 0xE0C060);
        g.m_280488_(f_96547_, "Island distance from spawn", right, 80, 0xA0A0A0);
        // The Farthest slider spans y 114 to 134, so this note sits just below it.
        g.m_280488_(f_96547_, "(new worlds only)", right, 134, 0x808080);
        // Widgets are drawn after the labels, on top of them.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Controls have already set the values in memory; any path that goes through this handler
        // persists them.
        RuinsConfig.SPEC.save();
        f_96541_.m_91152_(parent);
    }

    /** An on/off toggle button. */
    private static Button toggle(int x, int y, int w, String label, ForgeConfigSpec.BooleanValue setting) {
        return Button.m_253074_(Component.m_237113_(label + ": " + (setting.get() ? "On" : "Off")), b -> {
            setting.set(!setting.get());
            // The button text is rebuilt after the flip so it follows the new value.
            b.m_93666_(Component.m_237113_(label + ": " + (setting.get() ? "On" : "Off")));
        }).m_252987_(x, y, w, 20).m_253136_();
    }

    /** An integer slider that snaps to steps. */
    private static final class Slider extends AbstractSliderButton {
        private final String label;
        private final String unit;
        private final ForgeConfigSpec.IntValue setting;
        private final int min, max, step;

        Slider(int x, int y, int w, String label, ForgeConfigSpec.IntValue setting,
               int min, int max, int step, String unit) {
            // The placeholder value 0 is replaced below once min and max are known.
            super(x, y, w, 20, Component.m_237119_(), 0);
            this.label = label;
            this.unit = unit;
            this.setting = setting;
            this.min = min;
            this.max = max;
            this.step = step;
            // Maps the stored integer onto 0..1; for example, price 32 in 1..64 gives 31/63, about
            // 0.49.
            this.f_93577_ = (setting.get() - min) / (double) (max - min);
            m_5695_();
        }

        private int current() {
            // Snaps by counting whole steps from min; for example, Nearest at 0.3 gives 0.3 ×
            // 27000 / 500 = 16.2, rounded to 16, so the value is 2000 + 16 × 500 = 10000.
            return min + (int) Math.round(f_93577_ * (max - min) / step) * step;
        }

        @Override
        protected void m_5695_() {
            // Runs on each value change and once from the constructor, so the label shows before
            // the first drag.
            m_93666_(Component.m_237113_(label + ": " + current() + unit));
        }

        @Override
        protected void m_5697_() {
            // Stores only the snapped value, never the raw fraction.
            setting.set(current());
        }
    }

    /** A probability slider: shows a percentage, stores a fraction from 0 to 1. */
    private static final class Percent extends AbstractSliderButton {
        private final String label;
        private final ForgeConfigSpec.DoubleValue setting;

        Percent(int x, int y, int w, String label, ForgeConfigSpec.DoubleValue setting) {
            // The stored fraction doubles as the slider position, since both run from 0 to 1.
            super(x, y, w, 20, Component.m_237119_(), setting.get());
            this.label = label;
            this.setting = setting;
            m_5695_();
        }

        private double current() {
            // Rounds to two decimals, so 0.4567 becomes 0.46 and the chance moves in whole-percent
            // steps.
            return Math.round(this.f_93577_ * 100.0) / 100.0;
        }

        @Override
        protected void m_5695_() {
            m_93666_(Component.m_237113_(label + ": " + Math.round(current() * 100) + "%"));
        }

        @Override
        protected void m_5697_() {
            setting.set(current());
        }
    }
}
