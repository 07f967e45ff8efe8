/*
 * Base for the app's screens: onCreate opens the private preferences file "soundmeter" and points
 * FileUtil.folder at internal storage, so a subclass must call super.onCreate before using either.
 */
package cn.fenvaro.tools.soundmeter.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.fenvaro.tools.soundmeter.utils.FileUtil;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

	protected SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences("soundmeter", MODE_PRIVATE);
		FileUtil.folder = getFilesDir();
	}

	@Override
	public void onClick(View v) {
	}
}
