/*
 * Lets a customer choose delivery time slots, either one slot for the whole week or one per
 * weekday, plus a delivery method, and saves the choice to a server. onCreate reads the customer
 * id, location id and auth key from the stored login JSON, wires up the views, and starts
 * LoadPreferenceTask. That task fetches the location's slots into the parallel lists timeLabels
 * and timeIds, then restores any saved preference into the views. Tapping a day sets
 * selectedDayIndex and, in custom mode, opens showTimeSlotDialog, whose chosen row writes a label
 * into a view's text and the slot id into its tag. Submit runs createJson, which turns those tags
 * into requestJson and starts SavePreferenceTask to post it.
 */
package com.app.extra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.library.HostUrl;
import com.solteza.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PreferenceActivity extends AppCompatActivity {
    /**
     * Both spinners receive adapters over timeLabels once loading finishes; in this class nothing
     * reads a spinner selection, since slot choices go through showTimeSlotDialog instead.
     */
    Spinner timeSpinner1, timeSpinner2;
    HorizontalScrollView dayCountScroll;
    /**
     * Day labels for the per-day row. A tap on a label highlights it, resets the other six, and
     * opens the slot dialog for that day, just as a tap on the matching day time view does.
     */
    TextView sundayLabel, mondayLabel, tuesdayLabel, wednesdayLabel, thursdayLabel, fridayLabel, saturdayLabel;
    LinearLayout defaultTimeLayout;
    /**
     * defaultTimeView holds the week-wide slot: its tag is the slot id that createJson copies into
     * all seven days in default mode. customTimeView shows the label last picked in custom mode
     * and opens the dialog only while the customize box is checked.
     */
    TextView defaultTimeView, customTimeView;
    /**
     * Per-day slot views. Each tag holds the chosen slot id, or "" until a slot is picked or
     * restored, and createJson reads these tags directly when building the custom-mode request.
     */
    TextView sundayTimeView, mondayTimeView, tuesdayTimeView, wednesdayTimeView, thursdayTimeView, fridayTimeView, saturdayTimeView;
    /**
     * Five delivery-method buttons kept mutually exclusive by their own click handlers below, not
     * by a group; the checked button's text becomes deliveryOption.
     */
    RadioButton ringDoorBellRadio, dropAtDoorRadio, inHandDeliveryRadio, noPreferenceRadio, keepInBagRadio;
    /**
     * Rows of the slot dialog, rebuilt each time the dialog opens; a tapped row's position is used
     * as an index into this list.
     */
    private ArrayList<PrefernceDetails> prefDetailsList;
    PrefernceAdapter prefAdapter;
    RelativeLayout mainLayout;
    CheckBox customizeCheckBox;
    /**
     * Set to this activity in onCreate and used only to fetch drawables for the day-label
     * backgrounds.
     */
    Context appContext;
    /**
     * selectedDayIndex picks which day view receives a slot from the dialog: 0 is Sunday through 6
     * for Saturday, as the click handlers assign. It starts at 1, but every path into custom mode
     * resets it to 0. loadResult is set by LoadPreferenceTask to 1 when slots load and 0 when the
     * server reports an error.
     */
    int selectedDayIndex = 1, loadResult;
    /**
     * Holds the shared-preferences file named by HostUrl.prefName, from which onCreate reads the
     * "user-login" JSON.
     */
    SharedPreferences preferences;
    /**
     * customerId, authKey and locationId come from the login JSON and stay "" if it cannot be
     * parsed; deliveryPrefId is filled from a loaded preference and sent back as dp_id, so it
     * stays "" when none exists.
     */
    String customerId = "", authKey = "", locationId = "", deliveryPrefId = "";
    /**
     * Parallel lists filled pairwise by LoadPreferenceTask: index i gives both the label shown to
     * the user and the id sent to the server. Every lookup maps an id to a label by taking
     * timeIds.indexOf and reading timeLabels at that index.
     */
    List<String> timeLabels = new ArrayList<>(), timeIds = new ArrayList<>();
    /**
     * Sent as deliver_through. The radio handlers set it to the clicked button's text, and
     * LoadPreferenceTask sets it from the saved preference or a fallback.
     */
    String deliveryOption = "";
    /**
     * Shows a non-cancelable alert whose only button reruns LoadPreferenceTask. It is used when
     * the preference request fails with an IOException, so the user can reload after fixing the
     * connection.
     */
    public void callDialog(String title, String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Try Again",

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // An AsyncTask instance can execute only once, so each retry
                                // builds a new task; that task reloads both the slots and the
                                // saved preference.
                                new LoadPreferenceTask().execute();
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        // Showing a dialog on a finishing activity would attach a window to a dying activity, so
        // the dialog is skipped in that case. The cast assumes context is an Activity.
        if (!((Activity) context).isFinishing()) {

            alertDialog.show();
        }
    }
    /**
     * Built on the UI thread by createJson and read by SavePreferenceTask on its background
     * thread. createJson assigns it before starting the task, so the task sees the latest request.
     */
    JSONObject requestJson = new JSONObject();
    /**
     * Builds the save request in one of two modes and starts SavePreferenceTask. Custom mode
     * applies only when the box is checked and slots exist; each day then gets its own view's tag,
     * which is "" for a day never picked. Otherwise every day gets the id from defaultTimeView's
     * tag. Only custom mode can refuse to send, and it does so when no day has a slot.
     */
    public void createJson() {
        try {
            // A new object each call, so a request never carries values left over from an earlier
            // submit.
            requestJson = new JSONObject();

            // With the box checked but no slots loaded, control falls through to the default
            // branch, which sends the default id for every day.
            if (customizeCheckBox.isChecked() && timeIds.size() > 0) {

                requestJson.put("customer_id", customerId);
                requestJson.put("deliver_through", deliveryOption);
                requestJson.put("monday_dt_id", this.mondayTimeView.getTag().toString());
                requestJson.put("tuesday_dt_id", this.tuesdayTimeView.getTag().toString());
                requestJson.put("wednesday_dt_id", this.wednesdayTimeView.getTag().toString());
                requestJson.put("thursday_dt_id", this.thursdayTimeView.getTag().toString());
                requestJson.put("friday_dt_id", this.fridayTimeView.getTag().toString());
                requestJson.put("saturday_dt_id", this.saturdayTimeView.getTag().toString());
                requestJson.put("sunday_dt_id", this.sundayTimeView.getTag().toString());
                requestJson.put("dp_id", deliveryPrefId);

                // All seven tags must be "" to block the send. For example, if only Monday's tag
                // is "5", the condition fails and the request goes out with monday_dt_id "5" and
                // the other six days as "".
                if (mondayTimeView.getTag().toString().equals("") && tuesdayTimeView.getTag().toString().equals("") &&
                        wednesdayTimeView.getTag().toString().equals("") && thursdayTimeView.getTag().toString().equals("")
                        && fridayTimeView.getTag().toString().equals("") && sundayTimeView.getTag().toString().equals("") &&
                        saturdayTimeView.getTag().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Select Time.", Toast.LENGTH_SHORT).show();
                } else {
                    new SavePreferenceTask().execute();
                }

            } else {
                // Fallback when defaultTimeView has no tag: getTag() returns null, toString()
                // throws, the catch prints it, and "0" is sent for all seven days.
                String defaultTimeId = "0";
                try {
                    defaultTimeId = defaultTimeView.getTag().toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                requestJson.put("customer_id", customerId);
                requestJson.put("deliver_through", deliveryOption);
                requestJson.put("monday_dt_id", defaultTimeId);
                requestJson.put("sunday_dt_id", defaultTimeId);
                requestJson.put("tuesday_dt_id", defaultTimeId);
                requestJson.put("wednesday_dt_id", defaultTimeId);
                requestJson.put("thursday_dt_id", defaultTimeId);
                requestJson.put("friday_dt_id", defaultTimeId);
                requestJson.put("saturday_dt_id", defaultTimeId);
                requestJson.put("dp_id", deliveryPrefId);

                // The default branch always sends, with no check that a slot was chosen.
                new SavePreferenceTask().execute();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Order matters here: the login fields must be read before LoadPreferenceTask starts because
     * its URLs and headers use them, and every view must be found and given its listener before
     * the task's onPostExecute writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            // An empty or malformed login string, or a missing key, throws inside this try; the
            // fields read after the failing one stay "", and the requests then go out with those
            // empty values.
            preferences = this.getSharedPreferences(
                    HostUrl.prefName, Context.MODE_PRIVATE);
            String userLoginJson = preferences.getString(
                    "user-login", "");
            JSONObject userDetails;
            userDetails = new JSONObject(userLoginJson);
            customerId = userDetails.getString("customer_id");
            locationId = userDetails.getString("location_id");
            authKey = userDetails.getString("auth_key");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        appContext = this;
        // The two-argument getColor exists from API 23; API 21 and 22 use the older one-argument
        // form, and below 21 the status bar color is left unchanged.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary, getTheme()));
        } else if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        defaultTimeView = (TextView) findViewById(R.id.set_Time);
        customTimeView = (TextView) findViewById(R.id.set_Time2);
        defaultTimeLayout = (LinearLayout) findViewById(R.id.rel1);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        timeSpinner1 = (Spinner) findViewById(R.id.spinner);
        timeSpinner2 = (Spinner) findViewById(R.id.spinner1);
        defaultTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The default-time view needs loaded slots; with slots present it opens the dialog
                // only in default mode, so in custom mode the tap does nothing.
                if (timeIds.size() > 0) {
                    if (timeLabels.size() > 0 && !customizeCheckBox.isChecked()) {
                        showTimeSlotDialog();
                    }
                } else {
                    Snackbar.make(v, "Time Not Found.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });

        customTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the default-time handler: with slots loaded it opens the dialog only
                // while the box is checked.
                if (timeIds.size() > 0) {
                    if (customizeCheckBox.isChecked()) {
                        showTimeSlotDialog();
                    }
                } else {
                    Snackbar.make(v, "Time Not Found.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });
        dayCountScroll = (HorizontalScrollView) findViewById(R.id.dayCount);
        sundayLabel = (TextView) findViewById(R.id.s_day);
        mondayLabel = (TextView) findViewById(R.id.m_day);
        tuesdayLabel = (TextView) findViewById(R.id.t_day);
        wednesdayLabel = (TextView) findViewById(R.id.w_day);
        thursdayLabel = (TextView) findViewById(R.id.th_day);
        fridayLabel = (TextView) findViewById(R.id.f_day);
        saturdayLabel = (TextView) findViewById(R.id.st_day);
        customizeCheckBox = (CheckBox) findViewById(R.id.customizecb);
        // Toggles between custom and default mode. Entering custom mode resets the chosen day to
        // Sunday (index 0), shows the first slot label, un-highlights the day labels, and swaps
        // the day row in for the default row. Leaving it sets the default tag to the first slot id
        // and swaps the rows back. With no slots, get(0) throws and the catch stops the rest of
        // the branch, so the checkbox state changes but the views do not.
        customizeCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (customizeCheckBox.isChecked()) {
                        selectedDayIndex = 0;
                        customTimeView.setText(timeLabels.get(0));
                        customTimeView.setTextColor(Color.parseColor("#3991ff"));
                        defaultTimeView.setText("Select Time");
                        defaultTimeView.setTextColor(Color.parseColor("#9babb5"));
                        sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                        tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                        wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                        thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                        fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                        saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                        mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                        mondayLabel.setTextColor(Color.parseColor("#33475e"));
                        tuesdayLabel.setTextColor(Color.parseColor("#33475e"));
                        wednesdayLabel.setTextColor(Color.parseColor("#33475e"));
                        thursdayLabel.setTextColor(Color.parseColor("#33475e"));
                        fridayLabel.setTextColor(Color.parseColor("#33475e"));
                        saturdayLabel.setTextColor(Color.parseColor("#33475e"));
                        dayCountScroll.setVisibility(View.VISIBLE);
                        defaultTimeLayout.setVisibility(View.GONE);
                    } else {
                        defaultTimeView.setTextColor(Color.parseColor("#3991ff"));
                        // The default tag becomes the first slot id, so a submit right after
                        // leaving custom mode sends that slot for every day. The per-day tags keep
                        // their values but are ignored in default mode.
                        defaultTimeView.setTag(timeIds.get(0));
                        customTimeView.setText("Select Time");
                        customTimeView.setTextColor(Color.parseColor("#9babb5"));
                        sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                        sundayLabel.setTextColor(Color.parseColor("#33475e"));
                        dayCountScroll.setVisibility(View.GONE);
                        defaultTimeLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        sundayTimeView = (TextView) findViewById(R.id.s_day_count);
        mondayTimeView = (TextView) findViewById(R.id.m_day_count);
        tuesdayTimeView = (TextView) findViewById(R.id.t_day_count);
        wednesdayTimeView = (TextView) findViewById(R.id.w_day_count);
        thursdayTimeView = (TextView) findViewById(R.id.th_day_count);
        fridayTimeView = (TextView) findViewById(R.id.f_day_count);
        saturdayTimeView = (TextView) findViewById(R.id.st_day_count);

        // Every day starts with "" so createJson's getTag().toString() never meets null and its
        // all-empty check can spot days that were never picked.
        sundayTimeView.setTag("");
        mondayTimeView.setTag("");
        tuesdayTimeView.setTag("");
        wednesdayTimeView.setTag("");
        thursdayTimeView.setTag("");
        fridayTimeView.setTag("");
        saturdayTimeView.setTag("");

        // Each day time view and each day label has a handler of this form: highlight its own
        // label, reset the other six, set selectedDayIndex, then call openDialog, which shows the
        // slot list only in custom mode. Sunday uses index 0.
        sundayTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sundayLabel.setTextColor(Color.parseColor("#ffffff"));
                sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round2));
                tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));


                mondayLabel.setTextColor(Color.parseColor("#33475e"));
                tuesdayLabel.setTextColor(Color.parseColor("#33475e"));
                wednesdayLabel.setTextColor(Color.parseColor("#33475e"));
                thursdayLabel.setTextColor(Color.parseColor("#33475e"));
                fridayLabel.setTextColor(Color.parseColor("#33475e"));
                saturdayLabel.setTextColor(Color.parseColor("#33475e"));
                selectedDayIndex = 0;
                openDialog();
            }
        });

        // Monday, index 1; the slot picked next is written to mondayTimeView.
        mondayTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round2));
                mondayLabel.setTextColor(Color.parseColor("#ffffff"));
                sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                sundayLabel.setTextColor(Color.parseColor("#33475e"));
                tuesdayLabel.setTextColor(Color.parseColor("#33475e"));
                wednesdayLabel.setTextColor(Color.parseColor("#33475e"));
                thursdayLabel.setTextColor(Color.parseColor("#33475e"));
                fridayLabel.setTextColor(Color.parseColor("#33475e"));
                saturdayLabel.setTextColor(Color.parseColor("#33475e"));

                selectedDayIndex = 1;
                openDialog();
            }
        });
        // Tuesday, index 2.
        tuesdayTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round2));
                tuesdayLabel.setTextColor(Color.parseColor("#ffffff"));
                sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                sundayLabel.setTextColor(Color.parseColor("#33475e"));
                mondayLabel.setTextColor(Color.parseColor("#33475e"));

                wednesdayLabel.setTextColor(Color.parseColor("#33475e"));
                thursdayLabel.setTextColor(Color.parseColor("#33475e"));
                fridayLabel.setTextColor(Color.parseColor("#33475e"));
                saturdayLabel.setTextColor(Color.parseColor("#33475e"));
                selectedDayIndex = 2;
                openDialog();

            }
        });
        // Wednesday, index 3.
        wednesdayTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round2));
                wednesdayLabel.setTextColor(Color.parseColor("#ffffff"));
                sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));

                sundayLabel.setTextColor(Color.parseColor("#33475e"));
                tuesdayLabel.setTextColor(Color.parseColor("#33475e"));
                mondayLabel.setTextColor(Color.parseColor("#33475e"));

                thursdayLabel.setTextColor(Color.parseColor("#33475e"));
                fridayLabel.setTextColor(Color.parseColor("#33475e"));
                saturdayLabel.setTextColor(Color.parseColor("#33475e"));
                selectedDayIndex = 3;
                openDialog();

            }
        });
        // Thursday, index 4; this handler and the later ones reset each label's text color and
        // background in pairs, but the result matches the earlier handlers.
        thursdayTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round2));
                thursdayLabel.setTextColor(Color.parseColor("#ffffff"));

                sundayLabel.setTextColor(Color.parseColor("#33475e"));
                sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                mondayLabel.setTextColor(Color.parseColor("#33475e"));
                mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                tuesdayLabel.setTextColor(Color.parseColor("#33475e"));
                tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                wednesdayLabel.setTextColor(Color.parseColor("#33475e"));
                wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));

                fridayLabel.setTextColor(Color.parseColor("#33475e"));
                fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                saturdayLabel.setTextColor(Color.parseColor("#33475e"));
                saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));

                selectedDayIndex = 4;
                openDialog();
            }
        });
        // Friday, index 5.
        fridayTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round2));
                fridayLabel.setTextColor(Color.parseColor("#ffffff"));

                sundayLabel.setTextColor(Color.parseColor("#33475e"));
                sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                mondayLabel.setTextColor(Color.parseColor("#33475e"));
                mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                tuesdayLabel.setTextColor(Color.parseColor("#33475e"));
                tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                wednesdayLabel.setTextColor(Color.parseColor("#33475e"));
                wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                thursdayLabel.setTextColor(Color.parseColor("#33475e"));
                thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));

                saturdayLabel.setTextColor(Color.parseColor("#33475e"));
                saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                selectedDayIndex = 5;
                openDialog();
            }
        });
        // Saturday, index 6, the last index the dialog's item handler checks.
        saturdayTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round2));
                saturdayLabel.setTextColor(Color.parseColor("#ffffff"));

                sundayLabel.setTextColor(Color.parseColor("#33475e"));
                sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                mondayLabel.setTextColor(Color.parseColor("#33475e"));
                mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                tuesdayLabel.setTextColor(Color.parseColor("#33475e"));
                tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                wednesdayLabel.setTextColor(Color.parseColor("#33475e"));
                wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                thursdayLabel.setTextColor(Color.parseColor("#33475e"));
                thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                fridayLabel.setTextColor(Color.parseColor("#33475e"));
                fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                selectedDayIndex = 6;
                openDialog();
            }
        });


        // The delivery-method buttons are restored by LoadPreferenceTask.onPostExecute, which
        // compares the saved text with fixed strings, so each button's text must match one of
        // those strings for a saved method to show as checked.
        ringDoorBellRadio = (RadioButton) findViewById(R.id.sound);
        dropAtDoorRadio = (RadioButton) findViewById(R.id.sound1);
        inHandDeliveryRadio = (RadioButton) findViewById(R.id.sound2);
        noPreferenceRadio = (RadioButton) findViewById(R.id.sound3);
        keepInBagRadio = (RadioButton) findViewById(R.id.sound4);
        // Each of the five handlers checks its own button and unchecks the other four, so exactly
        // one stays checked after any click. It then copies that button's visible text into
        // deliveryOption, which createJson sends as deliver_through.
        ringDoorBellRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                keepInBagRadio.setChecked(false);
                ringDoorBellRadio.setChecked(true);
                dropAtDoorRadio.setChecked(false);
                inHandDeliveryRadio.setChecked(false);
                noPreferenceRadio.setChecked(false);
                deliveryOption = ringDoorBellRadio.getText().toString();

            }
        });
        // Same exclusivity pattern for the keep-in-bag choice.
        keepInBagRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                keepInBagRadio.setChecked(true);
                ringDoorBellRadio.setChecked(false);
                dropAtDoorRadio.setChecked(false);
                inHandDeliveryRadio.setChecked(false);
                noPreferenceRadio.setChecked(false);
                deliveryOption = keepInBagRadio.getText().toString();

            }
        });
        // Same exclusivity pattern for the drop-at-door choice.
        dropAtDoorRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ringDoorBellRadio.setChecked(false);
                dropAtDoorRadio.setChecked(true);
                inHandDeliveryRadio.setChecked(false);
                noPreferenceRadio.setChecked(false);
                keepInBagRadio.setChecked(false);

                deliveryOption = dropAtDoorRadio.getText().toString();

            }
        });
        // Same exclusivity pattern for the in-hand choice.
        inHandDeliveryRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ringDoorBellRadio.setChecked(false);
                dropAtDoorRadio.setChecked(false);
                inHandDeliveryRadio.setChecked(true);
                noPreferenceRadio.setChecked(false);
                keepInBagRadio.setChecked(false);
                deliveryOption = inHandDeliveryRadio.getText().toString();

            }
        });
        // Same exclusivity pattern for the no-preference choice; the load path also checks this
        // button when no preference is stored.
        noPreferenceRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ringDoorBellRadio.setChecked(false);
                dropAtDoorRadio.setChecked(false);
                inHandDeliveryRadio.setChecked(false);
                noPreferenceRadio.setChecked(true);
                keepInBagRadio.setChecked(false);
                deliveryOption = noPreferenceRadio.getText().toString();

            }
        });
        // The label handlers repeat the time-view handlers with the same indices, so tapping
        // either the day's name or its time selects that day; Sunday is again 0.
        sundayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sundayLabel.setTextColor(Color.parseColor("#ffffff"));
                sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round2));
                tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));

                mondayLabel.setTextColor(Color.parseColor("#33475e"));
                tuesdayLabel.setTextColor(Color.parseColor("#33475e"));
                wednesdayLabel.setTextColor(Color.parseColor("#33475e"));
                thursdayLabel.setTextColor(Color.parseColor("#33475e"));
                fridayLabel.setTextColor(Color.parseColor("#33475e"));
                saturdayLabel.setTextColor(Color.parseColor("#33475e"));
                selectedDayIndex = 0;
                openDialog();
            }
        });

        // Monday label, index 1.
        mondayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round2));
                mondayLabel.setTextColor(Color.parseColor("#ffffff"));
                sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));

                sundayLabel.setTextColor(Color.parseColor("#33475e"));
                tuesdayLabel.setTextColor(Color.parseColor("#33475e"));
                wednesdayLabel.setTextColor(Color.parseColor("#33475e"));
                thursdayLabel.setTextColor(Color.parseColor("#33475e"));
                fridayLabel.setTextColor(Color.parseColor("#33475e"));
                saturdayLabel.setTextColor(Color.parseColor("#33475e"));

                selectedDayIndex = 1;
                openDialog();
            }
        });
        // Tuesday label, index 2.
        tuesdayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round2));
                tuesdayLabel.setTextColor(Color.parseColor("#ffffff"));
                sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                sundayLabel.setTextColor(Color.parseColor("#33475e"));
                mondayLabel.setTextColor(Color.parseColor("#33475e"));

                wednesdayLabel.setTextColor(Color.parseColor("#33475e"));
                thursdayLabel.setTextColor(Color.parseColor("#33475e"));
                fridayLabel.setTextColor(Color.parseColor("#33475e"));
                saturdayLabel.setTextColor(Color.parseColor("#33475e"));

                selectedDayIndex = 2;
                openDialog();
            }
        });
        // Wednesday label, index 3.
        wednesdayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round2));
                wednesdayLabel.setTextColor(Color.parseColor("#ffffff"));
                sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));

                sundayLabel.setTextColor(Color.parseColor("#33475e"));
                tuesdayLabel.setTextColor(Color.parseColor("#33475e"));
                mondayLabel.setTextColor(Color.parseColor("#33475e"));

                thursdayLabel.setTextColor(Color.parseColor("#33475e"));
                fridayLabel.setTextColor(Color.parseColor("#33475e"));
                saturdayLabel.setTextColor(Color.parseColor("#33475e"));
                selectedDayIndex = 3;
                openDialog();

            }
        });
        // Thursday label, index 4.
        thursdayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round2));
                thursdayLabel.setTextColor(Color.parseColor("#ffffff"));

                sundayLabel.setTextColor(Color.parseColor("#33475e"));
                sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                mondayLabel.setTextColor(Color.parseColor("#33475e"));
                mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                tuesdayLabel.setTextColor(Color.parseColor("#33475e"));
                tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                wednesdayLabel.setTextColor(Color.parseColor("#33475e"));
                wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));

                fridayLabel.setTextColor(Color.parseColor("#33475e"));
                fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                saturdayLabel.setTextColor(Color.parseColor("#33475e"));
                saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));

                selectedDayIndex = 4;
                openDialog();
            }
        });
        // Friday label, index 5.
        fridayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round2));
                fridayLabel.setTextColor(Color.parseColor("#ffffff"));

                sundayLabel.setTextColor(Color.parseColor("#33475e"));
                sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                mondayLabel.setTextColor(Color.parseColor("#33475e"));
                mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                tuesdayLabel.setTextColor(Color.parseColor("#33475e"));
                tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                wednesdayLabel.setTextColor(Color.parseColor("#33475e"));
                wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                thursdayLabel.setTextColor(Color.parseColor("#33475e"));
                thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));

                saturdayLabel.setTextColor(Color.parseColor("#33475e"));
                saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                selectedDayIndex = 5;
                openDialog();
            }
        });
        // Saturday label, index 6.
        saturdayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round2));
                saturdayLabel.setTextColor(Color.parseColor("#ffffff"));

                sundayLabel.setTextColor(Color.parseColor("#33475e"));
                sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                mondayLabel.setTextColor(Color.parseColor("#33475e"));
                mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                tuesdayLabel.setTextColor(Color.parseColor("#33475e"));
                tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                wednesdayLabel.setTextColor(Color.parseColor("#33475e"));
                wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                thursdayLabel.setTextColor(Color.parseColor("#33475e"));
                thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                fridayLabel.setTextColor(Color.parseColor("#33475e"));
                fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                selectedDayIndex = 6;
                openDialog();
            }
        });
        // The ring-door-bell button starts unchecked; onPostExecute later checks one button to
        // match the loaded or fallback method.
        ringDoorBellRadio.setChecked(false);
        // Started only after every view and listener above exists, since onPostExecute fills those
        // views. The mode and the slot labels are not set until it finishes.
        new LoadPreferenceTask().execute();

        // Submitting always goes through createJson, which decides whether a request is sent and
        // in which mode.
        final TextView submitTextView = (TextView) findViewById(R.id.submit_txt);
        submitTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createJson();
            }
        });


    }

    /**
     * Returning true lets the options menu be shown; no menu items are inflated here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    /**
     * The toolbar's up arrow, enabled in onCreate, closes this screen; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Gate for the day taps: in default mode a day tap only changes the label highlight and no
     * dialog opens.
     */
    public void openDialog() {
        if (customizeCheckBox.isChecked()) {
            showTimeSlotDialog();
        }


    }

    /**
     * Builds a fresh slot-list dialog on each call. It lists every pair from timeLabels and
     * timeIds, and a tapped row writes its label to a view's text and its id to that view's tag
     * before the dialog closes. The target view is the day at selectedDayIndex in custom mode, or
     * defaultTimeView otherwise.
     */
    public void showTimeSlotDialog() {
        final Dialog timeSlotDialog = new Dialog(PreferenceActivity.this);
        timeSlotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timeSlotDialog.setContentView(R.layout.prefrence_time_slot);
        Window window = timeSlotDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(timeSlotDialog.getWindow().getAttributes());
        // The dialog width is the screen width minus a padding dimension; for example, a
        // 1080-pixel-wide screen with a 64-pixel padding gives a 1016-pixel dialog.
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels - getResources().getDimension(R.dimen.d_dialog_padding));
        timeSlotDialog.getWindow().setAttributes(layoutParams);
        ListView timeSlotList = (ListView) timeSlotDialog.findViewById(R.id.del_today_lv);
        // A new list and adapter per dialog, so rows reflect the current slot lists and no rows
        // carry over from an earlier dialog.
        prefDetailsList = new ArrayList<>();
        prefAdapter = new PrefernceAdapter(this, R.layout.preference_time_item, prefDetailsList);
        timeSlotList.setAdapter(prefAdapter);
        try {
            PrefernceDetails prefDetails;
            // The two lists are filled together during loading, so each index yields a matching
            // label and id. An exception inside the loop is printed and the rows after it are left
            // out.
            for (int i = 0; i < timeLabels.size(); i++) {
                prefDetails = new PrefernceDetails();
                prefDetails.setTime(timeLabels.get(i));
                prefDetails.setTimeId(timeIds.get(i));
                prefDetailsList.add(prefDetails);
                prefAdapter.add(prefDetails);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        prefAdapter.notifyDataSetChanged();
        timeSlotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The row position indexes prefDetailsList, which holds the same order as
                // timeLabels and timeIds.
                PrefernceDetails prefDetails = prefDetailsList.get(position);
                if (customizeCheckBox.isChecked()) {
                    try {
                        // customTimeView shows the tapped row, the value stored for the day. The
                        // replace result is discarded.
                        String ts = prefDetails.getTime();
                        customTimeView.setText(ts);
                        ts.replace(" ", "\n");
                        // The day is chosen by selectedDayIndex, set by the last day tap: 0
                        // Sunday, 1 Monday, through 6 Saturday. Any other value leaves every day
                        // view unchanged.
                        if (selectedDayIndex == 0) {
                            sundayTimeView.setText(prefDetails.getTime());
                            sundayTimeView.setTag(prefDetails.getTimeId());
                            sundayTimeView.setTextColor(Color.parseColor("#3991ff"));
                        } else if (selectedDayIndex == 1) {
                            mondayTimeView.setText(prefDetails.getTime());
                            mondayTimeView.setTag(prefDetails.getTimeId());
                            mondayTimeView.setTextColor(Color.parseColor("#3991ff"));
                        } else if (selectedDayIndex == 2) {
                            tuesdayTimeView.setText(prefDetails.getTime());
                            tuesdayTimeView.setTag(prefDetails.getTimeId());
                            tuesdayTimeView.setTextColor(Color.parseColor("#3991ff"));
                        } else if (selectedDayIndex == 3) {
                            wednesdayTimeView.setText(prefDetails.getTime());
                            wednesdayTimeView.setTag(prefDetails.getTimeId());
                            wednesdayTimeView.setTextColor(Color.parseColor("#3991ff"));
                        } else if (selectedDayIndex == 4) {
                            thursdayTimeView.setText(prefDetails.getTime());
                            thursdayTimeView.setTag(prefDetails.getTimeId());
                            thursdayTimeView.setTextColor(Color.parseColor("#3991ff"));
                        } else if (selectedDayIndex == 5) {
                            fridayTimeView.setText(prefDetails.getTime());
                            fridayTimeView.setTag(prefDetails.getTimeId());
                            fridayTimeView.setTextColor(Color.parseColor("#3991ff"));
                        } else if (selectedDayIndex == 6) {
                            saturdayTimeView.setText(prefDetails.getTime());
                            saturdayTimeView.setTag(prefDetails.getTimeId());
                            saturdayTimeView.setTextColor(Color.parseColor("#3991ff"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        // In default mode the chosen id goes on defaultTimeView's tag, which
                        // createJson copies to all seven days.
                        defaultTimeView.setText(prefDetails.getTime());
                        defaultTimeView.setTag(prefDetails.getTimeId());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
                // The dialog closes after each pick, so choosing another day means tapping that
                // day again.
                if (null != timeSlotDialog && timeSlotDialog.isShowing()) {
                    timeSlotDialog.dismiss();
                }
            }
        });
        timeSlotDialog.show();
    }

    /**
     * Posts requestJson to the add-delivery-preferences endpoint with the Auth-Key header. The
     * result counts as success (code 1) only when both the HTTP status and the JSON meta.code are
     * 200. The server's message is shown either way, and any exception gives code 0 with a generic
     * message.
     */
    private class SavePreferenceTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog;
        int code = 0;
        String msg = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                String url = HostUrl.apiUrl3 + "delivery-preferences/add-delivery-preferences";
                HttpPost httppost = new HttpPost(url);
                // Read here on the background thread; createJson finished building it before
                // starting this task.
                String json = requestJson.toString();

                // StringEntity without a charset argument encodes the text with the library's
                // default charset, and the Content-Type header below labels it as JSON.
                StringEntity requestEntity = new StringEntity(json);
                httppost.setEntity(requestEntity);
                httppost.setHeader("Auth-Key", authKey);
                httppost.addHeader("Accept", "application/json");
                httppost.addHeader("Content-Type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httppost);

                int statusCode = httpResponse.getStatusLine().getStatusCode();

                String responseData = EntityUtils
                        .toString(httpResponse.getEntity());
                // The body is parsed before the status is checked, so a non-JSON body throws and
                // the catch reports the generic error whatever the status.
                JSONObject resJsonObj = new JSONObject(responseData);
                // A 200 HTTP status alone is not enough: the JSON meta.code must also be 200.
                // Otherwise meta.message is shown as an error.
                if (statusCode == 200) {
                    JSONObject metaObject = resJsonObj.getJSONObject("meta");
                    int resCode = metaObject.getInt("code");
                    if (resCode == 200) {
                        code = 1;
                        msg = metaObject.getString("message");
                    } else {
                        msg = metaObject.getString("message");
                        code = 0;
                    }
                } else {
                    msg = "Some Error Occurred";
                    code = 0;
                }

            } catch (Exception ex) {
                code = 0;
                msg = "Some Error Occurred";
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PreferenceActivity.this);
            pDialog.setCancelable(true);
            pDialog.setMessage("Processing");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (code == 0) {
                com.app.library.Dialog.callDialog("Error", msg, PreferenceActivity.this);
            } else {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

            }
        }

    }

    /**
     * Makes two GET requests in sequence on one background thread: first the time slots for
     * locationId, then the saved preference for customerId. onPostExecute then restores the mode,
     * the per-day slots and the delivery method. A failing first request does not stop the second.
     * code ends as 1 on success, 100 on an IOException in the second request, and 0 otherwise.
     */
    private class LoadPreferenceTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog;
        int code = 0;
        /**
         * Raw slot ids from the saved preference, one per day, plus the saved delivery method.
         * With Android's org.json, a JSON null read by getString comes back as the text "null",
         * which the restore step checks for.
         */
        String monday = "", sunday = "", tuesday = "", wednesday = "", thursday = "", friday = "", saturday = "",
                msg = "", through = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                final HttpClient deliveryTimeHTTPClient = new DefaultHttpClient();
                // The location id goes straight into the query string; when login parsing failed
                // it is "" and the server receives an empty location_id.
                final String deliveryTimeURL = HostUrl.apiUrl3 + "delivery-time-slots/get-time-slots?location_id="
                        + locationId;
                final HttpGet deliveryTimeHTTPGET = new HttpGet(deliveryTimeURL);
                deliveryTimeHTTPGET.setHeader("Auth-Key", authKey);
                deliveryTimeHTTPGET.addHeader("Accept", "application/json");
                deliveryTimeHTTPGET.addHeader("Content-Type", "application/json");
                HttpResponse deliveryTimeResponse = deliveryTimeHTTPClient.execute(deliveryTimeHTTPGET);
                int deliverTimeStatusCode = deliveryTimeResponse.getStatusLine().getStatusCode();
                String deliveryTimeResponseData = EntityUtils.toString(deliveryTimeResponse.getEntity());
                // Parsed before the status check, so a non-JSON body throws and only the stack
                // trace is printed; the slot lists then stay as they were.
                JSONObject deliveryTimeResObj = new JSONObject(deliveryTimeResponseData);
                if (deliverTimeStatusCode == 200) {
                    JSONObject deliveryTimeMeta = deliveryTimeResObj.getJSONObject("meta");
                    int resCode = deliveryTimeMeta.getInt("code");
                    if (resCode == 200) {
                        JSONArray dataArray = deliveryTimeResObj.getJSONArray("data");
                        // A retry reloads the slots, so the lists start empty each run.
                        timeLabels.clear();
                        timeIds.clear();
                        // Both getString calls run before either add, so an entry missing dt_id or
                        // timeslot is skipped as a whole and the two lists keep the same length
                        // and order.
                        for (int k = 0; k < dataArray.length(); k++) {
                            try {
                                JSONObject dataObject = dataArray.getJSONObject(k);
                                String timeId = dataObject.getString("dt_id");
                                String timeslot = dataObject.getString("timeslot");
                                timeLabels.add(timeslot);
                                timeIds.add(timeId);
                            } catch (Exception ex) {

                                ex.printStackTrace();
                            }
                        }
                        loadResult = 1;
                    } else {
                        msg = deliveryTimeMeta.getString("message");
                        loadResult = 0;
                    }
                } else {
                    // For a non-200 status the message is still read from meta; if the body has no
                    // meta, the exception is printed and msg keeps its earlier value.
                    msg = deliveryTimeResObj.getJSONObject("meta").getString("message");
                    loadResult = 0;

                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Second request: the saved preference for customerId. Its outcome alone sets code,
            // which drives the restore logic in onPostExecute.
            try {
                HttpClient httpClient = new DefaultHttpClient();
                String url = HostUrl.apiUrl3 + "delivery-preferences/get-delivery-preferences?customer_id=" + customerId;
                HttpGet httpget = new HttpGet(url);
                httpget.setHeader("Auth-Key", authKey);
                httpget.addHeader("Accept", "application/json");
                httpget.addHeader("Content-Type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpget);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                String responseData = EntityUtils
                        .toString(httpResponse.getEntity());
                JSONObject resJsonObj = new JSONObject(responseData);
                if (statusCode == 200) {
                    JSONObject metaObject = resJsonObj.getJSONObject("meta");
                    int resCode = metaObject.getInt("code");
                    if (resCode == 200) {
                        // Any of the nine fields missing throws a JSONException, caught below as
                        // code 0, although code was already set to 1 on the line before the reads
                        // begin.
                        JSONObject preference = resJsonObj.getJSONObject("data");

                        code = 1;
                        String dpId = preference.getString("dp_id");
                        monday = preference.getString("monday_dt_id");
                        tuesday = preference.getString("tuesday_dt_id");
                        wednesday = preference.getString("wednesday_dt_id");
                        thursday = preference.getString("thursday_dt_id");
                        friday = preference.getString("friday_dt_id");
                        saturday = preference.getString("saturday_dt_id");
                        sunday = preference.getString("sunday_dt_id");
                        through = preference.getString("deliver_through");
                        // Only kept once every field has been read
                        deliveryPrefId = dpId;
                    } else {
                        msg = metaObject.getString("message");
                        code = 0;
                    }

                } else if (statusCode == 409) {
                    msg = "Delivery Preferences Not Set";
                    code = 0;
                } else {
                    msg = "Some Error Occurred";
                    code = 0;
                }
            } catch (IOException e) {
                // Only an IOException gives code 100, which makes onPostExecute offer a retry
                // instead of a toast.
                code = 100;
                msg = "Some Error Occurred";
                e.printStackTrace();
            } catch (Exception e) {
                code = 0;
                msg = "Some Error Occurred";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PreferenceActivity.this);
            pDialog.setCancelable(true);
            pDialog.setMessage("Processing");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread once both requests finish, whatever their outcome. It reveals
            // the main layout, fills the spinners, restores the method and mode from code, and
            // then lays out the default or per-day views.
            super.onPostExecute(result);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // The main layout is shown after loading whatever the outcome, so the form appears
            // even on errors.
            mainLayout.setVisibility(View.VISIBLE);
            try {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(PreferenceActivity.this,
                        android.R.layout.simple_list_item_1, timeLabels);
                adapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // The spinners list the same slot labels as the dialog; with no slots loaded they
                // are empty.
                timeSpinner1.setAdapter(adapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(PreferenceActivity.this,
                        android.R.layout.simple_list_item_1, timeLabels);
                adapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                timeSpinner2.setAdapter(adapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A fallback that stays in place when the retry dialog is shown (code 100), or when a
            // loaded method matches none of the five strings below.
            deliveryOption = "Door Bell";
            // The retry dialog reruns this whole task, including the slot request.
            if (code == 100) {
                callDialog("Internet Issue", "Check Internet Connection and Re-Try",
                        PreferenceActivity.this);
            } else if (code == 0) {
                Toast.makeText(getApplicationContext(), msg,
                        Toast.LENGTH_SHORT).show();
                // With no saved preference, "No Preference" is checked and is the method sent.
                ringDoorBellRadio.setChecked(false);
                noPreferenceRadio.setChecked(true);
                deliveryOption = "No Preference";
            } else {
                // Exact, case-sensitive matches against the saved text; a value that matches none
                // leaves all five buttons unchecked and deliveryOption at its fallback.
                ringDoorBellRadio.setChecked(false);
                dropAtDoorRadio.setChecked(false);
                inHandDeliveryRadio.setChecked(false);
                noPreferenceRadio.setChecked(false);
                keepInBagRadio.setChecked(false);
                if (through.equals("Ring Door Bell")) {
                    deliveryOption = "Ring Door Bell";
                    ringDoorBellRadio.setChecked(true);
                } else if (through.equals("Drop at the Door")) {
                    deliveryOption = "Drop at the Door";
                    dropAtDoorRadio.setChecked(true);
                } else if (through.equals("In Hand Delivery")) {
                    deliveryOption = "In Hand Delivery";
                    inHandDeliveryRadio.setChecked(true);
                } else if (through.equals("No Preference")) {
                    deliveryOption = "No Preference";
                    noPreferenceRadio.setChecked(true);
                } else if (through.equals("Keep in Bag")) {
                    deliveryOption = "Keep in Bag";
                    keepInBagRadio.setChecked(true);
                }
                try {
                    // All seven days with the same id means default mode. For example, seven
                    // copies of "4" set the default tag to "4". Seven "null" values also match;
                    // indexOf then returns -1, get(-1) throws, the catch ends this block, and the
                    // final step falls back to the first slot.
                    if (
                            monday.equals(tuesday)
                                    && monday.equals(wednesday)
                                    && monday.equals(thursday)
                                    && monday.equals(friday)
                                    && monday.equals(sunday)
                                    && monday.equals(saturday)) {

                        System.out.println("set  Checked falseeeee ???? ");
                        if (timeIds.size() > 0) {
                            // The default view's text is set to the raw id here. The label for
                            // that id is set below in the non-custom branch of the final layout
                            // step.
                            defaultTimeView.setText(monday);
                            // An id that is not in timeIds gives -1 here, so the get throws and
                            // the catch skips setting the tag and unchecking the box.
                            int mondayIndex = timeIds.indexOf(monday);
                            defaultTimeView.setTag(timeIds.get(mondayIndex));
                            customizeCheckBox.setChecked(false);
                        }
                    } else {
                        // Any two days differing means custom mode. For example, Monday "3" with
                        // every other day "5" checks the box and fills each day view with its own
                        // label.
                        if (timeLabels.size() > 0) {
                            System.out.println("set  Checked trueeeee ???? ");
                            customizeCheckBox.setChecked(true);
                            customTimeView.setText(timeLabels.get(0));
                            customTimeView.setTextColor(Color.parseColor("#3991ff"));
                            defaultTimeView.setTextColor(Color.parseColor("#9babb5"));
                            // A day stored as null is left unset. An id not found in timeIds
                            // makes indexOf return -1, and the get throws. The catch block then
                            // ends filling the rest of the week, so later days keep their "" tag.
                            if (!monday.equals("null")) {
                                mondayTimeView.setText(timeLabels.get(timeIds.indexOf(monday)));
                                mondayTimeView
                                        .setTag(timeIds.get((timeIds.indexOf(monday))));
                                mondayTimeView.setTextColor(Color.parseColor("#3991ff"));
                            }
                            if (!tuesday.equals("null")) {
                                tuesdayTimeView
                                        .setText(timeLabels.get((timeIds.indexOf(tuesday))));
                                tuesdayTimeView
                                        .setTag(timeIds.get((timeIds.indexOf(tuesday))));
                                tuesdayTimeView.setTextColor(Color.parseColor("#3991ff"));
                            }
                            if (!wednesday.equals("null")) {
                                wednesdayTimeView
                                        .setText(timeLabels.get(timeIds.indexOf(wednesday)));
                                wednesdayTimeView
                                        .setTag(timeIds.get((timeIds.indexOf(wednesday))));
                                wednesdayTimeView
                                        .setTextColor(Color.parseColor("#3991ff"));
                            }
                            if (!thursday.equals("null")) {
                                thursdayTimeView
                                        .setText(timeLabels.get(timeIds.indexOf(thursday)));
                                thursdayTimeView
                                        .setTag(timeIds.get((timeIds.indexOf(thursday))));
                                thursdayTimeView.setTextColor(Color.parseColor("#3991ff"));
                            }
                            if (!friday.equals("null")) {
                                fridayTimeView
                                        .setText(timeLabels.get(timeIds.indexOf(friday)));
                                fridayTimeView.setTag(timeIds.get(timeIds.indexOf(friday)));
                                fridayTimeView.setTextColor(Color.parseColor("#3991ff"));
                            }
                            if (!saturday.equals("null")) {
                                saturdayTimeView
                                        .setText(timeLabels.get(timeIds.indexOf(saturday)));
                                saturdayTimeView
                                        .setTag((timeIds.get(timeIds.indexOf(saturday))));
                                saturdayTimeView
                                        .setTextColor(Color.parseColor("#3991ff"));
                            }
                            if (!sunday.equals("null")) {
                                sundayTimeView
                                        .setText(timeLabels.get(timeIds.indexOf(sunday)));
                                sundayTimeView.setTag(timeIds.get((timeIds.indexOf(sunday))));
                                sundayTimeView.setTextColor(Color.parseColor("#3991ff"));
                            }
                            defaultTimeView.setText("Select Time");
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The final layout follows the checkbox state, whether restored above or left as it
            // was, so it also runs after errors and for code 100.
            try {
                if (customizeCheckBox.isChecked()) {
                    System.out.println("Customized Checked trueeeee");
                    dayCountScroll.setVisibility(View.VISIBLE);
                    defaultTimeLayout.setVisibility(View.GONE);
                } else {
                    System.out.println("Customized Checked falseeeee");
                    dayCountScroll.setVisibility(View.GONE);
                    defaultTimeLayout.setVisibility(View.VISIBLE);
                }
                // Custom mode restarts the selection at Sunday and un-highlights every label. With
                // no slots, get(0) throws and the catch skips the remaining styling.
                if (customizeCheckBox.isChecked()) {
                    selectedDayIndex = 0;
                    customTimeView.setText(timeLabels.get(0));
                    customTimeView.setTextColor(Color.parseColor("#3991ff"));
                    defaultTimeView.setText("Select Time");
                    defaultTimeView.setTextColor(Color.parseColor("#9babb5"));
                    sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                    tuesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                    wednesdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                    thursdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                    fridayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                    saturdayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                    mondayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                    mondayLabel.setTextColor(Color.parseColor("#33475e"));
                    tuesdayLabel.setTextColor(Color.parseColor("#33475e"));
                    wednesdayLabel.setTextColor(Color.parseColor("#33475e"));
                    thursdayLabel.setTextColor(Color.parseColor("#33475e"));

                    fridayLabel.setTextColor(Color.parseColor("#33475e"));
                    saturdayLabel.setTextColor(Color.parseColor("#33475e"));
                } else {
                    // Default mode shows the id restored above with its label, or the first slot
                    // when none was restored.
                    if (timeLabels.size() > 0) {
                        // Maps the current tag back to a label. For example, with tag "4" and
                        // timeIds ["2","4","7"], the index is 1. With no tag, String.valueOf gives
                        // "null", indexOf gives -1, and Math.max makes it 0, the first slot.
                        int defaultIndex = Math.max(0, timeIds.indexOf(String.valueOf(defaultTimeView.getTag())));
                        defaultTimeView.setText(timeLabels.get(defaultIndex));
                        defaultTimeView.setTextColor(Color.parseColor("#3991ff"));
                        defaultTimeView.setTag(timeIds.get(defaultIndex));
                        customTimeView.setText("Select Time");
                        customTimeView.setTextColor(Color.parseColor("#9babb5"));
                        sundayLabel.setBackground(appContext.getResources().getDrawable(R.drawable.round_white));
                        sundayLabel.setTextColor(Color.parseColor("#33475e"));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            RelativeLayout customTimeRow = (RelativeLayout) findViewById(R.id.rlview3);
            View divider = findViewById(R.id.view3);

            // With no slots there is nothing to pick per day, so the custom-time row and its
            // divider are hidden.
            if (timeIds.size() == 0) {
                customTimeRow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

        }

    }
}
