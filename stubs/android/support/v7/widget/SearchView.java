// Stand-in for the support library (com.android.support 28.0.0 cannot load here): hands on to the framework's SearchView.
package android.support.v7.widget;

import android.content.Context;

/**
 * Unlike the support library's SearchView, which extends LinearLayoutCompat, this one is a
 * framework SearchView.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }
}
