/*
 * Screen showing the user's point total with a vertical text change, a progress counter out of 7,
 * and an animated icon that opens PointListActivity. It creates the user-point and detail handlers
 * with itself as their callback, and reads a from_less_point flag from the launching intent. Each
 * resume runs the refresh gate and then shows userInfo's total. The first value is set directly,
 * later values go through showPoints, and a missing userInfo shows 0.
 */
package com.seltezo.point.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Activity;
import com.seltezo.point.PointCallbacks.PointDetailCallback;
import com.seltezo.point.PointCallbacks.UserPointCallback;
import com.seltezo.point.callback.PointDetailHandler;
import com.seltezo.point.callback.UserPointHandler;
import com.seltezo.point.presenter.PointUserInfo;
import com.seltezo.selfie.widget.AutoVerticalTextView;

@Activity(path = "makePoint")
public class MakePointActivity extends BaseActivity implements View.OnClickListener, UserPointCallback, PointDetailCallback {

    private int progress;
    private TextView progressText;
    private AutoVerticalTextView pointText;
    private UserPointHandler userPointHandler;
    private PointDetailHandler detailHandler;
    private boolean needRefresh = true;
    /**
     * -1 means no total has been shown yet, which makes onResume set the text directly instead of
     * animating.
     */
    private int shownPoints = -1;
    private boolean fromLessPoint = false;
    private PointUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.point_make_activity);

        pointText = (AutoVerticalTextView) findViewById(R.id.title_point_show_txt);
        progressText = (TextView) findViewById(R.id.time_player_txt);
        // progress is still 0 here, so the counter starts as 0/7.
        progressText.setText(progress + "/7");
        findViewById(R.id.make_point_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView list = (ImageView) findViewById(R.id.make_point_list_icon);
        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MakePointActivity.this, PointListActivity.class));
            }
        });
        // The cast requires the icon's image in the layout to be an AnimationDrawable; any other
        // drawable throws ClassCastException.
        AnimationDrawable d = (AnimationDrawable) list.getDrawable();
        d.start();

        userPointHandler = new UserPointHandler(this);
        detailHandler = new PointDetailHandler(this);
        findViewById(R.id.make_btn_txt).setOnClickListener(this);
        findViewById(R.id.play_video_make_point).setOnClickListener(this);
        fromLessPoint = getIntent().getBooleanExtra("from_less_point", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();

        if (userInfo != null) {
            if (shownPoints == -1) {
                shownPoints = userInfo.integralNum;
                pointText.setText(shownPoints + "");
            } else {
                showPoints(userInfo.integralNum);
            }
        } else {
            pointText.setText("0");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Calls next on the text view only when the value changed, so resuming with the same total
     * shows no change. The stored value is updated either way.
     */
    private void showPoints(int newValue) {
        if (shownPoints != newValue) {
            pointText.next();
            pointText.setText("" + newValue);
        }
        shownPoints = newValue;
    }

    private void refresh() {
        // needRefresh starts true, so the first resume passes and clears it. Later resumes return
        // at once until onActivityResult sets it again.
        if (!needRefresh) return;

        needRefresh = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 8 with RESULT_OK re-arms the refresh.
        if (resultCode == RESULT_OK && requestCode == 8) {
            needRefresh = true;
            refresh();
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
