package com.ixvotec.tile2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text view of the game's message dialogs' titles. */
public class MsgTextView extends TextView {
    public MsgTextView(Context context) {
        super(context);
    }

    public MsgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
