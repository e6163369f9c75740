/*
 * Only RANKED enforces the Elo range; each type queues separately.
 */
package com.syvaza.duel.fabric.queue;

public enum QueueType {
    RANKED,
    UNRANKED
}
