/*
 * Supplies one title view per row of Constants.astrListTitle. Tapping a title loads that program's
 * songs from the database, appends those not yet queued to the player queue, highlights the title
 * and shows the song list with a slide animation. The selected title lives in
 * Constants.strCurrentListSelectedItem, which getView reads so the highlight comes back when rows
 * are rebuilt. The static fields are shared by all instances.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlelia.timesmusic.greatest_love_instrumentals.CommonMethods;
import com.zenlelia.timesmusic.greatest_love_instrumentals.Constants;
import com.zenlelia.timesmusic.greatest_love_instrumentals.HomeFragment;
import com.zenlelia.timesmusic.greatest_love_instrumentals.MainActivity;
import com.zenlelia.timesmusic.greatest_love_instrumentals.R;

public class GHoriListViewAdapter extends BaseAdapter implements View.OnClickListener {

	Context context;

	public static TextView tv_ProgTitleL, tv_ProgTitleM, tv_ProgTitleR;
	/**
	 * strNameL holds the last bound or tapped title and changes on every getView call; only
	 * strNameR gets the initial value.
	 */
	public static String strNameL, strNameM, strNameR = "Top songs";
	/**
	 * Must be non-null before setTextColor runs, and every child must be a TextView or the cast
	 * fails.
	 */
	public static LinearLayout ll_txt_progList_container;
	public static int iCount = 0;
	private LayoutInflater inflater;
	public Animation animSlide;
	
	public GHoriListViewAdapter(Context co) {
		context = co;
	}

	@Override
	public int getCount() {
		return Constants.astrListTitle.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.adapter_ghorlist, parent, false);
		
		tv_ProgTitleL = view.findViewById(R.id.listNameL);
		animSlide = AnimationUtils.loadAnimation(MainActivity.cContext, R.anim.righttoleft); 

			strNameL = Constants.astrListTitle[position][Constants.LIST_TITLE];
			
			tv_ProgTitleL.setTypeface(tv_ProgTitleL.getTypeface(), Typeface.BOLD);
			tv_ProgTitleL.setText(strNameL);
			tv_ProgTitleL.setOnClickListener(this);

		
		tv_ProgTitleL.setTextColor(Color.BLACK);
		
		// A row turns white when its title matches the stored selection, ignoring case.
		if (Constants.strCurrentListSelectedItem != null && Constants.strCurrentListSelectedItem.equalsIgnoreCase(strNameL)) {
			tv_ProgTitleL.setTextColor(Color.WHITE);
		}

		return view;
		
	}

	@Override
	public void onClick(View v) {
		// The title comes from the tapped view's text, so the database lookup uses the visible
		// label.
		strNameL = ((TextView)v).getText().toString();
		
		String[][] data = CommonMethods.getProgramSongListFromDatabase(strNameL, context);
		
		if (data != null) {
			// Only songs the queue check reports as absent are appended, so tapping the same list
			// twice adds nothing new. Null data skips the queue but is still passed to the song
			// list adapter.
			for (int i = 0;i < data.length;i++) {
				if (!CommonMethods.CheckSongExistsinPlayerQueue(data[i])) {
					Constants.player_queue.add(data[i]);
				 }
			}
		}

		setTextColor(v, strNameL);
		
		HomeFragment.lv_SongList.startAnimation(animSlide);
		
		CommonMethods.CallSongListAdapter(MainActivity.cContext, data);
	}
	
	/**
	 * Records the selection, resets every container child to black, then makes the given view's
	 * listNameL title white and bold; v must be or contain that view.
	 */
	public static void setTextColor(View v, String strNameL) {
		
		Constants.strCurrentListSelectedItem = strNameL;
		
		for (int i = 0; i < ll_txt_progList_container.getChildCount(); i++)
			((TextView) ll_txt_progList_container.getChildAt(i)).setTextColor(Color.BLACK);
		
		tv_ProgTitleL = v.findViewById(R.id.listNameL);
		tv_ProgTitleL.setTextColor(Color.WHITE);
		
		tv_ProgTitleL.setTypeface(tv_ProgTitleL.getTypeface(), Typeface.BOLD);
	}

}
