/*
 * Tests the logged-in user's own ads list: each row's status text, colour and visible parts,
 * deleting an ad through its confirm dialog, and opening an ad in the editor. Row views come from
 * the RecyclerView's view holders and are laid out again after the data changes. Deletion is
 * checked both on screen and through api() against the server. A second test makes the list's
 * request fail, once with a stale token and once with a non-JSON answer.
 */
package com.obbetor.app;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.obbetor.app.modules.panel.activity.AddAdsActivity;
import com.obbetor.app.modules.panel.activity.AdsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 17: the user's own ads, with their status, deleting one and opening one for editing. */
@RunWith(RobolectricTestRunner.class)
public class MyAdsTest extends AccountSupport {

    private static View row(AdsListActivity list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // lay the list out through waitForRows first.
        return ((RecyclerView) list.findViewById(R.id.rv_ads_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int statusColor(View row) {
        // Assumes the status label's background is a plain ColorDrawable.
        return ((ColorDrawable) row.findViewById(R.id.tv_ads_list_item_status).getBackground()).getColor();
    }

    @Test
    public void myAdsShowStatusDeleteAndOpenTheEditor() throws Exception {
        login("09120000001", "secret1");
        AdsListActivity list = Robolectric.buildActivity(AdsListActivity.class).setup().get();
        // This account owns seven ads in the seed data.
        waitForRows((RecyclerView) list.findViewById(R.id.rv_ads_list), 7);
        View top = row(list, 0);
        assertEquals("پژو ۲۰۶ مدل ۹۸", text(top, R.id.tv_ads_list_item_title));
        assertEquals("فعال", text(top, R.id.tv_ads_list_item_status));
        // An active ad shows green, with the ladder and type parts visible. A pending one shows
        // yellow, with both hidden.
        assertEquals(list.getColor(R.color.my_panel_green), statusColor(top));
        assertEquals(View.VISIBLE, top.findViewById(R.id.iv_ads_list_item_ladder).getVisibility());
        assertEquals(View.VISIBLE, top.findViewById(R.id.tv_ads_list_item_type).getVisibility());
        View pending = row(list, 1);
        assertEquals("تبلت شیائومی", text(pending, R.id.tv_ads_list_item_title));
        assertEquals("در انتظار پرداخت", text(pending, R.id.tv_ads_list_item_status));
        assertEquals(list.getColor(R.color.c_yellow), statusColor(pending));
        assertEquals(View.GONE, pending.findViewById(R.id.iv_ads_list_item_ladder).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.tv_ads_list_item_type).getVisibility());

        pending.findViewById(R.id.ll_ads_list_item_delete).performClick();
        press(dialogWith("آیا از حذف این آگهی اطمینان دارید؟"), "خیر");
        // Answering no leaves ad 12 on the server.
        assertTrue(api("method=get-ads&id=12").contains("تبلت شیائومی"));
        pending.findViewById(R.id.ll_ads_list_item_delete).performClick();
        press(dialogWith("آیا از حذف این آگهی اطمینان دارید؟"), "بله");
        waitForToast("آگهی با موفقیت حذف گردید");
        final RecyclerView rows = list.findViewById(R.id.rv_ads_list);
        // The count falls only after the server confirms the deletion. The rows are then laid out
        // again so that position 1 holds the ad that followed.
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        waitForRows(rows, 6);
        assertEquals("آپارتمان ۸۵ متری", text(row(list, 1), R.id.tv_ads_list_item_title));
        assertFalse(api("method=get-ads&id=12").contains("تبلت شیائومی"));

        row(list, 2).findViewById(R.id.ll_ads_list_item_edit).performClick();
        // Edit opens the ad form and finishes the list.
        AddAdsActivity edit = next(list, AddAdsActivity.class);
        assertTrue(list.isFinishing());
        // The form fills only after its own load, so this waits for the title before reading the
        // other fields.
        waitFor(() -> text(edit.getWindow().getDecorView(), R.id.et_add_ads_title).equals("موتور هوندا ۱۲۵"));
        assertEquals("مدل ۱۴۰۰، کم‌کار", text(edit.getWindow().getDecorView(), R.id.et_add_ads_content));
        assertEquals("تهران، نارمک", text(edit.getWindow().getDecorView(), R.id.et_add_ads_address));
        assertEquals("موتورسیکلت", text(edit.getWindow().getDecorView(), R.id.tv_add_ads_select_category));
        assertEquals("تهران , تهران", text(edit.getWindow().getDecorView(), R.id.tv_add_ads_select_city));
        assertEquals("توافقی(تماس بگیرید)", ((Spinner) edit.findViewById(R.id.ss_add_ads_price)).getSelectedItem().toString());
        // With the negotiable price option selected, the price field is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.til_add_ads_price).getVisibility());
        assertEquals("ثبت تغییرات", text(edit.getWindow().getDecorView(), R.id.button_add_ads_confirm));
    }

    @Test
    public void myAdsWithAStaleTokenOrAnUnreadableAnswerShowTheApiError() throws Exception {
        login("09120000001", "secret1");
        // The restart drops all tokens, so the token stored by the login above is no longer
        // accepted.
        restartServer();
        AdsListActivity list = Robolectric.buildActivity(AdsListActivity.class).setup().get();
        waitForToast(list.getString(R.string.error_api));
        // The adapter is in place but holds no rows.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rv_ads_list)).getAdapter().getItemCount());

        // Clears the earlier error toast so that it cannot satisfy the next wait.
        ShadowToast.reset();
        // This server answers every path with HTML, so the list request gets a body that is not
        // JSON.
        AppUtils.BASE_URL = answering("<html>busy</html>");
        AdsListActivity unreadable = Robolectric.buildActivity(AdsListActivity.class).setup().get();
        waitForToast(list.getString(R.string.error_api));
        // The progress wheel is hidden even when the answer cannot be read.
        assertEquals(View.GONE, unreadable.findViewById(R.id.ads_list_progress_wheel_main).getVisibility());
    }
}
