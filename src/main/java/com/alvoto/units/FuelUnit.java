/*
 * Lists fuel volume units, each mapped by its position to a symbol string resource.
 */
package com.alvoto.units;

import com.alvoto.R;
import com.alvoto.interfaces.IUnit;

public enum FuelUnit implements IUnit {
	LITER, GALLON;

	private static final int[] symbolIds = new int[] {
		R.string.unit_liter, R.string.unit_gallon};

	@Override
	public int getSymbolId() {
		return symbolIds[ordinal()];
	}

	/**
	 * Only 0 or 1 are valid; forInt(1) gives GALLON.
	 */
	public static FuelUnit forInt(int i) {
		return values()[i];
	}

}
