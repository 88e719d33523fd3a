/*
 * Tests style info and the product screens reached from it: product details, buy now, similar
 * products, price history and sale alerts. styleInfo builds StylInfoActivity the way a post opens
 * it and waits for the product text; started checks and consumes the next started activity; shown
 * collects the product ids of the sale alerts in the grid. The last test adds sale alerts through
 * the API and delivers pushes to a named device, then follows the menu badge, the grid order,
 * selection and deletion.
 */
package com.renretia.android.product;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jjoe64.graphview.GraphView;
import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.BuyNowWebViewActivity;
import com.renretia.android.activity.CaptureDetailsActivity;
import com.renretia.android.activity.CommentScreenActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.NoProductDetailScreen;
import com.renretia.android.activity.StylInfoActivity;
import com.renretia.android.pojo.MyFeed.Post;
import com.renretia.android.pojo.Products;
import com.renretia.android.pojo.salealert.SaleAlert;
import com.renretia.android.utils.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.renretia.android.post.PostAStylTest.click;
import static com.renretia.android.post.PostAStylTest.dialog;
import static com.renretia.android.post.PostAStylTest.publishSolo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Style info, buy now, price history, sale alerts. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    /** StylInfoActivity as a post's "style info" opens it, once the product has come. */
    private static StylInfoActivity styleInfo(String catalogId, String keyword) {
        // The catalog id and the search keyword travel as extras, as a post's style info link
        // sends them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StylInfoActivity.class)
                .putExtra("intent_key_catalog_id", catalogId).putExtra("intent_key_search_keyword", keyword);
        StylInfoActivity screen = Robolectric.buildActivity(StylInfoActivity.class, intent).setup().get();
        // The product name text starts out empty and is filled once the product arrives.
        Jobs.waitFor("the product", () -> Jobs.text(screen, R.id.product_txt).length() > 0);
        return screen;
    }

    private static Intent started(Activity screen, Class<?> type) {
        // Consumes the intent, so each call looks at the next started activity.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The product ids of the alerts the grid shows (its cells also hold fillers and the load-more footer). */
    private static List<String> shown(GridView grid) {
        List<String> ids = new ArrayList<>();
        // A null grid gives an empty list; cells that are not SaleAlert items are skipped.
        for (int i = 0; grid != null && i < grid.getCount(); i++) {
            if (grid.getItemAtPosition(i) instanceof SaleAlert) {
                ids.add(((SaleAlert) grid.getItemAtPosition(i)).getProductId());
            }
        }
        return ids;
    }

    @Test
    public void styleInfoShowsTheProductAndBuyNowOpensItsPage() throws Exception {
        Jobs.login("Shopper", "style-info@example.com");
        StylInfoActivity jacket = styleInfo("500001", "denim jacket");
        assertEquals("Northwind", Jobs.text(jacket, R.id.product_txt));
        assertEquals("Shopfront", Jobs.text(jacket, R.id.product_merchant));
        // The price text starts with the price, here "$64".
        assertTrue(Jobs.text(jacket, R.id.histryTxt).startsWith("$64"));
        click(jacket.getWindow().getDecorView(), R.id.bttnBuyNow);
        // Product 500001 has a shop page, which buy now opens in the web view screen.
        assertEquals("https://www.shopfront.example/p/500001", started(jacket, BuyNowWebViewActivity.class).getStringExtra("buy_now_url"));

        StylInfoActivity shirt = styleInfo("500007", "striped shirt");
        // For product 500007 the button offers similar products instead, and its first result then
        // opens that product's shop page.
        assertEquals("View similar products", Jobs.text(shirt, R.id.bttnBuyNow));
        click(shirt.getWindow().getDecorView(), R.id.bttnBuyNow);
        CaptureDetailsActivity similar = Robolectric.buildActivity(CaptureDetailsActivity.class, started(shirt, CaptureDetailsActivity.class)).setup().get();
        ListView results = similar.findViewById(R.id.itemListView);
        Jobs.waitFor("similar products", () -> results.getAdapter().getCount() > 0);
        shadowOf(results).performItemClick(0);
        assertEquals("https://www.shopfront.example/p/500007", started(similar, BuyNowWebViewActivity.class).getStringExtra("buy_now_url"));

        Products unlinked = new Products();
        unlinked.setBrand("Market find");
        // A post whose product has no catalog id, turned into a Post the way the feed would read
        // it.
        Post post = new Gson().fromJson(publishSolo("No tag on this one", unlinked).toString(), Post.class);
        Intent comments = new Intent(RuntimeEnvironment.getApplication(), CommentScreenActivity.class).putExtra("post", post);
        CommentScreenActivity screen = Robolectric.buildActivity(CommentScreenActivity.class, comments).setup().get();
        Jobs.settle(300);
        click(screen.getWindow().getDecorView(), R.id.textview_post_styleinfo);
        // Style info on such a post opens NoProductDetailScreen, which shows the brand.
        NoProductDetailScreen look = Robolectric.buildActivity(NoProductDetailScreen.class, started(screen, NoProductDetailScreen.class)).setup().get();
        assertEquals("Market find", Jobs.text(look, R.id.product_title));
    }

    @Test
    public void priceHistoryDrawsTheGraphOrSaysThereIsNone() {
        // Prices are read back from text, also where the decimal separator is a comma.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        Jobs.login("Shopper", "price-history@example.com");
        StylInfoActivity jacket = styleInfo("500001", "denim jacket");
        click(jacket.getWindow().getDecorView(), R.id.histryTxt);
        Jobs.waitFor("the price history", () -> jacket.findViewById(R.id.price_history_layout).getVisibility() == View.VISIBLE);
        GraphView graph = jacket.findViewById(R.id.graph);
        // The price history graph has two series; the second one's highest x value is 4.
        assertEquals(2, graph.getSeries().size());
        assertEquals(4.0, graph.getSeries().get(1).getHighestValueX(), 0);

        // Product 500011 has no price history: a toast says so and the layout stays hidden.
        StylInfoActivity trousers = styleInfo("500011", "linen trousers");
        click(trousers.getWindow().getDecorView(), R.id.histryTxt);
        Jobs.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("No price history for this item.", Jobs.toast());
        assertEquals(View.GONE, trousers.findViewById(R.id.price_history_layout).getVisibility());
        Locale.setDefault(locale);
    }

    @Test
    public void aSaleAlertIsSetAndRemoved() {
        Jobs.login("Shopper", "sale-alert@example.com");
        StylInfoActivity dress = styleInfo("500002", "floral dress");
        click(dress.getWindow().getDecorView(), R.id.bttnSaleAlert);
        // Once the alert is set, the button offers removal and a dialog confirms the alert.
        Jobs.waitFor("the alert", () -> "Remove sale alert".equals(Jobs.text(dress, R.id.bttnSaleAlert)));
        assertEquals("You will be told when this item goes on sale.", ((TextView) dialog().findViewById(R.id.txtDialogMessage)).getText().toString());

        // A fresh screen must read the alert state back from the server.
        StylInfoActivity again = styleInfo("500002", "floral dress");
        Jobs.waitFor("the product with its alert", () -> "Remove sale alert".equals(Jobs.text(again, R.id.bttnSaleAlert)));
        click(again.getWindow().getDecorView(), R.id.bttnSaleAlert);
        click(dialog(), R.id.txtOk);
        Jobs.waitFor("the removal", () -> "Get sale alert".equals(Jobs.text(again, R.id.bttnSaleAlert)));
        // Removing the alert sets RESULT_OK, so the screen that opened style info can see the
        // change.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        StylInfoActivity later = styleInfo("500002", "floral dress");
        Jobs.waitFor("the product without alert", () -> "Get sale alert".equals(Jobs.text(later, R.id.bttnSaleAlert)));
    }

    @Test
    public void theSaleAlertsListOpensStyleInfoDeletesAndItsBadgeFollowsTheSalePushes() throws Exception {
        Jobs.login("Shopper", "sale-alerts@example.com");
        // Logs in under a device name, so that pushes can be delivered to that device below.
        String login = Jobs.loginOnDevice("sale-alerts@example.com", "password1", "sale-alerts-phone");
        Utility.saveUserProfileDetailsInToPreference(login);
        User me = new User(login);
        me.api("POST", "sale_alerts", "product_id=p1001");
        me.api("POST", "sale_alerts", "product_id=p1003");
        me.api("POST", "sale_alerts", "product_id=p1005");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The seventh menu entry, which holds the sale alert badge.
        View saleAlerts = ((ViewGroup) home.findViewById(R.id.home_menu_items)).getChildAt(6);
        // Two pushes reach the device, and the badge shows that number.
        assertEquals(2, Jobs.deliverPushes("sale-alerts-phone"));
        Jobs.settle(200);
        assertEquals("2", ((TextView) saleAlerts.findViewById(R.id.sale_count)).getText().toString());

        saleAlerts.performClick();
        Jobs.waitFor("the alerts", () -> shown(home.findViewById(R.id.sale_alert_grid)).size() == 3);
        assertEquals("SALE ALERTS", Jobs.text(home, R.id.txt_header));
        // Opening the list hides the badge.
        assertEquals(View.GONE, saleAlerts.findViewById(R.id.sale_count).getVisibility());
        GridView grid = home.findViewById(R.id.sale_alert_grid);
        // The newest alert comes first, so p1005 is at position 0.
        assertEquals(Arrays.asList("p1005", "p1003", "p1001"), shown(grid));
        shadowOf(grid).performItemClick(0);
        // Alert p1005 opens style info for catalog id 500005.
        assertEquals("500005", started(home, StylInfoActivity.class).getStringExtra("intent_key_catalog_id"));
        // Long presses select the alerts at positions 0 and 2, p1005 and p1001; the header then
        // shows the selection count, 2.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 0);
        assertEquals("2", Jobs.text(home, R.id.txt_header));
        click(home.getWindow().getDecorView(), R.id.imgbtnRight);
        click(dialog(), R.id.txtOk);
        // Deleting the two selected alerts leaves only p1003 in the grid and one alert on the
        // server.
        Jobs.waitFor("the deletion", () -> shown(grid).equals(Arrays.asList("p1003")));
        assertEquals(1, new JSONObject(me.api("GET", "sale_alerts", null)).getJSONArray("sale_alerts").length());

        me.api("POST", "sale_alerts", "product_id=p1004");
        Jobs.deliverPushes("sale-alerts-phone");
        Jobs.settle(200);
        // While the list is open, a new sale push does not bring the badge back.
        assertEquals(View.GONE, saleAlerts.findViewById(R.id.sale_count).getVisibility());
        Jobs.confirm();
        // After the confirmation, the grid reloads with the new alert p1004 first.
        Jobs.waitFor("the refresh", () -> shown(grid).equals(Arrays.asList("p1004", "p1003")));
    }
}
