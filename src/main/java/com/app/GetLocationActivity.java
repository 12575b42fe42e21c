package com.app;

import androidx.appcompat.app.AppCompatActivity;

public class GetLocationActivity extends AppCompatActivity {

}
