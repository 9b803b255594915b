package com.zenralia.ambient.discovery.nudge;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenralia.ambient.internal.ObjectUtils;
import com.zenralia.ambient.internal.ParcelBlocks;

import java.util.Date;

/**
 * The base class for Nudges: short text messages with a title, message and optional intents.
 * <p>
 * A Nudge is parcelled with its subclass type first, so that
 * {@link #unparcelNudgeByType(Parcel)} can construct the matching subclass,
 * either a {@link NotificationNudge} or a {@link DialogNudge}.
 */
public abstract class Nudge implements Parcelable {

    /**
     * These values are written first in every parcel and choose the subclass in
     * unparcelNudgeByType. Renumbering one breaks the reading of parcels that carry the old
     * number.
     */
    public static final int SUBCLASS_TYPE_NOTIFICATION_NUDGE = 0;
    public static final int SUBCLASS_TYPE_DIALOG_NUDGE = 1;

    protected static final int CURRENT_NUDGE_PARCELABLE_VERSION = 0;

    /**
     * All the possible types of Nudges that can be set.
     * Only TIMEBOXED Nudges expire, once {@link Nudge#getExpirationDate()} has passed.
     */
    public enum Type {

        /**
         * getValue's number, not the ordinal, is what goes into the parcel. fromValue must map
         * each number back to the same constant.
         */
        IMMEDIATE(0), TIMEBOXED(1), PERSISTENT(2);

        private int value;

        private Type(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }

        /**
         * Return the Type enum value that corresponds to the integer value.
         *
         * @param value Integer value as returned by {@link #getValue()}.
         * @return The matching Type.
         * @throws IllegalArgumentException if no Type has this value.
         */
        public static Type fromValue(final int value) {
            switch (value) {
                case 0:
                    return IMMEDIATE;
                case 1:
                    return TIMEBOXED;
                case 2:
                    return PERSISTENT;
                default:
                    throw new IllegalArgumentException("Invalid Type value.");
            }
        }
    }

    private String id;
    private Nudge.Type type;
    private String title;
    private String message;
    private String serviceKey;
    private String subhead;
    private long publishDate;
    /**
     * -1 means no expiration date is set. The current time is always greater than -1, so a
     * TIMEBOXED nudge left at -1 reports itself expired.
     */
    private long expirationDate = -1;
    private PendingIntent deleteIntent;
    private PendingIntent onShowIntent;
    private String packageName;

    protected Nudge(String id,
                    Type type,
                    String title,
                    String message) {

        // Null is rejected only here; the setters accept null.
        if (id == null) {
            throw new IllegalArgumentException("Id cannot be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null");
        }
        if (title == null) {
            throw new IllegalArgumentException("Title cannot be null");
        }
        if (message == null) {
            throw new IllegalArgumentException("Message cannot be null");
        }

        this.id = id;
        this.type = type;
        // The publish date defaults to the creation time in epoch milliseconds.
        this.publishDate = new Date().getTime();
        this.title = title;
        this.message = message;
    }

    /**
     * Constructs a Nudge from a {@link Parcel} written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in Must start with {@link Nudge#SUBCLASS_TYPE_NOTIFICATION_NUDGE} or
     * {@link Nudge#SUBCLASS_TYPE_DIALOG_NUDGE}.
     */
    protected Nudge(Parcel in) {

        // Skip the subclass type written first by writeToParcel.
        in.readInt();

        // Every read below must match writeToParcel in both order and type; a single mismatch
        // shifts all later fields.
        final ParcelBlocks.ParcelBlockReader reader = ParcelBlocks.openReader(in, false);

        this.id = in.readString();
        // Throws IllegalArgumentException for any type value other than 0, 1 or 2.
        this.type = Type.fromValue(in.readInt());
        this.title = in.readString();
        this.message = in.readString();
        this.subhead = in.readString();
        this.serviceKey = in.readString();
        this.publishDate = in.readLong();
        this.packageName = in.readString();
        this.expirationDate = in.readLong();
        //noinspection ConstantConditions
        this.deleteIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        this.onShowIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        // The subclass hook runs inside this constructor, before the subclass's own field
        // initializers.
        readSubclassData(in);
        reader.skipBlock();
    }

    public static Nudge unparcelNudgeByType(Parcel in) {
        Nudge result = null;
        // Peeks at the subclass type and then rewinds, because each subclass's parcel constructor
        // reads that int again itself.
        int startPos = in.dataPosition();
        int subtype = in.readInt();
        in.setDataPosition(startPos);

        switch (subtype) {
            case Nudge.SUBCLASS_TYPE_NOTIFICATION_NUDGE:
                result = NotificationNudge.CREATOR.createFromParcel(in);
                break;
            case Nudge.SUBCLASS_TYPE_DIALOG_NUDGE:
                result = DialogNudge.CREATOR.createFromParcel(in);
                break;
            // An unknown subtype returns null and leaves the parcel positioned at the start of the
            // nudge.
            default:
                break;
        }
        return result;
    }

