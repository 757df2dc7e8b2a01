package com.evdarel.advanceditor.photoedit.font;

import com.evdarel.advanceditor.photoedit.timestamp.DisplayElement;

/**
 * The element of a text display (not a picture).
 */
public class TextElement extends DisplayElement {
}
