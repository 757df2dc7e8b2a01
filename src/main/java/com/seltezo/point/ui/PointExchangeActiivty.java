/*
 * Detail screen for one shop item, filled from the extras that PointListActivity puts on its
 * intent: shop id, a large color name, the day count as the name, and the point price. The color
 * styles the card and picks a matching button selector. The name fills the card text and an
 * instruction line, and on narrow screens the card image is resized. It creates an ExchangeHandler
 * with itself as callback, and the exchange button only shows a toast when the stored
 * sp_key_vip_ads flag is true.
 */
package com.seltezo.point.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.util.ToastUtil;
import com.seltezo.point.PointCallbacks.ExchangeCallback;
import com.seltezo.point.callback.ExchangeHandler;
import com.cydelor.common.utils.DensityUtil;

public class PointExchangeActiivty extends BaseActivity implements ExchangeCallback{

    private PointListCardItemView cardView;
    private int shopId = -1 ;
    private int integralNum;
    private ExchangeHandler exchangeHandler;
    private TextView exchangeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.point_card_item_activity);

        exchangeHandler = new ExchangeHandler(this);

        findViewById(R.id.card_item_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cardView = (PointListCardItemView)findViewById(R.id.card_item_view);

        exchangeButton = (TextView) findViewById(R.id.exchange_btn_txt);

        // A missing id leaves -1; a missing point price becomes 0 below.
        shopId = getIntent().getIntExtra("detail_point_shop_id", -1);
        String color = getIntent().getStringExtra("detail_card_view_color");
        // The color extra is absent when the list card was never bound with a color, and then the
        // card and button keep their layout defaults.
        if (!TextUtils.isEmpty(color)) {
            cardView.setBackgroundColor(color);
            int drawableId = 0;
            switch (color) {
                case "green_big":
                    drawableId = R.drawable.point_card_item_green_selector;
                    break;
                case "yellow_big":
                    drawableId = R.drawable.point_card_item_yellow_selector;
                    break;
                case "blue_big":
                    drawableId = R.drawable.point_card_item_blue_selector;
                    break;
                case "red_big":
                    drawableId = R.drawable.point_card_item_red_selector;
                    break;
            }

            // Other colors keep the button's current background.
            if (drawableId != 0) {
                exchangeButton.setBackgroundResource(drawableId);
            }
        }
        String name = getIntent().getStringExtra("detail_point_name");
        integralNum = getIntent().getIntExtra("detail_point_integral_num", 0);
        // Without a name, the card text and instruction line keep their layout values.
        if (!TextUtils.isEmpty(name)) {
            cardView.setName(name, integralNum + "");

            TextView subtitle = (TextView) findViewById(R.id.product_instructions_item_1);
            subtitle.setText(String.format(getResources().getString(R.string.txt_point_card_instruction_1), name));
        }

        int width = getWindowManager().getDefaultDisplay().getWidth()- DensityUtil.dpToPx(this, 15.0F)*4;
        // Width is the display width less 60dp, and only results under 600px are applied. For
        // 500px the height becomes (int)(500 / 2.1818182) = 229px.
        if(width<600){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,(int)(width/2.1818182f));
            cardView.colorImage.setLayoutParams(params);
        }

        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // appState comes from BaseActivity. When the flag is unset or false, a click does
                // nothing.
                if (appState.getBoolean("sp_key_vip_ads", false)) {
                    ToastUtil.show(PointExchangeActiivty.this, R.string.setting_pay_for_ad_payed);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
