/*
 * Builds the client config spec once in a static initializer. Each value is defined on a shared
 * builder between push and pop calls, which place it in the general or hud section, and SPEC is
 * built only after every define. The public value handles are read elsewhere to drive playback and
 * the lyrics HUD, and parseColor turns the stored colour strings into ARGB ints.
 */
package com.ralnovia.localmusicplayer.client;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * NeoForge 客户端配置。
 * <p>
 * 持久化内容包括：
 * <ul>
 *   <li>音量、默认播放模式。</li>
 *   <li>歌词 HUD 各项样式配置（可视化配置界面直接修改）。</li>
 * </ul>
 * </p>
 */
public class ModConfig {

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    // --- general ---
    public static final ModConfigSpec.IntValue volume;
    /**
     * A plain string value: the spec stores any text, so the mode names listed in its comment are
     * a convention that the reader of this value must follow.
     */
    public static final ModConfigSpec.ConfigValue<String> defaultPlayMode;

    // --- hud ---
    public static final ModConfigSpec.BooleanValue hudEnabled;
    // 暂停时隐藏歌词 HUD：为 true 时歌曲暂停后先显示提示文案，
    // 3 秒后隐藏 HUD；为 false 时无论播放还是暂停都显示。默认 true。
    public static final ModConfigSpec.BooleanValue hudHideWhenPaused;
    /** HUD 是否在歌名旁显示播放进度（当前时间 / 总时长），默认 true。 */
    public static final ModConfigSpec.BooleanValue hudShowProgress;
    /** HUD 锚点 X（屏幕坐标），-1 表示水平居中。 */
    public static final ModConfigSpec.IntValue hudAnchorX;
    /**
     * Screen Y of the HUD anchor; its range starts at 0, so unlike X it has no centring value.
     */
    public static final ModConfigSpec.IntValue hudAnchorY;
    /** 整体缩放（0.5~4.0）。 */
    public static final ModConfigSpec.DoubleValue hudScale;
    /** 行间距（像素）。 */
    public static final ModConfigSpec.IntValue hudLineSpacing;
    /**
     * 歌名行与歌词区的间距（像素），默认 6。
     */
    public static final ModConfigSpec.IntValue hudTitleGap;
    /** 歌名行背景板的透明度（0~255）。0 = 不显示背景。 */
    public static final ModConfigSpec.IntValue hudBgAlpha;
    /**
     * 歌词滚动时是否渐显渐隐（透明度过渡），
     * 配合 {@link #hudScrollSeconds} 控制动画时长。
     */
    public static final ModConfigSpec.BooleanValue hudFadeEffect;
    /**
     * 歌词滚动动画时长（秒）。默认 0.25 秒。
     */
    public static final ModConfigSpec.DoubleValue hudScrollSeconds;
    /** 当前歌词颜色（ARGB 十六进制，如 "FFFFD700"）。 */
    public static final ModConfigSpec.ConfigValue<String> hudActiveColor;
    /** 其它歌词颜色（ARGB 十六进制，如 "AAAAAAAA"）。 */
    public static final ModConfigSpec.ConfigValue<String> hudOtherColor;
    public static final ModConfigSpec.BooleanValue hudShadow;
    /**
     * HUD 是否在顶部显示当前播放的歌曲名。默认 true。
     */
    public static final ModConfigSpec.BooleanValue hudShowTitle;
    /**
     * 歌词对齐方式："CENTER"=居中, "LEFT"=居左, "RIGHT"=居右。
     * 默认居右。
     */
    public static final ModConfigSpec.ConfigValue<String> hudAlign;

    /**
     * HUD 预设边缘位置："NONE"=自定义（用 anchorX/Y）, "LEFT"=左边, "RIGHT"=右边,
     * "TOP"=顶部, "BOTTOM"=底部，可组合（如 LEFT_TOP=左上角）。
     * 默认 "RIGHT_TOP"。
     */
    public static final ModConfigSpec.ConfigValue<String> hudEdge;

