// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.profile;

import java.io.Serializable;
import java.net.URL;

public class PlayerTextures implements Serializable {
    private static final long serialVersionUID = 1L;

    private URL skin;

    public URL getSkin() {
        return skin;
    }

    public void setSkin(URL skin) {
        this.skin = skin;
    }
}
