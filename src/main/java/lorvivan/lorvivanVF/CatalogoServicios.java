/*
 * Holds one services row. Id and name can be read; cantidad and s_categorias are stored but have
 * no getter.
 */
package lorvivan.lorvivanVF;

// Fila de Servicios: id, nombre, cantidad de campos y categoria.
public class CatalogoServicios {
    private int     i_IdServicios;
    private String  s_NameServicios;
    private int     cantidad;
    private String  s_categorias;

    public CatalogoServicios(int i_IdServicios, String s_NameServicios, int cantidad, String s_categorias) {
        this.i_IdServicios = i_IdServicios;
        this.s_NameServicios = s_NameServicios;
        this.cantidad = cantidad;
        this.s_categorias = s_categorias;
    }

    public int getI_IdServicios() {
        return i_IdServicios;
    }

    public String getS_NameServicios() {
        return s_NameServicios;
    }
}
