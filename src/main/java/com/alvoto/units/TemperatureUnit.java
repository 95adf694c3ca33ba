/*
 * Lists temperature units, each mapped by its position to a symbol string resource.
 */
package com.alvoto.units;

import com.alvoto.R;
import com.alvoto.interfaces.IUnit;

public enum TemperatureUnit implements IUnit {
	CELSIUS, FAHRENHEIT;
	private static final int[] symbolIds = new int[] {
		R.string.unit_degree_c, R.string.unit_degree_f};

	@Override
	public int getSymbolId() {
		return symbolIds[ordinal()];
	}

	/**
	 * Only 0 or 1 are valid; forInt(1) gives FAHRENHEIT.
	 */
	public static TemperatureUnit forInt(int i) {
		return values()[i];
	}
}
