/*
 * Shows a user's images in a two-column grid grouped into one section per work, and opens the
 * detail, crop and join screens from it. onCreate sets up one of two title bars, the grid with the
 * adapter's span lookup, a scroll listener that fades the top bar and asks for more data, and a
 * presenter, then calls loadData. imgList is the flat image list; rebuildActionList turns it into
 * actionList, the same list object the adapter renders, so changes show only after
 * notifyDataSetChanged. Activity results chain request 16 into the crop page (257), crop results
 * into the join page (259), and deletions from the detail page (260) into list and count updates.
 * The back buttons and onBackPressed each call setResultData before leaving, so the caller gets
 * the top-three URLs and the refresh flag.
 */
package com.seltezo.beautycontest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.stat.EventUtil;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.PreferenceUtil;
import com.melnetor.util.ToastUtil;
import com.seltezo.beautycontest.presenter.impl.ProfilePresenter;
import com.seltezo.beautycontest.ui.view.ViewContracts.ProfileView;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailActionInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;
import com.seltezo.beautycontest.v2model.infos.ImgInfo;
import com.seltezo.beautycontest.v2model.infos.PersonalWorkInfo;
import com.seltezo.event.ShareManager;
import com.seltezo.point.ui.MakePointActivity;
import com.seltezo.selfie.BaseLoginActivity;
import com.cydelor.common.ui.adapter.OnItemClickListener;
import com.cydelor.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

@Activity(path = "personalworklist")
public class PersonalWorkActivity extends BaseLoginActivity implements View.OnClickListener, ProfileView {
    private RecyclerView recyclerView = null;
    private PersonalWorksAdapter adapter = null;
    /**
     * Only "work_type_personal" shows the point entrance in onCreate; the default value leaves it
     * hidden.
     */
    private String workType = "work_type_other";
    private RelativeLayout topTitleBar;
    private RelativeLayout noHeadTitleBar;
    private ImageView backButton;
    /**
     * Running sum of every vertical scroll delta, so it tracks how far the list has moved from the
     * top; drives the title bar's opacity.
     */
    private int scrollOffset = 0;
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Checked by loadMoreIfNeeded so a second page request is not started while one is in
     * progress.
     */
    private boolean isLoading = false;
    private ProfilePresenter presenter;

    /**
     * Flat list of the shown images in display order; the source for actionList and topThreeUrls.
     */
    private List<ImgInfo> imgList;
    /**
     * Passed by reference to the adapter in onCreate, so it must be cleared and refilled in place
     * rather than replaced.
     */
    private List<DetailActionInfo> actionList;
    private CampaignInfo campaign;
    private String[] shareChannels = {ShareManager.CHANNEL_PRIMARY, ShareManager.CHANNEL_SECONDARY, ShareManager.CHANNEL_TERTIARY};
    /**
     * Chooses which title bar is visible, whether the scroll listener is added, and which title
     * row the adapter hides.
     */
    private boolean isPersonal = true;

