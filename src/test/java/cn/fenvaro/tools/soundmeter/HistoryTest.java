/*
 * Robolectric tests of saving a session. The save button stores what was measured, returns the
 * main screen to its start state and opens HistoryActivity. The list is then built from the
 * started intent and checked.
 */
package cn.fenvaro.tools.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fenvaro.tools.soundmeter.views.HistoryActivity;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends Phone {

	/**
	 * Checks that the intent targets HistoryActivity, starts that activity from the intent and
	 * returns its list adapter.
	 */
	private static ListAdapter listed(Intent intent) {
		assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
		return ((ListView) history.findViewById(R.id.history_list)).getAdapter();
	}

	@Test
	public void saveStoresSessionResetsItAndOpensHistory() throws Exception {
		// Three seconds at amplitude 1000, which the app shows as 60 dB, so the saved minimum,
		// average and maximum all read 60.0.
		play(3, 1000);
		MainActivity activity = start(true);
		listen(400);
		tap(activity, R.id.save_img);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.start_img).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.save_img).getVisibility());

		ListAdapter items = listed(shadowOf(activity).getNextStartedActivity());
		assertEquals(1, items.getCount());
		String item = items.getItem(0).toString();
		assertTrue(item, item.contains(activity.getString(R.string.level_60)));
		assertTrue(item, item.endsWith("MIN 60.0 dB · AVG 60.0 dB · MAX 60.0 dB"));
	}

	@Test
	public void historyFromDrawerListsEverySavedSession() {
		MainActivity activity = start(true);
		tap(activity, R.id.save_img);
		tap(activity, R.id.start_img);
		tap(activity, R.id.save_img);
		// Clears the history screens opened by the two saves, so the next started activity is the
		// one opened from the drawer.
		shadowOf(activity).clearNextStartedActivities();

		drawer(activity, R.id.nav_history);
		assertEquals(2, listed(shadowOf(activity).getNextStartedActivity()).getCount());
	}
}
