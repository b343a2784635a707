/*
 * Exercises the SOAP client through VendedorService and OrcamentoService against a real HTTP
 * server on a free local port. That checks the request body, the SOAPAction header and reply
 * parsing end to end. setUp points Utils.URLWSSRVLOJ at the server and stores the profile, token
 * and CPF that the client copies into each request. Each test sets status and reply before calling
 * a service, and the server's handler records what it received for the test to assert on
 * afterwards.
 */
package br.com.garrero.shoeloja_2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import br.com.garrero.shoeloja_2.StandInTest;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import br.com.garrero.shoeloja_2.dao.OrcamentoDao;
import br.com.garrero.shoeloja_2.model.Orcamento;
import br.com.garrero.shoeloja_2.model.Vendedor;
import br.com.garrero.shoeloja_2.utils.BloqAppException;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

/** The SOAP client as the services use it, against a local HTTP server. */
@RunWith(StandInTest.Runner.class)
public class SoapClientTest {
    private HttpServer server;
    /**
     * The body and SOAPAction header of the last request are written by the server's handler
     * thread and read by the test after the blocking service call returns.
     */
    private String request;
    private String soapAction;
    /**
     * The HTTP status and body to send back are read by the handler on every request, so a test
     * can change them between calls.
     */
    private int status;
    private String reply;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which the code reads back when building the
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
            // A reply must be set before any request reaches the handler. The exact byte length is
            // then sent as the Content-Length.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The service URL is static and shared, so every service call in this test reaches the
        // local server. The request namespace and SOAPAction are built from it too.
        Utils.URLWSSRVLOJ = "http://127.0.0.1:" + server.getAddress().getPort();
        context = RuntimeEnvironment.getApplication();
        PrefsUtils prefs = new PrefsUtils(context);
        // The "Gerente" profile is sent in the request as TIPOACESSO G.
        prefs.setPerfilAcesso("Gerente");
        prefs.setLibToken("TOKEN123");
        prefs.setCPF("52998224725");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    /**
     * Builds a CONSULTAVENDEDOR reply with HTTP 200. The empty VAZIO element between the fields
     * checks that the reader steps over an element it does not map.
     */
    private void answer(String mensagem, String status, String nome, String codigo) {
        this.status = 200;
        reply = envelope("<CONSULTAVENDEDORResponse xmlns=\"x\"><CONSULTAVENDEDORRESULT><MENSAGEM>" + mensagem
                + "</MENSAGEM><STATUS>" + status + "</STATUS><VAZIO/><NOME>" + nome + "</NOME><CODIGO>" + codigo
                + "</CODIGO></CONSULTAVENDEDORRESULT></CONSULTAVENDEDORResponse>");
    }

    @Test
    public void requestIsWrittenAndReplyRead() throws Exception {
        answer("", "ok", "Ana &amp; Cia", "000123");
        Vendedor vendedor = VendedorService.getVendedor(context, "000123", "APP");

        // The escaped &amp; in the reply comes back as a plain ampersand.
        assertEquals("Ana & Cia", vendedor.nome);
        assertEquals("000123", vendedor.codigo);
        // SOAPAction is the base URL, a slash, then the operation name.
        assertEquals(Utils.URLWSSRVLOJ + "/CONSULTAVENDEDOR", soapAction);
        assertTrue(request, request.contains("<CONSULTAVENDEDOR xmlns=\"" + Utils.URLWSSRVLOJ + "\">"
                + "<CODIGOVENDEDOR>000123</CODIGOVENDEDOR><TOKEN>TOKEN123</TOKEN><APPNOME>APP</APPNOME>"
                + "<TIPOACESSO>G</TIPOACESSO><CPF>52998224725</CPF></CONSULTAVENDEDOR>"));
    }

    @Test
    public void blockingStatusAndFaultBecomeErrors() throws Exception {
        // Status "bok" becomes a BloqAppException carrying the MENSAGEM text.
        answer("App bloqueado", "bok", "", "");
        try {
            VendedorService.getVendedor(context, "1", "APP");
            fail();
        } catch (BloqAppException e) {
            assertEquals("App bloqueado", e.getMessage());
        }

        // An HTTP 500 with a SOAP Fault becomes an ordinary exception whose message is the
        // faultstring, never a BloqAppException.
        status = 500;
        reply = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Token expirado</faultstring></soap:Fault>");
        try {
            VendedorService.getVendedor(context, "1", "APP");
            fail();
        } catch (BloqAppException e) {
            fail("a fault is no block");
        } catch (Exception e) {
            assertEquals("Token expirado", e.getMessage());
        }
    }

    @Test
    public void aBudgetTheServerHoldsBackStaysToBeSent() throws Exception {
        // Status "naok" with a message means the server holds the budget back.
        answer("Aguardando liberação", "naok", "", "");
        Orcamento orcamento = new Orcamento();
        orcamento.vendedor = "000101";
        orcamento.status = "A";
        orcamento.dataHora = new Date();
        orcamento.integrado = "N";
        // The saved row's id is kept on the object so the sync can refer to that stored budget.
        orcamento.id = new OrcamentoDao(context).salvar(orcamento);

        OrcamentoService.sincronizeOrcamento(context, orcamento);
        // The fresh database holds only this budget, so row 0 is it, still marked as not
        // integrated.
        assertEquals("N", new OrcamentoDao(context).listarTodos().get(0).integrado);
    }
}
