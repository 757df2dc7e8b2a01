// Stand-in for the analytics SDK (not rebuilt here): the events go to the log through StatApi.
package com.melnetor.stat;

public class ParamEventStat extends StatApi {
}
