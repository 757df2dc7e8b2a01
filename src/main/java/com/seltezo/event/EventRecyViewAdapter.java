/*
 * Binds a list of EventItem records to RecyclerView rows, each showing a cover image, title, fixed
 * time text, a hot marker read from EventListPrefs and a click count. The cover is fetched through
 * BitmapLoader, and the row's action button becomes clickable only once that bitmap arrives for
 * the current binding. A click clears a NEW! marker and opens the event through openEvent. It also
 * starts an EventClickThread whose reported count is written back to the prefs, the item and the
 * row on the adapter's handler thread.
 */
package com.seltezo.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.melnetor.tracking.EventTracker;
import com.melnetor.util.DisplayUtil;
import com.evdarel.image.loader.BitmapLoader;
import com.seltezo.event.eventlist.EventClickThread;
import com.seltezo.event.eventlist.EventItem;
import com.seltezo.event.eventlist.EventListPrefs;

import java.util.List;

public class EventRecyViewAdapter extends RecyclerView.Adapter {
    /**
     * Guards reportBannerShown so the banner-show event is tracked at most once per adapter
     * instance, however often rows rebind.
     */
    private boolean bannerShown = false;
    private Activity activity;
    private List<EventItem> eventList;
    private EventListPrefs eventStore;
    private Handler handler;
    private String language;
    private EventClickThread clickCounter;
    /**
     * Cover backgrounds cycled by row position: row i uses colors[i mod 6], shown behind the cover
     * image while it loads.
     */
    private int[] colors = {
            Color.parseColor("#d0e8da"),
            Color.parseColor("#92d8d0"),
            Color.parseColor("#e4bf88"),
            Color.parseColor("#f9d9a6"),
            Color.parseColor("#fccbc6"),
            Color.parseColor("#bdcee0")
    };

    /**
     * Captures the UI language once, used to widen the action area for Arabic, and creates the
     * Handler on the constructing thread, so click-count updates later run on the thread that
     * built the adapter.
     */
    public EventRecyViewAdapter(Activity activity) {
        this.activity = activity;
        this.language = activity.getResources().getConfiguration().locale.getLanguage();
        this.eventStore = new EventListPrefs(activity.getApplicationContext());
        this.handler = new Handler();
        Log.v(EventRecyViewAdapter.class.getSimpleName(), language);
    }

    /**
     * Stores the caller's list by reference, not a copy, so later changes through it, including
     * clearEvents, act on the caller's list; every row is then rebound.
     */
    public void setEvents(List<EventItem> eventList) {
        Log.v(EventRecyViewAdapter.class.getSimpleName(), "updateEventList:" + eventList.size());
        for (EventItem item : eventList) {
            Log.v(EventRecyViewAdapter.class.getSimpleName(), item.toString());
        }
        this.eventList = eventList;
        this.notifyDataSetChanged();
    }

