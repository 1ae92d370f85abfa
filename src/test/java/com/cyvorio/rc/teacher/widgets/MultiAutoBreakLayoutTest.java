/*
 * Measures and lays out flow layouts with 100 by 40 children and a 10 interval in a space 250
 * wide. fill adds the children, measures with an exact width and unbounded height, and then lays
 * out at the measured height. Calling it again adds more children and re-measures everything.
 */
package com.cyvorio.rc.teacher.widgets;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 自动换行布局：一行放不下的子视图换到下一行；收起的 FlowLayout2 只显示前两行
 */
@RunWith(RobolectricTestRunner.class)
public class MultiAutoBreakLayoutTest {

    private static void fill(MultiAutoBreakLayout layout, int count) {
        layout.setInterval(10);
        for (int i = 0; i < count; i++) {
            layout.addView(new View(RuntimeEnvironment.getApplication()), new ViewGroup.MarginLayoutParams(100, 40));
        }
        layout.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout uses the measured height, so child positions follow the line breaks found during
        // measure.
        layout.layout(0, 0, 250, layout.getMeasuredHeight());
    }

    @Test
    public void childrenThatDoNotFitWrapToTheNextLine() {
        MultiAutoBreakLayout layout = new MultiAutoBreakLayout(RuntimeEnvironment.getApplication());
        // Two children need 100 + 10 + 100 = 210, which fits in 250, but a third would need 320,
        // so it wraps. The second child therefore sits at left 110 and the third at left 0, top 40
        // + 10 = 50, for a total height of 40 + 10 + 40 = 90.
        fill(layout, 3);
        assertEquals(2, layout.getLineCount());
        assertEquals(90, layout.getMeasuredHeight());
        assertEquals(110, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(50, layout.getChildAt(2).getTop());
    }

    @Test
    public void aShrunkFlowShowsTwoLines() {
        FlowLayout2 layout = new FlowLayout2(RuntimeEnvironment.getApplication());
        fill(layout, 9);
        // Nine children at two per line make 5 lines, yet shrunk mode measures only two of them:
        // 40 + 10 + 40 = 90.
        assertEquals(5, layout.getLineCount());
        assertEquals(90, layout.getMeasuredHeight());

        layout.setMode(FlowLayout2.Status.EXAPND);
        // fill with a count of 0 adds nothing and only re-measures, so the same nine children are
        // measured in expanded mode: 5 × 40 + 4 × 10 = 240.
        fill(layout, 0);
        assertEquals(240, layout.getMeasuredHeight());
    }
}
