/*
 * Asks for a one-time code after login and sends it for validation together with the user,
 * password and token from the previous step. The password, check flag and token come from the
 * launching Intent's extras, and the user name comes from AccountData. The request runs through
 * AsyncCallWS with this activity as the callback. processFinish reads the response code: on "200"
 * it stores the returned token and the password and opens Base, while other codes show a message,
 * do nothing, or open an expiry dialog that leads back to Acceso. Acceso is also started when
 * extras are missing or no user is stored.
 */
package lorvivan.lorvivanVF;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ValidarToken extends AppCompatActivity implements AsyncResponse {

    public EditText et_otp;
    public  String usuario;
    public String clave;
    private conexionws dws;
    private  ProgressDialog progress;
    private boolean check=false;
    private Button btnValidarOTP;
    private ImageButton btnRegresarcc;
    private AccountData accountData;
    /**
     * Token received from the previous step, sent together with the one-time code.
     */
    public String token;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validar_token);
        btnValidarOTP=findViewById(R.id.btnValidarOTP);
        et_otp=findViewById(R.id.et_otp);
        btnRegresarcc=findViewById(R.id.btnRegresarcc);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dws = new conexionws();

        // With no extras the lookup throws, and the catch starts Acceso, but this activity is not
        // finished and onCreate keeps running.
        try {
            Bundle extras = getIntent().getExtras();
            clave= extras.getString("Clave");
            check=extras.getBoolean("Check");
            token=extras.getString("TOKEN");
        } catch (Exception e) {

            Intent intent = new Intent(getApplicationContext(), Acceso.class);
            startActivity(intent);
        }

        accountData=AccountData.getInstance(this);
        String user=accountData.getUser();
        Log.v("usuario...",user);
        usuario=user;
        // An empty stored user sends the user back to Acceso.
        if(usuario.length()==0){
            Intent intent = new Intent(getApplicationContext(), Acceso.class);
            startActivity(intent);
        }

        btnValidarOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp=et_otp.getText().toString();
                // An empty code is rejected before any request or dialog is started.
                if(otp.length()>0){
                    // Shows a dialog that cannot be cancelled, so input is blocked until
                    // processFinish closes it.
                    iniciarWS();

                    AsyncCallWS task = new AsyncCallWS(ValidarToken.this);
                    // The "VALIDARTOKEN" tag must match the check in processFinish, followed by
                    // name/value pairs for user, password, token and one-time code.
                    task.execute(dws.getValidarCliente_url(), dws.getValidarCliente_namespace(), dws.getValidarCliente_soapaction(), dws.getValidarCliente_methodname()
                            , "VALIDARTOKEN", dws.getValidarCliente_usuario(),""+usuario, dws.getValidarCliente_clave(),""+clave, dws.getValidarCliente_token(),""+token, dws.getValidarCliente_otp(),""+otp);



                }else{
                    showToast("INGRESE OTP!");

                }

            }
        });


    }
    /**
     * Shows the message with a custom toast layout, centred vertically, for the long duration.
     */
    public void showToast(String e) {
        Toast toast;
        View layout = getLayoutInflater().inflate(R.layout.toast,
                findViewById(R.id.toast_layout_root));

        TextView text = layout.findViewById(R.id.text);
        text.setText(e.toString());

        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
    public void iniciarWS(){
        this.progress = new ProgressDialog(this);
        this.progress.setMessage("Iniciando ...");
        this.progress.setProgress(0);
        this.progress.setCancelable(false);
        this.progress.show();
    }
    public void onResume()
    {  // After a pause OR at startup
        super.onResume();
        // Checked on every resume, so clearing the stored user elsewhere sends the user back to
        // Acceso.
        if( accountData!=null){
            if( accountData.getUser().length()==0){
                Intent intent = new Intent(getApplicationContext(), Acceso.class);
                startActivity(intent);
            }


        }
    }

    @Override
    public void processFinish(final String output,final  String funcion) {

        // The reply is posted to the main looper because it closes the dialog, shows toasts and
        // starts activities.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if(funcion.equals("VALIDARTOKEN")){
                    ValidarToken.this.progress.cancel();
                    switch (leer_campo(output,dws.getValidarCliente_CodigoRespuesta())){
                        case "200":
                            showToast("acesso web! ");
                            // The new token is read from the same reply, using the token field
                            // name as the tag.
                            String tok=leer_campo(output,dws.getValidarCliente_token());
                            accountData.setToken(tok);
                            accountData.setPassword(clave);
                            if(accountData.getActualizarDatos().equals("1")){

                            }
                            Intent intent = new Intent(getApplicationContext(), Base.class);
                            startActivity(intent);
                            break;
                        case "300":
                            showToast("Transaccion no existe");break;
                        case "400":showToast("Datos incorrectos");break;
                        case "201":showToast("CODIGO OTP INGRESADO ES INCORRECTO, REVISE Y VUELVA A INGRESARLO");break;
                        // Codes 220, 205 and 230 only close the progress dialog, with no message.
                        case "220": break;
                        case "205":break;
                        case "230":break;
                        // Code 203 means the one-time code expired, and the dialog offers only a
                        // return to Acceso.
                        case "203": alerta(); break;
                        default: showToast("Error"); break;
                    }

                }


            }
        });

    }
    /**
     * The dialog cannot be dismissed by back or by touching outside it, so its single button is
     * the only way out.
     */
    private void alerta() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Informacion");
        builder.setMessage("EL CODIGO OTP HA CADUCADO, POR FAVOR VUELVA A INGRESAR SUS CREDENCIALES PARA INICIAR LE PROCESO NUEVAMENTE")
                .setCancelable(false)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getApplicationContext(), Acceso.class);
                        startActivity(intent);



                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Uses the same tag, then ';', then strip '=' parsing as the fragment, and returns "" when the
     * tag is absent or the output is null.
     */
    private String leer_campo(String output,String encabezado){
        String respuesta="";
        try{
            respuesta = output.split(encabezado)[1].split(";")[0].replace("=", "");
            return respuesta;
        }
        catch (Exception e){
            return respuesta;
        }
    }
}
