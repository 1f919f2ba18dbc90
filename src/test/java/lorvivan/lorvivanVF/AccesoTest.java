package lorvivan.lorvivanVF;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccesoTest {
    @Test public void abre() {
        Acceso a = Robolectric.buildActivity(Acceso.class).setup().get();
        assertNotNull(a.findViewById(R.id.et_usuario));
    }
}
