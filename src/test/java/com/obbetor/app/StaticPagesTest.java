/*
 * Opens each static page from the navigation menu and waits for the server's HTML to reach the web
 * view. It also checks that WebViewShowActivity refuses an unknown page type or missing extras.
 */
package com.obbetor.app;

import android.content.Intent;
import android.widget.ListView;

import com.obbetor.app.activity.MainActivity;
import com.obbetor.app.modules.other.activity.WebViewShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 11: the prices, terms, about and contact pages of the menu. */
@RunWith(RobolectricTestRunner.class)
public class StaticPagesTest extends BrowseSupport {

    @Test
    public void menuPagesShowTheServersHtmlUnderTheirTitles() throws Exception {
        MainActivity main = startApp();
        ListView menu = main.findViewById(R.id.lv_navigation);
        String[] titles = {"تعرفه ها", "قوانین و مقررات", "درباره با ما", "تماس با ما"};
        String[] contents = {"<h3>تعرفه‌ها</h3>", "<h3>قوانین</h3>", "<h3>درباره ما</h3>", "<p>info@example.com</p>"};
        for (int i = 0; i < titles.length; i++) {
            // The four pages sit at menu positions 4 to 7, so index i maps to position i + 4. That
            // position is passed as the view's index, the position and the id.
            menu.performItemClick(menu.getAdapter().getView(i + 4, null, menu), i + 4, i + 4);
            final WebViewShowActivity page = next(main, WebViewShowActivity.class);
            final String content = contents[i];
            // Each page loads asynchronously, so the test waits until the web view's HTML contains
            // the expected fragment before checking the title.
            waitFor(() -> html(page, R.id.webViewShow_content).contains(content));
            assertEquals(titles[i], text(page.getWindow().getDecorView(), R.id.tv_webViewShow_title));
        }
    }

    @Test
    public void aPageOfAnUnknownTypeOrWithoutItsExtrasIsRefused() throws Exception {
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), WebViewShowActivity.class);
        // The type faq is not one the server serves, so the test waits for the server-error toast.
        Robolectric.buildActivity(WebViewShowActivity.class, unknown.putExtra("type", "faq").putExtra("title", "سوالات")).setup();
        waitFor(() -> "خطا در ارتباط با سرور".equals(ShadowToast.getTextOfLatestToast()));

        // With neither type nor title, the screen toasts, starts the main screen and finishes.
        WebViewShowActivity none = Robolectric.buildActivity(WebViewShowActivity.class).setup().get();
        assertTrue(ShadowToast.showedToast("خطایی رخ داده است دوباره امتحان نمایید"));
        assertEquals(MainActivity.class.getName(), started(none).getComponent().getClassName());
        assertTrue(none.isFinishing());
    }
}
