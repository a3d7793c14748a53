package com.selmetor.fingerprint.lock.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The thumbnail strip. setScrollXY keeps it at the given scroll x after a thumbnail is tapped.
 */
public class MyScrollView extends HorizontalScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollXY(int x) {
        scrollTo(x, getScrollY());
    }
}
