package com.obbetor.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;
import com.obbetor.app.activity.AdsActivity;
import com.obbetor.app.activity.MainActivity;
import com.obbetor.app.datamodel.Ads;
import com.obbetor.app.modules.panel.activity.FavoriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7, 8 and 9: the ad screen, contacting the seller, and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class AdDetailTest extends BrowseSupport {

    @Test
    public void adScreenShowsTheAdItsFieldsAndRelatedAds() throws Exception {
        AdsActivity ad = openUrgentAd(3); // ویلا ۲۰۰ متری
        View root = ad.getWindow().getDecorView();
        assertEquals("ویلا ۲۰۰ متری", text(root, R.id.tv_activity_ads_title_2));
        assertEquals("تهران، شهریار", text(root, R.id.tv_activity_ads_location));
        assertTrue(text(root, R.id.tv_activity_ads_date).endsWith("پیش"));
        assertEquals("علی رضایی", text(root, R.id.tv_activity_ads_user));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.tv_activity_ads_type).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.tv_activity_ads_highlight).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.iv_activity_ads_ladder).getVisibility());
        assertTrue(html(ad, R.id.wv_activity_ads_content).contains("باغچه و استخر"));
        SliderLayout slider = ad.findViewById(R.id.slider_activity_ads_img);
        assertEquals(server.baseUrl() + "uploads/seed-green.png", slider.getCurrentSlider().getUrl());
        slider.moveNextPosition(false);
        assertEquals(server.baseUrl() + "uploads/seed-red.png", slider.getCurrentSlider().getUrl());

        assertEquals("هشدار پلیس فتا", text(root, R.id.tv_activity_ads_fata_title));
        assertEquals(Color.parseColor("#fffa7e"), background(root, R.id.rl_activity_ads_fata_background));
        assertTrue(html(ad, R.id.wv_activity_ads_fata_content).contains("هیچ مبلغی واریز نکنید"));

        RecyclerView fields = waitForRows((RecyclerView) ad.findViewById(R.id.rv_activity_ads_custom_field), 5);
        String[][] rows = {{"قیمت", "15000000000"}, {"دسته بندی", "فروش مسکونی"}, {"آدرس", "شهریار"}, {"متراژ", "200"}, {"تعداد اتاق", "4"}};
        assertEquals(rows.length, fields.getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], text(fields.getChildAt(i), R.id.tv_field_list_item_title));
            assertEquals(rows[i][1], text(fields.getChildAt(i), R.id.tv_field_list_item_title2));
            assertEquals(i < rows.length - 1 ? View.VISIBLE : View.GONE, fields.getChildAt(i).findViewById(R.id.view_field_list_item_diver).getVisibility());
        }

        RecyclerView related = waitForRows((RecyclerView) ad.findViewById(R.id.rv_activity_ads_related), 2);
        assertEquals(2, related.getAdapter().getItemCount());
        assertEquals(Color.WHITE, background(related.getChildAt(0), R.id.ll_ads_item_linearLayout));
        RecyclerView urgent = waitForRows((RecyclerView) ad.findViewById(R.id.rv_activity_ads_related_premium), 1);
        assertEquals(1, urgent.getAdapter().getItemCount());
        urgent.getChildAt(0).performClick();
        AdsActivity next = next(ad, AdsActivity.class);
        assertEquals("آپارتمان ۸۵ متری", text(next.getWindow().getDecorView(), R.id.tv_activity_ads_title));
    }

    @Test
    public void anAdWithoutImagesShowsTheDefaultPicture() throws Exception {
        AdsActivity ad = openUrgentAd(2); // لپ‌تاپ لنوو
        SliderLayout slider = ad.findViewById(R.id.slider_activity_ads_img);
        assertEquals(server.baseUrl() + "uploads/no-image.png", slider.getCurrentSlider().getUrl());
    }

    @Test
    public void sellerIsMailedTextedOrCalledAndTheAdIsShared() throws Exception {
        MainActivity main = startApp();
        RecyclerView urgent = waitForRows((RecyclerView) tab(main, 2).findViewById(R.id.fragment_1_recycler_view), 4);
        urgent.getChildAt(2).performClick(); // لپ‌تاپ لنوو, its seller's mail shown
        AdsActivity ad = next(main, AdsActivity.class);
        Dialog dialog = contact(ad);
        assertEquals("sara@example.com", text(dialog.getWindow().getDecorView(), R.id.email_data));
        dialog.findViewById(R.id.email_data).performClick();
        Intent mail = started(ad).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("sara@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(ad.isFinishing());

        urgent.getChildAt(0).performClick(); // پژو ۲۰۶ مدل ۹۸
        ad = next(main, AdsActivity.class);
        ad.findViewById(R.id.iv_activity_ads_share).performClick();
        Intent share = started(ad).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("پژو ۲۰۶ مدل ۹۸\n" + server.baseUrl() + "index.php?page=item&id=1"));
        dialog = contact(ad);
        dialog.findViewById(R.id.sms_data).performClick();
        Intent sms = started(ad);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("09120000001", sms.getStringExtra("address"));
        dialog.findViewById(R.id.phone_data).performClick();
        Intent call = started(ad);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:09120000001"), call.getData());
    }

    @Test
    public void aHiddenMailOrAMissingPhoneIsSaidSoAndNothingStarts() throws Exception {
        MainActivity main = startApp();
        waitForRows((RecyclerView) tab(main, 2).findViewById(R.id.fragment_1_recycler_view), 1).getChildAt(0).performClick();
        Intent intent = started(main);
        Ads ads = intent.getParcelableExtra("ads");
        ads.setTelephone("");
        AdsActivity ad = Robolectric.buildActivity(AdsActivity.class, intent.putExtra("ads", ads)).setup().get();
        Dialog dialog = contact(ad);
        String[] messages = {"ایمیل موجود نیست", "اطلاعات تماس موجود نیست", "اطلاعات تماس موجود نیست"};
        int[] rows = {R.id.email_data, R.id.sms_data, R.id.phone_data};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(messages[i], text(dialog.getWindow().getDecorView(), rows[i]));
            dialog.findViewById(rows[i]).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(ad).getNextStartedActivity());
        assertFalse(ad.isFinishing());
    }

    @Test
    public void heartTogglesTheAdInAndOutOfTheFavouritesScreen() throws Exception {
        MainActivity main = startApp();
        waitForRows((RecyclerView) tab(main, 2).findViewById(R.id.fragment_1_recycler_view), 2).getChildAt(1).performClick();
        AdsActivity ad = next(main, AdsActivity.class); // آپارتمان ۸۵ متری
        ImageView heart = ad.findViewById(R.id.iv_activity_ads_favorite);
        assertEquals(R.drawable.favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals("به لیست علاقه مندی ها اضافه شد", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorite_bold, shadowOf(heart.getDrawable()).getCreatedFromResId());

        ListView menu = main.findViewById(R.id.lv_navigation);
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        ActivityController<FavoriteActivity> favourites = Robolectric.buildActivity(FavoriteActivity.class, started(main)).setup();
        final RecyclerView list = waitForRows((RecyclerView) favourites.get().findViewById(R.id.rv_favorite), 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("آپارتمان ۸۵ متری", text(list.getChildAt(0), R.id.tv_fragment_1_item_title));
        assertEquals(Color.WHITE, background(list.getChildAt(0), R.id.rl_fragment_1_item_relativeLayout));

        heart.performClick();
        assertEquals("از لیست علاقه مندی ها حذف شد", ShadowToast.getTextOfLatestToast());
        favourites.pause().stop().restart().start().resume();
        final View notFound = favourites.get().findViewById(R.id.tv_favorite_not_found);
        waitFor(() -> notFound.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void anAdOpenedByIdIsFetchedAndAnUnknownIdOrNoAdIsRefused() throws Exception {
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), AdsActivity.class);
        final AdsActivity ad = Robolectric.buildActivity(AdsActivity.class, byId.putExtra("ads_id", "3")).setup().get();
        waitFor(() -> "گوشی سامسونگ A52".equals(text(ad.getWindow().getDecorView(), R.id.tv_activity_ads_title)));
        Robolectric.buildActivity(AdsActivity.class, byId.putExtra("ads_id", "999")).setup();
        waitFor(() -> "اطلاعات دریافت نشد به صفحه قبلی بازگردید.".equals(ShadowToast.getTextOfLatestToast()));
        assertThrows(IllegalStateException.class, () -> Robolectric.buildActivity(AdsActivity.class).setup());
    }

    /** The contact dialog the ad screen's contact button opens. */
    private static Dialog contact(AdsActivity ad) {
        ad.findViewById(R.id.button_activity_ads_contact).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
