/*
 * Tests the category menu, the product listing and the product page of MainActivity against a
 * seeded test store, reached through the bottom bar, the home Most wanted cards or the menu rows.
 * Tests that need an account for the cart, wishlist or notify calls sign in first through
 * signedInMain. Store replies arrive asynchronously, so each step waits on view state before it
 * asserts. The helpers confine lookups to the fragment in frameLayoutMain, search the whole view
 * tree for a view by id and text, pick variation terms by attribute row and term index, and call
 * the store directly to read its state, such as the cart. The main field holds the current
 * activity and is replaced whenever a test starts MainActivity again.
 */
package com.fenladex.majesticlady;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenladex.majesticlady.Activity.LoginActivity;
import com.fenladex.majesticlady.Activity.MainActivity;
import com.fenladex.majesticlady.Fragment.MegaMenuCategoryFragment;
import com.fenladex.majesticlady.Fragment.ProductDetailFragment;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SharedPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The category menu, a category's listing and the product page, reached from
 * MainActivity's bottom bar or home cards. Seed: Most wanted = Floral (simple, sale 1199 of 1499,
 * reviews 5/4/3), Sequin (variable: S/M/L x Black/Gold, default S Black 1999, no L Gold, L Black
 * sold out), Banarasi (four add-on services), ...; Jane's wishlist holds Floral, Silk, Velvet, Sequin.
 */
public class ProductTest extends StoreTestBase {

    /**
     * The activity under test. Every helper reads views through it, so it must be set before any
     * helper runs.
     */
    private MainActivity main;

    private View root() {
        // The decor view also covers views outside the shown fragment, such as the cart and
        // wishlist counts and txtCatName.
        return main.getWindow().getDecorView();
    }

    /** The shown fragment's own views (home and the listing reuse some of its ids). */
    private View page() {
        return shown().getView();
    }

