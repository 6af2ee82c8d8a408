/*
 * Tests the nearby-place picker opened from the main screen: the current place and nearby places
 * are listed, a tap on the map adds a named point, picking a row returns a NearLocationBean, and
 * search goes through SearchNearPlaceActivity. Each test signs up a new number and sets the
 * device's location before and after opening the picker. Rows are found by name with rowOf, which
 * skips items that aren't NearLocationBean. The MoscowGeocoder shadow replaces
 * Geocoder.getFromLocation for every test in the class, and usePlaces switches TestHost to the web
 * servers before each test.
 */
package com.syvitia.android.linkmessenger.ui.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.model.NearLocationBean;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.widget.pulldown.PullDownView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Places come from the web servers' stand-in (stubs/servers/places.tsv); the map is the maps
 * stand-in; the device's geocoder places every point in Moscow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.MoscowGeocoder.class)
public class MapTest {

    @Implements(Geocoder.class)
    public static class MoscowGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address moscow = new Address(Locale.US);
            moscow.setCountryCode("RU");
            moscow.setCountryName("Russia");
            moscow.setLocality("Moscow");
            moscow.setLatitude(latitude);
            moscow.setLongitude(longitude);
            return Collections.singletonList(moscow);
        }
    }

    @Before
    public void usePlaces() throws Exception {
        TestHost.useWebServers();
    }

    /**
     * Returns -1 when no row has the name, so waits compare with >= 0; tapRow must only get a
     * found row.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof NearLocationBean && name.equals(((NearLocationBean) item).name)) {
                return i;
            }
        }
        return -1;
    }

    private static void tapRow(ListView list, int row) {
        // The row is passed both as position and as id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The picker as the moment editor opens it, the device standing in Moscow. */
    private static FragmentActivity openPicker(String number) throws Exception {
        People.signUp(number);
        People.here(55.7539, 37.6208);
        Activity main = TestHost.startApp();
        SelectNearLocationActivity.start(main, 3, null);
        // The picker is started from the main activity, so follow returns it.
        FragmentActivity picker = (FragmentActivity) TestHost.follow(main);
        // the device gets its next fix
        People.here(55.7539, 37.6208);
        return picker;
    }

    @Test
    public void pickTheCurrentPlaceAPlaceNearbyOrAPointOnTheMap() throws Exception {
        FragmentActivity picker = openPicker("5551481");
        SelectNearLocationFragment fragment = (SelectNearLocationFragment) picker.getSupportFragmentManager()
                .findFragmentByTag("SelectNearLocationFragment");
        ListView list = ((PullDownView) picker.findViewById(R.id.select_location_listview)).getListView();
        assertTrue("the current place and the places nearby are listed",
                TestHost.waitFor(() -> rowOf(list, "Moscow") >= 0 && rowOf(list, "GUM") >= 0));

        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.fl_map);
        GoogleMap map = mapFragment.getMap();
        // The camera must be centred within 0.01 degrees of the latitude set for the device.
        assertEquals(55.7539, map.getCameraTarget().latitude, 0.01);
        // A click on the map's view stands for a tap on the map.
        mapFragment.getView().performClick();
        assertTrue("a tap on the map adds the point, named by its address",
                TestHost.waitFor(() -> rowOf(list, "Russia Moscow") >= 0));
        assertTrue(map.getMarkers().size() > 0);

        tapRow(list, rowOf(list, "GUM"));
        // Picking a row finishes the picker at once, with the place in the result under the key
        // spelled "extrs_result_location_info".
        assertTrue(picker.isFinishing());
        NearLocationBean picked = (NearLocationBean) shadowOf(picker).getResultIntent()
                .getSerializableExtra("extrs_result_location_info");
        assertEquals("Red Square 3", picked.address);
    }

    @Test
    public void searchAPlace() throws Exception {
        FragmentActivity picker = openPicker("5551482");
        ListView list = ((PullDownView) picker.findViewById(R.id.select_location_listview)).getListView();
        assertTrue(TestHost.waitFor(() -> rowOf(list, "GUM") >= 0));
        TestHost.tap(picker, R.id.select_location_search_view);
        // The intent is taken off the queue and kept, because the search screen's result must be
        // routed back with it.
        Intent ask = shadowOf(picker).getNextStartedActivityForResult().intent;
        Activity search = TestHost.launch(SearchNearPlaceActivity.class, ask);
        TestHost.type(search, R.id.search_nearplace_word_edit, "submarine");
        TestHost.tap(search, R.id.search_nearplace_search_txt);
        // No place holds this word, so the no-data text must show before a real search is tried.
        assertTrue("a word no place holds finds none",
                TestHost.waitFor(() -> search.findViewById(R.id.search_nearplace_nodata_txt).isShown()));
        TestHost.type(search, R.id.search_nearplace_word_edit, "theatre");
        TestHost.tap(search, R.id.search_nearplace_search_txt);
        ListView found = ((PullDownView) search.findViewById(R.id.search_nearplace_listview)).getListView();
        assertTrue(TestHost.waitFor(() -> rowOf(found, "Bolshoi Theatre") >= 0));
        tapRow(found, rowOf(found, "Bolshoi Theatre"));
        assertTrue(search.isFinishing());

        // Handing the search result back makes the picker finish at once with the searched place
        // as its own result.
        shadowOf(picker).receiveResult(ask, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(picker.isFinishing());
        NearLocationBean picked = (NearLocationBean) shadowOf(picker).getResultIntent()
                .getSerializableExtra("extrs_result_location_info");
        assertEquals("Bolshoi Theatre", picked.name);
    }
}
