package com.alvoto.varioproviders;

/** Possible sources for altitude and vertical speed data. */
public enum AltiVarioProvider
{
	/** Altitude is computed from GPS satellites, and vario is computed from altitude. */
    GPS,
    /** Altitude is computed from internal barometer, and vario is computed from altitude. */
    INTERNAL_BARO,
    /** Altitude and vario are retrieved from FlyNet. */
    FLYNET,
    /** Altitude and vario are retrieved from Flight Bandit vario. */
    FLIGHTBANDIT,
    /** Altitude and vario are retrieved from BlueFly vario. */
    BLUEFLY,
    /** Altitude and vario are retrieved from a vario sending LK8EX1 sentences. */
    LK8EX1
}
