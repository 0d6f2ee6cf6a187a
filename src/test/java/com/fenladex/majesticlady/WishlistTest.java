/*
 * Tests the wishlist screen opened from MainActivity's bottom bar against the local store, using
 * Jane's four seeded items. Setup starts MainActivity, signs in, and then starts a fresh
 * MainActivity kept in main, which every helper reads. The tall screen lets all rows lay out at
 * once, so lookups scan the RecyclerView's children instead of scrolling. elsewhere posts straight
 * to the store with Jane's current token, so her other device can log in again or remove items
 * behind the app's back.
 */
package com.fenladex.majesticlady;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenladex.majesticlady.Activity.LoginActivity;
import com.fenladex.majesticlady.Activity.MainActivity;
import com.fenladex.majesticlady.Fragment.CheckoutFragment;
import com.fenladex.majesticlady.Fragment.ProductDetailFragment;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SharedPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wishlist, opened from MainActivity's bottom bar. Jane's seed wishlist: Floral (in stock),
 * Silk Blouse (in stock and in her cart), Velvet (out of stock), Sequin (variable, in stock).
 * A tall screen shows all four rows at once. */
@Config(qualifiers = "w360dp-h1400dp")
public class WishlistTest extends StoreTestBase {

    /**
     * main must be set, by signedIn or startMain, before rows, row, shown or elsewhere is used.
     */
    private MainActivity main;

    /** The app as it opens after Jane signs in (the first start loads the settings the login screen reads). */
    private void signedIn() {
        startMain();
        login("jane@example.com", "secret123");
        // The MainActivity started after login is the one whose screen the tests use.
        main = startMain();
    }

    /** Signs Jane in and taps "Wishlist" in the bottom bar; waits for the rows. */
    private RecyclerView openWishlist(int rows) {
        signedIn();
        main.findViewById(R.id.txtBottomWishlist).performClick();
        return rows(rows);
    }

    /** The wishlist once it shows n rows. */
    private RecyclerView rows(int n) {
        // The null check covers the time before the wishlist view exists. getChildCount counts
        // only laid-out rows, which is why the tall screen is needed.
        waitFor(n + " rows", () -> main.findViewById(R.id.recyclerviewWishList) != null
                && ((RecyclerView) main.findViewById(R.id.recyclerviewWishList)).getChildCount() == n);
        return main.findViewById(R.id.recyclerviewWishList);
    }

