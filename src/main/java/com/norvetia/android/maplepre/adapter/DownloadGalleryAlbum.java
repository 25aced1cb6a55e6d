package com.norvetia.android.maplepre.adapter;

import android.content.Context;

/**
 * Saves one gallery picture, given by its fileblob address, the way DownloadFileFromURL saves a
 * file: into the Download folder under the name the server gives, then opens it.
 */
public class DownloadGalleryAlbum extends DownloadFileFromURL {

    public DownloadGalleryAlbum(Context context) {
        super(context);
    }
}
