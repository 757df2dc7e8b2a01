/*
 * Shows the subscription page: three plan cards, a horizontal strip of feature images, purchase
 * and restore buttons, and links to service and privacy pages. onCreate wires the views, sets up
 * billing if the device supports it, then loads the link texts and URLs from an asset config
 * chosen by the "config" extra. Tapping a plan updates the highlighted card and selectedSku
 * together. Tapping purchase tracks the plan, stops for an already-owned SKU, and starts the
 * billing flow, whose result returns through onActivityResult. Close, back and Home each log a
 * "cancel" event that carries the from and source extras read in onResume.
 */
package com.seltezo.selfie.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.stats.ProductSourceResolver;
import com.melnetor.stats.ShowStats;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.cydelor.billing.BillingManager;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Activity(path = "subsribeact")
public class SubscribeActivity extends BaseActivity implements View.OnClickListener
{
    BillingManager billingHelper;
    SubscribeManager subscribeManager;
    private RecyclerView topImageList;
    private TextView descriptionView, purchaseButton;
    private PurchaseItemView annualItem, monthlyItem, halfYearItem, selectedItem;
    private TopImageAdapter topImageAdapter;
    private Inventory inventory;
    private boolean billingReady;
    /**
     * Must match the card marked selected in initViews; onClick changes both together so the
     * purchase button buys what is highlighted.
     */
    private String selectedSku = "vip_month";

    /**
     * SKU ids in monthly, half-year, annual order; the same strings are matched in onClick. The
     * list is filled once when the class loads.
     */
    public static ArrayList<String> productIds = new ArrayList<>();
    static {
        productIds.add("vip_month");
        productIds.add("vip_month_6_399");
        productIds.add("vip_month_12");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        subscribeManager = SubscribeManager.getInstance();
        initViews();
        preloadSubscribeData();
        // configName must be set before loadConfigFile, which builds the asset path from it; a
        // missing or empty extra falls back to "login", giving "login/config.json".
        configName = getIntent().getStringExtra("config");
        if(TextUtils.isEmpty(configName)){
            configName = "login";
        }
        loadConfigFile();
    }

    @Override
    protected void onDestroy() {
        // finish already disposes the helper and nulls it, so this dispose only happens when the
        // activity is destroyed without going through finish, and the helper is never disposed
        // twice.
        if(billingHelper!=null){
            billingHelper.dispose();
        }
        super.onDestroy();
    }

    private void initViews() {
        topImageList = (RecyclerView)findViewById(R.id.top_image_list);

        // The same adapter supplies the item decoration, so the strip's edge padding matches the
        // card sizes it computes.
        topImageAdapter = new TopImageAdapter(getBaseContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        topImageList.setLayoutManager(layoutManager);
        topImageList.addItemDecoration(topImageAdapter.getItemDecoration());
        topImageList.setAdapter(topImageAdapter);

        purchaseButton = (TextView) findViewById(R.id.tv_purchase);
        purchaseButton.setOnClickListener(this);
        monthlyItem = (PurchaseItemView)this.findViewById(R.id.pur_item_view_monthly);
        halfYearItem = (PurchaseItemView)this.findViewById(R.id.pur_item_view_halfyear);
        annualItem = (PurchaseItemView)this.findViewById(R.id.pur_item_view_annual);
        descriptionView = (TextView) this.findViewById(R.id.purchase_description_view);

        setValidDays(180);
        // Each card starts with dashes for its prices. The first argument is the period string
        // that setCurrentPrice and setmTvMostPopular later compare against "1", "6" or "12".
        monthlyItem.setPurchaseData("1", "---", "---", "---/"+getString(R.string.subscribe_mo));
        monthlyItem.setOnClickListener(this);
        halfYearItem.setPurchaseData("6", "---", "---", "---/"+getString(R.string.subscribe_mo));
        halfYearItem.setOnClickListener(this);
        annualItem.setPurchaseData("12", "---", "---", "---/"+getString(R.string.subscribe_mo));
        annualItem.setOnClickListener(this);
        // Monthly is preselected to agree with the initial selectedSku of "vip_month".
        // selectedItem must be set here so the first plan tap can deselect it.
        monthlyItem.setPurchaseSelected(true);
        selectedItem = monthlyItem;

        findViewById(R.id.pur_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackBuyClick("cancel");
                finishWithoutAnimation();
            }
        });

