/*
 * Runs the full-screen AR camera screen on top of the inherited AR setup and wires up its
 * controls. A "more" button fans four buttons (info, share, gift, home) out to the left in a row
 * and rotates itself, and a cover view closes the fan when tapped. Capture saves the AR view as a
 * bitmap once write-storage permission is held, and another button asks the AR world to switch
 * camera. A one-time tutorial overlay fades out on tap and records that it was seen, while back
 * and home both go to FullScreenIntermediateActivity instead of the previous screen.
 */
package com.jalnelin.tsuiwahar.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.mycollection.MyCollectionActivity;
import com.jalnelin.tsuiwahar.utils.SharedUtils;
import com.jalnelin.tsuiwahar.evvivo.EvvivoARActivity;
import com.evvivo.architect.ArchitectView;

public class FullScreenActivity extends EvvivoARActivity {
    /**
     * Tracks whether the four buttons are fanned out; toggled only at the end of the more button's
     * click handler.
     */
    private boolean moreBtnActivated = false;
    /**
     * Stops a second tap on the tutorial from restarting the fade while one is running.
     */
    private boolean tutorialAnimationInProgress = false;
    private ImageView moreBtn;
    private ImageView infoBtn;
    private ImageView shareBtn;
    private ImageView giftBtn;
    private ImageView homeBtn;
    private ImageView capturePhotoBtn;
    private ImageView switchCameraBtn;
    private RelativeLayout tutorial;
    private View cover;
    /**
     * Holds the latest known write-storage permission state; set from a direct check in onCreate
     * and then updated by the Dexter listener.
     */
    private boolean writePermissionGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen);

        isFullScreen = true;
        setupAR();

        // Sets the flag from the current grant before the asynchronous Dexter request, so capture
        // works at once when permission was already given.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            writePermissionGranted = true;
        } else {
            writePermissionGranted = false;
        }

        checkWritePermission();

        moreBtn = (ImageView)findViewById(R.id.more_btn);
        infoBtn = (ImageView)findViewById(R.id.fullscreen_info_btn);
        shareBtn = (ImageView)findViewById(R.id.fullscreen_share_btn);
        giftBtn = (ImageView)findViewById(R.id.fullscreen_gift_btn);
        homeBtn = (ImageView)findViewById(R.id.fullscreen_home_btn);
        capturePhotoBtn = (ImageView)findViewById(R.id.capture_photo_btn);
        switchCameraBtn = (ImageView)findViewById(R.id.switch_camera_btn);
        cover = findViewById(R.id.more_btn_activated_cover);
        tutorial = (RelativeLayout)findViewById(R.id.fullscreen_tutorial);

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The space left in the row after both side margins and five button widths, shared
                // by four gaps. Example: width 1080, margin 48 and button 150 give 1080 - 96 - 750
                // = 234, so each gap is 234 / 4 = 58 and the offsets are -208, -416, -624 and
                // -834; the home button uses the whole 234, so it lands at the row's end despite
                // integer division.
                int homeScreenBtnMargin = SharedUtils.getScreenWidth(getBaseContext())
                        - (int)getResources().getDimension(R.dimen.activity_horizontal_margin) * 2
                        - moreBtn.getWidth() * 5;
                if (!moreBtnActivated) {
                    // Activate
                    cover.setVisibility(View.VISIBLE);
                    clickMoreBtnAnimation(-homeScreenBtnMargin / 4 -  moreBtn.getWidth(), infoBtn);
                    clickMoreBtnAnimation(-homeScreenBtnMargin / 4 * 2 -  moreBtn.getWidth() * 2, shareBtn);
                    clickMoreBtnAnimation(-homeScreenBtnMargin / 4 * 3 -  moreBtn.getWidth() * 3, giftBtn);
                    clickMoreBtnAnimation(-homeScreenBtnMargin -  moreBtn.getWidth() * 4, homeBtn);
                } else {
                    // Deactivate
                    cover.setVisibility(View.GONE);
                    // Closing moves all four buttons back to their laid-out position.
                    clickMoreBtnAnimation(0, infoBtn);
                    clickMoreBtnAnimation(0, shareBtn);
                    clickMoreBtnAnimation(0, giftBtn);
                    clickMoreBtnAnimation(0, homeBtn);
                }

                moreBtnActivated = !moreBtnActivated;

                // The listener is set again on every click; tapping the cover while the fan is
                // open simulates a more-button click to close it.
                cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (moreBtnActivated) {
                            moreBtn.performClick();
                        }
                    }
                });
            }
        });

        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Simulates a more-button click, which toggles the fan, then shows the tutorial
                // overlay.
                moreBtn.performClick();
                tutorial.setVisibility(View.VISIBLE);
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "http://www.google.com");

                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });

        giftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FullScreenActivity.this, MyCollectionActivity.class);
                startActivity(intent);
            }
        });

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        capturePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission a tap only asks again and captures nothing; the user must tap
                // once more after granting.
                if (writePermissionGranted) {
                    // The resulting bitmap goes to SharedUtils.saveBitmapToCache in the callback.
                    architectView.captureScreen(0, new ArchitectView.CaptureScreenCallback() {
                        @Override
                        public void onScreenCaptured(Bitmap bitmap) {
                            SharedUtils.saveBitmapToCache(bitmap);
                        }
                    });
                } else {
                    checkWritePermission();
                }
            }
        });

        switchCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                architectView.callJavascript("World.switchCam()");
            }
        });

        // Shown automatically only while SharedUtils still reports the tutorial as needed; the end
        // of the fade-out clears that flag.
        if (SharedUtils.getNeedFullscreenTutorial(this)) {
            tutorial.setVisibility(View.VISIBLE);
        }

        tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tutorialAnimationInProgress) {
                    return;
                }

                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setInterpolator(new DecelerateInterpolator());
                alphaAnimation.setDuration(500);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hiding, clearing the stored flag and releasing the guard happen only
                        // after the 500 ms fade, so taps on the overlay are ignored meanwhile.
                        tutorial.setVisibility(View.GONE);
                        SharedUtils.setNeedFullscreenTutorial(false, FullScreenActivity.this);
                        tutorialAnimationInProgress = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(alphaAnimation);

                // Set after startAnimation; the end callback runs later on the UI thread, so it
                // cannot clear the flag before this line.
                tutorialAnimationInProgress = true;
            }
        });
    }

    private void checkWritePermission() {
        Dexter.checkPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                writePermissionGranted = true;
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                writePermissionGranted = false;
            }

            @Override
            public void onPermissionRationaleShouldBeShown(final PermissionRequest permission, final PermissionToken token) {
                new AlertDialog.Builder(FullScreenActivity.this).setTitle(R.string.write_permission)
                        .setMessage(R.string.write_purpose)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                token.cancelPermissionRequest();
                                dialogInterface.dismiss();
                            }
                        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        token.continuePermissionRequest();
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false)
                        .show();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Slides one button to the given x offset over 500 ms and rotates the more button. It is
     * called before moreBtnActivated is toggled, so it reads the old state: opening rotates to 90
     * degrees and closing rotates back to 0, and the four calls per click start the same rotation
     * each time.
     */
    private void clickMoreBtnAnimation(int translateXLength, ImageView btn) {
        btn.setVisibility(View.VISIBLE);
        ViewPropertyAnimator.animate(btn).translationX(translateXLength).setDuration(500)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();

        if (moreBtnActivated) {
            ViewPropertyAnimator.animate(moreBtn).rotation(0).setDuration(500).start();
        } else {
            ViewPropertyAnimator.animate(moreBtn).rotation(90).setDuration(500).start();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, FullScreenIntermediateActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls backToMain on the intermediate activity's current instance, if getInstance returns
        // one.
        FullScreenIntermediateActivity fullScreenIntermediateActivity = FullScreenIntermediateActivity.getInstance();
        if (fullScreenIntermediateActivity != null) {
            fullScreenIntermediateActivity.backToMain();
        }
    }
}
