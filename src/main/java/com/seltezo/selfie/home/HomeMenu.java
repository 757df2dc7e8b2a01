/*
 * Sizes and wires the six feature buttons on MainActivity's main screen and routes their taps to
 * gallery pickers, the editor and other screens. The constructor runs initLayout, which measures
 * the buttons from the screen width and resizes the views and spacers. It then calls bindButtons,
 * which points the named fields at array slots, and setListeners, which attaches each button's
 * icon, label and click handler. Every handler first checks ClickGuard. Four of them go through
 * openEditor, which opens the gallery and turns the picked photo into an editor intent carrying a
 * tab and a mode. onMenuItem maps numeric ids to the remaining destinations, and each launch also
 * logs an analytics event.
 */
package com.seltezo.selfie.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.melnetor.stat.ActivityStat;
import com.melnetor.stat.CollageStat;
import com.melnetor.stat.EditStat;
import com.melnetor.stat.MakeupStat;
import com.melnetor.stat.RecommendStat;
import com.melnetor.stat.ShopStat;
import com.melnetor.util.ClickGuard;
import com.melnetor.util.NetworkUtil;
import com.seltezo.event.EventActivity;
import com.seltezo.gallery.GalleryLauncher;
import com.seltezo.selfie.MainActivity;
import com.seltezo.selfie.editor.advance.CutActivity;
import com.seltezo.selfie.home.widget.HomeBtnItem;
import com.seltezo.selfie.makeup.MKCameraActivity;
import com.seltezo.shop.ShopHomeActivity;
import com.cydelor.common.utils.DensityUtil;

import java.io.File;
import java.util.HashMap;

public class HomeMenu {
	public HomeBtnItem editorButton;
	public HomeBtnItem beautyButton;
	public HomeBtnItem beautyMuButton;
	public HomeBtnItem collageButton;
	public HomeBtnItem cutButton;
	public HomeBtnItem bodyButton;

	private MainActivity activity = null;
	private View pageView = null;
	/**
	 * Filled by initLayout in the same order as buttonIds, so index i holds the view found for
	 * buttonIds[i].
	 */
	private HomeBtnItem[] buttons = new HomeBtnItem[6];
	/**
	 * The order matters: bindButtons reads slots 0 to 5 as editor, beauty, beautyMu, collage, cut
	 * and body.
	 */
	private int[] buttonIds = new int[]{
			R.id.item_btn_editor,
			R.id.item_btn_beauty,
			R.id.item_btn_beauty_mu,
			R.id.item_btn_collage,
			R.id.item_btn_cut,
			R.id.item_btn_body};
	/**
	 * Set by initLayout from the screen width. buttonHeight is derived from buttonWidth using a
	 * fixed ratio.
	 */
	public int buttonWidth = 0;
	public int buttonHeight = 0;

	/**
	 * openRecommend uses this as the target URI and does nothing while it is empty.
	 */
	private String recommendName = "";
	private String packageName = "";
	/**
	 * When true, the next openShop call stores the shop-tag flag and resets this field, so that
	 * work runs only once.
	 */
	private boolean shopNewTagPending = false;

	/**
	 * The activity's layout must already be set, because initLayout looks up views by id
	 * immediately and a null view would throw on getLayoutParams.
	 */
	public HomeMenu(MainActivity activity){
		this.activity = activity;

		initLayout();
	}

