/*
 * Tracks GPS ground speed from location fixes, keeps maximum and in-flight average values, detects
 * take-off and landing from the mean of a rolling sample window, and estimates wind from
 * per-heading speed averages. Fixes enter through UpdateLocation, which runs the computation steps
 * in a fixed order and then writes the formatted speed to the instrument view. Clicks on that view
 * cycle the display mode between instant, maximum and average. Speeds are stored in m/s and
 * converted when read into the unit chosen in shared preferences, which a registered listener
 * rereads when it changes. Phase changes and location-accuracy needs are pushed to registered
 * SpeedListener callbacks.
 */
package com.alvoto.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.alvoto.R;
import com.alvoto.helpers.ConversionHelper;
import com.alvoto.interfaces.IInstrumentListener;
import com.alvoto.units.SpeedUnit;
import com.alvoto.view.InstrumentStandardView;
import com.alvoto.view.InstrumentView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;

public class SpeedData implements IInstrumentListener<InstrumentView> {

    /**
     * Width of each heading bin in degrees: 360 / 12 gives 30 bins, and bearings map to a bin by
     * integer division.
     */
    private static final int NB_DEGREE_BY_QUADRANTS_FOR_WINDSPEED = 12;
    /**
     * Size of the rolling sample window; the flight phase is only judged once this many fixes are
     * queued.
     */
    private static final int NB_SPEED_FOR_ANALYSYS = 10;
    /**
     * Mean speed in m/s at or below which the landing timer runs; in flight, an instantaneous
     * speed at or below it also triggers an accurate-location request.
     */
    private static final float LANDING_SPEED = 0.5555556f;
    /**
     * Floor for the take-off threshold in m/s; a preference value below it is raised to it.
     */
    private static final float MIN_SPEED_THRESHOLD = 1.388889f;

    // Current location
    private Location mCurrentLoc;

    private SpeedUnit mUnit = SpeedUnit.KMH;

    private InstrumentStandardView mIvSpeed;

    private SpeedDisplayMode mSpeedDisplayMode = SpeedDisplayMode.INSTANT;

    private SharedPreferences preferences;

    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    // takeoff / landing
    private float mSpeedThreshold;

    /**
     * Seconds the window mean must stay low before GROUNDED is chosen; multiplied by 1000 to
     * compare with elapsed milliseconds.
     */
    private float mLandingDelayThreshold;

    /**
     * Wall-clock start of the current low-speed stretch; only read while
     * mIsLandingDetectionInProgresss is true.
     */
    private long mLastLowSpeedTime = -1;

    private boolean mIsLandingDetectionInProgresss = false;

    // Speed Data
    private double mGPSSpeedMpS = 0;

    private double mMaxGPSSpeedMpS = 0;

    private AverageSpeed mAverageGPSSpeed;

    /**
     * Highest per-bin average from the last wind computation, kept in m/s; getMaxAverageGPSSpeed
     * returns it unconverted.
     */
    private double mMaxAverageGPSSpeed;

    /**
     * Holds at most NB_SPEED_FOR_ANALYSYS recent raw speeds in m/s, oldest at the head; recreated
     * by reset().
     */
    private Queue<Float> mSpeedSamples;

    // Wind data
    private AverageSpeed [] mAverageSpeedsByQuadran;

    /**
     * -1 means too few heading bins have samples to estimate wind; getWindSpeed converts the -1
     * too, so callers must test the m/s value.
     */
    private double mWindSpeedMpS = -1;

    /**
     * Direction in degrees, 0 to 359, that the wind is estimated to come from.
     */
    private int mWindDirection;

    /**
     * Changes only in computeFlightPhase, to IN_FLIGHT or GROUNDED; reset() returns it to
     * NOT_ENOUGH_DATA.
     */
    private FlightData.FlightPhase mFlightPhase = FlightData.FlightPhase.NOT_ENOUGH_DATA;

    private Context mCtx;

    private final Collection<SpeedListener> speedListeners = new ArrayList<>();

