/*
 * Holds the text, context and duration for a message and shows it by creating a platform
 * android.widget.Toast on show. The makeText overloads accept a String, any CharSequence or a
 * string resource id, turning each into a String up front.
 */
package com.pellavio.gpslockprime.util;

import android.content.Context;
import android.view.View;

public class Toast {
    /**
     * Both values are passed straight to the platform toast, matching its own short and long
     * duration constants.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    private String string = null;
    private int length = LENGTH_LONG;
    private Context context;
    private static View view;

    /**
     * Private, so instances come only from makeText.
     */
    private Toast(Context context, String string, int length) {
        this.context = context;
        this.string = string;
        this.length = length;
    }

    public static void setView(View view){
        Toast.view = view;
    }

    public static Toast makeText(Context context, String string, int length) { return new Toast(context, string, length); }
    public static Toast makeText(Context context, CharSequence seq, int length) { return new Toast(context, seq.toString(), length); }
    public static Toast makeText(Context context, int stringResource, int length) { return new Toast(context, context.getString(stringResource), length); }


    public void show() {
        android.widget.Toast.makeText(this.context, this.string, this.length).show();
    }
}
