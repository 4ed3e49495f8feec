/*
 * Shows a short toast with the given text from any caller's context.
 */
package com.branelin.ringtones.jazzyviewpager;

import android.content.Context;
import android.widget.Toast;

public class Util {

    public static void makeToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
