/*
 * Parses one makeup element from a JSON string into a serializable value that holds an image name,
 * up to five integer parameters, up to four rect values, a filter type and a makeup code.
 * createByJson picks one of two shapes by the "MakeUp" code. For a warp code, only
 * "FaceMeshParameter" is kept, in the first parameter slot. Every other code reads "SCName",
 * "ORGBA" and "Rect", and may multiply the first ORGBA value by the caller's scale, depending on
 * the category and code. Malformed JSON makes it return null.
 */
package com.evdarel.advanceditor.photoedit.beautyMakeup;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴纸素材信息
 */
public class FaceEle implements Serializable {
    public String srcImg;
    /**
     * Holds up to five ORGBA integers. Slot 0 also carries the mesh parameter for warp elements,
     * and it is the only slot that scaling touches.
     */
    private int[] orga = new int[5];
    /**
     * Holds up to four integers parsed from the "Rect" string; extra values are dropped and
     * missing ones stay 0.
     */
    private int[] scSize = new int[4];
    private int filterType;
    public int makeUpType;
    private boolean isWarp;

    public static FaceEle createByJson(String jsonStr, float scale, BeautyMakeupType type) {
        FaceEle ele = null;
        try {
            JSONObject object = new JSONObject(jsonStr);
            int makeUpTypeValue = object.optInt("MakeUp");
            // These six codes mark warp elements, which get no image name, ORGBA or Rect parsing.
            if (makeUpTypeValue == 50 || makeUpTypeValue == 56 || makeUpTypeValue == 57 || makeUpTypeValue == 62 || makeUpTypeValue == 63 || makeUpTypeValue == 94) {
                ele = new FaceEle();
                ele.isWarp = true;
                ele.makeUpType = makeUpTypeValue;
                ele.filterType = object.optInt("Filter");
                ele.orga[0] = object.optInt("FaceMeshParameter");
            } else {
                ele = new FaceEle();
                ele.isWarp = false;
                ele.makeUpType = makeUpTypeValue;
                ele.filterType = object.optInt("Filter");
                ele.srcImg = object.optString("SCName");
                // Images whose name contains "bub" are exempt from the scaling below; an empty or
                // absent SCName never counts as a bubble.
                boolean isBubble = !TextUtils.isEmpty(ele.srcImg) && ele.srcImg.contains("bub");
                String orgStr = object.optString("ORGBA");
                if (!TextUtils.isEmpty(orgStr)) {
                    // The last character is dropped before splitting, so "10,20,30," becomes
                    // ["10","20","30"] and orga becomes {10,20,30,0,0}.
                    String[] orgEles = orgStr.substring(0, orgStr.length() - 1).split(",");

                    for (int i = 0; i < orgEles.length && i < ele.orga.length; i++) {
                        // A non-numeric entry throws NumberFormatException, which neither catch
                        // below handles, so it reaches the caller.
                        ele.orga[i] = Integer.parseInt(orgEles[i]);
                    }
                    if (!isBubble) {
                        // STYLE scales slot 0 for every code; the other categories scale only
                        // their listed codes. Example: LIPS with code 5, orga[0]=81 and scale 1.25
                        // gives 101.25, which the cast truncates to 101.
                        switch (type) {
                            case STYLE:
                                ele.orga[0] = (int) (ele.orga[0] * scale);
                                break;
                            case LIPS:
                                if (makeUpTypeValue == 5) {
                                    ele.orga[0] = (int) (ele.orga[0] * scale);
                                }
                                break;
                            case EYEBROW:
                                if (makeUpTypeValue == 9 || makeUpTypeValue == 10) {
                                    ele.orga[0] = (int) (ele.orga[0] * scale);
                                }
                                break;
                        case EYESHADOW:
                            if (makeUpTypeValue == 107 || makeUpTypeValue == 108) {
                                ele.orga[0] = (int) (ele.orga[0] * scale);
                            }
                            break;
                        case BLUSH:
                            if (makeUpTypeValue == 101) {
                                ele.orga[0] = (int) (ele.orga[0] * scale);
                            }
                            break;
                        case TRIMMING:
                            if (makeUpTypeValue == 102 || makeUpTypeValue == 104) {
                                ele.orga[0] = (int) (ele.orga[0] * scale);
                            }
                            break;
                            default:
                                break;
                        }
                    }
                }

                String rectStr = object.optString("Rect");
                if (!TextUtils.isEmpty(rectStr)) {
                    // Same format as ORGBA: "0,0,300,200," yields scSize {0,0,300,200}.
                    String[] rectArray = rectStr.substring(0, rectStr.length() - 1).split(",");
                    for (int i = 0; i < rectArray.length && i < ele.scSize.length; i++) {
                        ele.scSize[i] = Integer.parseInt(rectArray[i]);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON syntax error is thrown before ele is assigned, so null is returned.
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return ele;
    }

    @Override
    public String toString() {
        return "FaceEle{" +
                "scImg='" + srcImg + '\'' +
                ", orga=" + Arrays.toString(orga) +
                ", scSize=" + Arrays.toString(scSize) +
                ", filterType=" + filterType +
                ", makeUpType=" + makeUpType +
                ", isWarp=" + isWarp +
                '}';
    }
}
