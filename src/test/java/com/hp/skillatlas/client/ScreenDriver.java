package com.hp.skillatlas.client;

import com.hp.skillatlas.AtlasConfig;
import com.hp.skillatlas.client.screen.AtlasScreen;
import com.hp.skillatlas.client.screen.CanvasView;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.Gfx;
import com.hp.skillatlas.client.ui.Group;
import com.hp.skillatlas.client.ui.Layer;
import com.hp.skillatlas.client.ui.ScrollGroup;
import com.hp.skillatlas.client.ui.TextInput;
import com.hp.skillatlas.client.ui.Widget;
import com.hp.skillatlas.data.SkillNode;
import com.mojang.blaze3d.platform.Window;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.fml.StandInLauncher;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.lwjgl.glfw.GLFW;

// Plays a player's input into the atlas screen at virtual positions, through the screen's own handlers.
class ScreenDriver {
    final StandInLauncher mc;
    // The text the last frame drew, in drawing order.
    List<GuiGraphicsExtractor.DrawnText> drawn = List.of();

    ScreenDriver(Path run) {
        // Every test drives the same player, "Dev". One tick runs before any input so the client
        // has completed a tick first.
        mc = StandInLauncher.boot(run, "Dev");
        mc.tick(1);
    }

    void stop() {
        // The window comes from the global Minecraft instance. Held keys and a changed size are
        // undone here so they don't carry into the next boot.
        window().pressedKeys.clear();
        window().setSize(1920, 1080);
        mc.stop();
    }

    static Window window() {
        return Minecraft.getInstance().getWindow();
    }

    static AtlasScreen screen() {
        return AtlasScreen.current();
    }

    static Layer top() {
        return screen().stack.top();
    }

    static CanvasView canvas() {
        return screen().main().canvas;
    }

    // The title-bar button whose tooltip is this text.
    static Button titleButton(String tip) {
        // Matches on the first tooltip line only. Throws NoSuchElementException when no button
        // carries that tip.
        return screen().main().children.stream()
                .filter(w -> w instanceof Button b && b.tooltip(0, 0) != null && b.tooltip(0, 0).get(0).getString().equals(tip))
                .map(Button.class::cast).findFirst().orElseThrow();
    }

    // A canvas point in virtual units.
    static double[] at(double wx, double wy) {
        return new double[] {canvas().sx(wx), canvas().sy(wy)};
    }

    // A node's centre on the canvas, in virtual units.
    static double[] at(String id) {
        SkillNode n = ClientAtlas.definition.nodes.get(id);
        return at(n.x, n.y);
    }

    // The packets the player's client received since the last call.
    List<CustomPacketPayload> received() {
        // The live list is copied before it is cleared, so the caller keeps these packets and the
        // next call returns only newer ones.
        List<CustomPacketPayload> list = NetworkRegistry.received(mc.player);
        List<CustomPacketPayload> out = new ArrayList<>(list);
        list.clear();
        return out;
    }

    // The top dialog's scrolling form.
    static ScrollGroup form() {
        return (ScrollGroup) top().children.stream().filter(ScrollGroup.class::isInstance).findFirst().orElseThrow();
    }

    // The nearest widget of the wanted type right of `of`, on its row.
    static <T extends Widget> T right(Widget of, Class<T> want) {
        // "On its row" means exactly the same y. Returns null when nothing of that type lies to
        // the right.
        return form().children.stream().filter(w -> want.isInstance(w) && w.y == of.y && w.x > of.x)
                .map(want::cast).min(Comparator.comparingDouble(w -> w.x)).orElse(null);
    }

    // The first widget of the wanted type right of a form label (not a button) whose text starts with this one.
    static <T extends Widget> T field(String label, Class<T> want) {
        for (Widget l : form().children) {
            // Buttons are never taken as labels, even when their text starts with the label. The
            // match is by prefix, and the first label in child order wins.
            T found = l instanceof Button || texts(l).stream().noneMatch(t -> t.startsWith(label)) ? null : right(l, want);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no " + want.getSimpleName() + " beside \"" + label + "\"");
    }

