package com.app.category;

import androidx.appcompat.app.AppCompatActivity;

public class CategoryActivity extends AppCompatActivity implements com.app.product.NotifyDataAdapter {
    public static void updateDataNavigation() {
    }

    @Override
    public void updateValues(String newName) {
    }
}
