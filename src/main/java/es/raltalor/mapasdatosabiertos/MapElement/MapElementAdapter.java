/*
 * Feeds MapElement rows to a list view. Each row shows the element's title and the icon chosen by
 * MapElement.getIcon, read from the list the adapter was built with.
 */
package es.raltalor.mapasdatosabiertos.MapElement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.raltalor.mapasdatosabiertos.R;

import java.util.ArrayList;

public class MapElementAdapter extends ArrayAdapter<MapElement> {
    private final Context context;
    private final ArrayList<MapElement> modelsArrayList;

    public MapElementAdapter(Context context, ArrayList<MapElement> modelsArrayList) {

        super(context,R.layout.activity_mapelement_list_item, modelsArrayList);

        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates a new row on every call without reusing convertView. Passing parent with false
        // gives the row correct layout parameters without attaching it yet.
        View rowView = inflater.inflate(R.layout.activity_mapelement_list_item, parent, false);

        TextView titleView = (TextView) rowView.findViewById(R.id.item_title);
        MapElement me = modelsArrayList.get(position);
        titleView.setText(me.title);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.item_icon);

        // Elements whose getIcon returns 0 get no specific icon resource.
        imageView.setImageResource(me.getIcon(context));

        return rowView;
    }
}
