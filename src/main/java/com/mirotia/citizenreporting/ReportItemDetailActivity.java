/*
 * Passes the launching intent's item id on to a new ReportItemDetailFragment, which goes straight
 * into the activity's content view with no layout of its own.
 */
package com.mirotia.citizenreporting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows one report category's choices: a ReportItemDetailFragment for the extra "item_id".
 */
public class ReportItemDetailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs only on first creation; after a recreate, the fragment manager restores the
		// earlier fragment, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putString(ReportItemDetailFragment.ARG_ITEM_ID,
					getIntent().getStringExtra(ReportItemDetailFragment.ARG_ITEM_ID));
			ReportItemDetailFragment fragment = new ReportItemDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment)
					.commit();
		}
	}
}
