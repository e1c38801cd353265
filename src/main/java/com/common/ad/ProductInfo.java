package com.common.ad;

/**
 * A product as Play prices it for this user: price digits only, its currency code, and the pay
 * server's type for that currency.
 */
public class ProductInfo {
    private String sku;
    private String title;
    private String description;
    private String price;
    private String priceCountryCode;
    private String priceCountryApiCode;
    private String priceCountryApiType;

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceCountryCode(String priceCountryCode) {
        this.priceCountryCode = priceCountryCode;
    }

    public void setPriceCountryApiCode(String priceCountryApiCode) {
        this.priceCountryApiCode = priceCountryApiCode;
    }

    public void setPriceCountryApiType(String priceCountryApiType) {
        this.priceCountryApiType = priceCountryApiType;
    }
}
