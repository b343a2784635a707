/*
 * Fetches a product sales ranking for a date range from a SOAP web service and turns the reply
 * into a Ranking holding a list of category names and a list of ProdutoRank rows. The two static
 * methods build the same request and parse the reply the same way. They differ only in the server
 * base address and the HTTP timeout: one reads the store server address from Utils at call time,
 * the other uses a fixed office server address. Each call sends the token and access-profile
 * letter from PrefsUtils and blocks on the network call. It then either throws with the server's
 * message or fills the Ranking.
 */
package br.com.garrero.shoeloja_2.service;

import android.content.Context;

import br.com.garrero.shoeloja_2.model.ProdutoRank;
import br.com.garrero.shoeloja_2.model.Ranking;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.SoapEnvelope;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

public class RankingService {

    private static final String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ;
    /**
     * Fixed base address used by getRankingProdEsc both as the SOAP namespace and as the prefix of
     * the endpoint URL.
     */
    private static final String WSURLPROTHEUSESC = "http://192.168.1.12:8433";

    /**
     * Path appended to whichever server base is chosen to form the endpoint, shared by both
     * ranking methods.
     */
    private static final String WSACTIONPROTHEUSLOJ = "/ws_garrero/SINCMOBILEPROTHEUS.apw";

    private static final String WSMETHODRANKING = "RANKINGPRODUTO";

    /*Retorno do ranking de produtos Loja*/
    public static Ranking getRankingProd(Context context, String dtDe, String dtAte) throws Exception {
        String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ; // the store chosen now, not the one at class load

        /*********************************************************
         *             Realiza Busca do Ranking online           *
         *********************************************************/
        Ranking ranking = new Ranking();

        String METHOD_NAME = WSMETHODRANKING;
        // The namespace is the server base itself, so the SOAP action becomes base +
        // "/RANKINGPRODUTO"; changing the base changes both the target URL and the action header.
        String NAMESPACE = WSURLPROTHEUSLOJ;
        String URL = WSURLPROTHEUSLOJ + WSACTIONPROTHEUSLOJ;
        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;

        SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        // These three flags set the XML shape the server parses: implicitTypes drops type
        // attributes, dotNet uses .NET-style element namespaces and no adornments drops id/root
        // markers, so altering them changes the request format.
        envelope.implicitTypes = true;
        envelope.dotNet = true;
        envelope.setAddAdornments(false);

        // Atribui os valores requisitados ao XML
        request.addProperty("DATADE", dtDe);
        // Both dates are passed through as the caller's strings with no format check here, so the
        // caller must already use the format the server expects.
        request.addProperty("DATAATE", dtAte);
        request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        // Only the first character of the stored access profile is sent, e.g. "ABC" becomes "A";
        // an empty profile makes substring throw StringIndexOutOfBoundsException before any
        // request is made.
        request.addProperty("TIPOACESSO", new PrefsUtils(context).isPerfilAcesso().substring(0,1));

        envelope.setOutputSoapObject(request);

        // Connect/read timeout of 15000 ms for the store server.
        HttpTransportSE transportSE = new HttpTransportSE(URL, 15000);
        // Synchronous network call; on Android it must run off the main thread or the platform
        // throws NetworkOnMainThreadException.
        transportSE.call(SOAP_ACTION, envelope);

        // A SOAP fault from the server is turned into a plain Exception carrying its fault text.
        if(envelope.bodyIn instanceof SoapFault)
        {
            throw new Exception(((SoapFault)envelope.bodyIn).faultstring);
        }
        else {
            SoapObject result = (SoapObject)envelope.getResponse();
            // A reply with no properties skips all parsing, so the method returns a Ranking on
            // which neither setter was called.
            if (result.getPropertyCount() > 0) {

                // The status must equal "ok" exactly (case-sensitive); any other value falls to
                // the else branch and throws.
                if (result.getProperty("STATUS").toString().equals("ok")) {


                    List<String> cats = new ArrayList<>();
                    // Categorias
                    SoapObject listaCat = (SoapObject) result.getProperty("CATEG");

                    // Categories are added in the order the server lists them inside CATEG, one
                    // CATEGORIA value per entry.
                    for(int i = 0; i < listaCat.getPropertyCount(); i++) {
                        SoapObject cat = (SoapObject) listaCat.getProperty(i);

                        cats.add(cat.getProperty("CATEGORIA").toString());
                    }
                    ranking.setCategorias(cats);

                    List<ProdutoRank> produtoRanks = new ArrayList<>();
                    //Produtos
                    SoapObject listaProd = (SoapObject) result.getProperty("RANK");

                    for(int i = 0; i < listaProd.getPropertyCount(); i++) {
                        SoapObject prod = (SoapObject) listaProd.getProperty(i);

                        ProdutoRank produtoRank = new ProdutoRank();
                        produtoRank.setCategoria(prod.getProperty("CATEGORIA").toString());
                        produtoRank.setDescricao(prod.getProperty("DESCRICAO").toString());
                        produtoRank.setCodigo(prod.getProperty("CODIGO").toString());
                        // Numeric fields are parsed strictly: QUANTIDADE "12" gives 12 and VALOR
                        // "1234.5" gives 1234.5, but a decimal comma or empty text throws
                        // NumberFormatException and aborts the whole ranking.
                        produtoRank.setQuantidade(Integer.parseInt(prod.getProperty("QUANTIDADE").toString()));
                        produtoRank.setValor(Double.parseDouble(prod.getProperty("VALOR").toString()));

                        produtoRanks.add(produtoRank);
                    }
                    ranking.setProdutos(produtoRanks);

                }
                else {
                    // The server's MENSAGEM text becomes the exception message shown to the
                    // caller.
                    throw new Exception(result.getProperty("MENSAGEM").toString());
                }
            }
        }

        return ranking;


    }

