package com.seltezo.event;

import android.net.Uri;

/**
 * A web page to share: its link, title and thumbnail.
 */
public class ShareContent {
    public String link;
    public String title;
    public String thumb;
    public Uri thumbUri;
}