	private void initLayout(){
		pageView = activity.findViewById(R.id.view_page);
		int screenWidth = AppContext.getInstance().screenWidth;
		int headmargin = DensityUtil.dpToPx(activity, 40);
		int buttonsPadding = DensityUtil.dpToPx(activity, 30) * 2;

		// Screens wider than 1080 px get larger side padding and a larger head margin.
		if (screenWidth > 1080) {
			buttonsPadding = DensityUtil.dpToPx(activity, 35) * 2;
			headmargin = DensityUtil.dpToPx(activity, 50);
		}
		DensityUtil.dpToPx(activity, 52);
		int end = DensityUtil.dpToPx(activity, 40) * 2;
		// Example: on a 1080 px screen where the padding comes to 180 px and end to 240 px, the
		// width is (1080-180-240)/4 = 165. The height is then 165/0.85507244 ≈ 192.97, which the
		// int cast truncates to 192.
		buttonWidth = (screenWidth -buttonsPadding -end)/4;
		buttonHeight = (int)(buttonWidth*1.0f/0.85507244f);

		// The leftover after three buttons and two head margins is split in two. For example, with
		// width 1080, buttonWidth 165 and headmargin 120: (1080-495-240)/2 = 172.
		int trailingSpacerWidth = (screenWidth - buttonWidth * 3 - headmargin * 2) / 2;


		// Each view gets the measured width and has its image sized to match. The cast requires
		// every id to name a HomeBtnItem.
		for (int i = 0; i < buttonIds.length; i++) {
			buttons[i] = (HomeBtnItem) activity.findViewById(buttonIds[i]);
			buttons[i].getLayoutParams().width = buttonWidth;
			buttons[i].setImageSize(buttonWidth);
		}

		// Two spacers take the fixed head margin and the other two take the computed leftover
		// width.
		activity.findViewById(R.id.item_btn_editor_left).getLayoutParams().width = headmargin;
		activity.findViewById(R.id.item_btn_beauty_mu_right).getLayoutParams().width = headmargin;
		activity.findViewById(R.id.item_btn_editor_right).getLayoutParams().width = trailingSpacerWidth;
		activity.findViewById(R.id.item_btn_body_right).getLayoutParams().width = trailingSpacerWidth;

		bindButtons();
	}

	public void refresh(){
	}

	/**
	 * Points each named field at its array slot and gives it a 1-based position. Listeners are
	 * attached only after this, because setListeners skips any field that is null.
	 */
	private void bindButtons(){
		resetButtons();
		editorButton = buttons[0];
		editorButton.position = 1;
		beautyButton = buttons[1];
		beautyButton.position = 2;
        beautyMuButton = buttons[2];
        beautyMuButton.position = 3;
		collageButton = buttons[3];
		collageButton.position = 4;
		cutButton = buttons[4];
		cutButton.position = 5;
		bodyButton = buttons[5];
		bodyButton.position = 6;

		setListeners();
	}

	private void resetButtons(){
		editorButton = null;
		collageButton = null;
		cutButton = null;
		beautyButton = null;
		bodyButton = null;
	}

