package analytics.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;

import androidx.datastore.preferences.core.Preferences;

import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.samsungpass.common.provider.PreferenceData;

import descriptors.Strings;

import digest.MessageDigestHolder;

import dispatch.ByteArrays;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import auth.util.ByteUtil;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptorWithTypeParameters;
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.PossiblyInnerType;
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterUtilsKt;
import kotlin.reflect.jvm.internal.impl.incremental.components.LookupLocation;
import kotlin.reflect.jvm.internal.impl.incremental.components.LookupTracker;
import kotlin.reflect.jvm.internal.impl.load.kotlin.MemberSignature;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolver;
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.TypeTable;
import kotlin.reflect.jvm.internal.impl.metadata.jvm.deserialization.JvmMemberSignature;
import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;
import kotlin.reflect.jvm.internal.impl.types.error.ErrorUtils;
import kotlin.text.StringsKt;

import app.error.CodedRuntimeException;
import sender.SenderConfig;

import prefs.ParcelHelper;

import text.KeyUtil;

public abstract class CommonUtils {
    public static String country = "EN";
    public static String language = "en";
    public static MessageDigestHolder configHolder = null;
    public static String resolvedCountry;
    public static String resolvedLanguage;
    public static ResourceBundle resourceBundle = null;
    public static PackageInfo packageInfo;
    public static String versionName;

