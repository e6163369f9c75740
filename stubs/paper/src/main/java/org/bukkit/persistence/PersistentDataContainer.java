// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.persistence;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.bukkit.NamespacedKey;

/** Values by key; a value read with another type than it was stored with is an error. */
public class PersistentDataContainer implements Serializable {
    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, Serializable> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key.toString(), (Serializable) value);
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key.toString());
        if (value != null && !type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException("The found tag for " + key + " is not of the requested type");
        }
        return type.getComplexType().cast(value);
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key.toString()));
    }
}
