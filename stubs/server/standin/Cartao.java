// Part of the stand-in server (stubs/server): the card company's sign-in (OAuth client credentials)
// and its payment services for facial biometrics — pre-authorisation, capture and reversal — with
// the page the app's WebView opens. Limits come from the cards in data.json.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class Cartao {
    final Dados dados;
    final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Pre-authorisations by number: the request, and "capturada" / "desfeita" once done. */
    final Map<Integer, JsonObject> preAutorizacoes = new ConcurrentHashMap<>();
    final AtomicInteger numero = new AtomicInteger(700000);

    Cartao(Dados dados) {
        this.dados = dados;
    }

    StandInServer.Resposta handle(String path, Map<String, String> headers, String corpo) {
        if (path.equals("/oauth2/v1/token")) {
            // Only the grant type is looked for, as text anywhere in the body: no client id or
            // secret is checked, whereas an OAuth 2.0 client-credentials grant requires the client
            // to authenticate.
            if (!corpo.contains("grant_type=client_credentials")) return Rest.erro(400, "grant_type inválido");
            String token = UUID.randomUUID().toString();
            // This class never removes a token from the set, so it keeps being accepted after the
            // 3600 seconds that expires_in announces; an OAuth server rejects a token once its
            // lifetime is over.
            tokens.add(token);
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.addProperty("token_type", "Bearer");
            o.addProperty("expires_in", 3600);
            return Rest.json(200, o);
        }
        if (path.startsWith("/venda-loja/biometria/")) {
            return new StandInServer.Resposta(200, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Biometria facial</title></head>"
                            + "<body><h3>Biometria facial</h3><p>Pré-autorização " + path.substring(path.lastIndexOf('/') + 1)
                            + "</p><p>Posicione o rosto do cliente diante da câmera.</p></body></html>");
        }
        String auth = headers.getOrDefault("authorization", "");
        String bearer = auth.startsWith("Bearer ") ? auth.substring(7) : "";
        JsonObject pedido = JsonParser.parseString(corpo).getAsJsonObject();
        JsonObject o = new JsonObject();
        if (path.endsWith("/pre-autorizacoes/biometria")) {
            if (!tokens.contains(bearer)) return Rest.erro(401, "Token inválido");
            JsonObject cartao = dados.lista("cartoes").stream().filter(c -> c.get("cpf").getAsString().equals(pedido.get("cpf").getAsString())).findFirst().orElse(null);
            double valor = pedido.getAsJsonObject("venda").get("valor").getAsDouble();
            if (cartao == null) {
                o.addProperty("motivoNegacao", "CPF sem cartão");
            } else if (!"ATIVO".equals(cartao.get("situacao").getAsString())) {
                o.addProperty("motivoNegacao", "cartão " + cartao.get("situacao").getAsString().toLowerCase());
            } else if (valor > cartao.get("limite").getAsDouble()) {
                o.addProperty("motivoNegacao", "limite insuficiente");
            } else {
                int pre = numero.incrementAndGet();
                preAutorizacoes.put(pre, pedido);
                JsonObject biometria = new JsonObject();
                biometria.addProperty("token", UUID.randomUUID().toString());
                String paginaToken = UUID.randomUUID().toString();
                tokens.add(paginaToken);
                biometria.addProperty("acess_token", paginaToken);
                biometria.addProperty("url", "https://api.credsystem.com.br/venda-loja/biometria/" + pre);
                o.add("biometria", biometria);
                o.addProperty("preAutorizacao", pre);
            }
            return Rest.json(200, o);
        }
        if (!tokens.contains(bearer)) return Rest.erro(401, "Token inválido");
        if (path.endsWith("/pre-autorizacoes/captura")) {
            JsonObject pre = preAutorizacoes.get(pedido.get("preAutorizacao").getAsInt());
            if (pre == null || pre.has("situacao")) {
                o.addProperty("motivoNegacao", "Pré-autorização inexistente ou já usada");
                return Rest.json(400, o);
            }
            pre.addProperty("situacao", "capturada");
            JsonObject venda = pre.getAsJsonObject("venda");
            o.addProperty("comprovante", "CARTAO DA LOJA - BIOMETRIA\nESTABELECIMENTO " + pedido.get("estabelecimento").getAsString()
                    + "\nPEDIDO " + pedido.get("numeroPedido").getAsString() + "\nVALOR R$ " + Dados.dinheiro(pedido.get("valor").getAsDouble())
                    + " EM " + venda.get("quantidadeParcelas").getAsInt() + "X\nAUTORIZACAO " + pedido.get("preAutorizacao").getAsInt());
            return Rest.json(200, o);
        }
        if (path.endsWith("/pre-autorizacoes/desfazimento")) {
            preAutorizacoes.values().stream().filter(p -> p.get("cpf").getAsString().equals(pedido.get("cpf").getAsString()) && !p.has("situacao"))
                    .forEach(p -> p.addProperty("situacao", "desfeita"));
            o.addProperty("situacao", "desfeita");
            return Rest.json(200, o);
        }
        return Rest.erro(404, "Rota desconhecida: " + path);
    }
}
