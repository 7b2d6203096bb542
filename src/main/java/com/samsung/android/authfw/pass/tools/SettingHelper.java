/*
 * Stores and reports sign-up, account and counter settings for requests that arrive as Intents.
 * setSettingsV1 reads an integer "operation_code" extra and looks it up in operatorMap. The
 * matching SettingDispatcher forwards the Intent to a public handle method, which calls a private
 * worker. Workers read or write SettingStorage, PassAuthenticatorManager or SamsungAccountManager.
 * Each returns one of three things: an Intent holding a boolean under the opcode 255 key, the
 * manager's own counter Intent, or an empty Intent. The public getters and setters for stored IDs,
 * country code and flags are also called directly, for example by StateChecker.
 */
package com.samsung.android.authfw.pass.tools;

import android.content.Intent;

import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.OpCode;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.permission.whitelist.WhiteListManager;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountManager;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.util.AndroidUtil;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.util.TextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

public class SettingHelper {
    private static final String TAG = SettingHelper.class.getSimpleName();
    private static final String SP_ID_SAMSUNG_PASS_USER_ID = "x-spass-usrId";
    private static final String SP_ID_COUNTRY_ISO = "countryISO";
    private static final String SP_ID_SAMSUNG_PASS_DVC_ID = "x-spass-dvcId";
    private static final String KEY_FLAG_USE_IN_SA = "flag_use_in_sa";
    private static final String KEY_USER_SIGN_UP_COMPLETE = "user_sign_up_compete";
    /**
     * Maps request opcodes to dispatcher indices, for example 64 to 0 (get counter), 65 to 3 (set
     * counter), and 83 to 10, which SettingDispatcher sends to the default hashed-password
     * handler. It is filled once in the static block and afterwards only read, by setSettingsV1.
     */
    private static final Map<Integer, UnaryOperator<Intent>> operatorMap = new HashMap<>();

    static {
        operatorMap.put(64, new SettingDispatcher(0));
        operatorMap.put(65, new SettingDispatcher(3));
        operatorMap.put(67, new SettingDispatcher(4));
        operatorMap.put(68, new SettingDispatcher(5));
        operatorMap.put(69, new SettingDispatcher(6));
        operatorMap.put(84, new SettingDispatcher(7));
        operatorMap.put(82, new SettingDispatcher(8));
        operatorMap.put(96, new SettingDispatcher(9));
        operatorMap.put(83, new SettingDispatcher(10));
        operatorMap.put(85, new SettingDispatcher(1));
        operatorMap.put(86, new SettingDispatcher(2));
    }

    public static Intent handleGetCounter(Intent input) {
        return counterResponse(input);
    }

    public static Intent handleGetSamsungAccountEnableFlag(Intent input) {
        return samsungAccountEnableResponse(input);
    }

    public static Intent handleHasHashedPwFlag(Intent input) {
        return hasHashedPwResponse(input);
    }

    public static Intent handleSamsungAccountEnableFlag(Intent input) {
        return setSamsungAccountEnableFlag(input);
    }

    public static Intent handleSamsungAccountLogoutFlag(Intent input) {
        return samsungAccountLogoutResponse(input);
    }

    public static Intent handleSamsungAccountLogOutFlag(Intent input) {
        return samsungAccountLogOutResponse(input);
    }

    public static Intent handleSamsungPassVersionUpdate(Intent input) {
        return updateSamsungPassVersion(input);
    }

    public static Intent handleSetCounter(Intent input) {
        return setCounter(input);
    }

    public static Intent handleUserData(Intent input) {
        return setUserData(input);
    }

    public static Intent handleSignUpCompleteFlag(Intent input) {
        return setSignUpCompleteFlag(input);
    }

    public static Intent handleFmmLockFlag(Intent input) {
        return setFmmLockFlag(input);
    }

    /**
     * Returns the user ID as the decimal string written by setSamsungPassUserId.
     * getFlagUserSignUpComplete treats an empty value or "-1" as unset.
     */
    public static String getSamsungPassUserId() {
        return SettingStorage.getStringSettings(SP_ID_SAMSUNG_PASS_USER_ID);
    }

    public static String getSamsungPassDeviceId() {
        return SettingStorage.getStringSettings(SP_ID_SAMSUNG_PASS_DVC_ID);
    }

    // private
    // ------------------------------------------------------------------------------------------------

