/*
 * Tests the phone-verification purchase screen. An SMS code is sent to the typed number and a
 * countdown shows in the timer view; typing a code hands over to a 60-second entry countdown, and
 * the right code buys the goods on the server and shows their PIN. send types a number, presses
 * send and reads the code back from the last SMS Robolectric recorded. Each test stores the user's
 * token in the "fren_check" preferences and passes the goods' fields as intent extras.
 */
package com.zentetec.pirateship.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zentetec.pirateship.MainActivity;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    private static boolean entryTimerRunning(TextView time) {
        String text = time.getText().toString();
        // The entry countdown is told apart from the SMS countdown by value: digits followed by
        // the unit, under 60, so "45초" counts and "95초" does not.
        return text.matches("\\d+초") && Integer.parseInt(text.replace("초", "")) < 60;
    }

    private static String send(ContactActivity activity) {
        ((EditText) activity.findViewById(R.id.input_pnumber)).setText("01012345678");
        activity.findViewById(R.id.btn_sned).performClick();
        String text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        // The code sits between the leading '[' and the first ']', so "[1234] ..." gives "1234".
        return text.substring(1, text.indexOf(']'));
    }

    @Test
    public void resendRunsOneCountdownAndNewCodeIsCheckedAfterFailedPurchase() throws Exception {
        AppServer server = AppServer.start();
        String name = "resend" + System.nanoTime();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit()
                .putString("userTokenId", server.addUser(name + "@mail.example", "pw1234", name, "", 0)).commit();
        JSONObject goods = server.list("goods").getJSONObject(0);
        Intent intent = new Intent(app, ContactActivity.class).putExtra("reward_code", goods.getString("goodsCode"))
                .putExtra("reward_type", goods.getInt("goodsType")).putExtra("reward_point", goods.getInt("goodsPoint"))
                .putExtra("price", Integer.toString(goods.getInt("goodsPrice")));
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        EditText code = activity.findViewById(R.id.input_auth_number);
        TextView time = activity.findViewById(R.id.txt_reminded_time);

        send(activity);
        // The first send starts the SMS countdown.
        TestSupport.await(() -> time.getText().toString().endsWith("초"));
        code.setText("1");
        // Typing a digit hands over to the entry countdown.
        TestSupport.await(() -> entryTimerRunning(time));
        // sending again during the entry countdown, then during the SMS countdown, leaves one countdown
        send(activity);
        // A reading in the 90s shows that the SMS countdown restarted.
        TestSupport.await(() -> time.getText().toString().startsWith("9"));
        String number = send(activity);
        long sent = System.currentTimeMillis();
        boolean[] entryShown = {false};
        // For 2.5 seconds the test watches for any 50s reading, which would mean an entry
        // countdown still running alongside.
        TestSupport.await(() -> {
            entryShown[0] |= time.getText().toString().startsWith("5");
            return System.currentTimeMillis() - sent > 2500;
        });
        assertFalse(entryShown[0]);
        // After 2.5 seconds the reading must still be at least 96, so the display was not stepped
        // down faster than one countdown would.
        assertTrue(time.getText().toString(), Integer.parseInt(time.getText().toString().replace("초", "")) >= 96);

        // no points: the purchase fails; a new code then needs its own check
        code.setText("1");
        // Typing again must still switch to the entry countdown.
        TestSupport.await(() -> time.getText().toString().matches("5\\d초"));
        code.setText(number);
        activity.findViewById(R.id.confirm).performClick();
        // The purchase fails for lack of points; the test waits until the progress dialog has
        // closed.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        // After the failure, a new code restarts the SMS countdown and typing again switches to
        // the entry countdown.
        send(activity);
        TestSupport.await(() -> time.getText().toString().startsWith("9"));
        code.setText("1");
        TestSupport.await(() -> time.getText().toString().matches("5\\d초"));
    }

    @Test
    public void smsCodeBuysGoodsOnServerAndPinDialogOkOpensMain() throws Exception {
        AppServer server = AppServer.start();
        String name = "contact" + System.nanoTime();
        String token = server.addUser(name + "@mail.example", "pw1234", name, "", 20000);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit().putString("userTokenId", token).commit();
        JSONObject goods = server.list("goods").getJSONObject(0);
        Intent intent = new Intent(app, ContactActivity.class)
                .putExtra("reward_name", goods.getString("goodsName"))
                .putExtra("reward_full_name", goods.getString("goodsFullName"))
                .putExtra("reward_code", goods.getString("goodsCode"))
                .putExtra("reward_type", goods.getInt("goodsType"))
                .putExtra("price", Integer.toString(goods.getInt("goodsPrice")))
                .putExtra("reward_point", goods.getInt("goodsPoint"));
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        EditText code = activity.findViewById(R.id.input_auth_number);
        TextView time = activity.findViewById(R.id.txt_reminded_time);

        ((EditText) activity.findViewById(R.id.input_pnumber)).setText("01012345678");
        activity.findViewById(R.id.btn_sned).performClick();
        SmsManager sms = SmsManager.getDefault();
        assertEquals("01012345678", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        // The code is four or five digits in brackets at the start of the message.
        Matcher sent = Pattern.compile("^\\[(\\d{4,5})\\] ").matcher(shadowOf(sms).getLastSentTextMessageParams().getText());
        assertTrue(sent.find());
        int number = Integer.parseInt(sent.group(1));
        // The code must lie between 1000 and 10000 inclusive.
        assertTrue(number >= 1000 && number <= 10000);

        // typing during the SMS countdown hands over to the 60-second entry countdown
        TestSupport.await(() -> time.getText().toString().endsWith("초"));
        // A wrong code that can never equal the sent one: 1001 if the sent code is 1000, otherwise
        // 1000.
        code.setText(number == 1000 ? "1001" : "1000");
        TestSupport.await(() -> entryTimerRunning(time));
        activity.findViewById(R.id.confirm).performClick();
        assertEquals("인증번호가 맞지 않습니다. 재입력 해주세요.", ShadowToast.getTextOfLatestToast());

        code.setText(sent.group(1));
        activity.findViewById(R.id.confirm).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        JSONObject buyer = server.findUser(token);
        // The PIN recorded for the member's first purchase.
        String pin = buyer.getJSONArray("purchases").getJSONObject(0).getString("goodsPin");
        assertEquals("핀번호: " + pin, ((TextView) pinDialog.findViewById(android.R.id.message)).getText().toString());
        // The goods' point cost has been taken off the starting 20000.
        assertEquals(20000 - goods.getInt("goodsPoint"), buyer.getInt("userPoint"));

        ((AlertDialog) pinDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pressing OK opens the main screen and finishes this one.
        assertTrue(activity.isFinishing());
    }
}
