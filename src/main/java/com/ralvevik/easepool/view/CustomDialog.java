/*
 * Builds a progress dialog that shows an image from the dialog_animation layout, tinted with a
 * colour resource and animated left to right. It stores the dialog in a field and returns it. The
 * caller must show it and later dismiss it.
 */
package com.ralvevik.easepool.view;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralvevik.easepool.R;

public class CustomDialog extends DialogFragment {

    AlertDialog mAlertDialog;

    public AlertDialog getProgressDialog(Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_animation, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setInverseBackgroundForced(true);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.ivProgress);
        Drawable drawable = imageView.getDrawable();
        // SRC_ATOP paints the colour only where the drawable already has pixels, so its shape and
        // transparency stay.
        drawable.setColorFilter(context.getResources().getColor(R.color.cpb_blue), PorterDuff.Mode.SRC_ATOP);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.left_to_right);
        imageView.startAnimation(anim);
        mAlertDialog = dialogBuilder.create();
        // Neither the back button nor a tap outside dismisses it, so the caller must call
        // dismiss() itself.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);

        return mAlertDialog;

    }
}
