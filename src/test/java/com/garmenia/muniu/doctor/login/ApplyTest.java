package com.garmenia.muniu.doctor.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.and.base.util.corp.CropParams;
import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.login.ApplyToBeDoctorActivity;
import com.garmenia.muniu.doctor.ui.login.AuditActivity;
import com.garmenia.muniu.doctor.ui.login.LoginByVerfyActivity;
import com.garmenia.muniu.doctor.ui.login.SelectDepartmentActivity;
import com.garmenia.muniu.doctor.ui.login.UploadCertificateActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApplyTest extends AppTestBase {
    /** Job 9: a new doctor fills the form and goes on to the certificates. */
    @Test
    public void newDoctorFillsTheForm() {
        ApplyToBeDoctorActivity apply = newDoctor();
        fillForm(apply);
        click(apply, R.id.btn_confirm);
        Intent sent = next(apply, UploadCertificateActivity.class).getIntent();
        // The twelve extras are read in key order and joined with "|"; the department part must
        // equal row 1 of R.array.hospital_department, which fillForm picks, and the region part
        // comes from fillForm's third wheel set to 1.
        assertEquals("王医生|45|13800000001|主任医师|南山医院|内科|高血压|男|本科|广东-深圳-福田区|科技园1号|doctor",
                join(sent::getStringExtra, "name", "age", "phone", "title", "hospital", "department", "goodat",
                        "sex", "education", "city", "address", "role"));
    }

    /** Job 9: the choices, the region picker's default, and every required field. */
    @Test
    public void formRules() {
        ApplyToBeDoctorActivity apply = newDoctor();
        click(apply, R.id.tv_sex);
        // Texts of the dialog's views in order: its title, the two choices, then the cancel entry.
        assertEquals(Arrays.asList("选择性别", "男", "女", "取消"), texts(dialog().getWindow().getDecorView()));
        click(apply, R.id.tv_education);
        assertEquals(Arrays.asList("选择学历", "高中", "大专", "本科", "研究生", "博士", "取消"),
                texts(dialog().getWindow().getDecorView()));
        choose(apply, R.id.tv_nurse, "护士");
        click(apply, R.id.tv_area);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("广东-深圳-南山区", text(apply, R.id.tv_area));

        // The eleven views the confirm button requires. Each one is emptied in turn below.
        int[] required = {R.id.et_name, R.id.et_age, R.id.et_doctor_title, R.id.et_work_address, R.id.et_department,
                R.id.et_gootat, R.id.tv_sex, R.id.tv_education, R.id.et_address, R.id.tv_area, R.id.tv_nurse};
        fillForm(apply);
        // fillForm chooses the doctor role, so switching to nurse here makes the final intent
        // carry "nurse".
        choose(apply, R.id.tv_nurse, "护士");
        // Only one field is empty on each pass: its text is kept, cleared, confirm must toast and
        // start nothing, then the text is put back.
        for (int id : required) {
            String kept = text(apply, id);
            type(apply, id, "");
            click(apply, R.id.btn_confirm);
            assertEquals("请将信息填写完整！", toast());
            assertNull(shadowOf(apply).peekNextStartedActivity());
            type(apply, id, kept);
        }
        // With every field restored the confirm check passes, and the next screen starts.
        click(apply, R.id.btn_confirm);
        assertEquals("nurse", next(apply, UploadCertificateActivity.class).getIntent().getStringExtra("role"));
    }

    /** Job 10: the department list; a tap fills the form. */
    @Test
    public void departmentIsPicked() {
        ApplyToBeDoctorActivity apply = newDoctor();
        pickDepartment(apply, 2);
        assertEquals(app.getResources().getStringArray(R.array.hospital_department)[2],
                text(apply, R.id.et_department));
    }

    /** Job 11: the work permit from the gallery, uploaded and shown; the application reaches the stand-in. */
    @Test
    public void certificatesAreUploadedAndApplied() throws Exception {
        ApplyToBeDoctorActivity apply = newDoctor();
        fillForm(apply);
        click(apply, R.id.btn_confirm);
        UploadCertificateActivity upload = next(apply, UploadCertificateActivity.class);
        // The title bar's right view submits the certificates; with no picture yet it only toasts.
        View ok = upload.findViewById(R.id.tv_title_right);
        ok.performClick();
        assertEquals("请上传医师工作证", toast());

        String url = pickFromGallery(upload, R.id.rl_work, R.id.iv_work);
        assertEquals(View.GONE, upload.findViewById(R.id.tv_work).getVisibility());
        assertNotNull(server.file(url));
        ok.performClick();
        AuditActivity audit = next(upload, AuditActivity.class);
        assertEquals(app.getString(R.string.audit_ing), text(audit, R.id.tv_status));
        // The upload screen sets RESULT_OK, which returnResult hands to the form, and the form
        // then finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        JsonObject d = server.row("doctors", "uid", "d1001");
        assertEquals("1|0|王医生|南山医院|内科|广东|深圳|福田区|doctor|" + url, join(k -> s(d, k), "vcard", "verify",
                "name", "hospital", "departments", "province", "city", "county", "role", "workpermit"));
        returnResult(apply, upload);
        assertTrue(apply.isFinishing());
    }

    /** Job 11: every slot, by gallery or camera; cancel, an unreadable picture and a failed upload. */
    @Test
    public void certificateSlots() throws Exception {
        ApplyToBeDoctorActivity apply = newDoctor();
        fillForm(apply);
        click(apply, R.id.btn_confirm);
        UploadCertificateActivity upload = next(apply, UploadCertificateActivity.class);

        // Cancelling the popup must start no picker.
        click(upload, R.id.rl_1_left);
        popup().findViewById(R.id.btn_cancel).performClick();
        assertNull(shadowOf(upload).peekNextStartedActivity());
        click(upload, R.id.rl_1_left);
        popup().findViewById(R.id.btn_select_pic).performClick();
        // A file Uri for a file that is never written, so the picture cannot be read and the
        // screen toasts.
        Uri missing = Uri.fromFile(new File(app.getCacheDir(), "none.png"));
        shadowOf(upload).receiveResult(requested(upload), Activity.RESULT_OK, new Intent().setData(missing));
        waitForToast("获取照片失败");

        // fields and slots are index-aligned: the URL uploaded from slots[i] must land in
        // fields[i].
        String[] fields = {"workpermit", "qualify", "qualifyback", "license", "licenseback", "professional"};
        int[][] slots = {{R.id.rl_work, R.id.iv_work}, {R.id.rl_1_left, R.id.iv_1_left},
                {R.id.rl_1_right, R.id.iv_1_right}, {R.id.rl_2_left, R.id.iv_2_left},
                {R.id.rl_2_right, R.id.iv_2_right}, {R.id.rl_3_left, R.id.iv_3_left}};
        List<String> urls = new ArrayList<>();
        for (int[] slot : slots) {
            urls.add(pickFromGallery(upload, slot[0], slot[1]));
        }
        // the last slot by camera: the camera writes its photo to the crop file
        click(upload, R.id.rl_3_right);
        popup().findViewById(R.id.btn_take_photo).performClick();
        // The photo is written to the crop file before the result arrives, because the camera
        // result carries no data intent.
        jpeg(new File(new CropParams().uri.getPath()), 40, 30);
        shadowOf(upload).receiveResult(requested(upload), Activity.RESULT_OK, null);
        waitFor("camera picture", () -> upload.findViewById(R.id.iv_3_right).getTag() != null);
        upload.findViewById(R.id.tv_title_right).performClick();
        next(upload, AuditActivity.class);

        JsonObject d = server.row("doctors", "uid", "d1001");
        for (int i = 0; i < fields.length; i++) {
            assertEquals(urls.get(i), s(d, fields[i]));
        }
        // The camera slot has no URL in urls, so its tag is compared with professionalback
        // directly.
        assertEquals(upload.findViewById(R.id.iv_3_right).getTag(), s(d, "professionalback"));

        server.stop();
        click(upload, R.id.rl_work);
        popup().findViewById(R.id.btn_select_pic).performClick();
        deliverPicture(upload);
        waitForToast("上传照片失败");
    }

    /** Job 11: the pictures uploaded before the screen is made anew (the camera app pushed it out) stay and are applied. */
    @Test
    public void uploadedCertificatesOutliveRecreation() throws Exception {
        ApplyToBeDoctorActivity apply = newDoctor();
        fillForm(apply);
        click(apply, R.id.btn_confirm);
        // Built from the form's intent through a controller so that recreate() can rebuild the
        // same screen.
        ActivityController<UploadCertificateActivity> screen = Robolectric.buildActivity(
                UploadCertificateActivity.class, shadowOf(apply).getNextStartedActivity()).setup();
        String work = pickFromGallery(screen.get(), R.id.rl_work, R.id.iv_work);
        String qualify = pickFromGallery(screen.get(), R.id.rl_1_left, R.id.iv_1_left);
        // recreate destroys and rebuilds the screen; the hidden hint shows the uploaded slot's
        // state came through.
        UploadCertificateActivity upload = screen.recreate().get();
        assertEquals(View.GONE, upload.findViewById(R.id.tv_1_left).getVisibility());
        upload.findViewById(R.id.tv_title_right).performClick();
        next(upload, AuditActivity.class);
        JsonObject d = server.row("doctors", "uid", "d1001");
        // qualifyback was never picked, so s yields null and String.join writes it as "null".
        assertEquals(work + "|" + qualify + "|null", join(k -> s(d, k), "workpermit", "qualify", "qualifyback"));
    }

    /** Job 12: an application under audit: 修改资料 opens the form again. */
    @Test
    public void pendingDoctorEditsTheApplication() {
        saveUser("d1002", "13800000002");
        AuditActivity audit = startApp(AuditActivity.class);
        assertEquals("修改资料", text(audit, R.id.btn_update));
        click(audit, R.id.btn_update);
        next(audit, ApplyToBeDoctorActivity.class);
        // Opening the form also finishes the audit screen.
        assertTrue(audit.isFinishing());
    }

    /** Job 12: a refused application: 修改资料 opens the form; the back link opens the log-in screen. */
    @Test
    public void refusedDoctorAuditLinks() {
        saveUser("d1003", "13800000003");
        AuditActivity audit = startApp(AuditActivity.class);
        assertEquals(app.getString(R.string.audit_refuse), text(audit, R.id.tv_status));
        click(audit, R.id.btn_update);
        next(audit, ApplyToBeDoctorActivity.class);

        // A second audit screen, because the first one opened the form and finished.
        audit = startApp(AuditActivity.class);
        click(audit, R.id.tv_back);
        next(audit, LoginByVerfyActivity.class);
        assertTrue(audit.isFinishing());
    }

    /** A doctor who has not applied yet, from the app's start. */
    private ApplyToBeDoctorActivity newDoctor() {
        saveUser("d1001", "13800000001");
        return startApp(ApplyToBeDoctorActivity.class);
    }

    private void fillForm(ApplyToBeDoctorActivity apply) {
        type(apply, R.id.et_name, "王医生");
        type(apply, R.id.et_age, "45");
        type(apply, R.id.et_doctor_title, "主任医师");
        type(apply, R.id.et_work_address, "南山医院");
        pickDepartment(apply, 1);
        type(apply, R.id.et_gootat, "高血压");
        choose(apply, R.id.tv_sex, "男");
        choose(apply, R.id.tv_education, "本科");
        choose(apply, R.id.tv_nurse, "医生");
        click(apply, R.id.tv_area);
        AlertDialog region = (AlertDialog) dialog();
        // The region dialog's custom view holds a group of wheels. The third wheel (index 2) is
        // set to 1, the positive button applies the choice, and idle(0) runs the queued
        // main-looper work that writes tv_area.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) region.findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) wheels.getChildAt(2)).setValue(1);
        region.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        type(apply, R.id.et_address, "科技园1号");
    }

    private void pickDepartment(ApplyToBeDoctorActivity apply, int row) {
        click(apply, R.id.et_department);
        // next checks that the form started the department screen and returns it.
        SelectDepartmentActivity select = next(apply, SelectDepartmentActivity.class);
        assertEquals("选择科室", text(select, R.id.tv_title_text));
        ListView list = (ListView) select.findViewById(R.id.listView);
        // The list shows every entry of the department array.
        assertEquals(app.getResources().getStringArray(R.array.hospital_department).length, list.getCount());
        // A row tap finishes the department screen; returnResult passes its result back so the
        // form fills et_department.
        shadowOf(list).performItemClick(row);
        assertTrue(select.isFinishing());
        returnResult(apply, select);
    }

    /** Taps an entry of one of the form's choice dialogs. */
    private static void choose(Activity a, int id, String item) {
        click(a, id);
        // The dialog's choices are the TextViews in ll_itmes. If none matches item, nothing is
        // tapped and the check below fails.
        LinearLayout items = (LinearLayout) dialog().findViewById(R.id.ll_itmes);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
            }
        }
        assertEquals(item, text(a, id));
    }

    /** Taps a slot, picks a new picture from the gallery and waits until it is uploaded; its URL. */
    private String pickFromGallery(UploadCertificateActivity upload, int slot, int image) throws Exception {
        click(upload, slot);
        popup().findViewById(R.id.btn_select_pic).performClick();
        deliverPicture(upload);
        // The tag is set only once the upload has answered, so waitFor polls for it.
        waitFor("upload", () -> upload.findViewById(image).getTag() != null);
        return upload.findViewById(image).getTag().toString();
    }

    private void deliverPicture(UploadCertificateActivity upload) throws Exception {
        Intent pick = requested(upload);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A nanoTime name gives every pick its own file, so an earlier picture is never reused.
        File picture = jpeg(new File(app.getCacheDir(), "p" + System.nanoTime() + ".jpg"), 40, 30);
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** The picker or camera the screen has just started for a result. */
    private static Intent requested(Activity a) {
        // Takes the request off the for-result queue, then returns the same intent from the
        // started-activity queue, so later peeks at started activities no longer see it.
        shadowOf(a).getNextStartedActivityForResult();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Applies value to each key in order and joins the results with "|", writing a null result as
     * "null".
     */
    private static String join(Function<String, String> value, String... keys) {
        List<String> out = new ArrayList<>();
        for (String key : keys) {
            out.add(value.apply(key));
        }
        return String.join("|", out);
    }

    /**
     * A missing key gives null rather than an exception, so absent fields show up in joined
     * comparisons.
     */
    private static String s(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }
}
