/*
 * Shows a swipeable pager of contest works handed over in the launching intent, one image per
 * page, with the author's head image, name, gender marker and like count for the page in view.
 * onCreate reads the list and start position, builds the pager and binds the starting work. Every
 * later swipe goes through selectWork, which updates the shared currentPosition and currentWork
 * fields that the click handlers read. The title button opens a report or delete confirmation, and
 * report confirmation goes to the presenter. Leaving through the back paths returns a delete list
 * as the activity result.
 */
package com.seltezo.beautycontest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.analytics.AnalyticsHelper;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.NetworkUtil;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.DialogFactory;
import com.seltezo.beautycontest.presenter.impl.DetailWorkPresenter;
import com.seltezo.beautycontest.ui.view.ViewContracts;
import com.seltezo.beautycontest.ui.widget.CustomSizeImageView;
import com.seltezo.beautycontest.v2model.ApiManagerV2;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;
import com.seltezo.selfie.BaseLoginActivity;
import com.seltezo.selfie.CircleBorderTransformation;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.DensityUtil;

import java.util.ArrayList;

public class DetailsActivity extends BaseLoginActivity implements OnClickListener, ViewContracts.DetailView {

    private TextView likesText = null;
    private TextView headNameText = null;
    private DetailWorkInfo currentWork;
    private ArrayList<DetailWorkInfo> workList = null;
    private ViewPager contentPager = null;
    private DetailPagerAdapter pagerAdapter;
    /**
     * Default mode, replaced in onCreate by the "key_type" extra; compared against the mode
     * strings in setupViewPager and onClick.
     */
    private String listType = "value_type_personal_work";
    private ImageView headImage = null;
    private ImageView reportButton = null;
    private ImageView genderImage = null;
    private DetailWorkPresenter presenter;
    /**
     * Chooses between the delete and report dialogs for the title button; initViews and the
     * home-pager branch of setupViewPager both set it false.
     */
    private boolean isOwnWork = false;
    private RelativeLayout personalInfoLayout = null;

    public static int lastSelectedIndex = 0;
    private int currentPosition = 0;
    private ArrayList<DetailWorkInfo> deletedList = new ArrayList<>();
    private RelativeLayout likesLayout = null;
    private RelativeLayout extraLayout = null;
    /**
     * Built once in initViews with a 1dp border and reused by every head-image load in
     * bindWorkInfo.
     */
    private CircleBorderTransformation circleTransform = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutDirectionForced = true;
        setContentView(R.layout.activity_work_details);


        // Presenter and views are set up before the intent is read so the finish path below still
        // leaves a fully inflated layout.
        presenter = new DetailWorkPresenter(this);
        initViews();

        if(getIntent() != null && getIntent().hasExtra("key_detailinfo")) {
            workList = getIntent().getParcelableArrayListExtra("key_detailinfo");
        }

        // Without works there is nothing to page or bind, and workList.get would throw, so the
        // activity closes and returns early.
        if(workList == null || workList.size() <= 0) {
            finish();
            return ;
        }

        // Falls back to 0 when no position extra is present; the value must be a valid index into
        // workList.
        currentPosition = getIntent().getIntExtra("key_position", currentPosition);
        listType = getIntent().getStringExtra("key_type");

        setupViewPager(currentPosition);

