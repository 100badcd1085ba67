// Stand-in for Minecraft's TextureManager: textures by id, loaded on first use and released on request.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

// Implements the mod's accessor mixin, as the game's mixin transformation would.
public class TextureManager implements com.hp.skillatlas.mixin.TextureManagerAccess {
    private final Map<Identifier, AbstractTexture> byPath = new HashMap<>();

    @Override
    public Map<Identifier, AbstractTexture> skillAtlas$textures() {
        return byPath;
    }

    /**
     * Any id gets a blank texture, not a loaded file.
     */
    public AbstractTexture getTexture(Identifier id) {
        return byPath.computeIfAbsent(id, k -> new AbstractTexture());
    }

    public void release(Identifier id) {
        AbstractTexture texture = byPath.remove(id);
        if (texture != null) {
            texture.close();
        }
    }
}
