/*
 * Keeps a reference to the stream table passed to its constructor and exposes nothing else.
 */
package com.valnevel.export;

import com.valnevel.codec.StreamTable;

public class StoreHolder {

	@SuppressWarnings("unused")
	private StreamTable store;

	public StoreHolder(StreamTable streams) { store = streams; }
	
}
