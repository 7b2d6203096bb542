package com.zenbevex.fido.math;

import java.math.BigInteger;

/**
 * <code>ECCurve</code> 클래스는 GF(p)와 GF(2<sup>m</sup>) 타원곡선 유한체들의 클래스이다.
 */
public abstract class ECCurve {
	/**
	 * Only the GF(2^m) constructor sets m, so it keeps Java's default of 0 on GF(p) curves.
	 */
	int m;
	BigInteger field;
	ECFieldElement curveA, curveB;

	/**
	 * Creates a new <code>ECCurve</code> over GF(2<sup>m</sup>).
	 * 
	 * @param _m
	 *            the <code>m</code> parameter of the reduction polynomial.
	 * @param _field
	 *            the reduction polynomial.
	 * @param _a
	 *            the <code>a</code> parameter of the elliptic curve equation.
	 * @param _b
	 *            the <code>b</code> parameter of the elliptic curve equation.
	 */
	public ECCurve(int _m, BigInteger _field, BigInteger _a, BigInteger _b) {
		m = _m;
		field = _field;
		// fromBigInteger is abstract and runs before the subclass constructor body, so it may rely
		// only on field. That is why field has to be assigned on the line above first.
		curveA = fromBigInteger(_a);
		curveB = fromBigInteger(_b);
	}

	/**
	 * Creates a new <code>ECCurve</code> over GF(p).
	 * 
	 * @param _field
	 *            prime p
	 * @param _a
	 *            the <code>a</code> parameter of the elliptic curve equation.
	 * @param _b
	 *            the <code>b</code> parameter of the elliptic curve equation.
	 */
	public ECCurve(BigInteger _field, BigInteger _a, BigInteger _b) {
		// field must stay ahead of the fromBigInteger calls, for the same reason as in the GF(2^m)
		// constructor.
		field = _field;
		curveA = fromBigInteger(_a);
		curveB = fromBigInteger(_b);
	}

	/**
	 * Return the <code>a</code> parameter of the curve equation.
	 * 
	 * @return the <code>a</code> parameter of the curve equation.
	 */
	public ECFieldElement getA() {
		return curveA;
	}

	/**
	 * Return the <code>b</code> parameter of the curve equation.
	 * 
	 * @return the <code>b</code> parameter of the curve equation.
	 */
	public ECFieldElement getB() {
		return curveB;
	}

	/**
	 * Return the point corresponding to a byte array.
	 * 
	 * @param pXY
	 *            the <code>byte</code> array specifing the point.
	 * @return ECPoint
	 */
	public abstract ECPoint decodePoint(byte[] pXY);

	/**
	 * Return a field element constructed from a <code>BigInteger</code>.
	 * 
	 * @param B
	 *            the <code>BigInteger</code> specifing the field element.
	 * @return ECFieldElement
	 */
	public abstract ECFieldElement fromBigInteger(BigInteger B);

	/**
	 * 
	 * GF(2<sup>m</sup>)
	 */
	public static class F2m extends ECCurve {

		/**
		 * Creates a new <code>F2m</code> curve over GF(2<sup>m</sup>).
		 * 
		 * @param _m
		 *            the <code>m</code> parameter of the reduction polynomial.
		 * @param _field
		 *            the reduction polynomial.
		 * @param _a
		 *            the <code>a</code> parameter of the elliptic curve equation.
		 * @param _b
		 *            the <code>b</code> parameter of the elliptic curve equation.
		 */
		public F2m(int _m, BigInteger _field, BigInteger _a, BigInteger _b) {
			super(_m, _field, _a, _b);
		}

		/**
		 * Returns a point corresponding to a byte array.
		 * 
		 * @param pXY
		 *            the <code>byte</code>array specifing the point.
		 * @return the resulting <code>Point</code> on this curve.
		 */
		public ECPoint decodePoint(byte[] pXY) {
			// Prefix 2 or 3 marks a compressed point and 4 an uncompressed one. Compressed input
			// is rejected on this curve type. An empty array fails on pXY[0] before any prefix
			// check.
			if (pXY[0] == 2 || pXY[0] == 3)
				throw new RuntimeException("F2m Domain의 compression point 디코딩은 지원하지 않음");
			else if (pXY[0] == 4) {
				// After the prefix byte, the first half is x and the second half is y. For
				// example, a 65-byte input gives x from bytes 1-32 and y from bytes 33-64.
				byte[] cx = new byte[(pXY.length - 1) / 2];
				byte[] cy = new byte[(pXY.length - 1) / 2];
				System.arraycopy(pXY, 1, cx, 0, cx.length);
				System.arraycopy(pXY, cx.length + 1, cy, 0, cy.length);

				// The sign argument 1 reads the bytes as unsigned big-endian, so a set high bit
				// never makes a coordinate negative.
				return new ECPoint.F2m(this, new ECFieldElement.F2m(field, new BigInteger(1, cx)),
						new ECFieldElement.F2m(field, new BigInteger(1, cy)));
			} else
				throw new RuntimeException("F2m Domain invalid point encoding 0x" + Integer.toString(pXY[0], 16));
		}

