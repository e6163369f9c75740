/*
 * Caches profiles in memory by UUID and converts them to and from pretty-printed JSON kept by
 * FileStorage. getOrCreate loads from storage the first time a UUID is asked for and returns the
 * cached object after that, while getCached only reads the cache. save writes current state
 * through profileToMap; loading goes through loadProfile, applyIntMap and applySettings, which
 * skip values of the wrong type instead of failing.
 */
package com.syvaza.duel.fabric.profile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvaza.duel.fabric.storage.FileStorage;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public final class ProfileManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Parsing into Map<String, Object> makes Gson return JSON numbers as Double and objects as
     * maps, which is why loading tests for Number and Map and truncates with intValue, so a stored
     * 1200.0 becomes 1200.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    private final FileStorage storage;
    private final Map<UUID, PlayerProfile> cache = new ConcurrentHashMap<>();

    public ProfileManager(FileStorage storage) {
        this.storage = storage;
    }

    public PlayerProfile getOrCreate(UUID uuid, String name) {
        // The name is used only on first load; a saved name replaces it, and later calls for a
        // cached UUID ignore it. If loading throws, ConcurrentHashMap records no entry, so the
        // next call tries again.
        return cache.computeIfAbsent(uuid, id -> loadProfile(id, name));
    }

    public PlayerProfile getCached(UUID uuid) {
        return cache.get(uuid);
    }

    public void save(PlayerProfile profile) {
        // Each save rewrites the whole profile, serializing the profile's live Elo and
        // per-gamemode maps as they stand at this call.
        storage.saveProfile(profile.uuid(), GSON.toJson(profileToMap(profile)));
    }

    private PlayerProfile loadProfile(UUID uuid, String name) {
        String json = storage.loadProfile(uuid);
        // No saved data, or blank data, yields a fresh profile with the given name and default
        // settings.
        if (json == null || json.isBlank()) {
            return new PlayerProfile(uuid, name);
        }
        Map<String, Object> map = GSON.fromJson(json, MAP_TYPE);
        PlayerProfile profile = new PlayerProfile(uuid, name);
        // Gson returns null for a document holding only the JSON null, which also yields a fresh
        // profile.
        if (map == null) {
            return profile;
        }
        if (map.get("name") instanceof String n) {
            profile.setName(n);
        }
        // Elo and the win and loss counts are restored from the saved map.
        applyIntMap(profile, map.get("elo"), (gm, val) -> profile.setElo(gm, val));
        applyIntMap(profile, map.get("winsByGamemode"), profile.getWinsByGamemode()::put);
        applyIntMap(profile, map.get("lossesByGamemode"), profile.getLossesByGamemode()::put);
        if (map.get("wins") instanceof Number n) {
            profile.setGlobalWins(n.intValue());
        }
        if (map.get("losses") instanceof Number n) {
            profile.setGlobalLosses(n.intValue());
        }
        applySettings(profile, map.get("settings"));
        return profile;
    }

    private void applyIntMap(PlayerProfile profile, Object obj, BiConsumer<String, Integer> setter) {
        // Anything other than a JSON object is ignored; keys become strings and non-numeric values
        // are skipped, so an object with duel: 3 and x: a restores only duel = 3.
        if (!(obj instanceof Map<?, ?> map)) {
            return;
        }
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (e.getValue() instanceof Number n) {
                setter.accept(String.valueOf(e.getKey()), n.intValue());
            }
        }
    }

    /**
     * Key names here must match those read in loadProfile; settings go under a nested settings
     * object as enum names.
     */
    private Map<String, Object> profileToMap(PlayerProfile profile) {
        Map<String, Object> settings = new LinkedHashMap<>();
        PlayerSettings s = profile.getSettings();
        settings.put("friendRequests", s.getFriendRequests().name());
        settings.put("partyInvites", s.getPartyInvites().name());
        settings.put("directMessages", s.getDirectMessages().name());
        settings.put("duelRequests", s.getDuelRequests().name());
        settings.put("friendJoinNotifications", s.getFriendJoinNotifications().name());
        settings.put("profileVisibility", s.getProfileVisibility().name());
        settings.put("scoreboard", s.getScoreboard().name());
        settings.put("showEloTier", s.getShowEloTier().name());
        settings.put("status", s.getStatus().name());
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", profile.name());
        map.put("elo", profile.getEloByGamemode());
        map.put("wins", profile.getGlobalWins());
        map.put("losses", profile.getGlobalLosses());
        map.put("winsByGamemode", profile.getWinsByGamemode());
        map.put("lossesByGamemode", profile.getLossesByGamemode());
        map.put("settings", settings);
        return map;
    }

    private void applySettings(PlayerProfile profile, Object obj) {
        if (!(obj instanceof Map<?, ?> map)) {
            return;
        }
        PlayerSettings settings = profile.getSettings();
        setEnum(map.get("friendRequests"), PlayerSettings.FriendRequestsSetting.class, settings::setFriendRequests);
        setEnum(map.get("partyInvites"), PlayerSettings.InviteSetting.class, settings::setPartyInvites);
        setEnum(map.get("directMessages"), PlayerSettings.InviteSetting.class, settings::setDirectMessages);
        setEnum(map.get("duelRequests"), PlayerSettings.InviteSetting.class, settings::setDuelRequests);
        setEnum(map.get("friendJoinNotifications"), PlayerSettings.FriendRequestsSetting.class, settings::setFriendJoinNotifications);
        setEnum(map.get("profileVisibility"), PlayerSettings.ProfileVisibility.class, settings::setProfileVisibility);
        setEnum(map.get("scoreboard"), PlayerSettings.ScoreboardSetting.class, settings::setScoreboard);
        setEnum(map.get("showEloTier"), PlayerSettings.EloDisplaySetting.class, settings::setShowEloTier);
        setEnum(map.get("status"), PlayerSettings.PlayerStatus.class, settings::setStatus);
    }

    private <E extends Enum<E>> void setEnum(Object raw, Class<E> type, Consumer<E> setter) {
        if (raw == null) {
            return;
        }
        try {
            // Enum.valueOf is case-sensitive, so a saved on instead of ON throws and the default
            // stays.
            setter.accept(Enum.valueOf(type, String.valueOf(raw)));
        } catch (IllegalArgumentException ignored) {
            // keep default
        }
    }
}
