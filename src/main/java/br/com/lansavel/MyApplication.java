package br.com.lansavel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.TextView;

import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.ProjectDetails;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.danlew.android.joda.JodaTimeAndroid;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The Class MyApplication.
 */
@EApplication
public class MyApplication extends Application {

	public static final String PHOENIX_API_URL = "https://api.example//api/v2/";

	@Pref
	PrefUser_ prefUser;

	public static Tracker tracker;
	public static GoogleAnalytics analytics;

	private static DBOpenHelper openHelper;

	/**
	 * Instance atual da Classe
	 */
	private static MyApplication instance;

	/**
	 * Broadcast receiver para verificar se o dispositivo esta online ou offline.
	 */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager)
				context.getSystemService(CONNECTIVITY_SERVICE);

			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// No active network gives null, which counts as offline. The flag stays false until
			// this receiver first runs.
			mIsConnected = activeNetwork != null && activeNetwork.isConnected();
		}

	};

	/**
	 * Store if the device is connected/disconnected.
	 */
	static boolean mIsConnected;

	/* (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		registerReceiver(
			mConnReceiver,
			new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// The static helpers below all read instance. Anything that calls them before this line
		// meets a null instance.
		instance = this;

		JodaTimeAndroid.init(this);

		setupAnalyticsIfNeeded(this);

	}

	/**
	 * Setup analytics if needed.
	 *
	 * @param context
	 *          the context
	 */
	public static void setupAnalyticsIfNeeded(Context context) {
		// Both objects are recreated if either one is missing, so they always come from the same
		// GoogleAnalytics instance.
		if (analytics == null || tracker == null) {
			analytics = GoogleAnalytics.getInstance(context);
			// 30 * 60 = 1800 seconds between automatic dispatches.
			analytics.setLocalDispatchPeriod(30 * 60); //every 30 Minutes
			tracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.tracker_id));
		}
	}

	/**
	 * Converte dp para pixels
	 *
	 * @param dp
	 *          the dp
	 * @return int pixels
	 */

	public static int dpToPixels(int dp) {
		float density = instance.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5 pixels instead of 4.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Seta o typeface fonte para TextViews de acordo com o nome da fonte passado
	 * para o método
	 *
	 * @param tv
	 *          textView , fontFileName
	 */

	public static void setTypeface(TextView tv, String fontFileName) {
		// A new Typeface is loaded on every call.
		Typeface tf = Typeface.createFromAsset(instance.getAssets(), "fonts/" + fontFileName);
		tv.setTypeface(tf);
	}

	/**
	 * Get user token saved in shared pref
	 */
	public static String getAuthToken() {
		// Returns an empty string when no token has been saved.
		return instance.prefUser.token().getOr("");
	}

	/**
	 * Gets the dB helper.
	 *
	 * @return the dB helper
	 */
	public static DBOpenHelper getDBHelper() {
		// The helper is created lazily on first use with the application context and then shared
		// by every caller.
		if (openHelper == null) {
			openHelper = new DBOpenHelper(instance);
		}
		return openHelper;
	}

	/**
	 * Check email is valid.
	 *
	 * @param target
	 *          the target
	 * @return true, if successful
	 */
	public final static boolean isValidEmail(CharSequence target) {
		return target == null ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Verify user is project manager from a canvas
	 *
	 * @param canva
	 *          the canva
	 * @return true, if is project manager
	 */
	public static boolean isProjectManager(ProjectDetails canva) {
		boolean isProjectManager = false;
		try {
			// Any exception, such as a null canvas, a missing manager or an unset id, makes this
			// return false.
			isProjectManager = (instance.prefUser.id().get() == canva.getProjectManager().getId());
		}
		catch (Exception e) {
		}
		return isProjectManager;
	}

	/**
	 * Gets the app version.
	 *
	 * @return the app version
	 */
	public static String getAppVersion() {
		String version = "";
		try {
			// If the package lookup fails, the version is returned as an empty string.
			PackageInfo pInfo = instance.getPackageManager().getPackageInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
			version = pInfo.versionName;
		}
		catch (Exception e) {
		}
		return version;
	}

	/**
	 * Send email.
	 *
	 * @param to
	 *          the to
	 * @param subject
	 *          the subject
	 * @param text
	 *          the text
	 */
	public static void sendEmail(String to[], String subject, String text) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// NEW_TASK is needed because this starts from the application context, not from an
		// activity.
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		instance.startActivity(emailIntent);
	}

	/**
	 * Track analytics event
	 *
	 * @param labelResCategory
	 *          the label res category
	 * @param labelResAction
	 *          the label res action
	 * @param labelResValue
	 *          the label res value
	 */
	public static void trackEvent(int labelResCategory, int labelResAction, int labelResValue) {
		// Trackers are recreated here if they are missing, so events sent before onCreate finished
		// setup are not dropped.
		MyApplication.setupAnalyticsIfNeeded(MyApplication.instance);
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder().setCategory(
				MyApplication.instance.getString(labelResCategory)).setAction(
				MyApplication.instance.getString(labelResAction)).setLabel(
				MyApplication.instance.getString(labelResValue)).build());
		}
	}

	/**
	 * Track analytics screen view
	 *
	 * @param resIdScreen
	 *          the res id screen
	 */
	public static void trackScreen(int resIdScreen) {
		MyApplication.setupAnalyticsIfNeeded(MyApplication.instance);
		if (tracker != null) {
			tracker.setScreenName(MyApplication.instance.getString(resIdScreen));
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
			// Screen views are dispatched at once instead of waiting for the 30 minute period.
			GoogleAnalytics.getInstance(instance).dispatchLocalHits();
		}
	}
}
