/*
 * Plain holder for one product row with five String fields: code, name, value, operator and label.
 * The fields are read and written through getters and setters with no checks, and each stays null
 * until it is set.
 */
package lorvivan.lorvivanVF;

public class ProductTable {
    private String pts_CodigoProducto;
    private String pts_NombreProducto;
    private String pts_ValorProducto;
    private String pts_Operadora;
    private String pts_Etiqueta;

    public String getPts_CodigoProducto() {
        return pts_CodigoProducto;
    }

    public void setPts_CodigoProducto(String pts_CodigoProducto) {
        this.pts_CodigoProducto = pts_CodigoProducto;
    }

    public String getPts_NombreProducto() {
        return pts_NombreProducto;
    }

    public void setPts_NombreProducto(String pts_NombreProducto) {
        this.pts_NombreProducto = pts_NombreProducto;
    }

    public String getPts_ValorProducto() {
        return pts_ValorProducto;
    }

    public void setPts_ValorProducto(String pts_ValorProducto) {
        this.pts_ValorProducto = pts_ValorProducto;
    }

    public String getPts_Operadora() {
        return pts_Operadora;
    }

    public void setPts_Operadora(String pts_Operadora) {
        this.pts_Operadora = pts_Operadora;
    }

    public String getPts_Etiqueta() {
        return pts_Etiqueta;
    }

    public void setPts_Etiqueta(String pts_Etiqueta) {
        this.pts_Etiqueta = pts_Etiqueta;
    }
}
