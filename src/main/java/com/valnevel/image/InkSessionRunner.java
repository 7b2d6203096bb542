/*
 * Runs one export of captured strokes. process creates a fresh StreamTable and shares it between
 * an Exporter and a MetaDataWriter, then writes the who, why and where values into it. Next it
 * creates a SignatureRenderer and stores it in the given SessionHolder, so the holder has it
 * before the export starts. process returns whatever ProcessResult the exporter reports.
 */
package com.valnevel.image;

import android.content.Context;

import com.valnevel.capture.StrokeData;
import com.valnevel.codec.StreamTable;
import com.valnevel.export.Exporter;
import com.valnevel.export.MetaDataWriter;

public class InkSessionRunner {

	public enum ProcessResult {Ok, Cancel, PadError, Error, NotLicensed, Abort}

	public ProcessResult process(SessionHolder sessionHolder, StrokeData[] strokes, Context context, int width, int height, String who, String why, String where) throws Exception {
		ProcessResult result = ProcessResult.Ok;

		StreamTable store = new StreamTable();
		Exporter exporter = new Exporter(store);
		MetaDataWriter metaWriter = new MetaDataWriter(store);
		metaWriter.writeWho(who);
		metaWriter.writeWhy(why);
		metaWriter.writeWhere(where);

		SignatureRenderer renderer = new SignatureRenderer();

		sessionHolder.setSession(renderer);

		return exporter.export(context, width, height, strokes, renderer);
	}

}
