// Stand-in for appcompat's ContextThemeWrapper on the test class path (the app does not use appcompat): Glide's drawable loader names this class, so without it Glide cannot load a placeholder; Glide then finds no AppCompatResources and loads the drawable itself.
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, 0);
    }
}
