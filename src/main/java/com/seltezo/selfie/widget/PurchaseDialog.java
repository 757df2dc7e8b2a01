/*
 * Builds and shows a full-screen subscription dialog with three plan items, a purchase button and
 * links to service and privacy pages, and reports show and buy-click statistics. showWithProducts
 * and showWithProductsAndFeature store the product list, and for the second the feature string,
 * then call showDialog. showDialog loads link texts from an asset config, sends show events, makes
 * sure a billing lifecycle fragment is attached, inflates the layout and wires listeners through
 * setupViews. One shared click listener handles both plan selection, which updates selectedItem
 * and currentSku, and the purchase button, which reports the chosen plan and hands currentSku to
 * purchase. The products, fromEditor and features fields set while showing decide what
 * reportBuyClick later sends.
 */
package com.seltezo.selfie.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.base.InAppBillingLifeCycleFragment;
import com.melnetor.base.LifeCycleFragment;
import com.melnetor.base.SubscribeCallback;
import com.melnetor.base.ProductInfo;
import com.melnetor.stats.BuyClickStats;
import com.melnetor.stats.ProductSourceResolver;
import com.melnetor.stats.ShowStats;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.AppGlobals;
import com.melnetor.selfie.R;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.dialog.DialogFactory;
import com.melnetor.selfie.route.Router;
import com.evdarel.share.util.ShareUtil;
import com.seltezo.selfie.editor.advance.EditorActivity;
import com.seltezo.selfie.subscribe.PurchaseItemView;
import com.seltezo.selfie.subscribe.TopImageAdapter;
import com.cydelor.billing.BillingManager;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PurchaseDialog {

    /**
     * The main purchase dialog, created anew by each showDialog call; the close button acts only
     * while it is showing.
     */
    private Dialog dialog = null;
    /**
     * Replaced by showLoadingDialog only when null or not showing, so a visible loading dialog is
     * kept rather than stacked.
     */
    private Dialog loadingDialog = null;

    private TextView purchaseButton;
    private TextView descriptionView;

    private PurchaseItemView monthlyItem;
    private PurchaseItemView halfYearItem;
    private PurchaseItemView annualItem;
    private RecyclerView     recyclerView;

    private TopImageAdapter imageAdapter;

    private BillingManager      billingManager;

    /**
     * Plan item currently highlighted; selectItem clears it before marking a new one, so at most
     * one item appears selected.
     */
    private PurchaseItemView selectedItem;
    /**
     * When non-null, the purchase button checks it and skips the purchase flow if currentSku is
     * already purchased.
     */
    private Inventory inventory;
    /**
     * While false, purchase shows the network error toast instead of starting the billing flow.
     */
    private boolean billingReady;

    private boolean initialized = false;

    /**
     * Asset folder that holds config.json; it becomes "login" when empty at showDialog time, so it
     * must be set before showing to have an effect.
     */
    private String from;
    private Activity activity   = null;
    /**
     * When non-empty, show and buy-click events are sent once per product with a source resolved
     * from its id; otherwise a single event is sent.
     */
    List<ProductInfo> products = null;
    /**
     * Set only in showDialog, when no products are given and the host is an EditorActivity; it
     * then adds the features source to buy-click events.
     */
    private boolean fromEditor = false;
    private String  features   = null;

    private Handler handler = new Handler();
    /**
     * Sku passed to purchase; starts as the half-year sku and is overwritten by each plan item
     * click.
     */
    private String currentSku = "vip_month_6_399";

    /**
     * Filled by loadAboutConfig and passed to the web page links; these stay null when the config
     * or its keys are missing.
     */
    private String aboutServiceText;
    private String aboutServiceUrl;
    private String privacyText;
    private String privacyUrl;

    /**
     * Keeps the product list so show and buy-click events are reported per product, then shows the
     * dialog; the flags are passed by name into showDialog's parameter order.
     */
    public void showWithProducts(List<ProductInfo> productsInfo, boolean desOff, boolean priceOff, Activity activity,SubscribeCallback subscribeCallback) {
        this.products = productsInfo;
        showDialog(false, priceOff, desOff, activity,subscribeCallback);
    }
    
    /**
     * Like showWithProducts, but also keeps the features string that reportBuyClick sends when the
     * dialog came from the editor with no products.
     */
    public void showWithProductsAndFeature(List<ProductInfo> productsInfo, boolean desOff, boolean priceOff, Activity activity,SubscribeCallback subscribeCallback, String features) {
        this.products = productsInfo;
        this.features = features;
        showDialog(false, priceOff, desOff, activity ,subscribeCallback);
    }

    /**
     * Order matters: activity must be stored before loadAboutConfig, which reads assets and
     * resources through it, and the show events go out before any view exists.
     */
    public void showDialog(boolean isBackPressedStatistic, boolean priceOff, boolean desOff,Activity activity,SubscribeCallback subscribeCallback) {
        this.activity = activity;

        if (TextUtils.isEmpty(from)) {
            from = "login";
        }
        loadAboutConfig();

        // One map is reused and cleared per product, so each event carries only that product's
        // from and source; two products give two subscribe_page_show events.
        Map<String, String> extra = new HashMap<>();
        if (products != null && products.size() > 0) {
            for (ProductInfo p : products) {
                extra.clear();
                String source = ProductSourceResolver.resolve(p.getProductId());
                extra.put("from", "recommend_m");
                extra.put("source", source);
                ShowStats.onEvent(activity.getApplicationContext(), "subscribe_page_show", extra);
            }
        } else {
            extra.put("from", "recommend_f");
            // Once set, fromEditor stays true for later calls on this object.
            if (activity instanceof EditorActivity) {
                fromEditor = true;
                extra.put("source", "features");
            }
            ShowStats.onEvent(activity.getApplicationContext(), "subscribe_page_show", extra);
        }

        // Adds an InAppBillingLifeCycleFragment under the app's fragment tag only when no fragment
        // holds that tag; an existing one is reused as it is.
        String       fragmentTag  = AppContext.getFragmentTag();
        FragmentManager fm           = activity.getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            InAppBillingLifeCycleFragment billingLifeCycleFragment = new InAppBillingLifeCycleFragment();
            fm.beginTransaction().add(billingLifeCycleFragment, fragmentTag).commit();
        } else if (fragment instanceof InAppBillingLifeCycleFragment) {
            InAppBillingLifeCycleFragment billingLifeCycleFragment = (InAppBillingLifeCycleFragment) fragment;
        }

        // The layout must contain every view id looked up below and in setupViews.
        dialog = new Dialog(activity, R.style.Theme_dialog_purchase);
        dialog.setContentView(R.layout.dialog_app_payresource);

        descriptionView = dialog.findViewById(R.id.purchase_description_view);
        setSubscribeDays(180);
        // Restore runs only once a billing manager has been set; otherwise the tap does nothing.
        dialog.findViewById(R.id.restore_purchase_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingManager != null) {
                    billingManager.restorePurchases();
                }

            }
        });
        // Opens the service terms page with the text and URL read by loadAboutConfig; both are
        // null if the config lacked them.
        dialog.findViewById(R.id.trial_clause_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.getInstance().build("SettingWebActivity")
                                                .putExtra("text", aboutServiceText)
                                                .putExtra("http", aboutServiceUrl)
                                                .exec(PurchaseDialog.this.activity, 0);
            }
        });
        dialog.findViewById(R.id.privacy_clause_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.getInstance().build("SettingWebActivity")
                        .putExtra("text", privacyText)
                        .putExtra("http",privacyUrl)
                        .exec(PurchaseDialog.this.activity, 0);
            }
        });
        // Outside touches can't dismiss the dialog; the key listener only reports back and home
        // presses.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this.keyListener);

        // setupViews must run after setContentView, since it looks up views in the inflated
        // layout.
        setupViews();
        View watchVideo = dialog.findViewById(R.id.tv_watchvideo);
        watchVideo.setSelected(true);

        // The watch-video view stays visible only when priceOff is true and desOff is false.
        if(desOff || !priceOff){
            watchVideo.setVisibility(View.GONE);
        }
        watchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a network the tap opens the loading dialog; without one it shows the
                // network error toast.
                if (ShareUtil.isNetworkAvailable(activity)) {
                    showLoadingDialog(activity);
                } else {
                    ToastUtil.show(activity, R.string.common_network_error);
                }
            }
        });



        dialog.show();
    }

    private LifeCycleFragment.LifeCycleListener lifeCycleListener = new LifeCycleFragment.LifeCycleListener() {
        @Override
        public void onCreate() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {

        }
    };


    /**
     * Wires the image strip, the three plan items, the purchase button and the close button, then
     * sizes the window; it needs the dialog's content set first.
     */
    private void setupViews() {
        // Returns early when called before showDialog has created the dialog.
        if (dialog == null) return;

        recyclerView = dialog.findViewById(R.id.top_image_list);
        imageAdapter = new TopImageAdapter(activity);

        LinearLayoutManager linearlayoutManager = new LinearLayoutManager(activity);
        linearlayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearlayoutManager);
        recyclerView.addItemDecoration(imageAdapter.getItemDecoration());
        recyclerView.setAdapter(imageAdapter);

        purchaseButton = dialog.findViewById(R.id.tv_purchase);
        // The purchase button and the three plan items share purchaseClickListener, which tells
        // them apart by view id.
        purchaseButton.setOnClickListener(purchaseClickListener);

        monthlyItem = dialog.findViewById(R.id.pur_item_view_monthly);
        halfYearItem = dialog.findViewById(R.id.pur_item_view_halfyear);
        annualItem = dialog.findViewById(R.id.pur_item_view_annual);

        // Each item gets its month count, 1, 6 or 12, and "---" placeholders for its price texts.
        monthlyItem.setPurchaseData("1", "---", "---", "---/" + activity.getString(R.string.subscribe_mo));
        monthlyItem.setOnClickListener(purchaseClickListener);

        halfYearItem.setPurchaseData("6", "---", "---", "---/" + activity.getString(R.string.subscribe_mo));
        halfYearItem.setOnClickListener(purchaseClickListener);

        annualItem.setPurchaseData("12", "---", "---", "---/" + activity.getString(R.string.subscribe_mo));
        annualItem.setOnClickListener(purchaseClickListener);

        // The monthly item starts highlighted.
        monthlyItem.setPurchaseSelected(true);
        selectedItem = monthlyItem;

        // Reports a cancel click before dismissing, and only while the dialog is showing.
        dialog.findViewById(R.id.pur_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    reportBuyClick("cancel");
                    dialog.dismiss();
                }
            }
        });

        // 解决点击穿透Bug
        dialog.findViewById(R.id.sub_context_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
        // Stretches the dialog window to match the screen in both width and height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * With products, one event is sent per product holding source and that product's price keyed
     * by the source name; without products, one event holds type, plus source and features when
     * opened from the editor.
     */
    private void reportBuyClick(String buyName) {
        Map<String, String> param = new HashMap<>();
        param.put("type", buyName);
        if (products != null && products.size() > 0) {
            for (ProductInfo p : products) {
                param.clear();
                String source = ProductSourceResolver.resolve(p.getProductId());
                param.put("source", source);
                param.put(source, p.getPrice());
                BuyClickStats.onEvent(activity.getApplicationContext(), "subscribe_page_buybtn_click", param);
            }
        } else {
            if (fromEditor) {
                param.put("source", "features");
                // A null features string is sent as an empty string.
                param.put("features", features == null ? "" : features);
            }
            BuyClickStats.onEvent(activity.getApplicationContext(), "subscribe_page_buybtn_click", param);
        }
    }

    /**
     * Does nothing when the activity context isn't valid; the 10001 request code is passed with
     * the sku to the billing manager.
     */
    public void purchase(String sku) {
        if (AppGlobals.isContextValid( activity)) {
            if (!billingReady) {
                ToastUtil.showToast(activity, R.string.common_network_error);
                return;
            }
            if ( billingManager != null ){
                billingManager.launchPurchaseFlow(activity, sku, 10001);
            }

        }
    }


    /**
     * Clears the old highlight first, then marks the tapped item and passes the month string to
     * setmTvMostPopular.
     */
    private void selectItem(PurchaseItemView item, String mostPopular) {
        if (selectedItem != null) {
            selectedItem.setPurchaseSelected(false);
        }
        selectedItem = item;
        selectedItem.setPurchaseSelected(true);
        selectedItem.setmTvMostPopular(mostPopular);
    }

    private View.OnClickListener purchaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Plan clicks only change the selection and currentSku; only the purchase button
            // starts billing. Example: tapping the annual item highlights annualItem and sets
            // currentSku to vip_month_12.
            switch (v.getId()) {
                case R.id.pur_item_view_monthly:
                    selectItem(monthlyItem, "1");
                    setSubscribeDays(30);
                    currentSku = "vip_month";


                    break;

                case R.id.pur_item_view_halfyear:
                    selectItem(halfYearItem, "6");
                    setSubscribeDays(180);
                    currentSku = "vip_month_6_399";

                    break;
                case R.id.pur_item_view_annual:
                    selectItem(annualItem, "12");
                    setSubscribeDays(365);
                    currentSku = "vip_month_12";

                    break;

                case R.id.tv_purchase:
                    // 未联网时提示
                    if(!NetworkUtil.isNetworkAvailable(activity)){
                        ToastUtil.show(activity,R.string.common_network_error);
                        break;
                    }
                    // Maps currentSku to the event type; an sku not listed in the switch keeps the
                    // halfyear default.
                    String type = "halfyear";
                    switch (currentSku) {
                        case "vip_month_6_399":
                            type = "halfyear";
                            break;
                        case "vip_month":
                            type = "monty";
                            break;
                        case "vip_month_12":
                            type = "year";
                            break;
                    }
                    reportBuyClick(type);
                    // An sku the inventory already lists as purchased ends the handler without a
                    // new purchase flow; the buy click has still been reported above.
                    if (inventory != null) {
                        Purchase purchase = inventory.getPurchase(currentSku);
                        if (purchase != null && purchase.hasPurchased()) {
                            return;
                        }
                    }
                    purchase(currentSku);
                    break;
            }
        }
    };

    private void setSubscribeDays(int days) {
    }

    /**
     * Reads assets/<from>/config.json, parses it and, for each of about_service and about_privacy
     * present, resolves textRes as a string resource name and keeps the http value. Any exception,
     * such as a missing file, key or resource, is swallowed and leaves the fields as they were at
     * that point.
     */
    private void loadAboutConfig() {
        // 读入配置项数据
        InputStream      inputStream = null;
        InputStreamReader isr         = null;
        try {
            inputStream = activity.getAssets().open(from + "/config.json");
            isr = new InputStreamReader(inputStream);
            StringBuilder sb = new StringBuilder();
            char[]        buf = new char[512];
            int           len = 0;
            // read returns -1 at the end of the stream, which ends the loop; each chunk holds at
            // most 512 chars.
            while ((len = isr.read(buf)) > 0) {
                sb.append(buf, 0, len);
            }
            JSONObject json = new JSONObject(sb.toString());
            if (json.has("about_service")) {
                JSONObject data = new JSONObject(json.get("about_service").toString());
                aboutServiceText = getStringByName(data.get("textRes").toString());
                aboutServiceUrl = data.get("http").toString();
            }
            if (json.has("about_privacy")) {
                JSONObject data = new JSONObject(json.get("about_privacy").toString());
                privacyText = getStringByName(data.get("textRes").toString());
                privacyUrl = data.get("http").toString();
            }
        } catch (Exception e) {
        } finally {
            // Closing the reader also closes the stream beneath it; close errors are ignored.
            try {
                if (null != isr) {
                    isr.close();
                }
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks the name up as a string resource in the app package; an unknown name gives id 0, and
     * getString then throws, which loadAboutConfig catches.
     */
    private String getStringByName(String stringName) {
        return activity.getResources().getString(activity.getResources().getIdentifier(stringName, "string", activity.getPackageName()));
    }

    private void showLoadingDialog(Context ctx) {
        if ((loadingDialog == null) || (!loadingDialog.isShowing())) {
            loadingDialog = DialogFactory.create(ctx);
        }
    }

    /**
     * Reports a cancel click on the down event of back or home; returning false lets the dialog go
     * on handling the key as usual, so back still closes it.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent v) {
            if (v.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                    reportBuyClick("cancel");
                }
            }
            return false;
        }
    };
}
