package com.cydelor.editor.fixedcrop;

import com.cydelor.editor.crop.CropActivity;

/**
 * The fixed-ratio crop that the contest opens (route "guideline_fixed_crop_blur").
 */
public class GuidelineFixedCropBlurActivity extends CropActivity {
}
