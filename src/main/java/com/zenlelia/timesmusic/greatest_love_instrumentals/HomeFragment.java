/*
 * Inflates the home screen and publishes its song list and list-title strip through static fields
 * so other classes can update them. It then fills the strip with one view for each item of a
 * GHoriListViewAdapter.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals;

import android.app.Fragment;
import android.os.Bundle;
import android.view.*;
import android.widget.*;

import com.zenlelia.timesmusic.greatest_love_instrumentals.util.GHoriListViewAdapter;

public class HomeFragment extends Fragment {

	public static ListView lv_SongList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_home, container, false);

		lv_SongList = view.findViewById(R.id.lv_SongList);
		LinearLayout strip = view.findViewById(R.id.ll_txt_progList_container);
		// The strip is published before the adapter is built and asked for views.
		GHoriListViewAdapter.ll_txt_progList_container = strip;

		GHoriListViewAdapter adapter = new GHoriListViewAdapter(getActivity());
		// Views are added directly to a LinearLayout rather than through an AdapterView, so every
		// item's view is built once, here, with none recycled.
		for (int i = 0; i < adapter.getCount(); i++) {
			strip.addView(adapter.getView(i, null, strip));
		}

		return view;
	}
}
