// Stand-in for Minecraft's ResourceManager: the client resources, read from assets/<namespace>/<path> on the classpath.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    private final ClassLoader loader = ResourceManager.class.getClassLoader();

    public Optional<Resource> getResource(Identifier id) {
        URL url = loader.getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    public InputStream open(Identifier id) throws IOException {
        Optional<Resource> resource = getResource(id);
        if (resource.isEmpty()) {
            throw new FileNotFoundException(id.toString());
        }
        return resource.get().open();
    }

    public Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                // Only assets roots on the file system are listed; roots inside jar files are
                // skipped. The game's manager lists matching resources from every loaded pack.
                if ("file".equals(root.getProtocol())) {
                    listDirectory(Path.of(root.toURI()), directory, filter, out);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private void listDirectory(Path assets, String directory, Predicate<Identifier> filter, Map<Identifier, Resource> out) throws IOException {
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path ns : namespaces.filter(Files::isDirectory).toList()) {
                Path start = ns.resolve(directory);
                if (!Files.isDirectory(start)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(start)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        String path = ns.relativize(file).toString().replace('\\', '/');
                        add(ns.getFileName().toString(), path, filter, out);
                    }
                }
            }
        }
    }

    private void add(String namespace, String path, Predicate<Identifier> filter, Map<Identifier, Resource> out) {
        Identifier id = Identifier.tryParse(namespace + ":" + path);
        if (id == null || out.containsKey(id) || !filter.test(id)) {
            return;
        }
        getResource(id).ifPresent(resource -> out.put(id, resource));
    }
}
