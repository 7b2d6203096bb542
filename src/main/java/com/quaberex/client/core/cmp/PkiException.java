/*
 * Checked exception that wraps another exception, taking its message and keeping the exception in
 * its own cause field. Throwable's own cause is never set, so the printStackTrace overrides print
 * the wrapped trace after this one.
 */
package com.quaberex.client.core.cmp;

import java.io.PrintStream;
import java.io.PrintWriter;

public class PkiException extends Exception
{
	protected Exception cause = null;
	protected String detail = null;

	public PkiException()
	{
		super("Missing message");
		detail = null;
		cause = null;
	}

	public PkiException(Exception e)
	{
		super(e.getMessage());
		detail = null;
		cause = e;
	}

	public void printStackTrace()
	{
		// Locking System.err keeps both traces together when other threads print under the same
		// lock.
		synchronized (java.lang.System.err) {
			super.printStackTrace(System.err);
			if (cause != null) {
				cause.printStackTrace(System.err);
			}
		}
	}

	public void printStackTrace(PrintStream s) {
		super.printStackTrace(s);
		if (cause != null) {
			cause.printStackTrace(s);
		}
	}

	public void printStackTrace(PrintWriter s) {
		super.printStackTrace(s);
		if (cause != null) {
			cause.printStackTrace(s);
		}
	}

	public String toString()
	{
		String str = getClass().getName();
		String info = super.getLocalizedMessage();

		return (info != null) ? str + ": " + info : str;
	}
}
