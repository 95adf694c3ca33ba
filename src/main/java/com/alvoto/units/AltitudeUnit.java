/*
 * Lists altitude units, each mapped by its position to a symbol string resource.
 */
package com.alvoto.units;

import com.alvoto.R;
import com.alvoto.interfaces.IUnit;

public enum AltitudeUnit implements IUnit {
	METER, FEET;

	private static final int[] symbolIds = new int[] {
		R.string.unit_meter, R.string.unit_feet};

	public int getSymbolId() {
		return symbolIds[ordinal()];
	}

	/**
	 * Only 0 or 1 are valid; forInt(1) gives FEET.
	 */
	public static AltitudeUnit forInt(int i) {
		return values()[i];
	}

}