    static {
        // Each push opens a section and the matching pop closes it; without the pop, the hud
        // section would be nested inside general.
        BUILDER.comment("LocalMusicPlayer 客户端配置").push("general");
        volume = BUILDER.comment("音量 (0-100)").defineInRange("volume", 80, 0, 100);
        defaultPlayMode = BUILDER.comment("默认播放模式: LIST(列表循环), SINGLE(单曲循环), SHUFFLE(随机播放)")
                .define("defaultPlayMode", "LIST");
        BUILDER.pop();

        BUILDER.comment("歌词 HUD 设置").push("hud");
        hudEnabled = BUILDER.comment("是否显示歌词 HUD").define("enabled", true);
        hudHideWhenPaused = BUILDER.comment("暂停时隐藏歌词 HUD：先显示提示文案，3 秒后隐藏")
                .define("hideWhenPaused", true);
        hudShowTitle = BUILDER.comment("是否在 HUD 顶部显示歌曲名")
                .define("showTitle", true);
        hudShowProgress = BUILDER.comment("是否在 HUD 歌名旁显示播放进度 (当前时间 / 总时长)")
                .define("showProgress", true);
        // The lower bound is -1 rather than 0 so that the centring value passes the range check.
        hudAnchorX = BUILDER.comment("HUD 锚点 X (屏幕坐标，-1 表示水平居中)").defineInRange("anchorX", -1, -1, 10000);
        hudAnchorY = BUILDER.comment("HUD 锚点 Y (屏幕坐标)").defineInRange("anchorY", 40, 0, 10000);
        hudScale = BUILDER.comment("HUD 缩放").defineInRange("scale", 1.0, 0.5, 4.0);
        hudLineSpacing = BUILDER.comment("行间距 (像素)").defineInRange("lineSpacing", 4, 0, 50);
        hudTitleGap = BUILDER.comment("歌名与歌词间距 (像素)").defineInRange("titleGap", 6, 0, 50);
        hudBgAlpha = BUILDER.comment("歌名背景透明度 (0-255，0 表示不显示背景)").defineInRange("bgAlpha", 80, 0, 255);
        hudFadeEffect = BUILDER.comment("歌词滚动时是否渐显渐隐").define("fadeEffect", true);
        // The 0.05 lower bound keeps the animation duration above zero.
        hudScrollSeconds = BUILDER.comment("歌词滚动动画时长 (秒)").defineInRange("scrollSeconds", 0.25, 0.05, 2.0);
        // Colours are stored as text with no format check; a value that is not valid hex is
        // handled by parseColor returning its fallback.
        hudActiveColor = BUILDER.comment("当前歌词颜色 (ARGB 十六进制)")
                .define("activeColor", "FFFFD700");
        hudOtherColor = BUILDER.comment("其它歌词颜色 (ARGB 十六进制)")
                .define("otherColor", "AAAAAAAA");
        hudShadow = BUILDER.comment("文字阴影").define("shadow", true);
        hudAlign = BUILDER.comment("歌词对齐方式: CENTER(居中), LEFT(居左), RIGHT(居右)")
                .define("align", "RIGHT");
        hudEdge = BUILDER.comment("HUD 预设边缘位置: NONE(自定义), LEFT, RIGHT, TOP, BOTTOM，可组合如 LEFT_TOP(左上角)")
                .define("edge", "RIGHT_TOP");
        BUILDER.pop();

        // SPEC is built after the last pop, so it covers every value defined above.
        SPEC = BUILDER.build();
    }

    // ---------------------------------------------------------------------------
    // 工具方法：将 ARGB 十六进制字符串解析为 int，用于 HUD 渲染。
    // ---------------------------------------------------------------------------

    /**
     * 将 ARGB 十六进制字符串（如 "FFFFD700"）解析为 int。
     *
     * @param hex      十六进制字符串
     * @param fallback 解析失败时返回的默认值
     * @return 解析后的颜色值
     */
    public static int parseColor(String hex, int fallback) {
        // A missing string yields the fallback rather than an exception.
        if (hex == null) {
            return fallback;
        }
        try {
            // Parsing as long is needed because ARGB values with the top bit set exceed int range:
            // "FFFFD700" parses to 4294956800, and the cast keeps its low 32 bits, giving -10496,
            // which has the same bits as 0xFFFFD700. Longer strings also keep only their low 32
            // bits, and text that is not hex ends in the catch below.
            return (int) Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
