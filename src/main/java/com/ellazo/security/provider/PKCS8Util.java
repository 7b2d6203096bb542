/*
 * Holds an RSA private key in two forms, the DER-encoded encrypted private-key structure in epki
 * and the key object in priv, and converts between them with a password. The byte-array
 * constructor parses the encrypted form so decrypt can rebuild priv; the PrivateKey constructor
 * stores priv so encrypt can build epki. Decrypt takes one of two routes: for the PBES2 OID it
 * derives a 16-byte SEED key through generateDerivedKey and computeBlock, and for other OIDs it
 * uses a named password-based cipher. An optional random value, kept as a private-key attribute,
 * is carried in both directions through randomNum.
 */
package com.ellazo.security.provider;

import b4.c_2;

import c4.d_2;

import f4.a_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Enumeration;

import javax.crypto.Cipher;

import lc.e_2;

import n3.b0_2;
import n3.c0_2;
import n3.d0_2;
import n3.h0;
import n3.i_2;
import n3.j_2;
import n3.r_2;
import n3.t_2;
import n3.y_2;

import zenvetia.core.javax.crypto.ZenveTiaCipher;
import zenvetia.core.javax.crypto.ZenveTiaDigest;
import zenvetia.core.provider.pbe.PBEKey;
import zenvetia.core.provider.pbe.PBEKeyDerivation;
import zenvetia.core.provider.random.Randomizer;
import zenvetia.core.provider.rsa.RSAPrivateCrtKey;

import v3.f_2;
import v3.g_2;
import v3.k_2;
import v3.l_2;

public class PKCS8Util {
	/**
	 * Null after the PrivateKey constructor until encrypt succeeds, so getEncoded and decrypt need
	 * the byte constructor or a prior encrypt.
	 */
	private f_2 epki = null;
	private RSAPrivateCrtKey priv = null; // private key
	private byte[] tempencoded = null; // temp encoded private key.
	/**
	 * Filled from the decrypted key's attribute set, or by setRandom and encrypt; encrypt falls
	 * back to it when no random is passed.
	 */
	private byte[] randomNum;
	/**
	 * Fixed encrypt parameters: 1024 iterations and an 8-byte salt cut from 20 random bytes.
	 */
	private int ITERATION_COUNT = 1024;
	private int SALT_LENGTH = 8;
	/**
	 * Rekeyed with the password before every use in computeBlock, so no state carries from one
	 * round to the next.
	 */
	private a_2 hMac = new a_2(
			new d_2());
	
	
	/**
	 * Only a top-level sequence is accepted; any other decoded object, or a decoding failure,
	 * becomes IllegalArgumentException, so no half-built instance is returned.
	 */
	public PKCS8Util(byte[] encoded) {
		tempencoded = encoded;
		try {
			n3.g_2 o = n3.g_2.g(encoded);

			if (o instanceof i_2) {
				epki = new f_2((i_2) o);
			} else {
				throw new IllegalArgumentException("unknown object in factory: "
						+ o.getClass().getName());
			}
		} catch (IOException io) {
			throw new IllegalArgumentException("=== PKCS8Util(): Failed to decode the encoded data.", io);
		}
	}

	public PKCS8Util(PrivateKey key) {
		// Any key that is not this provider's RSAPrivateCrtKey fails here with ClassCastException.
		priv = (RSAPrivateCrtKey) key;
	}

