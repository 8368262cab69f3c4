/*
 * This field has no cursor or selection: characters are appended and Backspace removes the last
 * one, while the game's field edits at its cursor, filters out characters it does not allow, and
 * handles the arrows, Delete and the copy, cut and paste shortcuts.
 */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game's text field: typing and backspace at the end while focused; the
 * responder hears every change.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) responder.accept(this.value);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!isFocused()) return false;
        if (value.length() < maxLength) setValue(value + codePoint);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || keyCode != GLFW.GLFW_KEY_BACKSPACE) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
        int textY = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, hint, getX() + 4, textY, 0xFF707070, false);
        } else {
            graphics.drawString(font, value + (isFocused() ? "_" : ""), getX() + 4, textY, 0xFFE0E0E0, true);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }
}
