/*
 * Binds each scene's name to a padded TextView, orange for the selected position and white for the
 * rest, and reports taps with the row's current position. The scene list is the caller's own and
 * is held by reference. After changing it, the caller needs a notify call before the rows update.
 */
package com.seltezo.selfie.menu.sticker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarel.sticker.server.response.Scene;

import java.util.List;

/** The row of scene names over the sticker pages. */
public class SceneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface SceneClickListener {
        void onSceneClick(View view, int position);
    }

    private final Context context;
    private final List<Scene> scenes;
    private SceneClickListener listener;
    /**
     * -1 highlights no scene until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public SceneAdapter(Context context, List<Scene> scenes) {
        this.context = context;
        this.scenes = scenes;
    }

    public void setSceneClickListener(SceneClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Every row is rebound, since both the old and the new selection change colour.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setPadding(24, 12, 24, 12);
        // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(scenes.get(position).getName());
        view.setTextColor(position == selectedPosition ? Color.rgb(255, 140, 0) : Color.WHITE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time. Taps before a listener is set, or on a row
                // without a position, are dropped.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onSceneClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }
}
