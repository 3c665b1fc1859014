/*
 * Hosts one section at a time in R.id.container and switches sections from a side drawer, with an
 * ActionBarDrawerToggle tying the drawer to the action bar's home button. Every switch goes
 * through show, which resets the three static flags before it replaces the fragment, and the
 * fragments may set them again afterwards. A fragment lifecycle callback applies hideSearch each
 * time a fragment's view is created. Back is taken first by an open drawer, then by a flagged
 * MessageFragment or MomentsFragment, and only then by the default handling. Typed search text
 * reaches only a shown MessageFragment.
 */
package com.android.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.android.slidingmenu.activities.PreferenceActivity;
import com.android.slidingmenu.fragments.ButtOfMonthFragment;
import com.android.slidingmenu.fragments.FindMatches;
import com.android.slidingmenu.fragments.MessageFragment;
import com.android.slidingmenu.fragments.MyPublicButtsFragment;
import com.android.slidingmenu.fragments.SettingMenuFragement;
import com.melletix.R;
import com.zalnevan.MomentsFragment;

/**
 * The main screen: hosts the sections in R.id.container, the match list first, and offers each through
 * its side menu, which the bar's button or an edge swipe opens. The fragments tell it through the static
 * flags whether the search shows and what Back closes first.
 */
public class BaseActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, TextWatcher {

	/**
	 * Set to true by show on every switch and read when a fragment's view is created; being
	 * static, any fragment can change it first.
	 */
	public static boolean hideSearch = false;
	/**
	 * Acted on by onBackPressed only while a MessageFragment is shown; it is cleared when used and
	 * on every switch.
	 */
	public static boolean onBackHideMoment = false;
	public static boolean onBackHideMomentDetail = false;

	private DrawerLayout drawer;
	private ActionBarDrawerToggle toggle;
	private EditText search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// No toolbar is passed, so the toggle drives the support action bar's home icon, which
		// animates as the drawer slides.
		toggle = new ActionBarDrawerToggle(this, drawer, R.string.open_side_menu, R.string.close_side_menu);
		drawer.addDrawerListener(toggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(this);
		ListView menu = (ListView) findViewById(R.id.side_menu);
		menu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.side_menu)));
		menu.setOnItemClickListener(this);
		// Registered non-recursively, so only fragments directly in this manager update the search
		// box, not their child fragments.
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
				search.setVisibility(hideSearch ? View.GONE : View.VISIBLE);
			}
		}, false);
		// Skipped on recreation because the fragment manager restores the shown fragment;
		// replacing it would discard that fragment's restored state.
		if (savedInstanceState == null) {
			show(MessageFragment.newInstance("param1", "param2"));
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after state is restored so the home icon matches whether the drawer was left open.
		toggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle takes the home button tap to open or close the drawer; other items fall
		// through.
		return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Resets the Back flags so one left by the previous fragment cannot act on the new one. Commit
	 * is asynchronous, so the search box stays hidden unless the new fragment clears hideSearch
	 * before its view is created.
	 */
	private void show(Fragment fragment) {
		hideSearch = true;
		onBackHideMoment = false;
		onBackHideMomentDetail = false;
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		drawer.closeDrawers();
		// Positions follow R.array.side_menu; for example, position 2 shows MomentsFragment, and
		// position 6 or higher opens PreferenceActivity without touching the container.
		switch (position) {
		case 0: show(MessageFragment.newInstance("param1", "param2")); break;
		case 1: show(new FindMatches()); break;
		case 2: show(MomentsFragment.newInstance("param1", "param2")); break;
		case 3: show(new ButtOfMonthFragment()); break;
		case 4: show(new MyPublicButtsFragment()); break;
		case 5: show(new SettingMenuFragement()); break;
		default: startActivity(new Intent(this, PreferenceActivity.class)); break;
		}
	}

	@Override
	public void onBackPressed() {
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
		// The drawer is checked first, so Back with the drawer open never reaches the fragment
		// checks.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawers();
		} else if (onBackHideMoment && shown instanceof MessageFragment) {
			// Cleared before hiding, so the next Back falls through unless the fragment sets it
			// again.
			onBackHideMoment = false;
			((MessageFragment) shown).hideSwipeLayout();
		} else if (onBackHideMomentDetail && shown instanceof MomentsFragment) {
			onBackHideMomentDetail = false;
			((MomentsFragment) shown).hideMomentDetails();
		} else {
			// show adds nothing to the back stack, so for sections shown from here this finishes
			// the activity.
			super.onBackPressed();
		}
	}

	@Override
	public void afterTextChanged(Editable text) {
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
		// Other sections ignore the text, and it is not replayed when a MessageFragment is shown
		// later.
		if (shown instanceof MessageFragment) {
			((MessageFragment) shown).searchFilter(text.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
