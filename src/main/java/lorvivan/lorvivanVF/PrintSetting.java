/*
 * Finds a printer and connects to it through PrintService.pl(), while also showing the account's
 * balance, commission and available amount from AccountData. The scan button opens the service if
 * needed, starts a scan and takes the device list. Tapping a listed device connects to its address
 * unless a connection is already underway. A background thread polls getState() every 200 ms and
 * posts status updates to tv_status. When it sees state 3, it sets result code 2 with
 * BACK_DATA_NAME=1 and finishes. tvFlag stops that loop and is also cleared in onDestroy.
 */
package lorvivan.lorvivanVF;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.smartdevicesdk.printer.Device;
import com.smartdevicesdk.printer.PrintService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintSetting extends AppCompatActivity  {
	private ListView listdevice;
	private Button bt_scan;
	Context _context;
	
    private LinearLayout layoutscan;
    private Button bt_salir;

	private TextView tv_status;
	private Thread tv_update;
	/**
	 * Marked volatile because it is written on the UI thread (by the posted runnable and
	 * onDestroy) and read by the polling thread.
	 */
	private volatile boolean tvFlag=true;
	
	/**
	 * Static, so it outlives this activity. It is cleared on each scan, but the list view is drawn
	 * from deviceList through a SimpleAdapter, not from this adapter.
	 */
	public static ArrayAdapter<String> mNewDevicesArrayAdapter;
    
    

    private ArrayAdapter<String> mPairedDevicesArrayAdapter = null;
    /**
     * Static and shared across instances. It is replaced in onCreate and by getDeviceList() after
     * each scan.
     */
    public static List<Device> deviceList = new ArrayList<>();
    /**
     * Set to true while getState() reports 2 and back to false on state 7 or any unlisted state.
     * While it is true, taps on the list are ignored.
     */
    private boolean conectando=false;


    @SuppressLint("SetTextI18n")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_setting);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Lets the main thread do disk or network work without StrictMode violations. The printer
        // calls in the click listeners run on the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        AccountData cuenta = AccountData.getInstance(this);

        TextView tvsaldo = findViewById(R.id.tv_saldo);
        TextView tvcomision = findViewById(R.id.tv_comision);
        TextView tvdisponible = findViewById(R.id.tv_disponible);

        Button btn = findViewById(R.id.btn_volver);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts Base without finishing this activity, so the polling thread keeps
                // running.
                startActivity(new Intent(PrintSetting.this, Base.class));
            }
        });

        tvsaldo.setText("SALDO: "+ cuenta.getSaldo());
        tvcomision.setText("COMISION: "+ cuenta.getComision());
        tvdisponible.setText("DISPONIBLE: "+ cuenta.getDisponible());

        listdevice = findViewById(R.id.listdevice);
        listdevice.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(!conectando){
					// Each item is a map built by getData, whose "description" key holds the
					// device address.
					Map<String, String> map = (Map<String, String>) parent
							.getItemAtPosition(position);
					String address = map.get("description").toString();

					PrintService.pl().stopScan();
	    			PrintService.pl().connect(address);
				}
			}
         	
        });
        _context = this;
       
       
        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        // deviceList is static, so this first fill shows whatever an earlier visit left in it. The
        // reset to an empty list happens further down.
        InitListView();
        
        layoutscan = findViewById(R.id.layoutscan);
        layoutscan.setVisibility(View.GONE);
        
        bt_salir = findViewById(R.id.bt_salir);
        
        // Inicializar el array de los dispositivos que se descubren
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        deviceList = new ArrayList<Device>();
        
        // Botón escaneo
        bt_scan = findViewById(R.id.bt_scan);
        bt_scan.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Old entries are cleared first. The service is opened only if it is not already
				// open.
				if(deviceList!=null)
		        	deviceList.clear();
		        if(!PrintService.pl().IsOpen())
		        	PrintService.pl().open(_context);
		        layoutscan.setVisibility(View.VISIBLE);
		        mNewDevicesArrayAdapter.clear();
		        PrintService.pl().scan();
		        // Takes the list right after scan() starts. The view is drawn now and redrawn
		        // whenever polling sees state 7 or 8, which picks up devices found since.
		        deviceList =PrintService.pl().getDeviceList();
		        InitListView();
			}
        
        });
        
        bt_salir.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				salirBusqueda();
			}
		});

        
        tv_status = findViewById(R.id.tv_status);
        tv_update = new Thread(){
        		public void run(){
        			// The loop ends once tvFlag is false. It sleeps 200 ms per round and posts its
        			// UI work to tv_status so that the work runs on the main thread.
        			while(tvFlag){
        				try {
        					
        					Thread.sleep(200);
			            } catch (InterruptedException e) {
			            	e.printStackTrace();
			            }
        				tv_status.post(new Runnable(){
        					public void run(){
        						if(PrintService.pl()!=null){
	        					// State 3 shows "Conectado", stops polling and scanning, returns
	        					// result code 2 with BACK_DATA_NAME=1 and closes the screen.
	        					if(PrintService.pl().getState() == 3)
	    						{
	    							tv_status.setText("Conectado");
	    							tv_status.setTextColor(Color.GREEN);
		        					Log.v("conectando","Conectado");
		    						tvFlag=false;
		    						
		    						Intent pr ;
		    						pr = new Intent();
		    						pr.putExtra("BACK_DATA_NAME", 1);
		    						PrintSetting.this.setResult(2, pr);
		    						PrintService.pl().stopScan();
		    						
		    						
		        					
		        					finish();
	    						}
	    						else if(PrintService.pl().getState() == 2)
	    						{
	    							// State 2 shows "Conectando" and sets conectando, which blocks
	    							// further taps.
	    							tv_status.setText("Conectando");
	    							tv_status.setTextColor(Color.BLUE);
	    							conectando = true;
	    							Log.v("conectando","Conectando");
	    						}
	    						else if(PrintService.pl().getState() == 8) {
	    							// State 8 only redraws the device list.
	    							Log.v("conectando","Busqueda Finalizada");
	    							InitListView();
	    						}
								else if(PrintService.pl().getState() == 7) {
									// State 7 shows "Buscando", lets taps through again and
									// redraws the list.
									tv_status.setText("Buscando");
									tv_status.setTextColor(Color.BLACK);
									Log.v("conectando","Buscando");
									conectando = false;
									InitListView();
								}
	    						else
	    						{
	    							switch(PrintService.pl().getState())
	    							{
										default:
											break;
	    							}
	    							// Any state not checked above shows "Desconectado" in red and
	    							// allows taps again.
	    							tv_status.setText("Desconectado");
	    							tv_status.setTextColor(Color.RED);
	    							conectando = false;
	    							Log.v("conectando","Desconectado");
	    						}
	        					}
	        					
        					}
	        			});
	        		}
        		}
        	};
		tv_update.start();      
    }

    
 


    
	/**
	 * Builds a new SimpleAdapter on each call from the current deviceList. The "title" key maps to
	 * text1 and "description" to text2, and the title text is forced to black.
	 */
	private void InitListView() {
		SimpleAdapter adaptador = new SimpleAdapter(this,
				getData("simple-list-item-2"),
				android.R.layout.simple_list_item_2, new String[] { "title",
						"description" }, new int[] { android.R.id.text1,
						android.R.id.text2 }) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = v.findViewById(android.R.id.text1);
				tv.setTextColor(Color.BLACK);
				return v;
			}
		};
		listdevice.setAdapter(adaptador);
	}
	    
 
    public void onListItemClick(ListView l, View v, int position, long id) {
    	if(!conectando){
		        Map<String, String> map = (Map<String, String>) l.getItemAtPosition(position);
		        String address = map.get(  "description" ).toString() ;
		        PrintService.pl().stopScan();
			    PrintService.pl().connect(address);
    	}
    }
    		
    /**
     * Turns each Device into a map of name and address in list order. A null deviceList yields an
     * empty list.
     */
    private List<Map<String, String>> getData(String title) {
		List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
		if(deviceList!=null){
			for (int i = 0; i < deviceList.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("title", deviceList.get(i).deviceName);
				map.put("description", deviceList.get(i).deviceAddress);
				mList.add(map);
			}
		}

		return mList;
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The polling loop stops after its current sleep finishes.
		tvFlag=false; // la consulta del estado termina con la pantalla
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation rather than closing at once.
		salirBusqueda(); // SI cierra la pantalla (finish)
	}
	
	/**
	 * "SI" finishes without calling setResult, so the caller gets the default cancelled result.
	 * "NO" leaves the screen as it is.
	 */
	private void salirBusqueda() {
		new AlertDialog.Builder(this)
		.setTitle("Desea Cancelar la Busqueda")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("SI", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
}
