/*
 * Unlike the game's GuiGraphics, which draws to the screen, this one records each fill and string
 * with its corners or origin already moved by the pose and rounded to whole pixels, and it keeps
 * only the text of the last tooltip instead of drawing it.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Stand-in for the game's GuiGraphics, with no renderer: it records each string and fill at its
 * place after the pose, and the tooltip, so that a frame can be read back.
 */
public class GuiGraphics {
    public record Text(int x, int y, int color, String text) {}

    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public String tooltip;

    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(pose.transformX(x1), pose.transformY(y1), pose.transformX(x2), pose.transformY(y2), color));
    }

    /** 与游戏的字体一样，透明度为 0 的颜色按不透明绘制。 */
    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        texts.add(new Text(pose.transformX(x), pose.transformY(y), color, text));
    }

    /** 带颜色样式的文本用样式的颜色（保留传入颜色的透明度）。 */
    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text instanceof MutableComponent m && m.getColor() != null) {
            color = (color & 0xFF000000) | m.getColor().getColor();
        }
        drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text.getString()) / 2, y, color, true);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        tooltip = text.getString();
    }
}
