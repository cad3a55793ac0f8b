package com.mellavia.model;

import com.google.gson.annotations.SerializedName;

/**
 * The app API's order, as GET/PUT /api/mobile/orders/{id} answer it and as JavaScript hands it
 * over under "orderData", for example {"galberia_order_id": "1001", "order_id": "A-17",
 * "store_number": "12", "channel_name": "private-order_1001", "customer_status": {"status":
 * "claimed"}, "order_status": {"status": "ready"}}.
 */
public class Order {
    @SerializedName("galberia_order_id")
    private String galberiaOrderId;
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("store_number")
    private String storeNumber;
    @SerializedName("customer_status")
    private CustomerStatus customerStatus;
    @SerializedName("order_status")
    private OrderStatus orderStatus;

    public String getGalberiaOrderId() {
        return galberiaOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStoreNumber() {
        return storeNumber;
    }

    public CustomerStatus getCustomerStatus() {
        return customerStatus;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    /**
     * The customer's pickup state: claimed, enroute, nearby or arrived.
     */
    public static class CustomerStatus {
        @SerializedName("status")
        private String status;

        public String getStatus() {
            return status;
        }
    }

    /**
     * The store's state of the order, for example in_progress, delayed or ready.
     */
    public static class OrderStatus {
        @SerializedName("status")
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
