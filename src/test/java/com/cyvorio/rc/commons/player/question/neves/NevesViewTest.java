/*
 * Checks how a tangram question reads its content: text with no "##" marker still binds, and text
 * with only one marker yields no piece map.
 */
package com.cyvorio.rc.commons.player.question.neves;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 七巧板：题目内容里 "##" 之间是图形的 JSON
 */
@RunWith(RobolectricTestRunner.class)
public class NevesViewTest {

    @Test
    public void contentWithoutTwoMarkersBindsNoPieces() {
        NevesView view = new NevesView(RuntimeEnvironment.getApplication());
        NevesView.NevesExamInfo info = new NevesView.NevesExamInfo();
        info.content = "七巧板";
        // Content with no marker binds and returns the same view.
        assertSame(view, view.bindExamInfo(info));
        info.content = "七巧板##{}";
        // A single "##" gives no section between two markers, so buildPieceMap returns null.
        assertNull(NevesView.NevesExamInfo.buildPieceMap(info));
    }
}
