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

/**
 * Parses a SOAP request body with a namespace-aware DOM parser and copies each child of the method
 * element into a Pedido, keyed by local name. It then looks up the session by TOKEN. A missing
 * session answers with status nok, and a blocked seller answers with bok. Otherwise responde
 * dispatches on the method name to a handler, which reads and changes the shared in-memory Dados
 * lists (budgets, exchanges, bag links, withdrawals). An unknown method gets a SOAP fault with
 * HTTP 500. Every other request gets one RESULT group wrapped in a response element that reuses
 * the request's namespace.
 */
class Soap {
    final Dados dados;
    final Produtos produtos;

    Soap(Dados dados) {
        this.dados = dados;
        this.produtos = new Produtos(dados);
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
        List<Elemento> campos;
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
        Elemento.grupo(p.metodo + "RESULT", campos).escreve(xml);
        xml.append("</").append(p.metodo).append("Response></soap:Body></soap:Envelope>");
        return new StandInServer.Resposta(200, "text/xml; charset=utf-8", xml.toString());
    }

    /** Message at 0, status at 1, then the payload. */
    static List<Elemento> status(String mensagem, String status, Elemento... resto) {
        List<Elemento> campos = new ArrayList<>(List.of(Elemento.campo("MENSAGEM", mensagem), Elemento.campo("STATUS", status)));
        campos.addAll(List.of(resto));
        return campos;
    }

    private List<Elemento> responde(Pedido p) {
        switch (p.metodo) {
            case "CONSULTAVENDEDOR": return consultaVendedor(p);
            case "EXTRATOVENDEDOR": return extratoVendedor(p);
            case "LISTAORCAMENTO": return listaOrcamento(p);
            case "VENDAPORCATEGORIA": return vendaPorCategoria(p);
            case "LISTACAMPANHAS": return listaCampanhas(p);
            case "VERIFICAATIVO": return status("", String.valueOf(dados.soapAtivo));
            case "CONSULTAPRODUTO": return consultaProduto(p);
            case "RECEBEORCAMENTO": return recebeOrcamento(p);
            case "MOTIVOSCANCELAMENTOORC": return motivos("motivosCancelamento");
            case "CANCELARORCAMENTO": return cancelaOrcamento(p);
            case "RECEBEPAGAMENTO": return recebePagamento(p);
            case "BIOMETRIA_PARAMETROS": return biometriaParametros(p);
            case "BIOMETRIA": return biometria(p);
            case "CONSULTALIMITE": return consultaLimite(p);
            case "LISTATROCA": return listaTroca(p);
            case "RECEBETROCA": return recebeTroca(p);
            case "AUTORIZATROCA": return autorizaTroca(p, true);
            case "EXCLUITROCA": return autorizaTroca(p, false);
            case "VALIDACPFTROCA": return validaCpfTroca(p);
            case "CONSULTAPRDTROCA": return consultaProduto(p);
            case "CUPONSTROCA": return cuponsTroca(p);
            case "MOTIVODESITENCIA": return motivos("motivosDesistencia");
            case "RECEBEDESISTENCIA": return recebeDesistencia(p);
            case "ESTOQUEPRODUTO": return produtos.estoqueProduto(p);
            case "BUSCAVINCULO": return buscaVinculo(p);
            case "CONSULTAVENDEDORES": return consultaVendedores(p);
            case "VINCULASHOPBAG": return vinculaShopBag(p);
            case "REMOVESHOPBAG": return removeShopBag(p);
            case "CONSULTAVNDATENDENTES": return vendasAtendentes(p);
            case "RANKINGPRODUTO": return rankingProduto(p);
            case "METRICASPRODUTO": return metricasProduto(p);
            default: return null;
        }
    }

    List<Elemento> consultaVendedor(Pedido p) {
        JsonObject v = dados.vendedorPorCodigo(p.get("CODIGOVENDEDOR"));
        if (v == null) return status("Vendedor " + p.get("CODIGOVENDEDOR") + " não encontrado", "nok");
        if (v.has("bloqueado") && v.get("bloqueado").getAsBoolean()) {
            return status("Vendedor " + v.get("nome").getAsString() + " bloqueado. Procure o gerente.", "bok");
        }
        return status("", "ok", Elemento.campo("LOJA", v.get("loja").getAsString()), Elemento.campo("NOME", v.get("nome").getAsString()), Elemento.campo("CODIGO", v.get("codigo").getAsString()));
    }

