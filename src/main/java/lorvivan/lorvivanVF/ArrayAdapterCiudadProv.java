package lorvivan.lorvivanVF;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ArrayAdapterCiudadProv<T> extends ArrayAdapter<T> {
    private Context context;
    private List<T> objects;

    public ArrayAdapterCiudadProv(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.context = context;
        this.objects = objects;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Este método es llamado cuando el elemento es expandido en el dropdown
        return getView(position, convertView, parent);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position < 0 || position >= objects.size()) {
            position = 0; // En caso de que position este fuera de rango, se usa 0
        }

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_spinner_selected, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.icon);
        TextView textView = convertView.findViewById(R.id.text);

        T item = objects.get(position);

        if (item instanceof Provincia) {
            // Si el objeto es un Provincia
            imageView.setImageResource(R.drawable.shield);  // Cargar imagen del drawable
            textView.setText(((Provincia) item).getNombre());  // Set el texto de la provincia
        } else if (item instanceof Ciudad) {
            // Si el objeto es un Ciudad
            imageView.setImageResource(R.drawable.shield);  // Cargar imagen del drawable
            textView.setText(((Ciudad) item).getNombre());  // Set el texto de la ciudad
        }

        return convertView;
    }
}
