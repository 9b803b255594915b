/*
 * Holds the display text, icon resource ids and account state of one in-call provider, and carries
 * them between processes as a Parcelable. An instance is built in one of three ways: from a
 * styled-attribute TypedArray plus account arguments, from the constructor that takes every field,
 * or by CREATOR reading a Parcel. writeToParcel and the private Parcel constructor handle the same
 * 23 fields in the same order, each inside a ParcelableUtil writer or reader start/finish pair.
 * equals compares all 23 fields, while hashCode mixes only three of them. No method in the class
 * changes a field after construction.
 */
package com.zenralia.ambient.incall.util;

import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenralia.ambient.R;
import com.zenralia.ambient.incall.extension.ParcelableUtil;
import com.zenralia.ambient.internal.ObjectUtils;

public final class InCallProviderInfo implements Parcelable {
    // the title of the in-call provider
    private String title;

    // a short description of the in-call provider
    private String summary;

    // the package name of the in-call provider
    private String packageName;

    /** the resource ids of the icons of this provider */
    private int brandIcon;
    /**
     * Each icon field, brandIcon included, is -1 when the TypedArray constructor finds no such
     * attribute; the explicit constructor stores whatever int it is given.
     */
    private int singleColorBrandIcon;
    private int badgeIcon;
    private int loginIcon;
    private int actionOneIcon;
    private int actionTwoIcon;
    private int imMimeIcon;
    private int videoMimeIcon;
    private int voiceMimeIcon;

    /** titles of the two actions of this provider */
    private String actionOneTitle;
    private String actionTwoTitle;

    /** the text of the subscription button */
    private String subscriptionButtonText;

    /** the text of the credits button */
    private String creditsButtonText;

    /** the nudge service component of this provider */
    private String nudgeComponent;

    /** the description for the T9 search hint */
    private String t9HintDescription;

    /** a package name this provider depends on */
    private String dependentPackage;

    /**
     * The account and state fields (accountType through status) always come from constructor
     * arguments, never from the TypedArray.
     */
    private String accountType;

    private String accountHandle;

    private int authenticationState;

    private int status;

    /**
     * Text and icons come from the provider's styled attributes, and identity and account state
     * come from the arguments; a string attribute that is not defined leaves its field null.
     */
    public InCallProviderInfo(TypedArray array, String packageName, String accountType,
                               String accountHandle, int authenticationState, int status) {
        title = array.getString(R.styleable.InCallService_inCallPluginTitle);
        summary = array.getString(R.styleable.InCallService_inCallPluginDescription);
        actionOneTitle = array.getString(R.styleable.InCallService_pluginActionOneTitle);
        actionTwoTitle = array.getString(R.styleable.InCallService_pluginActionTwoTitle);
        brandIcon = array.getResourceId(R.styleable.InCallService_pluginBrandIcon, -1);
        singleColorBrandIcon = array.getResourceId(R.styleable.InCallService_pluginSingleColorBrandIcon, -1);
        badgeIcon = array.getResourceId(R.styleable.InCallService_pluginBadgeIcon, -1);
        loginIcon = array.getResourceId(R.styleable.InCallService_pluginLoginIcon, -1);
        actionOneIcon = array.getResourceId(R.styleable.InCallService_pluginActionOneIcon, -1);
        actionTwoIcon = array.getResourceId(R.styleable.InCallService_pluginActionTwoIcon, -1);
        creditsButtonText = array.getString(R.styleable.InCallService_pluginCreditsButtonText);
        subscriptionButtonText = array.getString(R.styleable.InCallService_pluginSubscriptionButtonText);
        nudgeComponent = array.getString(R.styleable.InCallService_pluginNudgeService);
        t9HintDescription = array.getString(R.styleable.InCallService_pluginT9HintDescription);
        imMimeIcon = array.getResourceId(R.styleable.InCallService_pluginImMimeIcon, -1);
        videoMimeIcon = array.getResourceId(R.styleable.InCallService_pluginVideoMimeIcon, -1);
        voiceMimeIcon = array.getResourceId(R.styleable.InCallService_pluginVoiceMimeIcon, -1);
        this.packageName = packageName;
        this.accountType = accountType;
        this.accountHandle = accountHandle;
        this.authenticationState = authenticationState;
        this.status = status;
        dependentPackage =
                array.getString(R.styleable.InCallService_pluginDependentPackage);
    }

