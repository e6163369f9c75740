// Stand-in for Minecraft's World (intermediary class_1937), not the real API: its blocks are kept in a map,
// air where none is set.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1937 {
    private final class_5321<class_1937> key;
    private final class_5455 registries;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();

    protected class_1937(class_5321<class_1937> key, class_5455 registries) {
        this.key = key;
        this.registries = registries;
    }

    /** Always false: the stand-in only has the server's worlds. */
    public boolean method_8608() {
        return false;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        class_2680 air = class_2246.field_10124.method_9564();
        class_2680 old = state == air ? blocks.remove(pos) : blocks.put(pos, state);
        return old != state && !(old == null && state == air);
    }

    class_5455 registries() {
        return registries;
    }
}
