// Stand-in for the game's net.minecraft.client.gui.GuiButton (1.7.10): a rectangle with a label
// that the screen draws and hands clicks to.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiButton extends Gui {
    public int field_146127_k;                  // id
    public int field_146128_h, field_146129_i;  // xPosition, yPosition
    protected int field_146120_f, field_146121_g; // width, height
    public String field_146126_j;               // displayString
    public boolean field_146124_l = true;       // enabled
    public boolean field_146125_m = true;       // visible
    protected boolean field_146123_n;           // hovered

    public GuiButton(int id, int x, int y, int width, int height, String text) {
        field_146127_k = id;
        field_146128_h = x;
        field_146129_i = y;
        field_146120_f = width;
        field_146121_g = height;
        field_146126_j = text;
    }

    /**
     * Draws a flat grey box with white text and never sets the hover flag, unlike the game, which
     * draws the button texture and tracks hovering.
     */
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) { // drawButton
        if (!field_146125_m) return;
        func_73734_a(field_146128_h, field_146129_i, field_146128_h + field_146120_f, field_146129_i + field_146121_g, 0xFF606060);
        func_73732_a(mc.field_71466_p, field_146126_j, field_146128_h + field_146120_f / 2, field_146129_i + (field_146121_g - 8) / 2, 0xFFFFFFFF);
    }

    public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) { // mousePressed
        return field_146124_l && field_146125_m && mouseX >= field_146128_h && mouseY >= field_146129_i
                && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
    }
}
