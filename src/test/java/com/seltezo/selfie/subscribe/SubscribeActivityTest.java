/*
 * Opens the subscription screen through the Router with a store package installed. It checks the
 * default plan, purchase and restore, and where the terms and privacy links lead. Purchase and
 * restore results are read from log lines under the "BillingManager" tag, which here report an
 * unpaid state, so the subscription must stay off. The links are expected to carry titles and
 * addresses from a config asset.
 */
package com.seltezo.selfie.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.seltezo.selfie.setting.SettingWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    private SubscribeActivity open() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // A package is installed under the store's package name before the activity is built, so
        // the screen sees a store present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        // The route name is used as it stands, and both the "from" and "source" extras are
        // "setting".
        Intent intent = Router.getInstance().build("subsribeact").putExtra("from", "setting").putExtra("source", "setting")
                .getIntent(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
    }

    @Test
    public void buysTheShownMonthlyPlanAndRestoresThroughBillingWhichAnswersUnpaid() {
        SubscribeActivity activity = open();
        // Only the monthly plan shows its selected label; the other two are INVISIBLE, so they
        // keep their space in the layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pur_item_view_monthly).findViewById(R.id.selected_label).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pur_item_view_halfyear).findViewById(R.id.selected_label).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pur_item_view_annual).findViewById(R.id.selected_label).getVisibility());

        activity.findViewById(R.id.tv_purchase).performClick();
        activity.findViewById(R.id.restore_purchase_view).performClick();
        List<String> billing = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingManager")) {
            billing.add(item.msg);
        }
        // The whole list goes into the failure message, so a mismatch shows every BillingManager
        // line seen.
        assertTrue(billing.toString(), billing.contains("purchase vip_month: not paid"));
        assertTrue(billing.contains("restore: no purchase"));
        // An unpaid purchase followed by an empty restore must leave isSubscribed false.
        assertFalse(SubscribeManager.getInstance().isSubscribed(activity));
    }

    @Test
    public void termsAndPrivacyOpenTheWebPagesOfTheConfigAsset() {
        SubscribeActivity activity = open();
        activity.findViewById(R.id.trial_clause_view).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingWebActivity.class.getName(), terms.getComponent().getClassName());
        // Each click starts one SettingWebActivity intent, read in click order, with title and
        // address taken from the config asset.
        assertEquals("Terms of service", terms.getStringExtra("text"));
        assertEquals("https://api.photoapp.example/terms.html", terms.getStringExtra("http"));
        activity.findViewById(R.id.privacy_clause_view).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals("Privacy policy", privacy.getStringExtra("text"));
        assertEquals("https://api.photoapp.example/privacy.html", privacy.getStringExtra("http"));
    }
}
