/*
 * Holds the title, description and optional icon shown for one selectable authenticator choice. It
 * is built either by merging an ordered set of AuthenticatorInfo entries or by parsing JSON sent
 * between components. Gson serializes the three fields by name, so toJson and fromJson round-trip
 * them. validate() requires a non-null title and description. getBitmapIcon decodes the icon only
 * when it is a base64 PNG data URL.
 */
package com.samsung.android.authfw.client.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.session.Checks;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.client.asm.AuthenticatorManager;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;

import com.google.common.io.BaseEncoding;

import java.util.Iterator;
import java.util.LinkedHashSet;

public class AuthenticatorInfoMessage implements Message {
	/**
	 * The icon must start with exactly this prefix, and the base64 PNG bytes follow it.
	 */
	private static final String sDataUrlSchemeIcon = "data:image/png;base64,";
	private static final String TAG = AuthenticatorInfoMessage.class.getSimpleName();
	/**
	 * Field names double as the JSON keys that Gson reads and writes, so renaming one changes the
	 * message format.
	 */
	private String mTitle;
	private String mDescription;
	private String mIcon;

	public AuthenticatorInfoMessage(LinkedHashSet<AuthenticatorInfo> authInfoSet) {

		Iterator<AuthenticatorInfo> iterator = authInfoSet.iterator();
		// With an empty set the constructor returns early, so all fields stay null and validate()
		// is never reached.
		AuthenticatorInfo authInfo = iterator.hasNext() ? iterator.next() : null;
		if (authInfo == null) {
			CSLog.w(TAG, "AuthenticatorInfo is null");
			return ;
		}
		AuthenticatorManager authenticatorManager = AuthenticatorManager.getInstance();

		// Only the first entry falls back to AuthenticatorManager defaults when its title,
		// description or icon is null.
		StringBuilder sbTitle = new StringBuilder(
				authInfo.getTitle() != null ? authInfo.getTitle() : authenticatorManager.getDefaultTitle(authInfo));
		StringBuilder sbDescription = new StringBuilder(
				authInfo.getDescription() != null ? authInfo.getDescription() : authenticatorManager.getDefaultDescription(authInfo));

		String icon = authInfo.getIcon() != null ? authInfo.getIcon() : authenticatorManager.getDefaultIcon();

		// Example: entries titled A, B and C give the title "A + B + C" and the description
		// "descA\nB: descB\nC: descC".
		while (iterator.hasNext()) {
			AuthenticatorInfo tmpAuthInfo = iterator.next();
			String tmpTitle = tmpAuthInfo.getTitle();

			/* title */
			sbTitle.append(" + ").append(tmpTitle);

			/* description */
			sbDescription.append("\n").append(tmpTitle);
			sbDescription.append(": ").append(tmpAuthInfo.getDescription());

			/* no icon when several authenticators are combined */
			icon = null;
		}

		mTitle = sbTitle.toString();
		mDescription = sbDescription.toString();
		mIcon = icon;

		validate();
	}

	public static AuthenticatorInfoMessage fromJson(String json) {
		AuthenticatorInfoMessage obj = null;
		boolean isJsonOK = false;

		try {
			Gson gson = new Gson();
			// Gson parse failures are rethrown as IllegalArgumentException, which
			// AuthenticatorSelector.onCreate catches so that it can skip the entry.
			obj = gson.fromJson(json, AuthenticatorInfoMessage.class);
			isJsonOK = obj != null;
		} catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
			throw new IllegalArgumentException(e);
		}

		Checks.checkArgument("gson.fromJson() return NULL", isJsonOK);
		obj.validate();
		return obj;
	}

	public Bitmap getBitmapIcon() {
		Bitmap icon = null;
		if (mIcon != null && mIcon.startsWith(sDataUrlSchemeIcon)) {
			try {
				// Invalid base64 throws IllegalArgumentException and yields null. Bytes that are
				// not a decodable image make decodeByteArray return null.
				byte[] decoded = BaseEncoding.base64().decode(mIcon.substring(sDataUrlSchemeIcon.length()));
				icon = BitmapFactory.decodeByteArray(decoded, 0,decoded.length);
			} catch (IllegalArgumentException e) {
				CSLog.e(TAG,"BaseEncoding.base64().decode(mIcon) is failed.");
				icon = null;
			}
		} else {
			CSLog.d(TAG,"The mIcon string is invalid(mIcon=" + mIcon + ")");
		}
		return icon;
	}	
	
	public String getDescription() {
		return mDescription;
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	/**
	 * Example: with threshold 30, a 40-character string becomes its first 30 characters plus "
	 * ...".
	 */
	private String toSummaryMessage(String message, int threshold) {
		/* summary message (ex: "0000000000 ...") */
		if (message == null || message.isEmpty() || message.length() <= threshold) {
			return message;
		}
		return message.substring(0, threshold) + " ...";
	}

	@Override
	public String toString()
	{
		final StringBuffer sb = new StringBuffer("AuthenticatorInfoMessage{");
		sb.append("mTitle='").append(mTitle).append('\'');
		sb.append(", mDescription='").append(mDescription).append('\'');
		// The icon is shortened because a full base64 image would flood the log line.
		sb.append(", mIcon='").append(toSummaryMessage(mIcon, 30)).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public void validate() {
		Checks.checkArgument(mTitle != null, "mTitle is NULL");
		Checks.checkArgument(mDescription != null, "mDescription is NULL");
	}
}
