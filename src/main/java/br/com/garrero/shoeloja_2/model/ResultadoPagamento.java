/*
 * Immutable payment result, fixed by its constructor.
 */
package br.com.garrero.shoeloja_2.model;

/**
 * The server's answer to a payment: its status ("ok" on success), message and code.
 */
public class ResultadoPagamento {
    private final String status;
    private final String mensagem;
    private final String codigo;

    public ResultadoPagamento(String status, String mensagem, String codigo) {
        this.status = status;
        this.mensagem = mensagem;
        this.codigo = codigo;
    }

    /**
     * Only an exact, case-sensitive "ok" counts as success, so "OK", null or any other status
     * gives false. Calling equals on the literal keeps a null status from throwing.
     */
    public boolean isSuccess() {
        return "ok".equals(status);
    }

    public String getMensagem() {
        return mensagem;
    }

}
