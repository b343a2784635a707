/*
 * Fetches salesperson data for the current store, either from a SOAP web service or, when the
 * store URL matches the fallback REST address built from the stored store code, from a Retrofit
 * API. Every call is blocking and static and rebuilds its own envelope or HTTP client, so nothing
 * is shared between calls except the values read from PrefsUtils. SOAP replies follow one
 * convention: property 1 holds a status word and property 0 holds a message, and each method maps
 * that status to a result or an exception.
 */
package br.com.garrero.shoeloja_2.service;

import br.com.garrero.shoeloja_2.BuildConfig;
import android.content.Context;

import br.com.garrero.shoeloja_2.model.Vendedor;
import br.com.garrero.shoeloja_2.model.VendedorResponse;
import br.com.garrero.shoeloja_2.model.VendedorShopBag;
import br.com.garrero.shoeloja_2.service.api.SincMobileProtheus;
import br.com.garrero.shoeloja_2.utils.BloqAppException;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.SoapEnvelope;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Stateless helper: each method reads the store URL and preferences when it is called, so a
 * changed token or store code takes effect on the next call.
 */
public class VendedorService {
    private final static String WSURLPROTHEUSLOJ = Utils.URLWSSRVLOJ;
    /**
     * Appended to the store URL to form the SOAP endpoint, while the bare store URL serves as both
     * the namespace and the prefix of the SOAP action.
     */
    private final static String WSACTIONPROTHEUSLOJ = "/ws_loja/SINCMOBILEPROTHEUS.apw";

    /**
     * Returns the salesperson for the given code; on an unrecognised SOAP status or an
     * unsuccessful REST reply it returns an empty Vendedor rather than null, so callers must check
     * its fields.
     */
    public static Vendedor getVendedor(Context context, String codigo, String nomeApp) throws Exception {
        // Read on every call so that a change to the shared store URL takes effect without
        // reinstantiation.
        String urlLoja = Utils.URLWSSRVLOJ;
        Vendedor vendedor = new Vendedor();
        // Lojas cujo endereço é o do servidor REST usam a API Retrofit; as demais, o WebService SOAP
        if (!Objects.equals(urlLoja, BuildConfig.REST_CONTIGENCIA+new PrefsUtils(context).isCodLoja()+"/")) {
            SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
            SoapObject request = new SoapObject(urlLoja, "CONSULTAVENDEDOR");
            // The envelope is sent as SOAP 1.1 with implicit types, .NET style and no adornments,
            // and the same three settings are repeated in every SOAP method here.
            envelope.implicitTypes = true;
            envelope.dotNet = true;
            envelope.setAddAdornments(false);
            request.addProperty("CODIGOVENDEDOR", codigo);
            request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
            request.addProperty("APPNOME", nomeApp);
            // Only the first character of the access profile is sent; an empty profile makes
            // substring throw StringIndexOutOfBoundsException before any network call.
            request.addProperty("TIPOACESSO", new PrefsUtils(context).isPerfilAcesso().substring(0, 1));
            request.addProperty("CPF", new PrefsUtils(context).isCPF());
            envelope.setOutputSoapObject(request);
            // The transport timeout is in milliseconds, so SOAP calls give up after 15 seconds,
            // unlike the 120-second REST timeouts below.
            HttpTransportSE httpTransport = new HttpTransportSE(urlLoja + WSACTIONPROTHEUSLOJ, 15000);
            httpTransport.call(urlLoja + "/CONSULTAVENDEDOR", envelope);
            // A SOAP fault arrives in bodyIn instead of being thrown, so it has to be checked
            // before getResponse is cast to SoapObject.
            Object resposta = envelope.bodyIn;
            if (resposta instanceof SoapFault) {
                SoapFault sf = (SoapFault) resposta;
                throw new Exception(sf.faultstring);
            } else {
                // Replies with no properties skip every branch and leave the empty Vendedor to be
                // returned.
                SoapObject soap = (SoapObject) envelope.getResponse();
                if (soap.getPropertyCount() > 0) {
                    if (soap.getProperty(1).toString().equals("ok")) {
                        vendedor.codigo = soap.getProperty(4).toString();
                        vendedor.nome = soap.getProperty(3).toString();
                        vendedor.status = soap.getProperty(1).toString();
                    } else if (soap.getProperty(1).toString().equals("bok") || soap.getProperty(1).toString().equals("naok")) {
                        // The statuses bok and naok raise BloqAppException instead of a plain
                        // Exception, letting callers tell a blocked app apart from an ordinary
                        // error.
                        throw new BloqAppException(soap.getProperty(0).toString());
                    } else if (soap.getProperty(1).toString().equals("nok") || soap.getProperty(1).toString().equals("sok")) {
                        // Any status other than ok, bok, naok, nok or sok falls through without an
                        // exception.
                        throw new Exception(soap.getProperty(0).toString());
                    }
                }
            }
        }else {
            // The interceptor adds the identifying headers and Basic authorization to every
            // request made through this client; its lambda reads preferences when a request is
            // sent, not when the client is built.
            OkHttpClient httpClient = new OkHttpClient().newBuilder()
                    .addInterceptor(chain -> chain.proceed(
                            chain.request()
                                    .newBuilder()
                                    .addHeader("CODVENDEDOR", codigo)
                                    .addHeader("APPNOME", nomeApp)
                                    .addHeader("TOKEN", new PrefsUtils(context).isLibToken())
                                    .addHeader("TIPOACESSO", new PrefsUtils(context).isPerfilAcesso().substring(0, 1))
                                    .addHeader("CPF", new PrefsUtils(context).isCPF())
                                    .addHeader("Authorization", Credentials.basic("ADMIN", "<API_PASSWORD>"))
                                    .build()
                    ))
                    .readTimeout(120L, TimeUnit.SECONDS)
                    .connectTimeout(120L, TimeUnit.SECONDS)
                    .build();
            // The base URL comes from Utils.getfil for the stored store code, and execute runs the
            // request on the calling thread, so this must not be called on the Android main
            // thread.
            Response<Vendedor> response = new Retrofit.Builder()
                    .client(httpClient)
                    .baseUrl(Utils.getfil(new PrefsUtils(context).isCodLoja(), true))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(SincMobileProtheus.class)
                    .getVendedor()
                    .execute();
            // A non-2xx status or an empty body leaves the empty Vendedor in place instead of
            // throwing.
            if (response.isSuccessful() && response.body() != null) {
                vendedor = response.body();
            }
        }
        // Holds either the SOAP fields code, name and status ("ok"), the whole REST body, or an
        // empty object.
        return vendedor;
    }

