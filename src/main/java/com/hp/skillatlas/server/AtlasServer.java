/*
 * Holds the server's one atlas definition and the per-player progress in static fields; start must
 * run before any method that uses data or server, and stop clears them. load reads atlas.json and
 * the language files, or writes a default, migrates legacy text references and advances the
 * revision; after a failed load the previous definition keeps serving, while edits and saves are
 * refused. Client edits arrive as chunked payloads and are applied to a copy, validated, swapped
 * in, broadcast as a patch and saved after a tick delay. tick drives that delayed save and the
 * batched progress syncs, and learn, grant and reset change progress and then resend it.
 */
package com.hp.skillatlas.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hp.skillatlas.AtlasConfig;
import com.hp.skillatlas.ItemCosts;
import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.data.AtlasDefinition;
import com.hp.skillatlas.data.AtlasException;
import com.hp.skillatlas.data.AtlasLogic;
import com.hp.skillatlas.data.AtlasTexts;
import com.hp.skillatlas.data.Category;
import com.hp.skillatlas.data.DefaultAtlas;
import com.hp.skillatlas.data.EditOps;
import com.hp.skillatlas.data.Json;
import com.hp.skillatlas.data.PlayerProgress;
import com.hp.skillatlas.data.PointPool;
import com.hp.skillatlas.data.SkillLevel;
import com.hp.skillatlas.data.SkillNode;
import com.hp.skillatlas.network.Payload;
import com.hp.skillatlas.network.PayloadAssembler;
import com.hp.skillatlas.network.ProgressPacket;
import com.hp.skillatlas.network.ResultPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The server-side authoritative atlas: definition, progress, persistence, networking and
 * editing.
 */
public final class AtlasServer {
	/**
	 * Ticks between an applied edit and its save; tick counts saveTimer down from this value.
	 */
	private static final int SAVE_DELAY = 40;
	/**
	 * Minimum ticks between two honored full-resync requests from one player.
	 */
	private static final int RESYNC_COOLDOWN = 100;
	/**
	 * Minimum ticks between honored progress requests, and also the interval at which tick flushes
	 * PENDING_SYNC.
	 */
	private static final int PROGRESS_COOLDOWN = 10;

	private static MinecraftServer server;
	private static ProgressData data;
	private static AtlasDefinition definition = new AtlasDefinition();
	/**
	 * Starts from the wall clock in start and is incremented by every load and every applied edit;
	 * it travels in the full payload and in patches.
	 */
	private static long revision;
	private static boolean loadFailed;
	private static String loadError = "";

	/**
	 * -1 means no save is pending; otherwise it holds the ticks remaining before save runs.
	 */
	private static int saveTimer = -1;
	private static int ticks;
	/**
	 * Chunked full-definition payload, built lazily by full and set back to null whenever the
	 * definition or revision changes.
	 */
	private static List<Payload> fullCache;

	/**
	 * Per-player reassembly of multi-chunk edit payloads; logout discards a player's unfinished
	 * edit.
	 */
	private static final Map<UUID, PayloadAssembler> ASSEMBLERS = new HashMap<>();
	private static final Map<UUID, Integer> RESYNC_TIMES = new HashMap<>();
	private static final Map<UUID, Integer> PROGRESS_TIMES = new HashMap<>();
	/**
	 * Players whose progress should be sent on the next flush in tick; a set, so repeated markSync
	 * calls send only once.
	 */
	private static final Set<UUID> PENDING_SYNC = new HashSet<>();

	private AtlasServer() {}

	public static AtlasDefinition definition() {
		return definition;
	}

	public static boolean loadFailed() {
		return loadFailed;
	}

	public static String loadError() {
		return loadError;
	}

	public static MinecraftServer server() {
		return server;
	}

	public static ProgressData data() {
		return data;
	}

	public static PlayerProgress progress(ServerPlayer player) {
		// Throws if called before start has set data.
		return data.of(player.getUUID());
	}

