/*
 * Shows a read-only details dialog for one skill node, looked up by id in the client atlas
 * definition. build records four client counters: definition version, progress version, inventory
 * stamp and experience. It then lays out a header widget that recomputes the node's state every
 * frame, a scroll group of detail lines and prerequisite links, and a footer with Close and Learn
 * or Upgrade buttons. render compares the recorded counters with the current ones and calls layout
 * to rebuild when any differ. Clicking a known prerequisite closes this dialog and pushes a new
 * one for the target onto the same stack.
 */
package com.hp.skillatlas.client.screen;

import com.hp.skillatlas.client.ClientAtlas;
import com.hp.skillatlas.client.Icons;
import com.hp.skillatlas.client.Names;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.Dialog;
import com.hp.skillatlas.client.ui.Gfx;
import com.hp.skillatlas.client.ui.Label;
import com.hp.skillatlas.client.ui.ScrollGroup;
import com.hp.skillatlas.client.ui.Sounds;
import com.hp.skillatlas.client.ui.Sprites;
import com.hp.skillatlas.client.ui.Widget;
import com.hp.skillatlas.data.AtlasLogic;
import com.hp.skillatlas.data.Prerequisite;
import com.hp.skillatlas.data.SkillNode;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * Full read-only reference for a node: identity, progress, detail lines and jumpable
 * prerequisites.
 */
public final class InfoDialog extends Dialog {
  private final String nodeId;
  /**
   * Counters recorded at the start of build; render compares all four to decide whether the layout
   * is stale.
   */
  private int builtVersion;
  private int builtProgress;
  private int builtItems;
  private long builtExperience;

  public InfoDialog(String nodeId) {
    super(Component.translatable("skill_atlas.ui.details"), 300, 280);
    this.nodeId = nodeId;
  }

  /**
   * Looks the node up on every call instead of caching it, so rebuilds and the header see the
   * current definition; returns null once the id is gone.
   */
  private SkillNode node() {
    return ClientAtlas.definition.nodes.get(nodeId);
  }

