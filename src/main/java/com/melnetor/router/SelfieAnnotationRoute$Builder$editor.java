/*
 * Maps three crop-related route keys to editor activity class names through IProvider.build; a key
 * outside this table, or null, yields null, as an empty table would.
 */
package com.melnetor.router;

import com.melnetor.selfie.route.IProvider;

import java.util.HashMap;

public class SelfieAnnotationRoute$Builder$editor implements IProvider {
  private HashMap routes=new HashMap();

public SelfieAnnotationRoute$Builder$editor(){          routes.put("image_fixed_crop","com.cydelor.editor.crop.CropActivity");
          routes.put("guideline_fixed_crop_blur","com.cydelor.editor.fixedcrop.GuidelineFixedCropBlurActivity");
          routes.put("guideline_fixed_crop","com.cydelor.editor.fixedcrop.GuidelineFixedCropActivity");}

  @Override
  public String build(String key) {
    if(routes==null|| routes.isEmpty()){
      return null;
    }

    return  (String)routes.get(key);
  }
}
