/*
 * Turns a StampInfo into an EditorDisplay that shows its time in one of five text styles, styled
 * by a JSON template read from the stamp's config path, and makes scaled preview bitmaps from
 * those displays. Displays and previews are cached by stamp id in two maps. The display map holds
 * at most one entry, because each fresh build clears it, while previews pile up until release.
 * getPreviewBitmap goes through getDisplay, which rebuilds with the bounds from the last
 * buildDisplay call, or with null bounds if nothing was built yet. release recycles the cached
 * bitmaps and releases the cached displays; later calls rebuild on demand.
 */
package com.evdarel.advanceditor.photoedit.timestamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.evdarel.advanceditor.model.StampInfo;
import com.evdarel.advanceditor.photoedit.R;
import com.cydelor.common.ui.bean.CtrlTransBean;
import com.cydelor.common.ui.editor.TextDisplay;
import com.cydelor.common.ui.utils.ConfigReader;
import com.cydelor.common.utils.DensityUtil;

import java.io.File;
import java.io.StringReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds and caches date/time stamp displays and their previews.
 */
public class TimeStampFactory {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one (SUNDAY=1 maps to index 0), whichever day the
     * locale's week starts on.
     */
    private static final String[] WEEKDAY_NAMES = {"SUNDAY", "MONDAY", "TUESDAY",
            "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
    /**
     * Indexed directly by Calendar.MONTH, which is zero-based (JANUARY=0).
     */
    private static final String[] MONTH_NAMES = {"JANUARY", "FEBRUARY", "MARCH",
            "APRIL", "MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER",
            "NOVEMBER", "DECEMBER"};

    private Context appContext;
    /**
     * Remembered from the last buildDisplay call so getDisplay can rebuild without bounds of its
     * own; null until then.
     */
    private RectF bounds;

    /**
     * Keyed by stamp id, so a cache hit returns the stored display even if other bounds are
     * passed.
     */
    private Map<String, EditorDisplay> displayCache = new HashMap<>();
    private Map<String, Bitmap> bitmapCache = new HashMap<>();

    public TimeStampFactory(Context appContext) {
        this.appContext = appContext;
    }

    private String formatTwoDigits(int digit) {
        // Pads 0-9 with a leading zero: 7 gives "07", 15 gives "15".
        return (digit < 10) ? "0" + digit : "" + digit;
    }

    /**
     * 添加控制按钮
     *
     * @param display
     */
    protected void addControlIcons(EditorDisplay display) {
        // Both icons are decoded anew for every display built.
        Bitmap deleteIcon = BitmapFactory.decodeResource(appContext.getResources(),
                R.drawable.adedit_icon_delete);
        Bitmap rotateIcon = BitmapFactory.decodeResource(appContext.getResources(),
                R.drawable.adedit_icon_rotate);
        display.addControlIcon(new ControlIcon(5, IconEvent.Type.DELETE, deleteIcon));
        display.addControlIcon(new ControlIcon(2, IconEvent.Type.ROTATE, rotateIcon));
    }

    /**
     * 创建日期时间戳控件
     *
     * @param context
     * @param stampInfo
     * @return
     */
    public EditorDisplay buildDisplay(Context context, StampInfo stampInfo, RectF bounds) {
        if (null == stampInfo) {
            return null;
        }

        if (null != displayCache.get(stampInfo.getId())) {
            return displayCache.get(stampInfo.getId());
        }
        String stampPath = stampInfo.getConfigPath();
        if (TextUtils.isEmpty(stampPath)) {
            return null;
        }
        // Clearing here leaves the map holding only the display built now.
        displayCache.clear();

        this.bounds = bounds;

        //解析日期，时间，拼接要显示的内容
        String text = "";
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(stampInfo.getTimeMillis());
        // Stays 0 for styles 0-2 and unknown types, which keeps the template's own text size.
        int textSize = 0;
        switch (stampInfo.getType()) {
            case 0:
                // 24-hour "HH:mm": 9:05 gives "09:05".
                text = formatTwoDigits(rightNow.get(Calendar.HOUR_OF_DAY)) + ":" + formatTwoDigits
                        (rightNow.get(Calendar.MINUTE));
                break;
            case 1:
                // 12-hour with an unpadded hour, showing hour 0 as 12: 00:05 gives "12:05am" and
                // 13:07 gives "1:07pm".
                text = (rightNow.get(Calendar.HOUR) == 0 ? 12 : rightNow.get(Calendar.HOUR)) + ":" + formatTwoDigits(rightNow.get(Calendar
                        .MINUTE));
                if (rightNow.get(Calendar.AM_PM) == Calendar.AM) {
                    text = text + "am";
                } else {
                    text = text + "pm";
                }
                break;
            case 2:
                // Same as style 0 without the colon: 21:30 gives "2130".
                text = formatTwoDigits(rightNow.get(Calendar.HOUR_OF_DAY)) + formatTwoDigits
                        (rightNow.get(Calendar.MINUTE));
                break;
            case 3:
                int weekDay = rightNow.get(Calendar.DAY_OF_WEEK);
                // Example: Tuesday is DAY_OF_WEEK 3, which maps to index 2, "TUESDAY".
                text = WEEKDAY_NAMES[(weekDay - 1) % WEEKDAY_NAMES.length];
                textSize = DensityUtil.dp2px(context, 30.0F);
                break;
            case 4:
                int day = rightNow.get(Calendar.DAY_OF_MONTH);
                int month = rightNow.get(Calendar.MONTH);
                // The day is not padded: March 5 gives "MARCH 5".
                text = MONTH_NAMES[month % MONTH_NAMES.length] + " " + day;
                textSize = DensityUtil.dp2px(context, 30.0F);
                break;
            // Unknown types leave the text empty.
            default:
                break;
        }

        //设置日期时间戳类
        EditorDisplay display = new EditorDisplay(appContext);
        //添加删除， 旋转按钮
        addControlIcons(display);

        //parse bean from config
        CtrlTransBean templateBean = parseTemplateBean(stampPath);
        if (templateBean != null) {
            // Takes the part of the path before its last separator, e.g. "a/b/stamp.json" gives
            // "a/b". A path with no separator makes lastIndexOf return -1, and substring then
            // throws.
            templateBean.setRootPath(stampPath.substring(0, stampPath.lastIndexOf(File.separator)));
        }

        if (templateBean != null) {
            templateBean.setText(text);
            display.setDisplay(templateBean.createDisplay(appContext));
        }

        // Falls back to an empty TextDisplay when the template failed to parse or produced
        // nothing, so the getDisplay() calls below are non-null.
        if (display.getDisplay() == null) {
            display.setDisplay(new TextDisplay(appContext, ""));
        }

        display.setOriginalRect(bounds);
        display.setDisplayRect(bounds);

        if (textSize != 0) {
            display.getDisplay().setTextSize((float) textSize);
        }
        // Receives null when the template failed to parse.
        display.getDisplay().setCtrlTransBean(templateBean);
        displayCache.put(stampInfo.getId(), display);
        return display;
    }

    /**
     * 获取日期时间戳控件，未缓存时重新创建
     *
     * @param context
     * @param stampInfo
     * @return
     */
    public EditorDisplay getDisplay(Context context, StampInfo stampInfo) {
        if (null == stampInfo) {
            return null;
        }
        EditorDisplay display = displayCache.get(stampInfo.getId());
        if (display == null) {
            // Clearing on a miss keeps the one-entry rule, even though buildDisplay clears again.
            displayCache.clear();
        }
        // The rebuild uses the stored bounds, not bounds from the caller.
        display = (display == null) ? buildDisplay(context, stampInfo, bounds) : display;
        return display;
    }

    /**
     * 获取日期时间戳预览图
     *
     * @param context
     * @param stampInfo
     * @return
     */
    public Bitmap getPreviewBitmap(Context context, StampInfo stampInfo) {
        // Previews survive display-cache clears; once a preview is stored it is reused for that id
        // until release. A null bitmap is not cached, so the next call tries again.
        if (null != bitmapCache.get(stampInfo.getId())) {
            return bitmapCache.get(stampInfo.getId());
        }
        EditorDisplay previewRecord = getDisplay(context, stampInfo);
        if (previewRecord == null || previewRecord.getDisplay() == null) {
            return null;
        }
        Bitmap originBmp = previewRecord.getDisplay().getBitmap();
        if (originBmp != null) {
            Bitmap scaledPreviewBmp = scaleBitmap(context, originBmp);
            bitmapCache.put(stampInfo.getId(), scaledPreviewBmp);
            return scaledPreviewBmp;
        }
        return null;
    }

    /**
     * 按屏幕宽度缩放预览图
     *
     * @param context
     * @param originBmp
     * @return
     */
    private Bitmap scaleBitmap(Context context, Bitmap originBmp) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Integer division runs first: a 1080px screen gives 360 * 0.6 = 216px.
        int maxInputWidth = (int) ((screenWidth / 3) * (1.0 - 0.40));
        if (originBmp.getWidth() <= 0 || originBmp.getHeight() <= 0) {
            return originBmp;
        }
        // Keeps the aspect ratio: 400x100 scaled to width 216 gives height 54.
        int newHeight = maxInputWidth * originBmp.getHeight() / originBmp.getWidth();
        // Passing false turns off bilinear filtering.
        return Bitmap.createScaledBitmap(originBmp, maxInputWidth, newHeight, false);
    }

