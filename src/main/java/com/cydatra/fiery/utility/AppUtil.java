/*
 * Static helpers for an Android app: a currency-to-locale table built once at class load, Glide
 * image loading with a shared placeholder and optional blur, muted looping video setup, duration
 * formatting, JSON loading from assets or strings, resource-id lookup by name, and a flash-message
 * system. Almost every helper reaches resources and system services through
 * BaseActivity.getInstance(), so that instance must be set before they run; only getResourceId
 * checks it for null. Each flash message variant packs resource ids and text into a Bundle under
 * fixed keys and hands it to flash_message(Bundle), which starts FlashMessageActivity with those
 * extras. toast routes into the same flash path.
 */
package com.cydatra.fiery.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.activities.FlashMessageActivity;
import com.cydatra.fiery.liverandomvideochat.strangers.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************************
 * Description			: This class is for common methods used in project.
 ********************************************************/
public class AppUtil {
	
	/**
	 * Ordered by the ISO currency code string, so two Currency objects with the same code share
	 * one entry. Each value is one locale that uses that currency; when several locales share a
	 * currency, the later put overwrites, so the last locale from getAvailableLocales wins.
	 */
	public static SortedMap<Currency, Locale> currencyLocaleMap = new TreeMap<>(new Comparator<Currency>() {
		@Override
		public int compare(Currency c1, Currency c2) {
			return c1.getCurrencyCode().compareTo(c2.getCurrencyCode());
		}
	});
	static {
		// Language-only locales make Currency.getInstance throw, and a country with no currency
		// yields null, which the comparator then dereferences; both cases land in the catch and
		// the locale is skipped.
		for (Locale locale : Locale.getAvailableLocales()) {
			try {
				Currency currency = Currency.getInstance(locale);
				currencyLocaleMap.put(currency, locale);
			} catch (Exception exc) {
				// Locale has no currency
			}
		}
	}

	/**
	 * Returns the key unchanged; no lookup table is consulted.
	 */
	public static String translated(String key) {
		return key;
	}

	/********** DEFAULT DECLARATIONS FOR FLASH NOTIFICATION SYSTEM *********/
	public static int flashBackgroundResourceId;
	public static int flashIconResourceId;
	public static int flashTitleColorResourceId;
	public static int flashMessageColorResourceId;
	public static String flashTitle = "";
	public static String flashMessage = "";
	public static boolean flashAutoClose = true;
	public static int flashAutoCloseTime = 3000;

