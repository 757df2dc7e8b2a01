/*
 * Robolectric tests of editor rules: EditorHistory keeps an original plus a capped list of steps
 * with undo, redo and a commit that drops redo; EditorMode reports which modes need a face and
 * which are valid; EditorViewFactory maps each mode to a page class.
 */
package com.evdarel.advanceditor.editbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evdarel.advanceditor.editbase.factory.EditorViewFactory;
import com.evdarel.advanceditor.photoedit.view.EditorViewAdjust;
import com.evdarel.advanceditor.photoedit.view.EditorViewBeautyMakeup;
import com.evdarel.advanceditor.photoedit.view.EditorViewSexy;
import com.evdarel.advanceditor.photoedit.view.EditorViewSlim;
import com.evdarel.advanceditor.photoedit.view.EditorViewStamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

    /**
     * Each call gives a new instance, so assertSame can tell the original and the committed
     * bitmaps apart.
     */
    private static Bitmap bitmap() {
        return Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void historyKeepsTheOriginalAndAtMostMaxStepsAndACommitDropsRedo() {
        EditorHistory history = new EditorHistory();
        Bitmap original = bitmap();
        history.setOriginal(original);
        assertFalse(history.canUndo());
        assertNull(history.undo());
        Bitmap first = bitmap();
        history.commit(first);
        // Runs MAX_STEPS + 2 times after the first commit, so MAX_STEPS + 3 commits in all; with
        // MAX_STEPS 10 that is 13 commits and only 10 steps kept.
        for (int i = 1; i < EditorHistory.MAX_STEPS + 3; i++) {
            history.commit(bitmap());
        }
        assertEquals(EditorHistory.MAX_STEPS, history.getStepCount());
        for (int i = 0; i < EditorHistory.MAX_STEPS; i++) {
            history.undo();
        }
        // The original is not counted as a step: after undoing every step the count is 0 and the
        // original is current.
        assertEquals(0, history.getStepCount());
        assertSame(original, history.getCurrent());
        assertSame(original, history.showOriginal(true));

        Bitmap branch = bitmap();
        // Redo brings back one step, and committing then gives 2 steps and leaves nothing to redo.
        history.redo();
        history.commit(branch);
        assertEquals(2, history.getStepCount());
        assertFalse(history.canRedo());
        // showOriginal(false) gives back the current step, here the branch.
        assertSame(branch, history.showOriginal(false));
    }

    @Test
    public void modesThatNeedAFaceAndValidModes() {
        for (int mode : new int[]{7, 8, 9, 10, 17, 19, 24, 25, 49, 97}) {
            assertTrue("face " + mode, EditorMode.needsFace(mode));
        }
        for (int mode : new int[]{0, 2, 4, 5, 6, 14, 18, 41, 42, 43, 44, 98}) {
            assertFalse("no face " + mode, EditorMode.needsFace(mode));
        }
        assertTrue(EditorMode.isValid(43));
        // Mode 1003 is checked through EditModes, not EditorMode.
        assertTrue(EditModes.isValid(1003));
        assertFalse(EditorMode.isValid(3));
        assertFalse(EditorMode.isValid(-1));
    }

    @Test
    public void factoryGivesEachModeItsPage() {
        Activity activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        EditorData data = new EditorData(activity);
        data.setImage(bitmap());
        assertTrue(EditorViewFactory.create(activity, data, 2) instanceof EditorViewStamp);
        assertTrue(EditorViewFactory.create(activity, data, 43) instanceof EditorViewSlim);
        assertTrue(EditorViewFactory.create(activity, data, 44) instanceof EditorViewSexy);
        assertTrue(EditorViewFactory.create(activity, data, 49) instanceof EditorViewBeautyMakeup);
        // Each of these modes gets an EditorViewAdjust page that keeps the requested mode as its
        // edit mode.
        for (int mode : new int[]{4, 5, 14, 20, 41, 45, 98}) {
            assertEquals(mode, EditorViewFactory.create(activity, data, mode).getEditMode());
            assertTrue(EditorViewFactory.create(activity, data, mode) instanceof EditorViewAdjust);
        }
        // Only some adjust modes have a strength: 14 does, 20 does not.
        assertTrue(EditorViewAdjust.hasStrength(14));
        assertFalse(EditorViewAdjust.hasStrength(20));
    }
}
