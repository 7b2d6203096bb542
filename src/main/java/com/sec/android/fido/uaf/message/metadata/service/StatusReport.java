/*
 * Models one authenticator status report: a required status plus an optional effective date,
 * certificate and URL. Builder takes the status in its constructor and the optional fields through
 * chainable setters, and build then runs validate. fromJson parses the JSON and validates in the
 * same way. validate requires a status that AuthenticatorStatus.contains accepts, and it checks
 * each optional field only when that field is non-null.
 */
package com.sec.android.fido.uaf.message.metadata.service;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

public class StatusReport implements Message {
	private final String status;
	private final String effectiveDate;
	private final String certificate;
	private final String url;
	
	private StatusReport(Builder builder) {
		this.status = builder.status;
		this.effectiveDate = builder.effectiveDate;
		this.certificate = builder.certificate;
		this.url = builder.url;
	}
	
	public static StatusReport fromJson(String json) {
		final StatusReport msg;
		boolean isNull;
		
		try {
			// Gson, null and cast failures are rewrapped as IllegalArgumentException, and a null
			// parse result is rejected before validate.
			msg = GsonHelper.fromJson(json, StatusReport.class);
			isNull = (msg == null);
		} catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
			throw new IllegalArgumentException(e);
		}
		
		Preconditions.checkArgument(!isNull, "gson.fromJson() return NULL");
		
		msg.validate();
		return msg;
	}
	
	public static Builder newBuilder(String status) {
		return new Builder(status);
	}
	
	public String getCertificate() {
		return certificate;
	}
	
	public String getEffectiveDate() {
		return effectiveDate;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getUrl() {
		return url;
	}
	
	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}
	
	@Override
	public String toString() {
		return "StatusReport{status=" + status + ", effectiveDate='" + effectiveDate + "', certificate='" + certificate + "', url='" + url + "'}";
	}
	
	@Override
	public void validate() {
		Preconditions.checkState(status != null, "status is NULL");
		Preconditions.checkState(AuthenticatorStatus.contains(status), "status isn't supported");
		
		// Null means the field is absent and is allowed, but a present, empty string is rejected.
		if (effectiveDate != null) {
			Preconditions.checkState(!effectiveDate.isEmpty(), "effectiveDate is EMPTY");
			Preconditions.checkState(TypeValidator.isValidIso8601Date(effectiveDate), "effectiveDate is not ISO 8601 formatted date");
		}
		
		if (certificate != null) {
			try {
				// The decoded bytes are discarded, so this call only tests the format. The
				// decoder's IllegalArgumentException is converted to IllegalStateException, in
				// line with the other validate checks.
				BaseEncoding.base64().decode(certificate);
			} catch (IllegalArgumentException e) {
				throw new IllegalStateException("certificate is NOT encoded as base64url");
			}
		}
		
		if (url != null) {
			Preconditions.checkState((!url.isEmpty()), "url is EMPTY");
		}
	}
	
	public static final class Builder implements Message.Builder {
		private String status;
		private String effectiveDate;
		private String certificate;
		private String url;
		
		/**
		 * Only status is needed up front. The optional fields start as null, so build can succeed
		 * without any setter call.
		 */
		public Builder(String status) {
			this.status = status;
			this.effectiveDate = null;
			this.certificate = null;
			this.url = null;
		}
		
		@Override
		public StatusReport build() {
			StatusReport msg = new StatusReport(this);
			msg.validate();
			return msg;
		}
		
		/**
		 * The setters do no checking of their own, and values are validated only when build runs.
		 * Each setter returns this so calls can be chained.
		 */
		public Builder setCertificate(String certificate) {
			this.certificate = certificate;
			return this;
		}
		
		public Builder setEffectiveDate(String effectiveDate) {
			this.effectiveDate = effectiveDate;
			return this;
		}
		
		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}
	}
}
