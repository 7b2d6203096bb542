/*
 * Validates arguments for encrypting, decrypting and re-encrypting private keys and for
 * password-based key derivation, then forwards each call to the shared justoolkit.instance. Most
 * byte inputs must be non-null and non-empty, and type codes must be 430, 440, 460 or 461.
 * Failures raise exceptions whose messages come from the twelve-entry strings table built in the
 * static initializer. The public static encryptCount is shared state: encryptPrikey raises it
 * while USToolkitException.debugFlag is true, and PKCS12.makePFX reads it to decide whether to
 * invert that flag.
 */
package com.fendetra.ust.pkcs;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.MalformedDataException;
import com.fendetra.exception.NoSuchAlgorithmException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

public class PKCS58
{
	/**
	 * Counts successful encryptPrikey calls made while USToolkitException.debugFlag is true; any
	 * nonzero value makes PKCS12.makePFX invert that flag after a successful build.
	 */
	public static int encryptCount = 0;
	
	/**
	 * Fails with InitializeException when the shared toolkit instance is unset; every method below
	 * dereferences that instance and keeps no state of its own.
	 */
	public PKCS58() throws InitializeException
	{
		if (justoolkit.instance == null)
		{
			throw new InitializeException();
		}
	}
	
	/**
	 * Empty arrays are rejected like null ones. The checks run in the order key, old password, new
	 * password, with table entries 4, 3 and 5, and the toolkit's result is returned as is.
	 */
	public byte[] changePrikeyPassword( byte encryptedPrikey[],byte oldPassword[],byte newPassword[] ) throws Exception, NullPointerException
	{
		if(encryptedPrikey==null||encryptedPrikey.length==0)
		{
			try{
				throw new NullPointerException(strings[4]);
			}catch(Exception e){
				throw e;
			}			
		}		
		
		if(oldPassword==null||oldPassword.length==0)
		{
			try{
				throw new NullPointerException(strings[3]);
			}catch(Exception e){
				throw e;
			}
		}		

		if(newPassword==null||newPassword.length==0)
		{
			try{
				throw new NullPointerException(strings[5]);
			}catch(Exception e){
				throw e;
			}
		}					
		
		return justoolkit.instance.changePrikeyPassword( encryptedPrikey,oldPassword, newPassword); 
	}	

	/**
	 * Rejects a null or empty key (entry 0) and then a null or empty password (entry 2);
	 * decryptPrikey below has identical checks and differs only in the toolkit method it calls.
	 */
	public byte[] decryptPKCS8PrikeyInfo(byte encryptedPrikey[],byte password[]) throws Exception, NullPointerException
	{
		if(encryptedPrikey==null||encryptedPrikey.length==0)
		{
			try{
				throw new NullPointerException(strings[0]);
			}catch(Exception e){
				throw e;
			}			
		}		
		
		
		if(password==null||password.length==0)
		{
			try{
				throw new NullPointerException(strings[2]);
			}catch(Exception e){
				throw e;
			}
		}		
		
		return justoolkit.instance.decryptPKCS8PrikeyInfo(encryptedPrikey,password);
	}

	public byte[] decryptPrikey(byte encryptedPrikey[],byte password[]) throws Exception, NullPointerException
	{
		if(encryptedPrikey==null||encryptedPrikey.length==0)
		{
			try{
				throw new NullPointerException(strings[0]);
			}catch(Exception e){
				throw e;
			}			
		}		
		
		
		if(password==null||password.length==0)
		{
			try{
				throw new NullPointerException(strings[2]);
			}catch(Exception e){
				throw e;
			}
		}		
		
		return justoolkit.instance.decryptPrikey(encryptedPrikey,password);
	}
	
	/**
	 * The checks run in the order type code, key, password, with table entries 0 and 1 for the two
	 * arrays; for example, code 450 fails with the message "450" before the arrays are examined.
	 */
	public byte[] encryptPKCS8PrikeyInfo(int pkctype,byte prikey[],byte password[]) throws Exception, NullPointerException
	{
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

		if( prikey == null || prikey.length == 0 )
		{
			try{
				throw new NullPointerException(strings[0]);
			}catch(Exception e){
				throw e;
			}			
		}		
		
		if( password == null || password.length == 0 )
		{
			try{
				throw new NullPointerException(strings[1]);
			}catch(Exception e){
				throw e;
			}
		}		

		return justoolkit.instance.encryptPKCS8PrikeyInfo(pkctype,prikey,password);
	}
	
