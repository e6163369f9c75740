// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.profile;

import java.io.Serializable;
import java.util.UUID;

public class PlayerProfile implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private final UUID uniqueId;
    private final String name;
    private PlayerTextures textures = new PlayerTextures();

    public PlayerProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("Name and ID cannot both be blank");
        }
        this.uniqueId = uniqueId;
        this.name = name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    /** A copy: changes take effect through setTextures. */
    public PlayerTextures getTextures() {
        PlayerTextures copy = new PlayerTextures();
        copy.setSkin(textures.getSkin());
        return copy;
    }

    public void setTextures(PlayerTextures textures) {
        this.textures = new PlayerTextures();
        // Only the skin URL carries over; Bukkit's PlayerTextures also hold a cape URL and a skin
        // model.
        this.textures.setSkin(textures == null ? null : textures.getSkin());
    }

    @Override
    public PlayerProfile clone() {
        PlayerProfile copy = new PlayerProfile(uniqueId, name);
        copy.setTextures(textures);
        return copy;
    }
}
