package com.zenralia.ambient.discovery.nudge;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenralia.ambient.internal.ObjectUtils;
import com.zenralia.ambient.internal.ParcelBlocks;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A Nudge that will cause a notification to appear showing a title, message, large icon and
 * up to three buttons which can perform their own PendingIntents when clicked.
 */
public class NotificationNudge extends Nudge implements Parcelable {

   /**
    * This field has no initializer because readSubclassData assigns it from inside the super
    * constructor. An initializer would run after that call and replace the unparcelled list.
    */
   private ArrayList<Button> buttons;
   private PendingIntent     contentIntent;
   /**
    * This initializer runs after super(in) returns. That is harmless because readSubclassData does
    * not use it.
    */
   private int maxButtons    = 3;
   private int largeIconResId;
   private Bitmap largeIconBitmap;

   public NotificationNudge(String id,
                                 Type type,
                                 String title,
                                 String message) {
      super(id, type, title, message);
      this.buttons = new ArrayList<>(maxButtons);
   }

   @Override
   public int getSubclassType() {
      return SUBCLASS_TYPE_NOTIFICATION_NUDGE;
   }

   @Override
   final void writeSubclassData(Parcel out) {
      // The write order must mirror readSubclassData: resource id, bitmap, buttons, then the
      // content intent.
      out.writeInt(largeIconResId);
      out.writeParcelable(largeIconBitmap, 0);
      if (buttons != null) {
         final Button[] buttonArray = new Button[buttons.size()];
         out.writeTypedArray(buttons.toArray(buttonArray), 0);
      } else {
         // A null list is written as a null array, and readSubclassData turns that back into an
         // empty list.
         out.writeTypedArray(null, 0);
      }
      out.writeParcelable(contentIntent, 0);
   }

   @Override
   final void readSubclassData(Parcel in) {
      // The list is always non-null after unparcelling, so getButtons and addButton can use it
      // directly.
      buttons = new ArrayList<Button>();
      largeIconResId = in.readInt();
      largeIconBitmap = in.readParcelable(Bitmap.class.getClassLoader());
      final Button[] buttonArray = in.createTypedArray(Button.CREATOR);
      if (buttonArray != null) {
         buttons.addAll(Arrays.asList(buttonArray));
      }
      contentIntent = in.readParcelable(PendingIntent.class.getClassLoader());
   }

   protected NotificationNudge(Parcel in) {
      super(in);
   }

   public int getLargeIconResId() {
      return largeIconResId;
   }

   /**
    * Returns the large icon bitmap if one is set; otherwise decodes {@link #getLargeIconResId()}
    * from the resources of the app named by {@link Nudge#getPackageName()}.
    *
    * @param context The Context used to get the sending app's Resources.
    * @return The large icon, or null if none is set or it cannot be resolved.
    */
   public Bitmap getLargeIconAsBitmap(Context context) {
      // If both are set, the bitmap wins over the resource id. A resource id of 0 counts as unset.
      // A package that is not installed yields null rather than an exception.
      Bitmap result = null;

      // If the large icon as bitmap is set, directly return that
      if (largeIconBitmap != null) {
         result = largeIconBitmap;
      } else {
         // Otherwise check if the application set the resId and we can get a bitmap from that
         if (largeIconResId != 0 && !TextUtils.isEmpty(getPackageName())) {
            Resources res;
            try {
               res = context.getPackageManager().getResourcesForApplication(getPackageName());
               result = BitmapFactory.decodeResource(res, largeIconResId);
            } catch (PackageManager.NameNotFoundException e) {
               // do nothing
            }
         }
      }
      return result;
   }

   public void setLargeIcon(int largeIconResId) {
      this.largeIconResId = largeIconResId;
   }

   public Bitmap getLargeIconBitmap() {
      return largeIconBitmap;
   }

   public void setLargeIcon(Bitmap largeIconBitmap) {
      this.largeIconBitmap = largeIconBitmap;
   }

   /**
    * @return The buttons which can be pressed to perform actions.
    */
   public Button[] getButtons() {
      // Each call returns a fresh array, but the Button objects in it are shared with this nudge.
      Button[] buttonArray = new Button[buttons.size()];
      return buttons.toArray(buttonArray);
   }

   public void setContentIntent(PendingIntent contentIntent) {
      this.contentIntent = contentIntent;
   }

   public PendingIntent getContentIntent() {
      return this.contentIntent;
   }

