/*
 * Builds the app's server URLs and runs its POST calls in the background. Each request class
 * nested here picks an endpoint and fills a FormData list in its constructor. ApiCall then adds
 * the language field, and on a worker thread post turns the list into a JSON body, or a multipart
 * body when a FILE field is present, and sends it with an optional deviceToken header. The raw
 * response text, or null after an I/O failure or aborted upload, reaches the AsyncTaskCallback on
 * the main thread. All endpoints are built on the base URL from apiUrl.
 */
package com.jalnelin.tsuiwahar.apis;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.jalnelin.tsuiwahar.model.FormData;
import com.jalnelin.tsuiwahar.model.RedeemPersonalInfo;
import com.jalnelin.tsuiwahar.utils.SharedUtils;
import com.jalnelin.tsuiwahar.xml.AsyncTaskCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle API calls
 */
public class ServerAPIs {

  public static final String API_ERRORKEY_NOT_AUTHORIZED = "PERSON_NOT_AUTHORIZED";

  public static String LOG_TAG = ServerAPIs.class.getSimpleName();
  /**
   * Header name under which post sends the device token.
   */
  private static final String TOKEN_NAME = "deviceToken";

  /**
   * JSON type labels bodies without files; the PNG and JPG types label uploaded image parts.
   */
  public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
  public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
  public static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

  /**
   * Base URL for every endpoint: the api.url system property when set, else the built-in address.
   * Paths are appended with no separator, so the base ends in a slash; getPrizeDetail for id 7
   * posts to the base followed by api/prize/7.
   */
  static String apiUrl() {
    return System.getProperty("api.url", "https://ar-api.example/");
  }

  /**
   * Address of the AR page, with the device token stored by SharedUtils as its last path segment.
   */
  public static String getArUrl(Context c) {
    return apiUrl() + "ar/" + SharedUtils.getDeviceToken(c);
  }

  /**
   * Picks the terms page for the saved language; only en, zh-Hans and zh-Hant have their own page,
   * so any other code, for example ja, gets lang=en.
   */
  public static String getWebView_TermsAndConditions(Context context) {
    String url;
    switch (SharedUtils.getUserLang(context)) {
      case "en":
        url = apiUrl() + "webview/terms_and_conditions?lang=en";
        break;
      case "zh-Hans":
        url = apiUrl() + "webview/terms_and_conditions?lang=zh-Hans";
        break;
      case "zh-Hant":
        url = apiUrl() + "webview/terms_and_conditions?lang=zh-Hant";
        break;
      default:
        url = apiUrl() + "webview/terms_and_conditions?lang=en";
        break;
    }

    return url;
  }

  /**
   * Method for sending post request
   * @param context context
   * @param url Destination server url
   * @param data data model for request body
   * @return response body as string
   * @throws IOException
   */
  private String post(Context context, String url, ArrayList<FormData> data) throws IOException {
    // Same as the four-argument form with a null token, so no deviceToken header is sent.
    return post(context, url, data, null);
  }

