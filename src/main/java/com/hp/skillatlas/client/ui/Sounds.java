/*
 * Plays three fixed interface sounds through the client's sound manager, each with its own pitch
 * and volume.
 */
package com.hp.skillatlas.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/** The handful of sounds the interface makes. */
public final class Sounds {

    private Sounds() {
    }

    public static void click() {
        // UI_BUTTON_CLICK and NOTE_BLOCK_BASS are unwrapped with value(), while PLAYER_LEVELUP is
        // passed as it is.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0F, 0.6F));
    }

    public static void learn() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 1.2F, 0.5F));
    }

    public static void error() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS.value(), 0.7F, 0.6F));
    }
}
