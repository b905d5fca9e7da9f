package com.ixvotec.pay;

/** A purchase as a pay agent reports it: the product id, or the order id once the order is paid. */
public interface IProduct {
    String getProductId();
}
