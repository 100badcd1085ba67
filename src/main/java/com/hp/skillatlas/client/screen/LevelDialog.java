/*
 * Edits a copy of a SkillLevel: its cost mode and amount, its reward list and its required items.
 * build lays everything out in a Form inside a scroll group and registers each text field in
 * inputs. Field callbacks write straight into the copy, while validation waits until confirm.
 * Adding, removing or retyping a row, or choosing from a picker pushed onto the stack, changes the
 * copy and then calls rebuild, which lays out again and restores the scroll offset. The copy
 * reaches onSave only when confirm passes.
 */
package com.hp.skillatlas.client.screen;

import com.hp.skillatlas.client.Names;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.Checkbox;
import com.hp.skillatlas.client.ui.CycleButton;
import com.hp.skillatlas.client.ui.Dialog;
import com.hp.skillatlas.client.ui.Form;
import com.hp.skillatlas.client.ui.Label;
import com.hp.skillatlas.client.ui.ScrollGroup;
import com.hp.skillatlas.client.ui.Sounds;
import com.hp.skillatlas.client.ui.Sprites;
import com.hp.skillatlas.client.ui.TextInput;
import com.hp.skillatlas.client.ui.Ui;
import com.hp.skillatlas.data.Icon;
import com.hp.skillatlas.data.ItemCost;
import com.hp.skillatlas.data.Json;
import com.hp.skillatlas.data.Reward;
import com.hp.skillatlas.data.RewardOperation;
import com.hp.skillatlas.data.RewardType;
import com.hp.skillatlas.data.SkillLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Editor for one of a node's level tiers: its cost and what the tier grants. The dialog works on a
 * copy; OK confirms it to the caller.
 */
public final class LevelDialog extends Dialog {
  /**
   * The working copy; the caller's level is left untouched and only this copy is handed to onSave.
   */
  private final SkillLevel lv;
  private final Consumer<SkillLevel> onSave;
  /**
   * An empty string means no point pool; it decides the default cost mode and is checked again by
   * confirm.
   */
  private final String pool;
  /**
   * Refilled on every build; confirm validates each enabled field held here.
   */
  private final List<TextInput> inputs = new ArrayList<>();
  private ScrollGroup scroll;

  public LevelDialog(Component title, SkillLevel level, String pool, Consumer<SkillLevel> onSave) {
    super(title, 420, 320);
    this.lv = level.copy();
    this.onSave = onSave;
    this.pool = pool;
    // Resolve the cost mode, taking into account whether a point pool is set.
    lv.experience = level.usesExperience(pool.isEmpty());
  }

  /** True when {@code id} names a registered entry. */
  private static boolean registered(Registry<?> registry, String id) {
    // The id is normalized first so typed text is matched in the same form the model stores;
    // malformed text gives null and the method returns false.
    Identifier rl = Identifier.tryParse(Json.normalizeResource(id));
    return rl != null && registry.containsKey(rl);
  }

  /** Rebuilds the form keeping the scroll position, used when rows are added or removed. */
  private void rebuild() {
    // Focus is cleared because layout replaces every widget, including the focused one.
    Ui.focus(null);
    float s = 0;
    if (scroll != null) {
      s = scroll.scrollOffset();
    }
    layout(stack.width, stack.height);
    // By this point build has created a new scroll group, and the saved offset is reapplied to it.
    scroll.scrollTo(s);
  }

  /** A text field bound to a model setter, tracked for validation. */
  private TextInput text(String value, int max, Consumer<String> set) {
    TextInput t = new TextInput(value).max(max);
    // Every edit reaches the model whether valid or not; validity is checked only in confirm.
    t.onChange = set::accept;
    inputs.add(t);
    return t;
  }

  private TextInput intField(int value, int min, int max, IntConsumer set) {
    // The filter allows partial input such as "-", which parses to null and is flagged invalid; 11
    // characters fit "-2147483648".
    TextInput t = new TextInput(String.valueOf(value)).max(11).filter(v -> v.matches("-?\\d*"));
    t.valid = v -> NodeEditorDialog.parseInt(v, min, max) != null;
    // Unparsable or out-of-range text leaves the model at its last good value, e.g. typing 0 into
    // a 1..256 field keeps the previous number.
    t.onChange = v -> {
      Integer p = NodeEditorDialog.parseInt(v, min, max);
      if (p != null) {
        set.accept(p);
      }
    };
    inputs.add(t);
    return t;
  }

  private TextInput doubleField(double value, double min, double max, DoubleConsumer set) {
    TextInput t = new TextInput(Json.trim(value)).max(24)
        .filter(v -> v.matches("-?\\d*(\\.\\d*)?([eE]-?\\d*)?"));
    t.valid = v -> NodeEditorDialog.parseDouble(v, min, max) != null;
    t.onChange = v -> {
      Double p = NodeEditorDialog.parseDouble(v, min, max);
      if (p != null) {
        set.accept(p);
      }
    };
    inputs.add(t);
    return t;
  }

