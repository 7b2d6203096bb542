/*
 * Rebuilds thirty kinds of objects from a Parcel, and the integer given to the constructor picks
 * which kind one creator instance builds. createFromParcel switches on that integer. Most branches
 * read an object header that gives the end offset, loop over tagged fields keyed by the low 16
 * bits of each field header, keep known fields in locals and skip unknown ones, then build the
 * object from those locals. Branches 1, 6 and 27 read raw values with no header. newArray uses the
 * same numbering, and both switches send any number they do not list to GetServiceRequest.
 */
package app.parcel.creators;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.CursorWindow;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.support.v4.os.ResultReceiver;

import resultreceiver.ResultCallback;
import resultreceiver.ResultCallbackProxy;
import resultreceiver.ResultReceiverVersion;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.clearcut.zze;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.common.internal.AuthAccountRequest;
import com.google.android.gms.common.internal.BinderWrapper;
import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.ResolveAccountRequest;
import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.common.internal.SignInButtonConfig;
import com.google.android.gms.common.internal.zzb;
import com.google.android.gms.common.zzk;
import com.google.android.gms.internal.clearcut.zzr;
import com.google.android.gms.phenotype.ExperimentTokens;
import com.google.android.gms.phenotype.zzi;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zah;
import com.google.android.gms.signin.internal.zaj;
import com.google.android.gms.vision.face.internal.client.FaceParcel;
import com.google.android.gms.vision.face.internal.client.LandmarkParcel;
import com.google.android.gms.vision.face.internal.client.zzc;
import com.quavotix.android.agent.SKMSData;

import parcelutil.ParcelHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the Parcelable.Creator for many classes at once. The type fixed at construction
 * selects the matching branch in both createFromParcel and newArray, so those two switches must
 * name the same class for each number.
 */
public final class MultiParcelCreator implements Parcelable.Creator {

    /**
     * Final, so a given instance always decodes the same class. Values 0 to 28 each have a branch
     * of their own. Every other value, negative ones included, falls to the GetServiceRequest
     * branch.
     */
    public final int type;

    public MultiParcelCreator(int type) {
        this.type = type;
    }

