/*
 * Models one table-of-contents entry: an AAID, a base64url hash, a URL, a list of status reports
 * and the date of the last status change. Like the payload, an entry is created through fromJson
 * or Builder.build, and both run validate first. validate treats every field as required and calls
 * validate on each StatusReport, so one bad report rejects the whole entry. The report list is
 * copied by the builder on the way in and by getStatusReportList on the way out.
 */
package com.sec.android.fido.uaf.message.metadata.service;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.common.collect.ImmutableList;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

import java.util.ArrayList;
import java.util.List;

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
			// Parse, null and cast failures are rethrown as IllegalArgumentException. Field-level
			// failures from validate come out as IllegalStateException.
			msg = GsonHelper.fromJson(json, MetadataTocPayloadEntry.class);
			isNull = (msg == null);
		} catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
			throw new IllegalArgumentException(e);
		}
		
		Preconditions.checkArgument(!isNull, "gson.fromJson() return NULL");
		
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
		// ImmutableList.copyOf gives a new unmodifiable snapshot on each call, so changes to it
		// cannot reach this entry.
		return ImmutableList.copyOf(statusReports);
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
		Preconditions.checkState(aaid != null, "aaid is NULL");
		Preconditions.checkState(TypeValidator.isValidAaid(aaid), "AAID is INVALID format");
		
		Preconditions.checkState(hash != null, "hash is NULL");
		Preconditions.checkState(!hash.isEmpty(), "hash is EMPTY");
		// The catch only handles the decoder's IllegalArgumentException for text that is not valid
		// base64url. The IllegalStateException from the length check is not caught, so it keeps
		// its own message.
		try {
			byte[] decodedHash = BaseEncoding.base64Url().decode(hash);
			// The inclusive bounds apply to the decoded byte count, not to the string length. For
			// example, "AAAA" decodes to 3 bytes and passes, while a hash that decodes to more
			// than 512 bytes fails.
			Preconditions.checkState((Range.closed(Integer.valueOf(1), Integer.valueOf(512))).contains(Integer.valueOf(decodedHash.length)), "Length of decoded hash is invalid(min:1, max:512)");
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("hash is NOT encoded as base64url");
		}
		
		Preconditions.checkState(url != null, "url is NULL");
		Preconditions.checkState(!url.isEmpty(), "url is EMPTY");
		
		Preconditions.checkState((statusReports != null), "statusReports is NULL");
		// Unlike the payload's entry list, this list must hold at least one report.
		Preconditions.checkState((!statusReports.isEmpty()), "statusReports is EMPTY");
		for (StatusReport statusReport : statusReports) {
			Preconditions.checkState((statusReport != null), "statusReports has NULL");
			statusReport.validate();
		}
		
		Preconditions.checkState((timeOfLastStatusChange != null), "timeOfLastStatusChange is NULL");
		Preconditions.checkState((!timeOfLastStatusChange.isEmpty()), "timeOfLastStatusChange is EMPTY");
		Preconditions.checkState((TypeValidator.isValidIso8601Date(timeOfLastStatusChange)), "timeOfLastStatusChange is not ISO 8601 formatted date");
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
			
			// A null list stays null, so build reports "statusReports is NULL" from validate.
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
