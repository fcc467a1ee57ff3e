/*
 * Shows a text-input dialog over the game and drives the soft keyboard. It pairs the dialog with a
 * second pan-mode dialog, whose visible display frame measures how much of the screen the keyboard
 * covers. open creates the single static instance. Its show first creates and shows the pan
 * dialog, then onCreate sets up the edit field for chat or plain input. onCreate also registers a
 * layout listener on the pan dialog that compares the current frame with the one captured at
 * creation to detect keyboard show, hide and resize. Text changes and completion go to
 * NativeKeyboardDlg's native callbacks through MRGServiceCpp.threadHelper, and close dismisses
 * both dialogs and clears their static references.
 */
package com.my.juggernautwars;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import games.my.mrgs.MRGServiceCpp;

public class KeyboardDialog extends Dialog {
    private View mLayout;
    private View mTouchReceiver;
    private EditText mEditText;
    /**
     * Last state requested through showKeyboard. It is set when the request is made, even if a
     * delayed request has not run yet, and showKeyboard skips requests equal to it.
     */
    private boolean mVisible;
    /**
     * Line limit applied in onCreate when above zero; setMaxLines also applies it to the live
     * field.
     */
    private int mMaxLines;
    private int mMaxSymbols;
    private boolean mChat;
    private float mFontSize;
    /**
     * Set once the frame has shrunk enough to count the keyboard as shown, so the show and hide
     * callbacks fire once per transition rather than on every layout pass.
     */
    private boolean mWasShown;
    /**
     * Frame seen at the previous layout pass, used to compute the resize delta.
     */
    private Rect mPreviousFrame;
    /**
     * Pan dialog frame captured in onCreate before the keyboard appears. It is the baseline for
     * keyboard detection and for NativeKeyboardDlg.getKBHeight.
     */
    private Rect mInitialFrame;
    /**
     * The open dialog, or null. close clears it before dismissing, so isVisible turns false at
     * once.
     */
    private static KeyboardDialog mInstance;
    private static KeyboardDialogPan mPanInstance;
    /**
     * Set by open before the dialog is built, because onCreate reads it to configure non-chat
     * input.
     */
    private static boolean mMultiline = true;
    /**
     * Text that onCreate puts into the field. open resets it to empty and setText overwrites it.
     */
    private static String mTextPredefined;
    /**
     * Line count seen at the previous text change, kept as a static across dialogs and starting at
     * 1.
     */
    private static int lineCountLast = 1;