	// derives the key from the password with the salt and iteration count of the PBES2 parameters
	private byte[] generateDerivedKey(int dkLen, byte[] password) {
		int hLen = hMac.b;
		// Block count, rounded up: if hMac.b were 20, then dkLen 16 gives l = (16 + 19) / 20 = 1,
		// and only the first 16 of the 20 bytes are returned.
		int l = (dkLen + hLen - 1) / hLen;
		// Four-byte big-endian block index, refilled by intToOctet for each block.
		byte[] mac = new byte[4];
		byte[] dk = new byte[l * hLen];

		// The parameters hold two sequences: the key-derivation algorithm identifier first, then
		// the encryption scheme.
		Enumeration encKeys = i_2.h(
				epki.a.b).a.elements();
		i_2 dAlgId = (i_2) encKeys.nextElement();
		i_2 dp = (i_2) encKeys.nextElement();
		
		y3.a_2 rid;
		// When the first element equals k_2.q0, the second element is parsed as the derivation
		// parameters; otherwise the whole identifier is wrapped as is.
		if (dAlgId.j(0).equals(k_2.q0)) {
			rid = new g_2(k_2.q0,
					v3.i_2.e(dAlgId.j(1)));
		} else {
			rid = new g_2(dAlgId);
		}

		int iv_len = dp.a.size();
		// The scheme sequence must hold one or two elements; any other size is rejected.
		if (iv_len < 1 || dp.a.size() > 2) {
			throw new IllegalArgumentException("Bad sequence size: "
					+ dp.a.size());
		}
		iv_len = 1;
		c0_2.h(
				dp.j(iv_len - 1));
		t_2 salt = null;
		if (dp.a.size() == 2) {
			salt = dp.j(iv_len++);
		}
		b0_2 salt_ = (b0_2) dp.j(0);
		b0_2 iter_ = (b0_2) dp.j(1);

		// Salt and iteration count come from the derivation parameters, not from the scheme
		// sequence parsed above.
		v3.i_2 kbp = v3.i_2.e(rid.b);

		byte[] iv = kbp.a.i();
		BigInteger iterationCount = kbp.b.j();
		
		// Block indices start at 1, and block i fills dk from byte (i - 1) * hLen onward.
		for (int i = 1; i <= l; i++) {
			intToOctet(mac, i);
			computeBlock(password, iv, iterationCount.intValue(), mac, dk,
					(i - 1) * hLen);
		}

		// dk always holds at least dkLen bytes because l is rounded up, so the copy cannot run
		// short.
		byte[] retBytes = new byte[dkLen];
		System.arraycopy(dk, 0, retBytes, 0, dkLen);
		return retBytes;

	}

	public void decrypt(String passwd) throws InvalidKeySpecException {
		// Uses the platform default charset, so the password must have been turned into bytes the
		// same way when the key was encrypted.
		decrypt(passwd.getBytes());
	}

	public void encrypt(String passwd) {
		// Gives no explicit random, so any randomNum already held is embedded again.
		PBEKeyDerivation sDeriv = new PKCS5KeyDerivation();
		encrypt(passwd.getBytes(), null, sDeriv);
	}

