package com.zenralia.ambient.callerinfo.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.zenralia.ambient.R;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static helpers over Settings.Secure and the package manager for choosing and describing the
 * caller info provider. Holds no state of its own.
 */
public class CallerInfoHelper {

    private static final String LOG_TAG = "CallerInfoHelper";
    private static final boolean ENABLED = true;
    private static final String TRUECALLER_PACKAGE = "com.truecaller.cyanogen";

    // Keys for settings provider
    private static final String PROVIDER_NAME_KEY = "ambient_callerinfo_provider_name";
    private static final String SILENCE_SPAM_KEY = "ambient_callerinfo_silence_spam";
    private static final String BLOCK_HIDDEN_KEY = "ambient_callerinfo_block_hidden";

    // Data from CallerInfo plugins
    private static final String SERVICE_ACTION = "cyanogen.service.CALLER_INFO_PROVIDER";
    private static final Intent SERVICE_INTENT = new Intent(SERVICE_ACTION);
    private static final String PROVIDER_META_DATA = "ambient_caller_info_provider";
    private static final String PROVIDER_INFO_TAG = "provider_info";

    /**
     * Sets the current provider
     *
     * @param componentName The ComponentName of the current provider
     * @return true of the operation was successful
     */
    public static boolean setActiveProvider(final Context context, ComponentName componentName) {
        // A null component is stored as a null value, which getActiveProviderPackage reads back as
        // no provider.
        String componentNameString = null;
        if (componentName != null) {
            componentNameString = componentName.flattenToString();
        }
        // Returns false if the settings write does not succeed. Writing Secure settings needs the
        // platform permission for it.
        return Settings.Secure.putString(context.getContentResolver(), PROVIDER_NAME_KEY,
                componentNameString);
    }

    /**
     * Determines if a provider exists or not
     *
     * @return true if a provider can be loaded, false otherwise.
     */
    public static boolean hasActiveProvider(Context context) {
        // Only checks that a parseable component name is stored. The service itself may no longer
        // be installed.
        ComponentName name = getActiveProviderPackage(context);
        return name != null;
    }

    /**
     * Returns a {@link ProviderInfo} object, providing a light weight mechanism for
     * loading a provider's information.
     *
     * @param  context The current context.
     * @param componentName The ComponentName of the provider
     *
     * @return A {@link ProviderInfo} containing information about the current provider.
     */
    public static ProviderInfo getProviderInfo(Context context,
            ComponentName componentName) {
        // No active provider yields null rather than an exception.
        if (componentName == null) {
            return null;
        }
        return loadProviderInfo(context, componentName);
    }

    /**
     * Returns a {@link ProviderInfo} object, providing a light weight mechanism for
     * loading a provider's information.
     *
     * @param  context The current context.
     *
     * @return A {@link ProviderInfo} containing information about the current provider.
     */
    public static ProviderInfo getActiveProviderInfo(Context context) {
        ComponentName componentName = getActiveProviderPackage(context);
        return getProviderInfo(context, componentName);
    }

