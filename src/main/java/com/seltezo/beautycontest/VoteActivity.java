/*
 * Lets the user vote on contest works shown as a stack of swipeable cards. The presenter loads a
 * batch and calls showWorks, which builds a VoteCardAdapter, a swipe callback and a card layout
 * manager. A right swipe or a tap on the like heart sends a like through the presenter. A swipe in
 * direction 1, or a tap on the other heart, only animates and logs. The progress bar counts votes
 * within the batch. When the stack is empty, a dialog either loads another batch or closes the
 * screen; finishOnDismiss decides whether dismissing that dialog finishes the activity. Crop and
 * join results end by marking the contest as joined.
 */
package com.seltezo.beautycontest;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.analytics.AnalyticsHelper;
import com.melnetor.analytics.EventLogger;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.DialogFactory;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.ClickUtil;
import com.melnetor.util.ToastUtil;
import com.seltezo.beautycontest.presenter.impl.VoteWorkPresenter;
import com.seltezo.beautycontest.ui.view.ViewContracts.VoteWorkView;
import com.seltezo.beautycontest.ui.widget.cardswipelayout.CardItemTouchHelperCallback;
import com.seltezo.beautycontest.ui.widget.cardswipelayout.CardLayoutManager;
import com.seltezo.beautycontest.ui.widget.cardswipelayout.CardRecyclerView;
import com.seltezo.beautycontest.ui.widget.cardswipelayout.OnSwipeListener;
import com.seltezo.beautycontest.v2model.ApiManagerV2;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;
import com.seltezo.beautycontest.voteview.BootAnimationController;
import com.seltezo.beautycontest.voteview.HeartView;
import com.seltezo.selfie.BaseLoginActivity;
import com.seltezo.selfie.CircleBorderTransformation;
import com.cydelor.common.utils.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteActivity extends BaseLoginActivity implements View.OnClickListener, VoteWorkView {

    private View bootAnimationView;

    private int[] guideDescs =
            new int[] { R.string.text_bct_guide_desc0, R.string.text_bct_guide_desc1, R.string.text_bct_guide_desc2,
                    R.string.text_bct_guide_desc3 };
    private RelativeLayout rootLayout = null;

    private ImageView headImage = null;
    private TextView usernameText = null;

    private HeartView dislikeHeart = null;
    private HeartView likeHeart = null;
    private Dialog continueDialog = null;

    private VoteWorkPresenter presenter = null;
    /**
     * Makes any dismissal of the continue dialog close the activity unless the continue button
     * cleared it first. The dismiss listener resets it to true afterwards.
     */
    protected boolean finishOnDismiss = true;
    /**
     * Set when showWorks receives a null list, just before the activity finishes.
     */
    private boolean networkError = false;

    private CardRecyclerView cardRecyclerView = null;
    private CardItemTouchHelperCallback swipeHelper = null;
    private ItemTouchHelper itemTouchHelper = null;
    private VoteCardAdapter cardAdapter = null;

    private CampaignInfo campaignInfo = null;
    private int position = 0;
    private ProgressBar progressBar = null;

    //This is head image transformation.
    private CircleBorderTransformation circleTransformation = null;

    /**
     * Overlay tints for the top card while it is dragged, pink toward like and light grey toward
     * dislike.
     */
    private final int likeColor = Color.parseColor("#ff3c5e");
    private final int dislikeColor = Color.parseColor("#e6e6e6");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutDirectionForced = true;

        setContentView(R.layout.activity_vote);

        // The campaign comes from the launching intent and may be null; it is passed to the
        // presenter and forwarded to JoinActivity.
        campaignInfo = (CampaignInfo) getIntent().getSerializableExtra("intent_key_campaigninfo");
        presenter = new VoteWorkPresenter(this);

        // initPresenter runs here and again from the continue button to fetch a fresh batch.
        initPresenter();

        initViews();
        showGuideAnimation();
    }

    /**
     * Runs once per loaded batch and replaces the adapter and the touch handling. The callback
     * receives the adapter's own list rather than a copy, so items it removes also leave the
     * adapter's count and getFirstWork.
     */
    private void setupCards(List<DetailWorkInfo> workList) {
        cardAdapter = new VoteCardAdapter(getApplicationContext(), workList);
        cardRecyclerView.setAdapter(cardAdapter);
        swipeHelper = new CardItemTouchHelperCallback<DetailWorkInfo>(cardRecyclerView, cardRecyclerView.getAdapter(),
                cardAdapter.getWorks());

        swipeHelper.setOnSwipeListener(new OnSwipeListener<DetailWorkInfo>() {
            @Override
            public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {
                VoteCardAdapter.VoteCardViewHolder cardViewHolder =
                        (VoteCardAdapter.VoteCardViewHolder) viewHolder;

                // Opacity follows the drag ratio's magnitude up to a cap. For example, a ratio of
                // -0.9 gives the dislike icon 0.85 and the overlay 0.7; a ratio of 0.4 gives the
                // like icon and the overlay 0.4.
                if (direction == ItemTouchHelper.LEFT) {
                    cardViewHolder.dislikeImage
                            .setAlpha(Math.abs(ratio) > 0.85f ? 0.85f : Math.abs(ratio));
                    cardViewHolder.alphaView.setBackgroundColor(dislikeColor);
                    cardViewHolder.alphaView.setAlpha(
                            Math.abs(ratio) > 0.7f ? 0.7f : Math.abs(ratio));
                    // The hearts stay disabled while a card is being dragged, so a button tap
                    // cannot start a second swipe.
                    setHeartsClickable(false);
                } else if (direction == ItemTouchHelper.RIGHT) {
                    cardViewHolder.likeImage.setAlpha(Math.abs(ratio) > 0.7f ? 0.7f : Math.abs(ratio));
                    cardViewHolder.alphaView.setBackgroundColor(likeColor);
                    cardViewHolder.alphaView.setAlpha(
                            Math.abs(ratio) > 0.7f ? 0.7f : Math.abs(ratio));
                    setHeartsClickable(false);
                } else {
                    // With no direction the card has returned to centre: the overlays are cleared
                    // and the hearts work again.
                    cardViewHolder.alphaView.setAlpha(0f);
                    cardViewHolder.dislikeImage.setAlpha(0f);
                    cardViewHolder.likeImage.setAlpha(0f);
                    setHeartsClickable(true);
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, DetailWorkInfo item, int direction) {
                VoteCardAdapter.VoteCardViewHolder cardViewHolder =
                        (VoteCardAdapter.VoteCardViewHolder) viewHolder;
                // The holder's view may be reused for another card, so alpha and overlays are
                // reset before voting.
                cardViewHolder.itemView.setAlpha(1f);
                cardViewHolder.dislikeImage.setAlpha(0f);
                cardViewHolder.likeImage.setAlpha(0f);
                cardViewHolder.alphaView.setAlpha(0f);

                onCardVoted(item, direction);
                setHeartsClickable(true);
            }

            @Override
            public void onSwipedClear() {
                setHeartsClickable(false);
                showContinueDialog();
            }
        });

        // A previous batch's helper is detached first, so that after "continue" only one touch
        // helper listens on the recycler view.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(swipeHelper);
        CardLayoutManager cardLayoutManager =
                new CardLayoutManager(cardRecyclerView, itemTouchHelper);
        cardRecyclerView.setLayoutManager(cardLayoutManager);
        itemTouchHelper.attachToRecyclerView(cardRecyclerView);

        // The header shows the author of the card now on top.
        loadHeadImage(cardAdapter.getFirstWork());
    }

    public void setHeartsClickable(boolean clickable) {
        dislikeHeart.setClickable(clickable);
        likeHeart.setClickable(clickable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detaches the presenter so it does not call back into a destroyed view.
            presenter.detach();
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(com.facebook.R.id.progress_bar);
        cardRecyclerView = (CardRecyclerView) findViewById(R.id.recyclerview);
        cardRecyclerView
                .setItemAnimator(new DefaultItemAnimator());

        rootLayout = (RelativeLayout) findViewById(R.id.activity_vote);

        // The top divider view is shown only below API 21.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            View topLine = findViewById(R.id.top_line);
            topLine.setVisibility(View.VISIBLE);
        }

        TextView centerTextView = (TextView) findViewById(R.id.tv_title_center);
        centerTextView.setText(R.string.text_bct_vote);
        findViewById(R.id.iv_back).setOnClickListener(this);

        headImage = (ImageView) findViewById(R.id.iv_vote_headimg);
        circleTransformation = new CircleBorderTransformation(getApplicationContext(),
                getResources().getColor(R.color.home_pager_head_circle),
                DensityUtil.dp2px(this, 1.0F));

        usernameText = (TextView) findViewById(R.id.tv_username);

        dislikeHeart = (HeartView) findViewById(R.id.iv_unlike);
        likeHeart = (HeartView) findViewById(R.id.iv_like);
        likeHeart.setMode(1);
        dislikeHeart.setMode(2);

        // The head image, both hearts and the back button all route to onClick below.
        headImage.setOnClickListener(this);
        likeHeart.setOnClickListener(this);
        dislikeHeart.setOnClickListener(this);

        bootAnimationView = findViewById(R.id.boot_animation_include);
    }

    /**
     * Closes the dialog only if it is showing, and swallows any exception from dismiss, so callers
     * need no checks of their own.
     */
    private void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void showWorks(List<DetailWorkInfo> works) {
        // A null list is treated as a load failure: the user sees a network error and the screen
        // closes.
        if (works == null) {
            networkError = true;
            ToastUtil.show(this, R.string.common_network_error);
            finish();
            return;
        }

        // An empty batch changes nothing; the current cards, hearts and progress stay as they
        // were.
        if (works.size() == 0) {
            return;
        }

        setHeartsClickable(true);
        setupCards(works);
        // The bar measures progress within this batch: its maximum is the batch size and it
        // restarts at 0.
        progressBar.setMax(works.size());
        progressBar.setProgress(0);
    }

    private void onCardVoted(DetailWorkInfo work, int direction) {
        // Progress goes up by one but is capped at the maximum. For example, with a maximum of 10
        // a progress of 10 stays at 10.
        int count = progressBar.getProgress() + 1;
        progressBar.setProgress(count > progressBar.getMax() ? progressBar.getMax() : count);
        // Reads the first work after the swipe, so the header follows whichever card now heads the
        // adapter's list.
        loadHeadImage(cardAdapter.getFirstWork());

        // A null work still advances the bar and header, but plays no animation, logs nothing and
        // sends nothing.
        if (work == null) {
            return;
        }

        // The type starts as unlike. Direction 1 keeps it and only animates and logs; any other
        // direction switches to like, and only that branch reaches the presenter.
        int actionType = ApiManagerV2.TYPE.ADDUNLIKE.getValue();
        if (direction == 1) {
            dislikeHeart.playAnimation();

            Map<String, String> map = new HashMap<>();
            map.put("select", "no");
            EventLogger.onEvent(getApplicationContext(),
                    "challengeActivity_votepage_operate", map);
        } else {
            actionType = ApiManagerV2.TYPE.ADDLIKE.getValue();
            likeHeart.playAnimation();

            Map<String, String> map = new HashMap<>();
            map.put("select", "yes");
            EventLogger.onEvent(getApplicationContext(),
                    "challengeActivity_votepage_operate", map);

            presenter.addLike(campaignInfo, work, actionType);
        }
    }

    /**
     * Dismisses any dialog still held before a new one replaces it.
     */
    private synchronized void showContinueDialog() {
        dismissDialog(continueDialog);
        continueDialog = DialogFactory.createConfirmDialog(this,
                R.string.text_bct_continue_vote, R.string.text_bct_submit,
                R.string.text_bct_vote_fillimit, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //continue
                        finishOnDismiss = false;
                        dismissDialog(continueDialog);
                        initPresenter();

                        Map<String, String> map = new HashMap<>();
                        map.put("button_click", "continue_button");
                        EventLogger.onEvent(getApplicationContext(),
                                "challengeActivity_continueVote_operate", map);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //submit
                        // Likes went to the server with each swipe; submit ends voting, so the
                        // dismissal below closes the screen.
                        finishOnDismiss = true;
                        // When offline the dialog stays open with a toast; the flag is already
                        // true, so a later dismissal still closes the screen.
                        if (!AppGlobals.isNetworkAvailable(getApplicationContext())) {
                            ToastUtil.show(getApplicationContext(), R.string.common_network_error);
                            return;
                        }

                        Map<String, String> map = new HashMap<>();
                        map.put("button_click", "post_button");
                        EventLogger.onEvent(getApplicationContext(),
                                "challengeActivity_continueVote_operate", map);
                        dismissDialog(continueDialog);
                    }
                });

        // Whether a dismissal closes the screen, whatever triggered it, is decided in this shared
        // listener.
        continueDialog.setOnDismissListener(dismissListener);

        // A failure to show is only printed; the "show" event below is logged either way.
        try {
            continueDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        map.put("show", "show");
        EventLogger.onEvent(getApplicationContext(),
                "challengeActivity_continueVote_operate", map);
    }

    // Dismiss listener for the continue dialog
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // finish runs only while the flag is true; the second check then puts a cleared flag
            // back to true.
            if (finishOnDismiss) {
                finish();
            }

            if (!finishOnDismiss) {
                finishOnDismiss = true;
            }
        }
    };

    /**
     * Asks for a 3:4 crop under request code 257; onActivityResult sends a returned image path on
     * to JoinActivity.
     */
    private void startCrop() {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());

        intent.putExtra("aspectRatioX", 3);
        intent.putExtra("aspectRatioY", 4);

        startActivityForResult(intent, 257);
    }

    /**
     * start must come before loadVoteWorks; the batch then arrives through showWorks.
     */
    private void initPresenter() {
        presenter.start();
        presenter.loadVoteWorks(campaignInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_vote_headimg:
                if (cardAdapter == null) {
                    return;
                }

                cardAdapter.getFirstWork();
                break;
            case R.id.iv_like:
                // Heart taps pass through ClickUtil.canClick, and each one drives the same swipe
                // path as a drag, so onSwiped records the vote.
                if (ClickUtil.canClick()) {
                    if (swipeHelper != null) {
                        swipeHelper.swipeCard(ItemTouchHelper.RIGHT, 300L);
                    }
                }
                break;
            case R.id.iv_unlike:
                if (ClickUtil.canClick()) {
                    if (swipeHelper != null) {
                        swipeHelper.swipeCard(ItemTouchHelper.LEFT, 300L);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Request code 16 leads straight into cropping.
            case 16:
                startCrop();
                break;
            case 257:
            case 258: {
                // Codes 257 and 258 need result data and a non-empty path under "crop_bitmap_key";
                // otherwise nothing starts.
                if (data == null) {
                    break;
                }

                Intent intent = new Intent(this, JoinActivity.class);
                if (campaignInfo != null) {
                    intent.putExtra("intent_key_campaigninfo", campaignInfo);
                }

                String imagePath = data.getStringExtra("crop_bitmap_key");
                if (TextUtils.isEmpty(imagePath)) {
                    break;
                }

                intent.putExtra("img_path", imagePath);
                intent.putExtra("img_type", "false");
                startActivityForResult(intent, 259);
            }
            break;
            // A result from JoinActivity marks the contest as joined in appState and closes
            // voting.
            case 259:
                appState.contestJoined = true;
                finish();
                break;
            default:
                break;
        }
    }

    private void showGuideAnimation() {
        // The guide plays at most once: after the controller starts, "vote_animation_new" is
        // written as false.
        if (AppContext.getInstance().isVoteAnimationNew()) {
            new BootAnimationController(getApplicationContext(), bootAnimationView, null);
            AppContext.getInstance().putBoolean("vote_animation_new", false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the timing event here and ends it in onPause, pairing one measurement with each
        // foreground period.
        AnalyticsHelper.onEventStart("challengeActivity_vote_time");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onEventEnd(getApplicationContext(),
                "challengeActivity_vote_time");
    }

    public void loadHeadImage(DetailWorkInfo info) {
        // A null work leaves the previous author's image and name showing, for example once the
        // last card is gone.
        if (info == null) {
            return;
        }
        Glide.with(getApplicationContext()).load(info.getHeadImg())
                .apply(new RequestOptions().transform(circleTransformation).diskCacheStrategy(
                        DiskCacheStrategy.ALL)).into(headImage);

        usernameText.setText(info.getUserName());
    }
}
