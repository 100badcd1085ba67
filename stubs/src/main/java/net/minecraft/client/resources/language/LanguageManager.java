// Stand-in for Minecraft's LanguageManager: the selected language code, "en_us" unless set.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";

    public String getSelected() {
        return selected;
    }
}
