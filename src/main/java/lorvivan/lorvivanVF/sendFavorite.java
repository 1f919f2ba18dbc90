package lorvivan.lorvivanVF;

import java.util.List;

// AdaptadorFav avisa al marcar o quitar un favorito.
public interface sendFavorite {
    void sendFavorite(List<String> listaFavoritos, boolean favorito, String codigo);
}
