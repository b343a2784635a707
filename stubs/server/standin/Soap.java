// Part of the stand-in server (stubs/server): the store's SOAP web service. It dispatches on the
// method element's name (the namespace varies by service) and answers with one result element, its
// fields in the order and with the names the app reads.
package standin;

import com.google.gson.JsonObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

class Soap {
    final Dados dados;

    Soap(Dados dados) {
        this.dados = dados;
    }

    /** A parsed request: method, store, session and the request's elements by name. */
    static class Pedido {
        String metodo;
        String loja;
        Dados.Sessao sessao;
        final Map<String, String> valores = new LinkedHashMap<>();
        final Map<String, Element> elementos = new LinkedHashMap<>();

        String get(String nome) {
            return valores.get(nome);
        }

        String perfil() {
            return get("TIPOACESSO") != null ? get("TIPOACESSO") : sessao.vendedor.get("perfil").getAsString();
        }

        boolean veLoja() {
            return "GES".contains(perfil()) && !perfil().isEmpty();
        }

        LocalDate de() {
            return Dados.data(get("DATADE"));
        }

        LocalDate ate() {
            return Dados.data(get("DATAATE"));
        }
    }

    StandInServer.Resposta handle(String loja, String body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Element metodo = primeiro(primeiro(envelope, "Body"), null);
        Pedido p = new Pedido();
        p.metodo = metodo.getLocalName();
        p.loja = loja;
        for (Element e : filhos(metodo)) {
            p.valores.put(e.getLocalName(), e.getTextContent().trim());
            p.elementos.put(e.getLocalName(), e);
        }
        p.sessao = p.get("TOKEN") == null ? null : dados.sessoes.get(p.get("TOKEN"));
        List<X> campos;
        if (p.sessao == null) {
            campos = status("Token inválido. Entre novamente no aplicativo.", "nok");
        } else if (p.sessao.vendedor.has("bloqueado") && p.sessao.vendedor.get("bloqueado").getAsBoolean()) {
            campos = status("Aplicativo bloqueado para este usuário. Procure o gerente.", "bok");
        } else {
            campos = responde(p);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        if (campos == null) {
            xml.append("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Método desconhecido: ").append(p.metodo)
                    .append("</faultstring></soap:Fault></soap:Body></soap:Envelope>");
            return new StandInServer.Resposta(500, "text/xml; charset=utf-8", xml.toString());
        }
        xml.append('<').append(p.metodo).append("Response xmlns=\"").append(metodo.getNamespaceURI() == null ? "" : metodo.getNamespaceURI()).append("\">");
        X.e(p.metodo + "RESULT", campos).escreve(xml);
        xml.append("</").append(p.metodo).append("Response></soap:Body></soap:Envelope>");
        return new StandInServer.Resposta(200, "text/xml; charset=utf-8", xml.toString());
    }

    /** Message at 0, status at 1, then the payload. */
    static List<X> status(String mensagem, String status, X... resto) {
        List<X> campos = new ArrayList<>(List.of(X.t("MENSAGEM", mensagem), X.t("STATUS", status)));
        campos.addAll(List.of(resto));
        return campos;
    }

    private List<X> responde(Pedido p) {
        switch (p.metodo) {
            case "CONSULTAVENDEDOR": return consultaVendedor(p);
            case "EXTRATOVENDEDOR": return extratoVendedor(p);
            case "LISTAORCAMENTO": return listaOrcamento(p);
            case "VENDAPORCATEGORIA": return vendaPorCategoria(p);
            case "LISTACAMPANHAS": return listaCampanhas(p);
            default: return null;
        }
    }

    List<X> consultaVendedor(Pedido p) {
        JsonObject v = dados.vendedorPorCodigo(p.get("CODIGOVENDEDOR"));
        if (v == null) return status("Vendedor " + p.get("CODIGOVENDEDOR") + " não encontrado", "nok");
        if (v.has("bloqueado") && v.get("bloqueado").getAsBoolean()) {
            return status("Vendedor " + v.get("nome").getAsString() + " bloqueado. Procure o gerente.", "bok");
        }
        return status("", "ok", X.t("LOJA", v.get("loja").getAsString()), X.t("NOME", v.get("nome").getAsString()), X.t("CODIGO", v.get("codigo").getAsString()));
    }

    List<X> extratoVendedor(Pedido p) {
        String vendedor = p.veLoja() ? null : p.get("CODIGOVENDEDOR");
        List<JsonObject> vendas = dados.vendas(p.loja, p.de(), p.ate(), vendedor);
        double valor = vendas.stream().mapToDouble(v -> v.get("valor").getAsDouble()).sum();
        double confeccao = vendas.stream().filter(v -> v.get("categoria").getAsString().equals("CONFECCAO")).mapToDouble(v -> v.get("valor").getAsDouble()).sum();
        int pares = vendas.stream().mapToInt(v -> v.get("pares").getAsInt()).sum();
        int atendimentos = vendas.size();
        double cota = (vendedor == null ? dados.vendedoresDaLoja(p.loja) : List.of(dados.vendedorPorCodigo(vendedor))).stream()
                .mapToDouble(v -> v.get("cota").getAsDouble()).sum();
        double pa = atendimentos == 0 ? 0 : (double) pares / atendimentos;
        double ticket = atendimentos == 0 ? 0 : valor / atendimentos;
        double pctConfeccao = valor == 0 ? 0 : confeccao / valor * 100;
        return status("", "ok",
                X.t("CONFECCAOOK", pctConfeccao >= dados.json.get("metaConfeccao").getAsDouble() ? "S" : "N"),
                X.t("PAOK", pa >= dados.json.get("metaPa").getAsDouble() ? "S" : "N"),
                X.t("TICKETOK", ticket >= dados.json.get("metaTicket").getAsDouble() ? "S" : "N"),
                X.t("PA", Dados.dinheiro(pa)),
                X.t("PCTCONFECCAO", Dados.dinheiro(pctConfeccao)),
                X.t("PARES", pares),
                X.t("METAPA", dados.json.get("metaPa").getAsString()),
                X.t("ATENDIMENTO", atendimentos),
                X.t("DATADE", p.get("DATADE")),
                X.t("DATAATE", p.get("DATAATE")),
                X.t("CODVENDEDOR", vendedor == null ? "" : vendedor),
                X.t("NOMEVENDEDOR", vendedor == null ? "" : dados.nome(vendedor)),
                X.t("TICKET", Dados.dinheiro(ticket)),
                X.t("METATICKET", dados.json.get("metaTicket").getAsString()),
                X.t("VALORCONFECCAO", Dados.dinheiro(confeccao)),
                X.t("LOJA", p.loja),
                X.t("PERFIL", p.perfil()),
                X.t("COTA", Dados.dinheiro(cota)),
                X.t("FALTA", Dados.dinheiro(Math.max(0, cota - valor))),
                X.t("PERCCOTA", Dados.dinheiro(cota == 0 ? 0 : valor / cota * 100)),
                X.t("VALORVENDIDO", Dados.dinheiro(valor)));
    }

    /** The budgets of the store in the period; a seller's own only, unless the profile sees the store. */
    List<Dados.Orcamento> orcamentos(Pedido p) {
        List<Dados.Orcamento> lista = new ArrayList<>();
        for (Dados.Orcamento o : dados.orcamentos) {
            LocalDate dia = o.dataHora.toLocalDate();
            if (!o.loja.equals(p.loja) || dia.isBefore(p.de()) || dia.isAfter(p.ate())) continue;
            if (!p.veLoja() && !o.vendedor.equals(p.get("CODVENDEDOR"))) continue;
            lista.add(o);
        }
        return lista;
    }

    private List<X> listaOrcamento(Pedido p) {
        boolean comItens = ".F.".equals(p.get("EXTRATO"));
        List<X> lista = new ArrayList<>();
        for (Dados.Orcamento o : orcamentos(p)) {
            List<X> campos = new ArrayList<>();
            if (comItens) {
                List<X> itens = new ArrayList<>();
                for (Dados.Item i : o.itens) {
                    itens.add(X.e("ITEM", X.t("CODIGO", i.codigo), X.t("DESCRICAO", i.descricao), X.t("QUANTIDADE", i.quantidade),
                            X.t("VALORITEM", Dados.dinheiro(i.valorItem())), X.t("VALORUNITARIO", Dados.dinheiro(i.valorUnitario))));
                }
                campos.add(X.e("ITENS", itens));
            }
            campos.addAll(List.of(X.t("CODIGO", o.codigo), X.t("VENDEDOR", o.vendedor), X.t("NOMECLIENTE", o.cliente),
                    X.t("STATUSORC", o.status), X.t("DATAHORA", o.dataHora.format(Dados.SQL)), X.t("CREDITO", "0.00"),
                    X.t("DESCONTO", "0.00"), X.t("VALORBRUTO", Dados.dinheiro(o.total())), X.t("VALORTOTAL", Dados.dinheiro(o.total()))));
            if (comItens) {
                campos.addAll(List.of(X.t("SHOPBAG", ""), X.t("VENDEDORNOME", dados.nome(o.vendedor)), X.t("SHOPBAGNOME", "")));
            }
            lista.add(X.e("ORCAMENTO", campos));
        }
        return status("", "ok", X.e("AORCAMENTOS", lista));
    }

    List<X> vendaPorCategoria(Pedido p) {
        String filtro = p.get("NOMEVENDEDOR");
        String vendedor = null;
        if (filtro != null && !filtro.isEmpty()) {
            JsonObject v = dados.vendedorPorCodigo(filtro);
            vendedor = v != null ? filtro : dados.lista("vendedores").stream().filter(x -> x.get("nome").getAsString().equals(filtro))
                    .map(x -> x.get("codigo").getAsString()).findFirst().orElse("-");
        }
        List<JsonObject> vendas = dados.vendas(p.loja, p.de(), p.ate(), vendedor);
        double total = vendas.stream().mapToDouble(v -> v.get("valor").getAsDouble()).sum();
        JsonObject metas = dados.json.getAsJsonObject("metasCategoria");
        List<X> categorias = new ArrayList<>();
        double totalMeta = 0;
        int totalPares = 0;
        for (String categoria : metas.keySet()) {
            double meta = metas.get(categoria).getAsDouble();
            double venda = vendas.stream().filter(v -> v.get("categoria").getAsString().equals(categoria)).mapToDouble(v -> v.get("valor").getAsDouble()).sum();
            int pares = vendas.stream().filter(v -> v.get("categoria").getAsString().equals(categoria)).mapToInt(v -> v.get("pares").getAsInt()).sum();
            totalMeta += meta;
            totalPares += pares;
            categorias.add(X.e("CATEGORIA", X.t("PERCPARCIAL", Dados.dinheiro(total == 0 ? 0 : venda / total * 100)), X.t("CATEGORIA", categoria),
                    X.t("META", Dados.dinheiro(meta)), X.t("PERCMETA", Dados.dinheiro(venda / meta * 100)), X.t("QUANTIDADE", pares),
                    X.t("VENDA", Dados.dinheiro(venda))));
        }
        return List.of(X.t("STATUS", "ok"), X.t("MENSAGEM", ""), X.t("TOTMETA", Dados.dinheiro(totalMeta)), X.t("TOTVENDA", Dados.dinheiro(total)),
                X.t("TOTALQUANTIDADE", totalPares), X.t("PERCMETA", Dados.dinheiro(totalMeta == 0 ? 0 : total / totalMeta * 100)),
                X.e("ACATEG", categorias));
    }

    private List<X> listaCampanhas(Pedido p) {
        List<X> campanhas = new ArrayList<>();
        for (JsonObject c : dados.lista("campanhas")) {
            LocalDate inicio = Dados.dia(c.get("inicio").getAsInt());
            LocalDate fim = Dados.dia(c.get("fim").getAsInt());
            String categoria = c.get("categoria").getAsString();
            boolean pares = c.get("metrica").getAsString().equals("PARES");
            List<Object[]> ranking = new ArrayList<>();
            for (JsonObject v : dados.lista("vendedores")) {
                String loja = v.get("loja").getAsString();
                double metrica = dados.vendas(loja, inicio, fim, v.get("codigo").getAsString()).stream()
                        .filter(x -> x.get("categoria").getAsString().equals(categoria))
                        .mapToDouble(x -> pares ? x.get("pares").getAsDouble() : x.get("valor").getAsDouble()).sum();
                if (metrica > 0) ranking.add(new Object[]{v, metrica});
            }
            ranking.sort(Comparator.comparingDouble(o -> -(double) o[1]));
            List<X> rank = new ArrayList<>();
            for (int i = 0; i < ranking.size(); i++) {
                JsonObject v = (JsonObject) ranking.get(i)[0];
                rank.add(X.e("PARTICIPANTE", X.t("POSICAO", i + 1), X.t("NOME", v.get("nome").getAsString()),
                        X.t("METRICA", Dados.dinheiro((double) ranking.get(i)[1])),
                        X.t("LOJA", dados.descricaoLoja(v.get("loja").getAsString()) + " [" + c.get("titulo").getAsString().toUpperCase() + "]")));
            }
            boolean ativa = !LocalDate.now().isBefore(inicio) && !LocalDate.now().isAfter(fim);
            campanhas.add(X.e("CAMPANHA", X.t("TITULO", c.get("titulo").getAsString()), X.t("INICIO", inicio.format(Dados.BR)),
                    X.t("FINAL", fim.format(Dados.BR)), X.t("REGRA", c.get("regra").getAsString()), X.t("METRICA", c.get("metrica").getAsString()),
                    X.t("ATIVA", String.valueOf(ativa)), X.e("ARANK", rank)));
        }
        return List.of(X.t("_STATUS", "ok"), X.t("_MENSAGEM", ""), X.e("ARETCAMPANHA", campanhas));
    }

    static Element primeiro(Element pai, String nome) {
        for (Element e : filhos(pai)) if (nome == null || nome.equals(e.getLocalName())) return e;
        throw new IllegalArgumentException("no " + nome);
    }

    static List<Element> filhos(Element pai) {
        List<Element> lista = new ArrayList<>();
        for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) lista.add((Element) n);
        return lista;
    }
}
