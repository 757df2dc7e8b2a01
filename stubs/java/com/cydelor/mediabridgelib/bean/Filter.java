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

    /** The bundle's folder name serves as its name in every language. */
    public String getName() {
        return bundlePath == null ? "" : bundlePath.substring(bundlePath.lastIndexOf('/') + 1);
    }

    public String getEnglishName() {
        return getName();
    }

    public String getParentName() {
        int end = bundlePath == null ? -1 : bundlePath.lastIndexOf('/');
        return end < 0 ? "" : bundlePath.substring(bundlePath.lastIndexOf('/', end - 1) + 1, end);
    }

    /** The default strength, in full. */
    public float getPercent() {
        return 1f;
    }

    /** 0: a plain filter; 1 would be one unlocked by a share. */
    public int getType() {
        return 0;
    }

    public String getVertextShader() {
        return VERTEX_SHADER;
    }

    public String getFragmentShader() {
        return FRAGMENT_SHADER;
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
