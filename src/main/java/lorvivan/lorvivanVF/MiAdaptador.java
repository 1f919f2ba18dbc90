/*
 * Shows a list of Adaptador items as buttons inflated from buttonfav, one per item, labelled with
 * the item's toString and with a text size that shrinks as the label grows. A tap passes the item
 * to the one listener set through setOnAdaptadorClickListener, which must be set before any tap.
 * The list is kept as passed in, not copied.
 */
package lorvivan.lorvivanVF;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MiAdaptador extends RecyclerView.Adapter<MiAdaptador.MiViewHolder> {

    private List<Adaptador> datos;
    private OnAdaptadorClickListener listener;

    public MiAdaptador(List<Adaptador> datos) {
        this.datos = datos;
    }

    public void setOnAdaptadorClickListener(OnAdaptadorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate el diseño del botón y crea un nuevo objeto MiViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.buttonfav, parent, false);
        // The cast requires the root of buttonfav to be a Button; otherwise it throws
        // ClassCastException.
        return new MiViewHolder((Button) view);
    }

    @Override
    public void onBindViewHolder(MiViewHolder holder, int position) {
        // Obtén el dato correspondiente a la posición actual y asígnalo al texto del botón
        Adaptador boton = datos.get(position);
        holder.boton.setText(boton.toString());
        Log.v("tama0",boton.toString().length()+" "+boton.toString());

        // Size steps in sp: over 60 characters gives 7, 26 to 60 gives 9, 20 to 25 gives 12 and
        // under 20 gives 15. A 22-character label fails the first two tests and gets 12.
        if(boton.toString().length() > 60){
            holder.boton.setTextSize(7);
        }else if(boton.toString().length() > 25){
            holder.boton.setTextSize(9);
        }else if(boton.toString().length() >= 20){
            holder.boton.setTextSize(12);
        }else{
            holder.boton.setTextSize(15);
        }


        holder.boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Llama al metodo onAdaptadorClick del listener con el botón seleccionado
                listener.onAdaptadorClick(boton);
            }
        });
    }


    @Override
    public int getItemCount() {
        // One button per entry, so an empty list shows an empty strip.
        return datos.size();
    }

    static class MiViewHolder extends RecyclerView.ViewHolder {

        Button boton;

        MiViewHolder(Button boton) {
            super(boton);
            this.boton = boton;
        }

    }
}
