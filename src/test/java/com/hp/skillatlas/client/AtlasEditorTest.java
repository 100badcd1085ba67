/*
 * End-to-end tests of the atlas editor. Each test boots a ScreenDriver on its own temporary run
 * directory, turns edit mode on, and drives dialogs, context menus and the canvas with simulated
 * clicks, keys and typing. It then checks both the server definition from AtlasServer and the
 * client copy in ClientAtlas. A change on AtlasServer shows that an edit made in the screen
 * reached the server and was applied there. An unchanged ClientAtlas.revision shows that a refused
 * or invalid edit changed nothing. The driver is stopped after every test, and one test restarts
 * it on the same directory to read back what was saved.
 */
package com.hp.skillatlas.client;

import static com.hp.skillatlas.client.ScreenDriver.canvas;
import static com.hp.skillatlas.client.ScreenDriver.field;
import static com.hp.skillatlas.client.ScreenDriver.right;
import static com.hp.skillatlas.client.ScreenDriver.titleButton;
import static com.hp.skillatlas.client.ScreenDriver.top;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hp.skillatlas.client.screen.AtlasScreen;
import com.hp.skillatlas.client.screen.CanvasImageDialog;
import com.hp.skillatlas.client.screen.CanvasView;
import com.hp.skillatlas.client.screen.CategoryBar;
import com.hp.skillatlas.client.screen.CategoryDialog;
import com.hp.skillatlas.client.screen.ConfirmDialog;
import com.hp.skillatlas.client.screen.PickerDialog;
import com.hp.skillatlas.client.screen.PoolDialog;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.ContextMenu;
import com.hp.skillatlas.client.ui.ListView;
import com.hp.skillatlas.client.ui.Widget;
import com.hp.skillatlas.data.CanvasImage;
import com.hp.skillatlas.data.Category;
import com.hp.skillatlas.data.PointPool;
import com.hp.skillatlas.data.RuleType;
import com.hp.skillatlas.network.Payload;
import com.hp.skillatlas.network.PayloadAssembler;
import com.hp.skillatlas.network.ResultPacket;
import com.hp.skillatlas.server.AtlasServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class AtlasEditorTest {
    /**
     * Texture used wherever a dialog needs one that exists; the picker check expects it to be the
     * only match for gui/atlas.
     */
    private static final String ATLAS_PNG = "skill_atlas:textures/gui/atlas.png";

    /**
     * JUnit gives each test a fresh empty directory, so saved atlas and language files never carry
     * over from one test to the next.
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

    // Opens the atlas and turns edit mode on with the pencil button.
    private void openEditing() {
        assertNotNull(d.open(), "the open key opened no atlas");
        d.frame();
        // The frames rendered around the toggle lay out the screen before later steps look widgets
        // up by their labels.
        d.click(titleButton("Edit mode"));
        assertTrue(ClientAtlas.editMode, "the pencil did not turn edit mode on");
        d.frame();
    }

    // Opens the points dialog and, from it, the dialog of a new point pool.
    private void newPool() {
        d.click(titleButton("Points"));
        d.frame();
        d.press(ScreenDriver.widget("New point pool"));
    }

    /**
     * Clicks tab number index, counted from 0, with the given mouse button; GLFW button 1 is the
     * right button, which opens the tab menu. Tabs sit 22 units apart, so index 1 clicks at bar.y
     * + 32, horizontally centred.
     */
    private void tabClick(int index, int button) {
        CategoryBar bar = (CategoryBar) AtlasScreen.current().main().children.stream()
                .filter(CategoryBar.class::isInstance).findFirst().orElseThrow();
        d.click(bar.x + bar.w / 2, bar.y + index * 22 + 10, button, false);
    }

    /**
     * Reads the text filed under a text key for one language straight from the server definition,
     * not from what the screen draws.
     */
    private static String text(String key, String lang) {
        return AtlasServer.definition().texts.entries(key).get(lang);
    }

    /**
     * Category ids in the server definition's iteration order, which the move tests compare with
     * the tab order.
     */
    private static List<String> serverCategories() {
        return new ArrayList<>(AtlasServer.definition().categories.keySet());
    }

    // Right-clicks the canvas at virtual (x, y), adds an image there through the dialog and returns it.
    private CanvasImage addImage(double x, double y, int width, int height) {
        d.rightClick(x, y);
        d.clickText("Add image");
        assertInstanceOf(CanvasImageDialog.class, top());
        d.fill("Texture", ATLAS_PNG);
        d.fill("Width", String.valueOf(width));
        d.fill("Height", String.valueOf(height));
        d.clickText("Save");
        // The new image is taken as the last in the current category's list; the reorder test
        // shows that list order is back-to-front stacking.
        List<CanvasImage> images = AtlasServer.definition().categories.get(ClientAtlas.category).images;
        return images.get(images.size() - 1);
    }

    /**
     * Fetched anew from the server after each edit, so assertions always see the server's current
     * state.
     */
    private static CanvasImage image(int index) {
        return AtlasServer.definition().categories.get(ClientAtlas.category).images.get(index);
    }

    @Test
    void newCategoryButtonCreatesTheCategoryFromTheDialog() {
        openEditing();
        d.clickText("New category");
        assertInstanceOf(CategoryDialog.class, top());
        d.fill("Id", "gems");
        d.fill("Name", "Gems");
        Widget pool = field("Point pool", Widget.class);
        // A right-click on the pool field is expected to leave the category with no pool, as
        // hasNoPool checks below.
        d.rightClick(ScreenDriver.centre(pool)[0], ScreenDriver.centre(pool)[1]);
        d.fill("Background", ATLAS_PNG);
        d.clickText("Tile");
        d.clickText("Save");

        Category gems = AtlasServer.definition().categories.get("gems");
        assertNotNull(gems, "the category was not created on the server");
        assertTrue(gems.hasNoPool(), "pool " + gems.pool);
        assertEquals(ATLAS_PNG, gems.background);
        assertTrue(gems.tile);
        // The name is stored as the generated key skill_atlas.atlas.category.<id>.name, with the
        // typed text filed under en_us.
        assertEquals("skill_atlas.atlas.category.gems.name", gems.name);
        assertEquals("Gems", text(gems.name, "en_us"));
        // Saving closes the dialog, switches to the new category and puts its name in the title.
        assertEquals(AtlasScreen.current().main(), top(), "the dialog stayed open");
        assertEquals("gems", ClientAtlas.category);
        assertTrue(d.frame().contains("Skill Atlas · Gems"), d.drawn.toString());
    }

    @Test
    void tabMenuEditsMovesAndDeletesACategoryWithItsSkills() {
        // Haste, a mining skill, gets a level first so that deleting the mining category can be
        // checked to clear it.
        d.mc.command("skillatlas grant @s haste");
        openEditing();
        // Right-clicks the second tab, mining.
        tabClick(1, 1);
        d.clickText("Edit");
        assertTrue(d.frame().contains("Edit category Mining"), d.drawn.toString());
        d.fill("Name", "Ores");
        d.clickText("Save");
        assertEquals("Ores", text(AtlasServer.definition().categories.get("mining").name, "en_us"));

        tabClick(1, 1);
        d.clickText("Move up");
        assertEquals(List.of("mining", "combat"), serverCategories().subList(0, 2));
        assertEquals(serverCategories(), new ArrayList<>(ClientAtlas.definition.categories.keySet()));
        // Mining is now the first tab, so its Move up entry is disabled. Clicking it leaves the
        // menu open and the order unchanged, and the next click picks Delete category from that
        // same menu.
        tabClick(0, 1);
        d.clickText("Move up");
        assertInstanceOf(ContextMenu.class, top(), "a disabled entry ran");
        assertEquals("mining", serverCategories().get(0));

        d.clickText("Delete category");
        assertInstanceOf(ConfirmDialog.class, top());
        d.clickText("Delete");
        assertFalse(AtlasServer.definition().categories.containsKey("mining"));
        // Deleting a category also removes its nodes on the server and the client and resets their
        // levels to 0.
        assertTrue(AtlasServer.definition().nodes.values().stream().noneMatch(n -> n.category.equals("mining")));
        assertNull(ClientAtlas.definition.nodes.get("haste"));
        assertEquals(0, AtlasServer.progress(d.mc.player).level("haste"), "the deleted skill kept its level");
        assertNotEquals("mining", ClientAtlas.category);
        assertTrue(d.frame().contains("Category deleted"), d.drawn.toString());
    }

    @Test
    void canvasImageIsAddedThenDraggedResizedNudgedEditedAndDeleted() {
        openEditing();
        // Key 0 sets 100 % zoom, so one screen unit is one world unit and the screen offsets below
        // move the image by the same amounts.
        d.key(GLFW.GLFW_KEY_0);
        CanvasView canvas = canvas();
        double ex = canvas.x + 48, ey = canvas.y + 32;
        // The spot is checked to be free of nodes so the right-click lands on empty canvas.
        assertNull(canvas.nodeAt(ex, ey));
        CanvasImage image = addImage(ex, ey, 64, 32);
        assertEquals(ATLAS_PNG, image.texture);
        // The stored position is the snapped world point under the right-click.
        assertEquals(CanvasView.snap(canvas.wx(ex)), image.x);
        assertEquals(CanvasView.snap(canvas.wy(ey)), image.y);
        assertEquals(List.of(64, 32), List.of(image.width, image.height));
        int x = image.x, y = image.y;

        d.drag(canvas.sx(x), canvas.sy(y), canvas.sx(x) + 40, canvas.sy(y) + 24);
        assertEquals(List.of(x + 40, y + 24), List.of(image(0).x, image(0).y), "dragging did not move it");
        x += 40;
        y += 24;
        // The image position works as its centre. For 64×32, the bottom-right corner is at x + 32,
        // y + 16. Growing it by 16×8 to 80×40 moves the centre by 8×4, which keeps the top-left
        // corner where it was.
        double cornerX = canvas.sx(x + 32), cornerY = canvas.sy(y + 16);
        d.drag(cornerX, cornerY, cornerX + 16, cornerY + 8);
        assertEquals(List.of(80, 40), List.of(image(0).width, image(0).height), "the corner did not resize it");
        assertEquals(List.of(x + 8, y + 4), List.of(image(0).x, image(0).y), "the top-left corner moved");

        // Arrow keys nudge the selected image: Right moves it 8 units and Shift+Down 1 unit, so x
        // + 8 becomes x + 16 and y + 4 becomes y + 5.
        d.key(GLFW.GLFW_KEY_RIGHT);
        d.key(GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_LEFT_SHIFT);
        assertEquals(List.of(x + 16, y + 5), List.of(image(0).x, image(0).y));
        // Enter opens the selected image's dialog; Delete later removes the image from both
        // definitions.
        d.key(GLFW.GLFW_KEY_ENTER);
        assertInstanceOf(CanvasImageDialog.class, top());
        d.fill("Width", "100");
        d.clickText("Save");
        assertEquals(100, image(0).width);
        d.key(GLFW.GLFW_KEY_DELETE);
        assertTrue(AtlasServer.definition().categories.get(ClientAtlas.category).images.isEmpty());
        assertTrue(ClientAtlas.definition.categories.get(ClientAtlas.category).images.isEmpty());
    }

    @Test
    void imageContextMenuReordersEditsAndDeletesAndThePickerListsTextures() {
        openEditing();
        d.key(GLFW.GLFW_KEY_0);
        CanvasView canvas = canvas();
        String first = addImage(canvas.x + 40, canvas.y + 30, 32, 32).id;
        String second = addImage(canvas.x + 120, canvas.y + 30, 32, 32).id;
        // This point is kept for every right-click below. At 100 % zoom the two 32-wide images lie
        // 80 units apart, so it stays on the first image whatever the stacking order.
        double px = canvas.sx(image(0).x), py = canvas.sy(image(0).y);

        d.rightClick(px, py);
        d.clickText("Bring to front");
        // Bringing the first image to the front moves it to the end of the list; Send to back
        // moves it to index 0 again.
        assertEquals(List.of(second, first), List.of(image(0).id, image(1).id));
        d.rightClick(px, py);
        d.clickText("Send to back");
        assertEquals(List.of(first, second), List.of(image(0).id, image(1).id));
        d.rightClick(px, py);
        d.clickText("Edit image");
        assertInstanceOf(CanvasImageDialog.class, top());
        // Escape closes the edit dialog without saving.
        d.key(GLFW.GLFW_KEY_ESCAPE);
        d.rightClick(px, py);
        d.clickText("Delete image");
        assertEquals(List.of(second), AtlasServer.definition().categories.get(ClientAtlas.category).images
                .stream().map(i -> i.id).toList());

        // Closing a picker goes through the TextureManagerAccess mixin, which the stand-in does not apply: last step.
        d.rightClick(canvas.x + 40, canvas.y + 30);
        d.clickText("Add image");
        d.clickText("Pick");
        assertInstanceOf(PickerDialog.class, top());
        // Typing filters the picker list, leaving the atlas texture as the only entry.
        d.type("gui/atlas");
        ListView<?> list = (ListView<?>) top().children.stream().filter(ListView.class::isInstance).findFirst().orElseThrow();
        assertEquals(List.of(ATLAS_PNG), list.items().stream().map(e -> ((PickerDialog.Entry) e).id).toList());
    }

    @Test
    void pointsDialogInEditModeCreatesEditsAndDeletesAPool() {
        openEditing();
        newPool();
        assertInstanceOf(PoolDialog.class, top());
        d.fill("Id", "gems");
        d.fill("Name", "Gem Points");
        // Entered as #RRGGBB and stored as the integer 0x40C0FF.
        d.fill("Colour", "#40C0FF");
        d.fill("Initial", "3");
        // Pressing the Activity field once selects the mining rule, as the method check below
        // shows.
        d.press(field("Activity", Widget.class));
        d.fill("Targets", "minecraft:diamond_ore");
        // Enter adds the typed text to the target list.
        d.key(GLFW.GLFW_KEY_ENTER);
        d.fill("Blocks", "5");
        d.fill("Points", "2");
        d.fill("Limit", "10");
        d.fill("Description", "Dig for gems");
        d.clickText("Save");

        PointPool pool = AtlasServer.definition().pools.get("gems");
        assertNotNull(pool, "the pool was not created on the server");
        assertEquals(0x40C0FF, pool.color);
        assertEquals(RuleType.MINE, pool.method);
        assertEquals(List.of("minecraft:diamond_ore"), pool.targets);
        // Initial, Blocks, Points and Limit map to initial, count, points and limit: 3, 5, 2 and
        // 10.
        assertEquals(List.of(3, 5, 2, 10), List.of(pool.initial, pool.count, pool.points, pool.limit));
        assertEquals("Gem Points", text("skill_atlas.atlas.pool.gems.name", "en_us"));
        assertEquals("Dig for gems", text(pool.description, "en_us"));
        // Ten server ticks let the server give the 3 starting points and sync them to the client.
        d.mc.tick(10);
        assertEquals(3, ClientAtlas.progress.points("gems"), "the starting points were not given");

        d.frame();
        // The pool's own button reopens its dialog for editing; the button to its right deletes
        // the pool.
        d.press(field("Gem Points", Button.class));
        assertTrue(d.frame().contains("Edit point pool Gem Points"), d.drawn.toString());
        d.fill("Limit", "20");
        d.clickText("Save");
        assertEquals(20, AtlasServer.definition().pools.get("gems").limit);
        assertEquals("Gem Points", text(AtlasServer.definition().pools.get("gems").name, "en_us"));

        d.frame();
        d.press(right(field("Gem Points", Button.class), Button.class));
        d.clickText("Delete");
        assertNull(AtlasServer.definition().pools.get("gems"));
        // Deleting the pool also drops its generated name key from the texts.
        assertFalse(AtlasServer.definition().texts.has("skill_atlas.atlas.pool.gems.name"), "the name key was kept");
        assertTrue(d.frame().contains("Saved"), d.drawn.toString());
    }

    @Test
    void anAdvancementPoolTakesItsTargetsFromThePickerByTitleAndEarnsOnThem() {
        openEditing();
        newPool();
        d.fill("Id", "feats");
        // Two right-clicks step the Activity field back twice, to the advancement rule.
        for (int i = 0; i < 2; i++) {
            double[] c = ScreenDriver.centre(field("Activity", Widget.class));
            d.rightClick(c[0], c[1]);
        }
        d.fill("Targets", "minecraft:made_up");
        d.key(GLFW.GLFW_KEY_ENTER);
        d.clickText("Save");
        // The server refuses an unknown target, the reason is drawn, and no pool is created.
        assertTrue(d.frame().contains("Unknown target: minecraft:made_up"), d.drawn.toString());
        assertNull(AtlasServer.definition().pools.get("feats"));

        // Pressing the target's button selects it, so Pick replaces that target.
        d.press(field("minecraft:made_up", Button.class));
        d.clickText("Pick");
        ListView<?> list = (ListView<?>) top().children.stream().filter(ListView.class::isInstance).findFirst().orElseThrow();
        // The picker lists advancements by title, in this order.
        assertEquals(List.of("Diamonds!", "Stone Age", "Minecraft", "Acquire Hardware"),
                list.items().stream().map(e -> ((PickerDialog.Entry) e).name.getString()).toList());
        d.type("Stone Age");
        // Enter takes the entry matching Stone Age, which is stored as its advancement id.
        d.key(GLFW.GLFW_KEY_ENTER);
        assertTrue(d.frame().contains("Stone Age"), d.drawn.toString());
        d.clickText("Save");
        PointPool pool = AtlasServer.definition().pools.get("feats");
        assertEquals(RuleType.ADVANCEMENT, pool.method);
        assertEquals(List.of("minecraft:story/mine_stone"), pool.targets);

        // Posting the earn event count times directly on the event bus must leave the pool at
        // exactly 1 point.
        for (int i = 0; i < pool.count; i++) {
            NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(d.mc.player,
                    d.mc.server.getAdvancements().get(Identifier.parse(pool.targets.get(0)))));
        }
        assertEquals(1L, AtlasServer.progress(d.mc.player).points("feats"));
    }

    @Test
    void poolEditsTheServerRefusesShowTheReasonAndChangeNothing() {
        openEditing();
        // The definition JSON and client revision are captured so the end of the test can prove
        // that neither refused edit changed anything.
        String before = AtlasServer.definition().toJson().toString();
        long revision = ClientAtlas.revision;
        newPool();
        d.fill("Targets", "minecraft:dragonfly");
        d.key(GLFW.GLFW_KEY_ENTER);
        d.clickText("Save");
        assertTrue(d.frame().contains("Unknown target: minecraft:dragonfly"), d.drawn.toString());
        assertInstanceOf(PoolDialog.class, top());
        d.key(GLFW.GLFW_KEY_ESCAPE);

        // The delete button next to Combat Points is refused, because a category still uses that
        // pool.
        d.press(right(field("Combat Points", Button.class), Button.class));
        d.clickText("Delete");
        assertTrue(d.frame().contains("Point pool combat is still used by a category"), d.drawn.toString());
        assertEquals(before, AtlasServer.definition().toJson().toString());
        assertEquals(revision, ClientAtlas.revision);
    }

    @Test
    void editorDialogsRefuseATakenIdOrAMissingTextureWithoutSending() {
        openEditing();
        long revision = ClientAtlas.revision;
        d.clickText("New category");
        d.fill("Id", "mining");
        d.clickText("Save");
        // A taken id is caught in the dialog itself: the invalid-fields message shows, and the
        // revision stays the same because nothing was applied.
        assertTrue(d.frame().contains("Some fields are invalid"), d.drawn.toString());
        d.key(GLFW.GLFW_KEY_ESCAPE);

        d.key(GLFW.GLFW_KEY_0);
        d.rightClick(canvas().x + 40, canvas().y + 30);
        d.clickText("Add image");
        // A texture path with no texture behind it is refused the same way.
        d.fill("Texture", "skill_atlas:textures/gui/none.png");
        d.clickText("Save");
        assertTrue(d.frame().contains("Texture not found"), d.drawn.toString());
        assertEquals(revision, ClientAtlas.revision);
        assertTrue(AtlasServer.definition().categories.get(ClientAtlas.category).images.isEmpty());
    }

    @Test
    void anEditIsBroadcastAsAPatchThatTheClientAppliesOnlyInOrder() {
        openEditing();
        long revision = ClientAtlas.revision;
        // Draining the received packets first leaves only the ones caused by the move below.
        d.received();
        tabClick(0, 1);
        // Moving the first tab, combat, down makes mining the first category.
        d.clickText("Move down");
        List<CustomPacketPayload> got = d.received();
        // Kind 2 payloads carry patches; the assembler rebuilds the JSON from the payload to read
        // its revision, one above the start.
        Payload patch = (Payload) got.stream().filter(p -> p instanceof Payload pl && pl.kind == 2).findFirst()
                .orElseThrow(() -> new AssertionError("no patch broadcast: " + got));
        assertEquals(revision + 1, new PayloadAssembler(900_000).accept(patch).json().get("revision").getAsLong());
        assertTrue(got.stream().anyMatch(p -> p instanceof ResultPacket r && r.ok()));
        assertEquals(revision + 1, ClientAtlas.revision);
        assertEquals(serverCategories(), new ArrayList<>(ClientAtlas.definition.categories.keySet()));
        assertEquals("mining", serverCategories().get(0));

        // A hand-made patch jumps to revision + 3, skipping revision + 2, and maps health_1 to
        // null to delete it.
        JsonObject skipping = new JsonObject();
        skipping.addProperty("revision", revision + 3);
        JsonObject nodes = new JsonObject();
        nodes.add("health_1", JsonNull.INSTANCE);
        skipping.add("nodes", nodes);
        // Split into kind 2 payloads and sent to the player the way the server broadcasts patches.
        for (Payload p : Payload.split((byte) 2, skipping, 900_000)) {
            PacketDistributor.sendToPlayer(d.mc.player, p);
        }
        // The client drops the out-of-order patch, keeps health_1 and asks for the full definition
        // with a kind 1 payload.
        assertEquals(revision + 1, ClientAtlas.revision, "a patch out of order was applied");
        assertNotNull(ClientAtlas.definition.nodes.get("health_1"));
        assertTrue(d.received().stream().anyMatch(p -> p instanceof Payload pl && pl.kind == 1),
                "the client did not ask for the full definition");
    }

    @Test
    void atlasAndLanguageFilesAreWrittenFortyTicksAfterAnEditAndOnStop() throws IOException {
        // With French as the player's language, the typed name is filed under fr_fr, so only
        // fr_fr.json gains the key.
        d.mc.player.setLanguage("fr_fr");
        Path atlas = AtlasServer.file();
        Path french = AtlasServer.langDir().resolve("fr_fr.json");
        String key = "skill_atlas.atlas.category.gems.name";
        String original = Files.readString(atlas);
        openEditing();
        d.clickText("New category");
        d.fill("Id", "gems");
        d.fill("Name", "Gemmes");
        d.clickText("Save");
        // Saving waits 40 ticks after an edit. Nothing is written after 39 ticks; after 41 the
        // atlas is written, and the previous file is kept as atlas.json.bak.
        d.mc.tick(39);
        assertEquals(original, Files.readString(atlas), "saved before 40 ticks");
        assertFalse(Files.exists(french));
        d.mc.tick(2);
        assertTrue(Files.readString(atlas).contains("\"id\": \"gems\""), "not saved after 40 ticks");
        assertEquals(original, Files.readString(atlas.resolveSibling("atlas.json.bak")));
        assertEquals("Gemmes", JsonParser.parseString(Files.readString(french)).getAsJsonObject().get(key).getAsString());
        assertFalse(Files.readString(AtlasServer.langDir().resolve("en_us.json")).contains(key));

        tabClick(serverCategories().indexOf("gems"), 1);
        d.clickText("Edit");
        d.fill("Name", "Bijoux");
        d.clickText("Save");
        // Stopping writes the pending edit without waiting for the ticks, and the earlier French
        // file is kept as fr_fr.json.bak.
        d.stop();
        assertEquals("Bijoux", JsonParser.parseString(Files.readString(french)).getAsJsonObject().get(key).getAsString());
        assertTrue(Files.readString(french.resolveSibling("fr_fr.json.bak")).contains("Gemmes"));
        // A new driver on the same directory reads the saved files back.
        d = new ScreenDriver(run);
        assertEquals("Bijoux", text(AtlasServer.definition().categories.get("gems").name, "fr_fr"));
    }
}
