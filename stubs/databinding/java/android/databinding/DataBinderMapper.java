// Stand-in for android.databinding.DataBinderMapper of the data binding runtime
// (com.android.databinding:library, not served): turns a layout id or a layout tag into a binding.
package android.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    /** The layout id for a root tag such as "layout/name_0", 0 when unknown. */
    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    /** Mappers of the libraries this one needs; none unless a mapper says so. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
