/*
 * Launches the app once with a single recent photo and checks the basic wiring. It covers the
 * application class, the saved folder created during start, the two tabs with their custom views,
 * and one bound row in the Recent list.
 */
package com.dalderio.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalderio.statussaver.activity.HomeActivity;
import com.dalderio.statussaver.application.GlobalApplication;
import com.dalderio.statussaver.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartShowsBothTabsAndListsARecentPhoto() throws Exception {
        Launch.photo(Launch.statusFolder(), "status.jpg", 1000);

        HomeActivity home = Launch.home(true);

        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
        // Nothing in the test creates this folder, so the app's start must have.
        assertTrue(new File(Utility.getSavedPath()).isDirectory());
        TabLayout tabs = home.findViewById(R.id.tab_home);
        assertEquals(2, tabs.getTabCount());
        assertNotNull(tabs.getTabAt(1).getCustomView());

        RecyclerView recent = Launch.list(home, 0, R.id.list_media_all);
        assertEquals(View.VISIBLE, recent.getVisibility());
        assertEquals(1, recent.getAdapter().getItemCount());
        // One child shows the row was really bound, which needs Launch.list's layout.
        assertEquals(1, recent.getChildCount());
    }
}