    /**
     * Reads one object forward from the parcel's current position. The branch is chosen only by
     * type, never by anything stored in the parcel, so a creator built with the wrong number
     * misreads the data instead of detecting it.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Method-wide local shared by branches 3, 12 and 20, which each store their field 1 here
        // and hand it to their constructor. Only one branch runs per call, so it starts at 0 each
        // time, and 0 is what the constructor gets when field 1 is absent.
        int parcelableSize = 0;

        switch (type) {
            case 0: {//zzi
                // The value returned here is compared with dataPosition in the loop below, so it
                // acts as the offset where this object's fields end. Every headered branch after
                // this one repeats the same steps: read the header, loop over fields until that
                // offset, then call ensureAtEnd with the same offset.
                int parcelableSize1 = ParcelHelper.readObjectHeader(parcel);
                long ddmsChunk = 0L;
                int n = 0;
                int last12Bytes = 0;
                int utf32MultiByteCharDataRange = 0;
                double doubleValue = 0.0;
                String ddmsData = null;
                String id = null;
                byte[] data = null;

                // Fields may arrive in any order. A field number seen twice overwrites the earlier
                // value, and a field never seen keeps the default set above, such as 0, null or
                // false.
                while (parcel.dataPosition() < parcelableSize1) {
                    int parcelableSize2 = parcel.readInt();
                    // Only the low 16 bits name the field. For example, a header of 0x00080003
                    // masks to 3 and selects field 3. The whole header, not the masked number, is
                    // what gets passed on to each ParcelHelper reader.
                    switch (parcelableSize2 & 0xffff) {
                        case 0x2:
                            ddmsData = ParcelHelper.readString(parcel, parcelableSize2);
                            break;
                        case 0x3:
                            ddmsChunk = ParcelHelper.readLong(parcel, parcelableSize2);
                            break;
                        case 0x4:
                            // The boolean is held as 1 or 0 in an int and turned back into a
                            // boolean with n != 0 in the constructor call, so an absent field 4
                            // gives false.
                            n = ParcelHelper.readBoolean(parcel, parcelableSize2) ? 1 : 0;
                            break;
                        case 0x5:
                            // This field is read with parcel.readDouble directly instead of a
                            // ParcelHelper reader, so ensureSize is called first with 8, the byte
                            // width of a double, and the header.
                            ParcelHelper.ensureSize(parcel, parcelableSize2, 8);
                            doubleValue = parcel.readDouble();
                            break;
                        case 0x6:
                            id = ParcelHelper.readString(parcel, parcelableSize2);
                            break;
                        case 0x7:
                            data = ParcelHelper.readByteArray(parcel, parcelableSize2);
                            break;
                        case 0x8:
                            last12Bytes = ParcelHelper.readInt(parcel, parcelableSize2);
                            break;
                        case 0x9:
                            utf32MultiByteCharDataRange = ParcelHelper.readInt(parcel, parcelableSize2);
                            break;
                        default:
                            // Unknown field numbers are skipped instead of rejected. This is what
                            // lets a writer that adds new fields still be decoded here; the same
                            // default appears in every headered branch.
                            ParcelHelper.skipField(parcel, parcelableSize2);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize1);
                // Arguments follow field order 2 through 9. Field 1 has no case above, so it is
                // skipped if present.
                return new zzi(ddmsData, ddmsChunk, n != 0, doubleValue, id, data, last12Bytes, utf32MultiByteCharDataRange);
            }
            // Reads no header or fields: the parcel holds only a strong binder, which becomes the
            // receiver's callback.
            case 1: {//ResultReceiver
                ResultCallback bVar = null;
                ResultReceiver ResultReceiver = new ResultReceiver();
                IBinder readStrongBinder = parcel.readStrongBinder();
                int version = ResultReceiverVersion.version;
                // A null binder leaves bVar null, so the returned receiver has a null mReceiver.
                if (readStrongBinder != null) {
                    // queryLocalInterface gives back a local object only when the binder lives in
                    // this process. If that object is a ResultCallback it is used directly, with
                    // no proxy in between.
                    IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
                    if (queryLocalInterface != null && (queryLocalInterface instanceof ResultCallback)) {
                        bVar = (ResultCallback) ((Object) queryLocalInterface);
                    } else {
                        // Otherwise the binder is wrapped in a new proxy that keeps it in remote,
                        // so calls on the callback go through that binder.
                        ResultCallbackProxy proxy = new ResultCallbackProxy();
                        bVar = proxy;
                        proxy.remote = readStrongBinder;
                    }
                }
                // mReceiver is set after construction, so the receiver is returned with either the
                // local callback, the proxy, or null.
                ResultReceiver.mReceiver = bVar;
                return ResultReceiver;
            }
            case 2: {//zaa
                // Field 1 and field 2 are ints that default to 0, and field 3 is an Intent read
                // through Intent.CREATOR that stays null when absent.
                int parcelableSize3 = ParcelHelper.readObjectHeader(parcel);
                Intent intent = null;
                int versionCode = 0;
                int responseCode = 0;
                while (parcel.dataPosition() < parcelableSize3) {
                    int parcelableSize4 = parcel.readInt();
                    switch (parcelableSize4 & 0xFFFF) {
                        case 0x1 /*1*/:
                            versionCode = ParcelHelper.readInt(parcel, parcelableSize4);
                            break;
                        case 0x2 /*2*/:
                            responseCode = ParcelHelper.readInt(parcel, parcelableSize4);
                            break;
                        case 0x3 /*3*/:
                            intent = (Intent) ParcelHelper.readParcelable(parcel, parcelableSize4, Intent.CREATOR);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize4);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize3);
                return new zaa(versionCode, responseCode, intent);

            }
            case 3: {//zah
                int parcelableSize5 = ParcelHelper.readObjectHeader(parcel);
                ResolveAccountRequest resolveAccountRequest = null;
                while (parcel.dataPosition() < parcelableSize5) {
                    int parcelableSize6 = parcel.readInt();
                    switch (parcelableSize6 & 0xFFFF) {
                        case 0x1:
                            // Field 1 is stored in the shared parcelableSize, not in a branch
                            // local, and becomes the first constructor argument.
                            parcelableSize = ParcelHelper.readInt(parcel, parcelableSize6);
                            break;
                        case 0x2 /*2*/:
                            // Nested objects are read through the target class's own CREATOR, and
                            // the result is cast to that class.
                            resolveAccountRequest = (ResolveAccountRequest) ParcelHelper.readParcelable(parcel, parcelableSize6, ResolveAccountRequest.CREATOR);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize6);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize5);

                return new zah(parcelableSize, resolveAccountRequest);
            }
            case 4: {//zaj
                // Three fields: an int version, a nested ConnectionResult and a nested
                // ResolveAccountResponse, passed to the constructor in field order.
                int parcelableSize7 = ParcelHelper.readObjectHeader(parcel);
                int versionCode = 0;
                ConnectionResult connectionResult = null;
                ResolveAccountResponse resolveAccountResponse = null;

                while (parcel.dataPosition() < parcelableSize7) {
                    int parcelableSize8 = parcel.readInt();
                    switch (parcelableSize8 & 0xFFFF) {
                        case 0x1:
                            versionCode = ParcelHelper.readInt(parcel, parcelableSize8);
                            break;
                        case 0x2:
                            connectionResult = (ConnectionResult) ParcelHelper.readParcelable(parcel, parcelableSize8, ConnectionResult.CREATOR);
                            break;
                        case 0x3:
                            resolveAccountResponse = (ResolveAccountResponse) ParcelHelper.readParcelable(parcel, parcelableSize8, ResolveAccountResponse.CREATOR);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize8);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize7);
                return new zaj(versionCode, connectionResult, resolveAccountResponse);
            }
            case 5: {//WebImage
                // Field 1 is the version, field 2 a Uri read through Uri.CREATOR, and fields 3 and
                // 4 the width and height. Either size stays 0 when its field is absent.
                int parcelableSize9 = ParcelHelper.readObjectHeader(parcel);
                Uri uri = null;
                int height = 0;
                int versionCode = 0;
                int width = 0;
                while (parcel.dataPosition() < parcelableSize9) {
                    int parcelableSize10 = parcel.readInt();
                    switch (parcelableSize10 & 0xFFFF) {
                        case 0x1:
                            versionCode = ParcelHelper.readInt(parcel, parcelableSize10);
                            break;
                        case 0x2:
                            uri = (Uri) ParcelHelper.readParcelable(parcel, parcelableSize10, Uri.CREATOR);
                            break;
                        case 0x3:
                            width = ParcelHelper.readInt(parcel, parcelableSize10);
                            break;
                        case 0x4:
                            height = ParcelHelper.readInt(parcel, parcelableSize10);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize10);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize9);
                // The constructor takes width (field 3) before height (field 4), matching field
                // order although the locals are declared the other way round.
                return new WebImage(versionCode, uri, width, height);
            }
            case 6: {//SKMSData
                // Positional format with no header or field numbers, so the reads below must match
                // the writer's order exactly: one int, four strings, then a string, int, double
                // and boolean array.
                SKMSData searchResult = new SKMSData(0);
                // The arrays are created with length 5 before reading because the
                // readXxxArray(array) forms of Parcel fill an existing array instead of making a
                // new one, and they throw a RuntimeException when the stored length differs.
                searchResult.tags = new String[5];
                searchResult.counts = new int[5];
                searchResult.scores = new double[5];
                searchResult.flags = new boolean[5];
                // A null parcel is rejected with IllegalArgumentException. This happens after the
                // empty result and its arrays are built, but before any read.
                if (null == parcel) {
                    throw new IllegalArgumentException("invalid parameter");
                }
                searchResult.type = parcel.readInt();
                searchResult.name = parcel.readString();
                searchResult.value = parcel.readString();
                searchResult.label = parcel.readString();
                searchResult.description = parcel.readString();
                // Only for type 0x65 must both description and label be present. If either is
                // null, the read stops with an exception and no object is returned.
                if (searchResult.type == 0x65 && (searchResult.description == null || searchResult.label == null)) {
                    throw new IllegalArgumentException("invalid parameter (fid, sid)");
                }
                // Any RuntimeException from the four array reads is dropped, for example a stored
                // length other than 5. The result is still returned, with the arrays already read
                // filled in and the rest left at their zero, null or false defaults.
                try {
                    parcel.readStringArray(searchResult.tags);
                    parcel.readIntArray(searchResult.counts);
                    parcel.readDoubleArray(searchResult.scores);
                    parcel.readBooleanArray(searchResult.flags);
                } catch (RuntimeException re) {
                    // ignored
                }
                return searchResult;
            }
            case 7: {//GoogleSignInAccount
                int parcelableSize11 = ParcelHelper.readObjectHeader(parcel);
                // A boxed Long starting at 0 and unboxed with longValue in the constructor call,
                // so an absent field 8 gives 0.
                Long l = 0L;
                int versionCode = 0;
                String displayName = null;
                String idToken = null;
                String email = null;
                String id = null;
                Uri htmlLink = null;
                String tokenId = null;
                String idToken3 = null;
                ArrayList<Scope> scopes = null;
                String familyName = null;
                String name = null;
                while (parcel.dataPosition() < parcelableSize11) {
                    int parcelableSize12 = parcel.readInt();
                    switch (parcelableSize12 & 0xFFFF) {
                        case 0x1:
                            versionCode = ParcelHelper.readInt(parcel, parcelableSize12);
                            break;
                        case 0x2:
                            displayName = ParcelHelper.readString(parcel, parcelableSize12);
                            break;
                        case 0x3:
                            idToken = ParcelHelper.readString(parcel, parcelableSize12);
                            break;
                        case 0x4:
                            email = ParcelHelper.readString(parcel, parcelableSize12);
                            break;
                        case 0x5:
                            id = ParcelHelper.readString(parcel, parcelableSize12);
                            break;
                        case 0x6:
                            htmlLink = (Uri) ParcelHelper.readParcelable(parcel, parcelableSize12, Uri.CREATOR);
                            break;
                        case 0x7:
                            tokenId = ParcelHelper.readString(parcel, parcelableSize12);
                            break;
                        case 0x8:
                            l = Long.valueOf(ParcelHelper.readLong(parcel, parcelableSize12));
                            break;
                        case 0x9:
                            idToken3 = ParcelHelper.readString(parcel, parcelableSize12);
                            break;
                        case 0xA:
                            // Scope lists are read element by element through Scope.CREATOR. An
                            // absent field 10 leaves scopes null rather than empty.
                            scopes = ParcelHelper.readTypedList(parcel, parcelableSize12, Scope.CREATOR);
                            break;
                        case 0xB:
                            familyName = ParcelHelper.readString(parcel, parcelableSize12);
                            break;
                        case 0xC:
                            name = ParcelHelper.readString(parcel, parcelableSize12);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize12);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize11);
                // The twelve constructor arguments follow field order 1 to 12, with field 8 as the
                // unboxed long.
                return new GoogleSignInAccount(versionCode, displayName, idToken, email, id, htmlLink, tokenId, l.longValue(), idToken3, scopes, familyName, name);
            }
            case 8: {//GoogleSignInOptions
                // Nine fields. The three booleans default to false, the two strings and both lists
                // default to null, and the account is read through Account.CREATOR.
                int parcelableSize13 = ParcelHelper.readObjectHeader(parcel);
                ArrayList<GoogleSignInOptionsExtensionParcelable> extensions = null;
                String logSessionId = null;
                String logAppName = null;
                int versionCode = 0;
                boolean requestServerAuthCode = false;
                boolean requestIdToken = false;
                boolean requestEmail = false;
                ArrayList<Scope> mScopes = null;
                Account account = null;
                while (parcel.dataPosition() < parcelableSize13) {
                    int parcelableSize14 = parcel.readInt();
                    switch (parcelableSize14 & 0xFFFF) {
                        case 0x1:
                            versionCode = ParcelHelper.readInt(parcel, parcelableSize14);
                            break;
                        case 0x2:
                            mScopes = ParcelHelper.readTypedList(parcel, parcelableSize14, Scope.CREATOR);
                            break;
                        case 0x3:
                            account = (Account) ParcelHelper.readParcelable(parcel, parcelableSize14, Account.CREATOR);
                            break;
                        case 0x4:
                            requestServerAuthCode = ParcelHelper.readBoolean(parcel, parcelableSize14);
                            break;
                        case 0x5:
                            requestIdToken = ParcelHelper.readBoolean(parcel, parcelableSize14);
                            break;
                        case 0x6:
                            requestEmail = ParcelHelper.readBoolean(parcel, parcelableSize14);
                            break;
                        case 0x7:
                            logSessionId = ParcelHelper.readString(parcel, parcelableSize14);
                            break;
                        case 0x8:
                            logAppName = ParcelHelper.readString(parcel, parcelableSize14);
                            break;
                        case 0x9:
                            // Extensions arrive as a typed list. They are turned into a map after
                            // the loop, because the constructor takes a map, not the list.
                            extensions = ParcelHelper.readTypedList(parcel, parcelableSize14, GoogleSignInOptionsExtensionParcelable.CREATOR);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize14);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize13);
                Object creator = GoogleSignInOptions.CREATOR;
                // extensions keyed by their type
                HashMap extensionMap = new HashMap<>();
                // A null list leaves the map empty. Two extensions with the same b key leave only
                // the later one, since HashMap.put replaces the earlier entry.
                if (extensions != null) {
                    for (GoogleSignInOptionsExtensionParcelable extension : extensions) {
                        extensionMap.put(extension.b, extension);
                    }
                }

                // Field order 1 to 8 is kept for the first eight arguments, and the extension map
                // built above takes the place of field 9.
                return new GoogleSignInOptions(versionCode, mScopes, account, requestServerAuthCode, requestIdToken, requestEmail, logSessionId, logAppName, extensionMap);
            }
            case 9: {//FaceParcel
                // Twelve fields: two ints, nine floats and a LandmarkParcel array. Every float
                // defaults to 0.0f, and the array stays null when field 9 is absent.
                int parcelableSize15 = ParcelHelper.readObjectHeader(parcel);
                int id = 0;
                int versionCode = 0;
                float centerX = 0.0f;
                float centerY = 0.0f;
                float width = 0.0f;
                float height = 0.0f;
                float eulear2_y = 0.0f;
                float eulear2_z = 0.0f;
                float eulear2_t = 0.0f;
                float isGreenEyesOpenProbability = 0.0f;
                float isSmilingProbability = 0.0f;
                LandmarkParcel[] landmarks = null;
                while (parcel.dataPosition() < parcelableSize15) {
                    int parcelableSize16 = parcel.readInt();
                    switch (parcelableSize16 & 0xFFFF) {
                        case 0x1:
                            versionCode = ParcelHelper.readInt(parcel, parcelableSize16);
                            break;
                        case 0x2:
                            id = ParcelHelper.readInt(parcel, parcelableSize16);
                            break;
                        case 0x3:
                            centerX = ParcelHelper.readFloat(parcel, parcelableSize16);
                            break;
                        case 0x4:
                            centerY = ParcelHelper.readFloat(parcel, parcelableSize16);
                            break;
                        case 0x5:
                            width = ParcelHelper.readFloat(parcel, parcelableSize16);
                            break;
                        case 0x6:
                            height = ParcelHelper.readFloat(parcel, parcelableSize16);
                            break;
                        case 0x7:
                            eulear2_y = ParcelHelper.readFloat(parcel, parcelableSize16);
                            break;
                        case 0x8:
                            eulear2_z = ParcelHelper.readFloat(parcel, parcelableSize16);
                            break;
                        case 0x9:
                            // Field 9 is a typed array read through LandmarkParcel.CREATOR. The
                            // same class is decoded by branch 11 when a creator of type 11 is used
                            // on its own.
                            landmarks = (LandmarkParcel[]) ParcelHelper.readTypedArray(parcel, parcelableSize16, LandmarkParcel.CREATOR);
                            break;
                        case 0xA:
                            eulear2_t = ParcelHelper.readFloat(parcel, parcelableSize16);
                            break;
                        case 0xB:
                            isGreenEyesOpenProbability = ParcelHelper.readFloat(parcel, parcelableSize16);
                            break;
                        case 0xC:
                            isSmilingProbability = ParcelHelper.readFloat(parcel, parcelableSize16);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize16);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize15);
                // Arguments follow field order 1 to 12, so the landmarks array (field 9) comes
                // before the float from field 10.
                return new FaceParcel(versionCode, id, centerX, centerY, width, height, eulear2_y, eulear2_z, landmarks, eulear2_t, isGreenEyesOpenProbability, isSmilingProbability);
            }
            case 10: {//zzc    com.google.android.gms.vision.face.internal.client
                int parcelableSize17 = ParcelHelper.readObjectHeader(parcel);
                // Starts at -1.0f instead of 0, so an absent field 7 gives -1.
                float proportionalMinFaceSize = -1.0f;
                int tractingMode = 0;
                int mode = 0;
                int minSize = 0;
                boolean detectLandmarks = false;
                boolean isTrackingEnabled = false;
                while (parcel.dataPosition() < parcelableSize17) {
                    int parcelableSize18 = parcel.readInt();
                    // Field 1 has no case and is skipped like any unknown field. Numbering here
                    // starts at 2.
                    switch (parcelableSize18 & 0xFFFF) {
                        case 0x2:
                            tractingMode = ParcelHelper.readInt(parcel, parcelableSize18);
                            break;
                        case 0x3:
                            mode = ParcelHelper.readInt(parcel, parcelableSize18);
                            break;
                        case 0x4:
                            minSize = ParcelHelper.readInt(parcel, parcelableSize18);
                            break;
                        case 0x5:
                            detectLandmarks = ParcelHelper.readBoolean(parcel, parcelableSize18);
                            break;
                        case 0x6:
                            isTrackingEnabled = ParcelHelper.readBoolean(parcel, parcelableSize18);
                            break;
                        case 0x7:
                            proportionalMinFaceSize = ParcelHelper.readFloat(parcel, parcelableSize18);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize18);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize17);
                // Built empty and then filled field by field: fields 2 to 7 go into a to f in that
                // order.
                zzc detectorParcel = new zzc();
                detectorParcel.a = tractingMode;
                detectorParcel.b = mode;
                detectorParcel.c = minSize;
                detectorParcel.d = detectLandmarks;
                detectorParcel.e = isTrackingEnabled;
                detectorParcel.f = proportionalMinFaceSize;
                return detectorParcel;
            }
            case 11: {//LandmarkParcel
                int parcelableSize19 = ParcelHelper.readObjectHeader(parcel);
                // Four fields: two ints and two floats. Field 2 is coordinateY and field 3 is
                // coordinateX, and the constructor takes them in that same order.
                int mosaicValue = 0;
                float coordinateY = 0.0f;
                float coordinateX = 0.0f;
                int id = 0;
                while (parcel.dataPosition() < parcelableSize19) {
                    int parcelableSize20 = parcel.readInt();
                    switch (parcelableSize20 & 0xffff) {
                        case 0x1:
                            mosaicValue = ParcelHelper.readInt(parcel, parcelableSize20);
                            break;
                        case 0x2:
                            coordinateY = ParcelHelper.readFloat(parcel, parcelableSize20);
                            break;
                        case 0x3:
                            coordinateX = ParcelHelper.readFloat(parcel, parcelableSize20);
                            break;
                        case 0x4:
                            id = ParcelHelper.readInt(parcel, parcelableSize20);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize20);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize19);
                return new LandmarkParcel(mosaicValue, coordinateY, coordinateX, id);
            }
            case 12: {//GoogleSignInOptionsExtensionParcelable
                int parcelableSize21 = ParcelHelper.readObjectHeader(parcel);
                Bundle bundle = null;
                int versionCode = 0;
                while (parcel.dataPosition() < parcelableSize21) {
                    int parcelableSize22 = parcel.readInt();
                    switch (parcelableSize22 & 0xFFFF) {
                        case 0x1:
                            // Field 1 again goes to the shared parcelableSize and becomes the
                            // first constructor argument, before the version from field 2 and the
                            // bundle from field 3.
                            parcelableSize = ParcelHelper.readInt(parcel, parcelableSize22);
                            break;
                        case 0x2:
                            versionCode = ParcelHelper.readInt(parcel, parcelableSize22);
                            break;
                        case 0x3:
                            // A Bundle field, read with readBundle, that stays null when field 3
                            // is absent.
                            bundle = ParcelHelper.readBundle(parcel, parcelableSize22);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize22);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize21);
                return new GoogleSignInOptionsExtensionParcelable(parcelableSize, versionCode, bundle);
            }
            case 13: {//zzc    com.google.android.gms.clearcut
                int parcelableSize23 = ParcelHelper.readObjectHeader(parcel);
                boolean z1 = false;
                long j = 0L;
                long j2 = 0L;
                while (parcel.dataPosition() < parcelableSize23) {
                    int parcelableSize24 = parcel.readInt();
                    switch (parcelableSize24 & 0xFFFF) {
                        // Field 1 is the boolean, field 2 goes into j2 and field 3 into j.
                        case 0x1:
                            z1 = ParcelHelper.readBoolean(parcel, parcelableSize24);
                            break;
                        case 0x2:
                            j2 = ParcelHelper.readLong(parcel, parcelableSize24);
                            break;
                        case 0x3:
                            j = ParcelHelper.readLong(parcel, parcelableSize24);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize24);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize23);

                // The constructor receives j before j2. Its second argument is therefore field 3's
                // value and its third is field 2's.
                return new com.google.android.gms.clearcut.zzc(z1, j, j2);
            }
            case 14: {//zze    com.google.android.gms.clearcut
                int parcelableSize25 = ParcelHelper.readObjectHeader(parcel);
                // Starts at true, so an absent field 8 gives true, unlike the false default of the
                // other booleans in this class.
                boolean firstCallback = true;
                zzr clientVersion = null;
                byte[] data = null;
                int[] received = null;
                String[] sentData = null;
                int[] sent = null;
                byte[][] mendelData = null;
                ExperimentTokens[] experiToken = null;
                while (parcel.dataPosition() < parcelableSize25) {
                    int parcelableSize26 = parcel.readInt();
                    switch (parcelableSize26 & 0xFFFF) {
                        // Field 1 has no case and is skipped. Field 2 is a nested object read
                        // through its own CREATOR.
                        case 0x2 /*2*/:
                            clientVersion = (zzr) ParcelHelper.readParcelable(parcel, parcelableSize26, zzr.CREATOR);
                            break;
                        case 0x3 /*3*/:
                            data = ParcelHelper.readByteArray(parcel, parcelableSize26);
                            break;
                        case 0x4 /*4*/:
                            received = ParcelHelper.readIntArray(parcel, parcelableSize26);
                            break;
                        case 0x5 /*5*/:
                            sentData = ParcelHelper.readStringArray(parcel, parcelableSize26);
                            break;
                        case 0x6 /*6*/:
                            sent = ParcelHelper.readIntArray(parcel, parcelableSize26);
                            break;
                        case 0x7 /*7*/:
                            // Field 7 is an array of byte arrays. Fields 4 and 6 are separate int
                            // arrays.
                            mendelData = ParcelHelper.readByteArrays(parcel, parcelableSize26);
                            break;
                        case 0x8 /*8*/:
                            firstCallback = ParcelHelper.readBoolean(parcel, parcelableSize26);
                            break;
                        case 0x9 /*9*/:
                            experiToken = (ExperimentTokens[]) ParcelHelper.readTypedArray(parcel, parcelableSize26, ExperimentTokens.CREATOR);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize26);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize25);
                // Built empty and then filled: a to f take fields 2 to 7, g takes the field 9
                // array and h takes the field 8 boolean.
                zze zze = new zze();
                zze.a = clientVersion;
                zze.b = data;
                zze.c = received;
                zze.d = sentData;
                zze.e = sent;
                zze.f = mendelData;
                zze.g = experiToken;
                zze.h = firstCallback;
                return zze;
            }
            case 15: {//ConnectionResult    com.google.android.gms.common
                // Four fields: version, error code, a PendingIntent read through
                // PendingIntent.CREATOR, and a message string. All of them are passed to the
                // constructor in field order.
                int parcelableSize27 = ParcelHelper.readObjectHeader(parcel);
                int versionCode = 0;
                int errorCode = 0;
                PendingIntent pendingIntent = null;
                String errorMessage = null;
                while (parcel.dataPosition() < parcelableSize27) {
                    int parcelableSize28 = parcel.readInt();
                    switch (parcelableSize28 & 0xFFFF) {
                        case 0x1:
                            versionCode = ParcelHelper.readInt(parcel, parcelableSize28);
                            break;
                        case 0x2 /*2*/:
                            errorCode = ParcelHelper.readInt(parcel, parcelableSize28);
                            break;
                        case 0x3 /*3*/:
                            pendingIntent = (PendingIntent) ParcelHelper.readParcelable(parcel, parcelableSize28, PendingIntent.CREATOR);
                            break;
                        case 0x4 /*4*/:
                            errorMessage = ParcelHelper.readString(parcel, parcelableSize28);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize28);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize27);
                return new ConnectionResult(versionCode, errorCode, pendingIntent, errorMessage);
            }
            case 16: {//Feature    com.google.android.gms.common
                int parcelableSize29 = ParcelHelper.readObjectHeader(parcel);
                String name = null;
                int versionCodeInfo = 0;
                // Starts at -1, so an absent field 3 gives -1, not 0.
                long longValue = -1;
                while (parcel.dataPosition() < parcelableSize29) {
                    int parcelableSize30 = parcel.readInt();
                    switch (parcelableSize30 & 0xFFFF) {
                        case 0x1:
                            name = ParcelHelper.readString(parcel, parcelableSize30);
                            break;
                        case 0x2 /*2*/:
                            versionCodeInfo = ParcelHelper.readInt(parcel, parcelableSize30);
                            break;
                        case 0x3 /*3*/:
                            longValue = ParcelHelper.readLong(parcel, parcelableSize30);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize30);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize29);
                return new Feature(name, versionCodeInfo, longValue);
            }
            case 17: {//zzk    com.google.android.gms.common
                // Three fields: a string, a binder read with readBinder and a boolean. An absent
                // binder stays null.
                int parcelableSize31 = ParcelHelper.readObjectHeader(parcel);
                String id = null;
                IBinder binder = null;
                boolean illegalFlag = false;
                while (parcel.dataPosition() < parcelableSize31) {
                    int parcelableSize32 = parcel.readInt();
                    switch (parcelableSize32 & 0xFFFF) {
                        case 0x1:
                            id = ParcelHelper.readString(parcel, parcelableSize32);
                            break;
                        case 0x2 /*2*/:
                            binder = ParcelHelper.readBinder(parcel, parcelableSize32);
                            break;
                        case 0x3 /*3*/:
                            illegalFlag = ParcelHelper.readBoolean(parcel, parcelableSize32);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize32);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize31);
                return new zzk(id, binder, illegalFlag);
            }
            case 18: {//Scope    com.google.android.gms.common.api
                // Field 1 is an int and field 2 a string. Both are passed as they are, so an
                // absent field 2 gives a Scope with a null string.
                int parcelableSize33 = ParcelHelper.readObjectHeader(parcel);
                int mScopeUri = 0;
                String uri = null;
                while (parcel.dataPosition() < parcelableSize33) {
                    int parcelableSize34 = parcel.readInt();
                    switch (parcelableSize34 & 0xFFFF) {
                        case 0x1 /*1*/:
                            mScopeUri = ParcelHelper.readInt(parcel, parcelableSize34);
                            break;
                        case 0x2 /*2*/:
                            uri = ParcelHelper.readString(parcel, parcelableSize34);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize34);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize33);
                return new Scope(mScopeUri, uri);
            }
            case 19: {//Status    com.google.android.gms.common.api
                int parcelableSize35 = ParcelHelper.readObjectHeader(parcel);
                int statusCode = 0;
                int versionCode = 0;
                PendingIntent pendingIntent = null;
                String statusMsg = null;
                while (parcel.dataPosition() < parcelableSize35) {
                    int parcelableSize36 = parcel.readInt();
                    switch (parcelableSize36 & 0xFFFF) {
                        case 0x1 /*1*/:
                            statusCode = ParcelHelper.readInt(parcel, parcelableSize36);
                            break;
                        case 0x2 /*2*/:
                            statusMsg = ParcelHelper.readString(parcel, parcelableSize36);
                            break;
                        case 0x3 /*3*/:
                            pendingIntent = (PendingIntent) ParcelHelper.readParcelable(parcel, parcelableSize36, PendingIntent.CREATOR);
                            break;
                        // Field 1000 is matched like any other number, because 1000 fits in the
                        // low 16 bits that the switch compares.
                        case 0x3E8 /*1000*/:
                            versionCode = ParcelHelper.readInt(parcel, parcelableSize36);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, parcelableSize36);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize35);
                // versionCode comes first in the constructor even though it is field 1000,
                // followed by the field 1 status code, then the field 3 PendingIntent and finally
                // the field 2 message.
                return new Status(versionCode, statusCode, pendingIntent, statusMsg);
            }
            case 20: {//BitmapTeleporter  com.google.android.gms.common.data
                int parcelableSize37 = ParcelHelper.readObjectHeader(parcel);
                ParcelFileDescriptor descriptor = null;
                int teleporterType = 0;
                while (parcel.dataPosition() < parcelableSize37) {
                    // Same field loop with the header held in header. The switch masks it with
                    // 0xFFFF written on the left.
                    int header = parcel.readInt();
                    switch (0xFFFF & header) {
                        case 0x1 /*1*/:
                            // Field 1 lands in the shared parcelableSize and becomes the first
                            // constructor argument. Field 2 is a ParcelFileDescriptor read through
                            // its CREATOR.
                            parcelableSize = ParcelHelper.readInt(parcel, header);
                            break;
                        case 0x2 /*2*/:
                            descriptor = (ParcelFileDescriptor) ParcelHelper.readParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                            break;
                        case 0x3 /*3*/:
                            teleporterType = ParcelHelper.readInt(parcel, header);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, header);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize37);

                return new BitmapTeleporter(parcelableSize, descriptor, teleporterType);
            }
            case 21: {//DataHolder   com.google.android.gms.common.data
                int parcelableSize38 = ParcelHelper.readObjectHeader(parcel);
                String[] columns = null;
                int statusCode = 0;
                int versionCode = 0;
                CursorWindow[] parcelableArray = null;
                Bundle bundle = null;
                while (parcel.dataPosition() < parcelableSize38) {
                    int header = parcel.readInt();
                    switch (0xFFFF & header) {
                        case 0x1 /*1*/:
                            columns = ParcelHelper.readStringArray(parcel, header);
                            break;
                        case 0x2 /*2*/:
                            // Field 2 is a typed CursorWindow array. Its length sets the size of
                            // the per-window table built after construction.
                            parcelableArray = (CursorWindow[]) ParcelHelper.readTypedArray(parcel, header, CursorWindow.CREATOR);
                            break;
                        case 0x3 /*3*/:
                            statusCode = ParcelHelper.readInt(parcel, header);
                            break;
                        case 0x4 /*4*/:
                            bundle = ParcelHelper.readBundle(parcel, header);
                            break;
                        case 0x3E8 /*1000*/:
                            versionCode = ParcelHelper.readInt(parcel, header);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, header);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize38);
                // After the constructor runs, two lookup tables are filled on the object itself,
                // using the fields it now holds rather than the locals.
                DataHolder dataHolder = new DataHolder(versionCode, columns, parcelableArray, statusCode, bundle);
                // c becomes a Bundle mapping each entry of b to its index. For example, b =
                // {"id","name"} gives id→0 and name→1, and a name repeated in b keeps its last
                // index.
                dataHolder.c = new Bundle();
                int i = 0;
                while (true) {
                    String[] columnNames = dataHolder.b;
                    if (i >= columnNames.length) {
                        break;
                    }
                    dataHolder.c.putInt(columnNames[i], i);
                    i++;
                }
                // d is read back from the built object, and g gets one start-row entry for each
                // element of d.
                parcelableArray = dataHolder.d;
                dataHolder.g = new int[parcelableArray.length];

                // row index at which each window starts
                int rowStart = 0;
                i = 0;
                while (i < parcelableArray.length) {
                    dataHolder.g[i] = rowStart;
                    // offset counts rows that a window's own start position says were already
                    // covered. Example: window 0 with start 0 and 10 rows gives g[0]=0 and
                    // rowStart 10. Window 1 with start 8 and 5 rows then gives g[1]=10, offset 2
                    // and rowStart 13, so its first two rows are not counted again.
                    int offset = rowStart - parcelableArray[i].getStartPosition();
                    rowStart += parcelableArray[i].getNumRows() - offset;

                    i++;
                }
                return dataHolder;
            }
            case 22: {//AuthAccountRequest
                int parcelableSize39 = ParcelHelper.readObjectHeader(parcel);
                // Boxed Integers instead of ints, so absent fields 4 and 5 reach the constructor
                // as null instead of 0.
                Integer primaryCode = null;
                int versionCode = 0;
                IBinder iBinder = null;
                Scope[] scopeArr = null;
                Integer secondaryCode = null;
                Account account = null;
                while (parcel.dataPosition() < parcelableSize39) {
                    // Here the field header is held in i. The masking and dispatch are the same as
                    // in the other branches.
                    int i = parcel.readInt();
                    switch (0xFFFF & i) {
                        case 0x1 /*1*/:
                            versionCode = ParcelHelper.readInt(parcel, i);
                            break;
                        case 0x2 /*2*/:
                            iBinder = ParcelHelper.readBinder(parcel, i);
                            break;
                        case 0x3 /*3*/:
                            scopeArr = (Scope[]) ParcelHelper.readTypedArray(parcel, i, Scope.CREATOR);
                            break;
                        case 0x4 /*4*/:
                            primaryCode = ParcelHelper.readIntegerObject(parcel, i);
                            break;
                        case 0x5 /*5*/:
                            secondaryCode = ParcelHelper.readIntegerObject(parcel, i);
                            break;
                        case 0x6 /*6*/:
                            account = (Account) ParcelHelper.readParcelable(parcel, i, Account.CREATOR);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, i);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize39);
                // Arguments follow field order 1 to 6: version, binder, Scope array, the two
                // Integers, and the Account.
                return new AuthAccountRequest(versionCode, iBinder, scopeArr, primaryCode, secondaryCode, account);

            }
            case 23: {//ClientIdentity
                // Two fields: an int (field 1) and a string (field 2). The constructor takes them
                // in that order.
                int parcelableSize40 = ParcelHelper.readObjectHeader(parcel);
                String stringPackageName = null;
                int numInPackage = 0;
                while (parcel.dataPosition() < parcelableSize40) {
                    int i = parcel.readInt();
                    switch (0xFFFF & i) {
                        case 0x1 /*1*/:
                            numInPackage = ParcelHelper.readInt(parcel, i);
                            break;
                        case 0x2 /*2*/:
                            stringPackageName = ParcelHelper.readString(parcel, i);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, i);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize40);
                return new ClientIdentity(numInPackage, stringPackageName);
            }
            case 24: {//ResolveAccountRequest
                int parcelableSize41 = ParcelHelper.readObjectHeader(parcel);
                Account account = null;
                int nNumInPackage = 0;
                GoogleSignInAccount googleSignInAccount = null;
                // i holds field 1 and becomes the first constructor argument. Field 3 is a second
                // int, and field 4 a nested GoogleSignInAccount read through its CREATOR.
                int i = 0;
                while (parcel.dataPosition() < parcelableSize41) {
                    int header = parcel.readInt();
                    switch (0xFFFF & header) {
                        case 0x1 /*1*/:
                            i = ParcelHelper.readInt(parcel, header);
                            break;
                        case 0x2 /*2*/:
                            account = (Account) ParcelHelper.readParcelable(parcel, header, Account.CREATOR);
                            break;
                        case 0x3 /*3*/:
                            nNumInPackage = ParcelHelper.readInt(parcel, header);
                            break;
                        case 0x4 /*4*/:
                            googleSignInAccount = (GoogleSignInAccount) ParcelHelper.readParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, header);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize41);

                return new ResolveAccountRequest(i, account, nNumInPackage, googleSignInAccount);
            }
            case 25: {//ResolveAccountResponse
                int parcelableSize42 = ParcelHelper.readObjectHeader(parcel);
                int versionCodeInfo = 0;
                IBinder iBinder = null;
                ConnectionResult connResult = null;
                // Fields 4 and 5 are booleans that default to false. Field 3 is a nested
                // ConnectionResult.
                boolean restoreAccessSuccess = false;
                boolean saveAccessSuccess = false;
                while (parcel.dataPosition() < parcelableSize42) {
                    int i = parcel.readInt();
                    switch (0xffff & i) {
                        case 1:
                            versionCodeInfo = ParcelHelper.readInt(parcel, i);
                            break;
                        case 2:
                            iBinder = ParcelHelper.readBinder(parcel, i);
                            break;
                        case 3:
                            connResult = (ConnectionResult) ParcelHelper.readParcelable(parcel, i, ConnectionResult.CREATOR);
                            break;
                        case 4:
                            restoreAccessSuccess = ParcelHelper.readBoolean(parcel, i);
                            break;
                        case 5:
                            saveAccessSuccess = ParcelHelper.readBoolean(parcel, i);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, i);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize42);
                // Arguments follow field order 1 to 5.
                return new ResolveAccountResponse(versionCodeInfo, iBinder, connResult, restoreAccessSuccess, saveAccessSuccess);
            }
            case 26: {//SignInButtonConfig   com.google.android.gms.common.internal
                int parcelableSize43 = ParcelHelper.readObjectHeader(parcel);
                // Field 4 is a typed Scope array that stays null when absent. Fields 1 to 3 are
                // ints defaulting to 0.
                Scope[] mScopeArray = null;
                int buttonSize = 0;
                int colorScheme = 0;
                int versionCodeInfo = 0;
                while (parcel.dataPosition() < parcelableSize43) {
                    int i = parcel.readInt();
                    switch (0xffff & i) {
                        case 1:
                            versionCodeInfo = ParcelHelper.readInt(parcel, i);
                            break;
                        case 2:
                            buttonSize = ParcelHelper.readInt(parcel, i);
                            break;
                        case 3:
                            colorScheme = ParcelHelper.readInt(parcel, i);
                            break;
                        case 4:
                            mScopeArray = (Scope[]) ParcelHelper.readTypedArray(parcel, i, Scope.CREATOR);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, i);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize43);
                return new SignInButtonConfig(versionCodeInfo, buttonSize, colorScheme, mScopeArray);
            }
            case 27: {//com.google.android.gms.common.internal    BinderWrapper
                // Also headerless: the parcel holds one strong binder, stored in a. A null binder
                // leaves a null.
                BinderWrapper wrapper = new BinderWrapper();
                wrapper.a=null;
                wrapper.a=parcel.readStrongBinder();
                return wrapper;
            }
            case 28: {//zzb    com.google.android.gms.common.internal
                int parcelableSize44 = ParcelHelper.readObjectHeader(parcel);
                Bundle bundle = null;
                Feature[] versionCodeInfo = null;
                // Field 1 is a Bundle and field 2 a typed Feature array. Both are null when
                // absent.
                while (parcel.dataPosition() < parcelableSize44) {
                    int i = parcel.readInt();
                    switch (0xffff & i) {
                        case 1:
                            bundle = ParcelHelper.readBundle(parcel, i);
                            break;
                        case 2:
                            versionCodeInfo = (Feature[]) ParcelHelper.readTypedArray(parcel, i, Feature.CREATOR);
                            break;
                        default:
                            ParcelHelper.skipField(parcel, i);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize44);
                // Built empty and then filled: a takes the bundle and b takes the Feature array.
                zzb zzb = new zzb();
                zzb.a = bundle;
                zzb.b = versionCodeInfo;
                return zzb;
            }
            // Handles every type outside 0 to 28, negatives included, so an unexpected type number
            // silently decodes a GetServiceRequest.
            default: {//GetServiceRequest
                int parcelableSize45 = ParcelHelper.readObjectHeader(parcel);
                Account account = null;
                Feature[] ver10 = null;
                int versionCodeInfo = 0;
                String str = null;
                IBinder connection = null;
                Scope[] scopes = null;
                Feature[] ver5 = null;
                Bundle bundle = null;

                int enableHost = 0;
                int protocalVersion = 0;
                int availableToSafeMode = 0;
                while (parcel.dataPosition() < parcelableSize45) {
                    int i = parcel.readInt();
                    // Field 9 has no case and is skipped. Fields 10 and 11 are both Feature
                    // arrays.
                    switch (0xFFFF & i) {
                        case 0x1 /*1*/:

                            enableHost = ParcelHelper.readInt(parcel, i);
                            break;
                        case 0x2 /*2*/:
                            protocalVersion = ParcelHelper.readInt(parcel, i);
                            break;
                        case 0x3 /*3*/:
                            availableToSafeMode = ParcelHelper.readInt(parcel, i);
                            break;
                        case 0x4 /*4*/:
                            str = ParcelHelper.readString(parcel, i);
                            break;
                        case 0x5 /*5*/:
                            connection = ParcelHelper.readBinder(parcel, i);
                            break;
                        case 0x6 /*6*/:
                            scopes = (Scope[]) ParcelHelper.readTypedArray(parcel, i, Scope.CREATOR);
                            break;
                        case 0x7 /*7*/:
                            bundle = ParcelHelper.readBundle(parcel, i);
                            break;
                        case 0x8 /*8*/:
                            account = (Account) ParcelHelper.readParcelable(parcel, i, Account.CREATOR);
                            break;
                        case 0xA /*10*/:
                            // Field 10 goes into ver10 and field 11 into ver5. The constructor
                            // takes them in that order, ver10 first.
                            ver10 = (Feature[]) ParcelHelper.readTypedArray(parcel, i, Feature.CREATOR);
                            break;
                        case 0xB /*11*/:
                            ver5 = (Feature[]) ParcelHelper.readTypedArray(parcel, i, Feature.CREATOR);
                            break;
                        case 0xC /*12*/:
                            // The boolean is kept as 1 or 0 in this int and turned back into a
                            // boolean with != 0 as the last constructor argument, so an absent
                            // field 12 gives false.
                            versionCodeInfo = ParcelHelper.readBoolean(parcel, i)? 1:0;
                            break;
                        default:
                            ParcelHelper.skipField(parcel, i);
                            break;
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, parcelableSize45);
                // The first three arguments are the field 1 to 3 ints, followed by fields 4 to 8
                // in order and then fields 10, 11 and 12.
                return new GetServiceRequest(enableHost, protocalVersion, availableToSafeMode, str, connection, scopes, bundle, account, ver10, ver5, versionCodeInfo != 0);
            }
        }
    }

    /**
     * Gives an array of the class that createFromParcel builds for the same type, so readers of
     * typed arrays get the right element class. Every slot is null until filled.
     */
    @Override
    public final Object[] newArray(int size) {
        switch (type) {
            case 0:
                return new zzi[size];
            case 1:
                return new ResultReceiver[size];
            case 2:
                return new zaa[size];
            case 3:
                return new zah[size];
            case 4:
                return new zaj[size];
            case 5:
                return new WebImage[size];
            case 6:
                return new SKMSData[size];
            case 7:
                return new GoogleSignInAccount[size];
            case 8:
                return new GoogleSignInOptions[size];
            case 9:
                return new FaceParcel[size];
            case 10:
                return new zzc[size];
            case 11:
                return new LandmarkParcel[size];
            case 12:
                return new GoogleSignInOptionsExtensionParcelable[size];
            case 13:
                return new com.google.android.gms.clearcut.zzc[size];
            case 14:
                return new zze[size];
            case 15:
                return new ConnectionResult[size];
            case 16:
                return new Feature[size];
            case 17:
                return new zzk[size];
            case 18:
                return new Scope[size];
            case 19:
                return new Status[size];
            case 20:
                return new BitmapTeleporter[size];
            case 21:
                return new DataHolder[size];
            case 22:
                return new AuthAccountRequest[size];
            case 23:
                return new ClientIdentity[size];
            case 24:
                return new ResolveAccountRequest[size];
            case 25:
                return new ResolveAccountResponse[size];
            case 26:
                return new SignInButtonConfig[size];
            case 27:
                return new BinderWrapper[size];
            case 28:
                return new zzb[size];
        }

        // Reached for any type without a case, matching the default branch of createFromParcel.
        return new GetServiceRequest[size];
    }
}