	public static String getPlatformId() {
		String android_id = "";
		// The device's ANDROID_ID, read through the current BaseActivity's content resolver and
		// upper-cased so the same device always yields the same case.
		android_id = Settings.Secure.getString(BaseActivity.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		android_id = android_id.toUpperCase();
		return android_id;
	}

    // === Display Density ===
	// DisplayMetrics.DENSITY_XHIGH - ~2.0
	// DisplayMetrics.DENSITY_HIGH - 1.5
	// DisplayMetrics.DENSITY_MEDIUM - 1.0

	public static float density() {
		// Scale factor from dp to physical pixels for the current screen, read from BaseActivity's
		// resources.
		return BaseActivity.getInstance().getResources().getDisplayMetrics().density;
	}

	public static double withMathRound(double value, int decimal) {

		// 10^decimal sets the rounding position, e.g. value 3.14159 with decimal 2 gives 314.159,
		// rounds to 314, divides back to 3.14. A negative decimal rounds to tens: 1234 with -1
		// becomes 1230. Values whose scaled form passes the long range saturate in Math.round.
		double scale = Math.pow(10, decimal);
		return Math.round(value * scale) / scale;

	}

	public static String numberFormat(double number){

		// Groups digits by three and keeps at most two fraction digits with trailing zeros
		// dropped: 1234567.891 formats as 1,234,567.89 and 1234.5 as 1,234.5. Separators follow
		// the default locale.
		DecimalFormat formatter = new DecimalFormat("#,###,###.##");

		return formatter.format(number);
	}

    // === DP to Pixels ===
	public static int dpToPx(int dps) {
		// Rounds to the nearest pixel: density 1.5 and 285 dp gives 427.5, which rounds to 428.
		return Math.round(AppUtil.density() * dps);
	}

	public static void loadPictureBlurred(final Activity context, final ImageView imageView, String url) {
		// With no activity, nothing is requested and the ImageView keeps whatever it showed.
		if (context == null) return;

		// Load image
		RequestBuilder<Drawable> thumbnailRequest = Glide.with(context)
				.load(url)
				.placeholder(R.drawable.placeholder_logo)
				.fallback(R.drawable.placeholder_logo)
				.error(R.drawable.placeholder_logo)
				.centerCrop()
				.apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)));

		// into() starts the load; Glide.with ties the request to the activity's lifecycle. The
		// placeholder shows while loading, fallback when the url is null, and error when loading
		// fails.
		thumbnailRequest.into(imageView);
	}

	/**
	 * Same blurred, center-cropped load as the url variant, reading from a local file.
	 */
	public static void loadPictureBlurred(final Activity context, final ImageView imageView, final File file) {
		if (context == null) return;

		// Load image
		RequestBuilder<Drawable> thumbnailRequest = Glide.with(context)
				.load(file)
				.placeholder(R.drawable.placeholder_logo)
				.fallback(R.drawable.placeholder_logo)
				.error(R.drawable.placeholder_logo)
				.centerCrop()
				.apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)));

		thumbnailRequest.into(imageView);
	}

	/**
	 * Fragment variant, so the request follows the fragment's lifecycle instead of an activity's.
	 */
	public static void loadPictureBlurred(final Fragment context, final ImageView imageView, String url) {
		if (context == null) return;

		// Load image
		RequestBuilder<Drawable> thumbnailRequest = Glide.with(context)
				.load(url)
				.placeholder(R.drawable.placeholder_logo)
				.fallback(R.drawable.placeholder_logo)
				.error(R.drawable.placeholder_logo)
				.centerCrop()
				.apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)));

		thumbnailRequest.into(imageView);
	}

	/**
	 * Same placeholder handling as the blurred loaders but without the blur transformation.
	 */
	public static void loadPicture(final Activity context, final ImageView imageView, String url) {
		if (context == null) return;

		// Load image
		RequestBuilder<Drawable> thumbnailRequest = Glide.with(context)
				.load(url)
				.placeholder(R.drawable.placeholder_logo)
				.fallback(R.drawable.placeholder_logo)
				.error(R.drawable.placeholder_logo)
				.centerCrop();

		thumbnailRequest.into(imageView);
	}

	/**
	 * File-based unblurred load, center-cropped.
	 */
	public static void loadPicture(final Activity context, final ImageView imageView, final File file) {
		if (context == null) return;

		// Load image
		RequestBuilder<Drawable> thumbnailRequest = Glide.with(context)
				.load(file)
				.placeholder(R.drawable.placeholder_logo)
				.fallback(R.drawable.placeholder_logo)
				.error(R.drawable.placeholder_logo)
				.centerCrop();

		thumbnailRequest.into(imageView);
	}

	/**
	 * Fragment-scoped unblurred load.
	 */
	public static void loadPicture(final Fragment context, final ImageView imageView, String url) {
		if (context == null) return;

		// Load image
		RequestBuilder<Drawable> thumbnailRequest = Glide.with(context)
				.load(url)
				.placeholder(R.drawable.placeholder_logo)
				.fallback(R.drawable.placeholder_logo)
				.error(R.drawable.placeholder_logo)
				.centerCrop();

		thumbnailRequest.into(imageView);
	}

	/**
	 * fitCenter scales the whole image to fit inside the view keeping its aspect ratio, where the
	 * other loaders crop it to fill.
	 */
	public static void loadPictureFitCenter(final Activity context, final ImageView imageView, String url) {
		if (context == null) return;

		// Load image
		RequestBuilder<Drawable> thumbnailRequest = Glide.with(context)
				.load(url)
				.placeholder(R.drawable.placeholder_logo)
				.fallback(R.drawable.placeholder_logo)
				.error(R.drawable.placeholder_logo)
				.fitCenter();

		thumbnailRequest.into(imageView);
	}

	public static void loadVideoToView(String video,final VideoView videoView, final ImageView overlayView, final boolean autoStart) {
		// A null path throws NullPointerException here; an empty path or missing view skips all
		// setup.
		if (!video.equals("") && videoView != null) {
			// Target display width, fixed at 285 dp converted to pixels before preparation.
			final int width = AppUtil.dpToPx(285);

			videoView.setVideoPath(video);
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(final MediaPlayer mp) {
					// Looping, muted playback from the start; all player setup waits for
					// onPrepared because the MediaPlayer only exists once the source is ready.
					mp.setLooping(true);
					ViewGroup.LayoutParams lParams = videoView.getLayoutParams();
					lParams.width = width;
					// Height keeps the video's aspect ratio with integer math, multiplying first:
					// width 570 px and a 1920x1080 video give 570*1080/1920 = 320 (320.625
					// truncated). A video reporting width 0 would divide by zero.
					lParams.height = (width * mp.getVideoHeight() /mp.getVideoWidth());
					videoView.invalidate();
					// Clips drawing to the view's outline, so a shaped background also shapes the
					// video.
					videoView.setClipToOutline(true);
					mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

						@Override
						public boolean onInfo(MediaPlayer mp, int what, int extra) {
							switch (what) {
								case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
									System.out.println("video loaded");
									// The overlay image stays visible until the first video frame
									// actually renders, then is removed from layout; returning
									// false leaves the event unhandled.
									if (overlayView != null) overlayView.setVisibility(View.GONE);
									break;
							}
							return false;
						}
					});
					mp.setVolume(0f, 0f);
					// When autoStart is false, the player stays prepared and paused at the first
					// frame.
					mp.seekTo(0);
					mp.getVideoHeight();
					mp.getVideoWidth();
					if(autoStart)
						mp.start();
				}
			});

			videoView.setDrawingCacheEnabled(true);
			// Returning false reports the error as unhandled, so VideoView runs its own default
			// error handling.
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});
		}
	}

	public static void loadVideoToView(String video,final VideoView videoView, final ImageView overlayView) {
		// Starts playback as soon as the video is prepared.
		loadVideoToView(video, videoView, overlayView,true);
	}

	public static void loadVideoToView(String video,final VideoView videoView) {
		// No overlay to hide, and playback starts automatically.
		loadVideoToView(video, videoView, null,true);
	}

	public static Bitmap decodeImage(int resourceID) {
		Bitmap scaledImage = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// First pass reads only the image dimensions into o without allocating pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(BaseActivity.getInstance().getResources(),
					resourceID,o);
			final int REQUIRED_SIZE=100;
			int width_tmp=o.outWidth, height_tmp=o.outHeight;
			int scale=1;
			while(true)
			{
				// Doubles the sample size while halving again would keep both sides at least 100.
				// For 800x600: scale 2 passes (200, 150), scale 4 fails on height (100, 75), so
				// the final scale is 4 and the bitmap decodes to about 200x150.
				if(width_tmp/scale/2<REQUIRED_SIZE || height_tmp/scale/2<REQUIRED_SIZE)
					break;
				scale*=2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// Second pass decodes at the power-of-two sample size; undecodable resources report
			// size -1 in the first pass, leaving scale 1, and decode to null here.
			scaledImage = BitmapFactory.decodeResource(BaseActivity.getInstance().getResources(), resourceID, o2);
		} catch (final Throwable e) {
			// Any Throwable, including OutOfMemoryError, is only printed and the method returns
			// null.
			e.printStackTrace();
		}
		return scaledImage;
	}


	public static void toast(String text) {
		// No platform toast is used; the text becomes a flash message with an empty title.
		flash_message(text);

	}

    public static String getVersionCode() {
        String v = "";
        try {
            // Empty string when the package lookup fails.
            v = String.valueOf(BaseActivity.getInstance().getPackageManager()
                    .getPackageInfo(BaseActivity.getInstance().getPackageName(), 0).versionCode);
        } catch (Exception ignored) {

        }
        return v;
    }

	public static String getVersionName() {
		String v = "";
		try {
			// String.valueOf on a null versionName returns the text "null", not an empty string.
			v = String.valueOf(BaseActivity.getInstance().getPackageManager()
					.getPackageInfo(BaseActivity.getInstance().getPackageName(), 0).versionName);
		} catch (Exception ignored) {

		}
		return v;
	}

    public static boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager)
               BaseActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null means no default network, which reports false; a network still connecting counts as
        // connected.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

	public static String placeZeroIfNeeded(int number) {
		// Pads to two digits: 7 gives 07 and 12 stays 12; a negative -5 gives 0-5.
		return (number >= 10) ? Integer.toString(number) : String.format("0%s", Integer.toString(number));
	}

	public static String secondsToString(int Start, int End, boolean hour){
		// Start is the later value; with End 0 the first argument is the whole duration in
		// seconds.
		int duration = Start - End;

		try {
			String hourFormat = hour ? "HH:mm:ss" : "mm:ss";
			SimpleDateFormat date = new SimpleDateFormat(hourFormat);
			// The count is read as seconds; lenient parsing carries them over into minutes and hours.
			SimpleDateFormat stringToDate = new SimpleDateFormat("s");
			// Both formats use the default time zone, so its offset cancels: 3725 becomes
			// 01:02:05. Durations of a day or more wrap, 90000 giving 01:00:00, and with hour
			// false 3725 loses its hour and shows 02:05.
			return date.format(stringToDate.parse(""+duration));
		} catch (ParseException e) {
			// Reached only when the parse fails. The duration is then split arithmetically into
			// hours, minutes and seconds; without hours the minutes hold the whole hours too.
			int hours   = duration / 3600;
			// In this branch 3725 with hour false shows 62:05, while hour true gives 01:02:05.
			int minutes = hour ? duration / 60 % 60 : duration / 60;
			int  seconds = duration % 60;
			String hours_ = placeZeroIfNeeded(hours);
			String minutes_ = placeZeroIfNeeded(minutes);
			String seconds_ = placeZeroIfNeeded(seconds);
			return hour ? String.format("%s:%s:%s",hours_, minutes_, seconds_) :
					String.format("%s:%s",minutes_,seconds_);
		}
	}

	public static String secondsToString(int Start, int End){
		// Defaults to the hour format.
		return secondsToString(Start,End,true);
	}

	public static String secondsToString(int pTime, boolean hour) {
		// End is 0, so pTime is the whole duration.
		return secondsToString(pTime,0,hour);
	}

	public static String secondsToString(int pTime) {
		return secondsToString(pTime,0);
	}

	public static JSONObject loadJson(String jsonFile) {
		JSONObject obj = new JSONObject();
		String json = null;
		try {
			// The name is given without extension; .json is appended and the file is read from the
			// app's assets.
			InputStream is = BaseActivity.getInstance().getAssets().open(jsonFile + ".json");
			int size = is.available();

			// The buffer is sized from available() and filled by a single read before decoding as
			// UTF-8.
			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, StandardCharsets.UTF_8);

			obj = new JSONObject(json);

		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("jsonbuffer = " +ex.getMessage());
		}
		// Any failure, missing asset or bad JSON, returns an empty object, so callers cannot tell
		// a failure from an empty file.
		return obj;
	}

	public static JSONObject loadJsonFromString(String json) {
		JSONObject obj = new JSONObject();
		try {
			// Unparseable or null input also yields an empty object rather than an exception.
			obj = new JSONObject(json);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("jsonfromstring = " +ex.getMessage());
		}
		return obj;
	}

	public static JSONArray shuffleJsonArray (JSONArray array) throws JSONException {
		Random rnd = new Random();
		for (int i = array.length() - 1; i >= 0; i--)
		{
			// Fisher-Yates shuffle in place: each position from the end swaps with a random index
			// at or below it; at i = 0 the swap is with itself. The passed array is mutated and
			// returned.
			int j = rnd.nextInt(i + 1);
			// Simple swap
			Object object = array.get(j);
			array.put(j, array.get(i));
			array.put(i, object);
		}
		return array;
	}

	public static String getString(JSONObject object, String key) {
		String val = "";
		try {
			// A missing key leaves the empty default after printing the stack trace.
			val = object.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return val;
	}

	public static int getResId(String resName, Class<?> c) {
		try {
			Field idField = c.getDeclaredField(resName);
			// R fields are static, so the argument to getInt is ignored; an unknown name returns
			// 0.
			return idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static int getStringResId(String key) {
		// Looks up the generated R.string field by its exact name.
		return getResId(key, R.string.class);
	}

	public static int getDrawableResId(String key) {
		return getResId(key, R.drawable.class);
	}

    public static int getResourceId(String variableName, String resourcename) {
		if (BaseActivity.getInstance() != null)
       	 	return BaseActivity.getInstance().getResources().getIdentifier(variableName, resourcename, BaseActivity.getInstance().getPackageName());
		else
			return 0;
    }

	public static void Log(String text) {
		// Default tag for untagged log lines, which go to standard output as tag: message.
		Log("AllLogIn",text);
	}

	public static void Log(String address, String message) {
        System.out.println(address+": " + message);
	}

	public static int getPixelsFromDPs(int dp){
		Resources r = BaseActivity.getInstance().getResources();
		// Truncates rather than rounds: density 1.5 and 3 dp give 4.5, so 4 here but 5 from
		// dpToPx.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,r.getDisplayMetrics());
	}

	public static String getStringByIdName(String name) {
		Context context = BaseActivity.getInstance().getApplicationContext();
		String string = "";
		final Resources resources = context.getResources();
		final int resourceId = resources.getIdentifier(name, "string", context.getPackageName());
		// getIdentifier returns 0 for unknown names, leaving the empty string.
		if (resourceId > 0)
			string = resources.getString(resourceId);
		return string;
	}

    public static String getStringExtra(Intent intent, String name, String def) {
        String string = intent.getStringExtra(name);
        // The default is returned only when the extra is absent or null.
        return (string != null) ? string : def;
    }

	public static String getString(JSONObject object, String key, String def) {
		String string = null;
		// An absent key or a failed read both fall through to def.
		if (object.has(key)) {
			try {
				string = object.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				string = null;
			}
		}
		return (string != null) ? string : def;
	}

	public static String getCurrencySymbol(String countryISO) {
		// The argument is passed as a currency code, e.g. USD; an unknown code throws
		// IllegalArgumentException.
		Currency currency = Currency.getInstance(countryISO);
		// The symbol is rendered for a locale that uses this currency, taken from the map built at
		// class load, rather than the device's default locale.
		return currency.getSymbol(currencyLocaleMap.get(currency));
	}

	public static void openMarket(Context context) {
		final String appPackageName = context.getPackageName();
		try {
			// Tries the store app's market scheme first; when no app handles it, the catch opens
			// the store's web page instead.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	// ===
	// === Flash message system for toasts
	// ===

	public static void flash_message_error(String title, String message) {
		// Keys read by the flash screen: background, icon, titleColor and messageColor hold
		// resource ids; title, message and type hold text.
		Bundle extras = new Bundle();

		// Customize Flash Messaging Interface
		extras.putInt("background", R.drawable.flash_message_bg_error);
		extras.putInt("icon", R.drawable.ic_flash_icon_error);
		extras.putInt("titleColor", R.color.white);
		extras.putInt("messageColor", R.color.white);

		// Pass Text Values for UI
		extras.putString("title", title);
		extras.putString("message", message);
		// type tags the message kind; the untyped flash_message(title, message) leaves it unset.
		extras.putString("type", "error");

		// Call flash message interface with customization
		AppUtil.flash_message(extras);
	}

	public static void flash_message_error(String message) {
		// Title comes from a string resource; only the message is supplied by the caller.
		flash_message_error(BaseActivity.getInstance().getResources().getString(R.string.flash_message_title_sorry), message);
	}

	public static void flash_message_warning(String title, String message) {
		Bundle extras = new Bundle();

		// Customize Flash Messaging Interface
		extras.putInt("background", R.drawable.flash_message_bg_warning);
		extras.putInt("icon", R.drawable.ic_flash_icon_warning);
		// Warning style uses black text on its background, where error, success and info use
		// white.
		extras.putInt("titleColor", R.color.black);
		extras.putInt("messageColor", R.color.black);

		// Pass Text Values for UI
		extras.putString("title", title);
		extras.putString("message", message);
		extras.putString("type", "warning");

		// Call flash message interface with customization
		AppUtil.flash_message(extras);
	}

	public static void flash_message_warning(String message) {
		flash_message_warning(BaseActivity.getInstance().getResources().getString(R.string.flash_message_title_warning), message);
	}

	public static void flash_message_success(String title, String message) {
		Bundle extras = new Bundle();

		// Customize Flash Messaging Interface
		extras.putInt("background", R.drawable.flash_message_bg_success);
		extras.putInt("icon", R.drawable.ic_flash_icon_success);
		extras.putInt("titleColor", R.color.white);
		extras.putInt("messageColor", R.color.white);

		// Pass Text Values for UI
		extras.putString("title", title);
		extras.putString("message", message);
		extras.putString("type", "success");

		// Call flash message interface with customization
		AppUtil.flash_message(extras);
	}

	public static void flash_message_success(String message) {
		// Single-argument variants all follow this pattern of taking a fixed title resource.
		flash_message_success(BaseActivity.getInstance().getResources().getString(R.string.flash_message_title_success), message);
	}

	public static void flash_message_info(String title, String message) {
		Bundle extras = new Bundle();

		// Customize Flash Messaging Interface
		extras.putInt("background", R.drawable.flash_message_bg_info);
		// Info reuses the white warning icon on its own background.
		extras.putInt("icon", R.drawable.ic_flash_icon_warning_white);
		extras.putInt("titleColor", R.color.white);
		extras.putInt("messageColor", R.color.white);

		// Pass Text Values for UI
		extras.putString("title", title);
		extras.putString("message", message);
		extras.putString("type", "info");

		// Call flash message interface with customization
		AppUtil.flash_message(extras);
	}

	public static void flash_message_info(String message) {
		flash_message_info(BaseActivity.getInstance().getResources().getString(R.string.flash_message_title_info), message);
	}

	public static void flash_message_no_internet(String title, String message) {
		Bundle extras = new Bundle();

		// Customize Flash Messaging Interface
		extras.putInt("background", R.drawable.flash_message_bg_warning);
		// Shares the warning background and black text but carries its own icon and type.
		extras.putInt("icon", R.drawable.ic_flash_icon_no_internet);
		extras.putInt("titleColor", R.color.black);
		extras.putInt("messageColor", R.color.black);

		// Pass Text Values for UI
		extras.putString("title", title);
		extras.putString("message", message);
		extras.putString("type", "no_internet");

		// Call flash message interface with customization
		AppUtil.flash_message(extras);
	}

	public static void flash_message_no_internet(String message) {
		flash_message_no_internet(BaseActivity.getInstance().getResources().getString(R.string.flash_message_title_no_connection), message);
	}

	public static void flash_message_no_internet() {
		// Both title and text come from resources, so callers need no arguments.
		flash_message_no_internet(BaseActivity.getInstance().getResources().getString(R.string.flash_message_title_no_connection),
				BaseActivity.getInstance().getResources().getString(R.string.flash_message_text_no_connection));
	}
    
    public static void flash_message_call_charging(String title, String message) {
		Bundle extras = new Bundle();

		// Customize Flash Messaging Interface
		extras.putInt("background", R.drawable.flash_message_bg_info);
		// Info background with a call-specific icon and white text.
		extras.putInt("icon", R.drawable.ic_call_charging_info);
		extras.putInt("titleColor", R.color.white);
		extras.putInt("messageColor", R.color.white);

		// Pass Text Values for UI
		extras.putString("title", title);
		extras.putString("message", message);
		extras.putString("type", "call_charging");

		// Call flash message interface with customization
		AppUtil.flash_message(extras);
	}

	public static void flash_message_call_charging(String message) {
		flash_message_call_charging(BaseActivity.getInstance().getResources().getString(R.string.call_charging), message);
	}

	public static void flash_message_user_busy(String title, String message) {
		Bundle extras = new Bundle();

		// Customize Flash Messaging Interface
		extras.putInt("background", R.drawable.flash_message_bg_error);
		// Uses the error background with a busy-user icon.
		extras.putInt("icon", R.drawable.ic_flash_icon_busy_user);
		extras.putInt("titleColor", R.color.white);
		extras.putInt("messageColor", R.color.white);

		// Pass Text Values for UI
		extras.putString("title", title);
		extras.putString("message", message);
		extras.putString("type", "user_busy");

		// Call flash message interface with customization
		AppUtil.flash_message(extras);
	}
	
	public static void flash_message_user_busy(String message) {
		flash_message_user_busy(BaseActivity.getInstance().getResources().getString(R.string.flash_message_title_user_busy), message);
	}

	public static String join(String delimiter, List<String> items) {
		// A null or empty list gives an empty string.
		if (items != null && items.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < items.size(); i++) {
				sb.append(items.get(i));
				// The delimiter goes only between items: a, b, c with a comma gives a,b,c; null
				// items append as the text null.
				if (i != items.size() - 1)
					sb.append(delimiter);
			}
			return sb.toString();
		}
		else {
			return "";
		}
	}

	public static void flash_message_no_member(String title, String message) {
		Bundle extras = new Bundle();

		// Customize Flash Messaging Interface
		extras.putInt("background", R.drawable.flash_message_bg_warning);
		// Warning background and black text with a no-member icon.
		extras.putInt("icon", R.drawable.ic_no_member_found);
		extras.putInt("titleColor", R.color.black);
		extras.putInt("messageColor", R.color.black);

		// Pass Text Values for UI
		extras.putString("title", title);
		extras.putString("message", message);
		extras.putString("type", "no_member");

		// Call flash message interface with customization
		AppUtil.flash_message(extras);
	}

	public static void flash_message_no_member(String message) {
		flash_message_no_member(BaseActivity.getInstance().getResources().getString(R.string.flash_message_title_no_member_found), message);
	}

	public static void flash_message_no_member() {
		// Title and text both come from string resources.
		flash_message_no_member(BaseActivity.getInstance().getResources().getString(R.string.flash_message_title_no_member_found),
				BaseActivity.getInstance().getResources().getString(R.string.flash_message_text_no_member_found));
	}

	// ===
	// === Show a flash message without specifying type (triggers default flash message interface)
	// ===

	public static void flash_message(String title, String message) {
		Bundle extras = new Bundle();

		// Customize Flash Messaging Interface
		extras.putInt("background", R.drawable.flash_message_bg_default);
		// Default look: default background, warning icon, black text, and no type key.
		extras.putInt("icon", R.drawable.ic_flash_icon_warning);
		extras.putInt("titleColor", R.color.black);
		extras.putInt("messageColor", R.color.black);

		// Pass Text Values for UI
		extras.putString("title", title);
		extras.putString("message", message);

		// Call flash message interface with customization
		AppUtil.flash_message(extras);
	}

	public static void flash_message(String message) {
		// The title is empty, so only the message is given.
		flash_message("", message);
	}

	// ===
	// === Show a customized flash message interface
	// ===

	public static void flash_message(Bundle extras) {
		// Initiate Flashing Route
		Intent intent = new Intent(BaseActivity.getInstance(), FlashMessageActivity.class);
		// Every key in the Bundle is copied into the launch intent for the flash screen to read.
		intent.putExtras(extras);

		// Each call launches a new flash activity from the current BaseActivity instance.
		BaseActivity.getInstance().startActivity(intent);
	}

}
