/*
 * Shows a latitude and a longitude string in two text views and forwards taps and long presses on
 * the inner layout to registered IInstrumentListener objects. The constructor first reads
 * preferences and registers a change listener, then inflates the layout into this view. Later,
 * onFinishInflate finds the child views, wires the click handlers and applies the text colours.
 * The "floating_writing_color" preference chooses between white text with a dark shadow and dark
 * text with a white shadow, and the colours are applied again each time that key changes.
 */
package com.alvoto.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alvoto.R;
import com.alvoto.interfaces.IInstrumentListener;

import java.util.ArrayList;
import java.util.Collection;

public class LocationView extends RelativeLayout
{
    /**
     * Listeners are kept in insertion order. Adding the same listener twice means it is notified
     * twice, and remove drops only the first match.
     */
    private final Collection<IInstrumentListener<LocationView>> instrumentListeners;
    private TextView tvLatitude;
    private TextView tvLongitude;
    private RelativeLayout relLayout;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly. Without
     * this reference the listener could be garbage collected and colour changes would stop
     * arriving.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private SharedPreferences preferences;

    /**
     * Holds the last text written to each view, starting as "", so a first call with "" writes
     * nothing.
     */
    private String mLatitude = "";
    private String mLongitude = "";

    public LocationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        instrumentListeners = new ArrayList<>();

        initLayout(context, R.layout.view_location);
    }

    public LocationView(Context context, AttributeSet attrs, int layoutId){
        super(context, attrs);

        instrumentListeners = new ArrayList<>();

        initLayout(context, layoutId);
    }

    public void addInstrumentListener(IInstrumentListener<LocationView> listener){
        instrumentListeners.add(listener);
    }

    public void removeInstrumentListener(IInstrumentListener<LocationView> listener){
        instrumentListeners.remove(listener);
    }

    /**
     * Returns a fresh array copy, so callers can keep or iterate it while listeners are added or
     * removed.
     */
    public IInstrumentListener[] getInstrumentListeners(){
        return instrumentListeners.toArray(new IInstrumentListener[0]);
    }

    /**
     * Calls setText only when the text differs from the cached copy. A null argument throws
     * NullPointerException from compareTo. tvLatitude stays null until onFinishInflate has run.
     */
    public void setLatitude(String latitude)
    {
        if (mLatitude.compareTo(latitude) != 0){
            tvLatitude.setText(latitude);
            mLatitude = latitude;
        }
    }

    public void setLongitude(String longitude)
    {
        if (mLongitude.compareTo(longitude) != 0){
            tvLongitude.setText(longitude);
            mLongitude = longitude;
        }
    }

    private void initLayout(Context context, int layout)
    {
        // A ViewGroup skips onDraw by default; clearing this flag lets this view draw.
        this.setWillNotDraw(false);

        // Runs before inflation so that preferences is set by the time onFinishInflate calls
        // updateColorsFromSettings.
        readPreferences();

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layout, this);
    }

    private void updateColorsFromSettings(){
        // A missing preference defaults to true, which makes isWhite false: the text takes the
        // instrument_background colour with a white shadow. Storing false gives white text with an
        // instrument_background shadow. The shadow has radius 3 and an offset of 1,1.
        boolean isWhite = !preferences.getBoolean("floating_writing_color", true);
        tvLatitude.setTextColor(isWhite ? Color.WHITE: ContextCompat.getColor(getContext(), R.color.instrument_background));
        tvLatitude.setShadowLayer(3f, 1,1, isWhite ? ContextCompat.getColor(getContext(), R.color.instrument_background): Color.WHITE);
        tvLongitude.setTextColor(isWhite ? Color.WHITE: ContextCompat.getColor(getContext(), R.color.instrument_background));
        tvLongitude.setShadowLayer(3f, 1,1, isWhite ? ContextCompat.getColor(getContext(), R.color.instrument_background): Color.WHITE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tvLatitude = findViewById(R.id.latitude);
        tvLongitude = findViewById(R.id.longitude);
        relLayout = findViewById(R.id.instrumentLayout);

        relLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fireOnClick();
            }
        });

        // Returning true consumes the long press, so the ordinary click listener does not also
        // fire.
        relLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fireOnLongClick();
                return true;
            }
        });

        updateColorsFromSettings();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void readPreferences()
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
            {
                if (key.equals("floating_writing_color")){
                    updateColorsFromSettings();
                }
            }

        };

        preferences.registerOnSharedPreferenceChangeListener(prefListener);
    }

    /**
     * If a listener adds or removes listeners during this loop, the ArrayList iterator throws
     * ConcurrentModificationException.
     */
    protected void fireOnClick(){
        for(IInstrumentListener<LocationView> listener : instrumentListeners)
            listener.onClick(this);
    }

    protected void fireOnLongClick(){
        for(IInstrumentListener<LocationView> listener : instrumentListeners)
            listener.onLongClick(this);
    }
}
