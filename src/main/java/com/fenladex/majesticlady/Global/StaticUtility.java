package com.fenladex.majesticlady.Global;

/**
 * The store API: its base URL and one constant a call, each the path after URL. The URL is a
 * setting (system property "store.url") that defaults to this machine.
 */
public class StaticUtility {
    /**
     * Not final, so code can point the app at another store while it runs. The property is read
     * once, when the class is first loaded, so setting store.url after that changes nothing.
     */
    public static String URL = System.getProperty("store.url", "http://localhost:8080/api/");
    public static final String APP_ID = "majesticlady-app";
    public static final String APP_SECRET = "store-secret-1";

    /**
     * Each constant's value is its own name, so a new call is added as a constant whose value is
     * the path segment the store answers on.
     */
    public static final String AppSetting = "AppSetting";
    public static final String Login = "Login";
    public static final String ForgotPWD = "ForgotPWD";
    public static final String HomePage = "HomePage";
    public static final String GetMegaMenu = "GetMegaMenu";
    public static final String ProductListing = "ProductListing";
    public static final String ProductDetail = "ProductDetail";
    public static final String DefaultVariation = "DefaultVariation";
    public static final String GetVariation = "GetVariation";
    public static final String VariationDetail = "VariationDetail";
    public static final String RelatedProduct = "RelatedProduct";
    public static final String AddToWishlist = "AddToWishlist";
    public static final String ProductReviews = "ProductReviews";
    public static final String CheckPincode = "CheckPincode";
    public static final String AddOnService = "AddOnService";
    public static final String AddToCart = "AddToCart";
    public static final String CheckItemINCart = "CheckItemINCart";
    public static final String CheckNotifyMe = "CheckNotifyMe";
    public static final String NotifyMe = "NotifyMe";
    public static final String Wishlist = "Wishlist";
    public static final String RemoveWishlist = "RemoveWishlist";
    public static final String ALLReviews = "ALLReviews";
    public static final String GetFeedbackForm = "GetFeedbackForm";
    public static final String SubmitFeedback = "SubmitFeedback";
    public static final String Feedback = "Feedback";
    public static final String AddressList = "AddressList";
    public static final String AddAddress = "AddAddress";
    public static final String EditAddress = "EditAddress";
    public static final String DeleteAddress = "DeleteAddress";
    public static final String CartList = "CartList";
    public static final String PlaceOrder = "PlaceOrder";
    public static final String OrderHistory = "OrderHistory";
    public static final String OrderDetail = "OrderDetail";
    public static final String CancelOrderItem = "CancelOrderItem";
}