    public SpeedData(Context ctx, InstrumentStandardView ivSpeed)
    {
        mCtx = ctx;
        mIvSpeed = ivSpeed;
        mIvSpeed.addInstrumentListener(this);

        // Must run before setUnit below, because it loads mUnit from preferences.
        readPreferences();

        mIvSpeed.setTitle(getTitle());
        mIvSpeed.setUnit(mCtx.getString(mUnit.getSymbolId()));
        mIvSpeed.setValue("-.-");
        // Creates the sample queue, the average and the heading bins that UpdateLocation
        // dereferences, so it must run before any fix arrives.
        reset();
    }

    public String getDisplayModeInfo()
    {
        return mCtx.getString(mSpeedDisplayMode.getSpeedDisplayModeTitleId());
    }

    private String getDisplayModeSuffix()
    {
        return mCtx.getString(mSpeedDisplayMode.getSpeedDisplayModeSuffixId());
    }

    public double getGPSSpeedMpS()
    {
        return mGPSSpeedMpS;
    }

    public double getGPSSpeedKmH()
    {
        return (ConversionHelper.factorToKmH * mGPSSpeedMpS);
    }

    public double getGPSSpeedMph()
    {
        return (ConversionHelper.factorToMph * mGPSSpeedMpS);
    }

    public double getGPSSpeedKnot() { return (ConversionHelper.factorToKnot * mGPSSpeedMpS);}

    public double getMaxGPSSpeedMpS()
    {
        return mMaxGPSSpeedMpS;
    }

    public double getMaxGPSSpeedKmH()
    {
        return (ConversionHelper.factorToKmH * mMaxGPSSpeedMpS);
    }

    public double getMaxGPSSpeedMph()
    {
        return (ConversionHelper.factorToMph * mMaxGPSSpeedMpS);
    }

    public double getMaxGPSSpeedKnot() { return (ConversionHelper.factorToKnot * mMaxGPSSpeedMpS);}

    /**
     * Picks the converter matching mUnit; a unit outside the four handled cases yields 0.
     */
    public double getMaxGPSSpeed()
    {
        if (mUnit == SpeedUnit.KMH)
            return (getMaxGPSSpeedKmH() );
        else if (mUnit == SpeedUnit.MPH)
            return (getMaxGPSSpeedMph());
        else if (mUnit == SpeedUnit.MS)
            return (getMaxGPSSpeedMpS());
        else if (mUnit == SpeedUnit.Knot)
            return (getMaxGPSSpeedKnot());
        else
            return 0;
    }

    public double getAverageGPSSpeedMpS()
    {
        return mAverageGPSSpeed.getAverageSpeed();
    }

    public double getAverageGPSSpeedKmH()
    {
        return (ConversionHelper.factorToKmH * mAverageGPSSpeed.getAverageSpeed());
    }

    public double getAverageGPSSpeedMph()
    {
        return (ConversionHelper.factorToMph * mAverageGPSSpeed.getAverageSpeed());
    }

    public double getAverageGPSSpeedKnot()
    {
        return (ConversionHelper.factorToKnot * mAverageGPSSpeed.getAverageSpeed());
    }

    public double getAverageGPSSpeed()
    {
        if (mUnit == SpeedUnit.KMH)
            return (getAverageGPSSpeedKmH());
        else if (mUnit == SpeedUnit.MPH)
            return (getAverageGPSSpeedMph());
        else if (mUnit == SpeedUnit.MS)
            return (getAverageGPSSpeedMpS());
        else if (mUnit == SpeedUnit.Knot)
            return (getAverageGPSSpeedKnot());
        else
            return 0;
    }

    public double getMaxAverageGPSSpeed()
    {
        return mMaxAverageGPSSpeed;
    }

    public AverageSpeed[] getAverageSpeedsByQuadran() {
        return mAverageSpeedsByQuadran;
    }

    public int getWindDirection() {
        return mWindDirection;
    }

