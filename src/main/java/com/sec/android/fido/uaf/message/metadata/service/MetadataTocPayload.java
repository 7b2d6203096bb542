package com.sec.android.fido.uaf.message.metadata.service;

import com.b.a.b.x;
import com.b.b.m;
import com.b.b.u;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON payload with a serial number, a next-update date and an entry list. Both fromJson and the
 * builder run validate() before returning.
 */
public class MetadataTocPayload implements Message {
	/**
	 * This is Integer rather than int, so JSON without "no" leaves it null for validate() to
	 * catch. The builder always sets it.
	 */
	private final Integer no;
	private final String nextUpdate;
	private final List<MetadataTocPayloadEntry> entries;
	
	private MetadataTocPayload(Builder builder) {
		this.no = builder.no;
		this.nextUpdate = builder.nextUpdate;
		this.entries = builder.entries;
	}
	
	public static MetadataTocPayload fromJson(String json) {
		final MetadataTocPayload msg;
		boolean isNull;
		
		try {
			msg = GsonHelper.fromJson(json, MetadataTocPayload.class);
			// A null parse result is recorded here and checked below, before validate() would be
			// called on msg.
			isNull = (msg == null);
		} catch (u | NullPointerException | ClassCastException | m e) {
			throw new IllegalArgumentException(e);
		}
		
		com.b.a.a.m.a(!isNull, "gson.fromJson() return NULL");
		
		msg.validate();
		return msg;
	}
	
	public static Builder newBuilder(int no, String nextUpdate, List<MetadataTocPayloadEntry> entries) {
		return new Builder(no, nextUpdate, entries);
	}

	public List<MetadataTocPayloadEntry> getEntries() {
		return x.a(entries);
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
		com.b.a.a.m.b((no != null), "no is NULL");
		com.b.a.a.m.a((TypeValidator.isUnsignedLong(no)), "no is invalid value(cur:%d)", new Object[] { no });
		
		com.b.a.a.m.b((nextUpdate != null), "nextUpdate is NULL");
		com.b.a.a.m.b((!nextUpdate.isEmpty()), "nextUpdate is EMPTY");
		com.b.a.a.m.b((TypeValidator.isValidIso8601Date(nextUpdate)), "nextUpdate is not ISO 8601 formatted date");
		
		// An empty entries list passes; only a null list and null elements are checked.
		com.b.a.a.m.b((entries != null), "entries is NULL");
		for (MetadataTocPayloadEntry entry : entries) {
			com.b.a.a.m.b((entry != null), "entries has NULL");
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
			
			// The list is copied so the caller cannot change the payload later. A null list is
			// kept as null for validate() to report.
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
