/*
 * Covers withdrawing from the settings tab. Without a stored ID card number, the entry opens
 * WithdrawalsOneActivity for real-name details; with one, it opens WithdrawalsActivity. The tests
 * check the validation toasts and that a too-large amount is refused while a smaller one reaches
 * the server. They also check the stored balance falls afterwards and that the account typed on
 * the withdraw screen is the one sent.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.StartedApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WithdrawalsTest extends StartedApp {

    @Test
    public void realNameFirstThenAWithdrawalLowersTheBalanceAndOnePastItIsRefused() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
        MainActivity main = start(1, "13800138000");
        // Tab 3, the last, holds the settings fragment with the withdraw entry.
        mainTab(main, 3);

        main.findViewById(R.id.frag_setting_layouttixian).performClick();
        WithdrawalsOneActivity realName = (WithdrawalsOneActivity) follow();
        ((EditText) realName.findViewById(R.id.edittext_name)).setText("张三");
        ((EditText) realName.findViewById(R.id.edittext_indenty)).setText("11010519491231002X");
        ((EditText) realName.findViewById(R.id.edittext_way)).setText("zhangsan@pay.example");
        realName.findViewById(R.id.withdrawals_compelete).performClick();
        // Saving is asynchronous, and the stored idcard is the sign the details were accepted.
        waitFor(() -> "11010519491231002X".equals(prefs.getString("idcard", "")));

        aMomentLater();
        main.findViewById(R.id.frag_setting_layouttixian).performClick();
        WithdrawalsActivity withdraw = (WithdrawalsActivity) follow();
        // The pay account entered at the real-name step is prefilled on the withdraw screen.
        assertEquals("zhangsan@pay.example", ((EditText) withdraw.findViewById(R.id.act_withdrawals_etallpay)).getText().toString());
        EditText amount = (EditText) withdraw.findViewById(R.id.act_withdrawals_etjie);
        amount.setText("20");
        withdraw.findViewById(R.id.act_withdrawals_layouttixian).performClick();
        // An amount of 20 exceeds the balance, so the refusal toast appears and the screen stays
        // open.
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(withdraw.isFinishing());

        amount.setText("10");
        withdraw.findViewById(R.id.act_withdrawals_layouttixian).performClick();
        waitFor(withdraw::isFinishing);
        assertEquals("提现已申请", ShadowToast.getTextOfLatestToast());
        // The server records the amount with two decimals, then the account and the real name.
        assertEquals("10.00 zhangsan@pay.example 张三", server.withdrawals().get(0).get("amount") + " "
                + server.withdrawals().get(0).get("account") + " " + server.withdrawals().get(0).get("realname"));

        mainTab(main, 1);
        // Revisiting tab 1 refreshes the stored balance, which must read 2.50 once the 10 has been
        // withdrawn.
        waitFor(() -> "2.50".equals(prefs.getString("balance", "")));
    }

    @Test
    public void refusedOrIncompleteRealNameDetailsKeepTheUserAtThatStep() {
        MainActivity main = start(1, "13800138000");
        mainTab(main, 3);
        main.findViewById(R.id.frag_setting_layouttixian).performClick();
        WithdrawalsOneActivity realName = (WithdrawalsOneActivity) follow();
        ((EditText) realName.findViewById(R.id.edittext_name)).setText("张三");
        // With only the name filled in, the incomplete-details toast is there at once, without
        // waiting.
        realName.findViewById(R.id.withdrawals_compelete).performClick();
        assertEquals("请完善信息！", ShadowToast.getTextOfLatestToast());
        assertFalse(realName.isFinishing());

        ((EditText) realName.findViewById(R.id.edittext_indenty)).setText("12345");
        ((EditText) realName.findViewById(R.id.edittext_way)).setText("zhangsan@pay.example");
        realName.findViewById(R.id.withdrawals_compelete).performClick();
        // The format refusal is awaited, unlike the incomplete toast, and leaves the entered
        // number in the field.
        waitFor(() -> "身份证号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(realName.isFinishing());
        assertEquals("12345", ((EditText) realName.findViewById(R.id.edittext_indenty)).getText().toString());
        aMomentLater();
        main.findViewById(R.id.frag_setting_layouttixian).performClick();
        // Nothing was stored, so the entry still opens the real-name step.
        assertTrue(follow() instanceof WithdrawalsOneActivity);
    }

    @Test
    public void theAccountTypedOnTheWithdrawalScreenIsTheOneSubmitted() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
        MainActivity main = start(1, "13800138000");
        // Seeding idcard skips the real-name step, and the stored old account must be overridden
        // by the one typed.
        prefs.edit().putString("idcard", "11010519491231002X").putString("allpay", "old@pay.example").commit();
        mainTab(main, 3);
        main.findViewById(R.id.frag_setting_layouttixian).performClick();
        WithdrawalsActivity withdraw = (WithdrawalsActivity) follow();
        ((EditText) withdraw.findViewById(R.id.act_withdrawals_etallpay)).setText("new@pay.example");
        ((EditText) withdraw.findViewById(R.id.act_withdrawals_etjie)).setText("10");
        withdraw.findViewById(R.id.act_withdrawals_layouttixian).performClick();
        waitFor(withdraw::isFinishing);
        assertEquals("new@pay.example", server.withdrawals().get(0).get("account"));
    }
}
