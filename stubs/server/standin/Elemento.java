// Part of the stand-in server (stubs/server): an XML element of a SOAP answer, with text or children.
package standin;

import java.util.ArrayList;
import java.util.List;

class X {
    final String nome;
    final String texto;
    final List<X> filhos = new ArrayList<>();

    private X(String nome, String texto) {
        this.nome = nome;
        this.texto = texto;
    }

    static X t(String nome, Object valor) {
        return new X(nome, valor == null ? "" : String.valueOf(valor));
    }

    static X e(String nome, List<X> filhos) {
        X x = new X(nome, null);
        x.filhos.addAll(filhos);
        return x;
    }

    static X e(String nome, X... filhos) {
        return e(nome, List.of(filhos));
    }

    void escreve(StringBuilder xml) {
        xml.append('<').append(nome).append('>');
        if (texto != null) {
            xml.append(texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        } else {
            for (X filho : filhos) {
                filho.escreve(xml);
            }
        }
        xml.append("</").append(nome).append('>');
    }
}
