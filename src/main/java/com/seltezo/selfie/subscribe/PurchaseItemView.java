/*
 * A subscription plan card that inflates its own layout and exposes setters the activity uses to
 * fill in prices and switch its look. setPurchaseData stores the period string, which is "1", "6"
 * or "12" in use, and setCurrentPrice later reads it. setPurchaseSelected and setmTvMostPopular
 * together decide whether the selection mark and the discount label are visible.
 */
package com.seltezo.selfie.subscribe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.selfie.R;

public class PurchaseItemView extends RelativeLayout{

    private Context context = null;
    private RelativeLayout itemLayout;
    private TextView totalMonthView,priceView,totalPriceView,popularView,periodView;
	private ImageView selectedLabel;
	/**
	 * Set only by setPurchaseData; setCurrentPrice does nothing while it is null or any value
	 * other than "1", "6" or "12".
	 */
	private String period;
	
    public PurchaseItemView(Context context) {
        super(context);
        this.context = context;
        // Both constructors inflate straight away, so every view field is ready before any setter
        // is called.
        initViews();
    }

    public PurchaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    
    protected void initViews() {
        // Inflating with this card as root attaches the layout's views as its children, which is
        // why findViewById on the card finds them.
        inflate(context, R.layout.purchase_item_view, this);
        itemLayout = (RelativeLayout)findViewById(R.id.context_item_rl);
        priceView = (TextView)findViewById(R.id.pur_price);
        totalMonthView = (TextView)findViewById(R.id.tv_total_month);
        totalPriceView = (TextView)findViewById(R.id.tv_totle_price);
        popularView = (TextView)findViewById(R.id.txt_most_popular);
        // Placeholder discount text until setPopular replaces it.
        popularView.setText("--%\nOFF");
        selectedLabel = (ImageView)findViewById(R.id.selected_label);
        periodView = (TextView)findViewById(R.id.tv_pur_text);
    }

    public void setPurchaseData(String period, String price, String totalMonth, String totalPrice) {
    	this.period = period;
        totalMonthView.setText(totalMonth);
        totalPriceView.setText(totalPrice);
        // The suffix is always the per-month string, whatever period is passed.
        periodView.setText("/"+getContext().getString(R.string.subscribe_mo));
        priceView.setText(price);
    }

    /**
     * The selected flag on the three texts lets their state-based styling follow. Deselecting also
     * hides the popular label, while selecting leaves that label for setmTvMostPopular to decide.
     */
    public void setPurchaseSelected(boolean isSelected) {
    	totalMonthView.setSelected(isSelected);
    	priceView.setSelected(isSelected);
        totalPriceView.setSelected(isSelected);
        if(isSelected){
            itemLayout.setBackgroundResource(R.drawable.shape_purchase_item_bg_selected);
            selectedLabel.setVisibility(View.VISIBLE);
        }else{
            itemLayout.setBackgroundResource(R.drawable.shape_purchase_item_bg_normal);
            popularView.setVisibility(View.INVISIBLE);
            selectedLabel.setVisibility(View.INVISIBLE);
        }
    }

    public void setmTvMostPopular(String month){
        // "1" hides the label, "6" and "12" show it, and any other string leaves its visibility
        // unchanged.
        switch (month){
            case "1":
                popularView.setVisibility(View.INVISIBLE);
                break;
            case "12":
            case "6":
                popularView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setCurrentPrice(String str){
        // E.g. period "6" shows "6" followed by the monthly string. The monthly plan also removes
        // the total price view, and nothing in this class makes it visible again.
        if("1".equals(period)){
        	totalMonthView.setText("1"+getContext().getString(R.string.subscribe_monthly));
            totalPriceView.setVisibility(View.GONE);
        }else if("6".equals(period)){
            totalMonthView.setText("6"+getContext().getString(R.string.subscribe_monthly));
        }else if("12".equals(period)){
        	totalMonthView.setText("12"+getContext().getString(R.string.subscribe_monthly));
        }
    }

    public void setOriginalPrice(String str){
    }

    public void setMonthlyPrice(String str){
        priceView.setText(str);
    }

    public void setPopular(String str){
        popularView.setText(str);
    }
}
