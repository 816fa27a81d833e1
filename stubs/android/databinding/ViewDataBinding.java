// Stand-in for the data binding runtime's android.databinding.ViewDataBinding, which no Maven
// registry here serves. No binding generator runs: the app's own binding classes extend this and
// fill their views themselves.
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public abstract boolean setVariable(int variableId, Object value);

    public abstract void executePendingBindings();
}
