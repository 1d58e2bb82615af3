package ads.interstitial;

/**
 * 广告类型枚举值
 */
public enum AdType {
    /**
     * 默认值，未知类型
     */
    NONE,
    /**
     * 横幅广告
     */
    INLINE,
    /**
     * 插屏广告
     */
    INTERSTITIAL,
    /**
     * 开屏广告
     */
    SPLASH,
    /**
     * RT开屏广告
     */
    RT_SPLASH,
    /**
     * Feeds广告
     */
    FEEDS,
    /**
     * 视频插屏
     */
    VIDEO_INTERSTITIAL,
    /**
     * 视频前贴片
     */
    PREROLL
}
