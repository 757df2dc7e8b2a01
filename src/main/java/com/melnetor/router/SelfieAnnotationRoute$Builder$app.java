/*
 * Resolves short route keys to fully qualified activity class names for callers that hold it as an
 * IProvider. The constructor fills a private HashMap with 19 fixed entries, and build only reads
 * it afterwards, so an instance's table does not change after construction.
 */
package com.melnetor.router;

import com.melnetor.selfie.route.IProvider;

import java.util.HashMap;

public class SelfieAnnotationRoute$Builder$app implements IProvider {
  /**
   * Raw map from key String to class-name String; build casts each value back to String.
   */
  private HashMap routes=new HashMap();

public SelfieAnnotationRoute$Builder$app(){          routes.put("makeup","com.seltezo.selfie.makeup.MakeupActivity");
          routes.put("editor","com.seltezo.selfie.editor.advance.EditorActivity");
          routes.put("webview","com.seltezo.event.WebActivity");
          routes.put("shop","com.seltezo.shop.ShopActivity");
          routes.put("makePoint","com.seltezo.point.ui.MakePointActivity");
          routes.put("bcthomepage","com.seltezo.beautycontest.HomePageActivity");
          routes.put("web/share","com.seltezo.share.WebShareActivity");
          routes.put("main","com.seltezo.selfie.MainActivity");
          routes.put("subsribeact","com.seltezo.selfie.subscribe.SubscribeActivity");
          routes.put("preedit","com.seltezo.selfie.editor.PreEditorActivity");
          routes.put("SettingWebActivity","com.seltezo.selfie.setting.SettingWebActivity");
          routes.put("dispatchact","com.seltezo.selfie.DispatchActivity");
          routes.put("personalworklist","com.seltezo.beautycontest.PersonalWorkActivity");
          routes.put("editorcut","com.seltezo.selfie.editor.advance.EditorCutActivity");
          routes.put("collageedit","com.seltezo.selfie.GalleryCollageActivity");
          routes.put("shop_combine","com.seltezo.shop.ShopCombineActivity");
          routes.put("share","com.seltezo.share.ShareActivity");
          routes.put("camera","com.seltezo.selfie.camera.CameraActivity");
          routes.put("gallery","com.seltezo.gallery.GalleryActivityExtend");}

  @Override
  public String build(String key) {
    if(routes==null|| routes.isEmpty()){
      return null;
    }

    // Lookup is exact and case-sensitive: build("camera") returns the CameraActivity class name,
    // while "Camera", "web" or null return null, the same value the empty-table guard gives.
    return  (String)routes.get(key);
  }
}