		/**
		 * Constructs an element from a <code>BigIntger</code>.
		 * 
		 * @param B
		 *            the <code>BigIntger</code>.
		 * @return an element on this curve.
		 */
		public ECFieldElement fromBigInteger(BigInteger B) {
			return new ECFieldElement.F2m(field, B);
		}
	}

	/**
	 * GF(p)
	 */
	public static class Fp extends ECCurve {

		/**
		 * Creates a new <code>Fp</code> curve over GF(p).
		 * 
		 * @param _field
		 *            the prime field.
		 * @param _a
		 *            the <code>a</code> parameter of the elliptic curve equation.
		 * @param _b
		 *            the <code>b</code> parameter of the elliptic curve equation.
		 */
		public Fp(BigInteger _field, BigInteger _a, BigInteger _b) {
			super(_field, _a, _b);
		}

		/**
		 * Returns a point corresponding to a byte array.
		 * 
		 * @param pXY
		 *            the <code>byte</code> array specifing the point.
		 * @return the resulting <code>Point</code> on this curve.
		 */
		public ECPoint decodePoint(byte[] pXY) {
			if (pXY[0] == 2 || pXY[0] == 3) {
				// The low bit of the prefix gives the parity of y: 2 means even and 3 means odd.
				int ylsb = pXY[0] & 1;

				// Every byte after the prefix is x. For example, a 33-byte input yields a 32-byte
				// x.
				byte[] cx = new byte[pXY.length - 1];
				System.arraycopy(pXY, 1, cx, 0, cx.length);
				ECFieldElement.Fp x = new ECFieldElement.Fp(field, new BigInteger(1, cx));
				// y = sqrt(x^3 + a*x + b)
				ECFieldElement beta = x.multiply(x.square()).add(x.multiply(curveA).add(curveB));
				// beta holds x^3 + a*x + b, which is y squared. A null root is treated as x having
				// no point on the curve.
				beta = beta.sqrt();

				if (beta == null)
					throw new RuntimeException("Fp Domain invalid point compression");

				// The two roots are beta and p - beta. Because p is odd, they differ in parity.
				// For example, with p = 7 and beta = 2 (even), the other root is 5 (odd). The one
				// whose low bit matches ylsb is returned.
				int tmp = (beta.toBigInteger().testBit(0)) ? 1 : 0;

				if (tmp != ylsb) {
					return new ECPoint.Fp(this, x, new ECFieldElement.Fp(field, field.subtract(beta.toBigInteger())));
				} else {
					return new ECPoint.Fp(this, x, beta);
				}
			} else if (pXY[0] == 4) {
				byte[] cx = new byte[(pXY.length - 1) / 2];
				byte[] cy = new byte[(pXY.length - 1) / 2];
				System.arraycopy(pXY, 1, cx, 0, cx.length);
				System.arraycopy(pXY, cx.length + 1, cy, 0, cy.length);

				return new ECPoint.Fp(this, new ECFieldElement.Fp(field, new BigInteger(1, cx)),
						new ECFieldElement.Fp(field, new BigInteger(1, cy)));
			} else
				throw new RuntimeException("Fp Domain invalid point encoding 0x" + Integer.toString(pXY[0], 16));
		}

		/**
		 * Constructs an element from a <code>BigIntger</code>.
		 * 
		 * @param B
		 *            the <code>BigIntger</code>.
		 * @return an element on this curve.
		 */
		public ECFieldElement fromBigInteger(BigInteger B) {
			return new ECFieldElement.Fp(field, B);
		}

		/**
		 * Return the prime field.
		 * 
		 * @return The prime field order.
		 */
		public BigInteger getQ() {
			// Returns the same prime that was passed to the constructor.
			return field;
		}
	}
}
