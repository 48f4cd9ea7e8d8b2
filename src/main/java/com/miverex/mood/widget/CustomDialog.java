/*
 * Builds an input dialog in code: the Builder only stores the title, message, button texts and
 * listeners, and create() turns them into a vertical layout of title, text field and a row of
 * buttons. The click handlers capture the new dialog and the text field, so the positive listener
 * gets the text as it is at the moment of the click. Setters can be called in any order before
 * create(), and each create() call makes a new dialog.
 */
package com.miverex.mood.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Input dialog: a title, a text field (pre-filled with the message) and two buttons. The positive
 * button hands the entered text to its CustomDialogInterface; neither button closes the dialog by
 * itself, the listeners do.
 */
public class CustomDialog extends Dialog {

    /**
     * Called by the positive button with the dialog, BUTTON_POSITIVE and the field's current text.
     */
    public interface CustomDialogInterface {
        void positiveButtonClick(DialogInterface dialog, int which, String content);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private CustomDialogInterface positiveButtonListener;
        private DialogInterface.OnClickListener negativeButtonListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, CustomDialogInterface listener) {
            this.positiveButtonText = text;
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonListener = listener;
            return this;
        }

        public CustomDialog create() {
            // Final so the click handlers below can pass this same dialog to the listeners.
            final CustomDialog dialog = new CustomDialog(context);
            // Android only accepts window features before setContentView is called, so this comes
            // first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 16 density-independent pixels converted to pixels for the padding.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);

            TextView txt_title = new TextView(context);
            txt_title.setText(title);
            // The plain number is taken in scaled pixels by TextView.setTextSize.
            txt_title.setTextSize(17);
            txt_title.setGravity(Gravity.CENTER);
            root.addView(txt_title);

            final EditText edit_content = new EditText(context);
            if (message != null) {
                edit_content.setText(message);
                // Puts the cursor after the pre-filled text so typing carries on from it.
                edit_content.setSelection(message.length());
            }
            root.addView(edit_content, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // A null text means no button is made, so a listener set together with it is never
            // called.
            if (negativeButtonText != null) {
                Button btnNegative = new Button(context);
                btnNegative.setText(negativeButtonText);
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeButtonListener != null) {
                            negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
                // Width 0 with weight 1 shares the row evenly: two buttons get half each, a single
                // button the whole row.
                buttons.addView(btnNegative, new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            if (positiveButtonText != null) {
                Button btnPositive = new Button(context);
                btnPositive.setText(positiveButtonText);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveButtonListener != null) {
                            // The text is read here, at click time, not when the dialog was built.
                            positiveButtonListener.positiveButtonClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE, edit_content.getText().toString());
                        }
                    }
                });
                buttons.addView(btnPositive, new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(buttons);

            dialog.setContentView(root);
            return dialog;
        }
    }
}
