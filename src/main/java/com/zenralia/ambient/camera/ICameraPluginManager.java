package com.zenralia.ambient.camera;

import android.content.Context;

import java.util.List;

/**
 * Manages the camera plugins and their effects.
 * <p>
 * A plugin declares the permission {@link #PERMISSION_PLUGIN}. Applications managing plugins
 * use the permission {@link #PERMISSION_MANAGE_PLUGINS}.
 */
public interface ICameraPluginManager {

    /**
     * Registration intent action.
     */
    String ACTION_REGISTER = "com.zenralia.ambient.intent.action.REGISTER";

    /**
     * Binding intent for camera plugins to communicate with the camera host.
     */
    String ACTION_BIND_SERVICE = "com.zenralia.ambient.intent.action.BIND_SERVICE";

    /**
     * Allows a plugin to request permissions for the camera.
     */
    String ACTION_REQUEST_PERMISSION = "com.zenralia.ambient.intent.action.REQUEST_PERMISSION";

    /**
     * Action for receiving an effect to apply on an existing media
     */
    String ACTION_APPLY_EFFECT = "com.zenralia.ambient.intent.action.APPLY_CAMERA_EFFECT";

    /**
     * For finding and signalling to a plugin.
     */
    String CATEGORY_CAMERA_PLUGIN = "com.zenralia.ambient.intent.category.CAMERA_PLUGIN";

    /**
     * Intent for the camera to show plugin settings for an effect.
     */
    String ACTION_SHOW_SETTINGS = "com.zenralia.ambient.intent.action.SHOW_PLUGIN_SETTINGS";
    /**
     * The unique ID of the effect an intent is meant for.
     */
    String EXTRA_EFFECT_ID = "com.zenralia.ambient.intent.extra.EFFECT_ID";

    /**
     * Permission declared by camera plugins.
     */
    String PERMISSION_PLUGIN = "com.zenralia.ambient.permission.CAMERA_PLUGIN";

    /**
     * Permission for applications that manage camera plugins.
     */
    String PERMISSION_MANAGE_PLUGINS = "com.zenralia.ambient.permission.MANAGE_CAMERA_PLUGINS";

    /**
     * Change callback with no payload. An observer must query the manager again to learn what
     * changed. The same type serves both plugin observers and effect observers.
     */
    public interface Observer {
        /**
         * Called after the set of registered plugins or effects, depending on which registration
         * was used, has changed.
         */
        void onChanged();
    }

    /**
     * A factory class to generate a new {@link com.zenralia.ambient.camera.ICameraPluginManager}
     * instance.
     */
    static class Factory {
        /**
         * Only the static factory method is meant to be used; the class is never instantiated.
         */
        private Factory() {
        }

        /**
         * Get a new instance of {@link ICameraPluginManager}.
         *
         * @param context Context
         * @return Returns new camera plugin manager instance.
         */
        public static ICameraPluginManager getInstance(Context context) {
            // Every call builds a new CameraPluginManager from the given context. Nothing is
            // cached or shared here, so callers that want one manager must keep the returned
            // instance themselves. Observers registered on one instance are not known to another
            // instance.
            return new CameraPluginManager(context);
        }
    }

    /**
     * Get the plugins that are currently registered.
     * @return The plugins registered with the application.
     */
    List<Plugin> getPlugins();

    /**
     * Get the plugin by a package name.
     * @param packageName The package name to look for.
     * @return the plugin if one is found; null otherwise.
     */
    Plugin getPluginForPackage(String packageName);

    /**
     * Remove a plugin.
     */
    void removePlugin(Plugin plugin);

    /**
     * Enables or disables the {@link com.zenralia.ambient.camera.Plugin}.
     *
     * @param plugin The plugin to set the state of.
     * @param enabled The enabled state.
     */
    void setPluginEnabled(Plugin plugin, boolean enabled);

    /**
     * Register the plugin to receive a unique ID.
     */
    void requestRegistration(Plugin plugin);

    /**
     * Get the effects that are currently registered.
     *
     * @return The effects registered with the application.
     */
    List<Effect> getEffects();

    /**
     * Register or update a list of effects.
     *
     * @param effects The effects to register.
     */
    void registerEffects(List<Effect> effects);

    /**
     * Get a specific {@link Effect}: both its unique ID and package name must match.
     * @param packageName The package name to inspect.
     * @param uniqueId The unique ID of the effect.
     * @return The effect matching, or null of none found.
     */
    Effect getEffectByUniqueIdAndPackage(String packageName, String uniqueId);

    /**
     * Retrieve a list of all packages that declare themselves as plugins.
     */
    List<Plugin> getPackagesDeclaredAsPlugins();

    /**
     * Register a listener to observe plugin changes.
     * @param observer The observer to call on an update.
     */
    void registerPluginsObserver(Observer observer);

    /**
     * Unregister the observer on {@link #registerPluginsObserver(Observer)}.
     * @param observer The observer to unregister.
     */
    void unregisterPluginsObserver(Observer observer);

    /**
     * Register a listener to observe effect changes.
     * @param observer The observer to call on an update.
     */
    void registerEffectsObserver(Observer observer);

    /**
     * Unregister the observer on {@link #registerEffectsObserver(Observer)}.
     * @param observer The observer to unregister.
     */
    void unregisterEffectsObserver(Observer observer);
}