    // Scrolls the form with the wheel until the widget shows, then clicks it.
    void press(Widget w) {
        ScrollGroup form = form();
        // The wheel points just inside the form's right edge. Each loop stops after 40 steps, so a
        // widget that never scrolls into view can't hang the test; it is then clicked where it
        // lies.
        for (int i = 0; i < 40 && w.y < form.y; i++) {
            scroll(form.x + form.w - 2, form.y + form.h / 2, 1);
        }
        for (int i = 0; i < 40 && w.y + w.h > form.y + form.h; i++) {
            scroll(form.x + form.w - 2, form.y + form.h / 2, -1);
        }
        click(w);
    }

    // Replaces the text of the input on the form row led by this label.
    void fill(String label, String text) {
        press(field(label, TextInput.class));
        // Ctrl+A then Backspace empties the field, so the typed text replaces the old text instead
        // of joining it.
        key(GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT_CONTROL);
        key(GLFW.GLFW_KEY_BACKSPACE);
        type(text);
    }

    // Presses the open key and lets the client tick poll it; returns the atlas screen, or null if none opened.
    AtlasScreen open() {
        ClientEvents.OPEN.click();
        mc.tick(1);
        return screen();
    }

    // Window pixels per virtual unit, computed as AtlasScreen does.
    static double uiScale() {
        // Example: with a virtual height of 540, a 600×1080 window gives scale 2. The width would
        // then be only 300 units, under 400, so 600 / 400 = 1.5 is used instead.
        double scale = (double) window().getHeight() / AtlasConfig.VIRTUAL_HEIGHT.get();
        return window().getWidth() / scale < 400 ? window().getWidth() / 400.0 : scale;
    }

    // Presses a key with the given modifier keys held (GLFW key codes, e.g. GLFW_KEY_LEFT_SHIFT).
    boolean key(int key, int... held) {
        int mods = 0;
        for (int k : held) {
            // Only the left Shift, Ctrl and Alt keys set a modifier bit. Any other held key only
            // goes into the window's pressed keys.
            mods |= k == GLFW.GLFW_KEY_LEFT_SHIFT ? GLFW.GLFW_MOD_SHIFT
                    : k == GLFW.GLFW_KEY_LEFT_CONTROL ? GLFW.GLFW_MOD_CONTROL
                    : k == GLFW.GLFW_KEY_LEFT_ALT ? GLFW.GLFW_MOD_ALT : 0;
        }
        // The lambda below can't capture mods, because mods is reassigned in the loop.
        int modifiers = mods;
        return holding(held, () -> screen().keyPressed(new KeyEvent(key, 0, modifiers)));
    }

    void type(String text) {
        // One event per code point, so a character outside the BMP arrives whole rather than as
        // two surrogate halves.
        text.codePoints().forEach(c -> screen().charTyped(new CharacterEvent(c, 0)));
    }

    // Moves the mouse to virtual (x, y) and renders a frame there, as the game does every frame.
    double[] move(double x, double y) {
        double px = x * uiScale(), py = y * uiScale();
        // The mouse handler is moved too, so frame() renders hover effects at the same point the
        // event used.
        Minecraft.getInstance().mouseHandler.setPos(px, py);
        screen().mouseMoved(px, py);
        frame();
        return new double[] {px, py};
    }

