package app.plugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置存储类，用于保存应用配置数据
 */
public class SettingsStore {
    // SharedPreferences 实例
    private final SharedPreferences preferences;
    // 单例对象，保证线程安全
    private static volatile SettingsStore instance;

    /**
     * 私有构造方法，防止外部直接 new 实例
     * @param context 上下文对象
     */
    private SettingsStore(Context context) {
        // 获取 app_settings 本地存储
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /**
     * 获取单例实例（线程安全）
     * @param context 上下文对象
     * @return SettingsStore 单例
     */
    public static SettingsStore getInstance(Context context) {
        // Double-checked locking; volatile makes sure other threads see a fully built instance.
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    // The context is passed only once; later calls ignore their context argument.
                    instance = new SettingsStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * 判断用户是否已经勾选同意协议
     * @return true 表示已勾选 false 表示未勾选
     */
    public boolean isAgreementAccepted() {
        // 默认为 false 没勾选
        return preferences.getBoolean("agreement_accepted", false);
    }

    /**
     * 存储 productId
     * @param productId 产品id
     */
    public void setProductId(String productId) {
        // apply() writes asynchronously, so a crash right after it may lose the value.
        preferences.edit().putString("product_id", productId).apply();
    }

    /**
     * 设置协议同意状态
     * @param accepted true 同意 false 不同意
     */
    public void setAgreementAccepted(boolean accepted) {
        // Written asynchronously; read back through isAgreementAccepted, which defaults to false
        // when the key is absent.
        preferences.edit().putBoolean("agreement_accepted", accepted).apply();
    }
}
