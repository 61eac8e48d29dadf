/*
 * Keeps the app's persisted settings in one private SharedPreferences file under named keys, and
 * holds region areas and prizes in static fields that last only as long as the process. The flags
 * that say something still needs to be shown read as true until they are set, so a fresh install
 * shows each of them. Collection and redemption entries are keyed by index and read as false until
 * set. Also builds the shared alert dialogs, converts screen sizes and prepares images for upload.
 */
package com.jalnelin.tsuiwahar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.apis.Response.ApiResultBase;
import com.jalnelin.tsuiwahar.model.Language;
import com.jalnelin.tsuiwahar.model.Prize;
import com.jalnelin.tsuiwahar.model.RegionArea;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Values shared across screens: what must outlive the process goes to the app's preferences, the
 * resources loaded by the splash stay in memory. Also the dialogs and sizes the screens share.
 */
public class SharedUtils {
    public static final String LOG_TAG = SharedUtils.class.getSimpleName();

    /**
     * Renaming this file or any key below makes each stored value read as its default on the next
     * launch.
     */
    private static final String PREFS_NAME = "tsuiwahar";
    private static final String KEY_USER_LANG = "userLang";
    private static final String KEY_DEVICE_TOKEN = "deviceToken";
    private static final String KEY_NEED_AGREE_TERMS = "needAgreeTerms";
    private static final String KEY_NEED_WELCOME_DIALOG = "needWelcomeDialog";
    private static final String KEY_NEED_TUTORIAL = "needTutorial";
    private static final String KEY_NEED_FULLSCREEN_TUTORIAL = "needFullscreenTutorial";
    private static final String KEY_NEED_MY_COLLECTION_TUTORIAL = "needMyCollectionTutorial";
    private static final String KEY_AR_CAMERA = "arCamera";
    /**
     * These two are prefixes: the index is appended, giving keys such as guyGet3 or
     * prizeRedeemed0, one boolean per entry.
     */
    private static final String KEY_GUY_GET = "guyGet";
    private static final String KEY_PRIZE_REDEEMED = "prizeRedeemed";

    /**
     * Equals the length of CHARACTER_NAMES, and bounds both charactersMapping and the array built
     * by getMyCollectionProcess.
     */
    public static final int NUM_OF_GUYS = 19;
    /** Images larger than this on their longer side are sampled down before upload. */
    private static final int MAX_IMAGE_SIZE = 1024;

    /**
     * Name of each character, by the AR world's id less one; the same order as the map in
     * MyCollectionActivity.
     */
    private static final int[] CHARACTER_NAMES = {
            R.string.name_singer, R.string.name_student, R.string.name_taxi_driver, R.string.name_reporter,
            R.string.name_cat, R.string.name_kungfu, R.string.name_ceo, R.string.name_retired,
            R.string.name_lion, R.string.name_eagle, R.string.name_doctor, R.string.name_rider,
            R.string.name_help_desk, R.string.name_religious, R.string.name_landlady, R.string.name_actor,
            R.string.name_housewife, R.string.name_worker, R.string.name_dancer};

    /**
     * Filled from outside and read back as they are; null until set, and lost when the process
     * ends.
     */
    private static RegionArea[] regionAreas;
    private static Prize[] prize;

