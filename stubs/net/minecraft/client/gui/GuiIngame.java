// Stand-in for the game's net.minecraft.client.gui.GuiIngame (1.7.10): keeps the line shown over
// the hotbar.
package net.minecraft.client.gui;

public class GuiIngame extends Gui {
    public String hudLine = "";

    public void func_110326_a(String text, boolean animateColor) { // setRecordPlaying
        hudLine = text;
    }
}