  @Override
  protected void build() {
    // Cleared so fields from the previous layout are not validated against the new one.
    inputs.clear();
    scroll = add(new ScrollGroup());
    scroll.bounds(contentX(), contentY(), contentW(), contentH());
    Form f = new Form(scroll, 74);

    NodeEditorDialog.hint(f, Component.translatable("skill_atlas.ui.editor.levels_hint"), 0xFF5A6478);

    CycleButton<Boolean> costType = new CycleButton<>(List.of(false, true), lv.experience,
        experience -> Component.translatable(experience
            ? "skill_atlas.ui.cost_type.experience" : "skill_atlas.ui.cost_type.points"),
        experience -> lv.experience = experience);
    f.cells(Component.translatable("skill_atlas.ui.field.cost"), new float[] {3.5f, 6.5f},
        costType, intField(lv.cost, 0, 1_000_000_000, v -> lv.cost = v));

    f.heading(Component.translatable("skill_atlas.ui.level.rewards"));
    if (lv.rewards.isEmpty()) {
      f.full(new Label(Component.translatable("skill_atlas.ui.level.no_rewards"), 0xFF8A93A8),
          12);
    }
    for (int j = 0; j < lv.rewards.size(); j++) {
      rewardCard(f, j);
    }
    Button addReward = new Button(Component.translatable("skill_atlas.ui.editor.add_reward"), () -> {
      lv.rewards.add(new Reward());
      rebuild();
    });
    addReward.icon = Sprites.PLUS;
    // The add button is disabled once the reward cap is reached; the items section follows the
    // same pattern below.
    addReward.enabled = lv.rewards.size() < SkillLevel.MAX_REWARDS;
    f.full(addReward, 16);

    f.heading(Component.translatable("skill_atlas.ui.level.items"));
    if (lv.items.isEmpty()) {
      f.full(new Label(Component.translatable("skill_atlas.ui.level.no_items"), 0xFF8A93A8), 12);
    }
    for (int j = 0; j < lv.items.size(); j++) {
      itemCard(f, j);
    }
    Button addItem = new Button(Component.translatable("skill_atlas.ui.editor.add_item"),
        () -> stack.push(PickerDialog.itemStacks(e -> {
          // A newly picked item starts at count 1.
          lv.items.add(new ItemCost(e.id, 1, e.nbt));
          rebuild();
        })));
    addItem.icon = Sprites.PLUS;
    addItem.enabled = lv.items.size() < SkillLevel.MAX_ITEMS;
    f.full(addItem, 16);

    f.finish();

    Button cancel = new Button(Component.translatable("skill_atlas.ui.cancel"), this::close);
    Button ok = new Button(Component.translatable("skill_atlas.ui.ok"), this::confirm)
        .style(Button.Style.PRIMARY);
    footer(cancel, ok);
  }

  /** Applies the copy to the caller, refusing invalid fields or a point cost without a pool. */
  private void confirm() {
    // A point cost without a pool is refused only when the cost is above zero, so a free level
    // without a pool is accepted.
    if (!lv.experience && pool.isEmpty() && lv.cost > 0) {
      setStatus(Component.translatable("skill_atlas.ui.level.no_pool"), 0xFFE0685A);
      Sounds.error();
      return;
    }
    for (TextInput t : inputs) {
      // Disabled fields and fields without a validator are skipped; the first failure stops
      // confirmation.
      if (t.enabled && t.valid != null && !t.valid.test(t.text())) {
        setStatus(Component.translatable("skill_atlas.ui.invalid_fields"), 0xFFE0685A);
        Sounds.error();
        return;
      }
    }
    // The dialog closes before the copy is handed to onSave.
    close();
    onSave.accept(lv);
  }

  /** One required item stack. */
  private void itemCard(Form f, int j) {
    ItemCost c = lv.items.get(j);
    // The icon supplier reads c on each call, so the slot reflects a later picker choice.
    ItemSlot slot = new ItemSlot(() -> new Icon("item", c.item, c.nbt),
        () -> stack.push(PickerDialog.itemStacks(e -> {
          c.item = e.id;
          c.nbt = e.nbt;
          rebuild();
        })));
    TextInput count = intField(c.count, 1, ItemCost.MAX_COUNT, v -> c.count = v);
    count.tip(Component.translatable("skill_atlas.ui.field.item_count"));
    Button rm = Button.icon(Sprites.TRASH, Component.translatable("skill_atlas.ui.editor.remove_item"), () -> {
      // Removes the captured entry rather than index j.
      lv.items.remove(c);
      rebuild();
    });
    f.cells(Component.translatable("skill_atlas.ui.editor.item", j + 1), new float[] {8.2f, 1.8f, 1f},
        slot, count, rm);
  }