   /**
    * Adds a button to the notification.
    *
    * @param button The button to add to the notification.
    * @throws IllegalArgumentException if three buttons have already been added.
    */
   public void addButton(Button button) {
      // The check counts buttons already added, so the fourth call throws. A null button is not
      // rejected and counts toward the limit.
      if (buttons.size() >= maxButtons) {
         throw new IllegalArgumentException("Cannot add more than three buttons.");
      }
      buttons.add(button);
   }

   @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
   @Override
   public boolean equals(Object o) {
      final boolean result;
      if (o instanceof NotificationNudge) {
         NotificationNudge other = (NotificationNudge) o;
         boolean same = super.equals(o);

         // Bitmaps are compared only by width and height, not by pixel contents, and a nudge with
         // a bitmap never equals one without. largeIconResId takes no part in equality.
         if (null != largeIconBitmap) {
            if (null == other.getLargeIconBitmap()) {
               return false;
            }
            same = same && largeIconBitmap.getWidth() == other.largeIconBitmap.getWidth();
            same = same && largeIconBitmap.getHeight() == other.largeIconBitmap.getHeight();
         } else if (null != other.getLargeIconBitmap()) {
            return false;
         }

         same = same && ObjectUtils.equal(buttons, other.buttons);
         same = same && ObjectUtils.equal(contentIntent, other.contentIntent);
         result = same;
      } else {
         result = false;
      }
      return result;
   }

   @Override
   public int hashCode() {
      // The base hash, bitmap size, buttons and content intent are folded in the same order with
      // a multiplier of 31. The bitmap counts by its size, as in equals.
      final int bitmapHash = largeIconBitmap == null ? 0
            : 31 * largeIconBitmap.getWidth() + largeIconBitmap.getHeight();
      return 31 * ((31 * ((31 * super.hashCode()) + bitmapHash))
            + buttons.hashCode()) + ObjectUtils.hashOf(contentIntent);
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
   }

   public static final Parcelable.Creator<NotificationNudge> CREATOR
         = new Parcelable.Creator<NotificationNudge>() {
      public NotificationNudge createFromParcel(Parcel in) {
         return new NotificationNudge(in);
      }

      public NotificationNudge[] newArray(int size) {
         return new NotificationNudge[size];
      }
   };

   /**
    * A parcelable class which defines a notification button: its text along with
    * a PendingIntent that is sent when the user clicks on it.
    */
   public static class Button implements Parcelable {

      private String text;
      private PendingIntent onClickIntent;

      public Button(String buttonText, PendingIntent onClickIntent) {
         this.text = buttonText;
         this.onClickIntent = onClickIntent;
      }

      private Button(Parcel in) {
         // The reads follow writeToParcel's order, text then intent, inside the same block.
         final ParcelBlocks.ParcelBlockReader reader = ParcelBlocks.openReader(in, false);
         text = in.readString();
         onClickIntent = in.readParcelable(PendingIntent.class.getClassLoader());
         reader.skipBlock();
      }

      public String getText() {
         return text;
      }

      public PendingIntent getOnClickIntent() {
         return onClickIntent;
      }

      public void setOnClickIntent(PendingIntent onClickIntent) {
         this.onClickIntent = onClickIntent;
      }

      @Override
      public int describeContents() {
         return 0;
      }

      @Override
      public void writeToParcel(Parcel out, int flags) {
         // A new field goes before finish() and must also be read before skipBlock() in the parcel
         // constructor.
         final ParcelBlocks.ParcelBlockWriter writer = ParcelBlocks.openWriter(0, out, false);
         out.writeString(text);
         out.writeParcelable(onClickIntent, 0);
         writer.finish();
      }

      @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
      @Override
      public boolean equals(Object o) {
         final boolean result;
         if (o instanceof Button) {
            Button other = (Button) o;
            boolean same = true;
            same = same && ObjectUtils.equal(text, other.text);
            same = same && ObjectUtils.equal(onClickIntent, other.onClickIntent);
            result = same;
         } else {
            result = false;
         }
         return result;
      }

      @Override
      public int hashCode() {
         return 31 * (31 * (ObjectUtils.hashOf(text))) + ObjectUtils.hashOf(onClickIntent);
      }

      public static final Parcelable.Creator<Button> CREATOR
            = new Parcelable.Creator<Button>() {
         public Button createFromParcel(Parcel in) {
            return new Button(in);
         }

         public Button[] newArray(int size) {
            return new Button[size];
         }
      };
   }
}
