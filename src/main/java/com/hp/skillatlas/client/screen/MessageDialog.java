/*
 * Shows a titled, read-only dialog made of sections, each an optional heading followed by
 * word-wrapped lines, inside a scroll area with an OK button. help() builds its sections from
 * numbered translation keys, and build stacks them top to bottom, advancing a running y position.
 */
package com.hp.skillatlas.client.screen;

import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.Dialog;
import com.hp.skillatlas.client.ui.Heading;
import com.hp.skillatlas.client.ui.Label;
import com.hp.skillatlas.client.ui.ScrollGroup;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** A plain read-only dialog of headed text sections. */
public final class MessageDialog extends Dialog {
    public record Section(Component heading, List<Component> lines) {}

    private final List<Section> sections;

    public MessageDialog(Component title, List<Section> sections, float width, float height) {
        super(title, width, height);
        this.sections = sections;
    }

    /** The help dialog, assembled from lang keys so it follows the active language. */
    public static MessageDialog help() {
        List<Section> out = new ArrayList<>();
        // Section key and the number of numbered lines it has.
        String[][] keys = {{"browse", "4"}, {"edit", "8"}, {"keys", "17"}, {"nodes", "6"}, {"points", "3"}};
        for (String[] k : keys) {
            List<Component> lines = new ArrayList<>();
            int n = Integer.parseInt(k[1]);
            for (int i = 1; i <= n; i++) lines.add(Component.translatable("skill_atlas.help." + k[0] + "." + i));
            out.add(new Section(Component.translatable("skill_atlas.help." + k[0]), lines));
        }
        return new MessageDialog(Component.translatable("skill_atlas.ui.help"), out, 380, 320);
    }

    @Override
    protected void build() {
        ScrollGroup scroll = add(new ScrollGroup());
        scroll.bounds(contentX(), contentY(), contentW(), contentH());
        float cy = scroll.y + 2;
        float tw = scroll.innerWidth() - 2;
        for (Section s : sections) {
            // A null heading skips both the heading and its 15 px of space.
            if (s.heading != null) {
                Heading hd = new Heading(s.heading);
                hd.bounds(scroll.x + 2, cy, tw, 12);
                scroll.add(hd);
                cy += 15;
            }
            for (Component line : s.lines) {
                // Lines are indented 6 px past headings and wrapped to fit, and each advances cy
                // by its wrapped height plus 3.
                Label l = new Label(line, 0xFFE8E2D0).wrapped(tw - 6);
                l.bounds(scroll.x + 8, cy, tw - 6, l.h);
                scroll.add(l);
                cy += l.h + 3;
            }
            // Adds a 6 px gap after each section.
            cy += 6;
        }
        // Called once, after every child has been added to the scroll group.
        scroll.rebuilt();

        footer(new Button(Component.translatable("skill_atlas.ui.ok"), this::close).style(Button.Style.PRIMARY));
    }
}
