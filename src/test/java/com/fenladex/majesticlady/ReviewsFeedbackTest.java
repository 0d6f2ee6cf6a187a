/*
 * Drives the app's reviews screen, feedback list and feedback form with Robolectric against the
 * local store that StoreTestBase starts, and checks the rows, toasts and visibility each screen
 * shows. Each test opens its screen the way a user does, through MainActivity's drawer, and then
 * uses row and waitFor to scroll and idle the main looper until every request is answered. Some
 * tests first call restartStore with an edited seed, which gives empty reviews, a twelve-question
 * form or twenty more delivered items. They do this before opening any screen, so the app loads
 * from the changed store. Feedback needs a session, so startMain runs before login.
 */
package com.fenladex.majesticlady;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.fenladex.majesticlady.Activity.LoginActivity;
import com.fenladex.majesticlady.Activity.MainActivity;
import com.fenladex.majesticlady.Activity.ReviewsActivity;
import com.fenladex.majesticlady.Activity.SubmitFeedbackActivity;
import com.fenladex.majesticlady.Fragment.FeedbackFragment;
import com.fenladex.majesticlady.Fragment.MegaMenuCategoryFragment;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.StaticUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All reviews, the feedback list and the feedback form, each reached from MainActivity's drawer. */
public class ReviewsFeedbackTest extends StoreTestBase {

    @Test
    public void reviewsFromTheDrawerShowNewestFirstAndPageUntilAShortPage() {
        ReviewsActivity reviews = openReviews();
        RecyclerView list = reviews.findViewById(R.id.recyclerviewReviews);
        // count gives -1 until an adapter is attached, so the wait keeps looping until the first
        // page of 10 is bound.
        waitFor("first page", () -> count(list) == 10);
        View first = row(list, 0);
        assertEquals("Sneha T", text(first, R.id.txtUserName));
        assertEquals("25-Nov-2024", text(first, R.id.txtReviewDate));
        assertEquals("Light and smells of roses.", text(first, R.id.txtReviewDescription));
        // A delta of 0 means the bar must show exactly 4 stars.
        assertEquals(4f, ((RatingBar) first.findViewById(R.id.reviewRatingbar)).getRating(), 0f);

        // Bringing row 9, the last of the first page, into view is what asks for the next page: 10
        // plus the 3 older reviews gives 13.
        row(list, 9);
        waitFor("second page", () -> count(list) == 13);
        // The 3 of the second page are the last: scrolling on to the end asks for no more (no footer row).
        list.scrollBy(0, 2000);
        assertEquals(13, count(list));
        // Row 12, the oldest review, is the last row, so the newest-first order holds across both
        // pages.
        assertEquals("15-Jan-2024", text(row(list, 12), R.id.txtReviewDate));
        assertEquals(View.GONE, reviews.findViewById(R.id.llReviewsEmpty).getVisibility());
    }

    @Test
    public void aPageTheStoreRefusesIsAskedForAgainOnTheNextScroll() {
        ReviewsActivity reviews = openReviews();
        RecyclerView list = reviews.findViewById(R.id.recyclerviewReviews);
        waitFor("first page", () -> count(list) == 10);
        // Only the base URL changes, and the next page request already fails. So the app builds
        // each call's address from StaticUtility.URL when it sends it.
        StaticUtility.URL = server.url() + "Old";  // the store answers 404 "Unknown call OldALLReviews"
        row(list, 9);
        waitForToast("Unknown call OldALLReviews");
        assertEquals(10, count(list));  // no loading row left behind
        // The URL is put back before scrolling again, so the retried request reaches the real
        // call.
        StaticUtility.URL = server.url();
        // A one-pixel scroll is enough to ask again for the page that was refused, which brings
        // the count to 10 + 3.
        list.scrollBy(0, -1);
        waitFor("second page", () -> count(list) == 13);
    }

