/*
 * Fills each list row from the rowlayout layout, putting the item's toString() text into the label
 * view.
 */
package lorvivan.lorvivanVF;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

//Adaptador propio para la lista
public class AdaptadorListAdapter extends ArrayAdapter<Adaptador> {
    private final List<Adaptador> values;
    //Espacio de memoria
    private final Context context;
    //Constructor
    public AdaptadorListAdapter(Context context, List<Adaptador> values) {
        super(context, R.layout.rowlayout, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so no state from an
        // earlier position can carry over, at the cost of one inflation per row.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //View convertida es lo que se muestra en pantalla
        View vista = inflater.inflate(R.layout.rowlayout, parent, false);
        TextView textView = vista.findViewById(R.id.label);
        textView.setText(values.get(position).toString());
        return vista;
    }


}
