/*
 * Shows a list of services loaded through the host activity and lets the user narrow it with a
 * word search before picking one. onCreateView builds the full list once into servicios and binds
 * it with adapterLV. Each text change either binds a new adapter over a filtered copy, or rebinds
 * adapterLV when the box is empty. Tapping a row copies that row's id and name into fields of the
 * host activity and then asks the host to switch fragments, so the selection travels through the
 * activity rather than through this fragment.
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

public class PronosticosFragment extends Fragment {

    /**
     * Host activity cast to Base in onCreateView; it supplies b.orm, b.web, the tmp selection
     * fields and replaceFragments used below.
     */
    public Base b;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ListView lv_servicios;

    /**
     * Full, unfiltered list of GeneralSpinner rows, built once per onCreateView; the search filter
     * reads from it and never changes it.
     */
    public LinkedList servicios;

    public Context context;

    public EditText et_search;

    private List<CatalogoServicios> listaServicios;

    private AsyncResponse respuesta;

    private Button btnVolver;

    private View rootView;

    /**
     * Stores both strings in the argument bundle so onCreate can read them back, including after
     * the system recreates the fragment.
     */
    public static PronosticosFragment newInstance(String param1, String param2) {
        PronosticosFragment fragment = new PronosticosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PronosticosFragment() {
        // Required empty public constructor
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
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pronosticos, container, false);
        context = rootView.getContext();
        // The cast assumes the hosting activity is a Base; any other host throws
        // ClassCastException here.
        b = (Base) getActivity();

        respuesta = new AsyncResponse() {

            @Override
            public void processFinish(String data, String opcion) {

            }
        };

        et_search = rootView.findViewById(R.id.et_search);
        lv_servicios = rootView.findViewById(R.id.lv_servicios);

        servicios = new LinkedList();
        // Each CatalogoServicios is reduced to a GeneralSpinner holding just its id and name,
        // which the list rows show and the click handler reads back.
        listaServicios = b.orm.obtenerServicios(b.web, false);
        for (int i = 0; i < listaServicios.size(); i++) {
            CatalogoServicios temp = listaServicios.get(i);
            servicios.add(new GeneralSpinner(temp.getI_IdServicios(), temp.getS_NameServicios()));
        }

        // Kept final so the search listener can rebind this same full-list adapter when the query
        // is cleared.
        final ArrayAdapter adapterLV = new ArrayAdapter(context, R.layout.device_name, servicios);
        lv_servicios.setAdapter(adapterLV);
        lv_servicios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getItemAtPosition reads from whichever adapter is currently bound, so
                // during a search the position maps to the filtered row, not to servicios.
                int idServicio = ((GeneralSpinner) parent.getItemAtPosition(position)).getId();
                String nombre = ((GeneralSpinner) parent.getItemAtPosition(position)).nombre;
                // Both values are written before replaceFragments(11) so they are already set when
                // the switch happens.
                b.tmpNombreServicio = nombre;
                b.tmpIdServicio = idServicio;
                b.replaceFragments(11);
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box restores the full adapter; otherwise a fresh adapter is built from
                // the matches on every keystroke.
                if (!et_search.getText().toString().equals("")) {
                    GeneralSpinner temp;
                    LinkedList filtrados = new LinkedList();
                    for (int i = 0; i < servicios.size(); i++) {
                        temp = (GeneralSpinner) servicios.get(i);
                        // Both sides are upper-cased and the query is split on spaces, so matching
                        // ignores case and word order: "agua pot" becomes AGUA and POT, keeping a
                        // row whose text is "AGUA POTABLE" and dropping one whose text is just
                        // "AGUA".
                        if (containsWords(temp.toString().toUpperCase(), et_search.getText().toString().toUpperCase().split(" "))) {
                            filtrados.add(new GeneralSpinner(temp.getId(), temp.nombre));
                        }
                    }
                    ArrayAdapter adapterLV = new ArrayAdapter(context, R.layout.device_name, filtrados);
                    lv_servicios.setAdapter(adapterLV);
                } else {
                    lv_servicios.setAdapter(adapterLV);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    // True when every item is contained in inputString
    public static boolean containsWords(String inputString, String[] items) {
        // Matching is a plain case-sensitive substring test, so callers normalize case first; the
        // loop stops at the first missing item, and an empty array leaves found true.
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
