package com.zenralia.ambient.discovery.nudge;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenralia.ambient.internal.ParcelBlocks;

import java.util.HashMap;
import java.util.Map;

/**
 * A Nudge that will cause a dialog to appear consisting of a title, subhead and up to two
 * buttons - a "Positive" button for confirming and a "Negative" button for refusing/cancelling.
 * The two button types can each perform a distinct {@link android.app.PendingIntent} upon clicking.
 * They can also be customized with their own text.
 */
public class DialogNudge extends Nudge implements Parcelable {

    /**
     * Upper bounds in pixels for the title image, checked by isValidTitleImage. Both limits are
     * inclusive, so a 1224 x 160 image is accepted.
     */
    private static final int maxTitleWidth = 1224;
    private static final int maxTitleHeight = 160;
    private Bitmap titleImage;
    private SubheadPosition subheadPosition;
    /**
     * Keyed by the DialogInterface button constant, so the dialog holds at most one button of each
     * kind.
     */
    private HashMap<Integer, Button> buttons;

    public enum SubheadPosition { TOP, BOTTOM }

    public DialogNudge(String id,
                       SubheadPosition subheadPosition,
                       String title,
                       String message) {
        // A dialog nudge is always IMMEDIATE, because the type is not a constructor parameter.
        super(id, Type.IMMEDIATE, title, message);
        this.subheadPosition = subheadPosition;
        this.buttons = new HashMap<Integer, Button>();
    }

    @Override
    public int getSubclassType() {
        return SUBCLASS_TYPE_DIALOG_NUDGE;
    }

    @Override
    final void writeSubclassData(Parcel out) {
        // The field order here must match readSubclassData exactly: title image, subhead position,
        // button keys, then the buttons.
        out.writeParcelable(titleImage, 0);
        out.writeSerializable(subheadPosition);
        if (buttons == null) {
            buttons = new HashMap<Integer, Button>();
        }
        // keys[i] and buttonArray[i] come from the same map entry, so each key stays paired with
        // its button across the parcel. Their order follows the map's iteration order.
        int[] keys = new int[buttons.size()];
        Button[] buttonArray = new Button[buttons.size()];
        int i = 0;
        for (Map.Entry<Integer, Button> entry : buttons.entrySet()) {
            keys[i] = entry.getKey();
            buttonArray[i] = entry.getValue();
            i++;
        }
        out.writeIntArray(keys);
        out.writeTypedArray(buttonArray, 0);
    }

    @Override
    final void readSubclassData(Parcel in) {
        // This runs from inside the Nudge(Parcel) constructor, before any field initializer of
        // this class would run. None of these fields has an initializer, so the values read here
        // stay set. Adding an initializer to any of them would overwrite the unparcelled value.
        titleImage = in.readParcelable(Bitmap.class.getClassLoader());
        subheadPosition = (SubheadPosition) in.readSerializable();
        buttons = new HashMap<Integer, Button>();
        int[] keys = in.createIntArray();
        Button[] buttonArray = in.createTypedArray(Button.CREATOR);
        // If either array is null, the dialog unparcels with no buttons.
        if (keys != null && buttonArray != null) {
            for (int i = 0; i < keys.length; i++) {
                // If the two arrays differ in length, only pairs up to the shorter length are
                // kept. For example, 2 keys and 1 button give one entry.
                if (i < keys.length && i < buttonArray.length) {
                    buttons.put(keys[i], buttonArray[i]);
                }
            }
        }

    }

    protected DialogNudge(Parcel in) {
        // The base constructor reads every field, including this class's fields through
        // readSubclassData.
        super(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<DialogNudge> CREATOR
            = new Parcelable.Creator<DialogNudge>() {
        public DialogNudge createFromParcel(Parcel in) {
            return new DialogNudge(in);
        }

        public DialogNudge[] newArray(int size) {
            return new DialogNudge[size];
        }
    };

    public Bitmap getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(Bitmap titleImage) {
        // A null bitmap also fails the check, so this setter cannot clear the title image.
        if (!isValidTitleImage(titleImage)) {
            throw new IllegalArgumentException("Title image Bitmap is too large!"
                    + " Must be less than 1224 X 60 pixels!");
        }
        this.titleImage = titleImage;
    }

    private static boolean isValidTitleImage(Bitmap titleImage) {
        if (titleImage != null
                && titleImage.getWidth() <= maxTitleWidth
                && titleImage.getHeight() <= maxTitleHeight) {
            return true;
        }
        return false;
    }

    public SubheadPosition getSubheadPosition() {
        return subheadPosition;
    }

    public Button getButton(int which) {
        // Returns null when no button of that kind was added.
        return buttons.get(which);
    }

    /**
     * Sets the buttons to represent the positive, negative, or neutral button of an
     * AlertDialog.  Currently, only the positive and negative buttons have effects.
     *
     * @param button The button to add to the dialog.
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
     * int)
     * @see android.content.DialogInterface#BUTTON_NEUTRAL
     * @see android.content.DialogInterface#BUTTON_NEGATIVE
     * @see android.content.DialogInterface#BUTTON_POSITIVE
     */
    public void addButton(Button button) {
        int which = button.getWhichButton();
        // Any other value, BUTTON_NEUTRAL included, is dropped without error. A second button of
        // the same kind replaces the first.
        if (which == DialogInterface.BUTTON_POSITIVE
                || which == DialogInterface.BUTTON_NEGATIVE) {
            buttons.put(which, button);
        }
    }

    /**
     * A parcelable class which defines a button. This includes which button
     * the user can click on (Positive, Negative or Neutral) along with
     * a PendingIntent that is sent on click.
     */
    public static class Button implements Parcelable {

        private String text;
        private int whichButton;
        private PendingIntent onClickIntent;

        public Button(String buttonText,
                      int whichButton,
                 PendingIntent onClickIntent) {

            this.text = buttonText;
            this.whichButton = whichButton;
            this.onClickIntent = onClickIntent;
        }

        private Button(Parcel in) {
            // The reads must follow writeToParcel's order: text, which button, then the intent.
            // This reader pairs with the block that writeToParcel opens.
            final ParcelBlocks.ParcelBlockReader reader = ParcelBlocks.openReader(in, false);
            text = in.readString();
            whichButton = in.readInt();
            onClickIntent = in.readParcelable(PendingIntent.class.getClassLoader());
            reader.skipBlock();
        }

        public String getText() {
            return text;
        }

        public int getWhichButton() {
            return whichButton;
        }

        public PendingIntent getOnClickIntent() {
            return onClickIntent;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The block is closed by finish() after the last field. A new field must be written
            // before finish() and read before skipBlock() in the parcel constructor.
            final ParcelBlocks.ParcelBlockWriter writer = ParcelBlocks.openWriter(0, out, false);
            out.writeString(text);
            out.writeInt(whichButton);
            out.writeParcelable(onClickIntent, 0);
            writer.finish();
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