    /**
     * Unlike getVendedor, this returns null when the status is unknown or the REST call fails, so
     * callers must null-check the result.
     */
    public static Vendedor getExtratoVendedor(Context context, String codigo, String datade, String dataate) throws Exception {
        String urlLoja = Utils.URLWSSRVLOJ;
        Vendedor vendedor = null;
        PrefsUtils preferencias = new PrefsUtils(context);
        // For example, with store code 12 the REST branch is taken only when the store URL equals
        // REST_CONTIGENCIA followed by "12/"; without the trailing slash the SOAP branch runs.
        if (!Objects.equals(urlLoja, BuildConfig.REST_CONTIGENCIA+preferencias.isCodLoja()+"/")) {
            SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
            SoapObject request = new SoapObject(urlLoja, "EXTRATOVENDEDOR");
            envelope.implicitTypes = true;
            envelope.dotNet = true;
            envelope.setAddAdornments(false);
            request.addProperty("CODIGOVENDEDOR", codigo);
            request.addProperty("DATADE", datade);
            request.addProperty("DATAATE", dataate);
            request.addProperty("TOKEN", preferencias.isLibToken());
            request.addProperty("TIPOACESSO", preferencias.isPerfilAcesso().substring(0, 1));
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransport = new HttpTransportSE(urlLoja + WSACTIONPROTHEUSLOJ, 15000);
            httpTransport.call(urlLoja + "/EXTRATOVENDEDOR", envelope);
            Object resposta = envelope.bodyIn;
            if (resposta instanceof SoapFault) {
                SoapFault sf = (SoapFault) resposta;
                throw new Exception(sf.faultstring);
            } else {
                SoapObject soap = (SoapObject) envelope.getResponse();
                if (soap.getPropertyCount() > 0) {
                    // On ok the numbers sit at fixed positions (sold value 22, quota 19, PA 5,
                    // ticket 14, apparel share 6, attendances 9); a non-numeric value throws
                    // NumberFormatException.
                    if (soap.getProperty(1).toString().equals("ok")) {
                        vendedor = new Vendedor();
                        vendedor.valorVendido = Double.parseDouble(soap.getProperty(22).toString());
                        vendedor.cota = Double.parseDouble(soap.getProperty(19).toString());
                        vendedor.pa = Double.parseDouble(soap.getProperty(5).toString());
                        vendedor.ticket = Double.parseDouble(soap.getProperty(14).toString());
                        vendedor.pctConfeccao = Double.parseDouble(soap.getProperty(6).toString());
                        // The PA and ticket flags are upper-cased and trimmed, but the apparel
                        // flag at position 2 is kept exactly as received.
                        vendedor.paOk = soap.getProperty(3).toString().toUpperCase().trim();
                        vendedor.ticketOk = soap.getProperty(4).toString().toUpperCase().trim();
                        vendedor.confeccaoOk = soap.getProperty(2).toString();
                        vendedor.atendimento = Integer.parseInt(soap.getProperty(9).toString());
                    } else if (soap.getProperty(1).toString().equals("sok")) {
                        // Status sok carries only the quota, found at position 3 instead of 19,
                        // and every other field keeps its default.
                        vendedor = new Vendedor();
                        vendedor.cota = Double.parseDouble(soap.getProperty(3).toString());
                    } else if (soap.getProperty(1).toString().equals("nok")) {
                        // Only nok raises an error here; any other status returns null.
                        throw new Exception(soap.getProperty(0).toString());
                    }
                }
            }
        }else {
            // The same header scheme as getVendedor but with the date range and without the CPF
            // header.
            OkHttpClient httpClient = new OkHttpClient().newBuilder()
                    .addInterceptor(chain -> chain.proceed(
                            chain.request()
                                    .newBuilder()
                                    .addHeader("CODVENDEDOR", codigo)
                                    .addHeader("DATADE", datade)
                                    .addHeader("DATAATE", dataate)
                                    .addHeader("TOKEN", preferencias.isLibToken())
                                    .addHeader("TIPOACESSO", preferencias.isPerfilAcesso().substring(0, 1))
                                    .addHeader("Authorization", Credentials.basic("ADMIN", "<API_PASSWORD>"))
                                    .build()
                    ))
                    .readTimeout(120L, TimeUnit.SECONDS)
                    .connectTimeout(120L, TimeUnit.SECONDS)
                    .build();
            Response<Vendedor> response = new Retrofit.Builder()
                    .client(httpClient)
                    .baseUrl(Utils.getfil(preferencias.isCodLoja(), true))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(SincMobileProtheus.class)
                    .getExtrato()
                    .execute();
            // The REST body replaces the whole object, so its fields depend solely on the JSON
            // mapping of Vendedor.
            if (response.isSuccessful() && response.body() != null) {
                vendedor = response.body();
            }
        }
        return vendedor;
    }

