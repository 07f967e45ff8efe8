/*
 * Runs the sound level meter screen. Once microphone permission is granted, resumeListener starts
 * a recorder writing to a temporary file, and one background thread turns its peak amplitude into
 * decibels about ten times a second. Each sample is adjusted by a user calibration offset and fed
 * to the dial and spectrum views. It also updates shared min, average and max fields, and a
 * Handler redraws the digit images and text on the main thread. A Chronometer tracks listening
 * time across pauses, and Save stores the session as Gson JSON through MyDB. Theme, screen-on,
 * calibration and promotion state come from sharedPreferences and PromotionSDK.
 */
package cn.fenvaro.tools.soundmeter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaro.tools.soundmeter.app.BaseActivity;
import cn.fenvaro.tools.soundmeter.db.MyDB;
import cn.fenvaro.tools.soundmeter.models.History;
import cn.fenvaro.tools.soundmeter.models.HistoryModel;
import cn.fenvaro.tools.soundmeter.utils.DeviceUtil;
import cn.fenvaro.tools.soundmeter.utils.FileUtil;
import cn.fenvaro.tools.soundmeter.utils.MyMediaRecorder;
import cn.fenvaro.tools.soundmeter.utils.World;
import cn.fenvaro.tools.soundmeter.views.HistoryActivity;
import cn.fenvaro.tools.soundmeter.views.MySpectrumView;
import cn.fenvaro.tools.soundmeter.views.SoundDiscView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.GiftActivity;
import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.LoadAppInfoListener;
import net.fenvaro.android.xmlparser.PromotionSDK;

/**
 * Also acts as the click listener for its own buttons, because BaseActivity's onClick is
 * overridden and then called first. It also receives navigation drawer selections and the
 * promotion app list when PromotionSDK finishes loading it.
 */
