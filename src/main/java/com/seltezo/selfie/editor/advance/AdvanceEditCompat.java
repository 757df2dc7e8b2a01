/*
 * Static adapters between the editor's callback and resource types and the shop and base types.
 * createDownloadCallback forwards every download event to a ProgressListener and, on success, also
 * records download stats and posts a ProductInfo on the default EventBus. wrapProgressCallback
 * adapts a ResultCallback to a SubscribeCallback. toResourceItems turns ResourceInfo lists into
 * ProductInfo lists, and the two filter methods rebuild one list obtained from FilterLoader out of
 * the entries of another.
 */
package com.seltezo.selfie.editor.advance;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.base.DownloadListener;
import com.melnetor.base.DownloadStats;
import com.melnetor.base.ProductInfo;
import com.melnetor.base.SubscribeCallback;
import com.melnetor.util.DescriptionParser;
import com.melnetor.util.LogUtil;
import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.editbase.base.ResultCallback;
import com.evdarel.shop.extension.model.ShopInitializer;
import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;
import com.lanrovo.render.engine.filter.FilterLoader;
import com.cydelor.mediabridgelib.bean.Filter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AdvanceEditCompat {

    /**
     * Adapts a ResultCallback to a SubscribeCallback; a null callback is allowed, and the result
     * is then dropped.
     */
    public static SubscribeCallback wrapProgressCallback(final ResultCallback callback) {
        return new SubscribeCallback() {
            @Override
            public void onResult(boolean b) {
                if (callback != null) {
                    callback.onResult(b);
                }
            }
        };
    }


    /**
     * Wraps a ProgressListener in a DownloadListener. callback must be non-null because every
     * event is passed to it without a check; shopPackage may be null, and then a success is only
     * forwarded and logged.
     */
    public static DownloadListener createDownloadCallback(final Context context, final ShopResourcePackageV2 shopPackage, final ProgressListener callback) {
        return new DownloadListener() {
            @Override
            public void onDownloadSucceed() {
                // The listener is told first, so it sees the success even when shopPackage is null
                // and the method returns early.
                callback.onDownloadSucceed();
                LogUtil.log("AdvanceEditCompat", "onDownloadSucceed");
                if (shopPackage == null)
                    return;
                // Category 4 takes its stats name from the local resource when ShopInitializer
                // finds one, otherwise from the shop package, and records nothing if that name is
                // empty; every other category records the package's event name as it is.
                if (shopPackage.getCategory() == 4) {
                    String fullEventName;
                    if (ShopInitializer.hasLocalResource(context, shopPackage)) {
                        fullEventName = ShopInitializer.getLocalEventName(shopPackage);
                    } else {
                        fullEventName = ShopInitializer.getEventName(shopPackage);
                    }
                    if (!TextUtils.isEmpty(fullEventName))
                        DownloadStats.record(shopPackage.getShoptype(), shopPackage.getCategory(), fullEventName);
                } else {
                    DownloadStats.record(shopPackage.getShoptype(), shopPackage.getCategory(), shopPackage.getEventname());
                }
                // The name set on the posted ProductInfo is the one parsed from the description
                // for category 9, and the event name for all other categories.
                String eventName = shopPackage.getCategory() == 9 ? new DescriptionParser(shopPackage.getDescription()).getName() : shopPackage.getEventname();
                ProductInfo downloadInfo = shopPackage.getResourceInfo().setEventType(1).setResourceName(eventName);
                // Subscribers on the default EventBus receive the ProductInfo returned by the
                // setter chain above.
                EventBus.getDefault().post(downloadInfo);
            }

            @Override
            public void onDownloadFailed(String errorMsg) {
                callback.onDownloadFailed(errorMsg);
            }

            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public boolean isCancelled() {
                return callback.isCancelled();
            }
        };
    }


    /**
     * Copies the ids, names, texts and the image and package URLs of a non-null ResourceInfo into
     * a new ProductInfo; title is a public field and is assigned directly.
     */
    public static ProductInfo toResourceItem(ResourceInfo resourceInfo) {
        ProductInfo item = new ProductInfo<ResourceInfo>(resourceInfo.getId(), resourceInfo.getShoptype(), resourceInfo.getTipType(), resourceInfo.getIsRecommended(), resourceInfo.getCategory());

        item.setProductId(resourceInfo.getProductId());
        item.setResourceName(resourceInfo.getResourceName());
        item.setEventname(resourceInfo.getEventname());
        item.title = resourceInfo.title;
        item.setDescription(resourceInfo.getDescription());
        item.setShopTipType(resourceInfo.getShopTipType());
        item.setIndexImgUrl(resourceInfo.getIndexImgUrl());
        item.setImgurl(resourceInfo.getImgurl());
        item.setThumburl(resourceInfo.getThumburl());
        item.setPackageurl(resourceInfo.getPackageurl());
        item.setDetailImgUrl(resourceInfo.getDetailImgUrl());
        return item;
    }

    /**
     * Never returns null: a null or empty input gives an empty list, and null entries are skipped,
     * so the result can be shorter than the input.
     */
    public static List<ProductInfo> toResourceItems(List<ResourceInfo> resourceInfoList) {
        List<ProductInfo> items = new ArrayList<ProductInfo>();
        if (resourceInfoList != null && resourceInfoList.size() > 0) {
            for (ResourceInfo info : resourceInfoList) {
                if (info != null) {
                    items.add(toResourceItem(info));
                }
            }
        }
        return items;
    }



    /**
     * Calls FilterLoader.loadFilters twice, clears the list from the first getFilters call, and
     * fills it with new Filter objects built from the mRoot of each entry in the list from the
     * second call.
     */
    public static void preloadFilters(Context ctx) {

        FilterLoader.loadFilters();
      List<Filter> inlist=  FilterLoader.getFilters();

        FilterLoader.loadFilters();
       List<Filter> dlist=  FilterLoader.getFilters();
        inlist.clear();
        if (dlist != null && dlist.size() > 0) {
            for (int filterIndex = 0; filterIndex < dlist.size(); filterIndex++) {
                inlist.add(new Filter(ctx, dlist.get(filterIndex).mRoot));
            }
        }

    }
    /**
     * Same steps as preloadFilters with the roles swapped: the second list is cleared and refilled
     * with new Filter objects built from each mRoot in the first list.
     */
    public static void syncFilters(Context ctx) {

        FilterLoader.loadFilters();
        List<Filter> inlist=  FilterLoader.getFilters();

        FilterLoader.loadFilters();
        List<Filter> dlist=  FilterLoader.getFilters();
        dlist.clear();
        if (inlist != null && inlist.size() > 0) {
            for (int filterIndex = 0; filterIndex < inlist.size(); filterIndex++) {
                dlist.add(new Filter(ctx, inlist.get(filterIndex).mRoot));
            }
        }

    }

}
