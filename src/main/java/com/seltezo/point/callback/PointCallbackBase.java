/*
 * Empty base class that ExchangeHandler and PointDetailHandler both extend.
 */
package com.seltezo.point.callback;

public class PointCallbackBase {
}
