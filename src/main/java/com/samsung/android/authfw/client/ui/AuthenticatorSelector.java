/*
 * Shows a list of authenticators and returns the user's choice to the caller. onCreate parses each
 * JSON string from the UiCommon.KEY_LIST extra into mAuthInfoList and drops any that fail to
 * parse. The list adapter reads rows from mAuthInfoList by position. Tapping a row stores its
 * position in mPositionSelected and enables OK, and OK returns RESULT_OK with that index. Back,
 * Cancel, onPause and recreation from saved state all set RESULT_CANCELED and finish. A long press
 * shows the row's content description in a static toast.
 */
package com.samsung.android.authfw.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.media.session.Checks;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.common.activity.AuthFwPortraitBaseActivity;
import com.samsung.android.authfw.fido.R;

import java.util.ArrayList;
import java.util.List;

public class AuthenticatorSelector extends AuthFwPortraitBaseActivity {
	private static final String TAG = AuthenticatorSelector.class.getSimpleName();
	/**
	 * List order is both the display order and the index space of the returned selection; it
	 * excludes entries that failed to parse.
	 */
	private List<AuthenticatorInfoMessage> mAuthInfoList = new ArrayList<AuthenticatorInfoMessage>();
	/**
	 * A null value means no row has been tapped yet.
	 */
	private Integer mPositionSelected;
	private final static Integer sUnselected = null;
	/**
	 * Static, so the toast outlives a single activity instance and is reused or cancelled across
	 * them.
	 */
	private static Toast mContentDescToast = null;

	public class AuthenticatorInfoListAdapter extends ArrayAdapter<String> {

		/**
		 * The adapter's list holds only titles; getView looks up the full message in mAuthInfoList
		 * at the same position, so both lists must keep the same order and length.
		 */
		public AuthenticatorInfoListAdapter(Activity context, List<String> list) {
			super(context, R.layout.list_authenticator_selection, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater infater = (LayoutInflater) AuthenticatorSelector.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			/* make list view */
			ViewHolder holder;
			// A recycled row keeps its child views in the tag, so findViewById runs only when the
			// row is first inflated.
			if (convertView == null) {
				convertView = infater.inflate(R.layout.list_authenticator_selection, null);
				holder = new ViewHolder();
				holder.mTextTitle = (TextView) convertView.findViewById(R.id.textTitle);
				holder.mTextDesc = (TextView) convertView.findViewById(R.id.textDesc);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.imageAuthenticator);
				holder.mSelectionBox = (RadioButton) convertView.findViewById(R.id.radioSelection);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			/* add view item */
			AuthenticatorInfoMessage info = AuthenticatorSelector.this.mAuthInfoList.get(position);
			Checks.checkNotNull("info is null", info);
			Checks.checkNotNull("holder is null", holder);
			Checks.checkNotNull("holder.mTextTitle is null", holder.mTextTitle);
			Checks.checkNotNull("holder.mTextDesc is null", holder.mTextDesc);
			Checks.checkNotNull("holder.mImageView is null", holder.mImageView);
			Checks.checkNotNull("holder.mSelectionBox is null", holder.mSelectionBox);

			/* Title */
			holder.mTextTitle.setText(info.getTitle());

			/* Description */
			holder.mTextDesc.setText(info.getDescription());

			/* Icon */
			holder.mImageView.setImageBitmap(getIconBitmap(position, convertView));

			/* Radio Button */
			if (mPositionSelected != null && position == mPositionSelected) {
				holder.mSelectionBox.setChecked(true);
			} else {
				holder.mSelectionBox.setChecked(false);
			}

            /* make content description */
            convertView.setContentDescription("[" + info.getTitle() + "]\n" + info.getDescription());

			return convertView;
		}

		/**
		 * Falls back to the launcher icon when the message has no PNG data-URL icon or its icon
		 * fails to decode.
		 */
		private Bitmap getIconBitmap(int position, View convertView) {
			AuthenticatorInfoMessage info = AuthenticatorSelector.this.mAuthInfoList.get(position);
			Bitmap icon = info.getBitmapIcon();
			if (icon == null) {
				icon = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.ic_launcher);
			}
			return icon;
		}

		public class ViewHolder {
			TextView mTextTitle;
			TextView mTextDesc;
			ImageView mImageView;
			RadioButton mSelectionBox;

		}
	}

