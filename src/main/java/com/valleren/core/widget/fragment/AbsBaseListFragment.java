/*
 * Generic base, typed by an adapter and a ViewGroup, that adds no members.
 */
package com.valleren.core.widget.fragment;

import android.view.ViewGroup;

import com.valleren.core.widget.adapter.SwipeListAdapter;

public abstract class AbsBaseListFragment<A extends SwipeListAdapter, T extends ViewGroup> extends AbsBaseFragment {
}
