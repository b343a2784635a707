/*
 * Runs the biometric pre-authorization of a sale and two exchanges with the store's SOAP web
 * service, each on a new background thread, with results posted back to the UI thread.
 * iniciarAutenticacao fetches an access token, sends the pre-authorization and parses the JSON
 * reply into success, refusal or an unexpected-reply error. setBiometriaProtheus sends the sale
 * and pre-authorization data to the SOAP method BIOMETRIA, and getParametrosProtheus reads an
 * establishment and a machine code from BIOMETRIA_PARAMETROS. Every result reaches its callback
 * through the context held by the instance, and only when that context is an Activity.
 */
package br.com.garrero.shoeloja_2.service;

import android.app.Activity;
import android.content.Context;

import br.com.garrero.shoeloja_2.model.BiometriaDados;
import br.com.garrero.shoeloja_2.service.api.BiometriaAPI;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.SoapEnvelope;
import br.com.garrero.shoeloja_2.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

public class BiometriaFacialService {

    /**
     * Captured once from Utils.URLWSSRVLOJ when the class loads; the two SOAP methods read the
     * base URL again into a local of the same name instead.
     */
    private static final String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ;

    /**
     * Path appended to the store base URL to form the SOAP endpoint; the SOAPAction header is
     * built separately from the base URL and the method name.
     */
    private static final String WSACTIONPROTHEUSLOJ = "/ws_garrero/SINCMOBILEPROTHEUS.apw";

    /**
     * Used to read preferences and, when it is an Activity, to post each callback to the UI
     * thread.
     */
    private Context context;

    /**
     * Receives the biometric session values or a refusal text; cod_pre_autorizacao is the integer
     * under preAutorizacao in the pre-authorization reply.
     */
    public interface Callback {
        void onSuccess(String token, String accessToken, String urlToken, int cod_pre_autorizacao);
        void onError(String motivo);
    }

    public interface ProtheusCallback {
        void onSuccess(String mensagem);
        void onError(String erro);
    }

    public interface ParametrosCallback {
        void onSuccess(String estabelecimento, String codigoMaquina);
        void onError(String erro);
    }

    public BiometriaFacialService(Context context) {
        this.context = context;
    }

    /**
     * Returns at once while the work runs on a new thread. Any exception from the token call, its
     * JSON parsing or the pre-authorization call ends in onError with the exception message, which
     * may be null.
     */
    public void iniciarAutenticacao(String estabelecimento, String codigoMaquina, String cpf, double valor, int parcelas,
                                    String tipoParcelamento, Callback callback) {

        new Thread(()->{
            try {
                String tokenResponse = BiometriaAPI.obterToken();
                JSONObject json = new JSONObject(tokenResponse);

                // Throws JSONException when the token reply has no access_token, and the catch
                // below turns that into onError.
                String tokenValue = json.getString("access_token");

                String preResponse = BiometriaAPI.preAutorizacao(
                        tokenValue,
                        estabelecimento,
                        codigoMaquina,
                        cpf,
                        valor,
                        parcelas,
                        tipoParcelamento
                );

                processarResposta(preResponse, callback);


            } catch (Exception e) {
                notifyError(callback, e.getMessage());
            }
        }).start();
    }