    public static String toQueryString(Map values, int separator) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
            if (sb.length() > 0) {
                sb.append(Strings.separator(separator));
            }
            sb.append((String) entry.getKey());
            sb.append(Strings.keyValueSeparator(separator));
            sb.append((String) entry.getValue());
        }
        return sb.toString();
    }

    public static final ProtoBuf.Type getOuterType(ProtoBuf.Type protoType, TypeTable typeTable) {
        Intrinsics.checkNotNullParameter(protoType, "$this$outerType");
        Intrinsics.checkNotNullParameter(typeTable, "typeTable");
        if (protoType.hasOuterType()) {
            return protoType.getOuterType();
        }
        if (protoType.hasOuterTypeId()) {
            return typeTable.get(protoType.getOuterTypeId());
        }
        return null;
    }

    public static final ProtoBuf.Type getReceiverType(ProtoBuf.Function protoFunction, TypeTable typeTable) {
        Intrinsics.checkNotNullParameter(protoFunction, "$this$receiverType");
        Intrinsics.checkNotNullParameter(typeTable, "typeTable");
        if (protoFunction.hasReceiverType()) {
            return protoFunction.getReceiverType();
        }
        if (protoFunction.hasReceiverTypeId()) {
            return typeTable.get(protoFunction.getReceiverTypeId());
        }
        return null;
    }

    public static final void recordLookup(LookupTracker lookupTracker, LookupLocation locationInfo, ClassDescriptor scopeOwner, Name listener) {
        Intrinsics.checkNotNullParameter(lookupTracker, "$this$record");
        Intrinsics.checkNotNullParameter(scopeOwner, "scopeOwner");
        Intrinsics.checkNotNullParameter(listener, "name");
        DescriptorUtils.getFqName(scopeOwner).asString();
        Intrinsics.checkNotNullExpressionValue(listener.asString(), "name.asString()");
    }

    public static final ProtoBuf.Type getFunctionReturnType(ProtoBuf.Function protoFunction, TypeTable typeTable) {
        Intrinsics.checkNotNullParameter(protoFunction, "$this$returnType");
        Intrinsics.checkNotNullParameter(typeTable, "typeTable");
        if (protoFunction.hasReturnType()) {
            ProtoBuf.Type protoType = protoFunction.getReturnType();
            Intrinsics.checkNotNullExpressionValue(protoType, "returnType");
            return protoType;
        }
        if (protoFunction.hasReturnTypeId()) {
            return typeTable.get(protoFunction.getReturnTypeId());
        }
        throw new IllegalStateException("No returnType in ProtoBuf.Function".toString());
    }

    public static final ProtoBuf.Type getPropertyReturnType(ProtoBuf.Property protoProperty, TypeTable typeTable) {
        Intrinsics.checkNotNullParameter(protoProperty, "$this$returnType");
        Intrinsics.checkNotNullParameter(typeTable, "typeTable");
        if (protoProperty.hasReturnType()) {
            ProtoBuf.Type protoType = protoProperty.getReturnType();
            Intrinsics.checkNotNullExpressionValue(protoType, "returnType");
            return protoType;
        }
        if (protoProperty.hasReturnTypeId()) {
            return typeTable.get(protoProperty.getReturnTypeId());
        }
        throw new IllegalStateException("No returnType in ProtoBuf.Property".toString());
    }

    public static final Object resolveEnumValue(Set set, Enum first, Enum second, Object current, boolean pickFromSet) {
        Enum selected = null;
        if (pickFromSet) {
            if (set.contains(first)) {
                selected = first;
            } else if (set.contains(second)) {
                selected = second;
            }
            if (Intrinsics.areEqual(selected, first) && Intrinsics.areEqual(current, second)) {
                current = null;
            } else if (current == null) {
                current = selected;
            }
            return current;
        }
        return CollectionsKt.toList(current != null ? CollectionsKt.toSet(SetsKt.plus(set, current)) : set);
    }


    public static void sendPropertyLog(Context context, SenderConfig config) {
        Trace.beginSection("PropertyLogSender sendLog");
        boolean agree = config.agreement.isAgreed();
        if (CommonUtils.getDiagmonVersionCode(context) >= 710000000 || agree) {
            Map<String, ?> properties = context.getSharedPreferences("SAProperties", Context.MODE_PRIVATE).getAll();
            if (properties == null || properties.isEmpty()) {
                ByteUtil.logWithTag("PropertyLogBuildClient", "No Property log");
                Trace.endSection();
                return;
            }
            String newContent = CommonUtils.toQueryString(ParcelHelper.stringify(properties), 2);
            String newHashed = Hashing.sha256().hashString(newContent, StandardCharsets.UTF_8).toString();
            String oldHashed = context.getSharedPreferences("SamsungAnalyticsPrefs", Context.MODE_PRIVATE).getString("property_data", "");
            long oldTime = context.getSharedPreferences("SamsungAnalyticsPrefs", Context.MODE_PRIVATE).getLong("property_sent_date", 0);
            if (oldHashed.equals(newHashed) && !isOlderThanDays(1, oldTime)) {
                ByteUtil.log("do not send property < 1day");
            } else {
                context.getSharedPreferences("SamsungAnalyticsPrefs", Context.MODE_PRIVATE).edit().putString("property_data", newHashed).apply();
                context.getSharedPreferences("SamsungAnalyticsPrefs", Context.MODE_PRIVATE).edit().putLong("property_sent_date", System.currentTimeMillis()).apply();
                ByteUtil.logInfo("update property, send it");
                int result;
                ByteUtil.logInfo("Send Property Log");
                Map<String, String> valueMap = new HashMap<>();
                String timestamp = String.valueOf(System.currentTimeMillis());
                valueMap.put("ts", timestamp);
                valueMap.put("t", "pp");
                valueMap.put("cp", newContent);
                int senderType = ByteUtil.logLevel;
                if (senderType >= 3) {
                    valueMap.put("v", "6.05.073");
                    valueMap.put("tz", String.valueOf(CommonUtils.getTimeZoneOffsetMinutes()));
                    ContentValues cv = new ContentValues();
                    cv.put("tcType", 0);
                    cv.put("tid", config.tid);
                    cv.put("logType", "uix");
                    cv.put("timeStamp", timestamp);
                    cv.put("agree", agree ? 1 : 0);
                    cv.put("body", CommonUtils.toQueryString(valueMap, 1));
                    if (!CommonUtils.isDiagmonOutdated(context)) {
                        CommonUtils.putCommonValues(context, cv, config);
                    }
                    if (!CommonUtils.isDiagmonOutdated(context)) {
                        cv.put("networkType", -1);
                    }
                    Uri uri = null;
                    try {
                        uri = context.getContentResolver().insert(Uri.parse("content://com.sec.android.log.diagmonagent.sa/log"), cv);
                    } catch (IllegalArgumentException e) {
                        ByteUtil.logWarning("failed to send properties" + e.getMessage());
                    }
                    if (uri == null) {
                        ByteUtil.log("Property send fail");
                        Trace.endSection();
                        return;
                    }
                    result = Integer.parseInt(uri.getLastPathSegment());
                } else {
                    result = ByteArrays.getSender(context, senderType, config).send(valueMap);
                }
                ByteUtil.logInfo("Send Property Log Result = " + result);
            }
        } else {
            ByteUtil.log("user do not agree Property");
        }
        Trace.endSection();
    }


    public static void sendSettingLog(Context context, SenderConfig config) {
        Trace.beginSection("SettingLogSender sendLog");
        boolean agree = config.agreement.isAgreed();
        if (CommonUtils.getDiagmonVersionCode(context) >= 710000000 || agree) {
            if (isOlderThanDays(1, ParcelHelper.getAnalyticsPrefs(context).getLong("status_sent_date", 0))) {
                Set<String> appNames = context.getSharedPreferences("SamsungAnalyticsPrefs", Context.MODE_PRIVATE).getStringSet("AppPrefs", new HashSet<>());
                String logBuffer = "";
                ArrayList<String> logList = null;
                if (!appNames.isEmpty()) {
                    logList = new ArrayList<>();
                    for (String appPrefsName : appNames) {
                        SharedPreferences appPrefs = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
                        Set<String> observedKeys = context.getSharedPreferences("SamsungAnalyticsPrefs", Context.MODE_PRIVATE).getStringSet(appPrefsName, new HashSet<>());
                        for (Map.Entry<String, ?> pref : appPrefs.getAll().entrySet()) {
                            if (observedKeys.contains(pref.getKey())) {
                                Class<?> value = pref.getValue().getClass();
                                String logString = "";
                                if (value.equals(Integer.class) || value.equals(Float.class) || value.equals(Long.class) || value.equals(String.class) || value.equals(Boolean.class)) {
                                    logString = String.valueOf(pref.getValue());
                                } else {
                                    // String sets are joined until the value reaches 1024 characters
                                    for (Object object : (Set) pref.getValue()) {
                                        if (!TextUtils.isEmpty(logString)) {
                                            logString = logString + "\u0006";
                                        }
                                        logString = text.Strings.concat(logString, (String) object);
                                        if (logString.length() >= 1024) {
                                            break;
                                        }
                                    }
                                }
                                String log = ParcelHelper.truncate(100, pref.getKey()) + "\u0005" + ParcelHelper.truncate(1024, logString);
                                if (!TextUtils.isEmpty(logBuffer)) {
                                    if (logBuffer.length() + log.length() > 512) {
                                        logList.add(logBuffer);
                                        logBuffer = "";
                                    } else {
                                        logBuffer = logBuffer + "\u0004";
                                    }
                                }
                                logBuffer = text.Strings.concat(logBuffer, log);
                            }
                        }

                    }

                    if (!logBuffer.isEmpty()) {
                        logList.add(logBuffer);
                    }
                }
                if (logList == null || logList.isEmpty()) {
                    ByteUtil.logWithTag("Setting Sender", "No status log");
                    Trace.endSection();
                    return;
                }
                ByteUtil.log("Send Setting Log");
                int senderType = ByteUtil.logLevel;
                boolean result = true;
                if (senderType == 3) {
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    ContentValues cv = new ContentValues();
                    cv.put("tcType", 0);
                    cv.put("tid", config.tid);
                    cv.put("logType", "uix");
                    cv.put("timeStamp", timestamp);
                    cv.put("agree", config.agreement.isAgreed() ? 1 : 0);
                    if (!CommonUtils.isDiagmonOutdated(context)) {
                        CommonUtils.putCommonValues(context, cv, config);
                    }
                    if (!CommonUtils.isDiagmonOutdated(context)) {
                        cv.put("networkType", -1);
                    }
                    Map<String, String> valueMap = new HashMap<>();
                    valueMap.put("ts", timestamp);
                    valueMap.put("t", "st");
                    valueMap.put("v", "6.05.073");
                    valueMap.put("tz", String.valueOf(CommonUtils.getTimeZoneOffsetMinutes()));
                    final Uri uri = Uri.parse("content://com.sec.android.log.diagmonagent.sa/log");
                    for (String element : logList) {
                        valueMap.put("sti", element);
                        cv.put("body", CommonUtils.toQueryString(valueMap, 1));
                        Uri returnUri = null;
                        try {
                            returnUri = context.getContentResolver().insert(uri, cv);
                        } catch (IllegalArgumentException e) {
                            ByteUtil.logError("failed to send setting log" + e.getMessage());
                        }
                        if (returnUri == null) {
                            result = false;
                            break;
                        }
                        int resultCode = Integer.parseInt(returnUri.getLastPathSegment());
                        if (resultCode != 0 && resultCode != 2) {
                            result = false;
                            break;
                        }
                    }
                } else if (senderType == 2 || senderType == 0) {
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    Map<String, String> values = new HashMap<>();
                    values.put("ts", timestamp);
                    values.put("t", "st");
                    for (String element : logList) {
                        values.put("sti", element);
                        if (ByteArrays.getSender(context, ByteUtil.logLevel, config)
                                .send(values) != 0) {
                            result = false;
                            break;
                        }
                    }
                } else {
                    ByteUtil.logError("Sender type is invalid : " + senderType);
                    result = false;
                }
                if (result) {
                    context.getSharedPreferences("SamsungAnalyticsPrefs", Context.MODE_PRIVATE).edit().putLong("status_sent_date", System.currentTimeMillis()).apply();
                } else {
                    context.getSharedPreferences("SamsungAnalyticsPrefs", Context.MODE_PRIVATE).edit().putLong("status_sent_date", 0).apply();
                }
                ByteUtil.log("Send Setting Log Result = " + result);
            } else {
                ByteUtil.log("do not send setting < 1day");
            }
        } else {
            ByteUtil.log("user do not agree setting");
        }
        Trace.endSection();
    }

    public static final Preferences.Key toName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        return new Preferences.Key(name);
    }

    public static final FqName relativeFqName(FqName fqName, FqName fqName2) {
        if (!(Intrinsics.areEqual(fqName, fqName2) || fqName2.isRoot())) {
            String asString = fqName.asString();
            String asString2 = fqName2.asString();
            if (!StringsKt.startsWith(asString, asString2, false) || asString.charAt(asString2.length()) != '.') {
                return fqName;
            }
        }
        return fqName2.isRoot() ? fqName : Intrinsics.areEqual(fqName, fqName2) ? FqName.ROOT : new FqName(fqName.asString().substring(fqName2.asString().length() + 1));
    }

    public static void reportNonUserBuild(String errorMessage) {
        if (!Build.TYPE.equals("user")) {
            throw new CodedRuntimeException(errorMessage, 0);
        }
        ByteUtil.logSilent(errorMessage);
    }

    public static final Class<?> tryLoadClass(ClassLoader classLoader, String fqName) {
        Intrinsics.checkNotNullParameter(classLoader, "$this$tryLoadClass");
        Intrinsics.checkNotNullParameter(fqName, "fqName");
        try {
            return Class.forName(fqName, false, classLoader);
        } catch (ClassNotFoundException unused) {
            return null;
        }
    }

    public static final ProtoBuf.Type getValueParameterType(ProtoBuf.ValueParameter protoValueParameter, TypeTable typeTable) {
        Intrinsics.checkNotNullParameter(typeTable, "typeTable");
        if (protoValueParameter.hasType()) {
            ProtoBuf.Type protoType = protoValueParameter.getType();
            Intrinsics.checkNotNullExpressionValue(protoType, "type");
            return protoType;
        }
        if (protoValueParameter.hasTypeId()) {
            return typeTable.get(protoValueParameter.getTypeId());
        }
        throw new IllegalStateException("No type in ProtoBuf.ValueParameter".toString());
    }

    public static void writeBundle(Parcel parcel, int index, Bundle value) {
        if (value == null) {
            return;
        }
        int methodData_Pos = beginObjectHeader(parcel, index);
        parcel.writeBundle(value);
        finishObjectHeader(parcel, methodData_Pos);
    }

    public static void writeByteArray(Parcel parcel, int index, byte[] value) {
        if (value == null) {
            return;
        }
        int methodData_Pos = beginObjectHeader(parcel, index);
        parcel.writeByteArray(value);
        finishObjectHeader(parcel, methodData_Pos);
    }

    public static void writeByteArrayArray(Parcel parcel, int index, byte[][] value) {
        if (value == null) {
            return;
        }
        int methodData_Pos = beginObjectHeader(parcel, index);
        int size = value.length;
        parcel.writeInt(size);
        for (int i = 0; i < size; i++) {
            byte[] data = value[i];
            parcel.writeByteArray(data);
        }
        finishObjectHeader(parcel, methodData_Pos);
    }

    public static void writeStrongBinder(Parcel parcel, int index, IBinder value) {
        if (value == null) {
            return;
        }
        int methodData_Pos = beginObjectHeader(parcel, index);
        parcel.writeStrongBinder(value);
        finishObjectHeader(parcel, methodData_Pos);
    }

    public static void writeIntArray(Parcel parcel, int index, int[] value) {
        if (value == null) {
            return;
        }
        int methodData_Pos = beginObjectHeader(parcel, index);
        parcel.writeIntArray(value);
        finishObjectHeader(parcel, methodData_Pos);
    }

    public static void writeParcelable(Parcel parcel, int index, Parcelable value, int flags) {
        if (value == null) {
            return;
        }
        int methodData_Pos = beginObjectHeader(parcel, index);
        value.writeToParcel(parcel, flags);
        finishObjectHeader(parcel, methodData_Pos);
    }

    public static void writeString(Parcel parcel, String value, int index) {
        if (value == null) {
            return;
        }
        int methodData_Pos = beginObjectHeader(parcel, index);
        parcel.writeString(value);
        finishObjectHeader(parcel, methodData_Pos);
    }

    public static void writeStringArray(Parcel parcel, int index, String[] values) {
        if (values == null) {
            return;
        }
        int headerPos = beginObjectHeader(parcel, index);
        parcel.writeStringArray(values);
        finishObjectHeader(parcel, headerPos);
    }

    public static void writeParcelableArray(Parcel parcel, int index, Parcelable[] array, int flags) {
        if (array == null) {
            return;
        }
        int methodData_Pos = beginObjectHeader(parcel, index);
        final int length = array.length;
        parcel.writeInt(length);
        for (int i = 0; i < length; i++) {
            Parcelable parcelable = array[i];
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                int dataPosition = parcel.dataPosition();
                parcel.writeInt(1);
                int dataPosition2 = parcel.dataPosition();
                parcelable.writeToParcel(parcel, flags);
                int dataPosition3 = parcel.dataPosition();
                parcel.setDataPosition(dataPosition);
                parcel.writeInt(dataPosition3 - dataPosition2);
                parcel.setDataPosition(dataPosition3);
            }
        }
        finishObjectHeader(parcel, methodData_Pos);
    }

    public static void writeParcelableList(Parcel parcel, int index, List values) {
        if (values == null) {
            return;
        }
        int methodData_Pos = beginObjectHeader(parcel, index);
        final int size = values.size();
        parcel.writeInt(size);
        for (int i = 0; i < size; i++) {
            Parcelable parcelable = (Parcelable) values.get(i);
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                int dataPosition = parcel.dataPosition();
                parcel.writeInt(1);
                int dataPosition2 = parcel.dataPosition();
                parcelable.writeToParcel(parcel, 0);
                int dataPosition3 = parcel.dataPosition();
                parcel.setDataPosition(dataPosition);
                parcel.writeInt(dataPosition3 - dataPosition2);
                parcel.setDataPosition(dataPosition3);
            }
        }
        finishObjectHeader(parcel, methodData_Pos);
    }


    public static int beginObjectHeader(Parcel parcel, int index) {
        parcel.writeInt(index | -65536);
        // Placeholder to be updated later
        parcel.writeInt(0);

        // Return the current position so we can store it.
        return parcel.dataPosition();
    }

    public static void finishObjectHeader(Parcel parcel, int headerPos) {
        int endPos = parcel.dataPosition();

        // Write the size of the object into the placeholder before it
        parcel.setDataPosition(headerPos - 4);
        int size = ((endPos - headerPos) + 4) - 4;
        parcel.writeInt(size);
        parcel.setDataPosition(endPos);
    }


    public static void throwNotNullViolation(int v) {
        Object[] objArr = new Object[(v == 4 || v == 5 || v == 6 || v == 7) ? 2 : 3];
        String format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        if (v == 4 || v == 5 || v == 6 || v == 7) {
            format = "@NotNull method %s.%s must not return null";
        }
        switch (v) {
            case 1:
                objArr[0] = "valueParameters";
                break;
            case 2:
                objArr[0] = "typeParameters";
                break;
            case 3:
                objArr[0] = "signatureErrors";
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                objArr[0] = "kotlin/reflect/jvm/internal/impl/load/java/components/SignaturePropagator$PropagatedSignature";
                break;
            default:
                objArr[0] = "returnType";
                break;
        }
        switch (v) {
            case 4:
                objArr[1] = "getReturnType";
                break;
            case 5:
                objArr[1] = "getValueParameters";
                break;
            case 6:
                objArr[1] = "getTypeParameters";
                break;
            case 7:
                objArr[1] = "getErrors";
                break;
            default:
                objArr[1] = "kotlin/reflect/jvm/internal/impl/load/java/components/SignaturePropagator$PropagatedSignature";
                break;
        }
        if (!(v == 4 || v == 5 || v == 6 || v == 7)) {
            objArr[2] = "<init>";
        }
        format = String.format(format, objArr);
        if (v == 4 || v == 5 || v == 6 || v == 7) {
            throw new IllegalStateException(format);
        }
        throw new IllegalArgumentException(format);
    }

    /**
     * Writes a field header with the given tag. A size below 65535 is packed
     * into the upper half of the header int; a larger size follows a marker
     * header as a separate int.
     */
    public static void writeIntHeader(Parcel p, int parcelTag, int value) {
        if (value >= 65535) {
            p.writeInt(-65536 | parcelTag);
            p.writeInt(value);
        } else {
            p.writeInt(value << 16 | parcelTag);
        }
    }

    public static void putCommonValues(Context context, ContentValues cv, SenderConfig config) {
        Map<String, String> map = new HashMap<>();
        map.put("av", getAppVersionName(context));
        map.put("uv", config.uid);
        map.put("v", "6.05.073");
        cv.put("appCommon_data", CommonUtils.toQueryString(map, 1));
        if (!TextUtils.isEmpty(null)) {
            Map<String, String> did = new HashMap<>();
            did.put("auid", null);
            did.put("at", String.valueOf(config.accountType));
            cv.put("appCommon_did", CommonUtils.toQueryString(did, 1));
        }
    }

    public static boolean arrayEquals(byte[] first, byte[] other) {
        if (first == other) {
            return true;
        }
        if (first == null || other == null) {
            return false;
        }
        if (first.length != other.length) {
            return false;
        }

        for (int i = 0; i != first.length; i++) {
            if (first[i] != other[i]) {
                return false;
            }
        }

        return true;
    }

    public static final PossiblyInnerType createTypeParameterContext(SimpleType simpleType, ClassifierDescriptorWithTypeParameters genericDescriptor, int startIndex) {
        if (genericDescriptor == null || ErrorUtils.isError(genericDescriptor)) {
            return null;
        }
        int size = genericDescriptor.getDeclaredTypeParameters().size() + startIndex;
        if (!genericDescriptor.isInner()) {
            if (size != simpleType.getArguments().size()) {
                DescriptorUtils.isLocal(genericDescriptor);
            }
            return new PossiblyInnerType(genericDescriptor, simpleType.getArguments().subList(startIndex, simpleType.getArguments().size()), null);
        }
        List subList = simpleType.getArguments().subList(startIndex, size);

        // Inner classifiers take the remaining arguments from their containing declaration
        DeclarationDescriptor containingDeclaration = genericDescriptor.getContainingDeclaration();
        return new PossiblyInnerType(genericDescriptor, subList, createTypeParameterContext(simpleType, (ClassifierDescriptorWithTypeParameters) (containingDeclaration instanceof ClassifierDescriptorWithTypeParameters ? containingDeclaration : null), size));
    }

    public static byte[] cloneBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        byte[] copy = new byte[bytes.length];

        System.arraycopy(bytes, 0, copy, 0, bytes.length);

        return copy;
    }


    public static boolean isOlderThanDays(int days, Long lastRunTime) {
        return System.currentTimeMillis() > days * 86400000L + lastRunTime;
    }

    public static final List getConstructorTypeParameters(ClassifierDescriptorWithTypeParameters genericDescriptor) {
        // The type parameters captured from enclosing functions and classes are copied by the
        // library's own descriptor, which it keeps to itself.
        return TypeParameterUtilsKt.computeConstructorTypeParameters(genericDescriptor);
    }

    public static byte[] decodeBase64(String encoded) {
        StringBuffer stringBuffer = new StringBuffer();
        StringTokenizer stringTokenizer = new StringTokenizer(encoded);
        while (stringTokenizer.hasMoreTokens()) {
            stringBuffer.append(stringTokenizer.nextToken());
        }
        String stripLineBreaks = stripLineBreaks(stringBuffer.toString());
        if (stripLineBreaks.length() % 4 == 0) {
            byte[] bytes = stripLineBreaks.getBytes();
            for (byte b : stripLineBreaks(new String(bytes)).getBytes()) {
                char c = (char) b;
                if (((c < 'A' || c > 'Z') && ((c < 'a' || c > 'z') && ((c < '0' || c > '9') && c != '+' && c != '/' && c != '=')))) {
                    throw new IllegalArgumentException("Data is not Base64 encoding type.(String set error)");
                }
            }
            int padding = 0;
            int length = stripLineBreaks.length() - 1;
            while (stripLineBreaks.charAt(length) == '=') {
                padding++;
                length--;
            }
            int decodedLength = ((stripLineBreaks.length() * 6) / 8) - padding;
            byte[] decoded = new byte[decodedLength];
            int charIndex = 0;
            int byteIndex = 0;
            while (charIndex < stripLineBreaks.length()) {
                int block = (decodeBase64Char(stripLineBreaks.charAt(charIndex)) << 18) + (decodeBase64Char(stripLineBreaks.charAt(charIndex + 1)) << 12) + (decodeBase64Char(stripLineBreaks.charAt(charIndex + 2)) << 6) + decodeBase64Char(stripLineBreaks.charAt(charIndex + 3));
                for (int offset = 0; offset < 3; offset++) {
                    if (byteIndex + offset < decodedLength) {
                        decoded[byteIndex + offset] = (byte) ((block >> ((2 - offset) * 8)) & 255);
                    }
                }
                charIndex += 4;
                byteIndex += 3;
            }
            return decoded;
        }
        throw new IllegalArgumentException("Data is not Base64 encoding type.(Data length error)");
    }

    public static String stripLineBreaks(String text) {
        StringBuffer stringBuffer = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char charAt = text.charAt(i);
            if (charAt != '\r' && charAt != '\n' && charAt != '\t' && charAt != '\f') {
                stringBuffer.append(charAt);
            }
        }
        return stringBuffer.toString();
    }

    public static String encodeBase64(byte[] data) {
        int value;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < data.length; i += 3) {
            if (i % 48 == 0 && i != 0) {
                stringBuffer.append("\n");
            }
            int length = (data.length - i) - 1;
            if (length >= 2) {
                length = 2;
            }
            int block = 0;
            for (int offset = 0; offset <= length; offset++) {
                if (data[i + offset] < 0) {
                    value = data[i + offset] + 256;
                } else {
                    value = data[i + offset];
                }
                block += value << ((2 - offset) * 8);
            }
            char[] chars = new char[4];
            for (int charIndex = 0; charIndex < 4; charIndex++) {
                int sextet = (block >>> ((3 - charIndex) * 6)) & 63;
                if (sextet < 0 || sextet > 25) {
                    if (sextet >= 26 && sextet <= 51) {
                        chars[charIndex] = (char) (sextet + 71);
                    } else if (sextet < 52 || sextet > 61) {
                        chars[charIndex] = '?';
                        if (sextet == 62) {
                            chars[charIndex] = '+';
                        } else if (sextet == 63) {
                            chars[charIndex] = '/';
                        }
                    } else {
                        chars[charIndex] = (char) (sextet - 4);
                    }
                } else {
                    chars[charIndex] = (char) (sextet + 65);
                }
            }
            if (length < 1) {
                chars[2] = '=';
            }
            if (length < 2) {
                chars[3] = '=';
            }
            stringBuffer.append(chars);
        }
        return stringBuffer.toString();
    }

    public static MemberSignature toJvmMemberSignature(JvmMemberSignature jvmMember) {
        MemberSignature memberSignature;
        if (jvmMember instanceof JvmMemberSignature.Field) {
            JvmMemberSignature.Field jvmField = (JvmMemberSignature.Field) jvmMember;
            String name = jvmField.getName();
            String desc = jvmField.getDesc();
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(desc, "desc");
            memberSignature = MemberSignature.Companion.fromFieldNameAndDesc(name, desc);
        } else if (jvmMember instanceof JvmMemberSignature.Method) {
            JvmMemberSignature.Method jvmMethod = (JvmMemberSignature.Method) jvmMember;
            String name2 = jvmMethod.getName();
            String desc2 = jvmMethod.getDesc();
            Intrinsics.checkNotNullParameter(name2, "name");
            Intrinsics.checkNotNullParameter(desc2, "desc");
            memberSignature = MemberSignature.Companion.fromMethodNameAndDesc(name2, desc2);
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return memberSignature;
    }


    public static String getPassSettingsJson(Context context) {
        Object value;

        // Read all entries of the pass settings preferences
        Map<String, ?> preferenceMap = null;
        value = null;
        Type type = new TypeToken<Map<String, PreferenceData<?>>>() {
        }.getType();
        Gson gson = new GsonBuilder().create();
        SharedPreferences preferences = context.getSharedPreferences("pass_setting_storage", Context.MODE_PRIVATE);
        if (preferences != null) {
            preferenceMap = preferences.getAll();
        } else {
            logging.ParcelHelper.logError("a", "SharedPreferences is null");
        }
        String json = null;
        Map<String, PreferenceData<?>> passPreferencesData = new HashMap<>();
        if (preferenceMap != null) {
            Set<String> keys = preferenceMap.keySet();
            logging.ParcelHelper.logInfo("a", "number of entries : " + preferenceMap.size() + " no of keyset: " + keys.size());
            for (Map.Entry<String, ?> preferenceEntry : preferenceMap.entrySet()) {
                String key = preferenceEntry.getKey();
                value = preferenceMap.get(key);
                // Log the class name of each stored value
                logging.ParcelHelper.logInfo("a", KeyUtil.startBuilder(key, " : ").append(preferenceMap.get(key).getClass().getCanonicalName()).toString());
                try {
                    // String values are stored encrypted
                    if (String.class.getCanonicalName().equals(value.getClass().getCanonicalName())) {
                        String valueClassName = value.getClass().getCanonicalName();
                        value = context.getSharedPreferences("pass_setting_storage", Context.MODE_PRIVATE).getString(key, null);
                        String decryptedValue = null;
                        if ((value != null) && !TextUtils.isEmpty(value.toString())) {
                            // The stored value is kept when it cannot be decrypted
                            decryptedValue = value.toString();
                            try {
                                decryptedValue = StorageCrypto.decrypt(context, decryptedValue);
                            } catch (IllegalArgumentException ignored) {
                            }
                        }
                        passPreferencesData.put(key, new PreferenceData<>(valueClassName, decryptedValue));
                    } else {
                        String passSettingsValueClassName = value.getClass().getCanonicalName();
                        passPreferencesData.put(key, new PreferenceData<>(passSettingsValueClassName, value));
                    }
                } catch (Exception e) {
                    logging.ParcelHelper.logError("a", KeyUtil.startBuilder(key, " : ").append(e.toString()).toString());
                }
            }
        }
        // Convert the collected preferences to JSON
        json = gson.toJson(passPreferencesData, type);
        logging.ParcelHelper.logInfo("a", "flow: conversion success: " + (json != null));
        return json;
    }

    public static final ClassId getClassId(NameResolver nameResolver, int index) {
        Intrinsics.checkNotNullParameter(nameResolver, "$this$getClassId");
        return ClassId.Companion.fromString(nameResolver.getQualifiedClassName(index), nameResolver.isLocalClassName(index));
    }

    public static int getDiagmonVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.sec.android.diagmonagent", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DIAGMON_SDK", "DMA Client is not exist");
            return 0;
        }
    }

    public static String getLocalizedString(String key) {
        if (resourceBundle == null) {
            setLocale(language, country);
        }
        try {
            return resourceBundle.getString(key);
        } catch (Throwable unused) {
            return key;
        }
    }

    public static final Name getNameAt(NameResolver nameResolver, int index) {
        Intrinsics.checkNotNullParameter(nameResolver, "$this$getName");
        return Name.guessByFirstCharacter(nameResolver.getString(index));
    }


    public static String getAppVersionName(Context context) {
        if (versionName == null) {
            PackageInfo packageInfo = CommonUtils.getCachedPackageInfo(context);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            } else {
                versionName = "";
            }
        }
        return versionName;
    }


    public static String getPassSettingsJsonOrNull(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("pass_setting_storage", Context.MODE_PRIVATE);
        Map<String, ?> preferenceMap = null;
        if (preferences != null) {
            preferenceMap = preferences.getAll();
        } else {
            logging.ParcelHelper.logError("a", "SharedPreferences is null");
        }
        if (preferenceMap == null || preferenceMap.isEmpty()) {
            return null;
        } else {
            try {
                return getPassSettingsJson(context);
            } catch (Exception e) {
                logging.ParcelHelper.logError("a", "Exception occurred during extracting Preferences" + e.getMessage());
                return null;
            }
        }
    }


    public static PackageInfo getCachedPackageInfo(Context context) {
        if (packageInfo == null) {
            String pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                try {
                    packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("DIAGMON_SDK", pkgName + " is not found");
                }
            }
        }
        return packageInfo;
    }


    public static long getTimeZoneOffsetMinutes() {
        long libcoreOffsetMillis = TimeZone.getDefault().getRawOffset();
        long icuDstOffsetMillis = android.icu.util.TimeZone.getDefault().getDSTSavings();
        long offsetMillis = libcoreOffsetMillis + icuDstOffsetMillis;
        return TimeUnit.MILLISECONDS.toMinutes(offsetMillis);
    }


    public static int decodeBase64Char(char c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        }
        if (c >= 'a' && c <= 'z') {
            return c - 71;
        }
        if (c >= '0' && c <= '9') {
            return c + 4;
        }
        if (c == '+') {
            return 62;
        }
        if (c == '/') {
            return 63;
        }
        return c == '=' ? 0 : -1;
    }

    public static int hashBytes(byte[] array) {
        if (array == null) {
            return 0;
        }

        int hash = array.length + 1; // Include the length of the array in the hash

        for (int i = array.length - 1; i >= 0; --i) {
            hash = (hash * 257) ^ array[i]; // Combine the current hash and the next byte
        }

        return hash;
    }

    public static synchronized void setLocale(String languageCode, String countryCode) {
        language = languageCode;
        if (languageCode == null) {
            language = Locale.getDefault().getLanguage();
        }
        country = countryCode;
        if (countryCode == null) {
            country = Locale.getDefault().getCountry();
        }
        loadResourceBundle(language, country);
    }

    public static void loadResourceBundle(String languageCode, String countryCode) {
        if (languageCode == null || countryCode == null || languageCode.length() <= 0 || countryCode.length() <= 0) {
            resolvedCountry = country;
            resolvedLanguage = language;
        } else {
            resolvedLanguage = languageCode;
            resolvedCountry = countryCode;
        }
        resourceBundle = ResourceBundle.getBundle("com/sg/openews/api/exception/resource/openews", new Locale(resolvedLanguage, resolvedCountry));
    }


    public static final boolean isJavaField(PropertyDescriptor handler2) {
        Intrinsics.checkNotNullParameter(handler2, "$this$isJavaField");
        return handler2.getGetter() == null;
    }


    public static boolean isDiagmonOutdated(Context context) {
        return 712601000 > getDiagmonVersionCode(context);
    }

}