    /**
     * 解析日期时间戳资源文件
     *
     * @param configPath
     * @return
     */
    private CtrlTransBean parseTemplateBean(String configPath) {
        String config = ConfigReader.read(appContext, configPath);
        try {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(config));
            // Lenient mode lets Gson accept relaxed JSON, such as unquoted names or comments.
            reader.setLenient(true);
            CtrlTransBean templateBean = gson.fromJson(reader, CtrlTransBean.class);
            return templateBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * release init cahce, you will recall build when next time reinit,or just finish
     * for memory has destoryed
     */
    public void release() {
        Iterator<Map.Entry<String, Bitmap>> itPreview = bitmapCache.entrySet().iterator();
        while (itPreview.hasNext()) {
            Bitmap bitmap = itPreview.next().getValue();
            // Skips bitmaps that are null or already recycled, so calling release twice does no
            // harm.
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // Removing through the iterator avoids ConcurrentModificationException and leaves the
            // map empty.
            itPreview.remove();
        }


        Iterator<Map.Entry<String, EditorDisplay>> itDisplay = displayCache.entrySet().iterator();
        while (itDisplay.hasNext()) {
            EditorDisplay display = itDisplay.next().getValue();
            if (null != display) {
                // Each cached display frees its own resources before its entry is removed.
                display.release();
            }
            itDisplay.remove();
        }
    }
}
