package com.app;

import androidx.appcompat.app.AppCompatActivity;

public class OtpActivity extends AppCompatActivity {

}