        // An empty listener still makes the root layout clickable, so taps on its blank area are
        // consumed here and do not reach views beneath.
        findViewById(R.id.act_sub_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.restore_purchase_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore does nothing when billing was never set up or finish has already
                // released the helper.
                if(billingHelper!=null){
                    billingHelper.restorePurchases();
                }
            }
        });

        findViewById(R.id.trial_clause_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the web settings page with the text and URL read by loadConfigFile; if the
                // config did not load, both extras are null.
                Router.getInstance().build("SettingWebActivity")
                        .putExtra("text", serviceText)
                        .putExtra("http", serviceUrl)
                        .exec(SubscribeActivity.this, 0);
            }
        });
        findViewById(R.id.privacy_clause_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.getInstance().build("SettingWebActivity")
                        .putExtra("text", privacyText)
                        .putExtra("http", privacyUrl)
                        .exec(SubscribeActivity.this, 0);
            }
        });
    }

    private String configName;
    private String serviceText, serviceUrl, privacyText, privacyUrl;
    /**
     * Reads the whole config through a 512-char buffer, then takes "textRes" (a string resource
     * name) and "http" from the optional "about_service" and "about_privacy" objects. Any failure,
     * such as a missing asset, bad JSON or an unknown resource name, is swallowed. Fields not
     * reached before the failure stay null.
     */
    private void loadConfigFile()
    {
        InputStream input = null;
        InputStreamReader reader = null;
        try{
            input = getAssets().open(configName + "/config.json");
            reader = new InputStreamReader(input);
            char[] buffer = new char[512];
            int count;
            StringBuilder sb = new StringBuilder();
            while((count=reader.read(buffer))>0){
                sb.append(buffer, 0, count);
            }
            JSONObject json = new JSONObject(sb.toString());
            if(json.has("about_service")){
                // The nested value is turned back into text and parsed again, giving a separate
                // JSONObject to read from.
                JSONObject service = new JSONObject(json.get("about_service").toString());
                serviceText = getStringByName(service.get("textRes").toString());
                serviceUrl = service.get("http").toString();
            }
            if(json.has("about_privacy")){
                JSONObject privacy = new JSONObject(json.get("about_privacy").toString());
                privacyText = getStringByName(privacy.get("textRes").toString());
                privacyUrl = privacy.get("http").toString();
            }
        }catch (Exception e){
        }finally {
            try{
                if(reader!=null)
                    reader.close();
                if(input!=null)
                    input.close();
            }catch (Throwable ignore){}
        }
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws
     * Resources.NotFoundException, which the catch in loadConfigFile absorbs.
     */
    private String getStringByName(String name){
        int resId = this.getResources().getIdentifier(name, "string", this.getPackageName());
        return getResources().getString(resId);
    }

    private void preloadSubscribeData()
    {
        // Without billing support this returns early, leaving billingHelper and inventory null and
        // billingReady false. startPurchase and the restore button both check for that state.
        // Inventory and readiness are read only once here and are not refreshed later in this
        // class.
        if (!AppGlobals.isBillingAvailable(this))
        {
            return;
        }
        billingHelper = new BillingManager(this);
        inventory = billingHelper.getInventory();
        billingReady = billingHelper.isReady();
        subscribeManager.readAssetText(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_purchase:
                // When offline, a tap shows a network-error toast and neither tracks nor starts a
                // purchase.
                if (!NetworkUtil.isNetworkAvailable(this))
                {
                    ToastUtil.showToast(this, R.string.common_network_error);
                    return;
                }
                // Tracking label per SKU; the initial "halfyear" only stays if selectedSku holds
                // an id outside the three cases.
                String type = "halfyear";
                switch (selectedSku) {
                    case "vip_month":
                        type = "monty";
                        break;
                    case "vip_month_6_399":
                        type = "halfyear";
                        break;
                    case "vip_month_12":
                        type = "year";
                        break;
                }
                trackBuyClick(type);
                Purchase old = null;
                // An SKU the inventory reports as already purchased stops here silently, so this
                // button never buys an owned plan again. Without an inventory the check is
                // skipped.
                if(inventory!=null) {
                    old = inventory.getPurchase(selectedSku);
                    if(old!=null&&old.hasPurchased()){
                        return;
                    }
                }
                startPurchase(selectedSku, old);
                break;
            // Each plan tap keeps the highlighted card and selectedSku in step; e.g. tapping the
            // annual card sets "vip_month_12", which the purchase button then tracks as "year".
            case R.id.pur_item_view_monthly:
            	selectPurchaseItem(monthlyItem, "1");
                setValidDays(30);
                selectedSku = "vip_month";
                break;
            case R.id.pur_item_view_halfyear:
                selectPurchaseItem(halfYearItem, "6");
                setValidDays(180);
                selectedSku = "vip_month_6_399";
                break;
            case R.id.pur_item_view_annual:
            	selectPurchaseItem(annualItem, "12");
                setValidDays(365);
                selectedSku = "vip_month_12";
                break;
        }
    }

    private void trackBuyClick(String period) {
        // "type" is always sent; "from" and "source" are added only when non-empty, and those
        // fields are filled in onResume.
        Map<String, String> map = new HashMap<>();
        map.put("type", period);
        if (!TextUtils.isEmpty(from)) {
            map.put("from", from);
        }
        if (!TextUtils.isEmpty(source)) {
            map.put("source", source);
        }
        ProductSourceResolver.onEvent(this, "subscribe_page_buybtn_click", map);
    }

    private void setValidDays(int days)
    {
    }

    private void selectPurchaseItem(PurchaseItemView selectItem, String month){
        // The old card is deselected first, which hides its popular label. The new card is then
        // selected and setmTvMostPopular decides its label. Reselecting the same card goes through
        // the same steps, so for "6" or "12" the label is hidden and shown again.
        if(selectedItem!=null){
            selectedItem.setPurchaseSelected(false);
        }
        selectedItem = selectItem;
        selectedItem.setPurchaseSelected(true);
        selectedItem.setmTvMostPopular(month);
    }

    /** 跳转支付页面 */
    public void startPurchase(String sku, Purchase purchase)
    {
        // A device without billing returns quietly. A helper that was not ready when the page was
        // created shows a network-error toast instead of launching.
        if (!AppGlobals.isBillingAvailable(this))
        {
            return;
        }
        if(!billingReady){
            ToastUtil.showToast(this, R.string.common_network_error);
            return;
        }
        if(billingHelper!=null){
            // Request code 10001 marks this flow; onActivityResult lets the helper claim the
            // result before the default handling.
            billingHelper.launchPurchaseFlow(this, sku, 10001);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Home logs "cancel" but, unlike back, does not finish the page.
        if (keyCode == KeyEvent.KEYCODE_HOME){
            trackBuyClick("cancel");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        // Back logs the cancellation, then finishes without the default transition.
        trackBuyClick("cancel");
        finishWithoutAnimation();
    }

    String from = null, source = null;
    @Override
    protected void onResume()
    {
        super.onResume();
        // The extras are read again on every resume. The show event is sent each time either one
        // is non-empty, with both keys present even when one is null.
        from = getIntent().getStringExtra("from");
        source = getIntent().getStringExtra("source");
        if (!TextUtils.isEmpty(from) || !TextUtils.isEmpty(source)) {
            Map<String, String> map = new HashMap<>();
            map.put("from", from);
            map.put("source", source);
            ShowStats.onEvent(this, "subscribe_page_show", map);
        }
    }

    @Override
    public void finish() {
        // Disposing and nulling here lets onDestroy skip a second dispose, and the restore and
        // purchase paths afterwards find no helper.
        super.finish();
        if(billingHelper!=null){
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets first claim on each result; only results it does not handle go on to the
        // superclass.
        if( (billingHelper != null) && (!billingHelper.handleActivityResult(requestCode, resultCode, data)) ) {
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
