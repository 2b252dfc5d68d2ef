package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayAnswersTest {

    private Activity activity;
    private int outcomes;

    /** The game hears expected, as the one outcome of this pay, and the pay page has closed. */
    private void hears(String expected) {
        assertEquals(expected, Player.lastHeard());
        assertEquals(Player.heard().toString(), ++outcomes, Player.count("onPay"));
        assertNull(Player.page(activity));
    }

    @Test
    public void billingAnswersPageCodesAndRefusals() throws Exception {
        Player.Billing.install();
        activity = Player.loggedIn("answers");

        // the billing plugin's answer to the tn, as XzzfPayClass maps it (null: the stand-in's unpaid "03")
        String[][] answers = {{"00", "onPaySuccess"}, {"02", "onPayCancel"}, {null, "onPayFail: "}};
        for (String[] answer : answers) {
            Player.Billing.respCode = answer[0];
            JZYXSDK.pay(Player.order(6));
            Player.payOrder(activity, "0");
            hears(answer[1]);
        }

        // the page's own codes
        String[][] codes = {{"201", "\"\"", "onPaySuccess"}, {"301", "\"\"", "onPayCancel"},
                {"500", "{\"msg\":\"limit\"}", "onPayFail: {msg=limit}"}, {"200", "{\"tn\":\"\"}", "onPayFail: fail"}};
        for (String[] code : codes) {
            JZYXSDK.pay(Player.order(6));
            Player.payPage(activity, code[0], code[1]);
            hears(code[2]);
        }

        // dialog_attr 1: the page stays after a paid answer and tells the outcome with 201
        Player.Billing.respCode = "00";
        JZYXSDK.pay(Player.order(6));
        Player.payOrder(activity, "1");
        assertNotNull(Player.page(activity));
        assertEquals(outcomes, Player.count("onPay"));
        Player.payPage(activity, "201", "\"\"");
        hears("onPaySuccess");

        // refused before any page: a price of 0 or less
        JZYXSDK.pay(Player.order(0));
        hears("onPayFail: fail");
    }
}
