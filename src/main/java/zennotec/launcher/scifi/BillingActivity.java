/*
 * Sells one one-time in-app product through Google Play Billing and unlocks it once the purchase
 * is acknowledged. onCreate either closes the screen when Constants reports the item as owned, or
 * builds a BillingClient and connects it. Its purchase listener sends each returned purchase to
 * verifySubPurchase. A successful connection triggers showProducts, which queries the product,
 * fills productDetailsList on the main thread and wires the button to launchPurchaseFlow. onResume
 * re-queries owned in-app purchases so any purchased but unacknowledged one is also acknowledged.
 * An OK acknowledgement stores the owned flag and switches to MainActivity.
 */
package zennotec.launcher.scifi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BillingActivity extends AppCompatActivity {
    /**
     * Created in onCreate only when the item is not yet owned; the connection, query, purchase and
     * acknowledgement methods all go through it.
     */
    BillingClient billingClient;
    FirebaseAnalytics firebaseAnalytics;
    ProgressBar pr_bar;
    TextView purchase_btn;
    int screenHeight, screenWidth;
    Context context;
    /**
     * Holds the queried product details. showProducts fills it on the main thread, and the
     * purchase button reads only the first entry.
     */
    List<ProductDetails> productDetailsList;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run there and may touch
     * views.
     */
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context=this;
        // Pixel sizes used to scale padding and corner radius as percentages of the screen width.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Constants.isClassic(context);

        getWindow().setStatusBarColor(Color.parseColor("#090613"));
        getWindow().setNavigationBarColor(Color.parseColor("#090613"));
        productDetailsList = new ArrayList<>();
        handler =new Handler();

        setContentView(R.layout.activity_billing);

        if (getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }

        pr_bar=findViewById(R.id.pr_bar);
        pr_bar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        purchase_btn=findViewById(R.id.purchase_btn);
        // Stays hidden until the delayed runnable in showProducts reveals it.
        purchase_btn.setVisibility(View.GONE);
        GradientDrawable newbg=new GradientDrawable();
        newbg.setColor(Color.parseColor("#174bd4"));
        // Integer arithmetic on the width: at 1080 px the radius is 1080*7/100 = 75 and the
        // padding 1080*3/100 = 32 px.
        newbg.setCornerRadius(screenWidth*7/100);
        purchase_btn.setPadding(screenWidth*3/100,screenWidth*3/100,screenWidth*3/100,screenWidth*3/100);

        ConstraintLayout main_lay =findViewById(R.id.mainLay);
        main_lay.setBackgroundColor(Color.parseColor("#090613"));

        // finish() only schedules the close, so onCreate still runs to its end and the visit event
        // below is logged in both branches.
        if (Constants.isItemPurchased(context)){
            Toast.makeText(context, R.string.item_already_owned,Toast.LENGTH_SHORT).show();
            purchase_btn.setVisibility(View.GONE);
            finish();
        }
        else{
            // The listener receives the results of launchBillingFlow. Each purchase in an OK
            // result with a non-null list is passed on for acknowledgement.
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                                       @Nullable List<Purchase> list) {

                            if (billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK&&list!=null){
                                for (Purchase p:list)
                                    verifySubPurchase(p);
                            }

                        }
                    }).build();
            connectGooglePlayBilling();
        }

        Bundle p_visit = new Bundle();
        p_visit.putString("billingPageVisit","billing_shown");
        firebaseAnalytics.logEvent("billingPage",p_visit);
    }
    /**
     * On disconnect it calls itself again to reconnect, and a successful setup loads the product.
     * A failed setup leaves the progress bar showing and the button hidden.
     */
    void connectGooglePlayBilling(){
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                connectGooglePlayBilling();
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    showProducts();
                }


            }
        });
    }
    /**
     * Queries details for the single INAPP product id and sets the click handler at once. Clicks
     * do nothing until the list has been filled.
     */
    void showProducts(){
        ImmutableList<QueryProductDetailsParams.Product> productList= ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder().setProductId("neo.prime.upgrade").
                        setProductType(BillingClient.ProductType.INAPP).build());

        QueryProductDetailsParams queryProductDetailsParams=QueryProductDetailsParams.
                newBuilder().setProductList(productList).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<ProductDetails> prodDetailsList) {

                        // Whatever the response code, the list is cleared here and refilled half a
                        // second later on the main thread through handler.
                        productDetailsList.clear();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pr_bar.setVisibility(View.GONE);
                                purchase_btn.setVisibility(View.VISIBLE);

                                productDetailsList.addAll(prodDetailsList);
                                // With at least one product, the button text becomes the
                                // purchase_premium string, then " - ", then the first product's
                                // localized one-time price.
                                if (productDetailsList.size()>0){
                                    ProductDetails productDetails=productDetailsList.get(0);
                                    if (productDetails!=null){
                                        productDetails.getOneTimePurchaseOfferDetails();
                                        ProductDetails.OneTimePurchaseOfferDetails details=
                                                productDetails.getOneTimePurchaseOfferDetails();

                                        // Throws NullPointerException when the product has no
                                        // one-time offer details, before any text is set.
                                        Objects.requireNonNull(details);
                                        String formattedPrice = details.getFormattedPrice();

                                        String finalText=getString(R.string.purchase_premium)+" - "+formattedPrice;
                                        purchase_btn.setText(finalText);
                                    }
                                }
                                Log.d("pd_size", productDetailsList.size()+" number of products");
                            }
                        },500);




            }
        });
        purchase_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Guards against a click before the delayed runnable has filled the list.
                if (productDetailsList.size()>0){
                    launchPurchaseFlow(productDetailsList.get(0));
                }
            }
        });

    }
    /**
     * Wraps the product in a one-item list and opens the Play purchase UI over this activity. The
     * outcome arrives in the PurchasesUpdatedListener built in onCreate.
     */
    void launchPurchaseFlow(ProductDetails productDetails){

        ImmutableList<BillingFlowParams.ProductDetailsParams> productdetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

        BillingFlowParams billingFlowParams= BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productdetailsParamsList).build();
        billingClient.launchBillingFlow(this,billingFlowParams);
    }
    /**
     * Acknowledges the purchase by its token. Only an OK result records ownership, sets
     * SHOW_PRIME_OWN and opens MainActivity. Any other result changes nothing, so the purchase
     * stays unacknowledged and onResume can pick it up again.
     */
    void verifySubPurchase(Purchase purchase){
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
                billingClient.acknowledgePurchase(params, billingResult -> {
            if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){

                    Constants.setItemPurchased(context, true);
                    // finish() does not stop this callback, so the flag and the new activity still
                    // follow it.
                    finish();
                Constants.SHOW_PRIME_OWN=true;
                startActivity(new Intent(this, MainActivity.class));
                }

        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Low-profile mode dims the system bars each time the screen resumes.
        View decorView = getWindow().getDecorView();
        if (decorView!=null){
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        // Checks owned in-app purchases on every resume, which catches ones completed while the
        // activity was away. Only PURCHASED purchases that are not yet acknowledged go to
        // verifySubPurchase, so pending ones wait.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),

                (billingResult, list) -> {
                   if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        for (Purchase purchase:list){
                            if (purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED &&!purchase.isAcknowledged()){
                                                verifySubPurchase(purchase);
                                            }
                                        }
                                    }


                        });
    }

}
