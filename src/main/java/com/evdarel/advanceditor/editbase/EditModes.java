package com.evdarel.advanceditor.editbase;

/** EditorMode under the name EditorCutActivity uses. */
public class EditModes extends EditorMode {
}