    /*Retorno do ranking de produtos Loja Escritório*/
    public static Ranking getRankingProdEsc(Context context, String dtDe, String dtAte) throws Exception {

        /*********************************************************
         *             Realiza Busca do Ranking online           *
         *********************************************************/
        Ranking ranking = new Ranking();

        String METHOD_NAME = WSMETHODRANKING;
        // Same request as getRankingProd, but aimed at the fixed office server instead of the
        // store address from Utils.
        String NAMESPACE = WSURLPROTHEUSESC;
        String URL = WSURLPROTHEUSESC + WSACTIONPROTHEUSLOJ;
        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;

        SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        envelope.implicitTypes = true;
        envelope.dotNet = true;
        envelope.setAddAdornments(false);

        // Atribui os valores requisitados ao XML
        request.addProperty("DATADE", dtDe);
        request.addProperty("DATAATE", dtAte);
        request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        request.addProperty("TIPOACESSO", new PrefsUtils(context).isPerfilAcesso().substring(0,1));

        envelope.setOutputSoapObject(request);

        // A longer 20000 ms timeout than the store variant; otherwise the envelope, parameters and
        // parsing below match getRankingProd.
        HttpTransportSE transportSE = new HttpTransportSE(URL, 20000);
        transportSE.call(SOAP_ACTION, envelope);

        if(envelope.bodyIn instanceof SoapFault)
        {
            throw new Exception(((SoapFault)envelope.bodyIn).faultstring);
        }
        else {
            SoapObject result = (SoapObject)envelope.getResponse();
            if (result.getPropertyCount() > 0) {

                // Same status rule as the store variant: only the exact text "ok" leads to
                // parsing, anything else throws MENSAGEM.
                if (result.getProperty("STATUS").toString().equals("ok")) {


                    List<String> cats = new ArrayList<>();
                    // Categorias
                    SoapObject listaCat = (SoapObject) result.getProperty("CATEG");

                    for(int i = 0; i < listaCat.getPropertyCount(); i++) {
                        SoapObject cat = (SoapObject) listaCat.getProperty(i);

                        cats.add(cat.getProperty("CATEGORIA").toString());
                    }
                    ranking.setCategorias(cats);

                    List<ProdutoRank> produtoRanks = new ArrayList<>();
                    //Produtos
                    SoapObject listaProd = (SoapObject) result.getProperty("RANK");

                    for(int i = 0; i < listaProd.getPropertyCount(); i++) {
                        SoapObject prod = (SoapObject) listaProd.getProperty(i);

                        ProdutoRank produtoRank = new ProdutoRank();
                        produtoRank.setCategoria(prod.getProperty("CATEGORIA").toString());
                        produtoRank.setDescricao(prod.getProperty("DESCRICAO").toString());
                        produtoRank.setCodigo(prod.getProperty("CODIGO").toString());
                        // Same strict parsing: a non-numeric QUANTIDADE or VALOR throws and no
                        // partial ranking is returned.
                        produtoRank.setQuantidade(Integer.parseInt(prod.getProperty("QUANTIDADE").toString()));
                        produtoRank.setValor(Double.parseDouble(prod.getProperty("VALOR").toString()));

                        produtoRanks.add(produtoRank);
                    }
                    ranking.setProdutos(produtoRanks);

                }
                else {
                    throw new Exception(result.getProperty("MENSAGEM").toString());
                }
            }
        }

        return ranking;


    }

}