	/**
	 * Each block configures its button only when the field is set. The icon, label and handler
	 * come from fixed resources.
	 */
	private void setListeners(){
		if (editorButton != null) {
			editorButton.setImage(R.drawable.icon_home_page_edit);
			editorButton.setText(R.string.mainact_str_edit);
			editorButton.setClickListeren(new HomeBtnItem.ClickListener() {
				@Override
				public void onClick() {
					// The handler proceeds only when ClickGuard.isFastClick returns true;
					// otherwise the tap is dropped.
					if (!ClickGuard.isFastClick()) return;
					// The first editor tap stores the flag and hides the button's new badge. Later
					// taps skip this step because the flag stays true.
					if(!AppContext.getInstance().getBoolean("sp_key_editor_switchNew",false)){
						AppContext.getInstance().putBoolean("sp_key_editor_switchNew",true);
						editorButton.getmNewImage().setVisibility(View.GONE);
					}
					// Tab 3 with mode 0, the same pair onMenuItem uses for id 41.
					openEditor(3, 0);
				}
			});
		}

        if (beautyMuButton != null) {
            beautyMuButton.setImage(R.drawable.icon_home_page_beauty_mu);
            beautyMuButton.setText(R.string.str_beauty_mu);
            beautyMuButton.setClickListeren(new HomeBtnItem.ClickListener() {
                @Override
                public void onClick() {
                    if (!ClickGuard.isFastClick()) return;
                    // The same editor route with tab 1 and switch mode 49. The other editor
                    // buttons pass mode 0.
                    openEditor(1, 49);
                }
            });
        }


        if (bodyButton != null) {
            bodyButton.setImage(R.drawable.icon_home_page_body);
            bodyButton.setText(R.string.str_body);
            bodyButton.setClickListeren(new HomeBtnItem.ClickListener() {
                @Override
                public void onClick() {
                    if (!ClickGuard.isFastClick()) return;
                    // The body button opens editor tab 2, and the beauty button below opens tab 0.
                    openEditor(2, 0);
                }
            });
        }

		if (beautyButton != null) {
			beautyButton.setImage(R.drawable.icon_home_page_beauty);
			beautyButton.setText(R.string.str_beauty);
			beautyButton.setClickListeren(new HomeBtnItem.ClickListener() {
				@Override
				public void onClick() {
					if (!ClickGuard.isFastClick()) return;
					openEditor(0, 0);
				}
			});
		}

		if (collageButton != null) {
			collageButton.setImage(R.drawable.icon_home_page_collage);
			collageButton.setText(R.string.home_btn_collage);
			// Collage and cut always hide their new badge.
			collageButton.getmNewImage().setVisibility(View.GONE);
			collageButton.setClickListeren(new HomeBtnItem.ClickListener() {
				@Override
				public void onClick() {
					if (!ClickGuard.isFastClick()) return;
					// Routed through onMenuItem so that returnFromSetting is set as well.
					onMenuItem(61);
				}
			});
		}

		if (cutButton != null) {
			cutButton.setImage(R.drawable.icon_home_page_cut);
			cutButton.setText(R.string.home_btn_cutout);
			cutButton.getmNewImage().setVisibility(View.GONE);
			cutButton.setClickListeren(new HomeBtnItem.ClickListener() {
				@Override
				public void onClick() {
					if (!ClickGuard.isFastClick()) return;
					boolean recentAlbum = AppContext.getInstance().getGalleryOption();
					OnResultListener listener = new OnResultListener() {
						@Override
						public Intent onResultAttached(Object info) {
							Uri uri = Uri.fromFile(new File(((PhotoInfo)info)._data));
							Intent intent = new Intent(activity, CutActivity.class);
							intent.setData(uri);
							intent.putExtra("shareActivityCallFromBrowse", 4);
							activity.startActivity(intent);
							return null;
						}
					};
					GalleryLauncher.openGalleryWithType(activity, recentAlbum, 41, listener, 1);
				}
			});
		}

	}

