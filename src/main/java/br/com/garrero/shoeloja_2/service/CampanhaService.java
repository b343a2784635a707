/*
 * Fetches the sales campaigns visible to a seller from the store's SOAP service and maps each into
 * a Campanha with its ranking of Participante entries. getCampanhas makes the call on the caller's
 * thread and throws on a SOAP fault or a status other than ok. processarCampanha maps one campaign
 * element, and the getSafe helpers give default values for missing or unparsable fields.
 */
package br.com.garrero.shoeloja_2.service;

import android.content.Context;

import br.com.garrero.shoeloja_2.model.Campanha;
import br.com.garrero.shoeloja_2.model.Participante;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.SoapEnvelope;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

public class CampanhaService {

    private static final String WSACTIONPROTHEUSLOJ = "/ws_garrero/SINCMOBILEPROTHEUS.apw";
    private static final String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ;


    /**
     * Performs network I/O on the calling thread with a 15 second timeout. Returns an empty list
     * when the reply is null or has no properties.
     */
    public static List<Campanha> getCampanhas(Context context, String nomeVendedor) throws Exception {
        List<Campanha> campanhaList = new ArrayList<>();
        PrefsUtils pu = new PrefsUtils(context);

        // Read at call time, so the store chosen now is used; the base URL also serves as the
        // request namespace and as the SOAPAction prefix.
        String urlPrincipalWS = Utils.URLWSSRVLOJ;
        SoapEnvelope soapEnvelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(urlPrincipalWS, "LISTACAMPANHAS");
        soapEnvelope.implicitTypes = true;
        soapEnvelope.dotNet = true;
        soapEnvelope.setAddAdornments(false);
        request.addProperty("NOMEVENDEDOR", nomeVendedor);
        request.addProperty("TOKEN", pu.isLibToken());
        // Only the first character of the access profile is sent; an empty profile makes substring
        // throw before any request is made.
        request.addProperty("TIPOACESSO", pu.isPerfilAcesso().substring(0, 1));
        soapEnvelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(urlPrincipalWS + WSACTIONPROTHEUSLOJ, 15000);
        httpTransport.call(urlPrincipalWS + "/LISTACAMPANHAS", soapEnvelope);

        if (soapEnvelope.bodyIn instanceof SoapFault) {
            throw new Exception(((SoapFault) soapEnvelope.bodyIn).faultstring);
        }

        SoapObject result = (SoapObject) soapEnvelope.getResponse();

        if (result != null && result.getPropertyCount() > 0) {
            // Unlike the positional reads in BiometriaFacialService, status and message are looked
            // up here by property name.
            if (!result.getProperty("_STATUS").toString().equals("ok")) {
                throw new Exception(result.getProperty("_MENSAGEM").toString());
            }

            SoapObject campanhasSoap = (SoapObject) result.getProperty("ARETCAMPANHA");

            // Each child of ARETCAMPANHA is cast to SoapObject, and the list keeps the server's
            // order.
            for (int i = 0; i < campanhasSoap.getPropertyCount(); i++) {
                SoapObject campanhaObj = (SoapObject) campanhasSoap.getProperty(i);
                processarCampanha(campanhaObj, campanhaList);
            }
        }

        return campanhaList;
    }

    private static void processarCampanha(SoapObject campanhaObj, List<Campanha> campanhaList) {
        Campanha campanha = new Campanha();

        campanha.setTitulo(getSafeString(campanhaObj, "TITULO"));
        campanha.setDataInicio(getSafeString(campanhaObj, "INICIO"));
        campanha.setDataFim(getSafeString(campanhaObj, "FINAL"));
        campanha.setRegras(getSafeString(campanhaObj, "REGRA"));
        campanha.setTipoMetrica(getSafeString(campanhaObj,"METRICA"));
        // parseBoolean gives true only for the text true in any letter case, so T, 1 or a missing
        // field all give false.
        campanha.setAtiva(Boolean.parseBoolean(getSafeString(campanhaObj, "ATIVA")));

        // Without ARANK, setRanking is never called and the ranking keeps whatever value a new
        // Campanha starts with.
        if (campanhaObj.hasProperty("ARANK")) {
            SoapObject rankings = (SoapObject) campanhaObj.getProperty("ARANK");
            List<Participante> participanteList = new ArrayList<>();

            for (int j = 0; j < rankings.getPropertyCount(); j++) {
                SoapObject participanteObj = (SoapObject) rankings.getProperty(j);
                Participante participante = new Participante();

                participante.setPosicao(getSafeInt(participanteObj, "POSICAO"));
                participante.setNome(getSafeString(participanteObj, "NOME"));
                participante.setMetrica(getSafeDouble(participanteObj, "METRICA"));
                participante.setLoja(getSafeString(participanteObj, "LOJA"));
                participanteList.add(participante);
            }
            campanha.setRanking(participanteList);
        }

        campanhaList.add(campanha);
    }

    /**
     * A missing field becomes an empty string rather than null.
     */
    private static String getSafeString(SoapObject obj, String key) {
        return obj.hasProperty(key) ? obj.getProperty(key).toString() : "";
    }

    /**
     * Returns 0 for a missing or non-integer value; for example 3.0 or an empty string fail
     * parseInt and yield 0, which looks the same as a real position 0.
     */
    private static int getSafeInt(SoapObject obj, String key) {
        try {
            return obj.hasProperty(key) ? Integer.parseInt(obj.getProperty(key).toString()) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same defaulting as getSafeInt: 12.5 parses, while 12,5 with a comma fails and yields 0.0.
     */
    private static double getSafeDouble(SoapObject obj, String key) {
        try {
            return obj.hasProperty(key) ? Double.parseDouble(obj.getProperty(key).toString()) : 0.0;
        } catch (Exception e) {
            return 0.0;
        }
    }
}
