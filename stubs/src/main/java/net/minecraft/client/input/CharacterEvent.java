// Stand-in for Minecraft's CharacterEvent: one typed character and the modifier keys held.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
