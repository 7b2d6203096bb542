/*
 * Holds a signed-in account's access token, user id, mcc, cc, login id, API server URL and device
 * address text. Both constructors read these from the same string keys, either out of an Intent's
 * extras or out of a Bundle, and then validate them. Any instance that exists therefore has every
 * field non-empty; otherwise construction throws IllegalArgumentException from Guava's
 * Preconditions. The fields are final and only readable through getters.
 */
package com.samsung.android.authfw.pass.Account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.base.Preconditions;

public class SignedSamsungAccount {
	private final String mAccessToken;
	private final String mUserId;
	private final String mMcc;
	private final String mCc;
	private final String mLoginId;
	private final String mApiServerUri;
	private final String mDevicePhysicalAddressText;

	/**
	 * Keys shared by both constructors; the producing Intent or Bundle must use these exact names.
	 */
	private static final String BUNDLE_NAME_ACCESS_TOKEN = "access_token";
	private static final String BUNDLE_NAME_USER_ID = "user_id";
	private static final String BUNDLE_NAME_MCC = "mcc";
	private static final String BUNDLE_NAME_CC = "cc";
	private static final String BUNDLE_NAME_LOGIN_ID = "login_id";
	private static final String BUNDLE_NAME_API_SERVER_URL = "api_server_url";
	private static final String BUNDLE_NAME_DEVICE_PHYSICAL_ADDRESS_TEXT = "device_physical_address_text";



	/**
	 * getStringExtra yields null for a missing extra, and isValid then rejects that null as empty.
	 */
	SignedSamsungAccount(Intent result){

		mAccessToken = result.getStringExtra(BUNDLE_NAME_ACCESS_TOKEN);
		mUserId = result.getStringExtra(BUNDLE_NAME_USER_ID);
		mMcc = result.getStringExtra(BUNDLE_NAME_MCC);
		mCc = result.getStringExtra(BUNDLE_NAME_CC);
		mLoginId = result.getStringExtra(BUNDLE_NAME_LOGIN_ID);
		mApiServerUri = result.getStringExtra(BUNDLE_NAME_API_SERVER_URL);
		mDevicePhysicalAddressText = result.getStringExtra(BUNDLE_NAME_DEVICE_PHYSICAL_ADDRESS_TEXT);

		isValid();
	}


	/**
	 * Same reads as the Intent constructor, taken from Bundle.getString instead, so both sources
	 * end in identical validation.
	 */
	SignedSamsungAccount(Bundle result){
		mAccessToken = result.getString(BUNDLE_NAME_ACCESS_TOKEN);
		mUserId = result.getString(BUNDLE_NAME_USER_ID);
		mMcc = result.getString(BUNDLE_NAME_MCC);
		mCc = result.getString(BUNDLE_NAME_CC);
		mLoginId = result.getString(BUNDLE_NAME_LOGIN_ID);
		mApiServerUri = result.getString(BUNDLE_NAME_API_SERVER_URL);
		mDevicePhysicalAddressText = result.getString(BUNDLE_NAME_DEVICE_PHYSICAL_ADDRESS_TEXT);

		isValid();
	}

	/**
	 * Despite the name, this returns nothing and throws IllegalArgumentException at the first
	 * empty field, checked in the order shown. The device address must also be longer than five
	 * characters: a five-character value such as "ab:cd" fails, while six characters pass. Each
	 * message string is built before its check runs.
	 */
	private void isValid(){
		Preconditions.checkArgument(!TextUtils.isEmpty(mAccessToken), "accessToken(" + mAccessToken + ") is invalid");
		Preconditions.checkArgument(!TextUtils.isEmpty(mUserId), "user_id(" + mUserId + ") is invalid");
		Preconditions.checkArgument(!TextUtils.isEmpty(mMcc), "mcc(" + mMcc + ") is invalid");
		Preconditions.checkArgument(!TextUtils.isEmpty(mCc), "cc(" + mCc + ") is invalid");
		Preconditions.checkArgument(!TextUtils.isEmpty(mLoginId),"login_id(" + mLoginId + ") is invalid");
		Preconditions.checkArgument(!TextUtils.isEmpty(mApiServerUri), "api_server_url(" + mApiServerUri + ") is invalid");
		Preconditions.checkArgument(!TextUtils.isEmpty(mDevicePhysicalAddressText) && mDevicePhysicalAddressText.length() > 5, "DevicePhysicalAddressText(" + mDevicePhysicalAddressText + ") is invalid");


	}


	public String getAccessToken(){
		return mAccessToken;
	}

	public String getApiServerUri(){
		return mApiServerUri;
	}

	public String getCc(){
		return mCc;
	}

	public String getDevicePhysicalAddressText(){
		return mDevicePhysicalAddressText;
	}

	public String getLoginId(){
		return mLoginId;
	}

	public String getMcc(){
		return mMcc;
	}

	public String getUserId(){
		return mUserId;
	}

	@Override
	public String toString(){
		return "SignedSamsungAccount{mUserId=" + mUserId + ", LoginId=" + mLoginId + ", Mcc=" + mMcc + ", Cc=" + mCc + ", ApiServer=" + mApiServerUri + ", AccessToken=" + mAccessToken + ", DevicePhysicalAddressText=" + mDevicePhysicalAddressText + "}";
	}

}
