/*
 * Sets or clears the why, who and where text streams in a stream table given at construction,
 * which must not be null. Each writer goes through writeField: a null or empty value removes the
 * stream, an existing string stream gets its text replaced, and otherwise a new one is added.
 */
package com.valnevel.export;

import com.valnevel.codec.StreamId;
import com.valnevel.codec.StreamTable;
import com.valnevel.codec.error.DuplicateStreamException;
import com.valnevel.codec.stream.StringStream;

public class MetaDataWriter {

	private StreamTable store;

	public MetaDataWriter(StreamTable streams) {
		if (streams == null)
			throw new IllegalArgumentException("Invalid store");
		store = streams;
	}

	private void writeField(String value,StreamId streamId) throws DuplicateStreamException {
		if (value == null || value.isEmpty()) {
			store.removeStream(streamId);	// ensure stream is 'removed'
		}
		else {
			// An existing stream is updated in place rather than added a second time.
			StringStream str = store.peekStream(streamId, StringStream.class);
			if (str != null) {
				str.setText(value);
			}
			else {
				str = new StringStream(streamId);
				str.setText(value);
				store.addStream(str);	
			}
		}
	}
	
	public void writeWhy(java.lang.String reason) throws DuplicateStreamException {
		writeField(reason, StreamId.StreamId_sd_Why);
	}

	public void writeWho(java.lang.String who) throws DuplicateStreamException {
		writeField(who, StreamId.StreamId_sd_Who);
	}
	
	public void writeWhere(java.lang.String where) throws DuplicateStreamException {	
		writeField(where, StreamId.StreamId_sd_Where);
	}
	
}
