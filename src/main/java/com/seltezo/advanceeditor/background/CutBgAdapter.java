/*
 * Feeds a RecyclerView of background choices: position 0 is an album entry that opens the gallery,
 * followed by backgrounds bundled under assets/background, then remote items appended by
 * onShopItemsAttached. Tapping a local entry decodes its asset image on the main thread. Tapping a
 * remote one downloads it through Glide on a TaskExecutor thread and returns to the UI thread.
 * Results reach the registered OnBgSelectedListener, and selectedPosition both highlights a row
 * and lets late downloads for a row no longer chosen be dropped. The context must be an Activity,
 * because remote results are posted with runOnUiThread.
 */
package com.seltezo.advanceeditor.background;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melnetor.base.ProductInfo;
import com.executor.TaskExecutor;
import com.melnetor.gallery.Gallery;
import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.AppContext;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.ExifUtil;
import com.google.gson.Gson;
import com.seltezo.advanceeditor.R;
import com.seltezo.advanceeditor.cut.BgListItemView;
import com.seltezo.advanceeditor.cut.model.BgItem;
import com.seltezo.advanceeditor.cut.model.LocalBgItem;
import com.seltezo.advanceeditor.cut.model.RemoteBgItem;
import com.cydelor.common.utils.DensityUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class CutBgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private Context context;
    private OnBgSelectedListener listener;
    /**
     * Set once from the device country code CN; it picks between the Chinese and English names
     * everywhere in this adapter.
     */
    private boolean isChineseLocale;
    /**
     * -1 means nothing is selected; it is set on click (before the download, for remote items) and
     * reset to -1 when a download fails or clearSelection runs.
     */
    private int selectedPosition = -1;
    /**
     * Bitmap of the last local selection; it is passed to BitmapUtil.recycle when a different row
     * is tapped.
     */
    private Bitmap currentBitmap = null;
    private List<BgItem> localItems = new ArrayList<>();
    private List<BgItem> remoteItems = new ArrayList<>();
    /**
     * Items in display order, with the album entry and local items first and remote items appended
     * after them; row positions index this list directly.
     */
    private List<BgItem> allItems = new ArrayList<>();

    public interface OnBgSelectedListener {
        void onBgSelected(Bitmap bitmap, int position);
        void onBgListChanged(List<BgItem> items);
    }

    public CutBgAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        isChineseLocale = context.getResources().getConfiguration().locale.getCountry().equals(
                "CN");

        // Load local items
        loadLocalItems(allItems);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // viewType is passed back through getItemViewType, which maps 0 to 0 and anything else to
        // 1, so only type 0 inflates the album layout.
        if (0 == getItemViewType(viewType)) {
            return new AlbumViewHolder(inflater.inflate(R.layout.editor_bg_album_item, parent, false));
        } else {
            return new BgViewHolder(inflater.inflate(R.layout.editor_bg_item, parent, false));
        }
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BgViewHolder) {
            final BgViewHolder bgHolder = (BgViewHolder)holder;
            // Set thumb
            bgHolder.bgItemView.setThumb(allItems.get(position).getThumbUrl());
            bgHolder.bgItemView.strokeFrame.setSelected(position == selectedPosition);

            // Check lock
            if(allItems.get(position) instanceof RemoteBgItem) {
                if (AppContext.getInstance().isUnlocked(allItems.get(position).getThumbUrl())) {
                    bgHolder.bgItemView.downloadIcon.setVisibility(View.GONE);
                } else {
                    bgHolder.bgItemView.downloadIcon.setVisibility(View.VISIBLE);
                }
            }else{
                bgHolder.bgItemView.downloadIcon.setVisibility(View.GONE);
            }

            // Bind event
            bgHolder.bgItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing, so its download is
                    // not started twice.
                    if (selectedPosition != position) {
                        BitmapUtil.recycle(currentBitmap);

                        if (allItems.get(position) instanceof LocalBgItem) {
                            BgItem item = allItems.get(position);
                            currentBitmap = loadAssetBitmap(item.getSourcePath());
                            listener.onBgSelected(currentBitmap, position);
                            notifyDataSetChanged();
                            selectedPosition = position;
                        } else
                        {
                            BgListItemView itemView = (BgListItemView)v;
                            Log.d("CutEditBgAdapter","remote thumb : "+position);
                            // Selected before the download starts so the asynchronous result can
                            // tell whether this row is still the current choice.
                            selectedPosition = position;
                            loadRemoteItem(itemView, position, listener);
                        }
                    }
                }
            });
        } else {
            ((AlbumViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("CutEditBgAdapter","album click");
                    Gallery.build(1).listen(new OnResultListener() {
                        @Override
                        public Intent onResultAttached(Object result) {
                            return handlePhoto((PhotoInfo)result);
                        }

                        public Intent handlePhoto(final PhotoInfo result){
                            // Read bitmap
                            Bitmap tempBitmap = BitmapUtil.rotate(BitmapFactory.decodeFile(result._data),
                                    ExifUtil
                                            .getOrientation(result._data));

                            // tempBitmap is already rotated by its EXIF orientation; only photos
                            // wider than the screen are scaled, e.g. a 2160 px wide photo on a
                            // 1080 px screen gives s = 0.5, halving both sides, while narrower
                            // photos pass through unscaled.
                            if (tempBitmap.getWidth() > DensityUtil.getScreenWidth(context)) {
                                Matrix matrix = new Matrix();
                                float s = (float) DensityUtil.getScreenWidth(context) / (float) tempBitmap
                                        .getWidth();
                                matrix.setScale(s, s);
                                Bitmap resizeBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(),
                                        tempBitmap.getHeight(), matrix, true);

                                if (listener != null) {
                                    listener.onBgSelected(resizeBitmap, position);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onBgSelected(tempBitmap, position);
                                }
                            }

                            // No result Intent is returned; the bitmap reaches the caller only
                            // through onBgSelected.
                            return null;
                        }
                    }).exec(context);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return allItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, the album entry that loadLocalItems adds first, uses view type 0.
        return (0 == position ? 0 : 1);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        public AlbumViewHolder(View root) {
            super(root);
        }
    }

    class BgViewHolder extends RecyclerView.ViewHolder {
        BgListItemView bgItemView;

        BgViewHolder(View root) {
            super(root);

            bgItemView = (BgListItemView) root.findViewById(R.id.cut_bg_item_view);
        }
    }

    /**
     * Expects assets laid out as background/<group>/name.json plus
     * background/<group>/<id>/thumb.jpg and src.jpg. Every entry in a group other than name.json
     * becomes one LocalBgItem, named from the group's name.json. An IOException stops the scan,
     * but the items found so far are still added.
     */
    private void loadLocalItems(List<BgItem> container) {
        // Add local bg item
        localItems.add(isChineseLocale ? new BgItem("相册") : new BgItem("Album"));

        try {
            String[] subPaths = context.getAssets().list("background");
            if (null != subPaths) {
                for (String subPath : subPaths) {
                    String idPath = "background/" + subPath;
                    String[] subSubPaths = context.getAssets().list(idPath);
                    if (null != subSubPaths) {
                        for (String subSubPath : subSubPaths) {
                            if (!subSubPath.equals("name.json")) {
                                String thumbPath = "file:///android_asset/background/" + subPath + "/" + subSubPath
                                        + "/thumb.jpg";
                                String preivewPath = "background/" + subPath + "/" + subSubPath + "/src.jpg";
                                String namePath = "background/" + subPath + "/name.json";

                                BgItem bgItem = new LocalBgItem(readLocalizedName(namePath));
                                bgItem.setId(subSubPath);
                                bgItem.setThumbUrl(thumbPath);
                                bgItem.setSourcePath(preivewPath);
                                localItems.add(bgItem);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Inserted at index 0 so local items come before any remote items already in the
        // container.
        container.addAll(0, localItems);
    }

    /**
     * Joins the asset's lines without separators, parses the result as JSON into LocalizedName,
     * and returns the name for the current locale; after a read error, only the text read so far
     * is parsed.
     */
    private String readLocalizedName(String path) {
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf;
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(path)));
            String line;
            while ((line = bf.readLine()) != null) {
                builder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        BgItem.LocalizedName localizedName = gson.fromJson(builder.toString(), BgItem.LocalizedName.class);
        return isChineseLocale ? localizedName.getChineseName() : localizedName.getEnglishName();
    }

    /**
     * Returns null if the asset cannot be opened or decoded; exceptions are only printed.
     */
    private Bitmap loadAssetBitmap(String path) {
        Bitmap bitmap = null;
        try {
            InputStream ins = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(ins);
            ins.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void loadRemoteItem(final BgListItemView itemView, final int position, final OnBgSelectedListener callback) {
        // Check lock
        if (AppContext.getInstance().isUnlocked(allItems.get(position).getThumbUrl())) {
            itemView.progressView.setVisibility(View.GONE);
        } else {
            itemView.progressView.setVisibility(View.VISIBLE);
            itemView.startProgressAnimation(position, selectedPosition);
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap iconBitmap = null;
                try {
                    // get() blocks until Glide has the full-size image, which is why this runs on
                    // the executor thread; ALL caches both the source data and the decoded result
                    // on disk.
                    iconBitmap =
                            Glide.with(context).asBitmap()
                                    .load(allItems.get(position).getSourcePath())
                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                if (iconBitmap != null) {
                    // A mutable ARGB_8888 copy is handed on instead of the bitmap Glide returned.
                    final Bitmap finalIconBitmap = iconBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    // Unlocking by thumb URL hides this item's download icon on later binds.
                    AppContext.getInstance().unlock(allItems.get(position).getThumbUrl());

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Results for a row that is no longer selected are dropped, so a slow
                            // download cannot override a newer choice.
                            if (selectedPosition == position) {
                                callback.onBgSelected(finalIconBitmap, position);
                                itemView.cancelAnimation();
                                notifyDataSetChanged();
                                selectedPosition = position;
                            }
                        }
                    });
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed download clears the selection only if this row is still the
                            // chosen one.
                            if (selectedPosition == position) {
                                itemView.cancelAnimation();
                                selectedPosition = -1;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Each product becomes a RemoteBgItem named from its name JSON for the current locale. Items
     * are appended after those already present and never replace them, and the listener then
     * receives the full list.
     */
    public void onShopItemsAttached(List<ProductInfo> items) {
        Log.d("CutEditBgAdapter","onShopResourceInfoAttached");
        for (ProductInfo entry : items) {
            BgItem item = new RemoteBgItem();
            item.setThumbUrl(entry.getThumbUrl());
            item.setSourcePath(entry.getSourceUrl());
            Gson gson = new Gson();
            BgItem.LocalizedName localizedName = gson.fromJson(entry.getNameJson(), BgItem.LocalizedName.class);
            item.setName(isChineseLocale ? localizedName.getChineseName() : localizedName.getEnglishName());

            item.setId(entry.getId());
            remoteItems.add(item);
            allItems.add(item);
        }

        if(listener != null)
            listener.onBgListChanged(allItems);
        
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by callers affect what is
     * displayed.
     */
    public List<BgItem> getAllItems() {
        return allItems;
    }

    public void clearSelection()
    {
        selectedPosition = -1;
        notifyDataSetChanged();
    }
    
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setListener(OnBgSelectedListener listener) {
        this.listener = listener;
    }
}
