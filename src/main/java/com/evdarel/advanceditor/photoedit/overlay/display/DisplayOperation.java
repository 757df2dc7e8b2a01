package com.evdarel.advanceditor.photoedit.overlay.display;

import com.evdarel.advanceditor.photoedit.timestamp.EditorDisplay;

/**
 * What a layer of displays tells its page: a display selected, tapped, removed or changed, or the
 * selection cleared.
 */
public class DisplayOperation {

    public interface Listener {
        void onCleared();

        void onDisplayClicked(EditorDisplay display);

        void onDisplaySelected(int index);

        void onDisplayRemoved(int index);

        void onDisplayChanged(int index);
    }
}
