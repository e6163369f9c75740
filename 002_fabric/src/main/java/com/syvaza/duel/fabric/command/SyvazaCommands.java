/*
 * Registers the mod's Brigadier command tree: /syvaza with reload, queue and kit subcommands, plus
 * top-level /leave, /spawn, /setspawn, /duel and /stats. Each handler gets the calling player from
 * the source, delegates to a manager taken from the shared ModContext, sends a reply and returns 1
 * as its success count. Managers are looked up inside each lambda when it executes, so
 * registration can happen before onServerStarted has built them.
 */
package com.syvaza.duel.fabric.command;

import com.syvaza.duel.fabric.ModContext;
import com.syvaza.duel.fabric.gui.QueueSelectorGui;
import com.syvaza.duel.fabric.profile.PlayerProfile;
import com.syvaza.duel.fabric.queue.QueueType;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class SyvazaCommands {

    private SyvazaCommands() {}

    public static void register(CommandDispatcher<class_2168> dispatcher, ModContext ctx) {
        dispatcher.register(class_2170.method_9247("syvaza")
                .then(class_2170.method_9247("reload").requires(src -> src.method_9259(2)).executes(c -> {
                    ctx.reload();
                    c.getSource().method_9226(() -> class_2561.method_43470("SYVAZA config reloaded."), true);
                    return 1;
                }))
                .then(class_2170.method_9247("queue")
                        .then(class_2170.method_9247("ranked").executes(c -> openQueue(c.getSource(), ctx, QueueType.RANKED)))
                        .then(class_2170.method_9247("unranked").executes(c -> openQueue(c.getSource(), ctx, QueueType.UNRANKED)))
                        .then(class_2170.method_9247("leave").executes(c -> {
                            // The queue.left reply is sent without checking any result from
                            // leaveQueue.
                            class_3222 player = c.getSource().method_9207();
                            ctx.getQueueManager().leaveQueue(player);
                            ctx.getMessages().sendFormat(player, "queue.left");
                            return 1;
                        }))
                )
                .then(class_2170.method_9247("kit")
                        .then(class_2170.method_9244("gamemode", StringArgumentType.word()).executes(c -> {
                            class_3222 player = c.getSource().method_9207();
                            // StringArgumentType.word() takes a single unquoted token, so a
                            // gamemode containing spaces cannot be given; the name goes unchecked
                            // to applyKit and is echoed back to the player.
                            String gm = StringArgumentType.getString(c, "gamemode");
                            ctx.getKitManager().applyKit(player, gm);
                            ctx.getMessages().send(player, "&aApplied kit: &f" + gm);
                            return 1;
                        }))
                )
                .executes(c -> {
                    c.getSource().method_9226(() -> class_2561.method_43470("SYVAZA Duel (Fabric) — /syvaza queue ranked|unranked|leave, /duel, /leave, /spawn"), false);
                    return 1;
                })
        );

        dispatcher.register(class_2170.method_9247("leave").executes(c -> {
            class_3222 player = c.getSource().method_9207();
            // /leave clears both queue and match state, whereas /syvaza queue leave touches only
            // the queue.
            ctx.getQueueManager().leaveQueue(player);
            ctx.getMatchManager().forceLeave(player);
            ctx.getMessages().send(player, "&aLeft queue/match.");
            return 1;
        }));

        dispatcher.register(class_2170.method_9247("spawn").executes(c -> {
            class_3222 player = c.getSource().method_9207();
            // /spawn both teleports the player and hands out lobby items again through
            // LobbyManager.
            ctx.getSpawnManager().teleportToSpawn(player);
            ctx.getLobbyManager().giveLobbyItems(player);
            return 1;
        }));

        dispatcher.register(class_2170.method_9247("setspawn").requires(src -> src.method_9259(2)).executes(c -> {
            class_3222 player = c.getSource().method_9207();
            ctx.getSpawnManager().setSpawn(player);
            c.getSource().method_9226(() -> class_2561.method_43470("Spawn set."), true);
            return 1;
        }));

        dispatcher.register(class_2170.method_9247("duel")
                .then(class_2170.method_9244("target", class_2186.method_9305())
                        .then(class_2170.method_9244("gamemode", StringArgumentType.word()).executes(c -> {
                            class_3222 sender = c.getSource().method_9207();
                            class_3222 target = class_2186.method_9315(c, "target");
                            String gamemode = StringArgumentType.getString(c, "gamemode");
                            // Direct duels always use UNRANKED, and both players are messaged
                            // right after startDirectDuel returns, with %player% and %gamemode%
                            // filled into the message templates.
                            ctx.getMatchManager().startDirectDuel(sender, target, gamemode, QueueType.UNRANKED);
                            ctx.getMessages().sendFormat(sender, "duel.sent", "%player%", target.method_7334().getName());
                            ctx.getMessages().sendFormat(target, "duel.received", "%player%", sender.method_7334().getName(), "%gamemode%", gamemode);
                            return 1;
                        }))
                )
        );

        dispatcher.register(class_2170.method_9247("stats").executes(c -> {
            class_3222 player = c.getSource().method_9207();
            // Because this calls getOrCreate, a first /stats call creates a profile for the
            // player, keyed by method_5667 and named from method_7334.
            PlayerProfile profile = ctx.getProfileManager().getOrCreate(player.method_5667(), player.method_7334().getName());
            ctx.getMessages().send(player, "&bStats: &fW " + profile.getGlobalWins() + " &7| &fL " + profile.getGlobalLosses());
            return 1;
        }));
    }

    /**
     * Shared by the ranked and unranked branches, which differ only in the QueueType passed; the
     * selector GUI decides what happens next.
     */
    private static int openQueue(class_2168 source, ModContext ctx, QueueType type) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        QueueSelectorGui.open(ctx, player, type);
        return 1;
    }
}
