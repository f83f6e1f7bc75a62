// Stand-in for the support library (com.android.support 28.0.0 cannot load here): hands on to AndroidX 1.0.0's FragmentActivity.
package android.support.v4.app;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}
