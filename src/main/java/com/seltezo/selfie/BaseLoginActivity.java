/*
 * Base for login screens. After a login, openPersonalWorklist passes the user's name, gender,
 * avatar, uid and token to the route named personalworklist through the Router. The five-argument
 * form calls the six-argument one with isBack false, and a true isBack skips navigation entirely.
 * On destroy the activity is unregistered from the default EventBus.
 */
package com.seltezo.selfie;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.route.Router;

import org.greenrobot.eventbus.EventBus;

public class BaseLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void openPersonalWorklist(String userName, int gender, String headIcon, String uid, String token) {
        openPersonalWorklist(userName, gender, headIcon, uid, token, false);
    }

    protected void openPersonalWorklist(String userName, int gender, String headIcon, String uid, String token, boolean isBack) {

        if (isBack) {
            return;
        }
        // CLEAR_TOP finishes any activities above an existing personal worklist in the task
        // instead of stacking a second one. The avatar travels under the key headImg, not
        // headIcon.
        Router.getInstance().build("personalworklist")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("userName", userName)
                .putExtra("gender", gender)
                .putExtra("headImg", headIcon)
                .putExtra("uid", uid)
                .putExtra("token", token).exec(BaseLoginActivity.this);

    }

    protected void prepareImageView(ImageView imageView, int rank) {
        if (imageView == null) {
            return;
        }
    }
}
