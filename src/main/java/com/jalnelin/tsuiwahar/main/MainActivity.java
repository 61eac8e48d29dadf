/*
 * Runs the app's main AR screen. On the first launch of the process it saves the language,
 * finishes, and hands off to ReloadLangIntermediateActivity. Otherwise it binds the language label
 * and the buttons, starts AR through the superclass's setupAR, plays a staged entrance animation
 * unless the intent marks a return, and shows a one-time welcome dialog. Language changes and
 * fullscreen both finish this activity and start an intermediate activity. onDestroy then calls
 * that activity's reloadLang or toFullScreen when its getInstance returns it. The click handlers
 * and the delayed runnables share checkedLang, cameraOn and tutorialOpen.
 */
package com.jalnelin.tsuiwahar.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelin.tsuiwahar.MainApplication;
import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.aboutus.AboutUsActivity;
import com.jalnelin.tsuiwahar.game_rule.GameRuleActivity;
import com.jalnelin.tsuiwahar.location.LocationHostActivity;
import com.jalnelin.tsuiwahar.mycollection.MyCollectionActivity;
import com.jalnelin.tsuiwahar.policy.PolicyActivity;
import com.jalnelin.tsuiwahar.utils.SharedUtils;
import com.jalnelin.tsuiwahar.evvivo.EvvivoARActivity;

/**
 * Gets setupAR and pauseAll from EvvivoARActivity and adds the menu buttons, language chooser and
 * animations on top of the AR view.
 */
public class MainActivity extends EvvivoARActivity {

    /**
     * Boolean intent extra keys read in onCreate. If either is true, startAnimation is skipped and
     * the views keep the visibility set in the layout.
     */
    public static final String RELOAD_FROM_LANG_CHANGING = "reloadFromLangChanging";
    public static final String BACK_FROM_FULLSCREEN = "backFromFullScreen";

    /**
     * Delays in milliseconds from startAnimation. The bottom buttons start at 1000 ms and the
     * remaining views fade in at 3000 ms.
     */
    private final int FIRST_LOAD_IDLE_TIME = 1000;
    private final int ALL_VIEWS_APPEAR_TIME = 3000;

    /**
     * Also used as the lion frame period, so the two images swap every 500 ms.
     */
    private final int ALPHA_ANIMATION_DURATION = 500;
    private final int TRANSLATION_ANIMATION_DURATION = 600;
    /**
     * Stagger between bottom buttons: they start at 1000, 1200, 1400, 1600 and 1800 ms, and the
     * last 600 ms slide ends at 2400 ms, before the 3000 ms fade-in.
     */
    private final int BOTTOM_BTN_APPEAR_INTERVAL = 200;

    /**
     * All of these except btn_fullscreen and tutorial are made invisible by startAnimation before
     * their staged reveal.
     */
    private View main_view, right_control, btn_fullscreen, my_collection, game_rule, tandc, shops, about_tw, tutorial;
    private View guy1, guy2, guy3, guy4;
    private View tutorial_content;
    private ImageView lion;
    private View architectViewOff;
    private Handler handler;

    /**
     * True while tutorial_content is shown. It gates the overlay's own tap, so only a tap on an
     * open tutorial starts the fade-out.
     */
    private boolean tutorialOpen = false;

    private TextView langSettings;

    private boolean cameraOn = true;

    /**
     * Index into the chooser list: 0 zh-Hant, 1 zh-Hans, 2 en. It has the same order as nameItems
     * in showLangChooser and the switch in its confirm handler.
     */
    private int checkedLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        architectViewOff = findViewById(R.id.architectViewOff);
        cameraOn = SharedUtils.getARCamera(this);
        main_view = findViewById(R.id.main_view);
        right_control = findViewById(R.id.right_control);
        btn_fullscreen = findViewById(R.id.fullscreen_btn);
        my_collection = findViewById(R.id.my_collection);
        game_rule = findViewById(R.id.game_rule);
        tandc = findViewById(R.id.tandc);
        shops = findViewById(R.id.shops);
        about_tw = findViewById(R.id.about_tw);
        guy1 = findViewById(R.id.guy1);
        guy2 = findViewById(R.id.guy2);
        guy3 = findViewById(R.id.guy3);
        guy4 = findViewById(R.id.guy4);
        tutorial = findViewById(R.id.tutorial);
        tutorial_content = findViewById(R.id.tutorial_bg);

