/*
 * Immutable queue ticket; joinedAt is epoch millis and drives range widening.
 */
package com.syvaza.duel.fabric.queue;

import java.util.UUID;

public record QueueEntry(UUID uuid, String gamemode, QueueType type, long joinedAt, int ping) {
}