    public double getWindSpeed()
    {
        if (mUnit == SpeedUnit.KMH)
            return (getWindSpeedKmH() );
        else if (mUnit == SpeedUnit.MPH)
            return (getWindSpeedMph());
        else if (mUnit == SpeedUnit.MS)
            return (getWindSpeedMpS());
        else if (mUnit == SpeedUnit.Knot)
            return (getWindSpeedKnot());
        else
            return 0;
    }

    public double getWindSpeedMpS()
    {
        return mWindSpeedMpS;
    }

    public double getWindSpeedKmH()
    {
        return (ConversionHelper.factorToKmH * mWindSpeedMpS);
    }

    public double getWindSpeedMph()
    {
        return (ConversionHelper.factorToMph * mWindSpeedMpS);
    }

    public double getWindSpeedKnot()
    {
        return (ConversionHelper.factorToKnot * mWindSpeedMpS);
    }

    public FlightData.FlightPhase getFlyPhase(){return mFlightPhase;}

    public boolean isInFlight() {
        return mFlightPhase == FlightData.FlightPhase.IN_FLIGHT;
    }

    public void addSpeedListener(SpeedListener speedListener){
        speedListeners.add(speedListener);
    }

    public void removeSpeedListener(SpeedListener speedListener){
        speedListeners.remove(speedListener);
    }

    private void nextDisplayMode()
    {
        mSpeedDisplayMode = mSpeedDisplayMode.getNext();
        mIvSpeed.setTitle(getTitle());
    }

    /**
     * The default label falls through to INSTANT, so any unlisted mode shows the instantaneous
     * speed; an unhandled unit leaves val at 0.
     */
    public double getSpeed()
    {
        double val = 0;
        switch (mSpeedDisplayMode)
        {
            default:
            case INSTANT:
                if (mUnit == SpeedUnit.KMH)
                    val = getGPSSpeedKmH();
                else if (mUnit == SpeedUnit.MPH)
                    val = getGPSSpeedMph();
                else if (mUnit == SpeedUnit.MS)
                    val = getGPSSpeedMpS();
                else if (mUnit == SpeedUnit.Knot)
                    val = getGPSSpeedKnot();
                break;
            case MAX:
                val = getMaxGPSSpeed();
                break;
            case AVERAGE:
                val = getAverageGPSSpeed();
                break;
        }

        return val;
    }

    public String getUnit() {
        return mCtx.getString(mUnit.getSymbolId());
    }

    private String getTitle()
    {
        String typeDisplay = getDisplayModeSuffix();

        return mCtx.getString(R.string.hud_ground_speed) + " " + typeDisplay;
    }

    /**
     * Fixes without a speed are ignored entirely. The order matters: the new sample must be queued
     * before the phase is judged, the phase must be current before accuracy requests and wind bins
     * use it, and the display is refreshed last.
     */
    public void UpdateLocation(Location location)
    {
        if (location.hasSpeed()){
            mCurrentLoc = location;
            computeSpeedData();
            computeFlightPhase();
            computeLocationRequirements();
            computeWindData();

            mIvSpeed.setValue(String.format("%.1f", getSpeed()));
        }
    }

    /**
     * Appends the fix speed to the window, trimming the oldest sample so at most 10 remain: the
     * eleventh offer is followed by one poll.
     */
    private void computeSpeedData()
    {
        float currentSpeed = mCurrentLoc.getSpeed();
        mGPSSpeedMpS = currentSpeed;
        mSpeedSamples.offer(currentSpeed);

        if (mSpeedSamples.size() > NB_SPEED_FOR_ANALYSYS){
            mSpeedSamples.poll();
        }

        if (mGPSSpeedMpS > mMaxGPSSpeedMpS)
            mMaxGPSSpeedMpS = mGPSSpeedMpS;

        // Uses the phase from before this fix, so the sample that triggers take-off is not
        // averaged, while computeWindData, running after the phase update, does bin it.
        if (mFlightPhase == FlightData.FlightPhase.IN_FLIGHT){
            mAverageGPSSpeed.AddSpeedSample(currentSpeed);
        }
    }

