/*
 * Robolectric tests for the doctor's management menu, profile, avatar, editable fields and
 * certificate photos, checked against the rows and files kept by the test server. Most tests sign
 * in as doctor d1004, open the management tab and click through to a screen. Results of activities
 * started for a result are handed back by hand with shadowOf(...).receiveResult. Gallery and
 * camera picks are faked by writing a JPEG of a chosen size and returning it, so the width of the
 * uploaded file on the server shows which image was sent.
 */
package com.garmenia.muniu.doctor.management;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.and.base.util.corp.CropParams;
import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.WebViewActivity;
import com.garmenia.muniu.doctor.ui.doctor.DoctorInfoActivity;
import com.garmenia.muniu.doctor.ui.doctor.UploadCertificateActivity2;
import com.garmenia.muniu.doctor.ui.login.PrivacyActivity;
import com.garmenia.muniu.doctor.ui.management.MyRecommendActivity;
import com.garmenia.muniu.doctor.ui.management.MyWalletActivity;
import com.garmenia.muniu.doctor.ui.management.PatientListActivity;
import com.garmenia.muniu.doctor.ui.management.RefactorInfoActivity;
import com.garmenia.muniu.doctor.ui.management.SettingsActivity;
import com.garmenia.muniu.doctor.ui.service.ServiceHistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 35-39: the 资料 menu, the doctor's profile, the avatar, a field, the certificate photos. */
public class ProfileTest extends AppTestBase {
    @Test
    public void manageMenuOpensEachScreen() {
        MainActivity main = manageTab(startAsDoctor("d1004", "13800000004"));
        // Each entry pairs a menu row id with the screen class that clicking it should open; the
        // loop opens each one and checks its back button finishes it.
        Object[][] entries = {{R.id.tv_doctor_file, DoctorInfoActivity.class},
                {R.id.tv_service_list, ServiceHistoryActivity.class}, {R.id.tv_settings, SettingsActivity.class},
                {R.id.tv_message, PatientListActivity.class}, {R.id.tv_public_health, WebViewActivity.class},
                {R.id.tv_recommend, MyRecommendActivity.class}, {R.id.tv_wallet, MyWalletActivity.class},
                {R.id.tv_privacy_policy, PrivacyActivity.class}};
        for (Object[] e : entries) {
            click(main, (Integer) e[0]);
            // The cast is unchecked because the table holds plain Objects; next uses the class to
            // match the started screen.
            @SuppressWarnings("unchecked")
            Activity a = next(main, (Class<Activity>) e[1]);
            // Only the public health entry opens a WebViewActivity, so only that screen gets a
            // title and URL check.
            if (a instanceof WebViewActivity) {
                assertEquals("公共卫生", title(a));
                // Only the end of the URL, from the port on, is compared, so the host in front of
                // it does not matter.
                assertTrue(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl()
                        .endsWith(":9801/index.php/Info/get/file/show4"));
            }
            click(a, R.id.tv_title_left);
            // The class name in the message shows which screen failed to finish on back.
            assertTrue(a.getClass().getSimpleName() + " 返回", a.isFinishing());
        }
    }

