// Stand-in for the support library (com.android.support 28.0.0 cannot load here): hands on to AndroidX RecyclerView 1.0.0.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
