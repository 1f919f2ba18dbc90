package lorvivan.lorvivanVF;

import java.util.concurrent.ExecutionException;

public interface AsyncResponse {
    //sirve para acceder desde la clase AsyncTask
    void processFinish(String output, String funcion) throws ExecutionException, InterruptedException;
}
