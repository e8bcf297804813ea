/*
 * Drives the ad form of AddAdsActivity under Robolectric and checks what the API holds afterwards.
 * Each test builds the screen, fills fields and pickers through the shared helpers, and then
 * checks either the dialog the screen raises or what the server returns for the ad. Photos arrive
 * through addGalleryPhoto or the camera path, and both feed the same PHOTO bytes. waitForUploads
 * gates every step that needs those photos done. Every screen the form starts is answered by hand
 * with receiveResult, so the login screens run in the order the app chains them.
 */
package com.obbetor.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.obbetor.app.modules.panel.activity.AddAdsActivity;
import com.obbetor.app.modules.panel.activity.LoginActivity;
import com.obbetor.app.modules.panel.activity.LoginUserActivity;
import com.obbetor.app.modules.panel.activity.PanelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: posting an ad, with its checks, photos and the login it asks for, and editing one. */
@RunWith(RobolectricTestRunner.class)
public class AddAdTest extends AccountSupport {

    /**
     * Fixed image bytes given to the screen for every photo, either as a registered content stream
     * or written to the camera's output Uri. The placeholder test expects the app to show them as
     * a BitmapDrawable, so they must decode as a picture.
     */
    private static final byte[] PHOTO = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mM4yCNFEmIY1TCqYfhqAAB2zucBdFi5lwAAAABJRU5ErkJggg==");