    /**
     * Always uses SOAP, whatever the store URL, and returns the ranking position from property 2.
     */
    public static Integer getPosicao(Context context, String codigo, String datade, String dataate) throws Exception {
        String urlLoja = Utils.URLWSSRVLOJ;
        PrefsUtils preferencias = new PrefsUtils(context);
        // Stays 0 when the reply is empty or the status is neither ok nor nok, so 0 cannot be told
        // apart from a missing ranking.
        Integer posicao = 0;
        SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(urlLoja, "POSICAOVENDEDOR");
        envelope.implicitTypes = true;
        envelope.dotNet = true;
        envelope.setAddAdornments(false);
        request.addProperty("CODIGOVENDEDOR", codigo);
        request.addProperty("DATADE", datade);
        request.addProperty("DATAATE", dataate);
        request.addProperty("TOKEN", preferencias.isLibToken());
        request.addProperty("TIPOACESSO", preferencias.isPerfilAcesso().substring(0, 1));
        envelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(urlLoja + WSACTIONPROTHEUSLOJ, 15000);
        httpTransport.call(urlLoja + "/POSICAOVENDEDOR", envelope);
        Object resposta = envelope.bodyIn;
        if (resposta instanceof SoapFault) {
            SoapFault sf = (SoapFault) resposta;
            throw new Exception(sf.faultstring);
        } else {
            SoapObject soap = (SoapObject) envelope.getResponse();
            if (soap.getPropertyCount() > 0) {
                if (soap.getProperty(1).toString().equals("ok")) {
                    // Parsed as an int, so a non-numeric position throws NumberFormatException.
                    posicao = Integer.parseInt(soap.getProperty(2).toString());
                } else if (soap.getProperty(1).toString().equals("nok")) {
                    throw new Exception(soap.getProperty(0).toString());
                }
            }
        }
        return posicao;
    }

