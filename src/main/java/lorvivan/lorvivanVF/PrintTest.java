/*
 * Shows receipt text passed in the "message" extra as read-only text, and can print it line by
 * line or share it as an image. On create, if PrintService.pl() is non-null and its state is not
 * 3, it opens PrintSetting for a result. onActivityResult disables the print button if the state
 * is still not 3 afterwards. The first print in each activity instance calls lenguaje() once, then
 * prints the message lines with short pauses. Sharing renders the text field to a bitmap, stores
 * it in MediaStore and offers it through a chooser.
 */
package lorvivan.lorvivanVF;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.smartdevicesdk.printer.PrintService;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

public class PrintTest extends AppCompatActivity implements OnClickListener{
	public static Handler mhandler;
	private ImageButton btn_inicio;
    Context mContext;
    private long idPago;
    private MapeoSingleton orm;
	private Button button_compartir;
    private String codigoTransacionServer;
    private String valor;
    private String codigoUnico;
    private String referencia;
	private int idServicio;
	private String email;
    private String clave;
	private EditText editText_input;
    private static final int PAY_REQUEST = 3;
	
	/**
	 * Makes lenguaje() run only on the first print in each activity instance.
	 */
	private Boolean language =false;
	
	static TextView textView_msg;
	
	/**
	 * Starts empty and is replaced by the "message" extra, which getStringExtra returns as null
	 * when the extra is absent.
	 */
	private String message="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_test);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            Objects.requireNonNull(getSupportActionBar()).hide();
        } catch (Exception ignored) {}
        mContext = this;
        inicializarVistas();
		// Uses request code 0. onActivityResult handles it through its default branch.
		if(PrintService.pl()!=null)
			if(PrintService.pl().getState() != 3) {
				Intent serverIntent = new Intent();
				serverIntent.setClass(PrintTest.this, PrintSetting.class);
				startActivityForResult(serverIntent, 0);
			}

        // Finds the same view again after inicializarVistas and adds scrolling.
        editText_input =findViewById(R.id.editText_input);
		editText_input.setMovementMethod(new ScrollingMovementMethod());

        button_compartir = findViewById(R.id.button_compartir);
        button_compartir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	        		share();
			}
		});
        
        try{
        	Intent intent=getIntent();
        	message = intent.getStringExtra("message");
        }catch (Exception e){}
        		
        editText_input.setText(message);
    	
         //Regrezar a Menu principal
	        btn_inicio = findViewById(R.id.btnVolver);
	        btn_inicio.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                startActivity(new Intent(PrintTest.this, Base.class));
	            }
	        });
                
	}
	
	/**
	 * Writes a fixed three-byte sequence to the printer and records "PC1252" in
	 * PrintService.print_Language.
	 */
	private void lenguaje(){
		byte length = 3;
		byte[] lang= new byte[length];
		lang[0] = 27;
		lang[1] = 116;
		lang[2] = 0;
                lang[2] = 6;
		PrintService.pl().write(lang);
		PrintService.print_Language = "PC1252";
	}

  
    
    public void onDestroy() {
        	super.onDestroy();
    }
    
    private void inicializarVistas() {
    
         findViewById(R.id.button_printtext).setOnClickListener(PrintTest.this);
         editText_input = findViewById(R.id.editText_input);
         editText_input.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
         textView_msg = findViewById(R.id.textView_msg);
         // Removing the key listener stops keyboard editing while leaving the text scrollable.
         editText_input.setKeyListener(null);
    }
    
    public static void ShowMsg(String str){
    }
    
    @Override
    public void onClick(View arg0) {
    	String strTextInput = editText_input.getText().toString();
        if (arg0.getId() == R.id.button_printtext) {
        		if(!language){
                		lenguaje();
                		language=true;
                	}
        			// Prints from message, not from the field's text. It splits on "\n" and
        			// re-adds "\n" to each part, so "A\nB" becomes two calls, "A\n" and "B\n".
        			// Each call is wrapped in two 50 ms sleeps on the UI thread, which is about
        			// 100 ms per line.
        			String[] codigo = message.split("\n");
        			for(int x =0 ; x<=codigo.length-1; x++){
        				delay(50);
        				PrintService.pl().printUnicode(codigo[x] +"\n");
        				delay(50);        				
        			}
       }
    }
    
    public void share() {

    	// The bitmap is captured between setting 10 sp and restoring 18 sp.
    	editText_input.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
	    editText_input.buildDrawingCache();
	    
	    //get the drawing cache as a bitmap
	    Bitmap bitmap = Bitmap.createBitmap(editText_input.getDrawingCache());
	    
		editText_input.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);


	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    // The MIME type matches the JPEG image that MediaStore receives through getImageUri.
	    sendIntent.setType("image/jpeg");

	    sendIntent.putExtra(
	            Intent.EXTRA_STREAM, 
	            getImageUri(PrintTest.this, bitmap));

	    startActivity(Intent.createChooser(sendIntent, "Send your picture using:"));
	}
    
    // Get bitmap from view
    public Bitmap getBitmapFromView(View view) {
        // Draws the view into a new ARGB_8888 bitmap of its current size. The view must already be
        // laid out, because a zero width or height makes createBitmap throw.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }
    
    
    public Uri getImageUri(Context inContext, Bitmap inImage) {
    	 ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    	 inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
    	 // insertImage saves the bitmap into the shared image collection with the title "Title"
    	 // and returns its content URI as a string, which is then parsed.
    	 String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
    	 return Uri.parse(path);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // All request codes, including 0 from onCreate, go through the same state check.
        switch (requestCode) {    	 
        case PAY_REQUEST:
        default:
        	if(PrintService.pl()!=null)
        		if(PrintService.pl().getState() != 3){	     		 
        			Button bt_pt =findViewById(R.id.button_printtext);
        			bt_pt.setEnabled(false);
        		}
            break;
        }
        
        
    }
    
    /**
     * Blocks the calling thread. An interrupt prints the stack trace and ends the wait early.
     */
    private void delay(long ms){
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    
    
    
}