	public static Path file() {
		// Resolves to skill_atlas/atlas.json under the loader's config directory.
		return FMLPaths.CONFIGDIR.get().resolve("skill_atlas").resolve("atlas.json");
	}

	public static Path langDir() {
		// The lang folder sits next to atlas.json.
		return file().resolveSibling("lang");
	}

	/** Resolves display text in the source player's language, or en_us without a player. */
	public static String text(String raw, CommandSourceStack source) {
		// getPlayer returns null when the command comes from the console or another non-player
		// source.
		ServerPlayer player = source.getPlayer();
		String lang = player != null ? player.getLanguage() : "en_us";
		return definition.texts.display(raw, lang);
	}

	public static void start(MinecraftServer s) {
		server = s;
		data = ProgressData.get(s);
		definition = new AtlasDefinition();
		// load increments this once more, so the first revision clients see is the start time plus
		// one.
		revision = System.currentTimeMillis();
		loadFailed = false;
		loadError = "";
		load();
	}

	public static void stop() {
		// A pending delayed save is flushed before state is cleared, so the last edit is not lost.
		if (saveTimer >= 0) save();
		server = null;
		data = null;
		definition = new AtlasDefinition();
		fullCache = null;
		saveTimer = -1;
		ASSEMBLERS.clear();
		RESYNC_TIMES.clear();
		PROGRESS_TIMES.clear();
		PENDING_SYNC.clear();
		RewardManager.clear();
	}

	/**
	 * Loads the atlas file. When the file is valid it becomes the new definition. When it is
	 * invalid, the previous definition keeps serving. The revision advances either way.
	 *
	 * @return false on failure.
	 */
	public static boolean load() {
		Path path = file();
		try {
			AtlasDefinition next;
			if (Files.exists(path)) {
				String text = Files.readString(path, StandardCharsets.UTF_8);
				next = AtlasDefinition.fromJson(JsonParser.parseString(text).getAsJsonObject());
				readLangs(next);
				// The file is rewritten only when migration changed text references or pruned
				// keys.
				if (migrate(next)) write(path, next);
			} else {
				next = DefaultAtlas.create();
				// The built-in default is validated like a loaded file before it is written out.
				next.validate();
				// The result is ignored because the default file is written in any case.
				migrate(next);
				write(path, next);
				SkillAtlas.LOGGER.info("Created default skill atlas at {}", path);
			}
			// Reached only when reading, parsing, migration and any write-back all succeeded; an
			// exception at any of those steps leaves the previous definition in place.
			definition = next;
			loadFailed = false;
			loadError = "";
			SkillAtlas.LOGGER.info("Loaded skill atlas with {} nodes, {} categories, {} point pools",
					next.nodes.size(), next.categories.size(), next.pools.size());
		} catch (AtlasException e) {
			fail(path, e.getMessage());
		} catch (IOException | RuntimeException e) {
			fail(path, e.toString());
		}
		// Revision and cache are reset whatever the outcome, so the next full payload carries the
		// new locked flag.
		revision++;
		fullCache = null;
		// Rebuilt from whichever definition is now current, the new one or the kept one.
		PointTracker.rebuild(definition);
		return !loadFailed;
	}

	private static void fail(Path path, String error) {
		loadFailed = true;
		loadError = error;
		SkillAtlas.LOGGER.error("Failed to load skill atlas from {}: {}. Editing is disabled "
				+ "until the file is fixed and /skillatlas reload succeeds", path, error);
	}

