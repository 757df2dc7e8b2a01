// Stand-in for the media library's filter bundle (its shaders are stored encrypted for the GL
// engine, not decoded here): it keeps the bundle path and offers plain pass-through shaders.
package com.cydelor.mediabridgelib.bean;

import android.content.Context;
import android.text.TextUtils;

public class Filter {
    private static final String VERTEX_SHADER = "attribute vec4 position;\nattribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate;\n}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\nvarying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\nvoid main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n";

    private final String bundlePath;
    public String mRoot;

    public Filter(Context context, String bundlePath) {
        this.bundlePath = bundlePath;
        this.mRoot = bundlePath;
    }

    public String getPath() {
        return bundlePath;
    }

    /** The filter's name: the last part of its bundle path. */
    public String getEnglishName() {
        return bundlePath.substring(bundlePath.lastIndexOf('/') + 1);
    }

    /** The group the filter belongs to: the folder holding its bundle. */
    public String getParentName() {
        int end = bundlePath.lastIndexOf('/');
        return end <= 0 ? "" : bundlePath.substring(bundlePath.lastIndexOf('/', end - 1) + 1, end);
    }

    /** The strength a filter starts at. */
    public float getPercent() {
        return 0.7F;
    }

    public String getVertextShader() {
        return VERTEX_SHADER;
    }

    public String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    /** The bundle's folder name. */
    public String getName() {
        return getEnglishName();
    }

    /** 1 for a bundle under "share/", which a share unlocks; else 0. */
    public int getType() {
        return "share".equals(getParentName()) ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Filter && TextUtils.equals(bundlePath, ((Filter) o).bundlePath);
    }

    @Override
    public int hashCode() {
        return bundlePath == null ? 0 : bundlePath.hashCode();
    }
}
