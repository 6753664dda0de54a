/*
 * Tests 意见反馈 by filling FeedBackActivity's text and contact fields and submitting, then reading
 * what the mock server received as suggestions. The photo path runs two started-for-result
 * activities in order, a gallery pick and then a crop, and answer() plays each one's result back
 * to the feedback screen. The submission is awaited by the screen finishing and a success toast.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.fragment.MeTab;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Feedback with text and an optional photo (Me tab › 意见反馈). */
public class FeedBackTest extends MeTab {

    /** The activity started for a result answers with this result. */
    private void answer(Activity activity, String action, Intent result) {
        // Takes the next activity started for a result, checks its action, and returns RESULT_OK
        // with the given intent; the gallery answer must come before the crop answer.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        Shadows.shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    private FeedBackActivity write(String text, String contact) {
        FeedBackActivity feedback = open(me.getView().findViewById(R.id.frag_setting_rlayoutfeedback));
        ((EditText) feedback.findViewById(R.id.act_feedback_etcontent)).setText(text);
        ((EditText) feedback.findViewById(R.id.act_feedback_etphone)).setText(contact);
        return feedback;
    }

    private void send(FeedBackActivity feedback) {
        tap(feedback.findViewById(R.id.act_feedback_tvsubmit));
        waitFor(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWithOrWithoutAPhotoReachesTheServer() {
        // the storage permission MainActivity asks for at start, granted
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMeTab();
        send(write("希望增加字体设置", "12345@qq.com"));

        FeedBackActivity feedback = write("视频页的评论加载有点慢", "13800138000");
        tap(feedback.findViewById(R.id.act_feedback_ivphoto));
        tap(withText(feedback.getWindow().getDecorView(), "从相册中选择"));
        answer(feedback, Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The crop result is a 300×300 bitmap under the "data" extra.
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        answer(feedback, "com.android.camera.action.CROP", new Intent().putExtra("data", cropped));
        send(feedback);

        List<Map<String, String>> sent = server.suggestions();
        assertEquals(2, sent.size());
        // The first feedback has no photo, so its image is empty and the joined string ends in
        // "|".
        assertEquals("1|12345@qq.com|希望增加字体设置|", sent.get(0).get("creatorid") + "|" + sent.get(0).get("contactinfo")
                + "|" + sent.get(0).get("text") + "|" + sent.get(0).get("image"));
        assertEquals("1|13800138000|视频页的评论加载有点慢", sent.get(1).get("creatorid") + "|" + sent.get(1).get("contactinfo")
                + "|" + sent.get(1).get("text"));
        // The second feedback's photo was uploaded, and its URL lies under the server's upload/
        // path.
        assertTrue(sent.get(1).get("image").startsWith(server.url() + "upload/"));
    }

    @Test
    public void anEmptyTextIsRefused() {
        openMeTab();
        FeedBackActivity feedback = write("", "13800138000");
        tap(feedback.findViewById(R.id.act_feedback_tvsubmit));
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        // The screen stays open and nothing reaches the server after the refusal.
        waitFor(() -> true);
        assertFalse(feedback.isFinishing());
        assertTrue(server.suggestions().isEmpty());
    }
}