	private static void readLangs(AtlasDefinition d) throws IOException {
		Path dir = langDir();
		if (!Files.isDirectory(dir)) return;
		try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
			for (Path f : files) {
				String name = f.getFileName().toString();
				// The *.json glob guarantees the suffix, so the substring is safe; for example
				// "zh_cn.json" gives "zh_cn".
				String lang = name.substring(0, name.length() - ".json".length());
				if (!AtlasTexts.validLang(lang)) {
					SkillAtlas.LOGGER.warn("Ignoring skill atlas language file with invalid name: {}", f);
					continue;
				}
				// A malformed file is logged and skipped while the rest still load; an IOException
				// from reading is not caught here and fails the whole load.
				try {
					d.texts.readLang(lang, JsonParser.parseString(
							Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject());
				} catch (RuntimeException e) {
					SkillAtlas.LOGGER.warn("Failed to read skill atlas language file {}: {}", f, e.toString());
				}
			}
		}
		SkillAtlas.LOGGER.debug("Loaded skill atlas texts: {} languages, {} keys",
				d.texts.langs.size(), d.texts.keys().size());
	}

	/**
	 * Replaces legacy "skill_atlas." translation references that the bundled language files
	 * define with generated translation keys carrying those translations, then prunes unused
	 * keys.
	 *
	 * @return true when anything changed, so the file can be written back.
	 */
	private static boolean migrate(AtlasDefinition d) {
		Map<String, JsonObject> bundled = new HashMap<>();
		// A bundled language whose resource is missing or unreadable simply has no entry, so it
		// contributes no translations.
		for (String lang : new String[] {"en_us", "zh_cn"}) {
			try (InputStream in = AtlasServer.class.getResourceAsStream(
					"/assets/skill_atlas/lang/" + lang + ".json")) {
				if (in != null) bundled.put(lang, JsonParser.parseReader(
						new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
			} catch (IOException | RuntimeException e) {
				SkillAtlas.LOGGER.warn("Failed to read bundled language {}: {}", lang, e.toString());
			}
		}
		int migrated = 0;
		// Each entry is counted once, even when several of its fields changed.
		for (SkillNode n : d.nodes.values()) {
			String name = migrate(d, bundled, AtlasTexts.key("node", n.id, "name"), n.name);
			String aliases = migrate(d, bundled, AtlasTexts.key("node", n.id, "aliases"), n.aliases);
			String tooltip = migrate(d, bundled, AtlasTexts.key("node", n.id, "tooltip"), n.tooltip);
			if (!name.equals(n.name) || !aliases.equals(n.aliases) || !tooltip.equals(n.tooltip)) {
				migrated++;
			}
			n.name = name;
			n.aliases = aliases;
			n.tooltip = tooltip;
		}
		for (Category c : d.categories.values()) {
			String name = migrate(d, bundled, AtlasTexts.key("category", c.id, "name"), c.name);
			if (!name.equals(c.name)) migrated++;
			c.name = name;
		}
		for (PointPool p : d.pools.values()) {
			String name = migrate(d, bundled, AtlasTexts.key("pool", p.id, "name"), p.name);
			String description = migrate(d, bundled, AtlasTexts.key("pool", p.id, "description"),
					p.description);
			if (!name.equals(p.name) || !description.equals(p.description)) migrated++;
			p.name = name;
			p.description = description;
		}
		// Unused keys are pruned even when nothing was migrated.
		EditOps.Changes pruned = new EditOps.Changes();
		EditOps.prune(d, pruned);
		if (migrated > 0 || !pruned.texts.isEmpty()) {
			SkillAtlas.LOGGER.info("Migrated {} skill atlas entries to generated translation keys, "
					+ "pruned {} unused keys", migrated, pruned.texts.size());
			return true;
		}
		return false;
	}

	private static String migrate(AtlasDefinition d, Map<String, JsonObject> bundled,
			String own, String raw) {
		// Raw is returned unchanged when it is empty, already a generated key, or not a
		// "skill_atlas." reference.
		if (raw.isEmpty() || AtlasTexts.isKey(raw) || !raw.startsWith("skill_atlas.")) return raw;
		Map<String, String> found = new LinkedHashMap<>();
		bundled.forEach((lang, o) -> {
			if (o.has(raw)) found.put(lang, o.get(raw).getAsString());
		});
		// A reference that no bundled file defines stays as it was; one that both files define
		// gets the own key with both translations stored.
		if (found.isEmpty()) return raw;
		d.texts.set(own, found);
		return own;
	}

	private static void write(Path path, AtlasDefinition d) throws IOException {
		Files.createDirectories(path.getParent());
		writeFile(path, Json.PRETTY.toJson(d.toJson()));

		Path dir = langDir();
		// Languages already on disk are added, so a file whose keys were all pruned is rewritten
		// as empty instead of keeping stale keys; the TreeSet writes them in sorted order.
		Set<String> langs = new TreeSet<>(d.texts.langs.keySet());
		if (Files.isDirectory(dir)) {
			try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
				for (Path f : files) {
					String name = f.getFileName().toString();
					String lang = name.substring(0, name.length() - ".json".length());
					if (AtlasTexts.validLang(lang)) langs.add(lang);
				}
			}
		}
		if (!langs.isEmpty()) Files.createDirectories(dir);
		for (String lang : langs) {
			writeFile(dir.resolve(lang + ".json"), Json.PRETTY.toJson(
					AtlasTexts.langJson(d.texts.langs.getOrDefault(lang, Map.of()))));
		}
	}

	/**
	 * Writes through a temp file so a crash cannot truncate the existing file; the previous
	 * version is kept as a .bak copy.
	 */
	private static void writeFile(Path path, String content) throws IOException {
		// The temp file is written in full before the real file is touched.
		Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
		Files.writeString(tmp, content, StandardCharsets.UTF_8);
		if (Files.exists(path)) {
			// The backup is taken from the current file before it is replaced, so it holds the
			// previous version.
			Files.copy(path, path.resolveSibling(path.getFileName() + ".bak"),
					StandardCopyOption.REPLACE_EXISTING);
		}
		try {
			Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			// Falls back to a plain replace when the file system refuses an atomic move.
			Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public static void save() {
		// The timer is cleared first, so a failing save is logged once and not retried on every
		// tick.
		saveTimer = -1;
		// While the load has failed, saving is skipped so the broken file on disk is not
		// overwritten with the older definition.
		if (loadFailed) return;
		try {
			write(file(), definition);
		} catch (IOException e) {
			SkillAtlas.LOGGER.error("Failed to save skill atlas: {}", e.toString());
		}
	}

	public static void tick() {
		ticks++;
		// Counting down from SAVE_DELAY of 40, the value reaches 0 on the 40th tick and the save
		// runs on the 41st.
		if (saveTimer >= 0 && --saveTimer < 0) save();
		// Pending syncs are sent only every PROGRESS_COOLDOWN ticks, so many changes in between
		// produce one packet per player; players who went offline are dropped when the set is
		// cleared.
		if (ticks % PROGRESS_COOLDOWN == 0 && !PENDING_SYNC.isEmpty() && server != null) {
			for (UUID id : PENDING_SYNC) {
				ServerPlayer player = server.getPlayerList().getPlayer(id);
				if (player != null) sendProgress(player);
			}
			PENDING_SYNC.clear();
		}
	}

	public static boolean canEdit(ServerPlayer player) {
		// The required command level comes from the EDIT_PERMISSION config value.
		return player.permissions().hasPermission(new Permission.HasCommandLevel(
				PermissionLevel.byId(AtlasConfig.EDIT_PERMISSION.get())));
	}

	/** Schedules a progress sync in the next pulse. */
	public static void markSync(ServerPlayer player) {
		PENDING_SYNC.add(player.getUUID());
	}

	/** Seeds a joining player and sends the full definition and their progress. */
	public static void login(ServerPlayer player) {
		PlayerProgress p = progress(player);
		// seed and migrate report whether they changed the stored progress; only then is the data
		// marked dirty. Migration is skipped while the load has failed.
		boolean changed = p.seed(definition);
		if (!loadFailed && p.migrate(definition, null)) changed = true;
		if (changed) data.setDirty();
		RewardManager.refresh(player);
		sendFull(player);
		sendProgress(player);
	}

	public static void logout(ServerPlayer player) {
		UUID id = player.getUUID();
		ASSEMBLERS.remove(id);
		RESYNC_TIMES.remove(id);
		PROGRESS_TIMES.remove(id);
		PENDING_SYNC.remove(id);
		RewardManager.forget(id);
	}

	/**
	 * Built once per revision and shared by every recipient until the next load or applied edit.
	 */
	private static List<Payload> full() {
		if (fullCache == null) {
			JsonObject o = new JsonObject();
			o.addProperty("revision", revision);
			// Tells clients that editing is disabled because the file failed to load.
			o.addProperty("locked", loadFailed);
			JsonObject def = definition.toJson();
			def.add("texts", definition.texts.toJson());
			o.add("definition", def);
			fullCache = Payload.split(Payload.FULL, o, Payload.TO_CLIENT_CHUNK);
		}
		return fullCache;
	}

	public static void sendFull(ServerPlayer player) {
		for (Payload p : full()) PacketDistributor.sendToPlayer(player, p);
	}

	public static void broadcastFull() {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) sendFull(player);
	}

	public static void sendProgress(ServerPlayer player) {
		PlayerProgress current = progress(player);
		// Any pending experience refund is paid out to the player whenever their progress is sent.
		long experienceRefund = current.takeExperienceRefund();
		if (experienceRefund > 0) {
			ExperienceCosts.refund(player, experienceRefund);
			data.setDirty();
		}
		CompoundTag tag = current.save();
		// Payment records and the seeded marker are stripped, so the client gets the rest of the
		// saved progress.
		tag.remove("payments");
		tag.remove("seeded");
		PacketDistributor.sendToPlayer(player, new ProgressPacket(tag, canEdit(player)));
	}

	// region: networking

	public static void result(ServerPlayer player, int request, boolean ok, String key, List<String> args) {
		PacketDistributor.sendToPlayer(player, new ResultPacket(request, ok, key, args));
	}

	/** Handles client packets: kind 1 is an edit, 2 a full resync request, 3 a progress request. */
	public static void receive(ServerPlayer player, Payload p) {
		UUID id = player.getUUID();
		if (p.kind == Payload.EDIT) {
			PayloadAssembler.Complete c =
					ASSEMBLERS.computeIfAbsent(id, k -> new PayloadAssembler(Payload.TO_SERVER_CHUNK)).accept(p);
			if (c != null) edit(player, c.json());
			return;
		}
		if (p.kind != Payload.RESYNC && p.kind != Payload.PROGRESS) return; // ignore unknown client packets
		int cooldown = p.kind == Payload.RESYNC ? RESYNC_COOLDOWN : PROGRESS_COOLDOWN;
		Map<UUID, Integer> times = p.kind == Payload.RESYNC ? RESYNC_TIMES : PROGRESS_TIMES;
		Integer last = times.get(id);
		// Only single-part requests are honored, and the cooldown is kept per kind and per player.
		// For example, with a resync honored at tick 200, one at tick 250 is ignored (50 < 100)
		// and one at tick 300 is served; ignored requests do not reset the timestamp.
		if (p.total != 1 || (last != null && ticks - last < cooldown)) return;
		times.put(id, ticks);
		// A resync sends the full definition followed by progress; a progress request sends only
		// progress.
		if (p.kind == Payload.RESYNC) sendFull(player);
		sendProgress(player);
	}

	private static void edit(ServerPlayer player, JsonObject json) {
		int request = 0;
		try {
			// The request id is echoed in the result; a missing or non-numeric value falls back to
			// 0.
			request = json.get("request").getAsInt();
		} catch (RuntimeException e) {
			request = 0;
		}
		if (!canEdit(player)) {
			result(player, request, false, "skill_atlas.error.no_permission", List.of());
			return;
		}
		if (loadFailed) {
			result(player, request, false, "skill_atlas.error.load_failed", List.of());
			return;
		}
		// Ops are applied to a copy, so a rejected edit leaves the live definition untouched.
		AtlasDefinition next = definition.copy();
		EditOps.Changes changes;
		try {
			// Text ops are stored under the editing player's language.
			changes = EditOps.apply(next, Json.array(json, "ops"), AtlasTexts.lang(player.getLanguage()));
			next.validate();
			// Compares the old and the new definition for the changed parts.
			RegistryCheck.check(definition, next, changes, player);
		} catch (AtlasException e) {
			result(player, request, false, e.key(), e.args());
			return;
		} catch (RuntimeException e) {
			SkillAtlas.LOGGER.warn("Rejected malformed atlas edit from {}: {}",
					player.getGameProfile().name(), e.toString());
			result(player, request, false, "skill_atlas.error.malformed", List.of());
			return;
		}

		// An edit with no changes skips the broadcast and save but still reports success.
		if (!changes.isEmpty()) {
			definition = next;
			revision++;
			fullCache = null;
			saveTimer = SAVE_DELAY;
			PointTracker.rebuild(definition);
			// The patch is built after the increment, so it carries the new revision.
			List<Payload> patch = Payload.split(Payload.PATCH,
					EditOps.patch(definition, changes, revision), Payload.TO_CLIENT_CHUNK);
			for (ServerPlayer target : server.getPlayerList().getPlayers()) {
				for (Payload part : patch) PacketDistributor.sendToPlayer(target, part);
			}
			definitionChanged(changes.shrunk);
			SkillAtlas.LOGGER.debug("Applied atlas edit from {}: {} nodes, meta {}, {} text keys in {}",
					player.getGameProfile().name(), changes.nodes.size(), changes.meta,
					changes.texts.size(), player.getLanguage());
		}
		result(player, request, true, "", List.of());
	}

	/**
	 * Reacts to a changed definition: seeds and migrates the progress of online players,
	 * schedules their syncs and refreshes their rewards.
	 *
	 * @param shrunk node ids whose level count shrank, or null for a non-incremental refresh.
	 */
	public static void definitionChanged(Set<String> shrunk) {
		boolean dirty = false;
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			PlayerProgress p = progress(player);
			boolean changed = p.seed(definition);
			// Migration runs for every player on a full refresh (null); on an edit it runs only
			// when some node's level count shrank.
			if ((shrunk == null || !shrunk.isEmpty()) && p.migrate(definition, shrunk)) changed = true;
			if (changed) {
				dirty = true;
				markSync(player);
			}
			RewardManager.refresh(player);
		}
		if (dirty) data.setDirty();
	}

	// endregion

	public static boolean reload() {
		boolean ok = load();
		// Sent even after a failed load, so clients learn the locked flag.
		broadcastFull();
		if (ok) definitionChanged(null);
		return ok;
	}

	/**
	 * Sets a node's level for {@code player}, clamped to the node's range, and runs the commands
	 * of newly gained levels.
	 *
	 * @return the applied level.
	 */
	public static int grant(ServerPlayer player, SkillNode n, int target) {
		PlayerProgress p = progress(player);
		int current = p.level(n.id);
		// With maxLevel 5, a target of 9 becomes 5 and a target of -2 becomes 0.
		int level = Math.max(0, Math.min(n.maxLevel(), target));
		if (level < current) {
			// Lowering truncates the progress down to the new level.
			p.truncate(n.id, level);
		} else if (level > current) {
			p.alignPayments(n.id, current);
			p.alignPayments(n.id, level);
			p.setLevel(n.id, level);
		}
		data.setDirty();
		RewardManager.refresh(player);
		// Only gained levels run their commands: going from 2 to 4 runs levels 2 and 3 by index,
		// and lowering runs none.
		for (int i = current; i < level; i++) RewardManager.runCommands(player, n.levels.get(i));
		sendProgress(player);
		return level;
	}

	/** Resets nodes for {@code player}, returning the summed point refunds per pool. */
	public static Map<String, Long> reset(ServerPlayer player, Collection<String> nodes) {
		PlayerProgress p = progress(player);
		Map<String, Long> refunds = new HashMap<>();
		// The given ids are copied into a list before truncating.
		List<String> ids = new ArrayList<>(nodes);
		for (String id : ids) {
			// Each node is truncated to 0 and its per-pool refunds are summed; two nodes refunding
			// 3 and 4 to the same pool give 7.
			p.truncate(id, 0).forEach((pool, v) -> refunds.merge(pool, v, Long::sum));
		}
		data.setDirty();
		RewardManager.refresh(player);
		sendProgress(player);
		return refunds;
	}

	public static void learn(ServerPlayer player, String nodeId) {
		PlayerProgress p = progress(player);
		SkillNode n = definition.nodes.get(nodeId);
		// The check uses the player's inventory for item costs and their available experience.
		AtlasLogic.Check check = AtlasLogic.check(definition, n, p,
				costs -> ItemCosts.has(player.getInventory(), costs),
				ExperienceCosts.available(player));
		// A node that passes every check but is not visible to the player is reported as LOCKED.
		if (check == AtlasLogic.Check.OK && !AtlasLogic.visible(definition, n, p)) {
			check = AtlasLogic.Check.LOCKED;
		}
		int level = p.level(nodeId);
		if (check != AtlasLogic.Check.OK) {
			// The message key is the lower-cased check name; -1 marks a result that answers no
			// client edit request.
			result(player, -1, false, "skill_atlas.learn." + check.name().toLowerCase(Locale.ROOT),
					List.of(nodeId));
			sendProgress(player);
			return;
		}
		// Levels are zero-based, so the entry at the current level is the one being learned.
		SkillLevel next = n.levels.get(level);
		boolean experience = definition.usesExperience(n, next);
		// Experience is spent before items are taken.
		if (experience && !ExperienceCosts.spend(player, next.cost)) {
			result(player, -1, false, "skill_atlas.learn.experience_blocked", List.of(nodeId));
			sendProgress(player);
			return;
		}
		if (!ItemCosts.consume(player.getInventory(), next.items)) {
			// If the items cannot be consumed, the experience just spent is refunded, so a failed
			// learn costs nothing.
			if (experience) ExperienceCosts.refund(player, next.cost);
			result(player, -1, false, "skill_atlas.learn.no_items", List.of(nodeId));
			sendProgress(player);
			return;
		}
		if (!next.items.isEmpty()) {
			SkillAtlas.LOGGER.debug("Consumed {} delivery item requirement(s) from {} for skill {} level {}",
					next.items.size(), player.getGameProfile().name(), n.id, level + 1);
		}
		String pool = definition.poolOf(n);
		if (experience) {
			// Experience payments are recorded under a separate pool instead of deducting points.
			pool = "@experience";
		} else {
			p.addPoints(pool, -next.cost);
		}
		// Payments are aligned to the current level before this level's payment is recorded.
		p.alignPayments(n.id, level);
		p.recordPayment(n.id, pool, next.cost);
		if (experience) {
			SkillAtlas.LOGGER.debug("Spent {} experience points for {} learning {} level {}",
					next.cost, player.getGameProfile().name(), n.id, level + 1);
		}
		// The level is raised only after every cost has been paid and recorded.
		p.setLevel(n.id, level + 1);

		data.setDirty();
		RewardManager.refresh(player);
		RewardManager.runCommands(player, next);
		sendProgress(player);
		result(player, -1, true, "skill_atlas.learn.ok", List.of(n.id, String.valueOf(level + 1)));
	}
}
