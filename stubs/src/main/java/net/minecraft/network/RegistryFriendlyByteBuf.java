// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf that also carries the registries.
package net.minecraft.network;

/**
 * Has no registry access, unlike Minecraft's.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
