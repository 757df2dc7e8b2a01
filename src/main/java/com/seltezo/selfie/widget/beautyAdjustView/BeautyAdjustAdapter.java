/*
 * Shows a horizontal list of beauty adjustments and tracks which one is selected. The row at index
 * i pairs label i with icon i. A tap stores the position in selectedIndex, reports it through the
 * SelectListener and then rebinds every row, so only the matching row shows as selected.
 * setSelectedIndex lets the owner move the selection from outside with the same full rebind but
 * without calling the listener. Because the item count comes from labelIds, iconIds must keep the
 * same length and order.
 */
package com.seltezo.selfie.widget.beautyAdjustView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.R;
import com.seltezo.advanceeditor.view.MainItem;

public class BeautyAdjustAdapter extends RecyclerView.Adapter {

    /**
     * Index i here and in iconIds describe the same adjustment, and i is the index reported to the
     * listener; there are 11 entries.
     */
    private static int[] labelIds = new int[]{
            R.string.camera_beauty_facesoften,
            R.string.camera_beauty_white,
            R.string.camera_beauty_facesmall,
            R.string.camera_beauty_eyeenlarge,
            R.string.camera_beauty_nosenarrow,
            R.string.camera_beauty_faceshort,
            R.string.camera_beauty_eyeslant,
            R.string.camera_beauty_noselong,
            R.string.camera_beauty_forehead,
            R.string.camera_beauty_mouthsize,
            R.string.camera_beauty_smile,
    };

    private static int[] iconIds = new int[]{
            R.drawable.camera_beauty_skin_selector,
            R.drawable.camera_beauty_facewhite_selector,
            R.drawable.camera_beauty_facesmall_selector,
            R.drawable.camera_beauty_eyeenlarge_selector,
            R.drawable.camera_beauty_nosearrow_selector,
            R.drawable.camera_beauty_faceshort_selector,
            R.drawable.camera_beauty_eyeslant_selector,
            R.drawable.camera_beauty_noselong_selector,
            R.drawable.camera_beauty_facehead_selector,
            R.drawable.camera_beauty_mouse_selector,
            R.drawable.camera_beauty_smile_selector,
    };
    private Context context ;
    /**
     * -1 matches no position, so every row binds unselected until a tap or a setSelectedIndex
     * call.
     */
    private int selectedIndex = -1 ;
    private SelectListener listener ;

    public BeautyAdjustAdapter(Context context){
        this.context = context ;
    }

    public void setSelectListener(SelectListener listener){
        this.listener = listener ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The cast holds because createBeautyHolder is the only holder factory and the adapter
        // uses a single view type.
        bindHolder((BeautyItemHolder) holder,position) ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBeautyHolder(parent,viewType);
    }

    public BeautyItemHolder createBeautyHolder(ViewGroup parent, int viewType) {
        return new BeautyItemHolder(LayoutInflater.from(context).inflate(R.layout.layout_beauty_item, parent, false));
    }

    /**
     * The click listener captures position; every click calls notifyDataSetChanged, so all rows
     * rebind and get listeners with their current positions.
     */
    public void bindHolder(BeautyItemHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.beautyItem.setText(labelIds[position]);
        holder.beautyItem.setImage(iconIds[position]);
        // Each bind resets the selected state, so a recycled row does not keep the highlight of
        // the row it last showed.
        holder.beautyItem.setSelected(selectedIndex == position);
        holder.beautyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position ;
                // The listener must be set before the first tap; it is called before the rows
                // rebind.
                listener.onItemSelected(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return labelIds.length;
    }

    /**
     * Any int is accepted; a value outside 0..10 leaves no row selected.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    class BeautyItemHolder extends RecyclerView.ViewHolder{
        private MainItem beautyItem;
        public BeautyItemHolder(View itemView) {
            super(itemView);
            beautyItem = itemView.findViewById(R.id.rv_beauty_item) ;
        }
    }

    public interface SelectListener{
        void onItemSelected(int index) ;
    }
}
