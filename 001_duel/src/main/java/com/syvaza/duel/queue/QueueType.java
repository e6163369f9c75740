/*
 * Decides whether matching uses the Elo gap alone or a weighted score.
 */
package com.syvaza.duel.queue;

public enum QueueType
{
    RANKED, UNRANKED
}
