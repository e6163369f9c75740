package com.syvaza.duel.storage;

import com.syvaza.duel.SYVAZADuel;

/**
 * Selects the appropriate Storage implementation
 * based on the database.type config value: mysql, mariadb, sqlite, file.
 */
public final class StorageFactory {

    private StorageFactory() {}

    public static Storage create(SYVAZADuel plugin) {
        // The value is lowercased, so "MySQL" matches. Any unrecognized value, or a missing one,
        // selects file storage.
        String type = plugin.getConfig().getString("database.type", "file").toLowerCase();
        return switch (type) {
            case "mysql", "mariadb", "sqlite" -> new DatabaseManager(plugin);
            default -> new FileStorage(plugin);
        };
    }
}
