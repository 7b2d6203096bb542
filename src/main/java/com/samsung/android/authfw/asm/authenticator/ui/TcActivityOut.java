/*
 * JSON reply from TcActivity, holding the status chosen on screen and the Handler hash code copied
 * from the request. TcActivity builds it, which validates, and AsmHelperActivity parses it with
 * fromJson, which validates again. AsmHelperActivity then uses the hash code to find the Handler
 * and sends the status as the message code.
 */
package com.samsung.android.authfw.asm.authenticator.ui;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.Message;

public final class TcActivityOut extends Message
{
	@Override
	public String toString() {
		return "UcActivityIn{'mStatusCode='" + mStatusCode + "', mHandlerHashcode='" + mHandlerHashcode + "'}";
	}

	// Required
	private final Integer mHandlerHashcode;
	private final Short mStatusCode;

	// Constructor
	public TcActivityOut(Builder builder)
	{
		// Both values are boxed into Short and Integer fields, so a value missing from parsed JSON
		// shows up as null in validate.
		mStatusCode = Builder.extractStatusCode(builder);
		mHandlerHashcode = Builder.extractHandlerHashcode(builder);
	}

	public static TcActivityOut fromJson(String jsonString)
	{
		TcActivityOut tcActivityOut = gson.fromJson(jsonString, TcActivityOut.class);
		tcActivityOut.validate();
		return tcActivityOut;
	}

	public static Builder newBuilder(short statusCode, int handlerHashcode)
	{
		return new Builder(statusCode, handlerHashcode);
	}

	public int getHandlerHashcode()
	{
		return mHandlerHashcode;
	}

	public short getStatusCode()
	{
		return mStatusCode;
	}

	@Override
	public void validate()
	{
		// Only presence is checked; any short passes, so the receiver forwards whatever status the
		// screen chose.
		Checks.checkArgument(mStatusCode != null, "mStatusCode is NULL");

		Checks.checkArgument(mHandlerHashcode != null, "mHandlerHashcode is NULL");
	}

	public static final class Builder extends Message.Builder
	{
		private int mHandlerHashcode;
		private short mStatusCode;

		private Builder(short statusCode, int handlerHashcode)
		{
			mStatusCode = statusCode;
			mHandlerHashcode = handlerHashcode;
		}

		@Override
		public TcActivityOut build()
		{
			// Validation on build makes a reply pass the same checks before it is sent as after it
			// is parsed.
			TcActivityOut tcActivityOut = new TcActivityOut(this);
			tcActivityOut.validate();
			return tcActivityOut;
		}

		public static short extractStatusCode(Builder builder)
		{
			return builder.mStatusCode;
		}

		public static int extractHandlerHashcode(Builder builder)
		{
			return builder.mHandlerHashcode;
		}
	}
}