	@SuppressWarnings("rawtypes")
	public void decrypt(byte[] passwd) throws InvalidKeySpecException {
		l_2 decryptedPriv = null;
		if(epki.a.a.a.equals("1.2.840.113549.1.5.13")) {
			try {
				byte[] deriveKey = generateDerivedKey(16, passwd);
	
				// Parses the same parameter structure again to reach the scheme sequence, whose
				// optional second element becomes salt and then the IV.
				Enumeration encKeys = i_2.h(
						epki.a.b).a.elements();
				i_2 dAlgId = (i_2) encKeys.nextElement();
				i_2 dp = (i_2) encKeys.nextElement();
	
				y3.a_2 rid;
				if (dAlgId.j(0).equals(k_2.q0)) {
					rid = new g_2(k_2.q0,
							v3.i_2.e(dAlgId.j(1)));
				} else {
					rid = new g_2(dAlgId);
				}
	
				int iv_len = dp.a.size();
				if (iv_len < 1 || dp.a.size() > 2) {
					throw new IllegalArgumentException("Bad sequence size: "
							+ dp.a.size());
				}
				iv_len = 1;
				c0_2.h(dp.j(iv_len - 1));
				t_2 salt = null;
				if (dp.a.size() == 2) {
					salt = dp.j(iv_len++);
				}
				b0_2 salt_ = (b0_2) dp.j(0);
				b0_2 iter_ = (b0_2) dp.j(1);
	
				// the IV is the parameter of the encryption scheme
				byte[] iv = d0_2.h(salt).i();
	
				byte[] tmpbin;
				ZenveTiaCipher cipher = ZenveTiaCipher.getInstance("SEED/CBC/PKCS5Padding");
				lc.i_2 key = new lc.i_2(deriveKey, "SEED");
				cipher.init(Cipher.DECRYPT_MODE, m9.f_2.r("SEED").m(key),
						new e_2(iv));
				// A wrong password shows up here as a padding error or in the parsing below; both
				// reach the catch that reports a password problem.
				tmpbin = cipher.doFinal(epki.b.i());
	
				// decode the encoded private key.
				decryptedPriv = l_2.e(n3.g_2.g(tmpbin));
	
				// set up ramdom bytes
				if (decryptedPriv.c != null) {
					// Keeps the bytes of the first attribute whose type equals r3.a_2.a and whose
					// value set is non-empty; later matches are ignored.
					Enumeration e = decryptedPriv.c.a.elements();
					v3.a_2 v;
					while (e.hasMoreElements()) {
						v = v3.a_2.e(e.nextElement());
						if (v.a.equals(r3.a_2.a)) {
							j_2 values = v.b;
							if (values != null && values.i(0) != null) {
								randomNum = r_2.i(
										values.i(0)).a;
								break;
							}
						}
					}
				}
	
				// check supported key type
				// if encoded key is EC(elliptic curve), now I can't decoded...
				String algOid = decryptedPriv.b.a.a;
				// The rejected OID is thrown as a plain Exception, so the caller gets the same
				// password message as for any other failure; every other OID, or none, is read as
				// an RSA CRT key.
				if (algOid != null) {
					if (algOid.equals("1.2.840.10045.3.0.1")) {
						throw new Exception("Unknown private key type. please check private key file.");
					} else {
						// build key.
						priv = new RSAPrivateCrtKey(
								decryptedPriv.a.a());
						
					}
				} else {
					priv = new RSAPrivateCrtKey(
							decryptedPriv.a.a());
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new InvalidKeySpecException(
						"private key decoding failed. please check password.");
			}
		} else if(!epki.a.a.a.equals("1.2.840.113549.1.5.13")) {
			try {
				String algOid = epki.a.a.a;
				ZenveTiaCipher c2;
				if(algOid.equals("1.2.410.200004.1.15"))
					c2 = ZenveTiaCipher.getInstance("PBEwithSHA1andSEED-CBC2");
				else if(algOid.equals("1.2.840.113549.1.5.3"))
					c2 = ZenveTiaCipher.getInstance("PBEwithMD5andDES-CBC");
				else if(algOid.equals("1.2.840.113549.1.12.1.3"))
					c2 = ZenveTiaCipher.getInstance("PBEwithSHAandDESede-CBC");
				else if(algOid.equals("1.2.410.200004.1.4"))
					c2 = ZenveTiaCipher.getInstance("PBEwithSHA1andSEED-CBC");
				else if(algOid.equals("1.2.410.200004.1.4.2"))
					c2 = ZenveTiaCipher.getInstance("PBEwithSHA1andSEED-CBC");					
				else
					throw new InvalidKeySpecException("Unknown encryption algorithm!!");

				AlgorithmParameters param = null;
				lc.g_2 spec = null;
				try {
					// Any exception here, including an unknown provider or algorithm name, sends
					// control to the manual parse below instead of failing.
					param = AlgorithmParameters.getInstance(j4.b_2.a(algOid), "ZenveTia_advance");
		        	param.init(epki.a.b.getDERObject().a());
		        	spec = (lc.g_2) param.getParameterSpec(lc.g_2.class);
				} catch(Exception e) {
					// fall back to reading salt and iteration count from the parameter sequence
					i_2 pbep = i_2.h(epki.a.b); 
					// Salt and count both must be present; this exception is caught again by the
					// outer catch and rewrapped.
					if(pbep == null || pbep.a.size() < 2) {
						throw new InvalidKeySpecException("Invalid Algorithm Parameter!");
					}
					
					d0_2 salt = d0_2.h(pbep.j(0));
					y_2 iterate = y_2.h(pbep.j(1));
					
					spec = new lc.g_2(salt.i(), iterate.j().intValue());
				}
				
				// The raw password bytes go into PBEKey, and the cipher derives its key from them
				// with the salt and count in spec.
				c2.init(Cipher.DECRYPT_MODE, new PBEKey(passwd), spec);
				byte[] encrypted = epki.b.i();
				
				byte[] decrypted = c2.doFinal(encrypted);
			
				n3.g_2 o = n3.g_2.g(decrypted);
				
				decryptedPriv = l_2.e(o);
				
				if(decryptedPriv.c != null) {
					Enumeration e = decryptedPriv.c.a.elements();
					v3.a_2 attr;
					while(e.hasMoreElements()) {
						attr = v3.a_2.e(e.nextElement());
						if(attr.a.equals(r3.a_2.a)) {
							j_2 val = attr.b;							
							if(val != null && val.i(0) != null) {
								randomNum = r_2.i(val.i(0)).a;
								break;
							}
						}
					}
				}
				
				// build key.
				try {
					// A non-RSA key fails here; its message is wrapped twice, once here and once
					// by the outer catch.
					priv = new RSAPrivateCrtKey(
							decryptedPriv.a.a());
				} catch (Exception ex) {
					throw new InvalidKeySpecException("private key is not rsa key: " + ex.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new InvalidKeySpecException(
						"private key decoding failed. please check password: " + e.getMessage());
			}
		} else {
			throw new InvalidKeySpecException("Unknown private key type. please check private key file.");				
		}
	}

	/**
	 * A non-null random is stored as the key attribute and becomes the new randomNum.
	 */
	public void encrypt(String pass, byte[] random) {
		PBEKeyDerivation sDeriv = new PKCS5KeyDerivation();
		encrypt(pass.getBytes(), random, sDeriv);
	}

	public void encrypt(byte[] pass) {
		PBEKeyDerivation sDeriv = new PKCS5KeyDerivation();
		encrypt(pass, null, sDeriv);
	}

	public void encrypt(byte[] pass, byte[] random) {
		PBEKeyDerivation sDeriv = new PKCS5KeyDerivation();
		encrypt(pass, random, sDeriv);
	}

	/**
	 * Always uses the SEED PBE cipher with a fresh salt; spec only chooses the cipher, and any
	 * type other than PKCS5KeyDerivation fails.
	 */
	public void encrypt(byte[] pass, byte[] random, PBEKeyDerivation spec) {
		try {
			byte[] r = generateRandom(20);
			byte[] _r = new byte[SALT_LENGTH];
			System.arraycopy(r, 0, _r, 0, SALT_LENGTH);
			Key key = new PBEKey(pass);
			AlgorithmParameters params;
			lc.g_2 ps = new lc.g_2(_r,
					ITERATION_COUNT);
			ZenveTiaCipher pbeCipher;
			if (spec instanceof PKCS5KeyDerivation) {
				params = AlgorithmParameters.getInstance("PBEwithSHA1andSEED-CBC", "ZenveTia_advance");
				pbeCipher = ZenveTiaCipher.getInstance("PBEwithSHA1andSEED-CBC");
			} else {
				throw new Exception("Unsupported PBEKeyDerivation style");
			}
			// The same parameter spec goes to params and to the cipher, so the parameters stored
			// in epki match those used for encryption.
			params.init(ps);
			pbeCipher.init(Cipher.ENCRYPT_MODE, key, ps);

			if (random == null) {
				random = this.randomNum;
			}
			// Parses priv's own encoding again so its attribute set can be replaced before
			// re-encoding.
			l_2 l = l_2.e(n3.g_2.g(priv.getEncoded()));

			if (random != null) {
				
				// Replaces all attributes with one that holds random; when both random and
				// randomNum are null, the attributes from priv's encoding are kept.
				l.c = new h0((new v3.a_2(
						r3.a_2.a, new h0(
						new r_2(random, 0)))));
				randomNum = random;
			}

			byte[] finalEncoded = pbeCipher.doFinal(l.a());
			
			// epki is replaced only after encryption succeeds; on failure the previous epki stays
			// and IllegalArgumentException is thrown.
			epki = new f_2(new y3.a_2(
					r3.a_2.b, n3.g_2.g(params.getEncoded())),
					finalEncoded);
		} catch (Exception ex) {
			throw new IllegalArgumentException("=== PKCS8Util.encrypt(): Failed to encrypt the private key by the password.", ex);
		}
	}

	/**
	 * An encoding failure in the PKCS12 branch is only printed, so the call returns with priv
	 * unchanged; for example "ab" becomes 00 61 00 62 00 00.
	 */
	public void decrypt(String pass, PBEKeyDerivation spec)
			throws InvalidKeySpecException, Exception {
		if (spec instanceof PKCS5KeyDerivation) {
			decrypt(pass.getBytes());
		} else if (spec instanceof PKCS12KeyDerivation) {
			try {
				// BMP password with two terminating zero bytes
				byte[] point = pass.getBytes("UnicodeBigUnmarked");
				byte[] nPoint = new byte[point.length + 2];
				System.arraycopy(point, 0, nPoint, 0, point.length);
				nPoint[nPoint.length - 2] = 0x00;
				nPoint[nPoint.length - 1] = 0x00;
				decrypt(nPoint);
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		} else {
			throw new IllegalArgumentException("Unsupported PBEKeyDerivation");
		}
	}

	/**
	 * Hashes password followed by salt, then hashes each digest again, iteration times in all, and
	 * takes the key from the final digest.
	 */
	public class PKCS5KeyDerivation implements PBEKeyDerivation {
		/**
		 * 20 equals the SHA1 digest length, so mode 1 copies the whole final digest.
		 */
		int keyLen = 20;
		ZenveTiaDigest md;

		public PKCS5KeyDerivation() {
			this("SHA1");
		}

		public byte[] generateKey(Key key, AlgorithmParameterSpec params)
				throws InvalidKeyException, InvalidAlgorithmParameterException {
			// Always mode 1, so this overload yields key bytes.
			return generateKey(1, md, key, params, keyLen);
		}

		@Override
		public byte[] generateKey(int mode, ZenveTiaDigest md, Key key,
				AlgorithmParameterSpec params, int keyLen)
				throws InvalidKeyException, InvalidAlgorithmParameterException {
			if (mode < 1 || mode > 2) {
				throw new IllegalArgumentException("Key generate mode not specified.");
			}
			if (md == null) {
				throw new NullPointerException("Message Digest not specified.");
			}
			if (!(key instanceof PBEKey)) {
				throw new InvalidKeyException("Not PBE Key.");
			}
			if (!(params instanceof lc.g_2)) {
				throw new InvalidAlgorithmParameterException("PBE parameters is wrong.");
			}
			byte[] derived = new byte[keyLen];
			byte[] password = ((PBEKey) key).getEncoded();
			lc.g_2 spec = (lc.g_2) params;
			byte[] salt = spec.a();
			int iteration = spec.b;
			// For example, a 3-byte password and an 8-byte salt give 11 bytes, hashed to 20 bytes
			// with SHA1; each later round hashes the previous 20-byte digest.
			byte[] tmp = new byte[password.length + salt.length];
			System.arraycopy(password, 0, tmp, 0, password.length);
			System.arraycopy(salt, 0, tmp, password.length, salt.length);

			// An iteration count of zero or less leaves tmp as the unhashed concatenation.
			for (int i = 0; i < iteration; i++) {
				md.update(tmp);
				tmp = md.digest();
			}

			// mode 1: key from the head of the digest, mode 2: IV from its last 8 bytes
			if (mode == 1) {
				System.arraycopy(tmp, 0, derived, 0, keyLen);
			} else if (mode == 2) {
				System.arraycopy(tmp, tmp.length - 8, derived, 0, keyLen);
			} else
				throw new IllegalArgumentException("Unrecogisned or unsupported mode");
			return derived;
		}

		public PKCS5KeyDerivation(ZenveTiaDigest md) {
			this.md = md;
		}

		/**
		 * An unknown digest name is only printed and leaves md null, so generateKey later throws
		 * NullPointerException.
		 */
		public PKCS5KeyDerivation(String mdName) {
			try {
				md = ZenveTiaDigest.getInstance(mdName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class PKCS12KeyDerivation implements PBEKeyDerivation {
		@Override
		public byte[] generateKey(int mode, ZenveTiaDigest md, Key key,
				AlgorithmParameterSpec param, int keyLen)
				throws InvalidKeyException, InvalidAlgorithmParameterException {
			if (mode < 1 || mode > 3)
				throw new IllegalArgumentException("Unrecognise or unsupported Mode");
			if (!(key instanceof PBEKey))
				throw new InvalidKeyException("Not a PBE Key");
			if (!(param instanceof lc.g_2)) {
				throw new InvalidAlgorithmParameterException("Not PBE parameters");
			}
			
			byte[] password = ((PBEKey) key).getEncoded();
			lc.g_2 spec = (lc.g_2) param;
			byte[] salt = spec.a();
			int c = spec.b;
			// u is the digest output length and v its block length, both looked up from
			// md.algorithm and 0 for any other name.
			int u = getMessageDigestOutputSize(md);
			int v = getMessageDigestBlockSize(md);

			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			byte[] D = new byte[v];

			for (int i = 0; i != D.length; i++) {
				D[i] = (byte) mode;
			}

			// I = salt and password, each repeated to a multiple of the block size
			try {
				if ((salt.length != 0)) {
					// Rounds up to a multiple of v: an 8-byte salt with v = 64 gives S = 64,
					// written as 8 full copies plus 64 % 8 = 0 extra bytes.
					int S = (int) ((Math.ceil(new Double(salt.length
							/ new Double(v).doubleValue())) * v));
					for (int i = 0; i != S / salt.length; i++) {
						bOut.write(salt);
					}
					bOut.write(salt, 0, S % salt.length);
				}

				if ((password.length != 0)) {
					int P = (int) ((Math.ceil(new Double(password.length
							/ new Double(v).doubleValue())) * v));
					for (int i = 0; i != P / password.length; i++) {
						bOut.write(password);
					}
					bOut.write(password, 0, P % password.length);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			byte[] I = bOut.toByteArray();
			try {
				bOut.close();
			} catch (IOException ex) {}
			
			// Output blocks needed: keyLen 24 with u = 20 gives n = 2.
			int n = (int) ((Math.ceil(new Double(keyLen / new Double(u).doubleValue()))));

			byte[] Ai = new byte[v * u];
			for (int i = 0; i < n; i++) {
				md.reset();
				md.update(D, 0, D.length);
				md.state = 1;
				md.update(I);
				// The first hash covers D and then I; each of the other c - 1 rounds hashes the
				// previous digest.
				for (int j = 1; j < c; j++) {
					byte[] dest = md.digest();
					md.reset();
					md.update(dest);
				}
				byte[] dest = md.digest();

				// B is the digest repeated to fill v bytes: with v = 64 and u = 20, three full
				// copies and then 4 bytes.
				byte[] B = new byte[v];
				for (int j = 1; j <= (v / u); j++) {
					System.arraycopy(dest, 0, B, (j - 1) * u, dest.length);
				}
				System.arraycopy(dest, 0, B, (v / u) * u, v % u);
				System.arraycopy(B, 0, Ai, (i * u), u);

				for (int j = 1; j < I.length - 1; j += v) {
					byte[] tmp = new byte[v];
					System.arraycopy(I, j - 1, tmp, 0, v);
					BigInteger tmp2 = new BigInteger(1, B).add(
							BigInteger.ONE).add(
							new BigInteger(1, tmp));
					// toByteArray may add a sign byte or return fewer than v bytes; keeping the
					// last len bytes and zero-filling the rest keeps each slice exactly v bytes
					// and drops any carry out of it.
					byte[] sum = tmp2.toByteArray();
					int len = Math.min(sum.length, v);
					Arrays.fill(I, j - 1, j - 1 + v - len, (byte) 0);
					System.arraycopy(sum, sum.length - len, I, j - 1 + v - len, len);
				}
			}

			byte[] retBytes = new byte[keyLen];
			// The result is the first keyLen bytes of the output blocks laid end to end.
			System.arraycopy(Ai, 0, retBytes, 0, keyLen);
			return retBytes;
		}

		public int getMessageDigestBlockSize(ZenveTiaDigest md) {
			if ((md.algorithm
					.equals("SHA")))
				return 64;
			if ((md.algorithm
					.equals("MD5")))
				return 64;
			if ((md.algorithm
					.equals("MD2")))
				return 64;
			if ((md.algorithm
					.equals("HAS160")))
				return 64;
			return 0;
		}

		public int getMessageDigestOutputSize(ZenveTiaDigest md) {
			if ((md.algorithm
					.equals("SHA")))
				return 20;
			if ((md.algorithm
					.equals("MD5")))
				return 16;
			if ((md.algorithm
					.equals("MD2")))
				return 16;
			if ((md.algorithm
					.equals("HAS160")))
				return 20;
			return 0;
		}
	}

	// one HMAC block of the key derivation: U1 xor U2 xor ... xor Ucount
	private void computeBlock(byte[] password, byte[] salt, int count,
			byte[] blockByte, byte[] dest, int destOffset) {
		// key holds the current round's output and is fed back as the next round's input.
		byte[] key = new byte[hMac.b];
		hMac.b(new c_2(password,
				password.length));

		// The first round covers the salt, skipped when null, and then the block index.
		if (salt != null) {
			hMac.c(salt.length, salt);
		}
		hMac.c(blockByte.length, blockByte);
		hMac.a(key);
		System.arraycopy(key, 0, dest, destOffset, hMac.b);

		// Later rounds chain the previous output and xor each one into dest; a count of 1 keeps
		// only the first output.
		for (int k = 1; k != count; k++) {
			hMac.b(new c_2(
					password, password.length));
			hMac.c(hMac.b, key);
			hMac.a(key);

			for (int m = 0; m != hMac.b; m++) {
				dest[destOffset + m] ^= key[m];
			}
		}
	}

	private void intToOctet(byte[] buf, int m) {
		// Big-endian: m = 1 gives 00 00 00 01.
		buf[0] = (byte) (m >>> 24);
		buf[1] = (byte) (m >>> 16);
		buf[2] = (byte) (m >>> 8);
		buf[3] = (byte) m;
	}

	/**
	 * The result depends only on how the started thread is scheduled, not on any value it
	 * produces.
	 */
	public int genSeed(int rLen) {
		int rIdx = 0;
		Thread rThread = new Randomizer(rLen);
		rThread.start();
		
		// counts the yields until the randomizer thread finishes
		while (rThread.isAlive()) {
			rIdx++;
			Thread.yield();
		}
		return rIdx;
	}

	public byte[] generateRandom(int size) {
		try {
			// Draws bytes, reseeds with the genSeed count, and draws again into the same array, so
			// only the second draw is returned.
			SecureRandom sRandom = SecureRandom.getInstance("SHA1PRNG");
			byte[] Ri = new byte[size];
			sRandom.nextBytes(Ri);
			sRandom.setSeed(genSeed(100));
			sRandom.nextBytes(Ri);
			return Ri;
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex.getMessage());
		}
	}

	public byte[] getEncoded() {
		// Throws NullPointerException while epki is still null.
		return epki.a();
	}

	public String getKeyEncAlgorithm() {
		// The OID string that decrypt branches on.
		return epki.a.a.a;
	}

	public PrivateKey getPrivateKey() {
		// Null after the byte constructor until decrypt succeeds.
		return priv;
	}

	public byte[] getRandom() {
		return randomNum;
	}

	public void setRandom(byte[] r) {
		// Set before encrypt to embed r when no random argument is given.
		this.randomNum = r;
	}
}