    /**
     * Goes through the application context, so every caller reaches the same private file whatever
     * context it passes.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean getFlag(Context context, String key) {
        // A missing key reads as true, which is how each need flag starts on a fresh install and
        // why getARCamera is on by default.
        return prefs(context).getBoolean(key, true);
    }

    private static void setFlag(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once, so the next read sees them, and writes to
        // disk in the background.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getUserLang(Context context) {
        // Null until setUserLang has been called.
        return prefs(context).getString(KEY_USER_LANG, null);
    }

    public static void setUserLang(String lang, Context context) {
        prefs(context).edit().putString(KEY_USER_LANG, lang).apply();
    }

    /**
     * Chinese of Taiwan, Hong Kong or Macau, or written in Traditional script, is Traditional
     * Chinese; other Chinese is Simplified; anything else is English.
     */
    public static String convertLangCodeFromAndroid(Locale locale) {
        // Examples: zh_TW and zh-Hant give ZHT; zh_CN and plain zh give ZHS; fr_FR gives EN. A
        // Simplified-script locale in HK still gives ZHT, because any one of the three countries
        // is enough.
        if (!"zh".equals(locale.getLanguage()))
            return Language.LANG_CODE_EN;
        String country = locale.getCountry();
        if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country))
            return Language.LANG_CODE_ZHT;
        return Language.LANG_CODE_ZHS;
    }

    public static String getDeviceToken(Context context) {
        return prefs(context).getString(KEY_DEVICE_TOKEN, null);
    }

    public static void setDeviceToken(String token, Context context) {
        prefs(context).edit().putString(KEY_DEVICE_TOKEN, token).apply();
    }

    public static boolean getNeedAgreeTerms(Context context) {
        return getFlag(context, KEY_NEED_AGREE_TERMS);
    }

    public static void setNeedAgreeTerms(boolean need, Context context) {
        setFlag(context, KEY_NEED_AGREE_TERMS, need);
    }

    public static boolean getNeedWelcomeDialog(Context context) {
        return getFlag(context, KEY_NEED_WELCOME_DIALOG);
    }

    public static void setNeedWelcomeDialog(boolean need, Context context) {
        setFlag(context, KEY_NEED_WELCOME_DIALOG, need);
    }

    public static boolean getNeedTutorial(Context context) {
        return getFlag(context, KEY_NEED_TUTORIAL);
    }

    public static void setNeedTutorial(boolean need, Context context) {
        setFlag(context, KEY_NEED_TUTORIAL, need);
    }

    public static boolean getNeedFullscreenTutorial(Context context) {
        return getFlag(context, KEY_NEED_FULLSCREEN_TUTORIAL);
    }

    public static void setNeedFullscreenTutorial(boolean need, Context context) {
        setFlag(context, KEY_NEED_FULLSCREEN_TUTORIAL, need);
    }

    public static boolean getNeedMyCollectionTutorial(Context context) {
        return getFlag(context, KEY_NEED_MY_COLLECTION_TUTORIAL);
    }

    public static void setNeedMyCollectionTutorial(boolean need, Context context) {
        setFlag(context, KEY_NEED_MY_COLLECTION_TUTORIAL, need);
    }

    /** Whether the AR camera is wanted on; on unless stored otherwise. */
    public static boolean getARCamera(Context context) {
        return getFlag(context, KEY_AR_CAMERA);
    }

    public static RegionArea[] getRegionAreas() {
        return regionAreas;
    }

    public static void setRegionAreas(RegionArea[] areas) {
        regionAreas = areas;
    }

    public static Prize[] getPrize() {
        return prize;
    }

    public static void setPrize(Prize[] prizes) {
        prize = prizes;
    }

    /** One entry per character, in the map's order; true where it has been collected. */
    public static boolean[] getMyCollectionProcess(Context context) {
        // Reads 19 separate keys, guyGet0 to guyGet18. Unset keys read false, so a fresh install
        // returns all false.
        boolean[] result = new boolean[NUM_OF_GUYS];
        for (int i = 0; i < NUM_OF_GUYS; i++)
            result[i] = prefs(context).getBoolean(KEY_GUY_GET + i, false);
        return result;
    }

    public static void setGuyGet(int index, Context context) {
        // Only ever stores true, and stores the index as given, without a range check.
        prefs(context).edit().putBoolean(KEY_GUY_GET + index, true).apply();
    }

    /** The collection index of the AR world's character id, 1 to 19. */
    public static int charactersMapping(int id) {
        // Ids outside 1..19 throw instead of returning an index past the end of CHARACTER_NAMES or
        // the collection array. Example: id 1 gives 0, and id 19 gives 18.
        if (id < 1 || id > NUM_OF_GUYS)
            throw new IllegalArgumentException("no character with id " + id);
        return id - 1;
    }

    public static int getCharacterNameId(int id) {
        return CHARACTER_NAMES[charactersMapping(id)];
    }

    public static boolean isPrizeRedeemed(Context context, int prizeIndex) {
        // A prize reads false until redeemedPrize stores true under the same index.
        return prefs(context).getBoolean(KEY_PRIZE_REDEEMED + prizeIndex, false);
    }

    public static void redeemedPrize(Context context, int prizeIndex) {
        prefs(context).edit().putBoolean(KEY_PRIZE_REDEEMED + prizeIndex, true).apply();
    }

    /** A message with one button, which must be pressed. */
    public static void popupDialog(Activity activity, int message, DialogInterface.OnClickListener ok) {
        // Not cancelable, so neither back nor a tap outside dismisses it. OK is the only way out,
        // and with a null listener it simply closes.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ok)
                .setCancelable(false)
                .show();
    }

    public static void popupDialog(Activity activity, int message, int positive, DialogInterface.OnClickListener positiveListener,
                                   int negative, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .setCancelable(false)
                .show();
    }

    /** The messages, one a line; OK closes. */
    public static void popupDialog(Activity activity, String[] messages) {
        // Cancelable, unlike the two overloads above.
        new AlertDialog.Builder(activity)
                .setMessage(TextUtils.join("\n", messages))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void networkErrorDialog(Activity activity) {
        popupDialog(activity, new String[]{activity.getString(R.string.network_error)});
    }

    /**
     * Cancel only dismisses; retry is the only button that runs code.
     */
    public static void networkErrorDialogWithRetry(Activity activity, DialogInterface.OnClickListener retry) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.network_error)
                .setPositiveButton(R.string.retry, retry)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** The server's messages, or its error key when it sent none. */
    public static void apiReturnErrorDialog(Activity activity, ApiResultBase result) {
        // errorMessage is used whenever it is non-null, even when it is empty.
        popupDialog(activity, result.errorMessage != null ? result.errorMessage : new String[]{result.errorKey});
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /** Saves the picture as a new PNG in the pictures folder; null when it can't be written. */
    public static File saveBitmapToCache(Bitmap bitmap) {
        // The file goes to the public pictures folder, and the millisecond timestamp in its name
        // keeps successive saves apart.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "capture_" + System.currentTimeMillis() + ".png");
        // If the folder can't be made, opening the stream throws FileNotFoundException, an
        // IOException, and the method returns null.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The path of the image sampled down by a power of two until its longer side is within
     * MAX_IMAGE_SIZE: the path itself when it already is, a new file when sampled, null when it
     * can't be read.
     */
    public static String checkAndCompressImageWithPowerof2(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read and no pixels are decoded. An
        // unreadable file leaves the sizes at zero or below, which the check below turns into
        // null.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        int sampleSize = 1;
        // Doubles until the longer side fits. For 3000x2000: 3000/2 = 1500 is still too big,
        // 3000/4 = 750 fits, so sampleSize is 4 and the decode comes out at 750x500.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIZE)
            sampleSize *= 2;
        if (sampleSize == 1)
            return path;
        // Fresh options, so inJustDecodeBounds is off and this decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;
        try {
            // With no folder given, createTempFile uses the default temporary directory named by
            // java.io.tmpdir.
            File file = File.createTempFile("upload", ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getPath();
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /** As checkAndCompressImageWithPowerof2, for a content URI, copied to a file first. */
    public static String checkAndCompressUriImageWithPowerof2(Context context, String contentUri) {
        // try-with-resources closes the input on every path; a null stream is allowed and is
        // simply not closed.
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(contentUri))) {
            if (in == null)
                return null;
            // The copy holds the whole original in the app cache. When no sampling is needed, the
            // method below returns this copy's path.
            File file = File.createTempFile("upload", ".img", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            }
            return checkAndCompressImageWithPowerof2(file.getPath());
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
