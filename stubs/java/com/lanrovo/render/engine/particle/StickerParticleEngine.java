// Stand-in for the render engine's particle engine (not rebuilt here): it draws no particles.
package com.lanrovo.render.engine.particle;

import android.content.Context;

public class StickerParticleEngine {

    public StickerParticleEngine(Context context, String path, String[] particleInfos) {
    }

    public void draw(float[][] params) { }
    public void drawCache() { }
    public void setLandMarks(float[][] landmarks, int points, int faces, boolean frontCamera) { }
    public void onPause() { }
    public void release() { }
}
