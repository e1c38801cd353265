/*
 * Receives the list of product infos once they have been loaded.
 */
package billinglistener;

import com.common.ad.ProductInfo;

import java.util.List;

public interface ProductInfoListener {
    void onProductsLoaded(List<ProductInfo> productInfos);
}
