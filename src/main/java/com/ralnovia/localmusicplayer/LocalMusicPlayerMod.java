package com.ralnovia.localmusicplayer;

import com.ralnovia.localmusicplayer.client.ClientEvents;
import com.ralnovia.localmusicplayer.client.gui.ModConfigScreen;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Local Music Player 模组主类（NeoForge 入口）。
 * <p>
 * 本模组为客户端本地音乐播放模组：在游戏内播放本地 mp3，并在 HUD 上显示
 * 当前时间点对应的同步歌词。
 * </p>
 * <p>
 * 本模组逻辑全部位于客户端，为避免在专用服务器上触碰客户端类，
 * 构造函数中根据 {@link FMLEnvironment#dist} 进行判断，在专用服上直接跳过。
 * </p>
 */
@Mod(LocalMusicPlayerMod.MODID)
public class LocalMusicPlayerMod {

    /** 模组 ID。 */
    public static final String MODID = "localmusicplayer";

    /**
     * NeoForge passes in the mod event bus and the mod container. Everything registered below is
     * client-only. The client ModConfig is written out in full because NeoForge's own ModConfig
     * type is imported.
     */
    public LocalMusicPlayerMod(IEventBus modEventBus, ModContainer modContainer) {
        // On a dedicated server nothing gets registered: no config file, no config screen, no key
        // mappings and no HUD or tick listeners.
        if (FMLEnvironment.dist.isDedicatedServer()) {
            // 专用服上不存在客户端，直接返回，避免触碰任何客户端类
            return;
        }

        // 注册客户端配置
        modContainer.registerConfig(ModConfig.Type.CLIENT, com.ralnovia.localmusicplayer.client.ModConfig.SPEC);

        // Mod 列表中的配置按钮打开自定义配置界面
        modContainer.registerExtensionPoint(IConfigScreenFactory.class,
                (container, modListScreen) -> new ModConfigScreen(modListScreen));

        // 客户端事件总线注册（HUD、按键、客户端生命周期）
        ClientEvents.register(modEventBus);
    }
}
