/*
 * Creates cipher objects by looking up an engine class in the security provider registered as
 * "ZenveTia_advance" and instantiating it by reflection, then forwards init, padding setup and
 * doFinal to that engine. getInstance splits the transformation into algorithm, mode and padding
 * and tries several lookup keys. For whatever part the matched key lacked, it sets the mode or
 * padding on the engine. On failure, getInstance, useOaepPadding and both init methods set
 * Status_0005 through ZenveTia.setStatus and then Status_0002 in a finally block. getInstance and
 * the three-argument init rethrow checked exceptions through sneakyThrow without declaring them.
 */
package zenvetia.core.javax.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import zenvetia.core.provider.ZenveTia;
import util.ParcelUtil;


/**
 * Thin wrapper over a CipherEngine that is resolved through the "ZenveTia_advance" provider.
 */
public final class ZenveTiaCipher
{
    /**
     * Every call of this wrapper is forwarded to this engine, fixed at construction.
     */
    public final CipherEngine engine;

    public ZenveTiaCipher( CipherEngine cipherengine )
    {
        engine = cipherengine;
    }

    public static ZenveTiaCipher getInstance( String transformation )
    {
        try
        {
            String providerName = "ZenveTia_advance";
            // Security.getProvider returns null when no provider of that name is installed, which
            // leads to the NoSuchProviderException below.
            Provider provider = Security.getProvider( providerName );
            if ( provider != null )
            {
                int firstSlash = transformation.indexOf('/');
                int modeStart = firstSlash + 1;
                int secondSlash = transformation.indexOf('/', modeStart);
                String algorithm = null;
                String mode = null;
                String padding = null;
                boolean parsed = false;
                // The loop body always breaks on its first pass; it only selects one of three
                // cases.
                do
                {
                	if ( firstSlash == -1 ){
                	    // A bare name such as "AES" makes the later keys "AES///" and "AES////",
                	    // but the first lookup of the full transformation already uses the bare
                	    // name.
                	    algorithm = transformation;
                	    mode = "//";
                	    padding = "//";
                	    parsed = true;
                	    break;
                	} else	if ( secondSlash != -1 ){
                		// "AES/CBC/PKCS5Padding" gives firstSlash 3, modeStart 4 and secondSlash
                		// 7, so algorithm "AES", mode "CBC" and padding "PKCS5Padding".
                		algorithm = transformation.substring(0, firstSlash);
                		mode = transformation.substring(modeStart, secondSlash);
                		// Everything after the second '/' is padding, so any further slashes end
                		// up inside it.
                		padding = transformation.substring(secondSlash + 1);
                		parsed = true;
                		break;
                	} else{
                		break;
                	}
                } while (true);
                Object cipherEngine = null;
                // a transformation with only one '/' is not looked up at all
                if ( parsed )
                {
                    try
                    {
                    	// Lookup order: the full transformation, then "algorithm/mode" with
                    	// padding set, then "algorithm//padding" with mode set, then the bare
                    	// algorithm with both set. The first class name found wins.
                    	String className = ParcelUtil.lookupClassName(transformation, provider);
                        if ( className != null )
                        {
                            // A match on the full transformation uses the engine as created. A
                            // ClassCastException from these casts, or a checked error from
                            // engineSetMode or engineSetPadding, skips the handlers below and
                            // reaches the outer catch.
                            cipherEngine = (CipherEngine)Class.forName(className).newInstance();
                        } else
                        {
                            String modeKey = algorithm + "/" + mode;
                            String implName = ParcelUtil.lookupClassName(modeKey, provider);
                            if ( implName != null )
                            {
                                cipherEngine = (CipherEngine)Class.forName(implName).newInstance();
                                ((CipherEngine) cipherEngine).engineSetPadding(padding);
                            } else
                            {
                                String doubleSlashKey = algorithm + "//" + padding;
                                implName = ParcelUtil.lookupClassName(doubleSlashKey, provider);
                                if ( implName != null )
                                {
                                    cipherEngine = (CipherEngine)Class.forName(implName).newInstance();
                                    ((CipherEngine) cipherEngine).engineSetMode(mode);
                                } else
                                {
                                	implName = ParcelUtil.lookupClassName(algorithm, provider);
                                    if ( implName != null )
                                    {
                                        cipherEngine = (CipherEngine)Class.forName(implName).newInstance();
                                        ((CipherEngine) cipherEngine).engineSetMode(mode);
                                        ((CipherEngine) cipherEngine).engineSetPadding(padding);
                                    }
                                }
                            }
                        }
                    }
                    catch (NoSuchAlgorithmException e)
                    {
                    	// Lookup and reflection failures leave cipherEngine null, so they end in
                    	// the same NoSuchAlgorithmException as a missing entry.
                    	cipherEngine = null;
                    	ZenveTia.setStatus("Status_0005");
                    }
                    catch (LinkageError e)
                    {
                    	cipherEngine = null;
                    	ZenveTia.setStatus("Status_0005");
                    }
                    catch (ClassNotFoundException e)
                    {
                    	cipherEngine = null;
                    	ZenveTia.setStatus("Status_0005");
                    }
                    catch (InstantiationException e)
                    {
                    	cipherEngine = null;
                    	ZenveTia.setStatus("Status_0005");
                    }
                    catch (IllegalAccessException e)
                    {
                    	cipherEngine = null;
                    	ZenveTia.setStatus("Status_0005");
                    }
                    finally  
                    {
                    	// Runs after every lookup attempt, so the status ends as Status_0002
                    	// whether or not an error set Status_0005.
                    	ZenveTia.setStatus("Status_0002");
                    }
                }
               
                if ( cipherEngine != null )
                {
                    return new ZenveTiaCipher( ((CipherEngine) (cipherEngine)) );
                } else
                {
                	transformation.concat(" \uc740 \uc9c0\uc6d0\ub418\uc9c0 \uc54a\ub294 \uc54c\uace0\ub9ac\uc998\uc785\ub2c8\ub2e4.");
                    
                    try
                    {
                    	// The exception thrown here is caught below and replaced with an identical
                    	// new one, and the finally resets the status, so the caller gets
                    	// NoSuchAlgorithmException with the status left at Status_0002.
                    	ZenveTia.setStatus("Status_0005");
                        throw new NoSuchAlgorithmException( "Algorithm not found. [Cipher." + transformation + "]" );
                    }
                    catch (Exception e)
                    {
                        throw new NoSuchAlgorithmException( "Algorithm not found. [Cipher." + transformation + "]" );
                    }
                    finally  
                    {
                    	ZenveTia.setStatus("Status_0002");
                    }
                }
            }
            // Reached only when the provider lookup returned null; the same pattern ends in
            // NoSuchProviderException.
            try
            {
            	ZenveTia.setStatus("Status_0005");
            	throw new NoSuchProviderException( "Provider not found. [ZenveTia_advance]" );
            }
            catch (Exception e)
            {
            	throw new NoSuchProviderException( "Provider not found. [ZenveTia_advance]" );
            }
            finally  
            {
            	ZenveTia.setStatus("Status_0002");
            }
        }
        catch (Throwable t)
        {
            // Every throwable from the steps above, checked ones included, leaves getInstance
            // unchanged through sneakyThrow, though the method declares none.
            throw sneakyThrow( t );
        }
    }

