package com.belreren.myinfobanjir;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reads what a view tree shows. */
final class Views {
    private Views() {}

    /** The text of every shown TextView under the view, one line each. */
    static String texts(View view) {
        StringBuilder text = new StringBuilder();
        for (View child : all(view, View.class)) {
            if (child instanceof TextView && child.isShown() && ((TextView) child).getText().length() > 0) {
                text.append(((TextView) child).getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** Every view of the given type under the view, the view included, in drawing order. */
    static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