	public void loadAuthenticatorInfo() {
		ArrayList<String> authenticatorList = new ArrayList<String>();
		for (AuthenticatorInfoMessage info : mAuthInfoList) {
			authenticatorList.add(info.getTitle());
		}

		AuthenticatorInfoListAdapter adapter = new AuthenticatorInfoListAdapter(this, authenticatorList);
		ListView view = (ListView) AuthenticatorSelector.this.findViewById(R.id.listAuthSelection);
		Checks.checkNotNull("authenticatorList is null", view);
		view.setAdapter(adapter);

		/* Clicked item */
		view.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CSLog.v(TAG, "Clicked at " + String.valueOf(position));
				AuthenticatorInfoListAdapter adapter = (AuthenticatorInfoListAdapter) parent.getAdapter();
				// The redraw this requests runs after the handler returns, so the rows already see
				// the new mPositionSelected below.
				adapter.notifyDataSetChanged();

				// A tap dismisses any long-press toast that is still showing.
				if(mContentDescToast != null) {
					mContentDescToast.cancel();
					mContentDescToast = null;
				}

				mPositionSelected = position;

				/* enable ok button */
				Button okButton = (Button) AuthenticatorSelector.this.findViewById(R.id.okButton);
				Checks.checkNotNull("okButton is null", okButton);
				okButton.setEnabled(true);
			}
		});

		/* Long pressed item */
        view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener () {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AuthenticatorInfoListAdapter adapter = (AuthenticatorInfoListAdapter) parent.getAdapter();
                adapter.notifyDataSetChanged();

				/* Show Toast */
				Context context = view.getContext();
				String contDescription = (String) view.getContentDescription();
				// Rows without a description show no toast; otherwise the existing toast's text is
				// replaced, so at most one is ever shown.
				if (contDescription != null && !"".equals(contDescription)) {
					if (mContentDescToast != null) {
						mContentDescToast.setText(contDescription);
					} else {
						mContentDescToast = Toast.makeText(
								context, contDescription, Toast.LENGTH_LONG);
					}
					mContentDescToast.show();
				}

                return false;
            }
        });
	}

	@Override
	public void onBackPressed() {
		CSLog.v(TAG, "onBackPressed() is clicked");
		sendCancelMessage();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CSLog.v(TAG, "Enter onCreate(" + savedInstanceState + ")");
		super.onCreate(savedInstanceState);

		// A restart with saved state is treated as a cancellation rather than a restored
		// selection.
		if (savedInstanceState != null) {
			CSLog.d(TAG,"Authenticator Selector Activity is finished. because it is resumed.");
			sendCancelMessage();
			finish();
			return;
		}


		setContentView(R.layout.authenticator_selection);

		/* get intent */
		Intent intent = getIntent();
		ArrayList<String> authenticatorInfoList = intent.getStringArrayListExtra(UiCommon.KEY_LIST);
		Checks.checkNotNull("authenticatorInfoList is null", authenticatorInfoList);

		/* make authenticator list */
		for (String authenticatorInfo: authenticatorInfoList) {
			// A malformed entry is logged and skipped, which shifts the positions of later entries
			// down by one.
			try {
				AuthenticatorInfoMessage info = AuthenticatorInfoMessage.fromJson(authenticatorInfo);
				mAuthInfoList.add(info);
			} catch (IllegalArgumentException | IllegalStateException e) {
				CSLog.w(TAG, "AuthenticatorInfoMessage.fromJson(authenticatorInfo=" + authenticatorInfo + ") occurred Exception.");
			}
		}

		/* load list view */
		mPositionSelected = sUnselected;
		loadAuthenticatorInfo();

		/* add ok button listener */
		Button okButton = (Button) findViewById(R.id.okButton);
		Checks.checkNotNull("okButton is null", okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CSLog.v(TAG, "OK button is clicked");
				Intent intent = new Intent();
				intent.putExtra(UiCommon.KEY_IS_SELECTED, true);
				// The Integer argument resolves to the Serializable overload of putExtra, so the
				// caller must read the index back as a Serializable Integer, not as an int.
				intent.putExtra(UiCommon.KEY_SELECTED_INDEX, mPositionSelected);
				setResult(RESULT_OK, intent);
				AuthenticatorSelector.this.finish();
			}
		});
		// Stays disabled until a row is tapped, so OK never returns a null index.
		okButton.setEnabled(false);

		/* add cancel button listener */
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		Checks.checkNotNull("cancelButton is null", cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CSLog.v(TAG, "Cancel button is clicked");
				sendCancelMessage();
				AuthenticatorSelector.this.finish();
			}
		});
		cancelButton.setEnabled(true);
	}

	@Override
	public void onPause() {
		CSLog.v(TAG, "Enter onPause()");
		super.onPause();
		// finish() hands the current result to the caller when it is called, so a result set by OK
		// or Cancel before finishing is kept; a pause on its own reports a cancellation.
		sendCancelMessage();
		finish();
	}

	public void sendCancelMessage() {
		Intent intent = new Intent();
		intent.putExtra(UiCommon.KEY_IS_SELECTED, false);
		// A null Integer, stored through the Serializable overload, so the extra is present but
		// holds null.
		intent.putExtra(UiCommon.KEY_SELECTED_INDEX, sUnselected);
		setResult(RESULT_CANCELED, intent);
	}
}
