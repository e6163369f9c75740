// Stand-in for the WorldEdit API, not the real one: only what this project calls.
package com.sk89q.worldedit.function.operation;

public final class Operations {
    private Operations() {
    }

    public static void complete(Operation operation) {
        for (Operation next = operation; next != null; next = next.resume()) {
            // runs until nothing is left
        }
    }
}
