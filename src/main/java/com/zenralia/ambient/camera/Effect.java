package com.zenralia.ambient.camera;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.zenralia.ambient.internal.ParcelBlocks;

/**
 * Models a camera effect provided by a plugin.
 */
public class Effect implements Parcelable {
    /**
     * Version passed into the parcel block header written by writeToParcel.
     */
    protected static final int PARCELABLE_VERSION = 0;

    /**
     * The identifier for an unregistered {@link Effect}.
     */
    public static final int UNREGISTERED = -1;

    /**
     * The {@link Effect} mode.
     *
     * @see Builder#setInProcessMode(Mode)
     */
    public enum Mode {
        /**
         * Plugin mode.
         */
        PLUGIN,
        /**
         * Photo capture.
         */
        PHOTO,
        /**
         * Video recording.
         */
        VIDEO
    }

    // Flags
    private static final int FLOW_FLAG_POST_PROCESSES = 1;
    private static final int FLOW_FLAG_PLUGIN = 2;
    private static final int FLOW_FLAG_PHOTO = 4;
    private static final int FLOW_FLAG_VIDEO = 8;
    /**
     * FLOW_FLAG_ALL is 1|2|4|8 = 15 and BUTTON_FLAG_ALL is 1|2|4 = 7; build() masks the stored
     * flags with them. These bit values are persisted in the "flow" and "buttons" columns and in
     * parcels, so changing them changes what stored data means.
     */
    private static final int FLOW_FLAG_ALL = FLOW_FLAG_POST_PROCESSES | FLOW_FLAG_PLUGIN
            | FLOW_FLAG_PHOTO | FLOW_FLAG_VIDEO;
    private static final int BUTTON_FLAG_RECORD = 1;
    private static final int BUTTON_FLAG_PAUSE =  1 << 1;
    private static final int BUTTON_FLAG_CAPTURE =  1 << 2;
    private static final int BUTTON_FLAG_ALL = BUTTON_FLAG_RECORD | BUTTON_FLAG_PAUSE
            | BUTTON_FLAG_CAPTURE;

    private long mId;
    private long mUniqueId;
    private Plugin mPlugin;
    private int mNameId;
    private String mNameResource;
    private int mIconId;
    private String mIconResource;
    private int mFlowFlags;
    private int mBtnFlags;

    /**
     * mMode is neither parceled nor stored. getMode derives it from mFlowFlags on first use.
     */
    private Mode mMode;

    /**
     * Describes the contents of this effect {@link Parcelable}.
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes this {@code Effect} to a {@link Parcel}. You can use this method and
     * {@link #CREATOR} to pass {@code Effect}s by value in between processes.
     * @param dest The {@link Parcel} to write to.
     * @param flags Flags passed on when writing the {@link Plugin}.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in Effect(Parcel) exactly. Resource ids
        // and mMode are not sent; the reader zeroes the ids so getName and getIcon resolve them by
        // name.
        ParcelBlocks.ParcelBlockWriter pbw = ParcelBlocks.openWriter(PARCELABLE_VERSION, dest,
                false);
        dest.writeLong(mId);
        dest.writeLong(mUniqueId);
        dest.writeParcelable(mPlugin, flags);
        dest.writeString(mNameResource);
        // Don't write icon drawable.
        // Don't write resource ids or Resources
        dest.writeString(mIconResource);
        dest.writeInt(mBtnFlags);
        dest.writeInt(mFlowFlags);
        pbw.finish();
    }

    /**
     * Creates a new {@code Effect} from a {@link Parcel} written by
     * {@link #writeToParcel(Parcel, int)}.
     * @param in The parcel to read from
     */
    private Effect(Parcel in) {
        ParcelBlocks.ParcelBlockReader pbr = ParcelBlocks.openReader(in, false);
        // Fields are read only for a non-negative block type. Otherwise they keep their defaults
        // of 0 and null.
        if (pbr.type >= 0) {
            mId = in.readLong();
            mUniqueId = in.readLong();
            mPlugin = in.readParcelable(getClass().getClassLoader());
            // Don't read icon
            mNameResource = in.readString();
            // A zero id makes getName look the id up from mNameResource on first use.
            mNameId = 0;
            mIconResource = in.readString();
            mIconId = 0;
            mBtnFlags = in.readInt();
            mFlowFlags = in.readInt();
        }
        pbr.skipBlock();
    }

