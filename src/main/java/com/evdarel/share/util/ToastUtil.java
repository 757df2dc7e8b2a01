package com.evdarel.share.util;

/** The share module's name for the app's ToastUtil. */
public class ToastUtil extends com.melnetor.util.ToastUtil {
}
