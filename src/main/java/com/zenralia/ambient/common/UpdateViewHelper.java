/*
 * Builds the UI that asks the user to install or update the com.zenralia.ambient.core package,
 * either as an inline View or as a modal dialog. The updateState from CyanogenAmbientUtil picks
 * the message and the button label, and in both forms the button sends the user to the store
 * listing.
 */
package com.zenralia.ambient.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenralia.ambient.R;

public class UpdateViewHelper {

    public static View buildView(final Context context, int updateState) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View content = layoutInflater.inflate(R.layout.update_view, null);

        TextView msg = (TextView) content.findViewById(R.id.content_msg);
        // getMsgLabel and getButtonLabel return 0 for SUCCESS or any unknown state, so only
        // MISSING and VERSION_UPDATE_REQUIRED map to text.
        msg.setText(getMsgLabel(updateState));

        Button button = (Button) content.findViewById(R.id.content_button);
        button.setText(getButtonLabel(updateState));
        button.findViewById(R.id.content_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openStoreListing(context);
            }
        });
        return content;
    }

    /**
     * Takes the user to the core package's store listing.
     */
    private static void openStoreListing(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity Context, such as the one
        // buildView receives.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.zenralia.ambient.core"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static int getMsgLabel(int updateState) {
        int message = 0;
        switch (updateState) {
            case CyanogenAmbientUtil.MISSING:
                message = R.string.install_ambient_msg;
                break;
            case CyanogenAmbientUtil.VERSION_UPDATE_REQUIRED:
                message = R.string.update_ambient_msg;
                break;
        }
        return message;
    }

    private static int getButtonLabel(int updateState) {
        int label = 0;
        switch (updateState) {
            case CyanogenAmbientUtil.MISSING:
                label = R.string.install_button_title;
                break;
            case CyanogenAmbientUtil.VERSION_UPDATE_REQUIRED:
                label = R.string.update_button_title;
                break;
        }
        return label;
    }

    public static void showDialog(final Activity activity, int updateState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.update_ambient_title);
        dialogBuilder.setMessage(getMsgLabel(updateState));
        dialogBuilder.setPositiveButton(getButtonLabel(updateState), null); // Set to null. We override the onclick
        AlertDialog dialog = dialogBuilder.create();
        // Touches outside the dialog won't close it, but the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The positive button exists only after show(). Replacing its listener means a tap opens
        // the store but leaves the dialog open, because the builder's default dismissing listener
        // is gone.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                openStoreListing(activity);
            }
        });
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden elements free their layout space.
     */
    public static void toggleElements(View content, boolean enable) {
        TextView msg = (TextView) content.findViewById(R.id.content_msg);
        msg.setVisibility(enable ? View.VISIBLE : View.GONE);

        Button button = (Button) content.findViewById(R.id.content_button);
        button.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private UpdateViewHelper() {

    }
}
