// Stand-in for the WorldEdit API, not the real one: only what this project calls.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ClipboardFormats {
    private ClipboardFormats() {
    }

    /** The format that can read the file, or null: only block-list files are known here. */
    public static ClipboardFormat findByFile(File file) {
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String text = line.trim();
                if (!text.isEmpty() && !text.startsWith("#")) {
                    return text.startsWith("origin ") ? ClipboardFormat.BLOCK_LIST : null;
                }
            }
        } catch (IOException ex) {
            // unreadable or not text: no known format
        }
        return null;
    }
}
