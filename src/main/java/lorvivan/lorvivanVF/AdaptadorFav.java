/*
 * Shows a list in which each item can be marked or unmarked as a favorite by tapping its row.
 * getView inflates a row or reuses one, writes the item's text, and shows one of two icons
 * depending on whether the item's code is in listaFavoritos. Tapping the row adds or removes the
 * code in that same list, swaps the icons and reports the change to the listener. The list of
 * codes is the object the caller passed in, not a copy, so the caller sees every change made here.
 */
package lorvivan.lorvivanVF;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdaptadorFav extends BaseAdapter {
    private Context context;
    private List<Adaptador> datos;
    private sendFavorite listener;

    /**
     * Codes of the items marked as favorites. Whether an item's code is in this list decides which
     * icon its row shows.
     */
    private List<String> listaFavoritos;

    public AdaptadorFav(Context context_d, List<Adaptador> datos_d, ArrayList<String> codigos_d, sendFavorite listener_d ) {
        context = context_d;
        datos = datos_d;
        listaFavoritos = codigos_d;
        listener = listener_d;
    }

    @Override
    public int getCount() {
        return datos.size();
    }

    @Override
    public Object getItem(int position) {
        return datos.get(position);
    }

    @Override
    public long getItemId(int position) {
        //no aplica
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {



        //convertView indica si ya se lleno a no
        if (convertView == null) {
            LayoutInflater inflador = LayoutInflater.from(context);
            // A row is inflated only when no recycled row is supplied. A reused row still carries
            // the old item's icon state and click listener, so both are set again below on every
            // call.
            convertView = inflador.inflate(R.layout.favorito, parent, false);
        }
        LinearLayout LL = convertView.findViewById(R.id.linearlayout);
        ImageButton ImgYes = convertView.findViewById(R.id.yes);
        ImageButton ImgNot = convertView.findViewById(R.id.not);
        TextView TV_A = convertView.findViewById(R.id.tv_item);

        Adaptador item = datos.get(position);
        //Se busca item y ya se guardo en favoritos
        if (listaFavoritos.contains(item.getCodigo())) {
            //true mostramos yes
            ImgYes.setVisibility(View.VISIBLE);
            ImgNot.setVisibility(View.GONE);
        } else {
            //false mostramos not
            ImgYes.setVisibility(View.GONE);
            ImgNot.setVisibility(View.VISIBLE);
        }

        //seteamos datos
        TV_A.setText(item.toString());

        //seteamos accion al click
        LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codigo = item.getCodigo();
                Boolean lInserta = false;
                if (listaFavoritos.contains(item.getCodigo())) {
                    //es true quitar el codigo
                    listaFavoritos.removeIf(t -> t.equals(codigo));
                    ImgYes.setVisibility(View.GONE);
                    ImgNot.setVisibility(View.VISIBLE);
                } else {
                    //false insertamos el codigo
                    lInserta = true;
                    listaFavoritos.add(codigo);
                    ImgYes.setVisibility(View.VISIBLE);
                    ImgNot.setVisibility(View.GONE);
                }
                // Called on both add and remove. lInserta is true only when the code was just
                // added, and false when it was removed.
                listener.sendFavorite(listaFavoritos, lInserta, codigo);
            }
        });

        return convertView;
    }

}
