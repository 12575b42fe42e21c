/*
 * Shows one past order from the JSON string in the launching intent's "SingleJson" extra. onCreate
 * parses the header fields and turns each element of "order_details" into a SingleOrderDetail for
 * the list adapter. It also sums a product total and a delivery charge total, which are shown with
 * the list. One try block covers all the parsing, so a missing key or bad number stops the rest
 * silently and leaves the screen partly filled. The invoice button opens the invoice screen with
 * the order id and the raw JSON, and the up arrow closes the screen.
 */
package com.app.ordershistroy.orderdetails;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.extra.SendInvoice;
import com.app.library.LibFunction;
import com.solteza.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleOrderDetailsActivity extends AppCompatActivity {
    TextView dateText, deliveryChargesText, totalText, billText, addressText;
    SingleOrderAdapter adapter;
    ListView listView;
    ArrayList<SingleOrderDetail> details;
    String singleJson = "";
    String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_order_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // Kept in its own try so a failed background tile does not stop the rest of setup.
        try {
            Bitmap tile = BitmapFactory.decodeResource(getResources(),R.mipmap.repeat_image);
            BitmapDrawable background = new BitmapDrawable(getResources(),tile);
            background.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
            LinearLayout repeatLayout = findViewById(R.id.repeat);
            repeatLayout.setBackground(background);
        }catch(Exception e){e.printStackTrace();}
        dateText = findViewById(R.id.date_text);
        deliveryChargesText=findViewById(R.id.delivery_charges);
        totalText = findViewById(R.id.total1);
        billText = findViewById(R.id.bill_text);
        addressText = findViewById(R.id.address_text);
        Bundle extras= getIntent().getExtras();
        listView = findViewById(R.id.listView5);
        details = new ArrayList<>();
        // The adapter reads rows from details by position but counts only what add has given it,
        // which is why each line is added both ways below.
        adapter = new SingleOrderAdapter(this, R.layout.single_order_rowitem, details);
        listView.setAdapter(adapter);

        if (Build.VERSION.SDK_INT >= 21) {
            listView.setNestedScrollingEnabled(true);
        }

        LinearLayout sendInvoice = findViewById(R.id.send_invoice_llq);
        try {
            // With no extras this throws a NullPointerException, caught below, leaving orderId and
            // singleJson as "".
            singleJson = extras.getString("SingleJson");
            JSONObject order = new JSONObject(singleJson);
            String deliveryDate = order.getString("delivery_date");
            orderId = order.getString("order_id");
            String location=order.getString("customer_location");
            String address=order.getString("customer_address_house");


            dateText.setText(LibFunction.genrateDate(deliveryDate)+" - ");
            billText.setText("#" + orderId);
            addressText.setText(address+" "+location);
            TextView total = findViewById(R.id.total);
            JSONArray orderLines = order.getJSONArray("order_details");
            // Products can have decimal prices, so their sum is a float, while delivery charges
            // are summed as whole numbers.
            float productTotal=0;
            int totalCharge=0;
            for(int i = 0; i < orderLines.length(); i++) {
                JSONObject line = orderLines.getJSONObject(i);
                String quantity = line.getString("quantity");
                String totalPrice=line.getString("total_price");
                JSONObject productData = line.getJSONObject("product_data");
                JSONObject packageData=line.getJSONObject("package_data");
                String brand = productData.getString("brand_name");
                String product = productData.getString("product_name");
                String price = line.getString("unit_price");
                String packageName=packageData.getString("product_package_name");
                String charge="0";
                // If delivery_charge is missing, charge stays "0". If it is present but not an
                // integer, say "2.5", the row still shows it but it adds nothing to totalCharge.
                // Example: charge "10" with quantity "3" adds 30.
                try {
                    charge = line.getString("delivery_charge");
                    totalCharge=totalCharge+(Integer.parseInt(charge)*Integer.parseInt(quantity));
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Example: "2" units at "12.5" add 25.0.
                productTotal=productTotal+(Float.parseFloat(quantity)*Float.parseFloat(price));
                SingleOrderDetail singleOrderDetail = new SingleOrderDetail();
                singleOrderDetail.setQuantity_order(quantity);
                singleOrderDetail.setPrice(price);
                singleOrderDetail.setPrepaid_charge(charge);
                singleOrderDetail.setTotal_price(totalPrice);
                singleOrderDetail.setName_brand(brand);
                singleOrderDetail.setName_product(product);
                singleOrderDetail.setName_package(packageName);
                singleOrderDetail.setCalculation(quantity+"X"+price);
                details.add(singleOrderDetail);
                // Both calls are needed: details is what getView reads, and add is what sets the
                // row count.
                adapter.add(singleOrderDetail);
            }
            total.setText(""+productTotal);          //total product amount
            deliveryChargesText.setText(""+totalCharge);
            // An int plus a float gives a float, so 30 and 25.0 show as "55.0".
            totalText.setText(""+(totalCharge + productTotal));
            // If parsing failed earlier, this is never reached and the button keeps the visibility
            // it has in the layout.
            String status=order.getString("order_status");
            // A cancelled order, in any letter case, has no invoice button.
            if(status.equalsIgnoreCase("canceled"))
                sendInvoice.setVisibility(View.GONE);
            else
                sendInvoice.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set outside the try, so the button still opens the invoice screen after a parse failure,
        // carrying whatever orderId and singleJson hold.
        sendInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent invoiceIntent = new Intent(SingleOrderDetailsActivity.this, SendInvoice.class);
                invoiceIntent.putExtra("data", orderId);
                invoiceIntent.putExtra("single_json",singleJson);
                startActivity(invoiceIntent);
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
