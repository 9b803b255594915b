/*
 * Holds one deep link target: a display name, content type, application type, package, icon
 * resource id, launch intent and URI, and moves it across Binder through writeToParcel and
 * CREATOR. DeepLinkResult and DeepLinkResultList wrap one link or a list of links in a
 * StatusResult, so a status travels with the data. getBitmapIcon loads the icon from the target
 * package's resources or a bundled default, and createViewIntent builds an intent that carries the
 * link's URI.
 */
package com.zenralia.ambient.deeplink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zenralia.ambient.R;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.deeplink.applicationtype.DeepLinkApplicationType;
import com.zenralia.ambient.deeplink.linkcontent.DeepLinkContentType;
import com.zenralia.ambient.internal.ObjectUtils;

import java.util.List;

/**
 * DeepLink
 *
 * Container for content used to resolve deep links
 *
 */
public class DeepLink implements Parcelable {
    public static final String TAG = DeepLink.class.getName();

    private String mDisplayName;
    private DeepLinkContentType mDeepLinkContentType;
    private String mPackageName;
    private int mIcon;
    private Intent mIntent;
    private DeepLinkApplicationType mApplicationType;
    private Uri mUri;

    // Placeholder package name; createViewIntent() leaves the package unset for it.
    public static final String NO_PACKAGE = "NO_PACKAGE";

    /**
     * Icon value that makes getBitmapIcon use this library's own drawable instead of looking in
     * the target package.
     */
    public static final int DEFAULT_ICON = -1;

    /**
     * DeepLink Implementation to obtain a single deep link. Wraps deep link
     */
    public static class DeepLinkResult extends StatusResult {
        /**
         * Null until set through setResult or by classes in this package.
         */
        DeepLink result;

        DeepLinkResult() {
        }

        private DeepLinkResult(DeepLink result) {
            this.result = result;
        }

        public DeepLink getResult() {
            return result;
        }

        public void setResult(DeepLink result) {
            this.result = result;
        }
    }

    /**
     * DeepLink implementation that returns a list of deep links.
     */
    public static class DeepLinkResultList extends StatusResult {
        /**
         * Null until set through setResults or by classes in this package.
         */
        List<DeepLink> results;

        DeepLinkResultList() {
        }

        private DeepLinkResultList(List<DeepLink> results) {
            this.results = results;
        }

        public List<DeepLink> getResults() {
            return results;
        }

        public void setResults(List<DeepLink> results) {
            this.results = results;
        }
    }