    List<Elemento> extratoVendedor(Pedido p) {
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
                Elemento.campo("CONFECCAOOK", pctConfeccao >= dados.json.get("metaConfeccao").getAsDouble() ? "S" : "N"),
                Elemento.campo("PAOK", pa >= dados.json.get("metaPa").getAsDouble() ? "S" : "N"),
                Elemento.campo("TICKETOK", ticket >= dados.json.get("metaTicket").getAsDouble() ? "S" : "N"),
                Elemento.campo("PA", Dados.dinheiro(pa)),
                Elemento.campo("PCTCONFECCAO", Dados.dinheiro(pctConfeccao)),
                Elemento.campo("PARES", pares),
                Elemento.campo("METAPA", dados.json.get("metaPa").getAsString()),
                Elemento.campo("ATENDIMENTO", atendimentos),
                Elemento.campo("DATADE", p.get("DATADE")),
                Elemento.campo("DATAATE", p.get("DATAATE")),
                Elemento.campo("CODVENDEDOR", vendedor == null ? "" : vendedor),
                Elemento.campo("NOMEVENDEDOR", vendedor == null ? "" : dados.nome(vendedor)),
                Elemento.campo("TICKET", Dados.dinheiro(ticket)),
                Elemento.campo("METATICKET", dados.json.get("metaTicket").getAsString()),
                Elemento.campo("VALORCONFECCAO", Dados.dinheiro(confeccao)),
                Elemento.campo("LOJA", p.loja),
                Elemento.campo("PERFIL", p.perfil()),
                Elemento.campo("COTA", Dados.dinheiro(cota)),
                Elemento.campo("FALTA", Dados.dinheiro(Math.max(0, cota - valor))),
                Elemento.campo("PERCCOTA", Dados.dinheiro(cota == 0 ? 0 : valor / cota * 100)),
                Elemento.campo("VALORVENDIDO", Dados.dinheiro(valor)));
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

    /** The name of the seller the budget's shop bag is linked to now; blank without one. */
    String nomeDaBag(Dados.Orcamento o) {
        return dados.vinculos.stream().filter(v -> v[0].equals(o.loja) && v[2].equals(o.shopBag)).map(v -> dados.nome(v[1])).findFirst().orElse("");
    }

    private List<Elemento> listaOrcamento(Pedido p) {
        boolean comItens = ".F.".equals(p.get("EXTRATO"));
        List<Elemento> lista = new ArrayList<>();
        for (Dados.Orcamento o : orcamentos(p)) {
            List<Elemento> campos = new ArrayList<>();
            if (comItens) {
                List<Elemento> itens = new ArrayList<>();
                for (Dados.Item i : o.itens) {
                    itens.add(Elemento.grupo("ITEM", Elemento.campo("CODIGO", i.codigo), Elemento.campo("DESCRICAO", i.descricao), Elemento.campo("QUANTIDADE", i.quantidade),
                            Elemento.campo("VALORITEM", Dados.dinheiro(i.valorItem())), Elemento.campo("VALORUNITARIO", Dados.dinheiro(i.valorUnitario))));
                }
                campos.add(Elemento.grupo("ITENS", itens));
            }
            campos.addAll(List.of(Elemento.campo("CODIGO", o.codigo), Elemento.campo("VENDEDOR", o.vendedor), Elemento.campo("NOMECLIENTE", o.cliente),
                    Elemento.campo("STATUSORC", o.status), Elemento.campo("DATAHORA", o.dataHora.format(Dados.SQL)), Elemento.campo("CREDITO", "0.00"),
                    Elemento.campo("DESCONTO", "0.00"), Elemento.campo("VALORBRUTO", Dados.dinheiro(o.total())), Elemento.campo("VALORTOTAL", Dados.dinheiro(o.total()))));
            if (comItens) {
                campos.addAll(List.of(Elemento.campo("SHOPBAG", o.shopBag), Elemento.campo("VENDEDORNOME", dados.nome(o.vendedor)), Elemento.campo("SHOPBAGNOME", nomeDaBag(o))));
            }
            lista.add(Elemento.grupo("ORCAMENTO", campos));
        }
        return status("", "ok", Elemento.grupo("AORCAMENTOS", lista));
    }

    List<Elemento> vendaPorCategoria(Pedido p) {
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
        List<Elemento> categorias = new ArrayList<>();
        double totalMeta = 0;
        int totalPares = 0;
        for (String categoria : metas.keySet()) {
            double meta = metas.get(categoria).getAsDouble();
            double venda = vendas.stream().filter(v -> v.get("categoria").getAsString().equals(categoria)).mapToDouble(v -> v.get("valor").getAsDouble()).sum();
            int pares = vendas.stream().filter(v -> v.get("categoria").getAsString().equals(categoria)).mapToInt(v -> v.get("pares").getAsInt()).sum();
            totalMeta += meta;
            totalPares += pares;
            categorias.add(Elemento.grupo("CATEGORIA", Elemento.campo("PERCPARCIAL", Dados.dinheiro(total == 0 ? 0 : venda / total * 100)), Elemento.campo("CATEGORIA", categoria),
                    Elemento.campo("META", Dados.dinheiro(meta)), Elemento.campo("PERCMETA", Dados.dinheiro(venda / meta * 100)), Elemento.campo("QUANTIDADE", pares),
                    Elemento.campo("VENDA", Dados.dinheiro(venda))));
        }
        return List.of(Elemento.campo("STATUS", "ok"), Elemento.campo("MENSAGEM", ""), Elemento.campo("TOTMETA", Dados.dinheiro(totalMeta)), Elemento.campo("TOTVENDA", Dados.dinheiro(total)),
                Elemento.campo("TOTALQUANTIDADE", totalPares), Elemento.campo("PERCMETA", Dados.dinheiro(totalMeta == 0 ? 0 : total / totalMeta * 100)),
                Elemento.grupo("ACATEG", categorias));
    }

