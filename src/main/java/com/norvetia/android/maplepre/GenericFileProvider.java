/*
 * Subclasses the support library FileProvider without changes, so it can be registered under its
 * own class name.
 */
package com.norvetia.android.maplepre;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
