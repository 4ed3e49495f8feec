/*
 * A plain FrameLayout, built only in code through its Context constructor.
 */
package com.branelin.ringtones.jazzyviewpager;

import android.content.Context;
import android.widget.FrameLayout;

public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context) {
        super(context);
    }
}
