package com.zenralia.ambient.deeplink.linkcontent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kinds of content a deep link is asked for; each has a content class that builds its intent.
 */
public enum DeepLinkContentType
  implements Parcelable
{
  CALL("Call"),
  EMAIL("Email"),
  EVENT("Event");

  private DeepLinkContentType(String name)
  {
    this.mName = name;
  }

  public final String getName()
  {
    return this.mName;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    // Written as the constant name, read back with valueOf.
    parcel.writeString(toString());
  }

  public static final Parcelable.Creator<DeepLinkContentType> CREATOR = new Parcelable.Creator<DeepLinkContentType>() {
    @Override
    public final DeepLinkContentType createFromParcel(Parcel parcel) {
      return DeepLinkContentType.valueOf(parcel.readString());
    }

    @Override
    public final DeepLinkContentType[] newArray(int size) {
      return new DeepLinkContentType[size];
    }
  };
  private String mName;
}
