/*
 * Tests that drive the atlas screen through ScreenDriver in edit mode: selecting, dragging and
 * nudging, linking, hiding, deleting, copy, cut and paste, and undo. Every test boots a fresh
 * driver in its own temporary directory and opens the atlas on the mining category through view()
 * or edit(). The assertions mostly read the server's definition through AtlasServer, so an edit
 * only counts once it has reached the server. Some also read ClientAtlas to check that the
 * screen's copy, the selection and edit mode match.
 */
package com.hp.skillatlas.client;

import static com.hp.skillatlas.client.ScreenDriver.at;
import static com.hp.skillatlas.client.ScreenDriver.canvas;
import static com.hp.skillatlas.client.ScreenDriver.titleButton;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hp.skillatlas.client.screen.AtlasScreen;
import com.hp.skillatlas.client.screen.ConfirmDialog;
import com.hp.skillatlas.client.screen.EditActions;
import com.hp.skillatlas.data.PlayerProgress;
import com.hp.skillatlas.data.SkillNode;
import com.hp.skillatlas.server.AtlasServer;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

// Editing on the canvas in edit mode; the default atlas's mining skills: haste (0, 0) and, each requiring it,
// night_vision (-64, -48), fortune (64, -48), stone_minerals (-64, 48), mining_experience (64, 48).
class CanvasEditTest {
    /**
     * Left-hand modifier key codes, passed as the trailing held keys to the driver's click, drag
     * and key calls.
     */
    private static final int SHIFT = GLFW.GLFW_KEY_LEFT_SHIFT, CTRL = GLFW.GLFW_KEY_LEFT_CONTROL, ALT = GLFW.GLFW_KEY_LEFT_ALT;

    @TempDir
    Path run;
    ScreenDriver d;

    @BeforeEach
    void boot() {
        // A new driver is built for each test, in that test's own temporary directory.
        d = new ScreenDriver(run);
    }

    @AfterEach
    void stop() {
        // JUnit runs this even when the test fails, so each driver is stopped before the next one
        // boots.
        d.stop();
    }

    // Opens the atlas on the mining skills at 100 %.
    private void view() {
        assertNotNull(d.open());
        // Key 2 picks the mining category, and key 0 then sets the zoom named above.
        d.key(GLFW.GLFW_KEY_2);
        d.frame();
        d.key(GLFW.GLFW_KEY_0);
    }

    // Opens it and turns on edit mode with the pencil, as an operator.
    private void edit() {
        view();
        d.click(titleButton("Edit mode"));
        // Clicking the pencil only toggles edit mode for a player allowed to edit, so this guards
        // every test that relies on it.
        assertTrue(ClientAtlas.editMode);
    }

    /**
     * Reads the server's definition, not the screen's, so a check on it proves that the edit was
     * sent and accepted.
     */
    private static SkillNode server(String id) {
        return AtlasServer.definition().nodes.get(id);
    }

    private static String serverText(String key) {
        // Node names are text keys, so a skill's name is passed here to get its English string.
        return AtlasServer.definition().texts.resolve(key, "en_us");
    }

    private static String clipboard() {
        // The copy, cut and Copy id actions write the clipboard, and this reads it back.
        return Minecraft.getInstance().keyboardHandler.getClipboard();
    }

    // Drags a skill by a distance in canvas units.
    private void drag(String id, double dx, double dy, int... held) {
        double[] p = at(id);
        float z = canvas().zoom();
        d.drag(p[0], p[1], p[0] + dx * z, p[1] + dy * z, held);
    }

    /**
     * A Shift drag from one skill to another links them; as traced below, the target ends up
     * requiring the source.
     */
    private void shiftDrag(String from, String to) {
        double[] a = at(from), b = at(to);
        d.drag(a[0], a[1], b[0], b[1], SHIFT);
    }

    /**
     * Corners are given in canvas units; without Shift the box replaces the selection, and with
     * Shift it adds to it.
     */
    private void marquee(double x0, double y0, double x1, double y1, int... held) {
        double[] a = at(x0, y0), b = at(x1, y1);
        d.drag(a[0], a[1], b[0], b[1], held);
    }

    /**
     * Right-clicks the skill to open its context menu, then clicks the entry whose drawn text
     * matches.
     */
    private void menu(String id, String entry) {
        double[] p = at(id);
        d.rightClick(p[0], p[1]);
        d.clickText(entry);
    }

    private void assertAt(String id, int x, int y) {
        // Comparing as lists fails with both coordinates shown and the id as the message.
        assertEquals(List.of(x, y), List.of(server(id).x, server(id).y), id);
    }