    /**
     * Every argument is stored as given, with no null or range check; nudgeComponentName lands in
     * nudgeComponent.
     */
    public InCallProviderInfo(String title,
                               String summary,
                               String actionOneTitle,
                               String actionTwoTitle,
                               int brandIcon,
                               int singleColorBrandIcon,
                               int badgeIcon,
                               int loginIcon,
                               int actionOneIcon,
                               int actionTwoIcon,
                               String creditsButtonText,
                               String subscriptionButtonText,
                               String nudgeComponentName,
                               String t9HintDescription,
                               int imMimeIcon,
                               int videoMimeIcon,
                               int voiceMimeIcon,
                               String packageName,
                               String accountType,
                               String accountHandle,
                               int authenticationState,
                               int status,
                               String dependentPackage) {
        this.title = title;
        this.summary = summary;
        this.actionOneTitle = actionOneTitle;
        this.actionTwoTitle = actionTwoTitle;
        this.brandIcon = brandIcon;
        this.singleColorBrandIcon = singleColorBrandIcon;
        this.badgeIcon = badgeIcon;
        this.loginIcon = loginIcon;
        this.actionOneIcon = actionOneIcon;
        this.actionTwoIcon = actionTwoIcon;
        this.creditsButtonText = creditsButtonText;
        this.subscriptionButtonText = subscriptionButtonText;
        this.nudgeComponent = nudgeComponentName;
        this.t9HintDescription = t9HintDescription;
        this.imMimeIcon = imMimeIcon;
        this.videoMimeIcon = videoMimeIcon;
        this.voiceMimeIcon = voiceMimeIcon;
        this.packageName = packageName;
        this.accountType = accountType;
        this.accountHandle = accountHandle;
        this.authenticationState = authenticationState;
        this.status = status;
        this.dependentPackage = dependentPackage;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccountHandle() {
        return accountHandle;
    }

    public int getAuthenticationState() {
        return authenticationState;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Like the other icon getters, this can return -1 for an instance built from a TypedArray that
     * lacked the attribute.
     */
    public int getBrandIcon() {
        return brandIcon;
    }

    public int getSingleColorBrandIcon() {
        return singleColorBrandIcon;
    }

    public int getBadgeIcon() {
        return badgeIcon;
    }

    public int getLoginIcon() {
        return loginIcon;
    }

    public int getActionOneIcon() {
        return actionOneIcon;
    }

    public int getActionTwoIcon() {
        return actionTwoIcon;
    }

    public String getActionOneTitle() {
        return actionOneTitle;
    }

    public String getActionTwoTitle() {
        return actionTwoTitle;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSubscriptionButtonText() {
        return subscriptionButtonText;
    }

    public String getCreditsButtonText() {
        return creditsButtonText;
    }

    public String getNudgeComponent() {
        return nudgeComponent;
    }

    public String getDependentPackage() {
        return dependentPackage;
    }

    public String getT9HintDescription() {
        return t9HintDescription;
    }

    public int getImMimeIcon() {
        return imMimeIcon;
    }

    public int getVideoMimeIcon() {
        return this.videoMimeIcon;
    }

    public int getVoiceMimeIcon() {
        return this.voiceMimeIcon;
    }

     /* Internal constructor to read from parcel */
    private InCallProviderInfo(Parcel source) {
        // The reads below must follow writeToParcel field for field; moving one read without the
        // matching write shifts every later value into the wrong field.
        final ParcelableUtil.Reader reader = ParcelableUtil.getReader(source);

        // If start reports a negative value, no field is read and all of them keep Java defaults:
        // null strings and zero ints, not the -1 the TypedArray constructor uses.
        if (reader.start() >= 0) {
            this.title = source.readString();
            this.summary = source.readString();
            this.packageName = source.readString();
            this.actionOneTitle = source.readString();
            this.actionTwoTitle = source.readString();
            this.accountType = source.readString();
            this.accountHandle = source.readString();
            this.authenticationState = source.readInt();
            this.status = source.readInt();
            this.brandIcon = source.readInt();
            this.badgeIcon = source.readInt();
            this.loginIcon = source.readInt();
            this.actionOneIcon = source.readInt();
            this.actionTwoIcon = source.readInt();
            this.subscriptionButtonText = source.readString();
            this.creditsButtonText = source.readString();
            this.nudgeComponent = source.readString();
            this.dependentPackage = source.readString();
            this.t9HintDescription = source.readString();
            // The four int fields after t9HintDescription are read last because writeToParcel
            // writes them last.
            this.singleColorBrandIcon = source.readInt();
            this.imMimeIcon = source.readInt();
            this.videoMimeIcon = source.readInt();
            this.voiceMimeIcon= source.readInt();
        }
        // finish runs whether or not the fields were read, so the reader closes in both branches.
        reader.finish();
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field write sits between writer.start(0) and writer.finish(), mirroring the reader
        // calls in the Parcel constructor.
        final ParcelableUtil.Writer writer = ParcelableUtil.getWriter(dest);
        writer.start(0);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeString(this.packageName);
        dest.writeString(this.actionOneTitle);
        dest.writeString(this.actionTwoTitle);
        dest.writeString(this.accountType);
        dest.writeString(this.accountHandle);
        dest.writeInt(this.authenticationState);
        dest.writeInt(this.status);
        dest.writeInt(this.brandIcon);
        dest.writeInt(this.badgeIcon);
        dest.writeInt(this.loginIcon);
        dest.writeInt(this.actionOneIcon);
        dest.writeInt(this.actionTwoIcon);
        dest.writeString(this.subscriptionButtonText);
        dest.writeString(this.creditsButtonText);
        dest.writeString(this.nudgeComponent);
        dest.writeString(this.dependentPackage);
        dest.writeString(this.t9HintDescription);
        dest.writeInt(this.singleColorBrandIcon);
        dest.writeInt(this.imMimeIcon);
        dest.writeInt(this.videoMimeIcon);
        dest.writeInt(this.voiceMimeIcon);
        writer.finish();
    }

    /**
     * Equality to compare one InCallProviderInfo instance to another
     * @param o the other object to be compared to this
     * @return true if the two InCallProviderInfo objects are equal
     */
    @Override
    public boolean equals(Object o) {
        // A null or foreign-typed argument fails instanceof and falls through to false. String
        // fields use ObjectUtils.equal, so two null titles count as equal.
        if (o instanceof InCallProviderInfo) {
            final InCallProviderInfo other = (InCallProviderInfo) o;
            return ObjectUtils.equal(other.title, title)
                    && ObjectUtils.equal(other.summary, summary)
                    && ObjectUtils.equal(other.packageName, packageName)
                    && ObjectUtils.equal(other.actionOneTitle, actionOneTitle)
                    && ObjectUtils.equal(other.actionTwoTitle, actionTwoTitle)
                    && ObjectUtils.equal(other.accountType, accountType)
                    && ObjectUtils.equal(other.accountHandle, accountHandle)
                    && other.authenticationState == authenticationState
                    && other.status == status
                    && other.brandIcon == brandIcon
                    && other.badgeIcon == badgeIcon
                    && other.loginIcon == loginIcon
                    && other.actionOneIcon == actionOneIcon
                    && other.actionTwoIcon == actionTwoIcon
                    && ObjectUtils.equal(other.subscriptionButtonText, subscriptionButtonText)
                    && ObjectUtils.equal(other.creditsButtonText, creditsButtonText)
                    && ObjectUtils.equal(other.nudgeComponent, nudgeComponent)
                    && ObjectUtils.equal(other.dependentPackage, dependentPackage)
                    && ObjectUtils.equal(other.t9HintDescription, t9HintDescription)
                    && other.singleColorBrandIcon == singleColorBrandIcon
                    && other.imMimeIcon == imMimeIcon
                    && other.videoMimeIcon == videoMimeIcon
                    && other.voiceMimeIcon == voiceMimeIcon;
        }
        return false;
    }

    /**
     * Example: packageName null, title null and status 2 give 31 * (31 * 0 + 0) + 2 = 2. Infos
     * that differ only in fields outside these three share a hash.
     */
    @Override
    public int hashCode() {
        // Built from fields that equals compares, so equal infos hash alike.
        return 31 * (31 * ObjectUtils.hashOf(packageName) + ObjectUtils.hashOf(title)) + status;
    }

    /**
     * Rebuilds instances from a Parcel through parseParcel and the private constructor; newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<InCallProviderInfo> CREATOR = new Creator<InCallProviderInfo>() {
        public InCallProviderInfo[] newArray(int size) {
            return new InCallProviderInfo[size];
        }

        public InCallProviderInfo createFromParcel(Parcel source) {
            return InCallProviderInfo.parseParcel(source);
        }
    };

    private static InCallProviderInfo parseParcel(Parcel source) {
        return new InCallProviderInfo(source);
    }

    private static InCallProviderInfo[] newArrayOf (int size) {
        return new InCallProviderInfo[size];
    }
}
