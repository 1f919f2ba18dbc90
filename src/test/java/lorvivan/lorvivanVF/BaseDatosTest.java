/*
 * Works directly on the SQLite file db_lorvivan.db through MapeoSingleton. One test fakes an old
 * install by leaving a version 1 file for the first orm() call, so the upgrade steps run on it.
 * The others insert payments and recharges and read them back by date range. They also recreate
 * the Paquetes table and export the database as text to seed_script.sql in the app's files
 * directory.
 */
package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// Base de datos local (database, MapeoSingleton, DatabaseExporter): esquema, busquedas por fecha y exportacion
public class BaseDatosTest extends Prueba {

    // Una base creada en la version 1 recibe cada paso hasta la actual
    @Test public void unaBaseDeLaVersion1SeActualizaPasoAPaso() {
        // The empty file is created and stamped as version 1 before orm() opens it, so opening
        // finds an old schema to upgrade.
        SQLiteDatabase vieja = app.openOrCreateDatabase("db_lorvivan.db", Context.MODE_PRIVATE, null);
        vieja.setVersion(1);
        vieja.close();

        MapeoSingleton orm = orm();
        assertEquals("7174", orm.getString("phone", ""));   // Parametros (paso 2)
        orm.setLink("Link_1", "1", "Ventas");                // Links (paso 7)
        assertEquals(1, orm.getLink().size());
    }

    // Las fechas dd/MM/yyyy de un rango que cruza meses, como las pide la busqueda sin conexion
    @Test public void laBusquedaPorFechasCruzaMeses() {
        MapeoSingleton orm = orm();
        // With the range 25/01/2024 to 05/02/2024, only 30/01 and 02/02 fall inside, so 111 and
        // 222 come back in that order and 15/02 does not.
        orm.registrarPago("U1", "T1", 501, "111", "5", "30/01/2024", 1);
        orm.registrarPago("U2", "T2", 501, "222", "5", "02/02/2024", 1);
        orm.registrarPago("U3", "T3", 501, "333", "5", "15/02/2024", 1);
        List<String> referencias = new ArrayList<>();
        for (CatalogoPagos p : orm.obtenerPagos("s_Fecha >='25/01/2024' AND  s_Fecha <= '05/02/2024'", true))
            referencias.add(p.getS_Referencia());
        assertEquals(List.of("111", "222"), referencias);
        assertEquals(1, orm.obtenerPagos("s_Fecha='02/02/2024' ", true).size());

        // These rows use yyyy-MM-dd HH:mm:ss while buscarRecargas takes dd/MM/yyyy bounds. Of the
        // three rows, the 31 December one lies outside the range, so 2 are expected.
        orm.insertSQLRAW(new StringBuilder("INSERT INTO recargas (fecha, valor, operadora, telefono, confirmacion) VALUES "
                + "('2024-01-30 10:00:00', 5, 'CLARO', '0991', 1), ('2024-02-02 10:00:00', 5, 'CLARO', '0992', 1), ('2024-12-31 10:00:00', 5, 'CLARO', '0993', 1)"));
        assertEquals(2, orm.buscarRecargas("25/01/2024", "05/02/2024", 2, "").size());
    }

    @Test public void laTablaDePaquetesCreadaDeNuevoGuardaOperadoraYEtiqueta() {
        MapeoSingleton orm = orm();
        // Dropping the table first means createTablePaquetes builds it from scratch, which checks
        // that the new schema stores operadora and etiqueta.
        orm.insertSQLRAW(new StringBuilder("DROP TABLE Paquetes"));
        orm.createTablePaquetes();
        orm.actualizarTarjetas("P1", "Plan", "3.00", "CLARO", "ETQ");
        List<Adaptador> paquetes = orm.paquetes("CLARO");
        assertEquals(1, paquetes.size());
        assertEquals("ETQ", paquetes.get(0).getEtiqueta());
    }

    @Test public void laExportacionGuardaLosEnterosGrandes() throws Exception {
        // 1700000000000 is above the 32-bit int maximum of 2147483647, so the export has to write
        // the full 64-bit value.
        orm().addFavorite("1700000000000", "u");
        DatabaseExporter.exportDatabase(app, "db_lorvivan.db");
        String sql = new String(Files.readAllBytes(new File(app.getFilesDir(), "seed_script.sql").toPath()));
        // Passing the script as the message prints it if the line is missing.
        assertTrue(sql, sql.contains("INSERT INTO Favoritos VALUES (1, 1700000000000, 'u');"));
    }
}