    /** Taps the row with the given name in the category or region picker now on top. */
    private static void choose(AddAdsActivity screen, String name) throws Exception {
        // Runs the main looper's posted work first, so the picker fragment added by the previous
        // click is attached before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The newest fragment is taken as the picker on top, because each tapped parent row opens
        // a child picker over it; the first RecyclerView in its view holds the rows.
        List<Fragment> pickers = screen.getSupportFragmentManager().getFragments();
        RecyclerView rows = waitForRows((RecyclerView) find(pickers.get(pickers.size() - 1).getView(), RecyclerView.class::isInstance), 1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A non-null result from withText means this row shows the wanted name somewhere in
            // its views.
            if (withText(rows.getChildAt(i), name) != null) {
                rows.getChildAt(i).performClick();
                // Idling again lets the click's posted work finish, so a following choose call
                // finds the picker this tap opened.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Only rows that are laid out get searched, so a name scrolled out of view also ends here.
        throw new AssertionError("no row " + name);
    }

    /** Chooses "from the gallery" and answers for the gallery with a picked photo. */
    private static void addGalleryPhoto(AddAdsActivity screen, String name) throws Exception {
        click(screen, R.id.btn_add_ads_select_image);
        // Item 1 of the source dialog is the gallery; the camera tests click item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = started(screen);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The name keeps each photo's Uri distinct, so a test can add a second photo. Registering
        // the stream lets the screen's content resolver read PHOTO from that Uri.
        Uri photo = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PHOTO));
        // A RESULT_OK answer carrying the Uri as data is what the screen takes as a picked photo.
        // The upload runs after this returns, which is why callers follow it with waitForUploads.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Waits until the photo strip shows the given number of photos, all uploaded. */
    private static void waitForUploads(AddAdsActivity screen, final int count) throws Exception {
        final RecyclerView photos = screen.findViewById(R.id.rv_add_ads_select_img_view);
        waitFor(() -> {
            waitForRows(photos, 0);
            // Both counts must match: the adapter can already hold a photo whose row is not drawn
            // yet. With count 0 the loop below is skipped, and an empty strip passes.
            if (photos.getAdapter().getItemCount() != count || photos.getChildCount() != count) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                // A row counts as uploaded only once its ok mark is visible; a row that is still
                // uploading keeps the mark hidden.
                if (photos.getChildAt(i).findViewById(R.id.iv_images_add_ads_ok).getVisibility() != View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Fills a valid ad for the tests that post one. The price spinner is set to the custom-price
     * entry, which makes the price field visible, before that field is typed into. Category and
     * region are each chosen parent first, then child, because the child picker opens only after
     * its parent row is tapped.
     */
    private static void fillForm(AddAdsActivity add) throws Exception {
        type(add, R.id.et_add_ads_title, "دوچرخه شهری نو");
        type(add, R.id.et_add_ads_content, "دوچرخه دنده ای، تمیز و سالم");
        type(add, R.id.et_add_ads_mobile, "09121111111");
        type(add, R.id.et_add_ads_address, "کاشان، میدان کمال الملک");
        pick((Spinner) add.findViewById(R.id.ss_add_ads_price), "قیمت مورد نظر");
        type(add, R.id.et_add_ads_price_input, "2500000");
        click(add, R.id.tv_add_ads_select_category);
        choose(add, "وسایل نقلیه");
        choose(add, "موتورسیکلت");
        click(add, R.id.tv_add_ads_select_city);
        choose(add, "اصفهان");
        choose(add, "کاشان");
    }

    /**
     * Posts an ad with no stored login. Confirm must start the login screen with
     * onlyCallBackResult set to ok. Only after the login result comes back does the ad reach the
     * server, which files it under id 14.
     */
    @Test
    public void newAdIsSentAfterTheLoginItAsksFor() throws Exception {
        startApp();
        AddAdsActivity add = Robolectric.buildActivity(AddAdsActivity.class).setup().get();
        fillForm(add);
        assertEquals(View.VISIBLE, add.findViewById(R.id.til_add_ads_price).getVisibility());
        assertEquals("موتورسیکلت", text(add.getWindow().getDecorView(), R.id.tv_add_ads_select_category));
        // The city label joins region and city with " , ", for example "اصفهان , کاشان".
        assertEquals("اصفهان , کاشان", text(add.getWindow().getDecorView(), R.id.tv_add_ads_select_city));
        addGalleryPhoto(add, "1");
        waitForUploads(add, 1);

        click(add, R.id.button_add_ads_confirm);
        Intent asked = started(add);
        assertEquals("ok", asked.getStringExtra("onlyCallBackResult"));
        // The login chain is run by hand. LoginActivity starts LoginUserActivity for the password,
        // and each finished screen's result code and intent go back to the screen that started it,
        // innermost first.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        type(login, R.id.et_login_username, "sara@example.com");
        click(login, R.id.button_login_register);
        Intent password = started(login);
        final LoginUserActivity user = Robolectric.buildActivity(LoginUserActivity.class, password).setup().get();
        type(user, R.id.et_login_user_password, "secret2");
        click(user, R.id.button_login_user_login);
        // The password screen finishes only after its login call returns, so its result is read
        // once isFinishing turns true.
        waitFor(user::isFinishing);
        shadowOf(login).receiveResult(password, shadowOf(user).getResultCode(), shadowOf(user).getResultIntent());
        // LoginActivity must have finished on the password result, because its own result is the
        // one the form waits for.
        assertTrue(login.isFinishing());
        shadowOf(add).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        press(dialogWith("آگهی ثبت شد و پس از پرداخت هزینه منتشر می شود"), "باشه");
        assertEquals(PanelActivity.class.getName(), started(add).getComponent().getClassName());
        String ad = api("method=get-ads&id=14");
        // The stored ad must match the form. categoryId 3 and cityId 202 are the ids behind the
        // two child picks. The author name comes from the logged-in account, not from any form
        // field.
        assertTrue(ad, ad.contains("\"title\":\"دوچرخه شهری نو\"") && ad.contains("\"price\":\"2500000\"")
                && ad.contains("\"categoryId\":3") && ad.contains("\"cityId\":202") && ad.contains("\"userName\":\"سارا احمدی\""));
        assertTrue(ad, ad.contains("/uploads/img-1-"));
    }

    /**
     * The editMode and adsId extras open ad 6 for editing. It loads with one uploaded photo and a
     * price of 12000000, and its category error label is already visible on load.
     */
    @Test
    public void editedAdKeepsItsChanges() throws Exception {
        login("sara@example.com", "secret2");
        Intent editIntent = new Intent(RuntimeEnvironment.getApplication(), AddAdsActivity.class)
                .putExtra("editMode", "ok").putExtra("adsId", "6");
        final AddAdsActivity edit = Robolectric.buildActivity(AddAdsActivity.class, editIntent).setup().get();
        waitForUploads(edit, 1);
        assertEquals("12000000", text(edit.getWindow().getDecorView(), R.id.et_add_ads_price_input));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_add_ads_select_category_error).getVisibility());

        type(edit, R.id.et_add_ads_title, "اجاره آپارتمان ۶۰ متری نوساز");
        RecyclerView photos = edit.findViewById(R.id.rv_add_ads_select_img_view);
        // Deleting the loaded photo and adding a gallery one leaves exactly one uploaded photo.
        // The later check that seed-green is gone shows the deletion reaches the server with the
        // edit.
        photos.getChildAt(0).findViewById(R.id.iv_images_add_ads_delete).performClick();
        addGalleryPhoto(edit, "2");
        waitForUploads(edit, 1);
        pick((Spinner) edit.findViewById(R.id.ss_add_ads_price), "مجانی");
        // Idling lets the spinner selection's posted work run, so confirm sees the free price with
        // the price field hidden.
        shadowOf(Looper.getMainLooper()).idle();
        click(edit, R.id.button_add_ads_confirm);
        press(dialogWith("آگهی ویرایش شد"), "باشه");

        String ad = api("method=get-ads&id=6");
        assertTrue(ad, ad.contains("\"title\":\"اجاره آپارتمان ۶۰ متری نوساز\"") && ad.contains("\"price\":\"مجانی\""));
        assertTrue(ad, ad.contains("/uploads/img-1-") && !ad.contains("seed-green"));
        // Building the same edit intent again reloads the ad from the server. The title wait, the
        // selected spinner entry and the hidden price field together prove that the saved ad kept
        // the free price.
        final AddAdsActivity again = Robolectric.buildActivity(AddAdsActivity.class, editIntent).setup().get();
        waitFor(() -> text(again.getWindow().getDecorView(), R.id.et_add_ads_title).equals("اجاره آپارتمان ۶۰ متری نوساز"));
        assertEquals("مجانی", ((Spinner) again.findViewById(R.id.ss_add_ads_price)).getSelectedItem().toString());
        assertEquals(View.GONE, again.findViewById(R.id.til_add_ads_price).getVisibility());
    }

    /**
     * Each step types a title and description and confirms, expecting the first failing check in
     * order: missing title, title under 5 characters, missing description, description under 10
     * characters, then no category. For example, "دوچر" has 4 characters and trips the 5-character
     * rule; "نو و سالم" has 9 and trips the 10-character rule; "نو و سالم است" has 13 and passes.
     */
    @Test
    public void formChecksShowTheirDialogs() throws Exception {
        startApp();
        login("sara@example.com", "secret2");
        AddAdsActivity add = Robolectric.buildActivity(AddAdsActivity.class).setup().get();
        String[][] steps = {
                {"", "", "لطفا عنوان آگهی را وارد کنید"},
                {"دوچر", "", "تعداد کاراکتر عنوان آگهی کمتر از 5 حرف است"},
                {"دوچرخه", "", "لطفا توضیحات آگهی را وارد کنید"},
                {"دوچرخه", "نو و سالم", "تعداد کاراکتر توضیحات آگهی کمتر از 10 حرف است"},
                {"دوچرخه", "نو و سالم است", "لطفا یک دسته بندی انتخاب کنید"}};
        for (String[] step : steps) {
            type(add, R.id.et_add_ads_title, step[0]);
            type(add, R.id.et_add_ads_content, step[1]);
            click(add, R.id.button_add_ads_confirm);
            press(dialogWith(step[2]), "باشه");
        }
        click(add, R.id.tv_add_ads_select_category);
        choose(add, "خدمات");
        click(add, R.id.button_add_ads_confirm);
        // Once a category is set, the next failing check is the missing price choice. Choosing the
        // custom price then requires a value in the price field.
        press(dialogWith("لطفا قیمت را انتخاب کنید"), "باشه");
        pick((Spinner) add.findViewById(R.id.ss_add_ads_price), "قیمت مورد نظر");
        shadowOf(Looper.getMainLooper()).idle();
        click(add, R.id.button_add_ads_confirm);
        press(dialogWith("لطفا قیمت را وارد کنید"), "باشه");

        // region and city are left to the server, which answers with its message
        type(add, R.id.et_add_ads_price_input, "100");
        click(add, R.id.button_add_ads_confirm);
        // The dialog is only looked for, not dismissed, since nothing follows it on this screen.
        dialogWith("استان و شهر نامعتبر است");
        // The lookup of id 14 must not report status 200, showing that the refused post stored no
        // ad.
        assertFalse(api("method=get-ads&id=14").contains("\"status\":\"200\""));
    }

    @Test
    public void cameraPhotoIsUploaded() throws Exception {
        // A device keeps the public Pictures folder inside its external storage, as the provider's
        // paths expect; Robolectric keeps them apart unless told.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // CAMERA is granted up front, so choosing the camera leads straight to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddAdsActivity add = Robolectric.buildActivity(AddAdsActivity.class).setup().get();
        click(add, R.id.btn_add_ads_select_image);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = started(add);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test acts as the camera app. It writes PHOTO through the content resolver to the
        // EXTRA_OUTPUT Uri the screen made, then answers RESULT_OK with no data, because the photo
        // is in that file.
        try (OutputStream photo = add.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(PHOTO);
        }
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        waitForUploads(add, 1);
    }

    @Test
    public void aCameraPhotoWithoutAPicturesFolderIsRefused() throws Exception {
        // a link to nowhere where the app's folder goes: the folder is not there, and can't be made
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The link sits under Pictures where the screen's own folder is expected. Choosing the
        // camera must then end in the generic error toast, with no activity started.
        Files.createSymbolicLink(new File(pictures, "directory").toPath(), Paths.get("missing"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddAdsActivity add = Robolectric.buildActivity(AddAdsActivity.class).setup().get();
        click(add, R.id.btn_add_ads_select_image);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("خطایی رخ داده است دوباره امتحان نمایید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    /**
     * The server stops after the screen has loaded, so only the upload fails. The error_api toast
     * appears, and the photo's row keeps its decoded bitmap and a visible progress bar instead of
     * the ok mark.
     */
    @Test
    public void photoWaitsWithItsPlaceholderWhileTheServerIsDown() throws Exception {
        AddAdsActivity add = Robolectric.buildActivity(AddAdsActivity.class).setup().get();
        server.stop();
        addGalleryPhoto(add, "3");
        waitForToast(add.getString(R.string.error_api));
        RecyclerView photos = waitForRows((RecyclerView) add.findViewById(R.id.rv_add_ads_select_img_view), 1);
        View placeholder = photos.getChildAt(0);
        assertTrue(((ImageView) placeholder.findViewById(R.id.iv_images_add_ads_img)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, placeholder.findViewById(R.id.images_add_ads_progress).getVisibility());
    }

    /**
     * Checks two failures on one filled form. With the server stopped, confirm shows the
     * server-error dialog. After restartServer, the login made before the restart is refused:
     * confirm reports it, starts LoginActivity, and clears both the stored user and the logged-in
     * state.
     */
    @Test
    public void serverDownAndAStaleLoginAreReported() throws Exception {
        startApp();
        login("sara@example.com", "secret2");
        AddAdsActivity add = Robolectric.buildActivity(AddAdsActivity.class).setup().get();
        fillForm(add);
        server.stop();
        click(add, R.id.button_add_ads_confirm);
        press(dialogWith("خطای سرور رخ داده دوباره امتحان نمایید."), "باشه");

        restartServer();
        click(add, R.id.button_add_ads_confirm);
        dialogWith("لطفا دوباره وارد حساب کاربری خود شوید");
        assertEquals(LoginActivity.class.getName(), started(add).getComponent().getClassName());
        assertTrue(storedUser().isEmpty());
        assertFalse(loggedIn());
    }
}
