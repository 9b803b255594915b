/*
 * Enumerates two kinds of target application, each pairing an intent action string with a display
 * label. It crosses process boundaries as its constant name and is rebuilt with valueOf.
 */
package com.zenralia.ambient.deeplink.applicationtype;

import android.os.Parcel;
import android.os.Parcelable;

public enum DeepLinkApplicationType
  implements Parcelable
{
  NOTE("com.zenralia.ambient.intent.action.deeplink.Note", "Take a Note"),
  TASK("com.zenralia.ambient.intent.action.deeplink.Task", "Make a Task");
  
  private DeepLinkApplicationType(String action, String name)
  {
    this.mAction = action;
    this.mName = name;
  }
  
  public final String getName()
  {
    return this.mName;
  }
  
  public final String getAction()
  {
    return this.mAction;
  }
  
  @Override
  public final int describeContents() {
    // Returns 0 because nothing written here is a file descriptor.
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    // toString is not overridden, so this writes the constant name, such as NOTE, and not the
    // action or the label.
    parcel.writeString(toString());
  }
  
  public static final Parcelable.Creator<DeepLinkApplicationType> CREATOR = new Parcelable.Creator<DeepLinkApplicationType>() {
    @Override
    public final DeepLinkApplicationType createFromParcel(Parcel parcel) {
      // If the name is one this enum does not define, valueOf throws IllegalArgumentException, and
      // a null string makes it throw NullPointerException.
      return DeepLinkApplicationType.valueOf(parcel.readString());
    }

    @Override
    public final DeepLinkApplicationType[] newArray(int size) {
      return new DeepLinkApplicationType[size];
    }
  };
  private String mAction;
  private String mName;
}
