package com.evdarel.sticker.server.response;

/**
 * A sticker as the sticker server lists it.
 */
public class Sticker {
}
