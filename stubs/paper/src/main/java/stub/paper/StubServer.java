// Stand-in for the Paper server, not the real one: only what this project calls.
package stub.paper;

import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in Paper server. It loads the plug-in named by plugin.yml on the class path (data
 * folder ROOT/plugins/NAME), has one world "world", and takes console lines (the README lists
 * them). Run from main it ticks 20 times a second, reads lines from standard input between
 * ticks and prints to standard output; end of input or "stop" disables the plug-in and exits.
 *
 * <p>Tests drive the same object with manual ticks:
 * <pre>
 *   StubServer server = new StubServer(Path root);  // data under root/plugins/NAME
 *   server.start();                                 // loads and enables the plug-in
 *   server.line("join Alice");                      // any console line, as typed on stdin ("wait N" ticks N times here)
 *   server.tick(20);                                // runs due tasks on this thread, waits for async work handed out so far
 *   List&lt;String&gt; lines = server.takeOutput();   // printed lines since the last take (output() keeps them)
 *   Player alice = server.player("Alice");          // an online player, or null
 *   server.plugin();                                // the loaded JavaPlugin
 *   server.stop();                                  // disables the plug-in
 * </pre>
 * Output lines: "[NAME] text" (chat/messages, colour codes stripped), "[NAME title] text",
 * "[NAME subtitle] text", "[NAME actionbar] text", "[NAME kicked] reason", "[console] text",
 * "[LEVEL] [Plugin] message" (plug-in logger), "[LEVEL] message" (server logger), "[NAME inv] ...",
 * "[NAME screen] ...", and "[server] ..." for what the console line itself reports.
 */
public final class StubServer implements Server {
    private static final String EOF = new String("end of input");
    private static final String NO_PERMISSION = "I'm sorry, but you do not have permission to perform this command. "
            + "Please contact the server administrators if you believe that this is in error.";

    private final Path root;
    private final List<String> out = new ArrayList<>();
    private final Logger logger;
    private final World world = new World("world");
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final Map<String, Set<String>> granted = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboards = new ScoreboardManager();
    private final Scheduler scheduler;
    private final ConsoleSender console = new ConsoleSender();
    private final YamlConfiguration userCache;
    private JavaPlugin plugin;
    private long currentTick;
    private volatile boolean running;
    private boolean interactive;
    private boolean echo;
    private int waitTicks;

