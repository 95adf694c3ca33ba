/*
 * Provides a ConstraintLayout that inflates a layout resource into itself and exposes the text of
 * its instrumentTitle view as a title. The two-argument constructor uses view_cockpit_placeholder,
 * and the three-argument one uses a layout the caller chooses. The title view is looked up only
 * once inflation from XML finishes.
 */
package com.alvoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvoto.R;

/**
 * Custom layout that can be used as a titled placeholder for instruments.
 */
public class CockpitLayoutPlaceholder extends ConstraintLayout {
	
    private TextView tvTitle;

    /**
     * Ignored until onFinishInflate has found the title view.
     */
    public void setTitle( String title) {
        if (this.tvTitle != null) {
            this.tvTitle.setText(title);
        }
    }

    public String getTitle() {
        // Unlike setTitle, this has no null check, so the title view must be found first.
        return (String) this.tvTitle.getText();
    }


	public CockpitLayoutPlaceholder(Context context, AttributeSet attrs, int resource) {
		super(context, attrs);
        initLayout(context, resource);
    }

	public CockpitLayoutPlaceholder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, R.layout.view_cockpit_placeholder);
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
        // Must run after super.onFinishInflate, and relies on the constructor having already
        // inflated the internal layout that holds instrumentTitle.
        this.tvTitle = (TextView) findViewById(R.id.instrumentTitle);
    }
	
}
