/*
 * Fragment base that keeps the host as a SkinCallback on attach when the host implements that
 * interface, and null otherwise. It takes its layout inflater from the host activity.
 */
package com.valleren.plugin.imgeditor.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

public class SkinBaseFragment extends Fragment implements SkinCallback {

	private SkinCallback callback;

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		// Needs an attached activity, since getActivity is null before attach.
		return getActivity().getLayoutInflater();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			callback = (SkinCallback) context;
		} catch (ClassCastException e) {
			callback = null;
		}
	}
}
