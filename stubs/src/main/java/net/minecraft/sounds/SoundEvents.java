// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    /**
     * Holders here are direct, not the game's registry references.
     */
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(event("ui.button.click"));
    public static final SoundEvent PLAYER_LEVELUP = event("entity.player.levelup");
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = Holder.direct(event("block.note_block.bass"));

    private static SoundEvent event(String path) {
        return new SoundEvent(Identifier.withDefaultNamespace(path));
    }
}