  /**
   * Sends one blocking POST, so it must run off the main thread, as ApiCall does. Plain fields go
   * into one JSON object. If any FILE field exists, the body becomes multipart form data and the
   * JSON fields are added back as text parts. Returns null when a file entry has no path or is a
   * remote address.
   */
  private String post(Context context, String url, ArrayList<FormData> data, String token) throws IOException {

    Log.d(LOG_TAG, "Post to server: " + url);
    // Only whether a token is present is logged, never the token itself.
    Log.d(LOG_TAG, "Post deviceToken: " + (token != null ? "***" : null));

    JSONObject json = new JSONObject();
    ArrayList<FormData> imageData = new ArrayList<>();

    // FILE fields are set aside for the multipart branch; every other field becomes a JSON entry
    // keyed by its name, so a later field with a repeated name replaces an earlier one.
    for (FormData datum : data) {
      if (datum.type.equals(FormData.FormDataType.FILE)) {
        imageData.add(datum);
        continue;
      }

      try {
        // JSONObject.put drops the key when the value is null, so null fields are not sent at all.
        json.put(datum.name, datum.value);
      } catch (JSONException e) {
        Log.e(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
      }
    }

    RequestBody body;
    // A single file switches the whole request to multipart; with none, the JSON object alone is
    // the body.
    if (imageData.size() != 0) {
      MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
      Log.d(LOG_TAG, "Post Multipart ------------------");
      for (FormData imageDatum : imageData) {
        String filepath = imageDatum.value;
        //Abort when the file path is missing or a remote address
        if (filepath == null || (filepath.contains("http://") || filepath.contains("https://")))
          return null;

        if (filepath.contains("content://")) {
          filepath = SharedUtils.checkAndCompressUriImageWithPowerof2(context, filepath);
        } else {
          filepath = SharedUtils.checkAndCompressImageWithPowerof2(filepath);
        }

        //check file path exist
        if (filepath != null) {
          // The type comes from the text after the last dot: photo.jpg gives jpg, but photo.jpeg
          // or a name with no dot falls to the default and is labelled PNG.
          String extension = filepath.substring(filepath.lastIndexOf(".") + 1);
          MediaType mediaType;
          switch (extension) {
            case "png":
              mediaType = MEDIA_TYPE_PNG;
              break;
            case "jpg":
              mediaType = MEDIA_TYPE_JPG;
              break;
            default:
              mediaType = MEDIA_TYPE_PNG;
              break;
          }

          File file = new File(filepath);
          Log.d(LOG_TAG, "Post: name="+imageDatum.name + ",value=" + filepath);
          // The part is named after the field, and its file name is the last segment of the
          // possibly rewritten path.
          multipartBuilder.addFormDataPart(imageDatum.name, file.getName(), RequestBody.create(mediaType, file));
        }
      }

      // Plain fields are added back as text parts after the files, because a multipart body
      // carries no JSON object.
      Iterator<String> iter = json.keys();
      while (iter.hasNext()) {
        String key = iter.next();
        try {
          Log.d(LOG_TAG, "Post: name="+key + ",value=" + json.get(key).toString());
          multipartBuilder.addFormDataPart(key, json.get(key).toString());
        } catch (JSONException e) {
          Log.e(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
        }
      }

      body = multipartBuilder.build();
    } else {
      body = RequestBody.create(MEDIA_TYPE_JSON, json.toString());
      Log.d(LOG_TAG, "Post: json=" + json.toString());
    }

    // A new client is built for each call, so no state is shared between requests.
    OkHttpClient client = new OkHttpClient();

    Request.Builder requestBuilder = new Request.Builder();
    // The header is added only when a token was given.
    if(token != null)
      requestBuilder.addHeader(TOKEN_NAME, token);

    Request request = requestBuilder
      .url(url)
      .post(body)
      .build();

    // execute blocks until the response arrives and throws IOException on network failure, which
    // ApiCall catches.
    Response response = client.newCall(request).execute();

    // The status code is not read, so the body text is returned for any HTTP status and parsing it
    // is left to the callback.
    String s = response.body().string();
    Log.d(LOG_TAG, "Post result: " + s);
    return s;
  }

  /**
   * Base for every request class: holds the target, callback and fields, and when executed appends
   * lang, posts and delivers the result. Subclass constructors fill formData before execute is
   * called, so the list is complete when doInBackground reads it.
   */
  private class ApiCall extends AsyncTask<Void, Void, String> {

    private AsyncTaskCallback callback;
    private Context context;
    private String url;
    private String lang;
    private String token;
    /**
     * Filled by subclass constructors; afterwards only doInBackground adds to it.
     */
    protected ArrayList<FormData> formData;

    public ApiCall(AsyncTaskCallback callback, Context context, String url, String lang) {
      this.callback = callback;
      this.context = context;
      this.url = url;
      this.lang = lang;
      token = null;

      formData = new ArrayList<>();
    }

    public ApiCall(AsyncTaskCallback callback, Context context, String url, String lang, String token) {
      this.callback = callback;
      this.context = context;
      this.url = url;
      this.lang = lang;
      this.token = token;

      formData = new ArrayList<>();
    }

    public ApiCall(AsyncTaskCallback callback, String url, String lang) {
      this.callback = callback;
      this.context = null;
      this.url = url;
      this.lang = lang;
      token = null;

      formData = new ArrayList<>();
    }

    public ApiCall(AsyncTaskCallback callback, String url, String lang, String token) {
      this.callback = callback;
      this.context = null;
      this.url = url;
      this.lang = lang;
      this.token = token;

      formData = new ArrayList<>();
    }

    /**
     * Argument order differs from the other constructors; lang stays null, and since put drops
     * null values these requests send no lang field.
     */
    public ApiCall(String url, String token, AsyncTaskCallback callback) {
      this.callback = callback;
      this.context = null;
      this.url = url;
      this.lang = null;
      this.token = token;

      formData = new ArrayList<>();
    }

    protected String doInBackground(Void... params) {

      String result = null;
      // lang is appended last, so it replaces any lang field a subclass added.
      formData.add(new FormData("lang", lang));

      try {
        // Runs on the AsyncTask worker thread, which is what allows the blocking post here.
        result = post(context, url, formData, token);
      } catch (IOException e) {
        Log.e(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
      }

      // null here means either an I/O error or a file entry that made post abort.
      return result;
    }

    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      // Runs on the main thread; the callback receives the raw response text or null.
      callback.onTaskComplete(result);
    }
  }

  /**
   * These are inner, non-static classes, so they are created through a ServerAPIs instance, e.g.
   * api.new resources_getResources(cb, lang), and then started with execute.
   */
  public class resources_getResources extends ApiCall {

    public resources_getResources(AsyncTaskCallback callback, String lang) {
      super(callback, apiUrl() + "api/resources/getResources", lang);
      formData.add(new FormData("platform", "Android"));
    }
  }

  public class resources_getDeviceToken extends ApiCall {

    public resources_getDeviceToken(AsyncTaskCallback callback) {
      // Sent without a token, with the language fixed to en.
      super(callback, apiUrl() + "api/resources/getDeviceToken", "en");
      formData.add(new FormData("platform", "Android"));
    }
  }

  public class shop_getList extends ApiCall {

    /**
     * The token travels in the header. regionID is always sent, but areaID 0 is left out, so
     * regionID 3 with areaID 0 sends only regionID and lang.
     */
    public shop_getList(AsyncTaskCallback callback, int regionID, int areaID, String deviceToken, String lang) {
      super(callback, apiUrl() + "api/shop/getList", lang, deviceToken);

      formData.add(new FormData("regionID", String.valueOf(regionID)));
      if (areaID != 0)
        formData.add(new FormData("areaID", String.valueOf(areaID)));
    }
  }

  public class getPrizeDetail extends ApiCall {

    public getPrizeDetail(AsyncTaskCallback callback, int id, String lang) {
      // The prize id goes into the URL path; the body carries only lang and no token header is
      // sent.
      super(callback, apiUrl() + "api/prize/" + id, lang);
    }
  }

  public class submitRedeem extends ApiCall {

    public submitRedeem(AsyncTaskCallback callback, int id, String deviceToken, String staffCode) {
      // The token goes in the header and the staff code in the body; lang is null through this
      // constructor.
      super(apiUrl() + "api/redeem/instant/" + id, deviceToken, callback);

      formData.add(new FormData("staffCode", staffCode));
    }
  }

  public class submitInfoRedeem extends ApiCall {

    public submitInfoRedeem(AsyncTaskCallback callback, int id, String deviceToken, RedeemPersonalInfo redeemPersonalInfo) {
      // Personal details are sent as text fields next to the token header.
      super(apiUrl() + "api/redeem/noninstant/" + id, deviceToken, callback);
      formData.add(new FormData("name", redeemPersonalInfo.getName()));
      formData.add(new FormData("tel", redeemPersonalInfo.getPhone()));
      formData.add(new FormData("email", redeemPersonalInfo.getEmail()));
      formData.add(new FormData("address", redeemPersonalInfo.getAddress()));
      formData.add(new FormData("hkid", redeemPersonalInfo.getIdNum()));
      // The agree flag is sent as the string true or false rather than a JSON boolean.
      formData.add(new FormData("advertising", redeemPersonalInfo.getAgree()? "true" : "false"));
    }

  }

}
