package com.syvaza.duel.fabric.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class TextUtil {
    private TextUtil() {
    }

    /**
     * Applies '&' codes. As in chat, a colour code or &r drops the styles before it, while a style code such as
     * &l adds to them; an '&' before anything else stays as text.
     */
    public static class_2561 color(String text) {
        class_5250 out = class_2561.method_43473();
        List<class_124> styles = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            class_124 code = text.charAt(i) == '&' && i + 1 < text.length() ? class_124.method_544(text.charAt(i + 1)) : null;
            if (code == null) {
                part.append(text.charAt(i));
                continue;
            }
            append(out, part, styles);
            if (code.method_543() || code == class_124.method_544('r')) {
                styles.clear();
            }
            if (code != class_124.method_544('r')) {
                styles.add(code);
            }
            i++;
        }
        append(out, part, styles);
        return out;
    }

    private static void append(class_5250 out, StringBuilder part, List<class_124> styles) {
        if (part.length() == 0) {
            return;
        }
        class_5250 piece = class_2561.method_43470(part.toString());
        for (class_124 style : styles) {
            piece.method_27692(style);
        }
        out.method_10852(piece);
        part.setLength(0);
    }

    /** Pairs are placeholder then value, replaced in order and literally. */
    public static String replace(String text, String... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        return text;
    }
}
