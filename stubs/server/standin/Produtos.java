// Part of the stand-in server (stubs/server): the office's product services (produto/...: look-ups,
// stock by store, similar products, label search, colours and sizes, price changes) and the store's
// shop-bag links, computed from the products, stock and price changes in data.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Produtos {
    final Dados dados;

    Produtos(Dados dados) {
        this.dados = dados;
    }

    /** The parent product a typed code stands for: a 4-character short code, or the first 9 characters. */
    JsonObject pai(String codigo) {
        String c = codigo.trim().toUpperCase(Locale.ROOT);
        if (c.length() == 4) {
            return dados.lista("produtos").stream().filter(p -> p.get("resumido").getAsString().equals(c)).findFirst().orElse(null);
        }
        return dados.produtoPai(c);
    }

    static JsonObject grupo(Dados dados, String codigo) {
        JsonObject g = new JsonObject();
        g.addProperty("CODIGO", codigo);
        g.addProperty("DESCRICAO", dados.grupo(codigo));
        return g;
    }

    /** ProdutoPai: the product, its group, prices and each colour with its sizes and the store's stock of each (none without a store). */
    JsonObject produtoPai(JsonObject p, String loja) {
        JsonObject o = new JsonObject();
        JsonArray tamanhos = p.getAsJsonArray("tamanhos");
        o.addProperty("CODIGOPAI", p.get("codigo").getAsString());
        o.addProperty("DESCRICAO", p.get("descricao").getAsString());
        o.addProperty("MARCA", p.get("marca").getAsString());
        o.addProperty("CODRESUMIDO", p.get("resumido").getAsString());
        o.addProperty("TAMMENOR", tamanhos.get(0).getAsString());
        o.addProperty("TAMMAIOR", tamanhos.get(tamanhos.size() - 1).getAsString());
        o.addProperty("PRECOATU", p.get("preco").getAsDouble());
        o.addProperty("PRECOANT", p.get("precoAnterior").getAsDouble());
        o.addProperty("PRECOSHOEBIZ", cartao(p.get("preco").getAsDouble()));
        o.add("GRUPO", grupo(dados, p.get("grupo").getAsString()));
        o.add("SHOE_COR", cores(p, loja));
        return o;
    }

    /** The card price: 5% off. */
    static double cartao(double preco) {
        return Math.round(preco * 95) / 100.0;
    }

    JsonArray cores(JsonObject p, String loja) {
        JsonArray cores = new JsonArray();
        for (Map.Entry<String, com.google.gson.JsonElement> c : p.getAsJsonObject("cores").entrySet()) {
            JsonObject cor = new JsonObject();
            cor.addProperty("CODIGO", c.getKey());
            cor.addProperty("DESCRICAOERP", c.getValue().getAsString());
            cor.addProperty("DESCRICAOFORNECEDOR", c.getValue().getAsString() + " " + p.get("marca").getAsString());
            cor.addProperty("PRECOANT", p.get("precoAnterior").getAsDouble());
            cor.addProperty("PRECOATU", p.get("preco").getAsDouble());
            cor.addProperty("PRECOCARD", cartao(p.get("preco").getAsDouble()));
            JsonArray filhos = new JsonArray();
            for (var t : p.getAsJsonArray("tamanhos")) {
                JsonObject f = new JsonObject();
                f.addProperty("TAMANHO", t.getAsString());
                f.addProperty("QUANTIDADE", dados.estoque(loja, p.get("codigo").getAsString() + c.getKey() + t.getAsString()));
                filhos.add(f);
            }
            cor.add("PRODUTOFILHO", filhos);
            cores.add(cor);
        }
        return cores;
    }

    StandInServer.Resposta handle(String rota, String loja) {
        String[] partes = rota.split("/");
        if (rota.startsWith("v2/consulta/") || rota.matches("consulta/[^/]+")) {
            JsonObject p = pai(partes[partes.length - 1]);
            // The look-up adds the store's stock (ESTOQUEPRODUTO) to this grid itself, so its sizes come with none.
            return p == null ? Rest.erro(404, "Produto não encontrado") : Rest.json(200, produtoPai(p, null));
        }
        if (rota.startsWith("estoque/consulta/")) {
            String codigo = partes[2].toUpperCase(Locale.ROOT);
            if ((codigo.length() != 13 && codigo.length() != 14) || !dados.existe(codigo.substring(0, 13))) {
                return Rest.erro(400, "Produto " + codigo + " não encontrado");
            }
            JsonArray lista = new JsonArray();
            for (String l : dados.json.getAsJsonObject("lojas").keySet()) {
                int q = dados.estoque(l, codigo.substring(0, 13));
                if (q != 0) {
                    JsonObject f = new JsonObject();
                    f.addProperty("FILIAL", l + " - " + dados.descricaoLoja(l));
                    f.addProperty("QUANTIDADE", q);
                    lista.add(f);
                }
            }
            return Rest.json(200, lista);
        }
        if (rota.startsWith("uti/produto/")) {
            JsonObject p = pai(partes[2]);
            if (p == null) return Rest.erro(404, "Produto não encontrado");
            JsonObject o = produtoPai(p, loja);
            JsonArray cores = new JsonArray();
            for (var c : o.getAsJsonArray("SHOE_COR")) {
                if (c.getAsJsonObject().get("CODIGO").getAsString().equals(partes[3])) cores.add(c);
            }
            o.add("SHOE_COR", cores);
            return Rest.json(200, o);
        }
        if (rota.matches("uti/\\d+") || rota.startsWith("uti/categoria/")) {
            int dias = Integer.parseInt(rota.startsWith("uti/categoria/") ? partes[2] : partes[1]);
            String grupo = rota.startsWith("uti/categoria/") ? partes[3] : null;
            JsonArray lista = new JsonArray();
            for (JsonObject u : dados.lista("uti")) {
                String codigo = u.get("codigo").getAsString();
                JsonObject p = dados.produtoPai(codigo);
                if (!u.get("loja").getAsString().equals(loja) || Dados.dia(u.get("ultimaVenda").getAsInt()).isAfter(Dados.dia(-dias))) continue;
                if (grupo != null && !grupo.equals(p.get("grupo").getAsString())) continue;
                JsonObject o = new JsonObject();
                o.addProperty("CODPRODUTO", codigo);
                o.addProperty("DESCPRODUTO", p.get("descricao").getAsString() + " " + p.getAsJsonObject("cores").get(codigo.substring(9, 11)).getAsString());
                o.add("GRUPO", grupo(dados, p.get("grupo").getAsString()));
                o.addProperty("ULTIMAENTRADA", Rest.iso(Dados.dia(u.get("ultimaEntrada").getAsInt()).atStartOfDay()));
                o.addProperty("ULTIMAVENDA", Rest.iso(Dados.dia(u.get("ultimaVenda").getAsInt()).atStartOfDay()));
                o.addProperty("QUANTIDADE", dados.lista("estoque").stream()
                        .filter(e -> e.get("loja").getAsString().equals(loja) && e.get("codigo").getAsString().startsWith(codigo))
                        .mapToInt(e -> e.get("quantidade").getAsInt()).sum());
                lista.add(o);
            }
            return Rest.json(200, lista);
        }
        if (rota.equals("produtoNegativo/lista")) {
            JsonArray lista = new JsonArray();
            for (JsonObject e : dados.lista("estoque")) {
                if (!e.get("loja").getAsString().equals(loja) || e.get("quantidade").getAsInt() >= 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("CODIGO", e.get("codigo").getAsString());
                o.addProperty("DESCRICAO", dados.item(e.get("codigo").getAsString()).descricao);
                o.addProperty("QUANTIDADE", e.get("quantidade").getAsInt());
                lista.add(o);
            }
            return Rest.json(200, lista);
        }
        if (rota.startsWith("carteira")) {
            JsonArray lista = new JsonArray();
            for (JsonObject c : dados.lista("carteira")) {
                if (!c.get("loja").getAsString().equals(loja)) continue;
                JsonObject p = dados.produtoPai(c.get("codigo").getAsString());
                if (partes.length == 3) {
                    if (!c.get("pedido").getAsString().equals(partes[1]) || !c.get("codigo").getAsString().equals(partes[2])) continue;
                    for (JsonElement cor : cores(p, loja)) {
                        JsonObject grade = c.getAsJsonObject("grade").getAsJsonObject(cor.getAsJsonObject().get("CODIGO").getAsString());
                        if (grade == null) continue;
                        JsonArray filhos = new JsonArray();
                        for (var t : grade.entrySet()) {
                            JsonObject f = new JsonObject();
                            f.addProperty("TAMANHO", t.getKey());
                            f.addProperty("QUANTIDADE", t.getValue().getAsInt());
                            filhos.add(f);
                        }
                        cor.getAsJsonObject().add("PRODUTOFILHO", filhos);
                        lista.add(cor);
                    }
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("CODIGOPAI", p.get("codigo").getAsString());
                o.addProperty("DESCRPROD", p.get("descricao").getAsString());
                o.addProperty("DESCRCATEG", dados.grupo(p.get("grupo").getAsString()));
                o.addProperty("PEDIDO", c.get("pedido").getAsString());
                o.addProperty("PREVENTREGA", Rest.iso(Dados.dia(c.get("previsao").getAsInt()).atStartOfDay()));
                o.addProperty("QUANTIDADE", c.getAsJsonObject("grade").entrySet().stream()
                        .flatMap(g -> g.getValue().getAsJsonObject().entrySet().stream()).mapToInt(t -> t.getValue().getAsInt()).sum());
                lista.add(o);
            }
            return Rest.json(200, lista);
        }
        if (rota.startsWith("uti/produtoSimilar/")) {
            JsonObject p = pai(partes[2]);
            if (p == null) return Rest.erro(404, "Produto não encontrado");
            String tamanho = partes[3];
            JsonArray lista = new JsonArray();
            for (JsonObject s : dados.lista("produtos")) {
                if (s == p || !s.get("grupo").getAsString().equals(p.get("grupo").getAsString())) continue;
                if (!"99".equals(tamanho) && !Dados.contains(s.getAsJsonArray("tamanhos"), tamanho)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("CODIGO", s.get("codigo").getAsString());
                o.addProperty("NOME", s.get("descricao").getAsString());
                o.addProperty("CODRESUMIDO", s.get("resumido").getAsString());
                o.addProperty("MARCA", s.get("marca").getAsString());
                JsonArray grupos = new JsonArray();
                grupos.add(grupo(dados, s.get("grupo").getAsString()));
                o.add("GRUPO", grupos);
                o.add("SHOE_COR", cores(s, loja));
                lista.add(o);
            }
            JsonObject r = new JsonObject();
            r.add("produtos", lista);
            return Rest.json(200, r);
        }
        if (rota.equals("consulta/cltprod/categoria")) {
            JsonArray lista = new JsonArray();
            for (var g : dados.json.getAsJsonObject("grupos").entrySet()) {
                JsonObject c = new JsonObject();
                c.addProperty("desc", g.getValue().getAsString() + " ");
                lista.add(c);
            }
            JsonObject r = new JsonObject();
            r.add("categorias", lista);
            return Rest.json(200, r);
        }
        if (rota.startsWith("consulta/cltprod/")) {
            String pesquisa = partes[2].toUpperCase(Locale.ROOT);
            String categoria = partes.length > 3 ? partes[3] : "ALL";
            JsonArray lista = new JsonArray();
            for (JsonObject p : dados.lista("produtos")) {
                String grupo = dados.grupo(p.get("grupo").getAsString());
                if (!"ALL".equals(categoria) && !grupo.startsWith(categoria)) continue;
                if (!p.get("descricao").getAsString().contains(pesquisa) && !p.get("codigo").getAsString().startsWith(pesquisa)
                        && !p.get("marca").getAsString().contains(pesquisa)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("CODIGO", p.get("codigo").getAsString());
                o.addProperty("NOME", p.get("descricao").getAsString());
                o.addProperty("MARCA", p.get("marca").getAsString());
                o.addProperty("REFERENCIA", p.get("resumido").getAsString());
                o.addProperty("CATEGORIA", grupo);
                o.addProperty("FOTO", "http://ws.store.example:8433/fotos/" + p.get("codigo").getAsString().substring(1) + ".JPG");
                o.addProperty("PRECO", p.get("preco").getAsDouble());
                lista.add(o);
            }
            JsonObject r = new JsonObject();
            r.add("produto", lista);
            return Rest.json(200, r);
        }
        if (rota.startsWith("consulta/cltcores/") || rota.startsWith("consulta/clttamanho/")) {
            JsonObject p = pai(partes[2]);
            if (p == null) return Rest.erro(404, "Produto não encontrado");
            JsonArray lista = new JsonArray();
            if (rota.startsWith("consulta/cltcores/")) {
                for (var c : p.getAsJsonObject("cores").entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("desc", c.getKey() + " " + c.getValue().getAsString());
                    lista.add(o);
                }
            } else {
                for (var t : p.getAsJsonArray("tamanhos")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("desc", t.getAsString());
                    lista.add(o);
                }
            }
            JsonObject r = new JsonObject();
            r.add(rota.startsWith("consulta/cltcores/") ? "cores" : "tamanhos", lista);
            return Rest.json(200, r);
        }
        return null;
    }

    /** alteracaoPreco/...: the price changes of a period, and a parent product's history. */
    StandInServer.Resposta alteracaoPreco(String rota, String loja) {
        String[] partes = rota.split("/");
        JsonArray lista = new JsonArray();
        if (rota.startsWith("historico/")) {
            for (JsonObject a : dados.lista("alteracoesPreco")) {
                if (!a.get("codigo").getAsString().startsWith(partes[1])) continue;
                JsonObject h = new JsonObject();
                h.addProperty("REVISAO", a.get("revisao").getAsString());
                h.addProperty("DATAALTERACAO", Rest.iso(Dados.dia(a.get("dias").getAsInt()).atStartOfDay()));
                h.addProperty("PRECOANT", a.get("precoAnterior").getAsDouble());
                h.addProperty("PRECOATU", a.get("precoAtual").getAsDouble());
                lista.add(h);
            }
            return Rest.json(200, lista);
        }
        if (rota.startsWith("lista/")) {
            LocalDate de = Dados.data(partes[1]);
            LocalDate ate = Dados.data(partes[2]);
            for (JsonObject a : dados.lista("alteracoesPreco")) {
                LocalDate dia = Dados.dia(a.get("dias").getAsInt());
                if (dia.isBefore(de) || dia.isAfter(ate)) continue;
                String codigo = a.get("codigo").getAsString();
                JsonObject p = dados.produtoPai(codigo);
                JsonObject o = new JsonObject();
                o.addProperty("codigo", codigo);
                o.addProperty("CODIGOPAI", p.get("codigo").getAsString());
                o.addProperty("DESCRICAO", p.get("descricao").getAsString()
                        + (codigo.length() > 9 ? " " + p.getAsJsonObject("cores").get(codigo.substring(9, 11)).getAsString() : ""));
                o.addProperty("TIPOALTERACAO", a.get("tipo").getAsString());
                o.addProperty("DATAALTERACAO", Rest.iso(dia.atStartOfDay()));
                o.addProperty("PRECOANT", a.get("precoAnterior").getAsDouble());
                o.addProperty("PRECOATU", a.get("precoAtual").getAsDouble());
                o.addProperty("PRECOCART", cartao(a.get("precoAtual").getAsDouble()));
                o.add("GRUPO", grupo(dados, p.get("grupo").getAsString()));
                o.addProperty("LOJA", loja);
                o.addProperty("QNTESTOQUE", dados.lista("estoque").stream()
                        .filter(e -> e.get("loja").getAsString().equals(loja) && e.get("codigo").getAsString().startsWith(codigo))
                        .mapToInt(e -> e.get("quantidade").getAsInt()).sum());
                lista.add(o);
            }
            return Rest.json(200, lista);
        }
        return null;
    }

    /** ESTOQUEPRODUTO: the store's stock of each colour and size of the product. */
    List<Elemento> estoqueProduto(Soap.Pedido p) {
        JsonObject pai = pai(p.get("CODIGOPRODUTO"));
        if (pai == null) return Soap.status("Produto não encontrado", "nok");
        List<Elemento> itens = new ArrayList<>();
        for (JsonObject e : dados.lista("estoque")) {
            if (e.get("loja").getAsString().equals(p.loja) && e.get("codigo").getAsString().startsWith(pai.get("codigo").getAsString())) {
                itens.add(Elemento.grupo("ITEM", Elemento.campo("CODIGO", e.get("codigo").getAsString()), Elemento.campo("QUANTIDADE", e.get("quantidade").getAsInt())));
            }
        }
        return Soap.status("", "ok", Elemento.grupo("AESTOQUE", itens));
    }
}
