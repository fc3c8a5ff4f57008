/*
 * Drives the element list and detail screens through Robolectric, starting every test from a real
 * word search on the map screen, so MapElement's shared list and the marker ids come from the
 * app's own code. openList and openDetails reach the other screens as a user does, by a menu item
 * or an info window tap. Robolectric only records each started intent, so the helpers build the
 * next activity from that intent. The expected names, phones and addresses hold only for the data
 * the endpoint returns.
 */
package es.raltalor.mapasdatosabiertos.MapElement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.NavUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import es.raltalor.mapasdatosabiertos.CatalogElement;
import es.raltalor.mapasdatosabiertos.MapsActivity;
import es.raltalor.mapasdatosabiertos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MapElementScreensTest {
    private MapsActivity mapsActivity;
    private GoogleMap map;

    // Finds the Vidriera (two phones, fax, an icon) and Talleres Escobedo (a catalog with no icon)
    // through the map screen, as the user does.
    @Before
    public void searchFromMap() {
        // CatalogElement and MapElement keep their items in static lists that outlive a test, so
        // these lists and lastModified are emptied before the screen is built.
        CatalogElement.reload(new ArrayList<CatalogElement>());
        CatalogElement.lastModified = null;
        MapElement.clear();
        // With the inline executor, each AsyncTask's background work runs at once on the calling
        // thread, and only its result stays posted to the main looper until the idle below.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // setup() takes the activity through create, start and resume. The stub map fragment then
        // gives the test the same GoogleMap that onMapReady received, so map holds the markers the
        // search adds.
        mapsActivity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ((SupportMapFragment) mapsActivity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map = m);
        ((EditText) mapsActivity.findViewById(R.id.search_text)).setText("Vidriera Talleres");
        // searchByWords splits the text into two words, with one query each. The idle delivers the
        // results, which addCamargoMarkers turns into markers and MapElement items.
        mapsActivity.findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MapElement.getItems().size());
    }

    /**
     * The action_list item of MapsActivity.onOptionsItemSelected starts the list, which
     * Robolectric records but does not launch.
     */
    private MapElementListActivity openList() {
        shadowOf(mapsActivity).clickMenuItem(R.id.action_list);
        Intent intent = shadowOf(mapsActivity).getNextStartedActivity();
        assertEquals(MapElementListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MapElementListActivity.class, intent).setup().get();
    }

    /**
     * Finds the element by title rather than by position; a miss fails with a message instead of a
     * later NullPointerException.
     */
    private MapElement vidriera() {
        for (MapElement e : MapElement.getItems()) {
            if (e.title.equals("Centro Cultural La Vidriera")) return e;
        }
        throw new AssertionError("Vidriera not found");
    }

    // Opens the details as a tap on the element's marker info window does.
    private MapElementDetailActivity openDetails(MapElement element) {
        // Each element's id was copied from its marker by addCamargoMarkers, so at most one marker
        // matches. If none matches, nothing is started, getNextStartedActivity gives null and the
        // test fails.
        for (Marker marker : map.getMarkers()) {
            if (marker.getId().equals(element.id)) map.clickInfoWindow(marker);
        }
        Intent intent = shadowOf(mapsActivity).getNextStartedActivity();
        assertEquals(element.id, intent.getStringExtra(MapElementDetailFragment.ARG_ITEM_ID));
        return Robolectric.buildActivity(MapElementDetailActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsFoundElementsAndOpensDetails() {
        MapElementListActivity list = openList();
        ListView listView = ((MapElementListFragment) list.getSupportFragmentManager()
                .findFragmentById(R.id.mapaelement_list)).getListView();
        for (int i = 0; i < MapElement.getItems().size(); i++) {
            MapElement element = MapElement.getItems().get(i);
            // getView with a null convertView inflates a fresh row for position i, so each row can
            // be checked without laying out the list.
            android.view.View row = listView.getAdapter().getView(i, null, listView);
            assertEquals(element.title, ((TextView) row.findViewById(R.id.item_title)).getText().toString());
            // An icon is expected only for elements whose catalog URI ends in /centros-culturales.
            boolean hasIcon = element.catalog.endsWith("/centros-culturales");
            assertEquals(hasIcon, ((ImageView) row.findViewById(R.id.item_icon)).getDrawable() != null);
        }
        shadowOf(listView).performItemClick(0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(MapElementDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(MapElement.getItems().get(0).id, detail.getStringExtra(MapElementDetailFragment.ARG_ITEM_ID));
    }

    /**
     * The sw600dp qualifier selects the wide-screen resources, where the list activity holds
     * mapaelement_detail_container. A click fills that container instead of starting an activity,
     * so no intent is recorded.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void wideListShowsDetailsBeside() {
        MapElementListActivity list = openList();
        ListView listView = ((MapElementListFragment) list.getSupportFragmentManager()
                .findFragmentById(R.id.mapaelement_list)).getListView();
        shadowOf(listView).performItemClick(0);
        // Runs posted main-thread work before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(list).getNextStartedActivity());
        TextView title = (TextView) list.findViewById(R.id.mapaelement_detail_container).findViewById(R.id.title);
        assertEquals(MapElement.getItems().get(0).title, title.getText().toString());
    }

    @Test
    public void detailsShowFieldsAndAddressOpensMap() {
        MapElement element = vidriera();
        MapElementDetailActivity detail = openDetails(element);
        // The phone field holds both numbers joined by a hyphen, and the screen shows each part in
        // its own view.
        String[] phones = element.phone.split("-");
        assertEquals(2, phones.length);
        assertEquals(element.title, text(detail, R.id.title));
        assertEquals("Avenida de Cantabria 3, Maliaño,39600", text(detail, R.id.mapelement_address));
        assertEquals("http://www.camargo.example/cultura", text(detail, R.id.mapelement_web));
        assertEquals("cultura@camargo.example", text(detail, R.id.mapelement_email));
        assertEquals("Teatro, exposiciones y cursos", text(detail, R.id.mapelement_activities));
        assertEquals(phones[0], text(detail, R.id.mapelement_phone1));
        assertEquals(phones[1], text(detail, R.id.mapelement_phone2));
        assertEquals("942251413", text(detail, R.id.mapelement_fax));
        assertNotNull(((ImageView) detail.findViewById(R.id.icon)).getDrawable());

        detail.findViewById(R.id.mapelement_address).performClick();
        Intent geo = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // A geo URI whose q is "latitude,longitude (label)" asks a maps app to show a labelled pin
        // at that point.
        assertEquals("geo:0,0?q=43.4206,-3.843 (Centro Cultural La Vidriera)", geo.getData().toString());
    }

    @Test
    public void upGoesFromDetailsToListToMap() {
        MapElementDetailActivity detail = openDetails(vidriera());
        // The parents that NavUtils reads when Up is pressed (Robolectric starts nothing on Up).
        assertEquals(MapElementListActivity.class.getName(),
                NavUtils.getParentActivityIntent(detail).getComponent().getClassName());
        assertEquals(MapsActivity.class.getName(),
                NavUtils.getParentActivityIntent(openList()).getComponent().getClassName());
    }

    @Test
    public void addContactStartsInsertWithElementData() {
        MapElementDetailActivity detail = openDetails(vidriera());
        shadowOf(detail).clickMenuItem(R.id.id_add);
        Intent insert = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // ACTION_INSERT with the raw-contacts type opens a new-contact form, filled from the
        // extras below.
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, insert.getType());
        assertEquals("Centro Cultural La Vidriera", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("cultura@camargo.example", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        String[] phones = vidriera().phone.split("-");
        assertEquals(phones[0], insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals(phones[1], insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        // With two numbers, the third phone slot stays empty, and the fax is not put there.
        assertNull(insert.getStringExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE));
        assertEquals("Avenida de Cantabria 3, Maliaño,39600", insert.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
    }

    @Test
    public void showInMapStartsGeoView() {
        MapElementDetailActivity detail = openDetails(vidriera());
        shadowOf(detail).clickMenuItem(R.id.id_map);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("geo:0,0?q=43.4206,-3.843 (Centro Cultural La Vidriera)", view.getData().toString());
    }

    @Test
    public void shareStartsChooserOnlyWhenAnAppTakesIt() {
        MapElementDetailActivity detail = openDetails(vidriera());
        shadowOf(detail).clickMenuItem(R.id.id_share);
        // No activity in Robolectric's package manager takes a text/plain ACTION_SEND yet, so the
        // share item starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.share";
        info.activityInfo.name = "Share";
        // Once one app resolves an equal send intent, the share item wraps the send in a chooser.
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(send, info);
        shadowOf(detail).clickMenuItem(R.id.id_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(detail.getString(R.string.chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        assertEquals(vidriera().toString(), shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
