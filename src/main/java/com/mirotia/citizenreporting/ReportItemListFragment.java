package com.mirotia.citizenreporting;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mirotia.citizenreporting.reports.Report;

/**
 * The list of report categories (Report.ITEM_ARRAY: title and the picked value as subtitle). It
 * sits in ReportItemListActivity's layout, so that fragment is its parent and gets the clicks.
 */
public class ReportItemListFragment extends ListFragment {

	/**
	 * Implemented by the fragment that hosts this list.
	 */
	public interface Callbacks {
		void onItemSelected(String id);
	}

	/**
	 * The list view, refreshed from outside when Report.ITEM_ARRAY changes.
	 */
	public static ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new SimpleAdapter(getActivity(), Report.ITEM_ARRAY,
				android.R.layout.simple_list_item_2, new String[] { "title", "subtitle" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv = getListView();
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		((Callbacks) getParentFragment()).onItemSelected(Report.ITEMS.get(position).reportName);
	}

	public void setActivateOnItemClick(boolean activateOnItemClick) {
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}
}
