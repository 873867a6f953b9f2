package com.xj.gamesir.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.xj.gamesir.sdk.model.TouchMode;
import com.xj.gamesir.sdk.receiver.CodeReceiverHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** C5 combos and C6 touchpad, on reports broadcast to the interceptor's receiver. */
public class ComboAndTouchpadTest extends ControllerTestBase {
    private static final float[] REST = new float[8];

    private List<String> comboLog() {
        List<String> log = new ArrayList<>();
        for (CompositeButtonEvent e : recorder.combos) {
            log.add(e.getCompositeName() + (e.getAction() == 0 ? " down" : " up"));
        }
        return log;
    }

    @Test
    public void aComboFiresWhenExactlyItsKeysAreHeld() {
        new InputInterceptor(activity, recorder);
        Map<Integer, List<String>> combos = new HashMap<>();
        combos.put(0, Arrays.asList("jump", "64", "128"));
        Map<Integer, Map<Integer, List<String>>> byPlayer = new HashMap<>();
        byPlayer.put(1, combos);
        new CodeReceiverHelper(2, recorder).setAllCompositeButton(byPlayer);

        sendReport(pressed(), REST, null);
        sendReport(pressed(0, 1), REST, null);
        sendReport(pressed(), REST, null);
        assertEquals(Arrays.asList("jump down", "jump up"), comboLog());
        assertEquals(Arrays.asList("down 64", "down 128", "up 64", "up 128"), recorder.buttonLog());

        // A third key already held makes it no longer the combo.
        sendReport(pressed(2), REST, null);
        sendReport(pressed(0, 1, 2), REST, null);
        assertEquals(2, recorder.combos.size());
    }

    @Test
    public void inOriginalModeTouchPointsPassThrough() {
        new InputInterceptor(activity, recorder);
        float[] axes = {0, 0, 0.3f, -0.4f, 0, 0, 0, 0};
        sendReport(pressed(), axes, new int[]{1, 300, 200, 0});
        assertArrayEquals(new int[]{300, 200}, recorder.touches.get(0));
        assertEquals(0.3f, recorder.axes.get(0).getRight3DZ(), 0f);
    }

    @Test
    public void inAbxyModeARegionIsAButtonAndANailReplaysItsLastMovesOnRelease() {
        new InputInterceptor(activity, recorder);
        G5TouchBtnsManager manager = G5TouchBtnsManager.getInstance();
        manager.setMode(TouchMode.ABXYMode);
        manager.setButtonData(G5TouchBtnsManager.G5BtnID.TouchpadRight, false, true, 10000, 5);
        CodeReceiverHelper.setG5TouchBtnsManager(manager);
        float[] axes = {0, 0, 0.9f, 0.9f, 0, 0, 0, 0};

        sendReport(pressed(), axes, new int[]{0, 0, 0, 0});
        sendReport(pressed(), axes, new int[]{1, 480, 256, 0});
        sendReport(pressed(), axes, new int[]{1, 480, 300, 0});
        sendReport(pressed(), axes, new int[]{1, 470, 320, 0});
        int before = recorder.axes.size();
        sendReport(pressed(), axes, new int[]{0, 0, 0, 0});

        // Right region = index 1 = B (128); the two moved samples are replayed, then the report's own event.
        assertEquals(Arrays.asList("down 128", "up 128"), recorder.buttonLog());
        assertEquals(3, recorder.axes.size() - before);
        for (AxisEvent axis : recorder.axes) {
            assertEquals(0f, axis.getRight3DZ(), 0f);
        }
    }

    @Test
    public void aButtonThatNeedsAPressStartsOnlyWithItAndInnerButtonsUseTheirOwnSlots() {
        new InputInterceptor(activity, recorder);
        G5TouchBtnsManager manager = G5TouchBtnsManager.getInstance();
        manager.setMode(TouchMode.ABXYMode);
        manager.setButtonData(G5TouchBtnsManager.G5BtnID.TouchpadLeft, true, false, 100, 5);
        CodeReceiverHelper.setG5TouchBtnsManager(manager);

        sendReport(pressed(), REST, new int[]{0, 0, 0, 0});
        sendReport(pressed(), REST, new int[]{1, 30, 256, 0});
        assertEquals(0, recorder.buttons.size());
        sendReport(pressed(), REST, new int[]{1, 30, 256, 1});
        sendReport(pressed(), REST, new int[]{0, 0, 0, 0});
        // Left region = index 2 = X (256); the centre-right button E1 (id 4) is key slot 37 = 145.
        sendReport(pressed(), REST, new int[]{1, 300, 256, 0});
        assertEquals(Arrays.asList("down 256", "up 256", "down 145"), recorder.buttonLog());
    }
}
