/*
 * Wraps a TidAuthArgs with four further values, idvLevel, docType, a three-character useTID and a
 * one-character deliver, for an app authentication request. newBuilder assembles and builds the
 * inner TidAuthArgs first, then the outer Builder, whose build runs validate; fromJson parses the
 * whole nested structure and validates it too. validate delegates to the inner object's own
 * validate and adds length checks on useTID and deliver.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class TidAppAuthArgs implements Arguments{

    private final TidAuthArgs tidAuthArgs;
    private final int idvLevel;
    private final int docType;
    private final String useTID; // 3
    private final String deliver; // 1

    public static final class Builder implements Arguments.Builder {

        private final TidAuthArgs tidAuthArgs;
        private final int idvLevel;
        private final int docType;
        private final String useTID; // 3
        private final String deliver; // 1

        /**
         * Package-private, so code outside this package obtains a builder only through newBuilder,
         * which constructs the inner TidAuthArgs.
         */
        Builder(TidAuthArgs tidAuthArgs, int idvLevel, int docType, String useTID, String deliver) {
            this.tidAuthArgs = tidAuthArgs;
            this.idvLevel = idvLevel;
            this.docType = docType;
            this.useTID = useTID;
            this.deliver = deliver;
        }

        @Override
        public TidAppAuthArgs build() {
            TidAppAuthArgs args = new TidAppAuthArgs(this);
            args.validate();
            return args;
        }

    }

    private TidAppAuthArgs(final TidAppAuthArgs.Builder builder) {

        this.tidAuthArgs = builder.tidAuthArgs;
        this.idvLevel = builder.idvLevel;
        this.docType = builder.docType;
        this.useTID = builder.useTID;
        this.deliver = builder.deliver;
    }

    public static TidAppAuthArgs fromJson(String json) {
        final TidAppAuthArgs args;
        try {
            // Unlike the other argument classes, parse failures are rethrown as the same exception
            // types rather than as IllegalArgumentException, so callers must catch
            // JsonSyntaxException, NullPointerException, ClassCastException or JsonIOException
            // separately from the IllegalArgumentException that validate raises.
            args = JsonHelper.fromJson(json, TidAppAuthArgs.class);
        } catch (JsonSyntaxException exception) {
            throw new JsonSyntaxException(exception);
        } catch (NullPointerException exception) {
            throw new NullPointerException(exception.getMessage());
        } catch (ClassCastException exception) {
            throw new ClassCastException(exception.getMessage());
        } catch (JsonIOException exception) {
            throw new JsonIOException(exception);
        }
        args.validate();
        return args;
    }

    public static TidAppAuthArgs.Builder newBuilder(final String appId, final String appVer, final String svcUserId,
                                                        final String authProtocol, final String attestationData,
                                                        final String qrCode, final String userInformed,
                                                        final int idvLevel, final int docType,
                                                        final String useTID, final String deliver,
                                                        final String deviceRefId){

        // Two parameters get a fixed literal, one an empty string and one null, instead of caller
        // values; the inner builder is built immediately, so any failure in that build surfaces
        // from newBuilder itself, before build is called on the returned builder.
        final TidAuthArgs.Builder authBuilder = new TidAuthArgs.Builder(appId, appVer, svcUserId,
                                                "__SPASS_PARAM_NA__", "__SPASS_PARAM_NA__", authProtocol, "",
                                                attestationData, qrCode, userInformed, null, deviceRefId);

        return new TidAppAuthArgs.Builder(authBuilder.build(), idvLevel, docType, useTID, deliver);
    }

    /**
     * Both getters read through to the wrapped TidAuthArgs, so they depend on validate having
     * ensured it is non-null.
     */
    public String getAppId() {return tidAuthArgs.getAppId();}

    public String getAuthenticator() {return tidAuthArgs.getAuthenticator();}

    public String getDeliver() {
        return deliver;
    }

    public int getDocType() {
        return docType;
    }

    public int getIdvLevel() {
        return idvLevel;
    }

    public TidAuthArgs getTidAuthArgs() {
        return tidAuthArgs;
    }

    public String getUseTID() {
        return useTID;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {

        // tidAuthArgs is checked for null before its validate is called, and each Preconditions
        // failure throws IllegalArgumentException with the given message; e.g. useTID "ab" or a
        // deliver of "" fails, while idvLevel and docType are not range-checked.
        Preconditions.checkArgument(tidAuthArgs != null, "tidAuthArgs is invalid");
        tidAuthArgs.validate();
        Preconditions.checkArgument(useTID != null && useTID.length() == 3, "useTID is invalid");
        Preconditions.checkArgument(deliver != null && deliver.length() == 1, "deliver is invalid");

    }
}
