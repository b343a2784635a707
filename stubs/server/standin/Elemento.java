// Part of the stand-in server (stubs/server): an XML element of a SOAP answer, with text or children.
package standin;

import java.util.ArrayList;
import java.util.List;

class Elemento {
    final String nome;
    final String texto;
    final List<Elemento> filhos = new ArrayList<>();

    private Elemento(String nome, String texto) {
        this.nome = nome;
        this.texto = texto;
    }

    static Elemento campo(String nome, Object valor) {
        return new Elemento(nome, valor == null ? "" : String.valueOf(valor));
    }

    static Elemento grupo(String nome, List<Elemento> filhos) {
        Elemento grupo = new Elemento(nome, null);
        grupo.filhos.addAll(filhos);
        return grupo;
    }

    static Elemento grupo(String nome, Elemento... filhos) {
        return grupo(nome, List.of(filhos));
    }

    void escreve(StringBuilder xml) {
        xml.append('<').append(nome).append('>');
        if (texto != null) {
            xml.append(texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        } else {
            for (Elemento filho : filhos) {
                filho.escreve(xml);
            }
        }
        xml.append("</").append(nome).append('>');
    }
}
