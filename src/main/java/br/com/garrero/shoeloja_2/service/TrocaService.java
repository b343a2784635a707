package br.com.garrero.shoeloja_2.service;

import android.content.Context;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.dao.ProdutoTrocaDao;
import br.com.garrero.shoeloja_2.dao.TrocaDao;
import br.com.garrero.shoeloja_2.model.Autorizador;
import br.com.garrero.shoeloja_2.model.Cliente;
import br.com.garrero.shoeloja_2.model.Orcamento;
import br.com.garrero.shoeloja_2.model.Produto;
import br.com.garrero.shoeloja_2.model.ProdutoCupom;
import br.com.garrero.shoeloja_2.model.Troca;
import br.com.garrero.shoeloja_2.model.Vendedor;
import br.com.garrero.shoeloja_2.utils.BloqAppException;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.SoapEnvelope;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Static service for exchanges: it keeps the local SQLite tables and the Protheus SOAP service in
 * step. Every web call blocks for up to 15000 ms, so callers must run these methods off the
 * Android main thread.
 */
public class TrocaService {

    private static final String WSURLPROTHEUSLOJ       = Utils.URLWSSRVLOJ;
    private static final String WSACTIONPROTHEUSLOJ    = "/ws_garrero/SINCMOBILEPROTHEUS.apw";
    /**
     * Holds the last LCUPOM seen in a LISTATROCA response. It is only overwritten when a response
     * carries that property, so an older value survives later calls that omit it. It is shared by
     * every caller.
     */
    public  static       String lcupom                 = null;

    // deleta trocas
    public static void deletarTrocas(Context context) throws Exception {

        //excluindo os produtos da troca no banco local
        new ProdutoTrocaDao(context).deletar();
        // Products are deleted before the headers. All local exchanges are removed, whether
        // integrated or not.
        new TrocaDao(context).deletar();

    }

    //obtendo trocas
    public static List<Troca> getTrocas(Context context, int indexStatus, boolean isTrocaProthues) throws Exception {

        //recuperando o código do vendedor nas preferências
        String codVendedor = new PrefsUtils(context).isCodVendedor();

        //indica que a requisição deve ser feita para o protheus
        if(isTrocaProthues) {
            //obtendo a lista de trocas da API do protheus
            List<Troca> mListTroca = getTrocasFromWebService(context, codVendedor, Utils.getDataAtual());

            //se existirem trocas vindas do protheus
            if(mListTroca.size() > 0) {
                //atualizando status da troca já salva no banco ou gravando uma nova
                for (Troca troca : mListTroca) {
                    Troca trocaAux =  new TrocaDao(context).buscaPorCodigo(troca.codigo);

                    // Only status, authorization flag, authorizer and budget code are refreshed on
                    // a row already stored. Client, products and values from the server are
                    // ignored, and the stored row must already have non-null autorizador and
                    // orcamento.
                    if(trocaAux != null){
                        trocaAux.status = troca.status;
                        trocaAux.autorizado = troca.autorizado;
                        trocaAux.autorizador.codigo = troca.autorizador.codigo;
                        trocaAux.autorizador.nome = troca.autorizador.nome;
                        trocaAux.orcamento.codigo = troca.orcamento.codigo;
                        new TrocaDao(context).salvar(trocaAux);
                    }else{
                        // An unknown code is inserted with its products. It is already marked
                        // integrated, so setTroca does not send it back to Protheus.
                        setTroca(context, troca);
                    }

                }
            }
        }

        //obtendo as trocas do banco de de dados
        List<Troca>  listTrocas = getTrocasFromBanco(context,indexStatus,codVendedor);

        //retornando a lista de trocas
        return listTrocas;
    }


    //sincroniza troca
    public static void sincronizeTroca(Context context, Troca troca) throws Exception {

        //enviando troca para o protheus via api
        String codTroca =  setTrocaFromWebService(context,troca);

        //salvando código da troca no banco de dados
        if(codTroca != null){
            // Only a non-null code marks the exchange integrated. On null it stays not integrated
            // so it can be sent again. An exception from the web call propagates before anything
            // is saved.
            troca.codigo = codTroca;
            troca.integrado = (Utils.getStatusIntegrado(R.string.status_integrado_sim));
            new TrocaDao(context).salvar(troca);
        }
    }

