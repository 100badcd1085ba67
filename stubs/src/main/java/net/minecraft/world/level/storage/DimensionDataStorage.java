// Stand-in for Minecraft's DimensionDataStorage: saved data of a level, loaded from and written to SNBT files.
package net.minecraft.world.level.storage;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);

    private final Path dataDir;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        @SuppressWarnings("unchecked")
        T data = (T) cache.get(type);
        if (data == null) {
            data = read(type);
            if (data == null) {
                data = type.factory().get();
                data.setDirty();
            }
            cache.put(type, data);
        }
        return data;
    }

    // Stand-in: writes every dirty saved data to <dataDir>/<namespace>/<path>.snbt and clears its dirty flag.
    public void save() {
        for (Map.Entry<SavedDataType<?>, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                write(entry.getKey(), entry.getValue());
                entry.getValue().setDirty(false);
            }
        }
    }

    private Path file(SavedDataType<?> type) {
        Identifier id = type.id();
        return dataDir.resolve(id.getNamespace()).resolve(id.getPath() + ".snbt");
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = file(type);
        if (!Files.exists(file)) {
            return null;
        }
        try {
            // This stub reads plain SNBT text, unlike Minecraft, which reads compressed binary
            // NBT.
            CompoundTag root = TagParser.parseCompoundFully(Files.readString(file, StandardCharsets.UTF_8));
            Tag tag = root.get("data");
            if (tag == null) {
                throw new IOException("no 'data' entry");
            }
            return type.codec().parse(NbtOps.INSTANCE, tag).getOrThrow();
        } catch (IOException | CommandSyntaxException | RuntimeException e) {
            LOGGER.error("Error loading saved data {} from {}", type.id(), file, e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        Path file = file(type);
        // This stub writes only the data entry, unlike Minecraft, which also stores a DataVersion
        // and upgrades older files through its data fixer when reading them.
        CompoundTag root = new CompoundTag();
        root.put("data", type.codec().encodeStart(NbtOps.INSTANCE, (T) data).getOrThrow());
        try {
            Files.createDirectories(file.getParent());
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temp, root.toString(), StandardCharsets.UTF_8);
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save data " + type.id() + " to " + file, e);
        }
    }
}
