/*
 * Takes the key-map editor through one edit the way a user would. It tags B's code, builds the
 * interceptor so the floating connect icon appears, then opens the panel and the editor. It maps
 * L2 to also press the tagged key and closes the editor. Clearing the in-memory keymap and
 * reloading from the activity shows the edit was stored, and reopening the editor shows that
 * resetting to default drops the added target.
 */
package com.xj.gamesir.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.xj.gamesir.sdk.floatwindow.CustomKeyMapView;
import com.xj.gamesir.sdk.floatwindow.MyWindowManager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** C4 key-map editor, opened from the panel's key-map button. */
public class KeyMapEditorTest extends ControllerTestBase {

    /**
     * The window most recently added through the window manager, read from Robolectric's shadow;
     * it is fetched again after each click because clicks add or replace the top window.
     */
    private View topWindow() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.get(views.size() - 1);
    }

    @Test
    public void anEditIsSavedReloadedAndReset() {
        CustomKeyMapView.setKeyTag(activity, 0x80, "跳");
        new InputInterceptor(activity, recorder);
        // Runs posted work so the connect icon's window exists before it is clicked.
        idle();
        topWindow().performClick();
        List<ImageButton> buttons = new ArrayList<>();
        ConnectPanelTest.collect(topWindow(), buttons);
        // The panel's first ImageButton is taken to be the key-map button.
        buttons.get(0).performClick();
        View editor = topWindow();
        assertTrue(editor instanceof CustomKeyMapView);

        // L2 also gives "跳" (B).
        findByText(editor, "L2").performClick();
        findByText(editor, "跳").performClick();
        findByText(editor, "确定").performClick();
        findByText(editor, "＜ 调整完毕").performClick();
        // The editor is closed and the connect icon is back.
        assertEquals("手柄", ((TextView) topWindow()).getText().toString());

        // Emptying the static map forces getKeyMaps(activity) to reload from storage, so the next
        // check proves the edit was saved and not only held in memory.
        CustomKeyMapView.keymap.clear();
        // L2's entry (0x1000) lists its own code first and then the added 0x80.
        assertEquals(Arrays.asList(0x1000, 0x80), CustomKeyMapView.getKeyMaps(activity).get(0x1000));

        // Opened directly this time, without going through the panel.
        MyWindowManager.createKeyMapWindow(activity);
        findByText(topWindow(), "恢复默认").performClick();
        // After the reset, L2's entry holds only its own code.
        assertEquals(Arrays.asList(0x1000), CustomKeyMapView.getKeyMaps(0x1000));
        // The reset leaves a window with the editor's title on top.
        TextView title = (TextView) findByText(topWindow(), "手柄按键调整");
        assertTrue(title != null);
    }
}
