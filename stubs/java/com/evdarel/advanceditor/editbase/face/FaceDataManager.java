// Stand-in for the native face tracker under the name the cut-out screens use (see FaceEditor).
package com.evdarel.advanceditor.editbase.face;

public class FaceDataManager extends FaceEditor {
}
