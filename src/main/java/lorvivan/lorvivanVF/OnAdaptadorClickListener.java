/*
 * Callback through which MiAdaptador reports the tapped Adaptador item.
 */
package lorvivan.lorvivanVF;

public interface OnAdaptadorClickListener {
    public void onAdaptadorClick(Adaptador boton);
}
