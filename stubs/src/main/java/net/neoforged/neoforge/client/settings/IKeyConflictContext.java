// Stand-in for NeoForge's IKeyConflictContext: where a key binding applies.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
}
