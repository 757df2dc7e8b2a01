/*
 * Builds the sticker picker panel: a horizontal scene strip and a pager of sticker pages kept in
 * step, fed by per-scene sticker lists stored under each scene id, with key -1 holding the local
 * list headed by a trash-can entry. Callers push data through setScenes, setStickers and
 * setLocalStickers, which update the shared StickerManager singleton (status strings, locked, bgm
 * and local sets, selected and pending ids) and refresh the adapters. Tapping a sticker either
 * selects it or starts a download whose callbacks return on the UI thread and end in
 * setStickerStatus, which moves a finished sticker into the local list and selects it if it was
 * pending. A pending special sticker is located by scene and applied once that scene's stickers
 * arrive. Results leave through MenuListener.
 */
package com.seltezo.selfie.menu.sticker;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnetor.stats.StatsAgent;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.VipChecker;
import com.melnetor.gallery.util.ViewUtils;
import com.melnetor.selfie.R;
import com.melnetor.selfie.AppContext;
import com.evdarel.service.homebutton.AbTestManager;
import com.evdarel.sticker.server.response.Scene;
import com.evdarel.sticker.server.response.Sticker;
import com.seltezo.store.LockedStickerStore;
import com.seltezo.selfie.bean.SpecialSticker;
import com.seltezo.selfie.camera.StickerUtils;
import com.seltezo.selfie.controller.StickerController;
import com.cydelor.common.network.download.DownloadCallback;
import com.cydelor.common.network.download.DownloadManager;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.LogUtil2;
import com.cydelor.common.utils.MessageUtil;
import com.cydelor.mediabridgelib.util.BZFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 一统江湖，贴纸大管家
 */
public class StickerMenu extends RelativeLayout {

	/**
	 * Download manager panel: shown by onManageClick, hidden and emptied of the download queue by
	 * closeDownloadView.
	 */
	public StickerDownloadManagerView downloadView;
	public LinearLayout contextMenu;
	/**
	 * Process-wide singleton; every status, selection and local-list change in this class goes
	 * through it, so other holders of the manager see the same state.
	 */
	public StickerManager stickerManager;

	private MenuListener menuListener;
	/**
	 * The first onPageSelected only sets this flag; later ones also scroll the scene strip so the
	 * selected tab is centred.
	 */
	private boolean hasPageSelected;
	private CheckBox bgmCheckBox;
	private View sceneContainer;
	private StickerPagerAdapter pagerAdapter;
	/**
	 * Handed to pagerAdapter by reference in initStickerAdapter, so a put here is what the pages
	 * later display; key -1 is the local page built by setLocalStickers.
	 */
	private SparseArray<List<Sticker>> stickersBySceneId = new SparseArray<>();
	private Context context;
	private List<Scene> scenes;

	private SceneAdapter sceneAdapter;
	private RecyclerView sceneList;
	private CustomViewPager stickerPager;
	private Handler handler = new Handler();
	/**
	 * Starts at index 1, the second scene; locateSpecialScene may move it before the pager is
	 * told.
	 */
	private int currentPage = defaultPageIndex;
	private static int defaultPageIndex = 1; //初始定位,默认选中在第几个
	private List<Sticker> stickerBuffer = new ArrayList<>();
	private NewIconManager newIconManager;
	/**
	 * Stickers whose download was started from a tap or a special sticker; setDownloadTaskList
	 * takes the ones still at status "1" into downloadTaskList for retryDownloads.
	 */
	private List<Sticker> waitDownloadList = new ArrayList<>();
	private List<Sticker> downloadTaskList = new ArrayList<>();

	private SpecialStickerDialog specialDialog;

	/**
	 * Five hard-coded ids: setStickers never adds them to the manager's locked set or auto-adds
	 * them as local, and closeDownloadView reselects them from a "simage/<id>.bundle" path instead
	 * of the sticker directory.
	 */
	public static Set<Integer> lockedStickerIds;

	static {
		lockedStickerIds = new HashSet<>();
		lockedStickerIds.add(1501);
		lockedStickerIds.add(1502);
		lockedStickerIds.add(1503);
		lockedStickerIds.add(1504);
		lockedStickerIds.add(1505);
	}

