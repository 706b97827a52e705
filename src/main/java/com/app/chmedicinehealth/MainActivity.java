/*
 * Gives subclasses a shared home tab. initView must run after the subclass sets its layout, since
 * it looks up radio_button0 there.
 */
package com.app.chmedicinehealth;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.app.chmedicinehealth.main.MH_ChMH;

/**
 * Base of the screens that use layout main: its bottom bar's home tab leads back to the start
 * screen.
 */
public class MainActivity extends Activity {

	protected RadioButton radio_button0;

	public void initView() {
		radio_button0 = findViewById(R.id.radio_button0);
		// CLEAR_TOP with SINGLE_TOP brings the running start screen forward and finishes the
		// screens above it, rather than stacking a new copy.
		radio_button0.setOnClickListener(v -> startActivity(new Intent(this, MH_ChMH.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)));
	}
}
