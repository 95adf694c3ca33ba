/*
 * Lists distance units, each mapped by its position to a symbol string resource.
 */
package com.alvoto.units;

import com.alvoto.R;
import com.alvoto.interfaces.IUnit;

public enum DistanceUnit implements IUnit{
	KM,MILE,NM;
	
	private static final int[] symbolIds = new int[] {
		R.string.unit_km, R.string.unit_mile, R.string.unit_nauticalmile};

	public int getSymbolId() {
		return symbolIds[ordinal()];
	}
	/**
	 * Valid indexes are 0 to 2; forInt(2) gives NM.
	 */
	public static DistanceUnit forInt(int i) {
		return values()[i];
	}

}
