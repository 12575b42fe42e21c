/*
 * Tests the search fragment added to CategoryActivity, with a cart entry written straight into
 * shared preferences beforehand. A submitted query such as "milk" goes to the StubBackend, and
 * each result row shows its package's quantity and subscription days from the cart. A two-letter
 * query lists nothing, and a query with no match shows the no-data view.
 */
package com.app.search;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.app.StubBackend;
import com.app.category.CategoryActivity;
import com.app.product.ProdFixture;
import com.solteza.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        ProdFixture.customer(backend, "9800000002");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void searchListsMatchingProductsWithTheirCartQuantity() throws Exception {
        // the 1 L bottle of Toned Milk is in the cart (a weekly subscription plus 3 for one time)
        JSONObject product = backend.call("/app-api/products/get-packages-by-product-id",
                new JSONObject().put("product_id", "101").put("location_id", "11").put("region_id", "1").toString(), null)
                .getJSONArray("data").getJSONObject(1);
        // The entry has the fields of a cart entry, with the backend JSON of package 1002 (the
        // second package of product 101) under "single-json". It holds 3 one-time and Sunday 1 on
        // a weekly subscription, dated far ahead.
        JSONObject entry = new JSONObject().put("productId", "101").put("quantity", "3").put("package", "1002")
                .put("sDay", "1").put("mDay", "0").put("tDay", "0").put("wDay", "0").put("thDay", "0").put("fDay", "0").put("satDay", "0")
                .put("weekly", true).put("alternate", false).put("alternate_quantity", "0").put("subscription", true)
                .put("date", "01/01/2099").put("single-json", product);
        // The cart is written before the fragment is created.
        ProdFixture.prefs().edit().putString("cart_product_detail_subscription", new JSONArray().put(entry).toString()).commit();

        CategoryActivity home = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        SearchFragment fragment = new SearchFragment();
        // commitNow attaches the fragment at once, so its view exists on the next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.getView();
        SearchView search = view.findViewById(R.id.searchView);
        ListView list = view.findViewById(R.id.listView);

        search.setQuery("milk", true);
        // Results arrive asynchronously; the hidden progress bar and a nonempty list mark the end
        // of the search.
        StubBackend.idleUntil(() -> view.findViewById(R.id.progressBar2).getVisibility() == View.GONE && list.getAdapter().getCount() > 0);
        // Four packages match "milk", with the 1 L Toned Milk at row 1.
        assertEquals(4, list.getAdapter().getCount());
        View tonedLitre = ProdFixture.row(list, 1);
        assertEquals("Fresh Farm Toned Milk", ((TextView) tonedLitre.findViewById(R.id.product_name)).getText().toString());
        assertEquals("3", ((TextView) tonedLitre.findViewById(R.id.product_order_quantity)).getText().toString());
        // the price with the prepaid charge, as the product list and the cart show it
        assertEquals("\u20B957.0", ((TextView) tonedLitre.findViewById(R.id.our_price)).getText().toString());
        // The Sunday count of 1 comes from the seeded sDay. Row 0 is not in the cart and shows 0.
        assertEquals("1", ((TextView) tonedLitre.findViewById(R.id.sun_count)).getText().toString());
        assertEquals("0", ((TextView) ProdFixture.row(list, 0).findViewById(R.id.product_order_quantity)).getText().toString());

        // a search row adds to the cart without the product screen ever opened
        ProdFixture.row(list, 0).findViewById(R.id.product_plus).performClick();
        // The click adds a second cart entry next to the seeded one.
        assertEquals(2, new JSONArray(ProdFixture.prefs().getString("cart_product_detail_subscription", "")).length());

        // fewer than three letters: nothing listed, nothing asked
        search.setQuery("mi", false);
        // The no-data view stays hidden because no search is made.
        StubBackend.idleUntil(() -> true);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, view.findViewById(R.id.no_data_search).getVisibility());

        search.setQuery("zzzz", true);
        // A query with no match shows the no-data view and an empty list.
        StubBackend.idleUntil(() -> view.findViewById(R.id.no_data_search).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }
}