  @Override
  protected void build() {
    builtVersion = ClientAtlas.version;
    builtProgress = ClientAtlas.progressVersion;
    builtItems = ClientAtlas.inventoryStamp();
    builtExperience = ClientAtlas.experiencePoints();
    SkillNode n = node();
    // A missing node gets only an error label and an OK button, but the counters are already
    // recorded, so a later definition change still triggers a rebuild.
    if (n == null) {
      Label gone = add(new Label(Component.translatable("skill_atlas.error.missing_node", nodeId),
          0xFFE0685A));
      gone.bounds(contentX(), contentY() + 4, contentW(), 12);
      footer(new Button(Component.translatable("skill_atlas.ui.ok"), this::close));
      return;
    }

    // Fixed identity header: frame, icon, name and live state.
    Widget header = add(new Widget() {
      @Override
      public void render(float pt) {
        // Re-resolves the node and its state every frame, so the header stays current between
        // rebuilds; it draws nothing once the node has vanished.
        SkillNode cur = InfoDialog.this.node();
        if (cur == null) {
          return;
        }
        AtlasLogic.State s = AtlasLogic.state(ClientAtlas.definition, cur, ClientAtlas.progress,
            ClientAtlas::hasItems, ClientAtlas.experiencePoints());
        // AVAILABLE and any state not matched below keep this frame; LEARNED and UPGRADABLE share
        // the learned frame.
        Sprites.Sprite frame = Sprites.NODE_AVAILABLE;
        if (s == AtlasLogic.State.LOCKED) {
          frame = Sprites.NODE_LOCKED;
        } else if (s == AtlasLogic.State.MAXED) {
          frame = Sprites.NODE_MAXED;
        } else if (s == AtlasLogic.State.LEARNED || s == AtlasLogic.State.UPGRADABLE) {
          frame = Sprites.NODE_LEARNED;
        }
        Gfx.sprite(frame, x, y, 30, 30);
        Icons.draw(cur.icon, x + 7, y + 7, 16);
        Gfx.text(Gfx.ellipsize(Names.node(cur), w - 40).getVisualOrderText(), x + 36, y + 5,
            -1, true);
        Component state = Names.state(s);
        // Clamped to the current maximum, so a stored level 5 on a node whose max is now 3 shows
        // as 3/3.
        int level = Math.min(ClientAtlas.progress.level(cur.id), cur.maxLevel());
        float sw = Gfx.width(state);
        Gfx.text(state, x + 36, y + 18, Names.stateColor(s));
        // The level text starts 8 px after the measured width of the state text, so the two never
        // overlap.
        Gfx.text(Component.translatable("skill_atlas.ui.level", level, cur.maxLevel()),
            x + 36 + sw + 8, y + 18, 0xFF8A93A8);
      }
    });
    header.bounds(contentX(), contentY() + 2, contentW(), 32);

    // Scrollable body: detail lines, then jumpable prerequisites.
    ScrollGroup scroll = add(new ScrollGroup());
    // The body starts 38 px down: 2 px offset plus the 32 px header plus a 4 px gap.
    scroll.bounds(contentX(), contentY() + 38, contentW(), contentH() - 38);
    List<Component> lines = NodeTooltip.details(n);
    float cy = scroll.y + 2, width = scroll.innerWidth() - 2;
    boolean skipBlank = true;
    // Starts at index 2, so the first two detail lines are not shown in the body.
    for (int i = 2; i < lines.size(); i++) {
      Component c = lines.get(i);
      // A blank line becomes a 5 px gap instead of a label; skipBlank stays true until the first
      // non-blank line, so leading blanks add nothing.
      if (c.getString().isEmpty()) {
        if (!skipBlank) {
          cy += 5;
        }
        continue;
      }
      skipBlank = false;
      Label l = new Label(c, 0xFFE8E2D0).wrapped(width);
      l.bounds(scroll.x + 2, cy, width, l.h);
      scroll.add(l);
      cy += l.h + 1;
    }
    List<Prerequisite> prerequisites = NodeTooltip.prerequisites(n);
    if (!prerequisites.isEmpty()) {
      cy += 5;
      // The heading says whether every prerequisite or just one of them is required.
      String key = n.requireAll ? "skill_atlas.ui.requires_all" : "skill_atlas.ui.requires_any";
      Label heading = new Label(Component.translatable(key), 0xFFECC873).wrapped(width);
      heading.bounds(scroll.x + 2, cy, width, heading.h);
      scroll.add(heading);
      cy += heading.h + 1;
      for (Prerequisite pre : prerequisites) {
        Label link = new Label(NodeTooltip.prerequisite(pre), 0xFFE8E2D0) {
          @Override
          public void render(float pt) {
            if (hovered()) {
              Gfx.fill(x, y, w, h, 0x30FFFFFF);
            }
            super.render(pt);
          }

          @Override
          public boolean mouseDown(double mx, double my, int button) {
            // Only the left button (0) is handled; other buttons return false and are not
            // consumed.
            if (button != 0) {
              return false;
            }
            SkillNode target = ClientAtlas.definition.nodes.get(pre.node);
            // An unknown target still consumes the click (returns true) but does nothing else.
            if (target != null) {
              Sounds.click();
              // Centre the tab on the target, close this dialog, then open the target's details.
              AtlasScreen screen = AtlasScreen.current();
              if (screen != null && screen.main() != null) {
                screen.main().jumpTo(target);
              }
              // This dialog is closed, then the target's details open as a new dialog on the same
              // stack.
              InfoDialog.this.close();
              InfoDialog.this.stack.push(new InfoDialog(target.id));
            }
            return true;
          }
        }.wrapped(width);
        link.tip(Component.translatable("skill_atlas.ui.prerequisite_jump", Names.nodeById(pre.node)));
        link.bounds(scroll.x + 2, cy, width, link.h);
        scroll.add(link);
        cy += link.h + 2;
      }
    }
    // Called after every child has been added to the scroll group.
    scroll.rebuilt();

    // Footer.
    AtlasLogic.Check check = AtlasLogic.check(ClientAtlas.definition, n, ClientAtlas.progress,
        ClientAtlas::hasItems, ClientAtlas.experiencePoints());
    String key = "skill_atlas.ui.learn";
    // The label switches to Upgrade once at least one level is learned.
    if (ClientAtlas.progress.level(n.id) > 0) {
      key = "skill_atlas.ui.upgrade";
    }
    Button learn = new Button(Component.translatable(key), () -> ClientAtlas.learn(nodeId))
        .style(Button.Style.PRIMARY);
    learn.enabled = (check == AtlasLogic.Check.OK);
    if (check != AtlasLogic.Check.OK) {
      // The tooltip key is the Check constant name lowercased with Locale.ROOT, so the key does
      // not vary with the user's locale.
      learn.tip(Component.translatable("skill_atlas.learn." + check.name().toLowerCase(Locale.ROOT),
          Names.node(n)));
    }
    footer(new Button(Component.translatable("skill_atlas.ui.close"), this::close), learn);
  }

  @Override
  public void render(float pt) {
    // Any of the four counters differing from the build snapshot means the header, the body or the
    // learn check may be out of date.
    if (builtVersion != ClientAtlas.version || builtProgress != ClientAtlas.progressVersion
        || builtItems != ClientAtlas.inventoryStamp()
        || builtExperience != ClientAtlas.experiencePoints()) {
      layout(stack.width, stack.height); // rebuild when the shown state may have changed
    }
    super.render(pt);
  }
}