  /**
   * One granted reward: its header row carries the kind and removal, and a switch rebinds the
   * card to the new kind.
   */
  private void rewardCard(Form f, int j) {
    Reward r = lv.rewards.get(j);
    CycleButton<RewardType> type = new CycleButton<>(List.of(RewardType.values()), r.type,
        Names::rewardType, v -> {
          // The card's fields depend on the type, so changing it rebuilds the whole form.
          r.switchType(v);
          rebuild();
        });
    Button rm = Button.icon(Sprites.TRASH, Component.translatable("skill_atlas.ui.editor.remove_reward"), () -> {
      lv.rewards.remove(r);
      rebuild();
    });
    f.cells(Component.translatable("skill_atlas.ui.editor.reward", j + 1), new float[] {8f, 1f},
        type, rm);
    switch (r.type) {
      case ATTRIBUTE -> {
        // Typed ids are normalized before storing; validity is checked against the attribute
        // registry.
        TextInput target = text(r.target, 256, v -> r.target = Json.normalizeResource(v));
        target.valid = v -> registered(BuiltInRegistries.ATTRIBUTE, v);
        target.tip(() -> List.of(Names.attribute(r.target)));
        Button pick = new Button(Component.translatable("skill_atlas.ui.pick"),
            () -> stack.push(PickerDialog.attributes(id -> {
              r.target = id;
              rebuild();
            })));
        f.cells(Component.translatable("skill_atlas.ui.field.attribute"), new float[] {6f, 2f},
            target, pick);
        // The operation field's tooltip describes the currently selected operation.
        TextInput amount = doubleField(r.amount, -1_000_000, 1_000_000, v -> r.amount = v);
        CycleButton<RewardOperation> op = new CycleButton<>(List.of(RewardOperation.values()),
            r.operation, Names::operation, v -> r.operation = v);
        // The tooltip supplier reads op.value() at hover time, so it tracks cycling without a
        // rebuild.
        op.tip(() -> List.of(Names.operation(op.value()),
            Component.translatable("skill_atlas.operation." + op.value().key + ".desc")
                .withStyle(s -> s.withColor(0x8A93A8))));
        f.cells(Component.translatable("skill_atlas.ui.field.amount"), new float[] {3f, 5f},
            amount, op);
      }
      // Both kinds take a mob effect id; only EFFECT adds amplifier, duration, interval and the
      // two checkboxes.
      case EFFECT, IMMUNITY -> {
        TextInput target = text(r.target, 256, v -> r.target = Json.normalizeResource(v));
        target.valid = v -> registered(BuiltInRegistries.MOB_EFFECT, v);
        target.tip(() -> List.of(Names.effect(r.target)));
        Button pick = new Button(Component.translatable("skill_atlas.ui.pick"),
            () -> stack.push(PickerDialog.effects(id -> {
              r.target = id;
              rebuild();
            })));
        f.cells(Component.translatable("skill_atlas.ui.field.effect"), new float[] {6f, 2f}, target,
            pick);
        if (r.type == RewardType.EFFECT) {
          // The amplifier is shown one-based: a stored 0 displays as 1, and typing 3 stores 2.
          TextInput amp = intField(r.amplifier + 1, 1, 256, v -> r.amplifier = v - 1);
          amp.tip(Component.translatable("skill_atlas.ui.field.amplifier.desc"));
          TextInput dur = intField(r.duration, 1, 1_000_000, v -> r.duration = v);
          dur.tip(Component.translatable("skill_atlas.ui.field.duration.desc"));
          TextInput interval = intField(r.interval, 1, 72_000, v -> r.interval = v);
          interval.tip(Component.translatable("skill_atlas.ui.field.interval.desc"));
          f.cells(Component.translatable("skill_atlas.ui.field.effect_params"),
              new float[] {1.7f, 2f, 1.7f, 2.4f, 1.7f, 2.4f},
              new Label(Component.translatable("skill_atlas.ui.field.amplifier"), 0xFF8A93A8),
              amp,
              new Label(Component.translatable("skill_atlas.ui.field.duration"), 0xFF8A93A8),
              dur,
              new Label(Component.translatable("skill_atlas.ui.field.interval"), 0xFF8A93A8),
              interval);
          Checkbox particles = new Checkbox(Component.translatable("skill_atlas.ui.field.particles"),
              r.particles, v -> r.particles = v);
          Checkbox icon = new Checkbox(Component.translatable("skill_atlas.ui.field.effect_icon"),
              r.icon, v -> r.icon = v);
          f.cells(Component.empty(), new float[] {1f, 1f}, particles, icon);
        }
      }
      case COMMAND -> {
        // Free text: no registry to validate against.
        TextInput cmd = text(r.target, 1024, v -> {
          String c = v.trim();
          if (c.startsWith("/")) {
            c = c.substring(1);
          }
          r.target = c;
        });
        cmd.placeholder(Component.translatable("skill_atlas.ui.field.command.placeholder"));
        cmd.valid = v -> !v.isBlank();
        f.row(Component.translatable("skill_atlas.ui.field.command"), cmd);
        NodeEditorDialog.hint(f, Component.translatable("skill_atlas.ui.field.command.desc"),
            0xFF5A6478);
      }
      // Any other type shows only its header row.
      default -> {
      }
    }
  }
}
