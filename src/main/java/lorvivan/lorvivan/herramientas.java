/*
 * Tools menu: shows a version label, initialises the printer service when needed, and opens the
 * payment query, password change, main menu or printer test screens. The printer test screen
 * receives a fixed message to print.
 */
package lorvivan.lorvivan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.smartdevicesdk.printer.PrintService;

public class herramientas extends AppCompatActivity {
    /**
     * Stays null and is passed as the last argument to PrinterInit.
     */
    Handler handler=null;
private Button btnConsultaPagos, btnImpresora, btnNvaClave;
    private ImageButton btnRegresarM;
    private TextView VersionAct;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_herramientas);
        btnRegresarM=(ImageButton)findViewById(R.id.btnRegresar);
        btnImpresora=(Button) findViewById(R.id.btnImpresora);
        btnNvaClave=(Button)findViewById(R.id.btnNvaClave);
        btnConsultaPagos=(Button)findViewById(R.id.btnConsultaPagos);
        VersionAct=(TextView)findViewById(R.id.VersionAct);

        int vs=4;
        String Version= String.valueOf(vs);
        // Built from the constant above, giving "VERSION 4".
        VersionAct.setText("VERSION "+ Version);

        // PrinterInit runs only while PrintService.pl() returns null, so reopening this screen
        // skips it once pl() returns non-null.
        if (PrintService.pl()==null){
            PrintService.PrinterInit(0, herramientas.this, PrintTest.mhandler,handler);
        }

        btnConsultaPagos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent a = new Intent(herramientas.this, ConsultarPagos.class);
                startActivity(a);

            }
        });

        btnNvaClave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cambio =new Intent(herramientas.this, cambioclave.class);
                startActivity(cambio);

            }
        });

        btnRegresarM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back button in deposito, this screen is not finished and stays on the
                // back stack.
                Intent reg= new Intent(herramientas.this, menu.class);
                startActivity(reg);
            }
        });

        btnImpresora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendprint();

            }
        });
    }

    private void sendprint()
    {
        Intent intent = new Intent(this, PrintTest.class);
        // PrintTest receives the text to print under the "message" extra.
        intent.putExtra("message", "VERIFICACION IMPRESORA \n LORVIVAN");
        startActivity(intent);
    }
}
