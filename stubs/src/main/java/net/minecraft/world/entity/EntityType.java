// Stand-in for Minecraft's EntityType: a registered kind of entity.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public class EntityType<T extends Entity> {
    public static final EntityType<Cow> COW = register("cow");
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb");
    public static final EntityType<ItemEntity> ITEM = register("item");
    public static final EntityType<Player> PLAYER = register("player");
    public static final EntityType<Skeleton> SKELETON = register("skeleton");
    public static final EntityType<Zombie> ZOMBIE = register("zombie");

    static {
        // Binds the undead tag to skeleton and zombie only; in the game this tag comes from
        // data-pack files and lists more undead types.
        BuiltInRegistries.ENTITY_TYPE.bindTag(TagKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("undead")),
                SKELETON, ZOMBIE);
    }

    private Holder.Reference<EntityType<?>> holder;

    private EntityType() {
    }

    private static <T extends Entity> EntityType<T> register(String path) {
        EntityType<T> type = new EntityType<>();
        type.holder = BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(path), type);
        return type;
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return holder;
    }

    public String getDescriptionId() {
        Identifier id = holder.key().identifier();
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return holder == null ? "EntityType{unregistered}" : holder.key().identifier().toString();
    }
}
