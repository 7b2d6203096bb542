/*
 * Writes diagnostic messages and exceptions, but only while the static _DEBUG flag is set. Output
 * goes to stdout (or stderr for exceptions), and when _WRITE is also set, a timestamped line is
 * appended to one text file per day under LOG_DIR. The directory is created on demand. Exceptions
 * are flattened into one line, including their cause chain. Both writers are synchronized on the
 * class, so two calls never write to the day's file at the same time.
 */
package com.zenbevex.fido.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogWriter
{

	/**
	 * Master switch: while false, neither writeLog overload does anything.
	 */
	public static boolean _DEBUG = false;
	/**
	 * Read only when _DEBUG is true.
	 */
	public static boolean _WRITE = false;

	private static String					logDirName	= "zenbevexLogs";
	/**
	 * Relative, so it resolves against the process working directory; it is public and non-final,
	 * so callers may point it elsewhere.
	 */
	public static File						LOG_DIR	= new File(logDirName);

	public LogWriter()
	{

	}

	/**
	 * Produces class(message='...', trace='A.m(A.java:5) / B.n(B.java:9)', cause=...). It recurses
	 * into each cause, nesting it inside the parentheses, and stops at the first null cause.
	 */
	private static void appendThrowable( Throwable throwable, StringBuffer strBuff )
	{
		strBuff.append(throwable.getClass().getName());
		strBuff.append('(');

		String msg = throwable.getMessage();
		if( msg != null )
		{
			strBuff.append("message='");
			strBuff.append(msg);
			strBuff.append("', ");
		}

		strBuff.append("trace='");
		StackTraceElement[] strElems = throwable.getStackTrace();
		for( int i = 0; i < strElems.length; i++ )
		{
			if( i > 0 )
			{
				strBuff.append(" / ");
			}

			strBuff.append(strElems[ i ].getClassName() + ".");
			strBuff.append(strElems[ i ].getMethodName());
			strBuff.append('(');
			strBuff.append(strElems[ i ].getFileName());
			int lineNum = strElems[ i ].getLineNumber();
			// getLineNumber reports unknown or native frames as negative, so only positive numbers
			// are appended.
			if( lineNum > 0 )
			{
				strBuff.append(':');
				strBuff.append(lineNum);
			}
			strBuff.append(')');
		}
		strBuff.append('\'');

		Throwable e = throwable.getCause();
		if( e != null )
		{
			strBuff.append(", cause=");
			appendThrowable(e, strBuff);
		}

		strBuff.append(')');
	}

	public static String getStackTrace( Throwable throwable )
	{
		StringBuffer strBuff = new StringBuffer();
		appendThrowable(throwable, strBuff);
		return strBuff.toString();
	}

	public static synchronized void writeLog( String logName )
	{
		if( _DEBUG )
		{
			System.out.println(logName);

			if( _WRITE )
			{
				try
				{
					// A failed mkdirs returns false rather than throwing; the later FileWriter
					// then fails, and that error is printed at the inner catch.
					if( !LOG_DIR.isDirectory() )
						LOG_DIR.mkdirs();
				}
				catch( Exception e1 )
				{
					e1.printStackTrace();
					return;
				}

				// The file name is the eight-digit year-month-day, so all messages from one
				// calendar day share a file.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
				java.util.Date dateNow = new java.util.Date();
				String dateStr = sdf.format(dateNow);

				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
				java.util.Date dateNow2 = new java.util.Date();
				String dateStr2 = sdf2.format(dateNow2);

				File file = null;
				PrintWriter printWriter = null;
				try
				{
					file = new File(LOG_DIR, dateStr + ".txt");
					// Opening in append mode extends the day's existing file instead of truncating
					// it.
					printWriter = new PrintWriter( new FileWriter(file.getCanonicalPath(), true), true);
					printWriter.println("[" + dateStr2 + "] " + logName);
					printWriter.flush();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				finally
				{
					// The writer is null when opening failed; closing it in finally releases the
					// file handle even if println threw.
					if( printWriter != null )
					{
						printWriter.close();
					}
				}
			}
		}
	}

	/**
	 * Prints the full stack trace to stderr. It also builds the one-line form before checking
	 * _WRITE, so the whole exception fits on one file line.
	 */
	public static synchronized void writeLog( Throwable throwable )
	{
		if( _DEBUG )
		{
			throwable.printStackTrace();
			StringBuffer strBuff = new StringBuffer();
			appendThrowable(throwable, strBuff);
			if( _WRITE )
			{
				try
				{
					if( !LOG_DIR.isDirectory() )
						LOG_DIR.mkdirs();
				}
				catch( Exception e1 )
				{
					e1.printStackTrace();
					return;
				}

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
				java.util.Date dateNow = new java.util.Date();
				String dateStr = sdf.format(dateNow);

				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
				java.util.Date dateNow2 = new java.util.Date();
				String dateStr2 = sdf2.format(dateNow2);

				File file = null;
				PrintWriter printWriter = null;
				try
				{
					file = new File(LOG_DIR, dateStr + ".txt");
					printWriter = new PrintWriter( new FileWriter(file.getCanonicalPath(), true), true);
					printWriter.println("[" + dateStr2 + "] " + strBuff);
					printWriter.flush();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				finally
				{
					if( printWriter != null )
					{
						printWriter.close();
					}
				}
			}
		}
	}

}
