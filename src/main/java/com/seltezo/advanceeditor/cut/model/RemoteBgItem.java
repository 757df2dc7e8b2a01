package com.seltezo.advanceeditor.cut.model;

/**
 * A background of the shop, locked until its picture is fetched.
 */
public class RemoteBgItem extends BgItem {
}
