// Stand-in for the support library (com.android.support 28.0.0 cannot load here): hands on to AndroidX RecyclerView 1.0.0's LinearLayoutManager.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
