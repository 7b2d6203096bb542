/*
 * JSON request for TcActivity, holding the transaction to show and the hash code of the Handler
 * that will receive the answer. Senders create it through the Builder, whose build validates, and
 * TcActivity restores it with fromJson, which validates again; toJson and gson come from Message.
 */
package com.samsung.android.authfw.asm.authenticator.ui;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.common.Transaction;
import com.sec.android.fido.uaf.message.internal.Message;

public final class TcActivityIn extends Message
{
	@Override
	public String toString() {
		return "UcActivityIn{'mTransaction='" + mTransaction + "', mHandlerHashcode='" + mHandlerHashcode + "'}";
	}

	// Required
	private final Integer mHandlerHashcode;
	private final Transaction mTransaction;

	// Constructor
	public TcActivityIn(Builder builder)
	{
		// The Builder's int hash code is boxed into an Integer field, so validate can tell a value
		// missing from parsed JSON by its null.
		mTransaction = Builder.extractTransaction(builder);
		mHandlerHashcode = Builder.extractHandlerHashcode(builder);
	}

	public static TcActivityIn fromJson(String jsonString)
	{
		// gson fills the fields from the JSON rather than through the Builder, so validate is the
		// check on parsed input.
		TcActivityIn tcActivityIn = gson.fromJson(jsonString, TcActivityIn.class);
		tcActivityIn.validate();
		return tcActivityIn;
	}

	public static Builder newBuilder(Transaction transaction, int handlerHashcode)
	{
		return new Builder(transaction, handlerHashcode);
	}

	public int getHandlerHashcode()
	{
		return mHandlerHashcode;
	}

	public Transaction getTransaction()
	{
		return mTransaction;
	}

	@Override
	public void validate()
	{
		// The transaction is checked for null before its own validate is called. For the hash code
		// only presence matters, and any int passes.
		Checks.checkArgument(mTransaction != null, "mTransaction is NULL");

		mTransaction.validate();

		Checks.checkArgument(mHandlerHashcode != null, "mHandlerHashcode is NULL");
	}

	public static final class Builder extends Message.Builder
	{
		private int mHandlerHashcode;
		private Transaction mTransaction;

		private Builder(Transaction transaction, int handlerHashcode)
		{
			mTransaction = transaction;
			mHandlerHashcode = handlerHashcode;
		}

		@Override
		public TcActivityIn build()
		{
			// Validation runs on every build, so senders get the same checks that parsing applies.
			TcActivityIn tcActivityIn = new TcActivityIn(this);
			tcActivityIn.validate();
			return tcActivityIn;
		}

		public static Transaction extractTransaction(Builder builder)
		{
			return builder.mTransaction;
		}

		public static int extractHandlerHashcode(Builder builder)
		{
			return builder.mHandlerHashcode;
		}
	}
}
