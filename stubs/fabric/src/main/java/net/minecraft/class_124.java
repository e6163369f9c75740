// Stand-in for Minecraft's Formatting (intermediary class_124), not the real API: the chat colours and
// styles with their legacy code characters.
package net.minecraft;

public enum class_124 {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'),
    GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'),
    WHITE('f'), OBFUSCATED('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private final char code;

    class_124(char code) {
        this.code = code;
    }

    /** The formatting for a code character in either case, or null. */
    public static class_124 method_544(char code) {
        char lower = Character.toLowerCase(code);
        for (class_124 f : values()) {
            if (f.code == lower) {
                return f;
            }
        }
        return null;
    }

    public boolean method_543() {
        return ordinal() <= WHITE.ordinal();
    }
}
