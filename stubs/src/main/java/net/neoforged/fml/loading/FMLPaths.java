// Stand-in for FML's FMLPaths: the config directory, pointed by the launcher at its run directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path = Path.of("config");

    public Path get() {
        return path;
    }

    public void set(Path path) {
        this.path = path;
    }
}
