/*
 * Base for digest engines: subclasses supply update, finishDigest and reset. digest copies the
 * finished value into a caller's buffer after checking that it fits, getDigestLength reports 0
 * unless overridden, and clone works only for subclasses that implement Cloneable.
 */
package zenvetia.core.javax.crypto;

import java.security.DigestException;

public abstract class DigestBase {
	public abstract void update(byte[] input, int offset, int len);
	public abstract void update(byte input);
	public abstract byte[] finishDigest();
	public abstract void reset();
	public int getDigestLength() {
		return 0;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		if (!(this instanceof Cloneable)) {
			throw new CloneNotSupportedException();
		}
		return super.clone();
	}
	public int digest(byte[] outputBuffer, int offset, int len) throws DigestException {
		// finishDigest runs before the size checks, so a rejected call has still finished the
		// digest; a 32-byte result with len 20 throws below.
		byte[] digestValue = finishDigest();

		if (len < digestValue.length) {
			throw new DigestException("partial digests not returned");
		}
		if ((outputBuffer.length - offset) < digestValue.length) {
			throw new DigestException("insufficient space in the output buffer to store the " + "digest");
		}

		System.arraycopy(digestValue, 0, outputBuffer, offset, digestValue.length);
		return digestValue.length;
	}
}
