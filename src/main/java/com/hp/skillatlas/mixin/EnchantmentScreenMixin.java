/*
 * Client-side hooks on the enchanting screen. They record the mouse position at the start of each
 * render extraction, then replace the tooltip lines with the list built by
 * EnchantingTooltip.expand, using the menu, the original lines, that mouse position and the
 * screen's left and top offsets.
 */
package com.hp.skillatlas.mixin;

import com.hp.skillatlas.client.EnchantingTooltip;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EnchantmentScreen.class)
public abstract class EnchantmentScreenMixin {
    @Unique private int skillAtlas$mouseX;
    @Unique private int skillAtlas$mouseY;

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void skillAtlas$mouse(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Captured at HEAD so the position is stored before the tooltip call later in the same
        // method uses it.
        skillAtlas$mouseX = mouseX;
        skillAtlas$mouseY = mouseY;
    }

    /**
     * Index 1 is the List argument of setComponentTooltipForNextFrame, after the font.
     */
    @ModifyArg(
            method = "extractRenderState",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;setComponentTooltipForNextFrame(Lnet/minecraft/client/gui/Font;Ljava/util/List;II)V"),
            index = 1
    )
    private List<Component> skillAtlas$allEnchantments(List<Component> original) {
        EnchantmentScreen screen = (EnchantmentScreen) (Object) this;
        return EnchantingTooltip.expand(screen.getMenu(), original, skillAtlas$mouseX, skillAtlas$mouseY, screen.getLeftPos(), screen.getTopPos());
    }
}
