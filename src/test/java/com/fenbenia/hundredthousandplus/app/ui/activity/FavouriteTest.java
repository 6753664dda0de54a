/*
 * Favourites are created straight on the server for user 1 through request(). FavouriteActivity is
 * then opened from the Me tab and its list is checked. One test removes a row by long press; the
 * others unfavourite from the opened page's share panel. Each removal is checked both in the list
 * and against the server's GetPageFavorate answer.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.fragment.MeTab;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My favourites (Me tab › 我的收藏). */
public class FavouriteTest extends MeTab {

    private void favourite(String title) {
        // The favourite is keyed by the ordersn of the item with that title.
        request("News/AddFavorate", "ordersn", number(item(title), "ordersn"), "userid", 1);
    }

    @SuppressWarnings("unchecked")
    private String favouritesOnServer() {
        StringBuilder sb = new StringBuilder();
        // maxsn 0 asks for the first page; each title is followed by a newline.
        for (Map<String, Object> m : (List<Map<String, Object>>) request("News/GetPageFavorate", "userid", 1, "maxsn", 0)) {
            sb.append(m.get("title")).append('\n');
        }
        return sb.toString();
    }

    private FavouriteActivity openFavourites() {
        openMeTab();
        FavouriteActivity favourites = open(me.getView().findViewById(R.id.frag_setting_layoutFavourite));
        ListView list = favourites.findViewById(R.id.swipe_target);
        // More than two children means both rows and the footer have been drawn.
        waitFor(() -> list.getChildCount() > 2);     // two rows and the footer shown
        return favourites;
    }

    @Test
    public void favouritesMadeElsewhereAreListedAndLongPressRemovesOne() {
        favourite("今日要闻：多地出台措施促进消费");
        favourite("新学期开学季：家长最关心的五件事");
        FavouriteActivity favourites = openFavourites();
        ListView list = favourites.findViewById(R.id.swipe_target);
        assertEquals(2 + 1, list.getCount());   // and the footer
        // The favourite added last is listed first.
        assertTrue(text(list).startsWith("新学期开学季：家长最关心的五件事"));

        // Row 1 is the favourite added first, 今日要闻.
        longPressRow(list, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tap goes to the parent of the popup text, the clickable row.
        tap((android.view.View) dialog.findViewById(R.id.tv_popup).getParent());
        waitFor(() -> !text(list).contains("今日要闻"));

        // The server keeps only the other favourite.
        assertEquals("新学期开学季：家长最关心的五件事\n", favouritesOnServer());
        assertTrue(text(list).contains("新学期开学季"));
    }

    @Test
    public void unfavouritingInTheOpenedPageRemovesItsRow() {
        favourite("网页阅读：今天的天气与出行提示");             // a web page: DetailsActivity
        favourite("今日要闻：多地出台措施促进消费");
        FavouriteActivity favourites = openFavourites();
        ListView list = favourites.findViewById(R.id.swipe_target);

        tapRow(list, 1);
        DetailsActivity page = (DetailsActivity) follow();
        waitFor(() -> Shadows.shadowOf((WebView) page.findViewById(R.id.act_details_wv)).getLastLoadedUrl() != null);
        tap(page.findViewById(R.id.act_details_layoutshare));
        Dialog share = ShadowDialog.getLatestDialog();
        // The share panel's icon is drawn from R.drawable.favourite, marking the page as already
        // favourited.
        assertEquals(R.drawable.favourite, Shadows.shadowOf(((ImageView) share.findViewById(R.id.dialog_share_ivFavourite)).getDrawable()).getCreatedFromResId());
        tap(share.findViewById(R.id.dialog_share_layoutcollection));
        waitFor(() -> !favouritesOnServer().contains("网页阅读"));
        share.dismiss();
        // A web page returns through its title bar back button; the article below uses its own
        // back view.
        back(page, R.id.common_titlebar_layoutback, favourites);

        // The favourites list drops the row once the page has been unfavourited and closed.
        waitFor(() -> !text(list).contains("网页阅读"));
        assertTrue(text(list).contains("今日要闻"));
    }

    @Test
    public void unfavouritingInTheArticlesSharePanelRemovesItsRow() {
        favourite("秋日美景：带你看遍各地的金色时光");
        favourite("新学期开学季：家长最关心的五件事");
        FavouriteActivity favourites = openFavourites();
        ListView list = favourites.findViewById(R.id.swipe_target);

        tapRow(list, 1);
        ArticleDetailsActivity article = (ArticleDetailsActivity) follow();
        waitFor(() -> text(article.getWindow().getDecorView()).contains("城市生活频道"));
        tap(article.findViewById(R.id.act_details_layoutshare));
        Dialog share = ShadowDialog.getLatestDialog();
        tap(share.findViewById(R.id.dialog_share_layoutcollection));
        waitFor(() -> !favouritesOnServer().contains("秋日美景"));
        share.dismiss();
        back(article, R.id.act_details_layoutback, favourites);

        waitFor(() -> !text(list).contains("秋日美景"));
        assertTrue(text(list).contains("新学期开学季"));
    }
}
