/* Stand-in for the maker's promotion SDK, whose server can't be had here: it has no apps to promote. */
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PromotionSDK {

	private static Activity activity;
	private static LoadAppInfoListener listener;
	private static ArrayList<GiftEntity> appInfoList = new ArrayList<>();

	public static void init(Activity activity, LoadAppInfoListener listener, String url) {
		PromotionSDK.activity = activity;
		PromotionSDK.listener = listener;
	}

	public static void startAppInfoLoadTask() {
		final LoadAppInfoListener loadListener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loadListener.onAppInfoLoaded(new ArrayList<GiftEntity>());
			}
		});
	}

	public static void InitAppInfoList(ArrayList<GiftEntity> result) {
		appInfoList = result;
	}

	public static Drawable getGiftIconForActionBar() {
		GradientDrawable icon = new GradientDrawable();
		icon.setShape(GradientDrawable.OVAL);
		icon.setColor(0xffe53935);
		icon.setSize(48, 48);
		return icon;
	}

	public static void startPlayIconInfo(View layout, ImageView icon, TextView appInfo) {
		layout.setVisibility(appInfoList.isEmpty() ? View.GONE : View.VISIBLE);
	}

	public static void exitWithRate() {
		activity.finish();
	}

	public static void rateForUs() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	public static void onDes() {
		// no load task runs here, so there is nothing to cancel
	}
}
