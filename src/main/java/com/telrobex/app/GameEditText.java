/*
 * EditText that the game shows for native text entry and keeps in sync with the native side. The
 * key listener handles Enter, Delete and HENKAN itself, and the text watcher streams the text to
 * native on every change while the keyboard is up in single-line mode. Editing ends through
 * Done/Next, which confirms, or Back, which does not; both report to native via onDoneKeyPressed
 * and ask the owning GameActivity to hide the keyboard. keyboardShowing and showReturnKey are set
 * from outside this class and decide whether text is streamed live or sent once on Done.
 */
package com.telrobex.app;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telrobex.JniApp;

class GameEditText extends EditText {
  /**
   * keyboardShowing gates live text forwarding; showReturnKey keeps newlines in the text and
   * switches to a single send in callDone.
   */
  protected boolean keyboardShowing, showReturnKey, displayNumpad, dirty;
  private GameActivity activity;
  public GameEditText(GameActivity activity, final AttributeSet attrs) {
    super(activity.getApplication(), attrs);
    keyboardShowing = false;
    showReturnKey = false;
    displayNumpad = false;
    dirty = false;
    this.activity = activity;
    setId(0);
    setCursorVisible(true);
    setFocusable(true);
    setFocusableInTouchMode(true);
    setInputType(
        InputType.TYPE_CLASS_TEXT |
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    );
    setBackgroundColor(Color.WHITE);
    setTextColor(Color.BLACK);

    setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        String text;
        int cursorStart, cursorEnd;
        // Enter is consumed and inserts a newline in place of the selection. Example: "abc" with
        // the cursor at 2 becomes "ab\nc" with the cursor at 3. The new position is capped at
        // length.
        if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
          cursorStart = getSelectionStart();
          cursorEnd = getSelectionEnd();
          text = getText().toString();
          if(text.length() == 0) {
            setText("\n");
            setSelection(1);
          } else {
            text = text.substring(0, cursorStart) + "\n" + text.substring(cursorEnd, text.length());
            setText(text);
            cursorStart++;
            if(cursorStart > text.length()) {
              cursorStart = text.length();
            }
            setSelection(cursorStart);
          }
          return true;
        } else if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DEL)) {
          if(getText().length() > 0) {
            cursorStart = getSelectionStart();
            cursorEnd = getSelectionEnd();
            text = getText().toString();
            StringBuilder sb = new StringBuilder(text);

            // With no selection, i counts UTF-16 units to remove. Example: "a" followed by an
            // emoji stored as two surrogates, cursor at 3: the low surrogate at 2 is skipped
            // (i=2), then the code point at 1 is neither special nor preceded by a joiner, so 2
            // units go and "a" remains.
            if(cursorStart == cursorEnd) {
              int i = 1;
              boolean done = cursorStart == 0;
              while(!done) {
                int cursorStartOffset = cursorStart - i;
                int codePoint = sb.codePointAt(cursorStartOffset);
                // Delete a whole emoji at once by stepping back over variant selectors,
                // surrogate pair halves and zero-width joiners
                boolean isVariant = _isVariantSelector(codePoint);
                boolean isSurrogatePair = _isFromSurrogatePair(codePoint);
                boolean isJoiner = _isZeroWidthJoiner(codePoint);

                // A joiner just before the current symbol also extends the deletion, so sequences
                // glued by zero-width joiners are removed whole.
                int nextUtfSymbolOffset = i + 1;
                if( nextUtfSymbolOffset <= cursorStart ) {
                  codePoint = sb.codePointAt(cursorStart - nextUtfSymbolOffset);
                  isJoiner = isJoiner || _isZeroWidthJoiner(codePoint);
                }

                if( (isVariant || isSurrogatePair || isJoiner) == false ) {
                  done = true;
                } else {
                  i = nextUtfSymbolOffset;
                }

                // Keeps the deletion from reaching past the start of the text.
                if( i > cursorStart ) {
                  done = true;
                }
              }

              cursorStart = cursorEnd - i;
            }
            // With the cursor at 0 and no selection nothing is removed, but the key is still
            // consumed.
            if( cursorEnd > 0 ) {
              sb.replace(cursorStart, cursorEnd, "");
              setText(sb.toString());
              setSelection(cursorStart);
            }
          }
          return true;
        } else if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_HENKAN)) {
          return true;
        }
        return false;
      }
    });

    addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
      // In multi-line mode nothing is sent here; callDone sends the text once instead.
      @Override
      public void afterTextChanged(Editable s) {
        if(keyboardShowing && !showReturnKey) {
          JniApp.onReplaceText(_removeNewLines(getText().toString()));
        }
      }
    });

    setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
          callDone();
          return true;
        }
        return false;
      }
    });
  }
  /**
   * Copy constructor that rebuilds the field for the same activity and carries over only the
   * keyboardShowing and dirty state.
   */
  public GameEditText(GameEditText src, GameActivity activity, final AttributeSet attrs) {
    this(activity, attrs);
    keyboardShowing = src.keyboardShowing;
    dirty = src.dirty;
  }

  /**
   * Replaces every existing input filter with just this length limit.
   */
  public void setMaxLength(int maxLength) {
    setFilters(new InputFilter[] {
        new InputFilter.LengthFilter(maxLength)
    });
  }

  /**
   * Back is caught on key-up before the IME can consume it; editing ends without confirmation and
   * the keyboard is hidden.
   */
  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // Detect Android's "Back" key
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
      JniApp.onDoneKeyPressed(false);
      activity.hideKeyboard(false);
      return true;
    }
    return super.onKeyPreIme(keyCode, event);
  }

  /**
   * Resets editing state and tells native that input ended without confirmation.
   */
  public void onRestore() {
    keyboardShowing = false;
    dirty = false;
    JniApp.onDoneKeyPressed(false);
  }

  /**
   * Confirms input: in multi-line mode the text was not streamed, so it is sent here before the
   * keyboard is hidden.
   */
  public void callDone() {
    dirty = false;
    JniApp.onDoneKeyPressed(true);
    if (showReturnKey) {
      _replaceText();
    }
    activity.hideKeyboard(true);
  }

  /**
   * Strips CRLF, CR and LF only in single-line mode; e.g. "a\r\nb" becomes "ab".
   */
  public String _removeNewLines(String text) {
    if (!showReturnKey) {
      text = text.replaceAll("\\r\\n|\\r|\\n", "");
    }
    return text;
  }

  public void _replaceText() {
    JniApp.onReplaceText(_removeNewLines(getText().toString()));
  }

  public boolean _isFromSurrogatePair( int codePoint ) {
    boolean withinSurrogatePointPair = (codePoint >= 0xDC00 && codePoint <= 0xDFFF);
    // The other end of the surrogate point pair is before the current codePoint so the previous
    // point must be within the range 0xD800 to 0xDBFF.
    if( !withinSurrogatePointPair ) {
      withinSurrogatePointPair = (codePoint >= 0xD800 &&  codePoint <= 0xDBFF);
    }
    return withinSurrogatePointPair;
  }

  public boolean _isVariantSelector( int codePoint ) {
    return (codePoint == 0xfe0e || codePoint == 0xfe0f);
  }

  /**
   * U+200D, the zero-width joiner used between emoji in a sequence.
   */
  public boolean _isZeroWidthJoiner( int codePoint ) {
    return (codePoint == 0x200d);
  }
}
