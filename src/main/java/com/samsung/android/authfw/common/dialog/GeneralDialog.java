/*
 * Shows an AlertDialog whose title, message, buttons and cancelability all come from the argument
 * Bundle under DialogFactory's keys. Each click or cancel writes the result code and the
 * do-not-show flag back into that same Bundle, passes it to the listener, then has DialogFactory
 * drop the tag. The listener lives only in a field set by newInstance, so a fragment recreated
 * from saved state has none, and onCreate dismisses such a fragment at once.
 */
package com.samsung.android.authfw.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import com.samsung.android.authfw.R;
import com.samsung.android.authfw.common.CommonLog;

public class GeneralDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String TAG = GeneralDialog.class.getSimpleName();

    /**
     * Default for absent int arguments; each title, message and button is applied only when its id
     * differs from it.
     */
    public static final int UNDEFINED = -1;

    private AlertDialog mAlertDialog;

    private CheckBox mDoNotShowCheckBox;

    private DialogFactory.DialogResultListener mInterface = null;

    private boolean isChecked() {
        // Reports false whenever no checkbox has been assigned.
        return mDoNotShowCheckBox != null && mDoNotShowCheckBox.isChecked();
    }

    public static GeneralDialog newInstance(Bundle args, DialogFactory.DialogResultListener dialogResultListener) {
        GeneralDialog dialogFragment = new GeneralDialog();
        dialogFragment.setArguments(args);
        dialogFragment.setListener(dialogResultListener);
        return dialogFragment;
    }

    private void setListener(DialogFactory.DialogResultListener dialogResultListener) {
        mInterface = dialogResultListener;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (mInterface != null && getArguments() != null) {
            CommonLog.i(TAG, "onCancel");
            Bundle arguments = getArguments();
            // A cancel is reported as the negative button, so listeners cannot tell a cancel from
            // a negative click.
            arguments.putInt(DialogFactory.BUNDLE_RESULT_CODE, DialogInterface.BUTTON_NEGATIVE);
            arguments.putBoolean(DialogFactory.BUNDLE_RESULT_DO_NOT_SHOW_CHECKED, isChecked());
            // The listener runs before the tag is cleared, so DialogFactory still counts this
            // dialog as tracked during the callback.
            mInterface.onDialogResult(GeneralDialog.this, getArguments());
            DialogFactory.clearDialog(
                    getFragmentManager(),
                    DialogFactory.GENERAL_DIALOG,
                    arguments.getInt(DialogFactory.BUNDLE_REQUEST_CODE));
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (mInterface != null && getArguments() != null) {
            CommonLog.i(TAG, "onClick - which : " + which + " request code : " + getArguments().getInt(DialogFactory.BUNDLE_REQUEST_CODE, UNDEFINED));
            Bundle arguments = getArguments();
            // Which is the platform button constant: BUTTON_POSITIVE -1, BUTTON_NEGATIVE -2 or
            // BUTTON_NEUTRAL -3.
            arguments.putInt(DialogFactory.BUNDLE_RESULT_CODE, which);
            arguments.putBoolean(DialogFactory.BUNDLE_RESULT_DO_NOT_SHOW_CHECKED, isChecked());
            mInterface.onDialogResult(GeneralDialog.this, getArguments());
            DialogFactory.clearDialog(getFragmentManager(), DialogFactory.GENERAL_DIALOG,
                    arguments.getInt(DialogFactory.BUNDLE_REQUEST_CODE));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved state means the fragment was recreated and has lost its listener, so it is
            // dismissed rather than shown without one.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleId = getArguments().getInt(DialogFactory.BUNDLE_TITLE_ID, UNDEFINED);
        String titleString = getArguments().getString(DialogFactory.BUNDLE_TITLE_STRING, null);
        int messageId = getArguments().getInt(DialogFactory.BUNDLE_MESSAGE_ID, UNDEFINED);
        int positiveBtnResId =
                getArguments().getInt(DialogFactory.BUNDLE_POSITIVE_BTN_ID, UNDEFINED);
        int negativeBtnResId =
                getArguments().getInt(DialogFactory.BUNDLE_NEGATIVE_BTN_ID, UNDEFINED);
        int neutralBtnResId = getArguments().getInt(DialogFactory.BUNDLE_NEUTRAL_BTN_ID, UNDEFINED);
        String message = getArguments().getString(DialogFactory.BUNDLE_MESSAGE_STRING, null);
        boolean cancelable = getArguments().getBoolean(DialogFactory.BUNDLE_CANCELABLE, true);
        getArguments().getBoolean(DialogFactory.BUNDLE_DO_NOT_SHOW_OPTION, false);
        getArguments().getString(DialogFactory.BUNDLE_DEX_ALERT_MESSAGE, null);
        int customTitleResourceId =
                getArguments().getInt(DialogFactory.BUNDLE_CUSTOM_TITLE_RESOURCE_ID, UNDEFINED);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.GeneralDialogTheme);
        // A title id wins over a title string; if neither is set the dialog has no title.
        if (titleId != UNDEFINED) {
            builder.setTitle(titleId);
        } else if (titleString != null) {
            builder.setTitle(titleString);
        }

        // A custom title layout replaces any plain title set above.
        if (customTitleResourceId != UNDEFINED) {
            builder.setTitle(null);
            builder.setCustomTitle(getActivity().getLayoutInflater().inflate(
                    customTitleResourceId, null));
        }

        // Likewise a message id wins over a message string.
        if (messageId != UNDEFINED) {
            builder.setMessage(messageId);
        } else if (message != null) {
            builder.setMessage(message);
        }
        if (positiveBtnResId != UNDEFINED) {
            // This fragment is the click listener for every button, so all clicks reach onClick.
            builder.setPositiveButton(positiveBtnResId, this);
        }
        if (negativeBtnResId != UNDEFINED) {
            builder.setNegativeButton(negativeBtnResId, this);
        }
        if (neutralBtnResId != UNDEFINED) {
            builder.setNeutralButton(neutralBtnResId, this);
        }

        mAlertDialog = builder.create();
        // Taps outside never cancel; when cancelable is true the back key still does, through
        // onCancel.
        mAlertDialog.setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
        return mAlertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Button colors are set here because the dialog's buttons exist only once the dialog has
        // been shown, after onCreateDialog.
        if (getShowsDialog() && mAlertDialog != null) {
            mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    getResources().getColorStateList(R.color.dialog_button_color, null));
            mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    getResources().getColorStateList(R.color.dialog_button_color, null));
            mAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(
                    getResources().getColorStateList(R.color.dialog_button_color, null));
        }
    }

    public void updateMessage(String message) {
        // Needs onCreateDialog to have run first; before that mAlertDialog is null and this throws
        // NullPointerException.
        mAlertDialog.setMessage(message);
    }
}
