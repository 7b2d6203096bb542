/*
 * Holds one certificate-issuing session against the toolkit object justoolkit.h, identified by a
 * numeric handle. Either issueCertificate_NoConf or makeGenmGenp validates its arguments and
 * stores the handle that h.a returns. Later calls throw NullPointerException with messages[0]
 * until that handle is nonzero. makePOPOSigningInputMsg or makePOPOTbsMsg remembers its input in
 * popoMsg, which the one-argument makeIrIp then passes on. The error accessors need no handle.
 */
package com.fendetra.ust.cmp;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.NoSuchAlgorithmException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

public class IssueCertificate
{
	/**
	 * Zero means no session. Only the two issuing methods set it, and they reset it before each
	 * attempt.
	 */
	private long handle = 0l;
	/**
	 * The last ir array given to a makePOPO method. It stays null until one of them runs.
	 */
	private byte[] popoMsg = null;
	
	public IssueCertificate() throws InitializeException
	{
		// Construction fails unless the toolkit's h object already exists, so later calls can use
		// it without a null check.
		if(justoolkit.h==null)
			throw new InitializeException();
	}
	
	public boolean additionalInfo(String additionalValue) throws USToolkitException, NullPointerException
	{
		// The handle is checked first, so messages[0] is reported even when additionalValue is
		// also null.
		if(handle == 0)
			throw new NullPointerException(messages[0]);
		else if(additionalValue == null)
			throw new NullPointerException(messages[2]);
		else
			return justoolkit.h.a(handle, additionalValue);
	}
	
	public byte[] getCAPubs() throws USToolkitException
	{
		if(handle == 0)
			throw new NullPointerException(messages[0]);
		else
			return justoolkit.h.h();
	}
	
	/**
	 * The error accessors skip the handle check, so they still work after an issuing method
	 * returns false.
	 */
	public String getDebugErrorMSG() throws Exception
	{
		return justoolkit.h.x();
	}
	
	public int getErrorCode()
	{
		return justoolkit.h.w();
	}
	
	public String getErrorMSG() throws Exception
	{
		return justoolkit.h.v();
	}
	
	public byte[] getKMCert() throws USToolkitException
	{
		if(handle == 0)
			throw new NullPointerException(messages[0]);
		else
			return justoolkit.h.f();
	}
	
	public byte[] getKMPrikey() throws USToolkitException
	{
		if(handle == 0)
			throw new NullPointerException(messages[0]);
		else
			return justoolkit.h.g();
	}
	
	public byte[] getRValue() throws USToolkitException
	{
		if(handle == 0)
			throw new NullPointerException(messages[0]);
		else
			return justoolkit.h.m();
	}
	
	public byte[] getSignCert() throws USToolkitException
	{
		if(handle == 0)
			throw new NullPointerException(messages[0]);
		else
			return justoolkit.h.d();
	}
	
	public byte[] getSignPrikey() throws USToolkitException
	{
		if(handle == 0)
			throw new NullPointerException(messages[0]);
		else
			return justoolkit.h.e();
	}
	
	/**
	 * Checks run in a fixed order and the first failure picks the message. A refNum of zero is
	 * rejected. Only algorithms 430, 440, 460 and 461 pass; 450, for example, throws
	 * NoSuchAlgorithmException with the text "450". The policy must be one of the values of
	 * justoolkit.j. The method returns true exactly when the new handle is nonzero.
	 */
	public boolean issueCertificate_NoConf(String policy, int refNum, String actCode, String dn, boolean signOnly, int algorithm, byte[] r) throws USToolkitException, NullPointerException
	{
		if(policy == null)
			throw new NullPointerException(messages[7]);
		else
			if(refNum == 0)
				throw new NullPointerException(messages[6]);
			else
				if(actCode == null)
					throw new NullPointerException(messages[4]);
				else
					if(dn == null)
						throw new NullPointerException(messages[3]);
					else
						if(algorithm!=430 && algorithm!=440 && algorithm!=460 && algorithm!=461)
							throw new NoSuchAlgorithmException(String.valueOf(algorithm));
						else
							if(r == null)
								throw new NullPointerException(messages[8]);
							else
								if(!justoolkit.j.containsValue(policy))
									throw new NullPointerException(messages[5]);
								else
								{
									// The handle is cleared first, so if the call throws, the
									// object keeps no earlier session.
									handle = 0;
									handle = justoolkit.h.a(policy, refNum, actCode, dn, signOnly, algorithm, r);
									if(handle == 0)
										return false;
									else
										return true;
								}
	}
	
	public boolean issueCertificate_SendConf() throws USToolkitException, NullPointerException
	{
		if(handle == 0)
			throw new NullPointerException(messages[0]);
		else
		{
			// This makes the same call with the same handle as makeConfirm, so the two methods
			// give the same result.
			return justoolkit.h.C(handle);
		}
	}
	
	public boolean makeConfirm() throws USToolkitException, NullPointerException
	{
		if(handle == 0)
			throw new NullPointerException(messages[0]);
		else
		{
			return justoolkit.h.C(handle);
		}
	}
	