    private Effect() {
        // Used by Builder
    }

    /**
     * Used to read an {@code Effect} from a {@link Parcel}.
     */
    public static final Parcelable.Creator<Effect> CREATOR =
            new Parcelable.Creator<Effect>() {
                @Override public Effect createFromParcel(Parcel in) {
                    return new Effect(in);
                }

                @Override public Effect[] newArray(int size) {
                    return new Effect[size];
                }
            };

    /**
     * Gets the database ID of this effect, or {@link #UNREGISTERED}.
     *
     * @return The database ID of this effect
     */
    public long getId() {
        return mId;
    }

    /**
     * Gets the unique ID of this effect.
     * @return The ID of this effect
     */
    public long getUniqueId() {
        return mUniqueId;
    }

    /**
     * Gets the {@link Plugin} that describes the application that houses this {@link Effect}
     */
    public Plugin getPlugin() {
        return mPlugin;
    }

    /**
     * Gets the localized name of this effect from the plugin's resources.
     * Will return null if the package or the name is not found. You must pass a
     * {@link Context} in order to use the right {@link Resources} of the parent application.
     * @param context The current application's Context
     * @return The text
     */
    public String getName(Context context) {
        // Resources are looked up on every call; only the id is cached. mNameId 0 means
        // unresolved. getIdentifier returns 0 when nothing matches, so an unknown name is looked
        // up again on every call.
        PackageManager pm = context.getPackageManager();
        Resources resources;
        try {
            resources = pm.getResourcesForApplication(mPlugin.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (mNameId == 0) {
            synchronized (this) {
                if (mNameId == 0) {
                    mNameId = resources.getIdentifier(mNameResource, "string",
                            mPlugin.getPackageName());
                }
            }
        }
        return mNameId == 0 ? null : resources.getString(mNameId);
    }

    /**
     * Gets the resource name of the name of this {@link Effect}.
     * @return The resource name
     */
    public String getNameResourceString() {
        return mNameResource;
    }

    /**
     * Gets the icon of this effect, from the plugin's resources.
     * Will return null if the package or the icon is not found. You must pass a
     * {@link Context} in order to use the right {@link Resources} of the parent application.
     * @param context The current application's Context
     * @return The icon, retrieved from the application's Resources
     */
    public Drawable getIcon(Context context) {
        // The icon follows the same rules as getName: only the id is cached, and a name with no
        // match leaves it 0, so the lookup repeats.
        PackageManager pm = context.getPackageManager();
        Resources resources;
        try {
            resources = pm.getResourcesForApplication(mPlugin.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (mIconId == 0) {
            synchronized (this) {
                if (mIconId == 0) {
                    mIconId = resources.getIdentifier(mIconResource, "drawable",
                            mPlugin.getPackageName());
                }
            }
        }
        return mIconId == 0 ? null : resources.getDrawable(mIconId);
    }

    /**
     * Gets the resource name of the icon of this {@link Effect}.
     * @return The resource name
     */
    public String getIconResourceString() {
        return mIconResource;
    }

    /**
     * Gets the flags describing the buttons used by this effect/application.
     * @return The button flags
     * @hide
     */
    int getButtonFlags() {
        return mBtnFlags;
    }

    /**
     * Gets the flags describing the in-flow capabilities of this effect/application.
     * @return The flow flags
     * @hide
     */
    int getFlowFlags() {
        return mFlowFlags;
    }

    /**
     * Gets the internal Uri of this {@link Effect} in the database.
     * @return The Uri, or null if the effect is unregistered
     */
    public Uri getUri() {
        // mId is -1 for effects built without setId, such as ones made by a plugin before
        // registration.
        if (mId == Effect.UNREGISTERED) {
            return null;
        }
        return ContentUris.withAppendedId(PluginContract.Effects.CONTENT_URI, mId);
    }

    /**
     * Gets the intent to start the post-processing activity for this {@link Effect},
     * assuming the effect is marked as supporting post-processing. See
     * {@link Builder#setPostProcesses(boolean)} for more information on this.
     * @param contentUri The Uri identifying the URI to be processed.
     * @param mimeType The string that represents the MIME type of the URI that will be processed.
     * @return The intent, or null if post-processing is not supported.
     */
    public Intent getPostProcessIntent(Uri contentUri, String mimeType) {
        // Only effects with the post-process bit set get an intent. setInProcessMode(PHOTO or
        // VIDEO) sets that bit.
        if ((mFlowFlags & FLOW_FLAG_POST_PROCESSES) == 0) {
            return null;
        }
        Intent intent;
        intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(contentUri, mimeType);
        intent.addCategory(ICameraPluginManager.CATEGORY_CAMERA_PLUGIN);
        intent.setPackage(mPlugin.getPackageName());
        intent.putExtra(ICameraPluginManager.EXTRA_EFFECT_ID, mUniqueId);
        return intent;
    }

    /**
     * Gets the mode of this {@link Effect}.
     * See {@link Builder#setInProcessMode(Mode)} for more information.
     * @return The process mode
     */
    public Mode getMode() {
        // The precedence is PLUGIN, then PHOTO, then VIDEO. For example, flags 6 give PLUGIN, and
        // flags 1 (post-process only) give VIDEO. Caching is sound because mFlowFlags is only
        // assigned while building or unparceling.
        if (mMode == null) {
            if ((mFlowFlags & FLOW_FLAG_PLUGIN) != 0) {
                mMode = Mode.PLUGIN;
            } else if ((mFlowFlags & FLOW_FLAG_PHOTO) != 0) {
                mMode = Mode.PHOTO;
            } else {
                 mMode = Mode.VIDEO;
            }
        }
        return mMode;
    }

    /**
     * Gets whether this {@link Effect} is using the capture button
     * @return true if the capture button is in use
     */
    public boolean isUsingCaptureButton() {
        if ((mBtnFlags & BUTTON_FLAG_CAPTURE) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Gets whether this {@link Effect} is using the pause button
     * @return true if the pause button is in use
     */
    public boolean isUsingPauseButton() {
        if ((mBtnFlags & BUTTON_FLAG_PAUSE) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Gets whether this {@link Effect} is using the record button
     * @return true if the record button is in use
     */
    public boolean isUsingRecordButton() {
        if ((mBtnFlags & BUTTON_FLAG_RECORD) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Gets the intent to bind to the plugin's service for this {@link Effect}.
     * @return The intent, or null if the effect is not in plugin mode.
     */
    public Intent getConnectionIntent() {
        // Only plugin-mode effects can be bound to. The unique id goes in the extra so the service
        // knows which effect is meant.
        if ((mFlowFlags & FLOW_FLAG_PLUGIN) == 0) {
            return null;
        }
        Intent intent;
        intent = new Intent(ICameraPluginManager.ACTION_BIND_SERVICE);
        intent.addCategory(ICameraPluginManager.CATEGORY_CAMERA_PLUGIN);
        intent.setPackage(mPlugin.getPackageName());
        intent.putExtra(ICameraPluginManager.EXTRA_EFFECT_ID, mUniqueId);
        return intent;
    }

    @Override
    public int hashCode() {
        // For example, package "a.b" with unique id 7 hashes the string "a.b:7". mPlugin must be
        // non-null, and build() always sets it.
        return (mPlugin.getPackageName() + ":" + mUniqueId).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj instanceof Effect) == false) {
            return false;
        }
        Effect other = (Effect) obj;
        // Identity is the plugin plus the unique id. Database id, names, icons and flags are
        // ignored.
        if (!mPlugin.equals(other.mPlugin) || mUniqueId != other.mUniqueId) {
            return false;
        }
        return true;
    }

    /**
     * {@code Builder} for {@link Effect}s
     */
    public static class Builder {
        // Sets the flow flag
        private int mFlowFlags;
        // Sets the button flags to use
        private int mBtnFlags;

        // Also db-id
        private long mId;
        private long mUniqueId;

        // Plugin description
        private Plugin mPlugin;

        private Context mContext;
        private PackageManager mPm;

        /**
         * Creates a new {@code Builder}.
         * @param context The {@link Context} of the current application
         */
        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must be supplied");
            }
            mContext = context.getApplicationContext();
            mPm = context.getPackageManager();

            // Both default to -1. build() rejects a unique id below 0, so setUniqueId is required,
            // while setId is optional.
            mId = UNREGISTERED;
            mUniqueId = -1;
            mPlugin = null;

            mNameId = 0;
            mNameRes = null;
            mIconId = 0;
            mIconRes = null;
        }

        // Package-private, used when reading from the database.
        Builder setId(long id) {
            mId = id;
            return this;
        }

        /**
         * Sets the ID associated with the effect.
         * For more information on this value, see {@link Effect#getUniqueId()}
         * @param uniqueId The ID
         * @return This {@code Builder}
         */
        public Builder setUniqueId(long uniqueId) {
            mUniqueId = uniqueId;
            return this;
        }

        // Package-private. Without a plugin, build() uses one for the current context.
        Builder setPlugin(@NonNull Plugin plugin) {
            mPlugin = plugin;
            return this;
        }

        private int mNameId;
        private String mNameRes;
        private int mIconId;
        private String mIconRes;

        /**
         * Sets the name of this effect using a string resource ID of the plugin.
         *
         * @param id The resource ID of this effect in the providing application's resources
         * @return This {@code Builder}
         */
        public Builder setName(@StringRes int id) {
            // The id and the name are mutually exclusive, and the last setter called wins. The
            // same holds for setIcon and setIconRes.
            mNameId = id;
            mNameRes = null;
            return this;
        }

        /**
         * Sets the name of this effect using the name of a string resource of the plugin.
         *
         * @param res The resource name of this effect in the providing application's resources
         * @return This {@code Builder}
         */
        public Builder setNameRes(String res) {
            mNameRes = res;
            mNameId = 0;
            return this;
        }

        /**
         * Sets the icon used to represent this effect using a drawable resource ID of the plugin.
         *
         * @param id The resource ID of this icon in the providing application's resources
         * @return This {@code Builder}
         */
        public Builder setIcon(@DrawableRes int id) {
            mIconId = id;
            mIconRes = null;
            return this;
        }

        /**
         * Sets the icon used to represent this effect using the name of a drawable resource of
         * the plugin.
         *
         * @param res The resource name of the effect icon in the providing application's
         *            resources
         * @return This {@code Builder}
         */
        public Builder setIconRes(String res) {
            mIconRes = res;
            mIconId = 0;
            return this;
        }

        /**
         * Sets whether this effect supports post-processing, see
         * {@link Effect#getPostProcessIntent(Uri, String)}.
         *
         * @param value The boolean value
         * @return This {@code Builder}
         */
        public Builder setPostProcesses(boolean value) {
            // Other flow bits are untouched. setInProcessMode(PHOTO or VIDEO) sets this bit again,
            // so to turn it off, call setPostProcesses(false) after choosing the mode.
            mFlowFlags = value
                    ? mFlowFlags | FLOW_FLAG_POST_PROCESSES
                    : mFlowFlags & ~FLOW_FLAG_POST_PROCESSES;
            return this;
        }

        /**
         * Sets the mode of this effect: plugin, photo capture or video recording.
         * Photo and video modes also enable post-processing; photo mode selects the record
         * button.
         *
         * @param mode The {@code Mode} of operation
         * @return This {@code Builder}
         */
        public Builder setInProcessMode(Mode mode) {
            // Only the mode bits are cleared. The post-process bit survives, so switching from
            // PHOTO to PLUGIN keeps post-processing on.
            mFlowFlags = mFlowFlags & ~(FLOW_FLAG_PLUGIN | FLOW_FLAG_PHOTO | FLOW_FLAG_VIDEO);

            if (mode == Mode.PLUGIN) {
                mFlowFlags = mFlowFlags | FLOW_FLAG_PLUGIN;
            } else if (mode == Mode.PHOTO) {
                mFlowFlags = mFlowFlags | FLOW_FLAG_PHOTO | FLOW_FLAG_POST_PROCESSES;
                // This replaces every button flag. For example, a capture setting of 4 becomes 1
                // (record only).
                mBtnFlags = BUTTON_FLAG_RECORD;
            } else if (mode == Mode.VIDEO) {
                mFlowFlags = mFlowFlags | FLOW_FLAG_VIDEO | FLOW_FLAG_POST_PROCESSES;
            }
            return this;
        }

        /**
         * Allows developers to use the capture button.
         * This only applies in plugin mode.
         * @param value true to use the capture button
         * @return This {@code Builder}
         */
        public Builder setUseCaptureButton(boolean value) {
            // Ignored unless the plugin bit is already set, so call setInProcessMode(PLUGIN)
            // before any setUse*Button call. The same applies to the record and pause setters.
            if ((mFlowFlags & FLOW_FLAG_PLUGIN) != 0) {
                mBtnFlags = value
                      ? mBtnFlags | BUTTON_FLAG_CAPTURE
                      : mBtnFlags & ~BUTTON_FLAG_CAPTURE;
            }
            return this;
        }

        /**
         * Allows developers to use the record button.
         * This only applies in plugin mode.
         * @param value true to use the record button
         * @return This {@code Builder}
         */
        public Builder setUseRecordButton(boolean value) {
            if ((mFlowFlags & FLOW_FLAG_PLUGIN) != 0) {
                mBtnFlags = value
                        ? mBtnFlags | BUTTON_FLAG_RECORD
                        : mBtnFlags & ~BUTTON_FLAG_RECORD;
            }
            return this;
        }

        /**
         * Allows developers to use the pause button.
         * This only applies in plugin mode.
         * @param value true to use the pause button
         * @return This {@code Builder}
         */
        public Builder setUsePauseButton(boolean value) {
            if ((mFlowFlags & FLOW_FLAG_PLUGIN) != 0) {
                mBtnFlags = value
                        ? mBtnFlags | BUTTON_FLAG_PAUSE
                        : mBtnFlags & ~BUTTON_FLAG_PAUSE;
            }
            return this;
        }

        // Package-private, used when reading from the database.
        Builder setFlowFlags(int flowFlags) {
            mFlowFlags = flowFlags;
            return this;
        }

        // Package-private, used when reading from the database.
        Builder setButtonFlags(int buttonFlags) {
            mBtnFlags = buttonFlags;
            return this;
        }

        /**
         * Builds a new {@code Effect}.
         * @return new {@code Effect}
         * @throws IllegalStateException if parameters are validated and found incorrect
         */
        public Effect build() {
            Resources resources;

            Effect effect = new Effect();
            effect.mId = mId;
            effect.mUniqueId = mUniqueId;

            // The default plugin is stored in the Builder, so later build() calls reuse it.
            if (mPlugin == null) {
                mPlugin = new Plugin.Builder(mContext).build();
            }
            // Reached with the -1 default when setUniqueId was never called.
            if (mUniqueId < 0) {
                throw new IllegalStateException("Missing parameters");
            }

            effect.mPlugin = mPlugin;

            try {
                resources = mPm.getResourcesForApplication(mPlugin.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                throw new BuildException("Cannot find plugin");
            }

            // When an id is given, its entry name is derived so it can be stored and parceled.
            // When a name is given, the id is looked up; an unknown name yields id 0 without an
            // error.
            if (mNameId != 0) {
                effect.mNameId = mNameId;
                effect.mNameResource = resources.getResourceEntryName(mNameId);
            } else if (mNameRes != null) {
                effect.mNameId = resources.getIdentifier(mNameRes, "string", mPlugin.getPackageName());
                effect.mNameResource = mNameRes;
            } else {
                throw new BuildException("Name not supplied");
            }

            if (mIconId != 0) {
                effect.mIconId = mIconId;
                effect.mIconResource = resources.getResourceEntryName(mIconId);
            } else if (mIconRes != null) {
                effect.mIconId = resources.getIdentifier(mIconRes, "drawable", mPlugin.getPackageName());
                effect.mIconResource = mIconRes;
            } else {
                throw new BuildException("Icon not supplied");
            }

            // Plugin mode needs record or capture; pause alone is rejected. For example, button
            // flags 2 throw here, while 3 pass.
            if ((mFlowFlags & FLOW_FLAG_PLUGIN) != 0
               && (mBtnFlags & (BUTTON_FLAG_RECORD | BUTTON_FLAG_CAPTURE)) == 0) {
                throw new IllegalStateException("Must specify at least a capture or record button");
            }
            // Bits outside BUTTON_FLAG_ALL are dropped, so 0x0B is stored as 0x3.
            effect.mBtnFlags = mBtnFlags & BUTTON_FLAG_ALL;

            // This check runs before masking. Bits outside FLOW_FLAG_ALL are then dropped, so 0x13
            // is stored as 0x3.
            if (mFlowFlags == 0) {
                throw new IllegalStateException("Must specify processing modes");
            }
            effect.mFlowFlags = mFlowFlags & FLOW_FLAG_ALL;

            return effect;
        }

        /**
         * Build exception thrown on resource errors
         */
        public static class BuildException extends RuntimeException {
            /**
             * BuildException is unchecked, so callers need not catch it. CameraPluginManager
             * catches it to skip rows that cannot be built.
             */
            public BuildException(String message) { super(message); }
        }
    }
}
