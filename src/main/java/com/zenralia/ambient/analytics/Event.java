package com.zenralia.ambient.analytics;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Representation of an event. See {@link com.zenralia.ambient.analytics.Event.Builder}
 * for more details.
 */
public class Event implements Parcelable {
    private String mCategory;
    private String mAction;
    private long mTimeStamp;
    /**
     * build() replaces this empty map with the builder's map, so only an Event made without a
     * builder keeps it.
     */
    private ContentValues mCustomValues = new ContentValues();

    private Event() {
    }

    private Event(Parcel in) {
        mCategory = in.readString();
        mAction = in.readString();
        mTimeStamp = in.readLong();
        mCustomValues = ContentValues.CREATOR.createFromParcel(in);
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCategory);
        dest.writeString(mAction);
        dest.writeLong(mTimeStamp);
        mCustomValues.writeToParcel(dest, flags);
    }

    /**
     * Returns the category of the event.
     * @return the category as a non-null string if set, null otherwise
     */
    public String getCategory() {
        return mCategory;
    }

    /**
     * Returns the action of the event.
     * @return the action as a non-null string if set, null otherwise
     */
    public String getAction() {
        return mAction;
    }

    /**
     * Returns the time stamp of when this event took place.
     * @return the time stamp of the event in the form of the number
     * of milliseconds that have elapsed since January 1, 1970 until the
     * event was built.
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Returns the custom fields specified with the event
     * @return the custom fields of the event
     */
    public ContentValues getCustomFields() {
        // Returns the live map, not a copy. It is the same map the builder held, so later addField
        // calls on that builder also change this event.
        return mCustomValues;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // The separator depends on the platform, for example "\n" on Android.
        String NEW_LINE = System.getProperty("line.separator");
        result.append(this.getClass().getName() + " Event {" + NEW_LINE);
        result.append(" Category: " + getCategory() + NEW_LINE);
        result.append(" Action: " + getAction() + NEW_LINE);
        result.append(" Time Stamp: " + getTimeStamp() + NEW_LINE);
        result.append(" Custom Fields: " + getCustomFields() + NEW_LINE);
        result.append("}");
        return result.toString();
    }

    /**
     * Utility for creating custom {@link com.zenralia.ambient.analytics.Event}.
     *
     * Example
     * <pre class="prettyprint">
     * new Event.Builder("SearchQuery", "ClickedSearchResult")
     *     .addField("position", 3L)
     *     .build();
     * </pre>
     */
    public static class Builder {
        private String mCategory;
        private String mAction;
        private ContentValues mCustomValues;

        /**
         * Starts with no custom fields. Category and action can still be replaced through the
         * setters.
         */
        public Builder(String category, String action) {
            mCustomValues = new ContentValues();
            mCategory = category;
            mAction = action;
        }

        /**
         * Sets the category of the event. For example, UI, Action,
         * Notification, etc.
         * @param category the category of the event. Should not be null.
         */
        public Builder setCategory(String category) {
            mCategory = category;
            return this;
        }

        /**
         * Sets the action of the event. For example, OpenedMenu, SelectedItem,
         * AdjustedSetting
         * @param action the action of the event. Should not be null.
         */
        public Builder setAction(String action) {
            mAction = action;
            return this;
        }

        /**
         * Add a custom field with a String value to the event.
         * @param label the label of the field
         * @param value the value of the field
         * @return the same builder
         */
        public Builder addField(String label, String value) {
            // Adding a label that already exists replaces its earlier value, whatever its type. A
            // null value is kept here but skipped when the event is stored.
            mCustomValues.put(label, value);
            return this;
        }

        /**
         * Add a custom field with a long value to the event.
         * @param label the label of the field
         * @param value the value of the field
         * @return the same builder
         */
        public Builder addField(String label, Long value) {
            mCustomValues.put(label, value);
            return this;
        }

        /**
         * Add a custom field with a float value to the event.
         * @param label the label of the field
         * @param value the value of the field
         * @return the same builder
         */
        public Builder addField(String label, Float value) {
            mCustomValues.put(label, value);
            return this;
        }

        /**
         * Add a custom field with a double value to the event.
         * @param label the label of the field
         * @param value the value of the field
         * @return the same builder
         */
        public Builder addField(String label, Double value) {
            mCustomValues.put(label, value);
            return this;
        }

        /**
         * Add a custom field with a boolean value to the event.
         * @param label the label of the field
         * @param value the value of the field
         * @return the same builder
         */
        public Builder addField(String label, Boolean value) {
            mCustomValues.put(label, value);
            return this;
        }

        /**
         * Builds an Event from the state of this builder, stamped with
         * the current time.
         * @return the Event created from this builder.
         */
        public Event build() {
            // The time stamp is taken here, not when the builder was created. The custom field map
            // is copied, so fields added to the builder later do not reach this event.
            Event event = new Event();
            event.mCategory = mCategory;
            event.mAction = mAction;
            event.mCustomValues = new ContentValues(mCustomValues);
            event.mTimeStamp = System.currentTimeMillis();
            return event;
        }
    }
}
