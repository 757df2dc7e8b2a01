// Stand-in for the beauty editor SDK's factory: it hands out the face tracker stand-in.
package com.evdarel.beautyedit;

import com.evdarel.advanceditor.editbase.face.FaceEditor;

public class BeautyEditFactory {

    public static FaceEditor createFaceEditor() {
        return new FaceEditor();
    }
}