    /**
     * Null until some LISTATROCA response carries LCUPOM.
     */
    public static String getLcupom() {return lcupom;}

    //retornando trocas do banco;
    private static List<Troca> getTrocasFromBanco(Context context, int indexStatus, String codVendedor) throws Exception {

        //obtendo status da troca
        String statusTroca = Utils.getStatusTroca(indexStatus);

        //obtendo a lista de trocas
        List<Troca> mListTrocas;

        //retornando trocas de acordo com o perfil de acesso
        if(new PrefsUtils(context).isPerfilAcesso().substring(0,1).equals(Utils.getTpAcesso(R.string.gerente)) ||
           new PrefsUtils(context).isPerfilAcesso().substring(0,1).equals(Utils.getTpAcesso(R.string.escritorio)) ||
           new PrefsUtils(context).isPerfilAcesso().substring(0,1).equals(Utils.getTpAcesso(R.string.setor))){
            // Manager, office and sector profiles see every exchange with the status. Any other
            // profile sees only the seller's own. The stored profile must be non-empty, because
            // substring(0,1) throws on an empty string.
            mListTrocas = new TrocaDao(context).listarTodosPorStatus(statusTroca);
        }else{
            mListTrocas = new TrocaDao(context).listarTodosPorStatusVendedor(statusTroca,codVendedor);
        }

        //obtendo lista de itens da troca
        for (Troca itemTroca : mListTrocas) {
            //obtendo os produtos da troca
            itemTroca.produtos  = new ProdutoTrocaDao(context).listarPorTroca(itemTroca.id);
        }

        //retornando lista de trocas
        return mListTrocas;
    }

    //envia nova troca para o banco de dados
    public static String setTroca(Context context, Troca troca) throws Exception {
        //salvando em base sqlite
        long id = new TrocaDao(context).salvar(troca);

        //retornando o id gravado
        if (id > 0) {
            // The row id must be set before the products are saved, because each product row is
            // linked by troca.id and the web call sends the same id as IDAPP.
            troca.id = id;

            //gravanto os produtos no banco local
            for (Produto produtoTroca : troca.produtos) {
                // Each product keeps its new local id, which is later sent as the product IDAPP.
                produtoTroca.id =  new ProdutoTrocaDao(context).salvar(produtoTroca, troca.id);
            }

        } else {
            // A failed header insert stops before any product row or web call.
            throw new Exception("Erro ao gravar a troca!");
        }

        //enviando troca para o /Protheus
        String codTroca = "";

        //enviando troca para o protheus via api
        if (troca.integrado.equals(Utils.getStatusIntegrado(R.string.status_integrado_nao))) {
            // Only exchanges not yet integrated are sent. Rows coming from Protheus already carry
            // the integrated status and are stored without a round trip.
            codTroca = setTrocaFromWebService(context, troca);

            //salvando novamente os dados com o codigo da troca enviada
            if (codTroca != null) {
                troca.codigo = codTroca;
                troca.integrado = (Utils.getStatusIntegrado(R.string.status_integrado_sim));
                new TrocaDao(context).salvar(troca);
                return "Troca incluída";
            }

        }

        // An empty result means the exchange was stored locally only. Either it was already
        // integrated, or the server answer had no "ok" status.
        return "";
    }