    /**
     * Creates a new instance of the DeepLink object.
     */
    public DeepLink(@NonNull String displayName, @NonNull DeepLinkContentType deepLinkContentType,
            @NonNull DeepLinkApplicationType applicationType, @NonNull String packageName,
            @NonNull int resourceId, @NonNull Intent intent, @NonNull Uri uri) {
        mDisplayName = displayName;
        mDeepLinkContentType = deepLinkContentType;
        mPackageName = packageName;
        // Looked up in the resources of packageName by getBitmapIcon, unless it equals
        // DEFAULT_ICON.
        mIcon = resourceId;
        mIntent = intent;
        mApplicationType = applicationType;
        mUri = uri;
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them: intent, icon, package,
     * content type, display name, application type, URI. Any mismatch shifts every later field and
     * corrupts the object.
     */
    private DeepLink(Parcel in) {
        mIntent = Intent.CREATOR.createFromParcel(in);
        mIcon = in.readInt();
        mPackageName = in.readString();
        mDeepLinkContentType = DeepLinkContentType.CREATOR.createFromParcel(in);
        mDisplayName = in.readString();
        mApplicationType = DeepLinkApplicationType.CREATOR.createFromParcel(in);
        mUri = Uri.CREATOR.createFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Nested parcelables are written with no null marker, so the intent, content type,
        // application type and URI must all be non-null here; the strings may be null because
        // writeString records that.
        mIntent.writeToParcel(out, flags);
        out.writeInt(mIcon);
        out.writeString(mPackageName);
        mDeepLinkContentType.writeToParcel(out, 0);
        out.writeString(mDisplayName);
        mApplicationType.writeToParcel(out, 0);
        mUri.writeToParcel(out, 0);
    }

    /**
     * Retrieves the UI display name for the deep link
     * @return the string to be used to display the deep linking application name to
     * the end user. ex. "Google Voice" or "Twitter"
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    public DeepLinkContentType getDeepLinkContentType() {
        return mDeepLinkContentType;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getIcon() {
        return mIcon;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public String getLoggableFormat() {
        // The URI is not included in this text.
        return "DisplayName: " + mDisplayName +
                " DeepLinkContentType: " + mDeepLinkContentType.getName() +
                " package: " + getPackageName() +
                " mIcon: " + mIcon +
                " mIntent: " + mIntent.toString();
    }

    public DeepLinkApplicationType getApplicationType() {
        return mApplicationType;
    }

    public Bitmap getBitmapIcon(Context context) {
        Bitmap resIcon = null;
        // Example: an mIcon of -1 takes the bundled drawable; any other value is decoded from the
        // resources of mPackageName, and a package that is not installed is logged and yields
        // null.
        if (mIcon == DEFAULT_ICON) {
            resIcon = getDefaultBitmap(context);
        } else {
            try {
                Resources remoteRes = context.getPackageManager().getResourcesForApplication(
                        mPackageName);
                // BitmapFactory returns null when the id does not decode to an image, so callers
                // must handle a null bitmap either way.
                resIcon = BitmapFactory.decodeResource(remoteRes, mIcon);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        return resIcon;
    }

    private Bitmap getDefaultBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_note_add_white_24dp);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof DeepLink)) return false;

        DeepLink that = (DeepLink) obj;
        // The intent takes no part in equality; icon, package, display name and URI are compared
        // by value, and the two type fields by reference.
        return mIcon == that.mIcon && mPackageName.equals(that.getPackageName())
                && mDeepLinkContentType == that.mDeepLinkContentType &&
                mApplicationType == that.getApplicationType() &&
                mDisplayName.equals(that.mDisplayName) && mUri.equals(that.mUri);
    }

    /**
     * With field hashes p, d and u the value is 31*(31*p + d) + u, so swapping the package and
     * display name values changes the hash.
     */
    @Override
    public int hashCode() {
        // Built from fields that equals compares, so equal links hash alike.
        return 31 * (31 * ObjectUtils.hashOf(mPackageName) + ObjectUtils.hashOf(mDisplayName))
                + ObjectUtils.hashOf(mUri);
    }

    /**
     * Creates a view intent carrying the root URI as the external link extra.
     * The intent is limited to this link's package unless it is NO_PACKAGE.
     *
     * Created intents will contain one category: "android.intent.category.DEFAULT"
     *
     * @return - An intent with action "com.zenralia.intent.VIEW"
     *
     */
    public Intent createViewIntent() {
        Intent intent = new Intent();
        // For NO_PACKAGE the intent stays implicit, so resolution may pick any app whose filter
        // matches the action and category.
        if (!NO_PACKAGE.equals(mPackageName)) {
            intent.setPackage(mPackageName);
        }
        intent.setAction("com.zenralia.intent.VIEW");
        // The URI is added as a Parcelable extra; the stored mIntent is not used in building this
        // intent.
        intent.putExtra("com.zenralia.ambient.intent.extra.EXTERNAL_LINK", mUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Used by the Binder proxy in IDeepLinkProvider to rebuild DeepLink lists from a reply parcel.
     */
    public static final Creator<DeepLink> CREATOR = new Creator<DeepLink>() {
        public DeepLink createFromParcel(Parcel in) {
            return new DeepLink(in);
        }

        public DeepLink[] newArray(int size) {
            return new DeepLink[size];
        }
    };
}
