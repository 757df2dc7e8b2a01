// Stand-in for the analytics SDK (not rebuilt here): counts the shuffles and sends the count to the log through StatApi.
package com.melnetor.track;

import android.content.Context;

public class RandomFilterStat extends com.melnetor.stat.StatApi {
    private int count;

    public void increase() {
        count++;
    }

    public void commit(Context context) {
        if (count > 0) {
            onEvent(context, "camera_random_filter", "count", String.valueOf(count));
            count = 0;
        }
    }
}
