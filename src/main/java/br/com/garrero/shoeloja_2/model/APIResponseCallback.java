/*
 * Callback for an asynchronous result: success delivers the typed data, and failure delivers an
 * error message.
 */
package br.com.garrero.shoeloja_2.model;

public interface APIResponseCallback<T> {
    void onSuccess(T data);
    void onFailure(String error);
}
