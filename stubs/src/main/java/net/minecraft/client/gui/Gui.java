// Stand-in for Minecraft's Gui (the in-game HUD): keeps the last action-bar message; effect sprite ids.
package net.minecraft.client.gui;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

public class Gui {
    public Component overlayMessage;

    /**
     * animateColor is ignored and no timeout is set, unlike Minecraft.
     */
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
    }

    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        return effect.unwrapKey()
                .map(key -> Identifier.fromNamespaceAndPath(key.identifier().getNamespace(), "mob_effect/" + key.identifier().getPath()))
                .orElse(Identifier.withDefaultNamespace("missingno"));
    }
}
