/*
 * Splash screen that makes sure a language is saved, asks for camera permission, then talks to the
 * server before leaving for the terms or main screen. If no language is stored, one is derived
 * from the device locale. Granting the permission binds the views and starts a chain: fetch a
 * device token when none is stored, then load resources with the saved language. Any failed step
 * shows a message plus a retry button that reruns that same step. A good resources response drives
 * the app-version check, which either blocks the app, offers an update or moves on to the terms
 * screen or the main screen.
 */
package com.jalnelin.tsuiwahar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.jalnelin.tsuiwahar.apis.ServerAPIs;
import com.jalnelin.tsuiwahar.main.MainActivity;
import com.jalnelin.tsuiwahar.model.gson.ResourcesDeviceTokenResult;
import com.jalnelin.tsuiwahar.model.gson.ResourcesResult;
import com.jalnelin.tsuiwahar.terms_and_condition.TermsAndConditionActivity;
import com.jalnelin.tsuiwahar.utils.SharedUtils;
import com.jalnelin.tsuiwahar.xml.AsyncTaskCallback;

import java.util.Locale;

public class SplashActivity extends Activity {
    public static final String LOG_TAG = SplashActivity.class.getName();
    /**
     * Last parsed resources response; each getData callback clears it before parsing so a failed
     * parse cannot leave an older response behind.
     */
    private ResourcesResult resultGson = null;
    /**
     * Bound only inside onPermissionGranted, so networkRetryMsg, setDeviceToken and getData must
     * not run before the permission is granted.
     */
    private TextView msg, retry;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String userLang = SharedUtils.getUserLang(this);
        Log.i(LOG_TAG, "lang: " + userLang);

        // A language is saved only on the first launch (or after it is cleared); getData later
        // sends this value to the server and AboutUsActivity uses it to choose its images.
        if (userLang == null) {

            Locale deviceLang = Locale.getDefault();
            Log.i(LOG_TAG, "device lang: " + deviceLang);

            SharedUtils.setUserLang(SharedUtils.convertLangCodeFromAndroid(deviceLang), this);
        }

        // Denying the camera permission closes the splash, so the server calls below only happen
        // once the permission is granted.
        Dexter.checkPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                // permission is granted
                msg = (TextView) findViewById(R.id.msg);
                retry = (TextView) findViewById(R.id.retry);
                progressBar = (ProgressBar) findViewById(R.id.progressBar);

