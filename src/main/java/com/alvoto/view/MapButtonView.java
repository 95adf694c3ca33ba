/*
 * Shows a single image button from an inflated layout and notifies each registered IButtonListener
 * when the image is tapped. The constructor inflates the layout into this view. onFinishInflate
 * then finds the image and attaches its click handler, so setImageResource needs that step to have
 * run first.
 */
package com.alvoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvoto.R;
import com.alvoto.interfaces.IButtonListener;

import java.util.ArrayList;
import java.util.Collection;

public class MapButtonView extends LinearLayout {
    /**
     * Listeners are kept in insertion order, and a listener added twice is notified twice.
     */
    private final Collection<IButtonListener<MapButtonView>> buttonListeners;
    private ImageView ivImage;

    public MapButtonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        buttonListeners = new ArrayList<>();

        InitLayout(context, R.layout.view_map_button);
    }

    public MapButtonView(Context context, AttributeSet attrs, int layoutId){
        super(context, attrs);

        buttonListeners = new ArrayList<>();

        InitLayout(context, layoutId);
    }

    public void addButtonListener(IButtonListener<MapButtonView> listener){
        buttonListeners.add(listener);
    }

    public void removeButtonListener(IButtonListener<MapButtonView> listener){
        buttonListeners.remove(listener);
    }

    /**
     * Returns a fresh array copy, not the live collection.
     */
    public IButtonListener[] getButtonListeners(){
        return buttonListeners.toArray(new IButtonListener[0]);
    }

    private void InitLayout(Context context, int layout)
    {
        this.setWillNotDraw(false);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ivImage = findViewById(R.id.buttonImage);

        // Only taps on the image itself are forwarded; taps elsewhere in the LinearLayout are not.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireOnClick();
            }
        });
    }

    protected void fireOnClick(){
        for(IButtonListener<MapButtonView> listener : buttonListeners)
            listener.onClick(this);
    }

    public void setImageResource(int resId){
        ivImage.setImageResource(resId);
    }
}
