/*
 * Shows one registered MapElement, looked up by the id in the fragment's arguments. onCreate
 * resolves the element through MapElement.get, onCreateView fills the detail layout from it, and a
 * tap on the address opens a geo URI in an external map app. If the id is missing or not in the
 * registry, mItem stays null, the layout is returned unfilled and no click listener is attached.
 */
package es.raltalor.mapasdatosabiertos.MapElement;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.raltalor.mapasdatosabiertos.R;

/**
 * A fragment representing a single MapElement detail screen.
 */
public class MapElementDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * The item this fragment is presenting.
     */
    private MapElement mItem;
    private View rootView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MapElementDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null here, so the fragment has to be created with an arguments
        // bundle, as the detail activity does.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the item specified by the fragment arguments.
            mItem = MapElement.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mapelement_detail, container, false);

        // Show the item details in the TextViews.
        if (mItem != null) {
            ImageView image = (ImageView) rootView.findViewById(R.id.icon);
            image.setImageResource(mItem.getIcon(getActivity()));

            ((TextView) rootView.findViewById(R.id.title)).setText(mItem.title);
            TextView address = ((TextView) rootView.findViewById(R.id.mapelement_address));
            // Joined as "address, city,postal"; a null field shows as the text null.
            address. setText(mItem.address+", " + mItem.city + "," + mItem.postal);
            address.setOnClickListener(this);
            ((TextView) rootView.findViewById(R.id.mapelement_web)).setText(mItem.web);
            ((TextView) rootView.findViewById(R.id.mapelement_email)).setText(mItem.email);
            ((TextView) rootView.findViewById(R.id.mapelement_activities)).setText(mItem.activities);
            if (mItem.phone != null) {
                // The phone field holds numbers separated by dashes. "111-222-333" puts 111 in
                // phone1 and 222 in phone2 and drops 333. A lone "-" splits to an empty array,
                // which is why both length checks can clear the fields.
                String [] phones = mItem.phone.split("-");
                if (phones.length > 0) {
                    ((TextView) rootView.findViewById(R.id.mapelement_phone1)).setText(phones[0]);
                } else {
                    ((TextView) rootView.findViewById(R.id.mapelement_phone1)).setText("");
                }
                if (phones.length > 1) {
                    ((TextView) rootView.findViewById(R.id.mapelement_phone2)).setText(phones[1]);
                } else {
                    ((TextView) rootView.findViewById(R.id.mapelement_phone2)).setText("");
                }
            } else {
                ((TextView) rootView.findViewById(R.id.mapelement_phone1)).setText("");
                ((TextView) rootView.findViewById(R.id.mapelement_phone2)).setText("");
            }
            ((TextView) rootView.findViewById(R.id.mapelement_fax)).setText(mItem.fax);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        // Only the address view is handled; any other id leaves i null, so nothing starts.
        switch (v.getId()) {
            case R.id.mapelement_address:
                if (mItem.location != null) {
                    // The geo:0,0?q=lat,lng (title) form asks the map app to show the coordinates
                    // labelled with the title; an element without a location does nothing on tap.
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" +
                            mItem.location.latitude + "," + mItem.location.longitude +
                            " (" + mItem.title + ")"));
                }
                break;
        }
        if (i != null) {
            startActivity(i);
        }
    }
}