    // The footer shows the text, or its start when it is shortened to fit.
    private void assertStatus(String text) {
        // A shortened line ends in "..." and must be a prefix of the expected text; for example
        // "Selected: 5..." matches "Selected: 5 / 5".
        assertTrue(d.frame().stream().anyMatch(t -> t.equals(text) || t.endsWith("...") && text.startsWith(t.substring(0, t.length() - 3))),
                "status \"" + text + "\" not shown in " + d.drawn);
    }

    private static List<String> shown() {
        // Ids of the nodes the canvas lays out, which with edit mode off is what a player sees.
        return canvas().nodes().stream().map(n -> n.id).toList();
    }

    @Test
    void clickCtrlClickMarqueeCtrlAAndEscapeSelect() {
        edit();
        // A plain click replaces the selection, and Ctrl toggles one skill: adding fortune and
        // then removing haste leaves only fortune.
        d.click("haste");
        assertEquals(Set.of("haste"), ClientAtlas.SELECTION);
        d.click("fortune", CTRL);
        d.click("haste", CTRL);
        assertEquals(Set.of("fortune"), ClientAtlas.SELECTION);
        // The box spans y -72 to -24, so it holds only the two skills at y -48.
        marquee(-96, -72, 96, -24);
        assertEquals(Set.of("night_vision", "fortune"), ClientAtlas.SELECTION);
        marquee(-96, 24, 96, 72, SHIFT);
        assertEquals(Set.of("night_vision", "fortune", "stone_minerals", "mining_experience"), ClientAtlas.SELECTION);
        // (-128, 0) holds no skill, and clicking empty canvas clears the selection.
        double[] empty = at(-128, 0);
        d.click(empty[0], empty[1]);
        assertTrue(ClientAtlas.SELECTION.isEmpty());
        d.key(GLFW.GLFW_KEY_A, CTRL);
        assertEquals(5, ClientAtlas.SELECTION.size());
        assertStatus("Selected: 5 / 5");
        // With a selection, Escape clears it first instead of closing the screen.
        d.key(GLFW.GLFW_KEY_ESCAPE);
        assertTrue(ClientAtlas.SELECTION.isEmpty());
        assertNotNull(AtlasScreen.current(), "Escape with a selection closed the atlas");
    }

    @Test
    void draggingMovesTheSelectionOnTheGridAltFreelyAndArrowKeysNudgeIt() {
        edit();
        d.click("fortune");
        d.click("night_vision", CTRL);
        // The drag snaps to an 8-unit grid: (22, 10) rounds to (24, 8), so fortune moves from (64,
        // -48) to (88, -40) and night_vision moves with it from (-64, -48) to (-40, -40).
        drag("fortune", 22, 10);
        assertAt("fortune", 88, -40);
        assertAt("night_vision", -40, -40);
        // Alt skips the grid: (5, -3) puts fortune at (93, -43) and night_vision at (-35, -43).
        drag("night_vision", 5, -3, ALT);
        assertAt("fortune", 93, -43);
        // A plain arrow steps 8 units and Shift steps 1: fortune goes 93 to 101 and -43 to -42,
        // and night_vision -35 to -27.
        d.key(GLFW.GLFW_KEY_RIGHT);
        d.key(GLFW.GLFW_KEY_DOWN, SHIFT);
        assertAt("fortune", 101, -42);
        assertAt("night_vision", -27, -42);
    }

    @Test
    void aMoveTheServerRefusesIsReportedAndUndoneOnTheScreen() {
        edit();
        // With level 0 the server refuses the move, and the screen has to take back the position
        // it showed.
        d.mc.player.setPermissionLevel(0);
        d.click("haste");
        d.key(GLFW.GLFW_KEY_RIGHT);
        assertAt("haste", 0, 0);
        assertStatus("You may not edit the skill atlas");
        assertEquals(0, ClientAtlas.definition.nodes.get("haste").x, "the screen keeps the refused position");
    }

    @Test
    void shiftDragAndMenusLinkAndUnlinkAndALinkLineHidesOrUnlinks() {
        edit();
        // (32, -24) is the midpoint of the haste to fortune line, so the right-click opens that
        // link's menu.
        double[] line = at(32, -24);
        d.rightClick(line[0], line[1]);
        d.clickText("Hide line");
        assertFalse(server("fortune").prerequisite("haste").line);
        d.rightClick(line[0], line[1]);
        // Once the line is hidden, the same menu offers Show line instead.
        assertTrue(d.frame().contains("Show line"));
        d.clickText("Unlink");
        assertTrue(server("fortune").prerequisites.isEmpty());

        shiftDrag("fortune", "stone_minerals");
        assertNotNull(server("stone_minerals").prerequisite("fortune"));
        assertStatus("Added 1 links");

        d.click("night_vision");
        // With night_vision selected, this makes mining_experience require night_vision; "Make
        // required by" below works the other way, making the selected skill require fortune.
        menu("mining_experience", "Require the 1 selected skills");
        assertNotNull(server("mining_experience").prerequisite("night_vision"));
        menu("mining_experience", "Stop requiring the selected skills");
        assertNull(server("mining_experience").prerequisite("night_vision"));
        menu("fortune", "Make required by the 1 selected skills");
        assertNotNull(server("night_vision").prerequisite("fortune"));
    }

