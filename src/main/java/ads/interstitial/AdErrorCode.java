package ads.interstitial;

/**
 * 广告错误码
 */
public enum AdErrorCode {
    /**
     * 内部错误
     */
    INTERNAL_ERROR,
    /**
     * 无效请求
     */
    INVALID_REQUEST,
    /**
     * 网络错误
     */
    NETWORK_ERROR,
    /**
     * 暂无广告
     */
    NO_FILL,
    /**
     * RT开屏广告资源加载超时
     */
    RT_SPLASH_TIMEOUT_LOAD_RESOURCE,
    /**
     * RT开屏广告请求超时
     */
    RT_SPLASH_TIMEOUT_REQUEST_AD
}
