package es.raltalor.mapasdatosabiertos.MapElement;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import es.raltalor.mapasdatosabiertos.R;

/**
 * An activity representing a single MapElement detail screen.
 */
public class MapElementDetailActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapelement_detail);


        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // Only the id is passed on. The fragment resolves it through MapElement's static map,
            // so the item must still be loaded there.
            arguments.putString(MapElementDetailFragment.ARG_ITEM_ID,
                    getIntent().getStringExtra(MapElementDetailFragment.ARG_ITEM_ID));
            MapElementDetailFragment fragment = new MapElementDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mapaelement_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled here and reports true. Every other item first builds a contact intent from
        // the element.
        boolean ret = true;
        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown. Use NavUtils to allow users
            // to navigate up one level in the application structure.
            NavUtils.navigateUpTo(this, new Intent(this, MapElementListActivity.class));
        } else {
            String item_id = getIntent().getStringExtra(MapElementDetailFragment.ARG_ITEM_ID);
            // Comes from the shared loaded set, looked up by the id this screen was started with.
            MapElement element = MapElement.get(item_id);
            Intent i = new Intent();
            i.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            i.putExtra(ContactsContract.Intents.Insert.EMAIL, element.email);
            // Only the first 3 phones are used

            if (element.phone != null) {
                // The phone field may hold several numbers joined by '-'. For example
                // "942111111-942222222" gives a primary and a secondary phone.
                String [] phones = element.phone.split("-");
                if (phones.length > 0)
                    i.putExtra(ContactsContract.Intents.Insert.PHONE, phones[0]);
                if (phones.length > 1)
                    i.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phones[1]);
                if (phones.length > 2)
                    i.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phones[2]);
            }

            i.putExtra(ContactsContract.Intents.Insert.NAME, element.title);
            // Same "address, city,postal" layout as the detail screen. Missing parts print as
            // "null".
            i.putExtra(ContactsContract.Intents.Insert.POSTAL, element.address + ", "+element.city+","+element.postal);

            switch (item.getItemId()) {
                case R.id.id_add:
                    i.setAction(Intent.ACTION_INSERT);
                    startActivity(i);
                    break;

                case R.id.id_map:
                    if (element.location != null) {
                        // With the geo:0,0?q=lat,lng (label) form, the map app places a labelled
                        // pin at the element instead of at 0,0.
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" +
                                element.location.latitude + "," + element.location.longitude +
                                " (" + element.title + ")"));
                        startActivity(mapIntent);
                    }
                    break;

                case R.id.id_share:
                    // Share reuses the contact intent, adding the element's text from toString.
                    i.setAction(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, element.toString());
                    // Always use string resources for UI text.
                    String title = getResources().getString(R.string.chooser_title);
                    Intent chooser = Intent.createChooser(i, title);

                    // Verify the intent will resolve to at least one activity
                    if (i.resolveActivity(getPackageManager()) != null) {
                        startActivity(chooser);
                    }
                    break;
                default:
                    break;
            }
            // Still reached after the add, map and share actions, so the base class decides the
            // return value for them.
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_mapelement_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
