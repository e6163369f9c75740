// Stand-in for the WorldEdit API, not the real one: only what this project calls.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;

/**
 * The stand-in's only schematic format, a plain text block list (in a .schem or .schematic file)
 * in place of the binary one:
 * <pre>
 *   # comment lines and blank lines are skipped
 *   origin 0 0 0                   the copy origin; pasting puts it at the paste position
 *   0 0 0 minecraft:stone          one block per line: x y z id (the "minecraft:" prefix may be left out)
 *   3 0 0 minecraft:red_concrete
 * </pre>
 * The clipboard's region is the box around the listed blocks; unlisted positions in it are air.
 * Ids must be blocks the stand-in server knows (its Material names).
 */
public final class ClipboardFormat {
    public static final ClipboardFormat BLOCK_LIST = new ClipboardFormat();

    private ClipboardFormat() {
    }

    public ClipboardReader getReader(InputStream input) {
        BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        return new ClipboardReader() {
            @Override
            public Clipboard read() throws IOException {
                BlockVector3 origin = null;
                Map<BlockVector3, BlockState> blocks = new LinkedHashMap<>();
                int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
                int[] max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
                int number = 0;
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    number++;
                    String[] words = line.trim().split("\\s+");
                    if (words[0].isEmpty() || words[0].startsWith("#")) {
                        continue;
                    }
                    try {
                        if (words[0].equals("origin") && words.length == 4) {
                            origin = BlockVector3.at(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                            continue;
                        }
                        if (words.length != 4) {
                            throw new IllegalArgumentException();
                        }
                        int[] at = {Integer.parseInt(words[0]), Integer.parseInt(words[1]), Integer.parseInt(words[2])};
                        String id = words[3].toLowerCase(Locale.ROOT);
                        id = id.contains(":") ? id : "minecraft:" + id;
                        if (Material.matchMaterial(id) == null) {
                            throw new IOException("unknown block " + id);
                        }
                        blocks.put(BlockVector3.at(at[0], at[1], at[2]), new BlockState(new BlockType(id)));
                        for (int i = 0; i < 3; i++) {
                            min[i] = Math.min(min[i], at[i]);
                            max[i] = Math.max(max[i], at[i]);
                        }
                    } catch (RuntimeException ex) {
                        throw new IOException("Block list line " + number + " is not \"x y z id\": " + line);
                    } catch (IOException ex) {
                        throw new IOException("Block list line " + number + ": " + ex.getMessage());
                    }
                }
                if (origin == null || blocks.isEmpty()) {
                    throw new IOException("A block list needs an origin line and at least one block");
                }
                Region region = new Region(BlockVector3.at(min[0], min[1], min[2]), BlockVector3.at(max[0], max[1], max[2]));
                return new Clipboard(region, origin, blocks);
            }

            @Override
            public void close() throws IOException {
                in.close();
            }
        };
    }
}
