// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {
    private static final long serialVersionUID = 1L;

    private PlayerProfile profile;

    public boolean setOwningPlayer(OfflinePlayer owner) {
        profile = owner == null ? null : new PlayerProfile(owner.getUniqueId(), owner.getName());
        return true;
    }

    public void setOwnerProfile(PlayerProfile profile) {
        this.profile = profile == null ? null : profile.clone();
    }

    public PlayerProfile getOwnerProfile() {
        return profile == null ? null : profile.clone();
    }
}