    /**
     * Always uses SOAP and sends no salesperson code; it counts salespeople over the date range.
     */
    public static Integer getQntVendedores(Context context, String datade, String dataate) throws Exception {
        String urlLoja = Utils.URLWSSRVLOJ;
        PrefsUtils preferencias = new PrefsUtils(context);
        Integer quantidade = 0;
        SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(urlLoja, "CONSULTAQNTVENDEDORES");
        envelope.implicitTypes = true;
        envelope.dotNet = true;
        envelope.setAddAdornments(false);
        request.addProperty("DATADE", datade);
        request.addProperty("DATAATE", dataate);
        request.addProperty("TOKEN", preferencias.isLibToken());
        // A new PrefsUtils is created here, though the one above reads the same preferences.
        request.addProperty("TIPOACESSO", new PrefsUtils(context).isPerfilAcesso().substring(0, 1));
        envelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(urlLoja + WSACTIONPROTHEUSLOJ, 15000);
        httpTransport.call(urlLoja + "/CONSULTAQNTVENDEDORES", envelope);
        Object resposta = envelope.bodyIn;
        if (resposta instanceof SoapFault) {
            SoapFault sf = (SoapFault) resposta;
            throw new Exception(sf.faultstring);
        } else {
            SoapObject soap = (SoapObject) envelope.getResponse();
            if (soap.getPropertyCount() > 0) {
                if (soap.getProperty(1).toString().equals("ok")) {
                    // The count comes from property 2, and an unrecognised status keeps the
                    // default of 0.
                    quantidade = Integer.parseInt(soap.getProperty(2).toString());
                } else if (soap.getProperty(1).toString().equals("nok")) {
                    throw new Exception(soap.getProperty(0).toString());
                }
            }
        }
        return quantidade;
    }

