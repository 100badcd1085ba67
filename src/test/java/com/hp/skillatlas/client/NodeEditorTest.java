package com.hp.skillatlas.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.hp.skillatlas.client.screen.AtlasScreen;
import com.hp.skillatlas.client.screen.CanvasView;
import com.hp.skillatlas.client.screen.ItemSlot;
import com.hp.skillatlas.client.screen.LevelDialog;
import com.hp.skillatlas.client.screen.NodeEditorDialog;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.Checkbox;
import com.hp.skillatlas.client.ui.CycleButton;
import com.hp.skillatlas.client.ui.Heading;
import com.hp.skillatlas.client.ui.Label;
import com.hp.skillatlas.client.ui.Layer;
import com.hp.skillatlas.client.ui.ScrollGroup;
import com.hp.skillatlas.client.ui.TextInput;
import com.hp.skillatlas.client.ui.Widget;
import com.hp.skillatlas.data.ItemCost;
import com.hp.skillatlas.data.NodeShape;
import com.hp.skillatlas.data.Reward;
import com.hp.skillatlas.data.SkillLevel;
import com.hp.skillatlas.data.SkillNode;
import com.hp.skillatlas.server.AtlasServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class NodeEditorTest {
    @TempDir
    Path run;
    ScreenDriver d;

    @BeforeEach
    void boot() {
        d = new ScreenDriver(run);
    }

    @AfterEach
    void stop() {
        d.stop();
    }

    private static Layer top() {
        return AtlasScreen.current().stack.top();
    }

    private static CanvasView canvas() {
        return AtlasScreen.current().main().canvas;
    }

    private static Button pencil() {
        return AtlasScreen.current().main().children.stream()
                .filter(w -> w instanceof Button b && b.tooltip(0, 0) != null
                        && b.tooltip(0, 0).get(0).getString().equals("Edit mode"))
                .map(Button.class::cast).findFirst().orElseThrow();
    }

    // Opens the atlas, turns edit mode on with the pencil and shows the n-th category.
    private void edit(int category) {
        assertNotNull(d.open());
        d.frame();
        d.click(pencil());
        assertTrue(ClientAtlas.editMode);
        d.key(GLFW.GLFW_KEY_0 + category);
        d.frame();
    }

    private static double[] at(String id) {
        SkillNode n = ClientAtlas.definition.nodes.get(id);
        return new double[] {canvas().sx(n.x), canvas().sy(n.y)};
    }

    private void clickNode(String id, int... held) {
        double[] p = at(id);
        d.click(p[0], p[1], held);
    }

    private static ScrollGroup form() {
        return (ScrollGroup) top().children.stream().filter(ScrollGroup.class::isInstance).findFirst().orElseThrow();
    }

    private static boolean draws(Widget w, String text) {
        return ScreenDriver.texts(w).contains(text);
    }

    private static Widget first(Predicate<Widget> p) {
        return form().children.stream().filter(p).findFirst().orElseThrow();
    }

    private static List<Button> tipped(String tip) {
        return form().children.stream().filter(w -> w instanceof Button b && b.tooltip(0, 0) != null
                && b.tooltip(0, 0).get(0).getString().equals(tip)).map(Button.class::cast).toList();
    }

    // The nearest widget of the wanted type right of `of`, on its row.
    private static <T extends Widget> T right(Widget of, Class<T> want) {
        return form().children.stream().filter(w -> want.isInstance(w) && w.y == of.y && w.x > of.x)
                .map(want::cast).min(Comparator.comparingDouble(w -> w.x)).orElse(null);
    }

    // The first widget of the wanted type on a form row led by this label or section heading.
    private static <T extends Widget> T field(String label, Class<T> want) {
        for (Widget l : form().children) {
            if ((l instanceof Label || l instanceof Heading) && draws(l, label) && right(l, want) != null) {
                return right(l, want);
            }
        }
        throw new AssertionError("no " + want.getSimpleName() + " beside \"" + label + "\"");
    }

    // Scrolls the form with the wheel until the widget shows, then clicks it.
    private void press(Widget w) {
        ScrollGroup form = form();
        for (int i = 0; i < 40 && w.y < form.y; i++) {
            d.scroll(form.x + form.w - 2, form.y + form.h / 2, 1);
        }
        for (int i = 0; i < 40 && w.y + w.h > form.y + form.h; i++) {
            d.scroll(form.x + form.w - 2, form.y + form.h / 2, -1);
        }
        d.click(w);
    }

    private void fill(TextInput field, String text) {
        press(field);
        d.key(GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT_CONTROL);
        d.key(GLFW.GLFW_KEY_BACKSPACE);
        d.type(text);
    }

    // Types into a picker's search box and takes the first entry.
    private void pick(String query) {
        d.type(query);
        d.key(GLFW.GLFW_KEY_ENTER);
    }

    private void save() {
        d.click(ScreenDriver.widget("Save"));
    }

    private static SkillNode server(String id) {
        return AtlasServer.definition().nodes.get(id);
    }

    private static String text(String raw) {
        return AtlasServer.definition().texts.resolve(raw, "en_us");
    }

    @Test
    void pencilNeedsTheEditPermissionAndAnAtlasThatLoaded() throws IOException {
        d.open();
        d.frame();
        Button pencil = pencil();
        assertTrue(pencil.visible);
        d.mc.player.setPermissionLevel(1);
        d.mc.tick(10);
        d.frame();
        assertFalse(pencil.visible, "a level-1 player sees the pencil under editPermissionLevel 2");
        d.mc.player.setPermissionLevel(2);
        d.mc.tick(10);
        d.frame();
        d.click(pencil);
        assertTrue(ClientAtlas.editMode);
        d.click(pencil);
        assertFalse(ClientAtlas.editMode);
        d.click(pencil);

        Files.writeString(run.resolve("config/skill_atlas/atlas.json"), "{\"nodes\": [");
        d.mc.command("/skillatlas reload");
        assertFalse(ClientAtlas.editMode, "a failed reload left edit mode on");
        d.click(pencil);
        assertFalse(ClientAtlas.editMode);
        d.frame();
        assertFalse(pencil.enabled, "the pencil of a locked atlas is enabled");

        d.stop();
        Path config = run.resolve("world/serverconfig/skill_atlas-server.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "editPermissionLevel = 4\n");
        d = new ScreenDriver(run);
        d.open();
        d.frame();
        assertTrue(pencil().visible);
        d.click(pencil());
        assertFalse(ClientAtlas.editMode, "edit mode on an atlas that failed to load at boot");
        d.mc.player.setPermissionLevel(3);
        d.mc.tick(10);
        d.frame();
        assertFalse(pencil().visible, "editPermissionLevel = 4 in the server config was not read");
    }

    @Test
    void doubleClickOnEmptyCanvasCreatesASkill() throws IOException {
        edit(2);
        double ex = canvas().x + 8, ey = canvas().y + 8;
        assertNull(canvas().nodeAt(ex, ey));
        d.doubleClick(ex, ey);
        assertInstanceOf(NodeEditorDialog.class, top());
        fill(field("Name", TextInput.class), "Digging");
        save();

        assertSame(AtlasScreen.current().main(), top());
        SkillNode made = server("skill_1");
        assertEquals("mining", made.category);
        assertEquals(1, made.levels.size());
        assertEquals("Digging", text(made.name));
        assertEquals(made.toJson(), ClientAtlas.definition.nodes.get("skill_1").toJson());
        assertEquals(Set.of("skill_1"), ClientAtlas.SELECTION);
        assertTrue(d.frame().contains("Digging"), "the canvas does not show the new skill");

        Path atlas = run.resolve("config/skill_atlas/atlas.json");
        d.mc.tick(39);
        assertFalse(Files.readString(atlas).contains("\"skill_1\""), "saved before 40 ticks");
        d.mc.tick(2);
        assertTrue(Files.readString(atlas).contains("\"skill_1\""));
        assertTrue(Files.readString(run.resolve("config/skill_atlas/lang/en_us.json"))
                .contains("\"skill_atlas.atlas.node.skill_1.name\": \"Digging\""));
    }

    @Test
    void editorDialogRewritesASkill() {
        edit(2);
        clickNode("haste");
        d.key(GLFW.GLFW_KEY_ENTER);
        assertInstanceOf(NodeEditorDialog.class, top());
        fill(field("Name", TextInput.class), "Swiftness");
        press(field("Icon", ItemSlot.class));
        pick("minecraft:diamond");
        press(field("Shape", CycleButton.class));
        fill(field("Size", TextInput.class), "2");
        fill(field("Description", TextInput.class), "Dig faster");
        press(first(w -> w instanceof Checkbox && draws(w, "Hidden")));
        press(first(w -> draws(w, "Add prerequisite")));
        d.type("night_vision");
        assertTrue(d.frame().contains("0 entries"), "a skill that requires haste is offered as its prerequisite");
        d.key(GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT_CONTROL);
        d.key(GLFW.GLFW_KEY_BACKSPACE);
        pick("health_1");
        press(first(w -> draws(w, "Add prerequisite")));
        pick("armor_1");
        press(right(first(w -> draws(w, "Vitality")), Button.class));
        List<Button> removeLevel = tipped("Remove level");
        press(removeLevel.get(removeLevel.size() - 1));
        save();

        assertSame(AtlasScreen.current().main(), top());
        SkillNode haste = server("haste");
        assertEquals("Swiftness", text(haste.name));
        assertEquals("Dig faster", text(haste.tooltip));
        assertEquals("minecraft:diamond", haste.icon.id);
        assertEquals(NodeShape.SQUARE, haste.shape);
        assertEquals(2.0, haste.size);
        assertTrue(haste.hidden);
        assertEquals(List.of("armor_1"), haste.prerequisites.stream().map(p -> p.node).toList());
        assertEquals(9, haste.levels.size());
        assertEquals(haste.toJson(), ClientAtlas.definition.nodes.get("haste").toJson());
        assertTrue(d.frame().contains("Swiftness"));
    }

    @Test
    void batchEditWritesOnlyTheTickedSections() {
        edit(2);
        List<String> ids = List.of("haste", "fortune", "night_vision");
        for (String id : ids) {
            clickNode(id, GLFW.GLFW_KEY_LEFT_CONTROL);
        }
        d.key(GLFW.GLFW_KEY_ENTER);
        assertInstanceOf(NodeEditorDialog.class, top());
        save();
        assertTrue(d.frame().contains("Tick Apply on at least one section"));

        press(field("Shape", CycleButton.class));
        press(first(w -> w instanceof Checkbox && draws(w, "Hidden")));
        press(field("Visibility and requirements", Checkbox.class));
        save();

        assertSame(AtlasScreen.current().main(), top());
        for (String id : ids) {
            assertEquals(NodeShape.SQUARE, server(id).shape, id);
            assertFalse(server(id).hidden, id + " took the unticked visibility section");
        }
        assertEquals("Fortune", text(server("fortune").name));
        assertEquals(3, server("fortune").levels.size());
        assertEquals(List.of("haste"), server("fortune").prerequisites.stream().map(p -> p.node).toList());
        assertEquals(NodeShape.SQUARE, ClientAtlas.definition.nodes.get("fortune").shape);
    }

    @Test
    void levelDialogEditsCostRewardsAndItems() {
        edit(2);
        double[] p = at("fortune");
        d.doubleClick(p[0], p[1]);
        assertInstanceOf(NodeEditorDialog.class, top());
        press(first(w -> draws(w, "Level 1 · 4 points · 1 rewards · 1 items")));
        assertInstanceOf(LevelDialog.class, top());
        fill(field("Cost", TextInput.class), "7");
        press(field("Attribute", Button.class));
        pick("minecraft:luck");
        fill(field("Amount", TextInput.class), "2");
        press(first(w -> draws(w, "Add reward")));
        press(field("Reward 2", CycleButton.class));
        fill(field("Effect", TextInput.class), "haste");
        press(first(w -> draws(w, "Add item")));
        pick("minecraft:diamond");
        fill(field("Item 2", TextInput.class), "3");
        d.click(ScreenDriver.widget("OK"));
        assertInstanceOf(NodeEditorDialog.class, top());
        save();

        SkillLevel level = server("fortune").levels.get(0);
        assertEquals(7, level.cost);
        assertFalse(level.usesExperience(false));
        Reward luck = level.rewards.get(0);
        assertEquals("minecraft:luck", luck.target);
        assertEquals(2.0, luck.amount);
        Reward effect = level.rewards.get(1);
        assertEquals("effect", effect.type.key);
        assertEquals("minecraft:haste", effect.target);
        ItemCost item = level.items.get(1);
        assertEquals("minecraft:diamond", item.item);
        assertEquals(3, item.count);
        assertEquals(server("fortune").toJson(), ClientAtlas.definition.nodes.get("fortune").toJson());
    }

    @Test
    void theDialogRefusesInvalidFieldsAndAPointCostWithoutAPool() {
        edit(2);
        JsonObject before = AtlasServer.definition().toJson();
        d.doubleClick(canvas().x + 8, canvas().y + 8);
        fill(field("Id", TextInput.class), "");
        save();
        assertTrue(d.frame().contains("Some fields are invalid"));
        assertInstanceOf(NodeEditorDialog.class, top());
        d.key(GLFW.GLFW_KEY_ESCAPE);

        d.key(GLFW.GLFW_KEY_5);
        clickNode("enchanting_cap");
        d.key(GLFW.GLFW_KEY_F2);
        press(first(w -> draws(w, "Level 1 · 10 experience · 1 rewards · 0 items")));
        press(field("Cost", CycleButton.class));
        d.click(ScreenDriver.widget("OK"));
        assertTrue(d.frame().stream().anyMatch(t -> t.equals("No point pool here: cost in experience")));
        assertInstanceOf(LevelDialog.class, top());
        assertEquals(before, AtlasServer.definition().toJson());
    }

    @Test
    void serverRefusalsShowTheirReasonInTheDialogAndChangeNothing() {
        edit(1);
        JsonObject before = AtlasServer.definition().toJson();
        clickNode("health_3", GLFW.GLFW_KEY_LEFT_CONTROL);
        clickNode("health_1", GLFW.GLFW_KEY_LEFT_CONTROL);
        d.key(GLFW.GLFW_KEY_ENTER);
        press(field("Prerequisites", Checkbox.class));
        save();
        assertTrue(d.frame().stream().anyMatch(t -> t.endsWith("form a cycle")), d.drawn.toString());
        assertEquals(before, AtlasServer.definition().toJson());
        d.key(GLFW.GLFW_KEY_ESCAPE);

        clickNode("health_1");
        d.key(GLFW.GLFW_KEY_ENTER);
        press(field("Icon", CycleButton.class));
        fill(field("Icon", TextInput.class), "minecraft:ruby");
        press(field("Icon", CycleButton.class));
        save();
        assertTrue(d.frame().contains("Unknown item: minecraft:ruby"), d.drawn.toString());
        assertEquals(before, AtlasServer.definition().toJson());

        d.mc.player.setPermissionLevel(1);
        fill(field("Name", TextInput.class), "Toughness");
        save();
        assertTrue(d.frame().contains("You may not edit the skill atlas"), d.drawn.toString());
        assertFalse(d.frame().contains("Saving..."));
        assertTrue(ScreenDriver.widget("Save").enabled, "the dialog is stuck saving");
        assertEquals(before, AtlasServer.definition().toJson());
    }
}
