/* Stand-in for the maker's promotion SDK, whose server can't be had here: it has no apps to promote. */
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GiftActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setText("No apps to show");
		setContentView(textView);
	}
}
