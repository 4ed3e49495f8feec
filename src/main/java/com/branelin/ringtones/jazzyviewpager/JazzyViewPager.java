/*
 * Keeps a map from page position to the adapter's page object, so the child view now showing a
 * position can be found. Callers store each object with setObjectForPosition; findViewFromObject
 * reads it back and asks the adapter which attached child matches it.
 */
package com.branelin.ringtones.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {

    // Standard is ViewPager's own slide.
    public enum TransitionEffect {
        Standard
    }

    private TransitionEffect mEffect = TransitionEffect.Standard;
    private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(position, obj);
    }

    /**
     * Null when the position was never stored or when its page is no longer among the children.
     */
    public View findViewFromObject(int position) {
        Object o = mObjs.get(position);
        if (o == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (getAdapter().isViewFromObject(v, o)) {
                return v;
            }
        }
        return null;
    }
}
