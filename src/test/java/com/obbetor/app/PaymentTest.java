/*
 * Exercises upgrading an ad: PaymentActivity loads the ad's plans, sums the chosen ones into a
 * total, posts an order and opens the returned gateway URL with a view intent. The test server
 * then reports the order's state and the ad's flags. plansFor builds the screen for an ad id and
 * waits for the plans card, because the plans load asynchronously. The failure tests check that
 * every error path sends the user back to the ads list.
 */
package com.obbetor.app;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.obbetor.app.modules.panel.activity.AdsListActivity;
import com.obbetor.app.modules.panel.activity.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: upgrading an ad, from the plans offered to the gateway, and the order's payment. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AccountSupport {

    /**
     * The adsId extra is passed as a string. Waiting for cv_activity_payment_renew to become
     * visible means later clicks act on switches that the plans have already filled.
     */
    private static PaymentActivity plansFor(String adsId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("adsId", adsId);
        final PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        waitFor(() -> payment.findViewById(R.id.cv_activity_payment_renew).getVisibility() == View.VISIBLE);
        return payment;
    }

    /**
     * Returns the total exactly as displayed, with the thousands separator, the unit and a
     * trailing space, which is the form the assertions compare.
     */
    private static String total(PaymentActivity payment) {
        return text(payment.getWindow().getDecorView(), R.id.tv_activity_payment_total);
    }

    @Test
    public void upgradeSumsThePlansAndOpensTheGatewayUnpaid() throws Exception {
        login("09120000001", "secret1");
        AdsListActivity list = Robolectric.buildActivity(AdsListActivity.class).setup().get();
        // Waits for all seven rows. Row 1's upgrade button is expected to send ad id 12.
        RecyclerView rows = waitForRows((RecyclerView) list.findViewById(R.id.rv_ads_list), 7);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_ads_list_item_upgrade).performClick();
        Intent upgrade = started(list);
        assertEquals("12", upgrade.getStringExtra("adsId"));
        PaymentActivity payment = plansFor("12");
        // The pay-per-post plan is already counted at 5,000, so the total starts at 5,000 before
        // any switch is touched.
        assertEquals("5,000 تومان ", text(payment.getWindow().getDecorView(), R.id.tv_activity_payment_payPerPost_price2));
        assertEquals("5,000 تومان ", total(payment));
        // Premium plus go-top brings the total to 35,000, and turning premium off again leaves
        // 15,000. So go-top adds 10,000 and premium adds 20,000.
        click(payment, R.id.switch_activity_payment_premium_price_pay2);
        click(payment, R.id.switch_activity_payment_goTop_price_pay2);
        assertEquals("35,000 تومان ", total(payment));
        click(payment, R.id.switch_activity_payment_premium_price_pay2);
        assertEquals("15,000 تومان ", total(payment));

        // Upgrade starts an ACTION_VIEW intent to the gateway for order 1001 and finishes the
        // screen, which leaves the payment itself to the browser.
        click(payment, R.id.btn_ctivity_payment_upgrade);
        Intent gateway = started(payment);
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        assertEquals(AppUtils.BASE_URL + "gateway?order=1001", gateway.getDataString());
        assertTrue(payment.isFinishing());
        // The gateway page shows the 15000 amount and the unpaid state. The ad keeps status 0 and
        // gotop 0 until the order is paid.
        assertTrue(fetch(gateway.getDataString()).contains("مبلغ: 15000 تومان"));
        assertTrue(fetch(gateway.getDataString()).contains("پرداخت نشده"));
        assertTrue(api("method=get-ads&id=12").contains("\"status\":0,\"gotop\":0"));

        // After markPaid, the ad has status 1 and gotop 1 while premium stays 0, which matches the
        // plans that were chosen.
        assertTrue(server.markPaid("1001"));
        assertTrue(api("method=get-ads&id=12").contains("\"status\":1,\"gotop\":1,\"premium\":0"));
    }

    @Test
    public void activePlansAreMarkedAndNothingChosenIsNotSent() throws Exception {
        login("09120000001", "secret1");
        // Ad 1 has all four plans active, so every title shows the active marker and the premium
        // switch is not clickable.
        PaymentActivity payment = plansFor("1");
        for (int id : new int[]{R.id.tv_activity_payment_title2_payPerPost, R.id.tv_activity_payment_title2_premium,
                R.id.tv_activity_payment_title2_goTop, R.id.tv_activity_payment_title2_highlight}) {
            assertEquals(View.VISIBLE, payment.findViewById(id).getVisibility());
            assertEquals("(فعال)", text(payment.getWindow().getDecorView(), id));
        }
        assertFalse(payment.findViewById(R.id.switch_activity_payment_premium_price_pay2).isClickable());
        // With nothing chosen, upgrade shows the choose-an-option toast and does not finish the
        // screen.
        click(payment, R.id.btn_ctivity_payment_upgrade);
        assertEquals("لطفا یکی از گزینه های پرداخت را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        assertFalse(payment.isFinishing());
    }

    @Test
    public void failedPaymentsGoBackToMyAds() throws Exception {
        login("09120000001", "secret1");
        PaymentActivity payment = plansFor("8");
        click(payment, R.id.switch_activity_payment_highlight_price_pay2);
        // The plans loaded before restartServer, so only the upgrade request fails. It returns to
        // the ads list with an error toast.
        restartServer();
        click(payment, R.id.btn_ctivity_payment_upgrade);
        assertEquals(AdsListActivity.class.getName(), started(payment).getComponent().getClassName());
        assertEquals("خطایی رخ داخ است دوباره امتحان نمایید.", ShadowToast.getTextOfLatestToast());

        // With the server stopped, loading the plans fails during setup: the screen opens the ads
        // list, shows error_api and finishes.
        server.stop();
        PaymentActivity down = Robolectric.buildActivity(PaymentActivity.class,
                new Intent().putExtra("adsId", "8")).setup().get();
        assertEquals(AdsListActivity.class.getName(), started(down).getComponent().getClassName());
        assertEquals(down.getString(R.string.error_api), ShadowToast.getTextOfLatestToast());
        assertTrue(down.isFinishing());

        // Without an adsId extra, the screen goes straight to the ads list and finishes.
        PaymentActivity none = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        assertEquals(AdsListActivity.class.getName(), started(none).getComponent().getClassName());
        assertTrue(none.isFinishing());

        // An empty plans array counts as an error with its own toast and also returns to the ads
        // list.
        serveData(data -> data.add("plans", new JsonArray()));
        PaymentActivity noPlans = Robolectric.buildActivity(PaymentActivity.class,
                new Intent().putExtra("adsId", "8")).setup().get();
        assertEquals(AdsListActivity.class.getName(), started(noPlans).getComponent().getClassName());
        assertEquals("خطایی رخ داده دوباره امتحان نمایید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLateAnswerToAPaymentIsNotSentAgain() throws Exception {
        login("09120000001", "secret1");
        PaymentActivity payment = plansFor("8");
        click(payment, R.id.switch_activity_payment_highlight_price_pay2);
        // The list is synchronized because the accept thread adds to it while the test thread
        // reads its size.
        final List<Socket> calls = Collections.synchronizedList(new ArrayList<>());
        // Port 0 takes any free loopback port. This socket accepts connections but never answers,
        // so the upgrade request can end only by timing out.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The accept loop runs until the try block closes the ServerSocket, which makes accept
            // throw and ends the thread.
            new Thread(() -> {
                try {
                    while (true) calls.add(silent.accept());
                } catch (IOException closed) {
                }
            }).start();
            // Pointing the static BASE_URL at the silent socket sends the upgrade request there.
            AppUtils.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            click(payment, R.id.btn_ctivity_payment_upgrade);
            // the request times out after 16 seconds, and is not sent again
            waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null, 30000);
            assertEquals(AdsListActivity.class.getName(), started(payment).getComponent().getClassName());
            assertEquals(payment.getString(R.string.error_api), ShadowToast.getTextOfLatestToast());
            // Each accepted connection is one send, so a size of 1 counts a single attempt.
            assertEquals(1, calls.size());
        } finally {
            // The accepted sockets are closed in finally, so they are released even when an
            // assertion fails.
            for (Socket call : calls) call.close();
        }
    }
}
