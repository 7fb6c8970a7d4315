/*
 * Tests the on-screen text box GameActivity shows for the engine. showKeyboard fills and focuses
 * editText inside textGroup, and typing is passed to the native side as onReplaceText. The Done
 * button, the IME action, the back key or a touch on the game view close it with onDoneKeyPressed.
 * sent() joins those two kinds of recorded calls in call order, and hidden() checks the closed
 * state.
 */
package com.telrobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.telrobex.ShadowJniApp;

import org.junit.Test;

public class TextInputTest extends GameTest {
  private boolean show(String text, int maxLength, boolean returnKey, boolean numeric) {
    return activity.showKeyboard(text, maxLength, returnKey, numeric, false);
  }

  private String text() {
    return activity.editText.getText().toString();
  }

  /**
   * The scroll view takes a touch only while the box is shown, so an ACTION_DOWN at 1,1 tells
   * which state it is in.
   */
  private boolean scrolls() {
    return activity.editTextScrollView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
  }

  private void hidden() {
    assertEquals(View.INVISIBLE, activity.textGroup.getVisibility());
    assertFalse(activity.editText.hasFocus());
    assertFalse(scrolls());
  }

  private String sent() {
    String s = "";
    for (ShadowJniApp.Call c : ShadowJniApp.calls) {
      // Keeps only the two text-box callbacks, each printed as its name followed by its argument
      // list.
      if (c.name.matches("onReplaceText|onDoneKeyPressed")) {
        s += c;
      }
    }
    return s;
  }

  @Test
  public void showKeyboardShowsTheBoxOnce() {
    start();
    assertFalse(scrolls());
    assertTrue(show("hello", 4, false, false));
    assertEquals(View.VISIBLE, activity.textGroup.getVisibility());
    // maxLength 4 cuts "hello" to "hell" and puts the caret at its end.
    assertEquals("hell", text());
    assertEquals(4, activity.editText.getSelectionStart());
    assertTrue(activity.editText.hasFocus());
    // The engine's stand-in hands back the key as the localised text.
    assertEquals("buttonDone", activity.textGroupButton.getText().toString());
    assertEquals("buttonDone", activity.editText.getImeActionLabel().toString());
    assertTrue(scrolls());
    // A second show while the box is up returns false and keeps the text.
    assertFalse(show("x", 0, false, false));
    assertEquals("hell", text());
  }

  @Test
  public void typingSendsEachChangeWithoutNewLines() {
    start();
    show("", 0, false, false);
    activity.editText.append("a");
    activity.editText.append("\nb");
    // Each change sends the whole text. The new line in "\nb" is dropped, giving "ab".
    assertEquals("[[a], [ab]]", calls("onReplaceText").toString());
  }

  @Test
  public void multiLineBoxSendsItsTextOnDone() {
    start();
    show("", 0, true, false);
    activity.editText.append("a\nb");
    // With the return key on, multi-line text is not sent while typing.
    assertEquals("", sent());
    activity.textGroupButton.performClick();
    // Done sends onDoneKeyPressed(true) first and then the full text.
    assertEquals("onDoneKeyPressed[true]onReplaceText[a\nb]", sent());
  }

  @Test
  public void doneButtonOrImeActionHidesTheBox() {
    start();
    show("a", 0, false, false);
    activity.textGroupButton.performClick();
    hidden();
    assertTrue(show("a", 0, false, false));
    activity.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    hidden();
    assertEquals("onDoneKeyPressed[true]onDoneKeyPressed[true]", sent());
  }

  @Test
  public void backOrATouchOnTheGameCancelsTheBox() {
    start();
    show("a", 0, false, false);
    // Back before the IME closes the box with false and keeps the text.
    activity.editText.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    hidden();
    assertEquals("a", text());
    assertEquals("onDoneKeyPressed[false]", sent());
    ShadowJniApp.calls.clear();
    show("", 0, true, false);
    activity.editText.append("a\nb");
    // A touch on the game view first sends the pending multi-line text, then false.
    activity.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    hidden();
    assertEquals("onReplaceText[a\nb]onDoneKeyPressed[false]", sent());
  }

  @Test
  public void numericInputAndMaxLengthTakeEffect() {
    start();
    show("", 3, false, true);
    activity.editText.append("a");
    activity.editText.append("12345");
    assertEquals(InputType.TYPE_CLASS_NUMBER, activity.editText.getInputType());
    // Letters are rejected in numeric mode, and the digits stop at the 3-character limit.
    assertEquals("123", text());
  }

  private String key(String text, int s, int e, int code) {
    activity.editText.setText(text);
    activity.editText.setSelection(s, e);
    activity.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    return text() + "|" + activity.editText.getSelectionStart();
  }

  @Test
  public void enterAndDeleteRules() {
    start();
    show("", 0, true, false);
    // Enter replaces the selection [1,3), "bc", with a new line and puts the caret after it at 2.
    // At the end of "ab" it appends one and the caret moves to 3.
    assertEquals("a\nd|2", key("abcd", 1, 3, KeyEvent.KEYCODE_ENTER));
    assertEquals("ab\n|3", key("ab", 2, 2, KeyEvent.KEYCODE_ENTER));
    // Delete removes the selected "bc". With the caret at the end, one delete removes every code
    // unit after "a": two units in the first string, five in the second, leaving the caret at 1.
    assertEquals("ad|1", key("abcd", 1, 3, KeyEvent.KEYCODE_DEL));
    assertEquals("a|1", key("a\u2764\uFE0F", 3, 3, KeyEvent.KEYCODE_DEL));
    assertEquals("a|1", key("a\uD83D\uDC68\u200D\uD83D\uDC69", 6, 6, KeyEvent.KEYCODE_DEL));
  }

  @Test
  public void hideKeyboardTrueAndClearKeyboardTextEmptyTheBox() {
    start();
    show("abc", 0, false, false);
    activity.clearKeyboardText();
    assertEquals("", text());
    activity.editText.append("d");
    // hideKeyboard(true) returns true here and empties the text typed after the clear.
    assertTrue(activity.hideKeyboard(true));
    assertEquals("", text());
  }
}
