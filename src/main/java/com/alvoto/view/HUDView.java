/*
 * Draws a heads-up overlay centred in the view: a dashed reference circle, a wind arrow with an
 * optional speed label, a line with distance and time labels pointing back to take-off, a wedge
 * along the GPS track, a compass arrow and per-sector average-speed slices. Callers push data
 * through the setters, and each onDraw reads it after recomputing the size-based measures. Layers
 * are painted in a fixed order, so later ones cover earlier ones. Compass bearings are turned into
 * screen points on a circle whose radius is a quarter of the shorter side. When rotation is on,
 * every direction is taken relative to the GPS heading, so the track points up.
 */
package com.alvoto.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.Projection;
import com.ns31.commons.helpers.GeoHelper;
import com.alvoto.R;
import com.alvoto.data.AverageSpeed;
import com.alvoto.data.CompassData;
import com.alvoto.data.DistanceData;
import com.alvoto.data.FlightData;
import com.alvoto.data.SpeedData;
import com.alvoto.helpers.TimespanHelper;

public class HUDView extends View
{
	private SharedPreferences preferences;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; without
     * this reference the listener could be collected and colour changes would stop arriving.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    /**
     * Arrow sizes are in density-independent units and are converted to pixels in init; the
     * offsets further down are applied as raw pixels, not scaled by density.
     */
    private static final int ARROW_WIDTH = 15;
	private static final int ARROW_HEIGHT = 15;
	/**
	 * Half-width of the heading wedge in degrees: the wedge spans from bearing minus 4 to bearing
	 * plus 4.
	 */
	private static final int BEARING_PATH_ARC = 4;
	private static final int ANCHOR_VERTICAL_LENGTH = 10;
	private static final int ANCHOR_OFFSET_LENGTH = 5;
	private static final int WIND_SPEED_OFFSET = 12;
    private static final int RETURN_PATH_MARQ_LENGTH = 10;
    /**
     * Fractions of the shorter side (return path) and the longer side (bearing path); each is
     * halved in computeMeasures, so 0.5 gives a quarter of the side and 1 gives half.
     */
    private static final double RETURN_PATH_LENGTH_PCT = 0.5;
    private static final double BEARING_PATH_LENGTH_PCT = 1;

    private float mScale;
	private int mArrowWidth;
	private int mArrowHeight;
	/**
	 * Vertical gap in pixels between the anchor point and each of the distance and time labels: 10
	 * dp, rounded.
	 */
	private int mSmallTextInterlinePixel;

	private int mRight;
	private int mLeft;
	private int mTop;
	private int mBottom;
	
	private int mAvailableWidth;
	private int mAvailableHeight;

	/**
	 * Centre in the view's own coordinates, since width and height are differences of the layout
	 * bounds.
	 */
	private int mCenterX;
	private int mCenterY;

    private Paint mCompassArrowPaint;
    private Paint mWindArrowPaint;
    private Paint mETTTextOutlinePaint;
    private Paint mCirclePaint;
    private Paint mWindIconPaint;
    private Paint mReturnBearingPaint;
    private Paint mBearingPaint;
    private Paint mAverageSpeedPaint;

	/**
	 * Radius of the reference circle, also used as the base length for arrows, labels and speed
	 * slices; recomputed on every draw.
	 */
	private int mReturnPathLength;
	/**
	 * Radius of the heading wedge, which reaches the view's edges along its longer side.
	 */
	private int mBearingPathLength;

	private boolean mIsCompassDisplayed;
	private boolean mIsSpeedVectorsDisplayed;
	private boolean mIsWindSpeedDisplayed;
	/**
	 * When true, directions are shown relative to the current GPS bearing (heading up) instead of
	 * north up.
	 */
	private boolean mIsRotated;

    /**
     * Reused rectangle for the heading wedge, so each draw does not allocate one.
     */
    private RectF recBearing;

	private FlightData mFlyData;
	/**
	 * Canvas of the current onDraw call; the Draw methods rely on it, so calling them outside
	 * onDraw uses a stale canvas or null.
	 */
	private Canvas mCanvas;
	private CompassData mCompassData;
	private SpeedData mSpeedData;
	private DistanceData mDistanceData;
	private Projection mProjection;

	/**
	 * The setters only store values and never invalidate; callers must request a redraw for a
	 * change to show.
	 */
	public void setRotateHUD(boolean isRotated)
    {
        mIsRotated = isRotated;
    }

	public void setCompassIsDisplayed(boolean isCompassDisplayed)
	{
		mIsCompassDisplayed = isCompassDisplayed;
	}