public class MainActivity extends BaseActivity implements
		NavigationView.OnNavigationItemSelectedListener,
		LoadAppInfoListener {

	private LinearLayout mainLayout;
	private MyMediaRecorder mRecorder;
	/**
	 * Gates sampling. The worker thread keeps looping while this is false but skips reading the
	 * recorder. pauseListener clears it, resumeListener sets it, and an interrupt of the worker
	 * also clears it.
	 */
	private boolean bListener = true;
	/**
	 * Loop condition of the single worker thread. onDestroy sets it to false so the loop ends
	 * after its current 100 ms sleep.
	 */
	private boolean isThreadRun = true;
	private Thread thread;
	/**
	 * Last raw amplitude read from the recorder. The starting value is overwritten by the first
	 * read.
	 */
	float volume = 10000;
	private SoundDiscView soundDiscView;
	private LinearLayout currentLayout,minLayout, avgLayout, maxLayout, imgLayout;
	private TextView maxUnitTv,minUnitTv, avgUnitTv;
	private FrameLayout mContainer;
	private MySpectrumView mySpectrumView;
	private ImageView bwImg, pauseImg, startImg, saveImg;

	private FrameLayout cancelBtn, okBtn;
	private ImageView addImg, reduceImg;
	private TextView calibrateTv,calibrateTipTv, calibrateTagTv,okTv,cancelTv,levelTv;
	private LinearLayout calibrateLayout,addLayout;
	private Chronometer chronometer;
	/**
	 * Session statistics in calibrated decibels, written by the worker thread. A minValue of 0 is
	 * the "no sample yet" marker tested in refreshThreeValue. onRecordReset sets all four back to
	 * 0.
	 */
	private float minValue = 0, avgValue = 0, maxValue = 0, sumValue = 0;
	private float currentValue = 0;
	/**
	 * calibrateValue is the decibel offset added to every sample and is persisted in onDestroy.
	 * tempCalibrateValue holds the value from when the calibration panel opened, so Cancel can
	 * restore it.
	 */
	private float calibrateValue = 0,tempCalibrateValue=0;

	/**
	 * Number of samples summed into sumValue. It is the divisor of the running average.
	 */
	private int refreshValueTimes = 0;

	Toolbar toolbar;


	public String mainBackgroundColor = "#f2f2f2";
	/**
	 * Holds the opposite of the theme currently shown, because setUiByIsLight flips it after
	 * applying a theme. When this is false, the light theme is on screen.
	 */
	public boolean isLight = true;

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * The only permission requested here. Recording starts only after it is granted.
	 */
	String[] needPermissions = new String[]{Manifest.permission.RECORD_AUDIO};

	private static final int REQUEST_PERMISSION_NEED_CODE=1;

	/**
	 * True when no session is running. The next resumeListener then stamps startTime and shows the
	 * Save button. onRecordReset sets it back to true.
	 */
	boolean isStart = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: preferences and the wake lock are set up before initViews, and the
		// permission check comes last. That check may start recording at once, which needs every
		// view and the recorder to exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		PromotionSDK.init(this, this,
				"http://www.promotions.example/promotion/toolsgift/");
		PromotionSDK.startAppInfoLoadTask();

		// Restores the offset saved in onDestroy. It defaults to 0 on first run.
		calibrateValue=sharedPreferences.getFloat("calibrateValue", 0);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A screen-bright wake lock keeps the display on while measuring. onResume and onPause
		// acquire and release it, but only when the isScreenOn preference is true.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"My Lock");
		// Non reference-counted, so a single release undoes any number of acquires from repeated
		// onResume calls.
		wakeLock.setReferenceCounted(false);
		initViews();
		showMainAD();
		//GoogleAd
		googleInterstitialAd =new InterstitialAd(this);
		googleInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		final AdRequest openAdRequest = new AdRequest.Builder().build();
		googleInterstitialAd.loadAd(openAdRequest);
		// After the interstitial is dismissed, the same request is loaded again, so isLoaded can
		// become true for the next show in onClick.
		googleInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				googleInterstitialAd.loadAd(openAdRequest);
			}
		});
		// If permission is already held, this starts listening immediately. Otherwise the result
		// arrives in onRequestPermissionsResult.
		checkAndRequestPermission(this,needPermissions, REQUEST_PERMISSION_NEED_CODE);

	}
	
	/**
	 * Collects only the permissions not yet granted and asks for them in one request. When every
	 * one is already granted, no dialog is shown and listening resumes directly.
	 */
	private void checkAndRequestPermission(Activity activity, String[] permissions,int requestCode){
		List<String> needRequestPermissions = new ArrayList<>();
		//多个权限进行过滤
		for (String permission : permissions) {
			if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				//未被允许
				needRequestPermissions.add(permission);
			}
		}
		// Copies the list into an array because requestPermissions takes a String array.
		if (!needRequestPermissions.isEmpty()){
			String[] requestPermissions = new String[needRequestPermissions.size()];
			for (int i = 0; i < needRequestPermissions.size(); i++) {
				requestPermissions[i]=needRequestPermissions.get(i);
			}
			ActivityCompat.requestPermissions(activity, requestPermissions,requestCode);
		}else{
			resumeListener();
		}
	}
	
	/**
	 * 查看权限是否允许
	 */
	private void resoleRequestPermissionsResult(final Activity activity,final String[] permissions, int[] grantResults) {
		// Handles each result separately. A grant resumes listening. A denial opens a dialog that
		// cannot be cancelled: Exit finishes the activity, and OK either re-requests or opens the
		// app's system settings page.
		for (int i = 0; i < grantResults.length; i++) {
			final int pos = i;
			//已允许
			if (PackageManager.PERMISSION_GRANTED==grantResults[pos]){
				resumeListener();
			}else{
				//被禁止
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.tip));
				builder.setIcon(R.mipmap.logo2);
				builder.setMessage(getString(R.string.pemission_tip));
				builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface which, int arg1) {
						// When the platform says no rationale should be shown after a denial, the
						// system dialog will not appear again. So the user is sent to the app
						// details settings page and this activity finishes instead of
						// re-requesting.
						if(!ActivityCompat.shouldShowRequestPermissionRationale(activity,permissions[pos])){
							MainActivity.this.startActivity(getAppDetailSettingsIntent());
							MainActivity.this.finish();
						}else{
							//重新请求
							checkAndRequestPermission(activity, needPermissions,REQUEST_PERMISSION_NEED_CODE);
						}
					}
				});
				builder.setNegativeButton(getString(R.string.exit),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface which, int arg1) {
						MainActivity.this.finish();
					}
				});
				builder.setCancelable(false);
				builder.create().show();
			}
		}
	}
	
	/**
	 * Only results with REQUEST_PERMISSION_NEED_CODE are handled. Other request codes get just the
	 * superclass handling.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//requestCode 是请求时候的requestCode
		if(REQUEST_PERMISSION_NEED_CODE==requestCode){
			resoleRequestPermissionsResult(this,permissions,grantResults);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with request code 99 re-runs the permission check, so listening starts if
		// access was granted meanwhile. Other results are ignored.
		if(requestCode==99){
			checkAndRequestPermission(this, needPermissions,REQUEST_PERMISSION_NEED_CODE);
		}
	}

	/**
	 * 获取应用详情页面intent
	 */
	private Intent getAppDetailSettingsIntent() {
		// NEW_TASK lets the settings screen open as its own task, since this activity finishes
		// right after starting it.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// API 9 and up use the app details settings action with a package: URI. API 8 and below
		// name the settings component directly and pass the package name as an extra.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName",
					getPackageName());
		}
		return intent;
	}

	InterstitialAd googleInterstitialAd;
	/**
	 * Adds a smart banner to the googlead container. The container is made visible only once an ad
	 * has loaded.
	 */
	public void showMainAD() {
		AdView adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.SMART_BANNER);
		AdRequest adRequest = new AdRequest.Builder().build();
		final LinearLayout adContainer = (LinearLayout) findViewById(R.id.googlead);
		adContainer.addView(adView);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				adContainer.setVisibility(View.VISIBLE);
			}
		});
		adView.loadAd(adRequest);

	}

	/**
	 * Header views of the navigation drawer. They are passed to PromotionSDK each time the drawer
	 * opens.
	 */
	private View playIconLayout;
	private ImageView icon_img;
	private TextView app_info;

	/**
	 * Binds every view, registers this activity as the click listener, sizes the dial and the
	 * button column from the screen size, and applies the saved theme last. setUiByIsLight reads
	 * views found earlier in this method.
	 */
	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Promotion content in the drawer header is refreshed on every open, not just
				// once.
				PromotionSDK.startPlayIconInfo(playIconLayout, icon_img,app_info);
			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		};

		drawer.setDrawerListener(drawerListener);

		toolbar.setNavigationIcon(R.mipmap.icon_menu);

		// The toolbar menu icon toggles the start-side drawer open or closed.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (drawer.isDrawerOpen(Gravity.START)) {
					drawer.closeDrawer(Gravity.START);
				} else {
					drawer.openDrawer(Gravity.START);
				}
			}

		});

		NavigationView mNavigationView = (NavigationView) findViewById(R.id.nav_view);
		mNavigationView.setNavigationItemSelectedListener(this);
		// All three lookups search header view 0, which the navigation layout must provide.
		playIconLayout = mNavigationView.getHeaderView(0).findViewById(R.id.promotion_play_icon_layout);
		icon_img=(ImageView)mNavigationView.getHeaderView(0).findViewById(R.id.promotion_play_icon_layout_icon);
		app_info=(TextView)mNavigationView.getHeaderView(0).findViewById(R.id.promotion_play_icon_layout_app_info);

		mRecorder = new MyMediaRecorder();
		soundDiscView = (SoundDiscView) findViewById(R.id.soundDiscView);
		// The dial is a square two thirds of the screen width. For example, a 1080 px wide screen
		// gives 720 by 720 px.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				(int) (DeviceUtil.getScreenWidth(this) / 1.5),
				(int) (DeviceUtil.getScreenWidth(this) / 1.5));
		p.gravity = Gravity.CENTER;
		soundDiscView.setLayoutParams(p);

		mySpectrumView = (MySpectrumView) findViewById(R.id.mySpectrumView);
		mySpectrumView.setMainActivity(this);
		currentLayout = (LinearLayout) findViewById(R.id.current_tv_layout);
		minLayout = (LinearLayout) findViewById(R.id.min_tv_layout);
		avgLayout = (LinearLayout) findViewById(R.id.avg_tv_layout);
		maxLayout = (LinearLayout) findViewById(R.id.max_tv_layout);

		maxUnitTv = (TextView) findViewById(R.id.max_unit_tv);
		minUnitTv = (TextView) findViewById(R.id.min_unit_tv);
		avgUnitTv = (TextView) findViewById(R.id.avg_unit_tv);

		imgLayout = (LinearLayout) findViewById(R.id.img_layout);
		// Places the button column with left and top margins. On a 1080 by 1920 px screen the left
		// margin is 1080*5/6 = 900 and the top is 1920/5 + 1920/16 = 384 + 120 = 504.
		FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		p2.setMargins(DeviceUtil.getScreenWidth(this) * 5 / 6,
				DeviceUtil.getScreenHeight(this) / 5
						+ DeviceUtil.getScreenHeight(this) / 16, 0, 0);
		imgLayout.setLayoutParams(p2);

		bwImg = (ImageView) findViewById(R.id.black_white_img);
		pauseImg = (ImageView) findViewById(R.id.pause_img);
		startImg = (ImageView) findViewById(R.id.start_img);
		saveImg = (ImageView) findViewById(R.id.save_img);

		saveImg.setOnClickListener(this);
		bwImg.setOnClickListener(this);
		pauseImg.setOnClickListener(this);
		startImg.setOnClickListener(this);

		mContainer = (FrameLayout) findViewById(R.id.main_container);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		// Making the main layout clickable lets it take taps, which onClick then ignores.
		mainLayout.setClickable(true);
		mainLayout.setFocusable(true);
		mainLayout.setOnClickListener(this);
		chronometer = (Chronometer) findViewById(R.id.time_tv);

		calibrateLayout = (LinearLayout) findViewById(R.id.calibrate_layout);
		cancelBtn = (FrameLayout) findViewById(R.id.calibrate_cancel_btn);
		addLayout = (LinearLayout) findViewById(R.id.add_layout);
		okBtn = (FrameLayout) findViewById(R.id.calibrate_ok_btn);
		addImg = (ImageView) findViewById(R.id.calibrate_add_btn);
		reduceImg = (ImageView) findViewById(R.id.calibrate_reduce_btn);
		calibrateTv=(TextView) findViewById(R.id.calibrate_tv);
		calibrateTagTv=(TextView) findViewById(R.id.calibrate_tag_tv);
		calibrateTipTv=(TextView) findViewById(R.id.calibrate_tip_tv);
		okTv=(TextView)findViewById(R.id.ok_tv);
		cancelTv=(TextView)findViewById(R.id.cancel_tv);
		levelTv=(TextView)findViewById(R.id.level_tv);

		levelTv.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		addImg.setOnClickListener(this);
		reduceImg.setOnClickListener(this);

		// The preference stores the flag in its post-toggle form, so it is negated before
		// setUiByIsLight flips it back. For example, a stored false becomes true here, the light
		// theme is applied, and the flag is false again. That same value is saved in
		// onBackPressed.
		isLight=!sharedPreferences.getBoolean("isLight", false);
		setUiByIsLight();
	}

	/**
	 * Maps a calibrated decibel value to a level description in 10 dB bands. For example, 65 falls
	 * in the "< 70" branch and gets level_60, and anything 120 or above gets level_120.
	 */
	private String getLevelText(float cValue) {
		String result = "";
		if (cValue < 20) {
			result = getString(R.string.level_20);

		} else if (cValue < 30) {
			result = getString(R.string.level_20);

		} else if (cValue < 40) {
			result = getString(R.string.level_30);

		} else if (cValue < 50) {
			result = getString(R.string.level_40);

		} else if (cValue < 60) {
			result = getString(R.string.level_50);

		} else if (cValue < 70) {
			result = getString(R.string.level_60);

		} else if (cValue < 80) {
			result = getString(R.string.level_70);

		} else if (cValue < 90) {
			result = getString(R.string.level_80);

		} else if (cValue < 100) {
			result = getString(R.string.level_90);

		} else if (cValue < 110) {
			result = getString(R.string.level_100);

		} else if (cValue < 120) {
			result = getString(R.string.level_110);

		} else {
			result = getString(R.string.level_120);

		}
		return result;
	}
	
	/**
	 * Formats the offset as a signed whole number: 2.0 gives "+2", -3.0 gives "-3" and 0 gives
	 * "+0". The fraction is cut off by the int cast.
	 */
	private String getCalibrateText(){
		String calibrate;
		if(calibrateValue>=0){
			calibrate="+"+String.valueOf((int)calibrateValue);
		}else{
			calibrate=String.valueOf((int)calibrateValue);
		}
		return calibrate;
	}
	
	/**
	 * Applies one of two themes to the toolbar, dial, labels and calibration controls, then flips
	 * isLight so the next call applies the other one. The options menu is rebuilt because
	 * onPrepareOptionsMenu picks the refresh icon from isLight.
	 */
	private void setUiByIsLight() {
		if (isLight) {
			mainBackgroundColor = "#f2f2f2";
			soundDiscView.setImageResource(R.mipmap.second_hand);
			mainLayout.setBackgroundColor(Color.parseColor(mainBackgroundColor));
			toolbar.setBackgroundColor(Color.parseColor("#E5E5E5"));
			addLayout.setBackgroundColor(Color.parseColor("#E5E5E5"));
			toolbar.setTitleTextColor(Color.BLACK);
			toolbar.setNavigationIcon(R.mipmap.icon_menu);
			minUnitTv.setTextColor(Color.parseColor("#424242"));
			maxUnitTv.setTextColor(Color.parseColor("#424242"));
			avgUnitTv.setTextColor(Color.parseColor("#424242"));
			calibrateTipTv.setTextColor(Color.parseColor("#424242"));
			calibrateTv.setTextColor(Color.parseColor("#424242"));
			calibrateTagTv.setTextColor(Color.parseColor("#424242"));
			addImg.setImageResource(R.drawable.add_btn_selector);
			reduceImg.setImageResource(R.drawable.reduce_btn_selector);
			cancelBtn.setBackgroundResource(R.drawable.cancel_btn_selector);
			okBtn.setBackgroundResource(R.drawable.ok_btn_selector);
			cancelTv.setTextColor(Color.parseColor("#424242"));
			okTv.setTextColor(Color.parseColor("#424242"));
			levelTv.setTextColor(Color.parseColor("#424242"));
			chronometer.setTextColor(Color.parseColor("#424242"));
			soundDiscView.setBackgroundResource(R.mipmap.bg_dial);
			mySpectrumView.setIsLight(true);
			setTheme(R.style.AppTheme);
			// After the light theme is applied, the flag becomes false. getNumberImage,
			// onPrepareOptionsMenu and showAboutDialog rely on this and read !isLight as "light
			// theme shown".
			isLight = false;
		} else {
			mainBackgroundColor = "#222125";
			soundDiscView.setImageResource(R.mipmap.second_hand_black);
			mainLayout.setBackgroundColor(Color.parseColor(mainBackgroundColor));
			toolbar.setBackgroundColor(Color.parseColor("#1f1e22"));
			addLayout.setBackgroundColor(Color.parseColor("#1f1e22"));
			toolbar.setTitleTextColor(Color.WHITE);
			toolbar.setNavigationIcon(R.mipmap.icon_menu_black);
			minUnitTv.setTextColor(Color.parseColor("#d3d3d3"));
			maxUnitTv.setTextColor(Color.parseColor("#d3d3d3"));
			avgUnitTv.setTextColor(Color.parseColor("#d3d3d3"));
			calibrateTipTv.setTextColor(Color.parseColor("#d3d3d3"));
			calibrateTv.setTextColor(Color.parseColor("#d3d3d3"));
			calibrateTagTv.setTextColor(Color.parseColor("#d3d3d3"));
			addImg.setImageResource(R.drawable.add_btn_black_selector);
			reduceImg.setImageResource(R.drawable.reduce_btn_black_selector);
			cancelBtn.setBackgroundResource(R.drawable.cancel_btn_black_selector);
			okBtn.setBackgroundResource(R.drawable.ok_btn_black_selector);
			cancelTv.setTextColor(Color.parseColor("#d3d3d3"));
			okTv.setTextColor(Color.parseColor("#d3d3d3"));
			chronometer.setTextColor(Color.parseColor("#d3d3d3"));
			levelTv.setTextColor(Color.parseColor("#d3d3d3"));
			soundDiscView.setBackgroundResource(R.mipmap.bg_dial_black);
			mySpectrumView.setIsLight(false);
			setTheme(R.style.AppThemeDark);
			isLight = true;
		}
		// Rebuilding the menu is what calls onPrepareOptionsMenu again, so the refresh icon
		// matches the new theme.
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
		invalidateOptionsMenu();
	}

	/**
	 * Dispatches by view identity for all buttons registered in initViews. Calibration add and
	 * reduce change the offset right away, so the next sample already uses it.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (bwImg == v) {
			setUiByIsLight();
			// One counter is shared by the theme, start and level-text clicks, and it advances
			// only while an ad is loaded. So the ad shows on the 1st, 4th, 7th and later such
			// clicks. For example, with pos = 3, 3 % 3 == 0 shows the ad and pos becomes 4.
			if(googleInterstitialAd!=null&&googleInterstitialAd.isLoaded()){
				if(interstitialPos++ % 3 == 0){
					googleInterstitialAd.show();
				}
			}
		} else if (v == pauseImg) {
			pauseListener();
		} else if (v == startImg) {
			resumeListener();
			if(googleInterstitialAd!=null&&googleInterstitialAd.isLoaded()){
				if(interstitialPos++ % 3 == 0){
					googleInterstitialAd.show();
				}
			}
		} else if(v==cancelBtn){
			// Cancel swaps the calibration panel back for the spectrum. It also restores the
			// offset saved when the panel was opened, undoing any add or reduce presses.
			mySpectrumView.setVisibility(View.VISIBLE);
			calibrateLayout.setVisibility(View.GONE);
			calibrateValue = tempCalibrateValue;
		} else if(v==okBtn){
			// OK keeps the current offset. It is written to preferences only in onDestroy.
			mySpectrumView.setVisibility(View.VISIBLE);
			calibrateLayout.setVisibility(View.GONE);
		} else if(v==addImg){
			calibrateValue=calibrateValue+1;
		} else if(v==reduceImg){
			calibrateValue=calibrateValue-1;
		} else if(v==mainLayout){
			// clicks on the main layout are consumed without action
		} else if(v==levelTv){
			if(googleInterstitialAd!=null&&googleInterstitialAd.isLoaded()){
				if(interstitialPos++ % 3 == 0){
					googleInterstitialAd.show();
				}
			}
			showAboutDialog();
		} else if(v==saveImg){
			// Saves the session as a History record. Its duration is wall-clock time since
			// startTime, so paused time is included, and its level text is taken from the average.
			// After saving, the session is paused and cleared so the next resume starts a new one.
			History history=new History();
			history.setStartTime(startTime);
			history.setDuration(System.currentTimeMillis()-startTime);
			history.setStatu(getLevelText(avgValue));
			history.setMinValue(minValue);
			history.setAvgValue(avgValue);
			history.setMaxValue(maxValue);
			HistoryModel historyModel=new HistoryModel();
			// The record is stored as a JSON string inside HistoryModel rather than as separate
			// columns.
			historyModel.setHistoryJson(new Gson().toJson(history));
			MyDB.getInstance(this).saveHistoryModel(historyModel);
			pauseListener();
			mySpectrumView.reset();
			onRecordReset();
			startActivity(new Intent(this, HistoryActivity.class));
		}
	}

	/**
	 * Creates the sampling thread only once. Later resumes only reset bListener and restart the
	 * recorder, and the existing loop picks them up.
	 */
	private void startListenAudio() {
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (isThreadRun) {
						try {
							if (bListener) {
								// Reads the recorder's peak amplitude since the previous read,
								// about every 100 ms.
								volume = mRecorder.getMaxAmplitude();
								// Only amplitudes strictly between 0 and 1,000,000 are used. That
								// skips a log of zero and caps the result below 120 dB before
								// calibration.
								if (volume > 0 && volume < 1000000) {
									// Converts amplitude to decibels as 20·log10(volume). For
									// example, 1000 gives 20·3 = 60 dB, and 10000 gives 80 dB.
									World.setDbCount(20 * (float) Math
											.log10(volume));
									soundDiscView.refresh();
									// Adds the calibration offset to the shared reading. With 60
									// dB raw and an offset of +2, currentValue is 62.
									currentValue=World.dbCount+calibrateValue;
									// The spectrum takes a fraction of a 120 dB full scale. For
									// example, 62/120 ≈ 0.52.
									mySpectrumView.update(currentValue/120);
									// The sum and count are updated before refreshThreeValue,
									// which divides them to get the average.
									sumValue=sumValue+currentValue;
									refreshValueTimes=refreshValueTimes+1;
									refreshThreeValue(currentValue);
								}
							}
							// The 100 ms sleep sets the sampling rate to at most about ten
							// readings per second. It also runs while paused, so the loop does not
							// spin.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupt stops sampling by clearing the gate, but the loop keeps
							// running until isThreadRun is false.
							bListener = false;
						}

					}
				}
			});
			thread.start();
		}

	}
	
	/**
	 * Updates min, max and average from the new sample, then posts a redraw to the main-thread
	 * handler.
	 */
	private void refreshThreeValue(float currentValue){
		// A minValue of 0 means no sample yet, so the first reading seeds all three. For example,
		// a first value of 45 sets min, avg and max to 45. A second value of 50 makes max 50 and
		// avg (45+50)/2 = 47.5.
		if(minValue==0){
			minValue=currentValue;
			avgValue=currentValue;
			maxValue=currentValue;
		}else {
			if(currentValue<minValue){
				minValue=currentValue;
			}
			if(currentValue>maxValue){
				maxValue=currentValue;
			}
			avgValue=sumValue/refreshValueTimes;
		}
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Created when the activity is built, so it delivers to the main thread. Each empty message
	 * redraws the calibration line, level text and all four digit rows from the shared fields.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Shows the raw reading next to the offset. For example, currentValue 62 with offset
			// +2 prints "(60+2)" followed by the unit string.
			calibrateTv.setText("("+String.valueOf((int)(currentValue-calibrateValue))+getCalibrateText()+")"+getString(R.string.db));
			levelTv.setText(getLevelText(currentValue));

            // Values are cut to whole numbers before being split into digit characters. For
            // example, 47.5 shows as "47".
            String minStr=String.valueOf((int)minValue);
            String avgStr=String.valueOf((int)avgValue);
            String maxStr=String.valueOf((int)maxValue);
            String currentStr=String.valueOf((int)currentValue);
            // Each row is cleared and rebuilt with one ImageView per character on every message.
            minLayout.removeAllViews();
            avgLayout.removeAllViews();
            maxLayout.removeAllViews();
            currentLayout.removeAllViews();
            // If building the digit rows fails, the error message is shown and the activity
            // restarts itself, finishing this instance.
            try {
                for (int i=0;i<currentStr.length();i++) {
                    currentLayout.addView(getNumberImageForCurrent(currentStr.charAt(i)));
                }

                for (int i=0;i<minStr.length();i++) {
                    minLayout.addView(getNumberImage(minStr.charAt(i)));
                }

                for (int i=0;i<maxStr.length();i++) {
                    maxLayout.addView(getNumberImage(maxStr.charAt(i)));
                }

                for (int i=0;i<avgStr.length();i++) {
                    avgLayout.addView(getNumberImage(avgStr.charAt(i)));
                }
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                MainActivity.this.finish();
            }
		}
	};

    /**
     * Counter shared by the interstitial checks in onClick.
     */
    int interstitialPos =0;
	/**
	 * Points the recorder at the given file. Sampling and the chronometer start only when
	 * startRecorder returns true. A false result or an exception shows a toast instead.
	 */
	public void startRecord(File file) {
		try {
			mRecorder.setMyRecAudioFile(file);
			if (mRecorder.startRecorder()) {
				startListenAudio();
				onRecordStart();

			} else {
				Toast.makeText(this,getString(R.string.start_fail),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e){
			Toast.makeText(this,getString(R.string.start_fail_reason),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen is kept bright only when the isScreenOn preference is true, and it defaults
		// to true. onPause checks the same preference before releasing.
		if(sharedPreferences.getBoolean("isScreenOn", true)){
			wakeLock.acquire();
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			invalidateOptionsMenu();
		}
		MobclickAgent.onResume(this);
	}

	/**
	 * Switches the buttons to the running state, opens the gate and starts a recorder on temp.amr.
	 * Only the first resume after a reset stamps startTime and shows Save, so later pauses and
	 * resumes stay in the same session.
	 */
	private void resumeListener() {
		startImg.setVisibility(View.GONE);
		pauseImg.setVisibility(View.VISIBLE);
		bListener=true;
		// A null file means it could not be created. Then nothing records and a long toast is
		// shown, even though the buttons already show the running state.
		File file = FileUtil.createFile("temp.amr");
		if (file != null) {
			Log.v("file","file ="+file.getAbsolutePath());
			startRecord(file);
			if(isStart){
				isStart=false;
				startTime=System.currentTimeMillis();
				saveImg.setVisibility(View.VISIBLE);
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.create_file_fail),
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Closes the gate before mRecorder.delete(), so the sampling loop stops reading before the
	 * recorder is deleted. Then the chronometer is stopped and its elapsed time kept.
	 */
	private void pauseListener(){
		pauseImg.setVisibility(View.GONE);
		startImg.setVisibility(View.VISIBLE);
		bListener=false;
		mRecorder.delete();
		onRecordPause();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(sharedPreferences.getBoolean("isScreenOn",true)){
			wakeLock.release();
		}
		MobclickAgent.onPause(this);
	}

	/**
	 * Ends the sampling loop by clearing isThreadRun. The thread is not joined, so it may run one
	 * more pass after this. The offset is saved synchronously with commit before the recorder is
	 * released.
	 */
	@Override
	protected void onDestroy() {
		if (thread != null) {
			isThreadRun = false;
			thread = null;
		}
		sharedPreferences.edit().putFloat("calibrateValue", calibrateValue).commit();
		mRecorder.delete();
		PromotionSDK.onDes();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Back closes an open drawer first. Otherwise the theme flag is saved and
		// PromotionSDK.exitWithRate is called instead of the default back handling.
		if (drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		} else {
			sharedPreferences.edit().putBoolean("isLight", isLight).commit();
			PromotionSDK.exitWithRate();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Runs again after each invalidateOptionsMenu. It takes the gift icon from PromotionSDK, which
	 * can change after onAppInfoLoaded, and picks the refresh icon for the current theme.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem item = menu.findItem(R.id.ml_menu_gift);
		item.setIcon(PromotionSDK.getGiftIconForActionBar());
		MenuItem refresh = menu.findItem(R.id.action_refresh);
		// !isLight means the light theme is showing, and in that case the icon_refresh variant is
		// used.
		if (!isLight) {
			refresh.setIcon(R.mipmap.icon_refresh);
		} else {
			refresh.setIcon(R.mipmap.icon_refresh_black);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Refresh pauses, clears the spectrum and the statistics, then resumes. Because
		// onRecordReset set isStart, the resume begins a new session with a new startTime.
		if (id == R.id.action_refresh) {
			pauseListener();
			mySpectrumView.reset();
			onRecordReset();
			resumeListener();
			return true;
		} else if (id == R.id.ml_menu_gift) {
			startActivity(new Intent(this, GiftActivity.class));
		}

		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Opening calibration saves the current offset for Cancel and puts the calibration panel
		// in place of the spectrum.
		if (id == R.id.nav_calibrate) {
			tempCalibrateValue = calibrateValue;
			mySpectrumView.setVisibility(View.GONE);
			calibrateLayout.setVisibility(View.VISIBLE);
		} else if(id==R.id.nav_setting){
			// Passes the theme flag in its flipped form, where false means light.
			Intent intent = new Intent(this, SettingActivity.class);
			intent.putExtra("isLight", isLight);
			startActivity(intent);
		} else if (id == R.id.nav_rate) {
			PromotionSDK.rateForUs();
		} else if (id == R.id.nav_about) {
			showAboutDialog();
		}else if (id == R.id.nav_history) {
			startActivity(new Intent(this, HistoryActivity.class));
		}


		// Every selection closes the drawer, whether or not an item matched.
		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
		return true;
	}
	
	@SuppressWarnings("deprecation")
	private void showAboutDialog(){
		AlertDialog.Builder alertDialog;
		// Always built on the device default dark theme. Only the content layout depends on the
		// current theme.
		alertDialog = new AlertDialog.Builder(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		alertDialog.setTitle(getString(R.string.about));
		if (!isLight) {
			alertDialog.setView(R.layout.about_layout_light);
		} else {
			alertDialog.setView(R.layout.about_layout);
		}
		alertDialog.setNegativeButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * Returns a wrap-content ImageView showing a small digit in the current theme. A character
	 * other than '0' to '9', such as a minus sign, gets an ImageView with no image.
	 */
	private ImageView getNumberImage(char number) {
		ImageView image=new ImageView(this);
		ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
		// !isLight means the light theme is showing, so the dark digit images are used on the
		// light background.
		switch (number) {
		case '0':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_min_0);
			}else{
				image.setImageResource(R.mipmap.icon_number_min_black_0);
			}
			break;
		case '1':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_min_1);
			}else{
				image.setImageResource(R.mipmap.icon_number_min_black_1);
			}
			break;
		case '2':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_min_2);
			}else{
				image.setImageResource(R.mipmap.icon_number_min_black_2);
			}
			break;
		case '3':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_min_3);
			}else{
				image.setImageResource(R.mipmap.icon_number_min_black_3);
			}
			break;
		case '4':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_min_4);	
			}else{
				image.setImageResource(R.mipmap.icon_number_min_black_4);	
			}

			break;
		case '5':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_min_5);
			}else{
				image.setImageResource(R.mipmap.icon_number_min_black_5);
			}

			break;
		case '6':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_min_6);
			}else{
				image.setImageResource(R.mipmap.icon_number_min_black_6);
			}
			break;
		case '7':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_min_7);
			}else{
				image.setImageResource(R.mipmap.icon_number_min_black_7);
			}
			break;
		case '8':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_min_8);
			}else{
				image.setImageResource(R.mipmap.icon_number_min_black_8);
			}
			break;
		case '9':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_min_9);
			}else{
				image.setImageResource(R.mipmap.icon_number_min_black_9);
			}
			break;
		
		}
		image.setLayoutParams(lp);
		return image;
	}
	
	private ImageView getNumberImageForCurrent(char number) {
		ImageView image=new ImageView(this);
		// The large current-value digits are sized from the screen width. On a 1080 px wide screen
		// each is 1080/12 = 90 by 1080/9 = 120 px.
		ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(DeviceUtil.getScreenWidth(this) / 12,DeviceUtil.getScreenWidth(this) / 9);
	
		switch (number) {
		case '0':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_0);
			}else{
				image.setImageResource(R.mipmap.icon_number_black_0);
			}
			break;
		case '1':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_1);
			}else{
				image.setImageResource(R.mipmap.icon_number_black_1);
			}
			break;
		case '2':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_2);
			}else{
				image.setImageResource(R.mipmap.icon_number_black_2);
			}
			break;
		case '3':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_3);
			}else{
				image.setImageResource(R.mipmap.icon_number_black_3);
			}
			break;
		case '4':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_4);	
			}else{
				image.setImageResource(R.mipmap.icon_number_black_4);	
			}

			break;
		case '5':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_5);
			}else{
				image.setImageResource(R.mipmap.icon_number_black_5);
			}

			break;
		case '6':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_6);
			}else{
				image.setImageResource(R.mipmap.icon_number_black_6);
			}
			break;
		case '7':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_7);
			}else{
				image.setImageResource(R.mipmap.icon_number_black_7);
			}
			break;
		case '8':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_8);
			}else{
				image.setImageResource(R.mipmap.icon_number_black_8);
			}
			break;
		case '9':
			if(!isLight){
				image.setImageResource(R.mipmap.icon_number_9);
			}else{
				image.setImageResource(R.mipmap.icon_number_black_9);
			}
			break;
		
		}
		image.setLayoutParams(lp);
		return image;
	}

	/**
	 * Wall-clock time when the current session first started listening. It is the start time and
	 * duration base for saved history.
	 */
	long startTime;
	/**
	 * Listening time in milliseconds collected over previous pauses.
	 */
	private long recordingTime = 0;

	/**
	 * Sets the chronometer base back by the time already collected, so it continues rather than
	 * restarting. For example, after pausing at 30 s, the base becomes now minus 30000 and the
	 * display resumes at 00:30.
	 */
	public void onRecordStart() {
		chronometer.setBase(SystemClock.elapsedRealtime() - recordingTime);
		chronometer.start();
	}

	public void onRecordPause() {
		chronometer.stop();
		// Saves the elapsed time at the moment of pausing so onRecordStart can continue from it.
		recordingTime = SystemClock.elapsedRealtime() - chronometer.getBase();
	}

	public void onRecordReset() {

		// Clears the session flag, elapsed time and statistics and hides Save until the next resume
		// starts a session.
		isStart=true;
		recordingTime = 0;
		minValue = 0;
		avgValue = 0;
		maxValue = 0;
		sumValue = 0;
		refreshValueTimes = 0;
		chronometer.setBase(SystemClock.elapsedRealtime());
		saveImg.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAppInfoLoaded(ArrayList<GiftEntity> result) {
		// Hands the loaded app list to PromotionSDK, then rebuilds the options menu so
		// onPrepareOptionsMenu can fetch an updated gift icon.
		PromotionSDK.InitAppInfoList(result);
		invalidateOptionsMenu();	
	}

}