	public void setMenuListener(MenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public StickerMenu(Context context) {
		this(context, null);
	}

	public StickerMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Order matters: initViews inflates the layout that every later step looks up, initScenes
	 * creates the one scenes list that both adapters keep a reference to, and initSceneAdapter
	 * builds both adapters on it.
	 */
	public StickerMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		stickerManager = StickerManager.getInstance();
		// Re-arms the one-time network error toast; onDownloadFailed clears it after showing it
		// once.
		stickerManager.showNetworkError = true;
		newIconManager = NewIconManager.getInstance(context.getApplicationContext());
		initViews();
		initScenes();
		initSceneAdapter();
		loadAnimations();

		// Tapping the "original" tile removes any applied sticker through setEmptyStick.
		findViewById(R.id.origin_scen_image_rl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setEmptyStick();
			}
		});
	}

	private void initScenes() {
		scenes = new ArrayList<>();
	}

	/**
	 * The push-out listener hides the whole menu when the slide finishes; the push-in listener is
	 * set in show instead.
	 */
	protected void loadAnimations() {
		pushInAnimation = AnimationUtils.loadAnimation(context, R.anim.push_in);
		pushOutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_out);
		pushOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(GONE);
			}
		});
	}

	protected Animation pushInAnimation;
	protected Animation pushOutAnimation;

	private Sticker getAshcanSticker() {
		// Placeholder entry with id -4097 and empty strings that heads the local sticker page as
		// the trash-can button, stamped with the manager's current time.
		Sticker ashcan = new Sticker(-4097,"","",0);
		ashcan.time = stickerManager.getCurrentTime();
		return ashcan;
	}

	private void initViews() {
		inflate(context, R.layout.menu_sticker, this);
		contextMenu = (LinearLayout) findViewById(R.id.sticker_context_menu);
		// An empty click listener makes the panel consume taps so they do not reach views behind
		// it; the same holds for downloadView and stickerPager below.
		contextMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { }
		});

		downloadView = (StickerDownloadManagerView) findViewById(R.id.sticker_download_view);
		downloadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { }
		});
		// Action click forwards type 1 with -10000 to the host; close runs the full
		// closeDownloadView path.
		downloadView.setmListeren(new StickerDownloadManagerView.OnDownloadViewListener() {
			@Override
			public void onActionClick() {
				if (menuListener != null) {
					menuListener.onActionRequested(1, -10000);
				}
			}

			@Override
			public void onCloseClick() {
				closeDownloadView();
			}
		});

		sceneList 		= (RecyclerView) 	findViewById(R.id.rv_scene);
		stickerPager 	= (CustomViewPager) findViewById(R.id.view_page);
		stickerPager.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { } });
		stickerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override //滑动的位置
			public void onPageSelected(int position) {
				currentPage = position;
				// 通知scene更换选中项
				sceneAdapter.setSelectedPosition(position);

				// 定位到当前场景
				if (hasPageSelected)
					ViewUtils.scrollPositionToCenter(sceneList, position);
				else
					hasPageSelected = true;

				// 通知当前场景现在是哪个
				stickerManager.currentSceneId = scenes.get(position).getSceneId();

				notifySceneChanged();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }

			@Override
			public void onPageScrollStateChanged(int arg0) { }
		});

		bgmCheckBox = (CheckBox) findViewById(R.id.cb_bgm_volume);
		bgmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if (menuListener != null) {
					if (checked) {
						menuListener.onVolumeChanged(0.0f);
					} else {
						menuListener.onVolumeChanged(1.0f);
					}
				}
			}
		});

		sceneContainer = findViewById(R.id.scen_view_rl);

		// When scenes are hidden the strip goes, and refreshView then also treats page 0 as an
		// ordinary scene page.
		if (hideScenes) {
			sceneContainer.setVisibility(GONE);
		}
	}

	/**
	 * A new push-in listener replaces the previous one on each call; when the slide ends
	 * notifyEmptyState reports whether any scenes are loaded.
	 */
	public void show() {
		setVisibility(VISIBLE);
		pushInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }
			@Override public void onAnimationEnd(Animation animation) { onShowAnimationEnd(); }
		});
		contextMenu.startAnimation(pushInAnimation);
	}

	public void hide() {
		// Only a visible menu animates out; the push-out listener then sets GONE.
		if (getVisibility() == VISIBLE)
			contextMenu.startAnimation(pushOutAnimation);
	}

	private void onShowAnimationEnd() {
		notifyEmptyState();
	}

	/**
	 * A non-empty list replaces the manager's local list, then gets the trash-can entry inserted
	 * at 0 and is stored under -1; the manager's copy has no trash entry because addAll ran first.
	 * The caller's list itself is modified. Example: 3 stickers give 3 in the manager and 4 on
	 * page -1. A null or empty list stores a copy of the current local list without a trash entry.
	 */
	public void setLocalStickers(List<Sticker> list) {
		//获取可以删除，和编辑的贴纸
		if (list != null && list.size() > 0) {
			stickerManager.localStickers.clear();
			stickerManager.localStickers.addAll(list);
			//添加垃圾桶按钮
			list.add(0, getAshcanSticker());
			//放在最前面的sceneId = -1
			stickersBySceneId.put(-1, list);
		} else {
			stickersBySceneId.put(-1, new ArrayList<Sticker>(stickerManager.localStickers));
		}
	}

	private void notifyEmptyState() {
		if (menuListener != null)
			menuListener.onEmptyStateChanged(this.scenes == null || this.scenes.isEmpty());
	}

	/**
	 * isEmpty is true when no list was stored for the scene or it is empty; with currentPage 1 and
	 * a single scene nothing is sent.
	 */
	public void notifySceneChanged() {
		if (menuListener != null
			&& scenes != null
			&& scenes.size() > currentPage) {
			Scene scene = scenes.get(currentPage);
			List<Sticker> stickers = stickersBySceneId.get(scene.getSceneId());
			menuListener.onSceneChanged(scenes.get(currentPage), stickers == null || stickers.isEmpty());
		}
	}

	private boolean hideScenes = false;

	/**
	 * Moves to the special sticker's scene if one is waiting (clearing it when no scene matches),
	 * shows that page, applies the sticker if its scene list is loaded, then refreshes the
	 * checkbox and the current page.
	 */
	public void selectScene(Scene scene) {
		locateSpecialScene(false);
		stickerPager.setCurrentItem(currentPage);
		applySpecialSticker(false);
		refreshView();
	}

	/**
	 * Starts true and is only ever set false, once the user has left the default page while a
	 * special sticker is waiting.
	 */
	private boolean keepPage = true;
	private boolean sceneLoaded = true;
	public boolean needsRefresh = false;

	/**
	 * Copies into the shared scenes list so both adapters see the change, and publishes the scene
	 * at index 1 as current when there are at least two. With a special sticker and isLoaded
	 * false, its scene is located; example: scenes A, B, C, sticker in C, currentPage 1 gives
	 * currentPage 2 and the pager jumps there, but if the user had swiped to page 0 keepPage turns
	 * false and the pager stays.
	 */
	public void setScenes(List<Scene> scenes, boolean isLoaded) {
		updateSceneVisibility(scenes);
		if (scenes != null) {
			this.scenes.clear();						//强制数据
			this.scenes.addAll(scenes);
			needsRefresh = false;

			if (this.sceneAdapter != null)
				this.sceneAdapter.notifyDataSetChanged();				//场景的数据

			if (this.pagerAdapter != null)
				this.pagerAdapter.notifyDataSetChanged();				//贴纸的数据

			if (this.scenes.size() > defaultPageIndex) {
				stickerManager.currentSceneId = this.scenes.get(defaultPageIndex).getSceneId();
			}
		}

		stickerPager.setCurrentItem(currentPage);  											//贴纸页

		if (stickerManager.getSpecialSticker() != null && !isLoaded) {  								//如果有选中的贴纸

			if (currentPage != defaultPageIndex) {
				keepPage = false; 														//不需要定位，用户已经手动定位到其他位置
			}

			locateSpecialScene(isLoaded); //是否跳转到这个特殊的场景

			if (keepPage) {
				stickerPager.setCurrentItem(currentPage);
			}
		}

		if (!isLoaded || hideScenes) //发送刷新消息到分场景的fragment
			notifySceneChanged();
	}

	private void updateSceneVisibility(List<Scene> scenes) {
		if ( !hideScenes
				&& sceneLoaded
		) {
		}
	}

	/**
	 * The list is stored by reference and must not be null. Each sticker gets its A/B value
	 * applied, is registered with the manager, has its lock state synced and, for bgmType 1, is
	 * marked as having music. A sticker needing a lock is added to the locked set unless it is
	 * local or one of lockedStickerIds; one not needing a lock is removed.
	 */
	public void setStickers(List<Sticker> list, Scene scene, boolean isLoaded) {
		if (scene == null)
			return;
		int currentSceneId = scene.getSceneId();

		stickersBySceneId.put(currentSceneId, list);

		//单纯给contain集合添加值,重置状态,刷新新场景使用
		for (int i = 0; i < list.size(); i++) {
			Sticker sticker = list.get(i);

			// 贴纸AB Test
			if (sticker.isABTest()) {
				String result = AbTestManager.getInstance().getValue(sticker.getAbKey());
				if (result != null && !TextUtils.isEmpty(result)) {
					sticker.checkAbTest(result);
				}
			}

			stickerManager.putSticker(sticker.getResId(), sticker);

			if (sticker.isNeedLockSticker()
					&& !stickerManager.localStickers.contains(sticker)
					&& !isLockedSticker(sticker.getResId())
					) {
				stickerManager.addLockedSticker(String.valueOf(sticker.getResId()));
			} else if (!sticker.isNeedLockSticker()) {
				stickerManager.removeLockedSticker(String.valueOf(sticker.getResId()));
			}

			if (sticker.getBgmType() == 1) {
				stickerManager.addBgmSticker(String.valueOf(sticker.getResId()));
			}

		}

		//添加需要处理的列表
		for (int i = 0; i < list.size(); i++) {
			Sticker sticker = list.get(i);
			boolean isContainSticker = stickerManager.localStickers.contains(list.get(i));
			String isNeedShow = stickerManager.getStatus(sticker.getResId());
			//不在本地列表中，但已下载完成
			if (!isContainSticker && isNeedShow != null && isNeedShow.equals("2")
					&& !isLockedSticker(sticker.getResId())) {
				sticker.setResLocal(AppContext.getInstance().stickerDir + File.separator + sticker.getResId());
				stickerManager.addLocalSticker(sticker);
			}
		}

		// When a special sticker in this scene was applied, applySticker already refreshed the
		// view; otherwise only this scene's page is refreshed and needsRefresh is raised.
		if (!applySpecialSticker(isLoaded)) {
			this.notifySceneUpdated(currentSceneId);
		}

	}

	/**
	 * In this class a SpecialSticker's getStickerId holds the scene id and getGroupId the sticker
	 * res id, so this clears the special sticker when its scene is passed in.
	 */
	public void refreshSpecialSticker(Scene scene) {
		SpecialSticker special = stickerManager.getSpecialSticker();
		if (scene != null && special != null && scene.getSceneId() == special.getStickerId()) {
			clearSpecialSticker();
		}
	}

	/**
	 * Returns false without clearing when the scene's list is missing or empty, so a later
	 * setStickers can still apply it; a loaded scene that lacks the sticker drops it unless
	 * silent.
	 */
	protected boolean applySpecialSticker(boolean silent) {
		SpecialSticker special = this.stickerManager.getSpecialSticker();
		if (special == null) {
			return false;
		}

		int sceneId = special.getStickerId();
		int stickerId = special.getGroupId();

		try {
			List<Sticker> stickers = this.stickersBySceneId.get(sceneId);

			//没有贴纸
			if (stickers == null || stickers.isEmpty()) {
				return false;
			}

			for (int i = 0; i < stickers.size(); ++i) {
				Sticker sticker = stickers.get(i);

				if (null != sticker && sticker.getResId() == stickerId) {
					return this.applySticker(sticker, special);
				}

			}

			//场景中找不到该贴纸,需要清理出SpecialSticker
			if (!silent)
				removeSpecialSticker(special);


		} catch (NumberFormatException e) {
			e.printStackTrace();

		}

		return false;
	}


	/**
	 * Returns true in every path. An inactive special sticker is removed, then selected at once if
	 * already downloaded ("2"), or downloaded and made pending so setStickerStatus selects it on
	 * completion. A pinned one scrolls the pager to the sticker once and is unpinned.
	 */
	private boolean applySticker(Sticker sticker, SpecialSticker special) {
		int stickerId = sticker.getResId();
		newIconManager.clearNewIcon("sticker_new_icon_", stickerId);

		if (special.isInactive()) {
			removeSpecialSticker(special);
			if ("2".equals(stickerManager.getStatus(stickerId))) {
				stickerManager.selectedStickerId = stickerId;
				setSelectStickerView(sticker, StickerUtils.getStickerPath(context, sticker), stickerId);
			} else if (downloadSticker(sticker)) {
				waitDownloadList.add(sticker);
				stickerManager.pendingStickerId = sticker.getResId();
			}
		}

		refreshView();

		if (special != null && special.isPinned()) {
			if (this.pagerAdapter != null) {
				this.pagerAdapter.locateSticker(special);
			}
			special.setPinned(false);
		}

		return true;
	}

	private synchronized void clearSpecialSticker() {
		removeSpecialSticker(this.stickerManager.getSpecialSticker());
	}

	private void removeSpecialSticker(SpecialSticker special) {
		if (special != null) {
			this.stickerManager.getSpecialStickers().remove(special);
			this.stickerManager.setSpecialSticker((SpecialSticker) null);
		}
	}

	/**
	 * Acts only once per special sticker: finding its scene marks it selected and sets
	 * currentPage, but moving the pager is left to the caller. Returns true only on a match; an
	 * already selected one returns false untouched.
	 */
	protected boolean locateSpecialScene(boolean silent) {
		SpecialSticker special = stickerManager.getSpecialSticker();

		if (special != null && !special.isSelected()) {
			int sceneId = special.getStickerId();
			if (scenes != null && scenes.size() > 0) {
				for (int i = 0; i < scenes.size(); i++) {
					if (sceneId == scenes.get(i).getSceneId()) {
						special.setSelected(true);
						this.currentPage = i;
						return true;
					}
				}
			}

			//拿到的情景在列表中找不到
			if (!silent) {
				clearSpecialSticker();
			}
		}

		return false;
	}

	/**
	 * Returns a new list, newest time first because sticker2 is compared to sticker1; an empty
	 * local list gives an empty list. Each time must be non-null.
	 */
	private List<Sticker> getCompareStickerList() {
		List<Sticker> stickers = new ArrayList<Sticker>();
		if (stickerManager.localStickers.size() > 0) {
			stickers.addAll(stickerManager.localStickers);
			//从大到小排序
			Collections.sort(stickers, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareByTime((Sticker) o1, (Sticker) o2);
				}

				public int compareByTime(Sticker sticker1, Sticker sticker2) {
					return sticker2.time.compareTo(sticker1.time);
				}
			});
		}
		return stickers;
	}


	/**
	 * Closes the download panel first so the selection is restored before pending downloads are
	 * cancelled.
	 */
	public void release() {
		//正在显示下载管理器
		if (downloadView.getVisibility() == View.VISIBLE) {
			closeDownloadView();
		}
		//设置不保留下载
		stickerManager.cancelDownloads();
		if (specialDialog != null && specialDialog.isShowing()) {
			specialDialog.dismiss();
			specialDialog = null;
		}
	}

	/**
	 * context must be an Activity. The result is posted back through handler, created on the
	 * thread that built this view, so refreshStickerList runs there.
	 */
	public void clearDownloads() {
		NetworkUtil.execute((Activity) context,new Runnable() {
			@Override
			public void run() {
				// A copy is iterated because removeDownloadingSticker shrinks the manager's queue;
				// preset stickers keep their status while all others return to "0", and each
				// folder is deleted.
				List<Sticker> downloadList = new ArrayList<Sticker>(stickerManager.downloadingStickers);
				List<Sticker> compareList = stickerManager.getPresetStickers();
				for (int i = 0; i < downloadList.size(); ++i) {
					Sticker sticker = downloadList.get(i);
					if (compareList == null || !compareList.contains(sticker)) {
						stickerManager.setStatus(sticker.getResId(), "0");
					}

					FileUtils.delete(AppContext.stickerDir + "/" + sticker.getResId());
					stickerManager.removeDownloadingSticker(sticker);//从下载队列里移除
				}

				stickerManager.clearCache();

				//同步到主线程中
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshStickerList();
					}
				});
			}
		},handler);
	}

	/**
	 * Returns true once status "1" is set, including when the package URL is empty or has no dot,
	 * where the sticker is marked failed without a toast; false only when space is short, with a
	 * toast. Example: ".../a.zip" for id 1234 gives ext ".zip", folder stickerDir/1234 and archive
	 * stickerDir/1234.zip.
	 */
	public boolean downloadSticker(Sticker sticker) {
		long leftSpace = BZFileUtil.getDataDirLeftSpace();
		//剩余空间不足时提示
		if (leftSpace >= 10) {
			//下载中
			stickerManager.setStatus(sticker.getResId(), "1");

			String zipUrl = sticker.getResPackage();

			if (TextUtils.isEmpty(zipUrl) || !zipUrl.contains(".")) {
				onDownloadFailed(sticker.getResId(), false);
				return true;
			}

			String ext = zipUrl.substring(zipUrl.lastIndexOf("."));

			//显示的缓存目录路径
			String fileDir = AppContext.getInstance().stickerDir + "/" + sticker.getResId();

			// Both the archive path and the URL are recorded against the res id, because the
			// callbacks look the id up again from the path they receive.
			stickerManager.putDownloadPath(fileDir + ext,sticker.getResId());
			stickerManager.putDownloadPath(zipUrl,sticker.getResId());

			startDownload(zipUrl,fileDir,ext);
			return true;
		} else {
			MessageUtil.showToast(getContext(), R.string.no_sd_tips);
		}
		return false;
	}

	//开启下载
	private void startDownload(String zipUrl, final String dist, final String ext) {
		LogUtil2.log("StickerMenu", " download url:" + zipUrl);
		LogUtil2.log("StickerMenu", "download fileDir:" + dist);

		// Both callbacks switch to the UI thread before touching the manager or views. On success
		// the folder is recorded in LockedStickerStore, the status becomes "2" and the downloaded
		// archive is deleted.
		StickerController.getInstance().downloadSticker(zipUrl, dist, ext, new DownloadCallback() {
			@Override
			public void onSuccess(String filePath) {
				DensityUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//下载成功添加到信息记录里
						LockedStickerStore.add(dist);
						Integer stickId = stickerManager.getStickerId(getContext(), filePath, 1);

						//下载成功后刷新下载界面以及列表
						onDownloadSucceeded(stickId);
						FileUtils.delete(dist + ext);
					}
				});
			}

			@Override
			public void onFailure(String filePath, int errorCode, String msg) {
				DensityUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//下载失败后，刷新下载界面以及列表，并给出提示
						Integer stickId = stickerManager.getStickerId(getContext(), filePath, 0);
						// Code 100 is an unzip failure, so the archive and folder are deleted. For
						// 101 a sticker already in LockedStickerStore counts as downloaded and
						// stops here; otherwise its files are deleted. 301 shows a request toast.
						// All other paths end in onDownloadFailed with the toast allowed.
						if (errorCode == 100) {
							//解压失败删除文件
							FileUtils.delete(AppContext.stickerDir + "/" + stickId + ext);
							FileUtils.delete(AppContext.stickerDir + "/" + stickId);
							LogUtil2.log("StickerMenu", "unzip file=" + errorCode + ",unzip fail:" + msg + ",ID:" + stickId);
						} else {
							LogUtil2.log("StickerMenu", "download fail:" + msg + " errorCode:" + errorCode + " resId=" + stickId);
						}

						if (errorCode == 101) {
							//若已在记录中，直接设定为下载成功
							if(LockedStickerStore.contains(stickId)){
								onDownloadSucceeded(stickId);
								return;
							}
							FileUtils.delete(AppContext.stickerDir + "/" + stickId + ext);
							FileUtils.delete(AppContext.stickerDir + "/" + stickId);
						} else if (errorCode == 301) {
							MessageUtil.showToast(context, R.string.download_request);
						}
						onDownloadFailed(stickId, true);
					}
				});
			}
		});
	}

	/**
	 * Status "3" means failed; the network toast appears once per showNetworkError, even across
	 * several failing downloads.
	 */
	private void onDownloadFailed(Integer stickId, boolean showDlgMsg) {
		setStickerStatus(stickId, "3");
		if (stickerManager.showNetworkError && showDlgMsg) {
			stickerManager.showNetworkError = false;
			MessageUtil.showToast(getContext(), R.string.common_network_error);
		}
	}

	private void onDownloadSucceeded(Integer stickId) {
		LogUtil2.log("StickerMenu", "download success:" + stickId);
		setStickerStatus(stickId, "2");
	}

	/**
	 * 设置指定贴图的状态
	 *
	 * @param stickId
	 * @param status  贴图状态
	 */
	public void setStickerStatus(Integer stickId, String status) {
		if (stickId == -1)
			return;

		if("3".equals(status) && LockedStickerStore.contains(stickId)){
			status = "2";
		}

		stickerManager.setStatus(stickId, status);

		if ("2".equals(status)) {
			Sticker downloadSticken = this.stickerManager.getSticker(stickId);
			if (downloadSticken != null) {
				Sticker sticker = downloadSticken.clone();
				sticker.setResLocal(AppContext.getInstance().stickerDir + File.separator + stickId);
				sticker.setIsNew(0);
				this.stickerManager.addLocalSticker(sticker);
			}

			if (stickId == this.stickerManager.pendingStickerId) {
				this.stickerManager.selectedStickerId = stickId;
				this.stickerManager.pendingStickerId = -2;
				setSelectStickerView(downloadSticken, AppContext.getInstance().stickerDir + "/" + stickId, stickId);
			}

			if (VipChecker.isVip(context) && menuListener != null) {
				menuListener.onStickerUnlocked();
			}

			if(context != null){
				StatsAgent.onEvent(context.getApplicationContext(), "preview_sticker_detail_click", "sticker_name", "" + stickId);
			}

		}
		refreshView();
	}

	/**
	 * Takes a snapshot of the waiting stickers still at "1"; with nothing waiting the previous
	 * snapshot is kept. Call it before setWaitDownloadTaskListStatus, which empties the waiting
	 * list.
	 */
	public void setDownloadTaskList() {
		if (waitDownloadList.size() > 0) {
			this.downloadTaskList.clear();
			for (int i = 0; i < waitDownloadList.size(); i++) {
				Sticker sticker = waitDownloadList.get(i);
				String status = stickerManager.getStatus(sticker.getResId());//	判断贴纸状态是否在下载中
				if(status != null && status.equals("1")) {
					this.downloadTaskList.add(sticker);
				}
			}
		}

	}

	/**
	 * 下载失败，把贴图的状态从下载中还原到下载失败。
	 */
	public void setWaitDownloadTaskListStatus() {
		// Downloads still at "1" become failed ("3"); downloadTaskList is untouched so
		// retryDownloads can still use it.
		for (int i = 0; i < waitDownloadList.size(); i++) {
			Sticker sticker = waitDownloadList.get(i);
			String status = stickerManager.getStatus(sticker.getResId());
			if(status != null && status.equals("1")) {
				stickerManager.setStatus(sticker.getResId(),"3"); //3表示失败
			}
		}
		refreshView();
		waitDownloadList.clear();
	}

	/**
	 * 重试之前未完成下载的贴纸。
	 */
	public void retryDownloads(){
		if(this.downloadTaskList.size() > 0){
			for(int i = 0; i< this.downloadTaskList.size(); i++){
				Sticker sticker = this.downloadTaskList.get(i);
				String status = stickerManager.getStatus(sticker.getResId());

				if( status == null  || status.equals("0") || status.equals("3")){
					downloadSticker(sticker);
				}
			}
			refreshView();
		}
	}

	public int getWaitDownloadTaskCount(){
		return this.waitDownloadList.size();
	}

	/**
	 * Reports the panel closed, drops the download queue, then restores the sticker that
	 * onManageClick deselected if it is still local or one of lockedStickerIds; example: 1502 is
	 * sent as "simage/1502.bundle". Otherwise the selection resets to -1.
	 */
	public void closeDownloadView() {
		if (menuListener != null) menuListener.onDownloadViewToggled(true);
		stickerManager.downloadingStickers.clear();
		downloadView.setVisibility(View.GONE);

		boolean hasFound = false;
		List<Sticker> stickerList = new ArrayList<Sticker>(stickerManager.localStickers);
		for (int i = 0; i < stickerList.size(); i++) {
			Sticker sticker = stickerList.get(i);
			int stickId = sticker.getResId();
			if (stickerManager.selectedStickerId == stickId) {
				hasFound = true;
				break;
			}
		}

		if (hasFound || isLockedSticker(stickerManager.selectedStickerId)) {
			String path = AppContext.getInstance().stickerDir + "/" + stickerManager.selectedStickerId;
			if (isLockedSticker(stickerManager.selectedStickerId)) {
				path = "simage/" + stickerManager.selectedStickerId + ".bundle";
			}
			menuListener.onStickerSelected(path, stickerManager.selectedStickerId);
			updateCheckBox("" + stickerManager.selectedStickerId);
		} else {
			MenuListener menuListener = this.menuListener;
			if (menuListener != null) {
				menuListener.onStickerSelected("", -1);
				updateCheckBox("");
				stickerManager.selectedStickerId = -1;
			}
		}
		refreshStickerList();
	}

	private boolean isLockedSticker(int stickerId) {
		return lockedStickerIds != null && lockedStickerIds.contains(stickerId);
	}


	/**
	 * A tab tap scrolls the strip, clears the scene's new badge and changes the pager page;
	 * onPageSelected then does the selection work.
	 */
	private void initSceneAdapter() {
		sceneList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		sceneAdapter = new SceneAdapter(context, scenes);
		sceneAdapter.setSceneClickListener(new SceneAdapter.SceneClickListener() {
			@Override
			public void onSceneClick(View view, int position) {
				sceneList.smoothScrollToPosition(position);
				Scene scene = scenes.get(position);
				StickerMenu.this.newIconManager.clearNewIcon("scene_new_icon_", scene.getSceneId());
				scene.getSceneId();
				stickerPager.setCurrentItem(position);
			}
		});
		sceneList.setAdapter(sceneAdapter);
		initStickerAdapter();
	}

	/**
	 * The adapter receives the shared scenes list and sticker map, so later changes to either
	 * reach it after a notify or refreshScene.
	 */
	private void initStickerAdapter() {
		pagerAdapter = new StickerPagerAdapter(getContext());
		// 设置贴纸点击事件
		pagerAdapter.setStickerListener(stickerListener);
		pagerAdapter.setScenes(scenes);
		pagerAdapter.setStickerMap(stickersBySceneId);
		stickerPager.setAdapter(pagerAdapter);
	}

	//数据加载完了刷新界面
	private void notifySceneUpdated(int sceneId) {
		if (pagerAdapter != null)
			pagerAdapter.refreshScene(sceneId);
		needsRefresh = true;
	}

	/**
	 * Clears the selection and the controller's sticker, and reports -1000 to the host, unlike the
	 * -1 reported by closeDownloadView and onManageClick.
	 */
	public void setEmptyStick() {
		int stickerSceneId = this.stickerManager.currentSceneId;

		stickerManager.selectedStickerId = -1;
		if (this.pagerAdapter != null) {
			this.pagerAdapter.refreshScene(stickerSceneId);//刷新界面
		}
		StickerController.getInstance().setSticker((Sticker) null); //删除贴纸
		if (this.menuListener != null) {
			this.menuListener.onStickerSelected("", -1000);
			updateCheckBox("");
		}
	}

	/**
	 * sticker must not be null; its path comes from StickerUtils.getStickerPath.
	 */
	public void setCurrentSticker(Sticker sticker) {
		setSelectStickerView(sticker, StickerUtils.getStickerPath(context, sticker), sticker.getResId());
		updateCheckedSticker(sticker);
	}

	//选择贴纸
	private OnStickerEvents.StickerEventListener stickerListener = new OnStickerEvents.StickerEventListener() {
		//选择贴纸
		@Override
		public void onStickerClick(Sticker sticker, int position) {
			// The controller gets the sticker before the host is told, then a click event is
			// logged with the res id.
			StickerController.getInstance().setSticker(sticker);
			setCurrentSticker(sticker);
			if (sticker != null && sticker.isABTest()) {

			}
			if (context != null && sticker != null) {
				StatsAgent.onEvent(context.getApplicationContext(), "preview_sticker_detail_click", "sticker_name", "" + sticker.getResId());
			}

        }

        @Override
        public void onManageClick() {
			if (menuListener != null) {
				menuListener.onDownloadViewToggled(false);
			}
			if(menuListener != null){
				menuListener.onStickerSelected("", -1);
				updateCheckBox("");
			}

			List<Sticker> list = getCompareStickerList();
			downloadView.setData(list);
            downloadView.setVisibility(View.VISIBLE);
			downloadView.refresh();
        }

		@Override
		public void onStickerAction(int stickerId) {
			if (menuListener != null) {
				menuListener.onActionRequested(2, stickerId);
			}
		}

		@Override
		public void onDownloadClick(Sticker sticker) {
			if (sticker != null && sticker.isABTest()) {
			}

			// Only a started download is queued and made pending; the dialog opens when the
			// package URL is not empty and no dialog is already showing.
			if (downloadSticker(sticker)) {
				waitDownloadList.add(sticker);
				stickerManager.pendingStickerId = sticker.getResId();

				if (!TextUtils.isEmpty(sticker.getResPackage()) &&
						(specialDialog == null || !specialDialog.isShowing())) {
					specialDialog = new SpecialStickerDialog(getContext(), sticker);
					specialDialog.show();
				}
			}
		}
	};

	/**
	 * With no listener neither the host nor the checkbox is updated.
	 */
	public void setSelectStickerView(Sticker sticker, String path, int resId) {
		if (menuListener != null) {
			menuListener.onStickerSelected(path, resId);
			updateCheckedSticker(sticker);
		}
	}

	private void updateCheckedSticker(Sticker sticker) {
		if (sticker != null) {
			updateCheckBox(sticker.getResId() +"");
		}
	}

	private void updateCheckBox(String stickerId) {
		CheckBox checkBox = this.bgmCheckBox;
		if (checkBox != null) {
			// The box shows only when the id is in the manager's bgm set, filled by setStickers
			// for bgmType 1.
			checkBox.setVisibility(stickerManager.isBgmSticker(stickerId) ? View.VISIBLE : View.GONE);

			// The check is cleared only when the sticker id changes, e.g. "" then "12" unchecks,
			// and "12" again keeps the current state. The box shows for a sticker with music.
			if (TextUtils.isEmpty(lastCheckedTag) || !lastCheckedTag.equals(stickerId)) {
				bgmCheckBox.setChecked(false);
				lastCheckedTag = stickerId;
			}
		}
	}
	private String lastCheckedTag = "";

	//下载管理器刷新列表
	public void refreshStickerList(){
		List<Sticker> stickers = getCompareStickerList();
		downloadView.setData(stickers);
		if(stickers.size()>0){
			stickers.add(0, getAshcanSticker());
		}
		pagerAdapter.setDownloadedStickers(stickers);
	}


	/**
	 * With scenes shown, page 0 is the local page and is rebuilt from the local list; any other
	 * page is refreshed by its scene id when it exists. An empty selection arrives here as "-1".
	 */
	public void refreshView() {
		updateCheckBox("" + stickerManager.selectedStickerId);
		if (currentPage == 0 && !hideScenes) {
			refreshStickerList();
		} else if (scenes != null && scenes.size() > currentPage) {
			pagerAdapter.refreshScene(scenes.get(currentPage).getSceneId());
		}

	}

	/**
	 * Unchecking after refreshView means music starts muted off again even when the same sticker
	 * stays selected.
	 */
	public void resetState() {
		refreshView();
		if (bgmCheckBox != null) {
			bgmCheckBox.setChecked(false);
		}
	}

	/**
	 * Empties the shared scenes and sticker map in place without notifying the adapters, and
	 * cancels every download.
	 */
	public void clearAll() {
		this.scenes.clear();
		this.stickersBySceneId.clear();
		this.stickerManager.clearCache();
		DownloadManager.cancelAll();
	}

	public void onPause() {
	}

	/**
	 * Deletes the stickers checked in the download manager: their files, their status and their
	 * place in the local list; a deleted sticker in use is taken off.
	 */
	public void deleteSelectedSticker() {
		// A copy is iterated; each checked sticker is reset to "0" and dropped from
		// LockedStickerStore, so a later failed download is no longer counted as success, and the
		// current sticker is cleared through setEmptyStick.
		List<Sticker> checked = new ArrayList<Sticker>(downloadView.getCheckedStickers());
		for (Sticker sticker : checked) {
			int stickId = sticker.getResId();
			FileUtils.delete(AppContext.stickerDir + "/" + stickId);
			stickerManager.setStatus(stickId, "0");
			stickerManager.removeLocalSticker(sticker);
			LockedStickerStore.remove(stickId);
			if (stickerManager.selectedStickerId == stickId) {
				setEmptyStick();
			}
		}
		downloadView.getCheckedStickers().clear();
		refreshStickerList();
		downloadView.refresh();
	}

	/**
	 * Implemented by the host; most calls are skipped while no listener is set.
	 */
	public interface MenuListener {
		public void onStickerUnlocked();
		public void onVolumeChanged(float volume);
		public void onActionRequested(int type, int params);
		public void onSceneChanged(Scene scene, boolean isEmpty);
		public void onStickerSelected(String path, int resId);
		public void onDownloadViewToggled(boolean closed);
		public void onEmptyStateChanged(boolean isEmpty);
	}
}
