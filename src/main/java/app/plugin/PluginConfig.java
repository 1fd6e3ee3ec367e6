package app.plugin;

/**
 * plugin配置
 */
public class PluginConfig {

    // channel渠道参数
    public static String channel;
    // 存储上次用户选择的状态
    public static String agreeState;
}
