/*
 * Shows tips from a string-array resource one at a time, starting at the index passed in the
 * "current_tip" extra. Next shows the following tip, wrapping to the first after the last. Close,
 * or the first press of Back, returns RESULT_OK with the index of the next unshown tip and the
 * checkbox state, so the caller can resume the sequence later.
 */
package com.alvoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class TipsActivity extends Activity {
	/**
	 * Same key for the incoming start index and the outgoing next index.
	 */
	public static final String CURRENT_TIP_FROM_DIALOG = "current_tip";
	public static final String DISPLAY_TIPS_AT_STARTUP = "display_tips_startup";

	private TextView tvTipView;
	private CheckBox cbShow;

	private int mCurrentTip;
	private String[] mTips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips);

		Button btNext = findViewById(R.id.nextTip);
		btNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayTip();
			}
		});
		Button btClose = findViewById(R.id.closeTip);
		btClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveAndQuit();
			}
		});

		tvTipView = findViewById(R.id.tip);
		cbShow = findViewById(R.id.cbShow);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Extras are required, and the index must lie in 0..tips.length-1 or displayTip throws
		// ArrayIndexOutOfBoundsException.
		mCurrentTip = getIntent().getExtras().getInt(CURRENT_TIP_FROM_DIALOG);
		mTips = getResources().getStringArray(R.array.tips);

		displayTip();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the initial press (repeat count 0) is handled; returning true consumes it, so
		// default Back handling, which would finish with RESULT_CANCELED, does not run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			saveAndQuit();
			return true; //avoid the back.
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the tip at mCurrentTip, then advances with wraparound, so the field always holds the
	 * next index: with 5 tips, showing index 4 moves it to 5 and then back to 0.
	 */
	private void displayTip() {
		tvTipView.setText(mTips[mCurrentTip]);
		mCurrentTip++;
		if (mCurrentTip == mTips.length)
			mCurrentTip = 0;
	}

	private void saveAndQuit()
	{
		Intent intent = new Intent(this, TipsActivity.class);

		// Next unshown tip, not the one on screen.
		intent.putExtra(CURRENT_TIP_FROM_DIALOG, mCurrentTip);
		intent.putExtra(DISPLAY_TIPS_AT_STARTUP, cbShow.isChecked());
		setResult(RESULT_OK, intent);
		finish();
	}

}