        currentWork = workList.get(currentPosition);
        // setupViewPager registers its page listener after setCurrentItem, so the starting page
        // fires no selection callback and must be bound here.
        selectWork(currentPosition, currentWork);

    }

    private void showReportDialog() {
        Resources res = getResources();
        final Dialog dialog = DialogFactory.createDialog(this, res.getString(R.string.text_bct_per_work_report_work_tip),
                res.getString(R.string.text_bct_dlg_sure), res.getString(R.string.text_bct_dlg_close), null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    dialog.dismiss();
                }catch (Exception e){}


                // currentWork is read when confirm is tapped, so the report targets the page on
                // screen at that moment; an exception from dismiss is swallowed so the request is
                // still sent.
                presenter.loadDetail(1, currentWork.getPid(), "");
            }
        });
        dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    dialog.dismiss();
                }catch (Exception e){}
            }
        });
        dialog.show();
    }

    /**
     * Builds a confirmation dialog whose two buttons both only dismiss it.
     */
    private void showDeleteDialog() {
        Resources res = getResources();
        final Dialog dialog = DialogFactory.createDialog(this, res.getString(R.string.text_bct_dlg_delete_msg),
                res.getString(R.string.text_bct_dlg_sure), res.getString(R.string.text_bct_dlg_close), null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    dialog.dismiss();
                }catch (Exception e){}
            }
        });
        dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    dialog.dismiss();
                }catch (Exception e){}
            }
        });
    }

    @Override
    public void showSubmitResult(boolean success) {
        if(success) {
            ToastUtil.show(DetailsActivity.this, R.string.report_invalid);
        }
    }

    /**
     * Inflates one image page per work, loading the picture by URL through Glide with full disk
     * caching.
     */
    public static class DetailPagerAdapter extends PagerAdapter {

        private Context context = null;
        private ArrayList<DetailWorkInfo> works = null;

        public DetailPagerAdapter(Context context, ArrayList<DetailWorkInfo> works) {
            this.context = context;
            this.works = works;
        }

        @Override
        public boolean isViewFromObject(View view, Object instantiate) {
            // instantiateItem returns the inflated view itself as the page key, so identity
            // comparison is enough.
            return view == instantiate;
        }

        @Override
        public int getCount() {
            return works == null ? 0 : works.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild every page on a data change
            // instead of keeping stale views for removed works.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View result = LayoutInflater.from(context).inflate(R.layout.activity_detail_item_view, null);
            CustomSizeImageView itemImage = (CustomSizeImageView) result.findViewById(R.id.detail_item_iv);
            itemImage.setAdjustViewBounds(true);
            itemImage.applyCustomSize();
            container.addView(result);
            DetailWorkInfo work = works.get(position);
            // A null work or empty URL leaves the freshly inflated image view empty rather than
            // failing.
            if(work != null && !TextUtils.isEmpty(work.getImgUrl())) {
                Glide.with(context)
                    .asBitmap()
                    .load(work.getImgUrl())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate())
                    .into(itemImage);
            }
            return result;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the Glide request tied to the view stops a load still in flight from
            // completing into a page that is being removed.
            Glide.with(context).clear((View) object);
            container.removeView((View) object);
        }
    }

    private void initViews() {
        circleTransform = new CircleBorderTransformation(getApplicationContext(), getResources().getColor(R.color.home_pager_head_circle), DensityUtil.dp2px(this, 1.0f));
        // Below API 21 the top divider view is made visible.
        if (Build.VERSION.SDK_INT < 21) {
            findViewById(R.id.top_line).setVisibility(View.VISIBLE);
        }
        personalInfoLayout = (RelativeLayout) findViewById(R.id.personal_info_rl);
        headImage = (ImageView) findViewById(R.id.head_image);
        headImage.setOnClickListener(this);
        genderImage = (ImageView) findViewById(R.id.head_gender_image);
        headNameText = (TextView) findViewById(R.id.tv_head_name);

        contentPager = (ViewPager) findViewById(R.id.viewpager_content);
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.text_bct_detail_title);

        findViewById(R.id.iv_back).setOnClickListener(this);
        isOwnWork = false;
        reportButton = (ImageView) findViewById(R.id.iv_title_btn);
        reportButton.setImageResource(R.drawable.home_pager_report_selector);
        reportButton.setOnClickListener(this);

        likesLayout = (RelativeLayout) findViewById(R.id.tv_likes_rl);
        likesText = (TextView) findViewById(R.id.tv_likes);

    }

    private void setupViewPager(int selectIndex) {
        if(workList == null || workList.size() <= 0) {
            return;
        }
        // Home-pager mode shows the author block and likes row and forces report mode, since such
        // works belong to other users.
        if(listType.equals("value_type_home_pager")) {
            personalInfoLayout.setVisibility(View.VISIBLE);
            likesLayout.setVisibility(View.VISIBLE);
            reportButton.setImageResource(R.drawable.home_pager_report_selector);
            isOwnWork = false;
        }
        pagerAdapter = new DetailPagerAdapter(DetailsActivity.this, workList);
        contentPager.setAdapter(pagerAdapter);
        contentPager.setCurrentItem(selectIndex, false);
        contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each swipe rebinds the header from the work at the new index.
                selectWork(position, workList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void selectWork(int index, DetailWorkInfo work) {
        // A null entry is skipped, so currentPosition, currentWork and the header keep showing the
        // previous work.
        if(work == null) {
            return ;
        }
        currentPosition = index;
        currentWork = work;
        bindWorkInfo();
    }

    public void bindWorkInfo() {
        // With an empty head URL no load starts, so the image from the previously bound work stays
        // in place.
        if(!TextUtils.isEmpty(currentWork.getHeadImg())) {
            String headImageUrl = BitmapServerUtil.getClipUrl(currentWork.getHeadImg(), this);
            Glide.with(this).load(headImageUrl).apply(new RequestOptions().transform(circleTransform).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()).into(headImage);
        }

        if(!TextUtils.isEmpty(currentWork.getUserName())){
            headNameText.setText(currentWork.getUserName());
        }else{
            // Cleared explicitly so a missing name does not leave the previous author's name
            // visible.
            headNameText.setText("");
        }
        showLikes(currentWork.getLikeNum());
        // Either known gender value shows the marker; any other value hides it.
        if(currentWork.getGender() == ApiManagerV2.TYPE.GENDERMAN.getValue()) {
            genderImage.setVisibility(View.VISIBLE);
        } else if(currentWork.getGender() == ApiManagerV2.TYPE.GENDERFEMAL.getValue()){
            genderImage.setVisibility(View.VISIBLE);
        } else {
            genderImage.setVisibility(View.GONE);
        }
    }

    public void showLikes(int likes) {
        String strLikeFormat = getResources().getString(R.string.text_bct_likes_count);
        try {
            // The formatted count goes into a spannable with two appearance spans. Both boundaries
            // compute to 0, so for a four-character string the small span covers 0..0 and the
            // large span 0..4, styling the whole text large.
            String nums = NetworkUtil.formatCount(likes);
            SpannableStringBuilder ssb = new SpannableStringBuilder(nums);
            TextAppearanceSpan smallSpan = new TextAppearanceSpan(this, R.style.style_bct_detail_small_text);
            TextAppearanceSpan largeSpan = new TextAppearanceSpan(this, R.style.style_bct_detail_large_text);

            ssb.setSpan(smallSpan, 0, nums.length() - nums.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(largeSpan, nums.length() - nums.length(), nums.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            likesText.setText(ssb, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            // If formatting or styling throws, the plain number is inserted into the likes format
            // string instead.
            likesText.setText(String.format(strLikeFormat, String.valueOf(likes)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // In personal-work mode the delete list is set as the result before closing.
                if(listType.equals("value_type_personal_work")) {
                    setDeleteResult();
                }
                finish();
                break;
            case R.id.head_image:
                // finish only marks the activity to close, so the code after it still runs and can
                // launch the author's work list or set a result.
                finish();
                if(listType.equals("value_type_home_pager")) {
                    openPersonalWorklist(currentWork.getUserName(), currentWork.getGender(), currentWork.getHeadImg(), currentWork.getUid(), null);
                } else {
                    if(isOwnWork) {
                        setDeleteResult();
                    }
                }
                break;
            case R.id.iv_title_btn:
                // The same title button acts as delete for own works and as report otherwise.
                if(isOwnWork) {
                    showDeleteDialog();
                } else {
                    showReportDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super, which finishes the activity and delivers whatever
        // result is set at that moment.
        setDeleteResult();
        super.onBackPressed();
    }

    private void setDeleteResult() {
        Intent intent = new Intent();
        // Returns the delete list under "delete_list" with RESULT_OK, even when the list has no
        // entries.
        intent.putParcelableArrayListExtra("delete_list", deletedList);
        this.setResult(RESULT_OK, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a timed analytics event that onPause ends with the same key, so the time measured
        // is the time the screen is in the foreground.
        AnalyticsHelper.onEventStart("challengeActivity_detail_time");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onEventEnd(getApplicationContext(), "challengeActivity_detail_time");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
