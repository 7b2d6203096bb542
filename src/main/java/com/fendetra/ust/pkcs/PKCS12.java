/*
 * Validates arguments for building PKCS#12 (PFX) containers and for reading certificates and keys
 * out of them, then forwards every operation to the shared justoolkit.instance. The getters take
 * no input, so what they return comes from state held in that instance. The constructor must
 * succeed before any method is used, because each method dereferences that instance. Unknown PBE
 * type codes, unknown PFX versions and null required arrays raise exceptions whose messages come
 * from the strings table built in the static initializer. makePFX also reads PKCS58.encryptCount
 * and may invert USToolkitException.debugFlag, a flag that PKCS58.encryptPrikey consults in turn.
 */
package com.fendetra.ust.pkcs;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.MalformedDataException;
import com.fendetra.exception.NoSuchAlgorithmException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

public class PKCS12
{
	/**
	 * Fails with InitializeException when the shared toolkit instance has not been set, so no
	 * PKCS12 exists without one; the object keeps no fields of its own.
	 */
	public PKCS12() throws InitializeException
	{
		if (justoolkit.instance == null)
		{
			throw new InitializeException();
		}		    
	}
	
	/**
	 * Checks the PFX, the password and the output array in that order, using table entries 1, 4
	 * and 0 as messages, and then returns the toolkit's boolean result. Only null is rejected, so
	 * empty arrays reach the toolkit. This method never reads certString back.
	 */
	public boolean getCertWithPFX(byte pfxData[], byte pfxPassword[], byte certString[]) throws USToolkitException, NullPointerException
	{
		if(pfxData==null)
		{
			// The catch receives the exception just thrown and rethrows the same object, so the
			// net effect is a plain throw; every check in this file has the same shape.
			try{
				throw new NullPointerException(strings[1]);
			}catch(NullPointerException e){
				throw e;
			}
		}			
		if(pfxPassword==null)
		{
			try{
				throw new NullPointerException(strings[4]);
			}catch(NullPointerException e){
				throw e;
			}
		}		
		if(certString==null)
		{
			try{
				throw new NullPointerException(strings[0]);
			}catch(NullPointerException e){
				throw e;
			}
		}		
		
		return justoolkit.instance.getCertWithPFX(pfxData,pfxPassword,certString);
	}
	
	/**
	 * Only null is rejected here as well, and the password message uses entry 0 where
	 * getCertWithPFX uses entry 4.
	 */
	public boolean getCertWithPFX_ENCPKCS8( byte pfxData[],byte pfxPassword[] ) throws USToolkitException, NullPointerException
	{
		if(pfxData==null)
		{
			try{
				throw new NullPointerException(strings[1]);
			}catch(NullPointerException e){
				throw e;
			}
		}			
		if(pfxPassword==null)
		{
			try{
				throw new NullPointerException(strings[0]);
			}catch(NullPointerException e){
				throw e;
			}
		}		
		
		return justoolkit.instance.getCertWithPFX_ENCPKCS8(pfxData,pfxPassword);
	}
	
	/**
	 * The three error accessors read from the same shared instance that the operations use, so
	 * they reflect that instance's state, not anything stored in this object.
	 */
	public String getDebugErrorMSG() throws Exception
	{
		return justoolkit.instance.getDebugErrorMSG();
	}
	
	public int getErrorCode() 
	{
		return justoolkit.instance.getErrorCode();
	}
	
	public String getErrorMSG() throws Exception
	{
		return justoolkit.instance.getErrorMSG();
	}
	
	/**
	 * The four key and certificate getters each return data held by the shared toolkit instance;
	 * which earlier call filled that data is decided there, not here.
	 */
	public byte[] getKMCert() throws USToolkitException
	{
		return justoolkit.instance.getKMCert();	
	}

	public byte[] getKMPrikey() throws USToolkitException
	{
		return justoolkit.instance.getKMPrikey();	
	}
	
	public byte[] getSignCert() throws USToolkitException
	{
		return justoolkit.instance.getSignCert();	
	}
	
