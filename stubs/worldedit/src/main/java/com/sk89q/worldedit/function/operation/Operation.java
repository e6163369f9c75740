// Stand-in for the WorldEdit API, not the real one: only what this project calls.
package com.sk89q.worldedit.function.operation;

/** A piece of work; resume does the next part and returns what is left, or null when done. */
public interface Operation {
    Operation resume();
}