	/**
	 * version must be 1 or 2. A bad version also raises NoSuchAlgorithmException, with the version
	 * as its message, so 3 gives "3". RANData is forwarded without any check, and only a
	 * successful call can move the counter.
	 */
	public byte[] encryptPrikey( int pkctype, int version, byte prikey[], byte password[], byte RANData[] ) throws Exception, NullPointerException
	{
		int debugCounter;

		// Snapshot of the shared counter taken on entry; the update at the end is based on this
		// value.
		debugCounter = PKCS58.encryptCount;
		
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
		
		if( version != 1	&&			
			version != 2)
		{
			try{
				throw new NoSuchAlgorithmException(String.valueOf(version));
			}catch(Exception e){
				throw e;
			}			
		}		

		
		
		if( prikey == null || prikey.length == 0 )
		{
			try{
				throw new NullPointerException(strings[0]);
			}catch(Exception e){
				throw e;
			}			
		}		
		
		if(password==null||password.length==0)
		{
			try{
				throw new NullPointerException(strings[1]);
			}catch(Exception e){
				throw e;
			}
		}			
				
		
		/**********************************************
		 * 
		 * 	그리고 USToolkit을 이용해서 리턴시킨다!!!!
		 * 				
		 *********************************************/
		byte[] encryptPrikey = null;
		Exception e1;
				
		// A toolkit failure is rethrown before the counter update, so failed calls are never
		// counted.
		try
		{
			encryptPrikey = justoolkit.instance.encryptPrikey( pkctype, version, prikey, password, RANData);
		}
		catch( Exception e )
		{
			e1 = e;
			throw e1;
		}

		// Stores the entry snapshot plus one instead of incrementing the current value: with
		// encryptCount 3 on entry and the flag true, it becomes 4 whatever it holds at this point.
		if  ( USToolkitException.debugFlag ) {	
			PKCS58.encryptCount = debugCounter + 1;
		}
		
		
		return encryptPrikey;
	}
	
	/**
	 * The three error accessors read from the shared toolkit instance, so they report that
	 * instance's state, not anything kept in this object.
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
	 * password and salt are checked only for null (entries 10 and 11), so empty arrays pass.
	 * iterationCount and dkLength are rejected only when exactly 0 (entries 8 and 9), so negative
	 * values reach the toolkit. pbeAlgoirthm is not checked against the type codes used elsewhere.
	 */
	public byte[] getPBKDF( 
		int pbeAlgoirthm, 
		byte[] password, 
		byte[] salt, 
		int iterationCount, 
		int dkLength ) throws Exception, NullPointerException
    {
		if( password == null )
		{
			try{
				throw new NullPointerException(strings[10]);
			}catch(Exception e){
				throw e;
			}
		}			

		if( salt == null )
		{
			try{
				throw new NullPointerException(strings[11]);
			}catch(Exception e){
				throw e;
			}
		}			
				
		if( iterationCount == 0 )
		{
			try{
				throw new MalformedDataException(strings[8]);
			}catch(Exception e){
				throw e;
			}
		}

		if( dkLength == 0 )
		{
			try{
				throw new MalformedDataException(strings[9]);
			}catch(Exception e){
				throw e;
			}
		}				

		return justoolkit.instance.getPBKDF( pbeAlgoirthm, password, salt, iterationCount, dkLength );
    }	
	
	/**
	 * Null or empty key and password are rejected with entries 6 and 7, in that order, before the
	 * toolkit is called.
	 */
	public byte[] getVIDRandomWithPrikey(byte encryptedPrikey[],byte password[]) throws Exception, NullPointerException
	{
		if(encryptedPrikey==null||encryptedPrikey.length==0)
		{
			try{
				throw new NullPointerException(strings[6]);
			}catch(Exception e){
				throw e;
			}			
		}		
		
		
		if(password==null||password.length==0)
		{
			try{
				throw new NullPointerException(strings[7]);
			}catch(Exception e){
				throw e;
			}
		}		
		
		
		return justoolkit.instance.getVIDRandomWithPrikey(encryptedPrikey,password);
	}

    /**
     * Exception messages for the checks above, filled once by the static initializer: twelve
     * entries, indexed 0 to 11.
     */
    private static final String strings[];

    // XOR-decodes the message table
    static {
        // Decodes entries in sequence: the first (j = -1, the default case) goes to slot 0, cases
        // 0 to 9 fill slots 1 to 10, and case 10 fills slot 11, publishes the array to strings and
        // leaves the outer loop.
        String as[] = new String[12];
        int k = 0;
        String s = "";
        int j = -1;
        outer:
        do {
            char ac[] = s.toCharArray();
            int i = ac.length;
            char c = '\0';
            // flag false means the next character still needs its XOR step; after each step flag
            // becomes true, and the check above decides whether the entry is complete.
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
                            k = 6;
                            s = "";
                            j = 5;
                            break;

                        case 5:
                            as[k] = s1;
                            k = 7;
                            s = "";
                            j = 6;
                            break;

                        case 6:
                            as[k] = s1;
                            k = 8;
                            s = "";
                            j = 7;
                            break;

                        case 7:
                            as[k] = s1;
                            k = 9;
                            s = "";
                            j = 8;
                            break;

                        case 8:
                            as[k] = s1;
                            k = 10;
                            s = "";
                            j = 9;
                            break;

                        case 9:
                            as[k] = s1;
                            k = 11;
                            s = "";
                            j = 10;
                            break;

                        case 10:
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
                // Each character is XORed with one of five key characters chosen by its index
                // modulo 5; this class uses its own five key characters, not those in PKCS12.
                int l = c;
                for(char ac1[] = ac; true; ac1 = ac) {
                    char c1 = ac1[c];
                    char c2;
                    switch(l % 5) {
                    case 0:
                        c2 = '0';
                        break;

                    case 1:
                        c2 = '3';
                        break;

                    case 2:
                        c2 = '\027';
                        break;

                    case 3:
                        c2 = 'U';
                        break;

                    default:
                        c2 = 'k';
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
