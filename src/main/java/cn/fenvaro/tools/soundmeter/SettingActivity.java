/*
 * Shows a single switch for the isScreenOn setting and stores each change in the shared
 * preferences that BaseActivity opens. The theme comes from the launching intent's isLight extra.
 * When nothing is stored yet, the switch starts checked.
 */
package cn.fenvaro.tools.soundmeter;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import cn.fenvaro.tools.soundmeter.app.BaseActivity;

public class SettingActivity extends BaseActivity {

	private Switch screenOnSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// MainActivity passes its isLight, which is true while the dark theme is showing.
		setTheme(getIntent().getBooleanExtra("isLight", false) ? R.style.AppThemeDark : R.style.AppTheme);
		// This runs after setTheme, so the layout inflated below already uses the chosen style; it
		// also sets sharedPreferences, which the next lines read.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		screenOnSwitch = (Switch) findViewById(R.id.screen_on_switch);
		screenOnSwitch.setChecked(sharedPreferences.getBoolean("isScreenOn", true));
		screenOnSwitch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == screenOnSwitch) {
			// commit writes synchronously, so the value is stored before this returns.
			sharedPreferences.edit().putBoolean("isScreenOn", screenOnSwitch.isChecked()).commit();
		}
	}
}
