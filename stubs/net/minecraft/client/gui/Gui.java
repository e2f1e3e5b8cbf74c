// Stand-in for the game's net.minecraft.client.gui.Gui (1.7.10): fills and centred text, drawn into
// the screen image that the game holds.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;

import net.minecraft.client.Minecraft;

public class Gui {
    public static void func_73734_a(int x1, int y1, int x2, int y2, int color) { // drawRect, ARGB
        Graphics2D g = Minecraft.func_71410_x().screenGraphics;
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void func_73732_a(FontRenderer font, String text, int x, int y, int color) { // drawCenteredString
        font.func_78276_b(text, x - font.func_78256_a(text) / 2, y, color);
    }
}
