/*
 * Unlike the game's list, this one has no selected entry and no scrollbar: a click is only passed
 * to the entry under it, and rows partly outside the list's box are drawn whole, where the game
 * clips them to the box.
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's scrolling list: rows drawn from the top less the scroll amount, which
 * is clamped to the max; a click on a row goes to its entry; the wheel scrolls.
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.literal(""));
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return children;
    }

    protected void clearEntries() {
        children.clear();
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getMaxScroll() {
        return Math.max(0, children.size() * itemHeight + 4 - getHeight());
    }

    public void setScrollAmount(double scrollAmount) {
        this.scrollAmount = Math.max(0, Math.min(scrollAmount, getMaxScroll()));
    }

    private int rowTop(int index) {
        return getY() + 4 - (int) scrollAmount + index * itemHeight;
    }

    private int rowLeft() {
        return getX() + width / 2 - getRowWidth() / 2;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < children.size(); i++) {
            int top = rowTop(i);
            if (top + itemHeight <= getY() || top >= getY() + getHeight()) continue;
            boolean hovering = isMouseOver(mouseX, mouseY) && mouseY >= top && mouseY < top + itemHeight;
            children.get(i).render(graphics, i, top, rowLeft(), getRowWidth(), itemHeight - 4,
                    mouseX, mouseY, hovering, partialTick);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isMouseOver(mouseX, mouseY) || mouseX < rowLeft() || mouseX >= rowLeft() + getRowWidth()) return false;
        for (int i = 0; i < children.size(); i++) {
            if (mouseY >= rowTop(i) && mouseY < rowTop(i) + itemHeight) {
                return children.get(i).mouseClicked(mouseX, mouseY, button);
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }

    public abstract static class Entry<E extends Entry<E>> {
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            return false;
        }

        public abstract Component getNarration();
    }
}
