package com.hp.skillatlas.client.ui;

import net.minecraft.network.chat.Component;

/**
 * Lays widgets out top to bottom in a {@link ScrollGroup}: labelled rows, weighted cells and
 * full-width blocks. Call {@link #finish} at the end so the group can measure its content.
 */
public class Form {
    private static final float GAP = 4;

    private final ScrollGroup target;
    private final float labelWidth;
    private float y;

    public Form(ScrollGroup target, float labelWidth) {
        this.target = target;
        this.labelWidth = labelWidth;
        // Rows start 2 units inside the group.
        this.y = target.y + 2;
    }

    public float left() {
        return target.x + 2;
    }

    public float width() {
        return target.innerWidth() - 2;
    }

    /** The top of the next row. */
    public float y() {
        return y;
    }

    /** A label column and the widget beside it; taller widgets keep their height. */
    public <T extends Widget> T row(Component label, T w) {
        // Rows are at least 16 units tall.
        float rowH = Math.max(16, w.h);
        label(label);
        w.bounds(left() + labelWidth, y, width() - labelWidth, rowH);
        target.add(w);
        y += rowH + GAP;
        return w;
    }

    /** One row split by {@code weights}; a null label lets the cells span the full width. */
    public void cells(Component label, float[] weights, Widget... ws) {
        float rowH = 16;
        for (Widget w : ws) rowH = Math.max(rowH, w.h);
        float x0 = left();
        if (label != null) {
            label(label);
            x0 += labelWidth;
        }
        float total = 0;
        for (float f : weights) total += f;
        // This is the width left for the cells once the gaps between them are taken out.
        float space = left() + width() - x0 - GAP * (ws.length - 1);
        float acc = 0;
        for (int i = 0; i < ws.length; i++) {
            // Cell edges come from rounding the running sum, so the widths add up exactly to the
            // space. With 100 units and weights 1,1,1 the edges fall at 0, 33 and 67, giving
            // widths 33, 34 and 33.
            float cx = x0 + Math.round(acc) + GAP * i;
            // weights needs at least as many entries as ws. A zero total makes every width NaN.
            acc += space * weights[i] / total;
            ws[i].bounds(cx, y, x0 + Math.round(acc) + GAP * i - cx, rowH);
            target.add(ws[i]);
        }
        y += rowH + GAP;
    }

    public void full(Widget w, float h) {
        w.bounds(left(), y, width(), h);
        target.add(w);
        y += h + GAP;
    }

    public void gap(float d) {
        y += d;
    }

    /** A section heading placed exactly at {@link #y()}. */
    public Heading heading(Component text) {
        Heading hd = target.add(new Heading(text));
        hd.bounds(left(), y, width(), 12);
        // A heading takes 12 units of height plus a 4-unit gap.
        y += 16;
        return hd;
    }

    /** Adds at absolute bounds without moving the cursor. */
    public void at(Widget w, float x, float y, float width, float height) {
        w.bounds(x, y, width, height);
        target.add(w);
    }

    public void finish() {
        target.rebuilt();
    }

    private void label(Component label) {
        // A label column of 4 units or less draws no label, but the column still takes its width.
        if (labelWidth <= 4) return;
        Label l = target.add(new Label(label, 0xFF8A93A8));
        l.bounds(left(), y, labelWidth - 4, 16);
    }
}
