// Stand-in for Minecraft's SimpleSoundInstance: a sound event played at a pitch and volume.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final float pitch;
    private final float volume;

    public SimpleSoundInstance(SoundEvent sound, float pitch, float volume) {
        this.sound = sound;
        this.pitch = pitch;
        this.volume = volume;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, pitch, volume);
    }

    @Override
    public String toString() {
        return "SimpleSoundInstance[" + sound + ", pitch=" + pitch + ", volume=" + volume + "]";
    }
}
