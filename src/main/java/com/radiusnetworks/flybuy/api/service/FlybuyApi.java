/*
 * Declares the mobile REST endpoints for customer accounts, orders, order events and sites, all
 * under "/m/v1", for a Retrofit-generated client. Each method only builds a Call, which the caller
 * must execute or enqueue. Because every path starts with "/", Retrofit resolves it against the
 * host of the base URL and drops any path the base URL carries.
 */
package com.radiusnetworks.flybuy.api.service;

import com.radiusnetworks.flybuy.api.model.AppResponse;
import com.radiusnetworks.flybuy.api.model.ClaimOrderRequest;
import com.radiusnetworks.flybuy.api.model.CreateCustomerRequest;
import com.radiusnetworks.flybuy.api.model.CreateOrderRequest;
import com.radiusnetworks.flybuy.api.model.CustomerResponse;
import com.radiusnetworks.flybuy.api.model.GetOrdersResponse;
import com.radiusnetworks.flybuy.api.model.GetSitesResponse;
import com.radiusnetworks.flybuy.api.model.LoginRequest;
import com.radiusnetworks.flybuy.api.model.OrderEventRequest;
import com.radiusnetworks.flybuy.api.model.OrderResponse;
import com.radiusnetworks.flybuy.api.model.RequestNewPasswordRequest;
import com.radiusnetworks.flybuy.api.model.SetNewPasswordRequest;
import com.radiusnetworks.flybuy.api.model.SignUpCustomerRequest;
import com.radiusnetworks.flybuy.api.model.UpdateCustomerRequest;
import com.radiusnetworks.flybuy.api.model.UpdateOrderRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FlybuyApi {

	/**
	 * Differs from the order PATCH and PUT below only by the "/edit" suffix. The code is
	 * URL-encoded into the path.
	 */
	@NotNull
	@GET("/m/v1/orders/{code}/edit")
	Call<OrderResponse> getOrderForEdit(@Path("code") @NotNull String code);

	@NotNull
	@GET("/m/v1/app")
	Call<AppResponse> getApp();

	/**
	 * When a nullable query argument is null, Retrofit leaves that parameter out. A call with all
	 * three null requests plain "/m/v1/sites".
	 */
	@NotNull
	@GET("/m/v1/sites")
	Call<GetSitesResponse> getSites(@Query("q") @Nullable String query,
									@Query("page") @Nullable Integer page,
									@Query("per") @Nullable Integer per);

	/**
	 * Same endpoint as getSites, selected by the query parameters. radius is a primitive float, so
	 * it is always sent. For example, latitude "40.0", longitude "-75.0" and radius 5 yield
	 * "?latitude=40.0&longitude=-75.0&radius=5.0".
	 */
	@NotNull
	@GET("/m/v1/sites")
	Call<GetSitesResponse> getNearbySites(@Query("latitude") @NotNull String latitude,
										  @Query("longitude") @NotNull String longitude,
										  @Query("radius") float radius,
										  @Query("page") @Nullable Integer page,
										  @Query("per") @Nullable Integer per);

	@NotNull
	@GET("/m/v1/orders")
	Call<GetOrdersResponse> getOrders();

	@NotNull
	@GET("/m/v1/customer")
	Call<CustomerResponse> getCustomer();

	/**
	 * Uses PATCH on a sub-path, whereas createCustomer uses POST on the customer path itself.
	 */
	@NotNull
	@PATCH("/m/v1/customer/sign_up")
	Call<CustomerResponse> signUpCustomer(@Body @NotNull SignUpCustomerRequest signUpRequest);

	@NotNull
	@POST("/m/v1/customer")
	Call<CustomerResponse> createCustomer(@Body @NotNull CreateCustomerRequest createRequest);

	@NotNull
	@POST("/m/v1/orders")
	Call<OrderResponse> createOrder(@Body @NotNull CreateOrderRequest createRequest);

	@NotNull
	@POST("/m/v1/customer/sign_in")
	Call<CustomerResponse> signIn(@Body @NotNull LoginRequest signInRequest);

	/**
	 * A Void response type means only the HTTP status is useful to the caller, and any body is
	 * discarded.
	 */
	@NotNull
	@POST("/m/v1/events")
	Call<Void> postOrderEvent(@Body @NotNull OrderEventRequest orderEventRequest);

	@NotNull
	@POST("/m/v1/customer/password")
	Call<Void> requestNewPassword(@Body @NotNull RequestNewPasswordRequest requestNewPasswordRequest);

	/**
	 * Shares its path with requestNewPassword. Only the HTTP verb, PATCH here versus POST,
	 * separates setting a password from requesting one.
	 */
	@NotNull
	@PATCH("/m/v1/customer/password")
	Call<CustomerResponse> setNewPassword(@Body @NotNull SetNewPasswordRequest setNewPasswordRequest);

	@NotNull
	@PATCH("/m/v1/customer")
	Call<CustomerResponse> updateCustomer(@Body @NotNull UpdateCustomerRequest updateRequest);

	/**
	 * claimOrder and updateOrder target the same path. They are told apart only by PATCH versus
	 * PUT and by their request body types.
	 */
	@NotNull
	@PATCH("/m/v1/orders/{code}")
	Call<OrderResponse> claimOrder(@Path("code") @NotNull String code, @Body @NotNull ClaimOrderRequest claimOrderRequest);

	@NotNull
	@PUT("/m/v1/orders/{code}")
	Call<OrderResponse> updateOrder(@Path("code") @NotNull String code, @Body @NotNull UpdateOrderRequest updateOrderRequest);


}
