package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import static org.junit.Assert.*;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.alvavel.android.softKeyboard.jyutpingKeyboard.JyutpingKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        JyutpingKeyboard service = Robolectric.setupService(JyutpingKeyboard.class);
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        InputConnection ic = edit.onCreateInputConnection(info);
        android.view.inputmethod.InputMethod im = (android.view.inputmethod.InputMethod) service.onCreateInputMethodInterface();
        java.lang.reflect.Method st = service.getWindow().getClass().getDeclaredMethod("setToken", android.os.IBinder.class); st.setAccessible(true); st.invoke(service.getWindow(), new android.os.Binder());
        im.startInput(ic, info);
        service.showWindow(true);
        ShadowLooper.idleMainLooper();
        for (char c : "nei".toCharArray()) service.onKey(c, null);
        System.out.println("TEXT=" + edit.getText());
        android.view.View cv = service.getWindow().getWindow().getDecorView().findViewById(R.id.candidates);
        for (android.view.View v = cv; v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) System.out.println("V " + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " att=" + v.isAttachedToWindow() + " w=" + v.getWidth() + " h=" + v.getHeight() + " parent=" + v.getParent());
        System.out.println("SUG=" + ((CandidateView) service.getWindow().getWindow().getDecorView().findViewById(R.id.candidates)).isShown());
    }
}
