/*
 * Finds the FIDO UAF authenticator-specific modules (ASMs) installed on the device, records which
 * authenticators each one reports, and caches key IDs per authenticator and app ID. One
 * process-wide instance is reached through the holder class. start queries PackageManager for
 * matching services and sends a GetInfo operation to each one. It fills the aaid-keyed maps of
 * authenticator infos and component names that the lookup methods read afterwards. Key IDs are
 * fetched lazily through a GetRegistrations operation and kept until purged or until stop clears
 * all three maps.
 */
package com.samsung.android.authfw.client.asm;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.client.OxygenMessenger;
import com.samsung.android.authfw.client.asm.operation.AsmOperation;
import com.samsung.android.authfw.client.asm.operation.AsmOperations;
import com.samsung.android.authfw.client.common.message.Authenticator;
import com.samsung.android.authfw.fido.R;
import com.sec.android.fido.uaf.message.asm.AppRegistration;
import com.sec.android.fido.uaf.message.asm.AsmResponse;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.asm.GetInfoOut;
import com.sec.android.fido.uaf.message.asm.GetRegistrationsOut;
import com.sec.android.fido.uaf.message.common.Version;
import com.sec.android.fido.uaf.message.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.sec.android.fido.uaf.message.util.AuthenticatorValidator;

import com.google.common.collect.UnmodifiableListIterator;
import com.google.common.collect.ImmutableList;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only the nested holder constructs this class, so callers share one instance and must call start
 * (or getStartedInstance) before the lookups return anything.
 */
public class AuthenticatorManager {

	/**
	 * The components recorded for one aaid: the activity and the service that reported it. Either
	 * may stay null, and both are set when an activity ASM and a service ASM both report the same
	 * aaid.
	 */
	public static class AsmComponentNames {
		private ComponentName mActivityComponentName = null;
        private ComponentName mServiceComponentName = null;

		/**
		 * Created only inside start, one per newly seen aaid.
		 */
		private AsmComponentNames() {
		}

		public ComponentName getActivityComponentName() {
            return this.mActivityComponentName;
        }

		public ComponentName getServiceComponentName() {
            return this.mServiceComponentName;
        }

        public void setActivityComponentName(ComponentName componentname) {
            this.mActivityComponentName = componentname;
        }

        public void setServiceComponentName(ComponentName componentname) {
            this.mServiceComponentName = componentname;
        }
	}

	/**
	 * Holder idiom: INSTANCE is built when this class is first initialized, on the first
	 * getSharedInstance call, and the JVM runs that initialization once even when threads race.
	 */
	public static class AuthenticatorManagerHolder {
        private static final AuthenticatorManager INSTANCE;

        private AuthenticatorManagerHolder() {
        }

		public static AuthenticatorManager getSharedInstance() {
            return INSTANCE;
        }

        static {
            INSTANCE = new AuthenticatorManager();
        }
	}

	private static final String TAG = "AuthenticatorManager";

	/**
	 * Action of the query intent built in getAsmInfoList, together with the MIME type below.
	 */
	private final static String sAidlFidoOperation = "org.fidoalliance.aidl.FIDO_OPERATION";

	private Context mContext;

	/**
	 * aaid to the ASM components that reported it; written only by start and emptied by stop.
	 */
	private final Map<String, AsmComponentNames> mAaidAsmMap;

	/**
	 * aaid to the app-ID/key-ID cache for that authenticator, filled by loadKeyIdsFromAsm. The
	 * field is not final because setCachedKeyIdsMap may replace the map.
	 */
	private Map<String, AppIdKeyIds> mCachedKeyIdsMap;

	private final static String sIntentAsmMimeType = "application/fido.uaf_asm+json";

	/**
	 * Set only once start has stored at least one authenticator, and reset by stop. It is checked
	 * only inside the synchronized start.
	 */
	private volatile boolean mIsStarted = false;
	/**
	 * aaid to the AuthenticatorInfo from the most recent GetInfo response that reported that aaid.
	 */
	private Map<String, AuthenticatorInfo> mAuthenticatorInfos;

	/**
	 * Prefix that turns base64-encoded PNG bytes into a data URL in getDefaultIcon.
	 */
	private static final String sDataUrlSchemeIcon = "data:image/png;base64,";