    public final byte[] doFinal( byte[] idata )
    {
        int i = idata.length;
        // Passes the whole array, offset 0 up to its length; a null array fails here with
        // NullPointerException.
        return engine.engineDoFinal(idata, 0, i);
    }

    public final void useOaepPadding() throws PaddingException
    {
        try
        {
        	// OAEP is the only padding this method sets; a rejection is rethrown as a new
        	// PaddingException without the engine's message.
        	engine.engineSetPadding("OAEP");
        }
        catch (PaddingException e)
        {
        	ZenveTia.setStatus("Status_0005");
            throw new PaddingException();
        }
        finally  
        {
        	ZenveTia.setStatus("Status_0002");
        }
    }

    public final void init( int i, ZenveTiaSecretKey skey, AlgorithmParameterSpec algorithmparameterspec )
    {
        try
        {
            try
            {
            	// A fresh SecureRandom is created for each init call and handed to the engine.
            	engine.engineInit(i, skey, algorithmparameterspec, new SecureRandom());
            }
            catch (InvalidKeyException e)
            {
            	try
                {
                	// The new InvalidKeyException is caught by the catch below and replaced by
                	// another one, so the original message is lost; the finally resets the status.
                	ZenveTia.setStatus("Status_0005");
                	throw new InvalidKeyException();
                }
                catch (Exception e1)
                {
                	throw new InvalidKeyException();
                }
                finally  
                {
                	ZenveTia.setStatus("Status_0002");
                }
            }
            catch (InvalidAlgorithmParameterException e)
            {
            	// Parameter errors are also rethrown without their message, and the finally below
            	// again leaves the status at Status_0002.
            	ZenveTia.setStatus("Status_0005");
                throw new InvalidAlgorithmParameterException();
            }
            finally  
            {
            	ZenveTia.setStatus("Status_0002");
            }
        }
        catch (Throwable t)
        {
            // Checked exceptions from the engine reach the caller undeclared through sneakyThrow.
            throw sneakyThrow( t );
        }
    }

    public final void init( int i, Key key ) throws InvalidKeyException
    {
        try
        {
        	// Unlike the other init, this one declares InvalidKeyException instead of going
        	// through sneakyThrow.
        	engine.engineInit(i, key, new SecureRandom());
        }
        catch (InvalidKeyException e)
        {
        	ZenveTia.setStatus("Status_0005");
            throw new InvalidKeyException();
        }
        finally  
        {
        	ZenveTia.setStatus("Status_0002");
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // At the call site T is inferred as RuntimeException and the cast is unchecked after
        // erasure, so the original throwable is thrown as is; the return type only lets callers
        // write throw sneakyThrow(t), since the method never returns.
        throw (T) thrown;
    }
}