	public void setSpeedVectorsIsDisplayed(boolean isSpeedVectorsDisplayed)
	{
		mIsSpeedVectorsDisplayed = isSpeedVectorsDisplayed;
	}

	public void setWindSpeedDisplayed(boolean isWindSpeedDisplayed)
	{
		mIsWindSpeedDisplayed = isWindSpeedDisplayed;
	}

	public void setFlyData(FlightData flyData)
	{
		mFlyData = flyData;
	}

	public void setCompassData(CompassData compassData)
	{
		mCompassData = compassData;
	}

	public void setSpeedData(SpeedData speedData)
	{
		mSpeedData = speedData;
	}

	public void setDistanceData(DistanceData distanceData)
	{
		mDistanceData = distanceData;
	}

	public void setProjection(Projection projection)
	{
		mProjection = projection;
	}

	public HUDView(Context context)
	{
		super(context);
        init();
	}

	public HUDView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        init();
	}

	public HUDView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
        init();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Measures are taken again here because the view's bounds are known only after layout; the
		// values computed in init come from a view not yet laid out.
		mCanvas = canvas;
		computeMeasures();

		// Drawing order sets the layering: the circle lies at the bottom and the speed slices are
		// painted last, over everything else.
		DrawCircles();

		DrawWindDirection();

		DrawReturnPath();

        DrawRotatedBearingPath();

		DrawCompassArrow();

		DrawSpeedVectors();
	}
	
	private void init()
	{
        // Preferences are loaded first because updateColorsFromSettings, called at the end, reads
        // them.
        readPreferences();

		computeMeasures();

		mScale = getContext().getResources().getDisplayMetrics().density;

		final float smallTextSize = 20f;
		mSmallTextInterlinePixel = (int) (10f * mScale + 0.5f);
		
		// Converts dp to pixels, rounded to the nearest value: at density 2, 15 dp gives 30.5,
		// which the cast truncates to 30.
		mArrowWidth = (int) (ARROW_WIDTH * mScale + 0.5f);
		mArrowHeight = (int) (ARROW_HEIGHT * mScale + 0.5f);

        mReturnBearingPaint = new Paint();
        mReturnBearingPaint.setAntiAlias(true);
        mReturnBearingPaint.setStyle(Paint.Style.STROKE);
        mReturnBearingPaint.setStrokeWidth(6);

		mCompassArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCompassArrowPaint.setColor(Color.BLUE);
        mCompassArrowPaint.setStyle(Paint.Style.FILL);
        mCompassArrowPaint.setShadowLayer(1.0f, 2.0f, 2.0f, Color.GRAY);

		mWindArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWindArrowPaint.setStyle(Paint.Style.FILL);
        mWindArrowPaint.setColor(Color.RED);
        mWindArrowPaint.setShadowLayer(1.0f, 2.0f, 2.0f, Color.GRAY);

		mBearingPaint = new Paint();
		mBearingPaint.setAntiAlias(true);
		mBearingPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mBearingPaint.setStrokeWidth(1);

		mETTTextOutlinePaint = new Paint();
		mETTTextOutlinePaint.setTypeface(Typeface.DEFAULT_BOLD);
		mETTTextOutlinePaint.setTextSize((int)(smallTextSize * mScale + 0.5f));
        mETTTextOutlinePaint.setStyle(Paint.Style.FILL);

		mWindIconPaint = new Paint();
		mWindIconPaint.setAntiAlias(true);
		
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(0xff000000);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(1);
		// Dashes of 5 px separated by gaps of 7 px.
		mCirclePaint.setPathEffect(new DashPathEffect(new float[]{5f, 7f}, 0f));
		
		mAverageSpeedPaint = new Paint();
		mAverageSpeedPaint.setAntiAlias(true);
		mAverageSpeedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mAverageSpeedPaint.setStrokeWidth(1);

		recBearing = new RectF();

        // Runs last because it configures mETTTextOutlinePaint, which is created above.
        updateColorsFromSettings();
    }

    private void updateColorsFromSettings()
    {
        // The preference defaults to true, which gives text in the instrument background colour
        // with a white shadow; false gives white text with a background-coloured shadow, so
        // contrast holds either way.
        boolean isWhite = !preferences.getBoolean("floating_writing_color", true);
        mETTTextOutlinePaint.setColor(isWhite ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.instrument_background));
        mETTTextOutlinePaint.setShadowLayer(3.0f, 1f, 1f, isWhite ? ContextCompat.getColor(getContext(), R.color.instrument_background) : Color.WHITE);
    }

    private void readPreferences()
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
            {
                // Only the text colour preference triggers an update; the new colours appear on
                // the next redraw, since nothing here invalidates the view.
                if (key.equals("floating_writing_color"))
                {
                    updateColorsFromSettings();
                }
            }
        };

        preferences.registerOnSharedPreferenceChangeListener(prefListener);
    }

    private void computeMeasures()
	{
		mRight = getRight();
		mLeft = getLeft();
		mBottom = getBottom();
		mTop = getTop();

		mAvailableWidth = mRight - mLeft;
		mAvailableHeight = mBottom - mTop;

		mCenterX = mAvailableWidth / 2;
		mCenterY = mAvailableHeight / 2;

        // Example: a 600 x 1000 view gives a return radius of 0.5 * 600 / 2 = 150 and a bearing
        // radius of 1 * 1000 / 2 = 500.
        mReturnPathLength = (int)((RETURN_PATH_LENGTH_PCT * (mAvailableHeight < mAvailableWidth ? (double)mAvailableHeight : (double)mAvailableWidth)) / 2);
        mBearingPathLength = (int)((BEARING_PATH_LENGTH_PCT * (mAvailableHeight > mAvailableWidth ? (double)mAvailableHeight : (double)mAvailableWidth)) / 2);
	}

	private void DrawCircles()
	{
		int radius = mReturnPathLength;
		mCanvas.drawCircle(mCenterX, mCenterY, radius, mCirclePaint);
	}

	public void DrawCompassArrow()
	{
		// Skipped when hidden or before any compass data arrives.
		if(!mIsCompassDisplayed || mCompassData == null)
			return;

		double bearing = mCompassData.getBearing();
		if(mIsRotated)
			bearing = (bearing - getGPSBearing()) % 360;
		double angleInRad = getRotatedAngleInRad(bearing);
		// Point on the reference circle; y is subtracted from the centre below because screen y
		// grows downward. Example: bearing 0 maps to 90 degrees, giving (0, r), so the point is
		// drawn straight above the centre.
		int wPosX = (int) (mReturnPathLength * Math.cos(angleInRad));
		int wPosY = (int) (mReturnPathLength * Math.sin(angleInRad));

		Path path = CreateArrow(mCenterX + wPosX, mCenterY - wPosY, (float) bearing, mArrowWidth, mArrowHeight, false);
		mCanvas.drawPath(path, mCompassArrowPaint);
	}

    private void DrawRotatedBearingPath()
    {
        // Needs flight state and a moving fix; the track wedge is drawn only when speed is above
        // zero.
        if(mFlyData == null || mSpeedData == null || !mSpeedData.isInFlight())
            return;

        Location currentLoc = mFlyData.getCurrentLocation();
        if(currentLoc == null || currentLoc.getSpeed() <= 0)
            return;

        double bearing = mFlyData.getCurrentLocation().getBearing();
        // The wedge starts half an arc before the bearing; in heading-up mode the track points
        // straight up, so 0 replaces the bearing.
        double angleInDegree = mIsRotated ? 0 - BEARING_PATH_ARC : bearing - BEARING_PATH_ARC;

        RectF rec = recBearing;
        float radius = (mBearingPathLength);
        rec.set(mCenterX - radius, mCenterY - radius, mCenterX + radius, mCenterY + radius);
        // The gradient runs from translucent blue at the centre to fully transparent at the wedge
        // radius.
        mBearingPaint.setShader(new RadialGradient(mCenterX, mCenterY, mBearingPathLength, 0x660000ff, 255, Shader.TileMode.REPEAT));
        // drawArc measures clockwise from 3 o'clock, so 90 is subtracted to start from north.
        // Example: bearing 30 gives a start of 26 - 90 = -64 and an 8 degree sweep, a wedge from
        // 26 to 34 degrees clockwise from north.
        mCanvas.drawArc(rec, (float) angleInDegree - 90, 2 * BEARING_PATH_ARC, true, mBearingPaint);
    }

    private void DrawReturnPath()
	{
		// Every input must be present and the flight started; otherwise nothing is drawn.
		if(mFlyData == null || 
			mFlyData.getCurrentLocation() == null || 
			mFlyData.getTakeOffLocation() == null || 
			mProjection == null || mSpeedData == null || mDistanceData == null
			|| !mSpeedData.isInFlight())
		{
			return;
		}

		// Both positions are projected to screen pixels, so the visibility test below works in the
		// same units as the view size.
		Point takeOffPoint = mProjection.toScreenLocation(GeoHelper.toLatLng(mFlyData.getTakeOffLocation()));
		Point curPoint = mProjection.toScreenLocation(GeoHelper.toLatLng(mFlyData.getCurrentLocation()));

		int xDiff = Math.abs(takeOffPoint.x -curPoint.x);
		int yDiff = Math.abs(takeOffPoint.y -curPoint.y);

		// Only drawn when the take-off point is off screen
		if(xDiff > mAvailableWidth/2 || yDiff > mAvailableHeight/2)
		{
			// Location.bearingTo gives the initial bearing toward take-off in degrees east of
			// north; heading-up mode then offsets it by the current track.
			float angleInDegreeFromNORTH = mFlyData.getCurrentLocation().bearingTo(mFlyData.getTakeOffLocation());
            double angleInDegree = mIsRotated ? angleInDegreeFromNORTH - mFlyData.getCurrentLocation().getBearing() : angleInDegreeFromNORTH;
            double angleInRad = getRotatedAngleInRad(angleInDegree);

            double cos = Math.cos(angleInRad);
            double sin = Math.sin(angleInRad);
			// The line extends 10 px past the circle, so it pokes out beyond the dashed ring.
			int RPPosX = (int) ((mReturnPathLength + RETURN_PATH_MARQ_LENGTH) * cos);
			int RPPosY = (int) ((mReturnPathLength + RETURN_PATH_MARQ_LENGTH) * sin);
			
			// The stroke fades from opaque red at the centre to faint red at the tip.
			LinearGradient linGradient = new LinearGradient(mCenterX, mCenterY, mCenterX + RPPosX, mCenterY - RPPosY, 0xffff0000, 0x33ff0000, Shader.TileMode.REPEAT);
			mReturnBearingPaint.setShader(linGradient);
			mCanvas.drawLine(mCenterX, mCenterY, mCenterX + RPPosX, mCenterY - RPPosY, mReturnBearingPaint);

            int radius = mReturnPathLength;
            float distance = mDistanceData.getDistanceBetween(mFlyData.getCurrentLocation(), mFlyData.getTakeOffLocation());

            // Labels are anchored at 110% of the radius in the same direction. Example: radius 150
            // puts them 165 px from the centre, beyond the line's tip at 160 px.
            DrawETT((int) (1.1 * radius * cos) + mCenterX, mCenterY - (int) (1.1 * radius * sin), distance, mDistanceData.getUnit(), mSpeedData.ETTToLocationInMS(mFlyData.getCurrentLocation(), mFlyData.getTakeOffLocation()));
		}
	}

	private void DrawWindDirection()
	{
		// The wind arrow has no visibility flag; it is drawn whenever speed data exists.
		if(mSpeedData == null)
			return;

		int windDir = mSpeedData.getWindDirection();
		if(mIsRotated)
			windDir = (int) (windDir - getGPSBearing()) % 360;
		double angleInRad = getRotatedAngleInRad(windDir);
		int wPosX = (int) (mReturnPathLength * Math.cos(angleInRad));
		int wPosY = (int) (mReturnPathLength * Math.sin(angleInRad));

		// Wind arrows are built inverted: the tip sits on the circle and the body extends outward,
		// so the arrow points toward the centre.
		Path path = CreateArrow(mCenterX + wPosX, mCenterY - wPosY, windDir, mArrowWidth, mArrowHeight, true);
		mCanvas.drawPath(path,  mWindArrowPaint);

		if(mIsWindSpeedDisplayed)
		{
			// The label sits 12 px beyond the circle, in the arrow's direction.
			int wsPosX = (int) ((mReturnPathLength+WIND_SPEED_OFFSET) * Math.cos(angleInRad));
			int wsPosY = (int) ((mReturnPathLength+WIND_SPEED_OFFSET) * Math.sin(angleInRad));

			double wSpeed = mSpeedData.getWindSpeed();
	
			DrawWindSpeed(mCenterX + wsPosX, mCenterY - wsPosY, wSpeed, mSpeedData.getUnit()); 
		}
	}

	private void DrawWindSpeed(int x, int y, double windSpeed, String unit)
	{
		// Text on the left half is right-aligned and shifted 5 px further left, and the reverse on
		// the right, so labels grow away from the circle.
		int coef = getQuadrantCoef(x, mCenterX);
		Align align = x < mCenterX ? Align.RIGHT : Align.LEFT;
		// A negative wind speed gives an empty label; otherwise the speed is rounded to whole
		// units, so 12.6 becomes "13 " followed by the unit.
		drawSmallShadowText(windSpeed < 0 ? "" : String.format("%.0f " + unit, windSpeed), x + coef * ANCHOR_OFFSET_LENGTH, y - 5, align);
	}
	
	private void DrawETT(int x, int y, float distance, String unit, long ett)
	{
		int coef = getQuadrantCoef(x, mCenterX);
		Align align = x < mCenterX ? Align.RIGHT : Align.LEFT;
		
		// The distance, shown with two decimals, sits one interline above the anchor, and the
		// time-to-take-off text sits one interline below.
		String distanceString = String.format("%.2f " + unit, distance);
		drawSmallShadowText(distanceString, x + coef * ANCHOR_OFFSET_LENGTH, y - mSmallTextInterlinePixel, align);
	
		String ettString = TimespanHelper.ToStringTimespan(ett);
		drawSmallShadowText(ettString, x + coef * ANCHOR_OFFSET_LENGTH, y + mSmallTextInterlinePixel, align);
	}

	private void DrawSpeedVectors() {

		if(!mIsSpeedVectorsDisplayed || mSpeedData == null)
			return;
		
		float maxAverageSpeed = (float) mSpeedData.getMaxAverageGPSSpeed();
		// A zero or negative maximum skips all drawing, which also keeps the division below from
		// using a zero divisor.
		if(maxAverageSpeed <= 0)
			return;
		
		AverageSpeed[] aSpeeds = mSpeedData.getAverageSpeedsByQuadran();

		// cnt advances even for skipped entries, so each slice keeps its own sector index.
		int cnt = 0;
		for(AverageSpeed aSpeed : aSpeeds)
		{
			float averageSpeed = aSpeed.getAverageSpeed();
			if( averageSpeed > 0)
			{
				// The slice radius scales linearly with the ratio to the maximum, and a slice
				// equal to the maximum ends 3 px inside the circle. Example: radius 150, average
				// 5, maximum 10 gives 147 * 0.5 = 73.5 px.
				float speedToPixel = ((mReturnPathLength - 3) * averageSpeed) / maxAverageSpeed ;
				// Sector i starts at i times the degrees per sector, measured from north, and
				// rotated mode then shifts it by the heading.
				float angle = mIsRotated ? (cnt * mSpeedData.getNbDegreeByQuadrants()) - getGPSBearing() : (cnt * mSpeedData.getNbDegreeByQuadrants()); 
				mAverageSpeedPaint.setShader(new RadialGradient(mCenterX, mCenterY, mReturnPathLength, 0x000000ff, 0x440000ff, Shader.TileMode.REPEAT));
				RectF pieRec = new RectF(mCenterX - speedToPixel, mCenterY - speedToPixel, mCenterX + speedToPixel, mCenterY + speedToPixel);
				mCanvas.drawArc(pieRec, angle - 90, mSpeedData.getNbDegreeByQuadrants(), true, mAverageSpeedPaint);
			}
			cnt++;
		}
	}

	private Path CreateArrow(int x, int y, float angle, int arrowWidthInPixel, int arrowHeightInPixel, boolean isWindArrow )
	{
		Path path = new Path();
		int height = isWindArrow ? -arrowHeightInPixel : arrowHeightInPixel; 
		path.lineTo(-arrowWidthInPixel/2, height);
		path.lineTo(arrowWidthInPixel/2, height);
		path.lineTo(0, 0);
		path.close();
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		path.transform(matrix);
		path.offset(x, y);
		return path;
    }
    
    /**
     * Converts a compass bearing, clockwise from north, into a math angle, counter-clockwise from
     * east: 90 becomes 0, 0 becomes 90 and 180 becomes -90.
     */
    private double getRotatedAngleInRad(double angleInDegree) {
		return Math.toRadians((90 - angleInDegree) % 360);
		}


	private void drawSmallShadowText(String text, int x, int y, Align align)
	{
		mETTTextOutlinePaint.setTextAlign(align);
		mCanvas.drawText(text, x, y, mETTTextOutlinePaint);
	}
	
	private int getQuadrantCoef(int x, int centerX) 
	{
		// Returns -1 left of the centre and 1 at or right of it; callers use it to push labels
		// outward.
		return x < centerX ?-1 : 1;
	}

    private float getGPSBearing()
    {
        // Falls back to 0 (north) when no fix exists, so rotated mode then matches north up.
        return mFlyData == null || mFlyData.getCurrentLocation() == null ? 0 : mFlyData.getCurrentLocation().getBearing();
    }
}
