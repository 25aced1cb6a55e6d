/*
 * Callback contract through which a caller asks the implementer to show a dialog built from the
 * given context and texts.
 */
package com.norvetia.android.maplepre.Interface;

import android.content.Context;

public interface ContextPass {
    void showDialog(Context context, String title, String message, String positiveButton, String negativeButton, String dialogType, String positiveText);
}