    /**
     * Empties the stored list in place; does nothing before the first setEvents.
     */
    public void clearEvents() {
        if (this.eventList != null) {
            this.eventList.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's child views; for Arabic the action area's layout width is forced to 50dp
     * converted to pixels.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView titleText;
        public TextView timeText;
        public TextView viewCountText;
        public TextView hotIcon;
        public RelativeLayout actionLayout;
        public RelativeLayout actionContainer;
        public RelativeLayout countContainer;
        public View colorLine;
        public boolean isBound = false;

        public EventViewHolder(View view, Activity activity, String language) {
            super(view);
            this.titleText = (TextView) view.findViewById(R.id.event_title);
            this.timeText = (TextView) view.findViewById(R.id.event_time);
            this.hotIcon = (TextView) view.findViewById(R.id.event_hoticon);
            this.viewCountText = (TextView) view.findViewById(R.id.event_view_count);
            this.countContainer = (RelativeLayout) view.findViewById(R.id.event_view_ll);
            this.coverImage = (ImageView) view.findViewById(R.id.event_cover_image);
            this.colorLine = view.findViewById(R.id.event_color_line);
            this.actionLayout = (RelativeLayout) view.findViewById(R.id.event_action_relativelayout);
            if (language.equals("ar")) {
                ViewGroup.LayoutParams lp = this.actionLayout.getLayoutParams();
                lp.width = DisplayUtil.dp2px(activity, 50.0F);
            }
            this.actionContainer = (RelativeLayout) view.findViewById(R.id.event_action_relative);
        }
    }

    /**
     * Inflates event_item without attaching it, since RecyclerView attaches the row itself, and
     * passes the language through for the Arabic width rule.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.event_item, viewGroup, false);
        return new EventViewHolder(v, activity, language);
    }

    @Override
    public int getItemCount() {
        // Reads eventList directly, so setEvents has to supply a list before the RecyclerView
        // first lays out.
        return eventList.size();
    }

    /**
     * Binding first resets the recycled state (scale type, background, action listener, image),
     * then starts the async cover load and fills title, time, hot marker and count synchronously.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final EventViewHolder holder = (EventViewHolder) viewHolder;
        holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int pos = position;
        // Equivalent to position % colors.length: position 8 gives 8 - 6 = 2, the third color.
        while (pos >= colors.length) {
            pos -= colors.length;
        }
        // The cover spans the full display width at a 2:1 ratio, e.g. 1080 px wide gives 540 px
        // high.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = holder.coverImage.getLayoutParams();
        params.width = width;
        params.height = width / 2;
        holder.coverImage.setBackgroundColor(colors[pos]);
        holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The default shape with no listener keeps a recycled row from reusing the previous item's
        // clickable button until this item's cover has loaded.
        holder.actionLayout.setBackgroundResource(R.drawable.shape_event_action_def);
        holder.actionLayout.setOnClickListener(null);
        reportBannerShown(position);
        // Clearing the drawable stops the previous item's cover from showing while the new one
        // loads.
        holder.coverImage.setImageDrawable(null);
        // A fresh token per bind, stored as the view tag; a load callback that finds a different
        // tag belongs to an earlier binding of this recycled holder and is dropped.
        final Object bindToken = new Object();
        holder.coverImage.setTag(R.id.event_cover_image, bindToken);
        BitmapLoader loader = BitmapLoader.getInstance();
        loader.load(activity.getApplicationContext(), eventList.get(position).getActIconOriginalUri(), new BitmapLoader.Callback() {

            @Override
            public void onLoaded(Bitmap bitmap, String imageUri) {
                if (holder.coverImage.getTag(R.id.event_cover_image) != bindToken) {
                    return;
                }
                // Also drops the result when the list was emptied or shrunk below this position,
                // or the activity is finishing, since the row may no longer be on screen.
                if (eventList != null && eventList.size() > 0) {
                    if (position >= eventList.size()) {
                        return;
                    }
                    if (activity.isFinishing()) {
                        return;
                    }
                } else {
                    return;
                }

                holder.coverImage.setImageBitmap(bitmap);
                bindActionButton();
            }

            // Only after the cover loads does the action button get its normal shape and a
            // listener; tapping the cover forwards to the same listener.
            private void bindActionButton() {
                holder.actionLayout.setBackgroundResource(R.drawable.shape_event_action_normal);
                holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows the pressed shape for 50 ms as tap feedback, then restores the
                        // normal one.
                        holder.actionLayout.setBackgroundResource(R.drawable.shape_event_action_pressed);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                holder.actionLayout.setBackgroundResource(R.drawable.shape_event_action_normal);
                            }
                        }, 50);
                        // A tap on an item whose stored marker reads NEW! blanks it, both in the
                        // prefs under the title key and on screen.
                        String hotText = eventStore.getStringOrNew(eventList.get(position).getActTitle());
                        if (hotText.equals("NEW!")) {
                            eventStore.putString(eventList.get(position).getActTitle(), "");
                            holder.hotIcon.setText("");
                        }
                        openEvent(position);
                        // Each tap replaces clickCounter with a new EventClickThread started for
                        // the item's id.
                        clickCounter = new EventClickThread(activity.getApplicationContext()) {
                            @Override
                            public void onClickSucceeded(final int count) {
                                super.onClickSucceeded(count);
                                if (handler != null) {
                                    // The count is applied through the adapter's handler so the
                                    // view update runs on the thread that created the adapter; a
                                    // zero count or a position now out of range is ignored.
                                    handler.post(new Runnable() {
                                        public void run() {
                                            if (eventList != null && eventList.size() > position && count != 0 && holder.viewCountText != null) {
                                                // Stored under the title plus clickNum, the same key
                                                // the bind step reads back.
                                                eventStore.putInt(eventList.get(position).getActTitle() + "clickNum", count);
                                                eventList.get(position).setClicks(count);
                                                holder.viewCountText.setText("" + count);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onClickFailed() {
                                super.onClickFailed();
                            }
                        };
                        clickCounter.startClick(eventList.get(position).getActId());
                    }
                });

                holder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.actionLayout.callOnClick();
                    }
                });

            }
        });

        String title = eventList.get(position).getActTitle();
        holder.titleText.setText(title);
        //时间
        String time = "06.06-06.18";
        holder.timeText.setText(time);

        // getStringOrNew supplies the hot marker for the title; the click handler above compares
        // it with NEW!.
        String icon = eventStore.getStringOrNew(eventList.get(position).getActTitle());
        holder.hotIcon.setText(icon);
        holder.countContainer.setVisibility(View.VISIBLE);
        // Shows the larger of the locally stored and item-supplied counts: stored 12 and item 9
        // display 12.
        int countReal = eventStore.getInt(eventList.get(position).getActTitle() + "clickNum");
        int countTmp = eventList.get(position).getClicks();
        countTmp = countReal > countTmp ? countReal : countTmp;
        holder.viewCountText.setText("" + countTmp);
    }

    /**
     * Type 1 opens the routed bcthomepage screen and tracks a banner click; any other type opens
     * WebActivity with the item's URL and title, using request code 1.
     */
    private void openEvent(int position) {
        if( eventList.get(position).getActType() == 1 ){
            Router.getInstance().build("bcthomepage").exec(activity);
            EventTracker.onEvent(activity.getApplicationContext(), "challengeActivity_banner_click");
        } else {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("load_uri", eventList.get(position).getActUrl());
            intent.putExtra("EXTRA_KEY_EVENT_NAME", eventList.get(position).getActTitle());
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * Tracks the banner-show event the first time a type 1 item is bound; bannerShown suppresses
     * repeats.
     */
    private void reportBannerShown(int position) {
        //banner
        if( eventList.get(position).getActType() == 1 && !bannerShown ){
            EventTracker.onEvent(activity.getApplicationContext(), "challengeActivity_banner_show");
            bannerShown = true;
        }
    }
}
