// Stand-in for Minecraft's KeyMapping (with NeoForge's conflict-context constructor): a named key binding that counts clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final InputConstants.Type type;
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext conflictContext, InputConstants.Type type, int keyCode, Category category) {
        this.type = type;
        this.keyCode = keyCode;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) {
        // Only keyboard key codes match here; Minecraft also matches scancode bindings by their
        // scancode.
        return type == InputConstants.Type.KEYSYM && event.key() == keyCode;
    }

    public void click() {
        clickCount++;
    }

    public record Category(Identifier id) {
    }
}
