/*
 * Exercises SearchLocationActivity after a sign-in. The searchType extra picks which end of the
 * trip is searched. Text typed into the search box fills the result list asynchronously, and
 * picking a row finishes the screen with RESULT_OK. The result intent echoes the searchType and
 * carries the picked SearchResult, whose detail holds the address, the city and a geo array.
 * Backing out finishes with RESULT_CANCELED.
 */
package com.mivitra.mdispatch.client.feature.location;

import static com.mivitra.mdispatch.client.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mivitra.mdispatch.client.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SearchResult;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        StandIn.signIn("demo", "2025550143", "secret1");
    }

    private static SearchLocationActivity open(SearchLocationActivity.SearchType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchLocationActivity.class)
                .putExtra("searchType", type);
        return Robolectric.buildActivity(SearchLocationActivity.class, intent).setup().get();
    }

    /**
     * Results arrive asynchronously, so waitFor polls until the list has rows and polls again
     * until the click has finished the screen. Only after that are the result code and result
     * intent final.
     */
    private static Intent searchAndPick(SearchLocationActivity.SearchType type, String text) {
        SearchLocationActivity screen = open(type);
        screen.edtSearch.setText(text);
        waitFor(() -> screen.lvResults.getCount() > 0);
        shadowOf(screen.lvResults).performItemClick(0);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void aTypedSearchReturnsThePickedPlaceForEitherEnd() {
        Intent from = searchAndPick(SearchLocationActivity.SearchType.from, "union");
        assertEquals(SearchLocationActivity.SearchType.from, from.getSerializableExtra("searchType"));
        SearchResult pickUp = (SearchResult) from.getSerializableExtra("searchResult");
        assertEquals("50 Massachusetts Ave NE", pickUp.getSearchDetail().getAddress());
        // Geo arrays keep longitude first, so index 0 holds -77.0063 and not the latitude.
        assertEquals(-77.0063, pickUp.getSearchDetail().getGeo()[0], 1e-9);

        Intent to = searchAndPick(SearchLocationActivity.SearchType.to, "airport");
        assertEquals(SearchLocationActivity.SearchType.to, to.getSerializableExtra("searchType"));
        assertEquals("Arlington", ((SearchResult) to.getSerializableExtra("searchResult")).getSearchDetail().getCity());
    }

    @Test
    public void noMatchLeavesTheListEmptyAndBackCancels() throws Exception {
        SearchLocationActivity screen = open(SearchLocationActivity.SearchType.to);
        screen.edtSearch.setText("union");
        // Waiting for two matches first proves the list filled before the next text replaced it.
        // The later zero count therefore shows the list being cleared, not a list that never
        // filled.
        waitFor(() -> screen.lvResults.getCount() == 2);
        screen.edtSearch.setText("zzzz");
        waitFor(() -> screen.lvResults.getCount() == 0);

        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
