/*
 * Forwards the host activity's lifecycle to one listener: each overridden callback first runs
 * Fragment's own method, then calls the matching listener method if a listener is set.
 */
package com.melnetor.base;

import android.app.Fragment;
import android.os.Bundle;

/**
 * A fragment without a view that tells its listener of its host activity's lifecycle.
 */
public class LifeCycleFragment extends Fragment {

    public interface LifeCycleListener {
        void onCreate();

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();
    }

    private LifeCycleListener listener;

    /**
     * A later call replaces the listener and null stops forwarding; events that happened before
     * the call are not replayed.
     */
    public void setLifeCycleListener(LifeCycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super runs first in every callback, as Fragment requires for its lifecycle methods.
        super.onCreate(savedInstanceState);
        if (listener != null) listener.onCreate();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) listener.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) listener.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) listener.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listener != null) listener.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) listener.onDestroy();
    }
}
