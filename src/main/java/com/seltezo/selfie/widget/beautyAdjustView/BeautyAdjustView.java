/*
 * Inflates a panel holding a horizontal RecyclerView backed by BeautyAdjustAdapter, and relays
 * item taps outward. The view registers itself as the adapter's SelectListener, so a tapped index
 * flows from the adapter to onItemSelected and then to BeautyAdjustListener.onBeautyItemSelected.
 * setSelect works the other way: it marks an index selected and scrolls it into view without
 * notifying the listener.
 */
package com.seltezo.selfie.widget.beautyAdjustView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.R;

public class BeautyAdjustView extends LinearLayout implements View.OnClickListener , BeautyAdjustAdapter.SelectListener {

    private LinearLayout panel ;
    private RecyclerView recyclerView ;
    private BeautyAdjustAdapter adapter ;
    private BeautyAdjustListener listener ;
    private Context context ;

    public BeautyAdjustView(Context context) {
        this(context, null);
    }

    public BeautyAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context ;
        // All three constructors end here, so the child views and the adapter exist as soon as
        // construction returns.
        initView() ;
    }

    private void initView(){
        inflate(context , R.layout.layout_beauty_adjust_view,this) ;
        panel = findViewById(R.id.camera_beauty_panel) ;
        // The lookup runs inside the panel, not the root, so the RecyclerView id must sit within
        // camera_beauty_panel.
        recyclerView = panel.findViewById(R.id.beauty_recyclerView) ;

        LinearLayoutManager layoutManager = new LinearLayoutManager(context
                ,RecyclerView.HORIZONTAL,false) ;
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BeautyAdjustAdapter(context) ;
        adapter.setSelectListener(this);
        recyclerView.setAdapter(adapter);
    }

    public void setSelect(int select){
        adapter.setSelectedIndex(select);
        recyclerView.scrollToPosition(select);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemSelected(int index) {
        // The owner must register through setOnBeautyAdjustViewListener before any item is tapped.
        listener.onBeautyItemSelected(index);
    }


    public void setOnBeautyAdjustViewListener(BeautyAdjustListener listener){
        this.listener = listener ;
    }

    public interface BeautyAdjustListener{
        void onBeautyItemSelected(int index) ;
    }
}
