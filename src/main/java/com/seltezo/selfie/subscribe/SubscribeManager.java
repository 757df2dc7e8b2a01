/*
 * Process-wide holder of subscription state and reader for a bundled encrypted text asset. The
 * first call to isSubscribed reads a stored Purchase from preferences and caches the answer. Later
 * calls return the cached flag, because nothing in this class sets needUpdate back to true.
 * readAssetText opens an asset through openDecryptedAsset, which decrypts it fully into memory,
 * and returns the decoded text or null on error.
 */
package com.seltezo.selfie.subscribe;

import android.content.Context;

import com.melnetor.util.AppGlobals;
import com.melnetor.util.AssetDecryptor;
import com.melnetor.util.PreferenceUtil;
import com.melnetor.selfie.AppContext;
import com.cydelor.billing.util.Purchase;
import com.cydelor.common.utils.LogUtil2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;

public class SubscribeManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance; the
     * second null check inside the lock stops two threads from each creating one.
     */
    private static volatile SubscribeManager instance = null;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    public static SubscribeManager getInstance()
    {
        if (instance == null){
            synchronized (SubscribeManager.class) {
                if (instance == null) {
                    instance = new SubscribeManager();
                }
            }
        }
        return instance;
    }

    private boolean purchased = false;
    /**
     * True until the first query; after that, purchased holds the cached answer.
     */
    private boolean needUpdate = true;
    public boolean isSubscribedNow()
    {
        // Uses the application context held by AppContext, so callers need no context of their
        // own.
        return isSubscribed(AppContext.getInstance().context);
    }

    public boolean isSubscribed(Context context)
    {
        LogUtil2.log("SubscribeManager", "needUpdate="+needUpdate);
        if(needUpdate){
            purchased = queryPurchase(context);
            needUpdate = false;
        }
        return purchased;
    }

    private boolean queryPurchase(Context context){
        // A missing preference entry gives null and reads as not subscribed; a stored purchase
        // counts only when hasPurchased is true.
        Purchase purchase = PreferenceUtil.getObject(context, "purchase_key", Purchase.class);
        LogUtil2.log("SubscribeManager", "purchase="+purchase);
        return purchase!=null && purchase.hasPurchased();
    }

    /** 读取预置的文本 */
    public String readAssetText(Context context)
    {
        // Reads in 512-char chunks until read returns -1. Any exception is printed and null is
        // returned, and both streams are closed quietly either way.
        InputStream is = null;
        InputStreamReader reader = null;
        try
        {
            is = openDecryptedAsset(context, "a");
            reader = new InputStreamReader(is);
            char[] buffer = new char[512];
            int cnt;
            StringBuilder sb = new StringBuilder();
            while ((cnt = reader.read(buffer)) > 0)
            {
                sb.append(buffer, 0, cnt);
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            AppGlobals.closeQuietly(reader);
            AppGlobals.closeQuietly(is);
        }
        return null;
    }

    /**
     * A name starting with "/" is read straight from the file system without decryption; if that
     * file is missing, the same name is tried as an asset. Otherwise the asset is decrypted whole
     * into a byte buffer, and a new stream over those bytes is returned, so the caller never holds
     * the asset stream itself.
     */
    private InputStream openDecryptedAsset(Context context, String name)
    {
        AssetDecryptor decompressor = new AssetDecryptor();

        if (name.startsWith("/")) {
            try {
                return new FileInputStream(name);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        InputStream is = null;
        try {
            is = context.getAssets().open(name);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream decryptedByteArrayOutputStream = new ByteArrayOutputStream();

        try {
            decompressor.decrypt(is, decryptedByteArrayOutputStream, "ASSET_PASSWORD_PLACEHOLDER");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns the
        // bytes written to it.
        AppGlobals.closeQuietly(decryptedByteArrayOutputStream);
        AppGlobals.closeQuietly(is);

        // Data back, you can directly use ByteArrayInputStream
        return new ByteArrayInputStream(decryptedByteArrayOutputStream.toByteArray());
    }
}
