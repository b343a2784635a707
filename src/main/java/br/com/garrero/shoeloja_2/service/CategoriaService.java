/*
 * Fetches sales-by-category figures and per-product metrics from the store's web service and maps
 * the replies into model objects. Both public methods build a SOAP request with the date range,
 * the stored token and the first letter of the access profile from PrefsUtils. They post it to the
 * base URL plus the action path and turn a SoapFault, or a status of "nok", into an Exception
 * carrying the server's text. The category query can instead go through Retrofit and Gson.
 * Category names on the SOAP path pass through the two private helpers, which fix accents and
 * capitalization.
 */
package br.com.garrero.shoeloja_2.service;

import br.com.garrero.shoeloja_2.BuildConfig;
import android.content.Context;

import br.com.garrero.shoeloja_2.model.CategoriaNew;
import br.com.garrero.shoeloja_2.model.EstoqueGrade;
import br.com.garrero.shoeloja_2.model.GradePerformance;
import br.com.garrero.shoeloja_2.model.MetricasProduto;
import br.com.garrero.shoeloja_2.service.api.SincMobileProtheus;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.SoapEnvelope;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CategoriaService {

    private static final String WSURLPROTHEUSLOJ    = Utils.URLWSSRVLOJ;
    /**
     * Path appended to the base URL to form the SOAP endpoint; both methods in this class post to
     * it.
     */
    private static final String WSACTIONPROTHEUSLOJ = "/ws_garrero/SINCMOBILEPROTHEUS.apw";

    /**
     * Returns the period's totals and a per-category breakdown, optionally for one seller; a null
     * vendedor simply omits that parameter. If a SOAP reply has no properties or a STATUS other
     * than ok/nok, the result is a CategoriaNew with nothing set. The same happens when a REST
     * reply is unsuccessful or has an empty body, so callers must expect an empty object rather
     * than an error in those cases.
     */
    public static CategoriaNew getVendasGarreroCategoriaV3(Context context, String pDataDe, String pDataAte,String vendedor) throws Exception {
        CategoriaNew    categoriaNew;
        String       NAMESPACE;

        categoriaNew = new CategoriaNew();
        // This one base URL is the SOAP namespace, the prefix of the SOAP action and the value
        // tested below; the test needs an exact string match with the contingency address,
        // trailing slash included.
        NAMESPACE = Utils.URLWSSRVLOJ;
        // Lojas cujo endereço é o endpoint REST usam Retrofit; as demais usam SOAP
        if (!Objects.equals(NAMESPACE, BuildConfig.REST_CONTIGENCIA + new PrefsUtils(context).isCodLoja() + "/")) {
            SoapObject  request;
            String       URL;
            int i;

            request = new SoapObject(NAMESPACE,"VENDAPORCATEGORIA");
            SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
            envelope.implicitTypes = true;
            envelope.dotNet = true;
            envelope.setAddAdornments(false);
            request.addProperty("DATADE",pDataDe);
            request.addProperty("DATAATE",pDataAte);
            request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
            // Only the first character of the profile is sent; an empty profile string makes
            // substring throw StringIndexOutOfBoundsException before any network call.
            request.addProperty("TIPOACESSO", new PrefsUtils(context).isPerfilAcesso().substring(0, 1));
            if(vendedor != null) {
                request.addProperty("NOMEVENDEDOR",vendedor);
            }

            envelope.setOutputSoapObject(request);
            URL = NAMESPACE + WSACTIONPROTHEUSLOJ;

            // Timeout of 15000 ms for the blocking SOAP call, far shorter than the 120 s read and
            // connect timeouts on the REST path.
            HttpTransportSE aht = new HttpTransportSE(URL,15000);
            String SOAP_ACTION = NAMESPACE + "/VENDAPORCATEGORIA";
            aht.call(SOAP_ACTION, envelope);
            // A fault body means the server rejected the call; its faultstring becomes the
            // exception message.
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault)envelope.bodyIn).faultstring;
                throw new Exception(str);
            }else {
                SoapObject  j_rootDivResult, j_registDivResult;
                CategoriaNew.RetCategoria retCategoria;

                j_rootDivResult = (SoapObject) envelope.getResponse();
                // A reply with no properties is read as no data, and the empty CategoriaNew is
                // returned.
                if (j_rootDivResult.getPropertyCount() > 0) {
                    if (j_rootDivResult.getProperty("STATUS").toString().equals("ok")) {
                        categoriaNew.setMensagem(j_rootDivResult.getProperty("MENSAGEM").toString());
                        // Numeric fields are parsed directly, so a blank or non-numeric value
                        // throws NumberFormatException out of the method and discards everything
                        // parsed so far.
                        categoriaNew.setTotalMeta(Double.parseDouble(j_rootDivResult.getProperty("TOTMETA").toString()));
                        categoriaNew.setTotalVenda(Double.parseDouble(j_rootDivResult.getProperty("TOTVENDA").toString()));
                        categoriaNew.setTotalQuantidade(Integer.parseInt(j_rootDivResult.getProperty("TOTALQUANTIDADE").toString()));
                        categoriaNew.setpMeta(Double.parseDouble(j_rootDivResult.getProperty("PERCMETA").toString()));
                        // The variable is reused to point at the ACATEG list; each child of it is
                        // one category record.
                        j_rootDivResult = (SoapObject) j_rootDivResult.getProperty("ACATEG");
                        List<CategoriaNew.RetCategoria> listaCategorias = new ArrayList<>();
                        for (i = 0; i < j_rootDivResult.getPropertyCount(); i++) {
                            j_registDivResult = (SoapObject) j_rootDivResult.getProperty(i);
                            retCategoria = new CategoriaNew.RetCategoria();
                            retCategoria.setPercParcial(Double.parseDouble(j_registDivResult.getProperty("PERCPARCIAL").toString()));
                            // A raw name such as "CALCADO MASCULINO" is stored as "Calçado
                            // Masculino" after corrigirEAcentuar.
                            retCategoria.setCategoria(corrigirEAcentuar(j_registDivResult.getProperty("CATEGORIA").toString()));
                            retCategoria.setMeta(Double.parseDouble(j_registDivResult.getProperty("META").toString()));
                            retCategoria.setPercMeta(Double.parseDouble(j_registDivResult.getProperty("PERCMETA").toString()));
                            retCategoria.setQuantidade(Integer.parseInt(j_registDivResult.getProperty("QUANTIDADE").toString()));
                            retCategoria.setVenda(Double.parseDouble(j_registDivResult.getProperty("VENDA").toString()));
                            listaCategorias.add(retCategoria);
                        }

                        categoriaNew.setListaCategorias(listaCategorias);
                    } else if (j_rootDivResult.getProperty("STATUS").toString().equals("nok")) {
                        throw new Exception(j_rootDivResult.getProperty("MENSAGEM").toString());
                    }
                }
            }
        } else {
            String baseUrl;
            OkHttpClient client;

            // On this path the query parameters travel as HTTP headers, added by an interceptor to
            // every request this client sends, together with an HTTP Basic Authorization header.
            client = new OkHttpClient()
                    .newBuilder()
                    .addInterceptor(chain -> {
                        Request.Builder builder = chain.request().newBuilder();
                        // A null seller leaves the NOMEVENDEDOR header out, matching the SOAP
                        // path, which skips that property.
                        if (vendedor != null) {
                            builder.addHeader("NOMEVENDEDOR",vendedor);
                        }
                        return chain.proceed(builder
                            .addHeader("DATADE",pDataDe)
                            .addHeader("DATAATE",pDataAte)
                            .addHeader("TOKEN", new PrefsUtils(context).isLibToken())
                            .addHeader("TIPOACESSO", new PrefsUtils(context).isPerfilAcesso().substring(0, 1))
                            .addHeader("Authorization", Credentials.basic("ADMIN", "<PASSWORD>")).build());
                    })
                    .readTimeout(120,TimeUnit.SECONDS)
                    .connectTimeout(120,TimeUnit.SECONDS)
                    .build();
            // The REST base URL is produced by Utils.getfil from the store code, not from the SOAP
            // base URL.
            baseUrl = Utils.getfil(new PrefsUtils(context).isCodLoja(), Boolean.valueOf(true));
            SincMobileProtheus sincService = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(SincMobileProtheus.class);

            // execute() is synchronous, like the SOAP call above, so this method must run off
            // Android's main thread; transport errors propagate as IOException.
            Response<CategoriaNew> response = sincService.getVendaCategoria().execute();
            if (response.isSuccessful() && response.body() != null) {
                // The Gson-decoded body replaces the local object wholesale, and no name
                // correction is applied on this path.
                categoriaNew = response.body();
            }
        }
        return categoriaNew;
    }

    /**
     * Returns one product's totals, category share and rank, plus performance per grade and color
     * with stock per size. Null is returned when the reply is empty or when _STATUS is neither ok
     * nor nok; nok throws with _MENSAGEM. Unlike the category query, status is compared
     * case-insensitively and the status keys carry a leading underscore.
     */
    public static MetricasProduto consultarMetricasProduto(Context context, String pDataDe, String pDataAte, String pCodigoProduto) throws Exception
    {
        List<GradePerformance>gradePerformances;
        MetricasProduto  metricasProduto;
        SoapEnvelope envelope;
        SoapObject parentResult, childResult, metricasProdutoParam;
        String       URL;
        String       SOAP_ACTION;
        String       NAMESPACE;

        NAMESPACE = Utils.URLWSSRVLOJ;
        envelope = new SoapEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = true;
        envelope.setAddAdornments(false);
        gradePerformances = new ArrayList<>();
        metricasProduto   = new MetricasProduto();

        metricasProdutoParam = new SoapObject(NAMESPACE, "METRICASPRODUTO");
        metricasProdutoParam.addProperty("DATADE",pDataDe);
        metricasProdutoParam.addProperty("DATAATE",pDataAte);
        metricasProdutoParam.addProperty("CODIGOPRODUTO",pCodigoProduto);
        metricasProdutoParam.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        metricasProdutoParam.addProperty("TIPOACESSO", new PrefsUtils(context).isPerfilAcesso().substring(0, 1));

        envelope.setOutputSoapObject(metricasProdutoParam);
        URL = NAMESPACE + WSACTIONPROTHEUSLOJ;

        SOAP_ACTION = NAMESPACE + "/METRICASPRODUTO";
        HttpTransportSE aht = new HttpTransportSE(URL, 15000);
        aht.call(SOAP_ACTION, envelope);

        if (envelope.bodyIn instanceof SoapFault) {
            String str = ((SoapFault) envelope.bodyIn).faultstring;
            throw new Exception(str);
        } else {
            parentResult = (SoapObject) envelope.getResponse();
            if (parentResult.getPropertyCount() > 0) {
                if (parentResult.getProperty("_STATUS").toString().equalsIgnoreCase("ok")) {

                    metricasProduto.status        = parentResult.getProperty("_STATUS").toString();
                    metricasProduto.mensagem      = parentResult.getProperty("_MENSAGEM").toString();
                    metricasProduto.estoque       = Integer.parseInt(parentResult.getProperty("ESTOQUE").toString());
                    metricasProduto.valorVendido  = Double.parseDouble(parentResult.getProperty("VALORVENDIDO").toString());
                    metricasProduto.quantidade    = Integer.parseInt(parentResult.getProperty("QUANTIDADE").toString());
                    metricasProduto.participacao  = Double.parseDouble(parentResult.getProperty("PARTICIPACAO").toString());
                    metricasProduto.valorCateg    = Double.parseDouble(parentResult.getProperty("VALORCATEG").toString());
                    metricasProduto.categoria     = parentResult.getProperty("CATEGORIA").toString();
                    metricasProduto.rank          = Integer.parseInt(parentResult.getProperty("RANK").toString());

                    // The variable is reused to walk the AGRADES list once the top-level fields
                    // have been read.
                    parentResult = (SoapObject) parentResult.getProperty("AGRADES");

                    for (int i = 0 ; i < parentResult.getPropertyCount(); i++)
                    {
                        double vendas;

                        childResult = (SoapObject) parentResult.getProperty(i);
                        vendas = Double.parseDouble(childResult.getProperty("VENDAS").toString());
                        // Grades with no stock and no sales are dropped. For example, ESTOQUE 0
                        // with VENDAS 0.0 is skipped, while ESTOQUE 0 with VENDAS 12.5 is kept.
                        if (Integer.parseInt(childResult.getProperty("ESTOQUE").toString())>0 || vendas>0) {
                            GradePerformance gradePerformance;
                            List <EstoqueGrade> grades ;
                            SoapObject gradeSoap;

                            gradePerformance = new GradePerformance();

                            gradePerformance.grade        = childResult.getProperty("GRADE").toString();
                            gradePerformance.cor          = childResult.getProperty("COR").toString();
                            // VENDAS is parsed a second time here and yields the same value as the
                            // vendas used in the filter above.
                            gradePerformance.vendas       = Double.parseDouble(childResult.getProperty("VENDAS").toString());
                            gradePerformance.participacao = Double.parseDouble(childResult.getProperty("PARTICIPACAO").toString());
                            gradePerformance.quantidade   = Integer.parseInt(childResult.getProperty("QUANTIDADE").toString());
                            gradePerformance.estoque      = Integer.parseInt(childResult.getProperty("ESTOQUE").toString());

                            gradeSoap   = (SoapObject) childResult.getProperty("AESTOQUE");
                            grades      = new ArrayList<>();
                            for (int j = 0; j < gradeSoap.getPropertyCount(); j++) {
                                EstoqueGrade estoqueGrade;
                                int estoque;
                                int quantidade;
                                SoapObject propertySoap;

                                propertySoap = (SoapObject) gradeSoap.getProperty(j);
                                estoque     = Integer.parseInt(propertySoap.getProperty("ESTOQUE").toString());
                                quantidade  = Integer.parseInt(propertySoap.getProperty("QUANTIDADE").toString());
                                // Sizes with neither stock nor quantity sold are left out as well,
                                // so estoqueGrades can be empty even for a grade that was kept.
                                if (estoque > 0 || quantidade>0) {
                                    estoqueGrade = new EstoqueGrade();
                                    estoqueGrade.tamanho    = propertySoap.getProperty("TAMANHO").toString();
                                    estoqueGrade.estoque    = estoque;
                                    estoqueGrade.quantidade = quantidade;
                                    grades.add(estoqueGrade);
                                }
                            }
                            gradePerformance.estoqueGrades = grades;
                            gradePerformances.add(gradePerformance);
                        }

                    }
                    metricasProduto.grades = gradePerformances;
                } else {
                    String mess;

                    mess = parentResult.getProperty("_STATUS").toString();
                    if (mess.equalsIgnoreCase("nok")) {
                        throw new Exception(parentResult.getProperty("_MENSAGEM").toString());
                    }
                    // A status other than ok or nok is treated as no data rather than as an error.
                    metricasProduto = null;
                }
            } else {
                metricasProduto = null;
            }
        }
        return metricasProduto;
    }


    /**
     * Lower-cases the word and upper-cases only its first character, so "MASCULINO" becomes
     * "Masculino"; null and empty input are returned as given.
     */
    private static String formatarCategoria(String entrada) {
        String saida;

        if (entrada != null && !entrada.isEmpty()) {
            entrada = entrada.toLowerCase();
            saida = entrada.substring(0, 1).toUpperCase() + entrada.substring(1);
        } else {
            saida = entrada;
        }
        return saida;
    }

    /**
     * Splits on single spaces, replaces known words with their accented spelling and capitalizes
     * any other word, then rejoins the parts with spaces. For example, "TENIS NAO MARCAS" becomes
     * "Tênis Não Marcas". Runs of spaces produce empty parts that survive as extra inner spaces,
     * because only the ends are trimmed.
     */
    private static String corrigirEAcentuar(String entrada) {
        String saida;

        if (entrada != null && !entrada.isEmpty()) {
            Map<String, String> mapaCorrecao;
            String[] partes;

            // Keys must be lower-case, since lookups use the lower-cased part; the map is rebuilt
            // on every call.
            mapaCorrecao = new HashMap<>();
            mapaCorrecao.put("confeccao", "Confecção");
            mapaCorrecao.put("calcado", "Calçado");
            mapaCorrecao.put("tenis", "Tênis");
            mapaCorrecao.put("marcas", "Marcas");
            mapaCorrecao.put("acessorios", "Acessórios");
            mapaCorrecao.put("nao", "Não");

            partes = entrada.toLowerCase().split(" ");
            StringBuilder resultado = new StringBuilder();

            for (String parte : partes) {
                resultado.append(mapaCorrecao.getOrDefault(parte, formatarCategoria(parte))).append(" ");
            }
            // trim drops the trailing space left by the last append.
            saida = resultado.toString().trim();
        } else {
            saida = entrada;
        }
        return saida;
    }

}
