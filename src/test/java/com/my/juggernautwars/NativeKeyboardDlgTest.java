/*
 * Tests the native text-input dialog that the engine drives through NativeKeyboardDlg's static
 * calls. It covers the text, line and symbol limits, placement from setRect, and the callbacks the
 * engine gets when the soft keyboard appears and hides, on send, on Done and on hide. softKeyboard
 * simulates the keyboard by shrinking the display height and re-laying out the pan dialog. The
 * engine's side is read from the log lines that carry the K prefix.
 */
package com.my.juggernautwars;

import static com.my.juggernautwars.JuggernautWarsTest.engineLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeKeyboardDlgTest {
    /**
     * Prefix of every keyboard callback line in the engine log.
     */
    private static final String K = "NativeKeyboardDlg.";

    /** The host's soft keyboard taking height px of the screen (0: hidden), with the layout pass that follows. */
    private static void softKeyboard(int height) {
        // Here 470 px is the full display height, so a keyboard of 380 leaves 90 px and 0 restores
        // the full screen.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(470 - height);
        // The latest dialog holds the input field (see input), so the pan dialog is taken to be
        // the one shown just before it.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        ((KeyboardDialog.KeyboardDialogPan) shown.get(shown.size() - 2)).mLayout.requestLayout();
        // Runs the layout pass that the request queued, so keyboard callbacks fire before the
        // helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The keyboard callbacks the engine got (the SDK's start may still report server data meanwhile). */
    private static List<String> keyboardLog() {
        // engineLog returns a new list, so it can be filtered in place.
        List<String> lines = engineLog();
        lines.removeIf(line -> !line.startsWith(K));
        return lines;
    }

    private static EditText input() {
        // Always the field of the most recently shown dialog, so after a new show it refers to
        // that dialog's field.
        return ShadowDialog.getLatestDialog().findViewById(R.id.keyboard_input);
    }

    @Test
    public void keyboardEditsFollowsTheSoftKeyboardAndReportsToTheEngine() {
        Robolectric.buildActivity(JuggernautWars.class).setup();
        NativeKeyboardDlg.show(false, true, 0);
        NativeKeyboardDlg.setText("hello");
        NativeKeyboardDlg.setMaxLines(3);
        NativeKeyboardDlg.setMaxSymbols(20);
        // Idled so the queued changes apply and the field is laid out before its height is read.
        shadowOf(Looper.getMainLooper()).idle();
        int height = input().getHeight();
        NativeKeyboardDlg.setRect(40, 200, 240, 60);
        // Called twice with the same rectangle; the placement checked below must match a single
        // call: x 40, width 240, and a centre at 200 + 60 / 2 = 230.
        NativeKeyboardDlg.setRect(40, 200, 240, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeKeyboardDlg.isVisible());
        assertEquals("hello", input().getText().toString());
        assertEquals(3, input().getMaxLines());
        // x and width as given, the field centred on y + h / 2 with its own height
        assertEquals(List.of(40f, 240, 230f, height), List.of(input().getX(), input().getWidth(),
                input().getY() + input().getHeight() / 2f, input().getHeight()));
        // One line of text so far, even though up to 3 are allowed.
        assertEquals(1, NativeKeyboardDlg.getLinesCount());
        ShadowLog.clear();
        // A 380 px keyboard shows as visible and is reported at exactly 380 px.
        softKeyboard(380);
        assertTrue(NativeKeyboardDlg.isKeyboardVisible());
        assertEquals(380f, NativeKeyboardDlg.getKBHeight(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.keyboard_send).performClick();
        // Sending reports the text and closes the dialog. The keyboard-shown report comes first
        // because the log was cleared before the keyboard rose.
        assertEquals(List.of(K + "onKeyboardDidShow", K + "onEditingFinished hello", K + "onKeyboardDialogClosed"), keyboardLog());
        assertFalse(NativeKeyboardDlg.isVisible());

        // Restores the full display before the next show so the new dialog starts without a
        // keyboard.
        softKeyboard(0);
        NativeKeyboardDlg.show(false, false, 0);
        ShadowLog.clear();
        softKeyboard(380);
        softKeyboard(0);
        assertFalse(NativeKeyboardDlg.isKeyboardVisible());
        // As the keyboard rises and falls, the engine gets shown, then hidden, then a close of the
        // dialog.
        assertEquals(List.of(K + "onKeyboardDidShow", K + "onKeyboardDidHide", K + "onKeyboardDialogClosed"), keyboardLog());

        NativeKeyboardDlg.show(true, true, 24);
        ShadowLog.clear();
        // The two appends give two text reports that both read hi, and together with the Done
        // action two editing-finished reports. The dialog still stays open until hide closes it.
        input().append("hi");
        input().append("\n");
        input().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(NativeKeyboardDlg.isVisible());
        NativeKeyboardDlg.hide();
        assertEquals(List.of(K + "onTextChanged hi", K + "onTextChanged hi", K + "onEditingFinished hi",
                K + "onEditingFinished hi", K + "onKeyboardDialogClosed"), keyboardLog());
        assertFalse(NativeKeyboardDlg.isVisible());
    }

    @Test
    public void maxSymbolsCutsTheText() {
        Robolectric.buildActivity(JuggernautWars.class).setup();
        NativeKeyboardDlg.show(false, false, 0);
        // The limit is set before the text, and setText then keeps only the first 5 characters:
        // abcdefgh becomes abcde.
        NativeKeyboardDlg.setMaxSymbols(5);
        NativeKeyboardDlg.setText("abcdefgh");
        assertEquals("abcde", input().getText().toString());
        NativeKeyboardDlg.hide();
    }
}
