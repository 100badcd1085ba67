// Stand-in for Minecraft's language table: the English texts of assets/*/lang/en_us.json on the classpath.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

final class Translations {
    /**
     * Every letter after % takes the next argument here, unlike Minecraft, where any letter other
     * than s is a format error.
     */
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static volatile Map<String, String> texts;

    static String format(String key, String fallback, Object[] args) {
        String pattern = table().get(key);
        if (pattern == null) {
            pattern = fallback != null ? fallback : key;
        }
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) {
                Object arg = args[index];
                out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            } else {
                out.append(m.group());
            }
        }
        return out.append(pattern.substring(last)).toString();
    }

    private static Map<String, String> table() {
        Map<String, String> table = texts;
        if (table == null) {
            synchronized (Translations.class) {
                if (texts == null) {
                    texts = load();
                }
                table = texts;
            }
        }
        return table;
    }

    /**
     * Only assets folders that are plain directories on the classpath are read, so language files
     * inside jars are skipped, and only en_us is loaded, unlike Minecraft, which reads the
     * selected language from every resource pack.
     */
    private static Map<String, String> load() {
        Map<String, String> table = new HashMap<>();
        ClassLoader loader = Translations.class.getClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                        for (Path namespace : namespaces.toList()) {
                            Path file = namespace.resolve("lang/en_us.json");
                            if (Files.isRegularFile(file)) {
                                try (InputStream in = Files.newInputStream(file)) {
                                    read(in, table);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read language files", e);
        }
        return table;
    }

    private static void read(InputStream in, Map<String, String> table) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    table.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
    }
}
