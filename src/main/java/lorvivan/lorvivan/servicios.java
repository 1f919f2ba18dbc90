/*
 * Shows the service catalogue in a list with a live search box, and opens consultar for the chosen
 * service. The entries come from mapeo as GeneralSpinner id/name pairs and are kept in
 * elementosServicios as the unfiltered source. Each change to the search text builds a new
 * adapter, either over the entries whose text contains every typed word or over the full list when
 * the box is empty. A tap passes the service's title, id and stored password on to consultar.
 */
package lorvivan.lorvivan;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

public class servicios extends AppCompatActivity {
    private EditText et_search;
    private ListView lv_servicios;
    private LinkedList elementosServicios;
    private String Clave;
    private List<CatalogoServicios> listaServicios;
    private Button btnVolver;
    private mapeo orm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicios);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        et_search = (EditText) findViewById(R.id.et_search);
        lv_servicios = (ListView) findViewById(R.id.lv_servicios);
        btnVolver=(Button)findViewById(R.id.btnVolver);
        getSupportActionBar().hide();

        AccountData adata=new AccountData(this);
        Clave=adata.getPassword();
        orm=new mapeo(this);
        elementosServicios=new LinkedList();
        // Always requests the catalogue with the flag set to true, whereas recargas passes the
        // account's own web flag.
        listaServicios = orm.obtenerServicios(true);
        for(int i=0; i< listaServicios.size();i++){
            CatalogoServicios catalogoServicios=listaServicios.get(i);
            String nombre=catalogoServicios.getS_NameServicios();
            elementosServicios.add(new GeneralSpinner((catalogoServicios.getI_IdServicios()),nombre));
        }

        // Starts menu without calling finish, so this screen stays on the back stack.
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(servicios.this,menu.class);
                startActivity(intent);
            }
        });


        // A plain ArrayAdapter shows each GeneralSpinner through its toString() in the device_name
        // row layout.
        ArrayAdapter<GeneralSpinner> adapter = new ArrayAdapter(this, R.layout.device_name, elementosServicios);

        lv_servicios.setAdapter(adapter);
        lv_servicios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {

                // The item is read from the adapter currently attached, so the id and name match
                // the filtered list, not the original positions.
                int idServicio = ((GeneralSpinner) av.getItemAtPosition(arg2)).getId();
                String nombreServicio = ((GeneralSpinner) av.getItemAtPosition(arg2)).nombre;
                Intent pass = new Intent (servicios.this, consultar.class );
                pass.putExtra ( "title", nombreServicio );
                pass.putExtra ( "id", idServicio );
                pass.putExtra( "Clave",Clave);
                startActivity(pass);
            }
        });
        //Function that refresh the search after click each letter, you need to have some letters
        //typed to start finding the selected object from the spinner
        et_search.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            //Filters the list by every typed word
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typed text is uppercased and split on single spaces, and it is matched
                // against the uppercased toString() of each entry. For example, "agua pot" becomes
                // ["AGUA","POT"] and keeps an entry whose text contains both. Two spaces in a row
                // produce an empty word, which every entry contains.
                String texto = et_search.getText().toString();
                if (!texto.equals("")) {
                    LinkedList filtro = new LinkedList();
                    for (int i = 0; i < elementosServicios.size(); i++) {
                        GeneralSpinner temporal = (GeneralSpinner) elementosServicios.get(i);
                        String comprobacion = temporal.toString().toUpperCase();
                        String[] comprobacion_busqueda = et_search.getText().toString().toUpperCase().split(" ");
                        if (containsWords(comprobacion,
                                comprobacion_busqueda)) {
                            String nombreProductos = temporal.nombre;
                            filtro.add(new GeneralSpinner(temporal.getId(), nombreProductos));
                        }
                    }
                    ArrayAdapter<GeneralSpinner> adapter2 = new ArrayAdapter(servicios.this,
                            R.layout.device_name, filtro);
                    lv_servicios.setAdapter(adapter2);
                } else {
                    lv_servicios.setAdapter(new ArrayAdapter(servicios.this, R.layout.device_name, elementosServicios));
                }

            }
        });

    }

    /**
     * Returns true only if every item is a substring of inputString, and true for an empty array.
     * The comparison is case-sensitive, which is why the caller uppercases both sides.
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
