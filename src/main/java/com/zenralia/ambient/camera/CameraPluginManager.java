/*
 * Manages camera plugins and their effects, which are stored behind a content provider, and finds
 * installed packages that declare the plugin registration service. Reads turn cursor rows into
 * Plugin and Effect objects through their builders. registerEffects compares the caller's list
 * with this app's stored rows and applies one batch of inserts, updates and deletes. Each observer
 * set shares one ContentObserver per URI: the observer is registered with the resolver when the
 * first listener is added and unregistered when the last one is removed. Enabling a plugin sends a
 * registration intent to the plugin's service, while disabling it deletes the plugin's row at
 * once.
 */
package com.zenralia.ambient.camera;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Threading rules: provider queries and writes must run off the main thread, and observer
 * registration must run on it. The observer sets are plain HashSets; they stay single-threaded
 * because registration is checked to be on the main thread and ForwardingObserver delivers on a
 * main-looper Handler.
 */
class CameraPluginManager implements ICameraPluginManager {
    private static final String TAG = CameraPluginManager.class.getSimpleName();

    /**
     * Static, so registerEffects calls from every instance in this process run one at a time, and
     * two read-compare-write passes cannot interleave and insert the same unique id twice.
     */
    private static final Object sRegisterLock = new Object();

    private Context mContext;
    private ContentResolver mResolver;
    private PackageManager mPm;
    private Set<Observer> mPluginObservers;
    private Set<Observer> mEffectObservers;
    private ContentObserver mPluginObserver;
    private ContentObserver mEffectObserver;

    CameraPluginManager(Context context) {
        // Keeps the application context instead of the caller's, so a long-lived manager does not
        // hold a shorter-lived context.
        mContext = context.getApplicationContext();
        mPm = mContext.getPackageManager();
        mResolver = mContext.getContentResolver();
        mPluginObservers = new HashSet<Observer>();
        mEffectObservers = new HashSet<Observer>();
        // ContentObserver callbacks are posted through this handler, so Observer.onChanged runs on
        // the main thread, the same thread that changes the observer sets.
        Handler handler = new Handler(Looper.getMainLooper());
        // The set is shared by reference, so listeners added or removed later are seen without
        // creating a new ContentObserver.
        mPluginObserver = new ForwardingObserver(handler, mPluginObservers);
        mEffectObserver = new ForwardingObserver(handler, mEffectObservers);
    }

