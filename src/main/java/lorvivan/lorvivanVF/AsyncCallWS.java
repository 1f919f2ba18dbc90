/*
 * Sends one SOAP 1.1 request on a background thread and passes the response text to an
 * AsyncResponse callback on the UI thread. execute takes the URL, namespace, SOAP action, method
 * name and a tag chosen by the caller, followed by property name/value pairs. The tag is passed
 * back unchanged, so one callback can tell several requests apart. Both results and errors arrive
 * as strings, so the callback has to recognise the "null" and "ErrorX= " forms itself.
 */
package lorvivan.lorvivanVF;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.ExecutionException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AsyncCallWS extends AsyncTask<String, Void, Void> {
    private AsyncResponse listener;

    private String NAMESPACE;
    private String URL;
    private String METHOD_NAME;
    private String SOAP_ACTION;
    private String resultado;
    /**
     * Tag taken from params[4] and handed back to the listener as funcion.
     */
    private String FUNCTION;


    public AsyncCallWS(AsyncResponse listener) {
        this.listener = listener;
    }

    private void ConsumeWebService(String... params) {
        this.URL = params[0];
        this.NAMESPACE = params[1];
        this.SOAP_ACTION = params[2];
        this.METHOD_NAME = params[3];
        this.FUNCTION = params[4];
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        Log.v("funciona",FUNCTION);
        // A partir del indice 5 los parametros vienen en pares nombre - valor
        for (int i = 5; i < params.length; i += 2) {
            Log.v("datos", params[i]);
            request.addProperty(params[i], params[i + 1]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setAddAdornments(false);
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);
        // Timeout for the HTTP call, in milliseconds (60 seconds).
        HttpTransportSE transport = new HttpTransportSE(URL, 60000);
        try {
            transport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            // An empty response is stored as the text "null" rather than a null reference.
            if (response == null)
                resultado = "null";
            else
                resultado = response.toString();
            Log.v("Melo", resultado);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, whether in the call or in the cast, becomes text starting with "ErrorX=
            // " instead of being thrown, so onPostExecute still runs and the listener is always
            // called.
            resultado = "ErrorX= "+ex.toString();
            Log.v("Melones",resultado);
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        ConsumeWebService(params);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Runs on the UI thread after doInBackground. Checked exceptions thrown by the
            // callback are rethrown as unchecked ones.
            listener.processFinish(resultado,FUNCTION);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

    }


}
