/*
 * Shows a short message in the app's own toast layout: the constructor inflates that layout once
 * and keeps its text view, and show(String) sets the text, a short duration and that view before
 * displaying it.
 */
package lorvivan.lorvivanVF;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast extends Toast {
    private Context context;
    private TextView textView;
    private View view;


    public CustomToast(Context context) {
        super(context);

        this.context = context;
        init();
    }


    private void init() {
        this.view =  LayoutInflater.from(this.context).inflate(R.layout.toast, null);
        this.textView = this.view.findViewById(R.id.text);
    }
    public void show(String mensaje){
        textView.setText(mensaje);
        super.setDuration(Toast.LENGTH_SHORT);
        super.setView(this.view);
        super.show();

    }


}
