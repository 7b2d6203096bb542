/*
 * Converts captured stroke samples into the streams of a stream table. writeStrokes first drops
 * samples whose time equals the one before, then adds resolution headers for position, time, tilt
 * and orientation, and delta-encoded per-sample arrays for stroke flags, position, buttons, time,
 * tilt, orientation and pressure. It then adds the pressure header, the active extent, OS, driver
 * and device text, and a local timestamp. The pixel size and context from the constructor set the
 * position resolutions and the device queries.
 */
package com.valnevel.export.stream;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.valnevel.capture.StrokeData;
import com.valnevel.codec.StreamId;
import com.valnevel.codec.StreamTable;
import com.valnevel.codec.error.DuplicateStreamException;
import com.valnevel.codec.stream.Int32ArrayStream;
import com.valnevel.codec.stream.Int32ArrayStream.Encoding2;
import com.valnevel.codec.stream.StringStream;
import com.valnevel.pen.PenDataTypes;
import com.valnevel.stroke.packet.ActiveExtent;
import com.valnevel.stroke.packet.ResolutionHeader;
import com.valnevel.stroke.packet.StrokeFlagData;
import com.valnevel.stroke.packet.TimeStamp;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class InkStreamWriter extends InkExporterBase {

	private Context context;
	private int widthPx;
	private int heightPx;
			
	public InkStreamWriter(Context ctx,int width,int height) {
		widthPx = width;
		heightPx = height;
		context = ctx;
	}
	
	public void writeStrokes(
		StreamTable store,
		StrokeData[] data,
		long timeScale,
		long timeOffset) throws DuplicateStreamException
	{

		// Keep samples whose time differs from the previous sample's
		List<StrokeData> filtered = new ArrayList<StrokeData>();
		// Starting at index 1, a sample is kept only when its time differs from its predecessor's,
		// so data[0] itself is not copied and a one-sample input leaves nothing.
		for (int i = 1;i < data.length;i++) {
			if ((int)data[i].getTime() - data[i-1].getTime() != 0L) {
				filtered.add(data[i]);
			}
		}

		// If nothing survives, the time header below gets a size of 0 and the data streams are empty.
		data = filtered.toArray(new StrokeData[0]);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Physical width in millimetres from the pixel count and x dpi; the resolution below is
		// pixels per metre, e.g. 800 px at 160 dpi is 127 mm, giving 800000 / 127 = 6299.
		double widthMM = (widthPx / dm.xdpi) * 25.4;
		int widthRes = (int)(widthPx * 1000 / widthMM);
		ResolutionHeader xPosHeader = new ResolutionHeader(StreamId.StreamId_sd_XposHeader);
		xPosHeader.setAll(	0,						// flags
							widthPx,				// size				
							widthRes,				// resolution (per metre)
							PenDataTypes.Unit.u_metre.getCode(),
							0);						// axis
		store.addStream(xPosHeader);

		double heightMM = (heightPx / dm.ydpi) * 25.4;
		int heightRes = (int)(heightPx * 1000 / heightMM);
		ResolutionHeader yPosHeader = new ResolutionHeader(StreamId.StreamId_sd_YposHeader);
		yPosHeader.setAll(	0,						// flags
							heightPx,				// size				
							heightRes,				// resolution (per metre)
							PenDataTypes.Unit.u_metre.getCode(),
							1);						// axis
		store.addStream(yPosHeader);
		ResolutionHeader timeStampHeader = new ResolutionHeader(StreamId.StreamId_sd_TimeHeader);
		// The time size is the span from the first to the last kept sample; an empty list gives 0.
		timeStampHeader.setAll(
			0,									// flags
			data.length == 0 ? 0 : (int)(data[data.length-1].getTime() - data[0].getTime()),	// size
			1000,								// resolution
			PenDataTypes.Unit.u_second.getCode(),	// unit
			0);									// axis
		store.addStream(timeStampHeader);

		ResolutionHeader tiltHeader = new ResolutionHeader(StreamId.StreamId_sd_TiltHeader);
		tiltHeader.setAll(
			0,									// flags
			360000,								// size (full circle in millidegrees)
			1000,										// resolution
			PenDataTypes.Unit.u_circle.getCode(),	// unit
			0);										// axis
		store.addStream(tiltHeader);

		ResolutionHeader orientationHeader = new ResolutionHeader(StreamId.StreamId_sd_OrieHeader);
		orientationHeader.setAll(
			0,									// flags
			360000,								// size (full circle in millidegrees)
			1000,										// resolution
			PenDataTypes.Unit.u_circle.getCode(),	// unit
			0);										// axis
		store.addStream(orientationHeader);

		StrokeFlagData sdStroDat = new StrokeFlagData(StreamId.StreamId_sd_StroData);
		Int32ArrayStream sdXPosDat = new Int32ArrayStream(StreamId.StreamId_sd_XposData,Encoding2.Encoding_delta);
		Int32ArrayStream sdYPosDat = new Int32ArrayStream(StreamId.StreamId_sd_YposData, Encoding2.Encoding_delta);
		Int32ArrayStream sdBttnDat = new Int32ArrayStream(StreamId.StreamId_sd_BttnData, Encoding2.Encoding_delta);
		Int32ArrayStream sdTimeDat = new Int32ArrayStream(StreamId.StreamId_sd_TimeData, Encoding2.Encoding_delta);
		Int32ArrayStream sdTiltDat = new Int32ArrayStream(StreamId.StreamId_sd_TiltData, Encoding2.Encoding_delta);
		Int32ArrayStream sdOrieDat = new Int32ArrayStream(StreamId.StreamId_sd_OrieData, Encoding2.Encoding_delta);

		int strokeNumber = 0;
		// Starting from true makes a leading pen-down run stroke 0, and each change of pen state
		// starts a new stroke number: down, down, up, down gives 0, 0, 1, 2.
		boolean lastState = true;

		for (int i=0; i<data.length; i++) {
			// Check for change of stroke state and increment stroke number if so
			boolean nxtState = data[i].isPenDown();
			if (nxtState != lastState) {
				strokeNumber++;
				lastState = nxtState;
			}
			// Each flag value packs the stroke number above a pen bit, e.g. stroke 2 with the pen
			// down stores 5.
			sdStroDat.addFlagged(nxtState,strokeNumber);
			sdXPosDat.pushValue((int)data[i].getX());
			sdYPosDat.pushValue((int)data[i].getY());
			sdBttnDat.pushValue(data[i].isPenDown() ? 1 : 0);
			// Times are stored relative to the first kept sample, so the first value is always 0.
			sdTimeDat.pushValue((int)(data[i].getTime() - data[0].getTime()));
			// radians to millidegrees
			sdTiltDat.pushValue((int)(data[i].getTilt() * 57295.78F));
			// Negative orientations get 2π added before conversion, so an angle in (-2π, 0) maps
			// into (0, 2π); -π/2 becomes 3π/2, about 270000 millidegrees.
			float temp=data[i].getOrientation();
			if (temp < 0.0f)
				sdOrieDat.pushValue((int) ((2 * Math.PI + temp) * 57295.78125));
			else
				sdOrieDat.pushValue((int) (temp * 57295.78F));
		}

		store.addStream(sdStroDat);
		store.addStream(sdXPosDat);
		store.addStream(sdYPosDat);
		store.addStream(sdTimeDat);
		store.addStream(sdBttnDat);
		store.addStream(sdTiltDat);
		store.addStream(sdOrieDat);

		Int32ArrayStream sdPresDat = new Int32ArrayStream(StreamId.StreamId_sd_PresData, Encoding2.Encoding_delta);
		for (int i=0; i<data.length; i++) {
			// Pressure is scaled by 1000 and truncated, so 0.5 is stored as 500.
			sdPresDat.pushValue((int)(data[i].getPressure() * 1000.0f));
		}
		store.addStream(sdPresDat);

		// Pressure header (added after the pressure data)
		ResolutionHeader pressureHeader = new ResolutionHeader(StreamId.StreamId_sd_PresHeader);
		pressureHeader.setAll(
			0,									// flags
			1000,								// size
			0,									// resolution (unit less)
			PenDataTypes.Unit.u_unknown.getCode(),	// unit
			0);									// axis
		store.addStream(pressureHeader);

		ActiveExtent activeSource = new ActiveExtent(StreamId.StreamId_sd_ActiveExtent);
		activeSource.setAll(
				0,
				0,
				widthPx,
				heightPx);
		store.addStream(activeSource);

		String machineOS = "Android " + Build.VERSION.RELEASE;

		StringStream osVersion = new StringStream(StreamId.StreamId_sd_MachineOS);
		osVersion.setText(machineOS);
		store.addStream(osVersion);

		StringStream driverVersion = new StringStream(StreamId.StreamId_sd_Driver);
		driverVersion.setText("0001;Android");
		store.addStream(driverVersion);

		String device;

		// getDeviceId throws SecurityException without the phone-state permission, which is caught
		// below and replaced by "unknown".
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			device = telephonyManager.getDeviceId();
		}
		catch(java.lang.SecurityException e)
		{
			//no permission
			device = "unknown";
		}

		// The digitiser text is manufacturer;'model';incremental build;device id, with only the
		// model quoted.
		StringBuilder buffer = new StringBuilder(Build.MANUFACTURER);
		buffer.append(";");
		buffer.append("'").append(Build.MODEL).append("';");
		buffer.append(Build.VERSION.INCREMENTAL).append(";");
		buffer.append(device);

		StringStream digitiser = new StringStream(StreamId.StreamId_sd_Digitizer);
		digitiser.setText(buffer.toString());
		store.addStream(digitiser);

		TimeZone tz = TimeZone.getDefault();
		long nowMillis = System.currentTimeMillis();
		long offsetMillis = tz.getOffset(nowMillis);
		// nowSecs is local wall-clock seconds: the zone's current offset, daylight saving
		// included, is added to UTC milliseconds before dividing.
		long nowSecs = (nowMillis + offsetMillis) / 1000;

		// Offset in whole minutes, e.g. UTC+2 gives 7200000 ms and 120.
		int offset = (int)(offsetMillis / 60000);		// minutes from UTC
		TimeStamp stamp = new TimeStamp(StreamId.StreamId_sd_When);
		stamp.setTimeAndOffset(nowSecs, offset);
		store.addStream(stamp);
	}

}