	/**
	 * Sets returnFromSetting before dispatching. Ids not listed reach default and change nothing
	 * besides that flag.
	 */
	public void onMenuItem(int btnId){

		if (this.activity != null) {
			this.activity.returnFromSetting = true;
		}

		switch (btnId) {
		case 41:
			openEditor(3, 0);
			break;
		case 61:
			openCollage();
			break;
		case 71:
			openShop();
			break;
		case 81:
			openRecommend();
			break;
		case 4212:
			openMakeup();
			break;
		case 4244:
			// Starts a screen by class name in a new task, but only while the activity is not
			// finishing. If no such activity exists, the exception is caught and printed.
			if (!activity.isFinishing()) {
				Intent intent = new Intent();
				intent.setClassName(activity, "com.seltezo.beautycontest.HomePageActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		case 4245:
			openSocial();
			break;

		default:
			break;
		}
	}

	/**
	 * Only logs the click; no screen is opened.
	 */
	private void openSocial(){
		ActivityStat.logEvent(activity, "home_social_button_click");
	}

	/**
	 * Opens the multi-photo gallery with request code 61, then logs the collage click.
	 */
	private void openCollage(){
		GalleryLauncher.openMultiGallery(activity, 61);
		CollageStat.logEvent(AppContext.getInstance().context, "home_collage_click");
	}

	/**
	 * Opens the single-photo gallery with request code 41. When a photo is picked, its file path
	 * becomes a file URI, and the router builds the editor intent with the tab, the mode and a
	 * source value of 4. The click is logged as soon as the gallery is opened, not after a pick.
	 */
	private void openEditor(final int selectTab, final int switchMode){

		boolean recentAlbum = AppContext.getInstance().getGalleryOption();

		GalleryLauncher.openGallery(activity, recentAlbum, 41, new OnResultListener() {
			@Override
			public Intent onResultAttached(Object info) {
				Uri uri = Uri.fromFile(new File(((PhotoInfo)info)._data));

				return Router.getInstance().build("editor")
						.setData(uri)
						.putExtra("extra_switch_mode",switchMode)
						.putExtra("select_tab_editor",selectTab)
						.putExtra("shareActivityCallFromBrowse", 4)
						.getIntent(activity);

			}
		});
		EditStat.logEvent(AppContext.getInstance().context, "home_edit_click");
	}

	public void openMakeup(){
        Intent intent = new Intent(activity, MKCameraActivity.class);
		// Request code 4212 is the same value as the onMenuItem id that calls this method.
		activity.startActivityForResult(intent, 4212);
		MakeupStat.logEvent(activity.getApplicationContext(), "home_makeup_click", "is_enter_makeup", "enter");
	}

	/**
	 * Launches the shop with request code 71 and logs the click. The pending shop tag is recorded
	 * as shown only on the first call after it was set.
	 */
	private void openShop(){
		
		Intent intent = new Intent(activity, ShopHomeActivity.class);
		activity.startActivityForResult(intent, 71);
		ShopStat.logEvent(this.activity, "home_shopButton_click");
		if (shopNewTagPending) {
			shopNewTagPending = false;
			AppContext.getInstance().putBoolean("sp_key_shop_new_res_tag_hasshow", true);
			clearShopTag();
		}
	}

	private void clearShopTag(){
		
	}

	public void openEvent(){
		Intent intent = new Intent(activity, EventActivity.class);
    	// Request code 233 identifies this result when it comes back to the activity's
    	// onActivityResult.
    	activity.startActivityForResult(intent,233);
	}

	/**
	 * Does nothing while recommendName is empty. For a market details URI with an installed
	 * packageName, it launches that app; otherwise it opens the URI through openMarket, and any
	 * other non-empty name goes straight to openMarket. params records which path ran and is
	 * logged in every non-empty case.
	 */
	private void openRecommend() {
		if (!TextUtils.isEmpty(recommendName)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("recommendName", recommendName);
			if (recommendName.contains("market://details?id=")) {
				if (!TextUtils.isEmpty(packageName)) {
					if (recommendName.equals("")) {
						if (NetworkUtil.isPackageInstalled(activity, "")) {
							params.put("open", "SweetSelfiePro");
							Intent ssp = activity.getPackageManager().getLaunchIntentForPackage("");
							if (ssp != null) {
								ssp.setAction(Intent.ACTION_MAIN);
								ssp.addCategory(Intent.CATEGORY_LAUNCHER);
								ssp.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));

								try {
									activity.startActivity(ssp);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						// If the package manager returns no launch intent, nothing opens, but the
						// click is still logged.
						if (NetworkUtil.isPackageInstalled(activity, packageName)) {
							params.put("open", "SweetSelfiePro");
							Intent ssp = activity.getPackageManager().getLaunchIntentForPackage(packageName);
							if (ssp != null) {
								ssp.setAction(Intent.ACTION_MAIN);
								ssp.addCategory(Intent.CATEGORY_LAUNCHER);
								ssp.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));

								try {
									activity.startActivity(ssp);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
							}
						} else {
							params.put("open", "Market");
							params.put("open", "Market");
							openMarket();
						}
					}
				} else {
					// Without a package name, the market link is opened directly.
					params.put("open", "Market");
					openMarket();
				}
			} else {
				openMarket();
			}
			RecommendStat.logEvent(activity.getApplicationContext(), "home_recommend_button_click", params);
		}
	}

	/**
	 * Views recommendName as a URI. The intent is pinned to com.android.vending when that package
	 * is installed and otherwise left to any matching handler. If no activity can handle it, the
	 * error is printed.
	 */
	private void openMarket() {
		Uri uri = Uri.parse(recommendName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (NetworkUtil.isPackageInstalled(activity, "com.android.vending")) {
			intent.setPackage("com.android.vending");
		}

		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
