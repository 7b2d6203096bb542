/*
 * Describes what a UAF client offers: the protocol versions it supports, its vendor name and
 * version, and the authenticators it can use. The Builder copies its input lists, and build then
 * runs validate. fromJson lets Gson fill the final fields directly and then runs the same
 * validate, so validate is the one set of rules for both paths. This message is written and read
 * with a plain Gson instance, not GsonHelper.
 */
package com.samsung.android.authfw.client.common.message;

import android.support.v4.media.session.Checks;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.common.Version;

import java.util.ArrayList;
import java.util.List;

import util.Lists;

public class DiscoveryData implements Message {
    private final List<Version> supportedUAFVersions;
    private final String clientVendor;
    private final Version clientVersion;
    private final List<Authenticator> availableAuthenticators;

    private DiscoveryData(Builder builder) {
        this.supportedUAFVersions = builder.supportedUAFVersions;
        this.clientVendor = builder.clientVendor;
        this.clientVersion = builder.clientVersion;
        this.availableAuthenticators = builder.availableAuthenticators;
    }

    /**
     * Gson parse errors become IllegalArgumentException. A null result, as from empty input, is
     * rejected before validate runs on it.
     */
    public static DiscoveryData fromJson(String json) {
        DiscoveryData data;
        try {
            data = new Gson().fromJson(json, DiscoveryData.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Checks.checkArgument("gson.fromJson() return NULL", data != null);
        data.validate();
        return data;
    }

    public static Builder newBuilder(List<Version> list, String clientVendor, Version version, List<Authenticator> availableAuthenticators) {
        return new Builder(list, clientVendor, version, availableAuthenticators);
    }

    public List<Authenticator> getAvailableAuthenticatorList() {
        return Lists.copyOf(this.availableAuthenticators);
    }

    public String getClientVendor() {
        return this.clientVendor;
    }

    public Version getClientVersion() {
        return this.clientVersion;
    }

    public List<Version> getSupportedUAFVersionList() {
        return Lists.copyOf(this.supportedUAFVersions);
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DiscoveryData");
        sb.append("{");
        sb.append("supportedUAFVersions").append("=").append(this.supportedUAFVersions);
        sb.append(", clientVendor='").append(this.clientVendor).append('\'');
        sb.append(", clientVersion").append("=").append(this.clientVersion);
        sb.append(", availableAuthenticators").append("=").append(this.availableAuthenticators);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The version list must be present, non-empty and free of null entries. The vendor must be
     * non-null and non-empty, and the client version must be present. The authenticator list must
     * be present but may be empty. Each nested Version and Authenticator then validates itself.
     * For example, a builder given an empty version list fails at the isEmpty check, while one
     * given an empty authenticator list passes.
     */
    @Override
    public void validate() {
        Checks.checkArgument(supportedUAFVersions != null, "supportedUAFVersions is NULL");
        Checks.checkArgument(!supportedUAFVersions.isEmpty(), "supportedUAFVersions is EMPTY");
        for (Version version : supportedUAFVersions) {
            Checks.checkArgument(version != null, "supportedUAFVersions has NULL");
            version.validate();
        }
        Checks.checkArgument(clientVendor != null, "clientVendor is NULL");
        Checks.checkArgument(!clientVendor.isEmpty(), "clientVendor is EMPTY");
        Checks.checkArgument(clientVersion != null, "clientVersion is NULL");
        clientVersion.validate();
        Checks.checkArgument(availableAuthenticators != null, "availableAuthenticators is NULL");
        for (Authenticator auth : availableAuthenticators) {
            Checks.checkArgument(auth != null, "availableAuthenticators has NULL");
            auth.validate();
        }
    }

    public static final class Builder implements Message.Builder {
        private List<Authenticator> availableAuthenticators;
        private String clientVendor;
        private Version clientVersion;
        private List<Version> supportedUAFVersions;

        /**
         * The version list is copied into a new ArrayList, so a null list throws
         * NullPointerException here rather than failing in validate. A null authenticator list
         * stays null and is then rejected by validate when build runs.
         */
        public Builder(List<Version> list, String str, Version version, List<Authenticator> list2) {
            this.supportedUAFVersions = new ArrayList<>(list);
            this.clientVendor = str;
            this.clientVersion = version;
            if (list2 != null) {
                this.availableAuthenticators = new ArrayList<>(list2);
            }
        }

        /**
         * Validation happens before the object is handed back, so the builder's inputs are checked
         * as a whole at this point rather than as each is given.
         */
        @Override
        public DiscoveryData build() {
            final DiscoveryData result = new DiscoveryData(this);
            result.validate();
            return result;
        }
    }
}
