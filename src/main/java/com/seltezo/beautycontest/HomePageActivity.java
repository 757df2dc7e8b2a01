/*
 * Shows a contest's home screen: a banner, expandable prize and tips text, a two-column grid of
 * works, and a bottom bar for voting or joining. On create it draws any campaign saved in
 * preferences. It then starts CampaignPresenter, which calls back into showCampaign and showWorks;
 * these save the campaign and size the grid. Joining goes through startCrop, and the crop result
 * arrives in onActivityResult, which passes it to startJoin to open JoinActivity with the cropped
 * path. The fields inviteEnabled, fromCache, animating and fadeAnimator are shared between
 * showCampaign, onResume and the bottom bar's fade.
 */
package com.seltezo.beautycontest;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.analytics.AnalyticsHelper;
import com.melnetor.analytics.ClickEventHelper;
import com.melnetor.analytics.StatisticsHelper;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.ComponentInitializer;
import com.melnetor.util.DisplayUtil;
import com.melnetor.util.LocationHelper;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.PreferenceUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.UriPathUtil;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.DialogFactory;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.seltezo.beautycontest.presenter.impl.CampaignPresenter;
import com.seltezo.beautycontest.ui.view.ViewContracts;
import com.seltezo.beautycontest.ui.widget.ExpandLayout;
import com.seltezo.beautycontest.ui.widget.TwoLabelBottomLayout;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;
import com.seltezo.event.ShareManager;
import com.seltezo.selfie.BaseLoginActivity;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Annotated with a route path, and acts as the view for CampaignPresenter and as the click, item
 * and check listener for its own widgets.
 */
