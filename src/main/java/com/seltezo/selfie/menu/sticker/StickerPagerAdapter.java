/*
 * Builds one RecyclerView page per scene: a five-column grid whose cells come from stickerMap by
 * scene id. Live pages are kept in pages, also keyed by scene id, so refreshScene and
 * locateSticker can reach them. Each cell shows the sticker id, or "X" for the ashcan entry. It is
 * coloured by its download status from StickerManager and highlighted when it is the selected
 * sticker. Taps go to the listener: the ashcan opens the manager, a downloaded or local sticker is
 * picked, and any other starts a download unless one is already running.
 */
package com.seltezo.selfie.menu.sticker;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.evdarel.sticker.server.response.Scene;
import com.evdarel.sticker.server.response.Sticker;
import com.seltezo.selfie.bean.SpecialSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of stickers per scene (scene -1: the downloaded ones, led by the ashcan). A tap on a
 * downloaded sticker selects it, on another downloads it; the ashcan opens the manager.
 */
public class StickerPagerAdapter extends PagerAdapter {
    /**
     * Resource id that marks the ashcan entry in a list; matching cells show "X" and call
     * onManageClick.
     */
    private static final int ASHCAN_ID = -4097;
    private final Context context;
    private List<Scene> scenes = new ArrayList<Scene>();
    /**
     * Sticker lists keyed by scene id; key -1 holds the downloaded stickers.
     */
    private SparseArray<List<Sticker>> stickerMap = new SparseArray<List<Sticker>>();
    /**
     * Holds only the pages that currently exist: instantiateItem adds them and destroyItem removes
     * them.
     */
    private final SparseArray<RecyclerView> pages = new SparseArray<RecyclerView>();
    private OnStickerEvents.StickerEventListener listener;

    public StickerPagerAdapter(Context context) {
        this.context = context;
    }

    public void setStickerListener(OnStickerEvents.StickerEventListener listener) {
        this.listener = listener;
    }

    public void setScenes(List<Scene> scenes) {
        // Kept by reference; getCount reads it directly, and pages follow it only after the
        // pager's notifyDataSetChanged.
        this.scenes = scenes;
    }

    public void setStickerMap(SparseArray<List<Sticker>> map) {
        stickerMap = map;
    }

    public void setDownloadedStickers(List<Sticker> stickers) {
        // Writes into whichever map is current; a live page redraws at once, and a page not yet
        // created reads the list when it is instantiated.
        stickerMap.put(-1, stickers);
        refreshScene(-1);
    }

    public void refreshScene(int sceneId) {
        RecyclerView page = pages.get(sceneId);
        // Pages that don't exist are skipped, since they read stickerMap fresh when created.
        if (page != null && page.getAdapter() != null) {
            page.getAdapter().notifyDataSetChanged();
        }
    }

    /** Scrolls the special sticker's scene page to it. */
    public void locateSticker(SpecialSticker special) {
        // Page and list are found by the special sticker's getStickerId, and the cell by matching
        // getGroupId against each resId. For example, group id 12 at index 7 scrolls to position
        // 7.
        RecyclerView page = pages.get(special.getStickerId());
        List<Sticker> list = stickerMap.get(special.getStickerId());
        // Nothing happens if that page isn't live, it has no list, or no id matches.
        if (page == null || list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getResId() == special.getGroupId()) {
                page.scrollToPosition(i);
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return scenes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so a changed
        // scene list shows.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The scene id is captured, and the inner adapter looks up its list at every bind, so a
        // list replaced in stickerMap shows on the next notify.
        final int sceneId = scenes.get(position).getSceneId();
        RecyclerView page = new RecyclerView(context);
        page.setLayoutManager(new GridLayoutManager(context, 5));
        page.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(context);
                view.setPadding(16, 24, 16, 24);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
                final Sticker sticker = stickers(sceneId).get(i);
                TextView view = (TextView) holder.itemView;
                // The status is read once per bind, and both handlers below use this snapshot, so
                // a status change affects taps only after a rebind.
                final String state = StickerManager.getInstance().getStatus(sticker.getResId());
                view.setText(sticker.getResId() == ASHCAN_ID ? "X" : String.valueOf(sticker.getResId()));
                // White when downloaded, yellow while downloading, gray for any other or missing
                // status.
                view.setTextColor("2".equals(state) ? Color.WHITE : "1".equals(state) ? Color.YELLOW : Color.GRAY);
                view.setBackgroundColor(sticker.getResId() == StickerManager.getInstance().selectedStickerId
                        ? Color.rgb(255, 140, 0) : Color.TRANSPARENT);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener == null) {
                            return;
                        }
                        if (sticker.getResId() == ASHCAN_ID) {
                            listener.onManageClick();
                        } else if ("2".equals(state) || sticker.getResLocal() != null) {
                            listener.onStickerClick(sticker, holder.getAdapterPosition());
                        } else if (!"1".equals(state)) {
                            listener.onDownloadClick(sticker);
                        }
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null && "2".equals(state)) {
                            listener.onStickerAction(sticker.getResId());
                        }
                        // Returning true consumes the long press even when nothing was reported,
                        // so no ordinary click follows it.
                        return true;
                    }
                });
            }

            @Override
            public int getItemCount() {
                return stickers(sceneId).size();
            }
        });
        pages.put(sceneId, page);
        container.addView(page);
        return page;
    }

    private List<Sticker> stickers(int sceneId) {
        List<Sticker> list = stickerMap.get(sceneId);
        // A scene without a list shows an empty grid; the fresh empty list is not stored.
        return list == null ? new ArrayList<Sticker>() : list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // If the scene list has shrunk, the position may be out of range, and then pages is left
        // untouched.
        if (position < scenes.size()) {
            pages.remove(scenes.get(position).getSceneId());
        }
    }
}
