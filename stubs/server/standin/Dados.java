// Part of the stand-in server (stubs/server): the data file, the signed-in sessions and what the app
// sent while the server runs, with the figures computed from them.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Dados {
    static final DateTimeFormatter AAAAMMDD = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter SQL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    final JsonObject json;
    final String lojaLocal;
    /** Signed-in sessions by token. */
    final Map<String, Sessao> sessoes = new ConcurrentHashMap<>();
    /** Budgets: those of the data file and those the app sent. */
    public final List<Orcamento> orcamentos = new CopyOnWriteArrayList<>();
    final AtomicInteger proximoCodigo = new AtomicInteger(600);
    /** Exchanges: those of the data file and those the app sent. */
    public final List<Troca> trocas = new CopyOnWriteArrayList<>();
    /** Shop bags linked to sellers: store, seller, bag, time. */
    public final List<String[]> vinculos = new CopyOnWriteArrayList<>();
    /** Withdrawals the app sent: seller, reason, sex, note. */
    public final List<String[]> desistencias = new CopyOnWriteArrayList<>();
    private final List<String> bloqueadosAgora = new CopyOnWriteArrayList<>();

    /** Whether the store's web service takes budgets (VERIFICAATIVO). */
    volatile boolean soapAtivo = true;
    /** Stores that the office registered a sign-in at, by CPF. */
    final Map<String, String> escritorio = new ConcurrentHashMap<>();

    static class Sessao {
        final JsonObject vendedor;
        final String loja;

        Sessao(JsonObject vendedor, String loja) {
            this.vendedor = vendedor;
            this.loja = loja;
        }
    }

    public static class Item {
        /** The app's own row id of the item, as it sent it. */
        public String idApp;
        public String codigo;
        public String descricao;
        public int quantidade;
        public double valorUnitario;

        double valorItem() {
            return quantidade * valorUnitario;
        }
    }

    public static class Orcamento {
        public String loja;
        public String codigo;
        public String vendedor;
        public String cliente;
        public String cpf = "";
        public String email = "";
        public String status;
        public String motivo;
        /** The shop bag linked to its seller when it was received. */
        public String shopBag = "";
        public LocalDateTime dataHora;
        public final List<Item> itens = new ArrayList<>();
        /** Each payment: method, value, instalments, NSU. */
        public final List<String[]> pagamentos = new ArrayList<>();

        public double total() {
            return itens.stream().mapToDouble(Item::valorItem).sum();
        }
    }

    public static class Troca {
        public String loja;
        public String codigo;
        public String vendedor;
        public String cliente;
        public String cpf;
        public String telefone;
        public String autorizado = "N";
        public String autorizador = "";
        public String orcamento = "";
        public LocalDateTime dataHora;
        public final List<Item> itens = new ArrayList<>();

        public double total() {
            return itens.stream().mapToDouble(Item::valorItem).sum();
        }
    }

    private Dados(JsonObject json) {
        this.json = json;
        this.lojaLocal = json.get("lojaLocal").getAsString();
        recarrega();
    }

    /** Back to the data file: the budgets it holds, no session and nothing the app sent. */
    void recarrega() {
        soapAtivo = true;
        for (String cpf : bloqueadosAgora) vendedorPorCpf(cpf).remove("bloqueado");
        bloqueadosAgora.clear();
        sessoes.clear();
        orcamentos.clear();
        trocas.clear();
        desistencias.clear();
        vinculos.clear();
        for (JsonObject v : lista("vinculos")) {
            vinculos.add(new String[]{v.get("loja").getAsString(), v.get("vendedor").getAsString(), v.get("bag").getAsString(), v.get("hora").getAsString()});
        }
        for (JsonObject o : lista("trocas")) {
            Troca t = new Troca();
            t.loja = o.get("loja").getAsString();
            t.codigo = o.get("codigo").getAsString();
            t.vendedor = o.get("vendedor").getAsString();
            t.cliente = o.get("cliente").getAsString();
            t.cpf = o.get("cpf").getAsString();
            t.telefone = o.get("telefone").getAsString();
            t.autorizado = o.get("autorizado").getAsString();
            t.autorizador = o.has("autorizador") ? o.get("autorizador").getAsString() : "";
            t.orcamento = o.has("orcamento") ? o.get("orcamento").getAsString() : "";
            t.dataHora = dia(o.get("dias").getAsInt()).atTime(11, 0);
            for (JsonElement i : o.getAsJsonArray("itens")) {
                Item item = item(i.getAsJsonObject().get("codigo").getAsString());
                item.quantidade = i.getAsJsonObject().get("quantidade").getAsInt();
                t.itens.add(item);
            }
            trocas.add(t);
        }
        escritorio.clear();
        for (JsonElement e : json.getAsJsonArray("orcamentos")) {
            JsonObject o = e.getAsJsonObject();
            Orcamento orc = new Orcamento();
            orc.loja = o.get("loja").getAsString();
            orc.codigo = o.get("codigo").getAsString();
            orc.vendedor = o.get("vendedor").getAsString();
            orc.cliente = o.get("cliente").getAsString();
            orc.status = o.get("status").getAsString();
            orc.shopBag = o.has("shopBag") ? o.get("shopBag").getAsString() : "";
            orc.dataHora = dia(o.get("dias").getAsInt()).atTime(10, 0);
            for (JsonElement i : o.getAsJsonArray("itens")) {
                Item item = item(i.getAsJsonObject().get("codigo").getAsString());
                item.quantidade = i.getAsJsonObject().get("quantidade").getAsInt();
                orc.itens.add(item);
            }
            orcamentos.add(orc);
        }
    }

    static Dados load(Path file) throws Exception {
        return new Dados(JsonParser.parseString(Files.readString(file)).getAsJsonObject());
    }

    /** The store a call is for: /lojaNN/ in a store server's address, /rest_NN/ in a contingency one, else the filial header. */
    static String lojaDaUrl(String path, String filial, String local) {
        Matcher m = Pattern.compile("/(?:loja|rest_)(\\d+)/").matcher(path);
        if (m.find()) return m.group(1);
        return filial != null && !filial.isEmpty() ? filial : local;
    }

    static LocalDate dia(int dias) {
        return LocalDate.now().plusDays(dias);
    }

    static LocalDate data(String aaaammdd) {
        return LocalDate.parse(aaaammdd, AAAAMMDD);
    }

    static String dinheiro(double valor) {
        return String.format(java.util.Locale.ROOT, "%.2f", valor);
    }

    List<JsonObject> lista(String nome) {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray(nome)) lista.add(e.getAsJsonObject());
        return lista;
    }

    String descricaoLoja(String loja) {
        JsonElement d = json.getAsJsonObject("lojas").get(loja);
        return d == null ? null : d.getAsString();
    }

    /** Blocks this user from the next call on, as the office does, until the data is reloaded. */
    public void bloqueia(String cpf) {
        vendedorPorCpf(cpf).addProperty("bloqueado", true);
        bloqueadosAgora.add(cpf);
    }

    JsonObject vendedorPorCpf(String cpf) {
        return lista("vendedores").stream().filter(v -> v.get("cpf").getAsString().equals(cpf)).findFirst().orElse(null);
    }

    JsonObject vendedorPorCodigo(String codigo) {
        return lista("vendedores").stream().filter(v -> v.get("codigo").getAsString().equals(codigo)).findFirst().orElse(null);
    }

    List<JsonObject> vendedoresDaLoja(String loja) {
        return lista("vendedores").stream().filter(v -> v.get("loja").getAsString().equals(loja)).collect(Collectors.toList());
    }

    String nome(String codigoVendedor) {
        JsonObject v = vendedorPorCodigo(codigoVendedor);
        return v == null ? "" : v.get("nome").getAsString();
    }

    Sessao entra(JsonObject vendedor, String loja) {
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        Sessao sessao = new Sessao(vendedor, loja);
        sessoes.put(token, sessao);
        vendedor.addProperty("_token", token);
        return sessao;
    }

    /** The sales of a store in a period, of one seller when given. */
    List<JsonObject> vendas(String loja, LocalDate de, LocalDate ate, String vendedor) {
        return lista("vendas").stream()
                .filter(v -> v.get("loja").getAsString().equals(loja))
                .filter(v -> vendedor == null || v.get("vendedor").getAsString().equals(vendedor))
                .filter(v -> !dia(v.get("dias").getAsInt()).isBefore(de) && !dia(v.get("dias").getAsInt()).isAfter(ate))
                .collect(Collectors.toList());
    }

    JsonObject produtoPai(String codigo) {
        if (codigo == null || codigo.length() < 9) return null;
        String pai = codigo.substring(0, 9);
        return lista("produtos").stream().filter(p -> p.get("codigo").getAsString().equals(pai)).findFirst().orElse(null);
    }

    String grupo(String codigo) {
        return json.getAsJsonObject("grupos").get(codigo).getAsString();
    }

    Orcamento orcamento(String loja, String codigo) {
        return orcamentos.stream().filter(o -> o.loja.equals(loja) && o.codigo.equals(codigo)).findFirst().orElse(null);
    }

    /** A product line for a full code (parent + colour + size). */
    Item item(String codigo) {
        JsonObject pai = produtoPai(codigo);
        Item item = new Item();
        item.codigo = codigo;
        item.descricao = pai.get("descricao").getAsString() + " " + pai.getAsJsonObject("cores").get(codigo.substring(9, 11)).getAsString()
                + " " + codigo.substring(11, 13);
        item.valorUnitario = pai.get("preco").getAsDouble();
        return item;
    }

    /** A full code of the data file (13 characters: parent, colour, size). */
    boolean existe(String codigo) {
        JsonObject pai = produtoPai(codigo);
        return pai != null && codigo.length() == 13 && pai.getAsJsonObject("cores").has(codigo.substring(9, 11))
                && contains(pai.getAsJsonArray("tamanhos"), codigo.substring(11, 13));
    }

    static boolean contains(JsonArray array, String valor) {
        for (JsonElement e : array) if (e.getAsString().equals(valor)) return true;
        return false;
    }

    int estoque(String loja, String codigo) {
        return lista("estoque").stream().filter(e -> e.get("loja").getAsString().equals(loja) && e.get("codigo").getAsString().equals(codigo))
                .mapToInt(e -> e.get("quantidade").getAsInt()).sum();
    }
}
