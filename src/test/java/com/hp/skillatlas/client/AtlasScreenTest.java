/*
 * Tests of browsing the atlas screen through ScreenDriver: opening and closing, switching
 * categories, panning and zooming, search, tooltips, node details, learning, the points and help
 * dialogs, and the virtual resolution. Each test starts a fresh driver on its own temporary
 * directory and stops it afterwards. Assertions read the text lines from d.frame() and d.drawn,
 * the view state in ClientAtlas, and the player's progress on AtlasServer. Layout numbers such as
 * 22-unit tabs, 1.15 wheel steps and a 640×360 virtual size are checked exactly.
 */
package com.hp.skillatlas.client;

import static com.hp.skillatlas.client.ScreenDriver.at;
import static com.hp.skillatlas.client.ScreenDriver.canvas;
import static com.hp.skillatlas.client.ScreenDriver.titleButton;
import static com.hp.skillatlas.client.ScreenDriver.top;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hp.skillatlas.client.screen.AtlasScreen;
import com.hp.skillatlas.client.screen.CanvasView;
import com.hp.skillatlas.client.screen.CategoryBar;
import com.hp.skillatlas.client.screen.InfoDialog;
import com.hp.skillatlas.client.screen.MessageDialog;
import com.hp.skillatlas.client.screen.PointsDialog;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.ListView;
import com.hp.skillatlas.client.ui.TextInput;
import com.hp.skillatlas.data.SkillNode;
import com.hp.skillatlas.network.Payload;
import com.hp.skillatlas.network.ProgressPacket;
import com.hp.skillatlas.server.AtlasServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class AtlasScreenTest {
    /**
     * Text colour of a node name that does not match the current search.
     */
    private static final int DIMMED = 0xFF5A6478;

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

    // Opens the atlas and renders a first frame, which fits the view.
    private AtlasScreen open() {
        AtlasScreen screen = d.open();
        assertNotNull(screen, "the open key opened no atlas");
        d.frame();
        return screen;
    }

    /**
     * First child of the main panel that has the given type; throws if there is none.
     */
    private static <T> T child(Class<T> type) {
        return AtlasScreen.current().main().children.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    // Shows the category by its number key, at 100 % zoom so node names are drawn.
    private void category(int number) {
        // Number keys pick a category by its position counted from 1, so 2 selects the second tab.
        d.key(GLFW.GLFW_KEY_0 + number);
        d.key(GLFW.GLFW_KEY_0);
        d.frame();
    }

    @Test
    void openKeyOpensTheAtlasAndEscapeOrTheKeyCloseIt() {
        AtlasScreen screen = open();
        // The main panel is the only layer when the atlas opens.
        assertSame(screen.main(), screen.stack.top());
        assertTrue(d.frame().contains("Skill Atlas · Combat"), d.drawn.toString());
        d.key(GLFW.GLFW_KEY_ESCAPE);
        assertNull(Minecraft.getInstance().screen);

        open();
        // With the search box focused, K is typed as text instead of closing the atlas.
        d.click(child(TextInput.class));
        d.key(GLFW.GLFW_KEY_K);
        assertNotNull(AtlasScreen.current(), "K typed into the search box closed the atlas");
        // Escape here only takes focus from the search box: if it closed the atlas, the K below
        // would reopen it and the null check would fail.
        d.key(GLFW.GLFW_KEY_ESCAPE);
        d.key(GLFW.GLFW_KEY_K);
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void openKeyBeforeTheDefinitionArrivedShowsNotReadyAndRequestsIt() {
        // Clearing the client state leaves the open key with no definition to show.
        ClientPackets.reset();
        d.received();
        assertNull(d.open());
        assertEquals("The skill atlas has not arrived from the server yet",
                Minecraft.getInstance().gui.overlayMessage.getString());
        List<CustomPacketPayload> answer = d.received();
        assertFalse(answer.isEmpty(), "no resync requested or answered");
        // Trying to open requests a resync. The server answers with a kind 1 full definition of
        // 146 nodes, after which the atlas opens.
        assertEquals(1, assertInstanceOf(Payload.class, answer.get(0)).kind, "no full definition answered the resync");
        assertTrue(ClientAtlas.ready);
        assertEquals(146, ClientAtlas.definition.nodes.size());
        open();
    }

    @Test
    void categoriesSwitchByTabTabKeyAndNumberKeys() {
        open();
        List<String> ids = new ArrayList<>(ClientAtlas.definition.categories.keySet());
        assertFalse(d.frame().contains("Fortune"));
        CategoryBar bar = child(CategoryBar.class);
        // Tabs are 22 units tall, so bar.y + 33 is the middle of the second tab, mining.
        d.click(bar.x + bar.w / 2, bar.y + 22 + 11);
        assertEquals("mining", ClientAtlas.category);
        assertTrue(d.frame().contains("Fortune"), "the canvas does not show the mining skills");
        // Hovering the first tab shows its learned count and the pool its skills cost.
        d.move(bar.x + bar.w / 2, bar.y + 11);
        assertTrue(d.frame().containsAll(List.of("Learned: 0 / " + ClientAtlas.nodesIn("combat").size(), "Costs: Combat Points")), d.drawn.toString());
        // Tab moves from index 1 to 2. Shift+Tab twice goes back to 0, and once more wraps round
        // to the last category.
        d.key(GLFW.GLFW_KEY_TAB);
        assertEquals(ids.get(2), ClientAtlas.category);
        d.key(GLFW.GLFW_KEY_TAB, GLFW.GLFW_KEY_LEFT_SHIFT);
        d.key(GLFW.GLFW_KEY_TAB, GLFW.GLFW_KEY_LEFT_SHIFT);
        assertEquals(ids.get(0), ClientAtlas.category);
        d.key(GLFW.GLFW_KEY_TAB, GLFW.GLFW_KEY_LEFT_SHIFT);
        assertEquals(ids.get(ids.size() - 1), ClientAtlas.category);
        d.key(GLFW.GLFW_KEY_4);
        assertEquals(ids.get(3), ClientAtlas.category);
        // A number key beyond the number of categories changes nothing.
        d.key(GLFW.GLFW_KEY_9);
        assertEquals(ids.get(3), ClientAtlas.category, "9 with " + ids.size() + " categories");
    }

    @Test
    void canvasPansByDragAndZoomsByWheelAndKeys() {
        open();
        CanvasView canvas = canvas();
        ClientAtlas.View view = ClientAtlas.view("combat");
        float fitX = view.panX, fitY = view.panY, fitZoom = view.zoom;
        double ex = canvas.x + 4, ey = canvas.y + 4;
        assertNull(canvas.nodeAt(ex, ey));
        // Dragging empty canvas by 40×20 screen units moves the pan the other way by 40 / zoom and
        // 20 / zoom world units.
        d.drag(ex, ey, ex + 40, ey + 20);
        assertEquals(fitX - 40 / fitZoom, view.panX, 0.01);
        assertEquals(fitY - 20 / fitZoom, view.panY, 0.01);

        double worldX = canvas.wx(ex + 100), worldY = canvas.wy(ey + 50);
        // One wheel step multiplies the zoom by 1.15 and keeps the world point under the mouse in
        // place.
        assertTrue(d.scroll(ex + 100, ey + 50, 1));
        assertEquals(fitZoom * 1.15f, view.zoom, 0.001);
        assertEquals(worldX, canvas.wx(ex + 100), 0.01, "the wheel zooms about the mouse");
        assertEquals(worldY, canvas.wy(ey + 50), 0.01);
        d.key(GLFW.GLFW_KEY_0);
        assertEquals(1f, view.zoom);
        // Key 0 sets 100 % and = raises it to 125 %; two presses of − go from 1.25 to 1.0 to 0.8.
        d.key(GLFW.GLFW_KEY_EQUAL);
        assertEquals(1.25f, view.zoom, 0.001);
        assertTrue(d.frame().contains("125%"));
        d.key(GLFW.GLFW_KEY_MINUS);
        d.key(GLFW.GLFW_KEY_MINUS);
        assertEquals(0.8f, view.zoom, 0.001);
        // Twenty wheel steps down reach the minimum zoom and stop there; Home then restores the
        // fitted pan and zoom.
        for (int i = 0; i < 20; i++) {
            d.scroll(ex, ey, -1);
        }
        assertEquals(CanvasView.MIN_ZOOM, view.zoom);
        d.key(GLFW.GLFW_KEY_HOME);
        assertEquals(fitX, view.panX, 0.01);
        assertEquals(fitY, view.panY, 0.01);
        assertEquals(fitZoom, view.zoom, 0.001);
    }

    @Test
    void searchFindsByNameDimsTheRestAndEnterJumps() {
        open();
        ListView<?> results = child(ListView.class);
        d.click(child(TextInput.class));
        // Hits are ranked, and fortune comes first for fort.
        d.type("fort");
        List<String> found = results.items().stream().map(h -> ((SearchIndex.Hit) h).node().id).toList();
        assertEquals("fortune", found.get(0), found.toString());
        assertTrue(d.frame().contains("Fortune"), "the drop-down does not show Fortune");
        // Enter jumps to the first hit: it switches to mining and centres the view on the node's
        // world position.
        d.key(GLFW.GLFW_KEY_ENTER);
        assertEquals("mining", ClientAtlas.category);
        SkillNode fortune = ClientAtlas.definition.nodes.get("fortune");
        assertEquals(fortune.x, ClientAtlas.view("mining").panX);
        assertEquals(fortune.y, ClientAtlas.view("mining").panY);
        d.frame();
        assertNotEquals(DIMMED, colour("Fortune"));
        assertEquals(DIMMED, colour("Haste"), "a skill that does not match is not dimmed");

        // Deleting all four characters empties the results; Escape and Home then show the whole
        // category with nothing dimmed.
        d.click(child(TextInput.class));
        for (int i = 0; i < 4; i++) {
            d.key(GLFW.GLFW_KEY_BACKSPACE);
        }
        assertTrue(results.items().isEmpty());
        d.key(GLFW.GLFW_KEY_ESCAPE);
        d.key(GLFW.GLFW_KEY_HOME);
        d.frame();
        for (SkillNode n : ClientAtlas.nodesIn("mining")) {
            assertNotEquals(DIMMED, colour(Names.nodePlain(n)), n.id + " stays dimmed");
        }
    }

    /**
     * Colour of the last draw of the given text in the frame; fails if the text was never drawn.
     */
    private int colour(String text) {
        return d.drawn.stream().filter(t -> t.text().equals(text)).reduce((a, b) -> b).orElseThrow(
                () -> new AssertionError(text + " not drawn")).color();
    }

    @Test
    void searchFindsAChineseNameByItsPinyinInitials() throws IOException {
        // Fortune's English name is replaced in the server's language file and reloaded by
        // command, so the search index sees a Chinese name.
        Path lang = AtlasServer.langDir().resolve("en_us.json");
        JsonObject texts = JsonParser.parseString(Files.readString(lang)).getAsJsonObject();
        texts.addProperty(AtlasServer.definition().nodes.get("fortune").name, "幸运之手");
        Files.writeString(lang, texts.toString());
        d.mc.command("skillatlas reload");
        open();
        d.click(child(TextInput.class));
        // The pinyin initials of the new name should find fortune first.
        d.type("xyzs");
        ListView<?> results = child(ListView.class);
        assertFalse(results.items().isEmpty(), "no hit for the initials");
        assertEquals("fortune", ((SearchIndex.Hit) results.items().get(0)).node().id);
    }

    @Test
    void hoveringANodeShowsItsTooltip() {
        open();
        category(2);
        // Screen position of fortune's node; moving the mouse there makes it the hovered node.
        double[] p = at("fortune");
        d.move(p[0], p[1]);
        String tip = String.join("\n", d.frame());
        for (String line : List.of("Locked", "Level 0 / 3", "Adds 1, 2 or 3 levels", "Rewards:\n• Fortune +1",
                "Cost:\n• 4 Mining Points", "emerald: 0 / 16", "Requires all of:\n✘ Haste")) {
            assertTrue(tip.contains(line), line + " missing in\n" + tip);
        }
    }

    @Test
    void clickingANodeOpensItsDetailsAndAPrerequisiteJumps() {
        open();
        category(2);
        d.click("fortune");
        InfoDialog info = assertInstanceOf(InfoDialog.class, top());
        List<String> lines = d.frame();
        // Fortune's details show it locked behind Haste, so Learn is disabled.
        assertTrue(lines.containsAll(List.of("Details", "Fortune", "Locked", "Requires all of:", "✘ Haste")), lines.toString());
        Button learn = (Button) ScreenDriver.widget("Learn");
        assertFalse(learn.enabled);

        // Clicking the prerequisite closes this dialog, opens Haste's, which is available, and
        // pans the mining view to it.
        d.click(ScreenDriver.widget("✘ Haste"));
        assertFalse(info.isOpen());
        assertInstanceOf(InfoDialog.class, top());
        assertTrue(d.frame().contains("Available"), d.drawn.toString());
        assertEquals(ClientAtlas.definition.nodes.get("haste").x, ClientAtlas.view("mining").panX);
    }

    @Test
    void shiftClickAndTheLearnButtonLearnOnTheServer() {
        open();
        // Shift-click learns without a dialog. health_1 uses the one combat point, so health_2
        // then fails for lack of points.
        d.click("health_1", GLFW.GLFW_KEY_LEFT_SHIFT);
        assertEquals(1, AtlasServer.progress(d.mc.player).level("health_1"));
        assertEquals(1, ClientAtlas.progress.level("health_1"));
        assertTrue(d.frame().contains("Learned Vitality level 1"), d.drawn.toString());

        d.click("health_2", GLFW.GLFW_KEY_LEFT_SHIFT);
        assertEquals(0, AtlasServer.progress(d.mc.player).level("health_2"));
        assertTrue(d.frame().contains("Not enough points to learn Vitality"), d.drawn.toString());

        category(2);
        d.click("haste");
        // The Learn button learns haste. Its button then reads Upgrade and is disabled, because
        // level 2 costs 2 points.
        d.click(ScreenDriver.widget("Learn"));
        assertEquals(1, AtlasServer.progress(d.mc.player).level("haste"));
        assertEquals(1, ClientAtlas.progress.level("haste"));
        d.frame();
        assertFalse(((Button) ScreenDriver.widget("Upgrade")).enabled, "level 2 costs 2 points, the player has none");
    }

    @Test
    void starButtonShowsPoolBalancesAndInfoButtonShowsHelp() {
        // The command sets 7 mining points so the dialog's balances can be checked: each pool's
        // value is the line after its name.
        d.mc.command("skillatlas points set @s mining 7");
        open();
        d.received();
        d.click(titleButton("Points"));
        assertInstanceOf(PointsDialog.class, top());
        // Opening the dialog asks the server for progress, which answers with a ProgressPacket.
        assertTrue(d.received().stream().anyMatch(ProgressPacket.class::isInstance), "no progress answered");
        List<String> lines = d.frame();
        assertEquals("7", lines.get(lines.indexOf("Mining Points") + 1), lines.toString());
        assertEquals("1", lines.get(lines.indexOf("Combat Points") + 1));
        d.click(ScreenDriver.widget("OK"));
        assertSame(AtlasScreen.current().main(), top());

        d.click(titleButton("Help"));
        MessageDialog help = assertInstanceOf(MessageDialog.class, top());
        assertTrue(d.frame().containsAll(List.of("Help", "Browsing", "Editing")), d.drawn.toString());
        // Scrolling far down brings the Points section into view and moves Browsing out of it.
        d.scroll(help.x + help.w / 2, help.y + help.h / 2, -100);
        lines = d.frame();
        assertTrue(lines.contains("Points") && !lines.contains("Browsing"), lines.toString());
    }

    @Test
    void aNarrowWindowKeepsFourHundredUnitsAcross() {
        AtlasScreen screen = open();
        // A 1000×1080 window is narrow, so the width is held at 400 units and the height grows to
        // 400 × 1080 / 1000 = 432.
        ScreenDriver.window().setSize(1000, 1080);
        d.frame();
        assertEquals(400, screen.stack.width, 0.01);
        assertEquals(432, screen.stack.height, 0.01);
        assertEquals(360, screen.main().w);
        d.click("health_1");
        // The click on health_1 only opens its dialog if the mouse is mapped at the new scale.
        assertInstanceOf(InfoDialog.class, screen.stack.top(), "mouse mapped with the wrong scale");
    }

    @Test
    void clientConfigSetsTheVirtualHeightAndHidesNodeNames() throws IOException {
        open();
        // The default virtual size is 640×360.
        assertEquals(640, AtlasScreen.current().stack.width, 0.01);
        assertEquals(360, AtlasScreen.current().stack.height, 0.01);
        category(1);
        assertTrue(d.frame().contains("Vitality"));
        d.stop();
        // The client config is rewritten while the driver is stopped and read by the next one. A
        // height of 720 gives 1280×720 and a main panel floor(1280 × 0.86) = 1100 wide, and node
        // names are no longer drawn.
        Files.writeString(run.resolve("config").resolve("skill_atlas-client.toml"),
                "virtualHeight = 720\nshowNodeNames = false\n");
        d = new ScreenDriver(run);
        AtlasScreen screen = open();
        assertEquals(1280, screen.stack.width, 0.01);
        assertEquals(720, screen.stack.height, 0.01);
        assertEquals(Math.floor(1280 * 0.86), screen.main().w);
        category(1);
        assertFalse(d.frame().contains("Vitality"), "node names drawn with showNodeNames = false");
        d.click("health_1");
        assertInstanceOf(InfoDialog.class, screen.stack.top(), "mouse mapped with the wrong scale");
    }
}
