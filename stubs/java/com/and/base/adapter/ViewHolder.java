// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.adapter;

import android.util.SparseArray;
import android.view.View;

/** Holds a row view and caches the child views looked up in it. */
public class ViewHolder {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public View findViewById(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public View getConvertView() {
        return convertView;
    }
}