    private Fragment shown() {
        // Null while home, or a listing with no fragment in this container, is showing. Tests use
        // shown() == null to detect that Back left the product page.
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMain);
    }

    /** The first view under root with this id and text. */
    private static View find(View root, int id, String text) {
        // Searches depth-first, checking a view before its children, so the first match in layout
        // order wins. Only TextViews and their subclasses can match.
        if (root.getId() == id && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        // Null means no match, which is what waitForView polls on.
        return null;
    }

    private View waitForView(int id, String text) {
        waitFor(text, () -> find(root(), id, text) != null);
        // Searches again because the view found inside the wait is not kept.
        return find(root(), id, text);
    }

    /** Taps card i of Most wanted on home and waits for the product page to be filled. */
    private void openFromHome(int card, String name) {
        RecyclerView mostWanted = main.findViewById(R.id.recyclerviewMostWanted);
        waitFor("home cards", () -> mostWanted.getAdapter() != null && mostWanted.getAdapter().getItemCount() > card);
        // Scrolls first because findViewHolderForAdapterPosition gives null for a position that
        // has not been laid out.
        mostWanted.scrollToPosition(card);
        waitFor("card " + card, () -> mostWanted.findViewHolderForAdapterPosition(card) != null);
        mostWanted.findViewHolderForAdapterPosition(card).itemView.performClick();
        waitForProduct(name);
    }

    private void waitForProduct(String name) {
        // Requires both the product name and a GONE progress overlay, so neither a page that is
        // still loading nor the previous product's page satisfies the wait.
        waitFor(name, () -> shown() instanceof ProductDetailFragment && page() != null && name.equals(text(page(), R.id.txtProductName))
                && page().findViewById(R.id.relativeProgress).getVisibility() == View.GONE);
    }

    private void waitForText(int id, String expected) {
        waitFor(expected, () -> expected.equals(text(page(), id)));
    }

    private void signedInMain() {
        // Starting MainActivity again after login gives an activity built with the signed-in
        // session, whose counts the tests then read.
        main = startMain();
        login("jane@example.com", "secret123");
        main = startMain();
    }

    /** A store call made by hand with the app's own headers for the signed-in user. */
    private JSONObject store(String call) throws Exception {
        // Posts an empty JSON object with the app's headers for the signed-in user, then parses
        // the whole reply body as JSON.
        Request.Builder request = new Request.Builder().url(server.url() + call)
                .post(RequestBody.create(MediaType.parse("application/json"), "{}"));
        for (Map.Entry<String, String> header : Global.headers1(main).entrySet()) request.header(header.getKey(), header.getValue());
        return new JSONObject(new OkHttpClient().newCall(request.build()).execute().body().string());
    }

    private TextView term(int attribute, int term) {
        RecyclerView rows = page().findViewById(R.id.recyclerviewVariation);
        // The row index is the attribute (0 Size, 1 Colour) and the term index is its position in
        // llTerms, so term(0, 2) is L and term(1, 1) is Gold. getChildAt counts only laid-out
        // children, so the rows must be on screen.
        return (TextView) ((ViewGroup) rows.getChildAt(attribute).findViewById(R.id.llTerms)).getChildAt(term);
    }

    /** Home, then Categories from the bottom bar, once its menu is built. */
    private ExpandableListView openMenu() {
        main = startMain();
        main.findViewById(R.id.txtBottomCategories).performClick();
        waitFor("menu", () -> shown() instanceof MegaMenuCategoryFragment
                && ((ExpandableListView) main.findViewById(R.id.expantableListview)).getExpandableListAdapter() != null);
        return main.findViewById(R.id.expantableListview);
    }

    @Test
    public void categoriesMenuLeadsToAListingAndItsCardToTheProduct() {
        ExpandableListView menu = openMenu();
        // Archive (z_megamenuid_fk 0) is hidden; Gift Cards is shown without categories.
        assertEquals(4, menu.getExpandableListAdapter().getGroupCount());
        menu.expandGroup(3);  // Gift Cards has no categories: an empty list, not a crash
        // After expanding, the menu has 4 group rows plus 1 child row. That child holds the nested
        // list of the menu's categories, which is empty here.
        waitFor("gift cards open", () -> menu.getChildCount() == 5);
        menu.collapseGroup(3);
        menu.expandGroup(1);
        waitForView(R.id.rowSecondText, "Bags");  // Accessories keeps its own categories
        menu.collapseGroup(1);
        menu.expandGroup(0);
        // The category row's parent is its group row, and that row's parent is the nested
        // ExpandableListView of the Women menu. Expanding its group 0 shows the third-level
        // subcategories.
        ExpandableListView women = (ExpandableListView) waitForView(R.id.rowSecondText, "Dresses").getParent().getParent();
        women.expandGroup(0);
        waitForView(R.id.rowThirdText, "Maxi Dresses").performClick();

        RecyclerView listing = main.findViewById(R.id.recyclerviewProductListing);
        // Maxi Dresses lists two products.
        waitFor("listing", () -> listing.getVisibility() == View.VISIBLE && listing.getChildCount() == 2);
        assertEquals("Maxi Dresses", text(root(), R.id.txtCatName));
        assertEquals("Floral Maxi Dress", text(listing.getChildAt(0), R.id.txtProductName));
        listing.getChildAt(1).performClick();
        waitForProduct("Boho Maxi Dress");
        // While a product is open, txtCatName shows the product's name instead of the category's.
        assertEquals("Boho Maxi Dress", text(root(), R.id.txtCatName));
        main.onBackPressed();  // Back leaves the product for the listing under it
        // The listing stays visible underneath, so after Back only the fragment container is empty
        // and the title returns to the category name.
        waitFor("listing again", () -> listing.getVisibility() == View.VISIBLE && shown() == null);
        assertEquals("Maxi Dresses", text(root(), R.id.txtCatName));
    }

    @Test
    public void twoCategoriesOfAMenuWithOneNameKeepTheirOwnSubcategories() throws Exception {
        // Reseeds the store so that menu 0 gains a second category named "Dresses", whose only
        // subcategory is Frocks.
        restartStore(seed -> seed.getJSONArray("menus").getJSONObject(0).getJSONArray("child").put(new JSONObject()
                .put("categoryname", "Dresses").put("slug", "girls-dresses").put("subcat", new JSONArray()
                        .put(new JSONObject().put("name", "Frocks").put("slug", "frocks").put("category_id", "17")))));
        ExpandableListView menu = openMenu();
        menu.expandGroup(0);
        ExpandableListView women = (ExpandableListView) waitForView(R.id.rowSecondText, "Tops").getParent().getParent();
        women.expandGroup(0);
        waitForView(R.id.rowThirdText, "Maxi Dresses");
        women.collapseGroup(0);
        // The added category is group 3 of the Women list. Finding Frocks there, while the first
        // Dresses showed Maxi Dresses, shows that the two categories keep their own subcategories
        // despite sharing a name.
        women.expandGroup(3);
        waitForView(R.id.rowThirdText, "Frocks").performClick();
        waitFor("listing", () -> ((RecyclerView) main.findViewById(R.id.recyclerviewProductListing)).getVisibility() == View.VISIBLE);
        assertEquals("Frocks", text(root(), R.id.txtCatName));
    }

    @Test
    public void simpleProductShowsTextsPricesImagesRelatedProductsAndReviews() {
        main = startMain();
        openFromHome(0, "Floral Maxi Dress");
        assertEquals("Flowing floral maxi in soft rayon.", text(page(), R.id.txtProductSortDes));
        assertEquals("A floor-length rayon dress with a floral print, V neck and tie waist.", text(page(), R.id.txtProductDetail));
        assertEquals("Expected Delivery, 5 Days", text(page(), R.id.txtExpectedDelivery));
        assertEquals("7 Days Returns Available", text(page(), R.id.txtReturndays));
        assertEquals("Rs. 1199", text(page(), R.id.textProductSalePrice));
        assertEquals("Rs. 1499", text(page(), R.id.txt_product_base_price));
        // With no service chosen, the total equals the sale price.
        assertEquals("Rs. 1199", text(page(), R.id.mTxtTotalPrice));
        assertEquals(3, ((ViewPager) page().findViewById(R.id.ViewPagerSlider)).getAdapter().getCount());  // main + 2 gallery

        RecyclerView related = page().findViewById(R.id.recyclerviewReletedProduct);
        waitFor("related", () -> related.getAdapter() != null && related.getAdapter().getItemCount() == 3 && related.getChildCount() > 0);
        assertEquals("Boho Maxi Dress", text(related.getChildAt(0), R.id.txtRelatedName));
        assertEquals("Rs. 1299.00", text(related.getChildAt(0), R.id.txtRelatedPrice));
        RecyclerView reviews = page().findViewById(R.id.recyclerviewReviews);
        waitFor("reviews", () -> reviews.getChildCount() == 3);
        assertEquals(4.0f, ((RatingBar) page().findViewById(R.id.reviewRatingbar)).getRating(), 0.01f);  // (5+4+3)/3

        // Boho has no return days and no reviews; its card opens it over Floral.
        related.getChildAt(0).performClick();
        waitForProduct("Boho Maxi Dress");
        assertEquals("Days Returns Available", text(page(), R.id.txtReturndays));
        assertEquals("Rs 1299", text(page(), R.id.textProductSalePrice));
        // When a product has no sale price, the base price view is hidden.
        assertEquals(View.GONE, page().findViewById(R.id.txt_product_base_price).getVisibility());
        waitFor("no reviews", () -> page().findViewById(R.id.llReviews).getVisibility() == View.GONE);
    }

    @Test
    public void variableProductStartsOnItsDefaultAndShowsTheChosenVariation() {
        main = startMain();
        openFromHome(1, "Sequin Party Dress");
        waitFor("variation rows", () -> ((RecyclerView) page().findViewById(R.id.recyclerviewVariation)).getChildCount() == 2);
        // The default variation, S Black, shows a sale price of 1999 against a base price of 2499.
        assertEquals("Rs. 1999.00", text(page(), R.id.textProductSalePrice));
        assertEquals("Rs. 2499.00", text(page(), R.id.txt_product_base_price));
        assertEquals("add to cart", text(page(), R.id.txtAddtoCart));
        // Size S and Colour Black are the default's terms.
        assertEquals("S", term(0, 0).getText().toString());
        assertTrue(term(0, 0).isSelected() && !term(0, 1).isSelected() && term(1, 0).isSelected());

        term(1, 1).performClick();  // Gold: S Gold, no sale price
        waitForText(R.id.textProductSalePrice, "Rs. 2699");
        assertTrue(term(1, 1).isSelected() && !term(1, 0).isSelected());
        assertEquals(View.GONE, page().findViewById(R.id.txt_product_base_price).getVisibility());
        assertEquals(View.VISIBLE, page().findViewById(R.id.txtAddtoWishlist).getVisibility());
        // The slider's image count follows the chosen variation.
        assertEquals(2, ((ViewPager) page().findViewById(R.id.ViewPagerSlider)).getAdapter().getCount());

        term(0, 2).performClick();  // L Gold is not made
        waitForText(R.id.txtAddtoCart, "out of stock");
        // A variation that does not exist hides the quantity spinner and the add-to-wishlist
        // button.
        assertEquals(View.GONE, page().findViewById(R.id.ll_qty).getVisibility());
        assertEquals(View.GONE, page().findViewById(R.id.txtAddtoWishlist).getVisibility());

        // Size L stays selected, so picking Black chooses L Black.
        term(1, 0).performClick();  // L Black is sold out
        waitForText(R.id.txtAddtoCart, "notify me");
        assertEquals("Rs. 2099", text(page(), R.id.textProductSalePrice));
    }

    @Test
    public void addToCartWithAQuantityThenGoToCartAndNotifyMeForAnOutOfStockProduct() throws Exception {
        signedInMain();
        openFromHome(0, "Floral Maxi Dress");
        waitFor("quantity", () -> page().findViewById(R.id.ll_qty).getVisibility() == View.VISIBLE);
        Spinner quantity = page().findViewById(R.id.sp_qty);
        assertEquals(5, quantity.getAdapter().getCount());  // 15 in stock, at most 5
        // Entry 2 of the spinner is a quantity of 3, as the cart line read back below confirms.
        quantity.setSelection(2);
        String cartBefore = text(root(), R.id.txtCartCount);
        page().findViewById(R.id.txtAddtoCart).performClick();
        waitForToast("Product successfully added to cart!");
        assertEquals("go to cart", text(page(), R.id.txtAddtoCart));
        assertEquals(View.GONE, page().findViewById(R.id.ll_qty).getVisibility());
        // Prefixing "0" makes an empty count read as 0, while "2" becomes "02" and still parses as
        // 2.
        assertEquals(Integer.parseInt("0" + cartBefore) + 1, Integer.parseInt(text(root(), R.id.txtCartCount)));
        // Item 1 is the line this test added: product 1 with quantity 3.
        JSONObject line = store("CartList").getJSONObject("payload").getJSONArray("items").getJSONObject(1);
        assertEquals("1", line.getString("product_id"));
        assertEquals("3", line.getString("quantity"));

        // After a successful add, the same button opens the cart, shown as CheckoutFragment.
        page().findViewById(R.id.txtAddtoCart).performClick();
        waitFor("cart", () -> shown().getClass().getSimpleName().equals("CheckoutFragment"));

        main.findViewById(R.id.txtBottomHome).performClick();
        openFromHome(4, "Velvet Party Dress");  // quantity 0
        assertEquals("notify me", text(page(), R.id.txtAddtoCart));
        page().findViewById(R.id.txtAddtoCart).performClick();
        waitForToast("Notify added");
        // A second notify request is refused with the store's message, and the button is then
        // disabled.
        page().findViewById(R.id.txtAddtoCart).performClick();
        waitForToast("User Already Notify This Product !");
        assertFalse(page().findViewById(R.id.txtAddtoCart).isEnabled());
    }

    @Test
    public void wishlistFromTheProductAndFromARelatedProductsHeart() {
        signedInMain();
        int countBefore = Integer.parseInt("0" + text(root(), R.id.txtWishlistCount));
        openFromHome(2, "Banarasi Saree");
        ImageView heart = page().findViewById(R.id.imageProductWishlist);
        heart.performClick();
        waitForToast("Product added to Wishlist!");
        // The heart's drawable switches to the selected resource, and the wishlist count rises by
        // one.
        assertEquals(R.drawable.ic_select_heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(countBefore + 1, Integer.parseInt(text(root(), R.id.txtWishlistCount)));
        heart.performClick();
        waitForToast("Product already exists in Wishlist!");
        // After the duplicate reply, the heart no longer takes clicks.
        assertFalse(heart.isClickable());

        RecyclerView related = page().findViewById(R.id.recyclerviewReletedProduct);
        waitFor("related", () -> related.getChildCount() == 2);
        // The heart on Banarasi's second related card starts out unselected.
        ImageView jhumka = related.getChildAt(1).findViewById(R.id.imageRelatedWishlist);
        assertEquals(R.drawable.ic_heart, shadowOf(jhumka.getDrawable()).getCreatedFromResId());
        jhumka.performClick();
        waitForToast("Product added to Wishlist!");
        assertEquals(R.drawable.ic_select_heart, shadowOf(jhumka.getDrawable()).getCreatedFromResId());
        // Both additions count, so the total rises by 2 from the count at the start.
        assertEquals(countBefore + 2, Integer.parseInt(text(root(), R.id.txtWishlistCount)));

        // Home marks Banarasi (Most wanted card 2) as wished for.
        main.findViewById(R.id.txtBottomHome).performClick();
        RecyclerView mostWanted = main.findViewById(R.id.recyclerviewMostWanted);
        mostWanted.scrollToPosition(2);
        waitFor("home", () -> mostWanted.findViewHolderForAdapterPosition(2) != null);
        assertEquals(R.drawable.ic_select_heart, shadowOf(((ImageView) mostWanted.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.imageWishlistMark)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aWishlistReplyHandledAfterLeavingTheProductStillCounts() {
        signedInMain();
        int countBefore = Integer.parseInt("0" + text(root(), R.id.txtWishlistCount));
        openFromHome(1, "Sequin Party Dress");  // wished for already: each reply is an error
        // Choosing Gold gives a variation that shows the add-to-wishlist button.
        term(1, 1).performClick();
        waitFor("add to wishlist", () -> page().findViewById(R.id.txtAddtoWishlist).getVisibility() == View.VISIBLE);
        page().findViewById(R.id.txtAddtoWishlist).performClick();
        main.onBackPressed();  // before the reply is handled
        waitFor("home", () -> shown() == null);
        openFromHome(0, "Floral Maxi Dress");  // wished for already too
        page().findViewById(R.id.imageProductWishlist).performClick();
        main.onBackPressed();
        waitFor("home", () -> shown() == null);
        openFromHome(2, "Banarasi Saree");
        page().findViewById(R.id.imageProductWishlist).performClick();
        main.onBackPressed();
        // Of the three requests, only Banarasi's is accepted. Its reply is handled after its page
        // has closed, yet the wishlist count still rises by exactly one.
        waitForToast("Product added to Wishlist!");
        assertEquals(countBefore + 1, Integer.parseInt(text(root(), R.id.txtWishlistCount)));
    }

    @Test
    public void pincodeCheckTellsServedFromNotServed() {
        main = startMain();
        openFromHome(0, "Floral Maxi Dress");
        ((TextView) page().findViewById(R.id.editTextPincode)).setText("400001");
        page().findViewById(R.id.txtCheckPincode).performClick();
        waitForText(R.id.txtisAvalible, "Delivery available");
        // A served pincode is saved under "pincode" in the login preferences.
        assertEquals("400001", SharedPreference.GetPreference(main, Global.LOGIN_PREFERENCE, "pincode"));
        ((TextView) page().findViewById(R.id.editTextPincode)).setText("999999");
        page().findViewById(R.id.txtCheckPincode).performClick();
        waitForText(R.id.txtisAvalible, "Delivery not available");
        // For a pincode that is not served, the cash on delivery icon switches to the ic_worrng
        // drawable.
        assertEquals(R.drawable.ic_worrng, shadowOf(((ImageView) page().findViewById(R.id.imageCashondelivery)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addOnServicesShowMoreOrLessAndChangeTheTotal() {
        main = startMain();
        openFromHome(2, "Banarasi Saree");
        RecyclerView services = page().findViewById(R.id.recyclerviewAddOnService);
        waitFor("services", () -> services.getChildCount() == 4);
        assertEquals(View.GONE, services.getChildAt(3).getVisibility());  // three shown at first
        page().findViewById(R.id.txtShowMore).performClick();
        waitFor("four shown", () -> services.getChildAt(3).getVisibility() == View.VISIBLE);
        assertEquals("Show less", text(page(), R.id.txtShowMore));
        page().findViewById(R.id.txtShowMore).performClick();
        waitFor("three shown", () -> services.getChildAt(3).getVisibility() == View.GONE);

        assertEquals("Rs. 3499", text(page(), R.id.mTxtTotalPrice));
        services.getChildAt(0).findViewById(R.id.flMain).performClick();  // Fall and pico, 149
        // Each tap toggles the service: 3499 + 149 = 3648, and a second tap brings the total back
        // to 3499.
        assertEquals("Rs. 3648", text(page(), R.id.mTxtTotalPrice));
        services.getChildAt(0).findViewById(R.id.flMain).performClick();
        assertEquals("Rs. 3499", text(page(), R.id.mTxtTotalPrice));
    }

    @Test
    public void anotherVariationsTotalStartsFromItsOwnPrice() {
        main = startMain();
        openFromHome(1, "Sequin Party Dress");
        RecyclerView services = page().findViewById(R.id.recyclerviewAddOnService);
        waitFor("rows", () -> services.getChildCount() == 1 && ((RecyclerView) page().findViewById(R.id.recyclerviewVariation)).getChildCount() == 2);
        services.getChildAt(0).findViewById(R.id.flMain).performClick();  // Gift wrap, 49
        // 1999 + 49 = 2048 for S Black with gift wrap.
        assertEquals("Rs. 2048", text(page(), R.id.mTxtTotalPrice));
        term(1, 1).performClick();  // S Gold, 2699: the chosen service is cleared with the variation
        waitForText(R.id.mTxtTotalPrice, "Rs. 2699");
        services.getChildAt(0).findViewById(R.id.flMain).performClick();
        // The total is rebuilt from the new variation's price: 2699 + 49 = 2748, not an amount
        // added on top of 2048.
        assertEquals("Rs. 2748", text(page(), R.id.mTxtTotalPrice));
    }

    @Test
    public void aGuestsHeartAsksForALogin() {
        main = startMain();
        openFromHome(0, "Floral Maxi Dress");
        page().findViewById(R.id.imageProductWishlist).performClick();
        // A guest's heart shows the same message as the stale-token path, then starts
        // LoginActivity.
        waitForToast("You are already Logged in other device..!");
        nextActivity(main, LoginActivity.class);
    }
}
