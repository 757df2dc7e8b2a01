// Stand-in for the analytics SDK's product events (not rebuilt here): StatApi writes them to the log.
package com.melnetor.stats;

import com.melnetor.stat.StatApi;

public class ProductSourceResolver extends StatApi {
}