    //enviando nova troca para o protheus
    private static String setTrocaFromWebService(Context context, Troca itemTroca) throws Exception {

        //obtendo url de comunicação
        String url = Utils.URLWSSRVLOJ;

        //produtos da troca
        SoapObject sopProdutos = new SoapObject("", "APPPRODUTOS");
        // The nesting is APPPRODUTOS, holding a single AAPPPRODUTO, which holds one APPPRODUTO per
        // item. The element names and this shape are what the server receives.
        SoapObject sopProduto = new SoapObject("", "AAPPPRODUTO");
        sopProdutos.addSoapObject(sopProduto);

        //obtendo os produtos da troca
        for (int i = 0; i < itemTroca.produtos.size(); i++) {
            SoapObject produto = new SoapObject("", "APPPRODUTO");
            produto.addProperty("IDAPP", itemTroca.produtos.get(i).id);
            // IDORCAMENTO carries the local exchange id, the same value as the header IDAPP.
            produto.addProperty("IDORCAMENTO", itemTroca.id);
            produto.addProperty("CODIGO", itemTroca.produtos.get(i).codigo);
            produto.addProperty("DESCRICAO", itemTroca.produtos.get(i).descricao);
            // Decimals go as String.valueOf text, so 12.5 is sent as "12.5" with a dot whatever
            // the device locale.
            produto.addProperty("VALORUNITARIO", String.valueOf(itemTroca.produtos.get(i).valorUnitario));
            produto.addProperty("QUANTIDADE", itemTroca.produtos.get(i).quantidade);
            produto.addProperty("VALORITEM", String.valueOf(itemTroca.produtos.get(i).valorItem));
            produto.addProperty("LOJAORIG", itemTroca.produtos.get(i).lojaOrigem);
            produto.addProperty("ORCAMENTOORIG", itemTroca.produtos.get(i).orcamentoOrigem);
            sopProduto.addSoapObject(produto);
        }

        //cabeçalha da troca
        SoapObject request = new SoapObject("", "RECEBETROCA");
        request.addProperty("IDAPP", itemTroca.id);
        request.addProperty("VENDEDOR", itemTroca.vendedor.codigo);
        request.addProperty("CLIENTENOME", itemTroca.cliente.nome);
        request.addProperty("CLIENTETEL", itemTroca.cliente.telefone);
        request.addProperty("CLIENTECPF", itemTroca.cliente.cpf);
        request.addProperty("DATAHORA", new SimpleDateFormat(Utils.formatoDataHora()).format(itemTroca.emissao));
        request.addProperty("VALORTROCA", String.valueOf(itemTroca.valorTroca));
        request.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        request.addProperty("APPPRODUTOS", sopProdutos);

        //enviando dados para o protheus
        SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        // implicitTypes stops ksoap2 from writing type attributes on the properties. These
        // envelope flags are repeated in every request here.
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);
        envelope.setAddAdornments(false);
        // The endpoint is the base URL plus the .apw path. The SOAPAction is the base URL plus the
        // operation name. The same pattern and timeout are used in every call of this class.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(url+WSACTIONPROTHEUSLOJ, 15000);
        // debug makes ksoap2 keep the raw request and response dumps on the transport.
        androidHttpTransport.debug = true;
        androidHttpTransport.call(url+"/RECEBETROCA", envelope);

        //resposta
        Object responseObject = envelope.bodyIn;

        //testando se a resposta não é é do tipo Soap
        if (responseObject instanceof SoapFault) {
            // A SOAP fault becomes a plain Exception carrying the fault string.
            SoapFault soapFault = (SoapFault) responseObject;
            throw new Exception(soapFault.faultstring);
        }