    @Test
    public void profileShowsTheVcard() {
        DoctorInfoActivity info = profile();
        assertEquals("王建国", text(info, R.id.tv_name));
        assertEquals("男", text(info, R.id.tv_sex));
        assertEquals("全科", text(info, R.id.tv_major));
        assertEquals("深圳市第二人民医院", text(info, R.id.tv_hospital));
        assertEquals("13800000004", text(info, R.id.tv_tel));
        assertEquals("d1004", text(info, R.id.tv_id));
        assertEquals("高血压、糖尿病", text(info, R.id.ev_goodat).trim());
        assertEquals("科技园南路8号", text(info, R.id.tv_address));
        assertEquals("广东省深圳市南山区", text(info, R.id.tv_city));
        assertEquals("440305198001011234", text(info, R.id.tv_cid));
        assertEquals("110440300000123", text(info, R.id.tv_certId));
        ImageView avatar = info.findViewById(R.id.avatar);
        // The avatar loads after the vcard text, so the test waits for a drawable before reading
        // its size.
        waitFor("large avatar", () -> avatar.getDrawable() != null);
        // A width of 64 marks the drawable as the seeded large avatar, as opposed to the 40 or 48
        // wide images the upload tests write.
        assertEquals(64, avatar.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void avatarFromGalleryIsUploadedAndSaved() throws Exception {
        DoctorInfoActivity info = profile();
        avatarFromGallery(info);
        waitForToast("头像修改成功!");
        String url = server.row("doctors", "uid", "d1004").get("largeavatar").getAsString();
        // The same uploaded URL must be stored as both the large and the small avatar.
        assertEquals(url, server.row("doctors", "uid", "d1004").get("smallavatar").getAsString());
        // Width 40 matches the 40×30 photo written by avatarFromGallery, so the uploaded file is
        // that photo.
        assertEquals(40, ImageIO.read(new ByteArrayInputStream(server.file(url))).getWidth());
        ImageView avatar = info.findViewById(R.id.avatar);
        // Waiting only for a non-null drawable could pass on the old 64 wide avatar, so the width
        // must also be 40.
        waitFor("new avatar", () -> avatar.getDrawable() != null && avatar.getDrawable().getIntrinsicWidth() == 40);
    }

    @Test
    public void avatarFromCameraAndCancelledPick() throws Exception {
        DoctorInfoActivity info = profile();
        click(info, R.id.rl_change_avatar);
        popupClick(R.id.btn_select_pic);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // A cancelled pick comes back with null data and must start no upload.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        idle(1);
        // The avatar URL is read after the cancel, so the camera upload below must replace this
        // unchanged seeded value.
        String seeded = server.row("doctors", "uid", "d1004").get("largeavatar").getAsString();

        click(info, R.id.rl_change_avatar);
        popupClick(R.id.btn_take_photo);
        ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its photo to the file behind CropParams' default Uri; the test checks
        // the intent names that same file.
        File target = new File(new CropParams().uri.getPath()); // the file behind the camera's output Uri
        assertEquals(target.getName(), out.getLastPathSegment());
        // The camera result carries no data, so the 48×36 image must be in place before RESULT_OK
        // is returned.
        jpeg(target, 48, 36);
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null);
        waitForToast("头像修改成功!");
        String url = server.row("doctors", "uid", "d1004").get("largeavatar").getAsString();
        assertFalse(url.equals(seeded));
        // A width of 48 shows the camera file, not the seeded image, was uploaded.
        assertEquals(48, ImageIO.read(new ByteArrayInputStream(server.file(url))).getWidth());
    }

    @Test
    public void editGoodatSavesAndProfileShowsIt() {
        DoctorInfoActivity info = profile();
        click(info, R.id.rl_goodat);
        RefactorInfoActivity edit = next(info, RefactorInfoActivity.class);
        assertEquals("修改擅长", title(edit));
        assertEquals("高血压、糖尿病", text(edit, R.id.et_edit));
        type(edit, R.id.et_edit, "冠心病、慢阻肺");
        click(edit, R.id.tv_title_right);
        waitForToast("保存成功");
        assertTrue(edit.isFinishing());
        assertEquals("冠心病、慢阻肺", server.row("doctors", "uid", "d1004").get("goodat").getAsString());
        // The edit screen was started for a result; its result code is passed back to the profile,
        // which should then reload goodat.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), null);
        waitFor("reloaded goodat", () -> text(info, R.id.ev_goodat).trim().equals("冠心病、慢阻肺"));
    }

    @Test
    public void editRowsCheckEmptyAndSaveTheirOwnKey() {
        DoctorInfoActivity info = profile();
        // Each row holds the row id, the expected edit title, the server key, the seeded value and
        // the new value.
        Object[][] rows = {{R.id.rl_cid, "修改身份证", "cid", "440305198001011234", "440305198202023456"},
                {R.id.rl_certId, "修改医师执业证编号", "certificate", "110440300000123", "110440300000999"}};
        for (Object[] r : rows) {
            click(info, (Integer) r[0]);
            RefactorInfoActivity edit = next(info, RefactorInfoActivity.class);
            assertEquals(r[1], title(edit));
            assertEquals(r[3], text(edit, R.id.et_edit));
            // Two spaces must count as empty, so blank input is refused with a toast and the
            // screen stays open.
            type(edit, R.id.et_edit, "  ");
            click(edit, R.id.tv_title_right);
            assertEquals("请输入修改后的信息！", toast());
            assertFalse(edit.isFinishing());
            type(edit, R.id.et_edit, (String) r[4]);
            click(edit, R.id.tv_title_right);
            waitFor("saved", edit::isFinishing);
            // Each field must be saved under its own key, such as cid or certificate.
            assertEquals(r[4], server.row("doctors", "uid", "d1004").get((String) r[2]).getAsString());
            // Takes this round's for-result entry off the queue so it is not picked up in the next
            // round.
            shadowOf(info).getNextStartedActivityForResult();
        }
    }

    @Test
    public void certificateEmptySlotUploadedAndSaved() throws Exception {
        UploadCertificateActivity2 cert = certificates();
        int[] hints = {R.id.tv_work, R.id.tv_1_left, R.id.tv_1_right, R.id.tv_2_left, R.id.tv_2_right,
                R.id.tv_3_left, R.id.tv_3_right};
        // True means the slot's hint is showing, so the seeded doctor has no photo there; slots
        // follow the order of hints.
        boolean[] empty = {false, false, true, false, true, true, true};
        for (int i = 0; i < hints.length; i++) {
            assertEquals("slot " + i, empty[i], cert.findViewById(hints[i]).getVisibility() == View.VISIBLE);
        }
        // The 3 left slot starts empty, so picking into it hides its hint.
        String url = pickInto(cert, R.id.rl_3_left, R.id.iv_3_left);
        assertEquals(View.GONE, cert.findViewById(R.id.tv_3_left).getVisibility());
        click(cert, R.id.tv_title_right);
        waitForToast("上传成功");
        assertTrue(cert.isFinishing());
        // A photo in the 3 left slot is saved under the professional key.
        assertEquals(url, server.row("doctors", "uid", "d1004").get("professional").getAsString());
    }

    @Test
    public void certificateFilledSlotAndUnsavedBack() throws Exception {
        UploadCertificateActivity2 cert = certificates();
        click(cert, R.id.rl_work);
        // Tapping a slot that already has a photo opens no picker popup.
        assertNull(shadowOf(app).getLatestPopupWindow());
        click(cert, R.id.tv_title_left);
        // With nothing picked, back closes the screen with no question.
        assertTrue(cert.isFinishing());

        cert = certificates();
        pickInto(cert, R.id.rl_2_right, R.id.iv_2_right);
        click(cert, R.id.tv_title_left);
        // After a photo is picked, back must not close the screen but ask first.
        assertFalse(cert.isFinishing());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("上传的照片还未提交,确定不保存?"));
        // In this dialog btn_cancel is the answer that leaves without saving.
        click(dialog(), R.id.btn_cancel);
        assertTrue(cert.isFinishing());
        // licenseback stays empty, so the 2 right photo was uploaded but never saved to the
        // doctor.
        assertEquals("", server.row("doctors", "uid", "d1004").get("licenseback").getAsString());
    }