	/**
	 * Both public matchers use the same test: exact, case-sensitive equality of the info's aaid
	 * with the given string, and a null info never matches.
	 */
	public static boolean matchesAuthenticatorInfo(String s, AuthenticatorInfo authenticatorinfo) {
        return matchesAaidForInfo(s, authenticatorinfo);
    }

    public static boolean matchesAuthenticatorIndex(String s, AuthenticatorInfo authenticatorinfo) {
        return matchesAaidForIndex(s, authenticatorinfo);
    }

    private static boolean matchesAaidForInfo(String aaid, AuthenticatorInfo authenticatorinfo) {
        if (authenticatorinfo == null) return false;
        else
            return authenticatorinfo.getAaid().equals(aaid);
    }

    private static boolean matchesAaidForIndex(String aaid, AuthenticatorInfo authenticatorinfo) {
        if (authenticatorinfo == null) return false;
        else
            return authenticatorinfo.getAaid().equals(aaid);
    }

	/**
	 * All three maps are concurrent because lookups run without the lock that start and stop hold.
	 */
	private AuthenticatorManager() {
		 mIsStarted = false;
	     mAaidAsmMap = new ConcurrentHashMap();
	     mCachedKeyIdsMap = new ConcurrentHashMap();
	     mAuthenticatorInfos = new ConcurrentHashMap();
	}

