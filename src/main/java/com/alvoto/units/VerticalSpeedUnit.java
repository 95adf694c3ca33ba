/*
 * Lists vertical speed units, each mapped by its position to a symbol string resource.
 */
package com.alvoto.units;

import com.alvoto.R;
import com.alvoto.interfaces.IUnit;

public enum VerticalSpeedUnit implements IUnit {
	MS, FPM, FPS;

	private static final int[] symbolIds = new int[] {
		R.string.unit_ms, R.string.unit_fpm, R.string.unit_fps};

	@Override
	public int getSymbolId() {
		return symbolIds[ordinal()];
	}

	/**
	 * Valid indexes are 0 to 2; forInt(2) gives FPS, and larger values throw.
	 */
	public static VerticalSpeedUnit forInt(int i) {
		return values()[i];
	}
}
