/*
 * Builds the history screen once, in onCreate. Each stored row from MyDB, newest first, is parsed
 * by Gson into a History and formatted through the history_item string. The results are shown one
 * line per session in a plain list, which is not refreshed while the screen stays open.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.fenvaro.tools.soundmeter.R;
import cn.fenvaro.tools.soundmeter.app.BaseActivity;
import cn.fenvaro.tools.soundmeter.db.MyDB;
import cn.fenvaro.tools.soundmeter.models.History;
import cn.fenvaro.tools.soundmeter.models.HistoryModel;

/** Lists every saved session. */
public class HistoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		Gson gson = new Gson();
		// Formats the start time in the device's default locale and style.
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		List<String> items = new ArrayList<>();
		for (HistoryModel historyModel : MyDB.getInstance(this).getHistoryModels()) {
			History history = gson.fromJson(historyModel.getHistoryJson(), History.class);
			// Duration is divided by 1000 because formatElapsedTime takes seconds; for example,
			// 1500 ms becomes 1, shown as 00:01.
			items.add(getString(R.string.history_item,
					dateFormat.format(new Date(history.getStartTime())),
					DateUtils.formatElapsedTime(history.getDuration() / 1000),
					history.getStatu(), history.getMinValue(), history.getAvgValue(),
					history.getMaxValue()));
		}
		ListView listView = (ListView) findViewById(R.id.history_list);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
	}
}
