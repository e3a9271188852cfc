// Stand-in for the old support library's Fragment (com.android.support:support-v4, not served; the
// app uses androidx). Facebook SDK 5 names it in overloads of LoginManager, so calls to the
// Activity overloads compile only when the type exists. Nothing creates or uses it.
package android.support.v4.app;

public class Fragment {
}
