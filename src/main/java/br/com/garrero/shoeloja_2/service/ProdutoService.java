/*
 * Fetches product data for the store app from two kinds of back end: a SOAP web service on the
 * current store's server and a REST API reached through Retrofit. The static methods make blocking
 * ksoap2 calls that send the saved token. They read a status word from the second reply property
 * and use it to fill a Produto or a list of ProdutoFilho, or to throw. getProduto switches to a
 * REST call when the store URL is the contingency one. The instance methods hand results to an
 * APIResponseAdapter asynchronously through the ProdutoAPI built in the constructor, while the
 * Sync methods build their own client on each call, block, and return the body or throw
 * IOException. Every path reads the token and store code from PrefsUtils at call or request time,
 * so values saved later still take effect.
 */
package br.com.garrero.shoeloja_2.service;

import android.content.Context;

import br.com.garrero.shoeloja_2.BuildConfig;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.Carteira;
import br.com.garrero.shoeloja_2.model.CategoriaProdutoResponse;
import br.com.garrero.shoeloja_2.model.Cor;
import br.com.garrero.shoeloja_2.model.CoresProdutoResponse;
import br.com.garrero.shoeloja_2.model.FilialQuantidade;
import br.com.garrero.shoeloja_2.model.Produto;
import br.com.garrero.shoeloja_2.model.ProdutoFilho;
import br.com.garrero.shoeloja_2.model.ProdutoImagemResponse;
import br.com.garrero.shoeloja_2.model.ProdutoNegativo;
import br.com.garrero.shoeloja_2.model.ProdutoNegativoStatus;
import br.com.garrero.shoeloja_2.model.ProdutoPai;
import br.com.garrero.shoeloja_2.model.ProdutoSimilarResponse;
import br.com.garrero.shoeloja_2.model.TamanhoProdutoResponse;
import br.com.garrero.shoeloja_2.model.Uti;
import br.com.garrero.shoeloja_2.service.api.ProdutoAPI;
import br.com.garrero.shoeloja_2.service.api.SincMobileProtheus;
import br.com.garrero.shoeloja_2.utils.BloqAppException;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.SoapEnvelope;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.io.IOException;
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
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * An instance is needed only for the REST calls that share produtoAPI; the SOAP lookups are static
 * and need just a Context to reach PrefsUtils.
 */
public class ProdutoService {
    /**
     * Relative route appended to the REST base URL; the trailing slash matters because Retrofit
     * rejects a base URL that does not end in one.
     */
    private static final String ENDPOINT = "produto/";

    private static final String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ;
    /**
     * Path of the SOAP endpoint on the store server; each SOAP call joins it to the server URL for
     * the transport, while the SOAPAction uses the server URL plus the method name.
     */
    private static final String WSACTIONPROTHEUSLOJ= "/ws_store/SINCMOBILEPROTHEUS.apw";

    /**
     * Built once per instance, so its base URL is whatever Utils.getUrlRestEsc_3() returned when
     * the service was constructed.
     */
    private final ProdutoAPI produtoAPI;

