package com.evdarel.advanceditor.photoedit.font;

import android.content.Context;
import android.graphics.Typeface;

import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.shop.mvp.model.ResourcePaths;
import com.evdarel.advanceditor.stampdata.StampCategoryManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts of the text page: the system's, those in the assets ("font/&lt;name&gt;/font.ttf" with
 * thumb.png) and those downloaded from the shop (category 12, thumb.png and a .ttf or .otf).
 */
public class FontLoader {

    public static List<FontItem> loadFonts(Context context) {
        List<FontItem> fonts = new ArrayList<>();
        fonts.add(new FontItem("Default", null, Typeface.DEFAULT, false));
        fonts.add(new FontItem("Serif", null, Typeface.SERIF, false));
        fonts.add(new FontItem("Mono", null, Typeface.MONOSPACE, false));
        for (String name : StampCategoryManager.listAssets(context, "font")) {
            fonts.add(loadFont(context, true, name));
        }
        return fonts;
    }

    /** The downloaded font of that name (fromAssets: a font of the assets instead). */
    public static FontItem loadFont(Context context, boolean fromAssets, String name) {
        if (fromAssets) {
            return new FontItem(name, "file:///android_asset/font/" + name + "/thumb.png",
                    Typeface.createFromAsset(context.getAssets(), "font/" + name + "/font.ttf"), false);
        }
        ResourceInfo info = new ResourceInfo(12, name);
        info.setEventname(name);
        File folder = new File(ResourcePaths.getResourcePath(info));
        Typeface typeface = Typeface.DEFAULT;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".ttf") || file.getName().endsWith(".otf")) {
                    typeface = Typeface.createFromFile(file);
                }
            }
        }
        return new FontItem(name, new File(folder, "thumb.png").getAbsolutePath(), typeface, true);
    }
}
