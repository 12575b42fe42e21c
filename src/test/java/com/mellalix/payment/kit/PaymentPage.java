package com.mellalix.payment.kit;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the WebView's part for PWEProcessPaymentActivity under Robolectric, where no page runs:
 * builds the form that src/main/assets/pwe-auto-submit.html builds from the PwePayStatus getters,
 * posts it (form-encoded) to getPweAction(), and hands the JSON that the gateway's answer page
 * passes to PwePayStatus.onResponse to onResponse, on the main thread (the test's thread).
 */
final class PaymentPage {

    private PaymentPage() {
    }

    /** Submits the payment page of the process payment screen; returns the gateway's answer page. */
    static String submit(PWEProcessPaymentActivity screen) throws Exception {
        WebView web = screen.findViewById(R.id.webview_process_payment);
        String page = shadowOf(web).getLastLoadData().data;
        Object app = shadowOf(web).getJavascriptInterface("PwePayStatus");
        Matcher action = Pattern.compile("form\\.action = app\\.(\\w+)\\(\\)").matcher(page);
        if (!action.find()) throw new AssertionError("no form action in the payment page");
        StringBuilder form = new StringBuilder();
        Matcher field = Pattern.compile("pweAddField\\(form, \"(\\w+)\", app\\.(\\w+)\\(\\)\\)").matcher(page);
        while (field.find()) {
            Object value = app.getClass().getMethod(field.group(2)).invoke(app);
            form.append(form.length() == 0 ? "" : "&").append(field.group(1)).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
        }
        String url = (String) app.getClass().getMethod(action.group(1)).invoke(app);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        String answer;
        try (InputStream in = c.getInputStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher result = Pattern.compile("var pweResult = (.*?);if \\(window\\.PwePayStatus\\)", Pattern.DOTALL).matcher(answer);
        if (!result.find()) throw new AssertionError("no result in the gateway's page: " + answer);
        app.getClass().getMethod("onResponse", String.class).invoke(app, result.group(1).replace("<\\/", "</"));
        return answer;
    }
}
