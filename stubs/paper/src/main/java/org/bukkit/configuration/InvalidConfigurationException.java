// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