    @Test
    public void reviewsShowTheEmptyViewWhenThereAreNone() throws Exception {
        // The whole reviews array is replaced, so the first request already returns nothing.
        restartStore(seed -> seed.put("reviews", new JSONArray()));
        ReviewsActivity reviews = openReviews();
        // With no reviews, llReviewsEmpty takes the list's place instead of showing an empty list.
        waitFor("empty view", () -> reviews.findViewById(R.id.llReviewsEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reviews.findViewById(R.id.recyclerviewReviews).getVisibility());
    }

    @Test
    public void feedbackFromTheDrawerListsDeliveredItemsWithTheButtonOnlyWhereNoneWasGiven() {
        MainActivity main = startMain();
        login("jane@example.com", "secret123");
        // Jane's seed has 7 delivered items, fewer than a page of 10, so the first page holds all
        // of them.
        RecyclerView list = openFeedback(main, 7);
        // Row 0 is the latest delivery (06-Jul-2024) and row 6 the first, so the list runs newest
        // first.
        View newest = row(list, 0);
        assertEquals("Cotton Kurti Blue", text(newest, R.id.txtProductName));
        assertEquals("Order Id :- 1008", text(newest, R.id.txtOrderID));
        assertEquals("Rs. 649", text(newest, R.id.txtProductPrice));
        assertEquals("06-Jul-2024", text(newest, R.id.txtProducDate));
        assertEquals("Delivered", text(newest, R.id.txtProductStatus));
        // No feedback has been given for this item yet, so its button shows.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.txtFeedback).getVisibility());
        // Order item 5001, delivered first, already has its feedback.
        View oldest = row(list, 6);
        assertEquals("Order Id :- 1001", text(oldest, R.id.txtOrderID));
        // The button is GONE, not INVISIBLE, for the item that already has feedback.
        assertEquals(View.GONE, oldest.findViewById(R.id.txtFeedback).getVisibility());
    }

    @Test
    public void submitFeedbackFromTheButtonNeedsEveryAnswerThenHidesTheButton() {
        MainActivity main = startMain();
        login("jane@example.com", "secret123");
        // Robolectric records the started activity instead of launching it, so the intent is read
        // back from main's shadow.
        row(openFeedback(main, 7), 0).findViewById(R.id.txtFeedback).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SubmitFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        // The ids travel as string extras: product 1101 and order item 5009, from the newest row.
        assertEquals("1101", intent.getStringExtra("product_id"));
        assertEquals("5009", intent.getStringExtra("orderitem_id"));
        // The form is built from that same intent, so it sees the extras the button put there.
        SubmitFeedbackActivity submit = Robolectric.buildActivity(SubmitFeedbackActivity.class, intent).setup().get();
        RecyclerView form = submit.findViewById(R.id.recyclerviewFeedbackform);
        View send = submit.findViewById(R.id.btn_feedback_submit);
        // The submit button only becomes visible once the form has loaded, so its visibility marks
        // the form as ready.
        waitFor("form", () -> send.getVisibility() == View.VISIBLE);

        View q1 = row(form, 0);
        assertEquals("Q1. How would you rate the product quality?", text(q1, R.id.txtquestion));
        // assertShown checks that Q1 shows only the radio group and hides both text blocks.
        assertShown(q1, R.id.radioGroupfeedback);
        assertEquals("Poor", text(q1, R.id.option_4));
        ((RadioButton) q1.findViewById(R.id.option_2)).setChecked(true);
        ((RadioButton) row(form, 1).findViewById(R.id.option_1)).setChecked(true);
        // Q3 is a one-line text question. Q4, still unanswered, is what makes the first submit
        // fail.
        View q3 = row(form, 2);
        assertShown(q3, R.id.llAnsText);
        ((EditText) q3.findViewById(R.id.edtAnsText)).setText("The colour");
        send.performClick();
        assertEquals("please fill up all answer.", ShadowToast.getTextOfLatestToast());
        // A refused submit leaves the activity open, so the given answers are not lost.
        assertFalse(submit.isFinishing());

        View q4 = row(form, 3);
        assertShown(q4, R.id.llAnsTextarea);
        ((EditText) q4.findViewById(R.id.edtTextArea)).setText("Faster delivery");
        send.performClick();
        // With all four answered, the submit goes through, and the toast confirms that the store
        // accepted it.
        waitForToast("Thank you for your feedback");
        assertTrue(submit.isFinishing());
        // A successful submit finishes the form and starts a fresh MainActivity.
        MainActivity back = nextActivity(submit, MainActivity.class);
        // Home has to finish loading before the drawer is used again.
        waitFor("home", () -> ((RecyclerView) back.findViewById(R.id.recyclerviewMostWanted)).getAdapter() != null);
        // Item 5009 now has feedback, so after a reload the same row hides its button while the
        // list still has 7 rows.
        assertEquals(View.GONE, row(openFeedback(back, 7), 0).findViewById(R.id.txtFeedback).getVisibility());
    }

    @Test
    public void aLongFormKeepsEachAnswerInItsOwnRow() throws Exception {
        restartStore(seed -> {
            JSONArray form = new JSONArray();
            // The question numbers run from 1, so odd numbers are "text" and even numbers are
            // "textarea". Row index 0 is Question 1 (text), and index 1 is Question 2 (textarea).
            for (int q = 1; q <= 12; q++) form.put(new JSONObject().put("question", "Question " + q).put("ans_type", q % 2 == 1 ? "text" : "textarea"));
            seed.put("feedback_form", form);
        });
        startMain();
        login("jane@example.com", "secret123");
        // The intent is built by hand with the same ids the feedback button sends, which skips the
        // list.
        Intent intent = new Intent().putExtra("product_id", "1101").putExtra("orderitem_id", "5009");
        SubmitFeedbackActivity submit = Robolectric.buildActivity(SubmitFeedbackActivity.class, intent).setup().get();
        RecyclerView form = submit.findViewById(R.id.recyclerviewFeedbackform);
        // All 12 questions must be in the adapter before rows are scrolled into view.
        waitFor("form", () -> count(form) == 12);
        ((EditText) row(form, 0).findViewById(R.id.edtAnsText)).setText("answer 1");
        // Rows further down, made while scrolling, show their own block and (empty) answer, and
        // typing in them does not touch the first one.
        for (int q = 1; q < 12; q++) {
            View question = row(form, q);
            // An even row index is an odd question number, so it must show llAnsText. Index 3,
            // Question 4, must show llAnsTextarea.
            assertShown(question, q % 2 == 0 ? R.id.llAnsText : R.id.llAnsTextarea);
            EditText field = question.findViewById(q % 2 == 0 ? R.id.edtAnsText : R.id.edtTextArea);
            // Each field must start empty, even when its view was recycled from a row that already
            // holds an answer.
            assertEquals("Question " + (q + 1), "", field.getText().toString());
            field.setText("answer " + (q + 1));
        }
        // Scrolling back to row 0 must bring back its own answer, not one typed further down.
        assertEquals("answer 1", ((EditText) row(form, 0).findViewById(R.id.edtAnsText)).getText().toString());
        // Every one of the 12 answers is filled, so this submit must succeed.
        submit.findViewById(R.id.btn_feedback_submit).performClick();
        waitForToast("Thank you for your feedback");
    }

    @Test
    public void feedbackPagesOneRequestAtATimeAndComesBackToTheFirstPage() throws Exception {
        restartStore(seed -> {
            // 20 more delivered items of Jane's: 27 in all, so two full pages and a short one.
            for (int n = 0; n < 20; n++) {
                // orderitem_id is 7000+n and delivery is on day n+1 of October, so a larger n is a
                // newer delivery.
                JSONObject item = new JSONObject().put("orderitem_id", String.valueOf(7000 + n)).put("product_id", "5")
                        .put("quantity", "1").put("price", "799.00").put("status", "Delivered").put("payment_status", "Paid")
                        .put("delivered_on", String.format("2024-10-%02d 10:00:00", n + 1));
                // Each item gets its own order, 3000+n, for user "1", so the list shows Order Id
                // 3000 to 3019.
                seed.getJSONArray("orders").put(new JSONObject().put("order_id", String.valueOf(3000 + n)).put("user_id", "1")
                        .put("order_datetime", "2024-09-01 10:00:00").put("payment_method", "1")
                        .put("items", new JSONArray().put(item)));
            }
        });
        MainActivity main = startMain();
        login("jane@example.com", "secret123");
        // The first page is a full 10: orders 3019 down to 3010.
        RecyclerView list = openFeedback(main, 10);
        // Two scrolls near the end, both before the next page is answered, ask for it once.
        int rowHeight = row(list, 0).getHeight();
        // The scroll is (5 − last visible position) rows plus one pixel. For example, if row 3 is
        // the last one visible, it scrolls 2 rows and a pixel, which puts the last visible
        // position just past 5 whatever the screen's height.
        list.scrollBy(0, (5 - ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition()) * rowHeight + 1);
        // A second scroll before the page arrives must not ask for it again.
        list.scrollBy(0, rowHeight);
        // The test waits for at least 20 rather than exactly 20, so a duplicate page would still
        // end the wait and then fail the check below.
        waitFor("second page", () -> count(list) >= 20);
        // Another half second lets a second, duplicate request land if one was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(20, count(list));
        // Newest first, the second page runs from 3009 down to 3000. The last page is Jane's own 7
        // items: 10 + 10 + 7 = 27.
        assertEquals("Order Id :- 3000", text(row(list, 19), R.id.txtOrderID));
        // Showing row 19 asks for the last page; it lands before the user leaves.
        waitFor("last page", () -> count(list) == 27);

        // Another screen over the list and back: the list starts again at its first page.
        main.findViewById(R.id.navCategories).performClick();
        // Categories replaces the feedback fragment in frameLayoutMain.
        waitFor("categories", () -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMain) instanceof MegaMenuCategoryFragment);
        main.onBackPressed();
        waitFor("feedback again", () -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMain) instanceof FeedbackFragment);
        // The list is looked up again from main rather than reusing list.
        RecyclerView again = main.findViewById(R.id.recyclerviewOrderFeedback);
        // 10 rows, not 27: coming back loads only the first page again.
        waitFor("first page again", () -> count(again) == 10);
        // Row 0 is again the newest delivery, order 3019 (delivered on 20 October).
        assertEquals("Order Id :- 3019", text(row(again, 0), R.id.txtOrderID));
        assertEquals(View.GONE, main.findViewById(R.id.llNoOrderAvailable).getVisibility());
    }

    @Test
    public void anEndedSessionOnTheFeedbackListLogsOut() throws Exception {
        MainActivity main = startMain();
        login("jane@example.com", "secret123");
        // Jane signs in on another device, which ends this device's token.
        JSONObject body = new JSONObject().put("email", "jane@example.com").put("password", "secret123");
        // The Login call goes straight to the store through OkHttp, outside the app, using the
        // headers from Global.headers().
        Request.Builder request = new Request.Builder().url(server.url() + "Login")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        for (java.util.Map.Entry<String, String> header : Global.headers().entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        // The test needs the store to accept this login, because that is what ends the app's
        // token.
        assertTrue(new OkHttpClient().newCall(request.build()).execute().isSuccessful());

        // The feedback request carries the token that just ended.
        main.findViewById(R.id.navFeedback).performClick();
        waitForToast("You are already Logged in other device..!");
        // USERID is cleared from the login preference, so the app is signed out.
        assertNull(SharedPreference.GetPreference(main, Global.LOGIN_PREFERENCE, Global.USERID));
        // Signing out also starts LoginActivity.
        nextActivity(main, LoginActivity.class);
    }

    // ---- helpers ----

    /** Reviews, from the drawer of the launcher's home. */
    private static ReviewsActivity openReviews() {
        MainActivity main = startMain();
        main.findViewById(R.id.navReviews).performClick();
        // nextActivity fails unless the drawer tap started ReviewsActivity.
        return nextActivity(main, ReviewsActivity.class);
    }

    /** Opens Feedback from the drawer and waits for its first page of the given size. */
    private static RecyclerView openFeedback(MainActivity main, int rows) {
        main.findViewById(R.id.navFeedback).performClick();
        waitFor("feedback", () -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMain) instanceof FeedbackFragment);
        RecyclerView list = main.findViewById(R.id.recyclerviewOrderFeedback);
        // The wait is for an exact count, so a caller must pass the size of the first page, which
        // is at most 10.
        waitFor("feedback list", () -> count(list) == rows);
        return list;
    }

    private static int count(RecyclerView list) {
        // -1 means no adapter yet, which keeps that case apart from an attached but empty adapter.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static void assertShown(View row, int shown) {
        // Exactly one of the three answer blocks may be VISIBLE, and the other two must be GONE.
        for (int id : new int[]{R.id.radioGroupfeedback, R.id.llAnsText, R.id.llAnsTextarea}) {
            assertEquals(id == shown ? View.VISIBLE : View.GONE, row.findViewById(id).getVisibility());
        }
    }
}
