/*
 * Keeps the local tables of budgets (orcamentos) and their items in step with the store's server,
 * and sends payments, cancellations and withdrawal reasons to it. The budget and payment calls
 * pick a transport by comparing Utils.URLWSSRVLOJ with BuildConfig.REST_CONTIGENCIA plus the store
 * code and a slash. When they differ, a SOAP envelope goes to that URL plus the action path; when
 * they match, a Retrofit client posts to the base URL from Utils.getfil. The reason lists,
 * cancellation, withdrawal and receipt calls use SOAP only. getOrcamentos pulls today's list,
 * merges it through OrcamentoDao and setOrcamento, and reads it back; setOrcamento,
 * updateOrcamento and sincronizeOrcamento save locally first, then send through
 * setOrcamentoWebService and record its reply. SOAP replies are read by position: property 0 is
 * the message, 1 the status, 2 the payload.
 */
package br.com.garrero.shoeloja_2.service;

import android.content.Context;

import br.com.garrero.shoeloja_2.BuildConfig;
import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.dao.OrcamentoDao;
import br.com.garrero.shoeloja_2.dao.ProdutoOrcamentoDao;
import br.com.garrero.shoeloja_2.model.MotivoCancelOrcamento;
import br.com.garrero.shoeloja_2.model.MotivoDesistencia;
import br.com.garrero.shoeloja_2.model.Orcamento;
import br.com.garrero.shoeloja_2.model.OrcamentoResponse;
import br.com.garrero.shoeloja_2.model.Pagamento;
import br.com.garrero.shoeloja_2.model.Produto;
import br.com.garrero.shoeloja_2.model.ResultadoPagamento;
import br.com.garrero.shoeloja_2.service.api.SincMobileProtheus;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.SoapEnvelope;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OrcamentoService {
    /**
     * Path appended to the store URL to form each SOAP endpoint; the SOAPAction header is built
     * differently, as the store URL plus a slash and the method name.
     */
    private static final String WSACTIONPROTHEUSLOJ = "/ws_loja/SINCMOBILEPROTHEUS.apw";
    private static final String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ;
    private static SincMobileProtheus sincMobileProtheus;

    /**
     * Refreshes today's budgets for the logged-in seller from the server into the local tables. It
     * then returns the local list for the status (a string resource id). Budgets already stored
     * locally (matched by codigo) only get their status and money fields refreshed.
     */
    public static List<Orcamento> getOrcamentos(Context context, int status, boolean pullToRefresh) throws Exception {
        // All calls here are blocking network or database work, so on Android they must run off
        // the main thread.
        PrefsUtils prefsUtils = new PrefsUtils(context);

        String vendedor = prefsUtils.isCodVendedor();
        // Both ends of the range are today's date, giving a one-day window; ".F." makes the fetch
        // also load shopbag fields and items.
        List<Orcamento> orcamentosFromWebService = getOrcamentoFromWebService(context, vendedor, Utils.getDataAtual(), Utils.getDataAtual(), ".F.");
        // An empty fetch skips the merge, but the local table is still read, so budgets kept
        // offline are still returned.
        if (orcamentosFromWebService.size() > 0) {
            for (Orcamento orcamentoWebService : orcamentosFromWebService) {
                // Each server budget is looked up by its code. A match has only status and the
                // four money fields overwritten, so its locally stored items and other fields are
                // kept.
                Orcamento orcamentoBanco =  new OrcamentoDao(context).buscarPorCodigo(orcamentoWebService.codigo);
                if (orcamentoBanco != null) {
                    orcamentoBanco.status = orcamentoWebService.status;
                    orcamentoBanco.valorBruto = orcamentoWebService.valorBruto;
                    orcamentoBanco.valorTotal = orcamentoWebService.valorTotal;
                    orcamentoBanco.desconto = orcamentoWebService.desconto;
                    orcamentoBanco.credito = orcamentoWebService.credito;
                    new OrcamentoDao(context).salvar(orcamentoBanco);
                } else{
                    // Fetched budgets carry the integrated flag "sim", so setOrcamento saves them
                    // with their items and does not send them back to the server.
                    setOrcamento(context, orcamentoWebService);
                }
            }
        }
        return getOrcamentosFromBanco(context, status, vendedor);
    }
    /**
     * Maps the status resource id to the stored status string. Profiles whose first letter is the
     * manager or office access type see that status for all sellers; every other profile sees only
     * its own seller's budgets.
     */
    private static List<Orcamento> getOrcamentosFromBanco(Context context, int status, String codVendedor) throws Exception {
        List<Orcamento> orcamentos;
        String statusOrcamento = Utils.getStatusOrcamento(status);
        // substring(0, 1) throws StringIndexOutOfBoundsException if the stored profile string is
        // empty.
        if (!new PrefsUtils(context).isPerfilAcesso().substring(0, 1).equals(Utils.getTpAcesso(R.string.gerente)) && !new PrefsUtils(context).isPerfilAcesso().substring(0, 1).equals(Utils.getTpAcesso(R.string.escritorio))) {
            orcamentos = new OrcamentoDao(context).listarOrcamentosPorStatusVendedor(statusOrcamento, codVendedor);
        } else {
            orcamentos =  new OrcamentoDao(context).listarOrcamentosPorStatus(statusOrcamento);
        }
        // Items are loaded with one query per budget, keyed by the local id, not the server code.
        for (Orcamento orcamento : orcamentos) {
            orcamento.produtos = new ProdutoOrcamentoDao(context).listarPorOrcamento(orcamento.id);
        }
        return orcamentos;
    }
    /**
     * Saves the budget and its items locally. A returned id of -1 means nothing was saved, and the
     * method returns null without touching items or the server. Budgets not yet integrated are
     * then sent.
     */
    public static String[] setOrcamento(Context context, Orcamento orcamento) throws Exception {
        long idSalvo = new OrcamentoDao(context).salvar(orcamento);
        String[] retorno = null;
        // Only a real row id lets the items be linked; with -1 the items are not saved and null is
        // returned.
        if (idSalvo != -1) {
            orcamento.id = idSalvo;
            // Each item gets the new local id as its foreign key before it is saved, so
            // listarPorOrcamento(orcamento.id) can find it later.
            for (Produto produto : orcamento.produtos) {
                produto.orcamento_id = idSalvo;
                new ProdutoOrcamentoDao(context).salvar(produto);
            }
            // Only budgets flagged "nao" are sent; budgets already integrated stop here and return
            // null.
            if (orcamento.integrado.equals(Utils.getStatusIntegrado(R.string.status_integrado_nao))) {
                retorno = setOrcamentoWebService(context, orcamento);
                if (retorno != null) {
                    // "ok" writes the server code from element 2 and saves the row again with the
                    // integrated flag set.
                    if (retorno[0].equals("ok")) {
                        orcamento.codigo = retorno[2];
                        orcamento.integrado = Utils.getStatusIntegrado(R.string.status_integrado_sim);
                        new OrcamentoDao(context).salvar(orcamento);
                    } else if (retorno[0].equals("bok")) {
                        new OrcamentoDao(context).deletarPorId(orcamento.id);
                    }
                }
            }
        }
        // Null here means the save failed, the budget was already integrated, or the server gave
        // an empty reply or a status that is not listed.
        return retorno;
    }
    /**
     * Saves the budget and its items without setting produto.orcamento_id, so the items must
     * already carry it. It sends every time, whatever the flag. "ok" sets the flag to "sim" and
     * "bok" or "naok" set it to "nao". A null reply leaves the flag as it was. Unlike
     * setOrcamento, the server code in element 2 is not stored and "bok" deletes nothing.
     */
    public static String[] updateOrcamento(Context context, Orcamento orcamento) throws Exception {
        new OrcamentoDao(context).salvar(orcamento);
        for (Produto produto : orcamento.produtos) {
            new ProdutoOrcamentoDao(context).salvar(produto);
        }
        String[] message = setOrcamentoWebService(context, orcamento);
        if(message != null){
            if (message[0].equals("ok")) {
                orcamento.integrado = Utils.getStatusIntegrado(R.string.status_integrado_sim);
            }else{
                orcamento.integrado = Utils.getStatusIntegrado(R.string.status_integrado_nao);
            }
            new OrcamentoDao(context).salvar(orcamento);
        }
        return message;
    }
    /**
     * When an "ok" reply comes back, element 2 is stored as the server code and the budget is
     * marked integrated. Any other reply leaves it to be sent again.
     */
    public static void sincronizeOrcamento(Context context, Orcamento orcamento) throws Exception {
        // Exceptions from the send, such as a SOAP fault, a "nok" or "sok" status or a REST
        // failure, reach the caller unchanged; the local row is not touched.
        String[] retorno = setOrcamentoWebService(context, orcamento);
        if (retorno != null && retorno[0].equals("ok")) {
            orcamento.codigo = retorno[2];
            orcamento.integrado = Utils.getStatusIntegrado(R.string.status_integrado_sim);
            new OrcamentoDao(context).salvar(orcamento);
        }
    }
    /**
     * Empties the whole items table and then the whole budgets table; the server is not called.
     */
    public static void deleteOrcamentos(Context context) throws Exception {
        new ProdutoOrcamentoDao(context).deletar();
        new OrcamentoDao(context).deletar();
    }
    /**
     * Returns {status, message, code}, with the code set only for "ok" and null for "bok" and
     * "naok". "nok" and "sok" throw. An empty SOAP reply, or a status outside these five, returns
     * null.
     */
    private static String[] setOrcamentoWebService(Context context, Orcamento orcamento) throws Exception {
        String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ; // the store chosen now, not the one at class load
        PrefsUtils prefsUtils = new PrefsUtils(context);
        String[] retorno = null;
        // With store code "05", for example, the URL must equal REST_CONTIGENCIA + "05/" exactly
        // for the REST branch to be taken; any other value goes to SOAP.
        if(!Objects.equals(WSURLPROTHEUSLOJ, BuildConfig.REST_CONTIGENCIA + prefsUtils.isCodLoja() + "/")) {
            // The items are nested as APPPRODUTOS, holding one AAPPPRODUTO, holding one APPPRODUTO
            // per item. The whole tree is attached as the APPPRODUTOS property of RECEBEORCAMENTO.
            SoapObject appProdutos = new SoapObject("", "APPPRODUTOS");
            SoapObject aAppProdutos = new SoapObject("", "AAPPPRODUTO");
            appProdutos.addSoapObject(aAppProdutos);
            for (int i = 0; i < orcamento.produtos.size(); i++) {
                SoapObject appProduto = new SoapObject("", "APPPRODUTO");
                appProduto.addProperty("IDAPP", orcamento.produtos.get(i).id);
                appProduto.addProperty("IDORCAMENTO", orcamento.produtos.get(i).orcamento_id);
                appProduto.addProperty("CODIGO", orcamento.produtos.get(i).codigo);
                appProduto.addProperty("DESCRICAO", orcamento.produtos.get(i).descricao);
                // Money is sent with String.valueOf on a double, for example 59.9 becomes "59.9",
                // so there is no fixed number of decimal places.
                appProduto.addProperty("VALORUNITARIO", String.valueOf(orcamento.produtos.get(i).valorUnitario));
                appProduto.addProperty("QUANTIDADE", orcamento.produtos.get(i).quantidade);
                appProduto.addProperty("VALORITEM", String.valueOf(orcamento.produtos.get(i).valorItem));
                aAppProdutos.addSoapObject(appProduto);
            }
            SoapObject orcamentos = new SoapObject("", "RECEBEORCAMENTO");
            // The local id goes as IDAPP. CODIGO is whatever the budget holds, which on a first
            // send has not yet been filled from a reply.
            orcamentos.addProperty("IDAPP",orcamento.id);
            orcamentos.addProperty("CODIGO", orcamento.codigo);
            orcamentos.addProperty("VENDEDOR",orcamento.vendedor);
            orcamentos.addProperty("CLIENTE",orcamento.cliente);
            // The date is formatted with Utils.formatoDataHora, while fetched budgets are parsed
            // with Utils.formatoDataHoraSQL.
            orcamentos.addProperty("DATAHORA",new SimpleDateFormat(Utils.formatoDataHora()).format(orcamento.dataHora));
            orcamentos.addProperty("VALORBRUTO", String.valueOf(orcamento.valorBruto));
            orcamentos.addProperty("VALORTOTAL", String.valueOf(orcamento.valorTotal));
            orcamentos.addProperty("TOKEN",prefsUtils.isLibToken());
            orcamentos.addProperty("APPPRODUTOS",appProdutos);
            SoapEnvelope soapEnvelope = new SoapEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(orcamentos);
            soapEnvelope.setAddAdornments(false);

            // The timeout is 15000 ms. debug keeps the raw request and response on the transport
            // object.
            HttpTransportSE transport = new HttpTransportSE(WSURLPROTHEUSLOJ + WSACTIONPROTHEUSLOJ, 15000);
            transport.debug = true;

            // The SOAPAction header is the store URL plus "/RECEBEORCAMENTO", not the endpoint URL
            // built from the action path.
            transport.call(WSURLPROTHEUSLOJ + "/RECEBEORCAMENTO", soapEnvelope);

            if (soapEnvelope.bodyIn instanceof SoapFault) {
                SoapFault fault = (SoapFault) soapEnvelope.bodyIn;
                throw new Exception(fault.faultstring);
            } else {
                SoapObject soapObject = (SoapObject) soapEnvelope.getResponse();
                // The code in element 2 is trimmed and upper-cased, for example " ab12 " becomes
                // "AB12", before setOrcamento stores it.
                if (soapObject.getPropertyCount() > 0) {
                    if (soapObject.getProperty(1).toString().equals("ok")) {
                        String msg = soapObject.getProperty(0).toString();
                        String status = soapObject.getProperty(1).toString();
                        String codeOrc = soapObject.getProperty(2).toString().trim().toUpperCase();
                        retorno = new String[]{status, msg, codeOrc};
                    } else {
                        if (soapObject.getProperty(1).toString().equals("bok") || soapObject.getProperty(1).toString().equals("naok")) {
                            String msg = soapObject.getProperty(0).toString();
                            String status = soapObject.getProperty(1).toString();
                            retorno = new String[]{status, msg, null};
                        } else {
                            // A status outside ok, bok, naok, nok and sok matches no branch and
                            // leaves retorno null.
                            if (soapObject.getProperty(1).toString().equals("nok") || soapObject.getProperty(1).toString().equals("sok")) {
                                throw new Exception(soapObject.getProperty(0).toString());
                            }
                        }
                    }
                }
            }
        }else{
            // A new client is built on each call. Its interceptor adds basic auth, the token, the
            // first letter of the profile, the store code and the budget's date as headers on
            // every request. Timeouts are 120 s here, against 15 s for SOAP.
            OkHttpClient client = new OkHttpClient()
                    .newBuilder()
                    .addInterceptor(chain -> {
                        Request original = chain.request();
                        Request request = original.newBuilder()
                                .addHeader("Authorization", Credentials.basic("ADMIN", "PASSWORD_PLACEHOLDER"))
                                .addHeader("TOKEN", prefsUtils.isLibToken())
                                .addHeader("TIPOACESSO", prefsUtils.isPerfilAcesso().substring(0, 1))
                                .addHeader("CODFILIAL", prefsUtils.isCodLoja())
                                .addHeader("DATAHORA", new SimpleDateFormat(Utils.formatoDataHora()).format(orcamento.dataHora))
                                .build();
                        return chain.proceed(request);
                    })
                    .readTimeout(120, TimeUnit.SECONDS)
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .build();

            // The default Gson converter turns the whole Orcamento, items included, into the body
            // of PutOrcamento.
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(Utils.getfil(prefsUtils.isCodLoja(), true))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client);
            Retrofit retrofit = builder.build();

            SincMobileProtheus sincMobileProtheus = retrofit.create(SincMobileProtheus.class);
            Call<OrcamentoResponse> call = sincMobileProtheus.PutOrcamento(orcamento);

            try {
                // execute() is synchronous, so the caller's thread waits for the reply or the 120
                // s timeout.
                Response<OrcamentoResponse> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    OrcamentoResponse orcamentoresponse = response.body();

                    // Here the code is taken as the body gives it, not trimmed or upper-cased as
                    // in the SOAP branch.
                    if("ok".equals(orcamentoresponse.getStatus())){
                        retorno = new String[]{"ok", orcamentoresponse.getMensagem(), orcamentoresponse.getCodigo()};
                    }else{
                        if("bok".equals(orcamentoresponse.getStatus()) || "naok".equals(orcamentoresponse.getStatus())){
                            retorno = new String[]{orcamentoresponse.getStatus(), orcamentoresponse.getMensagem(), null};
                        }else{
                            if("nok".equals(orcamentoresponse.getStatus()) || "sok".equals(orcamentoresponse.getStatus())){
                                throw new Exception( orcamentoresponse.getMensagem());
                            }
                        }
                    }
                } else {
                    // The error body is expected to be JSON with an errorMessage key; a body that
                    // is not such JSON throws JSONException, which the catch below also wraps.
                    String errorMessage;
                    if (response.errorBody() != null) {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);
                        errorMessage = jsonObject.getString("errorMessage");
                    } else {
                        errorMessage = "Servidor contigencia tambem fora.";
                    }
                    throw new Exception(errorMessage);
                }
            } catch (Exception e) {
                // The catch wraps everything thrown in the try, including the "nok" and "sok"
                // exceptions above. It appends e itself, so the text holds the class name, as in
                // "Erro ao enviar orçamento via REST: java.lang.Exception: …".
                throw new Exception("Erro ao enviar orçamento via REST: " + e);
            }
        }
        return retorno;
    }
    /**
     * Sends the budget's payments and returns status, message and code. It never returns null: an
     * empty reply or an unknown status throws.
     */
    public static ResultadoPagamento setPagamento(Context context, Orcamento orcamento) throws Exception {
        String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ; // the store chosen now, not the one at class load
        PrefsUtils prefsUtils = new PrefsUtils(context);
        if(!Objects.equals(WSURLPROTHEUSLOJ, BuildConfig.REST_CONTIGENCIA + prefsUtils.isCodLoja() + "/")) {
            SoapObject pagamento = new SoapObject("", "RECEBEPAGAMENTO");

            // Hierarquia: <AppPagamentos><aAppPagamento><AppPagamento>...</AppPagamento></aAppPagamento></AppPagamentos>
            SoapObject aAppPagamentos = new SoapObject("", "aAppPagamentos");
            SoapObject aAppPagamento = new SoapObject("", "aAppPagamento");
            aAppPagamentos.addSoapObject(aAppPagamento);

            // Each Pagamento becomes one AppPagamento under the single aAppPagamento. An empty
            // list still sends both wrappers, with no children.
            for (int i = 0; i < orcamento.pagamentos.size(); i++) {
                Pagamento p = orcamento.pagamentos.get(i);
                SoapObject appPagamento = new SoapObject("", "AppPagamento");

                appPagamento.addProperty("FormaPagamento", p.getFormaPagamento());
                // Value and installment count are sent as String.valueOf text.
                appPagamento.addProperty("ValorPago", String.valueOf(p.getValorPago()));
                appPagamento.addProperty("Parcelas", String.valueOf(p.getParcelas()));
                appPagamento.addProperty("Nsu", p.getNsu());

                aAppPagamento.addSoapObject(appPagamento); // filho dentro de aAppPagamento
            }
            // The budget is identified only by its server code, which a successful budget send has
            // written into codigo.
            pagamento.addProperty("CODIGO", orcamento.codigo);
            pagamento.addProperty("VENDEDOR", orcamento.vendedor);
            pagamento.addProperty("CLIENTECPF", orcamento.cpfCliente);
            pagamento.addProperty("EMAILCLIENTE", orcamento.emailCliente);
            pagamento.addProperty("TOKEN", prefsUtils.isLibToken());

            pagamento.addProperty("AppPagamentos", aAppPagamentos);

            SoapEnvelope soapEnvelope = new SoapEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(pagamento);
            soapEnvelope.setAddAdornments(false);

            // Same 15000 ms timeout and endpoint form as the budget send; the SOAPAction is the
            // store URL plus "/RECEBEPAGAMENTO".
            HttpTransportSE transport = new HttpTransportSE(WSURLPROTHEUSLOJ + WSACTIONPROTHEUSLOJ, 15000);
            transport.debug = true;
            transport.call(WSURLPROTHEUSLOJ + "/RECEBEPAGAMENTO", soapEnvelope);

            if (soapEnvelope.bodyIn instanceof SoapFault) {
                SoapFault fault = (SoapFault) soapEnvelope.bodyIn;
                throw new Exception(fault.faultstring);
            } else {
                SoapObject result = (SoapObject) soapEnvelope.getResponse();
                if (result.getPropertyCount() > 0) {
                    // On "ok", the code in property 2 is trimmed and upper-cased, as in the budget
                    // send.
                    if (result.getProperty(1).toString().equals("ok")) {
                        String mensagem = result.getProperty(0).toString();
                        String status = result.getProperty(1).toString();
                        String codigoOrc = result.getProperty(2).toString().trim().toUpperCase();
                        return new ResultadoPagamento(status, mensagem, codigoOrc);
                    } else if (result.getProperty(1).toString().equals("bok") || result.getProperty(1).toString().equals("naok")) {
                        String mensagem = result.getProperty(0).toString();
                        String status = result.getProperty(1).toString();
                        return new ResultadoPagamento(status, mensagem, null);
                    } else if (result.getProperty(1).toString().equals("nok") || result.getProperty(1).toString().equals("sok")) {
                        throw new Exception(result.getProperty(0).toString());
                    } else {
                        // Unlike setOrcamentoWebService, a status outside the five known ones
                        // throws here instead of giving null.
                        throw new Exception("Erro ao enviar pagamento Status desconhecido" );
                    }

                } else {
                    throw new Exception("Resposta vazia do servidor");
                }
            }
        }else{
            // Configuração do OkHttp
            OkHttpClient client = new OkHttpClient()
                    .newBuilder()
                    .addInterceptor(chain -> {
                        Request original = chain.request();
                        Request request = original.newBuilder()
                                .addHeader("Authorization", Credentials.basic("ADMIN", "PASSWORD_PLACEHOLDER"))
                                .addHeader("TOKEN", prefsUtils.isLibToken())
                                .addHeader("TIPOACESSO", prefsUtils.isPerfilAcesso().substring(0, 1))
                                .addHeader("CODFILIAL", prefsUtils.isCodLoja())
                                .addHeader("DATAHORA", new SimpleDateFormat(Utils.formatoDataHora()).format(orcamento.dataHora))
                                .build();
                        return chain.proceed(request);
                    })
                    .readTimeout(120, TimeUnit.SECONDS)
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .build();

            // Configuração do Retrofit
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(Utils.getfil(prefsUtils.isCodLoja(), true))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client);
            Retrofit retrofit = builder.build();

            // The whole Orcamento, including its payment list, is the body of PutPagamento.
            SincMobileProtheus sincMobileProtheus = retrofit.create(SincMobileProtheus.class);
            OrcamentoResponse orcamentoresponse;
            Call<OrcamentoResponse> call = sincMobileProtheus.PutPagamento(orcamento);

            try {
                Response<OrcamentoResponse> response = call.execute();

                if (response.isSuccessful() && response.body() != null) {
                    orcamentoresponse = response.body();
                    // Sucesso (201)
                    if (response.code() == 201) {
                        // Only HTTP 201 gives an "ok" result, and the body status is not checked
                        // in that case. For other success codes only the body status is read.
                        return new ResultadoPagamento("ok", orcamentoresponse.getMensagem(), orcamentoresponse.getCodigo());
                    }else {
                        if("bok".equals(orcamentoresponse.getStatus()) || "naok".equals(orcamentoresponse.getStatus())){
                            return new ResultadoPagamento(orcamentoresponse.getStatus(), orcamentoresponse.getMensagem(), null);
                        }else{
                            if("nok".equals(orcamentoresponse.getStatus()) || "sok".equals(orcamentoresponse.getStatus())){
                                throw new Exception( orcamentoresponse.getMensagem());
                            }
                            // Every path in this else that is not "bok" or "naok" throws.
                            throw new Exception("Erro ao enviar pagamento via REST:");
                        }
                    }
                } else {
                    // Erro (resposta sem sucesso ou sem corpo)
                    String errorMessage;
                    if (response.errorBody() != null) {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);
                        errorMessage = jsonObject.getString("errorMessage");
                    } else {
                        errorMessage = "Servidor contigencia tambem fora.";
                    }
                    throw new Exception(errorMessage);
                }
            } catch (Exception e) {
                // This wrapper uses getMessage(), unlike the budget send, so the text is the
                // prefix plus the inner message alone, for example "Erro ao enviar orçamento via
                // REST: Servidor contigencia tambem fora.".
                throw new Exception("Erro ao enviar orçamento via REST: " + e.getMessage());
            }
        }
    }
    /**
     * codVendedor is the seller code, and dataDe/dataAte are the date range passed as given.
     * Extrato ".F." also loads shopbag fields and items. An empty SOAP reply yields an empty list.
     * Any non-"ok" status throws with the server message.
     */
    public static List<Orcamento> getOrcamentoFromWebService(Context context, String codVendedor, String dataDe, String dataAte, String extrato) throws Exception {
        List<Orcamento> orcamentos = new ArrayList<>();
        // The store URL is read on every call, so a change to Utils.URLWSSRVLOJ switches transport
        // on the next fetch.
        String urlLoja = Utils.URLWSSRVLOJ;

        PrefsUtils prefsUtils = new PrefsUtils(context);
        if(!Objects.equals(urlLoja, BuildConfig.REST_CONTIGENCIA + prefsUtils.isCodLoja() + "/")) {
            SoapEnvelope soapEnvelope = new SoapEnvelope(SoapEnvelope.VER11);
            // The request namespace is the store URL itself.
            SoapObject request = new SoapObject(urlLoja, "LISTAORCAMENTO");
            soapEnvelope.implicitTypes = true;
            soapEnvelope.dotNet = true;
            soapEnvelope.setAddAdornments(false);
            request.addProperty("CODVENDEDOR", codVendedor);
            request.addProperty("DATADE", dataDe);
            request.addProperty("DATAATE", dataAte);
            request.addProperty("TOKEN", prefsUtils.isLibToken());
            // Only the first letter of the profile is sent as the access type; an empty profile
            // string throws here.
            request.addProperty("TIPOACESSO", prefsUtils.isPerfilAcesso().substring(0, 1));
            request.addProperty("EXTRATO", extrato);
            soapEnvelope.setOutputSoapObject(request);
            new HttpTransportSE(urlLoja + WSACTIONPROTHEUSLOJ, 15000).call(urlLoja + "/LISTAORCAMENTO", soapEnvelope);

            if (soapEnvelope.bodyIn instanceof SoapFault) {
                throw new Exception(((SoapFault) soapEnvelope.bodyIn).faultstring);
            } else {
                SoapObject result = (SoapObject) soapEnvelope.getResponse();
                // A reply with no properties leaves the list empty; it is not an error.
                if (result.getPropertyCount() > 0) {
                    if (result.getProperty(1).toString().equals("ok")) {
                        SoapObject soapOrcamentos = (SoapObject) result.getProperty(2);
                        for (int i = 0; i < soapOrcamentos.getPropertyCount(); i++) {
                            SoapObject soapOrcamento = (SoapObject) soapOrcamentos.getProperty(i);
                            Orcamento orcamento = new Orcamento();

                            // Budget fields are read by element name. Item fields further down are
                            // read by position.
                            orcamento.codigo = soapOrcamento.getProperty("CODIGO").toString();
                            orcamento.vendedor = soapOrcamento.getProperty("VENDEDOR").toString();
                            orcamento.cliente = soapOrcamento.getProperty("NOMECLIENTE").toString();
                            orcamento.status = soapOrcamento.getProperty("STATUSORC").toString();
                            // A date that does not match formatoDataHoraSQL throws ParseException.
                            // One bad value, like a non-numeric amount in the parseDouble calls
                            // below, aborts the whole list.
                            orcamento.dataHora = new SimpleDateFormat(Utils.formatoDataHoraSQL()).parse(soapOrcamento.getProperty("DATAHORA").toString());
                            orcamento.credito = Double.parseDouble(soapOrcamento.getProperty("CREDITO").toString());
                            orcamento.desconto = Double.parseDouble(soapOrcamento.getProperty("DESCONTO").toString());
                            orcamento.valorBruto = Double.parseDouble(soapOrcamento.getProperty("VALORBRUTO").toString());
                            orcamento.valorTotal = Double.parseDouble(soapOrcamento.getProperty("VALORTOTAL").toString());
                            // Flagged integrated so that setOrcamento, used by getOrcamentos,
                            // stores these budgets without sending them back.
                            orcamento.integrado = Utils.getStatusIntegrado(R.string.status_integrado_sim);

                            if (".F.".equals(extrato)) {
                                // The item list is property 0 of each budget. Inside each item,
                                // position 0 is the code, 1 the description, 2 the quantity, 3 the
                                // item value and 4 the unit price, which is not the order in which
                                // the fields are assigned.
                                SoapObject soapProdutos = (SoapObject) soapOrcamento.getProperty(0);
                                orcamento.shopbag = soapOrcamento.getProperty("SHOPBAG").toString();
                                orcamento.nomvendedor = soapOrcamento.getProperty("VENDEDORNOME").toString();
                                orcamento.nomshopbag = soapOrcamento.getProperty("SHOPBAGNOME").toString();
                                List<Produto> produtos = new ArrayList<>();
                                for (int j = 0; j < soapProdutos.getPropertyCount(); j++) {
                                    SoapObject soapProduto = (SoapObject) soapProdutos.getProperty(j);
                                    Produto produto = new Produto();
                                    produto.codigo = soapProduto.getProperty(0).toString();
                                    produto.descricao = soapProduto.getProperty(1).toString();
                                    produto.valorUnitario = Double.parseDouble(soapProduto.getProperty(4).toString());
                                    // The quantity must be a whole number in the reply; text such
                                    // as "2.0" makes Integer.parseInt throw.
                                    produto.quantidade = Integer.parseInt(soapProduto.getProperty(2).toString());
                                    produto.valorItem = Double.parseDouble(soapProduto.getProperty(3).toString());
                                    produtos.add(produto);
                                }
                                orcamento.produtos = produtos;
                            }
                            orcamentos.add(orcamento);
                        }
                    } else {
                        throw new Exception(result.getProperty(0).toString());
                    }
                }
            }
        }else{

           // In the REST branch the filters travel as headers, since getOrcLista takes no
           // arguments. A new client is built on each call.
           OkHttpClient client = new OkHttpClient()
                    .newBuilder()
                    .addInterceptor(chain -> {
                        Request original = chain.request();
                        Request request = original.newBuilder()
                                .addHeader("CODVENDEDOR", codVendedor)
                                .addHeader("DATADE", dataDe)
                                .addHeader("DATAATE", dataAte)
                                .addHeader("TOKEN", prefsUtils.isLibToken())
                                .addHeader("TIPOACESSO", prefsUtils.isPerfilAcesso().substring(0, 1))
                                .addHeader("CODFILIAL", prefsUtils.isCodLoja())
                                .addHeader("EXTRATO", extrato)
                                .addHeader("Authorization", Credentials.basic("ADMIN", "PASSWORD_PLACEHOLDER"))
                                .build();
                        return chain.proceed(request);
                    })
                    .readTimeout(120, TimeUnit.SECONDS)
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .build();

           // Configuração do Gson para o formato de data correto
            Gson gson = new GsonBuilder()
                    .setDateFormat("yy-MM-dd HH:mm:ss") // Formato esperado do JSON
                    .create();


           // Configuração do Retrofit
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                   .baseUrl(Utils.getfil(prefsUtils.isCodLoja(), true))
                   .addConverterFactory(GsonConverterFactory.create(gson))
                   .build();

            SincMobileProtheus sincMobileProtheus = retrofit.create(SincMobileProtheus.class);
            Call<OrcamentoResponse> call = sincMobileProtheus.getOrcLista();

            Response<OrcamentoResponse> response = call.execute();

            // Unlike the send methods, this branch does not wrap errors, so failures from
            // execute() and JSON parsing reach the caller as they are.
            if (!response.isSuccessful() || response.body() == null) {
                String errorMessage;
                if (response.errorBody() != null) {
                    String errorBody = response.errorBody().string();
                    JSONObject jsonObject = new JSONObject(errorBody);
                    errorMessage = jsonObject.getString("errorMessage");
                } else {
                    errorMessage = "Servidor contigencia tambem fora.";
                }
                throw new Exception(errorMessage);
            }
            // As in the SOAP branch, the local tables are left as they are: getOrcamentos matches
            // the fetched budgets by code, and budgets not yet sent stay to be sent.
            OrcamentoResponse orcamentoResponse = response.body();
            // Each remote budget is copied into a new object. The seller is trimmed, a null client
            // becomes "", and it is marked integrated like the SOAP results.
            for (Orcamento orcamentoRemoto : orcamentoResponse.getOrcamentos()) {
               Orcamento orcamentoLocal = new Orcamento();
                orcamentoLocal.codigo = orcamentoRemoto.codigo;
                orcamentoLocal.vendedor = orcamentoRemoto.vendedor.trim();
                orcamentoLocal.cliente = orcamentoRemoto.cliente != null ? orcamentoRemoto.cliente : "";
                orcamentoLocal.status = orcamentoRemoto.status;
                orcamentoLocal.valorBruto = orcamentoRemoto.valorBruto;
                orcamentoLocal.valorTotal = orcamentoRemoto.valorTotal;
                orcamentoLocal.desconto = orcamentoRemoto.desconto;
                orcamentoLocal.credito = orcamentoRemoto.credito;
                orcamentoLocal.dataHora = orcamentoRemoto.dataHora;
                orcamentoLocal.integrado = Utils.getStatusIntegrado(R.string.status_integrado_sim);

                if (".F.".equals(extrato)) {
                    orcamentoLocal.shopbag = orcamentoRemoto.shopbag;
                    orcamentoLocal.nomvendedor = orcamentoRemoto.nomvendedor;
                    orcamentoLocal.nomshopbag = orcamentoRemoto.nomshopbag;

                    List<Produto> produtos = new ArrayList<>();
                    // Items are copied field by field, without any local or budget id, so
                    // setOrcamento assigns those when it saves them.
                    for (Produto produto : orcamentoRemoto.produtos) {
                        Produto prod = new Produto();
                        prod.codigo = produto.codigo;
                        prod.descricao = produto.descricao;
                        prod.valorUnitario = produto.valorUnitario;
                        prod.quantidade = produto.quantidade;
                        prod.valorItem = produto.valorItem;
                        produtos.add(prod);
                    }
                    orcamentoLocal.produtos = produtos;
                }
                orcamentos.add(orcamentoLocal);

            }
        }
        return orcamentos;
    }
    /**
     * SOAP only, whatever the contingency URL. The reason list is property 2, with the code at
     * position 0 and the description at position 1 of each entry. "nok" throws; any other status
     * or an empty reply returns an empty list.
     */
    public static List<MotivoCancelOrcamento> buscaMotivosCancelamentoOrcamento(Context context) throws Exception {
        String urlLoja = Utils.URLWSSRVLOJ;
        List<MotivoCancelOrcamento> motivos = new ArrayList<>();
        SoapEnvelope soapEnvelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(urlLoja, "MOTIVOSCANCELAMENTOORC");
        soapEnvelope.implicitTypes = true;
        soapEnvelope.dotNet = true;
        soapEnvelope.setAddAdornments(false);
        request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        soapEnvelope.setOutputSoapObject(request);
        new HttpTransportSE(urlLoja + WSACTIONPROTHEUSLOJ, 15000).call( urlLoja + "/MOTIVOSCANCELAMENTOORC", soapEnvelope);
        if (soapEnvelope.bodyIn instanceof SoapFault) {
            throw new Exception(((SoapFault) soapEnvelope.bodyIn).faultstring);
        }
        SoapObject result = (SoapObject) soapEnvelope.getResponse();
        if (result.getPropertyCount() > 0) {
            if (result.getProperty(1).toString().equals("ok")) {
                SoapObject lista = (SoapObject) result.getProperty(2);
                for (int i = 0; i < lista.getPropertyCount(); i++) {
                    SoapObject item = (SoapObject) lista.getProperty(i);
                    MotivoCancelOrcamento motivoCancelOrcamento = new MotivoCancelOrcamento();
                    motivoCancelOrcamento.codigo = item.getProperty(0).toString();
                    motivoCancelOrcamento.descricao = item.getProperty(1).toString();
                    motivos.add(motivoCancelOrcamento);
                }
            } else if (result.getProperty(1).toString().equals("nok")) {
                throw new Exception(result.getProperty(0).toString());
            }
        }
        return motivos;
    }
    /**
     * Same shape as the cancellation reasons. MOTIVODESITENCIA is used both as the request name
     * and in the SOAPAction. "nok" throws; other statuses and an empty reply give an empty list.
     */
    public static List<MotivoDesistencia> buscaMotivosDesistencia(Context context) throws Exception {
        String urlLoja = Utils.URLWSSRVLOJ;
        List<MotivoDesistencia> motivos = new ArrayList<>();
        SoapEnvelope soapEnvelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(urlLoja, "MOTIVODESITENCIA");
        soapEnvelope.implicitTypes = true;
        soapEnvelope.dotNet = true;
        soapEnvelope.setAddAdornments(false);
        request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        soapEnvelope.setOutputSoapObject(request);
        new HttpTransportSE(urlLoja + WSACTIONPROTHEUSLOJ, 15000).call(urlLoja + "/MOTIVODESITENCIA", soapEnvelope);
        if (soapEnvelope.bodyIn instanceof SoapFault) {
            throw new Exception(((SoapFault) soapEnvelope.bodyIn).faultstring);
        }
        SoapObject result = (SoapObject) soapEnvelope.getResponse();
        if (result.getPropertyCount() > 0) {
            if (result.getProperty(1).toString().equals("ok")) {
                SoapObject lista = (SoapObject) result.getProperty(2);
                for (int i = 0; i < lista.getPropertyCount(); i++) {
                    SoapObject item = (SoapObject) lista.getProperty(i);
                    MotivoDesistencia motivoDesistencia = new MotivoDesistencia();
                    motivoDesistencia.codigo = item.getProperty(0).toString();
                    motivoDesistencia.descricao = item.getProperty(1).toString();
                    motivos.add(motivoDesistencia);
                }
            } else if (result.getProperty(1).toString().equals("nok")) {
                throw new Exception(result.getProperty(0).toString());
            }
        }
        return motivos;
    }
    /**
     * codigoAutorizador is sent as the authorizer code and codigoCancelamento as the cancellation
     * reason code. "ok" returns {message, property 2}, both trimmed. "nok" throws. An empty reply or any other status
     * returns null.
     */
    public static String[] cancelaOrcamento(Context context, Orcamento orcamento, String codigoAutorizador, String codigoCancelamento) throws Exception {
        // SOAP only. The budget is identified by its server code, not the local id.
        String urlLoja = Utils.URLWSSRVLOJ;
        SoapEnvelope soapEnvelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(urlLoja, "CANCELARORCAMENTO");
        soapEnvelope.implicitTypes = true;
        soapEnvelope.dotNet = true;
        soapEnvelope.setAddAdornments(false);
        request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        request.addProperty("CODIGOORCAMENTO", orcamento.codigo);
        request.addProperty("CODIGOAUTORIZADOR", codigoAutorizador);
        request.addProperty("CODIGOCANCELAMENTO", codigoCancelamento);
        soapEnvelope.setOutputSoapObject(request);
        new HttpTransportSE(urlLoja + WSACTIONPROTHEUSLOJ, 15000).call(urlLoja + "/CANCELARORCAMENTO", soapEnvelope);
        if (soapEnvelope.bodyIn instanceof SoapFault) {
            throw new Exception(((SoapFault) soapEnvelope.bodyIn).faultstring);
        }
        SoapObject result = (SoapObject) soapEnvelope.getResponse();
        if (result.getPropertyCount() <= 0) {
            return null;
        }
        if (result.getProperty(1).toString().equals("ok")) {
            return new String[]{result.getProperty(0).toString().trim(), result.getProperty(2).toString().trim()};
        } else if (!result.getProperty(1).toString().equals("nok")) {
            return null;
        } else {
            throw new Exception(result.getProperty(0).toString());
        }
    }
    /**
     * sexo is sent as SEXO and observacao as OBSERVACAO; the seller code comes from preferences.
     * "ok" returns {message, status}, both trimmed. "nok" throws, and anything else returns null.
     */
    public static String[] enviaDesistencia(Context context, MotivoDesistencia motivoDesistencia, String sexo, String observacao) throws Exception {
        // SOAP only. No budget is involved; the reason, sex and note are sent with the seller from
        // preferences.
        String urlLoja = Utils.URLWSSRVLOJ;
        SoapEnvelope soapEnvelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(urlLoja, "RECEBEDESISTENCIA");
        soapEnvelope.implicitTypes = true;
        soapEnvelope.dotNet = true;
        soapEnvelope.setAddAdornments(false);
        request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        request.addProperty("CODIGOVENDEDOR", new PrefsUtils(context).isCodVendedor());
        request.addProperty("CODIGODESISTENCIA", motivoDesistencia.codigo);
        request.addProperty("SEXO", sexo);
        request.addProperty("OBSERVACAO", observacao);
        soapEnvelope.setOutputSoapObject(request);
        new HttpTransportSE(urlLoja + WSACTIONPROTHEUSLOJ, 15000).call(urlLoja + "/RECEBEDESISTENCIA", soapEnvelope);
        if (soapEnvelope.bodyIn instanceof SoapFault) {
            throw new Exception(((SoapFault) soapEnvelope.bodyIn).faultstring);
        }
        SoapObject result = (SoapObject) soapEnvelope.getResponse();
        if (result.getPropertyCount() <= 0) {
            return null;
        }
        if (result.getProperty(1).toString().equals("ok")) {
            // The second element is the status itself, so on success it is always "ok".
            return new String[]{result.getProperty(0).toString().trim(), result.getProperty(1).toString().trim()};
        } else if (!result.getProperty(1).toString().equals("nok")) {
            return null;
        } else {
            throw new Exception(result.getProperty(0).toString());
        }
    }
    /**
     * SOAP only. Returns the receipt text from property 2, trimmed, on "ok". It returns null on an
     * empty reply or an unknown status and throws on "nok".
     */
    public static String comprovanteCancelamento(Context context, Orcamento orcamento) throws Exception {
        String urlLoja = Utils.URLWSSRVLOJ;
        SoapEnvelope soapEnvelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(urlLoja, "COMPROVANTECANCORC");
        soapEnvelope.implicitTypes = true;
        soapEnvelope.dotNet = true;
        soapEnvelope.setAddAdornments(false);
        request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        request.addProperty("CODIGOORCAMENTO", orcamento.codigo);
        soapEnvelope.setOutputSoapObject(request);
        new HttpTransportSE(urlLoja + WSACTIONPROTHEUSLOJ, 15000).call(urlLoja + "/COMPROVANTECANCORC", soapEnvelope);
        if (soapEnvelope.bodyIn instanceof SoapFault) {
            throw new Exception(((SoapFault) soapEnvelope.bodyIn).faultstring);
        }
        SoapObject result = (SoapObject) soapEnvelope.getResponse();
        if (result.getPropertyCount() <= 0) {
            return null;
        }
        if (result.getProperty(1).toString().equals("ok")) {
            return result.getProperty(2).toString().trim();
        } else if (!result.getProperty(1).toString().equals("nok")) {
            return null;
        } else {
            throw new Exception(result.getProperty(0).toString());
        }
    }
    /**
     * In contingency mode this returns true without any call. Otherwise VERIFICAATIVO is asked:
     * property 1 "true" or "false" decides; any other status falls back to property 0 being "true"
     * or "ok". An empty reply gives false, and network errors or faults throw.
     */
    public static boolean isSoapAtivo(Context context) throws Exception {
        String urlLoja = Utils.URLWSSRVLOJ;
        PrefsUtils prefsUtils = new PrefsUtils(context);
        if(Objects.equals(urlLoja, BuildConfig.REST_CONTIGENCIA + prefsUtils.isCodLoja() + "/")){
            return true;
        }else {
            SoapEnvelope soapEnvelope = new SoapEnvelope(SoapEnvelope.VER11);
            SoapObject request = new SoapObject(urlLoja, "VERIFICAATIVO");
            soapEnvelope.implicitTypes = true;
            soapEnvelope.dotNet = true;
            soapEnvelope.setAddAdornments(false);
            request.addProperty("TOKEN", prefsUtils.isLibToken());
            soapEnvelope.setOutputSoapObject(request);
            new HttpTransportSE(urlLoja + WSACTIONPROTHEUSLOJ, 15000).call(urlLoja + "/VERIFICAATIVO", soapEnvelope);
            if (soapEnvelope.bodyIn instanceof SoapFault) {
                throw new Exception(((SoapFault) soapEnvelope.bodyIn).faultstring);
            }
            SoapObject result = (SoapObject) soapEnvelope.getResponse();
            if (result.getPropertyCount() <= 0) {
                return false;
            }
            if (result.getProperty(1).toString().equals("true")) {
                return true;
            } else if (result.getProperty(1).toString().equals("false")) {
                return false;
            } else {
                String mensagem = result.getProperty(0).toString();
                return mensagem.equals("true") || mensagem.equals("ok");
            }
        }
    }
}