    /**
     * Loads the {@link ProviderInfo} from the provider service's meta-data XML.
     **/
    private static ProviderInfo loadProviderInfo(Context context, ComponentName componentName) {
        // Every failure path returns null: missing package or service, missing meta-data, wrong
        // root tag, or unreadable XML.
        final PackageManager packageManager = context.getPackageManager();

        try {
            final ServiceInfo serviceInfo = packageManager.getServiceInfo(
                    componentName, PackageManager.GET_META_DATA);

            final XmlResourceParser parser = serviceInfo.loadXmlMetaData(packageManager,
                    PROVIDER_META_DATA);
            if (parser == null) {
                return null;
            }
            final AttributeSet attrs = Xml.asAttributeSet(parser);
            int type;

            try {
                // Skips the prolog, comments and text to reach the first start tag. An empty
                // document ends the loop at END_DOCUMENT, where getName() is null, so the tag
                // check below rejects it.
                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT &&
                        type != XmlPullParser.START_TAG) {
                }

                if (!PROVIDER_INFO_TAG.equals(parser.getName())) {
                    return null;
                }

                // Attribute values must be read with the provider's own resources, because its
                // strings and drawables live in that package.
                final Resources pkgRes = packageManager.getResourcesForApplication(
                        componentName.getPackageName());
                final Resources res = context.getResources();
                // The styleable ids belong to this library, and the provider package has its own
                // ids for the same attribute names, so they are looked up by name there.
                final int[] attributeIds = resolveAttributeIds(res, pkgRes,
                        componentName.getPackageName(), R.styleable.CallerInfoService);
                final TypedArray styledAttrs = pkgRes.obtainAttributes(attrs, attributeIds);

                return new ProviderInfo(pkgRes, styledAttrs, componentName.getPackageName());
            } catch (XmlPullParserException e) {
                Log.w(LOG_TAG, "Failed to parse provider_info xml", e);
            } catch (IOException e) {
                Log.w(LOG_TAG, "Failed to read provider_info xml", e);
            } finally {
                parser.close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LOG_TAG, "Failed to find service info", e);
        }
        return null;
    }

    /**
     * Maps each id in sourceIds to the attr with the same entry name in packageName. A name the
     * target does not declare maps to 0, because getIdentifier returns 0 when nothing matches. The
     * output keeps the input order, so index i of the TypedArray still lines up with R.styleable
     * index i.
     */
    private static int[] resolveAttributeIds(Resources sourceRes, Resources targetRes,
            String packageName, int[] sourceIds) {
        int[] targetIds = new int[sourceIds.length];
        for (int i = 0; i < sourceIds.length; i++) {
            final String attrName = sourceRes.getResourceEntryName(sourceIds[i]);
            targetIds[i] = targetRes.getIdentifier(attrName, "attr", packageName);
        }
        return targetIds;
    }

    /**
     * Describes one installed service that answers the provider action. Instances are built only
     * by getInstalledProviders.
     */
    public static final class ResolvedProvider {
        private String packageName;
        private CharSequence label;
        private ComponentName component;

        private ResolvedProvider() {
        }

        public final String getPackageName() {
            return packageName;
        }

        public final CharSequence getLabel() {
            return label;
        }

        public final ComponentName getComponent() {
            return component;
        }
    }

    public static ResolvedProvider[] getInstalledProviders(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent serviceIntent = new Intent(SERVICE_INTENT)
                .setPackage(TRUECALLER_PACKAGE);
        // Matches every installed service for the provider action, in any package. An empty result
        // gives an empty array.
        final List<ResolveInfo> results = packageManager.queryIntentServices(SERVICE_INTENT, 0);
        final ResolvedProvider[] resolvedProviders = new ResolvedProvider[results.size()];
        for (int i = 0; i < results.size(); i++) {
            ResolveInfo result = results.get(i);
            resolvedProviders[i] = new ResolvedProvider();
            // The component pairs the owning package with the service class name, which is the
            // form setActiveProvider stores.
            resolvedProviders[i].packageName = result.serviceInfo.applicationInfo.packageName;
            resolvedProviders[i].label = result.serviceInfo.loadLabel(packageManager);
            resolvedProviders[i].component =
                    new ComponentName(result.serviceInfo.applicationInfo.packageName,
                            result.serviceInfo.name);
        }
        return resolvedProviders;
    }

    /**
     * Gets the currently provider for CallerInfo.
     *
     * @return The ComponentName of the service that provides CallerInfo
     * lookup service for the user.
     */
    public static ComponentName getActiveProviderPackage(final Context context) {
        // An unset key or an empty string means no provider. A string without a separator also
        // gives null from unflattenFromString.
        String componentNameString = Settings.Secure.getString(context.getContentResolver(),
                PROVIDER_NAME_KEY);
        ComponentName componentName = null;
        if (!TextUtils.isEmpty(componentNameString)) {
            componentName = ComponentName.unflattenFromString(componentNameString);
        }

        return componentName;
    }

    /**
     * Toggles whether spam calls should be silenced.
     *
     * @param silence {@code true} if spam calls should be silenced immediately with no
     *                treatment for the caller.
     */
    public static void setSilenceSpamCalls(final Context context, final boolean silence) {
        // Stored as 1 or 0, and readers treat only 1 as enabled.
        Settings.Secure.putInt(context.getContentResolver(),
                SILENCE_SPAM_KEY, silence ? 1 : 0);
    }

    /**
     * Returns whether spam calls should be silenced on this device
     *
     * @return {@code true} if spam calls should be silenced immediately.
     */
    public static boolean shouldSilenceSpamCalls(final Context context) {
        // Defaults to 0 when the key is absent, so silencing stays off until it is set. Any value
        // other than 1 counts as off.
        int value = Settings.Secure.getInt(context.getContentResolver(),
                SILENCE_SPAM_KEY, 0);
        return value == 1;
    }

    /**
     * Toggles whether hidden numbers should be blocked.
     *
     * @param block {@code true} if hidden numbers should have treatment for the caller.
     */
    public static void setBlockHiddenNumbers(final Context context, final boolean block) {
        Settings.Secure.putInt(context.getContentResolver(),
                BLOCK_HIDDEN_KEY, block ? 1 : 0);
    }

    /**
     * Returns whether hidden numbers should be blocked on this device.
     *
     * @return {@code true} if hidden numbers should be blocked.
     */
    public static boolean shouldBlockHiddenNumbers(final Context context) {
        // Absent key or any value but 1 means off.
        int value = Settings.Secure.getInt(context.getContentResolver(),
                BLOCK_HIDDEN_KEY, 0);
        return value == 1;
    }
}
