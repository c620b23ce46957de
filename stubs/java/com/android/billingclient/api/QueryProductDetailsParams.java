// Stand-in for Play Billing's QueryProductDetailsParams: how many products are asked for.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {

    /**
     * Only the number of products is kept; their ids and types are dropped, while Play Billing
     * queries each product by id.
     */
    final int productCount;

    private QueryProductDetailsParams(int productCount) {
        this.productCount = productCount;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private List<Product> productList;

        public Builder setProductList(List<Product> productList) {
            this.productList = productList;
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(productList.size());
        }
    }

    public static final class Product {

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {

            public Builder setProductId(String productId) {
                return this;
            }

            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return new Product();
            }
        }
    }
}
