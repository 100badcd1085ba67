/*
 * Defines two NeoForge config specs in one static initializer. The server spec holds the edit
 * permission level, whether creative and spectator players make progress toward points, and
 * whether point gains are announced. The client spec holds the atlas screen layout: virtual
 * height, panel size fractions and the node-name toggle. Every value handle is assigned before its
 * spec is built, so all the fields are set once the class loads and can be read after the specs
 * are registered.
 */
package com.hp.skillatlas;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class AtlasConfig {
    public static final ModConfigSpec SERVER_SPEC;
    public static final ModConfigSpec.IntValue EDIT_PERMISSION;
    public static final ModConfigSpec.BooleanValue COUNT_CREATIVE;
    public static final ModConfigSpec.BooleanValue NOTIFY_POINTS;
    public static final ModConfigSpec CLIENT_SPEC;
    public static final ModConfigSpec.IntValue VIRTUAL_HEIGHT;
    public static final ModConfigSpec.DoubleValue PANEL_WIDTH;
    public static final ModConfigSpec.DoubleValue PANEL_HEIGHT;
    public static final ModConfigSpec.BooleanValue SHOW_NODE_NAMES;

    static {
        ModConfigSpec.Builder server = new ModConfigSpec.Builder();
        // Only levels 0 through 4 are accepted; the default is 2.
        EDIT_PERMISSION = server
                .comment("编辑技能树所需的权限等级 / Permission level required to edit the skill atlas")
                .defineInRange("editPermissionLevel", 2, 0, 4);
        COUNT_CREATIVE = server
                .comment("创造与旁观模式下是否累计技能点获取进度 / Whether creative and spectator players make progress toward earning points")
                .define("countCreativePlayers", false);
        NOTIFY_POINTS = server
                .comment("获得技能点时是否在动作栏提示 / Show an action bar message when skill points are gained")
                .define("notifyPointGain", true);
        // build() comes after every define call on this builder, because a value defined after it
        // would not belong to SERVER_SPEC.
        SERVER_SPEC = server.build();

        // A separate builder keeps the client values out of the server spec.
        ModConfigSpec.Builder client = new ModConfigSpec.Builder();
        // Accepted range is 200 to 1200, default 360.
        VIRTUAL_HEIGHT = client
                .comment("界面虚拟高度，数值越大界面越小，与原版界面尺寸设置无关 / Virtual UI height; larger values make the atlas smaller, independent of the vanilla GUI scale")
                .defineInRange("virtualHeight", 360, 200, 1200);
        // Fractions run from 0.40 to 1.00, so the window covers at least 40% of the screen width;
        // 0.86 is the default.
        PANEL_WIDTH = client
                .comment("技能树窗口占屏幕宽度的比例 / Fraction of the screen width used by the atlas window")
                .defineInRange("panelWidth", 0.86, 0.40, 1.00);
        PANEL_HEIGHT = client
                .comment("技能树窗口占屏幕高度的比例 / Fraction of the screen height used by the atlas window")
                .defineInRange("panelHeight", 0.88, 0.40, 1.00);
        SHOW_NODE_NAMES = client
                .comment("在节点下方显示技能名称 / Show skill names below nodes")
                .define("showNodeNames", true);
        CLIENT_SPEC = client.build();
    }

    /**
     * Never instantiated; all state is static.
     */
    private AtlasConfig() {
    }
}
