// Stand-in for Minecraft's StringTag: an NBT string, printed quoted and escaped.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public StringTag {
        java.util.Objects.requireNonNull(value);
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return quote(value);
    }

    /**
     * This always uses double quotes; Minecraft uses single quotes when the text's first quote is
     * a double quote.
     */
    static String quote(String text) {
        StringBuilder out = new StringBuilder(text.length() + 2).append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"' -> out.append("\\\"");
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                case '\r' -> out.append("\\r");
                case '\t' -> out.append("\\t");
                default -> out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
