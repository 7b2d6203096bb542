/*
 * Forwards a cancel of the iris dialog to that dialog's handler as STATUS_ERROR_CANCEL. It holds
 * the dialog only through a weak reference, so this listener does not keep the dialog alive.
 */
package com.samsung.android.authfw.asm.authenticator.ui;

import android.content.DialogInterface;

import com.samsung.android.authfw.common.AsmLog;

import java.lang.ref.WeakReference;

final class DialogOnCancelListener implements DialogInterface.OnCancelListener {
    private final WeakReference<IrisIdentifyDialog> mDialog;
    
    public DialogOnCancelListener(IrisIdentifyDialog dialog) {
        this.mDialog = new WeakReference<>(dialog);
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // If the dialog has already been collected there is no handler to reach, so the cancel is
        // only logged and then dropped.
        IrisIdentifyDialog operation = mDialog.get();
        
        if (operation == null) {
            AsmLog.e(IrisIdentifyDialog.TAG, "onFinished : operation is null");
            return;
        }
        
        AsmLog.v(IrisIdentifyDialog.TAG, "onCancel");
        operation.mHandler.sendEmptyMessage(IrisIdentifyDialog.STATUS_ERROR_CANCEL);
    }
}
