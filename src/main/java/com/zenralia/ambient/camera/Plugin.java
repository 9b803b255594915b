package com.zenralia.ambient.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes a camera plugin by its id, package name and package version.
 */
public class Plugin implements Parcelable {

    /**
     * Static builder class for creating new <code>Plugin</code> instances.
     */
    public static class Builder {

        /**
         * The application context of the context which created the builder.
         */
        private Context mContext;

        /**
         * The ID of the plugin.
         */
        private long mId;

        /**
         * The package that tied to the plugin.
         */
        private String mPackage;

        /**
         * The version number of the package tied to the plugin.
         */
        private int mVersion;

        /**
         * Constructor for the {@link Plugin.Builder Builder class}.
         *
         * @param context {@link Context} The context of the class
         *                which constructed this builder
         */
        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must be supplied");
            }

            // Holding the application context avoids keeping the caller, such as an Activity,
            // alive for as long as the builder lives.
            mContext = context.getApplicationContext();
            // UNREGISTERED (-1) serves as the "not set" marker for both the id and the version.
            mId = UNREGISTERED;
            mPackage = null;
            mVersion = UNREGISTERED;
        }

        /**
         * Sets the ID of the {@link Plugin Plugin}.
         *
         * @param id Package-local setup of the ID so that the plugin cannot set its own.
         *
         * @return The current {@link Builder Builder} instance
         */
        Builder setId(long id) {
            mId = id;
            return this;
        }

        /**
         * Set the package of the {@link Plugin Plugin}.
         *
         * @param packageName The package name; if not set, the context's package name is used.
         *
         * @return The current {@link Plugin.Builder Builder} instance
         */
        public Builder setPackageName(String packageName) {
            mPackage = packageName;
            return this;
        }

        /**
         * Package-local setup of the package version so that the plugin cannot set its own.
         *
         * @param version The version number of the package
         *
         * @return The current {@link Builder Builder} instance
         */
        Builder setPackageVersion(int version) {
            mVersion = version;
            return this;
        }

        /**
         * Builds a new {@link Plugin Plugin} instance.
         *
         * @return A new {@link Plugin Plugin} instance
         */
        public Plugin build() {
            Plugin result = new Plugin();
            result.mId = mId;
            // The resolved package name is stored back into the builder, so later build() calls
            // reuse it.
            if (mPackage == null) {
                mPackage = mContext.getPackageName();
            }
            // A version explicitly set to -1 cannot be told apart from an unset one and is
            // replaced by the installed version code.
            if (mVersion == UNREGISTERED) {
                PackageManager pm = mContext.getPackageManager();
                try {
                    // If the package is not installed, NameNotFoundException is swallowed and the
                    // version stays UNREGISTERED.
                    PackageInfo info = pm.getPackageInfo(mPackage, 0);
                    mVersion = info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            result.mPackage = mPackage;
            result.mVersion = mVersion;
            return result;
        }
    }

    /**
     * Special value used to denote that the id of the plugin has not been assigned.
     */
    public static final int UNREGISTERED = -1;

    /**
     * The ID of the plugin (assigned at build time).
     */
    private long mId;

    /**
     * The string representation of the name of the package which contains the plugin.
     */
    private String mPackage;

    /**
     * The version number of the plugin package.
     */
    private int mVersion;

    /**
     * Restores a plugin from a parcel.
     *
     * @param in The parcel to read from
     */
    private Plugin(Parcel in) {
        // The read order of long id, string package and int version must match writeToParcel
        // exactly.
        mId = in.readLong();
        mPackage = in.readString();
        mVersion = in.readInt();
    }

    /**
     * Used exclusively with the {@link Plugin.Builder Builder class}.
     */
    private Plugin() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the id, package name and package version to the parcel.
     *
     * @param out The parcel to write to
     *
     * @param flags Parcelable write flags
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mId);
        out.writeString(mPackage);
        out.writeInt(mVersion);
    }

    public static final Creator<Plugin> CREATOR = new Creator<Plugin>() {
        public final Plugin createFromParcel(Parcel in) {
            return new Plugin(in);
        }

        public final Plugin[] newArray(int size) {
            return new Plugin[size];
        }
    };

    /**
     * Retrieve the plugin's id.
     *
     * @return The id of the plugin, or {@link Plugin#UNREGISTERED} if it has not been registered.
     */
    public long getId() {
        return mId;
    }

    /**
     * Returns the name of the plugin's package.
     *
     * @return Package name
     */
    public String getPackageName() {
        return mPackage;
    }

    /**
     * Returns the version code of the plugin's package.
     *
     * @return The plugin's package version code
     */
    public int getPackageVersion() {
        return mVersion;
    }

    /**
     * Determines if a plugin is registered
     *
     * @return true if the plugin's id is not UNREGISTERED, false otherwise.
     */
    public boolean isRegistered() {
        // Only the id decides registration; the version may still be UNREGISTERED.
        return (mId != UNREGISTERED);
    }

    /**
     * Generates an intent for requesting a plugin's required permissions.
     *
     * @return The permission request intent targeted at the plugin's package
     */
    public Intent getPermissionsIntent() {
        Intent intent = new Intent(ICameraPluginManager.ACTION_REQUEST_PERMISSION);
        intent.addCategory(ICameraPluginManager.CATEGORY_CAMERA_PLUGIN);
        // Restricting the intent to the plugin's package keeps it from resolving to another app's
        // activity with the same action.
        intent.setPackage(mPackage);
        return intent;
    }

    /**
     * Returns a hash code based on the plugin's package name.
     * @return The hash code of the package name
     */
    @Override
    public int hashCode() {
        // Equality and hash use only the package name, so plugins that differ in id or version
        // count as one key in hashed collections.
        return mPackage.hashCode();
    }

    /**
     * Used to determine if one object is the same as another.
     * @param o Another object to compare with this plugin instance
     * @return Returns true if the incoming object is an instance of the plugin class and
     * also contains the same package name; false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Plugin)) {
            return false;
        }
        // The id and version are ignored here, consistent with hashCode.
        if (!(mPackage.equals(((Plugin) o).mPackage))) {
            return false;
        }
        return true;
    }
}
