package lorvivan.lorvivanVF;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// El arranque: servicio de prueba en 127.0.0.1 (Prueba), ws.url hacia el, y la actividad de inicio del manifiesto.
// Muestra los textos de la pantalla y guarda su imagen en el directorio de la compilacion (inicio.png).
// mvn test -Dtest=Inicio
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio extends Prueba {
    @Test public void inicio() throws Exception {
        System.out.println("Servicio: " + System.getProperty("ws.url"));
        Intent lanzar = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> clase = Class.forName(lanzar.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(clase, lanzar).setup().get();

        View v = a.getWindow().getDecorView();
        System.out.println(clase.getSimpleName() + ": " + textos(v));
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File png = new File(System.getProperty("buildDir", System.getProperty("basedir", ".") + "/target"), "inicio.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("Imagen: " + png.getAbsolutePath());
        assertNotNull(a.findViewById(R.id.et_usuario));
    }
}
