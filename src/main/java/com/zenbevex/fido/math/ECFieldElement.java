package com.zenbevex.fido.math;

import java.math.BigInteger;

/**
 * An element of the field an elliptic curve is defined over: GF(p), or GF(2<sup>m</sup>) in
 * polynomial basis.
 */
public abstract class ECFieldElement {

	public abstract BigInteger toBigInteger();

	public abstract ECFieldElement add(ECFieldElement b);

	public abstract ECFieldElement multiply(ECFieldElement b);

	public abstract ECFieldElement square();

	/**
	 * A square root, or null when the element has none.
	 */
	public abstract ECFieldElement sqrt();

	public boolean equals(Object other) {
		return other instanceof ECFieldElement && getClass() == other.getClass()
				&& toBigInteger().equals(((ECFieldElement) other).toBigInteger());
	}

	public int hashCode() {
		return toBigInteger().hashCode();
	}

	/**
	 * GF(p): integers modulo the odd prime q.
	 */
	public static class Fp extends ECFieldElement {
		final BigInteger q;
		final BigInteger x;

		public Fp(BigInteger q, BigInteger x) {
			this.q = q;
			this.x = x.mod(q);
		}

		public BigInteger toBigInteger() {
			return x;
		}

		public ECFieldElement add(ECFieldElement b) {
			return new Fp(q, x.add(b.toBigInteger()));
		}

		public ECFieldElement multiply(ECFieldElement b) {
			return new Fp(q, x.multiply(b.toBigInteger()));
		}

		public ECFieldElement square() {
			return new Fp(q, x.multiply(x));
		}

		/**
		 * Tonelli-Shanks; q = 3 mod 4 takes the direct root x^((q+1)/4).
		 */
		public ECFieldElement sqrt() {
			if (x.signum() == 0) {
				return this;
			}
			BigInteger qMinusOne = q.subtract(BigInteger.ONE);
			// Euler's criterion: x is a square exactly when x^((q-1)/2) = 1
			if (!x.modPow(qMinusOne.shiftRight(1), q).equals(BigInteger.ONE)) {
				return null;
			}
			if (q.testBit(1)) {
				return new Fp(q, x.modPow(q.shiftRight(2).add(BigInteger.ONE), q));
			}
			int s = qMinusOne.getLowestSetBit();
			BigInteger odd = qMinusOne.shiftRight(s);
			BigInteger z = BigInteger.valueOf(2);
			while (z.modPow(qMinusOne.shiftRight(1), q).equals(BigInteger.ONE)) {
				z = z.add(BigInteger.ONE);
			}
			BigInteger c = z.modPow(odd, q);
			BigInteger r = x.modPow(odd.add(BigInteger.ONE).shiftRight(1), q);
			BigInteger t = x.modPow(odd, q);
			int m = s;
			while (!t.equals(BigInteger.ONE)) {
				int i = 0;
				for (BigInteger t2 = t; !t2.equals(BigInteger.ONE); t2 = t2.multiply(t2).mod(q)) {
					i++;
				}
				BigInteger b = c.modPow(BigInteger.ONE.shiftLeft(m - i - 1), q);
				r = r.multiply(b).mod(q);
				c = b.multiply(b).mod(q);
				t = t.multiply(c).mod(q);
				m = i;
			}
			return new Fp(q, r);
		}
	}

	/**
	 * GF(2<sup>m</sup>): polynomials over GF(2), the bits of a BigInteger, modulo the reduction
	 * polynomial of degree m.
	 */
	public static class F2m extends ECFieldElement {
		final BigInteger field;
		final BigInteger x;

		public F2m(BigInteger field, BigInteger x) {
			this.field = field;
			this.x = reduce(x, field);
		}

		private static BigInteger reduce(BigInteger a, BigInteger field) {
			int m = field.bitLength() - 1;
			while (a.bitLength() - 1 >= m) {
				a = a.xor(field.shiftLeft(a.bitLength() - 1 - m));
			}
			return a;
		}

		public BigInteger toBigInteger() {
			return x;
		}

		public ECFieldElement add(ECFieldElement b) {
			return new F2m(field, x.xor(b.toBigInteger()));
		}

		public ECFieldElement multiply(ECFieldElement b) {
			BigInteger a = x;
			BigInteger other = b.toBigInteger();
			BigInteger product = BigInteger.ZERO;
			for (int i = 0; i < other.bitLength(); i++) {
				if (other.testBit(i)) {
					product = product.xor(a.shiftLeft(i));
				}
			}
			return new F2m(field, product);
		}

		public ECFieldElement square() {
			return multiply(this);
		}

		/**
		 * Every element has the root x^(2^(m-1)).
		 */
		public ECFieldElement sqrt() {
			ECFieldElement r = this;
			for (int i = 1; i < field.bitLength() - 1; i++) {
				r = r.square();
			}
			return r;
		}
	}
}
