/*
 * Sends STATUS_ERROR_CANCEL to the iris dialog's handler when the cancel text is tapped. It
 * reaches the dialog through a weak reference, so the listener does not keep the dialog alive.
 */
package com.samsung.android.authfw.asm.authenticator.ui;

import android.view.View;

import com.samsung.android.authfw.common.AsmLog;

import java.lang.ref.WeakReference;

final class OnClickListener implements View.OnClickListener {
    private final WeakReference<IrisIdentifyDialog> mDialog;
    
    public OnClickListener(IrisIdentifyDialog dialog) {
        this.mDialog = new WeakReference<>(dialog);
    }
    
    @Override
    public void onClick(View v) {
        IrisIdentifyDialog operation = mDialog.get();
        
        // A collected dialog means the click is only logged and nothing is sent.
        if (operation == null) {
            AsmLog.e(IrisIdentifyDialog.TAG, "onFinished : operation is null");
            return;
        }
        
        AsmLog.v(IrisIdentifyDialog.TAG, "onClick");
        operation.mHandler.sendEmptyMessage(IrisIdentifyDialog.STATUS_ERROR_CANCEL);
    }
}
