/*
 * Checks the map screen against the live endpoint named by R.string.endpoint: the border and
 * camera at start, the catalog list and its reload rule, and the searches near a point and by
 * words. Results are read back through MapElement's shared list, the stub map's markers, the
 * latest toast and the progress dialog. Static state is reset before each test, and tasks run
 * inline, so one main-looper idle finishes a search. The expected names and counts hold only for
 * that endpoint's data.
 */
package es.raltalor.mapasdatosabiertos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import es.raltalor.mapasdatosabiertos.MapElement.CamargoPolyline;
import es.raltalor.mapasdatosabiertos.MapElement.MapElement;
import es.raltalor.mapasdatosabiertos.SparqlQueries.CamargoQueries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private MapsActivity activity;
    private GoogleMap map;

    @Before
    public void resetLoadedData() {
        CatalogElement.reload(new ArrayList<CatalogElement>());
        CatalogElement.lastModified = null;
        MapElement.clear();
        // The tasks run inline, so their result is posted before the next idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /**
     * setup() runs onCreate, which starts the catalog task, and the stub fragment calls onMapReady
     * at once. The idle then delivers the catalog result, and getMapAsync returns the map the
     * activity drew on.
     */
    private void start() {
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map = m);
    }

    @Test
    public void startShowsBorderAndCameraOnCamargo() {
        start();
        // At start, only the border is drawn, with as many points as a freshly built one.
        assertEquals(1, map.getPolylines().size());
        assertEquals(CamargoPolyline.build(activity).getPoints().size(), map.getPolylines().get(0).getPoints().size());
        assertEquals(0xFFD32F2F, map.getPolylines().get(0).getColor());
        assertEquals(CamargoPolyline.getCamargoLatLng(), map.getCamera().target);
        assertEquals(CamargoPolyline.getCamargoZoom(), map.getCamera().zoom, 0f);
    }

    @Test
    public void startLoadsGeoreferencedCatalogs() {
        start();
        ListView layers = (ListView) activity.findViewById(R.id.layer_list);
        // With no earlier load (lastModified is null), the catalogs load and the plain
        // loaded_filters toast is shown.
        assertEquals(Arrays.asList("Centros culturales", "Empresas", "Instalaciones deportivas"), layerNames(layers));
        assertEquals(activity.getString(R.string.loaded_filters), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void catalogsReloadOnlyWhenRemoteIsNewer() {
        // A lastModified of Long.MAX_VALUE milliseconds is later than any remote date, so the
        // stored list is kept and no toast appears.
        CatalogElement.reload(Arrays.asList(new CatalogElement("<http://x/viejo>", "Viejo")));
        CatalogElement.lastModified = new Date(Long.MAX_VALUE);
        start();
        assertEquals(Arrays.asList("Viejo"), layerNames((ListView) activity.findViewById(R.id.layer_list)));
        assertNull(ShadowToast.getLatestToast());

        // Date 0 is older than the remote date, so this start reloads three catalogs. By then the
        // task has stored the remote date in lastModified, which the toast names beside the old
        // one.
        Date old = new Date(0);
        CatalogElement.lastModified = old;
        start();
        assertEquals(3, CatalogElement.getItems().size());
        assertEquals(String.format(activity.getString(R.string.loaded_filters_due_modification),
                old.toString(), CatalogElement.lastModified.toString()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableEndpointEndsInToast() {
        start();
        // Nothing listens on port 1 of localhost, so the connection is refused. The task shows the
        // exception's message in a toast and leaves the activity open.
        new RetrieveCatalogsTask(activity, "http://localhost:1/sparql").execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void longPressFindsElementsWithinDistance() {
        start();
        map.longClick(new LatLng(43.4120, -3.8615));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Biblioteca Municipal de Muriedas", "Polideportivo Municipal de Muriedas"), foundNames());
        // The toast is formatted in the device locale, which sets the decimal separator, from
        // count 2, LIMIT 25, DISTANCE 1000 and the pressed point.
        assertEquals(String.format(activity.getResources().getConfiguration().locale,
                activity.getString(R.string.locations_near_than), 2, 25, 1000f, 43.4120, -3.8615),
                ShadowToast.getTextOfLatestToast());
        // The task closes the dialog from showProgress when it ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertMarkersMatchElements();

        // With one catalog checked, only its elements come back.
        ListView layers = (ListView) activity.findViewById(R.id.layer_list);
        // The click checks that catalog's row, so getCheckedCatalogs sends only its id.
        shadowOf(layers).performItemClick(layerNames(layers).indexOf("Instalaciones deportivas"));
        map.longClick(new LatLng(43.4120, -3.8615));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Polideportivo Municipal de Muriedas"), foundNames());

        // Far from every element: nothing found, and the old markers go.
        map.longClick(new LatLng(43.4350, -3.9100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_locations_near_than), ShadowToast.getTextOfLatestToast());
        // An empty result also clears the earlier markers.
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void searchByWordsFindsElementsOfEachWord() {
        start();
        // El Pilar has no address, postal code or town, which the queries leave optional.
        search("  Vidriera   Piscina Pilar ");
        // Trimming and splitting on white space gives three words, each run as its own query. The
        // toast joins the words with bare commas.
        assertEquals(Arrays.asList("Centro Cultural La Vidriera", "Piscina Municipal de Revilla",
                "Campo de Fútbol El Pilar"), foundNames());
        assertEquals(String.format(activity.getResources().getConfiguration().locale,
                activity.getString(R.string.locations_that_contain), 3, 25, "Vidriera,Piscina,Pilar"),
                ShadowToast.getTextOfLatestToast());
        assertMarkersMatchElements();
    }

    @Test
    public void searchWithQuoteIsValidAndEmptySearchRunsNothing() {
        start();
        // A quote inside a word must still give a valid query, which ends in the no-results toast.
        search("Vidriera\"");
        assertEquals(String.format(activity.getString(R.string.no_locations_that_contain), "Vidriera\""),
                ShadowToast.getTextOfLatestToast());

        // Both shadows are reset so that the first search's toast and dialog cannot pass for the
        // blank search's.
        ShadowToast.reset();
        ShadowDialog.reset();
        // Blank text trims to nothing, so no task starts and no progress dialog is shown.
        search("   ");
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void nearQueryKeepsToLimit() throws Exception {
        Location camargo = new Location("test");
        camargo.setLatitude(43.41);
        camargo.setLongitude(-3.87);
        String endpoint = RuntimeEnvironment.getApplication().getString(R.string.endpoint);
        // Calls getNear directly with null catalogs; a limit of 1 caps the six elements within
        // 5000 m to one.
        assertEquals(1, CamargoQueries.getNear(endpoint, null, 1, camargo, 5000f).size());
        // A limit of zero means no limit.
        assertEquals(6, CamargoQueries.getNear(endpoint, null, 0, camargo, 5000f).size());
    }

    private void search(String text) {
        ((EditText) activity.findViewById(R.id.search_text)).setText(text);
        activity.findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> layerNames(ListView layers) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < layers.getAdapter().getCount(); i++) {
            // The adapter's items are CatalogElements, whose toString gives the name.
            names.add(layers.getAdapter().getItem(i).toString());
        }
        return names;
    }

    private static List<String> foundNames() {
        List<String> names = new ArrayList<String>();
        for (MapElement e : MapElement.getItems()) {
            names.add(e.title);
        }
        return names;
    }

    // One marker an element, and each element found again by its marker's id.
    private void assertMarkersMatchElements() {
        assertEquals(MapElement.getItems().size(), map.getMarkers().size());
        for (Marker marker : map.getMarkers()) {
            assertEquals(marker.getTitle(), MapElement.get(marker.getId()).title);
        }
        // addCamargoMarkers redraws the border after clearing the map, so one polyline remains.
        assertEquals(1, map.getPolylines().size());
    }
}
