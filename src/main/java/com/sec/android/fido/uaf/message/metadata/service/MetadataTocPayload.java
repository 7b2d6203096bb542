/*
 * Models a metadata table-of-contents payload: a serial number, a next-update date and a list of
 * entries. Instances come only from fromJson or from Builder.build, and both run validate before
 * returning. validate checks the top-level fields and then calls validate on each
 * MetadataTocPayloadEntry, so one bad entry rejects the whole payload. The entry list is copied
 * when the builder is created and again by getEntries, so lists that callers pass in or get back
 * cannot change a built payload.
 */
package com.sec.android.fido.uaf.message.metadata.service;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

import java.util.ArrayList;
import java.util.List;

public class MetadataTocPayload implements Message {
	private final Integer no;
	private final String nextUpdate;
	private final List<MetadataTocPayloadEntry> entries;
	
	private MetadataTocPayload(Builder builder) {
		this.no = builder.no;
		this.nextUpdate = builder.nextUpdate;
		this.entries = builder.entries;
	}
	
	/**
	 * Gson and null failures are rewrapped as IllegalArgumentException with the cause kept. A null
	 * Gson result is rejected before validate runs, so validate never dereferences a null object.
	 * Failures raised inside validate pass through unchanged.
	 */
	public static MetadataTocPayload fromJson(String json) {
		final MetadataTocPayload msg;
		boolean isNull;
		
		try {
			msg = GsonHelper.fromJson(json, MetadataTocPayload.class);
			isNull = (msg == null);
		} catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
			throw new IllegalArgumentException(e);
		}
		
		Preconditions.checkArgument(!isNull, "gson.fromJson() return NULL");
		
		msg.validate();
		return msg;
	}
	
	public static Builder newBuilder(int no, String nextUpdate, List<MetadataTocPayloadEntry> entries) {
		return new Builder(no, nextUpdate, entries);
	}

	public List<MetadataTocPayloadEntry> getEntries() {
		// Builds a new immutable copy on each call. validate has already rejected null elements,
		// which the copy could not hold.
		return ImmutableList.copyOf(entries);
	}

	public String getNextUpdate() {
		return nextUpdate;
	}

	public int getNo() {
		return no;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "MetadataTOCPayload{no=" + no + ", nextUpdate='" + nextUpdate + "', entries=" + entries + '}';
	}
	
	@Override
	public void validate() {
		Preconditions.checkState((no != null), "no is NULL");
		// This check throws IllegalArgumentException, while the other checks in validate throw
		// IllegalStateException, so callers must expect both types.
		Preconditions.checkArgument((TypeValidator.isUnsignedLong(no)), "no is invalid value(cur:%d)", new Object[] { no });
		
		Preconditions.checkState((nextUpdate != null), "nextUpdate is NULL");
		Preconditions.checkState((!nextUpdate.isEmpty()), "nextUpdate is EMPTY");
		Preconditions.checkState((TypeValidator.isValidIso8601Date(nextUpdate)), "nextUpdate is not ISO 8601 formatted date");
		
		Preconditions.checkState((entries != null), "entries is NULL");
		// An empty list passes; only a null list or a null element fails.
		for (MetadataTocPayloadEntry entry : entries) {
			Preconditions.checkState((entry != null), "entries has NULL");
			entry.validate();
		}
	}
	
	public static final class Builder implements Message.Builder {
		private Integer no;
		private String nextUpdate;
		private List<MetadataTocPayloadEntry> entries;
		
		public Builder(int no, String nextUpdate, List<MetadataTocPayloadEntry> entries) {
			this.no = no;
			this.nextUpdate = nextUpdate;
			
			// A null argument leaves entries null, so build then fails in validate with "entries
			// is NULL".
			if (entries != null) {
				this.entries = new ArrayList<MetadataTocPayloadEntry>(entries);
			}
		}
		
		@Override
		public MetadataTocPayload build() {
			MetadataTocPayload msg = new MetadataTocPayload(this);
			msg.validate();
			return msg;
		}
	}
}
