/*
 * Round-trips budgets, exchanges and their product lines through the DAO classes on the
 * Robolectric application context, with no UI or server involved. Each DAO's salvar returns the
 * row id, and the test writes that id back into the model. Child rows point at their parent
 * through it, and later lookups, updates and deletes target it. The budget test ends by deleting
 * its row and checking that the table is empty. The exchange test checks that saving an already
 * saved object again returns the same ids.
 */
package br.com.garrero.shoeloja_2.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;

import br.com.garrero.shoeloja_2.StandInTest;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import br.com.garrero.shoeloja_2.model.Autorizador;
import br.com.garrero.shoeloja_2.model.Cliente;
import br.com.garrero.shoeloja_2.model.Orcamento;
import br.com.garrero.shoeloja_2.model.Produto;
import br.com.garrero.shoeloja_2.model.Troca;
import br.com.garrero.shoeloja_2.model.Vendedor;

/** Round trips through the SQLite schema of res/raw/db_create. */
@RunWith(StandInTest.Runner.class)
public class DaoTest {
    /**
     * Every DAO in these tests is built from this single application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void orcamentoAndItemsRoundTrip() throws Exception {
        Orcamento orcamento = new Orcamento();
        orcamento.codigo = "000777";
        orcamento.vendedor = "000123";
        orcamento.cliente = "Joana";
        orcamento.status = "A";
        // A fixed millisecond value, so the equality check after the read proves that the date
        // comes back unchanged, down to the millisecond.
        orcamento.dataHora = new Date(1_700_000_000_000L);
        orcamento.valorTotal = 199.9;
        orcamento.integrado = "S";
        OrcamentoDao dao = new OrcamentoDao(context);
        // The returned id is stored on the object because the product row below, the item lookup
        // and the delete all depend on it.
        orcamento.id = dao.salvar(orcamento);

        Produto produto = new Produto();
        produto.codigo = "1234567890123";
        produto.quantidade = 2;
        // This id links the item to the budget just saved, and listarPorOrcamento finds the item
        // only through it.
        produto.orcamento_id = orcamento.id;
        new ProdutoOrcamentoDao(context).salvar(produto);

        List<Orcamento> abertos = dao.listarOrcamentosPorStatusVendedor("A", "000123");
        assertEquals(1, abertos.size());
        assertEquals("Joana", abertos.get(0).cliente);
        assertEquals(orcamento.dataHora, abertos.get(0).dataHora);
        // Only a budget with status "A" was saved, so filtering by "F" must give an empty list.
        assertEquals(0, dao.listarOrcamentosPorStatus("F").size());
        List<Produto> itens = new ProdutoOrcamentoDao(context).listarPorOrcamento(orcamento.id);
        assertEquals(2, itens.get(0).quantidade);

        // deletarPorId returns the number of rows removed, so 1 means exactly the saved budget
        // went, and listarTodos then confirms that none remain.
        assertEquals(1, dao.deletarPorId(orcamento.id));
        assertEquals(0, dao.listarTodos().size());
    }

    @Test
    public void trocaAndItemsRoundTrip() throws Exception {
        Troca troca = new Troca();
        troca.codigo = "T001";
        troca.status = "O";
        troca.autorizado = "N";
        troca.integrado = "N";
        troca.emissao = new Date(1_700_000_000_000L);
        troca.valorTroca = 89.9;
        // Every related object is filled in before the save, even those left empty such as
        // autorizador and orcamento.
        troca.vendedor = new Vendedor();
        troca.vendedor.codigo = "000123";
        troca.cliente = new Cliente();
        troca.cliente.nome = "Pedro";
        troca.autorizador = new Autorizador();
        troca.orcamento = new Orcamento();
        TrocaDao dao = new TrocaDao(context);
        troca.id = dao.salvar(troca);

        Produto produto = new Produto();
        produto.codigo = "9876543210987";
        produto.quantidade = 1;
        // ProdutoTrocaDao takes the exchange id as a separate argument instead of reading it from
        // the product.
        produto.id = new ProdutoTrocaDao(context).salvar(produto, troca.id);
        // Saving again updates the same rows and keeps their ids.
        assertEquals(produto.id, new ProdutoTrocaDao(context).salvar(produto, troca.id));
        assertEquals(troca.id, dao.salvar(troca));

        // The read goes by code rather than id, and cliente comes back as a nested object that
        // still carries its name.
        Troca lida = dao.buscaPorCodigo("T001");
        assertEquals("Pedro", lida.cliente.nome);
        assertEquals(troca.emissao, lida.emissao);
        assertEquals(1, dao.listarTodosPorStatusVendedor("O", "000123").size());
        assertEquals("9876543210987", new ProdutoTrocaDao(context).listarPorTroca(troca.id).get(0).codigo);
    }
}
