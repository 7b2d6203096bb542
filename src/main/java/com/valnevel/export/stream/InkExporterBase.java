/*
 * Abstract base with an empty no-argument constructor and no members, extended by InkStreamWriter.
 */
package com.valnevel.export.stream;

public abstract class InkExporterBase {

	public InkExporterBase() {}

}
