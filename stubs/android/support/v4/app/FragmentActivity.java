// Stand-in for the old support library's FragmentActivity (com.android.support:support-v4, not
// served; the app uses androidx). Facebook SDK 5's login classes name it and its login screen
// (FacebookActivity) extends it, so the SDK can start that screen only when the type exists. The
// app creates and uses none.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
