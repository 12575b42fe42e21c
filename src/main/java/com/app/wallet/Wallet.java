package com.app.wallet;

import androidx.appcompat.app.AppCompatActivity;

public class Wallet extends AppCompatActivity {

}
