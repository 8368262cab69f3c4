/*
 * Connects the client-side player to NeoForge events. register() puts the key-mapping and
 * client-setup listeners on the mod bus, and the tick, GUI-render, login and logout listeners on
 * the game bus. Each client tick first advances MusicManager and then drains clicks on the four
 * static key mappings, which are the same objects handed to onRegisterKeyMappings. Rendering draws
 * the lyrics overlay after the vanilla GUI. Logging in restores the last session and logging out
 * stops playback, and all playback state lives in the MusicManager singleton.
 */
package com.ralnovia.localmusicplayer.client;

import com.ralnovia.localmusicplayer.client.audio.MusicManager;
import com.ralnovia.localmusicplayer.client.gui.LyricsHudOverlay;
import com.ralnovia.localmusicplayer.client.gui.MusicPlayerScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/**
 * 客户端事件分发器：注册按键映射、监听客户端 Tick 与屏幕渲染事件，
 * 驱动 {@link MusicManager} 的播放逻辑以及歌词 HUD 的绘制。
 * <p>
 * 按键处理统一放在 {@link #onClientTick} 中集中轮询。
 * </p>
 * <p>
 * 同时订阅 {@link ClientPlayerNetworkEvent.LoggingIn}/LoggingOut，
 * 在进入世界时恢复会话、退出世界时停止播放。
 * </p>
 */
public class ClientEvents {

    /**
     * Shared category key, so all four mappings appear together under one heading in the controls
     * screen.
     */
    private static final String CATEGORY = "key.categories.localmusicplayer";

    /** 打开音乐设置界面。 */
    public static final KeyMapping OPEN_GUI = new KeyMapping(
            "key.localmusicplayer.open_gui", GLFW.GLFW_KEY_M, CATEGORY);
    /** 播放/暂停切换。 */
    public static final KeyMapping PLAY_PAUSE = new KeyMapping(
            "key.localmusicplayer.play_pause", GLFW.GLFW_KEY_O, CATEGORY);
    /** 下一首。 */
    public static final KeyMapping NEXT = new KeyMapping(
            "key.localmusicplayer.next", GLFW.GLFW_KEY_PERIOD, CATEGORY);
    /** 上一首。 */
    public static final KeyMapping PREV = new KeyMapping(
            "key.localmusicplayer.prev", GLFW.GLFW_KEY_COMMA, CATEGORY);

    /**
     * 在模组构造函数中调用，注册事件监听器。
     *
     * @param modEventBus mod 总线（按键注册事件属于 mod 总线）
     */
    public static void register(IEventBus modEventBus) {
        // Key registration and client setup are mod-bus events, so they go on the bus passed in
        // from the mod constructor rather than on the game bus.
        modEventBus.addListener(ClientEvents::onRegisterKeyMappings);
        modEventBus.addListener(ClientEvents::onClientSetup);

        NeoForge.EVENT_BUS.addListener(ClientEvents::onClientTick);
        NeoForge.EVENT_BUS.addListener(ClientEvents::onRenderGui);
        NeoForge.EVENT_BUS.addListener(ClientEvents::onClientLoggingIn);
        NeoForge.EVENT_BUS.addListener(ClientEvents::onClientLoggingOut);
    }

    // ============================ mod 总线（按键 + 客户端初始化） ============================

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_GUI);
        event.register(PLAY_PAUSE);
        event.register(NEXT);
        event.register(PREV);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs init on the main thread once the parallel setup phase ends, instead of
        // on a setup worker thread.
        event.enqueueWork(() -> MusicManager.get().init());
    }

    // ============================ 游戏总线 ============================

    private static void onClientTick(ClientTickEvent.Post event) {
        // The player is ticked before keys are polled, so tick() first sees changes made by key
        // presses here on the following client tick.
        MusicManager.get().tick();
        handleKeyInputs();   // 按键集中在这里轮询
    }

    private static void onRenderGui(RenderGuiEvent.Post event) {
        LyricsHudOverlay.INSTANCE.render(event.getGuiGraphics(),
                event.getPartialTick().getGameTimeDeltaPartialTick(false));
    }

    /** 进入世界后恢复到上次的会话状态。 */
    private static void onClientLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        MusicManager.get().resumeLastSession();
    }

    /** 退出世界时停止播放。 */
    private static void onClientLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        MusicManager.get().stop();
    }

    /**
     * 在 Tick 中集中轮询消费快捷键点击。
     */
    private static void handleKeyInputs() {
        Minecraft mc = Minecraft.getInstance();
        MusicManager mgr = MusicManager.get();

        // 打开 GUI 快捷键：仅当当前没有屏幕打开时才触发，避免在其他界面叠层。
        while (OPEN_GUI.consumeClick()) {
            // Two queued clicks in one tick open just one screen, because after the first
            // setScreen mc.screen is no longer null.
            if (mc.screen == null) {
                mc.setScreen(new MusicPlayerScreen());
            }
        }

        // Each loop drains every click queued since the last tick, so two presses of the
        // play/pause key within one tick toggle twice and leave the state unchanged.
        while (PLAY_PAUSE.consumeClick()) {
            mgr.togglePlayPause();
        }
        while (NEXT.consumeClick()) {
            mgr.next();
        }
        while (PREV.consumeClick()) {
            mgr.previous();
        }
    }
}
