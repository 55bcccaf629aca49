/*
 * Groups the fixed key names and result code that PluginImpl uses when it parses product
 * parameters and reports results.
 */
package com.torvinor.forMDKOS;

public class OSConstant {

    public static class Result {
        public static final int Key_Code_Set_Products_Failed = -1;
    }

    public static class ProductInfo {
        public static final String Key_Product_List = "data";
    }

    public static class FuncName {
        public static final String Key_Set_Product = "login_set_products";
    }
}
