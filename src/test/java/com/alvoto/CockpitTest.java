package com.alvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvoto.data.FlightData;

import org.junit.Test;

import java.io.File;

public class CockpitTest extends AppTest {

	@Test
	public void flightFromTakeOffToLandingIsLogged() throws Exception {
		preferences.edit().putString("landing_delay_threshold", "0").commit();
		AlvoToActivity activity = startCockpit();
		fly(45.9, 6.1, 20);
		assertTrue(texts(activity.findViewById(R.id.flight_status)).contains("Grounded"));
		assertTrue(instrument(activity, "distance"), instrument(activity, "distance").startsWith("Distance 0.3"));
		File[] logs = appFolder().listFiles((dir, name) -> name.endsWith(".gpx"));
		assertEquals(1, logs.length);
		assertTrue(map(activity).getPolylines().size() > 10);
	}
}
