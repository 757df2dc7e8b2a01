// Stand-in for the analytics SDK (not rebuilt here): the events go to the log through StatApi.
package com.melnetor.analytics;

import com.melnetor.stat.StatApi;

public class BuyClickStats extends StatApi {
}
