/*
 * Shows the flight phase as a colored status label. The constructor inflates the layout, and
 * onFinishInflate finds the label, sets the waiting text and keeps the label's background. Each
 * updateDisplay call then picks the text and background color from the phase. For any phase other
 * than in flight or grounded, the GPS flag set through setGpsAcquired decides between a GPS-ready
 * message and a waiting message.
 */
package com.alvoto.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.alvoto.R;
import com.alvoto.data.FlightData;

/**
 * Shows the current flight status.
 */
public class FlightStatusView extends InstrumentView
{
	private TextView tvStatus;
    /**
     * Starts true, so until setGpsAcquired(false) is called, any other phase shows the GPS-ready
     * text. A change shows only on the next updateDisplay call.
     */
    private boolean _gpsAcquired = true;
    /**
     * Kept so updateDisplay can recolor the label. The layout must give the label a
     * GradientDrawable background, or the cast fails.
     */
    GradientDrawable background;

    public void setGpsAcquired(boolean acquired)
    {
        _gpsAcquired = acquired;
    }


    public FlightStatusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initLayout(context, R.layout.view_flight_status);
    }
	
    /**
     * Lets a caller supply another layout, which must still contain a flightStatus TextView.
     */
    public FlightStatusView(Context context, AttributeSet attrs, int resource)
    {
        super(context, attrs);
        initLayout(context, resource);
    }

    /** Initialize internal layout and variables. Must be called before anything else. */
    private void initLayout(Context context, int resource)
    {
        setWillNotDraw(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(resource, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvStatus = (TextView) findViewById(R.id.flightStatus);
        tvStatus.setText(getResources().getString(R.string.flight_status_wait));
        background = (GradientDrawable)tvStatus.getBackground();
    }

    public void updateDisplay (FlightData.FlightPhase phase)
    {
        int color;
        String text;
        switch (phase)
        {
            case IN_FLIGHT:
                text = getResources().getString(R.string.flight_status_in_flight);
                color = getResources().getColor(R.color.flight_phase_flying);
                break;
            case GROUNDED:
                text = getResources().getString(R.string.flight_status_grounded);
                color = getResources().getColor(R.color.flight_phase_grounded);
                break;
            // The GPS-ready case reuses the grounded color, and only the text differs.
            default:
                if (_gpsAcquired)
                {
                    text = getResources().getString(R.string.flight_status_gps_ok);
                    color = getResources().getColor(R.color.flight_phase_grounded);
                }
                else
                {
                    text = getResources().getString(R.string.flight_status_wait);
                    color = getResources().getColor(R.color.flight_phase_waiting);
                }
                break;
        }
        tvStatus.setText(text);
        // Needs onFinishInflate to have run, since both tvStatus and background are set there.
        background.setColor(color);
    }
	
}