    public StubServer(Path root) {
        this.root = root;
        this.logger = newLogger("");
        this.scheduler = new Scheduler(logger);
        this.userCache = YamlConfiguration.loadConfiguration(root.resolve("usercache.yml").toFile());
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(Path.of(args.length > 0 ? args[0] : "run"));
        server.interactive = true;
        server.echo = true;
        server.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ex) {
                server.logger.warning("Console input failed: " + ex);
            }
            lines.add(EOF);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (server.running) {
            while (server.running && server.waitTicks == 0 && !lines.isEmpty()) {
                String line = lines.poll();
                if (line == EOF) {
                    server.stop();
                } else {
                    server.line(line);
                }
            }
            if (!server.running) {
                break;
            }
            server.tick(1);
            server.waitTicks = Math.max(0, server.waitTicks - 1);
            next = Math.max(next + 50_000_000L, System.nanoTime() - 50_000_000L);
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            }
        }
        System.exit(0);
    }

    // ---- test API ----

    /** Reads plugin.yml from the class path, creates the main class and enables it. */
    public void start() throws Exception {
        Bukkit.setServer(this);
        running = true;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("No plugin.yml on the class path");
            }
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, description, root.resolve("plugins").resolve(name).toFile(), newLogger("[" + name + "] "));
        readCommands(description);
        try {
            Class.forName("com.sk89q.worldedit.WorldEdit", false, loader);
            // Registered whenever WorldEdit classes are on the class path, this entry makes the
            // plug-in manager list FastAsyncWorldEdit as enabled without loading it; disablePlugin
            // never touches it.
            pluginManager.addPlugin(new Plugin() {
                @Override
                public String getName() {
                    return "FastAsyncWorldEdit";
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }
            });
        } catch (ClassNotFoundException ex) {
            // WorldEdit is not installed
        }
        pluginManager.addPlugin(plugin);
        plugin.getLogger().info("Enabling " + name + " v" + description.get("version"));
        try {
            plugin.setEnabled(true);
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + name, ex);
            disablePlugin();
        }
    }

    /** Disables the plug-in; its tasks are cancelled and its listeners dropped. */
    public void stop() {
        if (plugin != null && plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getName());
            disablePlugin();
        }
        scheduler.shutdown();
        running = false;
    }

    /** Runs n ticks on the calling thread. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.runDue(++currentTick);
            // Each tick waits up to 10 s for the async work handed out so far; Paper's main thread
            // never waits for async tasks.
            scheduler.awaitAsync();
        }
    }

    public List<String> output() {
        synchronized (out) {
            return new ArrayList<>(out);
        }
    }

    public List<String> takeOutput() {
        synchronized (out) {
            List<String> taken = new ArrayList<>(out);
            out.clear();
            return taken;
        }
    }

    public Player player(String name) {
        return getPlayerExact(name);
    }

    public JavaPlugin plugin() {
        return plugin;
    }

    /** One console line; a line the server cannot carry out is reported as "[server] ...". */
    public void line(String text) {
        String line = text.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> join(words[1]);
                case "quit" -> quit(need(words[1]));
                case "op" -> ops.add(words[1].toLowerCase(Locale.ROOT));
                case "perm" -> granted.computeIfAbsent(words[1].toLowerCase(Locale.ROOT), k -> ConcurrentHashMap.newKeySet()).add(words[2]);
                case "console" -> dispatch(console, commandText(line, words[0]));
                case "chat" -> chat(need(words[1]), line.substring(4).trim().substring(words[1].length()).trim());
                case "click" -> click(need(words[1]), Integer.parseInt(words[2]), words.length > 3 ? words[3] : "left");
                case "close" -> need(words[1]).closeInventory();
                case "hold" -> need(words[1]).getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
                case "use" -> use(need(words[1]));
                case "drop" -> drop(need(words[1]));
                case "sneak" -> sneak(need(words[1]));
                case "move" -> move(need(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "hit" -> hit(need(words[1]), need(words[2]));
                case "kill" -> kill(need(words[1]), words.length > 2 ? need(words[2]) : null);
                case "respawn" -> respawn(need(words[1]));
                case "mob" -> mob(EntityType.valueOf(words[1].toUpperCase(Locale.ROOT)),
                        CreatureSpawnEvent.SpawnReason.valueOf(words[2].toUpperCase(Locale.ROOT)));
                case "wait" -> {
                    if (interactive) {
                        waitTicks += Integer.parseInt(words[1]);
                    } else {
                        tick(Integer.parseInt(words[1]));
                    }
                }
                case "inv" -> printInventory(need(words[1]));
                case "screen" -> printScreen(need(words[1]));
                case "stop" -> stop();
                default -> {
                    if (words.length < 2 || !words[1].startsWith("/")) {
                        throw new IllegalArgumentException("unknown console line");
                    }
                    Player player = need(words[0]);
                    String command = commandText(line, words[0]);
                    logger.info(player.getName() + " issued server command: /" + command);
                    dispatch(player, command);
                }
            }
        } catch (RuntimeException ex) {
            printRaw("[server] cannot run \"" + line + "\": " + (ex.getMessage() != null ? ex.getMessage() : ex.toString()));
        }
    }

    // ---- console lines ----

    private static String commandText(String line, String first) {
        String rest = line.substring(first.length()).trim();
        return rest.startsWith("/") ? rest.substring(1) : rest;
    }

    private Player need(String name) {
        Player player = getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("no player online named " + name);
        }
        return player;
    }

    /** Routes a typed command to the plugin.yml command (name or alias), checking its permission. */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage(NO_PERMISSION);
            return;
        }
        try {
            if (!command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length))
                    && !command.getUsage().isEmpty()) {
                for (String usage : command.getUsage().replace("<command>", parts[0]).split("\n")) {
                    sender.sendMessage(usage);
                }
            }
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + parts[0] + "' in plugin " + plugin.getName(), ex);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command", NamedTextColor.RED));
        }
    }

    private void readCommands(Map<?, ?> description) {
        if (description.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((node, spec) -> permissionDefaults.put(String.valueOf(node),
                    spec instanceof Map<?, ?> m ? String.valueOf(m.get("default")).toLowerCase(Locale.ROOT) : "op"));
        }
        if (!(description.get("commands") instanceof Map<?, ?> declared)) {
            return;
        }
        List<PluginCommand> all = new ArrayList<>();
        declared.forEach((key, value) -> {
            Map<?, ?> spec = value instanceof Map<?, ?> m ? m : Map.of();
            Object aliases = spec.get("aliases");
            List<String> names = aliases instanceof List<?> list ? list.stream().map(String::valueOf).toList()
                    : aliases != null ? List.of(String.valueOf(aliases)) : List.of();
            String name = String.valueOf(key).toLowerCase(Locale.ROOT);
            PluginCommand command = new PluginCommand(name, spec.get("usage") != null ? String.valueOf(spec.get("usage")) : "",
                    spec.get("permission") != null ? String.valueOf(spec.get("permission")) : null, names, plugin);
            commands.put(name, command);
            all.add(command);
        });
        for (PluginCommand command : all) {
            command.getAliases().forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
        }
    }

    private void join(String name) {
        if (getPlayerExact(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        // The offline-mode UUID of the name, so a name always maps to the same id; an online-mode
        // Paper server uses the account's own id.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        userCache.set(id.toString(), name);
        try {
            userCache.save(root.resolve("usercache.yml").toFile());
        } catch (IOException ex) {
            logger.warning("Could not save usercache.yml: " + ex);
        }
        Player player = new Player(this, name, id, world.getSpawnLocation());
        players.add(player);
        world.addEntity(player);
        // The console line is fixed and is written before the event, so a changed or removed join
        // message never reaches the console; Paper prints the event's message there.
        logger.info(name + " joined the game");
        PlayerJoinEvent event = new PlayerJoinEvent(player, Component.text(name + " joined the game", NamedTextColor.YELLOW));
        pluginManager.callEvent(event);
        if (event.joinMessage() != null) {
            players.forEach(p -> p.sendMessage(event.joinMessage()));
        }
    }

    /** The open screen's close event, then the quit event, as on the host; the player's tasks retire. */
    private void quit(Player player) {
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, Component.text(player.getName() + " left the game", NamedTextColor.YELLOW));
        pluginManager.callEvent(event);
        players.remove(player);
        world.removeEntity(player);
        scheduler.retire(player);
        // Fixed as on join, and not the event's quit message that Paper prints.
        logger.info(player.getName() + " left the game");
        if (event.quitMessage() != null) {
            players.forEach(p -> p.sendMessage(event.quitMessage()));
        }
    }

    /** Fired off the main thread (the caller waits, 10 s at most); when not cancelled every viewer gets "<name> message". */
    private void chat(Player player, String message) {
        Set<Audience> viewers = new LinkedHashSet<>(players);
        viewers.add(console);
        AsyncChatEvent event = new AsyncChatEvent(player, viewers, Component.text(message));
        Thread thread = new Thread(() -> pluginManager.callEvent(event), "Async Chat Thread");
        thread.start();
        try {
            thread.join(10_000);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        if (!event.isCancelled()) {
            // Always built from the player's name; Paper renders the line with the event's chat
            // renderer, which by default uses the display name.
            Component shown = Component.text("<" + player.getName() + "> ").append(event.message());
            event.viewers().forEach(viewer -> viewer.sendMessage(shown));
        }
    }

    /** The click event first; when it is not cancelled (and the screen stayed open) the click is carried out. */
    private void click(Player player, int rawSlot, String how) {
        // Only left, right and shift-left clicks are modelled; the game's number keys, drops,
        // double clicks and drags are not.
        ClickType type = switch (how.toLowerCase(Locale.ROOT)) {
            case "left" -> ClickType.LEFT;
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            default -> throw new IllegalArgumentException("click is left, right or shift");
        };
        InventoryView view = player.getOpenInventory();
        if (view.getInventory(rawSlot) == null) {
            throw new IllegalArgumentException("no slot " + rawSlot + " in the open screen");
        }
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        pluginManager.callEvent(event);
        if (event.isCancelled() || player.getOpenInventory() != view) {
            return;
        }
        Inventory clicked = view.getInventory(rawSlot);
        int slot = view.convertSlot(rawSlot);
        ItemStack current = clicked.getItem(slot);
        ItemStack cursor = player.getItemOnCursor().getType().isAir() ? null : player.getItemOnCursor();
        if (type == ClickType.SHIFT_LEFT) {
            if (current != null) {
                clicked.setItem(slot, moveInto(view, clicked, slot, current));
            }
        } else if (cursor == null) {
            if (current != null) {
                int take = type == ClickType.RIGHT ? (current.getAmount() + 1) / 2 : current.getAmount();
                player.setItemOnCursor(withAmount(current, take));
                clicked.setItem(slot, withAmount(current, current.getAmount() - take));
            }
        } else if (current == null || current.isSimilar(cursor)) {
            int have = current == null ? 0 : current.getAmount();
            int put = Math.min(type == ClickType.RIGHT ? 1 : cursor.getAmount(), cursor.getMaxStackSize() - have);
            clicked.setItem(slot, withAmount(cursor, have + put));
            player.setItemOnCursor(withAmount(cursor, cursor.getAmount() - put));
        } else {
            ItemStack held = cursor.clone();
            player.setItemOnCursor(current);
            clicked.setItem(slot, held);
        }
    }

    private static ItemStack withAmount(ItemStack stack, int amount) {
        if (amount <= 0) {
            return null;
        }
        ItemStack copy = stack.clone();
        copy.setAmount(amount);
        return copy;
    }

    /**
     * Shift-click: from the top inventory into the player's (hotbar from its right end, then the
     * main inventory from the bottom), from the player's into the top one; with only the player's
     * own screen open, between hotbar and main inventory. Returns what stays behind.
     */
    private static ItemStack moveInto(InventoryView view, Inventory from, int fromSlot, ItemStack stack) {
        // Armour is moved like any other item, not into its armour slot as a shift-click in the
        // game's own inventory screen does.
        Inventory top = view.getTopInventory();
        PlayerInventory bottom = view.getBottomInventory();
        Inventory target;
        List<Integer> slots = new ArrayList<>();
        if (from == top) {
            target = bottom;
            for (int i = 8; i >= 0; i--) {
                slots.add(i);
            }
            for (int i = 35; i >= 9; i--) {
                slots.add(i);
            }
        } else if (top.getType() != InventoryType.CRAFTING) {
            target = top;
            for (int i = 0; i < top.getSize(); i++) {
                slots.add(i);
            }
        } else {
            target = bottom;
            for (int i = fromSlot < 9 ? 9 : 0; i < (fromSlot < 9 ? 36 : 9); i++) {
                slots.add(i);
            }
        }
        int left = stack.getAmount();
        int max = stack.getMaxStackSize();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int i : slots) {
                ItemStack here = target.getItem(i);
                if (pass == 0 && here != null && here.isSimilar(stack) && here.getAmount() < max) {
                    int moved = Math.min(left, max - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    left -= moved;
                } else if (pass == 1 && here == null) {
                    target.setItem(i, withAmount(stack, Math.min(left, max)));
                    left -= Math.min(left, max);
                }
                if (left == 0) {
                    break;
                }
            }
        }
        return withAmount(stack, left);
    }

    /** Right-click in the air with the held item; an empty hand sends nothing, as with a real client. */
    private void use(Player player) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (!held.getType().isAir()) {
            pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, held, EquipmentSlot.HAND));
        }
    }

    /** Drops one of the held item; a cancelled drop puts it back. */
    private void drop(Player player) {
        PlayerInventory inventory = player.getInventory();
        int slot = inventory.getHeldItemSlot();
        ItemStack held = inventory.getItem(slot);
        if (held == null) {
            return;
        }
        ItemStack before = held.clone();
        inventory.setItem(slot, withAmount(held, held.getAmount() - 1));
        Item item = dropItem(player, withAmount(held, 1));
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, item);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            item.remove();
            inventory.setItem(slot, before);
        }
    }

    /** Host side: an item entity at the player's feet. */
    public Item dropItem(Player player, ItemStack stack) {
        // The item lies at the player's location without motion; the game throws a dropped item
        // from eye height.
        Item item = new Item(player.getLocation(), stack);
        player.getWorld().addEntity(item);
        return item;
    }

    /** A press: sneaking starts, then stops. */
    private void sneak(Player player) {
        for (boolean sneaking : new boolean[] {true, false}) {
            PlayerToggleSneakEvent event = new PlayerToggleSneakEvent(player, sneaking);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                player.setSneaking(sneaking);
            }
        }
    }

    private void move(Player player, double x, double y, double z) {
        Location from = player.getLocation();
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch()));
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            player.teleport(event.getTo());
        }
    }

    /** A melee hit of 1 damage; creative, spectator and invulnerable players take none (no event). */
    private void hit(Player attacker, Player victim) {
        if (victim.isDead() || victim.isInvulnerable() || victim.getGameMode() == GameMode.CREATIVE
                || victim.getGameMode() == GameMode.SPECTATOR) {
            return;
        }
        // Always 1 damage, whatever the attacker holds; in the game the weapon, effects and the
        // victim's armour set the amount.
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, victim, 1.0);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        double health = victim.getHealth() - event.getDamage();
        if (health <= 0) {
            kill(victim, attacker);
        } else {
            victim.setHealth(Math.min(health, victim.getMaxHealth()));
        }
    }

    /** Host side: the player dies; the inventory is emptied and the event's drops lie in the world. */
    public void kill(Player player, Player killer) {
        if (player.isDead()) {
            return;
        }
        player.setDead(true, killer);
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null) {
                drops.add(item.clone());
            }
        }
        PlayerDeathEvent event = new PlayerDeathEvent(player, drops,
                killer == null ? player.getName() + " died" : player.getName() + " was slain by " + killer.getName());
        pluginManager.callEvent(event);
        // The inventory is cleared whatever the event says, whereas on Paper a death event told to
        // keep the inventory leaves it in place.
        player.getInventory().clear();
        event.getDrops().forEach(item -> dropItem(player, item));
        if (event.getDeathMessage() != null) {
            // Only players get the death message; the real server also shows it on the console.
            players.forEach(p -> p.sendMessage(event.getDeathMessage()));
        }
    }

    /** Host side: the respawn event, then the player stands at the (possibly changed) respawn location. */
    public void respawn(Player player) {
        if (!player.isDead()) {
            return;
        }
        PlayerRespawnEvent event = new PlayerRespawnEvent(player, world.getSpawnLocation());
        pluginManager.callEvent(event);
        player.setDead(false, null);
        player.getActivePotionEffects().forEach(effect -> player.removePotionEffect(effect.getType()));
        player.setFireTicks(0);
        player.setFoodLevel(20);
        player.setSaturation(5);
        player.teleport(event.getRespawnLocation());
    }

    private void mob(EntityType type, CreatureSpawnEvent.SpawnReason reason) {
        LivingEntity mob = new LivingEntity(UUID.randomUUID(), type, world.getSpawnLocation());
        CreatureSpawnEvent event = new CreatureSpawnEvent(mob, reason);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            printRaw("[server] " + type + " spawn (" + reason + ") cancelled");
        } else {
            world.addEntity(mob);
            printRaw("[server] " + type + " spawned (" + reason + ")");
        }
    }

    private void printInventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        String tag = "[" + player.getName() + " inv] ";
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                printRaw(tag + slot + ": " + describe(inventory.getItem(slot)));
            }
        }
        if (!player.getItemOnCursor().getType().isAir()) {
            printRaw(tag + "cursor: " + describe(player.getItemOnCursor()));
        }
        printRaw(tag + "held slot " + inventory.getHeldItemSlot());
    }

    private void printScreen(Player player) {
        Inventory top = player.getOpenInventory().getTopInventory();
        String tag = "[" + player.getName() + " screen] ";
        if (top.getType() == InventoryType.CRAFTING) {
            printRaw(tag + "none");
            return;
        }
        printRaw(tag + plain(top.title()));
        for (int slot = 0; slot < top.getSize(); slot++) {
            if (top.getItem(slot) != null) {
                printRaw(tag + slot + ": " + describe(top.getItem(slot)));
            }
        }
    }

    /** "MATERIAL xAMOUNT "name" | lore | lore". */
    private static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
        }
        if (meta != null && meta.hasLore()) {
            meta.getLore().forEach(line -> text.append(" | ").append(ChatColor.stripColor(line)));
        }
        return text.toString();
    }

    // ---- host side, used by the stand-in API ----

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Prints text under a tag, one line per line, colour codes stripped. */
    public void print(String tag, String text) {
        for (String line : ChatColor.stripColor(String.valueOf(text)).split("\n", -1)) {
            printRaw(tag + line);
        }
    }

    public void print(String tag, Component text) {
        print(tag, plain(text));
    }

    private void printRaw(String line) {
        synchronized (out) {
            out.add(line);
            if (echo) {
                System.out.println(line);
            }
        }
    }

    private Logger newLogger(String prefix) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        SimpleFormatter formatter = new SimpleFormatter();
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                StringBuilder text = new StringBuilder("[" + record.getLevel().getName() + "] " + prefix + formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    text.append('\n').append(trace.toString().stripTrailing());
                }
                for (String line : text.toString().split("\n")) {
                    printRaw(line);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return log;
    }

    private void disablePlugin() {
        try {
            plugin.setEnabled(false);
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), ex);
        }
        scheduler.cancelAll(plugin);
        pluginManager.unregisterAll(plugin);
    }

    public boolean isOnline(Player player) {
        return players.contains(player);
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase(Locale.ROOT));
    }

    /**
     * A node granted with "perm", or its plugin.yml default: true for everyone, "op" (also an
     * undeclared node) for operators, "not op" for the others; a false node needs granting.
     */
    public boolean hasPermission(Player player, String node) {
        // Only the spellings "true", "op" and "not op" are understood; Bukkit also accepts others
        // such as "notop", "!op" or "admin", which count as false here.
        String def = permissionDefaults.getOrDefault(node, "op");
        return granted.getOrDefault(player.getName().toLowerCase(Locale.ROOT), Set.of()).contains(node)
                || def.equals("true") || def.equals(player.isOp() ? "op" : "not op");
    }

    public void kick(Player player, Component reason) {
        // No PlayerKickEvent is called before the quit, unlike Paper, where that cancellable event
        // comes first.
        print("[" + player.getName() + " kicked] ", reason);
        if (isOnline(player)) {
            quit(player);
        }
    }

    public EntityScheduler entityScheduler(Player player) {
        return scheduler.forEntity(player);
    }

    // ---- Server ----

    @Override
    public String getName() {
        return "Paper";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot, whereas Bukkit gives a live, unmodifiable view of the online players.
        return List.copyOf(players);
    }

    @Override
    public int getMaxPlayers() {
        // Fixed here; Paper takes the limit from max-players in server.properties.
        return 20;
    }

    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        String prefix = name.toLowerCase(Locale.ROOT);
        for (Player player : players) {
            if (found == null && player.getName().toLowerCase(Locale.ROOT).startsWith(prefix)
                    || found != null && found.getName().length() > player.getName().length()
                    && player.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                found = player;
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Known names come from the players who ever joined (usercache.yml under the root). */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : new Offline(id, userCache.getString(id.toString()));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) {
            return online;
        }
        for (String id : userCache.getKeys(false)) {
            if (name.equalsIgnoreCase(userCache.getString(id))) {
                return new Offline(UUID.fromString(id), userCache.getString(id));
            }
        }
        // An unknown name gets the offline-mode UUID that join would give it; an online-mode Paper
        // server looks the profile up instead.
        return new Offline(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private final class Offline implements OfflinePlayer {
        private final UUID id;
        private final String name;

        Offline(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isOnline() {
            return getPlayer() != null;
        }

        @Override
        public Player getPlayer() {
            return StubServer.this.getPlayer(id);
        }
    }

    @Override
    public World getWorld(String name) {
        // Case-sensitive, unlike Bukkit, whose world lookup ignores case.
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public List<World> getWorlds() {
        return List.of(world);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        // Keys are lower-case names and aliases, so "Foo" finds nothing here, whereas Bukkit's
        // command map lower-cases the name it is asked for.
        return commands.get(name);
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return scoreboards;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        }
        return new Inventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return createInventory(owner, size, LegacyComponentSerializer.legacySection().deserialize(title));
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId) {
        return new PlayerProfile(uniqueId, null);
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        return new PlayerProfile(uniqueId, name);
    }

    @Override
    public int broadcast(Component message) {
        players.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return players.size() + 1;
    }

    @Override
    public void sendMessage(Component message) {
        broadcast(message);
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return scheduler;
    }

    @Override
    public AsyncScheduler getAsyncScheduler() {
        return scheduler;
    }

    private final class ConsoleSender implements ConsoleCommandSender {
        @Override
        public void sendMessage(String message) {
            print("[console] ", message);
        }

        @Override
        public void sendMessage(Component message) {
            print("[console] ", message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String permission) {
            // Every node, even one whose default is false, is granted to the console here; on
            // Bukkit the console is an operator, so false-default nodes stay denied unless
            // granted.
            return true;
        }
    }
}
