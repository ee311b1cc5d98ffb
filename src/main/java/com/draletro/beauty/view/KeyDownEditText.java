/*
 * Edit field that hands the Back key to a listener while the soft keyboard is active, and reports
 * when the keyboard finishes composing text. The listener is held through a weak reference, so the
 * field does not keep it alive; once it is collected, both hooks fall back to default behavior.
 */
package com.draletro.beauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class KeyDownEditText extends EditText {

    WeakReference<OnKeyBackListener> keyListener;

    Context mContext;

    public KeyDownEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setKeyDownLsn(OnKeyBackListener listener) {
        keyListener = new WeakReference<>(listener);
    }

    public interface OnKeyBackListener {
        void onBackKey();
        void onComposingFinished();
    }

    /**
     * Runs before the keyboard sees the key, so a Back key-down goes to onBackKey and is consumed
     * instead of closing the keyboard. Other keys, key-up events and inactive input fall through
     * to the default handling.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && mContext != null) {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()
                    && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && keyListener != null
                    && keyListener.get() != null) {
                keyListener.get().onBackKey();
                return true;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // Clearing this flag lets the keyboard show the field's editor action in place of a plain
        // Enter key.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;

        // The wrapper forwards every call to the real connection and only adds the composing
        // callback.
        return new ImeConnection(inputConnection, false);
    }

    private class ImeConnection extends InputConnectionWrapper {

        public ImeConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        /**
         * Notifies the listener before the wrapped connection commits the composing text.
         */
        @Override
        public boolean finishComposingText() {
            if (keyListener != null && keyListener.get() != null)
                keyListener.get().onComposingFinished();
            return super.finishComposingText();
        }
    }

}