    /** The row of the product named name; waits until its in-stock cart check has labelled the button. */
    private View row(RecyclerView list, String name) {
        // Only attached children are scanned, which works because all four rows fit on the screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.txtProductName).equals(name)) {
                // "add to cart" is the label before the cart check answers, so the wait lasts
                // until the check has relabelled the button.
                waitFor(name + " button", () -> !text(row, R.id.btnAddtocart).equals("add to cart"));
                return row;
            }
        }
        // No laid-out row has that name.
        throw new AssertionError("no row " + name);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMain);
    }

    /** A call to the store from another device of Jane's (her current token). */
    private void elsewhere(String call, String... keyValues) throws Exception {
        JSONObject body = new JSONObject();
        // Arguments are taken as key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) body.put(keyValues[i], keyValues[i + 1]);
        Request.Builder request = new Request.Builder().url(server.url() + call)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        // headers1(main) carries the token of the signed-in app, so the store treats this as Jane.
        for (Map.Entry<String, String> header : Global.headers1(main).entrySet()) request.header(header.getKey(), header.getValue());
        assertTrue(new OkHttpClient().newCall(request.build()).execute().isSuccessful());
    }

    @Test
    public void listsEachProductWithItsPriceAndSignedOutShowsTheEmptyView() {
        RecyclerView list = openWishlist(4);
        // Prices show "Rs ", then the amount with two decimals.
        assertEquals("Rs 1199.00", text(row(list, "Floral Maxi Dress"), R.id.txtProductPrice));
        assertEquals("Rs 799.00", text(row(list, "Silk Blouse"), R.id.txtProductPrice));
        assertEquals("Rs 1999.00", text(row(list, "Sequin Party Dress"), R.id.txtProductPrice));
        // The badge is found from the decor view, because it sits outside the wishlist list.
        assertEquals("4", text(main.getWindow().getDecorView(), R.id.txtWishlistCount));
        assertEquals(View.GONE, main.findViewById(R.id.llNoDataInWishlist).getVisibility());

        main.findViewById(R.id.navLogin).performClick();  // Logout
        main.findViewById(R.id.txtBottomWishlist).performClick();
        // When signed out, the screen shows llNoDataInWishlist instead of Jane's rows.
        waitFor("empty view", () -> main.findViewById(R.id.llNoDataInWishlist) != null
                && main.findViewById(R.id.llNoDataInWishlist).getVisibility() == View.VISIBLE);
    }

    @Test
    public void removeShowsTheMessageReloadsAndLowersTheCount() {
        RecyclerView list = openWishlist(4);
        row(list, "Floral Maxi Dress").findViewById(R.id.btnRemoveWishlist).performClick();
        waitForToast("Product removed from Wishlist!");
        // The list reloads from the store and shows 3 rows.
        waitFor("3 rows", () -> list.getChildCount() == 3);
        for (int i = 0; i < 3; i++) assertTrue(!text(list.getChildAt(i), R.id.txtProductName).equals("Floral Maxi Dress"));
        assertEquals("3", text(main.getWindow().getDecorView(), R.id.txtWishlistCount));

        // Home's Most wanted list no longer marks Floral (its first card) as wished for.
        main.findViewById(R.id.txtBottomHome).performClick();
        RecyclerView mostWanted = main.findViewById(R.id.recyclerviewMostWanted);
        waitFor("home cards", () -> mostWanted.getChildCount() > 0);
        ImageView mark = mostWanted.getChildAt(0).findViewById(R.id.imageWishlistMark);
        // The plain ic_heart drawable marks a product as not wished for.
        assertEquals(R.drawable.ic_heart, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowButtonFollowsStockAndCart() {
        RecyclerView list = openWishlist(4);
        assertEquals("view detail", text(row(list, "Floral Maxi Dress"), R.id.btnAddtocart));
        assertEquals("view detail", text(row(list, "Sequin Party Dress"), R.id.btnAddtocart));
        assertEquals("go to cart", text(row(list, "Silk Blouse"), R.id.btnAddtocart));
        View velvet = row(list, "Velvet Party Dress").findViewById(R.id.btnAddtocart);
        assertEquals("notify me", ((TextView) velvet).getText().toString());
        // The first tap registers a notify request for the out-of-stock product.
        velvet.performClick();
        waitForToast("Notify added");
        velvet.performClick();
        // The second tap for the same product gets the store's "already" reply.
        waitForToast("User Already Notify This Product !");

        row(list, "Floral Maxi Dress").findViewById(R.id.btnAddtocart).performClick();
        waitFor("product detail", () -> shown() instanceof ProductDetailFragment);
        main.onBackPressed();
        // Going back reloads the wishlist, so rows(4) finds the list again before Silk Blouse is
        // tapped.
        row(rows(4), "Silk Blouse").findViewById(R.id.btnAddtocart).performClick();
        waitFor("cart", () -> shown() instanceof CheckoutFragment);
    }

    @Test
    public void continueShoppingReturnsToMainActivity() {
        // Nobody is signed in here, so the wishlist opens empty.
        main = startMain();
        main.findViewById(R.id.txtBottomWishlist).performClick();
        waitFor("empty view", () -> main.findViewById(R.id.llNoDataInWishlist) != null
                && main.findViewById(R.id.llNoDataInWishlist).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btnContinueShopping).performClick();
        // Continue shopping finishes this MainActivity and starts a new one.
        assertTrue(main.isFinishing());
        nextActivity(main, MainActivity.class);
    }

    @Test
    public void settingsPlaceTheSignAfterAndCanTurnGoToCartOff() {
        signedIn();
        // SavePreference takes no context, so CreatePreference must come first to choose
        // APPSetting_PREFERENCE.
        SharedPreference.CreatePreference(main, Global.APPSetting_PREFERENCE);
        // A position of "2" puts the sign after the amount, for example 1199.00 Rs. An "is_cart"
        // of "0" makes a carted item show "view detail".
        SharedPreference.SavePreference("currencysignposition", "2");
        SharedPreference.SavePreference("is_cart", "0");
        // The settings are saved before the wishlist opens, so its rows read them.
        main.findViewById(R.id.txtBottomWishlist).performClick();
        RecyclerView list = rows(4);
        assertEquals("1199.00 Rs", text(row(list, "Floral Maxi Dress"), R.id.txtProductPrice));
        assertEquals("view detail", text(row(list, "Silk Blouse"), R.id.btnAddtocart));
    }

    @Test
    public void aNewerLoginElsewhereSignsTheWishlistOut() throws Exception {
        signedIn();
        elsewhere("Login", "email", "jane@example.com", "password", "secret123");  // ends this device's token
        main.findViewById(R.id.txtBottomWishlist).performClick();
        waitForToast("You are already Logged in other device..!");
        // The ended session clears USERID and sends the app to LoginActivity.
        assertNull(SharedPreference.GetPreference(main, Global.LOGIN_PREFERENCE, Global.USERID));
        nextActivity(main, LoginActivity.class);
    }

    @Test
    public void removingAnItemGoneElsewhereReloadsAndRemovingTheLastShowsTheEmptyView() throws Exception {
        RecyclerView list = openWishlist(4);
        View floral = row(list, "Floral Maxi Dress");
        // Items 1 to 3 are removed elsewhere, which leaves one. The Floral row the app still shows
        // is out of date.
        elsewhere("RemoveWishlist", "wishlistitem_id", "1");
        elsewhere("RemoveWishlist", "wishlistitem_id", "2");
        elsewhere("RemoveWishlist", "wishlistitem_id", "3");
        floral.findViewById(R.id.btnRemoveWishlist).performClick();
        // The store cannot find the item. The app shows its message and reloads, which leaves the
        // 1 remaining row.
        waitForToast("Wishlist Item not found!");
        waitFor("1 row", () -> list.getChildCount() == 1);
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.txtWishlistCount));

        list.getChildAt(0).findViewById(R.id.btnRemoveWishlist).performClick();
        waitForToast("Product removed from Wishlist!");
        // Removing the last item shows the empty view and hides the count badge, instead of
        // showing 0.
        waitFor("empty view", () -> main.findViewById(R.id.llNoDataInWishlist).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.txtWishlistCount).getVisibility());
    }
}