    /**
     * Writes the subclass's own fields after the base fields.
     */
    abstract void writeSubclassData(Parcel out);

    /**
     * Reads the subclass's own fields, as written by {@link #writeSubclassData(Parcel)}.
     */
    abstract void readSubclassData(Parcel in);

    public abstract int getSubclassType();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // The subclass type is written before the block opens, so unparcelNudgeByType can read it
        // without a block reader.
        out.writeInt(getSubclassType());

        // Returns a block writer for writing primitives into a parcel.
        final ParcelBlocks.ParcelBlockWriter writer =
                ParcelBlocks.openWriter(CURRENT_NUDGE_PARCELABLE_VERSION, out, false);

        out.writeString(id);
        out.writeInt(type.getValue());
        out.writeString(title);
        out.writeString(message);
        out.writeString(subhead);
        out.writeString(serviceKey);
        out.writeLong(publishDate);
        out.writeString(packageName);
        out.writeLong(expirationDate);
        out.writeParcelable(deleteIntent, 0);
        out.writeParcelable(onShowIntent, 0);
        // Subclass fields go inside the same block, after all the base fields.
        writeSubclassData(out);

        writer.finish();
    }

    public static final Parcelable.Creator<Nudge> CREATOR
            = new Parcelable.Creator<Nudge>() {
        public Nudge createFromParcel(Parcel in) {
            return unparcelNudgeByType(in);
        }

        public Nudge[] newArray(int size) {
            return new Nudge[size];
        }
    };

    /**
     * @return The id that was set when the Nudge was created.
     */
    public String getId() {
        return id;
    }

    /**
     * @return One of {@link Nudge.Type#IMMEDIATE}, {@link Nudge.Type#TIMEBOXED}
     * or {@link Nudge.Type#PERSISTENT}.
     */
    public Nudge.Type getType() {
        return type;
    }

    /**
     * @return The main textual headline
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * @param title The main textual headline
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return The main textual content
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * @param message The main textual content
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    public long getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    /**
     * @param expirationDate Time in milliseconds after which the Nudge counts as expired.
     * This only applies to Nudges of type TIMEBOXED.
     */
    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setDeleteIntent(PendingIntent deleteIntent) {
        this.deleteIntent = deleteIntent;
    }

    public PendingIntent getDeleteIntent() {
        return deleteIntent;
    }

    public void setOnShowIntent(PendingIntent onShowIntent) {
        this.onShowIntent = onShowIntent;
    }

    public PendingIntent getOnShowIntent() {
        return onShowIntent;
    }

    /**
     * @return True if a Nudge is of {@link Nudge.Type#TIMEBOXED} and
     * it has exceeded its expiration date.
     */
    public boolean isExpired() {
        if (getType() == Nudge.Type.TIMEBOXED) {
            // The comparison is strict, so at exactly the expiration time the nudge is not yet
            // expired.
            return System.currentTimeMillis() > getExpirationDate();
        } else {
            return false;
        }
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        final boolean result;
        if (o instanceof Nudge) {
            Nudge other = (Nudge) o;
            boolean same = true;
            // packageName takes no part in equals or hashCode.
            same = same && id.equals(other.getId());
            same = same && type.equals(other.getType());
            same = same && title.equals(other.getTitle());
            same = same && message.equals(other.getMessage());
            same = same && ObjectUtils.equal(subhead, other.getSubhead());
            same = same && ObjectUtils.equal(serviceKey, other.getServiceKey());
            same = same && publishDate == other.getPublishDate();
            same = same && expirationDate == other.getExpirationDate();
            same = same && ObjectUtils.equal(onShowIntent, other.getOnShowIntent());
            same = same && ObjectUtils.equal(deleteIntent, other.getDeleteIntent());
            result = same;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds in the same fields that equals compares, in the same order, multiplying by 31 at
        // each step.
        return 31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31
                * id.hashCode() + type.hashCode())
                + title.hashCode()) + message.hashCode())
                + ObjectUtils.hashOf(subhead)) + ObjectUtils.hashOf(serviceKey))
                + ObjectUtils.hashOf(publishDate)) + ObjectUtils.hashOf(expirationDate))
                + ObjectUtils.hashOf(onShowIntent)) + ObjectUtils.hashOf(deleteIntent);
    }
}
