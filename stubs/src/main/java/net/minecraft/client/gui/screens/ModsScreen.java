/* Stand-in for Forge's mods list screen (host, not rebuilt here): one line per loaded mod (name, id, version) with a Config button, active when the mod registered a ConfigScreenFactory; the button opens the mod's config screen through that factory, with this list as its parent. */
package net.minecraft.client.gui.screens;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModsScreen extends Screen {
    private List<IModInfo> mods = List.of();

    public ModsScreen() { super(Component.m_237113_("Mods")); }

    @Override
    protected void m_7856_() {
        mods = ModList.get() == null ? List.of() : ModList.get().getMods();
        for (int i = 0; i < mods.size(); i++) {
            IModInfo mod = mods.get(i);
            var factory = ConfigScreenHandler.getScreenFactoryFor(mod);
            Button b = Button.m_253074_(Component.m_237113_("Config"),
                            p -> factory.ifPresent(f -> f_96541_.m_91152_(f.apply(f_96541_, this))))
                    .m_252987_(f_96543_ / 2 + 90, 36 + 24 * i, 60, 20).m_253136_();
            b.active = factory.isPresent();
            m_142416_(b);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0xFFFFFF);
        for (int i = 0; i < mods.size(); i++) {
            IModInfo m = mods.get(i);
            g.m_280488_(f_96547_, m.getDisplayName() + " (" + m.getModId() + ") " + m.getVersion(),
                    f_96543_ / 2 - 150, 42 + 24 * i, 0xE0E0E0);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