    private static Intent createResponseIntent(boolean isSuccess) {
        Intent intent = AndroidUtil.createIntent();
        // Every boolean response uses the key derived from opcode 255, whatever opcode the request
        // carried.
        String key = OpCode.stringValueOf(255);
        intent.putExtra(key, isSuccess);
        return intent;
    }

    private static Intent counterResponse(Intent input) {
        return getCounter();
    }

    /**
     * Opcode 69 lands here and marks the account auth token expired. Opcode 84 reaches
     * samsungAccountLogOutResponse, which only reads that state; the two names differ only in
     * letter case.
     */
    private static Intent samsungAccountLogoutResponse(Intent input) {
        return setSamsungAccountLogoutFlag();
    }

    private static Intent samsungAccountLogOutResponse(Intent input) {
        return getSamsungAccountLogOutFlag();
    }

    private static WhiteListManager.WhiteListCallback createWhiteListCallback(String props) {
        return new WhiteListManager.WhiteListCallback() {
            @Override
            public void onSuccess() {
                PSLog.i(TAG, props + " Update complete");
            }

            @Override
            public void onError(int rc) {
                PSLog.w(TAG, props + " Update fail");
            }
        };
    }

    private static boolean getBooleanExtra(Intent intent, int operator) {
        // A missing extra reads as false, so a set request without the flag clears the stored
        // value rather than leaving it unchanged.
        return intent.getBooleanExtra(OpCode.stringValueOf(operator), false);
    }

    private static Intent getCounter() {
        PassAuthenticatorManager manager = PassAuthenticatorManager.getInstance();
        return manager.getCountByIntent();
    }

    private static Intent getHasHashedPwFlag() {
        // Always answers false; the request Intent is never consulted.
        return createResponseIntent(false);
    }

    private static Intent getSamsungAccountEnableFlag() {
        return createResponseIntent(getFlagSamsungAccountUseSamsungPass());
    }

    private static Intent getSamsungAccountLogOutFlag() {
        boolean isExpired = SamsungAccountManager.getInstance().isAuthTokenExpired();
        PSLog.w(TAG, "Samsung account auth token is expired : " + isExpired);
        return createResponseIntent(isExpired);
    }

    private static boolean getSignUpState() {
        return SettingStorage.getBooleanSettings(KEY_USER_SIGN_UP_COMPLETE);
    }

    private static Intent hasHashedPwResponse(Intent input) {
        return getHasHashedPwFlag();
    }

    private static boolean isValidId(String usrId) {
        return !TextUtil.isEmpty(usrId) && !"-1".equals(usrId);
    }

    private static Intent samsungAccountEnableResponse(Intent input) {
        return getSamsungAccountEnableFlag();
    }

    private static Intent setCounter(Intent input) {
        PassAuthenticatorManager manager = PassAuthenticatorManager.getInstance();
        manager.setCountByIntent(input);
        return createResponseIntent(true);
    }

    private static Intent setFmmLockFlag(Intent input) {
        boolean isFmmLockState = getBooleanExtra(input, 96);
        PSLog.i(TAG, "setFlagFmmLockState: " + isFmmLockState);
        SettingStorage.setFlagDeviceIsLockedByFMM(isFmmLockState);
        // Returns an Intent without the result extra, unlike setSignUpCompleteFlag, so the caller
        // gets no success flag.
        return new Intent();
    }

    private static Intent setSamsungAccountEnableFlag(Intent input) {
        boolean isEnabled = getBooleanExtra(input, 86);
        setFlagSamsungAccountUseSamsungPass(isEnabled);
        return new Intent();
    }

    private static Intent setSamsungAccountLogoutFlag() {
        SamsungAccountManager.getInstance().setAuthTokenExpired();
        return new Intent();
    }

    private static boolean setSamsungPassUserData(UserDataArgs args) {
        // The && chain stops at the first write that returns false. For example, a failed user ID
        // write skips the device ID, country code and version writes, and earlier successful
        // writes are not undone. The app version is stored only when all three identity writes
        // succeed.
        return setSamsungPassUserId(args.getPassUserId())
                && setSamsungPassDeviceId(args.getPassDeviceId())
                && setCountryCode(args.getPassCc2())
                && SettingStorage.setSamsungPassVersion(PackageVerifier.getCurrentSamsungPassAppVersion());
    }

