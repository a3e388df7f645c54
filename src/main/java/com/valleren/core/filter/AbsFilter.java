package com.valleren.core.filter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * Removes from a list the items that a screen must not offer; passed between screens as the
 * "ARG_FILTER" extra.
 */
public abstract class AbsFilter<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract boolean needRemove(T object);

	public void doFilter(List<T> list) {
		if (list == null) {
			return;
		}
		Iterator<T> iterator = list.iterator();
		while (iterator.hasNext()) {
			if (needRemove(iterator.next())) {
				iterator.remove();
			}
		}
	}
}
