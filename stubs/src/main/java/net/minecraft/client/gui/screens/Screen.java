/*
 * Unlike the game's Screen, Esc here closes the screen without asking shouldCloseOnEsc, Tab and
 * the arrow keys never move focus, and the background is one translucent fill rather than the
 * game's blurred or textured one.
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game's Screen: holds its widgets, draws them over a background, and routes the
 * mouse and keys to them as the game does (a click focuses the widget it lands on; Esc closes).
 */
public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;

    private final List<AbstractWidget> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    /** 打开屏幕（或窗口改变大小）时由游戏调用。 */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends AbstractWidget> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        focused = null;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : renderables) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget child : children) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                if (focused != null) focused.setFocused(false);
                focused = child;
                child.setFocused(true);
                dragging = button == 0;
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        dragging = false;
        return focused != null && focused.mouseReleased(mouseX, mouseY, button);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (AbstractWidget child : children) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }
}
