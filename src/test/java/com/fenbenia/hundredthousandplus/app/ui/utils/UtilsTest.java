/*
 * Tests PrefsUtils and NetworkUtils under Robolectric. A section list is written through an editor
 * the test never commits, then read back through a second lookup of the same preferences. A
 * signature must decrypt back to the signed path under DES-CBC, with the key also serving as IV.
 * getAgoDate must give relative times for recent moments, the date itself for an old one and
 * unparsable text unchanged.
 */
package com.fenbenia.hundredthousandplus.app.ui.utils;

import android.content.SharedPreferences;
import android.util.Base64;

import com.fenbenia.hundredthousandplus.app.bean.newsSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules of the utilities that every job rests on: stored sections, the request signature, times shown. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void sectionsStoredWithoutCommitReadBackAsSections() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
        List<newsSection> sections = new ArrayList<>();
        newsSection s = new newsSection();
        s.setName("科技");
        s.setFlag("0");
        sections.add(s);
        // The test hands setDataList a fresh editor and commits nothing itself, so the read-back
        // passes only if setDataList saves the edit.
        PrefsUtils.setDataList(sp.edit(), "newssection", sections);
        SharedPreferences reread = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
        List<newsSection> back = PrefsUtils.getDataList(reread, "newssection");
        assertEquals("科技", back.get(0).getName());
        // flag is read as a field and name through its getter; both must survive the round trip.
        assertEquals("0", back.get(0).flag);
    }

    @Test
    public void signatureIsTheUrlUnderDesWithTheKey() throws Exception {
        String signed = NetworkUtils.EncryptAsDoNet("/api/News/GetPageNews3?pageno=1", "CHANGEME");
        byte[] key = "CHANGEME".getBytes("UTF-8");
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // The test builds the inverse cipher: DES in CBC mode with PKCS5 padding, with the key
        // bytes used as the IV too.
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
        // The signature is Base64 text; decoding and decrypting it must give back the signed path
        // exactly.
        assertEquals("/api/News/GetPageNews3?pageno=1", new String(des.doFinal(Base64.decode(signed, Base64.DEFAULT)), "UTF-8"));
    }

    @Test
    public void agoDateByRange() {
        // The same pattern as the literal date checked below.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long now = System.currentTimeMillis();
        // Ten seconds ago reads 刚刚, five minutes ago 5分钟前, three hours 3小时前 and two days 2天前.
        assertEquals("刚刚", NetworkUtils.getAgoDate(f.format(new Date(now - 10000))));
        assertEquals("5分钟前", NetworkUtils.getAgoDate(f.format(new Date(now - 5 * 60000 - 1000))));
        assertEquals("3小时前", NetworkUtils.getAgoDate(f.format(new Date(now - 3 * 3600000 - 1000))));
        assertEquals("2天前", NetworkUtils.getAgoDate(f.format(new Date(now - 2 * 86400000L - 1000))));
        // A date this old comes back as the date itself, not a relative time.
        assertTrue(NetworkUtils.getAgoDate("2016-05-01 10:00:00").startsWith("2016-05-01"));
        // Text that does not parse as a date is returned unchanged.
        assertEquals("bad", NetworkUtils.getAgoDate("bad"));
    }
}
