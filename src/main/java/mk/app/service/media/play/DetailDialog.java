/*
 * Builds an alert dialog with an OK button that only dismisses it. When both the URL and the
 * content values are non-null, the detail layout is inflated and set as the dialog's view;
 * otherwise no custom view is set.
 */
package mk.app.service.media.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import mk.app.service.R;

public class DetailDialog {
    private Activity mRefActivity;
    private View.OnClickListener mControlButtonListener;

    /**
     * Holds the activity used for inflating and building the dialog, along with the control
     * listener passed in.
     */
    public DetailDialog(final Activity activity, View.OnClickListener listener) {
        mRefActivity = activity;
        mControlButtonListener = listener;
    }

    public Dialog createDialog(String mUrl, ContentValues mContentValues) {
        View detailContentView = null;
        if (mUrl != null && mContentValues != null) {
            LayoutInflater li = LayoutInflater.from(mRefActivity);
            detailContentView = li.inflate(R.layout.dialog_detail_content, null);

            String sizeStr = "";
            if (sizeStr != null && !sizeStr.isEmpty()) {
                float size = Float.parseFloat(sizeStr)/1024/1024;
                if (size > 1) {
                    size = Math.round(size);
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mRefActivity);
        builder.setMessage("");
        builder.setView(detailContentView);
        // The OK button only dismisses the dialog; no other action runs.
        builder.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
