// Stand-in for NeoForge's KeyConflictContext: the built-in key binding contexts.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext {
    IN_GAME
}
