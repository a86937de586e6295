package com.briritia.gawgaw;

/**
 * Payment settings; currency is an ISO 4217 code, and the other values are for test payments.
 */
public class Constants {

    // Идентификатор продавца
    public static final String publicId = "YOUR_PUBLIC_ID";

    // Идентификатор заказа для тестовой оплаты
    public static final String invoiceId = "testInvoiceId";

    // Идентификатор плательщика для тестовой оплаты
    public static final String accountId = "buyer@mail.example";

    // Код валюты
    public static final String currency = "RUB";
}
