package es.raltalor.mapasdatosabiertos;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import es.raltalor.mapasdatosabiertos.MapElement.CamargoPolyline;
import es.raltalor.mapasdatosabiertos.MapElement.MapElement;
import es.raltalor.mapasdatosabiertos.MapElement.MapElementDetailActivity;
import es.raltalor.mapasdatosabiertos.MapElement.MapElementDetailFragment;
import es.raltalor.mapasdatosabiertos.MapElement.MapElementListActivity;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The start screen: the map of Camargo with its border, the catalogs to filter by, and the
 * searches near a point (a long press on the map) and by words.
 */
public class MapsActivity extends ActionBarActivity implements OnMapReadyCallback,
        GoogleMap.OnMapLongClickListener, GoogleMap.OnInfoWindowClickListener {
    // A search near a point reaches this many metres, and each query brings at most LIMIT elements.
    private static final float DISTANCE = 1000f;
    private static final int LIMIT = 25;

    private GoogleMap mMap;
    private ListView mLayerList;
    private String mEndpoint;

    // Shows CatalogElement's list with a check box each. RetrieveCatalogsTask refreshes it.
    ArrayAdapter<CatalogElement> mLayerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        mEndpoint = getString(R.string.endpoint);

        mLayerList = (ListView) findViewById(R.id.layer_list);
        mLayerAdapter = new ArrayAdapter<CatalogElement>(this,
                android.R.layout.simple_list_item_multiple_choice, CatalogElement.getItems());
        mLayerList.setAdapter(mLayerAdapter);

        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByWords();
            }
        });

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        new RetrieveCatalogsTask(this, mEndpoint).execute();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        mMap.setOnMapLongClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.addPolyline(CamargoPolyline.build(this));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CamargoPolyline.getCamargoLatLng(),
                CamargoPolyline.getCamargoZoom()));
    }

    @Override
    public void onMapLongClick(LatLng point) {
        Location location = new Location("map");
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        new RetrieveMarkersByLocationTask(this, mEndpoint, DISTANCE, LIMIT, getCheckedCatalogs(),
                showProgress()).execute(location);
    }

    // Each word separated by white space runs its own query. An empty search runs nothing.
    private void searchByWords() {
        String text = ((EditText) findViewById(R.id.search_text)).getText().toString().trim();
        if (text.length() > 0) {
            new RetrieveMarkersByWordTask(this, mEndpoint, LIMIT, getCheckedCatalogs(),
                    showProgress()).execute(text.split("\\s+"));
        }
    }

    // The tasks close it when they end.
    private Dialog showProgress() {
        return ProgressDialog.show(this, null, getString(R.string.searching), true);
    }

    // The ids of the checked catalogs. None checked gives an empty list, which filters nothing.
    private ArrayList<String> getCheckedCatalogs() {
        ArrayList<String> ids = new ArrayList<String>();
        SparseBooleanArray checked = mLayerList.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                ids.add(CatalogElement.getItems().get(checked.keyAt(i)).id);
            }
        }
        return ids;
    }

    /**
     * Replaces the shown elements with the new ones, one marker each. Each element takes its
     * marker's id, by which the list, the info window and the details find it.
     */
    public void addCamargoMarkers(Collection<MapElement> elements) {
        MapElement.clear();
        mMap.clear();
        mMap.addPolyline(CamargoPolyline.build(this));
        for (MapElement e : elements) {
            Marker marker = mMap.addMarker(new MarkerOptions().position(e.location)
                    .title(e.title).snippet(e.address));
            e.id = marker.getId();
        }
        MapElement.addAll(elements);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Intent detailIntent = new Intent(this, MapElementDetailActivity.class);
        detailIntent.putExtra(MapElementDetailFragment.ARG_ITEM_ID, marker.getId());
        startActivity(detailIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_maps, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_list) {
            startActivity(new Intent(this, MapElementListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
