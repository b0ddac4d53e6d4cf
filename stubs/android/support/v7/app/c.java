/*
 * Stands in for appcompat's android.support.v7.app.AlertDialog (served: appcompat-v7 28.0.0) under
 * the obfuscated name android.support.v7.app.c, with AlertDialog.Builder as c.a_2. Only the
 * members the app calls.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The AlertDialog made by c.a_2.
 */
public class c {

    private final AlertDialog dialog;

    c(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    /**
     * AlertDialog.Builder.
     */
    public static class a_2 extends AlertDialog.Builder {

        public a_2(Context context) {
            super(context);
        }

        /** setTitle(title) */
        public a_2 a(CharSequence title) {
            setTitle(title);
            return this;
        }

        /** setMessage(message) */
        public a_2 b(CharSequence message) {
            setMessage(message);
            return this;
        }

        /** setView(view) */
        public a_2 b(View view) {
            setView(view);
            return this;
        }

        /** setPositiveButton(text, listener) */
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        /** setNegativeButton(text, listener) */
        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        /** setOnDismissListener(listener) */
        public a_2 a(DialogInterface.OnDismissListener listener) {
            setOnDismissListener(listener);
            return this;
        }

        /** create() */
        public c b() {
            return new c(create());
        }

        /** show() */
        public c c() {
            c dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
