/*
 * Shows the player's collection screen: a scrollable scene of figures, a progress bar with one
 * slot per figure, and three prize slots that lead to redemption. Collected figures are hidden
 * from the scene by setGuysVisibility. onCreate loads the collection flags and the prize list from
 * SharedUtils and wires up the scene. It posts the progress bar and the tutorial overlay until
 * after layout, so that container widths are known when they are built. Tapping a prize slot
 * fetches its detail from the server, then leads to an out-of-stock notice, a QR code dialog for
 * instant prizes, or a personal-info form that is submitted to the server. A full-screen loading
 * view blocks input while each request runs, and redemptions are saved through SharedUtils and
 * marked on their slot.
 */
package com.jalnelin.tsuiwahar.mycollection;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.apis.ApiService;
import com.jalnelin.tsuiwahar.apis.Response.ARTokenResponse;
import com.jalnelin.tsuiwahar.apis.ServerAPIs;
import com.jalnelin.tsuiwahar.apis.ServiceGenerator;
import com.jalnelin.tsuiwahar.model.Prize;
import com.jalnelin.tsuiwahar.model.RedeemPersonalInfo;
import com.jalnelin.tsuiwahar.model.gson.PrizeResponse;
import com.jalnelin.tsuiwahar.model.gson.RedeemResponse;
import com.jalnelin.tsuiwahar.utils.SharedUtils;
import com.jalnelin.tsuiwahar.xml.AsyncTaskCallback;

import net.glxn.qrgen.android.QRCode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * guys, guys_click and guys_get are parallel arrays indexed by figure number, and
 * prizeProgressContainer and prize are indexed by prize number 0 to 2.
 */
public class MyCollectionActivity extends AppCompatActivity {

    /**
     * Length in milliseconds of both tutorial fades, the fade-in from tutorialBtn and the fade-out
     * on tapping the overlay.
     */
    private final int ALPHA_ANIMATION_DURATION = 500;
    /**
     * Holds the progress-bar containers of the prize slots at indices 3, 9 and 18, in that order.
     * addRedeemedImageOnContainer draws its overlay into them, so they must be filled by
     * generateCouponProcessBar first.
     */
    private RelativeLayout[] prizeProgressContainer = new RelativeLayout[3];
    private ImageView homeBtn;
    private ImageView tutorialBtn;
    private LinearLayout couponProcessLayout;
    private HorizontalScrollView horizontalScrollView;
    private View building1, building2, building3, building4;
    private View building1_clicks, building2_clicks, building3_clicks, building4_clicks;
    private LinearLayout checkpointContainer;
    private RelativeLayout loadingScreen;
    private RelativeLayout tutorialBg;
    /**
     * True while the tutorial fade-out runs, so repeated taps on the overlay don't start a second
     * animation. It is cleared in onAnimationEnd.
     */
    private boolean onClickTutorialBlocked = false;