    private List<Elemento> listaCampanhas(Pedido p) {
        List<Elemento> campanhas = new ArrayList<>();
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
            List<Elemento> rank = new ArrayList<>();
            for (int i = 0; i < ranking.size(); i++) {
                JsonObject v = (JsonObject) ranking.get(i)[0];
                rank.add(Elemento.grupo("PARTICIPANTE", Elemento.campo("POSICAO", i + 1), Elemento.campo("NOME", v.get("nome").getAsString()),
                        Elemento.campo("METRICA", Dados.dinheiro((double) ranking.get(i)[1])),
                        Elemento.campo("LOJA", dados.descricaoLoja(v.get("loja").getAsString()) + " [" + c.get("titulo").getAsString().toUpperCase() + "]")));
            }
            boolean ativa = !LocalDate.now().isBefore(inicio) && !LocalDate.now().isAfter(fim);
            campanhas.add(Elemento.grupo("CAMPANHA", Elemento.campo("TITULO", c.get("titulo").getAsString()), Elemento.campo("INICIO", inicio.format(Dados.BR)),
                    Elemento.campo("FINAL", fim.format(Dados.BR)), Elemento.campo("REGRA", c.get("regra").getAsString()), Elemento.campo("METRICA", c.get("metrica").getAsString()),
                    Elemento.campo("ATIVA", String.valueOf(ativa)), Elemento.grupo("ARANK", rank)));
        }
        return List.of(Elemento.campo("_STATUS", "ok"), Elemento.campo("_MENSAGEM", ""), Elemento.grupo("ARETCAMPANHA", campanhas));
    }

    /** CONSULTAPRODUTO, and CONSULTAPRDTROCA for exchanges. */
    List<Elemento> consultaProduto(Pedido p) {
        String codigo = p.get("CODIGOPRODUTO").trim().toUpperCase();
        if (!dados.existe(codigo)) return status("Produto " + codigo + " não encontrado", "nok");
        Dados.Item item = dados.item(codigo);
        return status("", "ok", Elemento.campo("CODIGO", item.codigo), Elemento.campo("DESCRICAO", item.descricao), Elemento.campo("VALORUNITARIO", Dados.dinheiro(item.valorUnitario)));
    }

    /** A budget sent by the app: a new one gets its code, a known one its items replaced. */
    private List<Elemento> recebeOrcamento(Pedido p) {
        List<Dados.Item> itens = new ArrayList<>();
        for (Element produto : descendentes(p.elementos.get("APPPRODUTOS"), "APPPRODUTO")) {
            Dados.Item item = new Dados.Item();
            item.codigo = texto(produto, "CODIGO");
            item.descricao = texto(produto, "DESCRICAO");
            item.quantidade = Integer.parseInt(texto(produto, "QUANTIDADE"));
            item.valorUnitario = Double.parseDouble(texto(produto, "VALORUNITARIO"));
            itens.add(item);
        }
        return recebeOrcamento(p, itens);
    }

    List<Elemento> recebeOrcamento(Pedido p, List<Dados.Item> itens) {
        Dados.Orcamento orc = dados.orcamento(p.loja, p.get("CODIGO"));
        if (orc == null) {
            orc = new Dados.Orcamento();
            orc.loja = p.loja;
            orc.codigo = String.format("%06d", dados.proximoCodigo.incrementAndGet());
            orc.status = "A";
            orc.dataHora = java.time.LocalDateTime.now();
            dados.orcamentos.add(orc);
        } else if (!"A".equals(orc.status)) {
            return status("Orçamento " + orc.codigo + " não está aberto", "nok");
        }
        orc.vendedor = p.get("VENDEDOR");
        String vendedor = orc.vendedor;
        orc.shopBag = dados.vinculos.stream().filter(v -> v[0].equals(p.loja) && v[1].equals(vendedor)).map(v -> v[2]).findFirst().orElse("");
        orc.cliente = p.get("CLIENTE");
        orc.itens.clear();
        orc.itens.addAll(itens);
        return status("Orçamento " + orc.codigo + " recebido", "ok", Elemento.campo("CODIGO", orc.codigo));
    }

    private List<Elemento> motivos(String nome) {
        List<Elemento> lista = new ArrayList<>();
        for (JsonObject m : dados.lista(nome)) {
            lista.add(Elemento.grupo("MOTIVO", Elemento.campo("CODIGO", m.get("codigo").getAsString()), Elemento.campo("DESCRICAO", m.get("descricao").getAsString())));
        }
        return status("", "ok", Elemento.grupo("AMOTIVOS", lista));
    }

    private List<Elemento> cancelaOrcamento(Pedido p) {
        Dados.Orcamento orc = dados.orcamento(p.loja, p.get("CODIGOORCAMENTO"));
        if (orc == null) return status("Orçamento " + p.get("CODIGOORCAMENTO") + " não encontrado", "nok");
        if (!"A".equals(orc.status)) return status("Só é possível cancelar orçamento aberto", "nok");
        orc.status = "C";
        orc.motivo = p.get("CODIGOCANCELAMENTO");
        return status("Orçamento " + orc.codigo + " cancelado", "ok", Elemento.campo("CODIGO", orc.codigo));
    }

    /** A payment: the methods must add up to the budget's total. */
    private List<Elemento> recebePagamento(Pedido p) {
        List<String[]> pagamentos = new ArrayList<>();
        for (Element pag : descendentes(p.elementos.get("AppPagamentos"), "AppPagamento")) {
            pagamentos.add(new String[]{texto(pag, "FormaPagamento"), texto(pag, "ValorPago"), texto(pag, "Parcelas"), texto(pag, "Nsu")});
        }
        return recebePagamento(p, pagamentos);
    }

    List<Elemento> recebePagamento(Pedido p, List<String[]> pagamentos) {
        Dados.Orcamento orc = dados.orcamento(p.loja, p.get("CODIGO"));
        if (orc == null) return status("Orçamento " + p.get("CODIGO") + " não encontrado", "nok");
        if (!"A".equals(orc.status)) return status("Orçamento " + orc.codigo + " não está aberto", "nok");
        double soma = pagamentos.stream().mapToDouble(x -> Double.parseDouble(x[1])).sum();
        if (Math.abs(soma - orc.total()) > 0.005) {
            return status("Pagamentos (" + Dados.dinheiro(soma) + ") diferentes do total do orçamento (" + Dados.dinheiro(orc.total()) + ")", "nok");
        }
        orc.pagamentos.addAll(pagamentos);
        orc.cpf = p.get("CLIENTECPF");
        orc.email = p.get("EMAILCLIENTE");
        orc.status = "F";
        return status("Pagamento do orçamento " + orc.codigo + " recebido", "ok", Elemento.campo("CODIGO", orc.codigo));
    }

    private List<Elemento> biometriaParametros(Pedido p) {
        String loja = p.get("FILIAL");
        if (dados.descricaoLoja(loja) == null) return status("Filial " + loja + " sem biometria", "nok");
        return status("", "ok", Elemento.campo("PDV", "PDV" + loja + "01"), Elemento.campo("ESTABELECIMENTO", dados.json.get("estabelecimento").getAsString() + loja));
    }

    private List<Elemento> biometria(Pedido p) {
        Dados.Orcamento orc = dados.orcamento(p.loja, p.get("ORCAMENTO"));
        if (orc == null) return status("Orçamento " + p.get("ORCAMENTO") + " não encontrado", "nok");
        orc.pagamentos.add(new String[]{"Biometria", p.get("VALORTOTAL"), p.get("PARCELAS"), p.get("PREAUTORIZACAO")});
        orc.cpf = p.get("CPF");
        orc.status = "F";
        return status("", "ok", Elemento.campo("RETORNO", "Pagamento por biometria registrado"));
    }

    private List<Elemento> consultaLimite(Pedido p) {
        String codigo = p.get("CODIGO");
        JsonObject c = dados.lista("cartoes").stream()
                .filter(x -> x.get("cpf").getAsString().equals(codigo) || x.get("numero").getAsString().equals(codigo)).findFirst().orElse(null);
        if (c == null) return status("Cartão ou CPF " + codigo + " não encontrado", "nok");
        List<Elemento> planos = new ArrayList<>();
        double limite = c.get("limite").getAsDouble();
        for (int parcelas : new int[]{1, 3, 6, 10}) {
            planos.add(Elemento.grupo("PLANO", Elemento.campo("DESCRICAO", parcelas + "x sem juros"), Elemento.campo("VALORCOMPRA", Dados.dinheiro(limite)),
                    Elemento.campo("VALORPARCELA", Dados.dinheiro(limite / parcelas))));
        }
        return status("", "ok", Elemento.grupo("APLANOS", planos), Elemento.campo("LIMITE", Dados.dinheiro(limite)), Elemento.campo("LIMITESAQUE", c.get("limiteSaque").getAsString()),
                Elemento.campo("TITULAR", c.get("titular").getAsString()), Elemento.campo("NUMERO", c.get("numero").getAsString()), Elemento.campo("SITUACAO", c.get("situacao").getAsString()),
                Elemento.campo("VENCIMENTO", c.get("vencimento").getAsString()));
    }

    /** Today's exchanges of the store, read by position as the app reads them. */
    private List<Elemento> listaTroca(Pedido p) {
        LocalDate dia = Dados.data(p.get("DATAEMISSAO"));
        List<Elemento> lista = new ArrayList<>();
        for (Dados.Troca t : dados.trocas) {
            if (!t.loja.equals(p.loja) || !t.dataHora.toLocalDate().equals(dia)) continue;
            if (!p.veLoja() && !t.vendedor.equals(p.get("CODVENDEDOR"))) continue;
            List<Elemento> itens = new ArrayList<>();
            for (Dados.Item i : t.itens) {
                itens.add(Elemento.grupo("ITEM", Elemento.campo("CODIGO", i.codigo), Elemento.campo("DESCRICAO", i.descricao), Elemento.campo("QUANTIDADE", i.quantidade),
                        Elemento.campo("VALORITEM", Dados.dinheiro(i.valorItem())), Elemento.campo("VALORUNITARIO", Dados.dinheiro(i.valorUnitario))));
            }
            lista.add(Elemento.grupo("TROCA", Elemento.grupo("ITENS", itens), Elemento.campo("AUTORIZADO", t.autorizado), Elemento.campo("AUTORIZADOR", t.autorizador),
                    Elemento.campo("NOMEAUTORIZADOR", dados.nome(t.autorizador)), Elemento.campo("CPF", t.cpf), Elemento.campo("NOMECLIENTE", t.cliente),
                    Elemento.campo("TELEFONE", t.telefone), Elemento.campo("CODIGO", t.codigo), Elemento.campo("DATAHORA", t.dataHora.format(Dados.SQL)), Elemento.campo("LOJA", t.loja),
                    Elemento.campo("QUANTIDADE", t.itens.stream().mapToInt(i -> i.quantidade).sum()), Elemento.campo("ORCAMENTO", String.format("%-6s", t.orcamento)),
                    Elemento.campo("VALOR", Dados.dinheiro(t.total())), Elemento.campo("VENDEDOR", t.vendedor), Elemento.campo("NOMEVENDEDOR", dados.nome(t.vendedor))));
        }
        return status("", "ok", Elemento.grupo("ATROCAS", lista));
    }

    private List<Elemento> recebeTroca(Pedido p) {
        Dados.Troca t = new Dados.Troca();
        t.loja = p.loja;
        t.codigo = String.format("T%05d", dados.proximoCodigo.incrementAndGet());
        t.vendedor = p.get("VENDEDOR");
        t.cliente = p.get("CLIENTENOME");
        t.cpf = p.get("CLIENTECPF");
        t.telefone = p.get("CLIENTETEL");
        t.dataHora = java.time.LocalDateTime.now();
        for (Element produto : descendentes(p.elementos.get("APPPRODUTOS"), "APPPRODUTO")) {
            Dados.Item item = new Dados.Item();
            item.idApp = texto(produto, "IDAPP");
            item.codigo = texto(produto, "CODIGO");
            item.descricao = texto(produto, "DESCRICAO");
            item.quantidade = Integer.parseInt(texto(produto, "QUANTIDADE"));
            item.valorUnitario = Double.parseDouble(texto(produto, "VALORUNITARIO"));
            t.itens.add(item);
            // The exchange's budget: the first its items came back from.
            if (t.orcamento.isEmpty()) t.orcamento = texto(produto, "ORCAMENTOORIG");
        }
        if (t.itens.isEmpty()) return status("Troca sem produtos", "nok");
        dados.trocas.add(t);
        return status("Troca " + t.codigo + " recebida", "ok", Elemento.campo("CODIGO", t.codigo));
    }

    /** Authorises, or deletes, an exchange of the store. */
    private List<Elemento> autorizaTroca(Pedido p, boolean autoriza) {
        Dados.Troca t = dados.trocas.stream().filter(x -> x.loja.equals(p.loja) && x.codigo.equals(p.get("CODIGOTROCA"))).findFirst().orElse(null);
        if (t == null) return status("Troca " + p.get("CODIGOTROCA") + " não encontrada", "nok");
        String autorizador = p.get("CODIGOAUTORIZADOR").replaceAll("^[}|]", "");
        if (!"GS".contains(dados.vendedorPorCodigo(autorizador).get("perfil").getAsString())) {
            return status("Usuário sem permissão para " + (autoriza ? "autorizar" : "excluir") + " trocas", "nok");
        }
        if (autoriza) {
            t.autorizado = "S";
            t.autorizador = autorizador;
            return status("Troca " + t.codigo + " autorizada", "ok", Elemento.campo("CODIGO", t.codigo));
        }
        dados.trocas.remove(t);
        return status("Troca " + t.codigo + " excluída", "ok", Elemento.campo("CODIGO", t.codigo));
    }

    private List<Elemento> validaCpfTroca(Pedido p) {
        String cpf = p.get("CLIENTECPF");
        boolean cliente = dados.lista("cartoes").stream().anyMatch(c -> c.get("cpf").getAsString().equals(cpf));
        return status("", "ok", Elemento.campo("CLIENTECREDSYSTEM", cliente ? "S" : "N"));
    }

    /** The items of a coupon, or of a finished budget, that can come back in an exchange. */
    private List<Elemento> cuponsTroca(Pedido p) {
        String loja = p.get("LOJA");
        List<Dados.Item> itens = new ArrayList<>();
        String cupom = p.get("CUPOM") == null ? "" : p.get("CUPOM");
        String orcamento = p.get("ORCAMENTO") == null ? "" : p.get("ORCAMENTO");
        if (!cupom.isEmpty()) {
            for (JsonObject c : dados.lista("cupons")) {
                if (c.get("loja").getAsString().equals(loja) && c.get("numero").getAsString().equals(cupom) && c.get("tipo").getAsString().equals(p.get("TIPO"))) {
                    for (var i : c.getAsJsonArray("itens")) {
                        Dados.Item item = dados.item(i.getAsJsonObject().get("codigo").getAsString());
                        item.quantidade = i.getAsJsonObject().get("quantidade").getAsInt();
                        itens.add(item);
                    }
                }
            }
        } else {
            Dados.Orcamento o = dados.orcamento(loja, orcamento);
            if (o != null && "F".equals(o.status)) itens.addAll(o.itens);
        }
        List<Elemento> lista = new ArrayList<>();
        for (Dados.Item i : itens) {
            lista.add(Elemento.grupo("PRODUTO", Elemento.campo("CODIGO", i.codigo), Elemento.campo("DESCRICAO", i.descricao), Elemento.campo("LOJA", loja), Elemento.campo("ORCAMENTO", orcamento),
                    Elemento.campo("QUANTIDADE", i.quantidade), Elemento.campo("VALORUNITARIO", Dados.dinheiro(i.valorUnitario))));
        }
        return List.of(Elemento.grupo("APRODUTOS", lista));
    }

    private List<Elemento> recebeDesistencia(Pedido p) {
        if (!"F".equals(p.get("SEXO")) && !"M".equals(p.get("SEXO"))) return status("Sexo inválido", "nok");
        dados.desistencias.add(new String[]{p.get("CODIGOVENDEDOR"), p.get("CODIGODESISTENCIA"), p.get("SEXO"), p.get("OBSERVACAO")});
        return status("Desistência registrada", "ok");
    }

    /** The bags linked to the store's sellers; a seller's own only, unless the profile sees the store. */
    private List<Elemento> buscaVinculo(Pedido p) {
        List<Elemento> lista = new ArrayList<>();
        for (String[] v : dados.vinculos) {
            if (!v[0].equals(p.loja) || (!p.veLoja() && !v[1].equals(p.get("CODVENDEDOR")))) continue;
            lista.add(Elemento.grupo("VINCULO", Elemento.campo("NUMERO", v[1]), Elemento.campo("NOME", dados.nome(v[1])), Elemento.campo("HORA", v[3]), Elemento.campo("CODBAG", v[2]), Elemento.campo("BAG", v[2])));
        }
        return status("", "ok", Elemento.grupo("AVINCULOS", lista));
    }

    private List<Elemento> consultaVendedores(Pedido p) {
        List<Elemento> lista = new ArrayList<>();
        for (JsonObject v : dados.vendedoresDaLoja(p.loja)) {
            lista.add(Elemento.grupo("VENDEDOR", Elemento.campo("NOME", v.get("nome").getAsString()), Elemento.campo("CODIGO", v.get("codigo").getAsString())));
        }
        return status("", "ok", Elemento.grupo("AVENDEDORES", lista));
    }

    private List<Elemento> vinculaShopBag(Pedido p) {
        String vendedor = p.get("CODVENDEDOR");
        String bag = p.get("CODSHOPBAG").trim().toUpperCase();
        if (dados.vendedorPorCodigo(vendedor) == null) return status("Vendedor " + vendedor + " não encontrado", "nok");
        for (String[] v : dados.vinculos) {
            if (v[0].equals(p.loja) && v[2].equals(bag)) return status("ShopBag " + bag + " já vinculada a " + dados.nome(v[1]), "nok");
        }
        dados.vinculos.add(new String[]{p.loja, vendedor, bag, java.time.LocalTime.now().format(java.time.format.DateTimeFormatter.ofPattern("HH:mm"))});
        return status("ShopBag " + bag + " vinculada a " + dados.nome(vendedor), "ok");
    }

    private List<Elemento> removeShopBag(Pedido p) {
        String vendedor = p.get("CODVENDEDOR");
        boolean removeu = dados.vinculos.removeIf(v -> v[0].equals(p.loja) && v[1].equals(vendedor));
        return removeu ? status("Vínculos de " + dados.nome(vendedor) + " removidos com sucesso", "ok")
                : status(dados.nome(vendedor) + " não tem ShopBag vinculada", "ok");
    }

    /** The sellers of the store with their sales, PA, ticket and goal in the period, best first. */
    private List<Elemento> vendasAtendentes(Pedido p) {
        List<Object[]> linhas = new ArrayList<>();
        for (JsonObject v : dados.vendedoresDaLoja(p.loja)) {
            List<JsonObject> vendas = dados.vendas(p.loja, p.de(), p.ate(), v.get("codigo").getAsString());
            if (vendas.isEmpty()) continue;
            double valor = vendas.stream().mapToDouble(x -> x.get("valor").getAsDouble()).sum();
            int pares = vendas.stream().mapToInt(x -> x.get("pares").getAsInt()).sum();
            linhas.add(new Object[]{v, valor, pares, vendas.size()});
        }
        linhas.sort(Comparator.comparingDouble(o -> -(double) o[1]));
        List<Elemento> lista = new ArrayList<>();
        for (int i = 0; i < linhas.size(); i++) {
            JsonObject v = (JsonObject) linhas.get(i)[0];
            double valor = (double) linhas.get(i)[1];
            int pares = (int) linhas.get(i)[2];
            int atendimentos = (int) linhas.get(i)[3];
            lista.add(Elemento.grupo("ATENDENTE", Elemento.campo("CODVENDEDOR", v.get("codigo").getAsString()), Elemento.campo("NOMEVENDEDOR", v.get("nome").getAsString()),
                    Elemento.campo("PA", Dados.dinheiro((double) pares / atendimentos)), Elemento.campo("POSICAO", i + 1), Elemento.campo("TICKET", Dados.dinheiro(valor / atendimentos)),
                    Elemento.campo("VENDAS", Dados.dinheiro(valor)), Elemento.campo("QUANTIDADE", pares), Elemento.campo("PMPV", Dados.dinheiro(pares == 0 ? 0 : valor / pares)),
                    Elemento.campo("META", Dados.dinheiro(v.get("cota").getAsDouble())), Elemento.campo("ATENDIMENTO", atendimentos)));
        }
        return status("", "ok", Elemento.grupo("AATENDENTES", lista));
    }

    /** The sales of the period with a product code: of the store, or of every store for the office. */
    private List<JsonObject> vendasDeProdutos(Pedido p) {
        List<JsonObject> vendas = new ArrayList<>();
        for (String loja : "*".equals(p.loja) ? dados.json.getAsJsonObject("lojas").keySet() : java.util.Set.of(p.loja)) {
            for (JsonObject v : dados.vendas(loja, p.de(), p.ate(), null)) if (v.has("codigo")) vendas.add(v);
        }
        return vendas;
    }

    /** Products ranked by value sold, with their categories. */
    private List<Elemento> rankingProduto(Pedido p) {
        Map<String, double[]> porProduto = new LinkedHashMap<>();
        for (JsonObject v : vendasDeProdutos(p)) {
            double[] soma = porProduto.computeIfAbsent(v.get("codigo").getAsString().substring(0, 9), k -> new double[2]);
            soma[0] += v.get("pares").getAsInt();
            soma[1] += v.get("valor").getAsDouble();
        }
        List<String> codigos = new ArrayList<>(porProduto.keySet());
        codigos.sort(Comparator.comparingDouble(c -> -porProduto.get(c)[1]));
        List<Elemento> rank = new ArrayList<>();
        java.util.Set<String> categorias = new java.util.LinkedHashSet<>();
        for (String c : codigos) {
            JsonObject pai = dados.produtoPai(c);
            String categoria = dados.grupo(pai.get("grupo").getAsString());
            categorias.add(categoria);
            rank.add(Elemento.grupo("PRODUTO", Elemento.campo("CATEGORIA", categoria), Elemento.campo("DESCRICAO", pai.get("descricao").getAsString()), Elemento.campo("CODIGO", c),
                    Elemento.campo("QUANTIDADE", (int) porProduto.get(c)[0]), Elemento.campo("VALOR", Dados.dinheiro(porProduto.get(c)[1]))));
        }
        List<Elemento> categ = new ArrayList<>();
        for (String c : categorias) categ.add(Elemento.grupo("ITEM", Elemento.campo("CATEGORIA", c)));
        return List.of(Elemento.campo("STATUS", "ok"), Elemento.campo("MENSAGEM", ""), Elemento.grupo("CATEG", categ), Elemento.grupo("RANK", rank));
    }

    /** A product's figures in the period: stock, sales, share of the store and of its category, by colour and size. */
    private List<Elemento> metricasProduto(Pedido p) {
        JsonObject pai = produtos.pai(p.get("CODIGOPRODUTO"));
        if (pai == null) return List.of(Elemento.campo("_STATUS", "nok"), Elemento.campo("_MENSAGEM", "Produto não encontrado"));
        String codigo = pai.get("codigo").getAsString();
        String categoria = dados.grupo(pai.get("grupo").getAsString());
        List<JsonObject> vendas = dados.vendas(p.loja, p.de(), p.ate(), null);
        double total = vendas.stream().mapToDouble(v -> v.get("valor").getAsDouble()).sum();
        double valorCategoria = vendas.stream().filter(v -> v.get("categoria").getAsString().equals(categoria)).mapToDouble(v -> v.get("valor").getAsDouble()).sum();
        List<JsonObject> doProduto = new ArrayList<>();
        for (JsonObject v : vendas) if (v.has("codigo") && v.get("codigo").getAsString().startsWith(codigo)) doProduto.add(v);
        double valor = doProduto.stream().mapToDouble(v -> v.get("valor").getAsDouble()).sum();
        Map<String, Double> porProduto = new LinkedHashMap<>();
        for (JsonObject v : vendas) if (v.has("codigo")) porProduto.merge(v.get("codigo").getAsString().substring(0, 9), v.get("valor").getAsDouble(), Double::sum);
        int rank = 1 + (int) porProduto.values().stream().filter(x -> x > valor).count();
        List<Elemento> grades = new ArrayList<>();
        for (var cor : pai.getAsJsonObject("cores").entrySet()) {
            String prefixo = codigo + cor.getKey();
            List<Elemento> tamanhos = new ArrayList<>();
            int estoqueCor = 0;
            int qtdCor = 0;
            double vendasCor = 0;
            for (var t : pai.getAsJsonArray("tamanhos")) {
                String completo = prefixo + t.getAsString();
                int estoque = dados.estoque(p.loja, completo);
                int qtd = doProduto.stream().filter(v -> v.get("codigo").getAsString().equals(completo)).mapToInt(v -> v.get("pares").getAsInt()).sum();
                vendasCor += doProduto.stream().filter(v -> v.get("codigo").getAsString().equals(completo)).mapToDouble(v -> v.get("valor").getAsDouble()).sum();
                estoqueCor += estoque;
                qtdCor += qtd;
                tamanhos.add(Elemento.grupo("TAM", Elemento.campo("TAMANHO", t.getAsString()), Elemento.campo("ESTOQUE", estoque), Elemento.campo("QUANTIDADE", qtd)));
            }
            grades.add(Elemento.grupo("GRADE", Elemento.campo("GRADE", cor.getKey()), Elemento.campo("COR", cor.getValue().getAsString()), Elemento.campo("VENDAS", Dados.dinheiro(vendasCor)),
                    Elemento.campo("PARTICIPACAO", Dados.dinheiro(valor == 0 ? 0 : vendasCor / valor * 100)), Elemento.campo("QUANTIDADE", qtdCor), Elemento.campo("ESTOQUE", estoqueCor),
                    Elemento.grupo("AESTOQUE", tamanhos)));
        }
        int estoque = dados.lista("estoque").stream().filter(e -> e.get("loja").getAsString().equals(p.loja) && e.get("codigo").getAsString().startsWith(codigo))
                .mapToInt(e -> e.get("quantidade").getAsInt()).sum();
        return List.of(Elemento.campo("_STATUS", "ok"), Elemento.campo("_MENSAGEM", ""), Elemento.campo("ESTOQUE", estoque), Elemento.campo("VALORVENDIDO", Dados.dinheiro(valor)),
                Elemento.campo("QUANTIDADE", doProduto.stream().mapToInt(v -> v.get("pares").getAsInt()).sum()),
                Elemento.campo("PARTICIPACAO", Dados.dinheiro(total == 0 ? 0 : valor / total * 100)), Elemento.campo("VALORCATEG", Dados.dinheiro(valorCategoria)),
                Elemento.campo("CATEGORIA", categoria), Elemento.campo("RANK", rank), Elemento.grupo("AGRADES", grades));
    }

    static String texto(Element pai, String nome) {
        return primeiro(pai, nome).getTextContent().trim();
    }

    static List<Element> descendentes(Element pai, String nome) {
        List<Element> lista = new ArrayList<>();
        if (pai == null) return lista;
        for (Element e : filhos(pai)) {
            if (nome.equals(e.getLocalName())) lista.add(e);
            else lista.addAll(descendentes(e, nome));
        }
        return lista;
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
