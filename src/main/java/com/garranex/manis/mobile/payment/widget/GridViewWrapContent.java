/*
 * GridView that sizes its height to fit every row rather than scrolling within a bounded height.
 */
package com.garranex.manis.mobile.payment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class    GridViewWrapContent extends GridView {
    private String className = getClass().getSimpleName();

    public GridViewWrapContent(Context context) {
        super(context);
    }

    public GridViewWrapContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWrapContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
     * size it can encode; with AT_MOST the grid takes its full content height, and the incoming
     * height spec is ignored.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // measure with the largest possible height so all rows are shown
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST));

    }
}
