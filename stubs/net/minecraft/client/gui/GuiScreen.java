// Stand-in for the game's net.minecraft.client.gui.GuiScreen (1.7.10): a screen with buttons that
// takes the mouse's clicks and is drawn once a tick.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Mouse;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class GuiScreen extends Gui {
    public Minecraft field_146297_k;              // mc
    public int field_146294_l, field_146295_m;    // width, height
    protected List field_146292_n = new ArrayList(); // buttonList
    public FontRenderer field_146289_q;           // fontRendererObj

    public void func_146280_a(Minecraft mc, int width, int height) { // setWorldAndResolution
        field_146297_k = mc;
        field_146289_q = mc.field_71466_p;
        field_146294_l = width;
        field_146295_m = height;
        field_146292_n.clear();
        func_73866_w_();
    }

    public void func_73866_w_() { // initGui
    }

    protected void func_146284_a(GuiButton button) { // actionPerformed
    }

    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) { // mouseClicked
        if (mouseButton != 0) return;
        for (Object o : new ArrayList(field_146292_n)) {
            GuiButton button = (GuiButton) o;
            if (button.func_146116_c(field_146297_k, mouseX, mouseY)) func_146284_a(button);
        }
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) { // drawScreen
        for (Object o : field_146292_n) ((GuiButton) o).func_146112_a(field_146297_k, mouseX, mouseY);
    }

    public boolean func_73868_f() { // doesGuiPauseGame
        return true;
    }

    public void func_146274_d() { // handleMouseInput: the pending click, if any
        int button = Mouse.takeClick();
        if (button >= 0) func_73864_a(Mouse.getX(), Mouse.getY(), button);
    }
}
