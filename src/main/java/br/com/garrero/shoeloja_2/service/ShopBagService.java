/*
 * Links a seller to a shop bag code, removes that link, and lists the shop bags linked to the
 * logged-in seller. Each does this through a synchronous SOAP call to the store server address
 * read from Utils at call time. Replies are read by position: property 0 carries a message,
 * property 1 a status code, and in the listing call property 2 holds the entries. For linking and
 * unlinking, "ok" returns the message, while "bok" or "naok" throw BloqAppException, apart from
 * the plain Exception thrown for "nok" or "sok". Any other status returns an empty string. Every
 * call sends the token from PrefsUtils.
 */
package br.com.garrero.shoeloja_2.service;

import android.content.Context;

import br.com.garrero.shoeloja_2.model.Operadores;
import br.com.garrero.shoeloja_2.utils.BloqAppException;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.SoapEnvelope;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

public class ShopBagService {

    private static final String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ;

    /**
     * Endpoint path appended to the store server base by all three methods.
     */
    private static final String WSACTIONPROTHEUSLOJ = "/ws_garrero/SINCMOBILEPROTHEUS.apw";

    /**
     * SOAP method names; each is also appended to the namespace to form the SOAP action.
     */
    private static final String WSMETHODVINCULA = "VINCULASHOPBAG";
    private static final String WSMETHODREMOVER = "REMOVESHOPBAG";
    private static final String WSMETHODVINCULOS = "BUSCAVINCULO";

    /*Vincula ShopBag*/
    public static String putShopBag(Context context, String codVend, String codShopBag) throws Exception {

        /*********************************************************
         *                       Atribui Protheus                *
         *********************************************************/
        String URL_SERVIDOR = Utils.URLWSSRVLOJ;

        String METHOD_NAME = WSMETHODVINCULA;
        String NAMESPACE = URL_SERVIDOR;
        String URL = URL_SERVIDOR + WSACTIONPROTHEUSLOJ;
        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;

        SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        envelope.implicitTypes = true;
        envelope.dotNet = true;
        envelope.setAddAdornments(false);

        // The link request carries the token, the seller code and the shop bag code given by the
        // caller.
        request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        request.addProperty("CODVENDEDOR", codVend);
        request.addProperty("CODSHOPBAG", codShopBag);

        envelope.setOutputSoapObject(request);

        HttpTransportSE transportSE = new HttpTransportSE(URL, 15000);
        // Blocking call with a 15000 ms timeout; must run off the Android main thread.
        transportSE.call(SOAP_ACTION, envelope);

        // Stays empty when the reply has no properties or its status matches none of the five
        // codes checked below.
        String result = "";

        if (envelope.bodyIn instanceof SoapFault) {
            throw new Exception(((SoapFault) envelope.bodyIn).faultstring);
        } else {
            SoapObject msgStatus = (SoapObject) envelope.getResponse();

            if (msgStatus.getPropertyCount() > 0) {
                // Reads status from index 1 and message from index 0, so the reply must hold at
                // least two properties in that order.
                if (msgStatus.getProperty(1).toString().equals("ok")) {
                    result = msgStatus.getProperty(0).toString();
                }
                // Status que bloqueiam o aplicativo
                else if(msgStatus.getProperty(1).toString().equals("bok") || msgStatus.getProperty(1).toString().equals("naok")) {
                    // A separate exception type lets callers catch these blocking statuses before
                    // the general Exception and react differently.
                    throw new BloqAppException(msgStatus.getProperty(0).toString());
                }
                // Demais status de erro
                else if(msgStatus.getProperty(1).toString().equals("nok") || msgStatus.getProperty(1).toString().equals("sok")) {
                    // These statuses become a plain Exception whose message is the server's text
                    // at index 0.
                    throw new Exception(msgStatus.getProperty(0).toString());
                }
            }
        }

        return result;
    }

