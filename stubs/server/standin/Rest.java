// Part of the stand-in server (stubs/server): the REST services — the store server's sign-in check,
// the office's sign-in and services (produto, transferenciaMercadoria, entradaMercadoria, ...), and
// the store's contingency service (SincMobileProtheus). JSON in the field names the app's models carry.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

class Rest {
    /** Dates as Gson reads them by default: ISO 8601 with the offset. */
    static String iso(java.time.LocalDateTime data) {
        return data.atZone(java.time.ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }
    final Dados dados;
    final Soap soap;

    final Cartao cartao;

    Rest(Dados dados, Soap soap) {
        this.dados = dados;
        this.soap = soap;
        this.cartao = new Cartao(dados);
    }

    static StandInServer.Resposta json(int status, Object corpo) {
        return new StandInServer.Resposta(status, "application/json; charset=utf-8", corpo instanceof String ? (String) corpo : new Gson().toJson(corpo));
    }

    static StandInServer.Resposta erro(int status, String mensagem) {
        JsonObject o = new JsonObject();
        o.addProperty("errorMessage", mensagem);
        return json(status, o);
    }

    StandInServer.Resposta handle(String metodo, String host, String path, Map<String, String> headers, String corpo, String loja) throws Exception {
        if (path.endsWith("/rest/liberacao/isAlive")) return isAlive(loja);
        if (path.endsWith("/liberacao/Contigencia")) return isAlive(dados.lojaLocal);
        if (path.endsWith("/liberacao/acesso")) return acesso(JsonParser.parseString(corpo).getAsJsonObject());
        if (path.endsWith("/liberacao/escritorio")) return escritorio(JsonParser.parseString(corpo).getAsJsonObject());
        if (path.startsWith("/oauth2/") || path.startsWith("/venda-loja/")) return cartao.handle(path, headers, corpo);
        String token = headers.containsKey("t") ? headers.get("t") : headers.get("token");
        Dados.Sessao sessao = token == null ? null : dados.sessoes.get(token);
        if (sessao == null) return erro(401, "Token inválido. Entre novamente no aplicativo.");
        if (path.contains("/SincMobileProtheus/")) return contingencia(path.substring(path.indexOf("/SincMobileProtheus/") + 20), headers, corpo, sessao, loja);
        if (path.contains("/produto/") && !path.endsWith("/produtoNegativo/quantidade")) {
            StandInServer.Resposta r = soap.produtos.handle(path.substring(path.indexOf("/produto/") + 9), loja);
            if (r != null) return r;
        }
        if (path.contains("/alteracaoPreco/")) {
            StandInServer.Resposta r = soap.produtos.alteracaoPreco(path.substring(path.indexOf("/alteracaoPreco/") + 16), loja);
            if (r != null) return r;
        }
        if (path.endsWith("/produto/produtoNegativo/quantidade")) {
            JsonObject o = new JsonObject();
            o.addProperty("qntProdNeg", dados.lista("estoque").stream().filter(e -> e.get("loja").getAsString().equals(loja) && e.get("quantidade").getAsInt() < 0).count());
            return json(200, o);
        }
        if (path.endsWith("/transferenciaMercadoria/status")) {
            JsonObject o = new JsonObject();
            o.addProperty("QUANTOTABERTA", dados.lista("transferencias").stream().filter(t -> t.get("destino").getAsString().equals(loja) && t.get("status").getAsString().equals("A")).count());
            return json(200, o);
        }
        if (path.contains("/valePresente/consulta/")) {
            String codigo = path.substring(path.lastIndexOf('/') + 1);
            JsonObject v = dados.lista("vales").stream().filter(x -> x.get("codigo").getAsString().equals(codigo)).findFirst().orElse(null);
            if (v == null) return erro(404, "Vale presente " + codigo + " não encontrado");
            JsonObject o = new JsonObject();
            o.addProperty("CODIGO", codigo);
            o.addProperty("DATAVENCIMENTO", Dados.dia(v.get("vencimento").getAsInt()).format(Dados.AAAAMMDD));
            o.addProperty("VALOR", Dados.dinheiro(v.get("valor").getAsDouble()));
            o.addProperty("STATUS", v.get("status").getAsString());
            return json(200, o);
        }
        if (path.contains("/cashbiz/consultaBonus/")) {
            String celular = path.substring(path.lastIndexOf('/') + 1);
            JsonObject c = dados.lista("cashback").stream().filter(x -> x.get("celular").getAsString().equals(celular)).findFirst().orElse(null);
            if (c == null) return erro(404, "Celular " + celular + " sem cashback");
            JsonObject campanha = c.getAsJsonObject("campanha");
            double total = c.get("bonusTotal").getAsDouble();
            double maximo = Double.parseDouble(campanha.get("maximo").getAsString());
            java.time.LocalDate inicio = Dados.dia(c.get("inicio").getAsInt());
            java.time.LocalDate fim = Dados.dia(c.get("fim").getAsInt());
            boolean resgatavel = !java.time.LocalDate.now().isBefore(inicio) && !java.time.LocalDate.now().isAfter(fim);
            JsonObject o = new JsonObject();
            o.addProperty("NUMEROCELULAR", celular);
            o.addProperty("NOMECLIENTE", c.get("nome").getAsString());
            o.addProperty("DATAINIRESGATE", inicio.format(Dados.BR));
            o.addProperty("DATAFIMRESGATE", fim.format(Dados.BR));
            o.addProperty("DIASPARARESGATE", java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), fim));
            o.addProperty("BONUSTOTAL", total);
            o.addProperty("BONUSRESGATAVEL", resgatavel ? Math.min(total, maximo) : 0);
            o.addProperty("BONUSPERDIDO", c.get("bonusPerdido").getAsDouble());
            o.addProperty("VENDATOTAL", c.get("vendaTotal").getAsDouble());
            o.addProperty("VALORMINIMO", c.get("valorMinimo").getAsDouble());
            JsonObject camp = new JsonObject();
            camp.addProperty("CODIGO", campanha.get("codigo").getAsString());
            camp.addProperty("CASHPERC", campanha.get("percentual").getAsInt());
            camp.addProperty("MAXIMORESGATE", campanha.get("maximo").getAsString());
            camp.addProperty("MINIMORESGATE", campanha.get("minimo").getAsInt());
            o.add("CAMPANHA", camp);
            return json(200, o);
        }
        if (path.contains("/transferenciaMercadoria/lista/") || path.contains("/transferenciaMercadoria/consulta/")) {
            String chave = path.substring(path.lastIndexOf('/') + 1);
            boolean lista = path.contains("/lista/");
            JsonArray ots = new JsonArray();
            for (JsonObject t : dados.lista("transferencias")) {
                if (!t.get("destino").getAsString().equals(loja)) continue;
                if (lista ? !t.get("status").getAsString().equals(chave) : !t.get("numero").getAsString().equals(chave)) continue;
                ots.add(transferencia(t));
            }
            if (lista) return json(200, ots);
            return ots.size() == 0 ? erro(404, "OT " + chave + " não encontrada") : json(200, ots.get(0));
        }
        if (path.contains("/entradaMercadoria/lista/")) {
            String status = path.substring(path.lastIndexOf('/') + 1);
            JsonArray notas = new JsonArray();
            for (JsonObject n : dados.lista("notas")) {
                if (!n.get("loja").getAsString().equals(loja) || !n.get("status").getAsString().equals(status)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("EMISSAO", iso(Dados.dia(n.get("dias").getAsInt()).atStartOfDay()));
                o.addProperty("NOTANUMERO", n.get("numero").getAsString());
                o.addProperty("NOTASERIE", n.get("serie").getAsString());
                o.addProperty("STATUS", n.get("status").getAsString());
                o.addProperty("STATUSPROC", "F".equals(status) ? "Processada" : "Aguardando recebimento");
                o.addProperty("FORNECEDORDESC", n.get("fornecedor").getAsString());
                if (n.has("recebimento")) o.addProperty("RECEBIMENTODATA", iso(Dados.dia(n.get("recebimento").getAsInt()).atStartOfDay()));
                notas.add(o);
            }
            return json(200, notas);
        }
        if (path.endsWith("/entradaMercadoria/status")) {
            JsonObject o = new JsonObject();
            for (String[] s : new String[][]{{"finalizada", "F"}, {"pendente", "P"}, {"aReceber", "R"}}) {
                o.addProperty(s[0], dados.lista("notas").stream().filter(n -> n.get("loja").getAsString().equals(loja) && n.get("status").getAsString().equals(s[1])).count());
            }
            return json(200, o);
        }
        return erro(404, "Rota desconhecida: " + metodo + " " + path);
    }