    private void computeWindData()
    {
        // Only in-flight fixes that carry a bearing are binned.
        if (mFlightPhase == FlightData.FlightPhase.IN_FLIGHT && mCurrentLoc.hasBearing()) {
            float bearing = mCurrentLoc.getBearing();
            float currentSpeed = mCurrentLoc.getSpeed();
            int quadrant = bearingToQuandran(bearing);
            mAverageSpeedsByQuadran[quadrant].AddSpeedSample(currentSpeed);
            float windSpeedFactor = 2f;
            float maxSpeed = 0;
            int maxSpeedQuadrant = 0;
            // Starts high so the first non-zero bin average replaces it; bins averaging zero are
            // ignored for the minimum.
            float minSpeed = 1000;
            int nb = 0;
            int indexForDir = 0;
            for (AverageSpeed quadSpeed : mAverageSpeedsByQuadran){
                if (quadSpeed != null){
                    float avg = quadSpeed.getAverageSpeed();
                    if (avg > maxSpeed){
                        maxSpeed = avg;
                        // Stores the bin's starting angle, not its index: bin 5 becomes 60
                        // degrees.
                        maxSpeedQuadrant = indexForDir * getNbDegreeByQuadrants();
                    }

                    if (avg != 0 && avg < minSpeed){
                        minSpeed = avg;
                    }

                    if (quadSpeed.getNbSample() > 0)
                        nb++;
                }
                indexForDir++;
            }

            mMaxAverageGPSSpeed = maxSpeed;
            // wind comes from the opposite of the fastest heading
            float windDirInDeg = ((180 + maxSpeedQuadrant) % 360);
            mWindDirection = (int) windDirInDeg;

            // Requires at least 30 / 2 = 15 bins with samples; then wind is half the spread, so
            // averages of 12 and 8 m/s give 2 m/s.
            if (nb >= mAverageSpeedsByQuadran.length / windSpeedFactor){
                mWindSpeedMpS = (maxSpeed - minSpeed) / windSpeedFactor;
            }
            else{
                mWindSpeedMpS = -1;
            }
        }
    }

    public int getNbDegreeByQuadrants() {
        return NB_DEGREE_BY_QUADRANTS_FOR_WINDSPEED;
    }

    /**
     * Maps any bearing in -360 to 360 to a bin: -10 becomes 350 and bin 29, and 360 wraps to 0 and
     * bin 0.
     */
    private int bearingToQuandran(float bearing)
    {
        if (bearing < 0){
            bearing += 360;
        }

        bearing = bearing % 360;

        return ((int) bearing) / getNbDegreeByQuadrants();
    }

    /**
     * Averages the full window; a mean strictly between LANDING_SPEED and mSpeedThreshold keeps
     * newFlyPhase at NOT_ENOUGH_DATA, which leaves the current phase unchanged and gives
     * hysteresis between the two limits.
     */
    private void computeFlightPhase()
    {
        FlightData.FlightPhase newFlyPhase = FlightData.FlightPhase.NOT_ENOUGH_DATA;
        if (mSpeedSamples.size() >= NB_SPEED_FOR_ANALYSYS){
            float speedAcc = 0;
            for (float speed : mSpeedSamples){
                speedAcc += speed;
            }
            speedAcc /= mSpeedSamples.size();

            if (speedAcc <= LANDING_SPEED){

                long currentTime = System.currentTimeMillis();
                // The timer starts on the first low mean of a stretch and is not restarted by
                // later low means.
                if (!mIsLandingDetectionInProgresss){
                    mIsLandingDetectionInProgresss = true;
                    mLastLowSpeedTime = currentTime;
                }

                // With a delay of 5, GROUNDED is chosen once more than 5000 ms have passed since
                // the stretch began.
                if ((currentTime - mLastLowSpeedTime) > (mLandingDelayThreshold * 1000)){
                    newFlyPhase = FlightData.FlightPhase.GROUNDED;
                }
            }
            else{
                // Any mean above LANDING_SPEED ends the stretch, so the next low mean starts the
                // timer again.
                mIsLandingDetectionInProgresss = false;
            }


            // Checked after the landing branch so a high mean wins; a threshold at or below
            // LANDING_SPEED would otherwise let both branches match.
            if (speedAcc >= mSpeedThreshold){
                newFlyPhase = FlightData.FlightPhase.IN_FLIGHT;
            }

            // Events fire only on real transitions: landing only from IN_FLIGHT, take-off from any
            // other phase, so repeated fixes in the same state send nothing.
            switch (newFlyPhase){
                case GROUNDED:
                    if (mFlightPhase == FlightData.FlightPhase.IN_FLIGHT){
                        mFlightPhase = newFlyPhase;
                        fireLanding();
                        fireAccurateLocationRequired(true);
                    }
                    break;
                case IN_FLIGHT:
                    if (mFlightPhase != FlightData.FlightPhase.IN_FLIGHT){
                        mFlightPhase = newFlyPhase;
                        fireTakeOff();
                        fireAccurateLocationRequired(false);
                    }
                    break;

            }

        }
    }