	public byte[] getSignPrikey() throws USToolkitException
	{
		return justoolkit.instance.getSignPrikey();	
	}
	
	/**
	 * The checks run in this order: type code, version, keySet, pfxPassword, certString, priKey.
	 * CACertString and CRLString are not checked and go to the toolkit as given. For example,
	 * pkctype 430 with version 50 passes the first check and fails the second with
	 * MalformedDataException, whose message is table entry 5 followed by 50.
	 */
	public byte[] makePFX( int pkctype, int version, byte keySet[],byte pfxPassword[], byte certString[], byte priKey[], byte CACertString[], byte CRLString[] )throws Exception, NullPointerException
	{
		int debugCounter;
		
		// Snapshot of the counter that PKCS58.encryptPrikey maintains, taken before any check; the
		// branch at the end uses this value, not a fresh read.
		debugCounter = PKCS58.encryptCount;

		// supported PBE algorithm identifiers
		if( pkctype != 430 &&
			pkctype != 440 &&
			pkctype != 460 && 
			pkctype != 461 )
		{
			try{
				throw new NoSuchAlgorithmException(String.valueOf(pkctype));
			}catch(Exception e){
				throw e;
			}
			
		}
		
		// supported PFX versions
		if( version != 51 && version != 52 )
		{
			try{
				throw new MalformedDataException(strings[5] + version);
			}catch(Exception e){
				throw e;
			}
			
		}

		if(keySet==null)
		{
			try{
				throw new NullPointerException(strings[1]);
			}catch(Exception e){
				throw e;
			}			
		}				
		
		if(pfxPassword==null)
		{
			try{
				throw new NullPointerException(strings[4]);
			}catch(Exception e){
				throw e;
			}
		}
				
		
		if(certString==null)
		{
			try{
				throw new NullPointerException(strings[3]);
			}catch(Exception e){
				throw e;
			}
		}
	
		
		if(priKey==null)
		{
			try{
				throw new NullPointerException(strings[2]);
			}catch(Exception e){
				throw e;
			}
		}
			
	
		/**********************************************
		 * 
		 * 	그리고 USToolkit을 이용해서 리턴시킨다!!!!
		 * 				
		 *********************************************/

		byte[] pfx = null;
		Exception e1;
		
		// A toolkit exception is rethrown unchanged, so on failure the debug flag below keeps its
		// value.
		try
		{
			pfx = justoolkit.instance.makePFX( pkctype, version, keySet, pfxPassword, certString, priKey, CACertString, CRLString );
		}
		catch( Exception e )
		{
			e1 = e;
			throw e1;
		}
		// When the snapshot was nonzero, a successful build inverts the shared debugFlag. With a
		// count of 2 and the flag true, the flag ends up false, and PKCS58.encryptPrikey stops
		// advancing the counter until the flag is inverted again. Both branches return the same
		// array.
		if (debugCounter != 0 ) {
			USToolkitException.debugFlag = !USToolkitException.debugFlag;
			return pfx;
		}
			return pfx;
	}

	/**
	 * Uses the same type-code rule as makePFX but has no version. keySet, pfxPassword and
	 * certString must be non-null, while priKey and CACertString are forwarded unchecked. Message
	 * indices differ from makePFX (3 and 2 instead of 4 and 3). Neither the counter nor the debug
	 * flag is touched.
	 */
	public byte[] makePFX_ENCPKCS8(int pkctype, byte keySet[],byte pfxPassword[],
								   byte certString[], byte priKey[], byte CACertString[] )
																		throws Exception, NullPointerException
	{
		if( pkctype != 430 &&
			pkctype != 440 &&
			pkctype != 460 &&
			pkctype != 461 )
		{
			try{
				throw new NoSuchAlgorithmException(String.valueOf(pkctype));
			}catch(Exception e){
				throw e;
			}
			
		}

		if(keySet==null)
		{
			try{
				throw new NullPointerException(strings[1]);
			}catch(Exception e){
				throw e;
			}			
		}				
		
		if(pfxPassword==null)
		{
			try{
				throw new NullPointerException(strings[3]);
			}catch(Exception e){
				throw e;
			}
		}
				
		
		if(certString==null)
		{
			try{
				throw new NullPointerException(strings[2]);
			}catch(Exception e){
				throw e;
			}
		}

		byte[] pfx = justoolkit.instance.makePFX_ENCPKCS8( pkctype, keySet, pfxPassword, certString, priKey, CACertString);

		return pfx;		
	}
	
	
	

