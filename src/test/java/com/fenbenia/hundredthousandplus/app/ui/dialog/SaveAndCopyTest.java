/*
 * Checks the two long-press actions on an opened article's content. A long press on child 1, the
 * picture, opens a SaveDialog whose button writes a PNG into the camera folder. A long press on
 * child 2, a paragraph, shows a popup that copies the paragraph's text to the clipboard and then
 * closes.
 */
package com.fenbenia.hundredthousandplus.app.ui.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.HomeSteps;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SaveAndCopyTest extends HomeSteps {

    @Test
    public void longPressSavesAPictureAndCopiesAParagraph() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");   // the device's camera folder
        // The folder is created before the app starts, so the save has a directory to write into.
        camera.mkdirs();
        MainActivity main = startAsGuest();
        ArticleDetailsActivity article = shown(open(feed(main, "推荐"), 1001));
        LinearLayout content = article.findViewById(R.id.act_details_tv);

        content.getChildAt(1).performLongClick();
        SaveDialog save = (SaveDialog) ShadowDialog.getLatestDialog();
        save.findViewById(R.id.save_loding).performClick();
        File saved = new File(camera, "3498db_600x400.png");
        // Both the write and the dialog closing happen later, so they are awaited together;
        // length() is 0 while the file does not exist.
        waitFor(() -> saved.length() > 0 && !save.isShowing());
        byte[] png = Files.readAllBytes(saved.toPath());
        // Bytes 1 and 2 of the PNG signature are 'P' and 'N', so the saved file holds PNG data and
        // not just any bytes.
        assertEquals('P', png[1]);
        assertEquals('N', png[2]);

        TextView paragraph = (TextView) content.getChildAt(2);
        paragraph.performLongClick();
        // The copy popup is found through the application's shadow, not through the activity.
        PopupWindow copy = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(copy.isShowing());
        copy.getContentView().performClick();
        ClipboardManager clipboard = (ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("专家建议，家长可以提前帮助孩子调整作息，逐步适应校园生活节奏。", clipboard.getText().toString());
        assertTrue(!copy.isShowing());
    }
}