    /**
     * While flying, asks for accurate fixes when the instantaneous speed drops low before a
     * landing stretch has started, and releases that request as soon as the speed rises above
     * LANDING_SPEED.
     */
    private void computeLocationRequirements()
    {
        if (mFlightPhase == FlightData.FlightPhase.IN_FLIGHT){
            if ((mCurrentLoc.getSpeed() <= LANDING_SPEED) && (!mIsLandingDetectionInProgresss)){
                fireAccurateLocationRequired(true);
            }
            else if (mCurrentLoc.getSpeed() > LANDING_SPEED){
                fireAccurateLocationRequired(false);
            }
        }
    }

    /**
     * Clears the flight phase, sample window, average, maximum and wind bins, but leaves the
     * landing-detection flag and the last reported speed as they are.
     */
    public void reset()
    {
        mFlightPhase = FlightData.FlightPhase.NOT_ENOUGH_DATA;

        mAverageGPSSpeed = new AverageSpeed();
        mSpeedSamples = new LinkedList<>();
        mMaxGPSSpeedMpS = 0;
        mLastLowSpeedTime = -1;
        resetWindData();
    }

    /**
     * Clears only the maximum; the average, samples and wind bins are kept.
     */
    public void resetAfterTakeoff()
    {
        mMaxGPSSpeedMpS = 0;
    }

    public void resetWindData()
    {
        mWindDirection = 0;
        mMaxAverageGPSSpeed = 0;
        mWindSpeedMpS = -1;
        // Allocates 360 / 12 = 30 bins, each filled with an empty average so indexing never meets
        // null.
        mAverageSpeedsByQuadran = new AverageSpeed[360 / getNbDegreeByQuadrants()];
        for (int i = 0; i < mAverageSpeedsByQuadran.length; ++i){
            mAverageSpeedsByQuadran[i] = new AverageSpeed();
        }
    }

    /**
     * The bearing from bearingTo selects the wind bin, and the distance in metres is divided by
     * that bin's speed.
     */
    public long ETTToLocationInMS(Location from, Location to)
    {
        float bearing = from.bearingTo(to);
        return estimatedTravelTimeInMS(bearing, from.distanceTo(to));
    }

    private long estimatedTravelTimeInMS(float bearing, float distance)
    {
        float speed = averageSpeedByBearing(bearing);
        // Falls back to the overall in-flight average when the heading bin has no speed yet.
        if (speed == 0 && mAverageGPSSpeed != null){
            speed = mAverageGPSSpeed.getAverageSpeed();
        }
        long time = 0;
        // Returns 0 when neither speed is known; otherwise 600 m at 10 m/s gives 60000 ms.
        if (speed != 0){
            time = (long) ((distance / speed) * 1000);
        }

        return time;
    }

    public float averageSpeedByBearing(float bearing)
    {
        int quandran = bearingToQuandran(bearing);
        return mAverageSpeedsByQuadran[quandran].getAverageSpeed();
    }

    private void readPreferences()
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
        readSpeedUnitFromPrefs();
        readTakeoffSpeedThresholdFromPrefs();
        readLandingDelayThresholdFromPrefs();

