/*
 * Retrofit interface that fetches the CashbizBonus for a phone number through GET
 * consultaBonus/{numeroCelular}.
 */
package br.com.garrero.shoeloja_2.service.api;

import br.com.garrero.shoeloja_2.model.CashbizBonus;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface CashbizAPI {

    @GET("consultaBonus/{numeroCelular}")
    Call<CashbizBonus> consultaBonus(@Path("numeroCelular") String numeroCelular);

}
