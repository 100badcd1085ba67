// Stand-in for Minecraft's SimpleSoundInstance: a sound event played at a pitch and volume.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    public SimpleSoundInstance(SoundEvent sound, float pitch, float volume) {
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, pitch, volume);
    }
}
