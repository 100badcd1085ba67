/*
 * Mixin accessor that exposes TextureManager's private byPath map, which maps identifiers to
 * loaded textures, under the name skillAtlas$textures.
 */
package com.hp.skillatlas.mixin;

import java.util.Map;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TextureManager.class)
public interface TextureManagerAccess {
    @Accessor("byPath")
    Map<Identifier, AbstractTexture> skillAtlas$textures();
}
