// Stand-in for NeoForge's DeferredRegister: entries of one mod for one registry, registered when the mod bus posts RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceKey.create(registryKey, id));
        // NeoForge rejects a name registered twice; here each call makes a new holder, so a repeat
        // is kept and binds to the entry already in the registry.
        entries.put(holder, supplier);
        return holder;
    }

    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, this::onRegister);
    }

    private void onRegister(RegisterEvent event) {
        Registry<T> registry = event.getRegistry(registryKey);
        if (registry == null) {
            return;
        }
        entries.forEach((holder, supplier) -> {
            Identifier id = holder.unwrapKey().orElseThrow().identifier();
            // Boots in one JVM reuse the entry registered first, as the registries outlive a boot.
            holder.bind(registry.get(id).orElseGet(() -> registry.register(id, supplier.get())));
        });
    }
}
