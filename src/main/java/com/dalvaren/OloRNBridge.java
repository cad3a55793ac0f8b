/*
 * Exposes FlyBuy SDK operations to React Native JavaScript: customer create, update and logout,
 * order lookup, filtering, creation and claiming, customer-state and cancel events, a GPS check
 * and a locale switch. Most methods start an asynchronous FlyBuy call and settle the supplied
 * Promise from its Kotlin callback, resolving with a Gson JSON string or rejecting with the SDK's
 * userError text. Orders are matched to caller input by partner identifier, either against a
 * single ID or against the "oloid" values of a JSON array. Some calls are chained:
 * createFlyBuyOrder fetches a site and then creates the order, and fetchUnclaimedOrder fetches,
 * may create a customer, and then claims. The class holds no state of its own and reads the
 * current customer and open orders from FlyBuy's static members.
 */
package com.dalvaren;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.Gson;
import com.radiusnetworks.flybuy.sdk.FlyBuy;
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerConsent;
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo;
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerState;
import com.radiusnetworks.flybuy.sdk.data.order.OrderState;
import com.radiusnetworks.flybuy.sdk.data.room.domain.Customer;
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order;
import com.radiusnetworks.flybuy.sdk.data.room.domain.PickupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

@ReactModule(name = OloRNBridge.TAG)
public class OloRNBridge extends ReactContextBaseJavaModule{
    public final static String TAG ="OloRNBridge";

    public OloRNBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    private void logOutFlyBuyCustomer() {
        // Logout runs only when a customer is current, and its callback ignores the error; no
        // Promise is taken, so JavaScript is never told the outcome.
        if (FlyBuy.customer.getCurrent() != null) {
            FlyBuy.customer.logout(e -> {
                return Unit.INSTANCE;
            });
        }
    }

    @ReactMethod
    public void onLocationPermissionChanged() {
        FlyBuy.onLocationPermissionChanged();
    }

    @ReactMethod
    public void getFlyBuyCustomerStatus(String orderPartnerID, Promise promise) {
        // Fetches every order, picks the one whose partner identifier equals orderPartnerID, and
        // resolves only if that order's customer state string is non-empty. For example, a
        // matching order with an empty state string still rejects with "Not Exist".
        FlyBuy.orders.fetch((orders, flyBuyError) -> {
            // An error with an empty userError does not reject here, and the order list alone
            // decides the outcome.
            if(flyBuyError != null && !TextUtils.isEmpty(flyBuyError.userError())) {
                promise.reject(new Throwable(flyBuyError.userError()));
            }
            if(orders != null && orders.size() > 0) {
                Order activeOrder = getSelectedOrder(orders, orderPartnerID);
                if(activeOrder != null && !TextUtils.isEmpty(activeOrder.getCustomerStateString())) {
                    promise.resolve(new Gson().toJson(activeOrder));
                } else {
                    promise.reject(new Throwable("Not Exist"));
                }
            } else {
                promise.reject(new Throwable("Not Exist"));
            }
            return Unit.INSTANCE;
        });
    }

    @ReactMethod
    public void getFlyBuyWebOrders(ReadableMap options, Promise promise) {
        // The array is turned into a string here and parsed again with JSONArray inside
        // filterWebOrders; if that parse fails, the filtered list is empty and the promise rejects
        // with "Not found".
        String strOlo = options.getArray("recentOrderData").toString();
        FlyBuy.orders.fetch((orders, flyBuyError) -> {
            if(flyBuyError != null && !TextUtils.isEmpty(flyBuyError.userError())) {
                promise.reject(new Throwable(flyBuyError.userError()));
            }
            if(orders != null && orders.size() > 0) {
                // Keeps the fetched orders that are absent from recentOrderData. For example,
                // FlyBuy orders "1", "2" and "3" with recentOrderData [{oloid:"2"}] resolve with
                // orders "1" and "3".
                List<Order> filteredOrders = filterWebOrders(strOlo, orders);
                if(filteredOrders != null && filteredOrders.size() > 0) {
                    promise.resolve(new Gson().toJson(filteredOrders));
                } else {
                    promise.reject(new Throwable("Not found"));
                }
            } else {
                promise.reject(new Throwable("Not found"));
            }
            return Unit.INSTANCE;
        });
    }

    @ReactMethod
    public void isLocationProviderEnabled(Promise promise) {
        try {
            LocationManager locationManager = (LocationManager) this.getReactApplicationContext().
                    getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is checked, so a device with only network location enabled
            // reports false; any exception, such as a null manager, becomes a rejection.
            boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            promise.resolve(enabled);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(new Throwable(e));
        }
    }

