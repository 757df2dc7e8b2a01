package com.evdarel.advanceditor.photoedit.timestamp;

/**
 * What a display's control icon does when it is tapped or dragged.
 */
public class IconEvent {

    public enum Type {
        COPY, DELETE, ROTATE
    }
}
