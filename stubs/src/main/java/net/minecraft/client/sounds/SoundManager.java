// Stand-in for Minecraft's SoundManager: nothing is heard; it counts the sounds played.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private int plays;

    public void play(SoundInstance sound) {
        plays++;
    }
}