    public ProdutoService(Context mContext) {
        // The interceptor builds a new PrefsUtils on every request, so a token or store code saved
        // after this service was created still goes out in the t and filial headers; read and
        // connect each wait up to 120 seconds.
        OkHttpClient okClient = new OkHttpClient().newBuilder()
                .addInterceptor(chain -> {
                    Request request = chain.request().newBuilder()
                            .addHeader("t",new PrefsUtils(mContext).isLibToken())
                            .addHeader("filial",new PrefsUtils(mContext).isCodLoja())
                            .addHeader("Authorization", Credentials.basic("app_user", "API_PASSWORD_PLACEHOLDER"))
                            .build();
                    return chain.proceed(request);
                }).readTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .build();

        //API
        Retrofit retrofit = new Retrofit.Builder()
                .client(okClient)
                .baseUrl(Utils.getUrlRestEsc_3() + ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        produtoAPI = retrofit.create(ProdutoAPI.class);

    }
    /**
     * Blocking network call, so callers must run it off Android's main thread, where the platform
     * refuses network access.
     */
    public static Produto consultaProduto(Context mContext, String codigoProduto) throws Exception{
        return getProduto(mContext, codigoProduto);
    }
    /**
     * Same blocking rule as consultaProduto; the list comes back empty rather than null when the
     * server reports no stock.
     */
    public static List<ProdutoFilho> consultaEstoqueProdutoLoja(Context mContext, String codigoProduto) throws Exception{
        return getEstoqueProdutoLoja(mContext, codigoProduto);
    }
    private static Produto getProduto(Context mContext, String codigoProduto) throws Exception{
        String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ; // the store chosen now, not the one at class load
        Produto produto = new Produto();
        PrefsUtils prefsUtils = new PrefsUtils(mContext);

        // Picks the transport. Example: with store code 05 the contingency URL is REST_CONTIGENCIA
        // + "05/", and only when Utils.URLWSSRVLOJ equals that exact string does the REST branch
        // run; any other value, including null, goes to SOAP.
        if (!Objects.equals(WSURLPROTHEUSLOJ, BuildConfig.REST_CONTIGENCIA + prefsUtils.isCodLoja() + "/")) {

            SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
            // The store server URL doubles as the XML namespace, and the method name must match
            // the SOAP operation.
            SoapObject request = new SoapObject(WSURLPROTHEUSLOJ, "CONSULTAPRODUTO");

            // These three envelope settings shape the XML the server parses; the other SOAP calls
            // in this class use the same ones.
            envelope.implicitTypes = true;
            envelope.dotNet = true;
            envelope.setAddAdornments(false);
            request.addProperty("CODIGOPRODUTO", codigoProduto);
            request.addProperty("TOKEN", prefsUtils.isLibToken());

            //nome do parametro tem que ser igual no servidor
            envelope.setOutputSoapObject(request);
            // The SOAP transport waits 15000 ms, far less than the 120 seconds given to the REST
            // clients.
            HttpTransportSE transport = new HttpTransportSE(WSURLPROTHEUSLOJ + WSACTIONPROTHEUSLOJ, 15000);

            //Fazendo a chamada
            transport.call(WSURLPROTHEUSLOJ + "/CONSULTAPRODUTO", envelope);

            // A SOAP fault becomes a plain Exception carrying the server's fault text, before any
            // reply properties are read.
            if (envelope.bodyIn instanceof SoapFault) {
                SoapFault sf = (SoapFault) envelope.bodyIn;
                throw new Exception(sf.faultstring);
            }
            // Reply properties are positional: 0 is a message, 1 is a status word, and on ok 2, 3
            // and 4 hold code, description and unit price.
            SoapObject response = (SoapObject) envelope.getResponse();
            // A reply with no properties, or a status word that none of the branches matches,
            // returns a Produto with default fields and no error.
            if (response.getPropertyCount() > 0) {
                if (response.getProperty(1).toString().equals("ok")) {

                    produto.codigo = response.getProperty(2).toString().trim();
                    produto.descricao = response.getProperty(3).toString().trim();
                    // The price text must use a dot as decimal mark: "129.90" parses to 129.9,
                    // while "129,90" throws NumberFormatException.
                    produto.valorUnitario = Double.parseDouble(response.getProperty(4).toString());

                } else if (response.getProperty(1).toString().equals("bok") || response.getProperty(1).toString().equals("naok")) {
                    // bok and naok raise BloqAppException with the server's message, so callers
                    // can tell a blocked app from an ordinary lookup error.
                    throw new BloqAppException(response.getProperty(0).toString());

                } else if (response.getProperty(1).toString().equals("nok") || response.getProperty(1).toString().equals("sok")) {
                    // nok and sok surface as a generic Exception with the server's message.
                    throw new Exception(response.getProperty(0).toString());
                }
            }

        } else {

            // In contingency the product code, store and token travel as request headers instead
            // of SOAP parameters, and basic auth uses a different user from the constructor's
            // client.
            OkHttpClient okClient = new OkHttpClient().newBuilder()
                    .addInterceptor(chain -> {
                        Request request = chain.request().newBuilder()
                                .addHeader("CODIGO", codigoProduto)
                                .addHeader("CODFILIAL", prefsUtils.isCodLoja())
                                .addHeader("TOKEN", prefsUtils.isLibToken())
                                .addHeader("Authorization", Credentials.basic("ADMIN", "LOJA_PASSWORD_PLACEHOLDER"))
                                .build();
                        return chain.proceed(request);
                    }).readTimeout(120, TimeUnit.SECONDS)
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .client(okClient)
                    .baseUrl(Utils.getfil(prefsUtils.isCodLoja(), true))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            SincMobileProtheus sincMobileProtheus = retrofit.create(SincMobileProtheus.class);
            // getProduto takes no arguments; the product is identified only by the CODIGO header
            // added by the interceptor above.
            Call<Produto> call = sincMobileProtheus.getProduto();

            // execute blocks; a network failure propagates as IOException from this method.
            Response<Produto> response = call.execute();

            // Unlike the SOAP branch, an unsuccessful HTTP status or an empty body throws nothing
            // and returns a Produto with default fields.
            if (response.isSuccessful() && response.body() != null) {
                Produto produtoi = response.body();
                produto.codigo = produtoi.codigo;
                produto.descricao = produtoi.descricao;
                produto.valorUnitario = Double.parseDouble(String.valueOf(produtoi.valorUnitario));
                // precoCart is filled only on this REST path; the SOAP branch leaves it at its
                // default.
                produto.precoCart = Double.parseDouble(String.valueOf(produtoi.precoCart));
            }
        }
        return produto;
    }
    /**
     * Lookup for an exchange: it always uses SOAP, calls CONSULTAPRDTROCA, adds the
     * clienteCredSystem value, and reads the reply with the same positional rules as getProduto's
     * SOAP branch. It blocks and must run off the main thread.
     */
    public static Produto getProdutoTroca(Context mContext, String codigoProduto, String clienteCredSystem) throws Exception{
        String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ; // the store chosen now, not the one at class load
        Produto produto = new Produto();
        PrefsUtils prefsUtils = new PrefsUtils(mContext);

        SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(WSURLPROTHEUSLOJ, "CONSULTAPRDTROCA");
        envelope.implicitTypes = true;
        envelope.dotNet = true;
        envelope.setAddAdornments(false);
        request.addProperty("TOKEN", prefsUtils.isLibToken());
        request.addProperty("CODIGOPRODUTO", codigoProduto);
        request.addProperty("CLIENTECREDSYSTEM",clienteCredSystem);

        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(WSURLPROTHEUSLOJ + WSACTIONPROTHEUSLOJ, 15000);
        transport.call(WSURLPROTHEUSLOJ + "/CONSULTAPRDTROCA", envelope);

        // Faults are checked first so a SoapFault body is never cast to SoapObject below.
        if (envelope.bodyIn instanceof SoapFault) {
            SoapFault sf = (SoapFault) envelope.bodyIn;
            throw new Exception(sf.faultstring);
        }
        SoapObject response = (SoapObject) envelope.getResponse();
        // An empty reply or an unmatched status word returns a Produto with default fields.
        if (response.getPropertyCount() > 0) {
            if(response.getProperty(1).toString().equals("ok")){

                produto.codigo = response.getProperty(2).toString().trim();
                produto.descricao = response.getProperty(3).toString().trim();
                produto.valorUnitario = Double.parseDouble(response.getProperty(4).toString());

            }else if(response.getProperty(1).toString().equals("bok") || response.getProperty(1).toString().equals("naok")){
                throw new BloqAppException(response.getProperty(0).toString());

            }else if(response.getProperty(1).toString().equals("nok") || response.getProperty(1).toString().equals("sok")){
                throw new Exception(response.getProperty(0).toString());
            }
        }
        return produto;
    }
    /**
     * Stock per product variant, read by SOAP with today's date from Utils.getDataAtual as
     * DATACONSULTA; each ok entry becomes one ProdutoFilho.
     */
    private static List<ProdutoFilho> getEstoqueProdutoLoja(Context mContext, String codigoProduto) throws Exception{
        String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ; // the store chosen now, not the one at class load
        List<ProdutoFilho> list = new ArrayList<>();
        SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(WSURLPROTHEUSLOJ, "ESTOQUEPRODUTO");
        envelope.implicitTypes = true;
        envelope.dotNet = true;
        envelope.setAddAdornments(false);
        request.addProperty("TOKEN", new PrefsUtils(mContext).isLibToken());
        request.addProperty("CODIGOPRODUTO", codigoProduto);
        request.addProperty("DATACONSULTA", Utils.getDataAtual());

        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(WSURLPROTHEUSLOJ + WSACTIONPROTHEUSLOJ, 15000);
        transport.call(WSURLPROTHEUSLOJ + "/ESTOQUEPRODUTO", envelope);

        if (envelope.bodyIn instanceof SoapFault) {
            SoapFault sf = (SoapFault) envelope.bodyIn;
            throw new Exception(sf.faultstring);
        }
        SoapObject response = (SoapObject) envelope.getResponse();
        // An empty reply returns the empty list.
        if(response.getPropertyCount() > 0){
            if(response.getProperty(1).toString().equals("ok")){
                // On ok, property 2 is a nested SoapObject whose children are one variant each: 0
                // is the variant code and 1 the quantity.
                SoapObject produtos = (SoapObject) response.getProperty(2);
                for(int i=0;i < produtos.getPropertyCount(); i++){
                    SoapObject produto = (SoapObject) produtos.getProperty(i);
                    ProdutoFilho produtoFilho = new ProdutoFilho();
                    produtoFilho.codigo = produto.getProperty(0).toString();
                    // The quantity must be an integer in text: "12" gives 12, while "12.0" throws
                    // NumberFormatException and aborts the whole lookup.
                    produtoFilho.quantidade = Integer.parseInt(produto.getProperty(1).toString());
                    list.add(produtoFilho);
                }
            }else if(response.getProperty(1).toString().equals("sok")){
                return list;
            }else if(response.getProperty(1).toString().equals("bok")){
                throw new BloqAppException(response.getProperty(0).toString());
            }else if(response.getProperty(1).toString().equals("nok")){
                throw new Exception(response.getProperty(0).toString());
            }
        }
        return list;
    }
    /**
     * Asynchronous: enqueue returns at once, and on Android Retrofit runs these callbacks on the
     * main thread. Every HTTP reply goes to onSuccess, including 4xx and 5xx, so the adapter must
     * check the response itself.
     */
    public void consultaProdutoEsc(String codProduto, APIResponseAdapter<ProdutoPai> adapter) {
        Call<ProdutoPai> produtoPaiCall = produtoAPI.consultaProduto(codProduto);
        produtoPaiCall.enqueue(new Callback<ProdutoPai>() {
            @Override
            public void onResponse(Call<ProdutoPai> call, Response<ProdutoPai> response) {
                adapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<ProdutoPai> call, Throwable t) {
                // onFailure covers network and conversion errors; the text passed on is
                // Throwable.getMessage and may be null.
                adapter.onFailure(t.getMessage());
            }
        });
    }

    /**
     * V2 looks up by product code on the v2 route; consultaProdutoEsc uses the first one.
     */
    public void consultaProdutoEscV2(String codProduto, APIResponseAdapter<ProdutoPai> adapter) {
        // Follows the same callback rules as consultaProdutoEsc.
        Call<ProdutoPai> produtoPaiCall = produtoAPI.consultaProdutoV2(codProduto);
        produtoPaiCall.enqueue(new Callback<ProdutoPai>() {
            @Override
            public void onResponse(Call<ProdutoPai> call, Response<ProdutoPai> response) {
                adapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<ProdutoPai> call, Throwable t) {
                adapter.onFailure(t.getMessage());
            }
        });
    }
    /**
     * Lists Carteira entries with no filter; every HTTP reply, successful or not, goes to
     * onSuccess.
     */
    public void consultaCarteira(APIResponseAdapter<List<Carteira>> adapter) {
        Call<List<Carteira>> carteiraListCall = produtoAPI.consultaCarteira();
        carteiraListCall.enqueue(new Callback<List<Carteira>>() {
            @Override
            public void onResponse(Call<List<Carteira>> call, Response<List<Carteira>> response) {
                adapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<List<Carteira>> call, Throwable t) {
                adapter.onFailure(t.getMessage());
            }
        });
    }
    /**
     * carteira must be non-null, since its pedido and codigo select the grid; this uses the
     * two-argument consultaCarteira in ProdutoAPI, not the one above.
     */
    public void consultaCarteiraGrade(Carteira carteira, APIResponseAdapter<List<Cor>> adapter) {
        Call<List<Cor>> carteiraGradeListCall = produtoAPI.consultaCarteira(carteira.pedido,carteira.codigo);
        carteiraGradeListCall.enqueue(new Callback<List<Cor>>() {
            @Override
            public void onResponse(Call<List<Cor>> call, Response<List<Cor>> response) {
                adapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<List<Cor>> call, Throwable t) {
                adapter.onFailure(t.getMessage());
            }
        });
    }
    /**
     * Searches Uti entries by name; errors surface only as non-successful responses in onSuccess
     * or as a message in onFailure.
     */
    public void consultaUti(String nomeUti, APIResponseAdapter<List<Uti>> adapter) {
        Call<List<Uti>> utiList = produtoAPI.consultaUti(nomeUti);
        utiList.enqueue(new Callback<List<Uti>>() {
            @Override
            public void onResponse(Call<List<Uti>> call, Response<List<Uti>> response) {
                adapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<List<Uti>> call, Throwable t) {
                adapter.onFailure(t.getMessage());
            }
        });
    }
    /**
     * Same as consultaUti but narrowed by both a filter text and a category.
     */
    public void consultaUtiCategoria(String filtro, String categoria, APIResponseAdapter<List<Uti>> adapter) {
        Call<List<Uti>> utiList = produtoAPI.consultaUtiCategoria(filtro,categoria);
        utiList.enqueue(new Callback<List<Uti>>() {
            @Override
            public void onResponse(Call<List<Uti>> call, Response<List<Uti>> response) {
                adapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<List<Uti>> call, Throwable t) {
                adapter.onFailure(t.getMessage());
            }
        });
    }
    /**
     * Returns one ProdutoPai for the given code and Uti name, with the same callback rules as
     * consultaProdutoEsc.
     */
    public void consultaUtiProduto(String codigo, String nomeUti, APIResponseAdapter<ProdutoPai> adapter) {
        Call<ProdutoPai> utiList = produtoAPI.consultaUtiProduto(codigo,nomeUti);
        utiList.enqueue(new Callback<ProdutoPai>() {
            @Override
            public void onResponse(Call<ProdutoPai> call, Response<ProdutoPai> response) {
                adapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<ProdutoPai> call, Throwable t) {
                adapter.onFailure(t.getMessage());
            }
        });
    }
    /**
     * Takes no parameters; the store and token reach the server only through the interceptor
     * headers.
     */
    public void consultaQntProdutoNegativo(APIResponseAdapter<ProdutoNegativoStatus> adapter) {
        Call<ProdutoNegativoStatus> prodNegativoStatus = produtoAPI.consultaQntProdutoNegativo();
        prodNegativoStatus.enqueue(new Callback<ProdutoNegativoStatus>() {
            @Override
            public void onResponse(Call<ProdutoNegativoStatus> call, Response<ProdutoNegativoStatus> response) {
                adapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<ProdutoNegativoStatus> call, Throwable t) {
                adapter.onFailure(t.getMessage());
            }
        });
    }
    /**
     * Returns the list that goes with consultaQntProdutoNegativo's status, with the same
     * pass-through callbacks.
     */
    public void consultaListaProdutoNegativo(APIResponseAdapter<List<ProdutoNegativo>> adapter) {
        Call<List<ProdutoNegativo>> prodNegativoStatus = produtoAPI.consultaListaProdutoNegativo();
        prodNegativoStatus.enqueue(new Callback<List<ProdutoNegativo>>() {
            @Override
            public void onResponse(Call<List<ProdutoNegativo>> call, Response<List<ProdutoNegativo>> response) {
                adapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<List<ProdutoNegativo>> call, Throwable t) {
                adapter.onFailure(t.getMessage());
            }
        });
    }
    /**
     * Unlike the methods above, this one sends only successful replies to onSuccess, although a
     * successful reply may still have a null body. Failures become a message string.
     */
    public void consultaEstoqueLojas(String codigo, APIResponseAdapter<List<FilialQuantidade>> adapter) {
        Call<List<FilialQuantidade>> estoqueLojaCall = produtoAPI.consultaEstoqueLojas(codigo);
        estoqueLojaCall.enqueue(new Callback<List<FilialQuantidade>>() {
            @Override
            public void onResponse(Call<List<FilialQuantidade>> call, Response<List<FilialQuantidade>> response) {
                if (response.isSuccessful()) {
                    adapter.onSuccess(response);
                } else {
                    String errorMessage = "Erro na resposta da API";
                    // Only a 400 reply is searched for a server message; every other error code
                    // gets the generic text.
                    if (response.code() == 400 ){
                        try {
                            // Extrair a mensagem de erro do corpo da resposta
                            String errorBodyString = response.errorBody().string();
                            JSONObject errorJson = new JSONObject(errorBodyString);
                            errorMessage = errorJson.optString("errorMessage", "Erro na resposta da API");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Exibir a mensagem de erro extraída
                        adapter.onFailure(errorMessage);

                    }else  {
                        adapter.onFailure(errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<FilialQuantidade>> call, Throwable t) {
                adapter.onFailure(t.getMessage());
            }
        });
    }

    /**
     * Stricter than consultaEstoqueLojas: a successful reply with a null body is also reported
     * through onFailure with the generic text.
     */
    public void consultaProdutosSimilaresAPI(String codigoProduto, String numeroFilial, APIResponseAdapter<ProdutoSimilarResponse> adapter) {
        Call<ProdutoSimilarResponse> similarCall = produtoAPI.consultaProdutosSimilares(codigoProduto, numeroFilial);
        similarCall.enqueue(new Callback<ProdutoSimilarResponse>() {
            @Override
            public void onResponse(Call<ProdutoSimilarResponse> call, Response<ProdutoSimilarResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    adapter.onSuccess(response);
                } else {
                    String errorMessage = "Erro na resposta da API";
                    // Same 400 handling as consultaEstoqueLojas: read errorMessage from the JSON
                    // error body, or fall back to the generic text on any parse problem.
                    if (response.code() == 400) {
                        try {
                            String errorBodyString = response.errorBody().string();
                            JSONObject errorJson = new JSONObject(errorBodyString);
                            errorMessage = errorJson.optString("errorMessage", "Erro na resposta da API");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adapter.onFailure(errorMessage);
                    } else {
                        adapter.onFailure(errorMessage);
                    }
                }
            }
            @Override
            public void onFailure(Call<ProdutoSimilarResponse> call, Throwable t) {
                adapter.onFailure(t.getMessage());
            }
        });
    }
    
    /**
     * Blocking lookup of product images, so it must run off the main thread. It returns the body
     * or throws IOException, and network failures from execute surface as IOException as well.
     */
    public ProdutoImagemResponse consultaProdutoImagemSync(String codProduto, String cor, Context mContext) throws IOException {
        java.lang.String corFinal;
        // Turns the colour into the server's form. "Todas" in any case becomes "ALL", a value of
        // two or more characters keeps its first two, so "0123" gives "01", and a one-character
        // value or null is sent unchanged.
        if(cor != null && cor.equalsIgnoreCase("Todas")){
            corFinal = "ALL";
        }else if(cor != null && cor.length() >= 2){
            corFinal = cor.substring(0, 2);
        }else{
            corFinal = cor;
        }

        // Builds a fresh client and ProdutoAPI on each call instead of using the instance field,
        // so the base URL and headers reflect the settings at call time.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request().newBuilder()
                            .addHeader("t", new PrefsUtils(mContext).isLibToken())
                            .addHeader("filial", new PrefsUtils(mContext).isCodLoja())
                            .addHeader("Authorization", Credentials.basic("app_user", "API_PASSWORD_PLACEHOLDER"))
                            .build();
                    return chain.proceed(request);
                })
                .readTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(okClient)
                .baseUrl(Utils.getUrlRestEsc_3() + ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ProdutoAPI produtoAPI = retrofit.create(ProdutoAPI.class);
        Call<ProdutoImagemResponse> call_response = produtoAPI.consultaProdImagem(codProduto, corFinal);
        Response<ProdutoImagemResponse> response = call_response.execute();

        // A successful status with a null body is treated as an error, just like a failing status.
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        } else {
            String errorMessage = "Erro ao buscar produtos";
            // The server's errorMessage replaces the default when the error body is JSON carrying
            // that key; otherwise, or if parsing fails, the default text is thrown.
            if (response.errorBody() != null) {
                try {
                    String errorBodyString = response.errorBody().string();
                    JSONObject errorJson = new JSONObject(errorBodyString);
                    errorMessage = errorJson.optString("errorMessage", "Erro ao buscar produtos");
                } catch (Exception e) { e.printStackTrace(); }
            }
            throw new IOException(errorMessage);
        }

    }

    /**
     * Blocking fetch of product categories with the same per-call client, headers and 120-second
     * timeouts as consultaProdutoImagemSync; it returns the body or throws IOException.
     */
    public CategoriaProdutoResponse consultaCategoriasSync(Context mContext) throws IOException {

        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request().newBuilder()
                            .addHeader("t", new PrefsUtils(mContext).isLibToken())
                            .addHeader("filial", new PrefsUtils(mContext).isCodLoja())
                            .addHeader("Authorization", Credentials.basic("app_user", "API_PASSWORD_PLACEHOLDER"))
                            .build();
                    return chain.proceed(request);
                })
                .readTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(okClient)
                .baseUrl(Utils.getUrlRestEsc_3() + ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ProdutoAPI produtoAPI = retrofit.create(ProdutoAPI.class);
        Call<CategoriaProdutoResponse> call_response = produtoAPI.getCategoriasProduto();
        Response<CategoriaProdutoResponse> response = call_response.execute();

        // Any non-successful status, or a successful one without a body, leads to the IOException
        // below.
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        } else {
            String errorMessage = "Erro ao buscar categorias";
            // Same error-body handling as the image lookup, with a default message naming
            // categories.
            if (response.errorBody() != null) {
                try {
                    String errorBodyString = response.errorBody().string();
                    JSONObject errorJson = new JSONObject(errorBodyString);
                    errorMessage = errorJson.optString("errorMessage", "Erro ao buscar categorias");
                } catch (Exception e) { e.printStackTrace(); }
            }
            throw new IOException(errorMessage);
        }

    }

    /**
     * Blocking fetch of the colours for one product code, built and error-handled like
     * consultaCategoriasSync.
     */
    public CoresProdutoResponse consultaCoresSync(Context mContext, String codProduto) throws IOException {

        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request().newBuilder()
                            .addHeader("t", new PrefsUtils(mContext).isLibToken())
                            .addHeader("filial", new PrefsUtils(mContext).isCodLoja())
                            .addHeader("Authorization", Credentials.basic("app_user", "API_PASSWORD_PLACEHOLDER"))
                            .build();
                    return chain.proceed(request);
                })
                .readTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(okClient)
                .baseUrl(Utils.getUrlRestEsc_3() + ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ProdutoAPI produtoAPI = retrofit.create(ProdutoAPI.class);
        Call<CoresProdutoResponse> call = produtoAPI.getCoresProduto(codProduto);
        Response<CoresProdutoResponse> response = call.execute();

        // A missing body counts as failure here too, so callers never receive null from this
        // method.
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        } else {
            String errorMessage = "Erro ao buscar cores";
            // The errorMessage key in a JSON error body becomes the exception text; anything
            // unparseable keeps the colour-specific default.
            if (response.errorBody() != null) {
                try {
                    String errorBodyString = response.errorBody().string();
                    JSONObject errorJson = new JSONObject(errorBodyString);
                    errorMessage = errorJson.optString("errorMessage", "Erro ao buscar cores");
                } catch (Exception e) { e.printStackTrace(); }
            }
            throw new IOException(errorMessage);
        }

    }

    /**
     * Blocking fetch of the sizes for one product code, following the same build, call and error
     * pattern as consultaCoresSync.
     */
    public TamanhoProdutoResponse consultaTamanhosSync(Context mContext, String codProduto) throws IOException {

        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request().newBuilder()
                            .addHeader("t", new PrefsUtils(mContext).isLibToken())
                            .addHeader("filial", new PrefsUtils(mContext).isCodLoja())
                            .addHeader("Authorization", Credentials.basic("app_user", "API_PASSWORD_PLACEHOLDER"))
                            .build();
                    return chain.proceed(request);
                })
                .readTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(okClient)
                .baseUrl(Utils.getUrlRestEsc_3() + ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ProdutoAPI produtoAPI = retrofit.create(ProdutoAPI.class);
        Call<TamanhoProdutoResponse> call = produtoAPI.getTamanhosProduto(codProduto);
        Response<TamanhoProdutoResponse> response = call.execute();

        // On success the parsed body is returned directly; every other outcome ends in the
        // IOException below.
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        } else {
            String errorMessage = "Erro ao buscar tamanhos";
            // Parsing problems are only logged, so the size-specific default text is thrown when
            // the error body cannot be read.
            if (response.errorBody() != null) {
                try {
                    String errorBodyString = response.errorBody().string();
                    JSONObject errorJson = new JSONObject(errorBodyString);
                    errorMessage = errorJson.optString("errorMessage", "Erro ao buscar tamanhos");
                } catch (Exception e) { e.printStackTrace(); }
            }
            throw new IOException(errorMessage);
        }

    }
}
