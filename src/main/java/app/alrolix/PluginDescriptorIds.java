package app.alrolix;

/**
 * Resource id of the plugin descriptor read by AlroLixPlugin.
 */
public final class PluginDescriptorIds {
    public static final int pluginDescriptorId = 2131689535;
}
