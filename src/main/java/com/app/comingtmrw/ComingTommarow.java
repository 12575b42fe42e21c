package com.app.comingtmrw;

import androidx.appcompat.app.AppCompatActivity;

public class ComingTommarow extends AppCompatActivity {
    public static boolean subscriptionType;
    public static boolean subscriptionDelte;
    public static boolean changeDetection = true;
    public static String customer_id = "";
}
