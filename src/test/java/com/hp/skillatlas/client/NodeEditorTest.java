/*
 * Tests for the skill editor dialog and the ways it is reached: the pencil's permission and locked
 * states, double-click creation, Enter or F2 on a selection, batch editing by Apply section, the
 * level dialog, and refusals made by the dialog or by the server. Each test drives a fresh
 * ScreenDriver in its own temporary directory. After a successful save, tests compare the server's
 * node JSON with ClientAtlas's; after a refusal, they compare the whole server definition with a
 * snapshot taken before.
 */
package com.hp.skillatlas.client;

import static com.hp.skillatlas.client.ScreenDriver.at;
import static com.hp.skillatlas.client.ScreenDriver.canvas;
import static com.hp.skillatlas.client.ScreenDriver.field;
import static com.hp.skillatlas.client.ScreenDriver.form;
import static com.hp.skillatlas.client.ScreenDriver.right;
import static com.hp.skillatlas.client.ScreenDriver.titleButton;
import static com.hp.skillatlas.client.ScreenDriver.top;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.hp.skillatlas.client.screen.AtlasScreen;
import com.hp.skillatlas.client.screen.ItemSlot;
import com.hp.skillatlas.client.screen.LevelDialog;
import com.hp.skillatlas.client.screen.NodeEditorDialog;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.Checkbox;
import com.hp.skillatlas.client.ui.CycleButton;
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
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class NodeEditorTest {
    /**
     * The pencil test writes the atlas file and a server config into this directory, then boots a
     * second driver on it.
     */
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

    // Opens the atlas, turns edit mode on with the pencil and shows the n-th category.
    private void edit(int category) {
        assertNotNull(d.open());
        d.frame();
        d.click(titleButton("Edit mode"));
        assertTrue(ClientAtlas.editMode);
        // GLFW digit key codes are consecutive, so edit(2) presses key 2, which shows the mining
        // category.
        d.key(GLFW.GLFW_KEY_0 + category);
        d.frame();
    }

    private static boolean draws(Widget w, String text) {
        return ScreenDriver.texts(w).contains(text);
    }

    private static Widget first(Predicate<Widget> p) {
        // The first matching child of the open dialog's form; orElseThrow fails the test when none
        // is drawn.
        return form().children.stream().filter(p).findFirst().orElseThrow();
    }

    private static List<Button> tipped(String tip) {
        // Some buttons are told apart only by their tooltip; tooltip(0, 0) is checked for null
        // before its first line is read, and every match is returned in form order.
        return form().children.stream().filter(w -> w instanceof Button b && b.tooltip(0, 0) != null
                && b.tooltip(0, 0).get(0).getString().equals(tip)).map(Button.class::cast).toList();
    }

    // Types into a picker's search box and takes the first entry.
    private void pick(String query) {
        d.type(query);
        // Enter takes the first entry the search leaves.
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
        Button pencil = titleButton("Edit mode");
        assertTrue(pencil.visible);
        d.mc.player.setPermissionLevel(1);
        // Ten ticks let the new permission level reach the client before the next frame decides
        // whether to show the pencil.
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

        // Truncated JSON makes the reload fail, which must turn edit mode off and leave the pencil
        // disabled.
        Files.writeString(run.resolve("config/skill_atlas/atlas.json"), "{\"nodes\": [");
        d.mc.command("/skillatlas reload");
        assertFalse(ClientAtlas.editMode, "a failed reload left edit mode on");
        d.click(pencil);
        assertFalse(ClientAtlas.editMode);
        d.frame();
        assertFalse(pencil.enabled, "the pencil of a locked atlas is enabled");

        // Stopping and booting again on the same directory reads the new server config and the
        // still-broken atlas file, so the atlas fails to load at boot.
        d.stop();
        Path config = run.resolve("world/serverconfig/skill_atlas-server.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "editPermissionLevel = 4\n");
        d = new ScreenDriver(run);
        d.open();
        d.frame();
        assertTrue(titleButton("Edit mode").visible);
        d.click(titleButton("Edit mode"));
        assertFalse(ClientAtlas.editMode, "edit mode on an atlas that failed to load at boot");
        d.mc.player.setPermissionLevel(3);
        d.mc.tick(10);
        d.frame();
        assertFalse(titleButton("Edit mode").visible, "editPermissionLevel = 4 in the server config was not read");
    }

    @Test
    void doubleClickOnEmptyCanvasCreatesASkill() {
        edit(2);
        // The canvas's top-left corner, checked to be empty so that the double-click creates a
        // skill instead of opening one.
        double ex = canvas().x + 8, ey = canvas().y + 8;
        assertNull(canvas().nodeAt(ex, ey));
        d.doubleClick(ex, ey);
        assertInstanceOf(NodeEditorDialog.class, top());
        d.fill("Name", "Digging");
        save();

        assertSame(AtlasScreen.current().main(), top());
        // The new skill takes the id skill_1, the category on show, one level, and the typed name
        // as a text.
        SkillNode made = server("skill_1");
        assertEquals("mining", made.category);
        assertEquals(1, made.levels.size());
        assertEquals("Digging", text(made.name));
        assertEquals(made.toJson(), ClientAtlas.definition.nodes.get("skill_1").toJson());
        assertEquals(Set.of("skill_1"), ClientAtlas.SELECTION);
        assertTrue(d.frame().contains("Digging"), "the canvas does not show the new skill");
    }

    @Test
    void editorDialogRewritesASkill() {
        edit(2);
        d.click("haste");
        d.key(GLFW.GLFW_KEY_ENTER);
        assertInstanceOf(NodeEditorDialog.class, top());
        d.fill("Name", "Swiftness");
        d.press(field("Icon", ItemSlot.class));
        pick("minecraft:diamond");
        // One press moves the shape to SQUARE, as asserted after the save.
        d.press(field("Shape", CycleButton.class));
        d.fill("Size", "2");
        d.fill("Description", "Dig faster");
        d.press(first(w -> w instanceof Checkbox && draws(w, "Hidden")));
        d.press(first(w -> draws(w, "Add prerequisite")));
        d.type("night_vision");
        // night_vision requires haste, so the picker leaves it out, since taking it would form a
        // cycle.
        assertTrue(d.frame().contains("0 entries"), "a skill that requires haste is offered as its prerequisite");
        // Ctrl+A and Backspace clear the search box before the next pick.
        d.key(GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT_CONTROL);
        d.key(GLFW.GLFW_KEY_BACKSPACE);
        pick("health_1");
        d.press(first(w -> draws(w, "Add prerequisite")));
        pick("armor_1");
        // The button right of the row drawing Vitality removes that prerequisite, which leaves
        // only armor_1.
        d.press(right(first(w -> draws(w, "Vitality")), Button.class));
        List<Button> removeLevel = tipped("Remove level");
        // The last Remove level button drops one level, leaving the 9 asserted below.
        d.press(removeLevel.get(removeLevel.size() - 1));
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
            d.click(id, GLFW.GLFW_KEY_LEFT_CONTROL);
        }
        d.key(GLFW.GLFW_KEY_ENTER);
        assertInstanceOf(NodeEditorDialog.class, top());
        save();
        // With no section ticked, Save is refused with this message.
        assertTrue(d.frame().contains("Tick Apply on at least one section"));

        d.press(field("Shape", CycleButton.class));
        d.press(first(w -> w instanceof Checkbox && draws(w, "Hidden")));
        // The asserts below expect the Shape change to be saved and the Hidden change not, once
        // this box has been pressed.
        d.press(field("Visibility and requirements", Checkbox.class));
        save();

        assertSame(AtlasScreen.current().main(), top());
        for (String id : ids) {
            assertEquals(NodeShape.SQUARE, server(id).shape, id);
            assertFalse(server(id).hidden, id + " took the unticked visibility section");
        }
        // Fields outside the applied sections keep each skill's own values, here fortune's name, 3
        // levels and haste prerequisite.
        assertEquals("Fortune", text(server("fortune").name));
        assertEquals(3, server("fortune").levels.size());
        assertEquals(List.of("haste"), server("fortune").prerequisites.stream().map(p -> p.node).toList());
        assertEquals(NodeShape.SQUARE, ClientAtlas.definition.nodes.get("fortune").shape);
    }

    @Test
    void levelDialogEditsCostRewardsAndItems() {
        edit(2);
        double[] p = at("fortune");
        // A double-click on a skill opens its editor rather than creating one.
        d.doubleClick(p[0], p[1]);
        assertInstanceOf(NodeEditorDialog.class, top());
        // Each level row is a button labelled with its cost and counts, and it opens the
        // LevelDialog.
        d.press(first(w -> draws(w, "Level 1 · 4 points · 1 rewards · 1 items")));
        assertInstanceOf(LevelDialog.class, top());
        d.fill("Cost", "7");
        d.press(field("Attribute", Button.class));
        pick("minecraft:luck");
        d.fill("Amount", "2");
        d.press(first(w -> draws(w, "Add reward")));
        d.press(field("Reward 2", CycleButton.class));
        // Only "night_vision" is typed, but the saved target carries the minecraft: namespace.
        d.fill("Effect", "night_vision");
        d.press(first(w -> draws(w, "Add item")));
        pick("minecraft:diamond");
        d.fill("Item 2", "3");
        // OK returns to the skill editor; nothing reaches the server until Save.
        d.click(ScreenDriver.widget("OK"));
        assertInstanceOf(NodeEditorDialog.class, top());
        save();

        SkillLevel level = server("fortune").levels.get(0);
        assertEquals(7, level.cost);
        // usesExperience(false) being false confirms that the cost stays in points.
        assertFalse(level.usesExperience(false));
        Reward luck = level.rewards.get(0);
        assertEquals("minecraft:luck", luck.target);
        assertEquals(2.0, luck.amount);
        Reward effect = level.rewards.get(1);
        assertEquals("effect", effect.type.key);
        assertEquals("minecraft:night_vision", effect.target);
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
        // An empty id fails the dialog's own check, so Save keeps the dialog open.
        d.fill("Id", "");
        save();
        assertTrue(d.frame().contains("Some fields are invalid"));
        assertInstanceOf(NodeEditorDialog.class, top());
        d.key(GLFW.GLFW_KEY_ESCAPE);

        // Key 5 shows the category holding enchanting_cap, and F2 opens the editor on the
        // selection.
        d.key(GLFW.GLFW_KEY_5);
        d.click("enchanting_cap");
        d.key(GLFW.GLFW_KEY_F2);
        d.press(first(w -> draws(w, "Level 1 · 10 experience · 1 rewards · 0 items")));
        // Pressing Cost switches the level from experience to points, which this category has no
        // pool for.
        d.press(field("Cost", CycleButton.class));
        d.click(ScreenDriver.widget("OK"));
        assertTrue(d.frame().stream().anyMatch(t -> t.equals("No point pool here: cost in experience")));
        assertInstanceOf(LevelDialog.class, top());
        assertEquals(before, AtlasServer.definition().toJson());
    }

    @Test
    void serverRefusalsShowTheirReasonInTheDialogAndChangeNothing() {
        edit(1);
        JsonObject before = AtlasServer.definition().toJson();
        d.click("health_3", GLFW.GLFW_KEY_LEFT_CONTROL);
        d.click("health_1", GLFW.GLFW_KEY_LEFT_CONTROL);
        d.key(GLFW.GLFW_KEY_ENTER);
        // Saving with the Prerequisites section ticked comes back from the server as a cycle, and
        // the definition stays as it was.
        d.press(field("Prerequisites", Checkbox.class));
        save();
        assertTrue(d.frame().stream().anyMatch(t -> t.endsWith("form a cycle")), d.drawn.toString());
        assertEquals(before, AtlasServer.definition().toJson());
        d.key(GLFW.GLFW_KEY_ESCAPE);

        d.click("health_1");
        d.key(GLFW.GLFW_KEY_ENTER);
        d.press(field("Icon", CycleButton.class));
        d.fill("Icon", "minecraft:ruby");
        d.press(field("Icon", CycleButton.class));
        save();
        // The server refuses an item id it does not know and gives its reason in the dialog.
        assertTrue(d.frame().contains("Unknown item: minecraft:ruby"), d.drawn.toString());
        assertEquals(before, AtlasServer.definition().toJson());

        // The permission drops while the dialog is open, so the server refuses this save.
        d.mc.player.setPermissionLevel(1);
        d.fill("Name", "Toughness");
        save();
        assertTrue(d.frame().contains("You may not edit the skill atlas"), d.drawn.toString());
        assertFalse(d.frame().contains("Saving..."));
        // After a refusal the dialog must leave its saving state, so Save is enabled and
        // "Saving..." is gone.
        assertTrue(ScreenDriver.widget("Save").enabled, "the dialog is stuck saving");
        assertEquals(before, AtlasServer.definition().toJson());
    }
}
