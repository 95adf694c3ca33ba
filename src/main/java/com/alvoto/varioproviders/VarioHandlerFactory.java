/*
 * Chooses the message handler for a vario provider. FLYNET and FLIGHTBANDIT share Flynet2Handler,
 * and BLUEFLY and LK8EX1 each get their own handler. GPS and INTERNAL_BARO get null, so callers
 * must check for null.
 */
package com.alvoto.varioproviders;

import android.content.Context;

public class VarioHandlerFactory {

	public VarioHandlerFactory() {
	}

	 public static VarioHandler getVarioHandler (AltiVarioProvider provider, Context context)
	 {
		 if (provider == AltiVarioProvider.FLYNET)
		 {
			 return new Flynet2Handler(context);
		 }
		 else if (provider == AltiVarioProvider.FLIGHTBANDIT)
		 {
			 return new Flynet2Handler(context);
		 }
		 else if (provider == AltiVarioProvider.BLUEFLY)
		 {
			 return new BlueFlyHandler(context);
		 }
		 else if (provider == AltiVarioProvider.LK8EX1)
		 {
			 return new LK8EX1Handler(context);
		 }
		 else
		 {
			 return null;
		 }
	 }
	
	
}
