/*
 * Maps layout ids and layout tags to generated binding classes for a single layout,
 * mytag_detail_activity. Its static blocks fill the lookup tables, getDataBinder checks a view's
 * tag before building the binding, and collectDependencies adds the library's own mapper to the
 * result.
 */
package com.alsavex.lululun;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.alsavex.lululun.databinding.MytagDetailActivityBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_MYTAGDETAILACTIVITY = 1;
    /**
     * Maps a resource layout id to a local constant; SparseIntArray returns 0 for absent keys, so
     * 0 means the layout is not handled here.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

    public DataBinderMapperImpl() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Layouts not in the table skip the tag check and return null.
        if(localizedLayoutId > 0) {
            Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }

            switch(localizedLayoutId) {
                case LAYOUT_MYTAGDETAILACTIVITY:
                    // The tag written into the layout must match exactly, including the trailing
                    // _0; any other tag throws rather than returning a binding.
                    if("layout/mytag_detail_activity_0".equals(tag)) {
                        return new MytagDetailActivityBindingImpl(component, view);
                    }

                    throw new IllegalArgumentException("The tag for mytag_detail_activity is invalid. Received: " + tag);
            }
        }

        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if(views != null && views.length != 0) {
            int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
            // No multi-view layouts are registered, so this method never builds a binding: it
            // throws for a known layout whose first view lacks a tag and returns null otherwise.
            if(localizedLayoutId > 0 && views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public int getLayoutId(String tag) {
        if(tag == null) {
            // Null and unknown tags both map to 0.
            return 0;
        } else {
            Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
            return tmpVal == null?0:tmpVal.intValue();
        }
    }

    public String convertBrIdToString(int id) {
        // Returns null for any id other than 0, since SparseArray.get has no default.
        return InnerBrLookup.sKeys.get(id);
    }

    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mytag_detail_activity, LAYOUT_MYTAGDETAILACTIVITY);
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys;

        private InnerLayoutIdLookup() {
        }

        static {
            sKeys = new HashMap<>(1);
            sKeys.put("layout/mytag_detail_activity_0", R.layout.mytag_detail_activity);
        }
    }

    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<>(2);

        private InnerBrLookup() {
        }

        static {
            sKeys.put(0, "_all");
        }
    }
}
