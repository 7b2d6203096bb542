/*
 * Builds a translucent, cancelable system-alert dialog for iris identification and reduces both of
 * the dismiss paths it wires up to one signal. A cancel, such as a back press, and a tap on the
 * cancel text both send STATUS_ERROR_CANCEL to the handler passed in. The handler sits in a
 * package-visible field that the two listeners read through their weak references to this dialog.
 * The preview image view is looked up only in onCreate.
 */
package com.samsung.android.authfw.asm.authenticator.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.authfw.R;
import com.samsung.android.authfw.asm.config.Feature;
import com.samsung.android.authfw.common.AsmLog;

public class IrisIdentifyDialog extends Dialog {
    static final String TAG = IrisIdentifyDialog.class.getSimpleName();
    public static final int STATUS_ERROR_CANCEL = 100;
    Handler mHandler;
    private DialogOnCancelListener mCancelListener = new DialogOnCancelListener(this);
    // Qualified name: DialogInterface.OnClickListener is inherited from Dialog and would shadow it
    private com.samsung.android.authfw.asm.authenticator.ui.OnClickListener mOnClickListener =
            new com.samsung.android.authfw.asm.authenticator.ui.OnClickListener(this);
    private ImageView mPreview;
    
    public IrisIdentifyDialog(Context context, Handler handler) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // The overlay permission is only checked and logged here; the window type is set to a
        // system alert whether or not the permission is granted.
        if (!Settings.canDrawOverlays(context)) {
            AsmLog.w(TAG, "can not draw overlay");
        } else {
            AsmLog.d(TAG, "can draw overlay");
        }
        mHandler = handler;
        WindowManager.LayoutParams attrs = new WindowManager.LayoutParams();
        attrs.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        attrs.dimAmount = 0.2f;
        getWindow().setAttributes(attrs);
        setContentView(R.layout.iris_preview_layout);
        // Making the dialog cancelable is what lets a back press reach mCancelListener, which then
        // reports the same cancel status as the cancel text.
        setCancelable(true);
        setOnCancelListener(mCancelListener);
        TextView textView = (TextView) findViewById(R.id.cancelText);
        textView.setOnClickListener(mOnClickListener);
    }
    
    /**
     * Returns null until onCreate has run, because mPreview is assigned only there.
     */
    public View getPreview() {
        return mPreview;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreview = (ImageView) findViewById(R.id.preview_image);
        if (Feature.isGalaxyBrand()) {
            ImageView logo = (ImageView) findViewById(R.id.iris_cancel_btn);
            logo.setImageResource(R.drawable.srs_footer_logo_mark_iris);
        }
    }
}
