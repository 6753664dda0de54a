/*
 * Changes a logged-in account's phone in two steps: first the old and new number, then the SMS
 * code sent to the new one. It then checks the stored phone, the masked number on the bindings
 * screen, and which number can log in.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Activity;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.AccountSession;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UpdatePhone1ActivityTest extends AccountSession {

    @Test
    public void theNewPhoneLogsInAndIsTheOneTheBindingsScreenUses() {
        MainActivity main = loggedIn("13800138000", "123456");
        Activity manage = accountManage(main);
        click(manage.findViewById(R.id.act_accountmanage_rlayoutphone));
        Activity step1 = follow();
        type(step1, R.id.act_updatephone_etphone, "13800138000");
        type(step1, R.id.act_updatephone_etnewphone, "13600136000");
        click(step1.findViewById(R.id.frag_updatephone_layoutconfig));
        Activity step2 = follow();
        waitFor(() -> server.smsCode("13600136000") != null);
        type(step2, R.id.act_updatephone2_etcode, server.smsCode("13600136000"));
        click(step2.findViewById(R.id.frag_updatephone2_layoutconfig));
        // Success is known only from the toast, so its text is awaited before the stored phone is
        // read.
        waitFor(() -> "修改成功".equals(toast()));
        assertEquals("13600136000", prefs().getString("phone", ""));

        // The bindings screen shows the new phone and changes the password of that one.
        click(manage.findViewById(R.id.act_accountmanage_rLayoutBindOnAccount));
        Activity bind = follow();
        // The bindings screen masks the number, keeping the first three and last two digits and
        // starring the six between.
        assertEquals("136******00", ((TextView) bind.findViewById(R.id.act_bindonaccount_tvphone)).getText().toString());
        click(bind.findViewById(R.id.act_bindonaccount_rlayoutpwdupdate));
        Activity password = follow();
        click(password.findViewById(R.id.tv_get_check_number));
        waitFor(() -> server.smsCode("13600136000") != null);

        // The old phone fails and the new phone succeeds with the same password, so the password
        // follows the account to its new number.
        assertFalse(logsIn("13800138000", "123456"));
        assertTrue(logsIn("13600136000", "123456"));
    }
}
