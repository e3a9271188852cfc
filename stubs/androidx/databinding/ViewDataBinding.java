// Stand-in for androidx.databinding.ViewDataBinding (data binding runtime, not served; only
// databinding-common is): the base of the generated binding classes. Setting a variable asks for a
// rebind, and the bindings run once on the main thread before the next frame (or at once with
// executePendingBindings).
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class ViewDataBinding {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final View mRoot;
    private boolean mPendingRebind;

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            executePendingBindings();
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    /** The outermost view of the bound layout. */
    public View getRoot() {
        return mRoot;
    }

    /** Writes the variables into the views. */
    protected abstract void executeBindings();

    /** Marks every expression dirty and asks for a rebind. */
    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    /** Runs the pending bindings now. */
    public void executePendingBindings() {
        MAIN_HANDLER.removeCallbacks(mRebindRunnable);
        mPendingRebind = false;
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    protected void requestRebind() {
        if (!mPendingRebind) {
            mPendingRebind = true;
            MAIN_HANDLER.post(mRebindRunnable);
        }
    }
}