    /**
     * Pressing the keyboard's Done action finishes editing. Other actions return false so the
     * default handling runs.
     */
    private final TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                finishEditing();
                return true;
            }
            return false;
        }
    };

    /**
     * Empty dialog in adjust-pan soft input mode. Its decor view's visible frame shrinks when the
     * keyboard opens, which getVisibleFrame reads, and its mLayout is what the main dialog's
     * layout listener observes.
     */
    public class KeyboardDialogPan extends Dialog {
        public View mLayout;
        private KeyboardDialogPan(Context context) {
            super(context, R.style.keyboard_dialog);
        }
        @Override
        public void dismiss() {
            super.dismiss();
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.native_keyboard_pan);
            mLayout = findViewById(R.id.keyboard_layout_pan);

            Window window = getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    private KeyboardDialog(Context context, boolean forChat, float fontSize) {
        super(context, R.style.keyboard_dialog);
        mChat = forChat;
        // A zero limit means onCreate installs no length filter.
        mMaxSymbols = 0;
        mWasShown = false;
        mFontSize = fontSize;
    }

    /**
     * Each reference is cleared before its dialog is dismissed. Dismissing the main dialog runs
     * onStop, which calls close again, and the cleared references stop either dialog from being
     * dismissed twice.
     */
    synchronized public static void close() {
        if (null != mInstance) {
            KeyboardDialog dialog = mInstance;
            mInstance = null;
            dialog.dismiss();
        }
        if (null != mPanInstance) {
            KeyboardDialogPan panInstance = mPanInstance;
            mPanInstance = null;
            panInstance.dismiss();
        }
    }

    /**
     * Reads the text on the calling thread, then passes it to the native onEditingFinished through
     * the thread helper. In chat mode the dialog stays open for further messages; otherwise it
     * closes after reporting.
     */
    private void finishEditing() {
        final String text = mEditText.getText().toString();
        MRGServiceCpp.threadHelper.runOnNecessaryThread(
                new Runnable() {
                    public void run() {
                        NativeKeyboardDlg.onEditingFinished(text);
                        if (!mChat) {
                            close();
                        }
                    }
                }
        );
    }

    /**
     * With no dialog open it returns an empty Rect, so height calculations see zero.
     */
    synchronized public static Rect getInitialVisibleFrame() {
        if (null == mInstance) {
            Rect tmp = new Rect();
            Log.d("[JuggernautWars]","NativeKeyboard getInitialVisibleFrame mInstance null!");
            return tmp;
        }
        return mInstance.mInitialFrame;
    }

    /**
     * Zero when no dialog is open.
     */
    synchronized public static int getLinesCount() {
        int ans = 0;
        if (mInstance != null) {
            ans = mInstance.mEditText.getLineCount();
        }
        return ans;
    }

    /**
     * Returns the visible display frame of the pan dialog's window, which excludes the area the
     * keyboard covers. A NullPointerException from the frame query is caught and yields an empty
     * Rect, the same result as having no pan dialog.
     */
    synchronized public static Rect getVisibleFrame() {
        if (null == mPanInstance) {
            Rect tmp = new Rect();
            Log.d("[JuggernautWars]","NativeKeyboard getVisibleFrame mPanInstance null!");
            return tmp;
        }
        View view = mPanInstance.getWindow().getDecorView();
        Rect rect = new Rect();
        try {
            view.getWindowVisibleDisplayFrame(rect);
        } catch (NullPointerException e) {
            rect = new Rect();
            Log.d("[JuggernautWars]","NativeKeyboard getVisibleFrame ERROR, getWindowVisibleDisplayFrame AttachInfo.mVisibleInsets broken!");
        }
        return rect;
    }

    /**
     * Reads mInstance once into a local so the null check and the call use the same reference.
     */
    public static void hideKeyboardOnly() {
        KeyboardDialog dialog = mInstance;
        if (dialog != null) {
            dialog.showKeyboard(false);
        }
    }

    /**
     * Runs inline when already on the main thread. Otherwise it posts to the main looper and
     * returns without waiting.
     */
    private static void invokeOnUiThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

    /**
     * isKeyboardVisible also needs the last requested keyboard state, while isVisible is true
     * whenever a dialog exists, even with the keyboard hidden.
     */
    synchronized public static boolean isKeyboardVisible() {
        return null != mInstance && mInstance.mVisible;
    }

    synchronized public static boolean isVisible() {
        return null != mInstance;
    }

    /**
     * Multiline and the preset text are reset on every call, but a dialog is created only when
     * none exists. On a repeat call, forChat, fontSize and the touch receiver are not applied.
     */
    synchronized public static void open(Context context, View touchReceiver, boolean forChat, boolean multiline, float fontSize) {
        mMultiline = multiline;
        mTextPredefined = "";
        if (null == mInstance) {
            mInstance = new KeyboardDialog(context, forChat, fontSize);
            mInstance.mTouchReceiver = touchReceiver;
            mInstance.show();
        }
    }

    /**
     * Runs the task on the UI thread or through the thread helper and blocks the caller until it
     * finishes. isDone is checked and set under the runnable's own monitor, so a task that
     * completes before the caller reaches wait is not waited on. An interrupt is logged and the
     * method returns without waiting further.
     */
    public static void runAndWait(Runnable runnable, boolean shouldBeOnUIThread) {
        class SyncRunnable implements Runnable {
            private Runnable runnable;
            private boolean isDone = false;

            public SyncRunnable(Runnable runnable) {
                this.runnable = runnable;
            }

            public boolean isDone() {
                return isDone;
            }

            public void run() {
                runnable.run();
                synchronized (this) {
                    isDone = true;
                    notifyAll();
                }
            }
        }

        final SyncRunnable syncRunnable = new SyncRunnable(runnable);

        if (shouldBeOnUIThread) {
            invokeOnUiThread(syncRunnable);
        } else {
            MRGServiceCpp.threadHelper.runOnNecessaryThread(syncRunnable);
        }

        synchronized (syncRunnable) {
            if (!syncRunnable.isDone()) {
                try {
                    syncRunnable.wait();
                } catch (InterruptedException e) {
                    Log.d("[JuggernautWars]", "runAndWait wait exception");
                }
            }
        }
    }

    /**
     * Does nothing when no dialog is open, and the value is not kept for a later one.
     */
    synchronized public static void setMaxLines(int maxLines) {
        if (null != mInstance) {
            mInstance.mMaxLines = maxLines;
            mInstance.mEditText.setMaxLines(maxLines);
        }
    }

    synchronized public static void setMaxSymbols(int maxSymbols) {
        if (null != mInstance) {
            mInstance.mMaxSymbols = maxSymbols;
            // Replaces every existing filter on the field with this single length filter.
            InputFilter[] filter = new InputFilter[1];
            filter[0] = new InputFilter.LengthFilter(maxSymbols);
            mInstance.mEditText.setFilters(filter);
        }
    }

    /**
     * Places the edit field over a screen rectangle. x and width are applied directly, and the top
     * margin centres the field's current height on the rectangle. The field is switched from
     * bottom-aligned to top-aligned so the margin counts from the window top.
     */
    synchronized public static void setRect(float x, float y, float w, float h) {
        if (null != mInstance && null != mInstance.mEditText ) {
            float editSize = mInstance.mEditText.getHeight();
            mInstance.mEditText.setX((int)x);
            mInstance.mEditText.setWidth((int)w);

            // Subtracting the frame top turns screen y into window y. For example, y 500, h 100,
            // field height 60 and frame top 40 give 500 + 50 - 30 - 40 = 480.
            float topMargin = y + h / 2 - editSize / 2 - getVisibleFrame().top;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mInstance.mEditText.getLayoutParams();
            lp.topMargin = (int)topMargin;
            lp.width = (int)w;
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mInstance.mEditText.setLayoutParams(lp);
            mInstance.mEditText.setVisibility(View.VISIBLE);
            Log.d("[JuggernautWars]","NativeKeyboard setRect topMargin = " + topMargin);
        }
    }

    /**
     * Stored for a dialog not yet created and also set on the live field. In chat mode, setting
     * the field fires the text watcher, which reports the new text.
     */
    synchronized public static void setText(String text) {
        mTextPredefined = text;
        if (null != mInstance) {
            mInstance.mEditText.setText(text);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.native_keyboard);
        mLayout = findViewById(R.id.keyboard_layout);

        mEditText = findViewById(R.id.keyboard_input);
        // Set before any text watcher is attached, so the preset text is not reported as a change.
        mEditText.setText(mTextPredefined);
        final Button button = findViewById(R.id.keyboard_send);

        // Chat mode uses a transparent field with no send button and no fullscreen extract UI.
        // Adjust-nothing keeps this window in place while the keyboard opens.
        if (mChat) {
            mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
            button.setVisibility(View.GONE);
            mEditText.setBackgroundColor(Color.TRANSPARENT);
            // Size is in raw pixels; zero or less keeps the layout's size.
            if (mFontSize > 0) {
                mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
            }
            Window window = getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            // The multi-line flag lets Enter insert a newline, which the watcher below treats as
            // send.
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            if (mMaxLines > 0) {
                mEditText.setMaxLines(mMaxLines);
            }
            mEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(final Editable s) {
                    // Scans from the end and removes the last newline found, then finishes
                    // editing, so Enter acts as send. The replace re-enters this watcher, and that
                    // nested pass reports the remaining text before finishEditing runs.
                    for(int i = s.length(); i > 0; i--) {
                        if(s.subSequence(i-1, i).toString().equals("\n")) {
                            s.replace(i-1, i, "");
                            finishEditing();
                            return;
                        }
                    }
                    // Detects a change in line count, such as 1 to 2 when the text wraps.
                    boolean changed = lineCountLast != getLinesCount();
                    lineCountLast = mInstance.getLinesCount();

                    // Copied here, on the UI thread: the update may run on another thread while typing goes on.
                    final String text = s.toString();
                    Runnable textUpdate = new Runnable() {
                        public void run() {
                        NativeKeyboardDlg.onTextChanged(text);
                        }
                    };

                    // When the line count changed, the watcher blocks until the native handler has
                    // taken the text. Other edits are queued without waiting.
                    if  (changed) {
                        runAndWait(textUpdate, false);
                    } else {
                        MRGServiceCpp.threadHelper.runOnNecessaryThread(textUpdate);
                    }
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
        } else {
            // Plain mode pins the field to the bottom and makes it single-line unless multiline
            // was requested.
            RelativeLayout.LayoutParams editTextLayoutParams = (RelativeLayout.LayoutParams) mEditText.getLayoutParams();
            editTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mEditText.setSingleLine(!mMultiline);
            if (mMultiline) {
                mEditText.setInputType(mEditText.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                if (mMaxLines > 0) {
                    mEditText.setMaxLines(mMaxLines);
                }
            } else {
                mEditText.setMaxLines(1);

            }
            // The height cap is in pixels.
            mEditText.setMaxHeight(350);
        }

        if (mMaxSymbols > 0) {
            InputFilter[] filter = new InputFilter[1];
            filter[0] = new InputFilter.LengthFilter(mMaxSymbols);
            mEditText.setFilters(filter);
        }

        mEditText.setOnEditorActionListener(mEditorListener);
        // mPanInstance exists here because show creates it before super.show runs this onCreate.
        // The frame is captured before onStart requests the keyboard, so it is the full-height
        // baseline.
        mInitialFrame = getVisibleFrame();
        mPreviousFrame = mInitialFrame;

        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                Rect currentFrame = getVisibleFrame();

                // Positive when the frame shrank since the last pass.
                int  delta = mPreviousFrame.height() - currentFrame.height();

                // the keyboard counts as shown once the visible frame has shrunk by more than 100 px
                if ((mInitialFrame.height() - currentFrame.height()) > 100) {

                    // For example, an initial height of 1920 and a current height of 1100 differ
                    // by 820, which is over 100, so onKeyboardDidShow fires once. In chat mode the
                    // field is then hidden until setRect makes it visible.
                    if (mWasShown == false) {
                        NativeKeyboardDlg.onKeyboardDidShow();
                        mWasShown = true;

                        showKeyboard(true);
                        if (mChat) {
                            mInstance.mEditText.setVisibility(View.INVISIBLE);
                        }

                    }

                } else if (mWasShown) {
                    mWasShown = false;
                    showKeyboard(false);
                    NativeKeyboardDlg.onKeyboardDidHide();
                    if (mChat) {
                        mInstance.mEditText.setVisibility(View.INVISIBLE);
                    } else {
                        close();
                    }
                }
                mPreviousFrame = currentFrame;
                // A resize is reported in chat mode only, for any height change between passes,
                // including the show and hide transitions.
                if (mChat && delta != 0) {
                    NativeKeyboardDlg.onKeyboardResized();
                    Log.d("[JuggernautWars]","NativeKeyboard RESIZED: new visible frame " + currentFrame.height() + ", delta " + delta);
                }

            }
        };

        mPanInstance.mLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);

        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finishEditing();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requests the keyboard after 100 ms through a Handler post rather than immediately.
        showKeyboard(true, 100);
    }

    /**
     * Runs when the dialog is dismissed, including through close. It hides the keyboard, clears
     * both static dialogs, then notifies the native side.
     */
    @Override
    protected void onStop() {
        showKeyboard(false);
        super.onStop();
        close();
        NativeKeyboardDlg.onKeyboardDialogClosed();
    }

    /**
     * Touches the dialog's views do not consume are forwarded to the game's touch receiver. The
     * forwarded event is built from raw screen coordinates with meta state 0. An exception from
     * the receiver counts as not handled. Outside chat mode, a handled tap closes the dialog.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean tapped = false;
        if (mTouchReceiver != null) {
            MotionEvent copy = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getRawX(), event.getRawY(), 0 /*metaState*/);
            try {
                tapped = mTouchReceiver.dispatchTouchEvent(copy);
            } catch (Exception e) {
                tapped = false;
            }
        }
        if (tapped && !mChat)
            close();
        return tapped;
    }

    /**
     * The pan dialog is created and shown first, so it exists when this dialog's onCreate
     * registers the layout listener.
     */
    @Override
    public synchronized void show(){
        if (null == mPanInstance) {
            mPanInstance = new KeyboardDialogPan(getContext());
            mPanInstance.show();
        }
        super.show();
    }

    public void showKeyboard(final boolean show) {
        showKeyboard(show, 0);
    }

    /**
     * Skips requests equal to the last requested state. A positive delay posts to a Handler on the
     * calling thread's looper. Showing focuses the field before showing the keyboard, and hiding
     * clears focus afterwards.
     */
    public void showKeyboard(final boolean show, final long delay) {
        final InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (show == mVisible)
            return;

        Runnable runnable = new Runnable() {
            public void run() {
            if (show) {
                mEditText.requestFocus();
                imm.showSoftInput(mEditText, 0);
            } else {
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                mEditText.clearFocus();
            }
            }
        };

        if (0 < delay)
            new Handler().postDelayed(runnable, delay);
        else
            runnable.run();

        mVisible = show;
    }

}
