/*
 * Wraps a non-cancelable ProgressDialog for the given context. iniciar shows a new dialog with the
 * given or default "Iniciando ..." text, and cancelar closes the most recent one if it is showing.
 */
package lorvivan.lorvivanVF;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressUtil {
    private Context context;
    private ProgressDialog progress;

    public ProgressUtil(Context context) {
        this.context = context;
    }

    public void iniciar(String mensaje) {
        iniciarProgress(mensaje);
    }
    public void iniciar(){ iniciarProgress("Iniciando ..."); }
    public void cancelar() {
        if (progress != null && progress.isShowing()) {
            progress.cancel();
        }
    }

    private void iniciarProgress(String mensaje) {

        // Each call replaces the stored dialog, so an earlier dialog still showing can no longer
        // be closed by cancelar.
        progress = new ProgressDialog(context, R.style.CustomProgressDialogStyle);
        progress.setMessage(mensaje);
        progress.setProgress(0);

        progress.setCancelable(false);
        progress.show();
    }
}