        langSettings = (TextView) findViewById(R.id.lang);

        lion = (ImageView) findViewById(R.id.lion);

        handler = new Handler();
        String lang = SharedUtils.getUserLang(this);
        String currentLang;
        // Any language string other than the two Chinese codes falls to the default and is treated
        // as en, index 2.
        switch (lang) {
            case "zh-Hant":
                checkedLang = 0;
                currentLang = getString(R.string.lang_zht);
                break;
            case "zh-Hans":
                checkedLang = 1;
                currentLang = getString(R.string.lang_zhs);
                break;
            case "en":
            default:
                checkedLang = 2;
                currentLang = getString(R.string.lang_en);
                break;
        }

        // The static flag is cleared before the restart, so the next instance takes the else
        // branch instead of looping. The return stops this finishing instance from binding views
        // or starting AR.
        if (MainApplication.firstOpenApp ) {
            MainApplication.firstOpenApp = false;

            // Saves the language exactly as read, then finishes into the intermediate activity.
            // onDestroy below calls reloadLang on it.
            SharedUtils.setUserLang(lang, this);
            Intent intent = new Intent(this, ReloadLangIntermediateActivity.class);
            overridePendingTransition(0, 0);
            finish();
            startActivity(intent);
            return;
        } else {
            langSettings.setText(currentLang);

            langSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showLangChooser();
                }
            });

            // Alternates the two lion frames every half second
            new Runnable() {
                boolean firstFrame = true;
                @Override
                public void run() {
                    if (firstFrame) {
                        lion.setImageResource(R.drawable.icon_lion_1);
                    } else {
                        lion.setImageResource(R.drawable.icon_lion_2);
                    }
                    firstFrame = !firstFrame;
                    // The runnable reposts itself on the lion view, so the animation keeps
                    // cycling. The first run happens synchronously and shows frame 1 at once.
                    lion.postDelayed(this, ALPHA_ANIMATION_DURATION);
                }
            }.run();

            findViewById(R.id.camera_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("camera clicked", "clicked");
                    // cameraOn starts as the stored camera preference, which also decides
                    // whether startAr hides the architectViewOff overlay. A tap shows the overlay
                    // when it is true and fades the overlay out when it is false.
                    if (cameraOn) {
                        Log.d("camera clicked", "off");
                        viewAppear(architectViewOff);
                        btn_fullscreen.invalidate();
                    } else {
                        Log.d("camera clicked", "on");
                        viewDisappear(architectViewOff);
                        btn_fullscreen.invalidate();
                    }
                    cameraOn = !cameraOn;
                }
            });

            // Starts the intermediate activity and finishes this one. onDestroy then calls
            // toFullScreen on it if FullScreenIntermediateActivity.getInstance returns an
            // instance.
            btn_fullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, FullScreenIntermediateActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            // The remaining buttons open their screens without finishing this one, so back returns
            // here.
            shops.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, LocationHostActivity.class);
                    startActivity(intent);

                }
            });

            my_collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, MyCollectionActivity.class);
                    startActivity(intent);
                }
            });

            game_rule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, GameRuleActivity.class);
                    startActivity(intent);
                }
            });

            about_tw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, AboutUsActivity.class);
                    startActivity(intent);
                }
            });

            tandc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, PolicyActivity.class);
                    startActivity(intent);
                }
            });

            // The tutorial overlay starts hidden. It opens from the tutorial button or, on first
            // use, at the end of startAnimation.
            tutorial_content.setVisibility(View.GONE);

            tutorial_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tutorialOpen) {
                        tutorialOpen = false;
                        viewDisappear(tutorial_content);
                    }
                }
            });
            tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialOpen = true;
                    viewAppear(tutorial_content);
                }
            });


            // Runs before startAnimation. startAr may hide the architectViewOff overlay and may
            // show the not-supported dialog.
            boolean success = startAr();

            if (!getIntent().getBooleanExtra(BACK_FROM_FULLSCREEN, false)
                    && !getIntent().getBooleanExtra(RELOAD_FROM_LANG_CHANGING, false)) {
                startAnimation();
            }

            // The welcome dialog is shown only when AR setup succeeded. On failure, startAr has
            // already shown the not-supported dialog.
            if (success) {
                openWelcomeDialog();
            }

        }
    }

    private void showLangChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] nameItems = {getString(R.string.lang_zht), getString(R.string.lang_zhs), getString(R.string.lang_en)};
        // checkedLang changes on every tap in the list, so the value at open time is kept. It is
        // used to detect a real change on confirm and to restore the selection on Cancel, back or
        // an outside tap.
        final int currentCheckedLang = checkedLang;

        builder.setSingleChoiceItems(nameItems, currentCheckedLang, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Updated on every tap, before any button is pressed, so the confirm handler reads
                // the latest choice.
                checkedLang = which;
            }
        });

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the language already in use only closes the dialog, with no save and
                // no reload.
                if (currentCheckedLang != checkedLang) {
                    switch (checkedLang) {
                        case 0:
                            SharedUtils.setUserLang("zh-Hant", MainActivity.this);
                            break;
                        case 1:
                            SharedUtils.setUserLang("zh-Hans", MainActivity.this);
                            break;
                        case 2:
                            SharedUtils.setUserLang("en", MainActivity.this);
                            break;
                        default:
                            break;
                    }

                    Intent intent = new Intent(MainActivity.this, ReloadLangIntermediateActivity.class);
                    // Finishes into the reload activity. onDestroy calls its reloadLang once this
                    // instance is destroyed.
                    finish();
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restores the index that was selected when the dialog opened, so reopening the
                // chooser highlights the language in use.
                checkedLang = currentCheckedLang;
            }
        });
        // Covers back and outside taps, which bypass the negative button but must restore the
        // index too.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                checkedLang = currentCheckedLang;
            }
        });

        builder.setTitle(getString(R.string.choose_lang));
        builder.show();
    }

    /**
     * Hides the animated views, then schedules two phases on handler: the bottom buttons at 1000
     * ms and everything else at 3000 ms.
     */
    private void startAnimation() {
        main_view.setVisibility(View.INVISIBLE);
        right_control.setVisibility(View.INVISIBLE);
        my_collection.setVisibility(View.INVISIBLE);
        game_rule.setVisibility(View.INVISIBLE);
        tandc.setVisibility(View.INVISIBLE);
        shops.setVisibility(View.INVISIBLE);
        about_tw.setVisibility(View.INVISIBLE);
        guy1.setVisibility(View.INVISIBLE);
        guy2.setVisibility(View.INVISIBLE);
        guy3.setVisibility(View.INVISIBLE);
        guy4.setVisibility(View.INVISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomBtnAnimation();
            }
        }, FIRST_LOAD_IDLE_TIME);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewsAppear();
                // When the AR camera setting is off, the superclass's pauseAll is called after the
                // fade-in.
                if(!SharedUtils.getARCamera(MainActivity.this)) {
                    pauseAll();
                }
                // Shows the tutorial automatically once, then clears the flag so later launches
                // skip it.
                if(SharedUtils.getNeedTutorial(MainActivity.this)){
                    tutorialOpen=true;
                    viewAppear(tutorial_content);
                    SharedUtils.setNeedTutorial(false,MainActivity.this);
                }

            }
        }, ALL_VIEWS_APPEAR_TIME);
    }

    /**
     * Reveals the five bottom buttons at offsets of 0, 200, 400, 600 and 800 ms from this call:
     * my_collection, tandc, game_rule, shops, about_tw.
     */
    private void bottomBtnAnimation() {
        myCollectionAppear();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tAndCAppear();
            }
        }, BOTTOM_BTN_APPEAR_INTERVAL);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gameRuleAppear();
            }
        }, BOTTOM_BTN_APPEAR_INTERVAL * 2);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shopsAppear();
            }
        }, BOTTOM_BTN_APPEAR_INTERVAL * 3);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                aboutTwAppear();
            }
        }, BOTTOM_BTN_APPEAR_INTERVAL * 4);
    }

    /**
     * Makes the view visible, then slides it from main_bottom_btn_translate_y pixels below its
     * layout position up to its place over 600 ms. The next three methods do the same for their
     * own views.
     */
    private void myCollectionAppear() {
        my_collection.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, getResources().getDimensionPixelSize(R.dimen.main_bottom_btn_translate_y)
                , Animation.ABSOLUTE, 0
        );
        translateAnimation.setDuration(TRANSLATION_ANIMATION_DURATION);
        my_collection.startAnimation(translateAnimation);
    }

    private void tAndCAppear() {
        tandc.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, getResources().getDimensionPixelSize(R.dimen.main_bottom_btn_translate_y)
                , Animation.ABSOLUTE, 0
        );
        translateAnimation.setDuration(TRANSLATION_ANIMATION_DURATION);
        tandc.startAnimation(translateAnimation);
    }

    private void gameRuleAppear() {
        game_rule.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, getResources().getDimensionPixelSize(R.dimen.main_bottom_btn_translate_y)
                , Animation.ABSOLUTE, 0
        );
        translateAnimation.setDuration(TRANSLATION_ANIMATION_DURATION);
        game_rule.startAnimation(translateAnimation);
    }

    private void shopsAppear() {
        shops.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, getResources().getDimensionPixelSize(R.dimen.main_bottom_btn_translate_y)
                , Animation.ABSOLUTE, 0
        );
        translateAnimation.setDuration(TRANSLATION_ANIMATION_DURATION);
        shops.startAnimation(translateAnimation);
    }

    /**
     * Unlike the other buttons, this one also starts 50 px to the left, so it slides in
     * diagonally.
     */
    private void aboutTwAppear() {
        about_tw.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, -50
                , Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, getResources().getDimensionPixelSize(R.dimen.main_bottom_btn_translate_y)
                , Animation.ABSOLUTE, 0
        );
        translateAnimation.setDuration(TRANSLATION_ANIMATION_DURATION);
        about_tw.startAnimation(translateAnimation);
    }

    private void viewsAppear() {
        viewAppear(main_view);
        viewAppear(right_control);
        viewAppear(guy1);
        viewAppear(guy2);
        viewAppear(guy3);
        viewAppear(guy4);
    }

    /**
     * Sets VISIBLE first so the view is drawn while alpha goes from 0 to 1 over 500 ms. No
     * listener is needed because the final state is the layout's normal state.
     */
    private void viewAppear(final View view) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(ALPHA_ANIMATION_DURATION);
        view.startAnimation(alphaAnimation);
    }
    /**
     * Keeps the view visible during the 1 to 0 fade, then sets it GONE in onAnimationEnd so it no
     * longer takes space or taps.
     */
    private void viewDisappear(final View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(ALPHA_ANIMATION_DURATION);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(alphaAnimation);
    }

    /**
     * Returns setupAR's result and shows the not-supported dialog on failure. The architectViewOff
     * overlay is hidden whenever the camera setting is on, even if setup failed.
     */
    private boolean startAr() {
        boolean success = setupAR();
        if (!success) {
            notsupportDialog();
        }
        if (SharedUtils.getARCamera(this)) {
            architectViewOff.setVisibility(View.GONE);
        }
        return success;
    }

    private void notsupportDialog() {
        // Not cancelable, so OK is the only way out. It finishes the activity and ends the process
        // with status 1.
        new AlertDialog.Builder(this).setMessage(R.string.no_support).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
                System.exit(1);
            }
        }).show();
    }

    private void openWelcomeDialog() {
        // Shows the dialog only while the flag is set, and clears it right after showing.
        // Dismissing by an outside tap or by the close button both count as seen.
        if (SharedUtils.getNeedWelcomeDialog(this)) {
            final Dialog dialog = new AlertDialog.Builder(this).setView(R.layout.dialog_welcome).create();
            // A transparent window background lets the dialog_welcome layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            // Looked up after show because the dialog's content is only inflated once it is shown.
            ImageView close = (ImageView) dialog.findViewById(R.id.close_btn);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            SharedUtils.setNeedWelcomeDialog(false, MainActivity.this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each intermediate activity is told to continue only after this instance is destroyed.
        // Either reference may be null when no such activity exists.
        FullScreenIntermediateActivity fullScreenIntermediateActivity = FullScreenIntermediateActivity.getInstance();
        if (fullScreenIntermediateActivity != null) {
            fullScreenIntermediateActivity.toFullScreen();
        }
        ReloadLangIntermediateActivity reloadLangIntermediateActivity = ReloadLangIntermediateActivity.getInstance();
        if (reloadLangIntermediateActivity != null) {
            reloadLangIntermediateActivity.reloadLang();
        }
    }
}
