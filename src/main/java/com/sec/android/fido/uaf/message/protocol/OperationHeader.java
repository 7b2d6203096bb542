/*
 * Holds a message header made of a required protocol version and operation name, plus optional
 * appID, serverData and extensions. Instances come from fromJson or from newBuilder(upv,
 * op).build(), and both end in validate. validate checks the version through its own validate,
 * requires op to be accepted by Operation.contains, bounds the lengths of the optional strings and
 * validates each extension. Optional fields left null are skipped.
 */
package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.common.Version;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class OperationHeader implements Message {
	private final Version upv;                       	// REQUIRED
	private final String op;                         	// REQUIRED
	private final String appID;                      	// OPTIONAL
	private final String serverData;                 	// OPTIONAL
	private final List<Extension> exts;					// OPTIONAL

	/**
	 * Unlike build, this constructor does not call validate, and it is public, so an instance made
	 * directly has not been checked.
	 */
	public OperationHeader(final Builder builder) {
		this.upv = builder.upv;
		this.op = builder.op;
		this.appID = builder.appID;
		this.serverData = builder.serverData;
		this.exts = builder.exts;
	}

	/**
	 * Gson failures and a null result become IllegalArgumentException. validate runs after the
	 * try, so its exceptions pass through unchanged.
	 */
	public static OperationHeader fromJson(String json) {
		OperationHeader operationHeader;
		try {
			operationHeader = GsonHelper.fromJson(json, OperationHeader.class);
			Preconditions.checkArgument(operationHeader != null, "gson.fromJson() return NULL");
		} catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
			throw new IllegalArgumentException(e);
		}
		operationHeader.validate();
		return operationHeader;
	}

	public static Builder newBuilder(final Version upv, final String op) {
		return new Builder(upv, op);
	}

	public String getAppId() {
		return this.appID;
	}

	public List<Extension> getExtensionList() {
		if (exts == null) {
			return null;
		}
		return ImmutableList.copyOf(exts);
	}

	public String getOp() {
		return op;
	}

	public String getServerData() {
		return this.serverData;
	}

	public Version getUpv() {
		return this.upv;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "OperationHeader{" + "upv=" + upv + ", op='" + op + '\'' + ", appID='" + appID + '\'' + ", serverData='"
				+ serverData + '\'' + ", exts=" + exts + '}';
	}

	@Override
	public void validate() {
		// upv is tested for null first because upv.validate on a null reference would throw
		// NullPointerException.
		Preconditions.checkState(null != upv, "upv is NULL");
		upv.validate();

		Preconditions.checkState(null != op, "op is NULL");
		Preconditions.checkState(Operation.contains(op), "op isn't supported");

		// The range starts at 0, so an empty appID passes here, whereas a 513-character one fails.
		if (appID != null) {
			Preconditions.checkArgument(Range.closed(0, 512).contains(appID.length()), "Length of appID is invalid(cur:%d, max:512)",
					appID.length());
		}

		if (serverData != null) {
			// When present, serverData must be 1 to 1536 characters inclusive; an empty string
			// fails, while null is accepted as absent.
			Preconditions.checkArgument(Range.closed(1, 1536).contains(serverData.length()), "Length of serverData is invalid(cur:%d, max:1536)",
					serverData.length());
		}

		if (exts != null) {
			// A present but empty list fails. Extensions are validated in order, and the first
			// failure propagates.
			Preconditions.checkState(!exts.isEmpty(), "exts is EMPTY");
			for (Extension ext : exts) {
				Preconditions.checkState(null != ext, "exts has NULL");
				ext.validate();
			}
		}
	}

	public static final class Builder implements Message.Builder {
		private Version upv;
		private String op;
		private String appID;
		private String serverData;
		private List<Extension> exts;

		/**
		 * Only upv and op come from the caller; the optional fields start null and are filled
		 * through the setters.
		 */
		private Builder(Version upv, String op) {
			this.upv = upv;
			this.op = op;
			this.appID = null;
			this.serverData = null;
			this.exts = null;
		}

		@Override
		public OperationHeader build() {
			OperationHeader operationHeader = new OperationHeader(this);
			operationHeader.validate();
			return operationHeader;
		}

		/**
		 * A null argument clears appID, unlike setExtensionList, where null keeps the earlier
		 * list.
		 */
		public Builder setAppId(String appID) {
			this.appID = appID;
			return this;
		}

		public Builder setExtensionList(List<Extension> exts) {
			if (exts != null) {
				this.exts = new ArrayList<Extension>(exts);
			}
			return this;
		}

		public Builder setServerData(String serverData) {
			this.serverData = serverData;
			return this;
		}
	}
}