    private boolean isMainThread() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            return true;
        } else {
            return false;
        }
    }

    private void throwIfMainThread() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("Must not be executed on the main thread");
        }
    }

    private void throwIfNotMainThread() {
        if (!isMainThread()) {
            throw new IllegalThreadStateException("Must be executed on the main thread");
        }
    }

    // --- Plugin support backed by ContentProvider
    @Override
    public Plugin getPluginForPackage(String packageName) {
        // This method has no thread check. Only the first matching row is used, and it returns
        // null when no row matches or the provider gives no cursor.
        Cursor c = null;
        try {
            // The selection matches the package column exactly, and only the current package's row
            // is converted.
            c = mResolver.query(PluginContract.Plugins.CONTENT_URI,
                    PluginContract.Plugins.PROJECTION_DEFAULT,
                    "package=?", new String[] {
                        packageName
                    }, null);
            // moveToFirst returns false on an empty cursor, which gives the null result.
            if (c != null && c.moveToFirst()) {
                return pluginFromCursor(c);
            }
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public List<Plugin> getPlugins() {
        throwIfMainThread();

        Cursor c;
        c = mResolver.query(PluginContract.Plugins.CONTENT_URI,
                PluginContract.Plugins.PROJECTION_DEFAULT, null, null,
                PluginContract.Plugins.SORT_ORDER_DEFAULT);
        // A null cursor gives an empty list rather than null, so callers can iterate without a
        // check.
        if (c == null) {
            return new ArrayList<Plugin>();
        }
        try {
            return pluginsFromCursor(c);
        } finally {
            c.close();
        }
    }

    @Override
    public void removePlugin(Plugin plugin) {
        throwIfMainThread();

        // An unregistered plugin has no row, so there is nothing to delete.
        if (plugin.getId() == Plugin.UNREGISTERED) {
            return;
        }
        // Deletes by row URI; for example, id 7 becomes the plugins content URI with /7 appended.
        mResolver.delete(ContentUris.withAppendedId(PluginContract.Plugins.CONTENT_URI,
                plugin.getId()), null, null);
    }

    @Override
    public void setPluginEnabled(Plugin plugin, boolean enabled) {
        // The two branches behave differently: enabling only asks the plugin's service to
        // register, so the row appears later, while disabling deletes the row now and inherits
        // removePlugin's off-main-thread rule.
        if (enabled) {
            requestRegistration(plugin);
        } else {
            removePlugin(plugin);
        }
    }

    @Override
    public void requestRegistration(Plugin plugin) {
        Intent intent;
        intent = new Intent(ACTION_REGISTER);
        intent.addCategory(CATEGORY_CAMERA_PLUGIN);
        // Limits the intent to the plugin's own package, so only that package's service can
        // receive it.
        intent.setPackage(plugin.getPackageName());
        // The ComponentName that startService returns is not checked, so a package without a
        // matching service goes unnoticed.
        mContext.startService(intent);
    }

    @Override
    public List<Plugin> getPackagesDeclaredAsPlugins() {
        throwIfMainThread();

        Intent intent;
        intent = new Intent(ACTION_REGISTER);
        // Unlike requestRegistration, this adds CATEGORY_DEFAULT, so only services whose filter
        // declares both categories are listed.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(CATEGORY_CAMERA_PLUGIN);
        // These plugins come from package info, not from provider rows, so no database id is set
        // on them.
        return pluginsFromResolveInfo(mPm.queryIntentServices(intent, 0));
    }

    @Override
    public List<Effect> getEffects() {
        throwIfMainThread();

        Cursor c = null;
        try {
            // No selection is used, so the result includes the effects of every plugin.
            c = mResolver.query(PluginContract.Effects.CONTENT_URI,
                    PluginContract.Effects.PROJECTION_DEFAULT, null, null, null);
            if (c == null) {
                return new ArrayList<Effect>();
            }
            return effectsFromCursor(c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public Effect getEffectByUniqueIdAndPackage(String packageName, String uniqueId) {
        throwIfMainThread();

        Cursor c = null;
        try {
            // The argument order follows the selection, uniqueId then packageName, which is the
            // reverse of the method's parameter order.
            c = mResolver.query(PluginContract.Effects.CONTENT_URI,
                    PluginContract.Effects.PROJECTION_DEFAULT, "unique_id=? AND package=?",
                    new String[] {
                        uniqueId, packageName
                    }, null);
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            // Can still return null when the row cannot be built into an Effect.
            return effectFromCursor(c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void registerEffects(List<Effect> effects) {
        throwIfMainThread();

        // An empty list is rejected because it would otherwise turn into a delete of every stored
        // effect of this app.
        if (effects.size() == 0) {
            throw new IllegalArgumentException("Effects list must not be empty");
        }
        synchronized (sRegisterLock) {
            // Create copy of incoming list
            List<Effect> incomingEffects = new ArrayList<Effect>(effects);

            // Read existing effects
            List<Effect> existing;
            Cursor c = null;
            try {
                // Only the effects of the registering app are read.
                c = mResolver.query(PluginContract.Effects.CONTENT_URI,
                        PluginContract.Effects.PROJECTION_DEFAULT,
                        PluginContract.Effects.PACKAGE + "=?",
                        new String[] { mContext.getPackageName() }, "unique_id ASC");
                // effectsFromCursor turns a null cursor into an empty list, and in that case every
                // incoming effect becomes an insert.
                existing = effectsFromCursor(c);
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // Set-up data structures for comparison
            Map<Long, Effect> newMap, existingMap;
            // Keyed by unique id. If the incoming list has duplicates, the later entry wins: two
            // effects with id 3 produce one operation that uses the second effect's values.
            newMap = new HashMap<Long, Effect>(incomingEffects.size());
            for (Effect effect : incomingEffects) {
                newMap.put(effect.getUniqueId(), effect);
            }
            existingMap = new HashMap<Long, Effect>(existing.size());
            for (Effect effect : existing) {
                existingMap.put(effect.getUniqueId(), effect);
            }

            // Decide add, remove or update
            ArrayList<ContentProviderOperation> ops;
            // The capacity is only a hint. The list can grow to the number of incoming effects
            // plus the number of stored ones.
            ops = new ArrayList<ContentProviderOperation>(Math.max(newMap.size(),
                    existingMap.size()));
            // Example: stored ids {1, 2} and incoming ids {2, 3} give an update of 2, an insert of
            // 3, and, in the next loop, a delete of 1.
            for (Effect newEffect : newMap.values()) {
                // Updates target the stored row's URI because an effect built by the caller keeps
                // the builder's UNREGISTERED id and has no URI of its own.
                Effect oldEffect = existingMap.get(newEffect.getUniqueId());
                if (null != oldEffect) {
                    // Update
                    ops.add(ContentProviderOperation
                            .newUpdate(oldEffect.getUri())
                            .withValues(toValues(newEffect))
                            .build());
                } else {
                    // Add
                    ops.add(ContentProviderOperation
                            .newInsert(PluginContract.Effects.CONTENT_URI)
                            .withValues(toValues(newEffect))
                            .build());
                }
            }
            // Any stored row of this app whose unique id is missing from the incoming list is
            // deleted.
            for (Effect oldEffect : existingMap.values()) {
                Effect newEffect = newMap.get(oldEffect.getUniqueId());
                if (null == newEffect) {
                    // Remove
                    ops.add(ContentProviderOperation
                            .newDelete(oldEffect.getUri())
                            .build());
                }
            }

            // Apply the changes
            try {
                // All operations go to the provider as one batch under the contract authority.
                ContentProviderResult[] results = mResolver
                        .applyBatch(PluginContract.AUTHORITY, ops);

                // Validate
                for (ContentProviderResult result : results) {
                    if (null == result.uri) {
                        Log.w(TAG, "Effect not added");
                    }
                }
            } catch (RemoteException | OperationApplicationException e) {
                // Failures are logged and not rethrown, so the method returns normally whether or
                // not the batch was applied.
                Log.e(TAG, "Failed to register effects", e);
            }
        }
    }

    private void registerObserver(Uri uri, Set<Observer> observers,
            ContentObserver contentObserver, Observer observer) {
        // Throws before the set is touched, so the HashSet is only changed on the main thread.
        throwIfNotMainThread();
        observers.add(observer);
        // The check runs after the add. Adding the same observer twice leaves the size unchanged,
        // so the resolver registration is not repeated.
        if (observers.size() == 1) {
            // notifyForDescendants is true, so a change to a single row URI, such as one effect's
            // URI, also fires the observer.
            mResolver.registerContentObserver(uri, true, contentObserver);
        }
    }

    private void unregisterObserver(Set<Observer> observers,
            ContentObserver contentObserver, Observer observer) {
        throwIfNotMainThread();
        observers.remove(observer);
        // Only the removal of the last listener detaches the ContentObserver from the resolver.
        if (observers.size() == 0) {
            mResolver.unregisterContentObserver(contentObserver);
        }
    }

    @Override
    public void registerPluginsObserver(Observer observer) {
        registerObserver(PluginContract.Plugins.CONTENT_URI, mPluginObservers, mPluginObserver,
                observer);
    }

    @Override
    public void unregisterPluginsObserver(Observer observer) {
        unregisterObserver(mPluginObservers, mPluginObserver, observer);
    }

    @Override
    public void registerEffectsObserver(Observer observer) {
        registerObserver(PluginContract.Effects.CONTENT_URI, mEffectObservers, mEffectObserver,
                observer);
    }

    @Override
    public void unregisterEffectsObserver(Observer observer) {
        unregisterObserver(mEffectObservers, mEffectObserver, observer);
    }

    /**
     * Only these five columns are written. The row id, package and plugin columns are not part of
     * the values.
     */
    private static ContentValues toValues(Effect effect) {
        ContentValues cv = new ContentValues();
        cv.put(PluginContract.Effects.UNIQUE_ID, effect.getUniqueId());
        cv.put(PluginContract.Effects.NAME,
                effect.getNameResourceString());
        cv.put(PluginContract.Effects.ICON,
                effect.getIconResourceString());
        cv.put(PluginContract.Effects.BUTTONS,
                effect.getButtonFlags());
        cv.put(PluginContract.Effects.FLOW,
                effect.getFlowFlags());
        return cv;
    }

    // --- Plugin helpers

    private List<Plugin> pluginsFromCursor(Cursor c) {
        if (c == null) {
            return new ArrayList<Plugin>();
        }
        List<Plugin> plugins = new ArrayList<Plugin>(c.getCount());
        Plugin plugin;
        c.move(-1);
        // Rows that convert to null are skipped, so the list can be shorter than getCount().
        while (c.moveToNext()) {
            plugin = pluginFromCursor(c);
            if (plugin != null) {
                plugins.add(plugin);
            }
        }
        return plugins;
    }

    private Plugin pluginFromCursor(Cursor c) {
        // A closed cursor gives null, which pluginsFromCursor skips.
        if (c == null || c.isClosed()) {
            return null;
        }
        // Columns: 0 = id, 1 = package, 2 = version
        return new Plugin.Builder(mContext)
                .setId(c.getLong(PluginContract.Plugins.PROJECTION_DEFAULT_ID))
                .setPackageName(c.getString(PluginContract.Plugins.PROJECTION_DEFAULT_PACKAGE))
                .setPackageVersion(c.getInt(PluginContract.Plugins.PROJECTION_DEFAULT_VERSION))
                .build();
    }

    private List<Plugin> pluginsFromResolveInfo(List<ResolveInfo> resolveInfos) {
        // Unlike the cursor helpers, a null input gives null here rather than an empty list.
        List<Plugin> plugins = null;
        Plugin plugin;
        if (resolveInfos == null) {
            return plugins;
        }
        plugins = new ArrayList<Plugin>(resolveInfos.size());
        for (ResolveInfo resolveInfo : resolveInfos) {
            plugin = pluginFromResolveInfo(resolveInfo);
            if (plugin != null) {
                plugins.add(plugin);
            }
        }
        return plugins;
    }

    private Plugin pluginFromResolveInfo(ResolveInfo resolveInfo) {
        // Retrieve the PackageInfo of the resolved service
        PackageInfo info;
        try {
            // NameNotFoundException means the resolved service's package is not installed at
            // lookup time, and that entry is dropped.
            info = mPm.getPackageInfo(resolveInfo.serviceInfo.packageName, 0);
            return new Plugin.Builder(mContext)
                    .setPackageName(info.packageName)
                    .setPackageVersion(info.versionCode)
                    .build();
        } catch (PackageManager.NameNotFoundException e) {
            // Package not found, skip it
        }
        return null;
    }

    // --- Effect helpers

    private List<Effect> effectsFromCursor(Cursor c) {
        if (c == null) {
            return new ArrayList<Effect>();
        }
        List<Effect> effects = new ArrayList<Effect>(c.getCount());
        Effect effect;
        c.move(-1);
        while (c.moveToNext()) {
            effect = effectFromCursor(c);
            if (effect != null) {
                effects.add(effect);
            }
        }
        return effects;
    }

    /**
     * Builds the owning Plugin from the joined package columns first, then the Effect.
     * BuildException, which is thrown when the plugin's resources, name or icon cannot be found,
     * gives null; the IllegalStateException that build throws for a negative unique id, plugin
     * mode without a capture or record button, or zero flow flags is not caught and reaches the
     * caller.
     */
    private Effect effectFromCursor(Cursor c) {
        // Columns: 0 = effect id, 1 = unique id, 2 = plugin id, 3 = name, 4 = icon,
        // 5 = buttons, 6 = flow, 7 = package, 8 = version
        Plugin plugin = new Plugin.Builder(mContext)
                .setId(c.getLong(PluginContract.Effects.PROJECTION_DEFAULT_PLUGIN_ID))
                .setPackageName(c.getString(PluginContract.Effects.PROJECTION_DEFAULT_PACKAGE))
                .setPackageVersion(c.getInt(PluginContract.Effects.PROJECTION_DEFAULT_VERSION))
                .build();
        try {
            return new Effect.Builder(mContext)
                    .setId(c.getLong(PluginContract.Effects.PROJECTION_DEFAULT_ID))
                    .setUniqueId(c.getLong(PluginContract.Effects.PROJECTION_DEFAULT_UNIQUE_ID))
                    .setNameRes(c.getString(PluginContract.Effects.PROJECTION_DEFAULT_NAME))
                    .setIconRes(c.getString(PluginContract.Effects.PROJECTION_DEFAULT_ICON))
                    .setFlowFlags(c.getInt(PluginContract.Effects.PROJECTION_DEFAULT_FLOW))
                    .setButtonFlags(c.getInt(PluginContract.Effects.PROJECTION_DEFAULT_BUTTONS))
                    .setPlugin(plugin)
                    .build();
        } catch (Effect.Builder.BuildException e) {
            // We couldn't build, so just ignore
            return null;
        }
    }

    /**
     * Forwards one provider change notification to every listener in the shared set; selfChange is
     * ignored.
     */
    private static class ForwardingObserver extends ContentObserver {
        private Set<Observer> mObservers;

        private ForwardingObserver(Handler handler, Set<Observer> observers) {
            super(handler);
            mObservers = observers;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Iterates the live set, so listeners are expected not to register or unregister from
            // inside onChanged, since that would change the set during iteration.
            for (Observer observer : mObservers) {
                observer.onChanged();
            }
        }
    };

    /**
     * Unregisters the content observers if any observer is still registered.
     */
    @Override
    protected void finalize() {
        // Runs on the finalizer thread. It detaches both ContentObservers when any listener is
        // still registered, even if only one of the two sets is non-empty.
        if ((mPluginObservers.size() > 0) || (mEffectObservers.size() > 0)) {
            Log.e(TAG, "All observers must be unregistered before releasing the "
                    + "CameraPluginManager");
            mResolver.unregisterContentObserver(mPluginObserver);
            mResolver.unregisterContentObserver(mEffectObserver);
        }
    }
}
