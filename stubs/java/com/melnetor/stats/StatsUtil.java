// Stand-in for the analytics SDK's event helper (not rebuilt here): the events go to StatApi's log.
package com.melnetor.stats;

import com.melnetor.stat.StatApi;

public class StatsUtil extends StatApi {
}