    @Test
    void aRepeatedLinkACycleOrASelfLinkIsRefused() {
        edit();
        // In the default atlas fortune already requires haste, and the reverse would close a loop
        // through haste.
        shiftDrag("haste", "fortune");
        assertStatus("That link already exists");
        shiftDrag("fortune", "haste");
        assertStatus("Prerequisites of Haste form a cycle");
        // The self-drag shows no status to check, so the message is checked directly on
        // EditActions.linkProblem.
        shiftDrag("haste", "haste");
        assertTrue(server("haste").prerequisites.isEmpty());
        assertEquals(1, server("fortune").prerequisites.size());
        SkillNode haste = ClientAtlas.definition.nodes.get("haste");
        assertEquals("Skill Haste cannot require itself", EditActions.linkProblem(haste, haste).getString());
    }

    @Test
    void hiddenSkillsShowToPlayersOnceLearnedOrUnlocked() {
        edit();
        d.click("fortune");
        d.click("night_vision", CTRL);
        menu("fortune", "Hide from players");
        assertTrue(server("fortune").hidden && server("night_vision").hidden);
        // The pencil toggles, so this click leaves edit mode and the canvas shows players'
        // visibility.
        d.click(titleButton("Edit mode"));
        assertEquals(Set.of("haste", "stone_minerals", "mining_experience"), Set.copyOf(shown()));
        // Granting night_vision makes it learned, which brings it back into view.
        d.mc.command("skillatlas grant @s night_vision");
        assertTrue(shown().contains("night_vision"), "a learned hidden skill stays hidden");
        assertFalse(shown().contains("fortune"));
        // A Shift click on haste learns it, which unlocks fortune since fortune requires haste.
        d.click("haste", SHIFT);
        assertTrue(shown().contains("fortune"), "an unlocked hidden skill stays hidden");

        d.click(titleButton("Edit mode"));
        menu("fortune", "Show to players");
        assertFalse(server("fortune").hidden);
        // Only fortune changes here; night_vision keeps its hidden flag.
        assertTrue(server("night_vision").hidden);
    }

    @Test
    void deleteAsksFirstDropsTheLinksToItAndRefundsThePointsSpent() {
        view();
        // view() leaves edit mode off, so this Shift click learns haste and spends the one mining
        // point, taking the pool from 1 to 0.
        d.click("haste", SHIFT);
        PlayerProgress progress = AtlasServer.progress(d.mc.player);
        assertEquals(0, progress.points("mining"));
        d.click(titleButton("Edit mode"));
        d.click("haste");
        d.key(GLFW.GLFW_KEY_DELETE);
        assertInstanceOf(ConfirmDialog.class, AtlasScreen.current().stack.top());
        assertTrue(d.frame().contains("Delete Haste?"));
        // Cancel closes the dialog and leaves the skill in place; the second Delete opens it
        // again.
        d.click(ScreenDriver.widget("Cancel"));
        assertNotNull(server("haste"));
        d.key(GLFW.GLFW_KEY_DELETE);
        d.click(ScreenDriver.widget("Delete"));

        assertNull(server("haste"));
        // Every other mining skill required haste, so each link to it has to be dropped.
        for (String id : List.of("night_vision", "fortune", "stone_minerals", "mining_experience")) {
            assertTrue(server(id).prerequisites.isEmpty(), id + " still requires the deleted skill");
        }
        assertEquals(0, progress.level("haste"));
        assertEquals(1, progress.points("mining"), "the point spent on the deleted skill is not refunded");
        assertTrue(ClientAtlas.SELECTION.isEmpty());

        d.click("fortune");
        // Shift+Delete skips the dialog: the main view stays on top and the skill goes at once.
        d.key(GLFW.GLFW_KEY_DELETE, SHIFT);
        assertSame(AtlasScreen.current().main(), AtlasScreen.current().stack.top());
        assertNull(server("fortune"));
    }

