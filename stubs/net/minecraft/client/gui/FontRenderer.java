// Stand-in for the game's net.minecraft.client.gui.FontRenderer (1.7.10): text in a small AWT font,
// drawn into the screen image; widths come from the font's metrics.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;

public class FontRenderer {
    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(FONT);

    /** Draws with the top of the text at y and returns the x where the text ends. */
    public int func_78276_b(String text, int x, int y, int color) { // drawString
        Graphics2D g = Minecraft.func_71410_x().screenGraphics;
        g.setFont(FONT);
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + metrics.getAscent());
        return x + func_78256_a(text);
    }

    public int func_78256_a(String text) { // getStringWidth
        return metrics.stringWidth(text);
    }
}