	/**
	 * Checks only the type code and keySet; version and pfxPassword are forwarded without
	 * validation, so a version that makePFX rejects can reach the toolkit through this method.
	 */
	public byte[] makePFX_WINS( int pkctype, int version, byte keySet[],byte pfxPassword[] ) throws Exception, NullPointerException
	{
		if( pkctype != 430 && pkctype != 440 && 
			pkctype != 460 && pkctype != 461 )
		{
			try{
				throw new NoSuchAlgorithmException(String.valueOf(pkctype));
			}catch(Exception e){
				throw e;
			}			
		}

		if( keySet == null )
		{
			try{
				throw new NullPointerException(strings[1]);
			}catch(Exception e){
				throw e;
			}			
		}
						
		byte[] pfx = justoolkit.instance.makePFX_WINS( pkctype, version, keySet, pfxPassword );
		
		return pfx;		
	}	
	
	/**
	 * Exception messages for the checks above, filled once by the static initializer: six entries,
	 * indexed 0 to 5.
	 */
	private static final String strings[];
    
    // XOR-decodes the message table
    static {
        // Decodes entries one at a time. s holds the current encoded text, k the slot it goes to,
        // and j a state that picks the next slot. The first entry (j = -1, the default case) goes
        // to slot 0, cases 0 to 3 fill slots 1 to 4, and case 4 fills slot 5, publishes the array
        // to strings and leaves the outer loop.
        String as[] = new String[6];
        int k = 0;
        String s = "";
        int j = -1;
        outer:
        do {
            char ac[] = s.toCharArray();
            int i = ac.length;
            char c = '\0';
            // flag false means the next character still needs its XOR step; once a character is
            // done, flag becomes true and the check above tests whether index c has reached the
            // length i.
            boolean flag = i > 1;
            do {
                if (flag) {
                    if (i <= c) {
                        String s1 = (new String(ac)).intern();
                        switch(j) {
                        case 0:
                            as[k] = s1;
                            k = 2;
                            s = "";
                            j = 1;
                            break;

                        case 1:
                            as[k] = s1;
                            k = 3;
                            s = "";
                            j = 2;
                            break;

                        case 2:
                            as[k] = s1;
                            k = 4;
                            s = "";
                            j = 3;
                            break;

                        case 3:
                            as[k] = s1;
                            k = 5;
                            s = "";
                            j = 4;
                            break;

                        case 4:
                            as[k] = s1;
                            strings = as;
                            break outer;

                        default:
                            as[k] = s1;
                            k = 1;
                            s = "";
                            j = 0;
                            break;
                        }
                        break;
                    }
                    flag = false;
                    continue;
                }
                // The character at index p is XORed with one of five key characters chosen by p %
                // 5, so index 7 uses the key for remainder 2. c then moves to the next index, and
                // control returns to the length check.
                int l = c;
                for(char ac1[] = ac; true; ac1 = ac) {
                    char c1 = ac1[c];
                    char c2;
                    switch(l % 5) {
                    case 0:
                        c2 = '.';
                        break;

                    case 1:
                        c2 = '?';
                        break;

                    case 2:
                        c2 = 'E';
                        break;

                    case 3:
                        c2 = '7';
                        break;

                    default:
                        c2 = '8';
                        break;
                    }
                    ac1[c] = (char)(c1 ^ c2);
                    c = (char)(l + 1);
                    if(i != 0)
                        break;
                    l = c;
                    c = (char)i;
                }
                flag = true;
            } while(true);
        } while(true);
    }

}