    /** The profile closed while its avatar is uploading: the upload still ends and is saved. */
    @Test
    public void avatarUploadEndsAfterProfileClosed() throws Exception {
        saveDoctor("d1004", "13800000004");
        // Built straight from its class so the controller can destroy it while the upload is still
        // running.
        ActivityController<DoctorInfoActivity> c = Robolectric.buildActivity(DoctorInfoActivity.class).setup();
        DoctorInfoActivity info = c.get();
        waitFor("vcard", () -> text(info, R.id.tv_name).length() > 0);
        avatarFromGallery(info);
        // The toast after destroy shows the upload still finished.
        c.pause().stop().destroy();
        waitForToast("头像修改成功!");
    }

    /** Opened without the doctor's data, the certificates screen says so and closes. */
    @Test
    public void certificatesWithoutUserDataClose() {
        // No doctor was saved first, so the screen has no user data to show.
        UploadCertificateActivity2 cert = Robolectric.buildActivity(UploadCertificateActivity2.class).setup().get();
        assertEquals("获取用户信息失败", toast());
        assertTrue(cert.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private DoctorInfoActivity profile() {
        MainActivity main = manageTab(startAsDoctor("d1004", "13800000004"));
        click(main, R.id.tv_doctor_file);
        DoctorInfoActivity info = next(main, DoctorInfoActivity.class);
        waitFor("vcard", () -> text(info, R.id.tv_name).length() > 0);
        return info;
    }

    private UploadCertificateActivity2 certificates() {
        DoctorInfoActivity info = profile();
        click(info, R.id.rl_license);
        return next(info, UploadCertificateActivity2.class);
    }

    /** Picks a gallery photo into the slot; returns the URL it was uploaded to. */
    private String pickInto(UploadCertificateActivity2 cert, int slot, int image) throws Exception {
        click(cert, slot);
        popupClick(R.id.btn_select_pic);
        ShadowActivity.IntentForResult pick = shadowOf(cert).getNextStartedActivityForResult();
        // A 60×40 JPEG in the cache dir stands for the gallery photo.
        File photo = jpeg(new File(cert.getCacheDir(), "cert.jpg"), 60, 40);
        shadowOf(cert).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The slot's image view gets the uploaded URL as its tag once the upload finishes.
        waitFor("uploaded", () -> cert.findViewById(image).getTag() != null);
        return cert.findViewById(image).getTag().toString();
    }

    /** Picks a 40×30 photo from the gallery as the new avatar. */
    private void avatarFromGallery(DoctorInfoActivity info) {
        click(info, R.id.rl_change_avatar);
        popupClick(R.id.btn_select_pic);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // Gallery picks must use ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = jpeg(new File(info.getCacheDir(), "gallery.jpg"), 40, 30);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private void popupClick(int id) {
        // performClick is true only if the button has a click listener, so a dead button fails
        // here.
        assertTrue(popup().findViewById(id).performClick());
    }

    private static String title(Activity a) {
        return text(a, R.id.tv_title_text);
    }

    private static void click(android.app.Dialog d, int id) {
        // Fails if the dialog's view has no click listener.
        assertTrue(d.findViewById(id).performClick());
    }
}
