package com.melnetor.config;

/** com.melnetor.util.AppGlobals under the name the preview frame view uses. */
public class AppGlobals extends com.melnetor.util.AppGlobals {
}