    private static Intent setSignUpCompleteFlag(Intent input) {
        setFlagUserSignUpComplete(getBooleanExtra(input, 68));
        // Reports true whatever flag value was stored and however the whitelist requests turn out.
        return createResponseIntent(true);
    }

    private static Intent setUserData(Intent intent) {
        // The JSON arrives as a string extra under the opcode 67 key. Any failure in parsing,
        // validation or storage ends as a false response, not a thrown exception.
        String userDataString = intent.getStringExtra(OpCode.stringValueOf(67));
        boolean isSuccess;
        try {
            UserDataArgs args = UserDataArgs.fromJson(userDataString);
            // args carry the access token, so their content is not logged
            PSLog.v(TAG, "UserDataArgs parsed");
            isSuccess = setSamsungPassUserData(args);
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            isSuccess = false;
        }
        return createResponseIntent(isSuccess);
    }

    private static Intent updateSamsungPassVersion(Intent input) {
        // A missing status extra defaults to 0, which takes the success branch and records the
        // current app version; any other value is only logged.
        int status = input.getIntExtra(OpCode.stringValueOf(82), 0);
        PSLog.v(TAG, "doUpdateComplete(" + ErrorCode.stringValueOf(status) + ")");

        if (status == 0) {
            SettingStorage.setSamsungPassVersion(PackageVerifier.getCurrentSamsungPassAppVersion());
        } else {
            PSLog.e(TAG, "Update Failure");
        }
        return new Intent();
    }

    public static String getCountryCode() {
        return SettingStorage.getStringSettings(SP_ID_COUNTRY_ISO);
    }

    public static boolean setCountryCode(String countryCode) {
        return SettingStorage.setSettings(SP_ID_COUNTRY_ISO, countryCode);
    }

    public static void setFlagUserSignUpComplete(boolean isComplete) {
        // Both whitelist requests start on every call, whether isComplete is true or false, and
        // their callbacks only log.
        WhiteListManager.getAppInfo(createWhiteListCallback("PartnerInfo"));
        WhiteListManager.getChannelInfo(createWhiteListCallback("ChannelInfo"));
        SettingStorage.setSettings(KEY_USER_SIGN_UP_COMPLETE, isComplete);
    }

    /**
     * Returns true only when the stored user ID and device ID are both valid and the sign-up flag
     * is set. The first failing check throws IllegalStateException, which is logged with the
     * offending value and yields false. For example, a stored user ID of "-1" gives false without
     * the device ID being read.
     */
    public static boolean getFlagUserSignUpComplete() {
        try {
            String userId = getSamsungPassUserId();
            Preconditions.checkState(isValidId(userId), "usrId is invalid : " + userId);

            String deviceId = getSamsungPassDeviceId();
            Preconditions.checkState(isValidId(deviceId), "dvcId is invalid : " + deviceId);

            Preconditions.checkState(getSignUpState(), "Sign-up is incomplete");
            return true;
        } catch (IllegalStateException e) {
            PSLog.w(TAG, "SignUp State: " + e.getMessage());
            return false;
        }
    }

    public static boolean getFlagSamsungAccountUseSamsungPass() {
        return SettingStorage.getBooleanSettings(KEY_FLAG_USE_IN_SA);
    }

    public static void setFlagSamsungAccountUseSamsungPass(boolean use) {
        SettingStorage.setSettings(KEY_FLAG_USE_IN_SA, use);
    }

    public static boolean setSamsungPassUserId(long usrId) {
        // The ID is kept as its decimal string, so -1 is stored as "-1", which isValidId later
        // rejects.
        return SettingStorage.setSettings(SP_ID_SAMSUNG_PASS_USER_ID, String.valueOf(usrId));
    }

    public static boolean setSamsungPassDeviceId(long dcdId) {
        return SettingStorage.setSettings(SP_ID_SAMSUNG_PASS_DVC_ID, String.valueOf(dcdId));
    }

    public static Intent setSettingsV1(Intent input) {
        // A missing operation_code gives -1, which is not in operatorMap, so the caller gets an
        // empty Intent.
        int operationCode = input.getIntExtra("operation_code", -1);

        if (!operatorMap.containsKey(operationCode)) {
            PSLog.e(TAG, "Operation Code is wrong!: " + operationCode);
            return new Intent();
        } else {
            UnaryOperator<Intent> operator = operatorMap.get(operationCode);
            // requireNonNull cannot fire after containsKey, because no entry maps to null.
            return Objects.requireNonNull(operator).apply(input);
        }
    }
}
