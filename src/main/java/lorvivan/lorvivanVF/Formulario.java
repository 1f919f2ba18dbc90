/*
 * Edits and submits the user's personal data. Each column name is tied to an EditText, provinces
 * and cities are read from a raw text file into two spinners, and any saved row for the user
 * prefills the form. On save, the required fields are checked, and the values are stored in the
 * local table through orm.guardarDatosPersonales. They are then sent to the web service in one
 * AsyncCallWS call. processFinish closes the progress and, on code 200, clears adata's update flag
 * and moves on to Base; on any other code it shows the service's message.
 */
package lorvivan.lorvivanVF;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static lorvivan.lorvivanVF.CatalogoDatosPersonalesContract.Entry;

// Datos personales del usuario (web): se guardan en DatosPersonales y se envian al web service.
public class Formulario extends AppCompatActivity implements AsyncResponse {
    // columna -> campo del formulario; las de factura son opcionales
    private final Map<String, EditText> campos = new LinkedHashMap<>();
    /**
     * Keys are the Provincia objects built while reading the file, kept in file order. Provincia
     * defines no equals, so lookups work only with these same instances, which is what the spinner
     * list holds.
     */
    private final Map<Provincia, List<Ciudad>> provincias = new LinkedHashMap<>();
    private Spinner spProvincia, spCiudad;
    private AccountData adata;
    private MapeoSingleton orm;
    private CustomToast mToast;
    private ProgressUtil progressUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        adata = AccountData.getInstance(this);
        orm = MapeoSingleton.getInstance(this);
        mToast = new CustomToast(this);
        progressUtil = new ProgressUtil(this);

        // Insertion order matters, because guardar pairs the i-th key with the i-th name from
        // conexionws.getDatosPersonales_campos. A field added or moved here must be added or moved
        // there in the same way.
        campos.put(Entry.COLUMN_CORREO, findViewById(R.id.et_correo));
        campos.put(Entry.COLUMN_NOMBRE, findViewById(R.id.et_nombre));
        campos.put(Entry.COLUMN_APELLIDO, findViewById(R.id.et_apellido));
        campos.put(Entry.COLUMN_TIPO_DOCUMENTO, findViewById(R.id.et_tipo_documento));
        campos.put(Entry.COLUMN_NUMERO_DOCUMENTO, findViewById(R.id.et_numero_documento));
        campos.put(Entry.COLUMN_DIRECCION, findViewById(R.id.et_direccion));
        campos.put(Entry.COLUMN_NUMERO_CELULAR, findViewById(R.id.et_numero_celular));
        campos.put(Entry.COLUMN_OPERADORA, findViewById(R.id.et_operadora));
        campos.put(Entry.COLUMN_FACT_CORREO, findViewById(R.id.et_fact_correo));
        campos.put(Entry.COLUMN_FACT_NOMBRE, findViewById(R.id.et_fact_nombre));
        campos.put(Entry.COLUMN_FACT_APELLIDO, findViewById(R.id.et_fact_apellido));
        campos.put(Entry.COLUMN_FACT_DIRECCION, findViewById(R.id.et_fact_direccion));
        campos.put(Entry.COLUMN_FACT_NUMERO_CELULAR, findViewById(R.id.et_fact_numero_celular));
        campos.put(Entry.COLUMN_FACT_NUMERO_DOCUMENTO, findViewById(R.id.et_fact_numero_documento));
        campos.put(Entry.COLUMN_FACT_TIPO_DOCUMENTO, findViewById(R.id.et_fact_tipo_documento));

