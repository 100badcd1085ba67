// Stand-in for Minecraft's DisplayInfo: how an advancement is shown (icon, title, description).
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStackTemplate;

public class DisplayInfo {
    private final ItemStackTemplate icon;
    private final Component title;

    /**
     * The description is dropped; Minecraft's keeps it.
     */
    public DisplayInfo(ItemStackTemplate icon, Component title, Component description) {
        this.icon = icon;
        this.title = title;
    }

    public ItemStackTemplate getIcon() {
        return icon;
    }

    public Component getTitle() {
        return title;
    }
}
