// Stand-in for Minecraft's MinecraftServer, not the real API: its worlds, its online players, its task queue
// (run once per tick) and the lines it prints for what players and the console receive.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5455;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_5455 registries = new class_5455();
    private final List<class_3218> worlds = List.of(new class_3218("overworld", registries),
            new class_3218("the_nether", registries), new class_3218("the_end", registries));
    private final class_3324 playerManager = new class_3324();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());

    public String method_3827() {
        return "1.21.1";
    }

    /** Queues the task for the next executor pass. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Queues the task for the next executor pass. */
    public void method_20493(Runnable task) {
        tasks.add(task);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public Iterable<class_3218> method_3738() {
        return worlds;
    }

    public class_3218 method_30002() {
        return worlds.get(0);
    }

    /** One executor pass, once per tick: the tasks queued before it run; tasks they queue wait for the next pass. */
    protected void runTasks() {
        for (int n = tasks.size(); n > 0; n--) {
            try {
                tasks.poll().run();
            } catch (RuntimeException ex) {
                LOGGER.error("Error executing task", ex);
            }
        }
    }

    /** Prints a line the way the console shows it and keeps it for tests. */
    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    public List<String> output() {
        return output;
    }
}