    /**
     * Returns true once any array element's "oloid" equals partnerIdentifier. Invalid JSON, a
     * non-object element or a missing "oloid" key throws JSONException, and the result is then
     * false. The match uses String.equals on the raw JSON value, so a numeric "oloid" never
     * matches.
     */
    private boolean hasCustomerOrder(String strOlo, String partnerIdentifier) {
        try {
            JSONArray ordersArray = new JSONArray(strOlo);
            for (int i = 0; i < ordersArray.length(); i++) {
                if (partnerIdentifier.equals(ordersArray.getJSONObject(i).get("oloid")))
                    return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first order whose partner identifier equals orderPartnerID, or null when none
     * matches; callers turn null into a -1 ID or a rejection.
     */
    private Order getSelectedOrder(List<Order> orders, String orderPartnerID) {
        Order resultOrder = null;
        for(Order order : orders) {
            if(order.getPartnerIdentifier().equals(orderPartnerID)) {
                resultOrder = order;
                break;
            }
        }
        return resultOrder;
    }

    /**
     * An order is kept only if no array element's "oloid" equals its partner identifier. The inner
     * loop does not break, so each order scans the whole array. If an exception occurs partway
     * through, the orders already added are still returned.
     */
    private List<Order> filterWebOrders(String strOlo, List<Order> orders) {
        List<Order> resultOrders = new ArrayList<>();
        try {
            JSONArray ordersArray = new JSONArray(strOlo);
            for (Order order: orders) {
                boolean isContains = false;
                for (int i = 0; i < ordersArray.length(); i++) {
                    if (order.getPartnerIdentifier().equals(ordersArray.getJSONObject(i).get("oloid"))) {
                        isContains = true;
                    }
                }
                if(!isContains) {
                    resultOrders.add(order);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultOrders;
    }

    @ReactMethod
    private void createFlyBuyOrder(String locationKey,
                                   String partnerIdentifier,
                                   String pickupTime,
                                   Promise promise) {
        // A current customer is required, and its name, phone and car details are copied into the
        // CustomerInfo for the new order.
        Customer customer = FlyBuy.customer.getCurrent();
        if (customer != null) {
            CustomerInfo customerInfo = new CustomerInfo(customer.getName(),
                    customer.getPhone(),
                    customer.getCarType(),
                    customer.getCarColor(),
                    customer.getLicensePlate());
                FlyBuy.sites.fetch(
                        locationKey,
                        1,
                        (sites, pagination, flyBuyError) -> {
                            if (flyBuyError != null && !TextUtils.isEmpty(flyBuyError.userError())) {
                                promise.reject(new Throwable(flyBuyError.userError()));
                            } else {
                                if (sites != null && sites.size() > 0) {
                                    // Only the first returned site is used. For example, a lookup
                                    // by locationKey that yields sites with IDs 42 and 57 creates
                                    // the order at site 42.
                                    int siteId = sites.get(0).getId();
                                    createOrder(siteId, partnerIdentifier, customerInfo, pickupTime, promise);
                                } else {
                                    promise.reject(new Throwable("Not Exist"));
                                }
                            }
                            return Unit.INSTANCE;
                        });
        } else {
            promise.reject(new Throwable("Not Exist"));
        }
    }

    private void createOrder(int siteId,
                             String partnerIdentifier,
                             CustomerInfo customerInfo,
                             String pickupTime,
                             Promise promise) {
        // The pickup time is optional, and a null, empty or unparseable value leaves the window
        // null.
        PickupWindow pickupWindow = null;
        if(pickupTime != null && !TextUtils.isEmpty(pickupTime)) {
            try {
                Instant time = createPickUpInstant(pickupTime);
                // Start and end are the same instant, so the window is a single point in time.
                pickupWindow = new PickupWindow(time, time);
            } catch (Exception e) {
                pickupWindow = null;
            }
        }
        // The order is created with the pickup type "pickup" and resolves with the JSON of the
        // created order.
        FlyBuy.orders.create(
                siteId,
                partnerIdentifier,
                customerInfo,
                pickupWindow,
                null,
                "pickup",
                (orders, flyBuyError) -> {
                    if (flyBuyError != null) {
                        promise.reject(new Throwable(flyBuyError.userError()));
                    }
                    if (orders != null) {
                        promise.resolve(new Gson().toJson(orders));
                    }
                    return Unit.INSTANCE;
                });
    }

    /**
     * Parses an ISO local date-time without an offset, such as the pattern yyyy-MM-ddTHH:mm, and
     * reads it in the device's default time zone. A string with an offset or a trailing Z fails to
     * parse and yields null instead of throwing.
     */
    private Instant createPickUpInstant(String pickupTime) {
        Instant myPickupTime;
        try {
            LocalDateTime localDateTime = LocalDateTime.parse(pickupTime);
            ZonedDateTime zoned = localDateTime.atZone(ZoneId.systemDefault());
            myPickupTime = zoned.toInstant();
        } catch (Exception e) {
            myPickupTime = null;
        }
        return myPickupTime;
    }

    @ReactMethod
    private void updateCustomerStatus(String orderPartnerID, boolean isInside, Promise promise) {
        // Fetches orders, finds the one for orderPartnerID, derives the next customer state with
        // getNextState, and sends that event; the promise resolves with the updated order's JSON.
        FlyBuy.orders.fetch((orders, flybuyError) -> {

            if (flybuyError != null && !TextUtils.isEmpty(flybuyError.userError())) {
                promise.reject(new Throwable(flybuyError.userError()));
            }


            if (orders != null && orders.size() > 0) {
                Order activeOrder = getSelectedOrder(orders, orderPartnerID);
                // -1 stands for "no matching order" and triggers the "Not Found" rejection below.
                int orderID = activeOrder != null ? activeOrder.getId() : -1;

                Customer customer = FlyBuy.customer.getCurrent();
                if (customer != null && orderID != -1) {
                    CustomerState customerState = activeOrder.getCustomerState();
                    // For example, CREATED with isInside true becomes WAITING, CREATED with
                    // isInside false becomes EN_ROUTE, and WAITING becomes COMPLETED.
                    CustomerState nextState = getNextState(customerState, isInside);
                    FlyBuy.orders.event(orderID, nextState, (order, flyError) -> {
                        if(flyError != null) {
                            promise.reject(new Throwable(flyError.userError()));
                        }
                        if (order != null) {
                            promise.resolve(new Gson().toJson(order));
                        }
                        return Unit.INSTANCE;
                    });
                } else {
                    promise.reject(new Throwable("Not Found"));
                }
            } else {
                promise.reject(new Throwable("Not Found"));
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Moves the customer state one step forward: CREATED goes to WAITING or EN_ROUTE depending on
     * isInside, EN_ROUTE, ARRIVED and NEARBY go to WAITING, and WAITING stays or moves to
     * COMPLETED. Any other state returns null.
     */
    private CustomerState getNextState(CustomerState state, boolean isInside) {
        CustomerState customerState = null;
        switch (state) {
            case CREATED: {
                customerState = isInside ? CustomerState.WAITING : CustomerState.EN_ROUTE;
                break;
            }

            case EN_ROUTE:
            case ARRIVED:
            case NEARBY: {
                customerState = CustomerState.WAITING;
                break;
            }

            case WAITING:
            case COMPLETED: {
                customerState = CustomerState.COMPLETED;
                break;
            }
        }
        return customerState;
    }

    @ReactMethod
    private void cancelFlyBuyOrderStatus(String orderPartnerID, Promise promise){
        // Reads the SDK's cached open orders rather than fetching them, so an order missing from
        // that cache rejects with "Not Found".
        if(FlyBuy.orders.getOpen() != null && FlyBuy.orders.getOpen().size() > 0) {
            Order activeOrder = getSelectedOrder(FlyBuy.orders.getOpen(), orderPartnerID);
            int orderID = activeOrder != null ? activeOrder.getId() : -1;
            Customer customer = FlyBuy.customer.getCurrent();
            if(customer != null && orderID != -1) {
                // The order is cancelled first. The customer is marked COMPLETED only after the
                // cancel returns an order, and the promise settles with the result of that second
                // event.
                FlyBuy.orders.event(
                        orderID,
                        OrderState.CANCELLED,
                        (order, flyError) -> {
                            if (flyError != null) {
                                promise.reject(new Throwable(flyError.userError()));
                            }
                            if (order != null) {
                                FlyBuy.orders.event(
                                        orderID,
                                        CustomerState.COMPLETED,
                                        (completedOrder, completedError) -> {
                                            if (completedError != null) {
                                                promise.reject(new Throwable(completedError.userError()));
                                            }
                                            if(completedOrder != null) {
                                                promise.resolve(new Gson().toJson(completedOrder));
                                            }
                                            return Unit.INSTANCE;
                                        });
                            }
                            return Unit.INSTANCE;
                        });
            } else {
                promise.reject(new Throwable("Not Found"));
            }
        } else {
            promise.reject(new Throwable("Not Found"));
        }
    }

    @ReactMethod
    private void updateResources(String language) {
        Resources resources = this.getReactApplicationContext().getResources();
        // The locale is built from the language code alone, so "es" gives Spanish with no country.
        // The JVM default locale is changed as well as the app's resources.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // A fresh Configuration carries only the new locale into updateConfiguration, not the
        // other settings of the current configuration.
        Configuration conf = new Configuration();
        conf.locale = locale;
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }

    @ReactMethod
    private void createOrUpdateFlyBuyCustomer(ReadableMap options, Promise promise) {
        CustomerInfo customerInfo = createCustomerInfo(options);
        // Consent is always granted as true and true, but it is sent only when a new customer is
        // created, not on update.
        CustomerConsent customerConsent = new CustomerConsent(true, true);
        Customer customer = FlyBuy.customer.getCurrent();
        // The try only catches exceptions thrown while the calls start; errors reported later
        // arrive through the callbacks.
        try {
            if(customer != null) {
                updateCustomer(customerInfo, promise);
            } else {
                createCustomer(customerInfo, customerConsent, promise);
            }
        } catch (Exception ex) {
            promise.reject(new Throwable(ex.getMessage()));
        }
    }

    private CustomerInfo createCustomerInfo(ReadableMap options) {
        return new CustomerInfo(
                options.getString("name"),
                options.getString("phone"),
                options.getString("carType"),
                options.getString("carColor"),
                options.getString("licensePlate")
        );
    }

    private void createCustomer(CustomerInfo customerInfo, CustomerConsent customerConsent, Promise promise) {
        FlyBuy.customer.create(customerInfo, customerConsent, (customer, flyBuyError) -> {
            if (flyBuyError != null) {
                promise.reject(new Throwable(flyBuyError.userError()));
            }
            if (customer != null) {
                promise.resolve(new Gson().toJson(customer));
            }
            return Unit.INSTANCE;
        });
    }

    private void updateCustomer(CustomerInfo customerInfo, Promise promise) {
        FlyBuy.customer.update(customerInfo, (customer, flyBuyError) -> {
            if (flyBuyError != null) {
                promise.reject(new Throwable(flyBuyError.userError()));
            }
            if (customer != null) {
                promise.resolve(new Gson().toJson(customer));
            }
            return Unit.INSTANCE;
        });
    }

    @ReactMethod
    private void fetchUnclaimedOrder(String redemptionCode, ReadableMap promo, Promise promise) {
        // Looks up an order by redemption code, then claims it using the order's own customer info
        // and pickup type. When there is no current customer, one is first created from that same
        // info with full consent, and the claim runs only after that creation returns a customer.
        FlyBuy.orders.fetch(redemptionCode, (order, flyBuyError) -> {
            if(flyBuyError != null) {
                promise.reject(new Throwable(flyBuyError.userError()));
            }
            if(order != null) {
                CustomerInfo customerInfo = order.getCustomer();
                Customer customer = FlyBuy.customer.getCurrent();
                if(customer != null) {
                    claimFlybuyOrder(redemptionCode, order.getCustomer(), order.getPickupType(), promise);
                } else {
                    FlyBuy.customer.create(customerInfo,
                            new CustomerConsent(true, true),
                            (createdCustomer, createError) -> {
                                if(createError != null) {
                                    promise.reject(new Throwable(createError.userError()));
                                }
                                if(createdCustomer != null) {
                                    claimFlybuyOrder(redemptionCode, order.getCustomer(), order.getPickupType(), promise);
                                }
                                return Unit.INSTANCE;
                            });
                }
            }
            return Unit.INSTANCE;
        });

    }

    private void claimFlybuyOrder(String redemptionCode, CustomerInfo customerInfo, String pickupType, Promise promise) {
        // Resolves with the claimed order as JSON, or rejects with the SDK's userError text.
        FlyBuy.orders.claim(
                redemptionCode,
                customerInfo,
                pickupType,
                (order, flyBuyError) -> {
                    if (flyBuyError != null) {
                        promise.reject(new Throwable(flyBuyError.userError()));
                    }
                    if (order != null) {
                        promise.resolve(new Gson().toJson(order));
                    }
                    return Unit.INSTANCE;
                });
    }
}
