/*
 * A one-line button showing an item's icon and name, both resolved through the Icon supplier on
 * every render and tooltip, so it follows changes to the item without being rebuilt.
 */
package com.hp.skillatlas.client.screen;

import com.hp.skillatlas.client.Icons;
import com.hp.skillatlas.client.Names;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.Gfx;
import com.hp.skillatlas.client.ui.Sprites;
import com.hp.skillatlas.data.Icon;
import com.hp.skillatlas.data.ItemCost;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/** Single-line button for an item: icon + name, runs its action on click. */
public final class ItemSlot extends Button {
  private final Supplier<Icon> icon;

  public ItemSlot(Supplier<Icon> icon, Runnable action) {
    // No label is passed because render draws the name itself.
    super(null, action);
    this.icon = icon;
    tip(() -> List.of(name(),
        Component.translatable("skill_atlas.ui.item_slot.tip")
            .withStyle(s -> s.withColor(0x8A93A8))));
  }

  private Component name() {
    Icon i = icon.get();
    // Count 1 is used only to obtain a display name for the item.
    return Names.item(new ItemCost(i.id, 1, i.nbt));
  }

  @Override
  public void render(float pt) {
    if (hovered()) {
      Gfx.sprite(Sprites.BUTTON_HOVER, x, y, w, h);
    } else {
      Gfx.sprite(Sprites.INSET, x, y, w, h);
    }
    // The icon is 16 px but shrinks to fit the height and is centred: h = 12 gives a 10 px icon
    // drawn 1 px down.
    float s = Math.min(16, h - 2);
    Icons.draw(icon.get(), x + 2, y + (h - s) / 2, s);
    int color = 0xFFE8E2D0;
    if (hovered()) {
      color = -1;
    }
    // The text starts 5 px right of the icon and is ellipsized to w - s - 8, leaving room for the
    // left margin and the gap.
    Gfx.text(Gfx.ellipsize(name(), w - s - 8).getVisualOrderText(), x + s + 5, y + (h - 8) / 2,
        color, true);
  }
}
