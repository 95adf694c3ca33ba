/*
 * Lists speed units, each mapped by its position to a symbol string resource.
 */
package com.alvoto.units;

import com.alvoto.R;
import com.alvoto.interfaces.IUnit;

public enum SpeedUnit implements IUnit {
	KMH, MPH, MS, Knot;

	/**
	 * Array order must match the constant order, because getSymbolId indexes it by ordinal.
	 */
	private static final int[] symbolIds = new int[] {
			R.string.unit_kmh, R.string.unit_mph, R.string.unit_ms, R.string.unit_knot};

	public int getSymbolId() {
		return symbolIds[ordinal()];
	}

	public static SpeedUnit forInt(int i) {
		return values()[i];
	}

}
