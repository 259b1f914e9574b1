/*
 * Checks that a launcher intent, sent to an environment reset as on a fresh process, builds the
 * list screen with its list fragment, a toolbar and drawer that both have menu items, and the
 * floating add button.
 */
package com.teltavo.poipocket;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/** The README's start: the launcher intent builds the list screen with its toolbar, drawer and + button. */
	@Test
	public void launcherShowsPoiList() throws Exception
	{
		// a fresh process: BaseActivity initialises the environment itself
		com.teltavo.poipocket.bo.ManagerPoiTest.freshEnvironment(false);
		// setClassName pins the component, so the activity receives the same action and category a
		// home screen launcher would send.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.teltavo.poipocket", PoiListActivity.class.getName());
		// setup() takes the activity through create, start, postCreate, resume and visible, so the
		// views and menus are in place before the asserts read them.
		ActivityController<PoiListActivity> c = Robolectric.buildActivity(PoiListActivity.class, launch).setup();
		PoiListActivity a = c.get();
		assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.poi_list));
		Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
		// Only a non-empty menu is required, so adding or removing toolbar items does not break
		// the test.
		assertTrue(toolbar.getMenu().size() > 0);
		assertTrue(((NavigationView) a.findViewById(R.id.navigation_view)).getMenu().size() > 0);
		assertNotNull(a.findViewById(R.id.fab));
	}
}
