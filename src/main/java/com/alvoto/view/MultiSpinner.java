/*
 * Turns a Spinner into a multi-choice picker. setItems stores the items, default text and listener
 * and clears the ticks. A tap opens an AlertDialog over that same boolean array, and onClick
 * writes each tick into it. onDismiss joins the ticked items into the spinner's one-row adapter
 * and passes the array on. setItems must run before the first tap, because performClick and
 * onDismiss read the fields it sets.
 */
package com.alvoto.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * Spinner whose dialog ticks several items. It shows the ticked items, or the default text when
 * none is ticked, and closing the dialog hands the ticks to the listener.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnDismissListener {

    /**
     * The listener gets the spinner's own array, not a copy, so ticks made in a later dialog
     * change the array it was handed.
     */
    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private List<String> mItems;
    private boolean[] mSelected;
    private String mDefaultText;
    private MultiSpinnerListener mListener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts with no item ticked.
     */
    public void setItems(List<String> items, String defaultText, MultiSpinnerListener listener) {
        mItems = items;
        mDefaultText = defaultText;
        mListener = listener;
        mSelected = new boolean[items.size()];
        showText(defaultText);
    }

    @Override
    public boolean performClick() {
        // The dialog edits mSelected in place. OK only closes it, and every dismissal, including
        // back, ends in onDismiss.
        new AlertDialog.Builder(getContext())
                .setTitle(getPrompt())
                .setMultiChoiceItems(mItems.toArray(new CharSequence[0]), mSelected, this)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(this)
                .show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        mSelected[which] = isChecked;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < mSelected.length; i++) {
            if (mSelected[i]) {
                // The separator is added only once the text holds something. Example: ticks on
                // items 0 and 2 of A, B, C give "A, C".
                text.append(text.length() > 0 ? ", " : "").append(mItems.get(i));
            }
        }
        showText(text.length() > 0 ? text.toString() : mDefaultText);
        mListener.onItemsSelected(mSelected);
    }

    private void showText(String text) {
        // The spinner shows the adapter's only row, so its text is changed by swapping in a new
        // adapter.
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[]{text}));
    }
}
