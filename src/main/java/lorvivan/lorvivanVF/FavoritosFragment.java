/*
 * Shows the services list with a star toggle per entry, taken from b.orm.obtenerServiciosByFav for
 * the current user and mode. Each service is wrapped as an Adaptador holding its name and id, and
 * the list is shown through an AdaptadorFav that also receives the user's saved favorite codes.
 * Typing in the search box rebuilds the adapter with only the entries that contain every typed
 * word. When the user toggles an entry, AdaptadorFav calls sendFavorite back, and that call writes
 * the change through b.orm.
 */
package lorvivan.lorvivanVF;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FavoritosFragment extends Fragment implements sendFavorite{
    public EditText et_search;
    public ListView lv_servicios;
    private Button btnVolver;
    private View v;
    private List<CatalogoServicios> listaServicios;
    private AsyncResponse respuesta;
    public Base b;
    public Context context;
    public LinkedList servicios;
    /**
     * Starts empty and is replaced with the stored favorites once the view is created.
     */
    ArrayList<String> listaFavoritos = new ArrayList<>();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    public FavoritosFragment() {
        // Required empty public constructor
    }

    public static FavoritosFragment newInstance(String param1, String param2) {
        FavoritosFragment fragment = new FavoritosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_servicios, container, false);
        context = v.getContext();
        b = (Base)getActivity();
        // The callback does nothing; no web request is made from this screen.
        respuesta = new AsyncResponse(){
            @Override
            public void processFinish(String output,String metodo){
            }
        };
        et_search = v.findViewById(R.id.et_search);

        servicios = new LinkedList();
        listaServicios = b.orm.obtenerServiciosByFav(b.web, true, b.Usuario);

        for(int i=0;i<listaServicios.size();i++)
        {
            CatalogoServicios datos = listaServicios.get(i);
            // The numeric service id is stored as text, and later used as the favorite code.
            servicios.add(new Adaptador(datos.getS_NameServicios(), datos.getI_IdServicios()+"",""));
        }

        lv_servicios = v.findViewById(R.id.lv_servicios);
        listaFavoritos = b.orm.getFavorites(b.Usuario);
        lv_servicios.setAdapter(new AdaptadorFav(context,servicios,listaFavoritos,this));

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty box restores the full list. Each keystroke builds a new adapter instead
                // of filtering the old one.
                if(!et_search.getText().toString().equals("")) {
                    LinkedList nuevaLista = new LinkedList();
                    for (int i = 0; i < servicios.size(); i++) {
                        Adaptador obj = (Adaptador) servicios.get(i);
                        // All typed words must appear, in any order, ignoring case. For example,
                        // "LUZ AGUA" matches "PAGO AGUA Y LUZ". Two spaces in a row produce an
                        // empty word, which every name contains.
                        if (ServiciosFragment.containsWords(obj.toString().toUpperCase(), et_search.getText().toString().toUpperCase().split(" "))) {
                            // The copy keeps the original code, so toggling a filtered entry still
                            // refers to the right service.
                            nuevaLista.add(new Adaptador("" + obj.toString(), obj.getCodigo(),""));
                        }
                    }
                    lv_servicios.setAdapter(new AdaptadorFav(context, nuevaLista,listaFavoritos, FavoritosFragment.this));
                } else {
                    lv_servicios.setAdapter(new AdaptadorFav(context, servicios, listaFavoritos, FavoritosFragment.this));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return v;
    }
    /**
     * Returns true only when every item occurs in inputString, and stops at the first one missing.
     * An empty items array returns true.
     */
    public static boolean containsWords(String inputString, String[] items) {
        boolean found = true;
        for (String item : items) {
            if (!inputString.contains(item)) {
                found = false;
                break;
            }
        }
        return found;
    }

    @Override
    public void sendFavorite(List<String> listaFavoritos, boolean favorito, String codigo) {
        // retainAll drops local codes that are not in the given list but never adds new ones.
        this.listaFavoritos.retainAll(listaFavoritos);
        // Stores the change for the current user: add when marked, remove otherwise.
        if(favorito){
            b.orm.addFavorite(codigo,b.Usuario);
        }else{
            b.orm.removeFavorite(codigo,b.Usuario);
        }
    }
}