    /**
     * The position indexes actionList, which mixes title rows and image rows, so it has to be
     * mapped to the image's index in imgList before opening the detail page.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            DetailActionInfo info = actionList.get(position);
            // Title rows are built with position -1 in rebuildActionList, so clicks on them do
            // nothing.
            if (info.position != -1) {
                // falls back to the clicked position when the image is not found
                int index = position;
                // Matches by equals on the image; e.g. a click on actionList row 4 whose image is
                // imgList[2] opens the detail page at index 2.
                for (int i = 0; i < imgList.size(); i++) {
                    if (imgList.get(i).equals(info.image)) {
                        index = i;
                        break;
                    }
                }
                openDetail(personalWork.toDetailWorkInfos(), index);
            }
        }
    };


    private PersonalWorksAdapter.ItemListener itemListener = new PersonalWorksAdapter.ItemListener() {
    };


    private PersonalWorkInfo personalWork;
    /**
     * Holds up to the first three image URLs; returned to the caller in setResultData.
     */
    ArrayList<String> topThreeUrls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutDirectionForced = true;
        setContentView(R.layout.activity_personal_work);
        // May be null if nothing is stored under this key; openJoinPage only adds it to the intent
        // when present.
        campaign = PreferenceUtil.getObject(this, "CampaignInfoV2", CampaignInfo.class);
        getIntent();
        if (workType.equals("work_type_personal")) {
            findViewById(R.id.point_entrance_iv).setVisibility(View.VISIBLE);
            findViewById(R.id.point_entrance_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is logged before the network check, so it is counted even when the
                    // page is not opened.
                    EventUtil.onEvent(PersonalWorkActivity.this, "personpage_point_click", "from", "challenge");
                    if (NetworkUtil.isNetworkAvailable(PersonalWorkActivity.this)) {
                        PersonalWorkActivity.this.startActivity(new Intent(PersonalWorkActivity.this, MakePointActivity.class));
                    } else {
                        ToastUtil.showToast(PersonalWorkActivity.this, R.string.common_network_error);
                    }
                }
            });
        }

        topTitleBar = (RelativeLayout) findViewById(R.id.top_title_rl);
        backButton = (ImageView) findViewById(R.id.bar_iv_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultData();
                finish();
            }
        });
        noHeadTitleBar = (RelativeLayout) findViewById(R.id.no_head_top_title_rl);
        findViewById(R.id.no_head_bar_iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultData();
                finish();
            }
        });
        // Exactly one of the two title bars is visible, depending on isPersonal.
        if (isPersonal) {
            topTitleBar.setVisibility(View.VISIBLE);
            noHeadTitleBar.setVisibility(View.GONE);
        } else {
            topTitleBar.setVisibility(View.GONE);
            noHeadTitleBar.setVisibility(View.VISIBLE);
        }

        imgList = new ArrayList<>();
        actionList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_personal_work_list);
        adapter = new PersonalWorksAdapter(this, actionList, isPersonal);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // The adapter's lookup makes position 0 span both columns and sizes other rows by their
        // own span size.
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);

        if (isPersonal) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Re-checked on every scroll state change, so paging is attempted whenever
                    // scrolling settles or starts at the bottom.
                    loadMoreIfNeeded(isAtBottom(recyclerView));
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    scrollOffset += dy;
                    // Fade distance of 150dp in pixels; e.g. at density 3 this is 450px, and an
                    // offset of 225px gives 225/450 = 0.5, alpha 127.
                    int maxDis = DensityUtil.dp2px(PersonalWorkActivity.this, 150);
                    if (scrollOffset <= 0) {
                        topTitleBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
                        // At the top the bar is transparent and the back icon white; the icon
                        // switches only at the ends, and in between only the background alpha
                        // changes.
                        backButton.setImageResource(R.drawable.back_white_selector);
                    } else if (scrollOffset > 0 && scrollOffset <= maxDis) {
                        float precentage = (float) scrollOffset / (float) maxDis;
                        float alpha = 255 * precentage;
                        topTitleBar.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                    } else {
                        topTitleBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        backButton.setImageResource(R.drawable.back_selector);
                    }
                }
            });
        }
        // The presenter is attached before loadData so that the first load has it ready.
        presenter = new ProfilePresenter(this);
        presenter.attachActivity(this);
        loadData();
    }

    /**
     * Loads another page only at the bottom, when no load is running, and while fewer images are
     * held than personalWork's total count; with no personalWork yet nothing is loaded here.
     */
    private void loadMoreIfNeeded(boolean isAtBottom) {
        if (!isAtBottom || isLoading) {
            return;
        }

        if (imgList == null || personalWork == null || (imgList.size() >= personalWork.getCount())) {
            return;
        }

        loadData();
    }

    public boolean isAtBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        // At the bottom when visible height plus scrolled distance reaches the full content
        // height; e.g. extent 800 + offset 1200 >= range 2000.
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    private void loadData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Started with request code 260; onActivityResult reads "delete_list" from the returned data
     * for that code.
     */
    private void openDetail(ArrayList<? extends Parcelable> dataList, int position) {
        Intent intent = new Intent(this, DetailsActivity.class);
        intent.putParcelableArrayListExtra("key_detailinfo", dataList);
        intent.putExtra("key_position", position);
        intent.putExtra("key_type", "value_type_personal_work");
        startActivityForResult(intent, 260);
    }

    private void openCropPage() {
        // Requests a 3:4 crop capped at 1024x1024, saved as jpg at quality 100; the result returns
        // under code 257.
        Router.getInstance().build("guideline_fixed_crop_blur")
                .putExtra("aspectRatioX", 3)
                .putExtra("aspectRatioY", 4)
                .putExtra("quality", 100)
                .putExtra("maxWidth", 1024)
                .putExtra("maxHeight", 1024)
                .putExtra("compressFormat", "jpg")
                .exec(PersonalWorkActivity.this, 257);
    }

    private void openJoinPage(String imagePath) {
        // A null path returns at once; an empty path builds the intent but never starts the
        // activity.
        if (imagePath == null) {
            return;
        }
        final Intent intent = new Intent(this, JoinActivity.class);
        if (campaign != null) {
            intent.putExtra("intent_key_campaigninfo", campaign);
        }
        if (!TextUtils.isEmpty(imagePath)) {
            intent.putExtra("img_path", imagePath);
            intent.putExtra("img_type", "false");
            // Request code 259 has no case in onActivityResult, so results from the join page fall
            // through the switch unhandled.
            startActivityForResult(intent, 259);

        }
    }

    @Override
    public void onClick(View v) {
    }



    @Override
    public void onBackPressed() {
        setResultData();
        super.onBackPressed();
    }

    /**
     * Always reports RESULT_OK, even when nothing changed; the caller uses the refresh flag to
     * tell.
     */
    private void setResultData() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("ps_top_three_url_list", topThreeUrls);
        intent.putExtra("need_refush_data", needRefresh);
        setResult(RESULT_OK, intent);
    }

    /**
     * Set only after the detail page returns deleted items.
     */
    private boolean needRefresh = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Failed or cancelled results and request 8 are ignored before the switch.
        if (resultCode != RESULT_OK || requestCode == 8) {
            return;
        }
        switch (requestCode) {
            case 16: {
                // Request 16 leads straight into the crop page, whose result comes back as 257.
                openCropPage();
            }

            break;
            case 257:
            case 258: {
                if (data == null) {
                    return;
                }
                String imagePath = data.getStringExtra("crop_bitmap_key");
                openJoinPage(imagePath);
            }
            break;
            case 260: {
                // Each deleted image is removed by equals from both imgList and personalWork's
                // list; the top-three URLs and rows are then rebuilt from the shorter imgList
                // before the adapter is notified.
                ArrayList<DetailWorkInfo> deleteList = data.getParcelableArrayListExtra("delete_list");
                if (deleteList != null && deleteList.size() > 0) {
                    needRefresh = true;
                    for (DetailWorkInfo detailWorkInfo : deleteList) {
                        if (detailWorkInfo.getImgInfo() != null) {
                            imgList.remove(detailWorkInfo.getImgInfo());
                            personalWork.getImgList().remove(detailWorkInfo.getImgInfo());
                        }
                    }
                    updateTopThreeUrls();
                    rebuildActionList();
                    adapter.notifyDataSetChanged();
                    // Lowered by the full size of deleteList, including entries that had no image.
                    personalWork.setCount(personalWork.getCount() - deleteList.size());
                }
            }
            break;
        }
    }

    /**
     * Rebuilt from scratch; e.g. 5 images give the URLs of indexes 0 to 2, 2 images give two URLs,
     * and an empty list leaves it empty.
     */
    private void updateTopThreeUrls() {
        topThreeUrls.clear();
        if (imgList != null && imgList.size() > 0) {
            for (int i = 0; i < 3; i++) {
                if (i < imgList.size()) {
                    topThreeUrls.add(imgList.get(i).getUrl());
                }
            }
        }
    }

    // Groups the images by work: one title row (type 0) per work, followed by its images (type 1)
    private void rebuildActionList() {
        // Two passes: the first collects distinct work ids in first-seen order with the name of
        // each work's first image, the second emits a title row and then that work's images; e.g.
        // work ids [7, 9, 7] give title 7, image pos 1, image pos 2, title 9, image pos 1.
        actionList.clear();
        List<Integer> workIds = new ArrayList<>();
        List<String> workNames = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            ImgInfo img = imgList.get(i);
            boolean hasAdded = false;
            for (int j = 0; j < workIds.size(); j++) {
                if (img.getWorkId() == workIds.get(j)) {
                    hasAdded = true;
                    break;
                }
            }
            if (!hasAdded) {
                workIds.add(img.getWorkId());
                workNames.add(img.getName());
            }
        }
        for (int i = 0; i < workIds.size(); i++) {
            // Title rows carry no image and position -1, which the item click listener uses to
            // ignore them.
            DetailActionInfo action = new DetailActionInfo(0, workIds.get(i), workNames.get(i), null, -1);
            actionList.add(action);
            // Numbering restarts at 1 for each work; the adapter uses its parity to choose left or
            // right margins.
            int position = 1;
            for (int j = 0; j < imgList.size(); j++) {
                ImgInfo actionImg = imgList.get(j);
                if (workIds.get(i) == actionImg.getWorkId()) {
                    DetailActionInfo actionInfo = new DetailActionInfo(1, actionImg.getWorkId(), actionImg.getName(), actionImg, position);
                    actionList.add(actionInfo);
                    position++;
                }
            }
        }
    }

}