    /*Remove vínculo do ShopBag*/
    public static String removeShopBag(Context context, String codVend) throws Exception {

        /*********************************************************
         *                       Atribui Protheus                *
         *********************************************************/
        String URL_SERVIDOR = Utils.URLWSSRVLOJ;

        String METHOD_NAME = WSMETHODREMOVER;
        String NAMESPACE = URL_SERVIDOR;
        String URL = URL_SERVIDOR + WSACTIONPROTHEUSLOJ;
        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;

        SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        envelope.implicitTypes = true;
        envelope.dotNet = true;
        envelope.setAddAdornments(false);

        request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        // Unlinking identifies the link by seller code alone; no shop bag code is sent.
        request.addProperty("CODVENDEDOR", codVend);

        envelope.setOutputSoapObject(request);

        HttpTransportSE transportSE = new HttpTransportSE(URL, 15000);
        transportSE.call(SOAP_ACTION, envelope);

        String result = "";

        if (envelope.bodyIn instanceof SoapFault) {
            throw new Exception(((SoapFault) envelope.bodyIn).faultstring);
        } else {
            SoapObject msgStatus = (SoapObject) envelope.getResponse();

            // Same positional status handling as putShopBag: "ok" returns the message, the other
            // known codes throw.
            if (msgStatus.getPropertyCount() > 0) {
                if (msgStatus.getProperty(1).toString().equals("ok")) {
                    result = msgStatus.getProperty(0).toString();
                }
                // Status que bloqueiam o aplicativo
                else if(msgStatus.getProperty(1).toString().equals("bok") || msgStatus.getProperty(1).toString().equals("naok")) {
                    throw new BloqAppException(msgStatus.getProperty(0).toString());
                }
                // Demais status de erro
                else if(msgStatus.getProperty(1).toString().equals("nok") || msgStatus.getProperty(1).toString().equals("sok")) {
                    throw new Exception(msgStatus.getProperty(0).toString());
                }
            }
        }

        // Empty string when the reply is empty or carries an unrecognized status.
        return result;
    }

    /*Busca SHOPBAGS Vinculados ao meu login*/
    public static List<Operadores> getOperadoresVinculados(Context context) throws Exception {

        /*********************************************************
         *                       Atribui Protheus                *
         *********************************************************/
        String URL_SERVIDOR = Utils.URLWSSRVLOJ;

        String METHOD_NAME = WSMETHODVINCULOS;
        String NAMESPACE = URL_SERVIDOR;
        String URL = URL_SERVIDOR + WSACTIONPROTHEUSLOJ;
        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;

        List<Operadores> result = new ArrayList<>();

        SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        envelope.implicitTypes = true;
        envelope.dotNet = true;
        envelope.setAddAdornments(false);

        request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        // The seller code comes from the saved preferences, not from a parameter, so the list is
        // always for the logged-in seller.
        request.addProperty("CODVENDEDOR", new PrefsUtils(context).isCodVendedor());
        // First letter of the access profile only; an empty profile throws before the request is
        // sent.
        request.addProperty("TIPOACESSO", new PrefsUtils(context).isPerfilAcesso().substring(0,1));

        envelope.setOutputSoapObject(request);

        HttpTransportSE transportSE = new HttpTransportSE(URL, 15000);
        transportSE.call(SOAP_ACTION, envelope);

        if (envelope.bodyIn instanceof SoapFault) {
            throw new Exception(((SoapFault) envelope.bodyIn).faultstring);
        } else {
            SoapObject operador = (SoapObject) envelope.getResponse();

            if (operador.getPropertyCount() > 0) {
                // Unlike the link and unlink calls, any status other than "ok" throws a plain
                // Exception here, never BloqAppException.
                if (operador.getProperty(1).toString().equals("ok")) {
                    // Index 2 holds the list; each entry's NUMERO, NOME, HORA, CODBAG and BAG are
                    // passed to the Operadores constructor in that order.
                    SoapObject listaShopBags = (SoapObject) operador.getProperty(2);
                    for(int i = 0; i < listaShopBags.getPropertyCount(); i++) {
                        SoapObject shopBags = (SoapObject)listaShopBags.getProperty(i);
                        result.add(new Operadores(
                                shopBags.getProperty("NUMERO").toString(),
                                shopBags.getProperty("NOME").toString(),
                                shopBags.getProperty("HORA").toString(),
                                shopBags.getProperty("CODBAG").toString(),
                                shopBags.getProperty("BAG").toString()));
                    }
                }
                else {
                    throw new Exception(operador.getProperty(0).toString());
                }
            }
        }

        // Returns an empty list when the reply has no properties or the list at index 2 has no
        // entries.
        return result;
    }

}
