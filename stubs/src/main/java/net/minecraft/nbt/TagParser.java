// Stand-in for Minecraft's TagParser: reads SNBT text (as CompoundTag.toString() prints it) into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class TagParser {
    private static final Pattern DOUBLE_SUFFIX =
            Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT_SUFFIX =
            Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_PLAIN =
            Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern SPECIAL_FLOATING = Pattern.compile("(?:NaN|[-+]?Infinity)[fd]", Pattern.CASE_INSENSITIVE);
    private static final Pattern INTEGER = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        if (text == null) {
            throw new CommandSyntaxException("Expected compound, got nothing");
        }
        TagParser parser = new TagParser(text);
        parser.skipWhitespace();
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.pos < text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private CommandSyntaxException error(String message) {
        int from = Math.max(0, pos - 10);
        return new CommandSyntaxException(message + " at position " + pos + ": ..." + text.substring(from, Math.min(text.length(), pos)) + "<--[HERE]");
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean peek(char c) {
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!peek(c)) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (pos >= text.length()) {
            throw error("Expected value");
        }
        char c = text.charAt(pos);
        if (c == '{') {
            return readCompound();
        }
        if (c == '[') {
            return readListOrArray();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(readQuoted());
        }
        String token = readUnquoted();
        if (token.isEmpty()) {
            throw error("Expected value");
        }
        return typed(token);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        if (peek('}')) {
            pos++;
            return tag;
        }
        while (true) {
            skipWhitespace();
            String key = peek('"') || peek('\'') ? readQuoted() : readUnquoted();
            if (key.isEmpty()) {
                throw error("Expected key");
            }
            expect(':');
            tag.put(key, readValue());
            skipWhitespace();
            if (peek(',')) {
                pos++;
                continue;
            }
            expect('}');
            return tag;
        }
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        expect('[');
        if (pos + 1 < text.length() && "BIL".indexOf(text.charAt(pos)) >= 0 && text.charAt(pos + 1) == ';') {
            char type = text.charAt(pos);
            pos += 2;
            return readArray(type);
        }
        ListTag list = new ListTag();
        skipWhitespace();
        if (peek(']')) {
            pos++;
            return list;
        }
        while (true) {
            list.add(readValue());
            skipWhitespace();
            if (peek(',')) {
                pos++;
                continue;
            }
            expect(']');
            return list;
        }
    }

    private Tag readArray(char type) throws CommandSyntaxException {
        List<Long> values = new ArrayList<>();
        skipWhitespace();
        if (!peek(']')) {
            while (true) {
                if (!(readValue() instanceof NumericTag number) || number instanceof FloatTag || number instanceof DoubleTag) {
                    throw error("Expected an integer in array");
                }
                values.add(number.number().longValue());
                skipWhitespace();
                if (peek(',')) {
                    pos++;
                    continue;
                }
                break;
            }
        }
        expect(']');
        int n = values.size();
        return switch (type) {
            case 'B' -> {
                byte[] bytes = new byte[n];
                for (int i = 0; i < n; i++) {
                    bytes[i] = values.get(i).byteValue();
                }
                yield new ByteArrayTag(bytes);
            }
            case 'I' -> {
                int[] ints = new int[n];
                for (int i = 0; i < n; i++) {
                    ints[i] = values.get(i).intValue();
                }
                yield new IntArrayTag(ints);
            }
            default -> {
                long[] longs = new long[n];
                for (int i = 0; i < n; i++) {
                    longs[i] = values.get(i);
                }
                yield new LongArrayTag(longs);
            }
        };
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) {
                return out.toString();
            }
            if (c != '\\') {
                out.append(c);
                continue;
            }
            if (pos >= text.length()) {
                break;
            }
            char e = text.charAt(pos++);
            switch (e) {
                case '\\', '"', '\'' -> out.append(e);
                case 'n' -> out.append('\n');
                case 'r' -> out.append('\r');
                case 't' -> out.append('\t');
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case 'u' -> {
                    if (pos + 4 > text.length()) {
                        throw error("Invalid unicode escape");
                    }
                    try {
                        out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    } catch (NumberFormatException ex) {
                        throw error("Invalid unicode escape");
                    }
                    pos += 4;
                }
                default -> throw error("Invalid escape sequence '\\" + e + "'");
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9'
                    || c == '_' || c == '-' || c == '.' || c == '+')) {
                break;
            }
            pos++;
        }
        return text.substring(start, pos);
    }

    private static Tag typed(String token) {
        try {
            if (token.equalsIgnoreCase("true")) {
                return new ByteTag((byte) 1);
            }
            if (token.equalsIgnoreCase("false")) {
                return new ByteTag((byte) 0);
            }
            String body = token.substring(0, token.length() - 1);
            char suffix = Character.toLowerCase(token.charAt(token.length() - 1));
            if (SPECIAL_FLOATING.matcher(token).matches()) {
                return suffix == 'f' ? new FloatTag(Float.parseFloat(body)) : new DoubleTag(Double.parseDouble(body));
            }
            if (FLOAT_SUFFIX.matcher(token).matches()) {
                return new FloatTag(Float.parseFloat(body));
            }
            if (DOUBLE_SUFFIX.matcher(token).matches()) {
                return new DoubleTag(Double.parseDouble(body));
            }
            if (INTEGER.matcher(body).matches()) {
                switch (suffix) {
                    case 'b' -> {
                        return new ByteTag(Byte.parseByte(body));
                    }
                    case 's' -> {
                        return new ShortTag(Short.parseShort(body));
                    }
                    case 'l' -> {
                        return new LongTag(Long.parseLong(body));
                    }
                    default -> {
                    }
                }
            }
            if (INTEGER.matcher(token).matches()) {
                return IntTag.valueOf(Integer.parseInt(token));
            }
            if (DOUBLE_PLAIN.matcher(token).matches()) {
                return new DoubleTag(Double.parseDouble(token));
            }
        } catch (NumberFormatException e) {
            return StringTag.valueOf(token);
        }
        return StringTag.valueOf(token);
    }
}
