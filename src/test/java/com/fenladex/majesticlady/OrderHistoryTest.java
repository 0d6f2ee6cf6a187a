/*
 * Tests the order history screen against a test store server. Each test signs Jane in, opens the
 * screen from the drawer, and drives the list, the date filter, the order detail fragment and its
 * cancel button through real views, idling the main looper after each step. The helpers find order
 * rows and the items nested in them, send touch events, and set and confirm the date picker found
 * under the tag "datePicker". They also call the store directly with the app's headers to change
 * its state behind the app's back. StaticUtility.URL is static and shared with the app, so a test
 * that points it elsewhere must set it back before it goes on.
 */
package com.fenladex.majesticlady;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenladex.majesticlady.Activity.LoginActivity;
import com.fenladex.majesticlady.Activity.MainActivity;
import com.fenladex.majesticlady.Activity.OrderHistoryActivity;
import com.fenladex.majesticlady.Fragment.OrderDetailFragment;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.StaticUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order history, its date filter and paging, order detail with cancel, the 401 path. */
public class OrderHistoryTest extends StoreTestBase {

    /** Jane signed in, then the drawer's "My orders", once the first page is there. */
    private OrderHistoryActivity openOrders() {
        MainActivity main = startMain();
        login("jane@example.com", "secret123");
        main.findViewById(R.id.navMyOrders).performClick();
        OrderHistoryActivity orders = nextActivity(main, OrderHistoryActivity.class);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.imageNavigation).getVisibility());
        // Waits until the adapter exists and the progress overlay is no longer shown, so every
        // test starts from a finished first page rather than one still loading.
        waitFor("orders", () -> history(orders).getAdapter() != null && !orders.findViewById(R.id.relativeProgress).isShown());
        return orders;
    }

    /**
     * The outer list has one row per order.
     */
    private static RecyclerView history(OrderHistoryActivity a) {
        return (RecyclerView) a.findViewById(R.id.recyclerviewOrderHistory);
    }

    /** Item of an order row of the history. */
    private static View item(OrderHistoryActivity a, int order, int item) {
        // Each order row holds its own RecyclerView of items: the first index picks the order and
        // the second picks the item within it.
        return row((RecyclerView) row(history(a), order).findViewById(R.id.recyclerviewOrderItems), item);
    }

    private static void tap(View view) {
        // Sends a bare ACTION_UP at (0,0) instead of performClick, so the field's touch handling
        // is what runs. Idling then lets a dialog fragment shown in response be committed before
        // the caller looks for it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The date picker the field opened, set to the date and confirmed. */
    private static void pick(OrderHistoryActivity a, int year, int month, int day) {
        DatePickerDialog dialog = picker(a);
        // Months are zero-based Calendar constants, so Calendar.SEPTEMBER with day 30 later reads
        // "30-09-2024" in the field.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DatePickerDialog picker(OrderHistoryActivity a) {
        // Returns the dialog of the fragment tagged "datePicker". Callers use it only after a tap
        // has opened a picker.
        return (DatePickerDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
    }

    /**
     * Posts the JSON body to the store's endpoint for this call, with the given headers. It
     * asserts a 2xx status and discards the reply body.
     */
    private void storeCall(String call, JSONObject body, Map<String, String> headers) throws Exception {
        Request.Builder request = new Request.Builder().url(server.url() + call)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        for (Map.Entry<String, String> h : headers.entrySet()) request.header(h.getKey(), h.getValue());
        assertTrue(new OkHttpClient().newCall(request.build()).execute().isSuccessful());
    }

    @Test
    public void listsTheFirstPageNewestFirstAndPagesUntilAShortPage() {
        OrderHistoryActivity a = openOrders();
        RecyclerView list = history(a);
        // The first page holds 10 orders, newest first, so order 1013 is row 0.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Order Id :- 1013", text(row(list, 0), R.id.txtProductOrderID));
        View first = item(a, 0, 0);
        assertEquals("Rs. 799", text(first, R.id.txtProductPrice));
        assertEquals("Ordered on 05-Dec-2024", text(first, R.id.txtOrderDate));
        assertEquals("Pending", text(first, R.id.txtOrderStatus));
        assertEquals("Payment: COD (Pending)", text(first, R.id.txtPaymentStatus));

        list.scrollToPosition(9);
        // Scrolling to the last row fetches page 2, which holds 3 orders. A count of exactly 13
        // (10 + 3) also shows that the loading row was removed again.
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 13);
        assertEquals("Order Id :- 1001", text(row(list, 12), R.id.txtProductOrderID));
        // 3 < 10 ended paging: scrolling on adds no loading row.
        list.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void aPageTheStoreRefusesIsAskedForAgainOnTheNextScroll() {
        OrderHistoryActivity a = openOrders();
        RecyclerView list = history(a);
        // Prefixing the base URL makes every later call name an unknown endpoint.
        StaticUtility.URL = server.url() + "Old";  // the store answers 404 "Unknown call OldOrderHistory"
        list.scrollToPosition(9);
        waitForToast("Unknown call OldOrderHistory");
        assertEquals(10, list.getAdapter().getItemCount());  // no loading row left behind
        // Restored before scrolling again, otherwise the retry would be refused as well.
        StaticUtility.URL = server.url();
        // A one-pixel scroll re-runs the scroll check. Because the refused page was never added,
        // page 2 is requested again and arrives with its 3 orders.
        list.scrollBy(0, -1);
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void dateFilterNeedsFromListsTheRangeAndCancelReloadsAll() {
        OrderHistoryActivity a = openOrders();
        a.findViewById(R.id.imageOrderHistoryFilter).performClick();
        // Gives the looper a second so the filter panel opened by the click is in place before its
        // buttons are pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Apply with no From date only warns and leaves the list as it was.
        a.findViewById(R.id.txtApply).performClick();
        assertEquals("Please select From Date..!", ShadowToast.getTextOfLatestToast());

        tap(a.findViewById(R.id.editFromDate));
        pick(a, 2024, Calendar.JUNE, 1);
        tap(a.findViewById(R.id.editToDate));
        pick(a, 2024, Calendar.SEPTEMBER, 30);
        assertEquals("30-09-2024", ((EditText) a.findViewById(R.id.editToDate)).getText().toString());
        a.findViewById(R.id.txtApply).performClick();
        // The range from 1 June to 30 September 2024 holds four orders, listed newest first from
        // 1010 down to 1007.
        waitFor("range", () -> history(a).getAdapter().getItemCount() == 4);
        assertEquals("Order Id :- 1010", text(row(history(a), 0), R.id.txtProductOrderID));
        assertEquals("Order Id :- 1007", text(row(history(a), 3), R.id.txtProductOrderID));

        a.findViewById(R.id.imageOrderHistoryFilter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Cancel clears both dates and reloads the unfiltered first page of 10.
        a.findViewById(R.id.imgCancel).performClick();
        waitFor("all orders", () -> history(a).getAdapter().getItemCount() == 10);
        assertEquals("", ((EditText) a.findViewById(R.id.editFromDate)).getText().toString());
        assertEquals("Order Id :- 1013", text(row(history(a), 0), R.id.txtProductOrderID));
    }

    @Test
    public void toDateStaysOffUntilFromAndStartsNoEarlierThanIt() {
        OrderHistoryActivity a = openOrders();
        EditText from = (EditText) a.findViewById(R.id.editFromDate), to = (EditText) a.findViewById(R.id.editToDate);
        // To stays disabled until From is set, and tapping it then adds no picker fragment.
        assertFalse(to.isEnabled());
        tap(to);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("datePicker"));

        tap(from);
        // Calendar.MARCH with day 5 is written as "05-03-2024".
        pick(a, 2024, Calendar.MARCH, 5);
        assertEquals("05-03-2024", from.getText().toString());
        assertTrue(to.isEnabled());
        tap(to);
        Calendar min = Calendar.getInstance();
        // The To picker's minimum date equals the chosen From date, so To cannot be set earlier
        // than From.
        min.setTimeInMillis(picker(a).getDatePicker().getMinDate());
        assertEquals("05-03-2024", String.format("%1$td-%1$tm-%1$tY", min));
        pick(a, 2024, Calendar.APRIL, 30);
        // A new From empties To again.
        tap(from);
        assertEquals("", to.getText().toString());
    }

    @Test
    public void orderDetailCancelsAnItemThereAndInTheHistoryRowThenBackReturns() {
        OrderHistoryActivity a = openOrders();
        // Clicking the first item of the third order opens the detail fragment in framelayout1.
        item(a, 2, 0).performClick();
        waitFor("detail", () -> a.getSupportFragmentManager().findFragmentById(R.id.framelayout1) instanceof OrderDetailFragment);
        OrderDetailFragment detail = (OrderDetailFragment) a.getSupportFragmentManager().findFragmentById(R.id.framelayout1);
        RecyclerView items = (RecyclerView) detail.getView().findViewById(R.id.recyclerviewOrderDetail);
        // Order 1011 has two items.
        waitFor("items", () -> items.getAdapter().getItemCount() == 2);
        assertEquals("Order Id :- 1011", text(detail.getView(), R.id.txtDetailOrderId));

        View second = row(items, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.txtCancel).getVisibility());
        // The row updates only after the store confirms the cancellation, which is why the test
        // waits for the toast first.
        second.findViewById(R.id.txtCancel).performClick();
        waitForToast("Order item cancelled");
        assertEquals("Cancelled", text(row(items, 1), R.id.txtOrderStatus));
        assertEquals(View.GONE, row(items, 1).findViewById(R.id.txtCancel).getVisibility());

        // Back pops the detail fragment. The history row for the same order then shows item 1 as
        // Cancelled, while item 0 stays Pending.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.framelayout1));
        assertEquals("Cancelled", text(item(a, 2, 1), R.id.txtOrderStatus));
        assertEquals("Pending", text(item(a, 2, 0), R.id.txtOrderStatus));
    }

    @Test
    public void cancelRefusedByTheStoreShowsItsMessageAndKeepsTheStatus() throws Exception {
        OrderHistoryActivity a = openOrders();
        // Clicking the order row itself, not one of its items, also opens the detail. Order 1013
        // has a single item.
        row(history(a), 0).performClick();
        waitFor("detail", () -> a.getSupportFragmentManager().findFragmentById(R.id.framelayout1) instanceof OrderDetailFragment);
        RecyclerView items = (RecyclerView) a.getSupportFragmentManager().findFragmentById(R.id.framelayout1).getView().findViewById(R.id.recyclerviewOrderDetail);
        waitFor("items", () -> items.getAdapter().getItemCount() == 1);
        // Meanwhile the item is cancelled elsewhere (same account), so the store refuses this one.
        storeCall("CancelOrderItem", new JSONObject().put("orderitem_id", "5015"), Global.headers1(a));
        row(items, 0).findViewById(R.id.txtCancel).performClick();
        // When the store refuses, its message is shown and the row keeps its Pending status.
        waitForToast("Order item can not be cancelled");
        assertEquals("Pending", text(row(items, 0), R.id.txtOrderStatus));
    }

    @Test
    public void aStaleTokenLogsOutToLogin() throws Exception {
        MainActivity main = startMain();
        login("jane@example.com", "secret123");
        // Jane signs in on another device, which ends this device's token.
        storeCall("Login", new JSONObject().put("email", "jane@example.com").put("password", "secret123"), Global.headers());
        // The old token is still stored locally, so the first store call from the orders screen is
        // the one that gets refused.
        main.findViewById(R.id.navMyOrders).performClick();
        OrderHistoryActivity a = nextActivity(main, OrderHistoryActivity.class);
        waitForToast("You are already Logged in other device..!");
        // The stored token is removed, so reading the preference gives null.
        assertNull(SharedPreference.GetPreference(a, Global.LOGIN_PREFERENCE, Global.USERTOKEN));
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login is started with Redirect "myaccount".
        assertEquals("myaccount", login.getStringExtra("Redirect"));
    }
}
