// Stand-in for androidx.databinding.DataBindingUtil (data binding runtime, not served): inflates a
// data binding layout and returns its binding. The binding class is found as data binding names
// it: layout "venue_details_view" of package p gives p.databinding.VenueDetailsViewBinding, whose
// static bind(View) creates it.
package androidx.databinding;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        final View root = inflater.inflate(layoutId, parent, attachToParent);
        // With attachToParent, inflate returns the parent; the layout's root is its last child.
        final View layoutRoot = attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : root;
        return bind(layoutRoot, layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        final Resources resources = root.getResources();
        final StringBuilder name = new StringBuilder(resources.getResourcePackageName(layoutId)).append(".databinding.");
        for (String part : resources.getResourceEntryName(layoutId).split("_")) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        name.append("Binding");
        try {
            return (T) Class.forName(name.toString()).getMethod("bind", View.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No binding " + name + " for the layout", e);
        }
    }
}