        // provincias.txt: una linea por provincia, "Provincia:Ciudad,Ciudad,..."
        try (BufferedReader r = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.provincias), "UTF-8"))) {
            String linea;
            // Province ids start at 1, and city ids keep counting across provinces. For example,
            // lines "A:X,Y" and "B:Z" give A id 1 with cities 1 and 2, and B id 2 with city 3. A
            // read failure or a line without ':' is rethrown as unchecked, so the activity fails
            // to start.
            int id = 0, idCiudad = 0;
            while ((linea = r.readLine()) != null) {
                List<Ciudad> ciudades = new ArrayList<>();
                // Only the text between the first and second ':' is used. Each province gets at
                // least one city, because split always returns at least one element.
                for (String c : linea.split(":")[1].split(",")) ciudades.add(new Ciudad(++idCiudad, c));
                provincias.put(new Provincia(++id, linea.split(":")[0]), ciudades);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        spProvincia = findViewById(R.id.sp_provincia);
        spCiudad = findViewById(R.id.sp_ciudad);
        List<Provincia> lista = new ArrayList<>(provincias.keySet());
        spProvincia.setAdapter(new ArrayAdapterCiudadProv<>(this, R.layout.item_spinner_selected, lista));
        // A choice made by the user refills the city spinner with no city preselected.
        spProvincia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mostrarCiudades(lista.get(position), null);
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Prefilling runs after the listener is attached, so the province picked here also reaches
        // the listener.
        ContentValues guardado = orm.obtenerDatosPersonales(adata.getUser());
        for (Map.Entry<String, EditText> campo : campos.entrySet())
            campo.getValue().setText(guardado.getAsString(campo.getKey()));
        // setSelection is delivered to the listener on a later layout pass. At that point
        // mostrarCiudades returns early because the same city list is already shown, so the saved
        // city stays selected.
        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i).getNombre().equals(guardado.getAsString(Entry.COLUMN_PROVINCIA))) {
                spProvincia.setSelection(i);
                mostrarCiudades(lista.get(i), guardado.getAsString(Entry.COLUMN_CIUDAD));
            }
        }

        Button btnGuardar = findViewById(R.id.btn_guardar);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                guardar();
            }
        });
    }

    /**
     * Skips rebuilding when it gets no selection and the adapter already shows this province's
     * list, which it detects by comparing the first city by identity. Otherwise it sets a new
     * adapter and selects the city whose name equals seleccion. The first city stays selected when
     * nothing matches or seleccion is null.
     */
    private void mostrarCiudades(Provincia provincia, String seleccion) {
        List<Ciudad> ciudades = provincias.get(provincia);
        if (seleccion == null && spCiudad.getAdapter() != null
                && ((ArrayAdapterCiudadProv<?>) spCiudad.getAdapter()).getItem(0) == ciudades.get(0)) return;
        spCiudad.setAdapter(new ArrayAdapterCiudadProv<>(this, R.layout.item_spinner_selected, ciudades));
        for (int i = 0; i < ciudades.size(); i++)
            if (ciudades.get(i).getNombre().equals(seleccion)) spCiudad.setSelection(i);
    }

    private void guardar() {
        ContentValues valores = new ContentValues();
        valores.put(Entry.USUARIO, adata.getUser());
        for (Map.Entry<String, EditText> campo : campos.entrySet()) {
            // Text is trimmed, so a field holding only spaces counts as empty.
            String texto = campo.getValue().getText().toString().trim();
            // Fails fast: the first empty required field, in campos order, shows a toast with its
            // hint and returns before anything is stored or sent. Keys starting with fact_ may
            // stay empty.
            if (texto.isEmpty() && !campo.getKey().startsWith("fact_")) {
                mToast.show("¡Complete el campo " + campo.getValue().getHint() + "!");
                return;
            }
            valores.put(campo.getKey(), texto);
        }
        // The selected spinner items are cast to Provincia and Ciudad, so both adapters must hold
        // those types; only the names are stored.
        valores.put(Entry.COLUMN_PROVINCIA, ((Provincia) spProvincia.getSelectedItem()).getNombre());
        valores.put(Entry.COLUMN_CIUDAD, ((Ciudad) spCiudad.getSelectedItem()).getNombre());
        // Stored locally before the web call, so the local copy keeps the values even if the
        // service rejects them.
        orm.guardarDatosPersonales(valores);

        // Uses the same layout Base passes to AsyncCallWS: URL, namespace, SOAP action, method,
        // the tag DATOSPERSONALES, then name/value pairs.
        List<String> params = new ArrayList<>();
        params.add(conexionws.getDatosPersonales_url());
        params.add(conexionws.getDatosPersonales_namespace());
        params.add(conexionws.getDatosPersonales_soapaction());
        params.add(conexionws.getDatosPersonales_methodname());
        params.add("DATOSPERSONALES");
        params.add(conexionws.getDatosPersonales_usuario()); params.add(adata.getUser());
        params.add(conexionws.getDatosPersonales_clave()); params.add(adata.getPassword());
        params.add(conexionws.getDatosPersonales_token()); params.add(adata.getToken());
        // A fresh array of 15 names, one per key in campos.
        String[] nombres = conexionws.getDatosPersonales_campos();
        String[] columnas = new ArrayList<>(campos.keySet()).toArray(new String[0]);
        // Pairs by position; for example, i = 0 sends pts_Correo with the COLUMN_CORREO text, and
        // i = 8 sends pts_FactCorreo with the COLUMN_FACT_CORREO text.
        for (int i = 0; i < columnas.length; i++) {
            params.add(nombres[i]); params.add(valores.getAsString(columnas[i]));
        }
        params.add(conexionws.getDatosPersonales_provincia()); params.add(valores.getAsString(Entry.COLUMN_PROVINCIA));
        params.add(conexionws.getDatosPersonales_ciudad()); params.add(valores.getAsString(Entry.COLUMN_CIUDAD));
        // The progress is closed in processFinish.
        progressUtil.iniciar();
        new AsyncCallWS(this).execute(params.toArray(new String[0]));
    }

    /**
     * The function tag is not checked, since this activity starts only this one call. A missing
     * code reads as "" and takes the error branch, which may then show an empty message.
     */
    @Override
    public void processFinish(String output, String function) {
        progressUtil.cancelar();
        XMLUtil xml = new XMLUtil();
        if (xml.leer_campo(output, conexionws.getDatosPersonales_CodigoRespuesta()).equals("200")) {
            // Sets the flag to "0" before opening Base. finish then keeps this form off the back
            // stack.
            adata.setActualizarDatos("0");
            startActivity(new Intent(getApplicationContext(), Base.class));
            finish();
        } else {
            mToast.show(xml.leer_campo(output, conexionws.getDatosPersonales_MensajeRespuesta()));
        }
    }
}
