/*
 * Only a left click presses this button, with no sound; the game's button can also be pressed with
 * Enter or Space while focused, which keyPressed here ignores, and the narration passed to the
 * constructor is dropped.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's Button: a click calls its OnPress.
 */
public class Button extends AbstractWidget {
    public static final CreateNarration DEFAULT_NARRATION = new CreateNarration() {};

    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress,
                     CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int bg = !active ? 0xFF303030 : isHoveredOrFocused() ? 0xFF7070A0 : 0xFF606060;
        graphics.fill(getX(), getY(), getX() + width, getY() + height, bg);
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2,
                getY() + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        }
    }
}