    /**
     * Builds the per-attendant sales ranking for the date range and returns an empty list when the
     * reply has no properties or the REST call fails.
     */
    public static List<Vendedor> getVendasAtendentes(Context context, String datade, String dataate) throws Exception {
        String urlLoja = Utils.URLWSSRVLOJ;
        List<Vendedor> vendedores = new ArrayList<>();
        PrefsUtils preferencias = new PrefsUtils(context);
        // The same store-URL test as the other methods picks between SOAP and the REST ranking
        // endpoint.
        if (!Objects.equals(urlLoja, BuildConfig.REST_CONTIGENCIA+preferencias.isCodLoja()+"/")) {
            SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
            SoapObject request = new SoapObject(urlLoja, "CONSULTAVNDATENDENTES");
            envelope.implicitTypes = true;
            envelope.dotNet = true;
            envelope.setAddAdornments(false);
            request.addProperty("DATADE", datade);
            request.addProperty("DATAATE", dataate);
            request.addProperty("TOKEN", preferencias.isLibToken());
            request.addProperty("TIPOACESSO", new PrefsUtils(context).isPerfilAcesso().substring(0, 1));
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransport = new HttpTransportSE(urlLoja + WSACTIONPROTHEUSLOJ, 15000);
            httpTransport.call(urlLoja + "/CONSULTAVNDATENDENTES", envelope);
            Object resposta = envelope.bodyIn;
            if (resposta instanceof SoapFault) {
                SoapFault sf = (SoapFault) resposta;
                throw new Exception(sf.faultstring);
            } else {
                SoapObject soap = (SoapObject) envelope.getResponse();
                if (soap.getPropertyCount() > 0) {
                    if (soap.getProperty(1).toString().equals("ok")) {
                        // Property 2 of the reply is itself a SoapObject whose children are one
                        // record per attendant.
                        SoapObject lista = (SoapObject) soap.getProperty(2);
                        for (int i = 0; i < lista.getPropertyCount(); i++) {
                            SoapObject vendat = (SoapObject) lista.getProperty(i);
                            Vendedor vendedor = new Vendedor();
                            // Record fields are read by name, not position, so their order in the
                            // reply does not matter, but a missing name or a non-numeric value
                            // throws.
                            vendedor.codigo = vendat.getProperty("CODVENDEDOR").toString();
                            vendedor.nome = vendat.getProperty("NOMEVENDEDOR").toString();
                            vendedor.pa = Double.parseDouble(vendat.getProperty("PA").toString());
                            vendedor.posicao = Integer.parseInt(vendat.getProperty("POSICAO").toString());
                            vendedor.ticket = Double.parseDouble(vendat.getProperty("TICKET").toString());
                            vendedor.valorVendido = Double.parseDouble(vendat.getProperty("VENDAS").toString());
                            vendedor.quantidade = Integer.parseInt(vendat.getProperty("QUANTIDADE").toString());
                            vendedor.medio = Double.parseDouble(vendat.getProperty("PMPV").toString());
                            vendedor.meta = Double.parseDouble(vendat.getProperty("META").toString());
                            vendedor.atendimento = Integer.parseInt(vendat.getProperty("ATENDIMENTO").toString());
                            vendedores.add(vendedor);
                        }
                    } else {
                        // Unlike the single-record methods, every status other than ok throws
                        // here, with property 0 as the message.
                        throw new Exception(soap.getProperty(0).toString());
                    }
                }
            }
        }else {
            Vendedor vendat = new Vendedor();
            OkHttpClient httpClient = new OkHttpClient().newBuilder()
                    .addInterceptor(chain -> chain.proceed(
                            chain.request()
                                    .newBuilder()
                                    .addHeader("DATADE", datade)
                                    .addHeader("DATAATE", dataate)
                                    .addHeader("TOKEN", new PrefsUtils(context).isLibToken())
                                    .addHeader("TIPOACESSO", new PrefsUtils(context).isPerfilAcesso().substring(0, 1))
                                    .addHeader("Authorization", Credentials.basic("ADMIN", "<API_PASSWORD>"))
                                    .build()
                    ))
                    .readTimeout(120L, TimeUnit.SECONDS)
                    .connectTimeout(120L, TimeUnit.SECONDS)
                    .build();
            Response<VendedorResponse> response = new Retrofit.Builder()
                    .client(httpClient)
                    .baseUrl(Utils.getfil(new PrefsUtils(context).isCodLoja(), true))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(SincMobileProtheus.class)
                    .getRankAtendentes()
                    .execute();
            // The REST list comes from VendedorResponse, and a null list is skipped so the method
            // still returns an empty list.
            if (response.isSuccessful() && response.body() != null) {
                VendedorResponse responseData = response.body();
                if (responseData.getVendedores() != null) {
                    vendedores.addAll(responseData.getVendedores());
                }
            }
        }
        return vendedores;
    }

    /**
     * Always uses SOAP and sends only the token, returning a name-and-code pair per salesperson.
     */
    public static List<VendedorShopBag> getVendedores(Context context) throws Exception {
        String urlLoja = Utils.URLWSSRVLOJ;
        List<VendedorShopBag> vendedores = new ArrayList<>();
        SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject(urlLoja, "CONSULTAVENDEDORES");
        envelope.implicitTypes = true;
        envelope.dotNet = true;
        envelope.setAddAdornments(false);
        request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        envelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(urlLoja + WSACTIONPROTHEUSLOJ, 15000);
        httpTransport.call(urlLoja + "/CONSULTAVENDEDORES", envelope);
        Object resposta = envelope.bodyIn;
        if (resposta instanceof SoapFault) {
            SoapFault sf = (SoapFault) resposta;
            throw new Exception(sf.faultstring);
        } else {
            SoapObject soap = (SoapObject) envelope.getResponse();
            if (soap.getPropertyCount() > 0) {
                if (soap.getProperty(1).toString().equals("ok")) {
                    SoapObject lista = (SoapObject) soap.getProperty(2);
                    for (int i = 0; i < lista.getPropertyCount(); i++) {
                        SoapObject vendat = (SoapObject) lista.getProperty(i);
                        VendedorShopBag vendedor = new VendedorShopBag();
                        // These records are read by position: name at 0 and code at 1.
                        vendedor.nome = vendat.getProperty(0).toString();
                        vendedor.codigo = vendat.getProperty(1).toString();
                        vendedores.add(vendedor);
                    }
                } else {
                    // Any non-ok status throws with the server message from property 0.
                    throw new Exception(soap.getProperty(0).toString());
                }
            }
        }
        // Empty when the reply has no properties or the list has no children.
        return vendedores;
    }
}
