// Stand-in for Minecraft's client singleton: the player, level, screen and HUD fields the launcher sets, and the client services.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public Gui gui = new Gui();
    public Font font = new Font();
    public MouseHandler mouseHandler = new MouseHandler();
    public KeyboardHandler keyboardHandler = new KeyboardHandler();

    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final ClientPacketListener connection = new ClientPacketListener(this);

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * A null screen is stored as is in this stub; Minecraft instead opens the title screen when no
     * level is loaded.
     */
    public void setScreen(Screen next) {
        Screen previous = screen;
        if (previous != null) {
            previous.removed();
        }
        screen = next;
        if (next != null) {
            next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : connection;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }
}
