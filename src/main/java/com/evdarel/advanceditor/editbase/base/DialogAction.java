package com.evdarel.advanceditor.editbase.base;

/** What a purchase or unlock dialog reports back to the editor page that opened it. */
public interface DialogAction extends ResultCallback {
}