	/**
	 * Uses the same checks and messages as issueCertificate_NoConf, without the algorithm and r
	 * checks.
	 */
	public boolean makeGenmGenp(String policy, int refNum, String actCode, String dn, boolean signOnly) throws USToolkitException, NullPointerException
	{
		if(policy == null)
			throw new NullPointerException(messages[7]);
		else
			if(refNum == 0)
				throw new NullPointerException(messages[6]);
			else
				if(actCode == null)
					throw new NullPointerException(messages[4]);
				else
					if(dn == null)
						throw new NullPointerException(messages[3]);
					else
						if(!justoolkit.j.containsValue(policy))
							throw new NullPointerException(messages[5]);
						else
						{
							handle = 0;
							handle = justoolkit.h.a(policy, refNum, actCode, dn, signOnly);
							if(handle == 0)
								return false;
							else
								return true;
						}
	}
	
	public boolean makeIrIp(byte[] p10) throws USToolkitException, NullPointerException
	{
		if(handle == 0)
			throw new NullPointerException(messages[0]);
		else
		{
			// Passes popoMsg as stored. If neither makePOPO method ran for this object, that value
			// is null.
			return justoolkit.h.a(handle, popoMsg, p10);
		}
	}

	public boolean makeIrIp(byte[] popoSign, byte[] p10) throws USToolkitException, NullPointerException
	{
		if(handle == 0)
			throw new NullPointerException(messages[0]);
		else
			if(popoSign == null)
				throw new NullPointerException(messages[1]);
			else
			{
				return justoolkit.h.a(handle, popoSign, p10);
				}
	}
	
	public byte[] makePOPOSigningInputMsg(byte[] ir) throws USToolkitException, NullPointerException
	{
		if(handle == 0)
			throw new NullPointerException(messages[0]);
		else
			if(ir == null)
				throw new NullPointerException(messages[1]);
			else
			{
				// ir is stored before the toolkit call, so it is kept even if the call throws. The
				// null check above keeps popoMsg non-null from here on.
				popoMsg = null;
				popoMsg = ir;
				return justoolkit.h.c(handle, ir);
			}
	}
	
	public byte[] makePOPOTbsMsg(byte[] ir) throws USToolkitException, NullPointerException
	{
		if(handle == 0)
			throw new NullPointerException(messages[0]);
		else
			if(ir == null)
				throw new NullPointerException(messages[1]);
			else
			{
				// As in makePOPOSigningInputMsg, ir is recorded before the toolkit call.
				popoMsg = null;
				popoMsg = ir;
				return justoolkit.h.d(handle, ir);
			}
	}
	
	/**
	 * The checks use these nine entries as follows: 0 no handle, 1 null byte argument, 2 null
	 * additionalValue, 3 null dn, 4 null actCode, 5 policy not among the values of justoolkit.j, 6
	 * refNum of zero, 7 null policy, 8 null r.
	 */
	private static final String[] messages;
	
	// Decodes the message table with a repeating five-character XOR key.
	static
	{
		String[] decoded = new String[9];
		int index = 0;
		String encoded = "";
		// Starting at -1 sends the first string to the default case, which fills index 0. Each
		// numbered case then fills the next index, up to case 7 for index 8.
		int step = -1;
		next: while(true)
		{
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int state;
			// State 0 transforms the character at pos. State 1 checks whether every character has
			// been handled.
			if(length <= 1)
				state = 0;
			else
				state = 1;
			while(true)
			{
				if(state == 0)
				{
					int keyPos = pos;
					char[] target = chars;
					while(true)
					{
						char ch = target[pos];
						int key;
						// The key depends on the position modulo 5. For example, position 7 gives
						// 7 % 5 = 2, so the key is 125.
						switch(keyPos % 5)
						{
							case 0:
								key = 37;
								break;
							case 1:
								key = 99;
								break;
							case 2:
								key = 125;
								break;
							case 3:
								key = 49;
								break;
							default:
								key = 54;
								break;
						}
						target[pos] = (char) (key ^ ch);
						pos = keyPos + 1;
						// For a non-empty array, one character is transformed per pass, then
						// control returns to the end check.
						if(length != 0)
							break;
						target = chars;
						keyPos = pos;
						pos = length;
					}
					state = 1;
					continue;
				}
				if(length <= pos)
				{
					String text = new String(chars).intern();
					switch(step)
					{
						case 0:
							decoded[index] = text;
							index = 2;
							encoded = "";
							step = 1;
							continue next;
						case 1:
							decoded[index] = text;
							index = 3;
							encoded = "";
							step = 2;
							continue next;
						case 2:
							decoded[index] = text;
							index = 4;
							encoded = "";
							step = 3;
							continue next;
						case 3:
							decoded[index] = text;
							index = 5;
							encoded = "";
							step = 4;
							continue next;
						case 4:
							decoded[index] = text;
							index = 6;
							encoded = "";
							step = 5;
							continue next;
						case 5:
							decoded[index] = text;
							index = 7;
							encoded = "";
							step = 6;
							continue next;
						case 6:
							decoded[index] = text;
							index = 8;
							encoded = "";
							step = 7;
							continue next;
						case 7:
							decoded[index] = text;
							// The static field is assigned only after all nine slots are filled.
							messages = decoded;
							break next;
						default:
							decoded[index] = text;
							index = 1;
							encoded = "";
							step = 0;
							continue next;
					}
				}
				state = 0;
			}
		}
	}
}
