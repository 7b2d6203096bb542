/*
 * Shows a transaction to the user and returns a status. onCreate parses the JSON request, picks a
 * text or PNG layout from the content type, and wires the confirm and cancel views. Every outcome
 * goes through sendResult, which puts the status and the request's Handler hash code into a JSON
 * reply and finishes. Confirm gives 96, cancel or back gives 98, and an unsupported content type
 * gives 97.
 */
package com.samsung.android.authfw.asm.authenticator.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.common.activity.AuthFwPortraitBaseActivity;
import com.samsung.android.authfw.fido.R;
import com.sec.android.fido.uaf.message.common.Transaction;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;

public class TcActivity extends AuthFwPortraitBaseActivity implements View.OnClickListener {


    private static final String TAG = TcActivity.class.getSimpleName();

    /**
     * Set in onCreate. sendResult reads its hash code, so no reply can be built before onCreate
     * has parsed the request.
     */
    private TcActivityIn mTcActivityIn;

    /**
     * RESULT_OK is used for every outcome, cancel included, because AsmHelperActivity drops
     * RESULT_CANCELED results without reading the reply; only the status code tells the outcomes
     * apart.
     */
    private void sendResult(short confirmationResult)
    {
        TcActivityOut activityOut = TcActivityOut.newBuilder(confirmationResult, mTcActivityIn.getHandlerHashcode()).build();

        Intent intent = new Intent();
        intent.putExtra(AsmUi.EXTRA_ACTIVITY_OUT, activityOut.toJson());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Back answers 98, the same as the cancel button. sendResult already calls finish, and the
     * default back handling then also runs.
     */
    @Override
    public void onBackPressed()
    {
        sendResult((short) 98);

        super.onBackPressed();
    }

    /**
     * Only the two LinearLayouts wired in onCreate send a result; any other view id is just logged
     * and the screen stays open.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.button_confirm) {
            sendResult((short) 96);
        } else if (viewId == R.id.button_cancel) {
            sendResult((short) 98);
        } else {
            AsmLog.e(TAG, "Invalid view ID");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AsmLog.i(TAG, "[3][1]");

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String jsonString = intent.getStringExtra(AsmUi.EXTRA_ACTIVITY_IN);

        // fromJson runs validate, which checks the transaction and the hash code before anything
        // is shown.
        mTcActivityIn = TcActivityIn.fromJson(jsonString);
        Transaction transaction = mTcActivityIn.getTransaction();
        String contentType =  transaction.getContentType();

        // The content type must match exactly, so a value such as "text/plain; charset=utf-8" goes
        // to the unsupported branch.
        if (contentType.equals("text/plain")) {
            setContentView(R.layout.asm_tc_text);

            TextView text = (TextView) findViewById(R.id.text_view_content);
            // Content is decoded as base64url and then read as UTF-8 text.
            byte[] contentBytes = BaseEncoding.base64Url().decode(transaction.getContent());

            String tcDisplayText = new String(contentBytes, StandardCharsets.UTF_8);

            text.setText(tcDisplayText);

            LinearLayout layout = (LinearLayout) findViewById(R.id.button_confirm);
            layout.setOnClickListener(this);
            layout = (LinearLayout) findViewById(R.id.button_cancel);
            layout.setOnClickListener(this);

        } else if (contentType.equals("image/png")) {
            setContentView(R.layout.asm_tc_image);

            // The PNG bytes are base64url-decoded like the text. BitmapFactory returns null for
            // bytes it cannot decode, which leaves the image view empty.
            byte[] contentBytes = BaseEncoding.base64Url().decode(transaction.getContent());
            Bitmap bitmap = BitmapFactory.decodeByteArray(contentBytes, 0, contentBytes.length);
            ImageView view = (ImageView) findViewById(R.id.image_view_content);
            view.setImageBitmap(bitmap);


            LinearLayout layout = (LinearLayout) findViewById(R.id.button_confirm);
            layout.setOnClickListener(this);

            layout = (LinearLayout) findViewById(R.id.button_cancel);
            layout.setOnClickListener(this);

        } else {
            AsmLog.e(TAG, "Not supported content type : " + contentType);

            // An unsupported type answers 97 and finishes at once, without setting any layout.
            sendResult((short) 97);

        }

    }

    @Override
    public void onDestroy()
    {
        AsmLog.i(TAG, "[3][3]");
        super.onDestroy();
    }

}