    private StandInServer.Resposta isAlive(String loja) {
        if (dados.descricaoLoja(loja) == null) return erro(404, "Loja " + loja + " não cadastrada");
        JsonObject o = new JsonObject();
        o.addProperty("STATUS", "ok");
        o.addProperty("CODIGOLOJA", loja);
        o.addProperty("DESCRICAOFILIAL", dados.descricaoLoja(loja));
        o.addProperty("DESCRICAOEMPRESA", dados.json.get("empresa").getAsString());
        return json(200, o);
    }

    /** The sign-in: a right password gives the profile, the tokens and the seller. */
    private StandInServer.Resposta acesso(JsonObject pedido) {
        JsonObject v = dados.vendedorPorCpf(pedido.has("CPF") ? pedido.get("CPF").getAsString() : "");
        if (v == null) return erro(404, "CPF não cadastrado.");
        if (!v.get("senha").getAsString().equals(pedido.has("SENHA") ? pedido.get("SENHA").getAsString() : "")) {
            return erro(401, "Senha incorreta.");
        }
        String loja = pedido.has("CODIGOLOJA") && !pedido.get("CODIGOLOJA").getAsString().isEmpty() ? pedido.get("CODIGOLOJA").getAsString() : v.get("loja").getAsString();
        if (!"E".equals(v.get("perfil").getAsString()) && !v.get("loja").getAsString().equals(loja)) {
            return erro(403, "Usuário sem acesso à loja " + dados.descricaoLoja(loja) + ".");
        }
        Dados.Sessao sessao = dados.entra(v, loja);
        JsonObject o = new JsonObject();
        o.addProperty("STATUS", "ok");
        o.addProperty("PERFILACESSO", v.get("perfil").getAsString());
        o.addProperty("LIBERACAOCODIGO", "LIB" + v.get("codigo").getAsString());
        o.addProperty("LIBERACAOTOKEN", v.get("_token").getAsString());
        o.addProperty("SOLICITACAOTOKEN", "SOL" + v.get("_token").getAsString().substring(0, 12));
        o.addProperty("ULTIMOACESSO", java.time.LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
        JsonObject vendedor = new JsonObject();
        vendedor.addProperty("CODIGO", v.get("codigo").getAsString());
        vendedor.addProperty("NOME", v.get("nome").getAsString());
        o.add("VENDEDOR", vendedor);
        return json(200, o);
    }

    private StandInServer.Resposta escritorio(JsonObject pedido) {
        if (pedido.has("CPF") && pedido.has("CODIGOLOJA")) {
            dados.escritorio.put(pedido.get("CPF").getAsString(), pedido.get("CODIGOLOJA").getAsString());
        }
        JsonObject o = new JsonObject();
        o.addProperty("STATUS", "ok");
        return json(200, o);
    }

    /** The store's contingency REST service: the same answers as the web service, as JSON. */
    private StandInServer.Resposta contingencia(String rota, Map<String, String> h, String corpo, Dados.Sessao sessao, String loja) throws Exception {
        Soap.Pedido p = new Soap.Pedido();
        p.loja = loja;
        p.sessao = sessao;
        p.valores.putAll(h.entrySet().stream().collect(java.util.stream.Collectors.toMap(e -> e.getKey().toUpperCase(), Map.Entry::getValue)));
        switch (rota) {
            case "Vendedor/Consulta":
                p.valores.put("CODIGOVENDEDOR", h.get("codvendedor"));
                return json(200, objeto(soap.consultaVendedor(p)));
            case "Vendedor/Extrato":
                p.valores.put("CODIGOVENDEDOR", h.get("codvendedor"));
                return json(200, objeto(soap.extratoVendedor(p)));
            case "Orcamento/Lista": {
                JsonObject o = new JsonObject();
                o.addProperty("STATUS", "ok");
                JsonArray lista = new JsonArray();
                for (Dados.Orcamento orc : soap.orcamentos(p)) {
                    JsonObject j = new JsonObject();
                    j.addProperty("codigo", orc.codigo);
                    j.addProperty("vendedor", orc.vendedor);
                    j.addProperty("nomvendedor", dados.nome(orc.vendedor));
                    j.addProperty("shopbag", orc.shopBag);
                    j.addProperty("nomshopbag", soap.nomeDaBag(orc));
                    j.addProperty("cliente", orc.cliente);
                    j.addProperty("status", orc.status);
                    j.addProperty("dataHora", orc.dataHora.format(DateTimeFormatter.ofPattern("yy-MM-dd HH:mm:ss")));
                    j.addProperty("valorBruto", orc.total());
                    j.addProperty("valorTotal", orc.total());
                    JsonArray itens = new JsonArray();
                    for (Dados.Item i : orc.itens) {
                        JsonObject it = new JsonObject();
                        it.addProperty("codigo", i.codigo);
                        it.addProperty("DESCRICAO", i.descricao);
                        it.addProperty("quantidade", i.quantidade);
                        it.addProperty("valorUnitario", i.valorUnitario);
                        it.addProperty("valorItem", i.valorItem());
                        itens.add(it);
                    }
                    j.add("produtos", itens);
                    lista.add(j);
                }
                o.add("orcamento", lista);
                return json(200, o);
            }
            case "Produto/Consulta": {
                p.valores.put("CODIGOPRODUTO", h.get("codigo"));
                JsonObject s = objeto(soap.consultaProduto(p));
                if (!"ok".equals(s.get("STATUS").getAsString())) return erro(404, s.get("MENSAGEM").getAsString());
                JsonObject o = new JsonObject();
                o.add("codigo", s.get("CODIGO"));
                o.add("DESCRICAO", s.get("DESCRICAO"));
                o.add("valorUnitario", s.get("VALORUNITARIO"));
                o.add("PRECOCART", s.get("VALORUNITARIO"));
                return json(200, o);
            }
            case "Orcamento/Inclui":
            case "Orcamento/Pagamento": {
                JsonObject orc = JsonParser.parseString(corpo).getAsJsonObject();
                Soap.Pedido pedido = new Soap.Pedido();
                pedido.loja = loja;
                pedido.sessao = sessao;
                String codigo = orc.has("codigo") && !orc.get("codigo").isJsonNull() ? orc.get("codigo").getAsString() : "";
                List<Elemento> resposta;
                if (rota.endsWith("Inclui")) {
                    pedido.valores.put("CODIGO", codigo);
                    pedido.valores.put("VENDEDOR", orc.get("vendedor").getAsString());
                    pedido.valores.put("CLIENTE", orc.get("cliente").getAsString());
                    List<Dados.Item> itens = new java.util.ArrayList<>();
                    for (var e : orc.getAsJsonArray("produtos")) {
                        JsonObject j = e.getAsJsonObject();
                        Dados.Item i = new Dados.Item();
                        i.codigo = j.get("codigo").getAsString();
                        i.descricao = j.has("DESCRICAO") ? j.get("DESCRICAO").getAsString() : "";
                        i.quantidade = j.get("quantidade").getAsInt();
                        i.valorUnitario = j.get("valorUnitario").getAsDouble();
                        itens.add(i);
                    }
                    resposta = soap.recebeOrcamento(pedido, itens);
                } else {
                    pedido.valores.put("CODIGO", codigo);
                    pedido.valores.put("CLIENTECPF", orc.has("cpfCliente") && !orc.get("cpfCliente").isJsonNull() ? orc.get("cpfCliente").getAsString() : "");
                    pedido.valores.put("EMAILCLIENTE", orc.has("emailCliente") && !orc.get("emailCliente").isJsonNull() ? orc.get("emailCliente").getAsString() : "");
                    List<String[]> pagamentos = new java.util.ArrayList<>();
                    for (var e : orc.getAsJsonArray("pagamentos")) {
                        JsonObject j = e.getAsJsonObject();
                        pagamentos.add(new String[]{j.get("formaPagamento").getAsString(), j.get("valorPago").getAsString(),
                                j.get("parcelas").getAsString(), j.has("nsu") ? j.get("nsu").getAsString() : ""});
                    }
                    resposta = soap.recebePagamento(pedido, pagamentos);
                }
                JsonObject o = objeto(resposta);
                boolean ok = "ok".equals(o.get("STATUS").getAsString());
                return json(ok && rota.endsWith("Pagamento") ? 201 : 200, o);
            }
            case "Categoria/Vendas": {
                JsonObject s = objeto(soap.vendaPorCategoria(p));
                JsonObject o = new JsonObject();
                o.add("mensagem", s.get("MENSAGEM"));
                o.add("totalMeta", s.get("TOTMETA"));
                o.add("totalVenda", s.get("TOTVENDA"));
                o.add("totalQuantidade", s.get("TOTALQUANTIDADE"));
                o.add("pMeta", s.get("PERCMETA"));
                JsonArray lista = new JsonArray();
                for (var c : s.getAsJsonArray("ACATEG")) {
                    JsonObject x = c.getAsJsonObject();
                    JsonObject j = new JsonObject();
                    for (String[] k : new String[][]{{"categoria", "CATEGORIA"}, {"meta", "META"}, {"percparcial", "PERCPARCIAL"}, {"percMeta", "PERCMETA"}, {"quantidade", "QUANTIDADE"}, {"venda", "VENDA"}}) {
                        j.add(k[0], x.get(k[1]));
                    }
                    lista.add(j);
                }
                o.add("listaCategorias", lista);
                return json(200, o);
            }
            default:
                return erro(404, "Rota desconhecida: " + rota);
        }
    }

    /** A transfer order with its products, one total line per parent product. */
    private JsonObject transferencia(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("OTNUMERO", t.get("numero").getAsString());
        o.addProperty("CODLOJAORIGEM", t.get("origem").getAsString());
        o.addProperty("DESCLOJAORIGEM", dados.descricaoLoja(t.get("origem").getAsString()));
        o.addProperty("CODLOJADESTINO", t.get("destino").getAsString());
        o.addProperty("DESCLOJADESTINO", dados.descricaoLoja(t.get("destino").getAsString()));
        o.addProperty("EMISSAO", iso(Dados.dia(t.get("dias").getAsInt()).atStartOfDay()));
        JsonArray produtos = new JsonArray();
        java.util.Map<String, Integer> totais = new java.util.LinkedHashMap<>();
        for (var e : t.getAsJsonArray("produtos")) {
            JsonObject p = e.getAsJsonObject();
            String codigo = p.get("codigo").getAsString();
            JsonObject pai = dados.produtoPai(codigo);
            JsonObject linha = new JsonObject();
            linha.addProperty("CODIGOPRODUTO", codigo);
            linha.addProperty("DESCRICAO", dados.item(codigo).descricao);
            linha.addProperty("DESCRICAOGRUPO", dados.grupo(pai.get("grupo").getAsString()));
            linha.addProperty("QUANTIDADE", p.get("quantidade").getAsInt());
            produtos.add(linha);
            totais.merge(codigo.substring(0, 9), p.get("quantidade").getAsInt(), Integer::sum);
        }
        for (var total : totais.entrySet()) {
            JsonObject pai = dados.produtoPai(total.getKey());
            JsonObject linha = new JsonObject();
            linha.addProperty("CODIGOPRODUTO", total.getKey());
            linha.addProperty("DESCRICAO", pai.get("descricao").getAsString());
            linha.addProperty("DESCRICAOGRUPO", dados.grupo(pai.get("grupo").getAsString()));
            linha.addProperty("QUANTIDADE", total.getValue());
            linha.addProperty("TOTAL", true);
            produtos.add(linha);
        }
        JsonObject tipo = new JsonObject();
        tipo.add("PRODUTOS", produtos);
        JsonArray tipos = new JsonArray();
        tipos.add(tipo);
        o.add("TIPOS", tipos);
        return o;
    }

    /** A SOAP answer's fields as a JSON object (lists become arrays). */
    static JsonObject objeto(List<Elemento> campos) {
        JsonObject o = new JsonObject();
        for (Elemento x : campos) {
            if (x.texto != null) {
                o.addProperty(x.nome, x.texto);
            } else {
                JsonArray a = new JsonArray();
                for (Elemento f : x.filhos) a.add(objeto(f.filhos));
                o.add(x.nome, a);
            }
        }
        return o;
    }
}
