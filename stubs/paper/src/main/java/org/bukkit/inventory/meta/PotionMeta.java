// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionEffect;

public class PotionMeta extends ItemMeta {
    private static final long serialVersionUID = 1L;

    private final ArrayList<PotionEffect> effects = new ArrayList<>();

    /** An effect of a type already present replaces it only with overwrite. */
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).getType() == effect.getType()) {
                if (!overwrite) {
                    return false;
                }
                effects.set(i, effect);
                return true;
            }
        }
        return effects.add(effect);
    }

    public List<PotionEffect> getCustomEffects() {
        return List.copyOf(effects);
    }
}