	/**
	 * Returns the services that handle the FIDO action and ASM MIME type within one fixed package.
	 * When PackageManager is unavailable it returns an empty list, which start treats as "no ASM
	 * found".
	 */
	private List<ResolveInfo> getAsmInfoList(Context context) {
        Intent intent = null;
        List<ResolveInfo> asmInfoList = null;
        Checks.checkNotNull("context is null", context);
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            CSLog.w(TAG, "context.getPackageManager() returned null");
            return new ArrayList<>();
        }
        // The type, package and action together narrow the query, so only services in that package
        // that declare this action and MIME type match.
        intent = new Intent();
        intent.setType(sIntentAsmMimeType);
        intent.setPackage("com.samsung.android.authfw");
        intent.setAction(sAidlFidoOperation);
        CSLog.d(TAG, "Call queryIntentServices(" + intent + ")");
        // 65536 = PackageManager.MATCH_DEFAULT_ONLY
        asmInfoList = packageManager.queryIntentServices(intent, 65536);
        CSLog.v(TAG, "asmInfoList - " + asmInfoList.toString());
        return asmInfoList;
    }

	public static AuthenticatorManager getInstance() {
        return AuthenticatorManagerHolder.getSharedInstance();
    }

	/**
	 * Convenience for callers that need the maps filled. Repeated calls after a successful start
	 * return at once.
	 */
	public static AuthenticatorManager getStartedInstance(Context context, OxygenMessenger messenger) {
        return AuthenticatorManagerHolder.getSharedInstance().start(context, messenger);
    }

	/**
	 * Asks the ASM for the registrations of one aaid and merges every app ID with its key IDs into
	 * mCachedKeyIdsMap. It returns true only when at least one registration was received. On a
	 * null response, a non-zero status or unparsable JSON the cache is left unchanged.
	 */
	private boolean loadKeyIdsFromAsm(String aaid, OxygenMessenger o2Messenger) {
		CSLog.v(TAG, "Enter loadKeyIdsFromAsm(aaid=" + aaid + ",messenger=" + o2Messenger + ")");

        AsmResponse asmResponse = AsmOperations.newGetRegistrations(o2Messenger).execute(aaid);
        if (asmResponse == null) {
            CSLog.w(TAG, (new StringBuilder()).append("Response execute is NULL.(aaid=").append(aaid).append(")").toString());
            return false;
        }

        GetRegistrationsOut registrationsOut;
        List<AppRegistration> appRegistrationList;
        // Only status 0 goes on to parsing. Status 1 and every other value are logged separately
        // and treated as failure.
        switch (asmResponse.getStatusCode()) {
	        case 0:
	            break;
	        case 1:
	            CSLog.w(TAG, "ASMResponse has StatusCode.UAF_ASM_STATUS_ERROR");
	            return false;
	        default:
	            CSLog.w(TAG, (new StringBuilder()).append("ASMResponse has unsupported StatusCode.(StatusCode=").append(asmResponse.getStatusCode()).append(")").toString());
            return false;
        }

        try {
            registrationsOut = GetRegistrationsOut.fromJson(asmResponse.getResponseData());
        } catch (IllegalArgumentException | IllegalStateException e) {
            CSLog.w(TAG, (new StringBuilder()).append("GetRegistrationsOut.fromJson(asmResponse=").append(asmResponse.getResponseData()).append(") occurred IllegalStateException.").toString());
            return false;
        }

        appRegistrationList = registrationsOut.getAppRegistrationList();
        // An empty registration list still caches an empty AppIdKeyIds for the aaid, so later
        // containsKey checks in getKeyIds see the aaid. The method still returns false here.
        if (appRegistrationList.isEmpty()) {
            mCachedKeyIdsMap.put(aaid, new AppIdKeyIds());
            CSLog.w(TAG, "Response getAppRegistrationList is NULL.");
            return false;
        }

        AppRegistration registration;
        // The first registration creates the aaid entry and later ones are added to it. Each key
        // ID list is copied into a new ArrayList before it is stored.
        for (Iterator<AppRegistration> iterator = appRegistrationList.iterator(); iterator.hasNext();) {
            registration = iterator.next();
            if (mCachedKeyIdsMap.containsKey(aaid))
                mCachedKeyIdsMap.get(aaid).putKeyIds(registration.getAppId(), new ArrayList<String>(registration.getKeyIdList()));
            else
                mCachedKeyIdsMap.put(aaid, new AppIdKeyIds(registration.getAppId(), new ArrayList<String>(registration.getKeyIdList())));
        }

        return true;
	}

	/**
	 * Scans the ASMs once and fills mAuthenticatorInfos and mAaidAsmMap. The context is stored
	 * before the started check, so a repeat call still updates the context used by
	 * getAsmComponentName and getDefaultIcon. If no authenticator is stored, mIsStarted stays
	 * false and the next call scans again, adding to whatever the maps already hold.
	 */
	private synchronized AuthenticatorManager start(Context mContext, OxygenMessenger o2Messenger) {

		CSLog.v(TAG, "Enter start(" + mContext + ", " + o2Messenger + ")");
		this.mContext = mContext;
        if (mIsStarted) {
            CSLog.v(TAG, "already started");
            return this;
        } else {
        	// These checks come after the context was assigned and after the started check, so a
        	// null context passed to an already started instance is stored without error.
        	Checks.checkArgument("null context", mContext != null);
        	Checks.checkArgument("null o2Messenger", o2Messenger != null);
        	List<ResolveInfo> asmInfoList = getAsmInfoList(mContext);
        	if (asmInfoList.isEmpty()) {
        	    CSLog.w(TAG, "There is no FIDO AsmService");
        	} else {
        		CSLog.v(TAG, "Found " + asmInfoList.size() + " ASM's");
        		Iterator<ResolveInfo> iterator = asmInfoList.iterator();
        		ComponentName cpn = null;
        		while (iterator.hasNext()) {
        			ResolveInfo resolveInfo = iterator.next();
                    // true when the ASM was resolved as a service rather than an activity
                    boolean isService;
                    // activityInfo is tried first. The kind that matched decides whether the
                    // component is recorded as the activity or the service for each aaid it
                    // reports. An entry with neither kind of info is skipped.
                    if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.applicationInfo != null) {
                        cpn = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                        isService = false;
                    } else
                    if (resolveInfo.serviceInfo != null && resolveInfo.serviceInfo.applicationInfo != null) {
                    	cpn = new ComponentName(resolveInfo.serviceInfo.applicationInfo.packageName, resolveInfo.serviceInfo.name);
                    	isService = true;
                    } else {
                    	CSLog.w(TAG, "Searched ASM has wrong applicationInfo");
                        continue;
                    }
                    String componentInfo = (new StringBuilder()).append("package : ").append(cpn.getPackageName()).append(", class : ").append(cpn.getClassName()).toString();
                    CSLog.v(TAG, componentInfo);
                    // GetInfo is sent to this specific component, so each response describes only
                    // the authenticators that this ASM serves.
                    AsmOperation op = AsmOperations.newGetInfo(o2Messenger);
                    op.setAsmComponentName(cpn);
                    AsmResponse asmResponse = op.execute();
                    if (asmResponse == null) {
                    	CSLog.w(TAG, (new StringBuilder()).append("Null AsmResponse returned from GetInfo for ").append(componentInfo).toString());
                        continue;
                    }
                    // As in loadKeyIdsFromAsm, only status 0 continues. Any other status skips
                    // just this ASM, and the scan moves on to the next one.
                    switch (asmResponse.getStatusCode()) {
                    case 0:
                        break;
                    case 1:
                        CSLog.w(TAG, "ASMResponse has StatusCode.UAF_ASM_STATUS_ERROR");
                        continue;
                    default:
                        CSLog.w(TAG, (new StringBuilder()).append("ASMResponse has unsupported StatusCode ").append(asmResponse.getStatusCode()).toString());
                        continue;
                    }

                    GetInfoOut getInfoOut;
                    try {
                        getInfoOut = GetInfoOut.fromJson(asmResponse.getResponseData());
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        CSLog.e(TAG, (new StringBuilder()).append("GetInfoOut.fromJson(").append(asmResponse.getResponseData()).append(") is failed").toString());
                        continue;
                    }

                    Iterator<AuthenticatorInfo> iter = getInfoOut.getAuthenticatorList().iterator();
                    while (iter.hasNext()) {
                        AuthenticatorInfo authenticatorInfo = iter.next();
                        // Authenticators that fail validation are dropped, so they reach neither
                        // map. The other entries in the same response are still processed.
                        if (!AuthenticatorValidator.isValidAuthenticator(authenticatorInfo)) {
                            CSLog.e(TAG, (new StringBuilder()).append("AuthenticatorInfo(").append(authenticatorInfo).append(") is invalid.").toString());
                            continue;
                        }
                        // A later ASM that reports the same aaid replaces the stored info, while
                        // the component names below are merged. For example, a service ASM and
                        // then an activity ASM with one aaid leave one entry with both components
                        // set.
                        mAuthenticatorInfos.put(authenticatorInfo.getAaid(), authenticatorInfo);
                        if (mAaidAsmMap.containsKey(authenticatorInfo.getAaid())) {
                            CSLog.v(TAG, "Already stored and Add Component Name");
                            AsmComponentNames asmComponentName = mAaidAsmMap.get(authenticatorInfo.getAaid());
                            if (isService)
                                asmComponentName.setServiceComponentName(cpn);
                            else
                                asmComponentName.setActivityComponentName(cpn);
                            mAaidAsmMap.put(authenticatorInfo.getAaid(), asmComponentName);
                        } else {
                            AsmComponentNames asmComponentName = new AsmComponentNames();
                            if (isService)
                                asmComponentName.setServiceComponentName(cpn);
                            else
                                asmComponentName.setActivityComponentName(cpn);
                            mAaidAsmMap.put(authenticatorInfo.getAaid(), asmComponentName);
                        }
                    }
                    CSLog.v(TAG, (new StringBuilder()).append("Map of AAID and ASM INFO:").append(mAaidAsmMap).toString());
        		}
        	}
        	CSLog.v(TAG, (new StringBuilder()).append("Number of Final searched ASM [").append(mAaidAsmMap.size()).append("]").toString());
            // Started means that at least one authenticator was stored, not that the scan ran. A
            // device with no valid ASM response keeps mIsStarted false.
            if (!mAuthenticatorInfos.isEmpty())
                mIsStarted = true;
            return this;
        }
	}

	/**
	 * Builds the client-facing Authenticator from an ASM info and fills missing fields with
	 * defaults. Title and description are generated from the aaid, the content type becomes "",
	 * the PNG list becomes empty, and the icon becomes the launcher icon as a data URL. It returns
	 * null when the builder rejects the values, and getAvailableAuthenticators then leaves that
	 * entry out.
	 */
	private Authenticator toAuthenticator(AuthenticatorInfo authenticatorInfo) {
		List<Version> versionList = new ArrayList<>();
        // Every authenticator is advertised with the single version 1.0, whatever the ASM
        // reported.
        versionList.add(Version.newBuilder(1, 0).build());
        String s = authenticatorInfo.getDescription();
        String s1 = authenticatorInfo.getIcon();
        String s2 = authenticatorInfo.getTitle();
        String s3 = authenticatorInfo.getTcDisplayContentType();
        List<DisplayPngCharacteristicsDescriptor>  displaypngcharacteristicsdescriptorList = authenticatorInfo.getTcDisplayPngCharacteristicList();
        try {
            return Authenticator.newBuilder(s2 == null ? getDefaultTitle(authenticatorInfo) : s2, authenticatorInfo.getAaid(), s == null ? getDefaultDescription(authenticatorInfo) : s, versionList, authenticatorInfo.getAssertionScheme(), authenticatorInfo.getAuthenticationAlgorithm(), authenticatorInfo.getAttestationTypeList(), authenticatorInfo.getUserVerification(), authenticatorInfo.getKeyProtection(), authenticatorInfo.getMatcherProtection(), authenticatorInfo.getAttachmentHint(), authenticatorInfo.isSecondFactorOnly(), authenticatorInfo.getTcDisplay(), s3 == null ? "" : s3, displaypngcharacteristicsdescriptorList == null ? new ArrayList<DisplayPngCharacteristicsDescriptor>() : displaypngcharacteristicsdescriptorList, s1 == null ? getDefaultIcon() : s1, authenticatorInfo.getSupportedExtensionIdList()).build();
        }
        catch (IllegalArgumentException | IllegalStateException e) {
            CSLog.e(TAG, (new StringBuilder()).append("UafMessage.fromJson(").append(authenticatorInfo).append(") is failed").toString());
            return null;
        }

	}

	/**
	 * In a Service context the service component is preferred, falling back to the activity one.
	 * Any other context prefers the activity. An aaid that start did not record gives null.
	 */
	public synchronized ComponentName getAsmComponentName(String aaid) {
        if (!mAaidAsmMap.containsKey(aaid)) {
            return null;
        }
        if (mContext instanceof Service) {
        	CSLog.v(TAG, "Current Context is Service");
            return mAaidAsmMap.get(aaid).getServiceComponentName() == null ? mAaidAsmMap.get(aaid).getActivityComponentName() : mAaidAsmMap.get(aaid).getServiceComponentName();
        }
        CSLog.v(TAG, "Current context is Activity");
        return mAaidAsmMap.get(aaid).getActivityComponentName() == null ? mAaidAsmMap.get(aaid).getServiceComponentName() : mAaidAsmMap.get(aaid).getActivityComponentName();
    }

	/**
	 * Scans the infos for a matching aaid and boxes its index. It returns null when start has not
	 * recorded that aaid.
	 */
	public Short getAuthenticatorIndex(String aaid) {
        AuthenticatorInfo authenticatorInfo = null;
        for (AuthenticatorInfo info : mAuthenticatorInfos.values()) {
            if (matchesAuthenticatorIndex(aaid, info)) {
                authenticatorInfo = info;
                break;
            }
        }
        if (authenticatorInfo != null)
            return Short.valueOf(authenticatorInfo.getAuthenticatorIndex());
        else
            return null;
    }

    /**
     * Returns the stored info whose aaid equals the argument, or null when none does.
     */
    public AuthenticatorInfo getAuthenticatorInfo(String aaid) {
        for (AuthenticatorInfo info : mAuthenticatorInfos.values()) {
            if (matchesAuthenticatorInfo(aaid, info)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns a snapshot copy, so later changes by start or stop do not affect a list that has
     * already been returned.
     */
    public ImmutableList<AuthenticatorInfo> getAuthenticatorInfos() {
        return ImmutableList.copyOf(mAuthenticatorInfos.values());
    }

    /**
     * Converts each stored info through toAuthenticator. It returns an empty list before a
     * successful start or after stop.
     */
    public List<Authenticator> getAvailableAuthenticators() {
        CSLog.v(TAG, "Enter getAvailableAuthenticators()");
        ArrayList<Authenticator> list = new ArrayList<Authenticator>();
        for (UnmodifiableListIterator<AuthenticatorInfo> iterator = getAuthenticatorInfos().listIterator(0); iterator.hasNext();) {
            AuthenticatorInfo authenticatorInfo = iterator.next();
            if (authenticatorInfo != null) {
                Authenticator authenticator = toAuthenticator(authenticatorInfo);
                if (authenticator != null)
                    list.add(authenticator);
            } else {
                CSLog.w(TAG, "authenticatorInfo is NULL");
            }
        }

        return list;
    }

    /**
     * Example: aaid "ABCD#0001" with tcDisplay 1 gives "[ABCD#0001] Provides secure display.". Any
     * other tcDisplay value selects the second message. A null info gives "".
     */
    public String getDefaultDescription(AuthenticatorInfo authenticatorInfo) {
        if (authenticatorInfo == null) {
            CSLog.w(TAG, "authInfo is NULL");
            return "";
        }
        StringBuilder s = new StringBuilder((new StringBuilder()).append("[").append(authenticatorInfo.getAaid()).append("] ").toString());
        String obj;
        if (1 == authenticatorInfo.getTcDisplay())
            obj = "Provides secure display.";
        else
            obj = "Provides no secure display";
        return s.append(obj).toString();
    }

    /**
     * Needs the context from start, because it reads the app's launcher drawable. The bitmap is
     * compressed as PNG, a lossless format that ignores the quality argument of 100. It returns ""
     * when the resource cannot be decoded.
     */
    public String getDefaultIcon() {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
        if (bitmap == null) {
            CSLog.w(TAG, "BitmapFactory.decodeResource(defaultIcon) return NULL");
            return "";
        } else {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, bytearrayoutputstream);
            return (new StringBuilder()).append(sDataUrlSchemeIcon).append(BaseEncoding.base64().encode(bytearrayoutputstream.toByteArray())).toString();
        }
    }

    /**
     * Example: userVerification 2 and aaid "ABCD#0001" give "Fingerprint (ABCD#0001)". A value
     * that getUserVerificationString does not map returns null, which StringBuilder appends as the
     * text "null".
     */
    public String getDefaultTitle(AuthenticatorInfo authenticatorInfo) {
        if (authenticatorInfo == null) {
            CSLog.w(TAG, "authInfo is NULL");
            return "";
        } else {
            return (new StringBuilder()).append(getUserVerificationString(authenticatorInfo.getUserVerification())).append(" (").append(authenticatorInfo.getAaid()).append(")").toString();
        }
    }

    /**
     * Returns the cached key IDs of appId under aaid and loads from the ASM at most twice. It
     * returns an immutable empty list when an argument is null or a load fails.
     */
    public List<String> getKeyIds(String appId, String aaid, OxygenMessenger o2Messenger) {
        CSLog.v(TAG, (new StringBuilder()).append("Enter getKeyIds(appId=").append(appId).append(",aaid=").append(aaid).append(")").toString());
        if (o2Messenger == null || appId == null || aaid == null) {
            CSLog.w(TAG, (new StringBuilder()).append("Arguments are invalid.(messenger=").append(o2Messenger).append(", appid=").append(appId).append(", aaid=").append(aaid).append(")").toString());
            return Collections.emptyList();
        }
        // First load: happens only when the aaid has no cache entry at all. An entry cached
        // earlier as empty skips this step.
        if (!mCachedKeyIdsMap.containsKey(aaid)) {
            CSLog.i(TAG, "aaid is not exist.");
            if (!loadKeyIdsFromAsm(aaid, o2Messenger)) {
                CSLog.d(TAG, (new StringBuilder()).append("loadKeyIdsFromAsm(aaid=").append(aaid).append(",appId=").append(appId).append(", messenger=").append(o2Messenger).append(") returned false.").toString());
                return Collections.emptyList();
            }
        }
        List<String> keyIdList;
        keyIdList = mCachedKeyIdsMap.get(aaid).getKeyIds(appId);
        // A known aaid that has no keys for this appId triggers one reload, which picks up
        // registrations made since the last load. The second lookup is returned as it is, even
        // when it is empty.
        if (keyIdList.isEmpty()) {
        	CSLog.d(TAG, "keyIdList is empty");
            if (!loadKeyIdsFromAsm(aaid, o2Messenger)) {
            	CSLog.d(TAG, "Asm not has keyId");
                return Collections.emptyList();
            }
            keyIdList = mCachedKeyIdsMap.get(aaid).getKeyIds(appId);
        }
        return keyIdList;
    }

    /**
     * Maps a single user-verification bit (a power of two from 1 to 1024) to a display name. A
     * value with several bits set, such as 3 (1|2), or any other value falls to the default and
     * returns null.
     */
    public String getUserVerificationString(int i) {
        String s;
        switch (i) {
        case 1:
            s = "Presence";
            break;

        case 2:
            s = "Fingerprint";
            break;

        case 4:
            s = "Passcode";
            break;

        case 8:
            s = "Voiceprint";
            break;

        case 16:
            s = "Faceprint";
            break;

        case 32:
            s = "Location";
            break;

        case 64:
            s = "Eyeprint";
            break;

        case 128:
            s = "Pattern";
            break;

        case 256:
            s = "Handprint";
            break;

        case 512:
            s = "None";
            break;

        case 1024:
            s = "All";
            break;

        default:
            s = null;
            break;
        }
        return s;
    }

    /**
     * Public wrapper that forces a reload of the aaid's registrations into the cache and rejects
     * null arguments first.
     */
    public boolean loadKeyIds(String aaid, OxygenMessenger o2Messenger) {
        CSLog.v(TAG, (new StringBuilder()).append("Enter loadKeyIds(aaid=").append(aaid).append(")").toString());
        if (o2Messenger == null || aaid == null) {
            CSLog.e(TAG, "Arguments are invalid");
            return false;
        }
        if (!loadKeyIdsFromAsm(aaid, o2Messenger)) {
        	CSLog.v(TAG, "loadKeyIdsFromAsm failed.");
            return false;
        }
        return true;
    }

    /**
     * Changes only the local cache and leaves the ASM untouched. An aaid with no cache entry is
     * ignored.
     */
    public void purgeKeyId(String appId, String aaid, String keyId) {
        CSLog.v(TAG, (new StringBuilder()).append("Enter purgeKeyId(appId=").append(appId).append(",aaid=").append(aaid).append(",keyId=").append(keyId).append(")").toString());
        if (!mCachedKeyIdsMap.containsKey(aaid)) {
        	CSLog.v(TAG, (new StringBuilder()).append("Not found key id.(aaid=").append(aaid).append(")").toString());
            return;
        } else {
            mCachedKeyIdsMap.get(aaid).removeKeyId(appId, keyId);
            CSLog.v(TAG, (new StringBuilder()).append("Purged the key id.(appId=").append(appId).append(",aaid=").append(aaid).append(",keyId=").append(keyId).toString());
            return;
        }
    }

    /**
     * Dropping the entry makes the next getKeyIds for this aaid load it from the ASM again.
     */
    public void purgeKeyIdAll(String aaid) {
        CSLog.v(TAG, (new StringBuilder()).append("Enter purgeKeyIdAll(aaid=").append(aaid).append(")").toString());
        mCachedKeyIdsMap.remove(aaid);
    }

    /**
     * The given map is stored as it is and used by every later lookup. start writes into it, and
     * stop clears it.
     */
    public void setAuthenticatorInfoMap(Map<String, AuthenticatorInfo> map) {
        mAuthenticatorInfos = map;
    }

    /**
     * Like setAuthenticatorInfoMap, this stores the given map directly, so loads, purges and stop
     * work on it.
     */
    public void setCachedKeyIdsMap(Map<String, AppIdKeyIds> map) {
        mCachedKeyIdsMap = map;
    }

    /**
     * Empties all three maps and clears the started flag, so the next start rescans every ASM. The
     * stored context is kept.
     */
    public synchronized void stop() {
        CSLog.v(TAG, "Enter stop()");
        mCachedKeyIdsMap.clear();
        mAaidAsmMap.clear();
        mAuthenticatorInfos.clear();
        mIsStarted = false;
    }

    /**
     * Builds one line per stored authenticator: the aaid's component entry from mAaidAsmMap,
     * followed by the info itself.
     */
    @Override
    public String toString() {
        StringBuilder stringbuilder = new StringBuilder();
        AuthenticatorInfo authenticatorInfo;
        for (Iterator<AuthenticatorInfo> iterator = mAuthenticatorInfos.values().iterator(); iterator.hasNext(); stringbuilder.append("\n")) {
            authenticatorInfo = iterator.next();
            stringbuilder.append(mAaidAsmMap.get(authenticatorInfo.getAaid()));
            stringbuilder.append(authenticatorInfo);
        }

        return stringbuilder.toString();
    }

}