@Activity(path = "bcthomepage")
public class HomePageActivity extends BaseLoginActivity implements View.OnClickListener, ItemClickListener,
        ViewContracts.CampaignView, TwoLabelBottomLayout.OnCheckListener
{
    private CampaignPresenter presenter = null;
    private ExpandLayout expandLayout = null;
    private RecyclerView recyclerView = null;
    private TextView rankHintView = null;
    private TwoLabelBottomLayout bottomLayout = null;
    private ImageView noRankImage = null;
    private ImageView bannerImage = null;
    private RankListAdapter workAdapter = null;
    /**
     * Copy of the last non-empty works list; item clicks index into it by position, so it has to
     * hold the same items the adapter shows.
     */
    private ArrayList<DetailWorkInfo> workList = new ArrayList<>();
    /**
     * Mirrors the campaign's enable flag and drives both the invite layout and whether the bottom
     * bar stays visible.
     */
    private boolean inviteEnabled = false;
    /**
     * True only while onCreate draws the cached campaign, so showCampaign hides the bottom bar at
     * once instead of fading it.
     */
    private boolean fromCache = false;
    private ImageView backButton;
    private TextView ticketButton;
    private TextView unloginSubmitView = null;
    private String[] permissions = new String[]{ShareManager.STORAGE_PERMISSION,ShareManager.PHONE_PERMISSION,ShareManager.LOCATION_PERMISSION};
    private ImageView loginButton = null;
    private CampaignInfo campaignInfo = null;
    private TextView ticketBtn;
    /**
     * Image from the launching intent's data; when set, onCreate goes straight to cropping, and
     * startCrop clears it after one use.
     */
    private Uri imageUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutDirectionForced = true;
        super.onCreate(savedInstanceState);
        imageUri = getIntent().getData();
        // Without a network the screen closes before any layout or presenter exists, which is why
        // onDestroy checks the presenter for null.
        if(!AppGlobals.isNetworkAvailable(this)){
            ToastUtil.show(this, R.string.common_network_error);

            finish();
            return;
        }
        // The 2G warning is skipped when an image came in with the intent.
        if(AppGlobals.is2gNetwork(this) && (imageUri == null)){
            DialogFactory.showNetworkTipDialog(this);
            StatisticsHelper.logEvent(this.getApplicationContext(),"challengeActivity_2gNetwork_show");
        }
        setContentView(R.layout.activity_beautyct_homepage);

        presenter = new CampaignPresenter(this);
        presenter.attachActivity(this);
        initViews();

        // Draws the campaign saved by an earlier showCampaign before the presenter answers;
        // fromCache is raised for this one call only.
        campaignInfo = PreferenceUtil.getObject(this, "CampaignInfoV2", CampaignInfo.class);
        if(campaignInfo != null){
            fromCache = true;
            showCampaign(campaignInfo);
            fromCache = false;
        }

        // The presenter starts here if permissions are already held; otherwise it starts in
        // onRequestPermissionsResult under request code 0x0a.
        if(PermissionUtil.hasRequiredPermissions(this)){
            presenter.start();
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 0x0a);
        }

        com.seltezo.beautycontest.voteview.VoteViewManager.init(this.getApplicationContext());

        // An image handed in with the intent skips the bottom bar and opens the crop step
        // directly.
        if(imageUri!=null) {
            onJoinClick();
        }

        // The location helper is kept on appState, where JoinActivity later reads its last
        // location, so it is created only when absent.
        if(appState.locationHelper == null){
            appState.locationHelper = new LocationHelper(this);
        }
        if(PermissionUtil.hasLocationPermission(this) && (appState.locationHelper != null)){
            appState.locationHelper.requestLocation(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter != null)    presenter.detach();
        com.seltezo.beautycontest.voteview.VoteViewManager.release();
        if(appState.locationHelper != null){
            appState.locationHelper.requestLocation(true);
        }
    }

    private void initViews() {

        int dw = ComponentInitializer.getScreenWidth();
        if ( Build.VERSION.SDK_INT < 21)
        {
            findViewById(R.id.top_line).setVisibility(View.VISIBLE);
        }
        TextView tv_title = (TextView) findViewById(R.id.tv_title_center);
        tv_title.setText(R.string.text_bct_ranklist_challenge);
        bannerImage = (ImageView) findViewById(R.id.iv_banner_top);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        // Screen height minus the title bar.
        screenHeight = (int) (getWindowManager().getDefaultDisplay().getHeight() - getResources().getDimension(R.dimen.activity_titlebar_height));

        noRankImage = (ImageView) findViewById(R.id.iv_no_rank);
        rankHintView = (TextView) findViewById(R.id.tv_rank_hint);

        expandLayout = (ExpandLayout) findViewById(R.id.expandlayout);
        bottomLayout = (TwoLabelBottomLayout) findViewById(R.id.layout_two_label_bottom);
        bottomLayout.setCheckListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_ranklist);
        // Two columns; this manager refuses vertical scrolling, so adjustListHeight sets the
        // grid's full height explicitly.
        recyclerView.setLayoutManager(new DesignGridLayoutManager(this,2));

        // The banner view is given the height the default banner drawable has when fitted to the
        // screen size.
        Rect bannerSize = BitmapUtil.getDrawableSize(getResources(), R.drawable.ic_defualt_banner);
        RectF rect = BitmapUtil.getFitRect(appState.screenWidth, appState.screenHeight,
                bannerSize.width(),
                bannerSize.height());

        if (bannerImage.getLayoutParams() != null)
            bannerImage.getLayoutParams().height = (int) rect.height();

        ticketBtn = (TextView) findViewById(R.id.ticket_btn);
        unloginSubmitView = (TextView) findViewById(R.id.tv_bct_unlogin_submit);
        ticketBtn.setOnClickListener(this);

        ticketButton = (TextView) findViewById(R.id.tv_get_ticket);
        ViewGroup.LayoutParams lp = ticketButton.getLayoutParams();
        // 66% of screen width in integer maths, e.g. 1080 px gives 71280 / 100 = 712 px.
        lp.width = dw * 66 / 100;
        ticketButton.setLayoutParams(lp);
        ticketButton.setText(R.string.dialog_share_get_ticket_me);
        ticketButton.setOnClickListener(this);

        loginButton = (ImageView) findViewById(R.id.iv_login_btn);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEventHelper.logEvent(getApplicationContext(),"challenge_personal_head_btn_click");
                onLoginClick();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            // Fetches a location only when the first permission in the answer was granted.
            case 0x02:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(appState.locationHelper != null){
                        appState.locationHelper.requestLocation(true);
                    }
                }
                break;
            // Answers the request made in onCreate and starts the presenter whatever the user
            // chose.
            case 0x0a:
                presenter.start();
                break;
        }
    }

    /**
     * Grid manager that reports it cannot scroll vertically, leaving the list's height to be set
     * from its row count.
     */
    public static class DesignGridLayoutManager extends GridLayoutManager
    {
        public DesignGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean canScrollVertically() { return false; }
    }

    @Override
    public void showCampaign(CampaignInfo info) {
        // A null campaign only hides the rank hint; everything else already on screen stays as it
        // was.
        if (info == null) {
            rankHintView.setVisibility(View.GONE);
            return;
        }
        campaignInfo = info;
        // Every campaign shown is saved back to preferences, so the next onCreate can draw it
        // before the network replies.
        PreferenceUtil.putObject(this, "CampaignInfoV2", info);
        if (!TextUtils.isEmpty(info.getRankHint())) {
            rankHintView.setVisibility(View.VISIBLE);
            rankHintView.setText(info.getRankHint());
        }

        expandLayout.setText(info.getWinning(), ExpandLayout.TYPE.WINNING);
        expandLayout.setText(info.getTips(), ExpandLayout.TYPE.TIPS);
        expandLayout.setTitle(info.getDescTitle());
        expandLayout.setDescription(info.getDescription());

        inviteEnabled = info.getIsEnable();
        updateInviteVisibility();

        // When enabled, any running fade is cancelled and the bar is restored to full opacity and
        // made clickable; otherwise a fade still running could finish later and hide it.
        if (inviteEnabled) {
            if (fadeAnimator != null) {
                try {
                    fadeAnimator.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fadeAnimator = null;
            }
            animating = false;
            bottomLayout.setAlpha(1.0f);
            bottomLayout.setBtnEnable(true);
            bottomLayout.setVisibility(View.VISIBLE);
        } else if (fromCache) {
            bottomLayout.setAlpha(0.0f);
            if (bottomLayout != null)  bottomLayout.setVisibility(View.GONE);
            if(workAdapter != null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustListHeight();
                    }
                });
            }
        }
        else if(bottomLayout.getVisibility() == View.VISIBLE && !animating){
            animating = true;
            bottomLayout.setBtnEnable(false);
            fadeAnimator = ObjectAnimator.ofFloat(bottomLayout, "alpha", 1.0f, 0.0f).setDuration(500);
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float a = (Float) animation.getAnimatedValue();
                    // Hiding waits for the final alpha frame. The grid's bottom margin is then
                    // recomputed, because adjustListHeight reserves space only while the bar is
                    // visible.
                    if(a == 0.0f){
                        if (bottomLayout != null)  bottomLayout.setVisibility(View.GONE);
                        if(workAdapter != null){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adjustListHeight();
                                }
                            });
                        }
                    }
                }
            });
            fadeAnimator.setStartDelay(200);
            fadeAnimator.start();
        }

        // The banner loads from a clipped URL with the default banner as placeholder; Glide is
        // bound to the application context rather than this activity.
        if (!TextUtils.isEmpty(info.getBanner())) {
            String clipurl = BitmapServerUtil.getClipUrl(info.getBanner(), this.getApplicationContext());

            Glide.with(this.getApplicationContext())
                    .load(clipurl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_defualt_banner))
                    .into(bannerImage);
        }
    }
    int screenHeight = 0;
    /**
     * Set while the bottom bar fades out, and cleared when an enabled campaign cancels the fade.
     */
    boolean animating = false;
    ObjectAnimator fadeAnimator = null;
    /**
     * A null or empty list shows the no-rank image. Otherwise every item is stamped with the
     * campaign id, or 1 when no campaign has loaded yet, and a new adapter replaces the old one.
     */
    @Override
    public void showWorks(List<DetailWorkInfo> workList) {
        if (workList != null && workList.size() > 0) {
            this.workList.clear();
            this.workList.addAll(workList);
            for (DetailWorkInfo item :
                    this.workList) {
                item.setWorkId(campaignInfo == null ? 1:campaignInfo.getId());
            }
            workAdapter = new RankListAdapter(this, workList);
            recyclerView.setAdapter(workAdapter);
            workAdapter.setOnItemClickListener(this);

            updateListVisibility(true,true);
        } else {
            updateListVisibility(false,true);
        }
    }

    /**
     * hasLIST chooses between the grid and the empty image, and isShow decides whether the chosen
     * view appears. The empty image gets 12 dp of top padding and bottom padding equal to the
     * bar's current height, which is 0 before the bar is laid out.
     */
    private void updateListVisibility(boolean hasLIST, boolean isShow){
        if (hasLIST) {
            noRankImage.setVisibility(View.GONE);
            recyclerView.setVisibility(isShow ? View.VISIBLE:View.GONE);
            adjustListHeight();
        } else {
            recyclerView.setVisibility(View.GONE);
            int padding = DisplayUtil.dp2px(this, 20);
            int bottom = bottomLayout.getHeight();
            if(isShow){
                int top = DisplayUtil.dp2px(this, 12);
                noRankImage.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = noRankImage.getLayoutParams();
                int w = appState.screenWidth - 2* (int)getResources().getDimension(R.dimen.activity_horizontal_margin);
                noRankImage.setPadding(0,top,0,bottom);
            }
        }
    }

    /**
     * Sizes the non-scrolling grid to fit every row: rows = ceil(count / 2), height = rows × (cell
     * + gap) − gap. For example, 5 works with 300 px cells and a 4 dp = 12 px gap give 3 rows and
     * 3 × 312 − 12 = 924 px. Needs a non-null workAdapter.
     */
    private void adjustListHeight(){
        ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
        recyclerView.setVisibility(View.VISIBLE);
        int numbers = workAdapter.getItemCount() / 2 + workAdapter.getItemCount() % 2;
        int padding = DisplayUtil.dp2px(this, 4);
        int bottomSpace = (int) getResources().getDimension(R.dimen.layout_two_label_bottom);
        lp.height = (workAdapter.getDisplaySize().y + padding) * numbers - padding;
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).bottomMargin = bottomLayout.getVisibility() == View.VISIBLE? bottomSpace:0;
        }
        recyclerView.setLayoutParams(lp);
    }

    /**
     * Position 0 on the bottom bar opens voting, passing the campaign if one is loaded; any other
     * position starts joining, but only when the network is up.
     */
    @Override
    public void onCheck(int id, int pos) {
        if (id == R.id.layout_two_label_bottom) {
            if (0 == pos) {
                //vote
                StatisticsHelper.logEvent(this.getApplicationContext(),"challengeActivity_homepage_vote_click");
                Intent in = new Intent(this,VoteActivity.class);
                if(campaignInfo!=null) {
                    in.putExtra("intent_key_campaigninfo",campaignInfo);
                }
                startActivity(in);
            } else {
                //join
                if(!AppGlobals.isNetworkAvailable(getApplicationContext())){
                    ToastUtil.show(getApplicationContext(), R.string.common_network_error);
                } else {
                    StatisticsHelper.logEvent(this.getApplicationContext(),"challengeActivity_homepage_join_click");
                    onJoinClick();
                }
            }
        }
    }

    /**
     * Both branches open the same crop route at a 3:4 ratio, limited to 1024 by 1024, JPEG at
     * quality 100, under request code 257. An intent image is passed as data and then cleared, so
     * a later join opens the crop screen without it.
     */
    private void startCrop(){
        if(imageUri!=null) {
            Router.getInstance().build("guideline_fixed_crop_blur")
                    .setData(imageUri)
                    .setType("image/*")
                    .putExtra("aspectRatioX", 3)
                    .putExtra("aspectRatioY", 4)
                    .putExtra("quality", 100)
                    .putExtra("maxWidth", 1024)
                    .putExtra("maxHeight", 1024)
                    .putExtra("compressFormat","jpg")
                    .exec(this,257);
            imageUri = null;
        } else {
            Router.getInstance().build("guideline_fixed_crop_blur")
                    .putExtra("aspectRatioX", 3)
                    .putExtra("aspectRatioY", 4)
                    .putExtra("quality", 100)
                    .putExtra("maxWidth", 1024)
                    .putExtra("maxHeight", 1024)
                    .putExtra("compressFormat","jpg")
                    .exec(this,257);
        }
    }

    /**
     * The back button finishes the screen; both ticket buttons log a click and show a toast when
     * offline.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.ticket_btn:
            case R.id.tv_get_ticket:
                ClickEventHelper.logEvent(this.getApplicationContext(),"challenge_share_btn_click");
                if(!NetworkUtil.isNetworkAvailable(this)){
                    ToastUtil.show(this, R.string.common_network_error);
                }

                break;
        }
    }

    /**
     * Only Integer params are acted on; 0 opens the details pager at the clicked position.
     */
    @Override
    public void onItemClick(Object param, int pos) {
        if (param instanceof Integer) {
            switch ((Integer) param) {
                case 0:
                    openDetails(workList,pos);
                    break;
                case 2:
                    DetailWorkInfo item = workList.get(pos);
                    break;
            }
        }
    }

    /**
     * Hands the whole list plus the start position to DetailsActivity, tagged as coming from the
     * home page.
     */
    private void openDetails(ArrayList<? extends Parcelable> workItems,int pos){
        Intent details = new Intent(this,DetailsActivity.class);
        details.putParcelableArrayListExtra("key_detailinfo",workItems);
        details.putExtra("key_position", pos);
        details.putExtra("key_type","value_type_home_pager");
        startActivity(details);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode!= RESULT_OK)
            return;

        switch (requestCode)
        {
            case 0x08:
                onLoginClick();
                break;
            // Crop results carry the cropped image path under crop_bitmap_key; it is passed to
            // startJoin as a path with no uri.
            case 257:
            case 258:
                if(data != null){
                    startJoin(null, data.getStringExtra("crop_bitmap_key"));
                }
                break;
            case 16:
                startCrop();
                break;
        }
    }

    /**
     * Builds the join intent. path is used as given unless a uri is supplied; in that case the
     * path is resolved from the uri by two helpers, the second tried only when the first returns
     * null.
     */
    private void startJoin(Uri uri,String path){
        Intent joinIntent = new Intent(this, JoinActivity.class);
        if(campaignInfo != null){
            joinIntent.putExtra("intent_key_campaigninfo",campaignInfo);
        }
        String imgpath = path;
        if(uri != null) {
            imgpath = NetworkUtil.getPathFromUri(this, uri);
            if (imgpath == null)
                imgpath = UriPathUtil.getPath(this, uri);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String uriPath = uri.toString();
                // Files shared through the app's own provider map back to external storage
                if(uriPath.startsWith("content://com.melnetor.selfie.provider/images")){
                    // The rest after the provider prefix is treated as a path under external
                    // storage, e.g. a content URI ending in /images/DCIM/a.jpg becomes the
                    // external storage root plus /DCIM/a.jpg.
                    imgpath = uriPath.substring("content://com.melnetor.selfie.provider/images".length(),uriPath.length());
                    if(!TextUtils.isEmpty(imgpath)) {
                        imgpath = Environment.getExternalStorageDirectory().getAbsolutePath() + imgpath;
                    }
                }

                // A path whose image reports zero width or height is dropped, so no join starts.
                Rect size = BitmapUtil.getImageSize(imgpath);
                if (size.width() == 0 || size.height() == 0) {
                    imgpath = null;
                }
            }
        }

        // img_type tells JoinActivity how to read the path: "false" when a crop path was given,
        // which JoinActivity maps through ImageUtil.getCropFile, and "true" for a path resolved
        // from a uri.
        if (!TextUtils.isEmpty(imgpath)) {
            joinIntent.putExtra("img_path", imgpath);
            joinIntent.putExtra("img_type", path == null ? "true":"false");
            startActivityForResult(joinIntent,0x103);
        }
    }

    private void onLoginClick() {
    }

    private void onJoinClick() {
        startCrop();
    }

    /**
     * Runs on every return to the screen: it refreshes the login icon and invite layout, and opens
     * the timing event that onPause closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.prepareImageView(loginButton,R.drawable.ic_personal_small_selector);
        updateInviteVisibility();

        StatisticsHelper.logEvent(this.getApplicationContext(),"challengeActivity_homepage_onresume");
        AnalyticsHelper.onEventStart("challengeActivity_home_time");
    }

    private void updateInviteVisibility() {
        if (inviteEnabled) {
            findViewById(R.id.rl_invite_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_invite_layout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onEventEnd(this.getApplicationContext(),"challengeActivity_home_time");
    }
}
