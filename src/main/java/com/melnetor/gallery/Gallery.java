package com.melnetor.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melnetor.gallery.version2.AbstractTypeItem;
import com.seltezo.gallery.GalleryActivityExtend;

/**
 * Builder that sets up a gallery screen and opens it.
 */
public class Gallery {
    /** The settings of the gallery opened last; its screen takes them in onCreate. */
    public static Property current = null;

    private Property property = new Property();

    /**
     * The type is the caller's kind of gallery; every type lists the device's photos.
     */
    public static Gallery build(int type) {
        return new Gallery();
    }

    public Gallery multiChoice() {
        property.multiChoice = true;
        return this;
    }

    public Gallery multiMaxNumber(int max) {
        property.maxNumber = max;
        return this;
    }

    /**
     * At most max and at least min photos may be confirmed.
     */
    public Gallery multiLimitNumber(int max, int min) {
        property.maxNumber = max;
        property.minNumber = min;
        return this;
    }

    public Gallery enableShare(Property.Action action) {
        property.mapActions.put("share", action);
        return this;
    }

    public Gallery enableCamera(Property.Action action) {
        property.mapActions.put("camera", action);
        return this;
    }

    public Gallery externAction(Property.Action action) {
        property.mapActions.put("extern", action);
        return this;
    }

    /**
     * Adds an extra item to the grid at its position; null adds nothing.
     */
    public Gallery add(AbstractTypeItem item) {
        if (item != null) {
            property.typeItems.add(item);
        }
        return this;
    }

    /** Labels the confirm button of the photo browser. */
    public Gallery overrideBrowseConfirm(Property.Action action) {
        property.mapActions.put("browseconfirmbtn", action);
        return this;
    }

    public Gallery listen(OnResultListener listener) {
        property.listener = listener;
        return this;
    }

    public void exec(Activity activity, int requestCode, Class<? extends Activity> cls) {
        current = property;
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public void exec(Activity activity, Class<? extends Activity> cls) {
        current = property;
        activity.startActivity(new Intent(activity, cls));
    }

    /** Opens the single-pick gallery screen from any context; the listener hears the photo. */
    public void exec(Context context) {
        current = property;
        Intent intent = new Intent(context, GalleryActivityExtend.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
