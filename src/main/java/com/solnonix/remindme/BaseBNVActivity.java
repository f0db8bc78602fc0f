/*
 * Base screen for a bottom navigation bar with Home, History and Add entries. Subclasses call
 * super.onCreate, which sets the shared layout and binds the bar's views. They then inflate their
 * own layout into frameLayout. A tap on a bar entry plays a press animation and, once it ends,
 * opens the chosen screen and finishes the current one with the window transition turned off, so
 * switching tabs replaces the activity rather than stacking it.
 */
package com.solnonix.remindme;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonix.remindme.Utils.utils;

public class BaseBNVActivity extends AppCompatActivity {
    /**
     * Container from the shared layout that each subclass fills with its own content; it is only
     * set once initView has run in onCreate.
     */
    FrameLayout frameLayout;
    LinearLayout llHome, llHistory, llUserView;
    /**
     * Built in onCreate with one entry, the primary colour for the enabled state, so any view
     * given this list shows that colour while enabled.
     */
    ColorStateList myList;
    TextView tvHome, tvHistory;
    ImageView imgHome, imgAdd, imgHistory;
    /**
     * Holds the most recently loaded press animation; each tap loads a fresh one, so the field
     * refers only to the last tap.
     */
    Animation anim;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_bnv_activity);
        // Must run before the lines below, since the background and listeners go on views that
        // initView looks up.
        initView();

        imgAdd.setBackground(utils.setBackgoundBorder(2, 150, getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorWhite)));
        llHome.setOnClickListener(clickListener);
        llHistory.setOnClickListener(clickListener);
        imgAdd.setOnClickListener(clickListener);

        int[][] states = new int[][]{new int[]{android.R.attr.state_enabled},};
        int[] colors = new int[]{getResources().getColor(R.color.colorPrimary)};
        myList = new ColorStateList(states, colors);
    }

    /**
     * One listener serves all three bar entries and picks the target screen by the tapped view's
     * id; any other id falls through the switch and does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llHome:
                    // Navigation waits for onAnimationEnd, so the press animation plays out before
                    // the screen changes.
                    anim = AnimationUtils.loadAnimation(BaseBNVActivity.this, R.anim.icon_press);
                    llHome.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            startActivity(new Intent(BaseBNVActivity.this, MainActivity.class));
                            // Finishing the current screen after starting the next keeps tab
                            // switches from piling activities up on the back stack.
                            finish();
                            // Passing 0 for both animations turns off the window transition, so
                            // the swap looks like an in-place tab change.
                            overridePendingTransition(0, 0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    break;
                case R.id.llHistory:
                    anim = AnimationUtils.loadAnimation(BaseBNVActivity.this, R.anim.icon_press);
                    llHistory.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            startActivity(new Intent(BaseBNVActivity.this, HistoryActivity.class));
                            finish();
                            overridePendingTransition(0, 0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    break;
                case R.id.imgAdd:
                    anim = AnimationUtils.loadAnimation(BaseBNVActivity.this, R.anim.icon_press);
                    imgAdd.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Intent i = new Intent(BaseBNVActivity.this, AddReminderActivity.class);
                            startActivity(i);
                            finish();
                            overridePendingTransition(0, 0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    break;
            }
        }
    };

    /**
     * Looks up every bar view and the content container by id; it must run after setContentView,
     * otherwise each lookup returns null.
     */
    public void initView() {
        frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        llHome = (LinearLayout) findViewById(R.id.llHome);
        llHistory = (LinearLayout) findViewById(R.id.llHistory);
        llUserView = (LinearLayout) findViewById(R.id.llUserView);
        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgAdd = (ImageView) findViewById(R.id.imgAdd);
        imgHistory = (ImageView) findViewById(R.id.imgHistory);
        tvHome = (TextView) findViewById(R.id.tvHome);
        tvHistory = (TextView) findViewById(R.id.tvHistory);
    }


    /**
     * Only defers to the default behaviour, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
