/*
 * Compound card view that inflates its own layout as children and exposes colorImage so it can be
 * resized from outside. setName fills the title and two formatted message lines and makes all four
 * text views visible again, undoing hideDetails. That matters when a card first shown as a
 * placeholder later gets real data. setBackgroundColor chooses the card image and the bottom
 * line's text color from a color name.
 */
package com.seltezo.point.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.selfie.R;

public class PointListCardItemView extends RelativeLayout {

    private Context context = null;
    private TextView smallTitle = null;
    private TextView bigTitle = null;
    private TextView topMessage = null;
    private TextView bottomMessage = null;
    public ImageView colorImage = null;

    public PointListCardItemView(Context context) {
        super(context);
        this.context = context;
        // initViews must run in every constructor, since the setters use the views it looks up.
        initViews();
    }

    public PointListCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.point_card_item_view, this);
        // colorImage is public so PointCardAdapter and PointExchangeActiivty can set its layout
        // params directly.
        colorImage = (ImageView) findViewById(R.id.card_item_color);
        bigTitle = (TextView) findViewById(R.id.big_title_txt);
        topMessage = (TextView) findViewById(R.id.txt_detail_top_msg);
        bottomMessage = (TextView) findViewById(R.id.txt_detail_bottom_top_msg);
        smallTitle = (TextView) findViewById(R.id.small_title_top_txt);
    }

    public void setName(String name, String point) {
        bigTitle.setText(name);
        // String.valueOf on a null name yields the text null rather than throwing.
        topMessage.setText(String.format(getResources().getString(R.string.txt_remove_day), String.valueOf(name)));
        bottomMessage.setText(String.format(getResources().getString(R.string.txt_point_detail), point));
        if (bigTitle.getVisibility() != View.VISIBLE) {
            bigTitle.setVisibility(View.VISIBLE);
        }
        if(topMessage.getVisibility() != View.VISIBLE){
            topMessage.setVisibility(View.VISIBLE);
        }
        if(bottomMessage.getVisibility() != View.VISIBLE){
            bottomMessage.setVisibility(View.VISIBLE);
        }
        if (smallTitle.getVisibility() != View.VISIBLE) {
            smallTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps each text view's space, so a placeholder card has the same size as a filled
     * one.
     */
    public void hideDetails() {
        bigTitle.setVisibility(View.INVISIBLE);
        topMessage.setVisibility(View.INVISIBLE);
        bottomMessage.setVisibility(View.INVISIBLE);
        smallTitle.setVisibility(View.INVISIBLE);
    }

    public void setBackgroundColor(String color) {
        // Plain names pick the grid card images, and names ending in _big pick the larger
        // background images; both share the same text color per hue. An unknown name changes
        // nothing, and a null name throws NullPointerException because a switch on a String
        // dereferences it.
        switch (color) {
            case "blue":
                colorImage.setImageResource(R.drawable.point_card_item_blue);
                bottomMessage.setTextColor(Color.parseColor("#35cbfc"));
                break;
            case "yellow":
                colorImage.setImageResource(R.drawable.point_card_item_yellow);
                bottomMessage.setTextColor(Color.parseColor("#ffa67f"));
                break;
            case "green":
                colorImage.setImageResource(R.drawable.point_card_item_green);
                bottomMessage.setTextColor(Color.parseColor("#48e5b7"));
                break;
            case "red":
                colorImage.setImageResource(R.drawable.point_card_item_red);
                bottomMessage.setTextColor(Color.parseColor("#ff81f8"));
                break;
            case "blue_big":
                colorImage.setImageResource(R.drawable.point_card_item_blue_bg);
                bottomMessage.setTextColor(Color.parseColor("#35cbfc"));
                break;
            case "yellow_big":
                colorImage.setImageResource(R.drawable.point_card_item_yellow_bg);
                bottomMessage.setTextColor(Color.parseColor("#ffa67f"));
                break;
            case "green_big":
                colorImage.setImageResource(R.drawable.point_card_item_green_bg);
                bottomMessage.setTextColor(Color.parseColor("#48e5b7"));
                break;
            case "red_big":
                colorImage.setImageResource(R.drawable.point_card_item_red_bg);
                bottomMessage.setTextColor(Color.parseColor("#ff81f8"));
                break;
        }
    }
}
