// Stand-in for NeoForge's NetworkRegistry: the registered payload types, and in-process delivery through their stream codecs.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Unlike NeoForge, where payloads cross a network connection, this stub round-trips each payload
 * through its stream codec in memory and calls the handler at once, on the calling thread.
 */
public final class NetworkRegistry {
    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> serverHandler, boolean toClient) {
    }

    private static final Map<Identifier, Entry<?>> PAYLOADS = new HashMap<>();
    private static final Map<Identifier, IPayloadHandler<?>> CLIENT_HANDLERS = new HashMap<>();
    private static final Map<UUID, List<CustomPacketPayload>> RECEIVED = new HashMap<>();

    // The server-side player whose client runs in this process: ClientPacketDistributor sends as this player,
    // and client handlers run for payloads sent to it.
    public static ServerPlayer client;
    // The player client handlers see in their context; when null, the receiving server player.
    public static Player clientSidePlayer;

    public static void reset() {
        PAYLOADS.clear();
        CLIENT_HANDLERS.clear();
        RECEIVED.clear();
        client = null;
        clientSidePlayer = null;
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> serverHandler, boolean toClient) {
        if (PAYLOADS.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
        PAYLOADS.put(type.id(), new Entry<>(codec, serverHandler, toClient));
    }

    public static <T extends CustomPacketPayload> void registerClientHandler(CustomPacketPayload.Type<T> type,
            IPayloadHandler<T> handler) {
        CLIENT_HANDLERS.put(type.id(), handler);
    }

    // Every payload delivered to a player's client, decoded, in order of arrival (a live list).
    public static List<CustomPacketPayload> received(Player player) {
        return RECEIVED.computeIfAbsent(player.getUUID(), id -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        Entry<CustomPacketPayload> entry = entry(payload);
        if (!entry.toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to clients");
        }
        CustomPacketPayload decoded = transfer(entry, payload, player);
        received(player).add(decoded);
        IPayloadHandler<CustomPacketPayload> handler =
                (IPayloadHandler<CustomPacketPayload>) CLIENT_HANDLERS.get(payload.type().id());
        // Client handlers run only for the player marked as the in-process client; payloads sent
        // to any other player are only recorded in received.
        if (handler != null && player == client) {
            Player receiver = clientSidePlayer != null ? clientSidePlayer : player;
            handler.handle(decoded, () -> receiver);
        }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = client;
        if (sender == null) {
            throw new IllegalStateException("No client is connected");
        }
        Entry<CustomPacketPayload> entry = entry(payload);
        if (entry.serverHandler == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the server");
        }
        CustomPacketPayload decoded = transfer(entry, payload, sender);
        IPayloadContext context = () -> sender;
        entry.serverHandler.handle(decoded, context);
    }

    @SuppressWarnings("unchecked")
    private static Entry<CustomPacketPayload> entry(CustomPacketPayload payload) {
        Entry<?> entry = PAYLOADS.get(payload.type().id());
        if (entry == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        return (Entry<CustomPacketPayload>) entry;
    }

    private static CustomPacketPayload transfer(Entry<CustomPacketPayload> entry, CustomPacketPayload payload,
            ServerPlayer player) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        entry.codec.encode(buffer, payload);
        CustomPacketPayload decoded = entry.codec.decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes()
                    + " bytes unread");
        }
        return decoded;
    }
}