                // The token comes first: setDeviceToken calls getData only after it has stored a
                // token, so a missing token never reaches the resources request.
                if (SharedUtils.getDeviceToken(SplashActivity.this) == null)
                    setDeviceToken();
                else
                    getData();

            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                finish();

            }


            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                // The dialog cannot be dismissed by touching outside it, so the user must choose:
                // Cancel abandons the permission request and OK continues it.
                new AlertDialog.Builder(SplashActivity.this)
                        .setTitle(R.string.camera_permission)
                        .setMessage(R.string.camera_purpose)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                token.cancelPermissionRequest();
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                token.continuePermissionRequest();
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();

            }
        }, Manifest.permission.CAMERA);


    }

    /**
     * Swaps the spinner for an error text and a retry button; each call replaces the button's
     * listener, so retry always reruns whichever step failed last.
     */
    private void networkRetryMsg(String failString, View.OnClickListener listener) {
        //network error
        progressBar.setVisibility(View.INVISIBLE);

        msg.setText(failString);
        retry.setOnClickListener(listener);

        msg.setVisibility(View.VISIBLE);
        retry.setVisibility(View.VISIBLE);
    }

    /**
     * Outcomes: a null result, unparseable JSON or a missing resultCode shows the generic network
     * error; resultCode "0" stores the token and moves on to getData; any other code shows the
     * server's own error messages.
     */
    private void setDeviceToken() {
        progressBar.setVisibility(View.VISIBLE);
        msg.setVisibility(View.INVISIBLE);
        retry.setVisibility(View.INVISIBLE);

        ServerAPIs serverAPIs = new ServerAPIs();
        serverAPIs.new resources_getDeviceToken(new AsyncTaskCallback() {
            @Override
            public void onTaskComplete(String result) {
                if (result != null) {
                    // Local variable that hides the field of the same name; the token response
                    // never touches the field.
                    ResourcesDeviceTokenResult resultGson = null;

                    try {
                        // A Gson failure is only logged and leaves resultGson null, which the next
                        // check turns into the network-error message.
                        resultGson = new Gson().fromJson(result, ResourcesDeviceTokenResult.class);
                    } catch (Exception e) {
                        Log.i("APi", "Gson Exception: " + e.getMessage());
                    }

                    if (resultGson == null || resultGson.resultCode == null) {
                        networkRetryMsg(getString(R.string.network_error), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setDeviceToken();
                            }
                        });
                    } else if (resultGson.resultCode.equals("0")) {
                        SharedUtils.setDeviceToken(resultGson.token, SplashActivity.this);
                        getData();
                    } else {
                        // The server's messages are shown one per line, e.g. ["Bad token", "Try
                        // later"] becomes "Bad token\nTry later".
                        networkRetryMsg(TextUtils.join("\n", resultGson.errorMessage), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setDeviceToken();
                            }
                        });
                    }
                } else {
                    networkRetryMsg(getString(R.string.network_error), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setDeviceToken();
                        }
                    });
                }
            }
        }).execute();

    }

    /**
     * Loads the shared resources with the saved language, using the same null, parse-failure, "0"
     * and other-code branches as setDeviceToken.
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        msg.setVisibility(View.INVISIBLE);
        retry.setVisibility(View.INVISIBLE);

        ServerAPIs serverAPIs = new ServerAPIs();
        serverAPIs.new resources_getResources(new AsyncTaskCallback() {
            @Override
            public void onTaskComplete(String result) {
                if (result != null) {
                    resultGson = null;

                    try {
                        resultGson = new Gson().fromJson(result, ResourcesResult.class);
                    } catch (Exception e) {
                        Log.i("APi", "Gson Exception: " + e.getMessage());
                    }

                    if (resultGson == null || resultGson.resultCode == null) {
                        networkRetryMsg(getString(R.string.network_error), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getData();
                            }
                        });
                    } else if (resultGson.resultCode.equals("0")) {

                        //check app version
                        int version = 0;
                        // If the package lookup fails, version stays 0, which the check below
                        // treats as an error.
                        try {
                            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
                        }
                        // A version below 1 means the lookup failed, so the app shows an error
                        // dialog and closes.
                        if (version < 1)
                            SharedUtils.popupDialog(SplashActivity.this, R.string.app_version_error, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                        else {
                            final String url = resultGson.appVersion.appLink;

                            // Example: installed version 5 with supportVersion 6 forces an update;
                            // with supportVersion 4 and latestVersion 7 an update is only offered;
                            // with latestVersion 5 the app goes straight on.
                            if (version < resultGson.appVersion.supportVersion)
                                SharedUtils.popupDialog(SplashActivity.this, R.string.app_need_update, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The forced update opens appLink in an outside viewer and
                                        // closes the splash, so an outdated build cannot go
                                        // further.
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        startActivity(i);
                                        finish();
                                    }
                                });
                            else if (version < resultGson.appVersion.latestVersion)
                                SharedUtils.popupDialog(SplashActivity.this, R.string.app_can_update, R.string.app_download, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        startActivity(i);
                                        finish();
                                    }
                                }, R.string.app_later, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        goToMainOrAgreeTerms();
                                    }
                                });
                            else
                                goToMainOrAgreeTerms();
                        }
                        // Stored as soon as the dialogs are shown, before the user answers any of
                        // them, and also on the version-error path.
                        SharedUtils.setRegionAreas(resultGson.regionAreas);
                        SharedUtils.setPrize(resultGson.prize);
                    } else {
                        networkRetryMsg(TextUtils.join("\n", resultGson.errorMessage), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getData();
                            }
                        });
                    }
                } else {
                    networkRetryMsg(getString(R.string.network_error), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getData();
                        }
                    });
                }
            }
        }, SharedUtils.getUserLang(this)).execute();


    }

    /**
     * Request code 1 ties the terms screen to the check in onActivityResult.
     */
    private void goToMainOrAgreeTerms() {
        if (SharedUtils.getNeedAgreeTerms(this)) {
            Intent intent = new Intent();
            intent.setClass(SplashActivity.this, TermsAndConditionActivity.class);
            startActivityForResult(intent,1);

        } else {
            goToMain();
        }
    }

    private void goToMain() {
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, MainActivity.class);
        // The welcome-dialog flag is set every time the splash hands over to the main screen.
        SharedUtils.setNeedWelcomeDialog(true,SplashActivity.this);
        startActivity(intent);
        // Finishing the splash means Back from the main screen does not return here.
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the terms screen clears the flag, so later launches skip the terms;
        // any other result, such as Back, closes the app.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                SharedUtils.setNeedAgreeTerms(false, this);
                goToMain();
            } else {
                finish();
            }
        }
    }
}
