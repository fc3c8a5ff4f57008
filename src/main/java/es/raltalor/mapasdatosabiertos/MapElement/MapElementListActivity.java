package es.raltalor.mapasdatosabiertos.MapElement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import es.raltalor.mapasdatosabiertos.R;

/**
 * An activity representing a list of MapElements. When the layout has no
 * detail container, the activity presents a list of items, which when touched,
 * lead to a {@link MapElementDetailActivity} representing
 * item details. Otherwise, the activity presents the list of items and
 * item details side-by-side using two panes.
 * <p>
 * The list of items is a
 * {@link MapElementListFragment} and the item details
 * (if present) is a {@link MapElementDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link MapElementListFragment.Callbacks} interface
 * to listen for item selections.
 */
public class MapElementListActivity extends ActionBarActivity
        implements MapElementListFragment.Callbacks {

    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean mTwoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapelement_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Two-pane mode depends only on whether the inflated layout contains the detail container.
        // Without it, mTwoPane stays false and selections open a separate activity.
        if (findViewById(R.id.mapaelement_detail_container) != null) {
            // If the detail container view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((MapElementListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapaelement_list))
                    .setActivateOnItemClick(true);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The action bar's Up button is reported with android.R.id.home. NavUtils needs a parent
        // activity declared for this activity.
        if(item.getItemId()== android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            result=true;
        }else {
            result= super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Callback method from {@link MapElementListFragment.Callbacks}
     * indicating that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id) {
        if (mTwoPane) {
            // In two-pane mode, show the detail view in this activity by
            // replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            // Both branches pass the selection under the fragment's ARG_ITEM_ID key.
            arguments.putString(MapElementDetailFragment.ARG_ITEM_ID, id);
            MapElementDetailFragment fragment = new MapElementDetailFragment();
            fragment.setArguments(arguments);
            // replace() drops whatever detail fragment is already in the container, so only the
            // latest selection is shown.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mapaelement_detail_container, fragment)
                    .commit();

        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            Intent detailIntent = new Intent(this, MapElementDetailActivity.class);
            detailIntent.putExtra(MapElementDetailFragment.ARG_ITEM_ID, id);
            startActivity(detailIntent);

        }
    }
}