    // Renders a frame at the mouse position; returns the text lines it drew.
    List<String> frame() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        var mouse = Minecraft.getInstance().mouseHandler;
        screen().extractRenderState(g, (int) mouse.xpos(), (int) mouse.ypos(), 0);
        drawn = g.texts;
        return drawn.stream().map(GuiGraphicsExtractor.DrawnText::text).toList();
    }

    // Renders a frame and clicks just inside the start of the last place it drew this text (e.g. a context-menu row).
    boolean clickText(String text) {
        frame();
        // The last match is the one drawn last, i.e. on top, such as a menu row over the canvas.
        GuiGraphicsExtractor.DrawnText t = drawn.stream().filter(d -> d.text().equals(text)).reduce((a, b) -> b)
                .orElseThrow(() -> new AssertionError("\"" + text + "\" not drawn in " + drawn));
        // Drawn text is in GUI-scale pixels. Times guiScale gives window pixels, and dividing by
        // uiScale gives virtual units. Example: with guiScale 2 and uiScale 1.5, x 100 becomes
        // 133.3.
        double units = window().getGuiScale() / uiScale();
        return click(t.x() * units + 2, t.y() * units + 2);
    }

    // Presses and releases a mouse button at virtual (x, y), with the given modifier keys held.
    boolean click(double x, double y, int button, boolean doubleClick, int... held) {
        double[] p = move(x, y);
        MouseButtonEvent event = new MouseButtonEvent(p[0], p[1], button);
        return holding(held, () -> {
            // The press may close the screen, so the release is sent only if a screen is still
            // open. It is sent whether or not the press was handled, and the press result is what
            // is returned.
            boolean handled = screen().mouseClicked(event, doubleClick);
            if (screen() != null) {
                screen().mouseReleased(event);
            }
            return handled;
        });
    }

    boolean click(double x, double y, int... held) {
        return click(x, y, 0, false, held);
    }

    // Clicks a node of the canvas.
    boolean click(String id, int... held) {
        double[] p = at(id);
        return click(p[0], p[1], held);
    }

    boolean click(Widget w) {
        double[] c = centre(w);
        return click(c[0], c[1]);
    }

    void doubleClick(double x, double y) {
        // The screen sees two presses: a plain one, then one flagged as a double click.
        click(x, y);
        click(x, y, 0, true);
    }

    void rightClick(double x, double y) {
        click(x, y, 1, false);
    }

    // Drags with the left button from virtual (x0, y0) to (x1, y1) in a few steps.
    void drag(double x0, double y0, double x1, double y1, int... held) {
        double[] p = move(x0, y0);
        holding(held, () -> {
            screen().mouseClicked(new MouseButtonEvent(p[0], p[1], 0), false);
            double[] last = p;
            // Four equal steps. Each drag delta is measured from the previous step, not from the
            // start.
            for (int i = 1; i <= 4; i++) {
                double[] q = move(x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
                screen().mouseDragged(new MouseButtonEvent(q[0], q[1], 0), q[0] - last[0], q[1] - last[1]);
                last = q;
            }
            return screen().mouseReleased(new MouseButtonEvent(last[0], last[1], 0));
        });
    }

    boolean scroll(double x, double y, double delta) {
        double[] p = move(x, y);
        // No horizontal scroll. A positive delta is the wheel turned up.
        return screen().mouseScrolled(p[0], p[1], 0, delta);
    }

    // The centre of a widget, in virtual units.
    static double[] centre(Widget w) {
        return new double[] {w.x + w.w / 2, w.y + w.h / 2};
    }

    // The first widget under the top layer (searched depth first) whose own rendering draws exactly this text.
    static Widget widget(String text) {
        Widget found = find(screen().stack.top(), text);
        if (found == null) {
            throw new AssertionError("no widget draws \"" + text + "\"");
        }
        return found;
    }

    // The text lines a widget's own rendering draws.
    static List<String> texts(Widget w) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        Gfx.begin(g, uiScale());
        w.render(0);
        Gfx.end();
        return g.texts.stream().map(GuiGraphicsExtractor.DrawnText::text).toList();
    }

    private static Widget find(Group group, String text) {
        for (Widget w : group.children) {
            // A group's children are searched before the group itself, so the innermost widget
            // drawing the text wins. Visibility is checked only on the widget tested, not on its
            // parents.
            Widget inner = w instanceof Group g ? find(g, text) : null;
            if (inner != null) {
                return inner;
            }
            if (w.visible && texts(w).contains(text)) {
                return w;
            }
        }
        return null;
    }

    private static boolean holding(int[] keys, java.util.function.BooleanSupplier action) {
        // The keys count as pressed only for the action. They are released in finally even if it
        // throws.
        for (int k : keys) {
            window().pressedKeys.add(k);
        }
        try {
            return action.getAsBoolean();
        } finally {
            for (int k : keys) {
                window().pressedKeys.remove(k);
            }
        }
    }
}
