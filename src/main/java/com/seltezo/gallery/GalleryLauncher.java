/*
 * Opens the gallery in four modes through the Gallery builder. Three modes attach the same two
 * actions, built from the caller's activity. One routes the picked photo's path to the share
 * screen; the other routes to the dispatch screen with return type 2. These modes add the ad cell
 * unless isVideo is true, then run in GalleryActivityExtend. The multi-choice mode instead allows
 * up to 9 photos and runs in GalleryMultiActivityExtend.
 */
package com.seltezo.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melnetor.gallery.Gallery;
import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.route.Router;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryLauncher {
    /**
     * The gallery type is fixed at 17, and the caller's listener receives the chosen photo.
     */
    public static void openGallery(final Activity activity, boolean isVideo, int requestCode, OnResultListener<PhotoInfo> result) {
        Property.Action uninstalled = new Property.Action(new OnResultListener<PhotoInfo>() {
            @Override
            public Intent onResultAttached(PhotoInfo data) {
                return buildDispatchIntent(data);
            }

            // The photo is not used. The intent only carries shareActivityReturnType 2 and is
            // built from the application context.
            public Intent buildDispatchIntent(PhotoInfo photo) {
                final Intent intent;
                intent = Router.getInstance().build("dispatchact")
                        .putExtra("shareActivityReturnType", 2)
                        .getIntent(activity.getApplicationContext());
                return intent;
            }
        });

        Property.Action action = new Property.Action(new OnResultListener<PhotoInfo>() {
            @Override
            public Intent onResultAttached(PhotoInfo data) {
                return buildShareIntent(data);
            }

            public Intent buildShareIntent(PhotoInfo photoInfo) {
                // A null photo gives a null intent. Otherwise the photo's _data path is passed as
                // shareImagePath, with call source 5.
                if (photoInfo != null) {
                    Intent intent = Router.getInstance()
                            .build("share")
                            .putExtra("shareImagePath", photoInfo._data)
                            .putExtra("shareActivityCallFromBrowseimage", 5)
                            .getIntent(activity);
                    return intent;
                }

                return null;
            }
        });

        // When isVideo is true, null is passed to add instead of an AdsTypeItem, so no ad cell is
        // supplied from here.
        Gallery gallery = Gallery.build(17)
                .enableShare(action)
                .externAction(uninstalled)
                .add(isVideo ? null : new AdsTypeItem())
                .listen(result);

        gallery.exec(activity, requestCode, GalleryActivityExtend.class);
    }

    /**
     * Uses the same share and dispatch actions as openGallery, with the dispatch action also wired
     * to the camera entry. The picked photo goes to the editor screen, not to a caller's listener.
     */
    public static void openGalleryForEdit(final Activity activity, boolean isVideo, int requestCode) {
        Property.Action uninstalled = new Property.Action(new OnResultListener<PhotoInfo>() {
            @Override
            public Intent onResultAttached(PhotoInfo data) {
                return buildDispatchIntent(data);
            }

            public Intent buildDispatchIntent(PhotoInfo photo) {
                final Intent intent;
                intent = Router.getInstance().build("dispatchact")
                        .putExtra("shareActivityReturnType", 2)
                        .getIntent(activity.getApplicationContext());
                return intent;
            }
        });

        Property.Action action = new Property.Action(new OnResultListener<PhotoInfo>() {
            @Override
            public Intent onResultAttached(PhotoInfo data) {
                return buildShareIntent(data);
            }

            public Intent buildShareIntent(PhotoInfo photoInfo) {
                if (photoInfo != null) {
                    Intent intent = Router.getInstance()
                            .build("share")
                            .putExtra("shareImagePath", photoInfo._data)
                            .putExtra("shareActivityCallFromBrowseimage", 5)
                            .getIntent(activity);
                    return intent;
                }

                return null;
            }
        });

        Gallery gallery = Gallery.build(17)
                .enableCamera(uninstalled)
                .enableShare(action)
                .externAction(uninstalled)
                .add(isVideo ? null : new AdsTypeItem())
                .listen(new OnResultListener<PhotoInfo>() {
                    @Override
                    public Intent onResultAttached(PhotoInfo data) {
                        return buildEditorIntent(data);
                    }

                    // The photo must be non-null, because its _data path is read directly to build
                    // a file Uri. The intent is limited to this app's package and sets switch mode
                    // 0 and call source 4.
                    public Intent buildEditorIntent(PhotoInfo photoInfo) {
                        Intent intent = Router.getInstance()
                                .build("editor")
                                .setPackage(activity.getPackageName())
                                .setData(Uri.fromFile(new File(photoInfo._data)))
                                .putExtra("extra_switch_mode", 0)
                                .putExtra("shareActivityCallFromBrowse", 4)
                                .getIntent(activity);
                        return intent;
                    }
                });

        gallery.exec(activity, requestCode, GalleryActivityExtend.class);
    }


    /**
     * Same as openGallery, except the caller chooses the gallery type passed to Gallery.build.
     */
    public static void openGalleryWithType(final Activity activity, boolean isVideo, int requestCode, OnResultListener<PhotoInfo> result, int galleryType) {
        Property.Action uninstalled = new Property.Action(new OnResultListener<PhotoInfo>() {
            @Override
            public Intent onResultAttached(PhotoInfo data) {
                return buildDispatchIntent(data);
            }

            public Intent buildDispatchIntent(PhotoInfo photo) {
                final Intent intent;
                intent = Router.getInstance().build("dispatchact")
                        .putExtra("shareActivityReturnType", 2)
                        .getIntent(activity.getApplicationContext());
                return intent;
            }
        });

        Property.Action action = new Property.Action(new OnResultListener<PhotoInfo>() {
            @Override
            public Intent onResultAttached(PhotoInfo data) {
                return buildShareIntent(data);
            }

            public Intent buildShareIntent(PhotoInfo photoInfo) {
                if (photoInfo != null) {
                    Intent intent = Router.getInstance()
                            .build("share")
                            .putExtra("shareImagePath", photoInfo._data)
                            .putExtra("shareActivityCallFromBrowseimage", 5)
                            .getIntent(activity);
                    return intent;
                }

                return null;
            }
        });


        Gallery gallery = Gallery.build(galleryType)
                .enableShare(action)
                .externAction(uninstalled)
                .add(isVideo ? null : new AdsTypeItem())
                .listen(result);

        gallery.exec(activity, requestCode, GalleryActivityExtend.class);
    }

    /**
     * Uses gallery type 1 with multi-choice capped at 9 photos. No share action, extra action or
     * ad cell is attached.
     */
    public static void openMultiGallery(final Activity activity, int requestCode) {
        Gallery gallery = Gallery.build(1)
                .multiChoice()
                .multiMaxNumber(9)
                .listen(new OnResultListener<List<PhotoInfo>>() {
                    @Override
                    public Intent onResultAttached(List<PhotoInfo> data) {
                        return buildCollageIntent(data);
                    }

                    public Intent buildCollageIntent(List<PhotoInfo> photoInfo) {
                        // A null or empty selection returns null. Otherwise the list is copied
                        // into an ArrayList, because putParcelableArrayListExtra accepts only an
                        // ArrayList.
                        if (photoInfo == null || photoInfo.isEmpty()) {
                            return null;
                        }
                        final ArrayList<PhotoInfo> infos = new ArrayList<PhotoInfo>(photoInfo.size());
                        infos.addAll(photoInfo);
                        Intent intent = Router.getInstance()
                                .build("collageedit")
                                .putParcelableArrayListExtra("key_photos", infos)
                                .getIntent(activity);
                        return intent;
                    }
                });
        gallery.exec(activity, requestCode, GalleryMultiActivityExtend.class);
    }
}
