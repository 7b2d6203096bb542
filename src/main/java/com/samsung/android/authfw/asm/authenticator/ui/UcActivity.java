/*
 * Shows the usernames passed in by the launching intent as a single-choice list and returns the
 * user's pick to the caller. onCreate decodes the "EXTRA_ACTIVITY_IN" JSON into a UcActivityIn,
 * and initializeView fills the list and wires the OK and Cancel buttons. OK, Cancel and Back each
 * end in sendResult. sendResult builds a UcActivityOut from a status code, a name and the handler
 * hashcode taken from the input. It then sets it as "EXTRA_ACTIVITY_OUT" and finishes, so
 * mUcActivityIn must already be set by onCreate.
 */
package com.samsung.android.authfw.asm.authenticator.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.common.activity.AuthFwPortraitBaseActivity;
import com.samsung.android.authfw.fido.R;
import com.sec.android.fido.uaf.message.internal.Message;

import java.util.List;

/**
 * This {@code UcActivity} class lets the user pick one of the offered usernames and returns the choice.
 */
public class UcActivity extends AuthFwPortraitBaseActivity implements View.OnClickListener {

    private static final String TAG = "UcActivity";

    private ListView mListView;
    private UcActivityIn mUcActivityIn;

    private void initializeView(UcActivityIn ucActivityIn) {
        List<String> usernameList = ucActivityIn.getUsernameList();
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.asm_simple_list_item_single_choice, usernameList);
        mListView = (ListView) findViewById(R.id.list_view_usernames);
        mListView.setAdapter(arrayAdapter);

        // setChoiceMode
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Preselects the first username, so pressing OK without touching the list returns that
        // entry.
        mListView.setItemChecked(0, true);

        // setDivider
        Resources res = getResources();
        // The divider is shifted right by start padding plus radio width so it begins under the
        // text, not under the radio button; for example 16 px + 32 px gives a 48 px inset.
        int leftInset = res.getDimensionPixelSize(R.dimen.asm_simple_list_item_start_padding) +
                res.getDimensionPixelSize(R.dimen.asm_simple_list_item_radio_width);
        Drawable divider = new InsetDrawable(mListView.getDivider(), leftInset, 0, 0, 0);
        mListView.setDivider(divider);

        // setOnClickListener
        ((LinearLayout) findViewById(R.id.button_ok)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.button_cancel)).setOnClickListener(this);
    }

    /**
     * The activity result is always RESULT_OK, and the outcome travels in statusCode instead: 112
     * after OK, 114 after Cancel or Back.
     */
    private void sendResult(short statusCode, String resultName) {
        Message activityOut = UcActivityOut.newBuilder(statusCode, resultName, mUcActivityIn.getHandlerHashcode()).build();
        Intent responseIntent = new Intent();
        responseIntent.putExtra("EXTRA_ACTIVITY_OUT", activityOut.toJson());
        setResult(Activity.RESULT_OK, responseIntent);

        finish();
    }

    /**
     * An empty name goes out with the cancel code because UcActivityOut.validate rejects a null
     * name.
     */
    private String RESULT_NAME_FAIL = "";

    @Override
    public void onBackPressed() {
        // The result is set before the default Back handling finishes the activity, so the caller
        // still receives a UcActivityOut.
        sendResult((short) 114, RESULT_NAME_FAIL);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_ok:
            // Reads the single-choice position and casts the item at that position to String,
            // since the adapter holds the username list.
            int index = mListView.getCheckedItemPosition();
            sendResult((short) 112, (String) mListView.getItemAtPosition(index));
            break;
        case R.id.button_cancel:
            sendResult((short) 114, RESULT_NAME_FAIL);
            break;
        default:
            AsmLog.e(TAG, "Invalid view ID");
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AsmLog.i(TAG, "[2][1]");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asm_uc);

        // fromJson validates the input, and the parsed object is kept because sendResult later
        // needs its handler hashcode.
        mUcActivityIn = UcActivityIn.fromJson(getIntent().getStringExtra("EXTRA_ACTIVITY_IN"));
        initializeView(mUcActivityIn);
    }

    @Override
    public void onDestroy() {
        AsmLog.i(TAG, "[2][3]");
        super.onDestroy();
    }

}
