/*
 * The value here changes only by mouse: the arrow keys leave it alone, unlike the game's slider,
 * which steps it with left and right, and the track and handle are plain fills.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's slider: click and drag set value (0..1) from the pointer, then
 * applyValue (when it changed) and updateMessage.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        double old = value;
        value = Math.max(0, Math.min(1, (mouseX - (getX() + 4)) / (width - 8)));
        if (value != old) applyValue();
        updateMessage();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF404040);
        int handleX = getX() + (int) (value * (width - 8));
        graphics.fill(handleX, getY(), handleX + 8, getY() + height, 0xFFC0C0C0);
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2,
                getY() + (height - 8) / 2, 0xFFFFFFFF);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }
}
