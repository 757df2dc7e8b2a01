/*
 * Single-pick gallery screen whose settings come from Gallery.current, which the Gallery builder
 * sets before it starts the screen. onCreate loads the image paths, inserts the extra type items
 * and binds the grid and the action buttons. Every pick goes through deliver: the listener's
 * Intent is started for a result, or the screen finishes when the listener returns null. A
 * RESULT_OK from the started screen finishes this one and passes the result up.
 * GalleryMultiActivity changes what a tap does through onPhotoClick and reuses the shared selected
 * list.
 */
package com.melnetor.gallery.version2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnetor.gallery.Gallery;
import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.viewholder.BaseViewHolder;
import com.melnetor.selfie.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Single-pick gallery: the device's photos from MediaStore, newest first, in a 3-column grid,
 * with the extra type items at their positions. A tap hands the photo to the listener, a long
 * press to the share action; the Intent they return is started.
 */
public class GalleryActivity extends Activity {
    /**
     * Request code for every screen that deliver starts.
     */
    private static final int REQUEST_PICKED = 1;

    protected Property mProperty;
    protected List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
    /**
     * Stays empty here; the photo holder highlights any entry in it, and the multi-pick subclass
     * fills it.
     */
    protected List<PhotoInfo> selected = new ArrayList<PhotoInfo>();
    protected RecyclerView.Adapter<BaseViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mProperty = Gallery.current;
        // Without the builder's settings there is nothing to show, so the screen closes right
        // away.
        if (mProperty == null) {
            finish();
            return;
        }

        loadPhotos();
        for (AbstractTypeItem item : mProperty.typeItems) {
            // Positions past the end are clamped to the end. Items are inserted in list order, so
            // an earlier insert shifts the photos that a later item is placed against.
            photos.add(Math.min(item.getPosition(), photos.size()), item.createPhotoInfo());
        }

        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Each entry sets how many of the 3 columns it spans; a photo takes 1.
                return photos.get(position).getSpanSize();
            }
        });
        RecyclerView grid = (RecyclerView) findViewById(R.id.gallery_grid);
        grid.setLayoutManager(manager);
        adapter = new GalleryAdapter();
        grid.setAdapter(adapter);

        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bindAction(R.id.gallery_camera, "camera");
        bindAction(R.id.gallery_extern, "extern");
        // The confirm-button label is applied even though that view gets no click handler here.
        bindPropertyResId(findViewById(R.id.tv_editor), "browseconfirmbtn");
    }

    private void loadPhotos() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            PhotoInfo info = new PhotoInfo();
            // Column 0 is the only one requested, the file path.
            info._data = cursor.getString(0);
            photos.add(info);
        }
        cursor.close();
    }

    private void bindAction(int viewId, final String key) {
        final Property.Action action = mProperty.mapActions.get(key);
        View v = findViewById(viewId);
        // A key with no action leaves the view as the layout defines it; the view is looked up
        // before this check.
        if (action == null) {
            return;
        }
        v.setVisibility(View.VISIBLE);
        bindPropertyResId(v, key);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action buttons pass no data, so the listener receives null.
                deliver(action.listener, null);
            }
        });
    }

    /**
     * Sets the label of the view that shows the action under key; true when it was set.
     */
    protected boolean bindPropertyResId(View v, String key) {
        // Sets nothing and returns false here; the method is protected, so a subclass can supply
        // the label.
        return false;
    }

    protected void deliver(OnResultListener listener, Object data) {
        Intent intent = listener.onResultAttached(data);
        if (intent != null) {
            // The started screen's result comes back in onActivityResult under REQUEST_PICKED.
            startActivityForResult(intent, REQUEST_PICKED);
        } else {
            finish();
        }
    }

    /**
     * Passes the tapped photo to the builder's result listener.
     */
    protected void jumpToBrowsePhoto(PhotoInfo info) {
        deliver(mProperty.listener, info);
    }

    protected void onPhotoClick(PhotoInfo info, int position) {
        jumpToBrowsePhoto(info);
    }

    /**
     * Hides the ad box and takes the extra type items out of the grid.
     */
    public void clearAdView() {
        findViewById(R.id.box_ad).setVisibility(View.GONE);
        // The iterator's remove is used because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException; every entry whose type is not 0 is removed,
        // which leaves only photos.
        for (Iterator<PhotoInfo> it = photos.iterator(); it.hasNext(); ) {
            if (it.next().getType() != 0) {
                it.remove();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A screen started from here that ends with RESULT_OK ends the gallery too, passing its
     * result up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code keeps the gallery open so the user can pick again.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        @Override
        public int getItemCount() {
            return photos.size();
        }

        @Override
        public int getItemViewType(int position) {
            return photos.get(position).getType();
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A view type goes to the first type item that declares it, and any other view type
            // gets a photo holder.
            for (AbstractTypeItem item : mProperty.typeItems) {
                if (item.getViewType() == viewType) {
                    return item.createViewHolder(GalleryActivity.this, parent, viewType);
                }
            }
            return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            holder.onBindViewHolder(photos.get(position), position);
        }
    }

    private class PhotoViewHolder extends BaseViewHolder {
        private ImageView image;

        PhotoViewHolder(View itemView) {
            super(itemView, GalleryActivity.this);
            image = (ImageView) itemView;
        }

        @Override
        public void onBindViewHolder(final PhotoInfo info, final int position) {
            Glide.with(GalleryActivity.this).load(new File(info._data)).centerCrop().into(image);
            // Selected photos get the highlight color, and 0 clears the background of recycled
            // rows.
            image.setBackgroundResource(selected.contains(info) ? R.color.gallery_selected : 0);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPhotoClick(info, position);
                }
            });
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Property.Action share = mProperty.mapActions.get("share");
                    if (share != null) {
                        deliver(share.listener, info);
                    }
                    // Returning true only when a share action exists means the long press is
                    // consumed only then.
                    return share != null;
                }
            });
        }
    }
}
