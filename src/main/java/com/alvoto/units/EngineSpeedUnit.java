/*
 * Holds the single engine speed unit and its symbol string resource.
 */
package com.alvoto.units;

import com.alvoto.R;
import com.alvoto.interfaces.IUnit;

public enum EngineSpeedUnit implements IUnit {
	RPM;
	private static final int[] symbolIds = new int[] {
			R.string.unit_rpm};

	public int getSymbolId() {
		return symbolIds[ordinal()];
	}

	/**
	 * Only index 0 is valid; anything else throws.
	 */
	public static EngineSpeedUnit forInt(int i) {
		return values()[i];
	}

}
