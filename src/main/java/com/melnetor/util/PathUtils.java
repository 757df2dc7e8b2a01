package com.melnetor.util;

/** PathUtil under the name CaptureSaver uses. */
public class PathUtils extends PathUtil {
}
