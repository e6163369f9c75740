// Stand-in Fabric dedicated server, not the real host: loads the mods whose fabric.mod.json is on the classpath,
// fires the Fabric events, ticks 20 times a second and runs console lines from standard input between ticks.
// Tests drive the same object with line(...) and tick(n).
package com.syvaza.stub.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FabricServer extends MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static final String END_OF_INPUT = new String("");
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Set<UUID> ops = new HashSet<>();
    private final PacketSender packetSender = new PacketSender() {
    };
    private boolean stopped;

    public FabricServer() {
        // Clears listeners that an earlier server in the same JVM registered; real Fabric events
        // have no reset, so their registrations last for the whole process.
        Event.resetAll();
    }

    /** Calls each mod's main entrypoints, registers commands, then fires server start. */
    public void start() throws IOException, ReflectiveOperationException {
        // Mods are found through every fabric.mod.json on the classpath and only their main
        // entrypoints run; unlike Fabric Loader, no server entrypoints, dependencies or mixins are
        // handled.
        Enumeration<URL> files = FabricServer.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            LOGGER.info("Loading mod {}", mod.get("id").getAsString());
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            for (JsonElement entry : entrypoints != null && entrypoints.has("main") ? entrypoints.getAsJsonArray("main") : List.<JsonElement>of()) {
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                ((ModInitializer) Class.forName(className).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_2170.class_5364.DEDICATED);
        LOGGER.info("Done! Stand-in Fabric server for Minecraft {} is running", method_3827());
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            runTasks();
            // Only the end-of-tick event fires; no worlds or entities are ticked.
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        }
    }

    /** Fires server stopping, then disconnects everyone. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        LOGGER.info("Stopping server");
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        List.copyOf(method_3760().players()).forEach(this::quit);
    }

    /** Runs one console line (see README for the lines). */
    public void line(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words.length >= 2 && words[1].startsWith("/")) {
                String command = line.substring(line.indexOf('/') + 1);
                if (words[0].equals("console")) {
                    command(new class_2168(this, null, 4), "Server", command);
                } else {
                    withPlayer(words[0], p -> command(new class_2168(this, p, ops.contains(p.method_5667()) ? 4 : 0), words[0], command));
                }
                return;
            }
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> join(words[1]);
                case "quit" -> withPlayer(words[1], this::quit);
                case "op" -> {
                    // Op status lives only in memory for this run, keyed by offline UUID, and
                    // always means permission level 4; nothing is written to ops.json.
                    ops.add(offlineUuid(words[1]));
                    LOGGER.info("Made {} a server operator", words[1]);
                }
                case "click" -> withPlayer(words[1], p -> click(p, Integer.parseInt(words[2]), words.length > 3 ? words[3] : "left"));
                case "close" -> withPlayer(words[1], class_3222::method_7346);
                case "hold" -> withPlayer(words[1], p -> p.method_31548().selectedSlot = Math.floorMod(Integer.parseInt(words[2]), 9));
                // Only the Fabric callback runs; a pass result is never followed by the held
                // item's own use behaviour.
                case "use" -> withPlayer(words[1], p -> UseItemCallback.EVENT.invoker().interact(p, p.method_51469(), class_1268.field_5808));
                case "move" -> withPlayer(words[1], p -> p.method_14251(p.method_51469(), Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]), p.method_36454(), p.method_36455()));
                case "kill" -> withPlayer(words[1], p -> kill(p, words.length > 2 ? method_3760().getPlayer(words[2]) : null));
                case "respawn" -> withPlayer(words[1], this::respawn);
                case "wait" -> tick(Integer.parseInt(words[1]));
                case "inv" -> withPlayer(words[1], this::printInventory);
                case "screen" -> withPlayer(words[1], this::printScreen);
                case "stop" -> stop();
                default -> print("Unknown console line: " + line);
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException ex) {
            print("Missing or bad value in console line: " + line);
        }
    }

    private void withPlayer(String name, Consumer<class_3222> action) {
        class_3222 player = method_3760().getPlayer(name);
        if (player == null) {
            print("No player named " + name + " is online");
        } else {
            action.accept(player);
        }
    }

    private void command(class_2168 source, String who, String command) {
        LOGGER.info("{} issued server command: /{}", who, command);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException ex) {
            source.send(ex.getMessage());
        } catch (RuntimeException ex) {
            LOGGER.error("Command exception: /{}", command, ex);
            source.send("An unexpected error occurred trying to execute that command");
        }
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A new player appears at the world spawn (0.5, 64, 0.5 in the overworld). */
    private void join(String name) {
        if (method_3760().getPlayer(name) != null) {
            print(name + " is already online");
            return;
        }
        class_3218 world = method_30002();
        class_3222 player = new class_3222(this, world, new GameProfile(offlineUuid(name), name));
        player.method_14251(world, 0.5, 64, 0.5, 0, 0);
        method_3760().players().add(player);
        LOGGER.info("{} joined the game", name);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, packetSender, this);
    }

    private void quit(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
        method_3760().players().remove(player);
        LOGGER.info("{} left the game", player.method_7334().getName());
    }

    /** The player's items drop (they leave the inventory) and the death event fires; they stay dead until respawn. */
    private void kill(class_3222 player, class_3222 killer) {
        String name = player.method_7334().getName();
        if (player.health() <= 0) {
            print(name + " is already dead");
            return;
        }
        player.method_6033(0);
        // Items are cleared rather than spawned as item entities in the world, and no
        // keepInventory rule is consulted.
        player.method_31548().method_5448();
        player.method_7346();
        LOGGER.info(killer == null ? "{} died" : "{} was slain by {}", name, killer == null ? null : killer.method_7334().getName());
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(player, new class_1282(killer));
    }

    private void respawn(class_3222 player) {
        if (player.health() > 0) {
            print(player.method_7334().getName() + " is not dead");
            return;
        }
        // Revives this same player object at the fixed spawn with full health and food 20;
        // Minecraft builds a new player entity on respawn, and no respawn event fires here.
        player.method_6033(player.method_6063());
        player.method_7344().method_7580(20);
        player.method_14251(method_30002(), 0.5, 64, 0.5, 0, 0);
    }

    private void click(class_3222 player, int slot, String how) {
        if (player.currentScreenHandler == null) {
            print(player.method_7334().getName() + " has no open screen");
            return;
        }
        player.currentScreenHandler.method_7593(slot, how.equals("right") ? 1 : 0,
                how.equals("shift") ? class_1713.field_7794 : class_1713.field_7790, player);
    }

    private void printInventory(class_3222 p) {
        print(p.method_7334().getName() + ": health " + p.health() + ", " + p.method_7344() + ", in "
                + p.method_51469().method_27983().method_29177().method_12832() + " at " + p.method_19538()
                + ", holding slot " + p.method_31548().selectedSlot);
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            class_1799 stack = p.method_31548().method_5438(i);
            if (!stack.method_7960()) {
                print("  " + i + ": " + stack);
            }
        }
    }

    private void printScreen(class_3222 p) {
        if (!(p.currentScreenHandler instanceof class_1707 chest)) {
            print(p.method_7334().getName() + " has no open screen");
            return;
        }
        print(p.method_7334().getName() + "'s screen: " + p.screenTitle.getString());
        for (int i = 0; i < chest.getInventory().method_5439(); i++) {
            class_1799 stack = chest.getInventory().method_5438(i);
            if (!stack.method_7960()) {
                print("  " + i + ": " + stack);
            }
        }
    }

    /** Console: ticks 20 times a second; lines from standard input run between ticks; end of input stops. */
    public static void main(String[] args) throws Exception {
        FabricServer server = new FabricServer();
        server.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // Treated as the end of input.
            }
            lines.add(END_OF_INPUT);
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();

        int waiting = 0;
        long next = System.nanoTime();
        while (!server.stopped) {
            server.tick(1);
            waiting = Math.max(0, waiting - 1);
            for (String line; waiting == 0 && !server.stopped && (line = lines.poll()) != null; ) {
                if (line == END_OF_INPUT) {
                    server.stop();
                } else if (line.trim().matches("wait \\d+")) {
                    waiting = Integer.parseInt(line.trim().substring(5));
                } else {
                    server.print("> " + line);
                    server.line(line);
                }
            }
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            }
        }
    }
}