        // Each changed key reloads only its own value; a unit change also updates the unit label
        // on the view.
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals("unit_speed")) {
                    readSpeedUnitFromPrefs();
                    mIvSpeed.setUnit(mCtx.getString(mUnit.getSymbolId()));
                }

                if (key.equals("takeoff_speed_threshold")) {
                    readTakeoffSpeedThresholdFromPrefs();
                }

                if (key.equals("landing_delay_threshold")) {
                    readLandingDelayThresholdFromPrefs();
                }
            }
        };

        // The listener is kept in a field because SharedPreferences holds registered listeners
        // weakly and would otherwise drop it.
        preferences.registerOnSharedPreferenceChangeListener(prefListener);

    }

    private void readSpeedUnitFromPrefs()
    {
        String unitStr = preferences.getString("unit_speed", "0");
        mUnit = SpeedUnit.forInt(Integer.parseInt(unitStr));
    }

    private void readTakeoffSpeedThresholdFromPrefs()
    {

        try{
            // Divides the preference value by the km/h factor to get m/s, so the default "20"
            // becomes the mean needed for take-off.
            mSpeedThreshold = Float.parseFloat(preferences.getString("takeoff_speed_threshold", "20")) / ConversionHelper.factorToKmH;
        }
        catch (NumberFormatException e){
            mSpeedThreshold = MIN_SPEED_THRESHOLD * 4; // 20 km/h
        }

        // Also clamps zero or negative values read from preferences.
        if (mSpeedThreshold < MIN_SPEED_THRESHOLD)
            mSpeedThreshold = MIN_SPEED_THRESHOLD;
    }

    private void readLandingDelayThresholdFromPrefs()
    {
        try{
            mLandingDelayThreshold = Float.parseFloat(preferences.getString("landing_delay_threshold", "5"));
        }
        catch (NumberFormatException e){
            // Falls back to the same 5 seconds as the preference default when the stored text is
            // not a number.
            mLandingDelayThreshold = 5;
        }
    }

    /**
     * Calls listeners in insertion order on the thread that delivered the fix.
     */
    protected void fireTakeOff(){
        for(SpeedListener speedListener : speedListeners){
            speedListener.TakeOff();
        }
    }

    protected void fireLanding(){
        for(SpeedListener speedListener : speedListeners){
            speedListener.Landing();
        }
    }

    protected void fireAccurateLocationRequired(boolean required){
        for(SpeedListener speedListener : speedListeners){
            speedListener.AccurateLocationRequired(required);
        }
    }


    /**
     * Each tap advances the display mode and retitles the view; the shown value changes on the
     * next fix.
     */
    @Override
    public void onClick(InstrumentView iv) {
        nextDisplayMode();
    }

    @Override
    public void onLongClick(InstrumentView iv) {

    }

    public enum SpeedDisplayMode {
        INSTANT, MAX, AVERAGE;

        /**
         * Wraps around: AVERAGE is followed by INSTANT.
         */
        private SpeedDisplayMode getNext()
        {
            return SpeedDisplayMode.values()[(ordinal() + 1) % SpeedDisplayMode.values().length];
        }

        /**
         * Indexed by ordinal, so the entries must stay in the same order as the enum constants.
         */
        private final static int[] titleIds = {
            R.string.display_groundspeed_instantaneous,
            R.string.display_groundspeed_max,
            R.string.display_groundspeed_average
        };
        public int getSpeedDisplayModeTitleId() { return titleIds[ordinal()]; }

        private final static int[] suffixIds = {
            R.string.hud_symbol_instant,
            R.string.hud_symbol_max,
            R.string.hud_symbol_average
        };
        public int getSpeedDisplayModeSuffixId() { return suffixIds[ordinal()]; }
    }

    /**
     * Receives phase transitions from computeFlightPhase and accuracy requests from both
     * computeFlightPhase and computeLocationRequirements; true asks for accurate fixes, false
     * allows them to stop.
     */
    public interface SpeedListener {
        public void TakeOff();
        public void Landing();
        public void AccurateLocationRequired(boolean required);
    }
}
