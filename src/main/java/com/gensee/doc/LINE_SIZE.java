/*
 * Enum of line widths, each constant carrying its integer width.
 */
package com.gensee.doc;

public enum LINE_SIZE {
	@Deprecated
	L(1), M(3), H(6), LS8(8), LS10(10), LS15(15), LS20(20);

	private int v;

	LINE_SIZE(int v) {
		this.v = v;
	}

	public int getValue() {
		return v;
	}
}
