/*
 * Queries a customer's card credit limit and installment plans through the store's SOAP web
 * service, keyed by the code passed as cpf, and maps the reply into a Cartao. The request carries
 * the stored token and that code; a SoapFault or a status of "nok" becomes an Exception with the
 * server's text.
 */
package br.com.garrero.shoeloja_2.service;

import android.content.Context;

import br.com.garrero.shoeloja_2.model.Cartao;
import br.com.garrero.shoeloja_2.model.CartaoPlano;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.SoapEnvelope;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

public class CredsystemService {

    private static final String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ;
    private static final String WSACTIONPROTHEUSLOJ = "/ws_garrero/SINCMOBILEPROTHEUS.apw";

    /**
     * Reads the reply by position, not by name. Position 0 is the message, 1 the status, 2 the
     * plan list, 3 and 4 the limits, and 5 to 8 the holder, card number, situation and statement
     * due date. A reordering of fields on the server changes what lands in each field. An empty
     * reply or an unknown status returns a Cartao whose only set field is the empty plan list.
     */
    public static Cartao getLimiteCartao(Context context, String cpf) throws Exception {
        Cartao cartao;
        SoapEnvelope envelope;
        SoapObject creditoParam;
        String       URL, SOAP_ACTION, NAMESPACE;
        CartaoPlano  cartaoPlano;
        cartao = new Cartao();
        // Set up front so callers get an empty list rather than null when no plans come back.
        cartao.cartaoPlanos = new ArrayList<>();
        envelope = new SoapEnvelope(SoapEnvelope.VER11);
        NAMESPACE = Utils.URLWSSRVLOJ;
        creditoParam = new SoapObject(NAMESPACE, "CONSULTALIMITE");
        envelope.implicitTypes = true;
        envelope.dotNet = true;
        envelope.setAddAdornments(false);
        creditoParam.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        creditoParam.addProperty("CODIGO", cpf);
        envelope.setOutputSoapObject(creditoParam);

        URL = NAMESPACE + WSACTIONPROTHEUSLOJ;
        SOAP_ACTION = NAMESPACE + "/CONSULTALIMITE";
        // Blocking call with a 15000 ms timeout; it must run off Android's main thread.
        HttpTransportSE aht = new HttpTransportSE(URL, 15000);
        aht.call(SOAP_ACTION, envelope);

        if (envelope.bodyIn instanceof SoapFault) {
            SoapFault fault = (SoapFault) envelope.bodyIn;
            throw new Exception(fault.faultstring);
        }else {
            SoapObject parentResult1 = (SoapObject) envelope.getResponse();
            if (parentResult1.getPropertyCount() > 0) {
                String status = parentResult1.getProperty(1).toString();
                if (status.equals("ok")) {

                    cartao.nomeTitular      = parentResult1.getProperty(5).toString().trim();
                    cartao.numeroCartao     = parentResult1.getProperty(6).toString().trim();
                    cartao.situacao         = parentResult1.getProperty(7).toString().trim();
                    cartao.vctoExtrato      = parentResult1.getProperty(8).toString().trim();
                    // Values are trimmed before parsing; a non-numeric limit throws
                    // NumberFormatException.
                    cartao.limite           = Double.parseDouble(parentResult1.getProperty(3).toString().trim());
                    cartao.limiteSaque      = Double.parseDouble(parentResult1.getProperty(4).toString().trim());

                    // Plan entries are also positional, holding description, purchase value and
                    // installment value in that order.
                    if(parentResult1.getProperty(2) != null) {
                        SoapObject parentResult2 = (SoapObject) parentResult1.getProperty(2);
                        for (int i = 0; i < parentResult2.getPropertyCount(); i++) {
                            SoapObject childResult1 = (SoapObject) parentResult2.getProperty(i);
                            cartaoPlano = new CartaoPlano();
                            cartaoPlano.descricao   = childResult1.getProperty(0).toString().trim();
                            cartaoPlano.valorCompra = Double.parseDouble(childResult1.getProperty(1).toString().trim());
                            cartaoPlano.valorParcela = Double.parseDouble(childResult1.getProperty(2).toString().trim());
                            cartao.cartaoPlanos.add(cartaoPlano);
                        }
                    }
                } else if (status.equals("nok")) {
                    throw new Exception(parentResult1.getProperty(0).toString());
                }
            }
        }
        return cartao;
    }
}
