package com.norvetia.android.maplepre.adapter;

import android.content.Context;

/**
 * Downloads a syllabus attachment into the Download folder, named as the server's
 * Content-Disposition header says; the same work as DownloadFileFromURL.
 */
public class DownloadSyllabusFromURL extends DownloadFileFromURL {

    public DownloadSyllabusFromURL(Context context) {
        super(context);
    }
}
