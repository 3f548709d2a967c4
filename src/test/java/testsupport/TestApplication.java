package testsupport;

import com.google.firebase.FirebaseApp;
import com.ixrito.composer.coreapi.navigation.BaseApplication;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.composer.coreengine.ContextHolder;

/**
 * Stands in for com.ixrito.composer.ComposerApplication until all its plug-ins are in the build:
 * it does what that application does, registering in the same order the plug-ins (and the
 * template) whose classes are in the build.
 */
public class TestApplication extends BaseApplication {

    private static final String[] PLUGINS = {
            "com.ixrito.pluginlocalmenucdn.LocalMenuCdnPlugin",
            "com.ixrito.plugincache.CachePlugin",
            "com.ixrito.pluginuserpreferences.UserPreferencesPlugin",
            "com.ixrito.pluginauthenticationkeyboard.AuthenticationKeyboardPlugin",
            "com.ixrito.pluginprofilemanagement.ProfileManagementPlugin",
            "app.alrolix.AlroLixPlugin",
            "com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin",
            "com.ixrito.pluginwebservicesremote.WebserviceRemotePlugin",
            "com.ixrito.plugincdnwebview.WebviewCDNPlugin",
            "com.ixrito.pluginnativefunctions.NativeFunctionsPlugin",
            "com.ixrito.plugincompatibilitycdn.CompatibilityCDNPlugin",
            "com.ixrito.pluginflurrytagging.PFTPlugin",
            "com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin",
            "com.ixrito.plugindashboardcdn.DashboardCdnPlugin",
            "com.ixrito.plugincdnadsprovider.CdnAdsProviderPlugin",
            "com.ixrito.pluginnotificationscdn.NotificationsCdnPlugin",
            "com.ixrito.pluginwatchextension.WatchExtensionPlugin",
            "com.ixrito.pluginoob.OOBPlugin",
            "com.ixrito.pluginbankcdn.BankCdnPlugin",
    };
    private static final String TEMPLATE = "com.ixrito.templateoriginalcdn.OriginalCDNTemplate";

    @Override
    public void onCreate() {
        // Each test builds a new application in the same process: drop the Firebase apps of the last one.
        FirebaseApp.clearInstancesForTest();
        ContextHolder.initInstance(this);
        super.onCreate();
    }

    @Override
    protected void registerElements() {
        for (String plugin : PLUGINS) {
            Class<?> clazz = find(plugin);
            if (clazz != null) {
                ContextHolder.getInstance().registerPlugin(clazz.asSubclass(BasePlugin.class));
            }
        }
        Class<?> template = find(TEMPLATE);
        if (template != null) {
            ContextHolder.getInstance().registerTemplate(template.asSubclass(BaseTemplate.class));
        }
    }

    private static Class<?> find(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