        //resposta era soap
        SoapObject result = (SoapObject) envelope.getResponse();
        // The response is read by position: index 0 is the message, 1 the status code and 2 the
        // payload. "ok" returns the Protheus code. "bok" or "naok" raise BloqAppException with the
        // message, so callers can handle a block apart from other errors. "nok" or "sok" raise a
        // plain Exception. Any other status, or an empty response, returns null.
        if (result.getPropertyCount() > 0) {
            if (result.getProperty(1).toString().equals("ok")) {
                return result.getProperty(2).toString();
            } else if (result.getProperty(1).toString().equals("bok") || result.getProperty(1).toString().equals("naok")) {
                throw new BloqAppException(result.getProperty(0).toString());
            } else if (result.getProperty(1).toString().equals("nok") || result.getProperty(1).toString().equals("sok")) {
                throw new Exception(result.getProperty(0).toString());
            }
        }
        return null;
    }

    //obtendo trocas do protheus
    private static List<Troca> getTrocasFromWebService(Context context, String cdVendedor, String data) throws Exception {

        //lista de trocas
        List<Troca> mListaTrocas = new ArrayList<>();

        //tipo de soap
        int version = SoapEnvelope.VER11;

        //obtendo acesso ao arquivo
        PrefsUtils post = new PrefsUtils(context);

        //url de acesso ao webservice
        String URL = Utils.URLWSSRVLOJ;

        //envelope
        SoapEnvelope soap = new SoapEnvelope(version);
        SoapObject sopWS = new SoapObject(URL, "LISTATROCA");
        soap.implicitTypes = true;
        soap.dotNet = true;
        soap.setAddAdornments(false);

        //passando os parâmetros
        sopWS.addProperty("CODVENDEDOR", cdVendedor);
        sopWS.addProperty("DATAEMISSAO", data);
        sopWS.addProperty("TOKEN", post.isLibToken());
        // Only the first character of the access profile is sent. An empty profile throws here.
        sopWS.addProperty("TIPOACESSO",post.isPerfilAcesso().substring(0,1));


        //setando a mensagem SOAP
        soap.setOutputSoapObject(sopWS);

        //passando a url de transporte
        HttpTransportSE st = new HttpTransportSE(URL+WSACTIONPROTHEUSLOJ, 15000);
        st.call(URL+"/LISTATROCA", soap);

        //resultado da chamado do ws do protheus
        Object responseObject = soap.bodyIn;

        //testando se a resposta não é é do tipo Soap
        if (responseObject instanceof SoapFault) {
            SoapFault soapFault = (SoapFault) responseObject;
            throw new Exception(soapFault.faultstring);
        }

        //resposta era soap
        SoapObject result = (SoapObject) soap.getResponse();
        if (result.getPropertyCount() > 0) {
            // LCUPOM is read before the status check, so it is kept even when the status is not
            // "ok" and an exception follows.
            if (result.hasProperty("LCUPOM")) {
                lcupom = result.getProperty("LCUPOM").toString().trim();
            }
            if (result.getProperty(1).toString().equals("ok")) {

                //obtendo array de trocas
                SoapObject sopTrocas = (SoapObject) result.getProperty(2);

                //percorrendo lista de trocas
                for (int i = 0; i < sopTrocas.getPropertyCount(); i++) {

                    //obtendo troca da lista de trocas
                    SoapObject sopProperty = (SoapObject) sopTrocas.getProperty(i);

                    //criando a Troca
                    Troca itemTroca = new Troca();
                    // Each exchange record is read by position: 0 items, 1 authorized flag, 2 and
                    // 3 authorizer code and name, 4 CPF, 5 name, 6 phone, 7 code, 8 issue date, 11
                    // budget code, 12 value, 13 and 14 seller code and name. If the server
                    // reorders these fields, parsing here breaks.
                    itemTroca.codigo = sopProperty.getProperty(7).toString().trim();
                    // Marked integrated so that setTroca does not resend it.
                    itemTroca.integrado = Utils.getStatusIntegrado(R.string.status_integrado_sim);
                    // The text must match formatoDataHoraSQL. A ParseException aborts the whole
                    // list, not just this record.
                    itemTroca.emissao = new SimpleDateFormat(Utils.formatoDataHoraSQL()).parse(sopProperty.getProperty(8).toString());
                    // Value 12 must be numeric with a dot decimal, or NumberFormatException aborts
                    // the list.
                    itemTroca.valorTroca = Double.parseDouble(sopProperty.getProperty(12).toString());
                    itemTroca.autorizado = sopProperty.getProperty(1).toString().trim();

                    //status da troca
                    if (sopProperty.getProperty(1).toString().trim().equals("S")) {
                        itemTroca.status = (Utils.getStatusTroca(R.string.status_troca_autorizado));
                    }else{
                        itemTroca.status = (Utils.getStatusTroca(R.string.status_troca_aberto));
                    }

                    //add cliente
                    Cliente cliente = new Cliente();
                    cliente.nome = sopProperty.getProperty(5).toString().trim();
                    cliente.cpf = sopProperty.getProperty(4).toString().trim();
                    cliente.telefone = sopProperty.getProperty(6).toString().trim();

                    //add vendedor
                    Vendedor vendedor = new Vendedor();
                    vendedor.codigo = sopProperty.getProperty(13).toString().trim();
                    vendedor.nome = Utils.formatNomeVendedor(sopProperty.getProperty(14).toString().trim());

                    //add orcamento
                    Orcamento orcamento = new Orcamento();
                    orcamento.codigo = sopProperty.getProperty(11).toString().trim();

                    //add Autorizador
                    Autorizador autorizador = new Autorizador();
                    autorizador.codigo = sopProperty.getProperty(2).toString().trim();
                    autorizador.nome = Utils.formatNomeVendedor(sopProperty.getProperty(3).toString().trim());

                    //obtendo array de itens da troca
                    SoapObject sopProdutos = (SoapObject) sopProperty.getProperty(0);

                    //add produto
                    List<Produto> mProdutos = new ArrayList<>();

                    //obtendo a lista de itens da troca.
                    for (int j = 0; j < sopProdutos.getPropertyCount(); j++) {

                        //obtendo itens da lista de itens da troca
                        SoapObject sopItem = (SoapObject) sopProdutos.getProperty(j);

                        //adicionando os itens ao objeto
                        Produto itemProduto = new Produto();

                        // Item positions are 0 code, 1 description, 2 quantity, 3 item value and 4
                        // unit price, so quantity comes before the values. Origin store and origin
                        // budget are not filled from this response.
                        itemProduto.codigo = sopItem.getProperty(0).toString().trim();
                        itemProduto.descricao = sopItem.getProperty(1).toString().trim();
                        itemProduto.valorUnitario = Double.parseDouble(sopItem.getProperty(4).toString());
                        itemProduto.quantidade = Integer.parseInt(sopItem.getProperty(2).toString());
                        itemProduto.valorItem = Double.parseDouble(sopItem.getProperty(3).toString());

                        mProdutos.add(itemProduto);
                    }

                    //passando essas informações para a troca
                    itemTroca.cliente               = cliente;
                    itemTroca.vendedor              = vendedor;
                    itemTroca.orcamento             = orcamento;
                    itemTroca.autorizador           = autorizador;
                    itemTroca.produtos              = mProdutos;

                    //add a troca a lista de trocas
                    mListaTrocas.add(itemTroca);
                }
            } else {
                // A non-empty response whose status is not "ok" throws its message. An empty
                // response returns an empty list.
                throw new Exception(result.getProperty(0).toString());
            }
        }

        //retornado a lista de itens
        return mListaTrocas;
    }

    //autorizando trocas
    public static  String[] autorizaTroca(Context context,Troca itemTroca, String codigoAutorizador) throws Exception {

        //tipo de soap
        int version = SoapEnvelope.VER11;

        //url de acesso ao webservice
        String URL = Utils.URLWSSRVLOJ;

        //envelope
        SoapEnvelope soap = new SoapEnvelope(version);
        SoapObject sopWS = new SoapObject(URL, "AUTORIZATROCA");
        soap.implicitTypes = true;
        soap.dotNet = true;
        soap.setAddAdornments(false);

        //passando os parâmetros
        sopWS.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        sopWS.addProperty("CODIGOTROCA", itemTroca.codigo);
        sopWS.addProperty("CODIGOAUTORIZADOR",codigoAutorizador);


        //setando a mensagem SOAP
        soap.setOutputSoapObject(sopWS);

        //passando a url de transporte
        HttpTransportSE st = new HttpTransportSE(URL+WSACTIONPROTHEUSLOJ, 15000);
        st.call(URL+"/AUTORIZATROCA", soap);

        //resultado da chamado do ws do protheus
        Object responseObject = soap.bodyIn;

        //testando se a resposta não é é do tipo Soap
        if (responseObject instanceof SoapFault) {
            SoapFault soapFault = (SoapFault) responseObject;
            throw new Exception(soapFault.faultstring);
        }

        //resposta era soap
        SoapObject result = (SoapObject) soap.getResponse();
        if (result.getPropertyCount() > 0) {
            if (result.getProperty(1).toString().equals("ok")) {
                    // On "ok" returns {message, payload} from indexes 0 and 2. "nok" throws, and
                    // any other status returns null, so callers must check for null.
                    return new String[]{
                            result.getProperty(0).toString().trim(),
                            result.getProperty(2).toString().trim()
                    };
            } else if (result.getProperty(1).toString().equals("nok")) {
                throw new Exception(result.getProperty(0).toString());
            }
        }

        //sem resposta reconhecida retorna null
        return null;
    }

    //excluindo trocas
    public static  String[] excluiTroca(Context context,Troca itemTroca, String codigoUsuario) throws Exception {

        //tipo de soap
        int version = SoapEnvelope.VER11;

        //url de acesso ao webservice
        String URL = Utils.URLWSSRVLOJ;

        //envelope
        SoapEnvelope soap = new SoapEnvelope(version);
        SoapObject sopWS = new SoapObject(URL, "EXCLUITROCA");
        soap.implicitTypes = true;
        soap.dotNet = true;
        soap.setAddAdornments(false);

        //passando os parâmetros
        sopWS.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        sopWS.addProperty("CODIGOTROCA",itemTroca.codigo);
        sopWS.addProperty("CODIGOAUTORIZADOR",codigoUsuario);

        //setando a mensagem SOAP
        soap.setOutputSoapObject(sopWS);

        //passando a url de transporte
        HttpTransportSE st = new HttpTransportSE(URL+WSACTIONPROTHEUSLOJ, 15000);
        st.call(URL+"/EXCLUITROCA", soap);

        //resultado da chamado do ws do protheus
        Object responseObject = soap.bodyIn;

        //testando se a resposta não é é do tipo Soap
        if (responseObject instanceof SoapFault) {
            SoapFault soapFault = (SoapFault) responseObject;
            throw new Exception(soapFault.faultstring);
        }

        //resposta era soap
        SoapObject result = (SoapObject) soap.getResponse();
        if (result.getPropertyCount() > 0) {
            if (result.getProperty(1).toString().equals("ok")) {
                // The second element is the status itself, which is always "ok" at this point.
                return new String[]
                        {
                                result.getProperty(0).toString().trim(),
                                result.getProperty(1).toString().trim()
                        };
            } else if (result.getProperty(1).toString().equals("nok")) {
                throw new Exception(result.getProperty(0).toString());
            }
        }

        //sem resposta reconhecida retorna null
        return null;
    }

    //validando o CPF do cliente no credsystem
    public static String[] validaClienteCredsystem(Context context, String cpfCliente) throws Exception {
        //tipo de soap
        int version = SoapEnvelope.VER11;

        //url de acesso ao webservice
        String URL = Utils.URLWSSRVLOJ;

        //envelope
        SoapEnvelope soap = new SoapEnvelope(version);
        SoapObject sopWS = new SoapObject(URL, "VALIDACPFTROCA");
        soap.implicitTypes = true;
        soap.dotNet = true;
        soap.setAddAdornments(false);

        //passando os parâmetros
        sopWS.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        sopWS.addProperty("CLIENTECPF",cpfCliente);

        //setando a mensagem SOAP
        soap.setOutputSoapObject(sopWS);

        //passando a url de transporte
        HttpTransportSE st = new HttpTransportSE(URL+WSACTIONPROTHEUSLOJ, 15000);
        st.call(URL+"/VALIDACPFTROCA", soap);

        //resultado da chamado do ws do protheus
        Object responseObject = soap.bodyIn;

        //testando se a resposta não é é do tipo Soap
        if (responseObject instanceof SoapFault) {
            SoapFault soapFault = (SoapFault) responseObject;
            throw new Exception(soapFault.faultstring);
        }

        //resposta era soap
        SoapObject result = (SoapObject) soap.getResponse();
        if (result.getPropertyCount() > 0) {
            if (result.getProperty(1).toString().equals("ok")) {
                // Returns all three positions: message, status ("ok") and payload.
                return new String[]{
                        result.getProperty(0).toString().trim(),
                        result.getProperty(1).toString().trim(),
                        result.getProperty(2).toString().trim()
                };
            } else if (result.getProperty(1).toString().equals("nok")) {
                throw new Exception(result.getProperty(0).toString());
            }
        }

        //sem resposta reconhecida retorna null
        return null;
    }

    //consultando os produtos do cupom fiscal
    public static List<ProdutoCupom> getProdutosPorCupom(Context context, String cupom, String preVenda, String dataVenda, String loja, String tipoCupom) throws Exception {

        //lista de produtos do cupom
        List<ProdutoCupom> mListaProdutosCupom = new ArrayList<>();

        //tipo de soap
        int version = SoapEnvelope.VER11;

        //url de acesso ao webservice
        String URL = Utils.URLWSSRVLOJ;

        //envelope
        SoapEnvelope soap = new SoapEnvelope(version);
        SoapObject sopWS = new SoapObject(URL, "CUPONSTROCA");
        soap.implicitTypes = true;
        soap.dotNet = true;
        soap.setAddAdornments(false);

        //passando os parâmetros
        sopWS.addProperty("CUPOM",cupom);
        sopWS.addProperty("ORCAMENTO",preVenda);
        sopWS.addProperty("DATAVENDA",dataVenda);
        sopWS.addProperty("LOJA", loja);
        sopWS.addProperty("TIPO", tipoCupom);
        sopWS.addProperty("TOKEN", new PrefsUtils(context).isLibToken());
        sopWS.addProperty("TIPOACESSO", new PrefsUtils(context).isPerfilAcesso().substring(0,1));

        //setando a mensagem SOAP
        soap.setOutputSoapObject(sopWS);

        //passando a url de transporte
        HttpTransportSE st = new HttpTransportSE(URL+WSACTIONPROTHEUSLOJ, 15000);
        st.call(URL+"/CUPONSTROCA", soap);

        //resultado da chamado do ws do protheus
        Object responseObject = soap.bodyIn;

        //testando se a resposta não é é do tipo Soap
        if (responseObject instanceof SoapFault) {
            SoapFault soapFault = (SoapFault) responseObject;
            throw new Exception(soapFault.faultstring);
        }

        //resposta era soap
        SoapObject result = (SoapObject) soap.getResponse();
        // Unlike the other calls there is no status field: property 0 is the product list itself.
        // A missing field falls back to "" or zero, but a present non-numeric quantity or price
        // still throws. A list with no items returns an empty list.
        if (result.getPropertyCount() > 0) {

            //obtendo a lista de array de produtos
            SoapObject listaProdutos = (SoapObject) result.getProperty(0);

            //percorrendo a lista de produtos
            for (int i = 0; i < listaProdutos.getPropertyCount(); i++) {

                //obtendo cada produto
                SoapObject produtoCupom = (SoapObject) listaProdutos.getProperty(i);

                //criando produto cupom
                ProdutoCupom mProdutoCupom = new ProdutoCupom(
                        produtoCupom.getPropertySafelyAsString("CODIGO", "").trim(),
                        produtoCupom.getPropertySafelyAsString("DESCRICAO", "").trim(),
                        produtoCupom.getPropertySafelyAsString("LOJA", "").trim(),
                        produtoCupom.getPropertySafelyAsString("ORCAMENTO", "").trim(),
                        Integer.parseInt(produtoCupom.getPropertySafelyAsString("QUANTIDADE", "0").trim()),
                        Double.parseDouble(produtoCupom.getPropertySafelyAsString("VALORUNITARIO", "0.0").trim())
                );

                //adicionando o produto cupom na lista
                mListaProdutosCupom.add(mProdutoCupom);
            }
        }else {
            // Only an entirely empty response reaches this.
            throw new Exception("Nenhum produto encontrado para o cupom");
        }

        //retornado a lista de produtos do cupom
        return mListaProdutosCupom;
    }

}
