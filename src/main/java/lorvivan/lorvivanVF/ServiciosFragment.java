/*
 * Shows the services catalog from b.orm in a ListView with a search box that filters it as the
 * user types. The full list in servicios is built once and never changed. Each keystroke either
 * builds a new filtered list or restores the full one. Tapping an entry stores its ID and name on
 * the Base activity and asks it to switch fragments.
 */
package lorvivan.lorvivanVF;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.LinkedList;
import java.util.List;

public class ServiciosFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public LinkedList servicios;
    private String mParam1;
    private String mParam2;
    public ListView lv_servicios;
    public Base b;
    public EditText et_search;
    public Context context;
    private AsyncResponse respuesta;
    private View v;
    private Button btnVolver;
    private List<CatalogoServicios> listaServicios;

    public ServiciosFragment() {
        // Required empty public constructor
    }



    public static ServiciosFragment newInstance(String param1, String param2) {
        ServiciosFragment fragment = new ServiciosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v=inflater.inflate(R.layout.fragment_servicios, container, false);
        context=v.getContext();
        b=(Base)getActivity();



        respuesta=new AsyncResponse() {
            @Override
            public void processFinish(String result, String asynctype) {

            }
        };




        et_search=v.findViewById(R.id.et_search);
        lv_servicios=v.findViewById(R.id.lv_servicios);
        servicios = new LinkedList();



        // Each catalog entry is wrapped as a GeneralSpinner built from its ID and name. The list
        // shows each wrapper's toString.
        listaServicios = b.orm.obtenerServicios(b.web,true);
        for (int i = 0; i < listaServicios.size(); i++) {
            CatalogoServicios cs = listaServicios.get(i);
            servicios.add(new GeneralSpinner(cs.getI_IdServicios(),cs.getS_NameServicios()));
        }



        lv_servicios.setAdapter(new ArrayAdapter(context,R.layout.device_name, servicios));
        lv_servicios.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter currently attached, so a tap works the same on
                // the full list and on a filtered list.
                int idservicio=((GeneralSpinner)parent.getItemAtPosition(position)).getId();
                String nombre=((GeneralSpinner)parent.getItemAtPosition(position)).nombre;
                b.tmpNombreServicio=nombre;
                b.tmpIdServicio=idservicio;
                // The ID and name are set on b before replaceFragments(11) is called.
                b.replaceFragments(11);


            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty search box puts the full list back. Any other text builds a fresh
                // filtered list from servicios.
                if(!et_search.getText().toString().equals("")){
                    LinkedList serviciofil=new LinkedList();
                    for (int i=0;i<servicios.size();i++)
                    {
                        GeneralSpinner sel=(GeneralSpinner)servicios.get(i);
                        // The query is uppercased and split on single spaces. An entry matches
                        // only if every word appears in its uppercased text, in any order. For
                        // example, "LUZ AGUA" matches "PAGO AGUA Y LUZ".
                        if(containsWords(sel.toString().toUpperCase(), et_search.getText().toString().toUpperCase().split(" ")))
                        {
                            serviciofil.add(new GeneralSpinner(sel.getId(),sel.nombre));

                        }
                    }
                    lv_servicios.setAdapter(new ArrayAdapter(context,R.layout.device_name, serviciofil));

                } else {
                    lv_servicios.setAdapter(new ArrayAdapter(context,R.layout.device_name, servicios));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        return v;
    }
    /**
     * Returns true when items is empty. A query made only of spaces splits into an empty array, so
     * it matches every entry. Double spaces produce empty words, which every string contains.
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

}
