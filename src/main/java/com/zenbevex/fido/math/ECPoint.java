package com.zenbevex.fido.math;

/**
 * A point (x, y) on an elliptic curve.
 */
public abstract class ECPoint {
	final ECCurve curve;
	final ECFieldElement x;
	final ECFieldElement y;

	protected ECPoint(ECCurve curve, ECFieldElement x, ECFieldElement y) {
		this.curve = curve;
		this.x = x;
		this.y = y;
	}

	public ECCurve getCurve() {
		return curve;
	}

	public ECFieldElement getX() {
		return x;
	}

	public ECFieldElement getY() {
		return y;
	}

	/**
	 * A point on a curve over GF(p).
	 */
	public static class Fp extends ECPoint {
		public Fp(ECCurve curve, ECFieldElement x, ECFieldElement y) {
			super(curve, x, y);
		}
	}

	/**
	 * A point on a curve over GF(2<sup>m</sup>).
	 */
	public static class F2m extends ECPoint {
		public F2m(ECCurve curve, ECFieldElement x, ECFieldElement y) {
			super(curve, x, y);
		}
	}
}
