/*
 * Shows a centred message with confirm and cancel buttons and an optional close icon; instances
 * come only from Builder, which copies its settings into a new dialog. The copied fields are read
 * in onCreate, so they take effect when the dialog is first shown. Button taps go to onClick,
 * which reports confirm as 1 and cancel as 0 to the caller's listeners. Those listeners must
 * dismiss the dialog, except that a cancel tap with no listener dismisses it directly.
 */
package com.midalio.android.fate_it.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.ui.custom.AutoSplitTextView;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private String message;
    private String confirmText;
    private String cancelText;
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancelListener;
    private boolean cancelableOnTouchOutside;
    private boolean showCloseButton;

    /**
     * Private so that instances come only from Builder.build.
     */
    private ConfirmDialog(@NonNull Context context) {
        super(context, R.style.nl);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.d0:
                if(null != confirmListener) {
                    // the confirm button reports 1 as "which"
                    confirmListener.onClick(this,1);
                }
                break;
            case R.id.ch:
                if(null != cancelListener) {
                    // the cancel button reports 0 as "which"
                    cancelListener.onClick(this,0);
                } else {
                    dismiss();
                }
                break;
            // The close icon only dismisses the dialog and calls no listener.
            case R.id.oj:
                dismiss();
                break;

        }

    }

    /**
     * Strips the window's decor padding and sizes the window to wrap its content, centred.
     * bindViews must follow setContentView because it looks up views from that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        View decor = window.getDecorView();
        decor.setPadding(0,0,0,0);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        setContentView(R.layout.bz);
        // Builder.setCancelable ends up here, as the outside-touch setting.
        setCanceledOnTouchOutside(cancelableOnTouchOutside);
        bindViews();
    }

    private void bindViews() {
        View closeView = findViewById(R.id.oj);
        // The message view is cast to AutoSplitTextView, so the layout must use that type for this
        // id.
        TextView tvMessage = (AutoSplitTextView) findViewById(R.id.a71);
        Button btnConfirm = findViewById(R.id.d0);
        Button btnCancel = findViewById(R.id.ch);
        tvMessage.setText(message);
        btnConfirm.setText(confirmText);
        btnCancel.setText(cancelText);
        btnConfirm.setOnClickListener(this);
        closeView.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // The close icon is hidden unless setShowCloseButton(true) was called.
        closeView.setVisibility(showCloseButton ? View.VISIBLE: View.GONE);
    }

    /**
     * Collects the dialog's text, listeners and flags. Each setter returns the builder so calls
     * can be chained, and unset values stay null or false.
     */
    public static class Builder{
        private String message;
        private String confirmText;
        private String cancelText;
        private DialogInterface.OnClickListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;
        private Context context;
        private boolean cancelable;
        private boolean showCloseButton;

        public Builder(Context context){
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener){
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        public Builder setCancelButton(String text, DialogInterface.OnClickListener listener){
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setShowCloseButton(boolean showClose){
            showCloseButton = showClose;
            return this;
        }

        /**
         * Creates a new dialog on each call and copies the current settings into it; the dialog is
         * not shown yet.
         */
        public ConfirmDialog build() {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.message = message;
            dialog.confirmText = confirmText;
            dialog.cancelText = cancelText;
            dialog.showCloseButton = showCloseButton;
            dialog.confirmListener = confirmListener;
            dialog.cancelListener = cancelListener;
            dialog.cancelableOnTouchOutside = cancelable;
            return dialog;
        }
    }
}