    /**
     * Runs on the worker thread. Success needs both biometria and preAutorizacao keys; a reply
     * with only motivoNegacao becomes an error prefixed with Negado:, and any other reply reports
     * the whole raw body. A biometria object lacking token, acess_token or url, or a
     * preAutorizacao that is not an int, throws JSONException and goes to onError.
     */
    private void processarResposta(String response, Callback callback) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("biometria") && json.has("preAutorizacao")) {
                JSONObject biometria = json.getJSONObject("biometria");
                notifySuccess(callback,
                        biometria.getString("token"),
                        biometria.getString("acess_token"),
                        biometria.getString("url"),
                        json.getInt("preAutorizacao")
                );
            } else if (json.has("motivoNegacao")) {
                notifyError(callback, "Negado: " + json.getString("motivoNegacao"));
            } else {
                notifyError(callback, "Resposta inesperada da API: " + response);
            }
        } catch (JSONException e) {
            notifyError(callback, e.getMessage());
        }
    }

    /**
     * Posts to the UI thread only when context is an Activity; with any other Context the result
     * is dropped and the callback is never called. The other notify methods follow the same rule.
     */
    private void notifySuccess(Callback callback, String token, String acess_token, String url, int cod_pre_autorizacao) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() ->
                    callback.onSuccess(token, acess_token, url, cod_pre_autorizacao));
        }
    }

    private void notifyError(Callback callback, String mensagem) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() ->
                    callback.onError(mensagem));
        }
    }

    /**
     * Sends the sale data plus the stored token and seller name to BIOMETRIA. The reply is read by
     * position: index 1 must equal ok, index 0 then holds the error text and index 2 the success
     * message.
     */
    public void setBiometriaProtheus(BiometriaDados biometriaDados, ProtheusCallback callback){
        String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ; // the store chosen now, not the one at class load

        new Thread(() -> {
            try{

                String nameSpace = "";
                String methodName = "BIOMETRIA";
                String url = WSURLPROTHEUSLOJ + WSACTIONPROTHEUSLOJ;
                // Timeout for the HTTP transport in milliseconds, 15 seconds.
                int timeOut = 15000;

                SoapObject request = new SoapObject(nameSpace, methodName);
                request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
                request.addProperty("ORCAMENTO", biometriaDados.orcamento);
                request.addProperty("PREAUTORIZACAO", biometriaDados.preAutorizacao);
                // Numbers travel as their Java string form, so a valor of 150.0 goes out as 150.0
                // and parcelas 3 as 3.
                request.addProperty("VALORTOTAL", String.valueOf(biometriaDados.valor));
                request.addProperty("PARCELAS", String.valueOf(biometriaDados.parcelas));
                request.addProperty("TIPOPARCELAMENTO", biometriaDados.tipoParcelamento);
                request.addProperty("CPF", biometriaDados.cpf);
                request.addProperty("PDV", biometriaDados.codigoMaquina);
                request.addProperty("COMPROVANTE", biometriaDados.comprovante);
                request.addProperty("NOMEVENDEDOR", new PrefsUtils(context).isNomeVendedor());

                // These envelope settings leave type attributes and adornments out of the XML,
                // matching the envelope built in getParametrosProtheus.
                SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(request);
                envelope.setAddAdornments(false);

                HttpTransportSE httpTransportSE = new HttpTransportSE(url, timeOut);
                httpTransportSE.debug = true;
                // The SOAPAction is the base URL plus /BIOMETRIA, not the endpoint URL used by the
                // transport.
                httpTransportSE.call(WSURLPROTHEUSLOJ + "/" + methodName, envelope);

                // A SOAP fault becomes an exception carrying its faultstring, which the catch
                // reports through onError.
                if(envelope.bodyIn instanceof SoapFault)
                    throw new Exception(((SoapFault) envelope.bodyIn).faultstring);

                SoapObject soapResponse = (SoapObject) envelope.getResponse();
                // With zero properties in the reply neither callback is called, so the caller
                // hears nothing back.
                if(soapResponse.getPropertyCount() > 0){
                    if(!soapResponse.getProperty(1).toString().equals("ok"))
                        throw new Exception(soapResponse.getProperty(0).toString());

                    String mensagem = soapResponse.getProperty(2).toString();
                    notifyProtheusSuccess(callback, mensagem);
                }
            } catch (Exception e){
                notifyProtheusError(callback, e.getMessage());
            }
        }).start();

    }

    private void notifyProtheusError(ProtheusCallback callback, String erro) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> callback.onError(erro));
        }
    }

    private void notifyProtheusSuccess(ProtheusCallback callback, String mensagem) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> callback.onSuccess(mensagem));
        }
    }


    /**
     * Asks BIOMETRIA_PARAMETROS for this store's values, sending the stored token and the store
     * code as FILIAL. As in setBiometriaProtheus, index 1 must be ok and index 0 holds the error;
     * a reply with fewer than four properties throws from getProperty and ends in onError.
     */
    public void getParametrosProtheus(ParametrosCallback callback) {
        String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ; // the store chosen now, not the one at class load
        new Thread(() -> {
            try{

                String nameSpace = "";
                String methodName = "BIOMETRIA_PARAMETROS";
                String url = WSURLPROTHEUSLOJ + WSACTIONPROTHEUSLOJ;
                int timeOut = 15000;

                SoapObject request = new SoapObject(nameSpace, methodName);
                request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
                request.addProperty("FILIAL", new PrefsUtils(context).isCodLoja());

                SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(request);
                envelope.setAddAdornments(false);

                HttpTransportSE httpTransportSE = new HttpTransportSE(url, timeOut);
                httpTransportSE.debug = true;
                httpTransportSE.call(WSURLPROTHEUSLOJ + "/" + methodName, envelope);

                if(envelope.bodyIn instanceof SoapFault)
                    throw new Exception(((SoapFault) envelope.bodyIn).faultstring);

                // The cast throws ClassCastException when the reply body is not an object, and
                // that too ends in onError.
                SoapObject soapResponse = (SoapObject) envelope.getResponse();
                if(soapResponse.getPropertyCount() > 0){
                    if(!soapResponse.getProperty(1).toString().equals("ok"))
                        throw new Exception(soapResponse.getProperty(0).toString());

                    // The establishment comes from index 3 and the machine code from index 2, the
                    // reverse of their order in onSuccess. Both are trimmed.
                    String estabelecimento = soapResponse.getProperty(3).toString().trim();
                    String codigoMaquina = soapResponse.getProperty(2).toString().trim();

                    notifyParametrosSuccess(callback, estabelecimento, codigoMaquina);
                }
            } catch (Exception e){
                notifyParametrosError(callback, e.getMessage());
            }
        }).start();
    }

    private void notifyParametrosError(ParametrosCallback callback, String mensagem) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> callback.onError(mensagem));
        }
    }

    private void notifyParametrosSuccess(ParametrosCallback callback, String estabelecimento, String codigoMaquina) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> callback.onSuccess(estabelecimento, codigoMaquina));
        }
    }
}
