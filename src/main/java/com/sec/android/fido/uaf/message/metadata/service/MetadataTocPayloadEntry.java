package com.sec.android.fido.uaf.message.metadata.service;

import com.b.a.b.au;
import com.b.a.b.x;
import com.b.a.c.a;
import com.b.b.m;
import com.b.b.u;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the payload's list. Every field is required, and statusReports must hold at least
 * one report.
 */
public class MetadataTocPayloadEntry implements Message {
	private final String aaid;
	private final String hash;
	private final String url;
	private final List<StatusReport> statusReports;
	private final String timeOfLastStatusChange;
	
	private MetadataTocPayloadEntry(Builder builder) {
		this.aaid = builder.aaid;
		this.hash = builder.hash;
		this.url = builder.url;
		this.statusReports = builder.statusReports;
		this.timeOfLastStatusChange = builder.timeOfLastStatusChange;
	}
	
	public static MetadataTocPayloadEntry fromJson(String json) {
		final MetadataTocPayloadEntry msg;
		boolean isNull;
		
		try {
			msg = GsonHelper.fromJson(json, MetadataTocPayloadEntry.class);
			isNull = (msg == null);
		} catch (u | NullPointerException | ClassCastException | m e) {
			throw new IllegalArgumentException(e);
		}
		
		com.b.a.a.m.a(!isNull, "gson.fromJson() return NULL");
		
		msg.validate();
		return msg;
	}
	
	public static Builder newBuilder(String aaid, String hash, String url, List<StatusReport> statusReports, String timeOfLastStatusChange) {
		return new Builder(aaid, hash, url, statusReports, timeOfLastStatusChange);
	}

	public String getAaid() {
		return aaid;
	}

	public String getHash() {
		return hash;
	}

	public List<StatusReport> getStatusReportList() {
		return x.a(statusReports);
	}

	public String getTimeOfLastStatusChange() {
		return timeOfLastStatusChange;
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
		return "MetadataTOCPayloadEntry{aaid='" + aaid + "', hash='" + hash + "', url='" + url + "', statusReports=" + statusReports + ", timeOfLastStatusChange='" + timeOfLastStatusChange + "'}";
	}

	@Override
	public void validate() {
		com.b.a.a.m.b(aaid != null, "aaid is NULL");
		com.b.a.a.m.b(TypeValidator.isValidAaid(aaid), "AAID is INVALID format");
		
		com.b.a.a.m.b(hash != null, "hash is NULL");
		com.b.a.a.m.b(!hash.isEmpty(), "hash is EMPTY");
		// An IllegalArgumentException from the decode below is rethrown as IllegalStateException
		// with the base64url message.
		try {
			byte[] decodedHash = a.d().a(hash);
			// The decoded byte count must be 1 to 512. For example, 43 unpadded base64url
			// characters decode to 32 bytes, which passes.
			com.b.a.a.m.b((au.a(Integer.valueOf(1), Integer.valueOf(512))).a(Integer.valueOf(decodedHash.length)), "Length of decoded hash is invalid(min:1, max:512)");
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("hash is NOT encoded as base64url");
		}
		
		com.b.a.a.m.b(url != null, "url is NULL");
		com.b.a.a.m.b(!url.isEmpty(), "url is EMPTY");
		
		com.b.a.a.m.b((statusReports != null), "statusReports is NULL");
		// Unlike the payload's entries, an empty report list is refused here.
		com.b.a.a.m.b((!statusReports.isEmpty()), "statusReports is EMPTY");
		for (StatusReport statusReport : statusReports) {
			com.b.a.a.m.b((statusReport != null), "statusReports has NULL");
			statusReport.validate();
		}
		
		com.b.a.a.m.b((timeOfLastStatusChange != null), "timeOfLastStatusChange is NULL");
		com.b.a.a.m.b((!timeOfLastStatusChange.isEmpty()), "timeOfLastStatusChange is EMPTY");
		com.b.a.a.m.b((TypeValidator.isValidIso8601Date(timeOfLastStatusChange)), "timeOfLastStatusChange is not ISO 8601 formatted date");
	}
	
	public static final class Builder implements Message.Builder {
		private String aaid;
		private String hash;
		private String url;
		private List<StatusReport> statusReports;
		private String timeOfLastStatusChange;
		
		public Builder(String aaid, String hash, String url, List<StatusReport> statusReports, String timeOfLastStatusChange) {
			this.aaid = aaid;
			this.hash = hash;
			this.url = url;
			
			// The list is copied so later changes to the caller's list do not reach the entry. A
			// null list is kept as null for validate() to report.
			if (statusReports != null) {
				this.statusReports = new ArrayList<StatusReport>(statusReports);
			}
			
			this.timeOfLastStatusChange = timeOfLastStatusChange;
		}
		
		@Override
		public MetadataTocPayloadEntry build() {
			MetadataTocPayloadEntry msg = new MetadataTocPayloadEntry(this);
			msg.validate();
			return msg;
		}
	}
}