    /**
     * Local copy of the three prizes from SharedUtils.getPrize. It supplies ids for server calls,
     * plus the images, names and stock counts used by the dialogs.
     */
    private Prize[] prize;
    private ApiService apiService;
    /**
     * Keeps the most recent Retrofit call for the QR string and is replaced on every
     * redeemQRCodeDialog.
     */
    private Call<ARTokenResponse> getQRStringTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollection);
        // apiService is the Retrofit client used only for the QR request; the other requests go
        // through ServerAPIs tasks.
        apiService = ServiceGenerator.createService(ApiService.class);
        // checkpointContainer and couponProcessLayout resolve to the same view. Its measured width
        // is the base for every slot and overlay size.
        checkpointContainer = (LinearLayout) findViewById(R.id.coupon_process_layout);

        tutorialBg = (RelativeLayout)findViewById(R.id.my_collection_tutorial_bg);
        loadingScreen = (RelativeLayout) findViewById(R.id.loading_screen);
        homeBtn = (ImageView) findViewById(R.id.my_collection_home_btn);
        tutorialBtn = (ImageView) findViewById(R.id.my_collection_tutorial_btn);
        // consume touches so views behind the loading screen stay unreachable
        loadingScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Runs after the first layout pass, when checkpointContainer.getWidth() is no longer 0. It
        // also runs after onCreate returns, so prize (set further down) is already loaded when the
        // bar reads it.
        checkpointContainer.post(new Runnable() {
            @Override
            public void run() {
                generateCouponProcessBar();
                tutorialBgInitialization();
            }
        });

        // init must come before the three calls below and before the tutorial listener, because
        // they read guys_get and the guys/guys_click views it fills.
        init();

        setBuildingClicksArea();

        setGuysVisibility();

        setGuysClicks();

        prize = SharedUtils.getPrize();

        // The first tap on the overlay clears the stored flag for good, even if a fade is already
        // running. The fade-out then hides the overlay and puts figure 5 back unless it has been
        // collected.
        tutorialBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedUtils.setNeedMyCollectionTutorial(false,MyCollectionActivity.this);
                if(!onClickTutorialBlocked) {
                    // Figure 5 is hidden whenever the overlay is shown, so it is restored here
                    // only if setGuysVisibility would not have hidden it anyway.
                    if (!guys_get[5]) {
                        guys[5].setVisibility(View.VISIBLE);
                    }

                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setInterpolator(new DecelerateInterpolator());
                    alphaAnimation.setDuration(ALPHA_ANIMATION_DURATION);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tutorialBg.setVisibility(View.GONE);
                            onClickTutorialBlocked = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    tutorialBg.startAnimation(alphaAnimation);
                    // Set after startAnimation, but still before any frame runs, because both
                    // happen on the UI thread inside this click.
                    onClickTutorialBlocked = true;
                }
            }
        });

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Reopens the tutorial: scrolls the scene back to its left edge, hides figure 5 and fades
        // the overlay in. onClickTutorialBlocked is not touched, so a fade-out that is still
        // running will hide the overlay when it ends.
        tutorialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                horizontalScrollView.fullScroll(View.FOCUS_LEFT);
                guys[5].setVisibility(View.GONE);
                tutorialBg.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,1.0f);
                alphaAnimation.setInterpolator(new DecelerateInterpolator());
                alphaAnimation.setDuration(ALPHA_ANIMATION_DURATION);
                tutorialBg.startAnimation(alphaAnimation);
            }
        });

        // On a first visit the overlay appears at once with no fade, and figure 5 is hidden the
        // same way as in tutorialBtn.
        if(SharedUtils.getNeedMyCollectionTutorial(this)) {
            guys[5].setVisibility(View.GONE);
            tutorialBg.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds one slot per figure in the progress bar. guysGotten starts at the collected count and
     * drops by one per slot, so slot i is coloured exactly when i is less than that count. For
     * example, with 5 collected, slots 0 to 4 are coloured and 5 onward are grey. Slots 3, 9 and
     * 18 are prize slots, three times larger, holding the prize image and a click handler.
     */
    private void generateCouponProcessBar() {
        couponProcessLayout = (LinearLayout) findViewById(R.id.coupon_process_layout);
        // All sizes use integer division of this width. For a width of 1000, a normal slot is
        // 1000/25 = 40 px, a prize slot 40*3 = 120 px, and the prize image 1000/75*5 = 13*5 = 65
        // px.
        int bonusCreditItemSize = checkpointContainer.getWidth();
        final int numOfGuys = SharedUtils.NUM_OF_GUYS;
        for(int i=0,guysGotten=numOfGuysGet(); i<numOfGuys; i++,guysGotten--) {
            RelativeLayout container = new RelativeLayout(this);
            ImageView image = new ImageView(this);
            ImageView prizeImage = new ImageView(this);
            TextView numText = new TextView(this);

            // Grey slots get no number, but on non-prize slots numText is still added to the
            // container with empty text.
            if(guysGotten<=0) {
                image.setImageResource(R.drawable.gift_grey);
            }
            else if(i==3 || i==9 || i==18) {
                image.setImageResource(R.drawable.gift_blue);
            }
            else {
                image.setImageResource(R.drawable.gift_green);
                // Numbers are 1-based, so the first slot shows 1.
                numText.setText(String.valueOf(i+1));
            }

            RelativeLayout.LayoutParams imageParams;
            if (i == 3 ||i == 9 || i == 18) {
                imageParams = new RelativeLayout.LayoutParams(bonusCreditItemSize / 25 * 3, bonusCreditItemSize / 25 * 3);
                // Prize images are requested from prize[0..2].imagePath, which relies on prize
                // being loaded before this posted runnable runs.
                if(i == 3)
                    Glide.with(this).load(prize[0].imagePath).into(prizeImage);
                else if(i == 9)
                    Glide.with(this).load(prize[1].imagePath).into(prizeImage);
                else
                    Glide.with(this).load(prize[2].imagePath).into(prizeImage);
            } else {
                imageParams = new RelativeLayout.LayoutParams(bonusCreditItemSize / 25, bonusCreditItemSize / 25);
            }
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            RelativeLayout.LayoutParams prizeImageParams = new RelativeLayout.LayoutParams(bonusCreditItemSize / 75 * 5, bonusCreditItemSize / 75 * 5);
            prizeImageParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            image.setLayoutParams(imageParams);
            prizeImage.setLayoutParams(prizeImageParams);
            // numText shares the icon's params, so the number is centred over an area of the same
            // size as the gift.
            numText.setLayoutParams(imageParams);
            numText.setGravity(Gravity.CENTER);
            numText.setTextColor(Color.WHITE);
            numText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(containerParams);
            container.addView(image);
            if (i != 3 && i != 9 && i != 18) {
                container.addView(numText);
            }
            else {
                if(i == 3)
                    prizeProgressContainer[0] = container;
                else if(i == 9)
                    prizeProgressContainer[1] = container;
                else
                    prizeProgressContainer[2] = container;

                container.addView(prizeImage);
                // Draws a grey gift over a prize that is not yet reached. Slot 3 needs at least 4
                // figures, slot 9 at least 10 and slot 18 at least 19, the same thresholds
                // prizeStockDialog uses for prizes 0 and 1.
                if (numOfGuysGet() <= i) {
                    ImageView cover = new ImageView(this);
                    cover.setImageResource(R.drawable.gift_grey);
                    cover.setLayoutParams(imageParams);
                    container.addView(cover);
                }
                final int prizeNum;
                if(i==3) {
                    prizeNum = 0;
                }
                else if(i==9) {
                    prizeNum = 1;
                }
                else {
                    prizeNum = 2;
                }
                // Restores the redeemed mark from storage on every rebuild. prizeProgressContainer
                // for this prizeNum was assigned a few lines above, so the overlay has a target.
                if(SharedUtils.isPrizeRedeemed(this,prizeNum)) {
                    addRedeemedImageOnContainer(prizeNum);
                }
                // Every prize slot stays clickable, reached or not. The loading screen covers the
                // UI until prizeStockDialog's callback hides it.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingScreen.setVisibility(View.VISIBLE);
                        prizeStockDialog(prizeNum);
                    }
                });
            }
            couponProcessLayout.addView(container);
        }
    }

    /**
     * Adds the two tutorial hints onto tutorialBg. It runs in the same posted runnable as the bar,
     * because it needs checkpointContainer's width.
     */
    private void tutorialBgInitialization() {
        initializeTutorialCollectLabel();
        initializeTutorialRedeemLabel();
    }

    /**
     * Places a downward-turned arrow (rotated 180 degrees) near 58% of the screen height, with the
     * collect label to its right near 56%. The percentages use integer division, so a 1920 px
     * screen gives 1920/100*58 = 19*58 = 1102 px.
     */
    private void initializeTutorialCollectLabel() {
        ImageView arrow = new ImageView(this);
        arrow.setImageResource(R.drawable.arrow_tutorial_fullscreen);
        // A generated id is needed so the label's RIGHT_OF rule can refer to the arrow.
        arrow.setId(SharedUtils.generateViewId());
        arrow.setRotation(180);
        int arrowHeight = SharedUtils.dpToPx(50,this);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.setMargins(SharedUtils.dpToPx(60,this),SharedUtils.getScreenHeight(this)/100 * 58 - arrow.getHeight(),0,0);
        arrow.setLayoutParams(imageParams);
        // Edits the same params object set just above, fixing the height at 50dp and leaving the
        // width as wrap_content.
        arrow.getLayoutParams().height = arrowHeight;

        TextView collectLabel = new TextView(this);
        collectLabel.setText(R.string.collect_label);
        collectLabel.setTextColor(Color.WHITE);
        collectLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.default_textsize_normal));
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0,SharedUtils.getScreenHeight(this)/100 * 56 - arrow.getHeight(),0,0);
        textParams.addRule(RelativeLayout.RIGHT_OF, arrow.getId());
        collectLabel.setLayoutParams(textParams);

        tutorialBg.addView(arrow);
        tutorialBg.addView(collectLabel);
    }

    /**
     * Pins a 45-degree arrow to the right edge at 13% of the screen height, with the redeem label
     * to its left. The right margin is 10/25 of the bar width, so a 1000 px bar gives 1000/25*10 =
     * 400 px.
     */
    private void initializeTutorialRedeemLabel() {
        ImageView arrow = new ImageView(this);
        arrow.setImageResource(R.drawable.arrow_tutorial_lang);
        arrow.setId(SharedUtils.generateViewId());
        arrow.setRotation(45);
        int arrowWidth = SharedUtils.dpToPx(50,this);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin is the same 13% used for the label below, so the arrow and the text start
        // at the same height.
        imageParams.setMargins(0,SharedUtils.getScreenHeight(this)/100 * 13,checkpointContainer.getWidth()/25 * 10,0);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrow.setLayoutParams(imageParams);
        arrow.getLayoutParams().width = arrowWidth;

        TextView redeemLabel = new TextView(this);
        redeemLabel.setText(R.string.redeem_label);
        redeemLabel.setTextColor(Color.WHITE);
        redeemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.default_textsize_normal));
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0,SharedUtils.getScreenHeight(this)/100 * 13,0,0);
        textParams.addRule(RelativeLayout.LEFT_OF, arrow.getId());
        redeemLabel.setLayoutParams(textParams);

        tutorialBg.addView(arrow);
        tutorialBg.addView(redeemLabel);
    }

    /**
     * Loads the stored per-figure collected flags before looking up the views that depend on them.
     */
    private void init() {
        guys_get = SharedUtils.getMyCollectionProcess(this);
        initViews();
    }

    /**
     * Fills guys and guys_click for indices 0 to 18. Both arrays are sized by
     * SharedUtils.NUM_OF_GUYS, so changing that count means changing this list and setGuysClicks
     * as well.
     */
    private void initViews() {
        building1 = findViewById(R.id.building1);
        building1_clicks = findViewById(R.id.building1_clicks);
        building2 = findViewById(R.id.building2);
        building2_clicks = findViewById(R.id.building2_clicks);
        building3 = findViewById(R.id.building3);
        building3_clicks = findViewById(R.id.building3_clicks);
        building4 = findViewById(R.id.building4);
        building4_clicks = findViewById(R.id.building4_clicks);

        guys[0] = findViewById(R.id.guy_1);
        guys_click[0] = findViewById(R.id.guy_1_click);
        guys[1] = findViewById(R.id.guy_2);
        guys_click[1] = findViewById(R.id.guy_2_click);
        guys[2] = findViewById(R.id.guy_3);
        guys_click[2] = findViewById(R.id.guy_3_click);
        guys[3] = findViewById(R.id.guy_4);
        guys_click[3] = findViewById(R.id.guy_4_click);
        guys[4] = findViewById(R.id.guy_5);
        guys_click[4] = findViewById(R.id.guy_5_click);
        guys[5] = findViewById(R.id.guy_6);
        guys_click[5] = findViewById(R.id.guy_6_click);
        guys[6] = findViewById(R.id.guy_7);
        guys_click[6] = findViewById(R.id.guy_7_click);
        guys[7] = findViewById(R.id.guy_8);
        guys_click[7] = findViewById(R.id.guy_8_click);
        guys[8] = findViewById(R.id.guy_9);
        guys_click[8] = findViewById(R.id.guy_9_click);
        guys[9] = findViewById(R.id.guy_10);
        guys_click[9] = findViewById(R.id.guy_10_click);
        guys[10] = findViewById(R.id.guy_11);
        guys_click[10] = findViewById(R.id.guy_11_click);
        guys[11] = findViewById(R.id.guy_12);
        guys_click[11] = findViewById(R.id.guy_12_click);
        guys[12] = findViewById(R.id.guy_13);
        guys_click[12] = findViewById(R.id.guy_13_click);
        guys[13] = findViewById(R.id.guy_14);
        guys_click[13] = findViewById(R.id.guy_14_click);
        guys[14] = findViewById(R.id.guy_15);
        guys_click[14] = findViewById(R.id.guy_15_click);
        guys[15] = findViewById(R.id.guy_16);
        guys_click[15] = findViewById(R.id.guy_16_click);
        guys[16] = findViewById(R.id.guy_17);
        guys_click[16] = findViewById(R.id.guy_17_click);
        guys[17] = findViewById(R.id.guy_18);
        guys_click[17] = findViewById(R.id.guy_18_click);
        guys[18] = findViewById(R.id.guy_19);
        guys_click[18] = findViewById(R.id.guy_19_click);

        horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollContainer);
    }

    /**
     * Each building has a separate click overlay whose width is copied from the building once
     * layout has measured it. The height is taken from the overlay's current height. Each listener
     * removes itself after its first call, because setLayoutParams triggers another layout that
     * would otherwise call it again.
     */
    private void setBuildingClicksArea() {
        ViewTreeObserver vto = building1.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int width = building1.getWidth();
                // Replaces the overlay's params with new RelativeLayout params, which carry only
                // the width and height given here.
                building1_clicks.setLayoutParams(new RelativeLayout.LayoutParams(width, building1_clicks.getHeight()));
                building1_clicks.invalidate();
                building1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        vto = building2.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int width = building2.getWidth();
                building2_clicks.setLayoutParams(new RelativeLayout.LayoutParams(width, building2_clicks.getHeight()));
                building2_clicks.invalidate();
                building2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        vto = building3.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int width = building3.getWidth();
                building3_clicks.setLayoutParams(new RelativeLayout.LayoutParams(width, building3_clicks.getHeight()));
                building3_clicks.invalidate();
                building3.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        vto = building4.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int width = building4.getWidth();
                building4_clicks.setLayoutParams(new RelativeLayout.LayoutParams(width, building4_clicks.getHeight()));
                building4_clicks.invalidate();
                building4.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * A collected figure is removed from the scene with GONE. Uncollected ones keep the visibility
     * given in the layout.
     */
    private void setGuysVisibility()  {
        for (int i=0; i< SharedUtils.NUM_OF_GUYS; i++) {
            if (guys_get[i])
                guys[i].setVisibility(View.GONE);
        }
    }

    /**
     * Each figure's tap area opens the same popup with its own drawable and description string.
     * Index i here matches guys[i] and guys_get[i].
     */
    private void setGuysClicks() {
        // singer
        guys_click[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_singer_normal, getResources().getString(R.string.singer_description));
            }
        });

        // student
        guys_click[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_deliver, getResources().getString(R.string.student_description));
            }
        });

        // taxi driver
        guys_click[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_movie, getResources().getString(R.string.taxi_driver_description));
            }
        });

        // reporter
        guys_click[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_wedding, getResources().getString(R.string.reporter_description));
            }
        });

        // cat
        guys_click[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_cat, getResources().getString(R.string.cat_description));
            }
        });

        // kungfu
        guys_click[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_brucelee, getResources().getString(R.string.kungfu_guys_description));
            }
        });

        // ceo
        guys_click[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_ceo, getResources().getString(R.string.ceo_description));
            }
        });

        // retired
        guys_click[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_kungfu_normal, getResources().getString(R.string.retired_description));
            }
        });

        // lion
        guys_click[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.icon_lion, getResources().getString(R.string.lion_description));
            }
        });

        // eagle
        guys_click[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_eagle, getResources().getString(R.string.eagle_description));
            }
        });

        // doctor
        guys_click[10].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_bath, getResources().getString(R.string.doctor_description));
            }
        });

        // rider
        guys_click[11].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_rider, getResources().getString(R.string.rider_description));
            }
        });

        // help desk
        guys_click[12].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_family, getResources().getString(R.string.help_desk_description));
            }
        });

        // religious
        guys_click[13].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_religion, getResources().getString(R.string.religious_description));
            }
        });

        // landlady
        guys_click[14].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_renter, getResources().getString(R.string.land_lady_description));
            }
        });

        // actor
        guys_click[15].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_actor, getResources().getString(R.string.actor_description));
            }
        });

        // housewife
        guys_click[16].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_housewife, getResources().getString(R.string.housewife_description));
            }
        });

        // worker
        guys_click[17].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_worker, getResources().getString(R.string.worker_description));
            }
        });

        // dancer
        guys_click[18].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                characterPopupDialog(R.drawable.guy_selfie, getResources().getString(R.string.dancer_description));
            }
        });
    }

    /**
     * Shows a dismissible character card with an image and a scrollable description. Nothing here
     * depends on whether the figure was collected.
     */
    private void characterPopupDialog(int characterId, String descriptionText)  {
        AlertDialog.Builder characterDialogBuilder = new AlertDialog.Builder(this);
        final Dialog dialog = characterDialogBuilder.setView(R.layout.dialog_character).create();
        // A transparent window background lets the custom layout supply the visible card shape
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        // The dialog is shown before its views are looked up, because AlertDialog only inflates
        // the view given to setView once it is shown. Before that, the findViewById calls below
        // would return null.
        dialog.show();

        ImageView character = (ImageView) dialog.findViewById(R.id.character);
        TextView description = (TextView) dialog.findViewById(R.id.description);
        // Lets a description longer than the TextView's height scroll inside it.
        description.setMovementMethod(new ScrollingMovementMethod());
        character.setImageResource(characterId);
        description.setText(descriptionText);
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.default_textsize_xlarge));
        dialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches live detail for one prize (id from prize[prizeNum], in the user's language) and
     * shows a redeem dialog. Both a null result and unparsable JSON lead to a retry dialog that
     * calls this method again. Every path reaches the final line that hides the loading screen
     * shown by the slot click.
     */
    private void prizeStockDialog(final int prizeNum) {
        (new ServerAPIs()).new getPrizeDetail(new AsyncTaskCallback() {
            @Override
            public void onTaskComplete(String result) {
                if(result != null) {
                    PrizeResponse resultGson = null;
                    try {
                        Gson gson = new Gson();
                        // A Gson failure leaves resultGson null, so a bad body is handled the same
                        // way as a network error.
                        resultGson = gson.fromJson(result, PrizeResponse.class);
                    } catch (Exception e) {
                        Log.i("API", "Gson Exception: "+e.getMessage());
                    }
                    if(resultGson != null) {
                        final Dialog dialog = new AlertDialog.Builder(MyCollectionActivity.this).setView(R.layout.dialog_redeem_prize).create();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCancelable(true);
                        dialog.show();
                        ImageView prizePic = (ImageView) dialog.findViewById(R.id.prize_pic);
                        TextView prizeName = (TextView) dialog.findViewById(R.id.prize_name_label);
                        TextView prizeLocation = (TextView) dialog.findViewById(R.id.redeem_location_or_method_label);
                        // Stock and type come from this fresh response. The picture and name below
                        // still come from the local prize array.
                        final Prize resultPrize = resultGson.prize;
                        RelativeLayout redeemBtn = (RelativeLayout) dialog.findViewById(R.id.redeem_btn);
                        // Because && binds tighter than ||, the clauses group as (prize 0 with at
                        // least 4) or (prize 1 with at least 10) or (prize 2 with all figures and
                        // not redeemed). So the redeemed check only limits prize 2 here. Prizes 0
                        // and 1 stay tappable, and the inner branch then decides what a redeemed
                        // prize does.
                        if (prizeNum == 0 && numOfGuysGet() >= 4 || prizeNum == 1 && numOfGuysGet() >= 10 || prizeNum == 2 && numOfGuysGet() == SharedUtils.NUM_OF_GUYS
                                && !SharedUtils.isPrizeRedeemed(MyCollectionActivity.this, prizeNum)) {
                            redeemBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // A stock of exactly 0 shows the out-of-stock notice. Any
                                    // other value continues toward redemption.
                                    if (resultPrize.remains == 0)
                                        outOfStockDialog(prizeNum);
                                    else {
                                        // Instant prizes go to the QR dialog with a 1-based id
                                        // (prizeNum + 1), which redeemQRCodeDialog converts back
                                        // by subtracting 1. Other prizes open the info form only
                                        // if not yet redeemed, so tapping an already-redeemed
                                        // non-instant prize just closes this dialog.
                                        if (resultPrize.type.equals("instant"))
                                            redeemQRCodeDialog(prizeNum + 1);
                                        else if(!SharedUtils.isPrizeRedeemed(MyCollectionActivity.this,prizeNum))
                                            sendInfoDialog(prizeNum);
                                    }
                                }
                            });
                        } else {
                            // An ineligible prize gets a grey button and no listener, so tapping
                            // it does nothing.
                            ImageView redeemButtonImage = (ImageView) dialog.findViewById(R.id.redeem_btn_image);
                            redeemButtonImage.setImageResource(R.drawable.btn_main_gray_2);

                            TextView redeemButtonText = (TextView) dialog.findViewById(R.id.redeem_btn_text);
                            redeemButtonText.setTextColor(Color.GRAY);
                        }
                        Glide.with(MyCollectionActivity.this).load(prize[prizeNum].imagePath).into(prizePic);
                        prizeName.setText(prize[prizeNum].names.getText(SharedUtils.getUserLang(MyCollectionActivity.this)));
                        // The location label tells the user how to claim: the redeem_instant text
                        // for type "instant", the redeem_noninstant text for any other type.
                        if (resultPrize.type.equals("instant")) {
                            prizeName.setText(prize[prizeNum].names.getText(SharedUtils.getUserLang(MyCollectionActivity.this)));
                            prizeLocation.setText(getString(R.string.redeem_instant));
                        } else {
                            prizeName.setText(prize[prizeNum].names.getText(SharedUtils.getUserLang(MyCollectionActivity.this)));
                            prizeLocation.setText(getString(R.string.redeem_noninstant));
                        }

                        dialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                    else {
                        SharedUtils.networkErrorDialogWithRetry(MyCollectionActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                prizeStockDialog(prizeNum);
                            }
                        });
                    }
                }
                else {
                    SharedUtils.networkErrorDialogWithRetry(MyCollectionActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            prizeStockDialog(prizeNum);
                        }
                    });
                }
                loadingScreen.setVisibility(View.GONE);
            }
        },prize[prizeNum].id,SharedUtils.getUserLang(this)).execute();
    }

    /**
     * Tells the user this prize is sold out and lists the other prizes that are still in stock.
     * The counts come from the local prize array, not from the server response. For example, with
     * prizeNum 0, prize 1 at 5 and prize 2 at 0, the text is name0, first part, name1, second
     * part. With both in stock it becomes name1 + word_and + name2.
     */
    private void outOfStockDialog(int prizeNum) {
        final Dialog outOfStockDialog = new AlertDialog.Builder(this).setView(R.layout.out_of_stock_dialog).create();
        outOfStockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        outOfStockDialog.setCancelable(true);
        outOfStockDialog.show();
        // Called after show so the window is widened to the full screen width while keeping its
        // content height.
        outOfStockDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView outOfStockParagraph = (TextView)outOfStockDialog.findViewById(R.id.out_of_stock_paragraph);
        String paragraph = prize[prizeNum].names.getText(SharedUtils.getUserLang(this)) + getString(R.string.out_of_stock_with_other_gifts_paragraph_first);
        if(prizeNum==0) {
            if (prize[1].remains != 0) {
                paragraph += prize[1].names.getText(SharedUtils.getUserLang(this));
            }
            if (prize[2].remains != 0 && prize[1].remains != 0) {
                paragraph += getString(R.string.word_and) + prize[2].names.getText(SharedUtils.getUserLang(this));
            }
            if (prize[2].remains != 0 && prize[1].remains == 0) {
                paragraph += prize[2].names.getText(SharedUtils.getUserLang(this));
            }
        }
        else if(prizeNum == 1) {
            if (prize[2].remains != 0) {
                paragraph += prize[2].names.getText(SharedUtils.getUserLang(this));
            }
        }
        // When prizes 1 and 2 are both at 0, the whole text is replaced with the all-out-of-stock
        // message, whichever prize was tapped.
        if (prize[1].remains == 0 && prize[2].remains == 0) {
            paragraph = getString(R.string.all_out_of_stock);
        }
        else {
            paragraph += getString(R.string.out_of_stock_with_other_gifts_paragraph_second);
        }
        outOfStockParagraph.setText(paragraph);
        outOfStockDialog.findViewById(R.id.out_of_stock_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outOfStockDialog.dismiss();
            }
        });
    }

    /**
     * Requests a redeem string for the 1-based prize id and the device token, then shows it as a
     * QR code and as plain text. A "Use" button marks the prize redeemed locally. Success requires
     * a body whose resultCode is "0"; anything else, or a transport failure, offers a retry that
     * calls this method again.
     */
    private void redeemQRCodeDialog(final int id) {
        loadingScreen.setVisibility(View.VISIBLE);
        getQRStringTask = apiService.getQRStringTask(SharedUtils.getDeviceToken(this), id);
        getQRStringTask.enqueue(new Callback<ARTokenResponse>() {
            @Override
            public void onResponse(Call<ARTokenResponse> call, Response<ARTokenResponse> response) {
                if(response.body() != null && response.body().resultCode.equals("0")) {
                    String qrString = response.body().qrString;
                    final Dialog redeemQRCodeDialog = new AlertDialog.Builder(MyCollectionActivity.this).setView(R.layout.dialog_redeem_qr_code).create();
                    redeemQRCodeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    redeemQRCodeDialog.setCancelable(true);
                    redeemQRCodeDialog.show();
                    ImageView qrCode = (ImageView) redeemQRCodeDialog.findViewById(R.id.qr_code);
                    TextView qrStringView = (TextView) redeemQRCodeDialog.findViewById(R.id.prize_redeem_string);
                    // QRGen renders the string into a 300dp square image file, which Glide then
                    // loads into the view.
                    Glide.with(MyCollectionActivity.this).load(QRCode.from(qrString).withSize(SharedUtils.dpToPx(300,MyCollectionActivity.this), SharedUtils.dpToPx(300,MyCollectionActivity.this)).file()).into(qrCode);
                    qrStringView.setText(qrString);
                    redeemQRCodeDialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            redeemQRCodeDialog.dismiss();
                        }
                    });
                    // id - 1 turns the 1-based server id back into the prize index, so a reopened
                    // QR dialog already shows the used state.
                    if(SharedUtils.isPrizeRedeemed(MyCollectionActivity.this, id - 1)) {
                        changeToUsedButton(redeemQRCodeDialog);
                    }
                    // Saves the redemption, puts the redeemed mark on the prize slot and greys
                    // this button. The listener stays in place, so each later tap repeats all
                    // three steps.
                    redeemQRCodeDialog.findViewById(R.id.use_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedUtils.redeemedPrize(MyCollectionActivity.this,id-1);
                            addRedeemedImageOnContainer(id-1);
                            changeToUsedButton(redeemQRCodeDialog);
                        }
                    });
                }
                else {
                    SharedUtils.networkErrorDialogWithRetry(MyCollectionActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            redeemQRCodeDialog(id);
                        }
                    });
                }
                // Reached for both the success and the error branch of onResponse.
                loadingScreen.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ARTokenResponse> call, Throwable t) {
                SharedUtils.networkErrorDialogWithRetry(MyCollectionActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadingScreen.setVisibility(View.GONE);
                        redeemQRCodeDialog(id);
                    }
                });
            }
        });
    }

    /**
     * Changes only the look and label of the use button. Its click listener is kept.
     */
    private void changeToUsedButton(Dialog redeemQRCodeDialog) {
        TextView useText = (TextView) redeemQRCodeDialog.findViewById(R.id.use_btn_text);
        useText.setText(R.string.used_btn);
        ImageView redeemButtonImage = (ImageView) redeemQRCodeDialog.findViewById(R.id.use_btn_image);
        redeemButtonImage.setImageResource(R.drawable.btn_main_gray_2);
    }

    /**
     * Collects name, phone, email, ID number and address for a non-instant prize. All five fields
     * must be non-empty before anything is sent, while the agree checkbox is only passed along and
     * not required. On a valid submit the form closes and sendInfoTask takes over, behind the
     * loading screen.
     */
    private void sendInfoDialog(final int prizeNum) {
        final Dialog sendInfoDialog = new AlertDialog.Builder(this).setView(R.layout.dialog_send_info_redeem).create();
        sendInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sendInfoDialog.setCancelable(true);
        sendInfoDialog.show();
        TextView prizeName = (TextView) sendInfoDialog.findViewById(R.id.prize_real_name_label);
        prizeName.setText(prize[prizeNum].names.getText(SharedUtils.getUserLang(this)));
        sendInfoDialog.findViewById(R.id.redeem_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText inputName = (EditText)sendInfoDialog.findViewById(R.id.input_name);
                EditText inputPhone = (EditText)sendInfoDialog.findViewById(R.id.input_phone);
                EditText inputEmail = (EditText)sendInfoDialog.findViewById(R.id.input_email);
                EditText inputIdNum = (EditText)sendInfoDialog.findViewById(R.id.input_id_num);
                EditText inputAddress = (EditText)sendInfoDialog.findViewById(R.id.input_address);
                CheckBox agreeCheckBox = (CheckBox)sendInfoDialog.findViewById(R.id.agree_check_box);

                String name = inputName.getText().toString();
                String phone = inputPhone.getText().toString();
                String email = inputEmail.getText().toString();
                String idNum = inputIdNum.getText().toString();
                String address = inputAddress.getText().toString();

                if(!name.equals("") && !phone.equals("") && !email.equals("") && !idNum.equals("") && !address.equals("")) {
                    loadingScreen.setVisibility(View.VISIBLE);
                    // Values are trimmed only after the empty check, which compares the raw text.
                    sendInfoTask(prizeNum,new RedeemPersonalInfo(name.trim(),phone.trim(),email.trim(),idNum.trim(),address.trim(),agreeCheckBox.isChecked()));
                    sendInfoDialog.dismiss();
                }
                else {
                    Toast.makeText(MyCollectionActivity.this,getString(R.string.all_fields_required),Toast.LENGTH_SHORT).show();
                }
            }
        });
        sendInfoDialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendInfoDialog.dismiss();
            }
        });
    }

    /**
     * Submits the personal info for prize[prizeNum] together with the device token. A null result
     * or unparsable JSON offers a retry that resends the same info object.
     */
    private void sendInfoTask(final int prizeNum, final RedeemPersonalInfo info) {
        (new ServerAPIs()).new submitInfoRedeem(new AsyncTaskCallback() {
            @Override
            public void onTaskComplete(String result) {
                // Hidden first, so every outcome below, including the retry dialog, starts with
                // the loading screen gone.
                loadingScreen.setVisibility(View.GONE);
                if(result!=null) {
                    RedeemResponse resultGson = null;
                    try {
                        Gson gson = new Gson();
                        resultGson = gson.fromJson(result, RedeemResponse.class);
                    } catch (Exception e) {
                        Log.i("API", "Gson Exception: "+e.getMessage());
                    }
                    if(resultGson!=null) {
                        // Only resultCode "0" together with success true counts as a redemption:
                        // it is saved, marked on the slot and confirmed. resultCode "0" with
                        // success false shows nothing.
                        if(resultGson.resultCode.equals("0")) {
                            if(resultGson.success) {
                                SharedUtils.redeemedPrize(MyCollectionActivity.this, prizeNum);
                                addRedeemedImageOnContainer(prizeNum);
                                finishSendingInfoDialog();
                            }
                        }
                        else {
                            // With a non-zero code, a failure whose remains flag for this prize is
                            // false shows the out-of-stock notice. A success that carries an
                            // errorMessage shows that message in a popup.
                            if(!resultGson.success) {
                                if (!resultGson.remains[prizeNum]) {
                                    outOfStockDialog(prizeNum);
                                }
                            }
                            else {
                                if (resultGson.errorMessage != null) {
                                    SharedUtils.popupDialog(MyCollectionActivity.this, resultGson.errorMessage);
                                }
                            }
                        }
                    }
                    else {
                        SharedUtils.networkErrorDialogWithRetry(MyCollectionActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                sendInfoTask(prizeNum,info);
                            }
                        });
                    }
                }
                else {
                    SharedUtils.networkErrorDialogWithRetry(MyCollectionActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            sendInfoTask(prizeNum,info);
                        }
                    });
                }
            }
        },prize[prizeNum].id,SharedUtils.getDeviceToken(this),info).execute();
    }

    /**
     * Places the redeemed badge over a prize slot, sized like the prize image (width/75*5). It
     * relies on prizeProgressContainer[prizeNum] having been filled by generateCouponProcessBar.
     * Each call adds another badge view.
     */
    private void addRedeemedImageOnContainer(int prizeNum) {
        ImageView redeemedImage = new ImageView(this);
        redeemedImage.setImageResource(R.drawable.redeemed);
        RelativeLayout.LayoutParams prizeImageParams = new RelativeLayout.LayoutParams(checkpointContainer.getWidth() / 75 * 5, checkpointContainer.getWidth() / 75 * 5);
        prizeImageParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        redeemedImage.setLayoutParams(prizeImageParams);
        prizeProgressContainer[prizeNum].addView(redeemedImage);
    }

    /**
     * Tells the user the submitted info is waiting for confirmation. It is shown only after a
     * successful sendInfoTask.
     */
    private void finishSendingInfoDialog() {
        final Dialog confirmationDialog = new AlertDialog.Builder(this).setView(R.layout.dialog_wait_confirmation).create();
        confirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmationDialog.setCancelable(true);
        confirmationDialog.show();
        confirmationDialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
            }
        });
    }

    /**
     * Per-figure collected flags from SharedUtils.getMyCollectionProcess, indexed like guys. They
     * are null until init runs.
     */
    private boolean[] guys_get;
    private View[] guys_click = new View[SharedUtils.NUM_OF_GUYS];
    private View[] guys = new View[SharedUtils.NUM_OF_GUYS];

    /**
     * Counts the true entries in guys_get. The loop runs over the stored array's own length rather
     * than NUM_OF_GUYS. For example, flags true, false, true give 2.
     */
    private int numOfGuysGet() {
        int result = 0;
        for (int i=0; i<guys_get.length; i++) {
            if (guys_get[i])
                result++;
        }
        return result;
    }
}