    @Test
    void copyAndPasteKeepFreeIdsSuffixTakenOnesAndRemapLinks() {
        edit();
        d.click("fortune");
        d.click("haste", CTRL);
        d.key(GLFW.GLFW_KEY_C, CTRL);
        JsonObject copied = JsonParser.parseString(clipboard()).getAsJsonObject();
        // The clipboard holds JSON tagged "skill_atlas": "nodes", with the copied nodes and the
        // texts they use.
        assertEquals("nodes", copied.get("skill_atlas").getAsString());
        assertEquals(2, copied.getAsJsonArray("nodes").size());
        assertTrue(copied.getAsJsonObject("texts").toString().contains("Fortune"), copied.toString());

        double[] free = at(-160, 0);
        // The paste lands at the pointer: the copied block's centre (32, -24) goes to (-160, 0),
        // so haste_1 lands at (0 - 192, 0 + 24).
        d.move(free[0], free[1]);
        d.key(GLFW.GLFW_KEY_V, CTRL);
        // Both ids are taken, so each gets the suffix _1, and fortune_1's link to haste is moved
        // to haste_1.
        assertEquals(Set.of("haste_1", "fortune_1"), ClientAtlas.SELECTION);
        assertAt("haste_1", -192, 24);
        assertEquals("haste_1", server("fortune_1").prerequisites.get(0).node);
        assertEquals("mining", server("fortune_1").category);
        assertEquals("haste_1", ClientAtlas.definition.nodes.get("fortune_1").prerequisites.get(0).node, "no patch reached the screen");

        d.click("fortune");
        d.key(GLFW.GLFW_KEY_C, CTRL);
        d.key(GLFW.GLFW_KEY_V, CTRL);
        // haste was not copied this time, so the pasted copy keeps its link to the original haste.
        assertEquals("haste", server("fortune_2").prerequisites.get(0).node);
        // Ctrl+Shift+V drops the links to skills outside the copy.
        d.key(GLFW.GLFW_KEY_V, CTRL, SHIFT);
        assertTrue(server("fortune_3").prerequisites.isEmpty(), "pasted without outside links, it still has them");
        // Key 5 shows a category with no point pool, where a skill that costs points is refused;
        // the suffix keeps counting to _4.
        d.key(GLFW.GLFW_KEY_5);
        d.key(GLFW.GLFW_KEY_V, CTRL);
        assertStatus("Skill fortune_4 costs points but its category has no pool");
        assertNull(server("fortune_4"));
    }

    @Test
    void cutAndPasteMovesASkillWithItsIdAndTextsAndCopyIdCopiesTheId() {
        edit();
        menu("fortune", "Copy id");
        assertEquals("fortune", clipboard());
        d.click("night_vision");
        String name = server("night_vision").name;
        d.key(GLFW.GLFW_KEY_X, CTRL);
        d.key(GLFW.GLFW_KEY_ENTER);
        assertNull(server("night_vision"));
        // The cut takes the skill's name text off the server as well.
        assertNull(serverText(name));

        // Key 3 shows the farming category; the id is free again, so the paste keeps it
        // unsuffixed, with its link and its text from the clipboard.
        d.key(GLFW.GLFW_KEY_3);
        d.key(GLFW.GLFW_KEY_V, CTRL);
        SkillNode pasted = server("night_vision");
        assertEquals("farming", pasted.category);
        assertNotNull(pasted.prerequisite("haste"));
        assertEquals("Night Vision", serverText(pasted.name));
    }

    @Test
    void undoRestoresADeletedSkillWithItsLinksAndTextsThenItsPosition() {
        edit();
        d.click("haste");
        d.key(GLFW.GLFW_KEY_RIGHT);
        // The Right key first moves haste to (8, 0), and Shift+Delete then removes it without
        // asking.
        d.key(GLFW.GLFW_KEY_DELETE, SHIFT);
        assertNull(server("haste"));
        // Undo steps back in order: first the delete, bringing back the links and text, then the
        // move, then nothing is left.
        d.key(GLFW.GLFW_KEY_Z, CTRL);
        assertAt("haste", 8, 0);
        assertNotNull(server("fortune").prerequisite("haste"));
        assertEquals("Haste", serverText(server("haste").name));
        d.key(GLFW.GLFW_KEY_Z, CTRL);
        assertAt("haste", 0, 0);
        d.key(GLFW.GLFW_KEY_Z, CTRL);
        assertStatus("Nothing to undo");
    }

    @Test
    void undoKeepsTheLastFiftySteps() {
        edit();
        d.click("haste");
        // 51 steps of 8 put haste at 408.
        for (int i = 0; i < 51; i++) {
            d.key(GLFW.GLFW_KEY_RIGHT);
        }
        assertAt("haste", 408, 0);
        // Only 50 steps are kept, so 51 undos return to 408 - 50 * 8 = 8, and the last one reports
        // that there is nothing to undo.
        for (int i = 0; i < 51; i++) {
            d.key(GLFW.GLFW_KEY_Z, CTRL);
        }
        assertAt("haste", 8, 0);
        assertStatus("Nothing to undo");
    }
}
