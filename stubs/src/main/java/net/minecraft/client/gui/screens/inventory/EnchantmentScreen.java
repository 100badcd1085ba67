// Stand-in for Minecraft's EnchantmentScreen: the enchanting table screen (target of EnchantmentScreenMixin); draws nothing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.EnchantmentMenu;

/**
 * Unlike Minecraft's screen, clicking the three offers does nothing here.
 */
public class EnchantmentScreen extends AbstractContainerScreen<EnchantmentMenu> {
    public EnchantmentScreen(EnchantmentMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }
}
